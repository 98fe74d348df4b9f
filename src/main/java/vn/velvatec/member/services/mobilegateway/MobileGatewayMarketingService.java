/*
 * Loads the main-screen slider from the mobile gateway through one action, GET_SLIDER_MOBILE. The
 * request flow matches the other gateway services. It sends on a new thread, observes on the main
 * thread and checks for code "00". It then re-parses the untyped data into Slider and reports a
 * generic localized error when that fails.
 */
package vn.velvatec.member.services.mobilegateway;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.velvatec.core.models.mobilegateway.Slider;
import vn.velvatec.core.models.mobilegateway.request.MobileGatewayBaseRequest;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.Constants;

public class MobileGatewayMarketingService {
    /**
     * Lazily created singleton; the private constructor leaves getInstance as the only source.
     */
    static MobileGatewayMarketingService instance;

    public static MobileGatewayMarketingService getInstance() {
        if (instance == null) {
            instance = new MobileGatewayMarketingService();
        }
        return instance;
    }

    private MobileGatewayMarketingService() {

    }

    public static final String SUCCESS = "00";
    public static final String ERROR_OTP_VALIDATE = "88"; // OTP KHONG DUNG
    final String GET_SLIDER_MOBILE = "GET_SLIDER_MOBILE";

    public final String ERROR_VALIDATE = "402";
    final String ERRORS = "errors";
    final String MOBILE_CLIENT_PARAMS = "mobile_client_params";
    final String SCREEN_LIST = "screenList";
    final String CYCLING_INTERVAL = "cyclingInterval";
    final String RESULT = "result";
    final String TRANSACTION_CODE = "transactionCode";
    final String BANKS = "banks";
    final String DEVICE_TOKEN = "deviceToken";
    final String PLATFORM = "platform";
    final String GCM = "GCM";

    /**
     * No params are sent. A non-"00" code fails with the server's messages. A null response, or a
     * null or unparsable data payload, fails with R.string.error_something_went_wrong. Stream
     * errors pass through unchanged.
     */
    public void getMainScreenSlider(final Callback<Slider> callback) {
        JsonObject params = new JsonObject();
        MobileGatewayBaseRequest mobileGatewayBaseRequest = new MobileGatewayBaseRequest(GET_SLIDER_MOBILE, params);
        // The result is observed on the main thread, so the callback runs on the Android main
        // thread.
        ApiService.getMobileGatewayAPI().transactionAction(mobileGatewayBaseRequest).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(res -> {
            if(res != null){
                if(!res.getErrorCode().equals(SUCCESS)){
                    callbackFailed(callback, new Throwable(res.getMessages()));
                    return;
                }
                Object data = res.getData();
                // Null data serializes to "null", which parses back to null and so ends in the
                // generic error.
                String json = Constants.GSON.toJson(data);

                if (json != null && !json.isEmpty()) {
                    try {
                        Slider info = Constants.GSON.fromJson(json, new TypeToken<Slider>(){}.getType());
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
     * Both helpers ignore a null callback, so a caller that passes none gets no result and no
     * error.
     */
    private <T> void callbackSuccess(final Callback<T> callback, final T response) {
        if(callback != null) callback.onSuccess(response);
    }

    private void callbackFailed(final Callback callback, final Throwable throwable) {
        if(callback != null) callback.onFailed(throwable);
    }
}
