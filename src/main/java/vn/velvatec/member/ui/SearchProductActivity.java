/*
 * Lets the user search products, optionally within one category and price range, and lists the
 * results page by page. The query, filter and category come from the launching intent or from
 * saved state, and onCreate runs the first search at once, sending "_all_" when no query was
 * given. Every search, reload and next page goes through actionSearchProduct. It records the query
 * as a recent search, sets the page counter from the loading mode, asks the product service for
 * that page, then updates one shared adapter according to the same mode. The filter screen, opened
 * with request code 21, returns a new filter and category that start a fresh blocking search.
 */
package vn.velvatec.member.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.SearchProductAdapter;
import vn.velvatec.member.adapters.SearchProductRecentAdapter;
import vn.velvatec.member.events.ProductFavoriteChangeEvent;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.ProductCategory;
import vn.velvatec.member.models.ProductFilter;
import vn.velvatec.member.models.ProductList;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.views.ItemOffsetDecoration;

public class SearchProductActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout layoutSearchBar;
    private EditText editSearch;
    private RecyclerView rvRecent, recyclerView;
    private View layoutRecent;
    private ImageView btnFilter;
    private SearchProductAdapter adapter;
    private SearchProductRecentAdapter searchRecentAdapter;
    private ProductFilter productFilter;
    private ProductCategory productCategory;
    /**
     * Last query sent, with "_all_" standing for no text; the adapter's load-more callback reuses
     * it so that later pages match the first.
     */
    private String query;
    /**
     * Page requested last, starting at 1. Every mode except LOAD_MORE resets it to 1; LOAD_MORE
     * advances it and steps it back if the request fails.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchable);

        setHideKeyboardOnTouchOutSide(false);
        registerKeyboardEvent(this);

        // A fresh start reads its inputs from the intent. After recreation the values from
        // onSaveInstanceState win, so a rotated screen keeps its latest query rather than the one
        // it opened with.
        if (savedInstanceState == null) {
            productFilter = (ProductFilter) getIntent().getSerializableExtra("ProductFilter");
            productCategory = (ProductCategory) getIntent().getSerializableExtra("ProductCategory");
            query = getIntent().getStringExtra("Query");
        } else {
            productFilter = (ProductFilter) savedInstanceState.getSerializable("ProductFilter");
            query = savedInstanceState.getString("Query");
            productCategory = (ProductCategory) savedInstanceState.getSerializable("ProductCategory");
        }

        findViews();

        if (productCategory == null) {
            editSearch.setHint(R.string.search_product);
        } else {
            editSearch.setHint(getString(R.string.format_hint_search_product_by_category, productCategory.getName()));
        }

        // A missing or empty query is replaced by the placeholder so the request still has a query
        // string.
        if (TextUtils.isEmpty(query)) query = "_all_";

        searchRecentAdapter = new SearchProductRecentAdapter(this);
        rvRecent.setAdapter(searchRecentAdapter);

        // The placeholder is kept out of the field so the box looks empty, but it is still passed
        // to the search below.
        if (!"_all_".equalsIgnoreCase(query)) {
            editSearch.setText(query);
        }

        // With a query present, results load behind a full-screen progress; otherwise the field
        // takes focus and the soft keyboard is requested with a delay argument of 500.
        if (Utils.isNotEmpty(query)) {
            actionSearchProduct(query, productCategory, LoadingMode.FIRST_LOAD);
        } else {
            editSearch.requestFocus();
            MOVIMemberApp.getInstance().showSoftKeyboard(500);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the same three keys that onCreate reads back when the activity is recreated.
        outState.putSerializable("ProductFilter", productFilter);
        outState.putString("Query", query);
        outState.putSerializable("ProductCategory", productCategory);
    }

    /**
     * Runs on the main thread and redraws every row so the shown favorite state matches a change
     * made elsewhere; before the first successful search there is no adapter and nothing happens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductFavoriteChangeEvent(ProductFavoriteChangeEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds the views, gives both lists vertical layouts and wires the search field. The
     * keyboard's search action runs a blocking search, each text change filters the recent list,
     * and taps on the field, the filter button and the recent panel go to onClick.
     */
    private void findViews() {

        layoutSearchBar = findViewById(R.id.layout_search_bar);
        editSearch = findViewById(R.id.edit_search);
        rvRecent = findViewById(R.id.rv_recent);
        recyclerView = findViewById(R.id.recyclerView);
        btnFilter = findViewById(R.id.btn_filter);
        layoutRecent = findViewById(R.id.layout_recent);

        rvRecent.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(
                new ItemOffsetDecoration(this, R.dimen.d_8));

        // The recent panel starts hidden and appears only after the search field is tapped.
        layoutRecent.setVisibility(View.GONE);

        editSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // An empty field returns false, so the action is not consumed and no request
                    // is sent.
                    if (editSearch.getText().length() == 0) return false;
                    actionSearchProduct(editSearch.getText().toString(), productCategory, LoadingMode.BLOCK_UI_LOAD);
                    return true;
                }

                return false;
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (searchRecentAdapter != null) searchRecentAdapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        editSearch.setOnClickListener(this);
        btnFilter.setOnClickListener(this);
        layoutRecent.setOnClickListener(this);
    }

    @Override
    public void onKeyboardHide() {
        // Closing the keyboard also hides the recent-search suggestions.
        if (layoutRecent != null) layoutRecent.setVisibility(View.GONE);
    }

    /**
     * Request 21 is the filter screen: its filter and category replace the current ones, and the
     * search reruns with the field's text. Any other OK result is handed on to this screen's
     * caller, closing this screen unless getIsNewIcm returns true. A cancel from any child cancels
     * and closes this screen too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 21) {
                productFilter = (ProductFilter) data.getSerializableExtra("ProductFilter");
                productCategory = (ProductCategory) data.getSerializableExtra("ProductCategory");
                // The hint changes only when a category came back; with a null category the old
                // hint stays, while the next search sends no category id.
                if (productCategory != null && editSearch != null) {
                    editSearch.setHint(getString(R.string.format_hint_search_product_by_category, productCategory.getName()));
                }
                // The search is posted to run 500 ms later instead of inside this callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        actionSearchProduct(editSearch.getText().toString(), productCategory, LoadingMode.BLOCK_UI_LOAD);
                    }
                }, 500);
            } else {
                setResult(Activity.RESULT_OK, data);

                if (!MOVIMemberApp.getInstance().getIsNewIcm())
                    finish();
            }
        } else if (resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * The mode decides the progress UI shown before the request and how the response is applied
     * after it. Example: a first load sets page 1 behind a full-screen progress. Reaching the list
     * end calls back with LOAD_MORE, which makes page 2 and appends the results. If that request
     * fails, page drops back to 1, so the next load-more asks for page 2 again.
     */
    public void actionSearchProduct(final String query, final ProductCategory productCategory, final LoadingMode mode) {

        layoutRecent.setVisibility(View.GONE);
        // Stored so the load-more listener, which reads the field and not this argument, continues
        // the same query.
        this.query = query;

        // Every call, including each load-more page, is written to the recent-search store
        // together with its category.
        DatabaseService.getInstance().addSearchProductRecent(productCategory, query);

        switch (mode) { // loading quay quay hay ko
            case FIRST_LOAD:
                page = 1;
                showProgress();
                break;

            case REFRESH:
                page = 1;
                showRefresh();
                break;

            case LOAD_MORE:
                ++page;
                break;

            case BLOCK_UI_LOAD:
                page = 1;
                MOVIMemberApp.getInstance().showProgressDialog();
                break;
        }

        // A missing category and a price bound of 0 are both sent as null.
        Long catId = productCategory == null ? null : productCategory.getId();
        Long priceMin = productFilter.getSelectedPriceMin() == 0 ? null : productFilter.getSelectedPriceMin();
        Long priceMax = productFilter.getSelectedPriceMax() == 0 ? null : productFilter.getSelectedPriceMax();

        MagentoService.getInstance().getListProduct(
                query,
                catId,
                priceMin,
                priceMax,
                page,
                new Callback<ProductList>() {
                    @Override
                    public void onSuccess(final ProductList productList) {

                        // The adapter is built once, from the first successful page, and kept from
                        // then on. Later responses refresh or extend it, and its load-more
                        // listener reads the activity's current query and category rather than
                        // this call's arguments.
                        if (adapter == null) {
                            adapter = new SearchProductAdapter(SearchProductActivity.this, productList);
                            adapter.setOnLoadMoreListener(new ArrayRecyclerAdapter.OnLoadMoreListener() {
                                @Override
                                public void onLoadMore() {
                                    // get more content
                                    actionSearchProduct(SearchProductActivity.this.query, SearchProductActivity.this.productCategory, LoadingMode.LOAD_MORE);
                                }
                            });
                        }

                        // FIRST_LOAD attaches the adapter, REFRESH replaces its content, LOAD_MORE
                        // appends to it, and BLOCK_UI_LOAD either attaches it or replaces its
                        // content.
                        switch (mode) {
                            case FIRST_LOAD:
                                showContent();
                                recyclerView.setAdapter(adapter);
                                break;
                            case REFRESH:
                                hideRefresh();
                                adapter.refresh(productList);
                                break;

                            case LOAD_MORE:
                                adapter.stopLoadMore();
                                adapter.addAll(productList.getProducts());
                                break;

                            case BLOCK_UI_LOAD:
                                MOVIMemberApp.getInstance().hideProgressDialog();
                                showContent();

                                // A blocking search can be the first to succeed, for example right
                                // after the filter screen, in which case the new adapter is
                                // attached here; otherwise the existing one gets the new page.
                                if (recyclerView.getAdapter() == null) {
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    adapter.refresh(productList);
                                }
                                break;
                        }

                        // Paging stays enabled until the service marks a page as the last one.
                        adapter.setLoadMoreEnable(!productList.isLastPage());
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // Only a first-load failure replaces the screen with an error, whose retry
                        // repeats the same call with the same mode; the other modes keep the
                        // current list.
                        switch (mode) {
                            case FIRST_LOAD:
                                showError(e.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        actionSearchProduct(query, productCategory, mode);
                                    }
                                });
                                break;
                            case REFRESH:
                                hideRefresh();
                                MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                                break;
                            case LOAD_MORE:
                                // Undoes the page advance so the failed page is asked for again on
                                // the next load-more.
                                --page;
                                adapter.stopLoadMore();
                                adapter.loadMoreError();
                                break;
                            case BLOCK_UI_LOAD:
                                MOVIMemberApp.getInstance().hideProgressDialog();
                                MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                                break;
                        }
                    }
                });
    }

    /**
     * The filter button opens the filter screen with request code 21, the code onActivityResult
     * checks. A tap on the field shows recent searches matching its current text, and a tap on the
     * recent panel hides it.
     */
    @Override
    public void onClick(View v) {
        if(v == btnFilter){
            Bundle bundle = new Bundle();
            bundle.putSerializable("ProductFilter", productFilter);
            bundle.putSerializable("ProductCategory", productCategory);
            MOVIMemberApp.getInstance().startActivityForResult(ProductFilterActivity.class, bundle, 21);
        } else if (v == editSearch) {
            if (searchRecentAdapter != null) {
                searchRecentAdapter.filter(editSearch.getText().toString());
                layoutRecent.setVisibility(View.VISIBLE);
            }
        } else if (v == layoutRecent) {
            layoutRecent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the current filter into an OK result for whichever screen started this one.
     */
    private void setResultOk() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("ProductFilter", productFilter);
        setResult(Activity.RESULT_OK, returnIntent);
    }

    @Override
    public String getScreenName() {
        return "SearchProductScreen";
    }
}
