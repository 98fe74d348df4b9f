/*
 * Shows one product's details and starts an order for it. The Product comes from the launching
 * intent or saved state, or is fetched by id. It then fills the media pager, promotion,
 * installment, option and description sections, and loads reviews five at a time plus related
 * products from its first category. Best sellers, recently viewed items and the favourite flag are
 * loaded separately, through the gateway and a local product repository. The buy button checks
 * login and the member profile, runs the eligibility checks, then opens an options dialog whose
 * listener sends the product, chosen options, installment plan and pre-order flag to the order
 * information screen.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.disposables.CompositeDisposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.mobilegateway.ExtraData;
import vn.velvatec.core.models.mobilegateway.ExtraInstallment;
import vn.velvatec.core.models.mobilegateway.InstallmentOption;
import vn.velvatec.core.models.mobilegateway.MemberProfile;
import vn.velvatec.core.models.mobilegateway.Option;
import vn.velvatec.core.models.mobilegateway.OptionMatrix;
import vn.velvatec.core.models.mobilegateway.OrderList;
import vn.velvatec.core.models.mobilegateway.Product;
import vn.velvatec.core.models.mobilegateway.ProductList;
import vn.velvatec.core.models.mobilegateway.ProductListItem;
import vn.velvatec.core.models.mobilegateway.ProductMedia;
import vn.velvatec.core.models.mobilegateway.ReviewList;
import vn.velvatec.core.models.mobilegateway.UploadDocument;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.MoviPreviewProductAdapter;
import vn.velvatec.member.adapters.MoviRatingViewAdapter;
import vn.velvatec.member.adapters.MoviReviewDetailAdapter;
import vn.velvatec.member.adapters.ProductMediaViewPagerAdapter;
import vn.velvatec.member.database.repository.ProductRepository;
import vn.velvatec.member.dialogs.ActionDialog;
import vn.velvatec.member.dialogs.SelectProductOptionsDialog;
import vn.velvatec.member.dialogs.SupplierInformationDialog;
import vn.velvatec.member.events.RefreshFavoriteProductsEvent;
import vn.velvatec.member.fragments.SliderProductMediaFragment;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.mobilegateway.MoviUserModel;
import vn.velvatec.member.models.mobilegateway.response.RefreshUserResponse;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayMemberInfoService;
import vn.velvatec.member.services.mobilegateway.MobileGatewayOrderService;
import vn.velvatec.member.services.mobilegateway.MobileGatewayProductService;
import vn.velvatec.member.services.mobilegateway.MoviDatabaseService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.ButtonView;
import vn.velvatec.member.views.InstallmentOptionView;
import vn.velvatec.member.views.ProductOptionView;
import vn.velvatec.member.views.RecyclerIndicatorView;
import vn.velvatec.member.views.ReviewPercentageBar;

public class MoviProductDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = MoviProductDetailActivity.class.getSimpleName();
    /**
     * Id read from the "ProductId" extra or saved state, where 0 means none was supplied.
     * setupData fetches by this id only when it is non-zero, and getFavoriteStatus falls back to
     * it only when productListItem is null.
     */
    private long productId = 0;
    /**
     * The displayed product. It is null until it arrives from the intent, saved state or
     * getProductDetail. The media click handler, review rendering, the load-more click and the
     * order dialogs all read it, so they only work once it is set.
     */
    private Product product;
    /**
     * Page sent with every related-products search. Nothing in this class changes it, so every
     * search asks for this same page.
     */
    private int currentProductPage = 1;

    private TextView tvProductName, tvProductRate, tvProductTotalReview, tvProductPrice;
    private ImageView ivShare, ivLike;

    private TextView tvProductBuyXGetYDescription, tvProductBuyXGetYOptions, tvProductBuyXGetYPrice;
    private ImageView ivProductBuyXGetYImage;

    private ViewPager2 vpProductMedia;
    private TabLayout tlProductMediaIndicator;
    private ProductMediaViewPagerAdapter productMediaViewPagerAdapter;
    private TextView tvImagePosition;

    private InstallmentOptionView cvProductInstallmentOption;
    private ProductOptionView cvProductOption;
    private TextView tvProductDescriptionContent;
    private RecyclerIndicatorView riRelativeProducts, riBestSellerProducts, riRecentProducts;
    private ProductOptionView.OnOptionClickListener optionClickListener;
    /**
     * Option combination last picked in the option selector or confirmed in the options dialog,
     * null until then. setProductInfoData prefers its price over the product price, and it is
     * passed back into the options dialog as the starting choice.
     */
    private OptionMatrix selectedOptionMatrix;

    /**
     * Media converted for the full-screen viewer. setProductMediaData rebuilds it each time media
     * is set, in the same order as product.getMedias().
     */
    private List<UploadDocument> uploadDocuments = new ArrayList<>();
    private SliderProductMediaFragment.SliderProductImageFragmentListener sliderProductImageFragmentListener;

    private RecyclerView rvRatingView, rvReviewDetail;
    private MoviRatingViewAdapter moviRatingViewAdapter;
    private MoviReviewDetailAdapter moviReviewDetailAdapter;
    private ReviewPercentageBar rpbFiveStars, rpbFourStars, rpbThreeStars, rpbTwoStars, rpbOneStar;
    private TextView tvProductRatingNumber, tvTotalProductReviewNumber;
    private TextView tvLoadMoreReviewTitle;
    /**
     * Most recent review page received from the gateway. Each response replaces it before the
     * rating views are redrawn.
     */
    private ReviewList reviewList;
    /**
     * 1-based review page last requested. getProductReviews resets it to 1 for a first load or
     * refresh, raises it for load-more, and lowers it again if that request fails.
     */
    private int reviewPage = 1;
    private ProgressBar pbReview;
    private View layoutLoadMoreReview;
    /**
     * True when the last review page reported items beyond currentPage × limitSize. It decides
     * whether the load-more row is shown.
     */
    private boolean isLoadMore = false;

    /**
     * Plans shown in the installment view. Index 0 is the base plan built from the product's first
     * installment, followed by one entry per extra installment in product order. onActivityResult
     * relies on this order to map a selection back to an ExtraInstallment.
     */
    private List<InstallmentOption> installmentOptionList = new ArrayList<>();
    /**
     * Extra plan the user picked, or null for the base plan. It is passed to the options dialog
     * and then into the order information bundle.
     */
    private ExtraInstallment selectedExtraInstallment;
    private ActionDialog.ActionDialogListener notYetLoginListener;
    private SelectProductOptionsDialog.SelectProductAttributeListener selectProductAttributeListener;
    private MoviPreviewProductAdapter.MoviPreviewProductAdapterListener relativeProductsListener;
    private MoviPreviewProductAdapter.MoviPreviewProductAdapterListener recentProductsListener;
    private MoviPreviewProductAdapter.MoviPreviewProductAdapterListener bestSellerProductsListener;


    private ConstraintLayout layoutProviderAction;
    private View layoutSupplierHelp, layoutProductOption, layoutProductDescription, layoutProductBuyXGetY, layoutProductBuyXGetYStatus;
    private ImageView ivBack, ivLoadMoreProductDescription;
    private ButtonView bvBuyNowPayLater;
    private ConstraintLayout layoutLoadMoreProductDescription, layoutProductDescriptionContent;
    /**
     * Profile of the logged-in member, taken from the app cache or fetched by getMemberProfile.
     * The place-order checks call it without null checks, so onClick only enters them once it is
     * non-null.
     */
    private MemberProfile memberProfile;
    /**
     * List entry the screen may have been opened with. Its id drives the detail fetch and the
     * favourite lookup, and it is the item handed to the repository when the like icon is tapped.
     */
    private ProductListItem productListItem;
    /**
     * Passed to ProductRepository.instance when setupData creates the repository.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private ProductRepository productRepository;
    private TextView tvLoadMoreProductDescriptionTitle;


    /**
     * Whether the order being started is a pre-order. Each eligibility path sets it just before
     * showing the options dialog, and selectProductAttributeListener copies it into the order
     * bundle under "PreOrder".
     */
    private boolean isPreOrder = false;
    /**
     * Customer from the last refreshCustomer response that contained one, whether active or not.
     * isValidToAddToOrder skips a second refresh when this is already active.
     */
    private MoviUserModel moviUserModel;


    /**
     * On first creation the product sources come from the intent; after recreation they come from
     * the saved bundle, under the same three keys onSaveInstanceState writes. Views are found
     * before setupData, because setupData attaches listeners and may fill views at once when a
     * Product was supplied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movi_product_detail);
        if (savedInstanceState == null) {
            productId = getIntent().getLongExtra("ProductId", 0);
            productListItem = (ProductListItem) getIntent().getSerializableExtra("ProductListItem");
            product = (Product) getIntent().getSerializableExtra("Product");
        } else {
            productId = savedInstanceState.getLong("ProductId", 0);
            productListItem = (ProductListItem) savedInstanceState.getSerializable("ProductListItem");
            product = (Product) savedInstanceState.getSerializable("Product");
        }
        findViews();
        setupData();
    }

    /**
     * Restores the same three keys written by onSaveInstanceState. Android calls this after
     * onCreate, so setupData is not run again from here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        productId = savedInstanceState.getLong("ProductId");
        productListItem = (ProductListItem) savedInstanceState.getSerializable("ProductListItem");
        product = (Product) savedInstanceState.getSerializable("Product");
    }

    /**
     * Saves the id, list item and Product so a recreated screen can show the Product without
     * fetching it again. Product and ProductListItem must stay Serializable, both for this and for
     * the intents that carry them.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("ProductId", productId);
        outState.putSerializable("ProductListItem", productListItem);
        outState.putSerializable("Product", product);
    }

    /**
     * Binds every view field. This must run before setupData and the section setters, which use
     * these fields without null checks.
     */
    private void findViews() {
        bvBuyNowPayLater = findViewById(R.id.bv_buy_now_pay_later);
        ivBack = findViewById(R.id.iv_back);

        // Layout product images
        findViewsFromLayoutProductImages();

        // Layout product info 1
        findViewsFromLayoutProductInfo1();

        // Layout buy x get y
        findViewsFromBuyXGetY();


        cvProductInstallmentOption = findViewById(R.id.cv_product_installment_option);
        layoutSupplierHelp = findViewById(R.id.layout_supplier_help);
        layoutProductOption = findViewById(R.id.layout_product_option);
        cvProductOption = findViewById(R.id.cv_product_option);

        layoutProductDescription = findViewById(R.id.layout_product_description);
        tvProductDescriptionContent = findViewById(R.id.tv_product_description_content);
        riRelativeProducts = findViewById(R.id.layout_product_detail_relative_product);

        // Layout rating
        findViewsFromRating();

        riRecentProducts = findViewById(R.id.layout_product_recent_product);
        riBestSellerProducts = findViewById(R.id.layout_product_best_seller_product);

        layoutProviderAction = findViewById(R.id.layout_provider_action);
        layoutLoadMoreProductDescription = findViewById(R.id.layout_load_more_product_description);
        layoutProductDescriptionContent = findViewById(R.id.layout_product_description_content);
        tvLoadMoreProductDescriptionTitle = findViewById(R.id.tv_load_more_product_description_title);
        ivLoadMoreProductDescription = findViewById(R.id.iv_load_more_product_description);

    }

    private void findViewsFromLayoutProductImages() {
        vpProductMedia = findViewById(R.id.vp_product_media);
        tvImagePosition = findViewById(R.id.tv_image_position);
        tlProductMediaIndicator = findViewById(R.id.tl_product_media_indicator);
    }

    private void findViewsFromLayoutProductInfo1() {
        tvProductName = findViewById(R.id.tv_product_name);
        tvProductRate = findViewById(R.id.tv_product_rate);
        tvProductTotalReview = findViewById(R.id.tv_product_total_review);
        tvProductPrice = findViewById(R.id.tv_product_price);

        ivShare = findViewById(R.id.iv_share);
        ivLike = findViewById(R.id.iv_like);
    }

    private void findViewsFromBuyXGetY() {
        layoutProductBuyXGetYStatus = findViewById(R.id.layout_product_buy_x_get_y_status);
        layoutProductBuyXGetY = findViewById(R.id.layout_product_buy_x_get_y);
        ivProductBuyXGetYImage = findViewById(R.id.iv_product_buy_x_get_y_image);
        tvProductBuyXGetYDescription = findViewById(R.id.tv_product_buy_x_get_y_description);
        tvProductBuyXGetYOptions = findViewById(R.id.tv_product_buy_x_get_y_options);
        tvProductBuyXGetYPrice = findViewById(R.id.tv_product_buy_x_get_y_price);
    }

    /**
     * Finds the five star bars, the average and count labels, the review list, and the load-more
     * row with its progress bar, which getProductReviews swaps while a page loads.
     */
    private void findViewsFromRating() {
        rpbFiveStars = findViewById(R.id.rpb_five_stars);
        rpbFourStars = findViewById(R.id.rpb_four_stars);
        rpbThreeStars = findViewById(R.id.rpb_three_stars);
        rpbTwoStars = findViewById(R.id.rpb_two_stars);
        rpbOneStar = findViewById(R.id.rpb_one_star);

        tvProductRatingNumber = findViewById(R.id.tv_product_rating_number);
        tvTotalProductReviewNumber = findViewById(R.id.tv_total_product_review_number);
        rvRatingView = findViewById(R.id.rv_rating_view);

        rvReviewDetail = findViewById(R.id.rv_review_detail);
        layoutLoadMoreReview = findViewById(R.id.layout_load_more_review);
        tvLoadMoreReviewTitle = findViewById(R.id.tv_load_more_review_title);
        pbReview = findViewById(R.id.pb_review);
    }


    /**
     * Wires click handlers, starts every data load, and creates the listeners that dialogs and
     * preview lists call later. Only views and listeners are touched before the product branch;
     * the repository is created after it.
     */
    private void setupData() {
        // Set up action listener
        ivBack.setOnClickListener(this);
        ivShare.setOnClickListener(this);
        ivLike.setOnClickListener(this);
        layoutSupplierHelp.setOnClickListener(this);
        layoutProviderAction.setOnClickListener(this);

        // Reviews setups
        rvRatingView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        rvReviewDetail.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        layoutLoadMoreReview.setOnClickListener(this);

        // Maps a tapped slide back to its index in product.getMedias() by value id, then opens the
        // full-screen viewer there. The loop keeps the last matching index and falls back to 0
        // when nothing matches. For example, medias with ids 7, 9 and 12 and a tap on 9 open
        // position 1.
        sliderProductImageFragmentListener = media -> {
            int position = 0;
            for (int i = 0; i < product.getMedias().size(); i++) {
                if (media.getValueId() == product.getMedias().get(i).getValueId()) {
                    position = i;
                }
            }
            viewFullScreenPhoto(position);
        };

        // Without a Product, the buy button stays disabled until getProductDetail succeeds. Each
        // id source that is present starts its own detail request, and reviews and related
        // products are then loaded from that success callback.
        if (product == null) {
            setBuyNowPayLater(false);
            if (productListItem != null){
                getProductDetail(productListItem.getId());
            }

            if (productId != 0) {
                getProductDetail(productId);
            }
        } else {
            // A Product passed in is shown at once, and related products are searched by its first
            // category, if it has one.
            setBuyNowPayLater(true);
            setData(product);
            getProductReviews(product.getId(), LoadingMode.FIRST_LOAD);
            // include the same category
            if (Utils.isNotEmpty(product.getCategories())) {
                searchProducts(null, String.valueOf(product.getCategories().get(0)), ProductType.RELATIVE_PRODUCT);
            }
        }

        // Created here because getFavoriteStatus, setupRecentProducts and the three preview
        // listeners below all go through this repository.
        productRepository = ProductRepository.instance(compositeDisposable, MoviDatabaseService.getInstance(this).productDao());
        getFavoriteStatus();
        setupRecentProducts();
        getBestSellerProducts();
        // Member data is loaded only for a logged-in account. A missing cached profile is fetched
        // without the place-order check. refreshCustomer gets no callback here, so it only fills
        // moviUserModel for later use by isValidToAddToOrder.
        if (MOVIMemberApp.getInstance().getCurrentAccount() != null) {
            memberProfile = MOVIMemberApp.getInstance().getMemberProfile();
            if (memberProfile == null) {
                getMemberProfile(false);
            }
            refreshCustomer(null);
        }

        // The ButtonView listener takes no arguments, so the tap is routed into onClick with the
        // button itself, reusing the shared dispatch.
        bvBuyNowPayLater.setOnClickListener(() -> onClick(bvBuyNowPayLater));

        // Receives the option combination confirmed in the options dialog and keeps it. It then
        // opens the order information screen with the product, the chosen extra installment (null
        // for the base plan), the combination and the current pre-order flag.
        selectProductAttributeListener = selectedOptionMatrix -> {
            this.selectedOptionMatrix = selectedOptionMatrix;
            Bundle bundle = new Bundle();
            bundle.putSerializable("Product", product);
            bundle.putSerializable("productInstallment", selectedExtraInstallment);
            bundle.putSerializable("productionOption", this.selectedOptionMatrix);
            bundle.putBoolean("PreOrder", isPreOrder);

            MOVIMemberApp.getInstance().startActivityForResult(MoviOrderInformationActivity.class, bundle, 88);
        };

        // Attached to the "log in to continue" dialog. The positive button goes to login, which
        // also closes this screen; the negative button does nothing more here.
        notYetLoginListener = new ActionDialog.ActionDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                directToLogin();
            }

            @Override
            public void onNegativeButtonClick() {
            }
        };

        // Each preview list stores the tapped item through the repository before opening it.
        // Navigation runs on both success and failure, so a storage error never stops the product
        // from opening.
        relativeProductsListener = new MoviPreviewProductAdapter.MoviPreviewProductAdapterListener() {
            @Override
            public void onItemClick(ProductListItem productListItem) {
                productRepository.addProduct(productListItem, new Callback<List<ProductListItem>>() {
                    @Override
                    public void onSuccess(List<ProductListItem> result) {
                        directToProductDetail(productListItem);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        throwable.printStackTrace();
                        directToProductDetail(productListItem);
                    }
                });
            }
        };

        // Same store-then-open behaviour for the recently viewed strip.
        recentProductsListener = new MoviPreviewProductAdapter.MoviPreviewProductAdapterListener() {
            @Override
            public void onItemClick(ProductListItem productListItem) {
                productRepository.addProduct(productListItem, new Callback<List<ProductListItem>>() {
                    @Override
                    public void onSuccess(List<ProductListItem> result) {
                        directToProductDetail(productListItem);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        throwable.printStackTrace();
                        directToProductDetail(productListItem);

                    }
                });
            }
        };

        // Same store-then-open behaviour for the best-seller strip.
        bestSellerProductsListener = new MoviPreviewProductAdapter.MoviPreviewProductAdapterListener() {
            @Override
            public void onItemClick(ProductListItem productListItem) {
                productRepository.addProduct(productListItem, new Callback<List<ProductListItem>>() {
                    @Override
                    public void onSuccess(List<ProductListItem> result) {
                        directToProductDetail(productListItem);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        throwable.printStackTrace();
                        directToProductDetail(productListItem);

                    }
                });
            }
        };
    }

    /**
     * Fills every product section in a fixed order; a null product leaves the screen untouched. It
     * is called once the Product is known, either directly from setupData or from
     * getProductDetail.
     */
    private void setData(Product product) {
        if (product != null) {
            // Setup product media
            setProductMediaData(product);

            // Setup buy, x get y
            setBuyXGetY(product);

            // Setup installment option
            setProductInstallmentOptionData(product);

            // Setup product info data
            setProductInfoData(product);

            // Setup product option data
            setProductOptionData(product);

            // Setup product description data
            setProductDescription(product);
        }
    }


    /////////////////////////////////////////////////////////////////////////////////
    //// Layout product media - START
    /////////////////////////////////////////////////////////////////////////////////

    private void setProductMediaData(Product product) {
        // Builds the media pager, one indicator tab per media item, the "n / total" label and the
        // document list for the full-screen viewer. A product without a media list leaves all of
        // these as they were.
        if (product.getMedias() == null) {
            return;
        }

        // Copies the media into a list owned by this method. The adapter and the listeners below
        // capture it for counts and positions.
        final List<ProductMedia> productMediaList = new ArrayList<>();
        for (int i = 0; i < product.getMedias().size(); i++) {
            productMediaList.add(product.getMedias().get(i));
        }

        // Add product images
        productMediaViewPagerAdapter = new ProductMediaViewPagerAdapter(
                this, this, productMediaList, sliderProductImageFragmentListener);
        vpProductMedia.setAdapter(productMediaViewPagerAdapter);

        // Add tab indicator
        if (tlProductMediaIndicator.getTabCount() > 0) {
            // Old tabs are removed so that repeated calls don't pile up indicators.
            tlProductMediaIndicator.removeAllTabs();
        }
        for (ProductMedia productMedia : productMediaList) {
            tlProductMediaIndicator.addTab(tlProductMediaIndicator.newTab());
        }
        for (int i = 0; i < tlProductMediaIndicator.getTabCount(); i++) {
            TabLayout.Tab tab = tlProductMediaIndicator.getTabAt(i);
            if (tab != null) {
                // Only the first tab gets the selected-style view, matching the pager's first
                // page, index 0.
                tab.setCustomView(productMediaViewPagerAdapter.getTabView(i == 0 ? true : false));
            }
        }
        // Tab taps and page swipes keep each other in step. Selecting a tab moves the pager; a new
        // page selects its tab and restyles every tab so only the current one looks active. Both
        // update the label, so page index 2 of 5 shows "3 / 5".
        tlProductMediaIndicator.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                vpProductMedia.setCurrentItem(tab.getPosition());
                tvImagePosition.setText(String.format(Locale.getDefault(), "%d / %d", tab.getPosition() + 1, productMediaList.size()));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        vpProductMedia.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tlProductMediaIndicator.selectTab(tlProductMediaIndicator.getTabAt(position));
                for (int i = 0; i < tlProductMediaIndicator.getTabCount(); i++) {
                    TabLayout.Tab tab = tlProductMediaIndicator.getTabAt(i);
                    if (tab != null) {
                        View v = tab.getCustomView();
                        if (v != null) {
                            productMediaViewPagerAdapter.setTabView(getApplicationContext(), v, i == position ? true : false);
                        }
                    }
                }
                tvImagePosition.setText(String.valueOf(position + 1) + " / " + productMediaList.size());
            }
        });

        // Add image position indicator
        tvImagePosition.setText(String.valueOf(vpProductMedia.getCurrentItem() + 1) + " / " + productMediaList.size());

        // Add product document list
        uploadDocuments.clear();
        // Each media item becomes a view-only document keyed by its value id, in product order.
        // This lets the position from the slider listener index this list directly.
        for (ProductMedia productMedia : product.getMedias()) {
            List<vn.velvatec.core.models.mobilegateway.ExtraData> extraDataList = Collections.singletonList(new vn.velvatec.core.models.mobilegateway.ExtraData(""));
            uploadDocuments.add(new UploadDocument(
                    productMedia.getValueId(),
                    productMedia.getUrl(),
                    extraDataList,
                    -1));
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    //// Layout product media - END
    /////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////
    //// Layout buy, x get y - START
    /////////////////////////////////////////////////////////////////////////////////
    private void setBuyXGetY(Product product) {
        // Only the first promotion product is shown. A null list, an empty list or a null first
        // entry hides both the status strip and the promotion block.
        if (product.getPromotionProducts() == null || product.getPromotionProducts().isEmpty() || product.getPromotionProducts().get(0) == null) {
            layoutProductBuyXGetYStatus.setVisibility(View.GONE);
            layoutProductBuyXGetY.setVisibility(View.GONE);
            return;
        }
        layoutProductBuyXGetYStatus.setVisibility(View.VISIBLE);
        layoutProductBuyXGetY.setVisibility(View.VISIBLE);
        Product promotionProduct = product.getPromotionProducts().get(0);
        AppUtils.displayImage(this, ivProductBuyXGetYImage, promotionProduct.getImage());
        tvProductBuyXGetYDescription.setText(promotionProduct.getName());

        // Builds the option line from each option that has values, using its first value. For
        // example, Color [Red], Size [] and Storage [64GB, 128GB] give the option label followed
        // by " Color (Red), Storage (64GB)". index only marks whether a separator comes first.
        if (promotionProduct.getOptions() != null) {
            tvProductBuyXGetYOptions.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();
            sb.append(getString(R.string.option_with_colon));
            int index = 0;
            for (Option option : promotionProduct.getOptions()) {
                if (Utils.isNotEmpty(option.getValue())) {
                    sb.append(index == 0 ? " " : ", ")
                            .append(option.getTitle())
                            .append(" (")
                            .append(option.getValue().get(0).getValue())
                            .append(")");
                    index = 1;
                }
            }
            tvProductBuyXGetYOptions.setText(sb.toString());
        }
        // The promotion price is formatted with a fixed quantity of 1.
        tvProductBuyXGetYPrice.setText(getString(R.string.product_price_with_quantity,
                AppUtils.formatCurrency(promotionProduct.getPrice(), this), 1));
    }

    /////////////////////////////////////////////////////////////////////////////////
    //// Layout buy, x get y - END
    /////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////
    //// Layout installment - START
    /////////////////////////////////////////////////////////////////////////////////
    private void setProductInstallmentOptionData(Product product) {
        // Builds the plans only when the product has installments and the list is still empty, so
        // a later setData call keeps the plans and the selection the user already made. The base
        // plan splits price plus admin fee over the first installment's months; price 1,000,000
        // with admin fee 20,000 over 3 months gives 340,000 per month.
        if (product.getInstallments() != null && product.getInstallments().size() > 0
                && installmentOptionList.isEmpty()) {
            installmentOptionList = new ArrayList<>();
            InstallmentOption installmentOption = new InstallmentOption();
            installmentOption.setMonth(product.getInstallments().get(0).getMonth());
            installmentOption.setInstallmentAmount(
                    Math.ceil((product.getPrice() + product.getAdminFee()) / installmentOption.getMonth())
            );
            installmentOption.setSelected(true);
            installmentOptionList.add(installmentOption);

            // Each extra plan adds its months to the base months and charges a percentage fee on
            // the price, rounded up. For base 3 months plus an extra 3 months at 5% on price
            // 1,000,000 with admin fee 20,000: fee 50,000, months 6, monthly amount ceil(1,070,000
            // / 6) = 178,334.
            for (int i = 0; i < product.getExtraInstallments().size(); i++) {
                InstallmentOption additionalInstallmentOption = new InstallmentOption();
                additionalInstallmentOption.setMonth(installmentOption.getMonth() + product.getExtraInstallments().get(i).getMonth());
                additionalInstallmentOption.setAdditionalFeePercent(product.getExtraInstallments().get(i).getAdditionalFeePercent());
                additionalInstallmentOption.setInstallmentFee(
                        Math.ceil((product.getPrice() * additionalInstallmentOption.getAdditionalFeePercent() / 100.0))
                );
                additionalInstallmentOption.setInstallmentAmount(
                        Math.ceil((product.getPrice() +
                                (product.getPrice() * additionalInstallmentOption.getAdditionalFeePercent() / 100.0) +
                                product.getAdminFee()) / additionalInstallmentOption.getMonth()));
                installmentOptionList.add(additionalInstallmentOption);
            }
            cvProductInstallmentOption.setInstallmentOptionList(installmentOptionList);
            // Tapping opens the plan picker with the whole list under request code 90.
            // onActivityResult then takes the returned list and its selection.
            cvProductInstallmentOption.setOnClickListener(v -> {
                if (installmentOptionList != null && installmentOptionList.size() != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("InstallmentOptionList", (Serializable) installmentOptionList);
                    MOVIMemberApp.getInstance().startActivityForResult(InstallmentOptionSelectActivity.class, bundle, 90);
                }
            });
        }
    }
    /////////////////////////////////////////////////////////////////////////////////
    //// Layout installment - END
    /////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////
    //// Layout product info 1 - START
    /////////////////////////////////////////////////////////////////////////////////
    private void setProductInfoData(Product product) {
        // This runs only from setData, so the price shows whichever combination was chosen at that
        // moment, or the base price when none was.
        tvProductName.setText(product.getName());
        if (selectedOptionMatrix != null) {
            tvProductPrice.setText(AppUtils.formatCurrency(selectedOptionMatrix.getPrice(), this));
        } else {
            tvProductPrice.setText(AppUtils.formatCurrency(product.getPrice(), this));
        }
    }
    /////////////////////////////////////////////////////////////////////////////////
    //// Layout product info 1 - END
    /////////////////////////////////////////////////////////////////////////////////


    /////////////////////////////////////////////////////////////////////////////////
    //// Layout product option - START
    /////////////////////////////////////////////////////////////////////////////////

    private void setProductOptionData(Product product) {
        // Shows the option selector only when the product has options. Each option click
        // recomputes selectedOptionMatrix from the product's option matrix and the view's current
        // selection.
        if (product.getOptions() != null && product.getOptions().size() > 0) {
            layoutProductOption.setVisibility(View.VISIBLE);
            cvProductOption.setProductOptionList(product.getOptions(), product.getOptionMatrix());
            optionClickListener = (option, value) -> selectedOptionMatrix =
                    cvProductOption.getSelectedOptionMatrix(product.getOptionMatrix());
            cvProductOption.setOnClickListener(optionClickListener);
        } else {
            layoutProductOption.setVisibility(View.GONE);
        }
    }
    /////////////////////////////////////////////////////////////////////////////////
    //// Layout product option - END
    /////////////////////////////////////////////////////////////////////////////////


    /////////////////////////////////////////////////////////////////////////////////
    //// Layout product description - START
    /////////////////////////////////////////////////////////////////////////////////
    private void setProductDescription(Product product) {
        // A null or empty description hides the whole section. Otherwise the HTML is rendered with
        // the legacy mode flag.
        if (product.getDescription() == null || product.getDescription().isEmpty()) {
            layoutProductDescription.setVisibility(View.GONE);
        } else {
            tvProductDescriptionContent.setText(HtmlCompat.fromHtml(product.getDescription(), HtmlCompat.FROM_HTML_MODE_LEGACY));
            // The text is measured at its current width with no height limit, giving its full
            // height. The "see more" toggle appears only when that height exceeds the current
            // container height.
            tvProductDescriptionContent.measure(
                    View.MeasureSpec.makeMeasureSpec(tvProductDescriptionContent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if (tvProductDescriptionContent.getMeasuredHeight() > layoutProductDescriptionContent.getHeight()) {
                layoutLoadMoreProductDescription.setVisibility(View.VISIBLE);
                layoutLoadMoreProductDescription.setOnClickListener(this);
            } else {
                layoutLoadMoreProductDescription.setVisibility(View.GONE);
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    //// Layout product description - END
    /////////////////////////////////////////////////////////////////////////////////


    /////////////////////////////////////////////////////////////////////////////////
    //// Layout relative product - START
    /////////////////////////////////////////////////////////////////////////////////
    private void setupRelativeProducts(List<ProductListItem> productList) {
        // Fills the related-products strip with the search results; taps go through
        // relativeProductsListener.
        riRelativeProducts.setupAdapter(productList, relativeProductsListener);
    }

    /////////////////////////////////////////////////////////////////////////////////
    //// Layout relative product - END
    /////////////////////////////////////////////////////////////////////////////////

    /////////////////////////////////////////////////////////////////////////////////
    //// Layout rating - START
    /////////////////////////////////////////////////////////////////////////////////
    private void setProductRatingData(ReviewList reviewList, LoadingMode loadingMode) {
        // The header uses the product's own average and the review list's total count. product
        // must already be set, which holds because reviews are only requested after it is
        // assigned.
        tvProductRate.setText(String.valueOf(product.getAvgRating()));
        tvProductTotalReview.setText(reviewList.getCount() > 0 ?
                getString(R.string.number_reviews_with_round_brackets, String.valueOf(reviewList.getCount())) :
                getString(R.string.content_in_parenthesis, getString(R.string.no_rating)));
        setReviewStatistic(reviewList, loadingMode);
    }

    /**
     * Draws the five star bars against the total count, then the average and review count, then
     * the star row built from the average percent. When that row comes back empty it is hidden,
     * and the review list and load-more row are left as they were.
     */
    private void setReviewStatistic(ReviewList reviewList, LoadingMode loadingMode) {
        int fiveStars = reviewList.getRatingCount(ReviewList.FIVE_STARS);
        int fourStars = reviewList.getRatingCount(ReviewList.FOUR_STARS);
        int threeStars = reviewList.getRatingCount(ReviewList.THREE_STARS);
        int twoStars = reviewList.getRatingCount(ReviewList.TWO_STARS);
        int oneStar = reviewList.getRatingCount(ReviewList.ONE_STAR);

        rpbFiveStars.setData(reviewList.getCount(), fiveStars, getString(R.string.five_stars));
        rpbFourStars.setData(reviewList.getCount(), fourStars, getString(R.string.four_stars));
        rpbThreeStars.setData(reviewList.getCount(), threeStars, getString(R.string.three_stars));
        rpbTwoStars.setData(reviewList.getCount(), twoStars, getString(R.string.two_stars));
        rpbOneStar.setData(reviewList.getCount(), oneStar, getString(R.string.one_star));

        tvProductRatingNumber.setText(String.valueOf(reviewList.getAvgRatingPercent()));
        tvTotalProductReviewNumber.setText(reviewList.getCount() > 0 ?
                getString(R.string.review_number, String.valueOf(reviewList.getCount())) :
                getString(R.string.no_rating));

        List<MoviRatingViewAdapter.Status> ratingView = AppUtils.getRatingView(reviewList.getAvgRatingPercent());
        if (ratingView.isEmpty()) {
            rvRatingView.setVisibility(View.GONE);
        } else {
            moviRatingViewAdapter = new MoviRatingViewAdapter(this,
                    ratingView, MoviRatingViewAdapter.Type.NORMAL);
            rvRatingView.setAdapter(moviRatingViewAdapter);


            // FIRST_LOAD replaces the adapter with the first page, or hides the list when that
            // page is empty. LOAD_MORE appends to the existing adapter, so it needs an earlier
            // FIRST_LOAD that created one. REFRESH falls to default and leaves the list unchanged.
            switch (loadingMode) {
                case FIRST_LOAD:
                    if (reviewList.getReviews().size() > 0) {
                        rvReviewDetail.setVisibility(View.VISIBLE);
                        moviReviewDetailAdapter = new MoviReviewDetailAdapter(this, reviewList.getReviews());
                        rvReviewDetail.setAdapter(moviReviewDetailAdapter);
                    } else {
                        rvReviewDetail.setVisibility(View.GONE);
                    }
                    break;
                case LOAD_MORE:
                    moviReviewDetailAdapter.addAll(reviewList.getReviews());
                    break;
                default:
                    break;
            }

            // More pages exist when currentPage × limitSize is below totalItem. The row shows how
            // many remain, capped at 5, the page size getProductReviews uses. Page 2 of size 5
            // with 13 items gives 10 < 13 and "3" more; page 1 with 30 items gives 25, shown as 5.
            if (reviewList.getPagination() != null) {
                isLoadMore = reviewList.getPagination().getCurrentPage() * reviewList.getPagination().getLimitSize() <
                        reviewList.getPagination().getTotalItem();
                if (isLoadMore) {
                    layoutLoadMoreReview.setVisibility(View.VISIBLE);
                    long totalReviewLeft = reviewList.getPagination().getTotalItem() - reviewList.getPagination().getCurrentPage() * reviewList.getPagination().getLimitSize();
                    totalReviewLeft = totalReviewLeft > 5L ? 5L : totalReviewLeft;
                    tvLoadMoreReviewTitle.setText(getString(R.string.load_more_review_with_number, totalReviewLeft));
                } else {
                    layoutLoadMoreReview.setVisibility(View.GONE);
                }
            } else {
                layoutLoadMoreReview.setVisibility(View.GONE);
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////
    //// Layout rating - END
    /////////////////////////////////////////////////////////////////////////////////


    private void setBuyNowPayLater(boolean enableFlag) {
        // The buy button is disabled while no Product is loaded and enabled once one is set.
        if (enableFlag == true) {
            bvBuyNowPayLater.setEnable(true);
        } else {
            bvBuyNowPayLater.setEnable(false);
        }
    }

    /**
     * Opens the full-screen viewer in view-only mode at the given position over uploadDocuments,
     * under request code 81. onActivityResult does not act on that code.
     */
    private void viewFullScreenPhoto(int position) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("FieldKey", "");
        bundle.putSerializable("Document Url", (Serializable) uploadDocuments);
        bundle.putInt("Position", position);
        bundle.putSerializable("Type", FullScreenPreviewPhotoActivity.Type.VIEW_ONLY);
        MOVIMemberApp.getInstance().startActivityForResult(FullScreenPreviewPhotoActivity.class, bundle, 81);
    }

    /**
     * Fills the best-seller strip; taps go through bestSellerProductsListener.
     */
    private void setupBestSellerProducts(List<ProductListItem> productList) {
        riBestSellerProducts.setupAdapter(productList, bestSellerProductsListener);
    }

    /**
     * Looks up this product's favourite flag in the local repository and sets the heart icon to
     * match. The id comes from productListItem when present, otherwise from productId, and the
     * method returns early when it is 0. The local final copy lets the anonymous callback capture
     * it and shadows the field. A product not found in the repository leaves the icon unchanged.
     */
    private void getFavoriteStatus() {
        long id = 0;
        if (productListItem != null) {
            id = productListItem.getId();
        } else {
            id = productId;
        }
        if (id == 0) return;
        long productId = id;
        productRepository.getProducts(new Callback<List<ProductListItem>>() {
            @Override
            public void onSuccess(List<ProductListItem> productRoomModels) {
                for (ProductListItem productRoomModel : productRoomModels){
                    if (productRoomModel.getId() == productId){
                        ivLike.setImageResource(productRoomModel.isFavorite() ? R.drawable.ic_heart_fill_primary : R.drawable.ic_heart);
                        break;
                    }
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Fills the recently viewed strip from the repository; a failure hides the strip.
     */
    private void setupRecentProducts() {
        productRepository.getRecentProducts(new Callback<List<ProductListItem>>() {
            @Override
            public void onSuccess(List<ProductListItem> productRoomModels) {
                setupRecentAdapter(productRoomModels);
            }

            @Override
            public void onFailed(Throwable throwable) {
                riRecentProducts.setVisibility(View.GONE);
                throwable.printStackTrace();
            }
        });
    }

    private void setupRecentAdapter(List<ProductListItem> productList) {
        riRecentProducts.setupAdapter(productList, recentProductsListener);
    }

    /**
     * Eligibility flow driven by the form approval value. It is entered only when the organization
     * is active or the value is 2; otherwise the generic error dialog shows. Value 0 shows the
     * same generic error, 1 allows a pre-order only when nothing is pending, and 2 goes on to the
     * group-state checks. Any other value shows nothing.
     */
    public void isValidToAddToOrder() {
        if (memberProfile.isOrganizationActive() || memberProfile.getMoviFormApproved() == 2) {
            int moviFormApproved = memberProfile.getMoviFormApproved();
            switch (moviFormApproved) {
                case 0:
                    ActionDialog.newInstance(
                            this,
                            R.drawable.ic_action_dialog_information,
                            getString(R.string.notice),
                            null,
                            HtmlCompat.fromHtml(getString(R.string.error), HtmlCompat.FROM_HTML_MODE_LEGACY),
                            getString(R.string.i_acknowledged), 0,
                            null, 0, null,
                            ActionDialog.Type.NORMAL).show(getSupportFragmentManager(), "dialog");
                    break;
                case 1:
                    // A failed pending-order lookup is treated like zero pending orders and still
                    // allows the pre-order.
                    getPendingOrder(new Callback<Integer>() {
                        @Override
                        public void onSuccess(Integer orderSize) {
                            if (orderSize == 0) {
                                isPreOrder = true;
                                SelectProductOptionsDialog.newInstance(MoviProductDetailActivity.this,
                                        product, selectedOptionMatrix, selectedExtraInstallment, selectProductAttributeListener)
                                        .show(getSupportFragmentManager(), "dialog");
                            } else {
                                ActionDialog.newInstance(
                                        MoviProductDetailActivity.this,
                                        R.drawable.ic_action_dialog_information,
                                        getString(R.string.notice),
                                        null,
                                        HtmlCompat.fromHtml(getString(R.string.error_have_pending_order), HtmlCompat.FROM_HTML_MODE_LEGACY),
                                        getString(R.string.i_acknowledged), 0,
                                        null, 0, null,
                                        ActionDialog.Type.NORMAL).show(getSupportFragmentManager(), "dialog");
                            }
                        }

                        @Override
                        public void onFailed(Throwable throwable) {
                            isPreOrder = true;
                            SelectProductOptionsDialog.newInstance(MoviProductDetailActivity.this,
                                    product, selectedOptionMatrix, selectedExtraInstallment, selectProductAttributeListener)
                                    .show(getSupportFragmentManager(), "dialog");
                        }
                    });
                    break;

                case 2:
                    // The grey-list and pending-ticket flags only choose the message text for
                    // group states 3 and 4.
                    int groupState = memberProfile.getGroupState();
                    int hasPendingTicket = memberProfile.getHasPendingTicket();
                    int isGreyList = memberProfile.getIsGreyList();
                    switch (groupState) {
                        case 1:
                            ActionDialog.newInstance(
                                    this,
                                    R.drawable.ic_action_dialog_information,
                                    getString(R.string.notifications),
                                    null,
                                    HtmlCompat.fromHtml(getString(R.string.error_place_order_group_state_1), HtmlCompat.FROM_HTML_MODE_LEGACY),
                                    getString(R.string.i_acknowledged), 0,
                                    null, 0, null,
                                    ActionDialog.Type.NORMAL).show(getSupportFragmentManager(), "dialog");
                            break;
                        case 2:
                            ActionDialog.newInstance(
                                    this,
                                    R.drawable.ic_action_dialog_information,
                                    getString(R.string.notifications),
                                    null,
                                    HtmlCompat.fromHtml(getString(R.string.error_place_order_group_state_2), HtmlCompat.FROM_HTML_MODE_LEGACY),
                                    getString(R.string.i_acknowledged), 0,
                                    null, 0, null,
                                    ActionDialog.Type.NORMAL).show(getSupportFragmentManager(), "dialog");
                            break;
                        case 3:
                            String errorGroupState3 = getString(isGreyList == 1 ?
                                    R.string.error_place_order_group_state_3_grey_list :
                                    R.string.error_place_order_group_state_3_not_grey_list);
                            ActionDialog.newInstance(
                                    this,
                                    R.drawable.ic_action_dialog_information,
                                    getString(R.string.notifications),
                                    null,
                                    HtmlCompat.fromHtml(errorGroupState3, HtmlCompat.FROM_HTML_MODE_LEGACY),
                                    getString(R.string.i_acknowledged), 0,
                                    null, 0, null,
                                    ActionDialog.Type.NORMAL).show(getSupportFragmentManager(), "dialog");
                            break;
                        case 4:

                            String errorGroupState4 = getString(hasPendingTicket == 1 ?
                                    R.string.error_place_order_group_state_4_pending_ticket :
                                    R.string.error_place_order_group_state_4_no_pending_ticket);
                            ActionDialog.newInstance(
                                    this,
                                    R.drawable.ic_action_dialog_information,
                                    getString(R.string.notifications),
                                    null,
                                    HtmlCompat.fromHtml(errorGroupState4, HtmlCompat.FROM_HTML_MODE_LEGACY),
                                    getString(R.string.i_acknowledged), 0,
                                    null, 0, null,
                                    ActionDialog.Type.NORMAL).show(getSupportFragmentManager(), "dialog");
                            break;
                        default:
                            // A cached active customer goes straight to a normal order; otherwise
                            // the customer is refreshed first. If the refresh fails or the
                            // customer is inactive, a confirmation dialog offers to go on, and
                            // accepting turns the order into a pre-order.
                            if (moviUserModel != null && moviUserModel.isActive()) {
                                isPreOrder = false;
                                SelectProductOptionsDialog.newInstance(MoviProductDetailActivity.this, product, selectedOptionMatrix, selectedExtraInstallment, selectProductAttributeListener)
                                        .show(getSupportFragmentManager(), "dialog");
                            } else {
                                refreshCustomer(new Callback<Void>() {
                                    @Override
                                    public void onSuccess(Void unused) {
                                        isPreOrder = false;
                                        SelectProductOptionsDialog.newInstance(MoviProductDetailActivity.this, product, selectedOptionMatrix, selectedExtraInstallment, selectProductAttributeListener)
                                                .show(getSupportFragmentManager(), "dialog");
                                    }

                                    @Override
                                    public void onFailed(Throwable throwable) {
                                        ActionDialog.ActionDialogListener listener = new ActionDialog.ActionDialogListener() {
                                            @Override
                                            public void onPositiveButtonClick() {
                                                isPreOrder = true;
                                                SelectProductOptionsDialog.newInstance(MoviProductDetailActivity.this, product, selectedOptionMatrix, selectedExtraInstallment, selectProductAttributeListener)
                                                        .show(getSupportFragmentManager(), "dialog");
                                            }

                                            @Override
                                            public void onNegativeButtonClick() {

                                            }
                                        };
                                        ActionDialog.newInstance(
                                                MoviProductDetailActivity.this,
                                                R.drawable.ic_action_dialog_information,
                                                getString(R.string.notifications),
                                                null,
                                                HtmlCompat.fromHtml(getString(R.string.error_inactive_magento_account), HtmlCompat.FROM_HTML_MODE_LEGACY),
                                                getString(R.string.yes_create_my_order), 0, getString(R.string.cancel),
                                                0, listener,
                                                ActionDialog.Type.NORMAL).show(getSupportFragmentManager(), "dialog");
                                    }
                                });
                            }
                    }
                    break;
            }
        } else {
            ActionDialog.newInstance(
                    this,
                    R.drawable.ic_action_dialog_information,
                    getString(R.string.notice),
                    null,
                    HtmlCompat.fromHtml(getString(R.string.error), HtmlCompat.FROM_HTML_MODE_LEGACY),
                    getString(R.string.i_acknowledged), 0,
                    null, 0, null,
                    ActionDialog.Type.NORMAL).show(getSupportFragmentManager(), "dialog");
        }

    }


    /**
     * Entry point from the buy button once memberProfile is loaded. An active member goes to a
     * normal order. An inactive member needs an allowed-order-type record: with pre-order
     * permission the pending check runs, otherwise a message is chosen by group state. A missing
     * record shows a generic error.
     */
    public void isValidPlaceOrder() {
        if (memberProfile.isActive()) {
            isPreOrder = false;
            checkAllowPlaceOrderProduct();
        } else {
            if (memberProfile.getAllowedOrderType() == null) {
                AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
                return;
            }
            if (memberProfile.getAllowedOrderType().isAllowPreOrder()) {
                // As in isValidToAddToOrder, a failed lookup goes ahead as if there were no
                // pending orders.
                getPendingOrder(new Callback<Integer>() {
                    @Override
                    public void onSuccess(Integer orderSize) {
                        if (orderSize == 0) {
                            isPreOrder = true;
                            checkAllowPlaceOrderProduct();
                        } else {
                            ActionDialog.newInstance(
                                    MoviProductDetailActivity.this,
                                    R.drawable.ic_action_dialog_information,
                                    getString(R.string.notice),
                                    null,
                                    HtmlCompat.fromHtml(getString(R.string.error_have_pending_order), HtmlCompat.FROM_HTML_MODE_LEGACY),
                                    getString(R.string.i_acknowledged), 0,
                                    null, 0, null,
                                    ActionDialog.Type.NORMAL).show(getSupportFragmentManager(), "dialog");
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        isPreOrder = true;
                        checkAllowPlaceOrderProduct();
                    }
                });
            } else {
                // Without pre-order permission, group states 1 to 4 each get their own refusal
                // message, and any other state gets the generic "cannot place order" message.
                int groupState = memberProfile.getGroupState();
                int hasPendingTicket = memberProfile.getHasPendingTicket();
                int isGreyList = memberProfile.getIsGreyList();
                if (groupState == 1) {
                    ActionDialog.newInstance(
                            this,
                            R.drawable.ic_action_dialog_information,
                            getString(R.string.notifications),
                            null,
                            HtmlCompat.fromHtml(getString(R.string.error_place_order_group_state_1), HtmlCompat.FROM_HTML_MODE_LEGACY),
                            getString(R.string.i_acknowledged), 0,
                            null, 0, null,
                            ActionDialog.Type.NORMAL).show(getSupportFragmentManager(), "dialog");
                } else if (groupState == 2) {
                    ActionDialog.newInstance(
                            this,
                            R.drawable.ic_action_dialog_information,
                            getString(R.string.notifications),
                            null,
                            HtmlCompat.fromHtml(getString(R.string.error_place_order_group_state_2), HtmlCompat.FROM_HTML_MODE_LEGACY),
                            getString(R.string.i_acknowledged), 0,
                            null, 0, null,
                            ActionDialog.Type.NORMAL).show(getSupportFragmentManager(), "dialog");
                } else if (groupState == 3) {
                    String errorGroupState3 = getString(isGreyList == 1 ?
                            R.string.error_place_order_group_state_3_grey_list :
                            R.string.error_place_order_group_state_3_not_grey_list);
                    ActionDialog.newInstance(
                            this,
                            R.drawable.ic_action_dialog_information,
                            getString(R.string.notifications),
                            null,
                            HtmlCompat.fromHtml(errorGroupState3, HtmlCompat.FROM_HTML_MODE_LEGACY),
                            getString(R.string.i_acknowledged), 0,
                            null, 0, null,
                            ActionDialog.Type.NORMAL).show(getSupportFragmentManager(), "dialog");
                } else if (groupState == 4) {
                    String errorGroupState4 = getString(hasPendingTicket == 1 ?
                            R.string.error_place_order_group_state_4_pending_ticket :
                            R.string.error_place_order_group_state_4_no_pending_ticket);
                    ActionDialog.newInstance(
                            this,
                            R.drawable.ic_action_dialog_information,
                            getString(R.string.notifications),
                            null,
                            HtmlCompat.fromHtml(errorGroupState4, HtmlCompat.FROM_HTML_MODE_LEGACY),
                            getString(R.string.i_acknowledged), 0,
                            null, 0, null,
                            ActionDialog.Type.NORMAL).show(getSupportFragmentManager(), "dialog");
                } else {
                    ActionDialog.newInstance(
                            this,
                            R.drawable.ic_action_dialog_information,
                            getString(R.string.notifications),
                            null,
                            HtmlCompat.fromHtml(getString(R.string.error_can_not_place_order_no_define_reason), HtmlCompat.FROM_HTML_MODE_LEGACY),
                            getString(R.string.agree), 0,
                            null, 0, null,
                            ActionDialog.Type.NORMAL).show(getSupportFragmentManager(), "dialog");
                }
            }
        }
    }

    /**
     * Final gate for both normal orders and pre-orders. The options dialog opens only when the
     * allowed order type permits physical products, and isPreOrder must already be set by the
     * caller.
     */
    private void checkAllowPlaceOrderProduct() {
        if (memberProfile.getAllowedOrderType() != null && memberProfile.getAllowedOrderType().isAllowPhysical()) {
            SelectProductOptionsDialog.newInstance(MoviProductDetailActivity.this,
                    product, selectedOptionMatrix, selectedExtraInstallment, selectProductAttributeListener)
                    .show(getSupportFragmentManager(), "dialog");
        } else {
            ActionDialog.newInstance(
                    this,
                    R.drawable.ic_action_dialog_information,
                    getString(R.string.notifications),
                    null,
                    HtmlCompat.fromHtml(getString(R.string.error_can_not_place_order_no_define_reason), HtmlCompat.FROM_HTML_MODE_LEGACY),
                    getString(R.string.agree), 0,
                    null, 0, null,
                    ActionDialog.Type.NORMAL).show(getSupportFragmentManager(), "dialog");
        }
    }


    /////////////////////////////////////////////////////////////////////////////////////
    ////// Fetch data from server
    /////////////////////////////////////////////////////////////////////////////////////
    // getProductDetail
    private void getProductDetail(long productId) {
        // On success this replaces product and enables the buy button, marks option values
        // selectable, fills the sections, then starts reviews and related products. A failure only
        // shows the error message, so the buy button stays disabled.
        MobileGatewayProductService.getInstance().getProductDetail(productId, new Callback<Product>() {
            @Override
            public void onSuccess(Product response) {
                product = response;
                setBuyNowPayLater(true);

                // Values are marked selectable before setData builds the option selector from
                // them.
                if (product.getOptions() != null) {
                    for (int i = 0; i < product.getOptions().size(); ++i) {
                        if (product.getOptions().get(i).getValue() != null) {
                            for (int j = 0; j < product.getOptions().get(i).getValue().size(); ++j) {
                                product.getOptions().get(i).getValue().get(j).setSelectable(true);
                            }
                        }
                    }
                }

                setData(product);

                // fetch product review
                getProductReviews(productId, LoadingMode.FIRST_LOAD);

                // include the same category
                if (Utils.isNotEmpty(response.getCategories())) {
                    searchProducts(null, String.valueOf(response.getCategories().get(0)), ProductType.RELATIVE_PRODUCT);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
                AppUtils.showErrorMessage(throwable.getMessage());
            }
        });
    }


    // getProductReviews
    private void getProductReviews(long productId, LoadingMode loadingMode) {
        // FIRST_LOAD and REFRESH start at page 1; LOAD_MORE moves to the next page and swaps the
        // load-more row for the spinner. The page is raised before the request and lowered again
        // if it fails, with the row shown again so the user can retry. Reviews are requested five
        // per page.
        switch (loadingMode) {
            case FIRST_LOAD:
            case REFRESH:
                reviewPage = 1;
                break;
            case LOAD_MORE:
                reviewPage++;
                layoutLoadMoreReview.setVisibility(View.GONE);
                pbReview.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        MobileGatewayProductService.getInstance().getProductReviews(productId, reviewPage,
                5L, new Callback<ReviewList>() {
                    @Override
                    public void onSuccess(ReviewList response) {
                        // The spinner is hidden on every outcome. The response is stored in
                        // reviewList before the views are drawn.
                        pbReview.setVisibility(View.GONE);
                        reviewList = response;
                        setProductRatingData(reviewList, loadingMode);
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        throwable.printStackTrace();
                        pbReview.setVisibility(View.GONE);
                        if (loadingMode == LoadingMode.LOAD_MORE) {
                            reviewPage--;
                            layoutLoadMoreReview.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    // search products
    private void searchProducts(String searchKeyword, String queryId, ProductType productType) {
        // A null keyword becomes "_all_", and queryId carries the category id. Results come 20 per
        // page from currentProductPage. Only RELATIVE_PRODUCT responses are used: a result without
        // a product list hides the related strip, while a failure only logs.
        MobileGatewayProductService.getInstance().searchProduct(searchKeyword == null ? "_all_" : searchKeyword,
                queryId, 0L, 0L, currentProductPage, 20L, new Callback<ProductList>() {
                    @Override
                    public void onSuccess(ProductList productList) {
                        switch (productType) {
                            case RELATIVE_PRODUCT:
                                if (productList.getProducts() != null) {
                                    setupRelativeProducts(productList.getProducts());
                                } else {
                                    riRelativeProducts.setVisibility(View.GONE);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    // get best seller products
    private void getBestSellerProducts() {
        // Best sellers fill their strip; a missing list or a failed request hides it.
        MobileGatewayProductService.getInstance().getBestSellerProducts(new Callback<ProductList>() {
            @Override
            public void onSuccess(ProductList productList) {
                if (productList.getProducts() != null) {
                    setupBestSellerProducts(productList.getProducts());
                } else {
                    riBestSellerProducts.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
                riBestSellerProducts.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Does nothing without an account. Otherwise it shows the loading dialog and caches the
     * fetched profile both here and in the app. When checkPlaceOrder is true it goes straight into
     * isValidPlaceOrder, so a buy tap carries on once the profile arrives.
     */
    private void getMemberProfile(boolean checkPlaceOrder) {
        if (MOVIMemberApp.getInstance().getAccount() == null) {
            return;
        }

        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        MobileGatewayMemberInfoService.getInstance().getMemberProfile(new Callback<MemberProfile>() {
            @Override
            public void onSuccess(MemberProfile response) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                memberProfile = response;
                MOVIMemberApp.getInstance().setMemberProfile(response);

                if (checkPlaceOrder) {
                    isValidPlaceOrder();
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                AppUtils.showErrorMessage(throwable.getMessage());
            }
        });
    }

    /**
     * Reports the number of pending orders on the first page of up to 10; callers only test it for
     * zero. A response without an order list is reported through onFailed with a null throwable.
     */
    private void getPendingOrder(Callback<Integer> callback) {
        MobileGatewayOrderService.getInstance().getOrderList(1, 10, -1,
                "pending", new Callback<OrderList>() {
                    @Override
                    public void onSuccess(OrderList response) {
                        MOVIMemberApp.getInstance().hideLoadingDialog();
                        if (response.getOrders() != null) {
                            callback.onSuccess(response.getOrders().size());
                        } else {
                            callback.onFailed(null);
                        }
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        throwable.printStackTrace();
                        callback.onFailed(throwable);
                    }
                });
    }

    /**
     * Refreshes the customer record and stores it in moviUserModel whenever the response has one,
     * even an inactive one. The optional callback succeeds only for an active customer. A missing
     * or inactive customer reports onFailed with null, and a request error passes the throwable
     * on.
     */
    private void refreshCustomer(Callback<Void> voidCallback) {
        MobileGatewayMemberInfoService.getInstance().refreshCustomer(new Callback<RefreshUserResponse>() {
            @Override
            public void onSuccess(RefreshUserResponse refreshUserResponse) {
                if (refreshUserResponse.getCustomer() != null) {
                    moviUserModel = refreshUserResponse.getCustomer();
                    if (voidCallback != null && moviUserModel.isActive()) {
                        voidCallback.onSuccess(null);
                    } else {
                        if (voidCallback != null) {
                            voidCallback.onFailed(null);
                        }
                    }
                } else {
                    if (voidCallback != null) {
                        voidCallback.onFailed(null);
                    }
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
                if (voidCallback != null) {
                    voidCallback.onFailed(throwable);
                }
            }
        });
    }




    /////////////////////////////////////////////////////////////////////////////////////
    ////// Navigation & Handle events
    /////////////////////////////////////////////////////////////////////////////////////

    private void directToLogin() {
        // Hands the current product to the login screen and closes this one.
        Bundle bundle = new Bundle();
        bundle.putSerializable("Product", product);
        MOVIMemberApp.getInstance().startActivity(LoginActivity.class, bundle);
        finish();
    }

    /**
     * Closes this screen before opening the detail for the tapped item, so browsing related items
     * replaces the screen instead of stacking copies. The new instance gets only the
     * ProductListItem and fetches the product by its id.
     */
    public void directToProductDetail(ProductListItem productListItem) {
        finish();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ProductListItem", productListItem);
        MOVIMemberApp.getInstance().startActivityForResult(MoviProductDetailActivity.class, bundle, 88);
    }

    /**
     * One dispatch for every click target, compared by identity. The buy button asks a guest to
     * log in. A logged-in member whose profile isn't cached has it loaded first, then the checks
     * resume; otherwise isValidPlaceOrder runs at once.
     */
    @Override
    public void onClick(View v) {
        if (v == bvBuyNowPayLater) {
            if (MOVIMemberApp.getInstance().getCurrentAccount() == null) {
                ActionDialog.newInstance(
                        this, R.drawable.img_error_notification_action_dialog,
                        getString(R.string.announment),
                        null ,
                        HtmlCompat.fromHtml(getString(R.string.login_or_register_to_continue_service), HtmlCompat.FROM_HTML_MODE_LEGACY),
                        getString(R.string.login), 0, getString(R.string.close),
                        0, notYetLoginListener, ActionDialog.Type.NORMAL)
                        .show(getSupportFragmentManager(), "dialog");
            } else {
                if (memberProfile == null) {
                    getMemberProfile(true);
                } else {
                    isValidPlaceOrder();
                }
            }
        } else if (v == ivBack) {
            finish();
        } else if (v == ivLike) {
            // The repository returns the updated item, and its flag picks the heart icon. An event
            // is also posted so subscribers can reload their favourite lists.
            productRepository.addFavoriteProduct(productListItem, new Callback<ProductListItem>() {
                @Override
                public void onSuccess(ProductListItem product) {
                    EventBus.getDefault().post(new RefreshFavoriteProductsEvent());
                    ivLike.setImageResource(product.isFavorite() ? R.drawable.ic_heart_fill_primary : R.drawable.ic_heart);
                }

                @Override
                public void onFailed(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        } else if (v == layoutSupplierHelp) {
            SupplierInformationDialog.newInstance(this).show(getSupportFragmentManager(), "dialog");
        } else if (v == layoutLoadMoreReview) {
            // Requests the next review page. product is already set here, since the load-more row
            // is only shown after reviews for a loaded product arrive.
            getProductReviews(product.getId(), LoadingMode.LOAD_MORE);
        } else if (v == layoutProviderAction) {
            directToProductSearchResult();
        } else if (v == layoutLoadMoreProductDescription) {
            // Toggles the description between full height and a collapsed height of 280 × d_1. If
            // the container is shorter than the full text it expands to wrap content; otherwise it
            // collapses. A 560 px container holding 900 px of text expands, the container then
            // reads 900 px, and the next tap collapses it.
            int defaultHeight = getResources().getDimensionPixelSize(R.dimen.d_1) * 280;
            tvProductDescriptionContent.measure(
                    View.MeasureSpec.makeMeasureSpec(tvProductDescriptionContent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int newHeight = tvProductDescriptionContent.getMeasuredHeight();
            Log.d("devlog", "tvProductDescriptionContent.getMeasuredHeight: " + tvProductDescriptionContent.getMeasuredHeight());
            if (layoutProductDescriptionContent.getHeight() < newHeight) {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutProductDescriptionContent.getLayoutParams();
                params.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                layoutProductDescriptionContent.setLayoutParams(params);
                tvLoadMoreProductDescriptionTitle.setText(getText(R.string.collapse));
                ivLoadMoreProductDescription.setRotation(180f);
            } else {
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layoutProductDescriptionContent.getLayoutParams();
                params.height = defaultHeight;
                layoutProductDescriptionContent.setLayoutParams(params);
                tvLoadMoreProductDescriptionTitle.setText(getText(R.string.see_more));
                ivLoadMoreProductDescription.setRotation(0f);
            }
        }
    }


    /**
     * Only forwards to the superclass.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    /**
     * Handles the plan picker result (request 90). The returned list replaces the current one, and
     * the selected index maps back to the product's extras: index 0 is the base plan (null), and
     * index i is the extra at i − 1. Picking index 2 selects getExtraInstallments().get(1). Other
     * request codes are ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 90) {
            installmentOptionList = (List<InstallmentOption>) data.getSerializableExtra("InstallmentOptionList");
            cvProductInstallmentOption.setInstallmentOptionList(installmentOptionList);
            for (int i = 0; i < installmentOptionList.size(); ++i) {
                if (installmentOptionList.get(i).isSelected()) {
                    if (i == 0) {
                        selectedExtraInstallment = null;
                    } else {
                        selectedExtraInstallment = product.getExtraInstallments().get(i - 1);
                    }
                }
            }
        }
    }


    /**
     * Kinds of product search; searchProducts acts only on related products.
     */
    public enum ProductType {
        RELATIVE_PRODUCT,
    }


    /**
     * Runs a broad search with an empty keyword and query while the loading dialog shows. It then
     * opens the search results screen with the response under request code 94; a failure hides the
     * dialog and shows the error.
     */
    private void directToProductSearchResult() {
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        MobileGatewayProductService.getInstance().searchProduct("", "", 1L, new Callback<ProductList>() {
            @Override
            public void onSuccess(ProductList productList) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("productionSearchKeyword", "");
                bundle.putSerializable("productionSearchResult", productList);
                MOVIMemberApp.getInstance().startActivityForResult(ProductSearchResultActivity.class, bundle, 94);
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                AppUtils.showErrorMessage(throwable.getMessage());
            }
        });
    }

    /**
     * Fixed name this screen reports through the BaseActivity override.
     */
    @Override
    public String getScreenName() {
        return "MoviProductDetailScreen";
    }
}
