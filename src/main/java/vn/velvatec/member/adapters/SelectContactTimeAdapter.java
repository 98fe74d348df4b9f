/*
 * Shows contact time options as chips styled by each item's ACTIVE or INACTIVE status, and handles
 * a tap by rebuilding the whole list with new statuses. In multi-select mode a tap toggles only
 * the tapped option. Otherwise the tap toggles the tapped option and sets every other option
 * inactive. The rebuilt list goes through updateData, which diffs it against the current data, and
 * then the listener is told of the tap.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.R;
import vn.velvatec.member.models.onboard.SelectItem;

public class SelectContactTimeAdapter extends ArrayRecyclerAdapter<SelectItem, SelectContactTimeAdapter.ViewHolder> {

    /**
     * Stays false, and listener stays null, when the one-argument constructor is used.
     */
    boolean isAllowMultiSelect;
    SelectContactTimeListener listener;

    public SelectContactTimeAdapter(Context context, List<SelectItem> selectItems, boolean isAllowMultiSelect, SelectContactTimeListener listener) {
        super(context, selectItems);
        this.isAllowMultiSelect = isAllowMultiSelect;
        this.listener = listener;
    }

    public SelectContactTimeAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_select_contact_time, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        SelectItem item = getItem(position);
        // Both cases set the background and the text color, so a recycled holder never keeps the
        // previous item's look.
        switch (item.getStatus()) {
            case ACTIVE:
                holder.layoutContactTime.setBackground(getContext().getDrawable(R.drawable.bg_small_line_state_primary_50_fill_primary_50));
                holder.tvContent.setTextColor(getContext().getResources().getColor(R.color.primary_400));
                break;
            case INACTIVE:
                holder.layoutContactTime.setBackground(getContext().getDrawable(R.drawable.bg_small_line_state_light_gray_fill_gray_50));
                holder.tvContent.setTextColor(getContext().getResources().getColor(R.color.gray));
                break;
        }
        holder.tvContent.setText(item.getText());
        holder.layoutContactTime.setOnClickListener(v -> {
            // Every entry is copied into a new SelectItem rather than changed in place, so the
            // diff in updateData can compare the old statuses with the new ones.
            List<SelectItem> selectItems = new ArrayList<>();
            for (int i = 0; i < getData().size(); i++) {
                if (isAllowMultiSelect) {
                    SelectItem selectItem = i == position ? (getData().get(i).getStatus() == SelectItem.Type.INACTIVE ? new SelectItem(getData().get(i).getValue(), getData().get(i).getText(), SelectItem.Type.ACTIVE) :
                            new SelectItem(getData().get(i).getValue(), getData().get(i).getText(), SelectItem.Type.INACTIVE)) :
                            new SelectItem(getData().get(i).getValue(), getData().get(i).getText(), getData().get(i).getStatus());
                    selectItems.add(selectItem);
                } else {
                    // Single-select example: with A active and B inactive, tapping B gives A
                    // inactive and B active. Tapping B again leaves all options inactive, since
                    // the tapped item toggles rather than being forced on.
                    SelectItem selectItem = i == position ? (getData().get(i).getStatus() == SelectItem.Type.INACTIVE ? new SelectItem(getData().get(i).getValue(), getData().get(i).getText(), SelectItem.Type.ACTIVE) :
                            new SelectItem(getData().get(i).getValue(), getData().get(i).getText(), SelectItem.Type.INACTIVE)) :
                            new SelectItem(getData().get(i).getValue(), getData().get(i).getText(), SelectItem.Type.INACTIVE);
                    selectItems.add(selectItem);
                }
            }
            updateData(selectItems);
            if (listener != null) {
                // item is the object bound earlier, so its status is the one from before the tap.
                listener.onItemClick(position, item);
            }
        });
    }

    public void updateData(List<SelectItem> selectItems) {
        // The diff is computed before the data list is cleared, since the callback is given that
        // same list as its old side.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new SelectContactTimeDiffCallBack(getData(), selectItems));
        getData().clear();
        getData().addAll(selectItems);
        diffResult.dispatchUpdatesTo(this);
    }

    public static class ViewHolder extends CoreViewHolder {
        private final View layoutContactTime;
        private final TextView tvContent;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutContactTime = findViewById(R.id.layout_contact_time);
            tvContent = findViewById(R.id.tv_content);
        }
    }

    public interface SelectContactTimeListener {
        void onItemClick(int position, SelectItem item);
    }
}
