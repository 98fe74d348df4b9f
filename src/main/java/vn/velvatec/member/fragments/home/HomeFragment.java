/*
 * Runs the member app's home screen. It binds the layout's views, then loads the shopping
 * location, two rows of hot-keyword chips, a timed top banner slider, product categories and
 * several horizontal product rows, and it also sets the notification icon and may show a promotion
 * popup. Setup runs in a fixed order: findViews through initViews, listeners in initData from
 * onViewCreated, then setData and getData(FIRST_LOAD) from onViewStateRestored; a swipe refresh
 * re-runs getData in REFRESH mode. Every load, remote or local, reports through a Callback that
 * writes straight into views or into fields that later steps read. Taps on product items are saved
 * to the local product repository before the detail screen opens, and the first item of the recent
 * list seeds a related-products search.
 */
package vn.velvatec.member.fragments.home;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.velvatec.core.models.mobilegateway.AddressInformation;
import vn.velvatec.core.models.mobilegateway.MemberProfile;
import vn.velvatec.core.models.mobilegateway.Product;
import vn.velvatec.core.models.mobilegateway.ProductCategory;
import vn.velvatec.core.models.mobilegateway.ProductList;
import vn.velvatec.core.models.mobilegateway.ProductListItem;
import vn.velvatec.core.models.mobilegateway.RegisterHistory;
import vn.velvatec.core.models.mobilegateway.Slider;
import vn.velvatec.core.models.mobilegateway.SliderItem;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.HomeTopBannerViewPagerAdapter;
import vn.velvatec.member.adapters.HotKeywordAdapter;
import vn.velvatec.member.adapters.MoviPreviewProductAdapter;
import vn.velvatec.member.adapters.MoviProductCategoryAdapter;
import vn.velvatec.member.database.repository.NotificationRepository;
import vn.velvatec.member.database.repository.ProductRepository;
import vn.velvatec.member.dialogs.PromotionBannerDialog;
import vn.velvatec.member.dialogs.SelectShoppingLocationDialog;
import vn.velvatec.member.events.MoviNotificationCountEvent;
import vn.velvatec.member.fragments.SliderItemFragment;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.PushNotification;
import vn.velvatec.member.models.mobilegateway.MoviNotificationHistory;
import vn.velvatec.member.models.mobilegateway.MoviPromotionBanner;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.models.mobilegateway.response.GetProvinceStoreIdResponse;
import vn.velvatec.member.models.onboard.SelectItem;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayMarketingService;
import vn.velvatec.member.services.mobilegateway.MobileGatewayMemberInfoService;
import vn.velvatec.member.services.mobilegateway.MobileGatewayProductService;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.services.mobilegateway.MoviDatabaseService;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.CreateAccountActivity;
import vn.velvatec.member.ui.HomeActivity;
import vn.velvatec.member.ui.MoviNotificationsActivity;
import vn.velvatec.member.ui.MoviProductDetailActivity;
import vn.velvatec.member.ui.ProductSearchActivity;
import vn.velvatec.member.ui.ProductSearchResultActivity;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.DateUtil;
import vn.velvatec.member.utils.OnboardUtils;
import vn.velvatec.member.views.ButtonView;
import vn.velvatec.member.views.MoviLinePagerIndicatorDecoration;
import vn.velvatec.member.views.ObservableScrollView;
import vn.velvatec.member.views.RecyclerIndicatorView;

/**
 * Serves as the click listener for several header views and for the register and update buttons,
 * and dispatches them all through onClick by comparing view identity.
 */
public class HomeFragment extends BaseHomeFragment {

    /**
     * Taken from the hosting HomeActivity in setData and handed to both repositories; it stays
     * null when setData runs with no activity attached.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Assigned only in setData when an activity is attached; the product item listeners and
     * setupRecentProducts call it directly.
     */
    private ProductRepository productRepository;
    private NotificationRepository notificationRepository;

    /**
     * Delay between automatic banner advances, in milliseconds as Handler.postDelayed expects, so
     * 10000 is ten seconds.
     */
    public long SLIDER_INTERVAL = 10000;
    /**
     * Index the banner last moved to. nextSliderItem writes it, and the slider runnable reads it
     * to decide when to wrap back to 0.
     */
    private int nextSliderItemPosition = 0;

    /**
     * Page number passed to the related-products search; the shown code only reads it, so every
     * such search asks for page 1.
     */
    private int currentProductPage = 1;

    private boolean isUserScrolling = false;
    private boolean isListGoingUp = true;

    /**
     * Blocks stacked promotion dialogs. displayPopUp sets it after showing one and
     * promotionDialogListener clears it, and both writes hold the HomeFragment class lock.
     */
    private boolean isPopUpShowing = false;

    private TextView tvShoppingLocationTop;
    private TextView tvReworkRemainTime;
    private ImageView ivSelectShoppingLocationTop;
    private ImageView ivLogoSloganTop;
    private ImageView ivNotificationTop;
    private EditText etSearch;
    private RecyclerView rvHotKeyword1;
    private RecyclerView rvHotKeyword2;
    private SwipeRefreshLayout layoutRefresh;
    private ObservableScrollView layoutScrollContainer;
    private ViewPager2 vpHomeTopBanner;
    private TabLayout tlHomeTopBannerIndicator;
    private View layoutSelectShoppingLocationTop;
    private View layoutHomeRegisterAccountBanner;
    private ButtonView bvRegisterHere;
    private View layoutReworkNotification;
    /**
     * Original layout size of the rework banner, captured in findViews so that
     * setReworkNotification can restore it after hiding has zeroed the params.
     */
    private int reworkNotificationWidth;
    private int reworkNotificationHeight;
    private ButtonView bvUpdate;
    private View layoutHomeProductCategories;
    private RecyclerView rvProductCategories;
    private RecyclerIndicatorView riExclusiveProducts;
    private RecyclerIndicatorView riBestSellerProducts;
    private RecyclerIndicatorView riNewProducts;
    private RecyclerIndicatorView riRecentProducts;
    private RecyclerIndicatorView riRelativeProducts;

    private MoviProductCategoryAdapter productCategoryAdapter;

    /**
     * Latest non-empty slider list from the gateway; the slider runnable and moveToPosition use
     * its size to wrap and clamp positions.
     */
    private List<SliderItem> sliderItems;
    /**
     * Province and store choices from getProvinceStoreId; the location picker opens only when this
     * list is non-empty.
     */
    private List<SelectItem> locationShoppingItems;
    private SelectItem selectedLocationShoppingItem;
    /**
     * Snapshot of the current account taken in setData. getData uses it to choose between loading
     * the member profile first and going straight to the province list.
     */
    private CustomerLoginResponse account;
    /**
     * Filled by getMemberProfile. When it is non-null, setupShoppingLocation derives the location
     * from the profile and locks the picker.
     */
    private MemberProfile memberProfile;
    private HomeTopBannerViewPagerAdapter topBannerViewPagerAdapter;
    /**
     * Kept so that setupTopSlider can remove the previous listener and callback before adding new
     * ones, which keeps repeated slider loads from stacking them.
     */
    private TabLayout.OnTabSelectedListener topBannerTabListener;
    private ViewPager2.OnPageChangeCallback topBannerPageCallback;
    private ProductCategory productCategory;

    private HotKeywordAdapter hotKeywordAdapter1;
    private HotKeywordAdapter.HotKeywordListener hotKeywordListener1;

    private HotKeywordAdapter hotKeywordAdapter2;
    private HotKeywordAdapter.HotKeywordListener hotKeywordListener2;

    private List<String> hotKeywordSearch;
    private ObservableScrollView.ScrollViewListener scrollViewListener;
    private SelectShoppingLocationDialog.SelectShoppingLocationDialogListener selectShoppingLocationDialogListener;
    private SliderItemFragment.SliderItemFragmentListener sliderItemFragmentListener;
    private PromotionBannerDialog.PromotionDialogListener promotionDialogListener;
    private MoviProductCategoryAdapter.MoviProductCategoriesAdapterListener productCategoriesAdapterListener;
    private MoviPreviewProductAdapter.MoviPreviewProductAdapterListener exclusiveProductsListener;
    private MoviPreviewProductAdapter.MoviPreviewProductAdapterListener bestSellerProductsListener;
    private MoviPreviewProductAdapter.MoviPreviewProductAdapterListener newProductsListener;
    private MoviPreviewProductAdapter.MoviPreviewProductAdapterListener recentProductsListener;
    private MoviPreviewProductAdapter.MoviPreviewProductAdapterListener relativeProductsListener;

    /**
     * Tells searchProducts how to use its result; RELATIVE_PRODUCT is the only case handled, and
     * it fills the related-products row.
     */
    public enum ProductType {
        RELATIVE_PRODUCT
    }

    /**
     * The framework re-creates fragments through this public no-argument constructor, so it must
     * stay.
     */
    public HomeFragment() {

    }

    /**
     * Builds the fragment with an empty arguments bundle; the shown code reads no arguments from
     * it.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.d("devlog", "Trigger onViewCreated");

        // Wires the refresh, scroll and popup listeners. It needs the view references that
        // findViews has already assigned, or these setters would hit null views.
        initData();
    }

    @Override
    protected void initViews() {
        // Called by the base class to bind views; all later setup reads the fields assigned here.
        findViews();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.d("devlog", "Trigger onViewStateRestored");

        // setData must run before getData, because it assigns the account, the repositories and
        // the listeners that getData's loaders and callbacks use.
        setData();
        getData(LoadingMode.FIRST_LOAD);
    }

    private void findViews() {
        layoutSelectShoppingLocationTop = findViewById(R.id.layout_select_shopping_location_top);
        tvShoppingLocationTop = findViewById(R.id.tv_shopping_location_top);
        ivSelectShoppingLocationTop = findViewById(R.id.iv_select_shopping_location_top);
        ivLogoSloganTop = findViewById(R.id.iv_logo_slogan_top);
        ivNotificationTop = findViewById(R.id.iv_notification_top);
        etSearch = findViewById(R.id.et_search);
        rvHotKeyword1 = findViewById(R.id.rv_hot_keyword_1);
        rvHotKeyword2 = findViewById(R.id.rv_hot_keyword_2);
        layoutRefresh = findViewById(R.id.layout_refresh);
        layoutScrollContainer = findViewById(R.id.layout_scroll_container);
        layoutHomeRegisterAccountBanner = findViewById(R.id.layout_home_register_account_banner);
        vpHomeTopBanner = findViewById(R.id.vp_home_top_banner);
        tlHomeTopBannerIndicator = findViewById(R.id.tl_home_top_banner_indicator);
        bvRegisterHere = findViewById(R.id.bv_register_here);
        layoutReworkNotification = findViewById(R.id.layout_rework_notification);
        // Read before any hide, so the size defined in the layout is kept; setReworkNotification
        // zeroes these params when it hides the banner.
        reworkNotificationWidth = layoutReworkNotification.getLayoutParams().width;
        reworkNotificationHeight = layoutReworkNotification.getLayoutParams().height;
        tvReworkRemainTime = findViewById(R.id.tv_rework_remain_time);
        bvUpdate = findViewById(R.id.bv_update);
        layoutHomeProductCategories = findViewById(R.id.layout_home_product_categories);
        rvProductCategories = findViewById(R.id.rv_product_categories);
        riExclusiveProducts = findViewById(R.id.layout_home_exclusive_product);
        riBestSellerProducts = findViewById(R.id.layout_home_best_seller_product);
        riNewProducts = findViewById(R.id.layout_home_new_product);
        riRecentProducts = findViewById(R.id.layout_home_recent_product);
        riRelativeProducts = findViewById(R.id.layout_home_relative_product);
    }

    /**
     * Registers the listeners that exist apart from loaded data: header clicks, pull-to-refresh,
     * the scroll observer and the promotion dialog callback.
     */
    private void initData() {
        ivLogoSloganTop.setOnClickListener(this);
        ivNotificationTop.setOnClickListener(this);

        layoutRefresh.setColorSchemeResources(R.color.primary_400);
        // Pull-to-refresh reloads the whole screen in REFRESH mode. The spinner is stopped by
        // whichever loader callback checks that mode first, so it can stop before the other
        // sections finish.
        layoutRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(LoadingMode.REFRESH);
            }
        });

        // Fills a Rect with the scroll view's hit rect, then overwrites it with the visible part
        // of the register banner when that banner is shown, or of the top banner otherwise.
        scrollViewListener = new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                Rect rect = new Rect();
                scrollView.getHitRect(rect);

                if (layoutHomeRegisterAccountBanner.getVisibility() == View.VISIBLE) {
                    layoutHomeRegisterAccountBanner.getLocalVisibleRect(rect);
                }
                else {
                    vpHomeTopBanner.getLocalVisibleRect(rect);
                }
            }
        };
        layoutScrollContainer.setScrollViewListener(scrollViewListener);

        // Called by PromotionBannerDialog through its listener; clearing the flag lets
        // displayPopUp show another banner later.
        promotionDialogListener = () -> {
            synchronized (HomeFragment.class) {
                isPopUpShowing = false;
            }
        };
    }

    private void setData() {
        // The register banner shows only for a guest with no registration history; a logged-in
        // account or any stored registration hides it.
        account = MOVIMemberApp.getInstance().getCurrentAccount();
        if (account != null) {
            layoutHomeRegisterAccountBanner.setVisibility(View.GONE);
        }
        else {
            List<RegisterHistory> registerHistories = MOVIMemberApp.getInstance().getRegisterHistory();
            if (registerHistories.isEmpty()) {
                layoutHomeRegisterAccountBanner.setVisibility(View.VISIBLE);
            } else {
                layoutHomeRegisterAccountBanner.setVisibility(View.GONE);
            }
        }

        // The first icon state comes from the app-level flag returned by
        // isHaveNotificationFromPreferenceService; getNotification later recomputes it from server
        // and local data.
        setNotificationReadStatus(MOVIMemberApp.getInstance().isHaveNotificationFromPreferenceService());

        rvProductCategories.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        rvProductCategories.addItemDecoration(new MoviLinePagerIndicatorDecoration());

        HomeActivity activity = (HomeActivity) getActivity();
        // Both repositories are built with the activity's CompositeDisposable and a DAO from
        // MoviDatabaseService. Without an attached HomeActivity, none of these three fields is
        // assigned.
        if (activity != null) {
            this.compositeDisposable = activity.getCompositeDisposable();
            this.productRepository = ProductRepository.instance(compositeDisposable,
                    MoviDatabaseService.getInstance(getContext()).productDao());
            this.notificationRepository = NotificationRepository.instance(compositeDisposable,
                    MoviDatabaseService.getInstance(getContext()).notificationDao());
        }

        // Tapping the search field starts ProductSearchActivity rather than waiting for typed
        // input.
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MOVIMemberApp.getInstance().startActivity(ProductSearchActivity.class);
            }
        });

        // ButtonView takes a click callback with no arguments, so each button is routed into the
        // shared onClick with its own view for the identity check there.
        bvRegisterHere.setOnClickListener(() -> onClick(bvRegisterHere));
        bvUpdate.setOnClickListener(() -> onClick(bvUpdate));

        // A manual pick is saved app-wide, and the category and product rows reload in FIRST_LOAD
        // mode. The slider, hot keywords and notifications are not reloaded.
        selectShoppingLocationDialogListener = selectItem -> {
            selectedLocationShoppingItem = selectItem;
            tvShoppingLocationTop.setText(selectItem.getName());
            MOVIMemberApp.getInstance().setSelectedShoppingLocation(selectedLocationShoppingItem);
            getProductCategoriesRoot(LoadingMode.FIRST_LOAD);
            getExclusiveProducts(LoadingMode.FIRST_LOAD);
            getBestSellerProducts(LoadingMode.FIRST_LOAD);
            getNewProducts(LoadingMode.FIRST_LOAD);
            setupRecentProducts();
        };

        // Banner taps open the slide's URL in a browser through AppUtils, using the local activity
        // captured above.
        sliderItemFragmentListener = sliderItem -> AppUtils.openBrowser(activity, sliderItem.getUrl());

        // The chosen category goes to the search screen under productionSearchCategory, with
        // request code 94.
        productCategoriesAdapterListener = category -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("productionSearchCategory", category);

            MOVIMemberApp.getInstance().startActivityForResult(ProductSearchActivity.class, bundle, 94);
        };

        // Records the tapped item in the local product repository, then opens its detail screen on
        // both success and failure, so a failed save never blocks navigation. The best-seller, new
        // and related listeners below follow the same pattern.
        exclusiveProductsListener = new MoviPreviewProductAdapter.MoviPreviewProductAdapterListener() {
            @Override
            public void onItemClick(ProductListItem productListItem) {
                productRepository.addProduct(productListItem, new Callback<List<ProductListItem>>() {
                    @Override
                    public void onSuccess(List<ProductListItem> result) {
                        directToProductDetail(productListItem);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        e.printStackTrace();
                        directToProductDetail(productListItem);
                    }
                });
            }
        };

        bestSellerProductsListener = new MoviPreviewProductAdapter.MoviPreviewProductAdapterListener() {
            @Override
            public void onItemClick(ProductListItem productListItem) {
                productRepository.addProduct(productListItem, new Callback<List<ProductListItem>>() {
                    @Override
                    public void onSuccess(List<ProductListItem> result) {
                        directToProductDetail(productListItem);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        e.printStackTrace();
                        directToProductDetail(productListItem);
                    }
                });

            }
        };

        newProductsListener = new MoviPreviewProductAdapter.MoviPreviewProductAdapterListener() {
            @Override
            public void onItemClick(ProductListItem productListItem) {
                productRepository.addProduct(productListItem, new Callback<List<ProductListItem>>() {
                    @Override
                    public void onSuccess(List<ProductListItem> result) {
                        directToProductDetail(productListItem);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        e.printStackTrace();
                        directToProductDetail(productListItem);
                    }
                });
            }
        };

        // Recent items are read from the repository in the first place, so they open directly
        // without being added again.
        recentProductsListener = new MoviPreviewProductAdapter.MoviPreviewProductAdapterListener() {
            @Override
            public void onItemClick(ProductListItem productListItem) {
                directToProductDetail(productListItem);
            }
        };

        relativeProductsListener = new MoviPreviewProductAdapter.MoviPreviewProductAdapterListener() {
            @Override
            public void onItemClick(ProductListItem productListItem) {
                productRepository.addProduct(productListItem, new Callback<List<ProductListItem>>() {
                    @Override
                    public void onSuccess(List<ProductListItem> result) {
                        directToProductDetail(productListItem);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        e.printStackTrace();
                        directToProductDetail(productListItem);
                    }
                });
            }
        };
    }

    /**
     * Loads every section of the screen. The requests run independently and each callback updates
     * only its own section, so they may finish in any order. The mode goes to the slider, category
     * and product loaders, which use REFRESH to stop the swipe spinner.
     */
    private void getData(LoadingMode mode) {
        HomeActivity activity = (HomeActivity) getActivity();
        if (activity != null) {
            // Lets HomeActivity run checkFormStatusRealTime before loading; this is skipped when
            // no activity is attached.
            activity.checkFormStatusRealTime();
        }

        // A logged-in account loads the profile first, and its success handler then requests the
        // province list, so setupShoppingLocation can read the profile. Guests go straight to the
        // province list.
        if (account != null) {
            getMemberProfile();
        }
        else {
            getProvinceStoreId();
        }

        setupHotKeyword();

        getSliderMobile(mode);
        getProductCategoriesRoot(mode);
        getExclusiveProducts(mode);
        getBestSellerProducts(mode);
        getNewProducts(mode);
        setupRecentProducts();

        // Fetches notifications from the time DateUtil returns, then compares them with the local
        // cache to set the icon.
        getNotification(DateUtil.getTimeForNotification());
        // The promotion popup is requested last, and only when HomeActivity allows it; see
        // showPopUp.
        showPopUp();
    }

    /**
     * Guests see the saved location or a default name and can open the picker. Members get a
     * location derived from their profile, with the picker arrow hidden and the click listener
     * removed, so it cannot be changed here.
     */
    private void setupShoppingLocation(List<SelectItem> selectItems) {
        if (memberProfile == null) {
            SelectItem selectedItem = MOVIMemberApp.getInstance().getSelectedShoppingLocation();
            if (selectedItem != null) {
                selectedLocationShoppingItem = selectedItem;
                tvShoppingLocationTop.setText(selectedItem.getName());
            } else {
                tvShoppingLocationTop.setText("Hồ Chí Minh"); // Default location when none is selected
            }
            ivSelectShoppingLocationTop.setVisibility(View.VISIBLE);
            layoutSelectShoppingLocationTop.setOnClickListener(this);
        }
        else {
            String address = "";
            // Takes the province of the first address whose type is 4; address stays empty if no
            // address matches.
            for (AddressInformation addressInfo : memberProfile.getAddressInformation()) {
                if (addressInfo.getType() == 4) {
                    address = addressInfo.getProvince();
                    break;
                }
            }

            // Falls back to the company address city name only when no type-4 address gave a
            // province, checking each link of the chain for null.
            if (address.isEmpty() && memberProfile.getCompanyInfo() != null
                    && memberProfile.getCompanyInfo().getCompanyAddress() != null
                    && memberProfile.getCompanyInfo().getCompanyAddress().getExtraData() != null
                    && memberProfile.getCompanyInfo().getCompanyAddress().getExtraData().getCity() != null
                    && memberProfile.getCompanyInfo().getCompanyAddress().getExtraData().getCity().getName() != null) {
                address = memberProfile.getCompanyInfo().getCompanyAddress().getExtraData().getCity().getName();
            }
            // Maps the derived name onto one of the fetched items through
            // OnboardUtils.getSelectItemByText; the label then shows that item's name, not the raw
            // address text.
            SelectItem selectItem = OnboardUtils.getSelectItemByText(selectItems, address);
            selectedLocationShoppingItem = selectItem;
            tvShoppingLocationTop.setText(selectItem.getName());
            ivSelectShoppingLocationTop.setVisibility(View.GONE);
            layoutSelectShoppingLocationTop.setOnClickListener(null);
        }
    }

    /**
     * Rebuilt on every getData call. Eight fixed keywords are split into two horizontal rows,
     * indices 0 to 4 in the first and 5 to 7 in the second. Both subList calls are views over one
     * ArrayList, and subList(5, 8) throws unless the array keeps at least eight entries.
     */
    private void setupHotKeyword() {
        String[] hotKeywordSearchArray = { "Laptop", "Điện thoại", "iPhone", "Samsung", "Máy lọc nước", "Máy lạnh", "Tivi", "Tủ lạnh" };
        List<String> hotKeywordList = new ArrayList<>(Arrays.asList(hotKeywordSearchArray));

        rvHotKeyword1.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        rvHotKeyword2.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));

        // Both rows send a tapped keyword to searchProduct, which opens the result screen only
        // after the search succeeds.
        hotKeywordListener1 = new HotKeywordAdapter.HotKeywordListener() {
            @Override
            public void onItemClick(String keyword) {
                searchProduct(keyword);
            }
        };

        hotKeywordListener2 = new HotKeywordAdapter.HotKeywordListener() {
            @Override
            public void onItemClick(String keyword) {
                searchProduct(keyword);
            }
        };

        hotKeywordAdapter1 = new HotKeywordAdapter(getContext(), hotKeywordList.subList(0, 5), hotKeywordListener1);
        rvHotKeyword1.setAdapter(hotKeywordAdapter1);

        hotKeywordAdapter2 = new HotKeywordAdapter(getContext(), hotKeywordList.subList(5, 8), hotKeywordListener2);
        rvHotKeyword2.setAdapter(hotKeywordAdapter2);
    }

    /**
     * Rebuilds the banner for a new slider list. It makes a fresh adapter and one indicator tab
     * per item, and links the two both ways: selecting a tab moves the pager, and a page change
     * reselects and redraws the tabs.
     */
    private void setupTopSlider(List<SliderItem> sliders, LoadingMode mode) {
        FragmentActivity activity = getActivity();
        // Returns before touching any view when detached, because the adapter needs the activity.
        if (activity == null) {
            return;
        }

        topBannerViewPagerAdapter = new HomeTopBannerViewPagerAdapter(
                getChildFragmentManager(),
                getLifecycle(),
                activity,
                sliders,
                sliderItemFragmentListener);

        vpHomeTopBanner.setAdapter(topBannerViewPagerAdapter);

        // Clears tabs from an earlier load so the indicator count matches the new list.
        if (tlHomeTopBannerIndicator.getTabCount() > 0) {
            tlHomeTopBannerIndicator.removeAllTabs();
        }

        for (SliderItem sliderItem : sliders) {
            tlHomeTopBannerIndicator.addTab(tlHomeTopBannerIndicator.newTab());
        }
        // Only tab 0 starts with the selected indicator view from the adapter's getTabView; every
        // other tab gets the unselected view.
        for (int i = 0; i < tlHomeTopBannerIndicator.getTabCount(); i++) {
            TabLayout.Tab tab = tlHomeTopBannerIndicator.getTabAt(i);
            if (tab != null) {
                boolean isSelectedTab = (i == 0);
                tab.setCustomView(topBannerViewPagerAdapter.getTabView(isSelectedTab));
            }
        }

        // Removes the previous listener first, so one listener exists per load; otherwise each
        // refresh would add another.
        if (topBannerTabListener != null) {
            tlHomeTopBannerIndicator.removeOnTabSelectedListener(topBannerTabListener);
        }
        topBannerTabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Tapping a dot moves the pager, and the page callback below then redraws every
                // indicator.
                vpHomeTopBanner.setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        };
        tlHomeTopBannerIndicator.addOnTabSelectedListener(topBannerTabListener);

        if (topBannerPageCallback != null) {
            vpHomeTopBanner.unregisterOnPageChangeCallback(topBannerPageCallback);
        }
        // Keeps the indicator in step with swipes and with programmatic moves: the matching tab is
        // selected, and every tab's custom view is redrawn as selected or not.
        topBannerPageCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Selecting the tab here fires topBannerTabListener, which asks the pager for the
                // page it is already on.
                tlHomeTopBannerIndicator.selectTab(tlHomeTopBannerIndicator.getTabAt(position));

                for (int i = 0; i < tlHomeTopBannerIndicator.getTabCount(); i++) {
                    TabLayout.Tab tab = tlHomeTopBannerIndicator.getTabAt(i);
                    if (tab != null) {
                        boolean isSelectedTab = (i == position);
                        View view = tab.getCustomView();
                        if (view != null) {
                            topBannerViewPagerAdapter.setTabView(getContext(), view, isSelectedTab);
                        }
                    }
                }
            }
        };
        vpHomeTopBanner.registerOnPageChangeCallback(topBannerPageCallback);

        // Cancels any pending tick before posting, so at most one slider runnable is queued
        // however many times the slider loads.
        handler.removeCallbacks(nextSliderRunnable);
        handler.postDelayed(nextSliderRunnable, SLIDER_INTERVAL);
    }

    /**
     * Moves the banner one page forward and redraws the indicators. From the last page the target
     * equals the tab count, and the selection check then marks every tab selected; the slider
     * runnable replaces that state at once by moving to 0. Example with 4 slides on index 3: the
     * target is 4, 4 >= 4, so all four indicators are drawn selected, then the reset runs.
     */
    private void nextSliderItem() {
        nextSliderItemPosition = vpHomeTopBanner.getCurrentItem() + 1;
        vpHomeTopBanner.setCurrentItem(nextSliderItemPosition);

        tlHomeTopBannerIndicator.selectTab(tlHomeTopBannerIndicator.getTabAt(nextSliderItemPosition));

        for (int i = 0; i < tlHomeTopBannerIndicator.getTabCount(); i++) {
            TabLayout.Tab tab = tlHomeTopBannerIndicator.getTabAt(i);
            if (tab != null) {
                boolean isSelectedTab = (nextSliderItemPosition >= tlHomeTopBannerIndicator.getTabCount()) || i == nextSliderItemPosition;
                View view = tab.getCustomView();
                if (view != null) {
                    topBannerViewPagerAdapter.setTabView(getContext(), view, isSelectedTab);
                }
            }
        }
    }

    /**
     * Jumps to a banner page, clamped to the last slider index, and redraws the indicators; with 4
     * slides, a request for 6 becomes 3. It reads sliderItems, so it can run only after a slider
     * load has stored a list.
     */
    private void moveToPosition(int position) {
        position = Math.min(position, sliderItems.size() - 1);

        vpHomeTopBanner.setCurrentItem(position);

        tlHomeTopBannerIndicator.selectTab(tlHomeTopBannerIndicator.getTabAt(position));

        for (int i = 0; i < tlHomeTopBannerIndicator.getTabCount(); i++) {
            TabLayout.Tab tab = tlHomeTopBannerIndicator.getTabAt(i);
            if (tab != null) {
                boolean isSelectedTab = (position >= tlHomeTopBannerIndicator.getTabCount()) || i == position;
                View view = tab.getCustomView();
                if (view != null) {
                    topBannerViewPagerAdapter.setTabView(getContext(), view, isSelectedTab);
                }
            }
        }
    }

    /**
     * FIRST_LOAD always replaces the adapter. REFRESH stops the spinner and reuses an existing
     * adapter through refresh, creating one only if none exists yet. Any other LoadingMode value
     * leaves the list as it is.
     */
    private void setupProductCategories(List<ProductCategory> productCategories, LoadingMode mode) {
        switch (mode) {
            case FIRST_LOAD:
                productCategoryAdapter = new MoviProductCategoryAdapter(getContext(), productCategories, productCategoriesAdapterListener);
                rvProductCategories.setAdapter(productCategoryAdapter);
                break;

            case REFRESH:
                layoutRefresh.setRefreshing(false);
                if (productCategoryAdapter == null) {
                    productCategoryAdapter = new MoviProductCategoryAdapter(getContext(), productCategories, productCategoriesAdapterListener);
                    rvProductCategories.setAdapter(productCategoryAdapter);
                } else {
                    productCategoryAdapter.refresh(productCategories);
                }
                break;
        }
    }

    /**
     * Like the best-seller, new and related setters, this hands the list and the row's click
     * listener to RecyclerIndicatorView.setupAdapter.
     */
    private void setupExclusiveProducts(List<ProductListItem> exclusiveProducts, LoadingMode mode) {
        riExclusiveProducts.setupAdapter(exclusiveProducts, exclusiveProductsListener);
    }

    private void setupBestSellerProducts(List<ProductListItem> bestSellerProducts, LoadingMode mode) {
        riBestSellerProducts.setupAdapter(bestSellerProducts, bestSellerProductsListener);
    }

    private void setupNewProducts(List<ProductListItem> newProducts, LoadingMode mode) {
        riNewProducts.setupAdapter(newProducts, newProductsListener);
    }

    /**
     * Loads recently viewed items from the local repository, and a failure hides the recent row.
     * Success also starts the related-products chain in setupRecentAdapter.
     */
    private void setupRecentProducts() {
        this.productRepository.getRecentProducts(new Callback<List<ProductListItem>>() {
            @Override
            public void onSuccess(List<ProductListItem> recentProducts) {
                setupRecentAdapter(recentProducts);
            }

            @Override
            public void onFailed(Throwable throwable) {
                riRecentProducts.setVisibility(View.GONE);
                throwable.printStackTrace();
            }
        });
    }

    private void setupRelativeProducts(List<ProductListItem> relativeProducts) {
        riRelativeProducts.setupAdapter(relativeProducts, relativeProductsListener);
    }

    /**
     * The recent row is filled even when the list is empty. Only a non-empty list triggers a
     * product-detail lookup on its first item, and that item's first category then drives the
     * related-products search.
     */
    private void setupRecentAdapter(List<ProductListItem> recentProducts) {
        riRecentProducts.setupAdapter(recentProducts, recentProductsListener);
        if (!recentProducts.isEmpty()) {
            ProductListItem latestItem = recentProducts.get(0);
            getProductDetail(latestItem.getId(), ProductType.RELATIVE_PRODUCT);
        }
    }

    /**
     * Inflates one indicator view with no parent and shows exactly one of its two images: the
     * active one when selected, the inactive one otherwise.
     */
    public View getTabView(boolean isSelected) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_indicator, null, false);
        ImageView imgIndicatorActive = view.findViewById(R.id.img_indicator_active);
        ImageView imgIndicatorInactive = view.findViewById(R.id.img_indicator_inactive);

        if (isSelected) {
            imgIndicatorActive.setVisibility(View.VISIBLE);
            imgIndicatorInactive.setVisibility(View.GONE);
        }
        else {
            imgIndicatorActive.setVisibility(View.GONE);
            imgIndicatorInactive.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Reads cached push notifications and passes them, with the server list, to setNotifications.
     * On failure it passes null, so the count falls back to the full size of the server list.
     */
    private void getNotificationLocal(List<MoviNotificationHistory> notificationHistories) {
        this.notificationRepository.getNotifications(new Callback<List<PushNotification>>() {
            @Override
            public void onSuccess(List<PushNotification> notifications) {
                setNotifications(notificationHistories, notifications);
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
                setNotifications(notificationHistories, null);
            }
        });
    }

    /**
     * Counts unread server notifications. It starts from the size of the server list and subtracts
     * one for each cached entry with the same id that is marked read. Example: 5 from the server,
     * 2 of them cached as read, gives 3, so the icon shows unread. Each matching read cache entry
     * subtracts once, so repeated cache ids for one notification subtract more than once.
     */
    private void setNotifications(List<MoviNotificationHistory> notificationHistories,
                                  List<PushNotification> notificationCaches) {
        int notificationCount = notificationHistories.size();

        if (notificationCaches != null) {
            for (MoviNotificationHistory notificationHistory : notificationHistories) {
                for (PushNotification notificationCache : notificationCaches) {
                    if (notificationCache.getId() == notificationHistory.getId()) {
                        if (notificationCache.isRead()) {
                            notificationCount--;
                        }
                    }
                }
            }
        }

        setNotificationReadStatus(notificationCount > 0);
    }

    /**
     * Sets the icon from list emptiness alone, with null treated as empty; read state plays no
     * part.
     */
    private void setNotifications(List<MoviNotificationHistory> notifications) {
        if (notifications == null || notifications.isEmpty()) {
            ivNotificationTop.setImageResource(R.drawable.ic_notification_no_white);
        } else {
            ivNotificationTop.setImageResource(R.drawable.ic_notification_yes_white);
        }
    }

    /**
     * True shows the has-notification icon, false the empty icon.
     */
    private void setNotificationReadStatus(boolean isNotification) {
        if (isNotification) {
            ivNotificationTop.setImageResource(R.drawable.ic_notification_yes_white);
        } else {
            ivNotificationTop.setImageResource(R.drawable.ic_notification_no_white);
        }
    }

    /**
     * Shows at most one promotion dialog: the isPopUpShowing flag and a lookup by the
     * promotion_dialog tag both block a second one, and nothing is shown while the activity is
     * finishing. Any exception from building or showing the dialog is printed and swallowed, and
     * the flag is left unchanged.
     */
    private void displayPopUp(MoviPromotionBanner moviPopUp) {
        if (isPopUpShowing) {
            return;
        }

        try {
            FragmentManager manager = getChildFragmentManager();

            if (manager.findFragmentByTag("promotion_dialog") == null) {
                PromotionBannerDialog promotionBannerDialog = PromotionBannerDialog.newInstance(
                        moviPopUp.getActionUrl(),
                        moviPopUp.getImageUrl(),
                        promotionDialogListener);

                if (!activity.isFinishing())
                {
                    promotionBannerDialog.show(manager, "promotion_dialog");

                    // The flag is set only after show returns, so a show that throws leaves the
                    // next request free to try again.
                    synchronized (HomeFragment.class) {
                        isPopUpShowing = true;
                    }
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * On failure nothing else runs, so for a logged-in user the province list is not fetched in
     * that round.
     */
    private void getMemberProfile() {
        MobileGatewayMemberInfoService.getInstance().getMemberProfile(new Callback<MemberProfile>() {
            @Override
            public void onSuccess(MemberProfile memberProfile) {
                HomeFragment.this.memberProfile = memberProfile;
                getProvinceStoreId();
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    private void getProvinceStoreId() {
        MobileGatewayService.getInstance().getProvinceStoreId(new Callback<GetProvinceStoreIdResponse>() {
            @Override
            public void onSuccess(GetProvinceStoreIdResponse getProvinceStoreIdResponse) {
                // A missing or empty result leaves locationShoppingItems and the location label as
                // they were.
                if (getProvinceStoreIdResponse.getResult() == null || getProvinceStoreIdResponse.getResult().isEmpty()) {
                    return;
                }

                locationShoppingItems = getProvinceStoreIdResponse.getResult();
                setupShoppingLocation(getProvinceStoreIdResponse.getResult());
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Stops the swipe spinner in REFRESH mode before anything else, so an empty slider still ends
     * the refresh. An empty list keeps the previous banner and slider list.
     */
    private void getSliderMobile(LoadingMode mode) {
        MobileGatewayMarketingService.getInstance().getMainScreenSlider(new Callback<Slider>() {
            @Override
            public void onSuccess(Slider slider) {
                if (mode.equals(LoadingMode.REFRESH)) {
                    layoutRefresh.setRefreshing(false);
                }

                if (slider.getSliderItems() == null || slider.getSliderItems().isEmpty()) {
                    return;
                }

                sliderItems = slider.getSliderItems();
                setupTopSlider(slider.getSliderItems(), mode);
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
                if (mode.equals(LoadingMode.REFRESH)) {
                    layoutRefresh.setRefreshing(false);
                }
            }
        });
    }

    private void getProductCategoriesRoot(LoadingMode mode) {
        // Stores the root category. A null child list returns early without changing visibility or
        // the spinner; otherwise the section is shown and filled. A failure stops a refresh
        // spinner and hides the section.
        MobileGatewayProductService.getInstance().getCategory(-1, new Callback<ProductCategory>() {
            @Override
            public void onSuccess(ProductCategory productCategory) {
                HomeFragment.this.productCategory = productCategory;

                if (HomeFragment.this.productCategory.getChildrenData() == null) {
                    return;
                }

                layoutHomeProductCategories.setVisibility(View.VISIBLE);
                setupProductCategories(HomeFragment.this.productCategory.getChildrenData(), mode);
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
                if (mode.equals(LoadingMode.REFRESH)) {
                    layoutRefresh.setRefreshing(false);
                }
                layoutHomeProductCategories.setVisibility(View.GONE);
            }
        });
    }

    /**
     * A null key is sent as _all_. The numeric arguments are passed unchanged, and the page comes
     * from currentProductPage. Only RELATIVE_PRODUCT results are used: a null product list hides
     * the related row, and any other list fills it.
     */
    private void searchProducts(String key, String categoryIds, ProductType type, LoadingMode mode) {
        MobileGatewayProductService.getInstance().searchProduct((key == null) ? "_all_" : key,
                categoryIds, 0L, 0L, currentProductPage, 20L, new Callback<ProductList>() {
            @Override
            public void onSuccess(ProductList productList) {
                switch (type) {
                    case RELATIVE_PRODUCT:
                        if (productList.getProducts() == null) {
                            riRelativeProducts.setVisibility(View.GONE);
                            return;
                        }
                        setupRelativeProducts(productList.getProducts());
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
                if (mode.equals(LoadingMode.REFRESH)) {
                    layoutRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * The exclusive, best-seller and new loaders share one shape: each stops the refresh spinner
     * in REFRESH mode, hides its row when the product list is null or the request fails, and
     * otherwise fills the row. An empty but non-null list still goes to the row.
     */
    private void getExclusiveProducts(LoadingMode mode) {
        MobileGatewayProductService.getInstance().getExclusiveProducts(new Callback<ProductList>() {
            @Override
            public void onSuccess(ProductList productList) {
                if (mode.equals(LoadingMode.REFRESH)) {
                    layoutRefresh.setRefreshing(false);
                }

                if (productList.getProducts() == null) {
                    riExclusiveProducts.setVisibility(View.GONE);
                    return;
                }
                setupExclusiveProducts(productList.getProducts(), mode);
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
                if (mode.equals(LoadingMode.REFRESH)) {
                    layoutRefresh.setRefreshing(false);
                }
                riExclusiveProducts.setVisibility(View.GONE);
            }
        });
    }

    private void getBestSellerProducts(LoadingMode mode) {
        MobileGatewayProductService.getInstance().getBestSellerProducts(new Callback<ProductList>() {
            @Override
            public void onSuccess(ProductList productList) {
                if (mode.equals(LoadingMode.REFRESH)) {
                    layoutRefresh.setRefreshing(false);
                }

                if (productList.getProducts() == null) {
                    riBestSellerProducts.setVisibility(View.GONE);
                    return;
                }
                setupBestSellerProducts(productList.getProducts(), mode);
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
                if (mode.equals(LoadingMode.REFRESH)) {
                    layoutRefresh.setRefreshing(false);
                }
                riBestSellerProducts.setVisibility(View.GONE);
            }
        });
    }

    private void getNewProducts(LoadingMode mode) {
        MobileGatewayProductService.getInstance().getNewProducts(new Callback<ProductList>() {
            @Override
            public void onSuccess(ProductList productList) {
                if (mode.equals(LoadingMode.REFRESH)) {
                    layoutRefresh.setRefreshing(false);
                }

                if (productList.getProducts() == null) {
                    riNewProducts.setVisibility(View.GONE);
                    return;
                }
                setupNewProducts(productList.getProducts(), mode);
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
                if (mode.equals(LoadingMode.REFRESH)) {
                    layoutRefresh.setRefreshing(false);
                }
                riNewProducts.setVisibility(View.GONE);
            }
        });
    }

    /**
     * This takes the first category of the product. A product with no category loads no related
     * products.
     */
    private void getProductDetail(long productId, ProductType type) {
        MobileGatewayProductService.getInstance().getProductDetail(productId, new Callback<Product>() {
            @Override
            public void onSuccess(Product product) {
                if (product.getCategories() == null || product.getCategories().isEmpty()) {
                    return;
                }
                searchProducts(null, String.valueOf(product.getCategories().get(0)), type, LoadingMode.FIRST_LOAD);
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * The customer code comes from the logged-in account, or else from the first registration
     * record; with neither, no request is sent. The local account shadows the field and is read
     * from getAccount, not from the getCurrentAccount snapshot taken in setData.
     */
    private void getNotification(String timeFrom) {
        String customerCode = "";
        CustomerLoginResponse account = MOVIMemberApp.getInstance().getAccount();
        if (account != null) {
            customerCode = account.getCustomerId();
        }

        // An empty customer id on the account also falls through to the registration history.
        if (customerCode.isEmpty()) {
            List<RegisterHistory> registerHistoryList = MOVIMemberApp.getInstance().getRegisterHistory();
            if (!registerHistoryList.isEmpty()) {
                customerCode = registerHistoryList.get(0).getCustomerId();
            }
        }

        if (customerCode.isEmpty()) {
            return;
        }

        // Server results are then merged with the local cache in getNotificationLocal to decide
        // the icon.
        MobileGatewayService.getInstance().getNotifications(customerCode, timeFrom, new Callback<List<MoviNotificationHistory>>() {
            @Override
            public void onSuccess(List<MoviNotificationHistory> notifications) {
                getNotificationLocal(notifications);
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Fetches the current promotion banner and hands it to displayPopUp; a failure is only
     * printed.
     */
    public void getPopUp() {
        MobileGatewayService.getInstance().getPopUp(new Callback<MoviPromotionBanner>() {
            @Override
            public void onSuccess(MoviPromotionBanner moviPromotionBanner) {
                displayPopUp(moviPromotionBanner);
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Opens the detail screen with the item under the ProductListItem key and request code 88;
     * every product row listener ends here.
     */
    public void directToProductDetail(ProductListItem productListItem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ProductListItem", productListItem);

        MOVIMemberApp.getInstance().startActivityForResult(MoviProductDetailActivity.class, bundle, 88);
    }

    /**
     * Showing the banner restores its layout size and sets the remaining-time text. Hiding it sets
     * it GONE and zeroes its layout width and height.
     */
    @Override
    public void setReworkNotification(boolean isShow, String remainTime) {
        if (isShow) {
            ViewGroup.LayoutParams shownParams = layoutReworkNotification.getLayoutParams();
            shownParams.width = reworkNotificationWidth;
            shownParams.height = reworkNotificationHeight;
            layoutReworkNotification.setLayoutParams(shownParams);
            layoutReworkNotification.setVisibility(View.VISIBLE);
            tvReworkRemainTime.setText(remainTime);
        }
        else {
            layoutReworkNotification.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = layoutReworkNotification.getLayoutParams();
            params.width = 0;
            params.height = 0;
            layoutReworkNotification.setLayoutParams(params);
        }
    }

    /**
     * Requests a promotion popup only when an activity is attached and both
     * activity.isPopupShowing() and isHandleNotification() are false; each failed check returns
     * early without a request.
     */
    @Override
    public void showPopUp() {
        HomeActivity activity = (HomeActivity) getActivity();
        if (activity == null) {
            return;
        }

        if (activity.isPopupShowing()) {
            return;
        }

        if (activity.isHandleNotification()) {
            return;
        }

        getPopUp();
    }

    /**
     * Created with the no-argument constructor during field initialization, so it posts to the
     * looper of the thread that constructs the fragment.
     */
    private final Handler handler = new Handler();
    // Advances the top banner periodically and wraps back to the first item at the end
    private final Runnable nextSliderRunnable = new Runnable() {
        public void run() {
            try {
                nextSliderItem();
            }
            finally {
                // The rescheduling sits in finally, so the next tick is posted even when
                // nextSliderItem throws, before that exception propagates. The runnable reposts
                // itself on every run. With 4 slides, index 3 is shown for a full interval and
                // the following tick resets to index 0.
                if (nextSliderItemPosition >= sliderItems.size()) {
                    nextSliderItemPosition = 0;
                    moveToPosition(nextSliderItemPosition);
                }

                handler.postDelayed(nextSliderRunnable, SLIDER_INTERVAL);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Opening the picker needs a loaded province list; without one the tap does nothing. For
        // members, setupShoppingLocation removes this listener, so this branch serves guests.
        if (v == layoutSelectShoppingLocationTop) {
            if (locationShoppingItems == null || locationShoppingItems.isEmpty()) {
                return;
            }
            SelectShoppingLocationDialog.newInstance(
                    activity,
                    locationShoppingItems,
                    selectShoppingLocationDialogListener).show(
                    ((BaseActivity)activity).getSupportFragmentManager(), "dialog");
        }
        else if (v == ivLogoSloganTop) {
            // Logo click has no action
        }
        else if (v == ivNotificationTop) {
            MOVIMemberApp.getInstance().startActivity(MoviNotificationsActivity.class);
        }
        else if (v == bvUpdate) {
            // The update button asks HomeActivity to show its rework popup; nothing happens when
            // no activity is attached.
            HomeActivity activity = (HomeActivity) getActivity();
            if (activity != null) {
                activity.showReworkPopup();
            }
        }
        else if (v == bvRegisterHere) {
            // Starts the create-account screen and then finishes the hosting activity.
            MOVIMemberApp.getInstance().startActivity(CreateAccountActivity.class);
            activity.finish();
        }
        else if (v == etSearch) {
            MOVIMemberApp.getInstance().startActivity(ProductSearchActivity.class);
        }
    }

    /**
     * Runs the keyword search first, then opens the result screen with both the keyword and the
     * result list, using request code 94. A failed search is ignored and nothing opens.
     */
    private void searchProduct(String keyword) {
        MobileGatewayProductService.getInstance().searchProduct(keyword, "", 1L, new Callback<ProductList>() {
            @Override
            public void onSuccess(ProductList productList) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("productionSearchKeyword", keyword);
                bundle.putSerializable("productionSearchResult", productList);

                MOVIMemberApp.getInstance().startActivityForResult(ProductSearchResultActivity.class, bundle, 94);
            }

            @Override
            public void onFailed(Throwable throwable) {

            }
        });
    }

    /**
     * Delivered by the event bus on the main thread, so the icon can be updated directly; a
     * positive count shows the has-notification icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoviNotificationCountEvent(MoviNotificationCountEvent event) {
        Log.d("devlog", "Trigger onMoviNotificationCountEvent");
        setNotificationReadStatus(event.getCount() > 0);
    }

    @Override
    public void showPushNotification() {
        // Re-runs the notification fetch with a fresh start time from DateUtil.
        getNotification(DateUtil.getTimeForNotification());
    }

    @Override
    public void clearPushNotification() {
        // Resets the icon to the empty state without touching any cached read state.
        ivNotificationTop.setImageResource(R.drawable.ic_notification_no_white);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_home;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onDestroyView() {
        // Stops the banner timer before the view goes away. The runnable touches the pager and
        // tabs and reposts itself, so without this call it would keep running after the view is
        // destroyed.
        handler.removeCallbacks(nextSliderRunnable);
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {

    }
}
