package vn.velvatec.member.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import vn.velvatec.core.models.mobilegateway.ProductCategory;
import vn.velvatec.core.models.mobilegateway.ProductList;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayProductService;

/**
 * MOVI search box. The keyword, within the category given as "productionSearchCategory" if any, is
 * searched with SEARCH_PRODUCTS and the first page opens in ProductSearchResultActivity (request
 * 94), as HomeFragment does for a hot keyword. Opened from a category tile, the category is
 * searched at once.
 */
public class ProductSearchActivity extends BaseActivity {
    private static final String TAG = "ProductSearchActivity";

    private ImageView ivBack;
    private EditText etSearch;
    private Button btnSearch;

    private ProductCategory searchProductCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_search);

        searchProductCategory = (ProductCategory) getIntent().getSerializableExtra("productionSearchCategory");

        findViews();

        if (searchProductCategory != null) {
            etSearch.setHint(getString(R.string.search_product_in_category, searchProductCategory.getName().toUpperCase()));
            if (savedInstanceState == null) {
                searchProduct("");
            }
        } else {
            etSearch.setHint(R.string.what_do_you_need_today);
        }
    }

    private void findViews() {
        ivBack = findViewById(R.id.iv_back);
        etSearch = findViewById(R.id.et_search);
        btnSearch = findViewById(R.id.btn_search);

        ivBack.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        etSearch.setOnEditorActionListener((textView, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchProduct(etSearch.getText().toString().trim());
                return true;
            }
            return false;
        });
    }

    /**
     * An empty keyword is allowed: the service then searches everything (in the category).
     */
    private void searchProduct(String keyword) {
        String categoryId = searchProductCategory != null ? String.valueOf(searchProductCategory.getId()) : "";
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        MobileGatewayProductService.getInstance().searchProduct(keyword, categoryId, 1L, new Callback<ProductList>() {
            @Override
            public void onSuccess(ProductList productList) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                Bundle bundle = new Bundle();
                bundle.putSerializable("productionSearchKeyword", keyword);
                bundle.putSerializable("productionSearchResult", productList);
                bundle.putSerializable("productionSearchCategory", searchProductCategory);
                MOVIMemberApp.getInstance().startActivityForResult(ProductSearchResultActivity.class, bundle, 94);
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                Log.d(TAG, "searchProduct failed: " + throwable.getMessage());
                MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage());
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == ivBack) {
            finish();
        } else if (view == btnSearch) {
            searchProduct(etSearch.getText().toString().trim());
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public String getScreenName() {
        return "ProductSearchInputScreen";
    }
}
