/*
 * Shows product search results in a two-column grid with paging, and re-runs the search when the
 * keyword changes or a filter comes back from the conditions screen. The keyword, category id
 * text, productFilter and page together decide each request in getDataFromServer. A first load
 * replaces the list and builds a new adapter, while load-more appends to the existing one. The
 * category tree is fetched once in the background, flattened into productCategories and passed to
 * the filter screen, whose OK result (request 95) replaces the category and filter and starts a
 * fresh first load. Tapping a product stores it through ProductRepository and opens the detail
 * screen only after that succeeds.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.CompositeDisposable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.mobilegateway.ProductCategory;
import vn.velvatec.core.models.mobilegateway.ProductList;
import vn.velvatec.core.models.mobilegateway.ProductListItem;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.HotKeywordAdapter;
import vn.velvatec.member.adapters.MoviPreviewProductAdapter;
import vn.velvatec.member.database.repository.ProductRepository;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.ProductFilter;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayProductService;
import vn.velvatec.member.services.mobilegateway.MoviDatabaseService;

public class ProductSearchResultActivity extends BaseActivity {
    private EditText etSearch;
    private RecyclerView rvProductList;
    private ImageView ivBack, ivFilter;
    private TextView tvSearchResultTitle, tvFilter;
    private ConstraintLayout layoutSearchKeywords, layoutSearchResultFilter, layoutSearchResultSort;

    private ProductList productList;
    private ProductFilter productFilter;
    /**
     * On a fresh launch initSearchProductCategory is read from the same extra as
     * searchProductCategory and is forwarded unchanged to the filter screen; it is not part of the
     * saved state.
     */
    private ProductCategory searchProductCategory, initSearchProductCategory;
    /**
     * searchCategory is the category id as text and is what the search request sends, with ""
     * meaning no category; searchKeyword starts as null.
     */
    private String searchKeyword, searchCategory = "";
    /**
     * Filled by getProductCategories and never reassigned, so it stays an ArrayList and the
     * Serializable cast in the filter click holds.
     */
    private List<ProductCategory> productCategories = new ArrayList<>();

    /**
     * Number of the last page requested, starting at 1; LOAD_MORE moves it forward before the
     * request and a failure moves it back.
     */
    private int page = 1;
    /**
     * Result count from the server, shown in the title.
     */
    private long total = 0;
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    private ProductRepository productRepository;

    private HotKeywordAdapter.HotKeywordListener hotKeywordListener1, hotKeywordListener2;
    private MoviPreviewProductAdapter.MoviPreviewProductAdapterListener listener;
    private MoviPreviewProductAdapter adapter;

    /**
     * Set while the category fetch is running, and cleared on success or failure; the filter
     * button does nothing while it is set.
     */
    private boolean isLoadingProductCategories = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MOVIMemberApp.getInstance().setCurrentActivity(this);
        setContentView(R.layout.activity_product_search_result);

        if (savedInstanceState == null) {
            productList = (ProductList) getIntent().getSerializableExtra("productionSearchResult");
            searchKeyword = getIntent().getStringExtra("productionSearchKeyword");
            searchProductCategory = (ProductCategory) getIntent().getSerializableExtra("productionSearchCategory");
            // Both fields start from the same extra, so the initial category equals the search
            // category at launch.
            initSearchProductCategory = (ProductCategory) getIntent().getSerializableExtra("productionSearchCategory");
            if (searchProductCategory != null) searchCategory = String.valueOf(searchProductCategory.getId());
            if (productList != null) total = productList.getTotal();
        } else {
            // onRestoreInstanceState runs after onCreate, so the keyword, category, list and page
            // are read here as well for the views set up in onCreate.
            productList = (ProductList) savedInstanceState.getSerializable("productionSearchResult");
            searchKeyword = savedInstanceState.getString("productionSearchKeyword");
            searchProductCategory = (ProductCategory) savedInstanceState.getSerializable("productionSearchCategory");
            if (searchProductCategory != null) searchCategory = String.valueOf(searchProductCategory.getId());
            if (productList != null) total = productList.getTotal();
            page = savedInstanceState.getInt("productionSearchPage", 1);
        }

        // The filter is not saved with the instance state, so every onCreate, recreation included,
        // starts from these defaults.
        productFilter = new ProductFilter(this);
        productFilter.setPriceMin(0);
        productFilter.setPriceMax(100000000);
        // Called after both bounds are set; setFilterColor treats any selected range that differs
        // from these bounds as an active filter.
        productFilter.resetSelectedPrice();

        findViews();
        setData();
        setFilterColor();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // These reassign the same values onCreate already read; the page number is restored only
        // in onCreate.
        searchProductCategory = (ProductCategory) savedInstanceState.getSerializable("productionSearchCategory");
        if (searchProductCategory != null) searchCategory = String.valueOf(searchProductCategory.getId());
        productList = (ProductList) savedInstanceState.getSerializable("productionSearchResult");
        searchKeyword = savedInstanceState.getString("productionSearchKeyword");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The filter, initial category and category list are not saved; the categories are fetched
        // again through setData after recreation.
        savedInstanceState.putSerializable("productionSearchCategory", searchProductCategory);
        savedInstanceState.putSerializable("productionSearchResult", productList);
        savedInstanceState.putString("productionSearchKeyword", searchKeyword);
        savedInstanceState.putInt("productionSearchPage", page);
    }

    private void findViews() {
        layoutSearchKeywords = findViewById(R.id.layout_search_keywords);
        layoutSearchResultFilter = findViewById(R.id.layout_search_result_filter);
        layoutSearchResultSort = findViewById(R.id.layout_search_result_sort);
        etSearch = findViewById(R.id.et_search);
        rvProductList = findViewById(R.id.rv_product_list);
        ivBack = findViewById(R.id.iv_back);
        ivFilter = findViewById(R.id.iv_filter);
        tvSearchResultTitle = findViewById(R.id.tv_search_result_title);
        tvFilter = findViewById(R.id.tv_filter);

        // The sort bar is always hidden here.
        layoutSearchResultSort.setVisibility(View.GONE);
        ivBack.setOnClickListener(this);
        layoutSearchResultFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening is blocked until the category fetch ends, so the filter screen gets the
                // full flattened list; after a failed fetch it opens with whatever the list holds,
                // which may be empty.
                if (!isLoadingProductCategories) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("productionSearchCategory", searchProductCategory);
                    bundle.putSerializable("productionSearchInitCategory", initSearchProductCategory);
                    bundle.putSerializable("productionSearchFilter", productFilter);
                    bundle.putSerializable("ProductCategories", (Serializable) productCategories);
                    // Request code 95 is the one onActivityResult matches to read the chosen
                    // filter back.
                    MOVIMemberApp.getInstance().startActivityForResult(ProductSearchMoreConditionsActivity.class, bundle, 95);
                }
            }
        });
    }

    private void setFilterColor() {
        // The filter looks active when a category is chosen or when either selected price differs
        // from its bound, e.g. a selected maximum of 50,000,000 against a bound of 100,000,000.
        if (searchProductCategory != null || productFilter.getPriceMin() != productFilter.getSelectedPriceMin() || productFilter.getPriceMax() != productFilter.getSelectedPriceMax()) {
            ivFilter.setImageDrawable(getDrawable(R.drawable.ic_filter_search_tick_16_16));
            tvFilter.setTextColor(getColor(R.color.primary_400));
        } else {
            ivFilter.setImageDrawable(getDrawable(R.drawable.ic_filter_search_16_16));
            tvFilter.setTextColor(getColor(R.color.gray_3));
        }
    }

    private void setData() {
        etSearch.setText(searchKeyword);
        // The hint names the active category in upper case.
        if (searchProductCategory != null) etSearch.setHint(getString(R.string.search_product_in_category, searchProductCategory.getName().toUpperCase()));

        setSearchResultData();

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action takes the typed text as the new keyword and
                // restarts from page 1; returning true consumes that action.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    searchKeyword = textView.getText().toString();
                    getDataFromServer(LoadingMode.FIRST_LOAD);
                    return true;
                }
                return false;
            }
        });
        // Runs after the views and result list are set up; its result is only read when the filter
        // screen is opened.
        getProductCategories();
    }

    private void setSearchResultData() {
        // Without a result list no adapter is created, and the title still shows total, which
        // stays 0 when no list came in.
        if (productList != null) {
            rvProductList.setLayoutManager(new GridLayoutManager(this, 2));
            listener = new MoviPreviewProductAdapter.MoviPreviewProductAdapterListener() {
                @Override
                public void onItemClick(ProductListItem productListItem) {
                    // The product is stored through the repository first; detail opens only in
                    // onSuccess, and a failure just prints the stack trace and stays on this
                    // screen.
                    productRepository = ProductRepository.instance(compositeDisposable, MoviDatabaseService.getInstance(ProductSearchResultActivity.this).productDao());
                    productRepository.addProduct(productListItem, new Callback<List<ProductListItem>>() {
                        @Override
                        public void onSuccess(List<ProductListItem> resource) {
                            directToProductDetail(productListItem);
                        }

                        @Override
                        public void onFailed(Throwable error) {
                            error.printStackTrace();
                        }
                    });
                }
            };
            // Each call builds a new adapter over the current list's products and replaces the
            // previous one, which is how a first load resets the grid.
            adapter = new MoviPreviewProductAdapter(ProductSearchResultActivity.this, productList.getProducts(), listener);
            adapter.setOnLoadMoreListener(new ArrayRecyclerAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    getDataFromServer(LoadingMode.LOAD_MORE);
                }
            });
            rvProductList.setAdapter(adapter);
            // Load-more stays off once the server marks the last page.
            adapter.setLoadMoreEnable(!productList.isLastPage());
        }
        tvSearchResultTitle.setText(getString(R.string.product_search_result_title, String.valueOf(total)));
    }

    private void getDataFromServer(LoadingMode mode) {
        switch (mode) {
            // FIRST_LOAD shows "_" in the title and a loading dialog until the reply arrives.
            case FIRST_LOAD:
                tvSearchResultTitle.setText(getString(R.string.product_search_result_title, "_"));
                MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
                page = 1;
                break;
            case REFRESH:
                tvSearchResultTitle.setText(getString(R.string.product_search_result_title, "_"));
                page = 1;
                break;
            case LOAD_MORE:
                // The page is advanced before the request, so from page 3 this asks for page 4.
                page++;
                break;
        }

        // Each request sends the keyword, the category id text, the selected price range and the
        // page number.
        MobileGatewayProductService.getInstance().searchProduct(searchKeyword, searchCategory,productFilter.getSelectedPriceMin(), productFilter.getSelectedPriceMax(), page, new Callback<ProductList>() {
            @Override
            public void onSuccess(ProductList result) {
                // The dialog is hidden in every mode, including those that never showed it.
                MOVIMemberApp.getInstance().hideLoadingDialog();
                total = result.getTotal();
                // The last-page flag is copied onto the existing list before the switch, so after
                // a LOAD_MORE the enable call below reads the newest page's flag.
                if (productList != null) productList.setLastPage(result.isLastPage());
                tvSearchResultTitle.setText(getString(R.string.product_search_result_title, String.valueOf(total)));
                switch (mode) {
                    case FIRST_LOAD:
                        // The whole list is replaced, and setSearchResultData builds a new adapter
                        // for it.
                        productList = result;
                        setSearchResultData();
                        break;
                    case REFRESH:
                        total = result.getTotal();
                        adapter.refresh(result.getProducts());
                        break;
                    case LOAD_MORE:
                        // The loading indicator is stopped before the new page's items are
                        // appended.
                        adapter.stopLoadMore();
                        adapter.addAll(result.getProducts());
                        break;
                }
                // Needs both adapter and productList set: FIRST_LOAD sets them through
                // setSearchResultData, and LOAD_MORE is only triggered by an existing adapter.
                adapter.setLoadMoreEnable(!productList.isLastPage());
            }

            @Override
            public void onFailed(Throwable error) {
                // On failure the dialog is hidden, and the title keeps the "_" placeholder after a
                // failed first load. A failed LOAD_MORE steps page back and offers a retry.
                MOVIMemberApp.getInstance().hideLoadingDialog();
                if (mode == LoadingMode.LOAD_MORE) {
                    page--;
                    adapter.stopLoadMore();
                    adapter.loadMoreError();
                }
            }
        });
    }

    private void getProductCategories() {
        isLoadingProductCategories = true;
        MobileGatewayProductService.getInstance().getCategory(-1, new Callback<ProductCategory>() {
            @Override
            public void onSuccess(ProductCategory result) {
                isLoadingProductCategories = false;
                // Flatten top-level categories and their direct children into one list
                if (result.getChildrenData() != null) {
                    // Only two levels are kept: a root with children A (holding A1, A2) and B
                    // gives A, A1, A2, B, and anything below A1 is dropped.
                    for (int i = 0; i < result.getChildrenData().size(); i++) {
                        ProductCategory parentCategory = result.getChildrenData().get(i);
                        productCategories.add(parentCategory);
                        if (parentCategory.getChildrenData() != null) productCategories.addAll(parentCategory.getChildrenData());
                    }
                }

            }

            @Override
            public void onFailed(Throwable error) {
                // The flag is cleared on failure too, so the filter button does not stay blocked.
                isLoadingProductCategories = false;
                error.printStackTrace();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == ivBack) {
            // Back returns RESULT_OK with no data attached.
            setResult(RESULT_OK);
            this.finish();
        }
    }

    public void directToProductDetail(ProductListItem productListItem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ProductListItem", productListItem);

        // Request code 88 is not handled in onActivityResult here.
        MOVIMemberApp.getInstance().startActivityForResult(MoviProductDetailActivity.class, bundle, 88);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the filter screen is handled; that screen's Apply always attaches
        // an intent, so data is read without a null check.
        if (resultCode == RESULT_OK && requestCode == 95) {
            searchProductCategory = (ProductCategory) data.getSerializableExtra("productionSearchCategory");
            // The returned filter replaces this screen's filter object, so its selected prices
            // drive the next search.
            productFilter = (ProductFilter) data.getSerializableExtra("ProductFilter");
            if (searchProductCategory != null) {
                etSearch.setHint(getString(R.string.search_product_in_category, searchProductCategory.getName().toUpperCase()));
                searchCategory = String.valueOf(searchProductCategory.getId());
            } else {
                // With no category the generic hint comes back and the request is sent with an
                // empty category.
                etSearch.setHint(getString(R.string.what_do_you_need_today));
                searchCategory = "";
            }
            setFilterColor();

            // Handler() is bound to the main looper here, so the reload runs on a later main-loop
            // pass after onActivityResult has returned rather than inside it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getDataFromServer(LoadingMode.FIRST_LOAD);
                }
            }, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public String getScreenName() {
        return "ProductSearchScreen";
    }
}
