/*
 * Draws a row of step indicators, one per ACTIVE or INACTIVE entry, by showing one of two images
 * in each item. updateData swaps in a new list and lets DiffUtil dispatch updates for what changed
 * instead of redrawing everything.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.R;

public class ReworkStepIndicatorAdapter extends ArrayRecyclerAdapter<ReworkStepIndicatorAdapter.Type, ReworkStepIndicatorAdapter.ViewHolder> {
    public ReworkStepIndicatorAdapter(Context context, List<Type> reworkStepIndicators) {
        super(context, reworkStepIndicators);
        setFilter(true);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_rework_step_indicator, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        Type type = getItem(position);

        // Anything other than ACTIVE falls through to the inactive image, so exactly one of the
        // two images is visible per item.
        switch (type) {
            case ACTIVE:
                holder.imgIndicatorActive.setVisibility(View.VISIBLE);
                holder.imgIndicatorInactive.setVisibility(View.GONE);
                break;
            case INACTIVE:
            default:
                holder.imgIndicatorActive.setVisibility(View.GONE);
                holder.imgIndicatorInactive.setVisibility(View.VISIBLE);
        }
    }

    public void updateData(List<Type> types) {
        // The diff must be computed before the clear, because the callback is handed the live data
        // list as its old side. Computing it after the swap would compare the new list with
        // itself.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ReworkStepIndicatorDiffCallBack(getData(), types));
        getData().clear();
        getData().addAll(types);
        diffResult.dispatchUpdatesTo(this);
    }


    public static class ViewHolder extends CoreViewHolder {
        private final ImageView imgIndicatorActive;
        private final ImageView imgIndicatorInactive;

        public ViewHolder(View itemView) {
            super(itemView);
            imgIndicatorActive = itemView.findViewById(R.id.img_indicator_active);
            imgIndicatorInactive = itemView.findViewById(R.id.img_indicator_inactive);
        }
    }

    public enum Type {
        ACTIVE, INACTIVE
    }
}
