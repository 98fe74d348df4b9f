/*
 * Shows a product page built from three server loads chained in order: the category tree, then
 * best sellers, then new releases, each added or refreshed as a section of NewProductAdapter. A
 * search bar with a recent-search list opens SearchProductActivity (request 14), and the filter
 * button opens ProductFilterActivity (request 21), whose result starts a search. productFilter is
 * the shared state here: it arrives in extras or saved state, is created on first load when
 * missing, travels into the search and filter screens, and goes back to the caller with RESULT_OK
 * on back or home navigation.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.NewProductAdapter;
import vn.velvatec.member.adapters.SearchProductRecentAdapter;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.NewProduct;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.ProductCategory;
import vn.velvatec.member.models.ProductFilter;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.http.CallbackList;

public class ProductCategoryActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout layoutSearchBar;
    private EditText editSearch;
    private SwipeRefreshLayout layoutRefresh;
    private RecyclerView recyclerView, rvRecent;
    private ImageView btnFilter;
    private View layoutRecent;
    private ProductCategory productCategory;
    private ProductFilter productFilter;
    private NewProductAdapter adapter;
    private SearchProductRecentAdapter searchRecentAdapter;
    /**
     * Flag from the "Search" extra, passed unchanged to the search screen and kept in saved state.
     */
    private boolean search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_category);
        setHideKeyboardOnTouchOutSide(false);
        // Keyboard show and hide events drive the recent-search list through onKeyboardShow and
        // onKeyboardHide.
        registerKeyboardEvent(this);
        // First creation reads extras; after recreation the same three values come from
        // onSaveInstanceState.
        if (savedInstanceState == null) {
            productCategory = (ProductCategory) getIntent().getSerializableExtra("ProductCategory");
            productFilter = (ProductFilter) getIntent().getSerializableExtra("ProductFilter");
            search = getIntent().getBooleanExtra("Search", false);
        } else {
            productCategory = (ProductCategory) savedInstanceState.getSerializable("ProductCategory");
            productFilter = (ProductFilter) savedInstanceState.getSerializable("ProductFilter");
            search = savedInstanceState.getBoolean("Search", false);
        }
        findViews();

        if (productCategory == null) {
            editSearch.setHint(R.string.search_product);
        } else {
            editSearch.setHint(getString(R.string.format_hint_search_product_by_category, productCategory.getName()));
        }

        loadProductCategoriesFromServer(LoadingMode.FIRST_LOAD);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ProductCategory", productCategory);
        outState.putSerializable("ProductFilter", productFilter);
        outState.putBoolean("Search", search);
    }

    private void findViews() {
        layoutSearchBar = findViewById(R.id.layout_search_bar);
        editSearch = findViewById(R.id.edit_search);
        layoutRefresh = findViewById(R.id.layout_refresh);
        recyclerView = findViewById(R.id.recycler_view);
        rvRecent = findViewById(R.id.rv_recent);
        btnFilter = findViewById(R.id.btn_filter);
        layoutRecent = findViewById(R.id.layout_recent);
        // The recent-search list stays hidden until the field gains focus, the keyboard opens or
        // the field is tapped.
        layoutRecent.setVisibility(View.GONE);

        editSearch.clearFocus();
        rvRecent.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new NewProductAdapter(this);
        recyclerView.setAdapter(adapter);
        editSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                layoutRecent.setVisibility(View.VISIBLE);
            }
        });

        // An empty query returns false so the default editor handling runs; any other text opens
        // the search screen with the current category.
        editSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                if (editSearch.getText().length() == 0) {
                    return false;
                }
                actionSearchProduct(editSearch.getText().toString(), productCategory);
                return true;
            }
            return false;
        });
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // searchRecentAdapter stays null until the first load creates it, so early typing
                // is ignored.
                if (searchRecentAdapter != null) {
                    searchRecentAdapter.filter(s.toString());
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        editSearch.setOnClickListener(this);
        // Pull-to-refresh reruns the whole chain in REFRESH mode, replacing existing sections
        // instead of appending new ones.
        layoutRefresh.setOnRefreshListener(() -> {
            loadProductCategoriesFromServer(LoadingMode.REFRESH);
        });
        btnFilter.setOnClickListener(this);
        layoutRecent.setOnClickListener(this);
    }

    @Override
    public void onKeyboardHide() {
        // registerKeyboardEvent runs before findViews, so a keyboard event may arrive before this
        // view is assigned.
        if (layoutRecent != null) {
            layoutRecent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onKeyboardShow() {
        if (layoutRecent != null) {
            layoutRecent.setVisibility(View.VISIBLE);
        }
    }

    private void actionSearchProduct(String query, ProductCategory productCategory) {
        // Search is ignored until a filter exists; the first load creates one when none was
        // passed.
        if (productFilter == null) return;
        Intent intent = new Intent(this, SearchProductActivity.class);
        intent.putExtra("ProductCategory", productCategory);
        intent.putExtra("Query", query);
        intent.putExtra("ProductFilter", productFilter);
        intent.putExtra("Search", search);
        startActivityForResult(intent, 14);
    }

    private void loadProductCategoriesFromServer(LoadingMode mode) {
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                break;
        }
        // Falls back to category id 1 when no category was passed.
        long categoryId = productCategory == null ? 1 : productCategory.getId();
        if (productFilter == null) {
            productFilter = new ProductFilter(this);
        }
        // The recent-search adapter is rebuilt on every load and bound to the current filter and
        // category.
        searchRecentAdapter = new SearchProductRecentAdapter(this);
        searchRecentAdapter.setProductFilter(productFilter, productCategory);
        rvRecent.setAdapter(searchRecentAdapter);
        // Filter stays disabled until category data arrives; after a failed load it remains
        // disabled until a later load succeeds.
        btnFilter.setEnabled(false);
        MagentoService.getInstance().getProductCategory(categoryId, new Callback<ProductCategory>() {
            @Override
            public void onSuccess(ProductCategory data) {
                btnFilter.setEnabled(true);
                // FIRST_LOAD adds the categories section and REFRESH replaces it; either way the
                // chain continues to best sellers.
                switch (mode) {
                    case FIRST_LOAD:
                        showContent();
                        adapter.add(new NewProduct(getString(R.string.categories), 1, data, productFilter, 1));
                        break;
                    case REFRESH:
                        layoutRefresh.setRefreshing(false);
                        adapter.refresh(new NewProduct(getString(R.string.categories), 1, data, productFilter, 1));
                        break;
                }
                loadBestSellerFromServer(mode);
            }

            @Override
            public void onFailed(Throwable ex) {
                // On FIRST_LOAD, retry restarts the whole chain; on REFRESH, the spinner stops, a
                // message is shown and the later sections are not reloaded.
                switch (mode) {
                    case FIRST_LOAD:
                        showError(ex.getMessage(), getString(R.string.retry), v -> {
                            loadProductCategoriesFromServer(LoadingMode.FIRST_LOAD);
                        });
                        break;
                    case REFRESH:
                        layoutRefresh.setRefreshing(false);
                        MOVIMemberApp.getInstance().showSnackBarMessage(ex.getMessage());
                        break;
                }
            }
        });
    }

    private void loadBestSellerFromServer(LoadingMode mode) {
        // Opens the app-wide progress dialog only on first load; it is closed when new releases
        // finish loading or when this load fails.
        switch (mode) {
            case FIRST_LOAD:
                MOVIMemberApp.getInstance().showProgressDialog();
                break;
        }
        MagentoService.getInstance().getBestSellerProducts(new CallbackList<Product>() {
            @Override
            public void onSuccess(List<Product> data, boolean last) {
                switch (mode) {
                    case FIRST_LOAD:
                        showContent();
                        adapter.addNewProduct(new NewProduct(getString(R.string.best_sellers), data));
                        break;
                    case REFRESH:
                        adapter.refresh(getString(R.string.best_sellers), data);
                        break;
                }
                loadNewReleaseFromServer(mode);
            }

            @Override
            public void onFailed(Throwable ex) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                // First-load retry repeats only this step and what follows; a refresh failure
                // shows a message but still goes on to new releases.
                switch (mode) {
                    case FIRST_LOAD:
                        showError(ex.getMessage(), getString(R.string.retry), v -> {
                            loadBestSellerFromServer(LoadingMode.FIRST_LOAD);
                        });
                        break;
                    case REFRESH:
                        MOVIMemberApp.getInstance().showSnackBarMessage(ex.getMessage());
                        loadNewReleaseFromServer(mode);
                        break;
                }
            }
        });
    }

    private void loadNewReleaseFromServer(LoadingMode mode) {
        MagentoService.getInstance().getNewListProduct(new CallbackList<Product>() {
            @Override
            public void onSuccess(List<Product> data, boolean last) {
                // Closes the dialog opened in loadBestSellerFromServer; in REFRESH mode no dialog
                // was opened.
                MOVIMemberApp.getInstance().hideProgressDialog();
                switch (mode) {
                    case FIRST_LOAD:
                        showContent();
                        adapter.addNewProduct(new NewProduct(getString(R.string.new_release), data));
                        break;
                    case REFRESH:
                        adapter.refresh(getString(R.string.new_release), data);
                        break;
                }
            }

            @Override
            public void onFailed(Throwable ex) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                switch (mode) {
                    case FIRST_LOAD:
                        // Retry reloads only the new-release section, since the earlier sections
                        // are already shown.
                        showError(ex.getMessage(), getString(R.string.retry), v -> {
                            loadNewReleaseFromServer(LoadingMode.FIRST_LOAD);
                        });
                        break;
                    case REFRESH:
                        MOVIMemberApp.getInstance().showSnackBarMessage(ex.getMessage());
                        break;
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 14:// search
                    // The filter returned by search replaces the current one; when it is null or
                    // the result is marked Search, the data is passed on as this screen's result,
                    // and the screen closes unless getIsNewIcm is true.
                    productFilter = (ProductFilter) data.getSerializableExtra("ProductFilter");
                    if (productFilter == null || data.getBooleanExtra("Search", false)) {
                        setResult(RESULT_OK, data);
                        if (!MOVIMemberApp.getInstance().getIsNewIcm()) {
                            finish();
                        }
                    }
                    break;
                case 21:// filter
                    // Takes the returned filter and category and at once opens a search with the
                    // current text; the category goes only to that search and the productCategory
                    // field keeps its old value.
                    productFilter = (ProductFilter) data.getSerializableExtra("ProductFilter");
                    ProductCategory category = (ProductCategory) data.getSerializableExtra("ProductCategory");
                    actionSearchProduct(editSearch.getText().toString(), category);
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back and home both return the current filter with RESULT_OK so the caller can keep it.
        setResultOk();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResultOk();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setResultOk() {
        Intent intent = new Intent();
        intent.putExtra("ProductFilter", productFilter);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {
        if (v == btnFilter) {
            // Passes filter and category in a Bundle through the app-level helper with request 21,
            // which onActivityResult handles.
            Bundle bundle = new Bundle();
            bundle.putSerializable("ProductFilter", productFilter);
            bundle.putSerializable("ProductCategory", productCategory);
            MOVIMemberApp.getInstance().startActivityForResult(ProductFilterActivity.class, bundle, 21);
        } else if (v == editSearch) {
            // Tapping the field refilters the recent list with the current text and shows it.
            if (searchRecentAdapter != null) {
                searchRecentAdapter.filter(editSearch.getText().toString());
                layoutRecent.setVisibility(View.VISIBLE);
            }
        } else if (v == layoutRecent) {
            // Tapping the recent-search overlay itself hides it.
            layoutRecent.setVisibility(View.GONE);
        }
    }

    @Override
    public String getScreenName() {
        return "ProductCategoryScreen";
    }
}
