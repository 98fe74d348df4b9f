/*
 * Shows one product's details: name, HTML description, SKU, an optional promotion line, customer
 * reviews with an average star bar, the option list and a horizontally paged media carousel with
 * left and right buttons. initViews binds the views and then requests the product's reviews. Both
 * the success and failure callbacks call setData, so everything except the reviews is drawn even
 * when that request fails. An OrderDetailRefreshEvent repeats the request and redraws. product and
 * promotionProduct come from newInstance and are written to and read back from the saved-state
 * bundle; reviewList holds the last successful review response.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.velvatec.core.Utils;
import vn.velvatec.core.views.indicator.CirclePageIndicator;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.MediaAdapter;
import vn.velvatec.member.events.OrderDetailRefreshEvent;
import vn.velvatec.member.models.Option;
import vn.velvatec.member.models.OptionMatrix;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.ReviewList;
import vn.velvatec.member.models.ReviewModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;

public class ProductInfoFragment extends BaseFragment implements View.OnClickListener {
    private Product product;
    /**
     * May be null, in which case setData hides the promotion line instead of building it.
     */
    private Product promotionProduct;
    /**
     * Stays null until a review request succeeds; a failed refresh leaves the previous list in
     * place, so the old reviews are drawn again.
     */
    private ReviewList reviewList;
    private TextView tvProductName;
    private LinearLayout layoutReviews;
    private LinearLayout layoutProductRatings;
    private LinearLayout layoutOptions;
    private RecyclerView rvMedias;
    private CirclePageIndicator indicator;
    private View btnLeft, btnRight;
    private WebView wvDescription;
    private TextView tvSku;
    private TextView tvPromotionProduct;

    /**
     * The products are stored straight into fields, not fragment arguments, so after recreation
     * they come back only through the bundle written in onSaveInstanceState and read in onCreate.
     */
    public static ProductInfoFragment newInstance(Product product, Product promotionProduct) {
        ProductInfoFragment fragment = new ProductInfoFragment();
        fragment.product = product;
        fragment.promotionProduct = promotionProduct;
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_product_info;
    }

    /**
     * Delivered on the main thread, so loadDataFromServer and the view updates in setData run
     * there.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(OrderDetailRefreshEvent event) {
        loadDataFromServer();
    }

    @Override
    protected void initViews() {
        // Must run before loadDataFromServer, because setData writes to the view fields this
        // assigns.
        findViews();
        loadDataFromServer();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys must match the ones read in onCreate.
        outState.putSerializable("Product", product);
        outState.putSerializable("PromotionProduct", promotionProduct);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation, where the fields set by newInstance are kept as they are.
        if (savedInstanceState != null) {
            product = (Product) savedInstanceState.getSerializable("Product");
            promotionProduct = (Product) savedInstanceState.getSerializable("PromotionProduct");
        }
    }

    private void loadDataFromServer() {
        // The progress state is replaced by showContent in both callbacks, so the screen never
        // stays on the spinner after the request ends.
        showProgress();
        MagentoService.getInstance().getProductReviews(product.getId(), new Callback<ReviewList>() {
            @Override
            public void onSuccess(ReviewList result) {
                reviewList = result;
                showContent();
                setData();
            }

            @Override
            public void onFailed(Throwable e) {
                // reviewList is not touched here, so setData draws whatever the last successful
                // call stored, or the empty-review message if there was none.
                showContent();
                setData();
            }
        });
    }

    private void setData() {
        tvProductName.setText(product.getName());

        // A null or empty description loads an empty page rather than passing null to the WebView.
        String description = Utils.isNotEmpty(product.getDescription()) ? product.getDescription() : "";
        // A null base URL with the text/html type and UTF-8 encoding renders the description as a
        // standalone HTML document.
        wvDescription.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);

        tvSku.setText(getContext().getString(R.string.format_sku, product.getSku()));

        if (promotionProduct != null) {
            tvPromotionProduct.setVisibility(View.VISIBLE);
            // Collects the option combinations that qualify for the buy-X-get-Y offer; it stays
            // empty when there is no option matrix.
            StringBuilder allBuyOption = new StringBuilder();
            boolean allOptionApply = false;
            if (Utils.isNotEmpty(product.getOptionMatrix())) {
                // Only list the qualifying options when the promotion doesn't cover every option combination
                allOptionApply = true;
                for (OptionMatrix optionMatrix : product.getOptionMatrix()) {
                    if (!optionMatrix.isPromotionBuyXGetY()) {
                        allOptionApply = false;
                        break;
                    }
                }
                if (!allOptionApply) {
                    // Titles inside one combination are joined by spaces and combinations by ", ".
                    // For example, flagged combinations with titles {Red, M} and {Blue, L} give
                    // "Red M, Blue L", in the key order of each title map.
                    for (OptionMatrix optionMatrix : product.getOptionMatrix()) {
                        if (optionMatrix.isPromotionBuyXGetY()) {
                            if (allBuyOption.length() > 0) allBuyOption.append(", ");
                            StringBuilder buyOption = new StringBuilder();
                            for (String key : optionMatrix.getOptionTitles().keySet()) {
                                if (buyOption.length() > 0) buyOption.append(" ");
                                buyOption.append(optionMatrix.getOptionTitles().get(key));
                            }
                            allBuyOption.append(buyOption.toString());
                        }
                    }
                }
            }
            // Empty when there is no matrix, when every combination is flagged, or when none is
            // flagged; in those cases no bracketed list goes before the gift name.
            String subTitle = allBuyOption.length() > 0 ? String.format(" (%s)", allBuyOption.toString()) : "";
            StringBuilder giftOption = new StringBuilder();
            // Only the first value of each gift option is shown, and options with an empty value
            // list are skipped. For example, options Color=[Black] and Size=[] give "Gift
            // (Black)".
            if (Utils.isNotEmpty(promotionProduct.getOptions())) {
                for (Option option : promotionProduct.getOptions()) {
                    if (Utils.isNotEmpty(option.getValue())) {
                        if (giftOption.length() > 0) giftOption.append(", ");
                        giftOption.append(option.getValue().get(0).getValue());
                    }
                }
            }
            String productName = giftOption.length() > 0 ? String.format("%s (%s)", promotionProduct.getName(), giftOption.toString()) : promotionProduct.getName();
            // The format string receives the qualifying-option subtitle, the gift name with its
            // options, and the gift price formatted as currency.
            tvPromotionProduct.setText(getContext().getString(R.string.format_promotion_product, subTitle, productName, AppUtils.formatCurrency(Double.valueOf(promotionProduct.getPrice()), getContext())));

        } else {
            tvPromotionProduct.setVisibility(View.GONE);
        }


        // Both containers are cleared first so that a refresh replaces the reviews and stars
        // instead of adding a second copy.
        layoutReviews.removeAllViews();
        layoutProductRatings.removeAllViews();
        if (reviewList != null) {
            List<ReviewModel> reviewModels = reviewList.getReviews();
            if (Utils.isNotEmpty(reviewModels)) {
                for (ReviewModel reviewModel : reviewModels) {
                    layoutReviews.addView(createItemReview(reviewModel));
                }
            } else {
                layoutReviews.addView(createEmptyReview());
            }

            // Converts the average percentage to a 0–5 scale; for example, 70 percent gives 3.5.
            float starRating = reviewList.getAvgRatingPercent() / (float) 100 * 5;
            // Traced for 3.5: i = 0, 1 and 2 satisfy i < 3.5 and i + 1 <= 3.5, so they get full
            // stars. i = 3 is below 3.5 with 4 > 3.5, so it gets a half star. i = 4 is at least
            // 3.5, so it gets an outline star.
            for (int i = 0; i < 5; i++) {
                ImageView ivStar = new ImageView(getContext());
                ivStar.setColorFilter(getContext().getResources().getColor(R.color.colorAccent));
                if (i >= starRating || (i + 1) > 5 || (i + 1) > starRating) {
                    if (i < starRating && (i + 1) <= 5 && (i + 1) > starRating) {
                        ivStar.setImageResource(R.drawable.ic_star_half_black_24dp);
                    } else {
                        ivStar.setImageResource(R.drawable.ic_star_border_black_24dp);
                    }
                } else {
                    ivStar.setImageResource(R.drawable.ic_star_black_24dp);
                }
                layoutProductRatings.addView(ivStar);
            }
        } else {
            // With no successful review response, the empty message is shown and no rating stars
            // are drawn.
            layoutReviews.addView(createEmptyReview());
        }

        if (Utils.isNotEmpty(product.getOptions())) {
            layoutOptions.setVisibility(View.VISIBLE);
            // Cleared only in the visible branch; the hidden branch leaves the old rows in place
            // but out of sight.
            layoutOptions.removeAllViews();
            for (Option option : product.getOptions()) {
                layoutOptions.addView(createItemOption(option));
            }
        } else {
            layoutOptions.setVisibility(View.GONE);
        }


        // When there is no media, the adapter and the buttons are left as the layout set them.
        if (Utils.isNotEmpty(product.getMedias())) {
            // Hides the left button on the first item and the right button on the last one, based
            // on the first visible position; the PagerSnapHelper keeps one page in view at a time.
            rvMedias.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rvMedias.getLayoutManager();
                    int position = linearLayoutManager.findFirstVisibleItemPosition();
                    Log.d("TAG", "position: " + position);
                    if (position == 0) {
                        btnLeft.setVisibility(View.GONE);
                    } else {
                        btnLeft.setVisibility(View.VISIBLE);
                    }

                    if (position == product.getMedias().size() - 1) {
                        btnRight.setVisibility(View.GONE);
                    } else {
                        btnRight.setVisibility(View.VISIBLE);
                    }
                }
            });
            MediaAdapter mediaAdapter = new MediaAdapter(getContext(), product.getMedias());
            rvMedias.setAdapter(mediaAdapter);

            // PagerSnapHelper throws if the RecyclerView already has a fling listener, so clearing
            // it lets setData attach a new snap helper again on each refresh.
            rvMedias.setOnFlingListener(null);
            SnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(rvMedias);

            // Sets the starting button state before any scroll, since onScrolled has not fired
            // yet; with a single item both buttons are hidden.
            btnLeft.setVisibility(View.GONE);
            if (product.getMedias().size() - 1 == 0) {
                btnRight.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds the centred "no reviews" text with a 20dp margin on every side, converted to pixels
     * for the current screen.
     */
    private View createEmptyReview() {
        TextView tvEmpty = new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int padding = Utils.dpToPx(getContext(), 20);
        layoutParams.setMargins(padding, padding, padding, padding);
        tvEmpty.setLayoutParams(layoutParams);
        tvEmpty.setGravity(Gravity.CENTER);
        tvEmpty.setText(R.string.no_product_reviews);
        return tvEmpty;
    }

    /**
     * Builds one option row: the title followed by a colon, then all its values joined by ", ".
     * For example, Color with [Red, Blue] shows "Color:" and "Red, Blue".
     */
    private View createItemOption(Option option) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // It is inflated with no parent, so the layout's own root layout_* attributes are not
        // applied; the row gets default params when added to layoutOptions.
        View view = inflater.inflate(R.layout.item_product_option, null, false);
        TextView tv_option_title = view.findViewById(R.id.tv_option_title);
        TextView tv_option_value = view.findViewById(R.id.tv_option_value);
        tv_option_title.setText(option.getTitle() + ":");
        StringBuilder stringBuilder = new StringBuilder();
        int size = option.getValue().size();
        for (int i = 0; i < size; i++) {
            stringBuilder.append(option.getValue().get(i).getValue());
            if (i < size - 1) {
                stringBuilder.append(", ");
            }
        }
        tv_option_value.setText(stringBuilder.toString());
        return view;
    }

    private View createItemReview(ReviewModel reviewModel) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.item_product_review, null, false);
        TextView tvUsername = view.findViewById(R.id.tv_username);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        LinearLayout layoutStars = view.findViewById(R.id.layout_stars);
        TextView tvDate = view.findViewById(R.id.tv_date);
        TextView tvRating = view.findViewById(R.id.tv_rating);

        tvUsername.setText(reviewModel.getNickname());
        tvTitle.setText(reviewModel.getTitle());
        tvRating.setText(reviewModel.getDetail());
        // createdAt is parsed as a long timestamp and shown as relative time; a value that is not
        // a number makes Long.valueOf throw.
        tvDate.setText(Utils.convertToRelativeTimeSpan(Long.valueOf(reviewModel.getCreatedAt())));

        layoutStars.removeAllViews();
        // Only the first rating vote is drawn: the stars before its value are filled and the rest
        // are outlined, so a value of 3 gives three filled and two outlined stars. A review
        // without votes shows no stars.
        if (Utils.isNotEmpty(reviewModel.getRatingVotes())) {
            ReviewModel.RatingVote ratingVote = reviewModel.getRatingVotes().get(0);
            for (int i = 0; i < 5; i++) {
                ImageView ivStar = new ImageView(getContext());
                ivStar.setImageResource(i < ratingVote.getValue() ? R.drawable.ic_star_black_24dp : R.drawable.ic_star_border_black_24dp);
                ivStar.setColorFilter(getContext().getResources().getColor(R.color.colorAccent));
                layoutStars.addView(ivStar);
            }
        }

        return view;
    }

    /**
     * Assigns every view field used by setData and onClick.
     */
    private void findViews() {
        tvProductName = findViewById(R.id.tv_product_name);
        tvSku = findViewById(R.id.tv_sku);
        layoutReviews = findViewById(R.id.layout_reviews);
        layoutProductRatings = findViewById(R.id.layout_product_ratings);
        layoutOptions = findViewById(R.id.layout_options);
        rvMedias = findViewById(R.id.rv_medias);
        indicator = findViewById(R.id.indicator);
        btnLeft = findViewById(R.id.btn_left);
        btnRight = findViewById(R.id.btn_right);
        wvDescription = findViewById(R.id.wv_description);
        tvPromotionProduct = findViewById(R.id.tv_promotion_product);

        // The horizontal LinearLayoutManager is required, because the scroll listener and onClick
        // cast the layout manager to LinearLayoutManager.
        rvMedias.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
    }

    /**
     * Moves the carousel one item from the first visible position. It stops at index 0 on the left
     * and at the last media index on the right, so it never scrolls past either end.
     */
    @Override
    public void onClick(View view) {
        if (view == btnLeft) {
            if (Utils.isNotEmpty(product.getMedias())) {
                int position = ((LinearLayoutManager) rvMedias.getLayoutManager()).findFirstVisibleItemPosition();
                if (position > 0) {
                    rvMedias.smoothScrollToPosition(position - 1);
                }
            }
        } else if (view == btnRight) {
            if (Utils.isNotEmpty(product.getMedias())) {
                int position = ((LinearLayoutManager) rvMedias.getLayoutManager()).findFirstVisibleItemPosition();
                if (position < product.getMedias().size() - 1) {
                    rvMedias.smoothScrollToPosition(position + 1);
                }
            }
        }
    }
}
