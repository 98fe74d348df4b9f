/*
 * Lists reviews, each showing the reviewer's nickname, the creation date, and a row of small
 * stars. For the stars, the first non-null rating vote is turned into a Status list by
 * AppUtils.getRatingView. That list is then drawn by a nested MoviRatingViewAdapter in SMALL mode
 * on each bind.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.mobilegateway.ReviewModel;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.DateUtil;

public class MoviReviewDetailAdapter extends ArrayRecyclerAdapter<ReviewModel, MoviReviewDetailAdapter.ViewHolder> {
    public MoviReviewDetailAdapter(Context context, List<ReviewModel> data) {
        super(context, data);
        setEmptyText("");
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_movi_review_detail, parent, false);
        return new MoviReviewDetailAdapter.ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(MoviReviewDetailAdapter.ViewHolder holder, int position) {
        final ReviewModel reviewModel = getItem(position);
        String userName = reviewModel.getNickname();
        holder.tvReviewName.setText(userName);

        // The creation time goes through Long.valueOf into the millisecond converter and is
        // printed as two-digit day, two-digit month and four-digit year, separated by slashes.
        String createDate = DateUtil.convertMillisecondToDateFormat(Long.valueOf(reviewModel.getCreatedAt()), "dd/MM/yyyy");
        holder.tvReviewDate.setText(createDate);

        holder.rvRatingView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        // The list starts empty, so a review whose vote list is null or holds only nulls gets an
        // empty star row instead of stars left over from a recycled holder.
        List<MoviRatingViewAdapter.Status> statusList = new ArrayList<>();
        List<ReviewModel.RatingVote> ratingVoteList = reviewModel.getRatingVotes();

        // The first non-null vote decides the stars shown
        if (ratingVoteList != null) {
            for (ReviewModel.RatingVote ratingVote : ratingVoteList) {
                if (ratingVote == null) continue;
                statusList = AppUtils.getRatingView(ratingVote.getValue());
                break;
            }
        }

        // A new star adapter is made on every bind, and SMALL selects the small image view in each
        // star item.
        MoviRatingViewAdapter moviRatingViewAdapter = new MoviRatingViewAdapter(getContext(), statusList, MoviRatingViewAdapter.Type.SMALL);
        holder.rvRatingView.setAdapter(moviRatingViewAdapter);
    }

    public static class ViewHolder extends CoreViewHolder {
        /**
         * These are final and assigned in initializers, which run after super(itemView), so each
         * lookup happens once per holder.
         */
        private final TextView tvReviewName = findViewById(R.id.tv_review_name);
        private final TextView tvReviewDate = findViewById(R.id.tv_review_date);
        private final RecyclerView rvRatingView = findViewById(R.id.rv_rating_view);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
