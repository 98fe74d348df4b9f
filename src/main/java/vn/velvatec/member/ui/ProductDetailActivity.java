package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.OptionsDialogFragment;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.FirebaseAnalyticsService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;

/**
 * Old (Magento) product page. Takes the product itself ("Product") or only its id ("ProductId",
 * from deep links and banners), which is then loaded with MagentoService.getProductDetail. "View"
 * true means the page is only looked at from an order form, so there is no order button. The order
 * button follows ProductAdapter's sell flow: with "Search" the chosen product goes back to the
 * caller, otherwise CreateOrderActivity opens.
 */
public class ProductDetailActivity extends BaseActivity {
    private static final String TAG = "ProductDetailActivity";

    private ImageView ivProduct;
    private TextView tvProductName, tvPrice, tvDescription;
    private Button btnOrder;

    private Product product;
    private boolean isView;
    private boolean isSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        product = (Product) getIntent().getSerializableExtra("Product");
        long productId = getIntent().getLongExtra("ProductId", 0);
        isView = getIntent().getBooleanExtra("View", false);
        isSearch = getIntent().getBooleanExtra("Search", false);

        findViews();

        if (product != null) {
            setData();
        } else if (productId > 0) {
            loadProduct(productId);
        } else {
            Log.d(TAG, "no product given");
            finish();
        }
    }

    private void findViews() {
        ivProduct = findViewById(R.id.iv_product);
        tvProductName = findViewById(R.id.tv_product_name);
        tvPrice = findViewById(R.id.tv_price);
        tvDescription = findViewById(R.id.tv_description);
        btnOrder = findViewById(R.id.btn_order);

        btnOrder.setOnClickListener(this);
        // Until a product is shown there is nothing to order.
        btnOrder.setVisibility(View.GONE);
    }

    /**
     * A null product means the server no longer has it; the page then closes.
     */
    private void loadProduct(long productId) {
        MOVIMemberApp.getInstance().showProgressDialog();
        MagentoService.getInstance().getProductDetail(productId, new Callback<Product>() {
            @Override
            public void onSuccess(Product result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (result == null) {
                    MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_product_is_not_available));
                    finish();
                    return;
                }
                product = result;
                DatabaseService.getInstance().addProductRecent(product);
                setData();
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
            }
        });
    }

    private void setData() {
        setTitle(product.getName());
        AppUtils.displayImage(this, ivProduct, product.getImage());
        tvProductName.setText(product.getName());
        tvPrice.setText(AppUtils.formatCurrency(product.getPrice(), this));
        if (Utils.isNotEmpty(product.getDescription())) {
            tvDescription.setText(HtmlCompat.fromHtml(product.getDescription(), HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            tvDescription.setText("");
        }
        btnOrder.setVisibility(isView ? View.GONE : View.VISIBLE);
    }

    /**
     * Same checks and routes as the sell button of ProductAdapter: the member must be allowed to
     * order, top-up and cash-advance products go to SmartShoppingActivity, an out-of-stock product
     * is refused and a product with options asks for them first.
     */
    private void actionOrder() {
        AppUtils.checkAddToOrder(product, new Callback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (AppUtils.isTopUpProduct(product)) {
                    MOVIMemberApp.getInstance().startActivity(SmartShoppingActivity.class);
                } else if (AppUtils.isCashAdvanceProduct(product)) {
                    Bundle data = new Bundle();
                    data.putBoolean("CashAdvance", true);
                    MOVIMemberApp.getInstance().startActivity(SmartShoppingActivity.class, data);
                } else if (product.getStockStatus() != null && !product.getStockStatus().isInStock()) {
                    MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_product_is_out_of_stock));
                } else if (Utils.isNotEmpty(product.getOptions())) {
                    OptionsDialogFragment fragment = OptionsDialogFragment.newInstance(product);
                    fragment.setOnItemsSelectedListener(selected -> sellProduct(selected));
                    fragment.show(getSupportFragmentManager(), "dialog");
                } else {
                    sellProduct(product);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // checkAddToOrder has already told the user why.
                Log.d(TAG, "checkAddToOrder failed: " + throwable.getMessage());
            }
        });
    }

    private void sellProduct(Product product) {
        FirebaseAnalyticsService.getInstance(this).trackingProduct(product, "add_to_cart");
        DatabaseService.getInstance().addProductRecent(product);

        if (isSearch) {
            // Opened from a search: the chosen product is the answer to the caller.
            getIntent().putExtra("Product", product);
            setResult(RESULT_OK, getIntent());
        } else {
            Bundle data = new Bundle();
            data.putSerializable("Product", product);
            MOVIMemberApp.getInstance().startActivity(CreateOrderActivity.class, data);

            Intent result = new Intent();
            result.putExtra("Search", true);
            setResult(RESULT_OK, result);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == btnOrder) {
            actionOrder();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public String getScreenName() {
        return "ProductDetailScreen";
    }
}
