/*
 * Lists action entries as numbered rows that show each action's code, name and start time, with no
 * click handling.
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
import vn.velvatec.member.models.ActionContent;

public class ActionAdapter extends ArrayRecyclerAdapter<ActionContent, ActionAdapter.ViewHolder> {

    public ActionAdapter(Context context) {
        super(context);
    }

    public ActionAdapter(Context context, List<ActionContent> data) {
        super(context, data);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_action, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        ActionContent item = getItem(position);
        // Numbering is 1-based and comes from the adapter position, not from any item field.
        // Position 0 shows "1." and position 4 shows "5.".
        holder.tvNumber.setText(String.format("%s.", (position + 1)));
        // These texts come straight from the item getters, with no formatting or substitution for
        // missing values, unlike the numbering line above.
        holder.tvActionCodeValue.setText(item.getMaHanhDong());
        holder.tvActionNameValue.setText(item.getTenHanhDong());
        holder.tvTimeToStartValue.setText(item.getThoiGianHanhDong());
    }

    public static class ViewHolder extends CoreViewHolder {

        /**
         * Looked up once for each inflated row and reused on every bind of a recycled holder.
         */
        private TextView tvNumber, tvActionCodeValue, tvActionNameValue, tvTimeToStartValue;

        public ViewHolder(View itemView) {
            super(itemView);
            tvNumber = findViewById(R.id.tv_number);
            tvActionCodeValue = findViewById(R.id.tv_action_code_value);
            tvActionNameValue = findViewById(R.id.tv_action_name_value);
            tvTimeToStartValue = findViewById(R.id.tv_time_to_start_value);
        }
    }
}
