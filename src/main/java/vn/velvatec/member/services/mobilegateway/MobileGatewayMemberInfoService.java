/*
 * Reads and refreshes customer data through the mobile gateway: GET_CUSTOMER_INFO returns a
 * MemberProfile and REFRESH_CUSTOMER returns a RefreshUserResponse. Both methods send an empty
 * param object, run the call on a new thread, and hand the outcome to the Callback on the main
 * thread. A non-"00" code fails with the server's messages, and the untyped data is re-serialized
 * and parsed into the target class. Any null or unparsable payload ends in the generic localized
 * error.
 */
package vn.velvatec.member.services.mobilegateway;

import com.google.gson.JsonObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.velvatec.core.models.mobilegateway.MemberProfile;
import vn.velvatec.core.models.mobilegateway.request.MobileGatewayBaseRequest;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.mobilegateway.response.RefreshUserResponse;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.Constants;

public class MobileGatewayMemberInfoService {
    /**
     * Created lazily by getInstance and held in a static field from then on.
     */
    static MobileGatewayMemberInfoService instance;

    public static MobileGatewayMemberInfoService getInstance() {
        if (instance == null) {
            instance = new MobileGatewayMemberInfoService();
        }
        return instance;
    }

    private MobileGatewayMemberInfoService() {

    }

    /**
     * SUCCESS is the gateway code checked in both requests; the action names select the server
     * operation.
     */
    public static final String SUCCESS = "00";
    public static final String ERROR_OTP_VALIDATE = "88"; // OTP KHONG DUNG
    final String GET_CUSTOMER_INFO = "GET_CUSTOMER_INFO";
    final String REFRESH_CUSTOMER = "REFRESH_CUSTOMER";

    public final String ERROR_VALIDATE = "402";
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

    /**
     * Parses with the plain MemberProfile class rather than a TypeToken, which is equivalent for a
     * non-generic type.
     */
    public void getMemberProfile(final Callback<MemberProfile> callback) {
        JsonObject params = new JsonObject();
        MobileGatewayBaseRequest mobileGatewayBaseRequest = new MobileGatewayBaseRequest(GET_CUSTOMER_INFO, params);
        ApiService.getMobileGatewayAPI().transactionAction(mobileGatewayBaseRequest).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(res -> {
            if(res != null){
                if(!res.getErrorCode().equals(SUCCESS)){
                    callbackFailed(callback, new Throwable(res.getMessages()));
                    return;
                }
                Object data = res.getData();
                // Serializing then parsing converts the untyped data into MemberProfile. Null data
                // becomes "null" and parses to null, so the generic error is reported.
                String json = Constants.GSON.toJson(data);

                if (json != null && !json.isEmpty()) {
                    try {
                        MemberProfile info = Constants.GSON.fromJson(json, MemberProfile.class);
                        if(info != null){
                            callbackSuccess(callback, info);
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Covers a null response, a null parse result and any parse exception, which is only
            // printed.
            callbackFailed(callback, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
        }, err -> {
            // Transport and stream errors reach the callback as received.
            callbackFailed(callback, err);
        });
    }

    /**
     * Same flow as getMemberProfile, parsed into RefreshUserResponse; nothing here stores the
     * result, it only goes to the callback.
     */
    public void refreshCustomer(final Callback<RefreshUserResponse> callback) {
        JsonObject params = new JsonObject();
        MobileGatewayBaseRequest mobileGatewayBaseRequest = new MobileGatewayBaseRequest(REFRESH_CUSTOMER, params);
        ApiService.getMobileGatewayAPI().transactionAction(mobileGatewayBaseRequest).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(res -> {
            if(res != null){
                if(!res.getErrorCode().equals(SUCCESS)){
                    callbackFailed(callback, new Throwable(res.getMessages()));
                    return;
                }
                Object data = res.getData();
                String json = Constants.GSON.toJson(data);

                if (json != null && !json.isEmpty()) {
                    try {
                        RefreshUserResponse info = Constants.GSON.fromJson(json, RefreshUserResponse.class);
                        if(info != null){
                            callbackSuccess(callback, info);
                            return;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            callbackFailed(callback, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
        }, err -> {
            callbackFailed(callback, err);
        });
    }



    /**
     * Null callbacks are ignored by both helpers, so the request still runs but its outcome is
     * dropped.
     */
    private <T> void callbackSuccess(final Callback<T> callback, final T response) {
        if(callback != null) callback.onSuccess(response);
    }

    private void callbackFailed(final Callback callback, final Throwable throwable) {
        if(callback != null) callback.onFailed(throwable);
    }
}
