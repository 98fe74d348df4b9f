/*
 * Draws a row of star icons, one item per Status entry. Each item uses either its normal or its
 * small image view, depending on the Type fixed at construction. Callers build the Status list;
 * MoviReviewDetailAdapter, for example, builds it from a vote value.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

public class MoviRatingViewAdapter extends ArrayRecyclerAdapter<MoviRatingViewAdapter.Status, MoviRatingViewAdapter.ViewHolder> {
    /**
     * Chosen once in the constructor and applied to every item.
     */
    private Type type;
    public MoviRatingViewAdapter(Context context, List<Status> data, Type type) {
        super(context, data);
        this.type = type;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_movi_rating_view, parent, false);
        return new MoviRatingViewAdapter.ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        Status status = getItem(position);
        ImageView imageView;

        // Only the chosen image view is made visible, and the other is left as the layout inflated
        // it.
        switch (type) {
            case SMALL:
                holder.ivRatingSmall.setVisibility(View.VISIBLE);
                imageView = holder.ivRatingSmall;
                break;
            case NORMAL:
            // NORMAL and any later enum constant share this branch; a null type would throw in the
            // switch.
            default:
                holder.ivRating.setVisibility(View.VISIBLE);
                imageView = holder.ivRating;
        }

        // Each of the three Status values maps to its own drawable, and a null entry would throw.
        switch (status) {
            case FULL_STAR:
                AppUtils.displayImage(getContext(), imageView, R.drawable.ic_star_full_big);
                break;
            case HALF_STAR:
                AppUtils.displayImage(getContext(), imageView, R.drawable.ic_star_half_big);
                break;
            case EMPTY_STAR:
                AppUtils.displayImage(getContext(), imageView, R.drawable.ic_star_empty_big);
                break;
        }
    }

    public static class ViewHolder extends CoreViewHolder {
        /**
         * Field initializers run after super(itemView) returns, so these lookups happen once the
         * base holder has its item view.
         */
        private ImageView ivRating = findViewById(R.id.iv_rating);
        private ImageView ivRatingSmall = findViewById(R.id.iv_rating_small);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public enum Status {
        FULL_STAR,
        HALF_STAR,
        EMPTY_STAR
    }

    public enum Type {
        NORMAL, SMALL
    }
}
