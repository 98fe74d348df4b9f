/*
 * Shows the review state of an order's first sale item: the saved review with its stars, a form to
 * send one, a warning, or a login prompt. findViews hides all review panels and takes the
 * logged-in account from the app; onViewStateRestored relies on that account and only then fetches
 * reviews and the member profile. getProductReviews picks the panel from the result and the order
 * status. A click on the send panel posts the rating bar value, and on success calls setData again
 * so the saved review replaces the form.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.mobilegateway.MemberProfile;
import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.core.models.mobilegateway.Product;
import vn.velvatec.core.models.mobilegateway.ReviewList;
import vn.velvatec.core.models.mobilegateway.ReviewModel;
import vn.velvatec.core.models.mobilegateway.Status;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.MoviRatingViewAdapter;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayMemberInfoService;
import vn.velvatec.member.services.mobilegateway.MobileGatewayProductService;
import vn.velvatec.member.utils.AppUtils;

public class MoviOrderRatingFragment extends BaseFragment {

    private AppCompatRatingBar ratingBar;
    /**
     * Four panels are switched here: layoutReview holds the send form, layoutYourReview the saved
     * review, layoutRequireLogin the login prompt and layoutWarning the notice for orders not yet
     * delivered.
     */
    private ConstraintLayout layoutReview;
    private ConstraintLayout layoutSendReview;
    private ConstraintLayout layoutYourReview;
    private ConstraintLayout layoutReviewDetail;
    private ConstraintLayout layoutRequireLogin;
    private ConstraintLayout layoutWarning;

    private TextView tvReviewName;
    private TextView tvReviewDate;
    private TextView tvRequireLoginMessage1;
    private TextView tvRequireLoginMessage2;
    private TextView tvRequireLoginMessage3;
    private TextView tvWarningMessage1;
    private TextView tvWarningMessage2;

    private ImageView ivAvatar;
    private RecyclerView rvRatingView;

    /**
     * The order is set only by newInstance; review holds the first review the gateway returned for
     * it.
     */
    private Order order;
    private ReviewModel review;
    private MemberProfile memberProfile;

    /**
     * Snapshot of the app's account taken in findViews; null means no one is logged in, and then
     * no reviews or profile are loaded.
     */
    private CustomerLoginResponse account;

    public MoviOrderRatingFragment() {
        // Required empty public constructor
    }

    /**
     * The order must have at least one sale item, because setData and onClick both read
     * getSaleItems().get(0), which throws on an empty list.
     */
    public static MoviOrderRatingFragment newInstance(Order order) {
        MoviOrderRatingFragment fragment = new MoviOrderRatingFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // The order is held only in this field and the arguments bundle stays empty. setData
        // checks the bundle and this field for null and reads the order from here.
        fragment.order = order;
        return fragment;
    }

    @Override
    protected void initViews() {
        findViews();
    }

    private void findViews() {
        ratingBar = findViewById(R.id.rating_bar);
        layoutReview = findViewById(R.id.layout_review);
        layoutSendReview = findViewById(R.id.layout_send_review);
        layoutYourReview = findViewById(R.id.layout_your_review);
        layoutReviewDetail = findViewById(R.id.layout_review_detail);
        layoutRequireLogin = findViewById(R.id.layout_require_login);
        layoutWarning = findViewById(R.id.layout_warning);

        tvReviewName = findViewById(R.id.tv_review_name);
        tvReviewDate = findViewById(R.id.tv_review_date);
        ivAvatar = findViewById(R.id.iv_avatar);
        rvRatingView = findViewById(R.id.rv_rating_view);

        tvRequireLoginMessage1 = findViewById(R.id.tv_require_login_message_1);
        tvRequireLoginMessage2 = findViewById(R.id.tv_require_login_message_2);
        tvRequireLoginMessage3 = findViewById(R.id.tv_require_login_message_3);

        tvWarningMessage1 = findViewById(R.id.tv_warning_message_1);
        tvWarningMessage2 = findViewById(R.id.tv_warning_message_2);

        // The login prompt is split into three texts so the middle word, lowercased, can take its
        // own click listener below.
        tvRequireLoginMessage1.setText( getString(R.string.please) + " " );
        tvRequireLoginMessage2.setText( "" + getString(R.string.login).toLowerCase() );
        tvRequireLoginMessage3.setText( getString(R.string.to_review_product) );

        // All review panels start hidden; only a successful getProductReviews reveals one of them,
        // so a failed request leaves none showing.
        layoutReview.setVisibility(View.GONE);
        layoutYourReview.setVisibility(View.GONE);
        layoutWarning.setVisibility(View.GONE);

        account = MOVIMemberApp.getInstance().getAccount();
        if (account != null) {
            layoutRequireLogin.setVisibility(View.GONE);
        } else {
            layoutRequireLogin.setVisibility(View.VISIBLE);
        }

        // Both views send their clicks to onClick below, which acts only when the view is
        // layoutSendReview.
        layoutSendReview.setOnClickListener(this);
        tvRequireLoginMessage2.setOnClickListener(this);
    }

    /**
     * Runs each time the view state is restored, so every re-created view fetches the reviews
     * again, and only when findViews found an account.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (account != null) {
            setData();
            getCustomerProfile();
        }
    }

    /**
     * Public so it can be called again after a review is posted; it does nothing when the
     * arguments or the order are null.
     */
    public void setData() {
        if (getArguments() == null || order == null) {
            return;
        } else {
            Product product = order.getSaleItems().get(0);
            getProductReviews(product.getId(), order.getId(), order.getCustomerId());
        }
    }

    /**
     * Shows the loading dialog before the request; each callback hides it, so the dialog never
     * stays up after a reply.
     */
    private void getProductReviews(Long productId, Long orderId, Long customerId) {
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        MobileGatewayProductService.getInstance().getProductReviews(productId, orderId, customerId, 1L, 10L, new Callback<ReviewList>() {
            @Override
            public void onSuccess(ReviewList data) {
                // Only the first review in the list is shown. Example: two reviews back means only
                // reviews.get(0) fills the name, date and stars.
                if (data.getReviews().size() > 0) {
                    review = data.getReviews().get(0);

                    layoutYourReview.setVisibility(View.VISIBLE);
                    layoutReview.setVisibility(View.GONE);

                    tvReviewName.setText(review.getNickname());
                    // The gateway's review date is in milliseconds (as MoviReviewDetailAdapter reads it).
                    tvReviewDate.setText(Utils.convertToRelativeTimeSpan(review.getCreatedAt() / 1000));

                    // The stars are drawn as a horizontal row of small items in the RecyclerView.
                    rvRatingView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

                    // The list stays empty, and no stars appear, when the votes are null or all
                    // null; otherwise only the first non-null vote's value is turned into star
                    // states by AppUtils.getRatingView.
                    List<MoviRatingViewAdapter.Status> statusList = new ArrayList<>();
                    List<ReviewModel.RatingVote> votes = review.getRatingVotes();

                    if (votes != null) {
                        for (ReviewModel.RatingVote vote : votes) {
                            if (vote != null) {
                                statusList = AppUtils.getRatingView(vote.getValue());
                                break;
                            }
                        }
                    }
                    MoviRatingViewAdapter ratingViewAdapter = new MoviRatingViewAdapter(getContext(), statusList, MoviRatingViewAdapter.Type.SMALL);
                    rvRatingView.setAdapter(ratingViewAdapter);
                } else {
                    // With no review yet, only a delivered order gets the send form. Any other
                    // status shows the warning, and canceled or returned orders also hide its
                    // second message.
                    if (order.getStatus().equals(Status.delivered)) {
                        layoutReview.setVisibility(View.VISIBLE);
                    } else {
                        layoutWarning.setVisibility(View.VISIBLE);
                        if (order.getStatus().equals(Status.canceled) || order.getStatus().equals(Status.returned) || order.getStatus().equals(Status.returned)) {
                            tvWarningMessage2.setVisibility(View.GONE);
                        }
                    }
                }
                // On success the dialog is hidden only after the panels are set, so the user never
                // sees a half-filled view.
                MOVIMemberApp.getInstance().hideLoadingDialog();
            }

            @Override
            public void onFailed(Throwable error) {
                // On failure all review panels stay hidden and the error is only printed.
                MOVIMemberApp.getInstance().hideLoadingDialog();
                error.printStackTrace();
            }
        });
    }

    /**
     * Uses the profile cached on the app and fetches it only when that cache is null; the fetched
     * profile is stored back on the app for later calls.
     */
    private void getCustomerProfile() {
        memberProfile = MOVIMemberApp.getInstance().getMemberProfile();
        if (memberProfile == null) {
            MobileGatewayMemberInfoService.getInstance().getMemberProfile(new Callback<MemberProfile>() {
                @Override
                public void onSuccess(MemberProfile data) {
                    memberProfile = data;
                    MOVIMemberApp.getInstance().setMemberProfile(data);
                }

                @Override
                public void onFailed(Throwable error) {
                    error.printStackTrace();
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    /**
     * The float rating is cast to int, so 3.5 stars are posted as 3. The title and body sent with
     * it are fixed strings. On success setData runs again, the new review comes back and
     * layoutYourReview replaces the form; on failure only the dialog is hidden and the form stays.
     */
    @Override
    public void onClick(View v) {
        if (v == layoutSendReview) {
            int rating = (int) ratingBar.getRating();
            MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
            MobileGatewayProductService.getInstance().reviewPost(order.getId(), order.getSaleItems().get(0).getId(), "Đánh giá đơn hàng", "Đánh giá sản phẩm!", rating, new Callback<Void>() {
                @Override
                public void onSuccess(Void result) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                    setData();
                }

                @Override
                public void onFailed(Throwable error) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                }
            });
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_movi_order_rating;
    }
}
