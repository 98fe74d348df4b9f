package vn.velvatec.member.services.mobilegateway;

import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.velvatec.core.models.mobilegateway.AddressValue;
import vn.velvatec.core.models.mobilegateway.MoviShippingInfo;
import vn.velvatec.core.models.mobilegateway.OptionValue;
import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.core.models.mobilegateway.OrderList;
import vn.velvatec.core.models.mobilegateway.OrderStatusItem;
import vn.velvatec.core.models.mobilegateway.request.CalculateCDOrderRequest;
import vn.velvatec.core.models.mobilegateway.request.CheckCustomerAddressRequest;
import vn.velvatec.core.models.mobilegateway.request.CreateCustomerAddressRequest;
import vn.velvatec.core.models.mobilegateway.request.GetListDistrictRequest;
import vn.velvatec.core.models.mobilegateway.request.GetListWardRequest;
import vn.velvatec.core.models.mobilegateway.request.MobileGatewayBaseRequest;
import vn.velvatec.core.models.mobilegateway.request.OrderParamsInfoRequest;
import vn.velvatec.core.models.mobilegateway.request.VerifyCustomerPinCodeRequest;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.mobilegateway.MoviCenterAddressId;
import vn.velvatec.member.models.mobilegateway.MoviCreateOrder;
import vn.velvatec.member.models.mobilegateway.MoviOrderSummary;
import vn.velvatec.member.models.mobilegateway.response.ListAddressCustomerResponse;
import vn.velvatec.member.models.mobilegateway.response.ListAddressItemResponse;
import vn.velvatec.member.models.mobilegateway.response.ListCountryResponse;
import vn.velvatec.member.models.mobilegateway.response.MOVICenterListResponse;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.Constants;

/**
 * Lazily created singleton for the order side of the mobile gateway: orders, shipping addresses,
 * MOVI centers, order pricing and placing, and the PIN check. Each call sends one gateway
 * transaction, named by a code below; the customer is known to the gateway from the request
 * headers.
 */
public class MobileGatewayOrderService {
    private static final String TAG = MobileGatewayOrderService.class.getSimpleName();
    static MobileGatewayOrderService instance;

    public static MobileGatewayOrderService getInstance() {
        if (instance == null) {
            instance = new MobileGatewayOrderService();
        }
        return instance;
    }

    private MobileGatewayOrderService() {

    }

    /**
     * The gateway's errorCode for success. Any other code fails with the server's messages.
     */
    public static final String SUCCESS = "00";
    final String GET_ORDER_DETAIL = "GET_ORDER_DETAIL";
    final String GET_ORDER_LIST = "GET_ORDER_LIST";
    final String GET_ORDER_STATUS_HISTORY = "GET_ORDER_STATUS_HISTORY";
    final String GET_LIST_COUNTRY = "GET_LIST_COUNTRY";
    final String GET_LIST_DISTRICT = "GET_LIST_DISTRICT";
    final String GET_LIST_WARD = "GET_LIST_WARD";
    final String GET_LIST_ADDRESS_CUSTOMER = "GET_LIST_ADDRESS_CUSTOMER";
    final String CREATE_CUSTOMER_ADDRESS = "CREATE_CUSTOMER_ADDRESS";
    final String CHECK_CUSTOMER_ADDRESS = "CHECK_CUSTOMER_ADDRESS";
    final String GET_LIST_MOVI_CENTER = "GET_LIST_MOVI_CENTER";
    final String CALCULATE_CD_ORDER = "CALCULATE_CD_ORDER";
    final String CREATE_CD_ORDER = "CREATE_CD_ORDER";
    final String VERIFY_CUSTOMER_PIN_CODE = "VERIFY_CUSTOMER_PIN_CODE";

    /**
     * MOVI sells in Vietnam only; addresses and provinces are asked for this country.
     */
    final String COUNTRY_CODE = "vn";

    public void getOrderDetailByOrderNumber(String orderNumber, final Callback<Order> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("orderNumber", orderNumber);
        send(GET_ORDER_DETAIL, params, new TypeToken<Order>(){}.getType(), callback);
    }

    /**
     * A null order type or 0 (the "all" tab) asks for orders of every type.
     */
    public void getOrderListByOrderType(int pageNum, int pageSize, Integer orderType, final Callback<OrderList> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("pageNum", pageNum);
        params.addProperty("pageSize", pageSize);
        if (orderType != null && orderType > 0) {
            params.addProperty("orderType", orderType);
        }
        send(GET_ORDER_LIST, params, new TypeToken<OrderList>(){}.getType(), callback);
    }

    /**
     * An order type of 0 or less asks for orders of every type; an empty status for every status.
     */
    public void getOrderList(int pageNum, int pageSize, int orderType, String status, final Callback<OrderList> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("pageNum", pageNum);
        params.addProperty("pageSize", pageSize);
        if (orderType > 0) {
            params.addProperty("orderType", orderType);
        }
        if (status != null && !status.isEmpty()) {
            params.addProperty("status", status);
        }
        send(GET_ORDER_LIST, params, new TypeToken<OrderList>(){}.getType(), callback);
    }

    public void getOrderStatusHistory(long orderId, final Callback<List<OrderStatusItem>> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("orderId", orderId);
        send(GET_ORDER_STATUS_HISTORY, params, new TypeToken<List<OrderStatusItem>>(){}.getType(), callback);
    }

    /**
     * The provinces of the country, under "listCountry".
     */
    public void getListCountry(final Callback<ListCountryResponse> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("countryCode", COUNTRY_CODE);
        send(GET_LIST_COUNTRY, params, new TypeToken<ListCountryResponse>(){}.getType(), callback);
    }

    public void getListDistrict(String cityId, final Callback<ListAddressItemResponse> callback) {
        send(GET_LIST_DISTRICT, toJsonObject(new GetListDistrictRequest(cityId)), new TypeToken<ListAddressItemResponse>(){}.getType(), callback);
    }

    public void getListWard(String districtId, final Callback<ListAddressItemResponse> callback) {
        send(GET_LIST_WARD, toJsonObject(new GetListWardRequest(districtId)), new TypeToken<ListAddressItemResponse>(){}.getType(), callback);
    }

    public void getListAddressCustomer(final Callback<ListAddressCustomerResponse> callback) {
        JsonObject params = new JsonObject();
        send(GET_LIST_ADDRESS_CUSTOMER, params, new TypeToken<ListAddressCustomerResponse>(){}.getType(), callback);
    }

    /**
     * An empty address id creates a new shipping address; another id updates that address. The
     * callback gets the address as the gateway stored it. A MOVI address has no company or
     * postcode, so those two are not sent (the callers pass them empty).
     */
    public void createCustomerAddress(String addressId, String company, String telephone, String firstName, String lastName,
                                      String country, String city, String district, String ward, String street,
                                      String postcode, String note, boolean isDefaultShipping, final Callback<MoviShippingInfo> callback) {
        AddressValue addressValue = new AddressValue(addressId, telephone, firstName, lastName, country, city, district, ward,
                street, note, isDefaultShipping);
        send(CREATE_CUSTOMER_ADDRESS, toJsonObject(new CreateCustomerAddressRequest(addressValue)), new TypeToken<MoviShippingInfo>(){}.getType(), callback);
    }

    /**
     * Finds the MOVI center that serves the city; an empty address id means there is none.
     */
    public void checkCustomerAddress(String city, final Callback<MoviCenterAddressId> callback) {
        send(CHECK_CUSTOMER_ADDRESS, toJsonObject(new CheckCustomerAddressRequest(city, COUNTRY_CODE)), new TypeToken<MoviCenterAddressId>(){}.getType(), callback);
    }

    public void getListMOVICenter(final Callback<MOVICenterListResponse> callback) {
        JsonObject params = new JsonObject();
        send(GET_LIST_MOVI_CENTER, params, new TypeToken<MOVICenterListResponse>(){}.getType(), callback);
    }

    /**
     * Prices the order without placing it. The down payment is taken as the saving amount, with no
     * saving account; shippingMethod is 1 for pickup at a MOVI center and 2 for home delivery.
     */
    public void calculateCDOrder(List<OptionValue> optionValues, long downPayment, String itemInstallment, int extraMonths,
                                 String couponCode, String customerId, int quantity, boolean isInsurance,
                                 String customerAddressId, String addressIcareId, int shippingMethod, String itemId,
                                 String saleRefId, String invoiceCompanyName, String invoiceAddress, String invoiceTaxCode,
                                 long promotionProductId, List<OptionValue> promotionOptionValues, final Callback<MoviOrderSummary> callback) {
        OrderParamsInfoRequest orderParams = new OrderParamsInfoRequest(optionValues, 0, downPayment, itemInstallment, extraMonths,
                couponCode, customerId, quantity, isInsurance, customerAddressId, addressIcareId, shippingMethod, itemId,
                saleRefId, invoiceCompanyName, invoiceAddress, invoiceTaxCode, promotionProductId, promotionOptionValues);
        send(CALCULATE_CD_ORDER, toJsonObject(new CalculateCDOrderRequest(orderParams)), new TypeToken<MoviOrderSummary>(){}.getType(), callback);
    }

    /**
     * Places the order priced in the cart of the last calculation. A pre-order carries the
     * transaction id of its earlier OTP step.
     */
    public void createCDOrder(List<OptionValue> optionValues, long downPayment, String itemInstallment, int extraMonths,
                              String couponCode, String customerId, int quantity, boolean isInsurance,
                              String customerAddressId, String addressIcareId, int shippingMethod, String itemId,
                              String saleRefId, String invoiceCompanyName, String invoiceAddress, String invoiceTaxCode,
                              long cartId, boolean isPreOrder, String transactionId,
                              long promotionProductId, List<OptionValue> promotionOptionValues, final Callback<MoviCreateOrder> callback) {
        OrderParamsInfoRequest orderParams = new OrderParamsInfoRequest(optionValues, 0, downPayment, itemInstallment, extraMonths,
                couponCode, customerId, quantity, isInsurance, customerAddressId, addressIcareId, shippingMethod, itemId,
                saleRefId, invoiceCompanyName, invoiceAddress, invoiceTaxCode, cartId, isPreOrder, transactionId,
                promotionProductId, promotionOptionValues);
        send(CREATE_CD_ORDER, toJsonObject(new CalculateCDOrderRequest(orderParams)), new TypeToken<MoviCreateOrder>(){}.getType(), callback);
    }

    /**
     * Succeeds with no data when the PIN is the customer's.
     */
    public void verifyCustomerPinCode(String pinCode, final Callback<Void> callback) {
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(VERIFY_CUSTOMER_PIN_CODE, toJsonObject(new VerifyCustomerPinCodeRequest(pinCode)));
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    if (res == null) {
                        callbackFailed(callback, new Throwable(getDefaultError()));
                    } else if (!SUCCESS.equals(res.getErrorCode())) {
                        callbackFailed(callback, new Throwable(res.getMessages()));
                    } else {
                        callbackSuccess(callback, null);
                    }
                }, err -> callbackFailed(callback, err));
    }

    /**
     * Sends the transaction and parses its data into the given type. Any code other than "00"
     * fails with the server's messages; a null reply or data that is empty or cannot be parsed
     * fails with the generic error.
     */
    private <T> void send(String tranCode, JsonObject params, Type type, final Callback<T> callback) {
        Log.d(TAG, "send: " + tranCode);
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(tranCode, params);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    if (res != null) {
                        if (!SUCCESS.equals(res.getErrorCode())) {
                            callbackFailed(callback, new Throwable(res.getMessages()));
                            return;
                        }
                        // The untyped data is written back to JSON and read again as the target
                        // type.
                        String json = Constants.GSON.toJson(res.getData());
                        if (json != null && !json.isEmpty()) {
                            try {
                                T data = Constants.GSON.fromJson(json, type);
                                if (data != null) {
                                    callbackSuccess(callback, data);
                                    return;
                                }
                            } catch (Exception ex) {
                                Log.d(TAG, tranCode + " data not parsed: " + ex.getMessage());
                            }
                        }
                    }
                    callbackFailed(callback, new Throwable(getDefaultError()));
                }, err -> callbackFailed(callback, err));
    }

    private JsonObject toJsonObject(Object request) {
        return JsonParser.parseString(Constants.GSON.toJson(request)).getAsJsonObject();
    }

    private String getDefaultError() {
        return MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong);
    }

    /**
     * A null callback is allowed; the result is then dropped.
     */
    private <T> void callbackSuccess(final Callback<T> callback, final T response) {
        if (callback != null) callback.onSuccess(response);
    }

    /**
     * A null callback is allowed; the failure is then dropped.
     */
    private void callbackFailed(final Callback callback, final Throwable throwable) {
        if (callback != null) callback.onFailed(throwable);
    }
}
