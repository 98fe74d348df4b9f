/*
 * Sends product-catalogue transactions to the mobile gateway and hands the parsed results to
 * caller callbacks. Each call wraps a JSON payload and a transaction code in a
 * MobileGatewayBaseRequest and sends it through transactionAction. The network work runs on a new
 * thread, and the outcome is delivered on the Android main thread. Most payloads come from request
 * models serialized with Gson and carry the store id from the application singleton. A response
 * whose error code is not SUCCESS fails with the server's messages; otherwise data-returning
 * methods re-serialize the data, parse it into their target type, and fail with a generic
 * localized error when the result is null.
 */
package vn.velvatec.member.services.mobilegateway;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.mobilegateway.Product;
import vn.velvatec.core.models.mobilegateway.ProductCategory;
import vn.velvatec.core.models.mobilegateway.ProductList;
import vn.velvatec.core.models.mobilegateway.ProductSearchParam;
import vn.velvatec.core.models.mobilegateway.ReviewList;
import vn.velvatec.core.models.mobilegateway.request.GetBestSellerProductsRequest;
import vn.velvatec.core.models.mobilegateway.request.GetCategoryRequest;
import vn.velvatec.core.models.mobilegateway.request.GetExclusiveProductsRequest;
import vn.velvatec.core.models.mobilegateway.request.GetNewProductsRequest;
import vn.velvatec.core.models.mobilegateway.request.GetProductDetailRequest;
import vn.velvatec.core.models.mobilegateway.request.GetProductReviewsRequest;
import vn.velvatec.core.models.mobilegateway.request.MobileGatewayBaseRequest;
import vn.velvatec.core.models.mobilegateway.request.SearchProductRequest;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.FlexibleCashAdvanceProduct;
import vn.velvatec.member.models.RatingModel;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.Constants;

/**
 * Stateless apart from the shared instance, so one object serves every screen; each method is
 * fire-and-forget and reports only through its callback.
 */
public class MobileGatewayProductService {

    /**
     * Created lazily by getInstance and reused for the life of the process.
     */
    static MobileGatewayProductService instance;
    /**
     * Transaction codes are passed as the first argument of MobileGatewayBaseRequest and pick the
     * gateway operation; the payload JSON must match the operation chosen here.
     */
    final String GET_CATEGORY = "GET_CATEGORY";
    final String SEARCH_PRODUCTS = "SEARCH_PRODUCTS";
    final String GET_DEFAULT_CASHADVANCE = "GET_DEFAULT_CASHADVANCE";
    final String GET_PRODUCT_DETAIL = "GET_PRODUCT_DETAIL";
    final String GET_PRODUCT_BEST_SELLER = "GET_PRODUCT_BEST_SELLER";
    final String GET_PRODUCT_NEW_LIST = "GET_PRODUCT_NEW_LIST";
    final String REVIEW_PRODUCT = "REVIEW_PRODUCT";
    final String GET_PRODUCT_REVIEW = "GET_PRODUCT_REVIEW";
    final String GET_PRODUCT_BEST_SELLER_BY_ORG = "GET_PRODUCT_BEST_SELLER_BY_ORG";
    final String GET_EXCLUSIVE_PRODUCT = "GET_EXCLUSIVE_PRODUCT";

    final String ERRORS = "errors";
    final String MOBILE_CLIENT_PARAMS = "mobile_client_params";
    final String SCREEN_LIST = "screenList";
    final String CYCLING_INTERVAL = "cyclingInterval";
    final String RESULT = "result";

    final String TRANSACTION_CODE = "transactionCode";
    final String BANKS = "banks";

    final String PUSH_NOTIFICATION_REGISTER = "PUSH_NOTIFICATION_REGISTER";
    final String DEVICE_TOKEN = "deviceToken";
    final String PLATFORM = "platform";
    final String GCM = "GCM";
    public final String ERROR_VALIDATE = "402";

    // Error Code
    public static final String SUCCESS = "00";
    public static final String ERROR_OTP_VALIDATE = "88";

    /**
     * Page size used by the two shorter searchProduct overloads.
     */
    final long defaultPageSize = 20;
    /**
     * Sent in place of an empty keyword, so the gateway always receives a non-empty keyword. It is
     * never saved to the recent-search history.
     */
    final String defaultSearchKeyword = "_all_";

    /**
     * Private so that all callers share the one instance from getInstance.
     */
    private MobileGatewayProductService() {
        // Do nothing
    }

    /**
     * The first call creates the service and later calls return that same object.
     */
    public static MobileGatewayProductService getInstance() {
        if (instance == null) {
            instance = new MobileGatewayProductService();
        }
        return instance;
    }

    /**
     * A categoryId of -1 selects the two-argument request with 2 and the store id; any other id
     * selects the request with 1, the id and the store id. For example, getCategory(-1, cb) sends
     * GetCategoryRequest(2, storeId), while getCategory(15, cb) sends GetCategoryRequest(1, 15,
     * storeId).
     */
    public void getCategory(long categoryId, final Callback<ProductCategory> callback) {
        GetCategoryRequest getCategoryRequest;
        if (categoryId == -1)
            getCategoryRequest = new GetCategoryRequest(2, MOVIMemberApp.getInstance().getStoreIdAsString());
        else
            getCategoryRequest = new GetCategoryRequest(1, categoryId, MOVIMemberApp.getInstance().getStoreIdAsString());


        // The request model is serialized to a JSON string and parsed back into a JsonObject so it
        // can be embedded as the payload. getAsJsonObject requires that the model serializes to a
        // JSON object rather than a primitive or an array.
        MobileGatewayBaseRequest productCategoryBaseReq = new MobileGatewayBaseRequest(GET_CATEGORY, JsonParser.parseString(Constants.GSON.toJson(getCategoryRequest)).getAsJsonObject());
        // subscribeOn moves the request off the caller's thread, and observeOn makes both lambdas
        // below, and so the callbacks, run on the Android main thread.
        ApiService.getMobileGatewayAPI().transactionAction(productCategoryBaseReq)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Set only after callbackSuccess fires. Every path that leaves it false ends
                    // in the generic failure below, so each response produces one callback. That
                    // includes a null response, a null result, and a parse exception.
                    boolean isSuccess = false;
                    if (response != null) {
                        if (!response.getErrorCode().equals(SUCCESS)) {
                            callbackFailed(callback, new Throwable(response.getMessages()));
                            return;
                        }
                        // getData() is untyped, so it is serialized back to JSON and parsed into
                        // the target class. If the data is null, Gson writes the string "null",
                        // fromJson returns null for it, and the request ends in the generic
                        // failure.
                        Object data = response.getData();
                        String jsonString = Constants.GSON.toJson(data);
                        if (jsonString != null && !jsonString.isEmpty()) {
                            try {
                                // Process data type
                                ProductCategory result = Constants.GSON.fromJson(jsonString, ProductCategory.class);
                                if (result != null) {
                                    isSuccess = true;
                                    callbackSuccess(callback, result);
                                }
                            } catch (Exception e) {
                                // The exception is only printed. isSuccess stays false, so the
                                // caller still gets the generic error below.
                                e.printStackTrace();
                            }
                        }
                    }

                    // Reached when the response was null, the data parsed to null, or parsing
                    // threw.
                    if (!isSuccess) {
                        callbackFailed(callback,new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }
                }, error -> {
                    // Transport and Rx errors reach the caller unchanged, without the generic
                    // message.
                    callbackFailed(callback,error);
                });
    }

    /**
     * Uses the default page size of 20.
     */
    public void searchProduct(String keyword, String categoryId, long priceFrom, long priceTo, long pageNum, final Callback<ProductList> callback) {
        searchProduct(keyword, categoryId, priceFrom, priceTo, pageNum, defaultPageSize, callback);
    }

    /**
     * Uses price bounds of 0 and 0 and the default page size of 20. For example, searchProduct("",
     * "5", 1, cb) sends keyword "_all_", category "5", prices 0 to 0, page 1 and size 20.
     */
    public void searchProduct(String keyword, String categoryId,long pageNum,  final Callback<ProductList> callback) {
        searchProduct(keyword, categoryId,  0, 0,pageNum, defaultPageSize, callback);
    }

    /**
     * The other search overloads delegate here. A keyword that Utils.isNotEmpty accepts is
     * recorded in the recent-search history before the request is sent, so it is stored even if
     * the search later fails. Any other keyword is replaced by defaultSearchKeyword.
     */
    public void searchProduct(String keyword, String categoryId, long priceFrom, long priceTo, long pageNum, long pageSize, final Callback<ProductList> callback) {

        if (Utils.isNotEmpty(keyword)) {
            PreferenceService.getInstance().addProductRecentlySearch(keyword);
        } else {
            keyword = defaultSearchKeyword;
        }
        // The store id comes from the application singleton at call time, so results follow
        // whichever store is current when the search starts.
        ProductSearchParam productSearchParam = new ProductSearchParam(keyword, categoryId, MOVIMemberApp.getInstance().getStoreIdAsString(), priceFrom, priceTo,  pageNum, pageSize);
        SearchProductRequest searchProductRequest = new SearchProductRequest(productSearchParam);

        MobileGatewayBaseRequest productBaseReq = new MobileGatewayBaseRequest(SEARCH_PRODUCTS, JsonParser.parseString(Constants.GSON.toJson(searchProductRequest)).getAsJsonObject());
        ApiService.getMobileGatewayAPI().transactionAction(productBaseReq)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    boolean isSuccess = false;
                    if (response != null) {
                        if (!response.getErrorCode().equals(SUCCESS)) {
                            callbackFailed(callback, new Throwable(response.getMessages()));
                            return;
                        }
                        Object data = response.getData();
                        String jsonString = Constants.GSON.toJson(data);
                        if (jsonString != null && !jsonString.isEmpty()) {
                            try {
                                // Process data type

                                Type type = new TypeToken<ProductList>() {}.getType();
                                 // The TypeToken for the non-generic ProductList resolves to the
                                 // same type as ProductList.class.
                                 ProductList result = Constants.GSON.fromJson(jsonString, type);
                                if (result != null) {
                                    isSuccess = true;
                                    callbackSuccess(callback, result);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (!isSuccess) {
                        callbackFailed(callback,new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }
                }, error -> {
                    callbackFailed(callback,error);
                });



    }

    /**
     * The payload is an empty JsonObject, so no store id or other parameter is sent. Unlike
     * getCategory and searchProduct, the parsing below is not wrapped in a try/catch.
     */
    public void getDefaultCashAdvance(final Callback<FlexibleCashAdvanceProduct> callback) {
        MobileGatewayBaseRequest productCAReq = new MobileGatewayBaseRequest(GET_DEFAULT_CASHADVANCE, new JsonObject());
        ApiService.getMobileGatewayAPI().transactionAction(productCAReq)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    boolean isSuccess = false;
                    if (response != null) {
                        if (!response.getErrorCode().equals(SUCCESS)) {
                            callbackFailed(callback, new Throwable(response.getMessages()));
                            return;
                        }
                        Object data = response.getData();
                        String jsonString = Constants.GSON.toJson(data);
                        if (jsonString != null && !jsonString.isEmpty()) {
                            // Process data type
                            Type type = new TypeToken<FlexibleCashAdvanceProduct>() {}.getType();
                            // A null result, including Gson's "null" for missing data, leaves
                            // isSuccess false and ends in the generic failure.
                            FlexibleCashAdvanceProduct result = Constants.GSON.fromJson(jsonString, type);
                            if (result != null) {
                                isSuccess = true;
                                callbackSuccess(callback, result);
                            }
                        }
                    }

                    if (!isSuccess) {
                        callbackFailed(callback,new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }
                }, error -> {
                    callbackFailed(callback,error);
                });



    }

    /**
     * Fetches one product by id within the current store, and delivers a Product or a failure
     * through the same handling as getCategory.
     */
    public void getProductDetail(long productId, final Callback<Product> callback) {
        GetProductDetailRequest getProductDetailRequest = new GetProductDetailRequest(productId, MOVIMemberApp.getInstance().getStoreIdAsString());

        MobileGatewayBaseRequest productDetailBaseReq = new MobileGatewayBaseRequest(GET_PRODUCT_DETAIL, JsonParser.parseString(Constants.GSON.toJson(getProductDetailRequest)).getAsJsonObject());
        ApiService.getMobileGatewayAPI().transactionAction(productDetailBaseReq)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    boolean isSuccess = false;
                    if (response != null) {
                        if (!response.getErrorCode().equals(SUCCESS)) {
                            callbackFailed(callback, new Throwable(response.getMessages()));
                            return;
                        }
                        Object data = response.getData();
                        String jsonString = Constants.GSON.toJson(data);
                        if (jsonString != null && !jsonString.isEmpty()) {
                            // Process data type

                            Type type = new TypeToken<Product>() {}.getType();
                            // Parses the full product model, and a null result falls through to
                            // the generic error.
                            Product result = Constants.GSON.fromJson(jsonString, type);
                            if (result != null) {
                                isSuccess = true;
                                callbackSuccess(callback, result);
                            }
                        }
                    }

                    if (!isSuccess) {
                        callbackFailed(callback,new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }
                }, error -> {
                    callbackFailed(callback,error);
                });



    }


    /**
     * Sends only the store id and expects the data to parse as a ProductList.
     */
    public void getBestSellerProducts(final Callback<ProductList> callback) {
        GetBestSellerProductsRequest getBestSellerProductsRequest = new GetBestSellerProductsRequest(MOVIMemberApp.getInstance().getStoreIdAsString());

        MobileGatewayBaseRequest getBestSellerProductsBaseReq = new MobileGatewayBaseRequest(GET_PRODUCT_BEST_SELLER, JsonParser.parseString(Constants.GSON.toJson(getBestSellerProductsRequest)).getAsJsonObject());
        ApiService.getMobileGatewayAPI().transactionAction(getBestSellerProductsBaseReq)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    boolean isSuccess = false;
                    if (response != null) {
                        if (!response.getErrorCode().equals(SUCCESS)) {
                            callbackFailed(callback, new Throwable(response.getMessages()));
                            return;
                        }
                        Object data = response.getData();
                        String jsonString = Constants.GSON.toJson(data);
                        if (jsonString != null && !jsonString.isEmpty()) {
                            // Process data type

                            Type type = new TypeToken<ProductList>() {}.getType();
                            ProductList result = Constants.GSON.fromJson(jsonString, type);
                            if (result != null) {
                                isSuccess = true;
                                callbackSuccess(callback, result);
                            }
                        }
                    }

                    if (!isSuccess) {
                        callbackFailed(callback,new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }
                }, error -> {
                    callbackFailed(callback,error);
                });



    }


    /**
     * Sends the same request body as getBestSellerProducts. Only the transaction code differs, so
     * the two lists can differ only by what the gateway does for each code.
     */
    public void getBestSellerProductsByOrg(final Callback<ProductList> callback) {
        GetBestSellerProductsRequest getBestSellerProductsRequest = new GetBestSellerProductsRequest(MOVIMemberApp.getInstance().getStoreIdAsString());

        MobileGatewayBaseRequest getBestSellerProductsBaseReq = new MobileGatewayBaseRequest(GET_PRODUCT_BEST_SELLER_BY_ORG, JsonParser.parseString(Constants.GSON.toJson(getBestSellerProductsRequest)).getAsJsonObject());
        ApiService.getMobileGatewayAPI().transactionAction(getBestSellerProductsBaseReq)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    boolean isSuccess = false;
                    if (response != null) {
                        if (!response.getErrorCode().equals(SUCCESS)) {
                            callbackFailed(callback, new Throwable(response.getMessages()));
                            return;
                        }
                        Object data = response.getData();
                        String jsonString = Constants.GSON.toJson(data);
                        if (jsonString != null && !jsonString.isEmpty()) {
                            // Process data type

                            Type type = new TypeToken<ProductList>() {}.getType();
                            ProductList result = Constants.GSON.fromJson(jsonString, type);
                            if (result != null) {
                                isSuccess = true;
                                callbackSuccess(callback, result);
                            }
                        }
                    }

                    if (!isSuccess) {
                        callbackFailed(callback,new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }
                }, error -> {
                    callbackFailed(callback,error);
                });



    }


    /**
     * Sends only the store id under the new-product transaction and parses a ProductList.
     */
    public void getNewProducts(final Callback<ProductList> callback) {
        GetNewProductsRequest getNewProductsRequest = new GetNewProductsRequest(MOVIMemberApp.getInstance().getStoreIdAsString());



        MobileGatewayBaseRequest getNewProductBaseReq = new MobileGatewayBaseRequest(GET_PRODUCT_NEW_LIST, JsonParser.parseString(Constants.GSON.toJson(getNewProductsRequest)).getAsJsonObject());
        ApiService.getMobileGatewayAPI().transactionAction(getNewProductBaseReq)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    boolean isSuccess = false;
                    if (response != null) {
                        if (!response.getErrorCode().equals(SUCCESS)) {
                            callbackFailed(callback, new Throwable(response.getMessages()));
                            return;
                        }
                        Object data = response.getData();
                        String jsonString = Constants.GSON.toJson(data);
                        if (jsonString != null && !jsonString.isEmpty()) {
                            // Process data type

                            Type type = new TypeToken<ProductList>() {}.getType();

                            ProductList result = Constants.GSON.fromJson(jsonString, type);
                            if (result != null) {
                                isSuccess = true;
                                callbackSuccess(callback, result);
                            }
                        }
                    }

                    if (!isSuccess) {
                        callbackFailed(callback,new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }
                }, error -> {
                    callbackFailed(callback,error);
                });



    }

    /**
     * Sends only the store id under the exclusive-product transaction and parses a ProductList.
     */
    public void getExclusiveProducts(final Callback<ProductList> callback) {
        GetExclusiveProductsRequest getExclusiveProductsRequest = new GetExclusiveProductsRequest(MOVIMemberApp.getInstance().getStoreIdAsString());



        MobileGatewayBaseRequest getExclusiveProductBaseReq = new MobileGatewayBaseRequest(GET_EXCLUSIVE_PRODUCT, JsonParser.parseString(Constants.GSON.toJson(getExclusiveProductsRequest)).getAsJsonObject());
        ApiService.getMobileGatewayAPI().transactionAction(getExclusiveProductBaseReq)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    boolean isSuccess = false;
                    if (response != null) {
                        if (!response.getErrorCode().equals(SUCCESS)) {
                            callbackFailed(callback, new Throwable(response.getMessages()));
                            return;
                        }
                        Object data = response.getData();
                        String jsonString = Constants.GSON.toJson(data);
                        if (jsonString != null && !jsonString.isEmpty()) {
                            // Process data type

                            Type type = new TypeToken<ProductList>() {}.getType();

                            ProductList result = Constants.GSON.fromJson(jsonString, type);
                            if (result != null) {
                                isSuccess = true;
                                callbackSuccess(callback, result);
                            }
                        }
                    }

                    if (!isSuccess) {
                        callbackFailed(callback,new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }
                }, error -> {
                    callbackFailed(callback,error);
                });



    }

    /**
     * Posts a rating for a product without an order id. The Callback<Void> receives null on
     * success, because the response data is never read.
     */
    public void reviewPost(long productId, String title, String detail, int rateCount, final Callback<Void> callback) {
        RatingModel requestBody = new RatingModel(productId, title, detail, rateCount);

        MobileGatewayBaseRequest productReviewReq = new MobileGatewayBaseRequest(REVIEW_PRODUCT, JsonParser.parseString(Constants.GSON.toJson(requestBody)).getAsJsonObject());
        ApiService.getMobileGatewayAPI().transactionAction(productReviewReq)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // A response with an error code other than "00" fails with the server's
                    // messages. Any other response counts as success, and the callback gets null.
                    if (response != null && !response.getErrorCode().equals(SUCCESS)) {
                        callbackFailed(callback, new Throwable(response.getMessages()));
                        return;
                    }
                    callbackSuccess(callback, null);
                }, error -> {
                    callbackFailed(callback, error);
                });
    }

    /**
     * Same as the other reviewPost, except that the RatingModel also carries orderId; both send
     * the REVIEW_PRODUCT code and use the same response handling.
     */
    public void reviewPost(long orderId, long productId, String title, String detail, int rateCount, final Callback<Void> callback) {
        RatingModel requestBody = new RatingModel(orderId, productId, title, detail, rateCount);


        MobileGatewayBaseRequest productReviewReq = new MobileGatewayBaseRequest(REVIEW_PRODUCT, JsonParser.parseString(Constants.GSON.toJson(requestBody)).getAsJsonObject());
        ApiService.getMobileGatewayAPI().transactionAction(productReviewReq)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if (response != null && !response.getErrorCode().equals(SUCCESS)) {
                        callbackFailed(callback, new Throwable(response.getMessages()));
                        return;
                    }
                    callbackSuccess(callback, null);

                }, error -> {
                    callbackFailed(callback, error);
                });
    }

    /**
     * Passes 0 for both orderId and customerId, which are boxed to Long for the full overload.
     */
    public void getProductReviews(long productId, long pageNum, long pageSize, final Callback<ReviewList> callback) {
        getProductReviews(productId, 0L, 0L, pageNum, pageSize, callback);
    }

    /**
     * orderId and customerId are boxed Longs passed straight into the request model. The parsed
     * ReviewList goes to the callback, and a null result ends in the generic error.
     */
    public void getProductReviews(long productId, Long orderId,
                                  Long customerId, long pageNum, long pageSize, final Callback<ReviewList> callback) {
        GetProductReviewsRequest getProductReviewsRequest =
                new GetProductReviewsRequest(productId, orderId, customerId, pageNum, pageSize);

        MobileGatewayBaseRequest getProductReviewsReq = new MobileGatewayBaseRequest(GET_PRODUCT_REVIEW, JsonParser.parseString(Constants.GSON.toJson(getProductReviewsRequest)).getAsJsonObject());
        ApiService.getMobileGatewayAPI().transactionAction(getProductReviewsReq)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    boolean isSuccess = false;
                    if (response != null) {
                        if (!response.getErrorCode().equals(SUCCESS)) {
                            callbackFailed(callback, new Throwable(response.getMessages()));
                            return;
                        }
                        Object data = response.getData();
                        String jsonString = Constants.GSON.toJson(data);
                        if (jsonString != null && !jsonString.isEmpty()) {
                            // Process data type

                            Type type = new TypeToken<ReviewList>() {}.getType();
                            ReviewList result = Constants.GSON.fromJson(jsonString, type);
                            if (result != null) {
                                isSuccess = true;
                                callbackSuccess(callback, result);
                            }
                        }
                    }

                    if (!isSuccess) {
                        callbackFailed(callback,new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }
                }, error -> {
                    callbackFailed(callback,error);
                });

    }

    /**
     * Does nothing when callback is null, so callers may pass null when they do not need the
     * result. The type parameter ties the data to the callback's type.
     */
    private <T> void callbackSuccess(final Callback<T> callback, final T data) {
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    /**
     * Takes a raw Callback so one helper serves every result type, and does nothing when callback
     * is null.
     */
    private void callbackFailed(final Callback callback, final Throwable error) {
        if (callback != null) {
            callback.onFailed(error);
        }
    }


}
