/*
 * Shows each rework message string as one text row, used as the nested list in the multi-reason
 * rows of ReworkFieldAdapter. Filtering is turned on in the constructor.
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

public class ReworkFieldReasonAdapter extends ArrayRecyclerAdapter<String, ReworkFieldReasonAdapter.ViewHolder> {

    public ReworkFieldReasonAdapter(Context context, List<String> data) {
        super(context, data);
        setFilter(true);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View convertView = getInflater().inflate(R.layout.item_rework_field, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        String item = getItem(position);

        holder.tvContent.setText(item);
    }

    /**
     * Keeps the single content view that each message string is written into.
     */
    public class ViewHolder extends CoreViewHolder {

        private final TextView tvContent;

        public ViewHolder(View itemView) {
            super(itemView);

            this.tvContent = findViewById(R.id.tv_content);
        }
    }
}
