/*
 * Shows the label of each RequiredInfo as one text row of the item_form layout, with no click
 * handling.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.R;
import vn.velvatec.member.models.mobilegateway.RequiredInfo;

public class RequiredInfoAdapter extends ArrayRecyclerAdapter<RequiredInfo, RequiredInfoAdapter.ViewHolder> {

    public RequiredInfoAdapter(Context context, List<RequiredInfo> data) {
        super(context, data);
    }

    /**
     * Creates the adapter without data, for a list filled later.
     */
    public RequiredInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View convertView = getInflater().inflate(R.layout.item_form, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        RequiredInfo item = getItem(position);

        holder.tvFormContent.setText(item.getLabel());
    }

    public static class ViewHolder extends CoreViewHolder {

        private TextView tvFormContent;

        public ViewHolder(View itemView) {
            super(itemView);

            tvFormContent = findViewById(R.id.tv_form_content);
        }
    }
}
