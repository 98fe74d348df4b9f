/*
 * Lists rejected reasons by description. A reason with details gets a drop-down icon and a nested
 * list built with RejectFormDetailAdapter, which tapping the row container shows or hides while
 * the icon switches to match. A reason without details gets no icon, a hidden detail area and no
 * tap handler. Each bind starts the row collapsed.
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
import vn.velvatec.member.models.mobilegateway.RejectedReason;

public class RejectFormReasonAdapter extends ArrayRecyclerAdapter<RejectedReason, RejectFormReasonAdapter.ViewHolder> {

    public RejectFormReasonAdapter(Context context, List<RejectedReason> data) {
        super(context, data);
        setFilter(true);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View convertView = getInflater().inflate(R.layout.item_rework_reason, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        RejectedReason item = getItem(position);

        holder.tvTitle.setText(item.getDesc());

        // Set slide animation
        Animation animationUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        Animation animationDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);

        animationUp.setAnimationListener(new Animation.AnimationListener() {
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
        animationDown.setAnimationListener(new Animation.AnimationListener() {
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

        // A null list of details and an empty one are treated the same way and get the plain,
        // non-expandable row.
        if (item.getDetails() != null && !item.getDetails().isEmpty()) {
            holder.ivDropDown.setVisibility(View.VISIBLE);
            // Binding always collapses the row, so a row that was expanded loses that state after
            // its holder is rebound while scrolling.
            setLayoutReasonsVisibility(holder, View.GONE);
            holder.layoutContainer.setOnClickListener(view -> {
                // The current visibility decides the direction, so each tap flips the state; the
                // icon switches between arrow-right when collapsed and drop-down when expanded.
                if (holder.layoutReasons.getVisibility() == View.VISIBLE) {
                    holder.layoutReasons.setVisibility(View.GONE);
                    holder.ivDropDown.setImageResource(R.drawable.ic_arrow_right_basic_round_corner_primary_400);
                } else {
                    holder.layoutReasons.setVisibility(View.VISIBLE);
                    holder.ivDropDown.setImageResource(R.drawable.ic_drop_down_basic_round_corner_primary_400);
                }
            });

            // A new nested adapter and layout manager are created on every bind, wrapping this
            // reason's own list of details.
            RejectFormDetailAdapter rejectFormDetailAdapter = new RejectFormDetailAdapter(getContext(), item.getDetails());
            holder.rvReasons.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
            holder.rvReasons.setAdapter(rejectFormDetailAdapter);
        } else {
            holder.ivDropDown.setVisibility(View.GONE);
            holder.layoutReasons.setVisibility(View.GONE);
            // Clearing the listener stops a recycled holder from keeping the toggle of a previous
            // row that had details.
            holder.layoutContainer.setOnClickListener(null);
        }
    }

    /**
     * Only View.VISIBLE expands the row with the drop-down icon. Any other value, including
     * INVISIBLE, collapses it to GONE with the arrow-right icon.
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

    public static class ViewHolder extends CoreViewHolder {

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
