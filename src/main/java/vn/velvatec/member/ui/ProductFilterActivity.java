package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import vn.velvatec.member.R;
import vn.velvatec.member.adapters.ProductFilterAdapter;
import vn.velvatec.member.models.ProductCategory;
import vn.velvatec.member.models.ProductFilter;

/**
 * Price range and category filter of the old product search, shown with ProductFilterAdapter.
 * Started for request 21 with "ProductFilter" and "ProductCategory"; apply returns RESULT_OK with
 * the edited filter, the chosen category (null for all) and "Search" true, so the caller searches
 * again. Back also returns RESULT_OK with the filter as it stands ("Search" false): the callers
 * (SearchProductFragment, SearchProductActivity) close themselves on RESULT_CANCELED.
 */
public class ProductFilterActivity extends BaseActivity {
    private static final String TAG = "ProductFilterActivity";

    private RecyclerView recyclerView;
    private Button btnReset, btnApply;
    private ProductFilterAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_filter);
        setTitle(R.string.filter_products);

        ProductFilter productFilter = (ProductFilter) getIntent().getSerializableExtra("ProductFilter");
        ProductCategory productCategory = (ProductCategory) getIntent().getSerializableExtra("ProductCategory");
        if (productFilter == null) {
            productFilter = new ProductFilter(this);
        }
        // A filter that never had a range chosen starts on the full range.
        if (productFilter.getSelectedPriceMax() == 0) {
            productFilter.resetSelectedPrice();
        }

        findViews();
        adapter = new ProductFilterAdapter(this, productFilter, productCategory);
        recyclerView.setAdapter(adapter);
    }

    private void findViews() {
        recyclerView = findViewById(R.id.recycler_view);
        btnReset = findViewById(R.id.btn_reset);
        btnApply = findViewById(R.id.btn_apply);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        btnReset.setOnClickListener(this);
        btnApply.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnReset) {
            adapter.resetFilter();
        } else if (v == btnApply) {
            setResultOk(true);
            finish();
        }
    }

    private void setResultOk(boolean search) {
        Intent intent = new Intent();
        intent.putExtra("ProductFilter", adapter.getProductFilter());
        intent.putExtra("ProductCategory", adapter.getProductCategorySelected());
        intent.putExtra("Search", search);
        setResult(RESULT_OK, intent);
    }

    @Override
    public void onBackPressed() {
        setResultOk(false);
        finish();
    }

    @Override
    public String getScreenName() {
        return "ProductFilterScreen";
    }
}
