/*
 * Gives a developer test screen in which each button sends one mobile-gateway request with fixed
 * arguments and writes the outcome to the debug log. The buttons are looked up in initViews and
 * wired to their request methods when the view state is restored. Results never reach the UI: a
 * non-null result is serialized to JSON with the shared Gson and logged, and a failure logs only
 * its message.
 */
package vn.velvatec.member.fragments.home;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vn.velvatec.core.models.mobilegateway.Product;
import vn.velvatec.core.models.mobilegateway.ProductCategory;
import vn.velvatec.core.models.mobilegateway.ProductList;
import vn.velvatec.core.models.mobilegateway.ReviewList;
import vn.velvatec.core.models.mobilegateway.Slider;
import vn.velvatec.member.R;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayMarketingService;
import vn.velvatec.member.services.mobilegateway.MobileGatewayProductService;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.member.views.ButtonView;

public class PromotionFragment extends BaseHomeFragment {

    /**
     * Bound in findViews; they stay null until initViews has run, and setData dereferences them.
     */
    ButtonView btnGetCategory;
    ButtonView btnSearchProduct;
    ButtonView btnGetBestSellerProducts;
    ButtonView btnGetNewProducts;
    ButtonView btnGetProductDetail;
    ButtonView btnGetProductReview;
    ButtonView btnGetSlider;

    public static PromotionFragment newInstance() {
        PromotionFragment fragment = new PromotionFragment();
        // Supply params input
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_test_trancode;
    }

    @Override
    protected void initViews() {
        findViews();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Click handlers are attached here, after the views were found in initViews.
        setData();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    /**
     * Every id here must exist in the fragment_test_trancode layout.
     */
    private void findViews() {
        btnGetCategory = findViewById(R.id.btn_get_category);
        btnSearchProduct = findViewById(R.id.btn_search_product);
        btnGetBestSellerProducts = findViewById(R.id.btn_get_best_seller_products);
        btnGetNewProducts = findViewById(R.id.btn_get_new_products);
        btnGetProductDetail = findViewById(R.id.btn_get_product_detail);
        btnGetProductReview = findViewById(R.id.btn_get_product_review);
        btnGetSlider = findViewById(R.id.btn_get_slider);
    }

    /**
     * Each button is mapped to exactly one request method below.
     */
    private void setData() {
        btnGetCategory.setOnClickListener(this::getCategory);
        btnSearchProduct.setOnClickListener(this::searchProduct);
        btnGetBestSellerProducts.setOnClickListener(this::getBestSellerProducts);
        btnGetNewProducts.setOnClickListener(this::getNewProducts);
        btnGetProductDetail.setOnClickListener(this::getProductDetail);
        btnGetProductReview.setOnClickListener(this::getProductReviews);
        btnGetSlider.setOnClickListener(this::getSlider);
    }

    /**
     * Every handler in this class logs under the same tag with the same "ProductCategory - "
     * prefix, so the JSON body is what tells the responses apart.
     */
    private void getCategory() {
        MobileGatewayProductService.getInstance().getCategory(-1L, new Callback<ProductCategory>() {
            @Override
            public void onSuccess(ProductCategory result) {
                // A null result is dropped silently; nothing is logged for it.
                if (result != null) {
                    Log.d("jdoe", "ProductCategory - " + Constants.GSON.toJson(result));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // Only the message is logged, not the stack trace; a throwable with no message
                // logs "Error - null".
                Log.d("jdoe", "Error - " + e.getMessage());
            }
        });
    }

    private void searchProduct() {
        // The keyword, filter and paging values are passed as literals, so this button always
        // sends the same search.
        MobileGatewayProductService.getInstance().searchProduct("_all_", "", 0L, 999999999L, 0L, 20L, new Callback<ProductList>() {
                    @Override
                    public void onSuccess(ProductList result) {
                        if (result != null) {
                            Log.d("jdoe", "ProductCategory - " + Constants.GSON.toJson(result));
                        }
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        Log.d("jdoe", "Error - " + e.getMessage());
                    }
                });
    }

    private void getProductDetail() {
        // Requests one hard-coded product and logs its serialized detail.
        MobileGatewayProductService.getInstance().getProductDetail(7881L, new Callback<Product>() {
            @Override
            public void onSuccess(Product result) {
                if (result != null) {
                    Log.d("jdoe", "ProductCategory - " + Constants.GSON.toJson(result));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                Log.d("jdoe", "Error - " + e.getMessage());
            }
        });
    }

    private void getBestSellerProducts() {
        // Takes no arguments; the service alone decides which products count as best sellers.
        MobileGatewayProductService.getInstance().getBestSellerProducts(new Callback<ProductList>() {
            @Override
            public void onSuccess(ProductList result) {
                if (result != null) {
                    Log.d("jdoe", "ProductCategory - " + Constants.GSON.toJson(result));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                Log.d("jdoe", "Error - " + e.getMessage());
            }
        });
    }

    private void getNewProducts() {
        // Same pattern as the best-seller request, only calling getNewProducts.
        MobileGatewayProductService.getInstance().getNewProducts(new Callback<ProductList>() {
            @Override
            public void onSuccess(ProductList result) {
                if (result != null) {
                    Log.d("jdoe", "ProductCategory - " + Constants.GSON.toJson(result));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                Log.d("jdoe", "Error - " + e.getMessage());
            }
        });
    }

    private void getProductReviews() {
        // Asks for reviews of one hard-coded product with fixed paging values.
        MobileGatewayProductService.getInstance().getProductReviews(7690L, 1L, 20L, new Callback<ReviewList>() {
            @Override
            public void onSuccess(ReviewList result) {
                if (result != null) {
                    Log.d("jdoe", "ProductCategory - " + Constants.GSON.toJson(result));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                Log.d("jdoe", "Error - " + e.getMessage());
            }
        });
    }

    private void getSlider() {
        // The only request here that goes through the marketing service rather than the product
        // service.
        MobileGatewayMarketingService.getInstance().getMainScreenSlider(new Callback<Slider>() {
            @Override
            public void onSuccess(Slider result) {
                if (result != null) {
                    Log.d("jdoe", "ProductCategory - " + Constants.GSON.toJson(result));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // Failures are handled the same way as in the product requests: the message goes
                // to the debug log and nothing reaches the UI.
                Log.d("jdoe", "Error - " + e.getMessage());
            }
        });
    }

}
