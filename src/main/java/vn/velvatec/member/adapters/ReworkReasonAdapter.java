/*
 * Lists rework reasons as collapsible rows. Each row shows a reason's step name and, when
 * expanded, a nested vertical list of that reason's fields drawn by ReworkFieldAdapter. Binding
 * always starts a row collapsed. Tapping the row header switches the nested list between shown and
 * hidden and swaps the arrow icon to match. Expanded state lives only in the views, not in the
 * reason data, so a row that is rebound comes back collapsed.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.R;
import vn.velvatec.member.models.mobilegateway.ReworkReason;

public class ReworkReasonAdapter extends ArrayRecyclerAdapter<ReworkReason, ReworkReasonAdapter.ViewHolder> {

    public ReworkReasonAdapter(Context context, List<ReworkReason> reworkReasons) {
        super(context, reworkReasons);
        setFilter(true);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_rework_reason, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        ReworkReason reworkReason = getItem(position);

        holder.tvTitle.setText(reworkReason.getStepName());
        // Each bind resets the row to collapsed, so a recycled holder never keeps the expanded
        // panel of the item it showed before.
        setLayoutReasonsVisibility(holder, View.GONE);

        // The listeners tie visibility to the slides: slideUp hides the panel once it finishes,
        // and slideDown shows the panel as soon as it begins.
        Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        Animation slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                holder.layoutReasons.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        slideDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                holder.layoutReasons.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        holder.layoutContainer.setOnClickListener(v -> {
            // The panel's current visibility is the toggle state. A visible panel is hidden and
            // shows the right arrow; any other state is made visible and shows the drop-down
            // arrow.
            if (holder.layoutReasons.getVisibility() == View.VISIBLE) {
                holder.layoutReasons.setVisibility(View.GONE);
                holder.ivDropDown.setImageResource(R.drawable.ic_arrow_right_basic_round_corner_primary_400);
            } else {
                holder.layoutReasons.setVisibility(View.VISIBLE);
                holder.ivDropDown.setImageResource(R.drawable.ic_drop_down_basic_round_corner_primary_400);
            }
        });

        // A new field adapter and layout manager are set on each bind, so the nested list always
        // shows this reason's fields even when the holder last served another reason.
        ReworkFieldAdapter reworkFieldAdapter = new ReworkFieldAdapter(getContext(), reworkReason.getFields());
        holder.rvReasons.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        holder.rvReasons.setAdapter(reworkFieldAdapter);
    }

    /**
     * Only View.VISIBLE expands the panel. Every other value, View.INVISIBLE included, collapses
     * it and shows the right arrow.
     */
    public void setLayoutReasonsVisibility(ViewHolder holder, int visibility) {
        if (visibility == View.VISIBLE) {
            holder.layoutReasons.setVisibility(View.VISIBLE);
            holder.ivDropDown.setImageResource(R.drawable.ic_drop_down_basic_round_corner_primary_400);
        } else {
            holder.layoutReasons.setVisibility(View.GONE);
            holder.ivDropDown.setImageResource(R.drawable.ic_arrow_right_basic_round_corner_primary_400);
        }
    }

    public class ViewHolder extends CoreViewHolder {
        private final View layoutContainer;
        private final TextView tvTitle;
        private final ImageView ivDropDown;
        private final View layoutReasons;
        private final RecyclerView rvReasons;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutContainer = findViewById(R.id.layout_container);
            tvTitle = findViewById(R.id.tv_title);
            ivDropDown = findViewById(R.id.iv_drop_down);
            layoutReasons = findViewById(R.id.layout_reasons);
            rvReasons = findViewById(R.id.rv_reasons);
        }
    }
}
