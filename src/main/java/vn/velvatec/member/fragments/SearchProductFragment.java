/*
 * Drives a product search screen: a search box, a list of recent searches that follows the typed
 * text, a filter button and a main list. The main list is built by a chain of three requests: the
 * category, then best sellers, then new releases. Each step adds a section on the first load or
 * refreshes it on swipe, then calls the next step. Submitting text opens SearchProductActivity
 * with the category, filter, query and search flag under request code 14. The filter button opens
 * ProductFilterActivity under request code 21, whose result replaces the filter and runs the
 * search again. Category, filter and search flag are saved as Serializable values and restored in
 * onCreate.
 */
package vn.velvatec.member.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import vn.velvatec.core.Utils;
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
import vn.velvatec.member.ui.NewLoginActivity;
import vn.velvatec.member.ui.ProductFilterActivity;
import vn.velvatec.member.ui.SearchProductActivity;

public class SearchProductFragment extends BaseFragment implements View.OnClickListener {

    private Button btnBack;
    private EditText editSearch;
    private SwipeRefreshLayout layoutRefresh;
    private ImageView btnFilter;
    private RecyclerView recyclerView;
    private RecyclerView rvRecent;
    private NewProductAdapter adapter;
    private List<ProductCategory> data;
    /**
     * Null means no category: the hint stays generic and category id 1 is loaded.
     */
    private ProductCategory productCategory;
    /**
     * Created on the first load if still null; until then actionSearchProduct does nothing.
     */
    private ProductFilter productFilter;
    private LinearLayout layoutSearchBar;
    private SearchProductRecentAdapter searchRecentAdapter;
    /**
     * Passed to the search screen as the "Search" extra and kept across recreation, defaulting to
     * true.
     */
    private boolean search = true;
    private boolean isNewIcm = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            productCategory = (ProductCategory) savedInstanceState.getSerializable("ProductCategory");
            // A null saved filter leaves the field untouched; the loader then creates a default
            // one.
            ProductFilter savedFilter = (ProductFilter) savedInstanceState.getSerializable("ProductFilter");
            if (savedFilter != null) {
                productFilter = savedFilter;
            }
            search = savedInstanceState.getBoolean("Search", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_search_product, container, false);
            findViews();

            // With a category the hint names it, using a smaller text size.
            if (productCategory == null) {
                editSearch.setHint(R.string.search_product);
            } else {
                editSearch.setTextSize(Utils.convertSpToPixels(10, getContext()));
                editSearch.setHint(getString(R.string.format_hint_search_product_by_category, productCategory.getName()));
            }

            // Starts the three-step load chain; later steps run from each success callback.
            loadProductCategoriesFromServer(LoadingMode.FIRST_LOAD);
        }

        return root;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match those read in onCreate.
        outState.putSerializable("ProductCategory", productCategory);
        outState.putSerializable("ProductFilter", productFilter);
        outState.putBoolean("Search", search);
    }

    private void findViews() {
        btnBack = findViewById(R.id.btn_back);
        layoutSearchBar = findViewById(R.id.layout_search_bar);
        editSearch = findViewById(R.id.edit_search);
        layoutRefresh = findViewById(R.id.layout_refresh);
        recyclerView = findViewById(R.id.recycler_view);
        rvRecent = findViewById(R.id.rv_recent);
        btnFilter = findViewById(R.id.btn_filter);

        // The recent list starts hidden; onKeyboardHide hides it again later.
        rvRecent.setVisibility(View.GONE);

        btnBack.setOnClickListener(this);
        editSearch.clearFocus();
        rvRecent.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NewProductAdapter(getContext());
        recyclerView.setAdapter(adapter);
        editSearch.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                // Returning false on an empty box leaves the search action unhandled, so nothing
                // is searched.
                if (editSearch.getText().length() == 0) {
                    return false;
                }

                actionSearchProduct(editSearch.getText().toString());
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

                // The recent adapter is null until the first load creates it, so typing before
                // that filters nothing.
                if (searchRecentAdapter != null) {
                    searchRecentAdapter.filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editSearch.setOnClickListener(this);
        // A swipe reruns the whole chain in REFRESH mode, starting from the categories.
        layoutRefresh.setOnRefreshListener(() -> loadProductCategoriesFromServer(LoadingMode.REFRESH));

        btnFilter.setOnClickListener(this);
    }

    public void onKeyboardHide(){
        // Hides the recent list after a 500 ms delay rather than at once.
        rvRecent.postDelayed(new Runnable() {
            @Override
            public void run() {
                rvRecent.setVisibility(View.GONE);
            }
        }, 500);
    }

    private void actionSearchProduct(final String keyword) {

        // The filter is null until a load has started, so a search before that is dropped.
        if (productFilter == null) {
            return;
        }

        // Starts the search from the app's current activity; when there is none the search is
        // dropped.
        final Activity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();

        if (currentActivity == null) {
            return;
        }

        final Intent intent = new Intent(currentActivity, SearchProductActivity.class);
        intent.putExtra("ProductCategory", productCategory);
        intent.putExtra("Query", keyword);
        intent.putExtra("ProductFilter", productFilter);
        intent.putExtra("Search", search);

        // A RESULT_OK answer to request code 14 replaces productFilter in onActivityResult.
        currentActivity.startActivityForResult(intent, 14);

    }

    private void loadProductCategoriesFromServer(final LoadingMode mode) {

        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                break;
        }

        // Defaults to category id 1 when no category was given.
        long categoryId = 1;
        if (productCategory != null) {
            categoryId = productCategory.getId();
        }

        // The default filter is built once and then reused by later loads, the recent adapter and
        // the sections.
        if (productFilter == null) {
            productFilter = new ProductFilter(getContext());
        }

        // The filter button stays disabled until the category request succeeds; a failure leaves
        // it disabled.
        btnFilter.setEnabled(false);
        // A new recent adapter is made on each load and bound to the current filter and category.
        searchRecentAdapter = new SearchProductRecentAdapter(getContext());
        searchRecentAdapter.setProductFilter(productFilter, productCategory);
        rvRecent.setAdapter(searchRecentAdapter);

        MagentoService.getInstance().getProductCategory(categoryId, new Callback<ProductCategory>() {
            @Override
            public void onSuccess(ProductCategory result) {

                MOVIMemberApp.getInstance().hideProgressDialog();
                btnFilter.setEnabled(true);
                switch (mode) {
                    case FIRST_LOAD:
                        showContent();
                        // Sections are added as their requests finish, and the chain fixes the
                        // order as categories, best sellers, new releases.
                        adapter.addNewProduct(new NewProduct(getContext().getString(R.string.categories), 1, result, productFilter, 1));
                        break;
                    case REFRESH:
                        layoutRefresh.setRefreshing(false);
                        adapter.refresh(new NewProduct(getContext().getString(R.string.categories), 1, result, productFilter, 1));
                        break;
                }

                // The next step runs only after this success; a failed category request ends the
                // chain here.
                loadBestSellerFromServer(mode);

            }

            @Override
            public void onFailed(Throwable e) {

                MOVIMemberApp.getInstance().hideProgressDialog();

                switch (mode) {
                    case FIRST_LOAD:
                        showError(e.getMessage(), getContext().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry restarts the chain from the category step as a first load.
                                loadProductCategoriesFromServer(LoadingMode.FIRST_LOAD);
                            }
                        });
                        break;
                    case REFRESH:
                        layoutRefresh.setRefreshing(false);
                        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                        break;
                }
            }
        });
    }

    private void loadBestSellerFromServer(final LoadingMode mode) {

        // The dialog shown here on a first load is closed by the new-release callbacks or by a
        // failure of this step.
        switch (mode) {
            case FIRST_LOAD:
                MOVIMemberApp.getInstance().showProgressDialog();
                break;
        }

        MagentoService.getInstance().getBestSellerProducts(new CallbackList<Product>() {
            @Override
            public void onSuccess(final List<Product> result, boolean isLastPage) {

                switch (mode) {
                    case FIRST_LOAD:
                        showContent();
                        adapter.addNewProduct(new NewProduct(getContext().getString(R.string.best_sellers), result));
                        break;
                    case REFRESH:
                        adapter.refresh(getContext().getString(R.string.best_sellers), result);
                        break;
                }

                loadNewReleaseFromServer(mode);

            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();

                switch (mode) {
                    case FIRST_LOAD:
                        // Retry resumes from the best-seller step, so the category section already
                        // added is kept.
                        showError(e.getMessage(), getContext().getString(R.string.retry), view -> loadBestSellerFromServer(LoadingMode.FIRST_LOAD));
                        break;
                    case REFRESH:
                        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                        // On refresh a best-seller failure still moves on to new releases, while
                        // on a first load the chain stops.
                        loadNewReleaseFromServer(mode);
                        break;
                }
            }
        });

    }

    private void loadNewReleaseFromServer(final LoadingMode mode) {
        MagentoService.getInstance().getNewListProduct(new CallbackList<Product>() {
            @Override
            public void onSuccess(final List<Product> result, boolean isLastPage) {

                // Closes the dialog opened by the best-seller step on a first load.
                MOVIMemberApp.getInstance().hideProgressDialog();

                switch (mode) {
                    case FIRST_LOAD:
                        showContent();
                        adapter.addNewProduct(new NewProduct(getContext().getString(R.string.new_release), result));
                        break;
                    case REFRESH:
                        // refresh is given the section title together with the new products.
                        adapter.refresh(getContext().getString(R.string.new_release), result);
                        break;
                }

            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();

                switch (mode) {
                    case FIRST_LOAD:
                        // Retry repeats only this last step.
                        showError(e.getMessage(), getContext().getString(R.string.retry), view -> loadNewReleaseFromServer(LoadingMode.FIRST_LOAD));
                        break;
                    case REFRESH:
                        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 14:
                    // A filter coming back from the search screen replaces the current one without
                    // searching again.
                    productFilter = (ProductFilter) data.getSerializableExtra("ProductFilter");
                    break;
                case 21:
                    productFilter = (ProductFilter) data.getSerializableExtra("ProductFilter");
                    // Runs the search right away with the current text; unlike the keyboard
                    // action, this path does not skip empty text.
                    actionSearchProduct(editSearch.getText().toString());
                    break;
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {

            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                MOVIMemberApp.getInstance().getCurrentActivity().setResult(Activity.RESULT_OK);
                MOVIMemberApp.getInstance().getCurrentActivity().finish();
            }
        }
    }

    private void setResultOk() {
        Intent intent = new Intent();
        intent.putExtra("ProductFilter", productFilter);
        getActivity().setResult(Activity.RESULT_OK, intent);
    }

    @Override
    public void onClick(View v) {

        if (v == btnFilter) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ProductFilter", productFilter);
            bundle.putSerializable("ProductCategory", productCategory);
            // Request code 21 routes the chosen filter back through onActivityResult, which then
            // searches.
            MOVIMemberApp.getInstance().startActivityForResult(ProductFilterActivity.class, bundle, 21);
        } else if (v == editSearch) {

        } else if (v == btnBack) {
            FragmentActivity activity = getActivity();
            // Back acts only when the host is NewLoginActivity; in other hosts the button does
            // nothing.
            if (activity instanceof NewLoginActivity) {
                ((NewLoginActivity) activity).callOnBackPressAction();
            }
        }
    }
}
