/*
 * Shows each detail string as one title row with no click handling. RejectFormReasonAdapter uses
 * it as the nested list inside an expanded rejected reason, and filtering is turned on in the
 * constructor.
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

public class RejectFormDetailAdapter extends ArrayRecyclerAdapter<String, RejectFormDetailAdapter.ViewHolder> {

    public RejectFormDetailAdapter(Context context, List<String> data) {
        super(context, data);
        setFilter(true);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View convertView = getInflater().inflate(R.layout.item_reject_form_detail, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        String item = getItem(position);

        holder.tvTitle.setText(item);
    }

    /**
     * Static, because it needs nothing from the adapter; it keeps only the title view.
     */
    public static class ViewHolder extends CoreViewHolder {

        private final TextView tvTitle;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTitle = findViewById(R.id.tv_title);
        }
    }
}
