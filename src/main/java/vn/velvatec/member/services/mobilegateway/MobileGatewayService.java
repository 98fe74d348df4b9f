/*
 * Sends requests to the mobile gateway through the single transactionAction call and turns the
 * replies into typed results for Android screens. Most public methods do the same steps. They
 * build a request model, convert it to a JsonObject with the shared Gson instance, wrap it with a
 * transaction code in a MobileGatewayBaseRequest, and run the call on a new thread. The reply is
 * handled on the Android main thread. There the method checks the error code, re-parses the data
 * payload into the wanted type and reports through callbackSuccess or callbackFailed. Several
 * replies also update state kept by MOVIMemberApp, such as client parameters, store list, gateway
 * token, push registration id and session id. unregisterPushNotification only sends a request once
 * an earlier registration has stored an id.
 */
package vn.velvatec.member.services.mobilegateway;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.core.models.mobilegateway.MoviStore;
import vn.velvatec.core.models.mobilegateway.UploadDocument;
import vn.velvatec.core.models.mobilegateway.request.CheckFormStatusRequest;
import vn.velvatec.core.models.mobilegateway.request.CheckTokenResetPassRequest;
import vn.velvatec.core.models.mobilegateway.request.ConfirmOTPRequest;
import vn.velvatec.core.models.mobilegateway.request.CustomerChangePassRequest;
import vn.velvatec.core.models.mobilegateway.request.CustomerResetPassRequest;
import vn.velvatec.core.models.mobilegateway.request.CustomerResetPassValidateRequest;
import vn.velvatec.core.models.mobilegateway.request.GetActionRequest;
import vn.velvatec.core.models.mobilegateway.request.GetFaceRecognitionRequest;
import vn.velvatec.core.models.mobilegateway.request.GetNotificationsRequest;
import vn.velvatec.core.models.mobilegateway.request.GetTransactionCodeRequest;
import vn.velvatec.core.models.mobilegateway.request.ListCMSPageRequest;
import vn.velvatec.core.models.mobilegateway.request.LoginRequest;
import vn.velvatec.core.models.mobilegateway.request.MobileGatewayBaseRequest;
import vn.velvatec.core.models.mobilegateway.request.OCRDataRequest;
import vn.velvatec.core.models.mobilegateway.request.OnboardProcessRequest;
import vn.velvatec.core.models.mobilegateway.request.PushNotificationRequest;
import vn.velvatec.core.models.mobilegateway.request.RequestOTPRequest;
import vn.velvatec.core.models.mobilegateway.request.SubmitPackageRequest;
import vn.velvatec.core.models.mobilegateway.request.UnregisterPushNotificationRequest;
import vn.velvatec.core.models.mobilegateway.request.UpdateSessionRequest;
import vn.velvatec.core.models.mobilegateway.request.UploadDocumentOnboardRequest;
import vn.velvatec.core.models.mobilegateway.request.VerifyCustomerRequest;
import vn.velvatec.core.models.mobilegateway.response.MobileGatewayResponse;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Action;
import vn.velvatec.member.models.Actions;
import vn.velvatec.member.models.BankModel;
import vn.velvatec.member.models.mobilegateway.MoviNotificationHistory;
import vn.velvatec.member.models.mobilegateway.MoviPromotionBanner;
import vn.velvatec.member.models.mobilegateway.response.CheckTokenResponse;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.models.mobilegateway.response.FormStatusResponse;
import vn.velvatec.member.models.mobilegateway.response.GetProvinceStoreIdResponse;
import vn.velvatec.member.models.mobilegateway.response.ListCMSPageResponse;
import vn.velvatec.member.models.mobilegateway.response.OnboardStepData;
import vn.velvatec.member.models.mobilegateway.response.RegisterProductResponse;
import vn.velvatec.member.models.mobilegateway.response.ResetPassValidateResponse;
import vn.velvatec.member.models.onboard.SelectItem;
import vn.velvatec.member.models.request.BiometricsPhotosRequest;
import vn.velvatec.member.models.request.BiometricsRequest;
import vn.velvatec.member.models.request.FaceRecognitionRequest;
import vn.velvatec.member.models.startup.Startup;
import vn.velvatec.member.services.MoviFirebaseFirestoreService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;

/**
 * Every request builds fresh local objects, and the only field that can change is the shared
 * instance reference. Calls started from different screens therefore share no request or response
 * data inside this class; any shared state lives in MOVIMemberApp.
 */
public class MobileGatewayService {

    //region Properties
    static MobileGatewayService instance;


    /**
     * Transaction codes placed in MobileGatewayBaseRequest so the gateway knows which operation
     * the one transactionAction endpoint should run. The value sent is the exact string, so
     * renaming a constant's value changes the operation requested.
     */
    final String GET_MOBILE_PARAMS = "GET_MOBILE_PARAMS";
    final String CUSTOMER_LOGIN = "CUSTOMER_LOGIN";
    final String VALIDATE_CUSTOMER_RESET_PASS = "VALIDATE_CUSTOMER_RESET_PASS";
    final String REQUEST_OTP = "REQUEST_OTP";
    final String CONFIRM_OTP = "CONFIRM_OTP";
    final String CUSTOMER_RESET_PASS = "CUSTOMER_RESET_PASS";
    final String CUSTOMER_CHANGE_PASS = "CUSTOMER_CHANGE_PASS";
    final String ONBOARD_GET_LIST_ORG = "ONBOARD_GET_LIST_ORG";
    final String ONBOARD_CHECK_STATUS = "ONBOARD_CHECK_STATUS";
    final String UPLOAD_DOCUMENT = "UPLOAD_DOCUMENT";
    final String GET_EKYC_TRANSACTION = "GET_EKYC_TRANSACTION";
    final String EKYC_OCR = "EKYC_OCR";
    final String EKYC_COMPARE_IMAGE = "EKYC_COMPARE_IMAGE";
    final String GET_EKYC_ACTION = "GET_EKYC_ACTION";
    final String EKYC_BIOMETRIC = "EKYC_BIOMETRIC";
    final String GET_PROVINCES = "GET_PROVINCES";
    final String GET_ONLY_PROVINCES = "GET_ONLY_PROVINCES";
    final String SEARCH_MASTER_DATA = "SEARCH_MASTER_DATA";
    final String PUSH_NOTIFICATION_REGISTER = "PUSH_NOTIFICATION_REGISTER";
    final String VERIFY_CUSTOMER = "VERIFY_CUSTOMER";
    final String CHECK_TOKEN_RESET_PASS = "CHECK_TOKEN_RESET_PASS";
    final String FORM_STATUS_CHECK = "FORM_STATUS_CHECK";
    final String GET_PROVINCE_STORE_ID = "GET_PROVINCE_STORE_ID";
    final String GET_NOTIFICATIONS = "GET_NOTIFICATIONS";
    final String FACE_RECOGNITION = "FACE_RECOGNITION";
    final String LIST_CMS_PAGE = "LIST_CMS_PAGE";
    final String START_SESSION = "START_SESSION";
    final String END_SESSION = "END_SESSION";
    final String UPDATE_SESSION = "UPDATE_SESSION";
    final String PUSH_NOTIFICATION_UNREGISTER = "PUSH_NOTIFICATION_UNREGISTER";
    final String GET_POPUP = "GET_POPUP";


    /**
     * Public because getListBank takes its transaction code from the caller instead of choosing it
     * itself; callers pass one of these two codes to pick which bank list the gateway returns.
     */
    public static final String GET_LIST_BANK = "GET_LIST_BANK";
    public static final String GET_LIST_BANK_CASH = "GET_LIST_BANK_CASH";

    /**
     * B2B codes handled only by submitOnboardOTP. They are reported with the code attached as the
     * cause's message, so a caller can read getCause().getMessage() and tell them apart from a
     * plain server message.
     */
    public static final String ERROR_B2B_04 = "04";
    public static final String ERROR_B2B_05 = "05";
    public static final String ERROR_B2B_06 = "06";

    /**
     * The eKYC methods (OCR, face compare, biometrics) report these two codes with the code
     * attached as the cause, so callers can branch on them instead of only showing the text.
     */
    public final static String ERROR_MOBILE_GATE_WAY_01 = "01";
    public final static String ERROR_MOBILE_GATE_WAY_03 = "03";
    /**
     * Returned by login and customer verification. Both methods pass the code as the cause of the
     * failure Throwable, so a caller can tell these cases from other server errors.
     */
    public static final String ERROR_REGISTERED_ACCOUNT = "3"; //Tai khoan da duoc dang ky
    public static final String ERROR_REGISTERED_DEVICE = "5"; //Thiet bi dang ky

    /**
     * The OTP submit and resend handlers treat this code like SUCCESS and hand the whole response
     * to the caller, so the caller must inspect the error code itself to see that OTP validation
     * failed.
     */
    public static final String ERROR_OTP_VALIDATE = "88"; //loi xac thuc OTP

    /**
     * When a reply carries this code, the onboarding submit handlers pull the per-field errors
     * object out of the data and pass it on as the failure message.
     */
    public final static String ERROR_VALIDATE = "402"; //Loi invalid data
    public final static String ERROR_SYSTEM = "99"; //Loi He thong
    /**
     * Every handler that checks codes compares against this value. Because it is a static final
     * String with a constant initializer, it can be used as a switch case label; changing it to a
     * computed value would stop those switches from compiling.
     */
    public final static String SUCCESS = "00";

    /**
     * Key of the per-field error object inside the data of an ERROR_VALIDATE reply; read only by
     * submitOnboardStepData and submitOnboardOTP.
     */
    final String ERRORS = "errors"; //Danh sach erros field

    /**
     * JSON keys read from reply data. Each must match the gateway's field name exactly, including
     * case, or the lookup returns null and the handler falls through to the generic failure.
     */
    final String MOBILE_CLIENT_PARAMS = "mobile_client_params";
    final String SCREEN_LIST = "screenList";
    final String CYCLING_INTERVAL = "cyclingInterval";
    final String RESULT = "result";
    final String TRANSACTION_CODE = "transactionCode";
    final String BANKS = "banks";
    final String GCM = "GCM";
    final String SIMILARITY = "similarity";
    /**
     * Contains a hyphen, so it cannot map to a Java field through Gson; startSession reads it by
     * name from a JsonObject for that reason.
     */
    final String SESSION_ID = "session-id";
    final String ID = "id";

    //endregion

    private MobileGatewayService() {

    }

    /**
     * Creates the single instance on the first call and returns the same one afterwards. The
     * private constructor stops other classes from creating more, and the object holds only
     * constants, so every caller gets the same behaviour.
     */
    public static MobileGatewayService getInstance() {
        if (instance == null)
            instance = new MobileGatewayService();

        return instance;
    }

    /**
     * Fetches startup configuration. The callback receives the parsed client parameters, and the
     * method also stores the polling interval, the screen list and a filtered store list in
     * MOVIMemberApp. Success requires the mobile_client_params entry; the other two keys are
     * optional.
     */
    public void getMobileParams(final Callback<MoviClientParams> callBack) {
        // This operation takes no arguments, so an empty JSON object is sent as the body.
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(GET_MOBILE_PARAMS, new JsonObject());
        // The call runs on a new thread and the handlers below run on the Android main thread, so
        // callbacks can update views directly. The Subscription is discarded, so the caller cannot
        // cancel the request; a reply that arrives after the screen is gone still calls its
        // callback.
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // The labelled block controls which failure is reported. A return after
                    // success skips everything. "break onResponse" after a server message skips
                    // the generic failure at the end. Any other path, such as a null response or a
                    // payload that cannot be used, falls through to the generic "something went
                    // wrong" failure.
                    onResponse: {
                        // Only a SUCCESS reply is parsed. A non-null reply with any other code
                        // goes to the else branch and reports the server's own message.
                        if (response != null && response.getErrorCode().equals(SUCCESS)) {
                            Object data = response.getData();
                            // The data field is typed Object, so it is turned back into JSON text
                            // and parsed again into the needed shape. Gson writes a null data as
                            // the text "null". That passes the empty check and parses back to
                            // null, so an empty payload ends at the generic failure.
                            String json = Constants.GSON.toJson(data);
                            if (json != null && !json.isEmpty()) {
                                try {
                                    JsonObject jsonObj = Constants.GSON.fromJson(json, JsonObject.class);
                                    if (jsonObj != null) {
                                        //cyclingInterval
                                        JsonElement jsonCyclingInterval = jsonObj.get(CYCLING_INTERVAL);
                                        // The interval is saved whenever the key is present, even
                                        // if parsing fails, in which case the 5000 default is
                                        // stored.
                                        if (jsonCyclingInterval != null) {
                                            // The server sends seconds and the app stores
                                            // milliseconds. For example, "30" parses to 30 and
                                            // becomes 30000. If parsing throws, the multiply is
                                            // skipped and 5000 stays, which is already in
                                            // milliseconds.
                                            long cyclingInterval = 5000;
                                            try {
                                                String intervalStr = jsonCyclingInterval.getAsString();
                                                cyclingInterval = Long.parseLong(intervalStr);
                                                cyclingInterval *= 1000;
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                            //save cycling interval
                                            MOVIMemberApp.getInstance().setCyclingIntervalFromPreferenceService(cyclingInterval);
                                        }

                                        // The screen list is stored only when it parses to a
                                        // non-empty list. A missing, malformed or empty list
                                        // leaves the value already held by the preference service
                                        // as it was.
                                        JsonElement jsonScreeList = jsonObj.get(SCREEN_LIST);
                                        if (jsonScreeList != null) {
                                            List<Startup> screenStartupList = null;
                                            try {
                                                Type type = new TypeToken<List<Startup>>() {
                                                }.getType();
                                                screenStartupList = Constants.GSON.fromJson(jsonScreeList, type);
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                            if (screenStartupList != null && !screenStartupList.isEmpty()) {
                                                MOVIMemberApp.getInstance().setScreenListFromPreferenceService(screenStartupList);
                                            }
                                        }

                                        //mobile_client_params
                                        JsonElement jsonMoviClientParam = jsonObj.get(MOBILE_CLIENT_PARAMS);
                                        // mobile_client_params holds a JSON string nested inside
                                        // the data, so it is read as a string and parsed a second
                                        // time. If the server sends an object here instead,
                                        // getAsString throws, the outer catch swallows it and the
                                        // generic failure is reported.
                                        if (jsonMoviClientParam != null) {
                                            String moviClientParam = jsonMoviClientParam.getAsString();
                                            MoviClientParams clientParams = Constants.GSON.fromJson(moviClientParam, MoviClientParams.class);
                                            if (clientParams != null) {
                                                MOVIMemberApp.getInstance().setMoviClientParamsFromPreferenceService(clientParams);
                                                MOVIMemberApp.getInstance().configApi();

                                                List<MoviStore> listStore = clientParams.getStoreList();
                                                if (Utils.isNotEmpty(listStore)) {
                                                    //only List store have id not equals 0 or 1
                                                    for (int i = listStore.size() - 1; i >= 0; i--) {
                                                        // Walking from the end lets remove(i) run without
                                                        // shifting elements that are still to be checked.
                                                        // For ids ["0","5","1"], i=2 removes "1", i=1 keeps
                                                        // "5" and i=0 removes "0", leaving ["5"]. getId() is
                                                        // compared with equals, so a store with a null id
                                                        // would throw here and end at the generic failure.
                                                        if (listStore.get(i).getId().equals("0") || listStore.get(i).getId().equals("1")) {
                                                            listStore.remove(i);
                                                        }
                                                    }
                                                    MOVIMemberApp.getInstance().addMoviListStoreFromPreferenceService(listStore);
                                                }
                                                //callback
                                                callbackSuccess(callBack, clientParams);
                                                return;
                                            }
                                        }

                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else if (response != null) {
                            // Server-side error: the gateway's message text becomes the failure
                            // message, and the break skips the generic fallback so only one
                            // failure is reported.
                            callbackFailed(callBack, new Throwable(response.getMessages()));
                            break onResponse;
                        }

                        // Reached when the response is null, the payload is empty or cannot be
                        // parsed, or mobile_client_params is missing, in each case with a
                        // localised generic message.
                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }
                }, e -> callbackFailed(callBack, e));
    }

    /**
     * Logs a customer in. On success it starts push registration for the returned customer id and
     * stores the gateway token in MOVIMemberApp before passing the login response to the caller.
     */
    public void customerLogin(String username, String password, final Callback<CustomerLoginResponse> callBack) {
        LoginRequest requestData = new LoginRequest(username, password);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(CUSTOMER_LOGIN, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse: {
                        if (response != null) {
                            // The error code is a String switch, so each case label must equal the
                            // gateway's code exactly. Cases that end with a plain break reach the
                            // generic failure below; those with "break onResponse" do not.
                            switch (response.getErrorCode()) {
                                case SUCCESS:
                                    Object data = response.getData();
                                    String json = Constants.GSON.toJson(data);
                                    if (json != null && !json.isEmpty()) {
                                        try {
                                            CustomerLoginResponse customerLoginResponse = Constants.GSON.fromJson(json, CustomerLoginResponse.class);
                                            if (customerLoginResponse != null) {
                                                //request push notification
                                                registerPushNotification(customerLoginResponse.getCustomerId());
                                                MOVIMemberApp.getInstance().setMobileGatewayToken(customerLoginResponse.getToken());
                                                callbackSuccess(callBack, customerLoginResponse);
                                                return;
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    // A SUCCESS reply whose data is empty or does not parse leaves
                                    // the switch here and reaches the generic failure.
                                    break;
                                case ERROR_REGISTERED_ACCOUNT:
                                case ERROR_REGISTERED_DEVICE:
                                    // The error code becomes the cause's message, so the caller
                                    // can read getCause().getMessage() to tell an already
                                    // registered account from an already registered device.
                                    callbackFailed(callBack, new Throwable(response.getMessages(), new Throwable(response.getErrorCode())));
                                    break onResponse;

                                default:
                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    break onResponse;
                            }
                        }

                        // Fallback for a null response or a SUCCESS reply without usable data.
                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });

    }

    /**
     * Checks the identity data given for a password reset. The parsed ResetPassValidateResponse is
     * also the result type of the OTP and reset steps that follow. fromJson is not wrapped in
     * try/catch here, so malformed data is not turned into the generic failure by this block.
     */
    public void customerResetPassValidate(String socialId, String telephone, String dob, final Callback<ResetPassValidateResponse> callBack) {
        CustomerResetPassValidateRequest requestData = new CustomerResetPassValidateRequest(socialId, telephone, dob);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(VALIDATE_CUSTOMER_RESET_PASS, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse: {
                        if (response != null) {
                            // Only SUCCESS is parsed; every other code reports the gateway message
                            // and skips the fallback.
                            switch (response.getErrorCode()) {
                                case SUCCESS:
                                    Object data = response.getData();
                                    String json = Constants.GSON.toJson(data);
                                    if (json != null && !json.isEmpty()) {
                                        ResetPassValidateResponse object = Constants.GSON.fromJson(json, ResetPassValidateResponse.class);
                                        if (object != null) {
                                            callbackSuccess(callBack, object);
                                            return;
                                        }
                                    }
                                    break;

                                default:
                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    break onResponse;
                            }
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });
    }

    /**
     * Asks the gateway to send an OTP. isResend is passed through in the request for a repeated
     * request. The reply is parsed into the same ResetPassValidateResponse type as the validate
     * step.
     */
    public void requestOTP(String phone, String type, String transactionId, boolean isResend, final Callback<ResetPassValidateResponse> callBack) {
        RequestOTPRequest requestData = new RequestOTPRequest(phone, type, transactionId, isResend);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(REQUEST_OTP, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse: {
                        if (response != null) {
                            // Same handling as the validate step: SUCCESS with a parsed object
                            // succeeds, any other code reports the server message, and an empty
                            // SUCCESS payload falls to the generic failure.
                            switch (response.getErrorCode()) {
                                case SUCCESS:
                                    Object data = response.getData();
                                    String json = Constants.GSON.toJson(data);
                                    if (json != null && !json.isEmpty()) {
                                        ResetPassValidateResponse object = Constants.GSON.fromJson(json, ResetPassValidateResponse.class);
                                        if (object != null) {
                                            callbackSuccess(callBack, object);
                                            return;
                                        }
                                    }
                                    break;

                                default:
                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    break onResponse;
                            }
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });
    }

    /**
     * Confirms an OTP for the given type, phone and transaction id. The argument order differs
     * from requestOTP (type first, then phone), so callers must match this signature.
     */
    public void confirmOTP(String type, String phone, String transactionId, String otp, final Callback<ResetPassValidateResponse> callBack) {
        ConfirmOTPRequest requestData = new ConfirmOTPRequest(type, phone, transactionId, otp);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(CONFIRM_OTP, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse: {
                        if (response != null) {
                            switch (response.getErrorCode()) {
                                case SUCCESS:
                                    Object data = response.getData();
                                    String json = Constants.GSON.toJson(data);
                                    if (json != null && !json.isEmpty()) {
                                        ResetPassValidateResponse object = Constants.GSON.fromJson(json, ResetPassValidateResponse.class);
                                        if (object != null) {
                                            callbackSuccess(callBack, object);
                                            return;
                                        }
                                    }
                                    break;

                                default:
                                    // Unlike the other methods, this failure always carries a
                                    // cause, but it is an empty Throwable with no message. A
                                    // caller that checks only whether getCause() is non-null
                                    // cannot learn the error code from it.
                                    callbackFailed(callBack, new Throwable(response.getMessages(), new Throwable()));
                                    break onResponse;
                            }
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });
    }

    /**
     * Sets a new password for the transaction the earlier OTP steps worked on; the reply is parsed
     * like the other reset steps.
     */
    public void customerResetPass(String password, String transactionId, final Callback<ResetPassValidateResponse> callBack) {
        CustomerResetPassRequest requestData = new CustomerResetPassRequest(password, transactionId);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(CUSTOMER_RESET_PASS, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse: {
                        if (response != null) {
                            switch (response.getErrorCode()) {
                                case SUCCESS:
                                    Object data = response.getData();
                                    String json = Constants.GSON.toJson(data);
                                    if (json != null && !json.isEmpty()) {
                                        ResetPassValidateResponse object = Constants.GSON.fromJson(json, ResetPassValidateResponse.class);
                                        if (object != null) {
                                            callbackSuccess(callBack, object);
                                            return;
                                        }
                                    }
                                    break;

                                default:
                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    break onResponse;
                            }
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });
    }

    /**
     * Changes the password of the logged-in customer. There is no payload to read, so success is
     * signalled with a null value for the Void callback.
     */
    public void customerChangePass(String oldPassword, String newPassword, final Callback<Void> callBack) {
        CustomerChangePassRequest requestData = new CustomerChangePassRequest(oldPassword, newPassword);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(CUSTOMER_CHANGE_PASS, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse: {
                        if (response != null) {
                            // Any code other than SUCCESS counts as failure with the server
                            // message. A null response skips this block and gets the generic
                            // message.
                            if (response.getErrorCode().equals(SUCCESS)) {
                                callbackSuccess(callBack, null);
                                return;
                            }
                            callbackFailed(callBack, new Throwable(response.getMessages()));
                            break onResponse;
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });

    }

    /**
     * Searches organisations by name. The list sits under the result key of the data, and an empty
     * JSON array yields an empty list, which is still reported as success.
     */
    public void getOrgList(String orgName, final Callback<List<CompanyLite>> callBack) {
        OnboardProcessRequest requestData = new OnboardProcessRequest(orgName);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(ONBOARD_GET_LIST_ORG, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse: {
                        if (response != null) {
                            switch (response.getErrorCode()) {
                                case SUCCESS:
                                    Object data = response.getData();
                                    String json = Constants.GSON.toJson(data);
                                    if (json != null && !json.isEmpty()) {
                                        Type type = new TypeToken<JsonObject>() {
                                        }.getType();
                                        JsonObject object = Constants.GSON.fromJson(json, type);
                                        if (object != null) {
                                            JsonElement result = object.get(RESULT);
                                            // A missing result key skips the success path and
                                            // reaches the generic failure. The parsing is not in
                                            // try/catch, so a result that is not an array of
                                            // company objects is not caught by this block.
                                            if (result != null) {
                                                Type t = new TypeToken<List<CompanyLite>>() {
                                                }.getType();
                                                List<CompanyLite> companiesResult = Constants.GSON.fromJson(result, t);
                                                if (companiesResult != null) {
                                                    callbackSuccess(callBack, companiesResult);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                    break;

                                default:
                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    break onResponse;
                            }
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });

    }

    /**
     * Fetches the registration product and status for a customer using the ONBOARD_CHECK_STATUS
     * code. The request also carries the device id from MOVIMemberApp and a fixed "vi" value.
     * checkOnboardStatus sends the same request but returns the raw JSON instead of a typed
     * object.
     */
    public void getRegisterProduct(String netSuitCustomerId, String phoneNumber, String socialId, final Callback<RegisterProductResponse> callBack) {
        String deviceId = MOVIMemberApp.getInstance().getDeviceId_2();
        OnboardProcessRequest requestData = new OnboardProcessRequest("vi", netSuitCustomerId, deviceId, phoneNumber, socialId);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(ONBOARD_CHECK_STATUS, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse: {
                        if (response != null) {
                            switch (response.getErrorCode()) {
                                case SUCCESS:
                                    Object data = response.getData();
                                    String json = Constants.GSON.toJson(data);
                                    if (json != null && !json.isEmpty()) {
                                        // Parsing errors are swallowed and end at the generic
                                        // failure, so the caller never receives a half-parsed
                                        // RegisterProductResponse.
                                        try {
                                            Type t = new TypeToken<RegisterProductResponse>() {
                                            }.getType();
                                            RegisterProductResponse object = Constants.GSON.fromJson(json, t);
                                            if (object != null) {
                                                callbackSuccess(callBack, object);
                                                return;
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    break;

                                default:
                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    break onResponse;
                            }
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });

    }

    /**
     * Submits the onboarding package. The transaction code comes from the caller, so the same
     * request body can be sent under different operations; the device id is added here and not
     * taken from the caller.
     */
    public void submitPackage(String netSuitCustomerId, String phoneNumber, String socialId, boolean isUseDraftData, String tranCode, final Callback<OnboardStepData> callBack) {
        String deviceId = MOVIMemberApp.getInstance().getDeviceId_2();
        SubmitPackageRequest requestData = new SubmitPackageRequest(netSuitCustomerId, phoneNumber, socialId, deviceId, isUseDraftData);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(tranCode, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse: {
                        if (response != null) {
                            switch (response.getErrorCode()) {
                                case SUCCESS:
                                    Object data = response.getData();
                                    String json = Constants.GSON.toJson(data);
                                    if (json != null && !json.isEmpty()) {
                                        OnboardStepData object = Constants.GSON.fromJson(json, OnboardStepData.class);
                                        if (object != null) {
                                            callbackSuccess(callBack, object);
                                            return;
                                        }
                                    }
                                    break;

                                default:
                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    break onResponse;
                            }
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });

    }

    /**
     * Uploads one onboarding document described by type, file and document type. The reply holds
     * the stored asset; getBiometrics later reads getAssetUrl() from UploadDocument objects.
     */
    public void uploadDocumentOnboard(String type, String assetFile, String documentType, final Callback<UploadDocument> callBack) {
        UploadDocumentOnboardRequest requestData = new UploadDocumentOnboardRequest(type, assetFile, documentType);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(UPLOAD_DOCUMENT, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse: {
                        if (response != null) {
                            switch (response.getErrorCode()) {
                                case SUCCESS:
                                    Object data = response.getData();
                                    String json = Constants.GSON.toJson(data);
                                    if (json != null && !json.isEmpty()) {
                                        Type typeToken = new TypeToken<UploadDocument>() {
                                        }.getType();
                                        UploadDocument uploadDocument = Constants.GSON.fromJson(json, typeToken);
                                        if (uploadDocument != null) {
                                            callbackSuccess(callBack, uploadDocument);
                                            return;
                                        }
                                    }
                                    break;

                                default:
                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    break onResponse;
                            }
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });

    }

    /**
     * Starts an eKYC transaction for this device and returns its transaction code. getOCRData,
     * getEKYCAction, getCompareImage and getBiometrics all take that code, so this call must come
     * first in the flow.
     */
    public void getTransactionCode(final Callback<String> callBack) {
        String deviceId = MOVIMemberApp.getInstance().getDeviceId_2();
        GetTransactionCodeRequest requestData = new GetTransactionCodeRequest(deviceId);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(GET_EKYC_TRANSACTION, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse: {
                        if (response != null) {
                            switch (response.getErrorCode()) {
                                case SUCCESS:
                                    Object data = response.getData();
                                    // An explicit null check on data. The nested checks below also
                                    // need the transactionCode key to be present before success is
                                    // reported.
                                    if (data != null) {
                                        String json = Constants.GSON.toJson(data);
                                        if (json != null && !json.isEmpty()) {
                                            try {
                                                Type type = new TypeToken<JsonObject>() {
                                                }.getType();
                                                JsonObject jsonObject = Constants.GSON.fromJson(json, type);
                                                if (jsonObject != null) {
                                                    JsonElement jsonTransactionCode = jsonObject.get(TRANSACTION_CODE);
                                                    if (jsonTransactionCode != null) {
                                                        // getAsString accepts both a string and a number
                                                        // value, so a numeric code from the server arrives
                                                        // as its text, e.g. 12345 becomes "12345".
                                                        String transactionCode = jsonTransactionCode.getAsString();
                                                        callbackSuccess(callBack, transactionCode);
                                                        return;
                                                    }
                                                }
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                        }
                                    }
                                    break;

                                default:
                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    break onResponse;
                            }
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });

    }

    /**
     * Sends the ID card images for OCR and passes the whole gateway response, not just its data,
     * to the caller on success. Each outcome except the 01 and 03 codes is also recorded through
     * MoviFirebaseFirestoreService together with the request JSON and social id.
     */
    public void getOCRData(String transactionCode, String frontImage, String backImage, String socialId, String phoneNumber, final Callback<MobileGatewayResponse<Object>> callBack) {
        OCRDataRequest requestData = new OCRDataRequest(transactionCode, frontImage, backImage, socialId, phoneNumber);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        // The activity is captured when the call is made, not when the reply arrives, so the
        // Firestore record is tied to the screen that started the request even if the user has
        // moved on.
        BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
        // The request model is serialized a second time as text so that the exact request sent can
        // be stored with each Firestore record.
        final String request = Constants.GSON.toJson(requestData);
        MobileGatewayBaseRequest baseRequest = new MobileGatewayBaseRequest(EKYC_OCR, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(baseRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(response -> {
                    onResponse:
                    {
                        if (response != null) {
                            switch (response.getErrorCode()) {
                                case SUCCESS:
                                    //insert data FB for monitor
                                    MoviFirebaseFirestoreService.getInstance().addOCRToFirebaseFireStore(activity, request, Constants.GSON.toJson(response), socialId);

                                    callbackSuccess(callBack, response);
                                    return;
                                // These two codes are reported with the code as the cause and
                                // return without writing a Firestore record, unlike the default
                                // branch below.
                                case ERROR_MOBILE_GATE_WAY_01:
                                case ERROR_MOBILE_GATE_WAY_03:
                                    callbackFailed(callBack, new Throwable(response.getMessages(), new Throwable(response.getErrorCode())));
                                    return;
                                default:
                                    //insert data from FB monitor
                                    MoviFirebaseFirestoreService.getInstance().addOCRToFirebaseFireStore(activity, request, response.getMessages(), socialId);

                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    return;

                            }
                        }

                        //insert data from FB monitor
                        final String responseJson = Constants.GSON.toJson(response);
                        // Reached only when the response is null. Gson writes it as the text
                        // "null", which is what gets recorded.
                        MoviFirebaseFirestoreService.getInstance().addOCRToFirebaseFireStore(activity, request, responseJson, socialId);

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }

                }, e -> {
                    //insert data from FB monitor
                    MoviFirebaseFirestoreService.getInstance().addOCRToFirebaseFireStore(activity, request, e.getMessage(), socialId);

                    callbackFailed(callBack, e);
                });

    }

    /**
     * Sends one onboarding step with a body and transaction code chosen by the caller. Three
     * outcomes are distinguished: success returns OnboardStepData, ERROR_SYSTEM carries the code
     * as cause, and ERROR_VALIDATE carries the field errors as JSON text.
     */
    public void submitOnboardStepData(JsonObject bodyRequest, String tranCode, final Callback<OnboardStepData> callBack) {
        MobileGatewayBaseRequest baseRequest = new MobileGatewayBaseRequest(tranCode, bodyRequest);
        ApiService.getMobileGatewayAPI().transactionAction(baseRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(response -> {
                    onResponse:
                    {
                        if (response != null) {
                            switch (response.getErrorCode()) {
                                case SUCCESS:
                                    // Unlike most handlers, a parse error here is reported with
                                    // the exception message right away instead of falling to the
                                    // generic failure.
                                    try {
                                        Object data = response.getData();
                                        String json = Constants.GSON.toJson(data);
                                        if (json != null && !json.isEmpty()) {
                                            OnboardStepData object = Constants.GSON.fromJson(json, OnboardStepData.class);
                                            if (object != null) {
                                                callbackSuccess(callBack, object);
                                                return;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        callbackFailed(callBack, new Throwable(e.getMessage()));
                                        return;
                                    }

                                    break;

                                case ERROR_SYSTEM:
                                    callbackFailed(callBack, new Throwable(response.getMessages(), new Throwable(response.getErrorCode())));
                                    return;

                                // A validation reply's data is expected to hold an errors object.
                                // If that object is missing, the case breaks and the generic
                                // message is reported.
                                case ERROR_VALIDATE:
                                    try {
                                        Object data = response.getData();
                                        String json = Constants.GSON.toJson(data);
                                        if (json != null && !json.isEmpty()) {
                                            JsonObject object = Constants.GSON.fromJson(json, JsonObject.class);
                                            if (object != null) {
                                                // getAsJsonObject returns null when the key is
                                                // absent but throws ClassCastException when the
                                                // value is not an object. The catch below turns that
                                                // into a failure with the exception message.
                                                JsonObject errors = object.getAsJsonObject(ERRORS);
                                                if (errors != null) {
                                                    json = Constants.GSON.toJson(errors);
                                                    // The errors object is sent as JSON text in the
                                                    // failure message, with "402" as the cause's
                                                    // message. For example, errors {"phone":"invalid"}
                                                    // gives message {"phone":"invalid"}, which the
                                                    // caller can parse to mark each field.
                                                    callbackFailed(callBack, new Throwable(json, new Throwable(response.getErrorCode())));
                                                    return;
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        callbackFailed(callBack, new Throwable(ex.getMessage()));
                                        return;
                                    }
                                    break;

                                default:
                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    break onResponse;
                            }
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });
    }

    /**
     * Submits an onboarding OTP. The caller receives the full response on success so it can tell a
     * real success from an OTP validation error, since both go through onSuccess.
     */
    public void submitOnboardOTP(JsonObject bodyRequest, String tranCode, final Callback<MobileGatewayResponse<Object>> callBack) {
        MobileGatewayBaseRequest baseRequest = new MobileGatewayBaseRequest(tranCode, bodyRequest);
        ApiService.getMobileGatewayAPI().transactionAction(baseRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(response -> {
                    onResponse:
                    {
                        if (response != null) {
                            switch (response.getErrorCode()) {
                                case SUCCESS://Thanh cong
                                case ERROR_OTP_VALIDATE:
                                    callbackSuccess(callBack, response);
                                    return;

                                case ERROR_SYSTEM://Loi He Thong
                                // System and B2B errors all keep their code as the cause's
                                // message, so the caller can branch on the exact code while
                                // showing the server text.
                                case ERROR_B2B_04:
                                case ERROR_B2B_05:
                                case ERROR_B2B_06:
                                    callbackFailed(callBack, new Throwable(response.getMessages(), new Throwable(response.getErrorCode())));
                                    return;

                                // Field errors are extracted the same way as in
                                // submitOnboardStepData: the errors object as JSON text with the
                                // code as the cause.
                                case ERROR_VALIDATE:
                                    try {
                                        Object data = response.getData();
                                        String json = Constants.GSON.toJson(data);
                                        if (json != null && !json.isEmpty()) {
                                            JsonObject object = Constants.GSON.fromJson(json, JsonObject.class);
                                            if (object != null) {
                                                JsonObject errors = object.getAsJsonObject(ERRORS);
                                                if (errors != null) {
                                                    json = Constants.GSON.toJson(errors);
                                                    callbackFailed(callBack, new Throwable(json, new Throwable(response.getErrorCode())));
                                                    return;
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        callbackFailed(callBack, new Throwable(ex.getMessage()));
                                        return;
                                    }
                                    break;

                                default:
                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    break onResponse;
                            }
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });
    }

    /**
     * Resends the onboarding OTP. Only SUCCESS and ERROR_OTP_VALIDATE count as success and both
     * pass the raw response on; every other code is a plain failure with no code attached.
     */
    public void resendOnboardOTP(JsonObject bodyRequest, String tranCode, final Callback<MobileGatewayResponse<Object>> callBack) {
        MobileGatewayBaseRequest baseRequest = new MobileGatewayBaseRequest(tranCode, bodyRequest);
        ApiService.getMobileGatewayAPI().transactionAction(baseRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse:
                    {
                        if (response != null) {
                            switch (response.getErrorCode()) {
                                case SUCCESS://Thanh cong
                                case ERROR_OTP_VALIDATE:
                                    callbackSuccess(callBack, response);
                                    return;

                                default:
                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    break onResponse;
                            }
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });
    }

    /**
     * Loads the eKYC actions for a transaction. The result is an Actions object; getBiometrics
     * later takes a single Action and sends it back to the gateway.
     */
    public void getEKYCAction(String transactionCode, final Callback<Actions> callBack) {
        GetActionRequest requestData = new GetActionRequest(transactionCode);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(GET_EKYC_ACTION, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse:
                    {
                        if (response != null) {
                            switch (response.getErrorCode()) {
                                case SUCCESS:
                                    Object data = response.getData();
                                    String json = Constants.GSON.toJson(data);
                                    if (json != null && !json.isEmpty()) {
                                        try {
                                            Type type = new TypeToken<Actions>() {
                                            }.getType();
                                            Actions object = Constants.GSON.fromJson(json, type);
                                            if (object != null) {
                                                callbackSuccess(callBack, object);
                                                return;
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    break;

                                default:
                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    break onResponse;
                            }
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });

    }

    /**
     * Compares the portrait photo with the front of the ID card and returns the similarity score
     * as a Double. The score is read from the result key of the data. Every outcome writes a
     * face-compare record to Firestore with the request JSON and social id.
     */
    public void getCompareImage(String transactionCode, String personalPortraitPhotoUrl, String frontSocialIdPhotoUrl, String socialId, String phoneNumber, final Callback<Double> callBack) {
        // The boolean argument is fixed to true for every comparison made through this method.
        FaceRecognitionRequest requestData = new FaceRecognitionRequest(transactionCode, personalPortraitPhotoUrl, frontSocialIdPhotoUrl, true, socialId, phoneNumber);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
        final String request = Constants.GSON.toJson(requestData);
        MobileGatewayBaseRequest baseRequest = new MobileGatewayBaseRequest(EKYC_COMPARE_IMAGE, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(baseRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(response -> {
                    onResponse:
                    {
                        if (response != null) {
                            switch (response.getErrorCode()) {
                                case SUCCESS:
                                    Object data = response.getData();
                                    final String json = Constants.GSON.toJson(data);
                                    if (json != null && !json.isEmpty()) {
                                        try {
                                            Type type = new TypeToken<JsonObject>() {
                                            }.getType();
                                            JsonObject jsonObj = Constants.GSON.fromJson(json, type);
                                            if (jsonObj != null) {
                                                // If the result key is missing, nothing is recorded
                                                // here. The case breaks and the fallback below
                                                // records the full response and reports the generic
                                                // failure.
                                                JsonElement similarity = jsonObj.get(RESULT);
                                                if (similarity != null) {
                                                    final String responseJson = Constants.GSON.toJson(response);

                                                    //insert data FB for monitor
                                                    MoviFirebaseFirestoreService.getInstance().addFaceCompareToFirebaseFireStore(activity, request, responseJson, socialId);

                                                    // getAsDouble accepts a number or a numeric string,
                                                    // so 0.93 and "0.93" both give 0.93. The Firestore
                                                    // record is written before this conversion, so a
                                                    // non-numeric result is recorded as a success, then
                                                    // caught, then recorded again by the fallback.
                                                    double value = similarity.getAsDouble();
                                                    callbackSuccess(callBack, value);
                                                    return;
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    break;

                                // Unlike getOCRData, these codes are recorded in Firestore
                                // (message text only) before the failure is reported with the code
                                // as its cause.
                                case ERROR_MOBILE_GATE_WAY_01:
                                case ERROR_MOBILE_GATE_WAY_03:
                                    //insert data from FB monitor
                                    MoviFirebaseFirestoreService.getInstance().addFaceCompareToFirebaseFireStore(activity, request, response.getMessages(), socialId);
                                    callbackFailed(callBack, new Throwable(response.getMessages(), new Throwable(response.getErrorCode())));
                                    return;

                                default:
                                    //insert data from FB monitor
                                    MoviFirebaseFirestoreService.getInstance().addFaceCompareToFirebaseFireStore(activity, request, response.getMessages(), socialId);
                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    break onResponse;
                            }
                        }

                        //insert data from FB monitor
                        final String responseJson = Constants.GSON.toJson(response);
                        MoviFirebaseFirestoreService.getInstance().addFaceCompareToFirebaseFireStore(activity, request, responseJson, socialId);
                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }

                }, e -> {

                    //insert data from FB monitor
                    MoviFirebaseFirestoreService.getInstance().addFaceCompareToFirebaseFireStore(activity, request, e.getMessage(), socialId);
                    callbackFailed(callBack, e);
                });
    }

    /**
     * Sends the portrait and the captured liveness photos for a biometric check and returns the
     * raw data object. The photo list must not be null, because size() is called on it before any
     * request is built.
     */
    public void getBiometrics(String transactionCode, Action action, String personalPortraitPhotoUrl, List<UploadDocument> biometricsPhotoUrls, String socialId, String phoneNumber, final Callback<JsonObject> callBack) {
        List<BiometricsPhotosRequest> biometricsPhotos = new ArrayList<BiometricsPhotosRequest>();
        // The portrait is always photo 1 and the captured photos follow from 2. With two uploaded
        // photos the request lists indices 1, 2 and 3, in the list's order.
        biometricsPhotos.add(new BiometricsPhotosRequest(1, personalPortraitPhotoUrl));
        for (int i = 0; i < biometricsPhotoUrls.size(); i++) {
            BiometricsPhotosRequest document = new BiometricsPhotosRequest(i + 2, biometricsPhotoUrls.get(i).getAssetUrl());
            biometricsPhotos.add(document);
        }

        // The action and the photo list are converted with AppUtils before they go into the
        // request. The portrait URL is sent both on its own and as entry 1 of the photo list.
        BiometricsRequest requestData = new BiometricsRequest(transactionCode, AppUtils.convertObjToString(action), personalPortraitPhotoUrl, AppUtils.convertListObjToString(biometricsPhotos), socialId, phoneNumber);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
        // Here the logged request text is built from the JsonObject and not from the request model
        // as in the OCR and compare methods; both come from the same requestData.
        final String request = Constants.GSON.toJson(requestObject);
        MobileGatewayBaseRequest baseRequest = new MobileGatewayBaseRequest(EKYC_BIOMETRIC, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(baseRequest)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(response -> {
                    onResponse:
                    {
                        if (response != null) {
                            switch (response.getErrorCode()) {
                                case SUCCESS:
                                    Object data = response.getData();
                                    final String json = Constants.GSON.toJson(data);
                                    if (json != null && !json.isEmpty()) {
                                        try {
                                            Type type = new TypeToken<JsonObject>() {
                                            }.getType();
                                            JsonObject jsonObj = Constants.GSON.fromJson(json, type);
                                            // Success needs only a parseable data object; no field
                                            // is checked, so the caller must validate the content.
                                            // The liveness record is written before the callback.
                                            if (jsonObj != null) {
                                                final String responseJson = Constants.GSON.toJson(response);

                                                //insert data FB for monitor
                                                MoviFirebaseFirestoreService.getInstance().addLiveNessToFirebaseFireStore(activity, request, responseJson, socialId);

                                                callbackSuccess(callBack, jsonObj);
                                                return;
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    break;

                                case ERROR_MOBILE_GATE_WAY_01:
                                case ERROR_MOBILE_GATE_WAY_03:
                                    //insert data from FB monitor
                                    MoviFirebaseFirestoreService.getInstance().addLiveNessToFirebaseFireStore(activity, request, response.getMessages(), socialId);
                                    callbackFailed(callBack, new Throwable(response.getMessages(), new Throwable(response.getErrorCode())));
                                    return;

                                default:
                                    //insert data from FB monitor
                                    MoviFirebaseFirestoreService.getInstance().addLiveNessToFirebaseFireStore(activity, request, response.getMessages(), socialId);
                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    break onResponse;
                            }
                        }

                        //insert data from FB monitor
                        final String responseJson = Constants.GSON.toJson(response);
                        MoviFirebaseFirestoreService.getInstance().addLiveNessToFirebaseFireStore(activity, request, responseJson, socialId);
                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }

                }, e -> {

                    //insert data from FB monitor
                    MoviFirebaseFirestoreService.getInstance().addLiveNessToFirebaseFireStore(activity, request, e.getMessage(), socialId);
                    callbackFailed(callBack, e);
                });
    }

    /**
     * Loads the province list for selection items. It sends GET_ONLY_PROVINCES, not GET_PROVINCES,
     * and reads the array under the result key.
     */
    public void getProvinces(final Callback<List<SelectItem>> callBack) {
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(GET_ONLY_PROVINCES, new JsonObject());
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse: {
                        if (response != null && response.getErrorCode().equals(SUCCESS)) {
                            Object data = response.getData();
                            if (data != null) {
                                try {
                                    String json = Constants.GSON.toJson(data);
                                    if (json != null) {
                                        Type type = new TypeToken<JsonObject>() {
                                        }.getType();
                                        JsonObject jsonObject = Constants.GSON.fromJson(json, type);
                                        if (jsonObject != null) {
                                            // If the result key is missing, jsonResult is null and
                                            // getAsJsonArray throws NullPointerException. The
                                            // catch swallows it and the generic failure is
                                            // reported, not the server message.
                                            JsonElement jsonResult = jsonObject.get(RESULT);

                                            JsonArray jsonArray = jsonResult.getAsJsonArray();
                                            if (jsonArray != null) {
                                                type = new TypeToken<List<SelectItem>>() {
                                                }.getType();
                                                // An empty array gives an empty list, which is
                                                // reported as success; only a null list from Gson
                                                // falls through.
                                                List<SelectItem> list = Constants.GSON.fromJson(jsonArray, type);
                                                if (list != null) {
                                                    callbackSuccess(callBack, list);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        } else if (response != null) {
                            callbackFailed(callBack, new Throwable(response.getMessages()));
                            break onResponse;
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }
                }, e -> callbackFailed(callBack, e));

    }

    /**
     * Searches master data with a request body built entirely by the caller; the reply is parsed
     * exactly as in getProvinces, from the result array into selection items.
     */
    public void searchMasterData(JsonObject jsonObject, final Callback<List<SelectItem>> callBack) {
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(SEARCH_MASTER_DATA, jsonObject);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse: {
                        if (response != null && response.getErrorCode().equals(SUCCESS)) {
                            Object data = response.getData();
                            if (data != null) {
                                try {
                                    String json = Constants.GSON.toJson(data);
                                    if (json != null) {
                                        Type type = new TypeToken<JsonObject>() {
                                        }.getType();
                                        JsonObject jsonObj = Constants.GSON.fromJson(json, type);
                                        if (jsonObj != null) {
                                            JsonElement jsonResult = jsonObj.get(RESULT);

                                            JsonArray jsonArray = jsonResult.getAsJsonArray();
                                            if (jsonArray != null) {
                                                type = new TypeToken<List<SelectItem>>() {
                                                }.getType();
                                                List<SelectItem> list = Constants.GSON.fromJson(jsonArray, type);
                                                if (list != null) {
                                                    callbackSuccess(callBack, list);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                        } else if (response != null) {
                            callbackFailed(callBack, new Throwable(response.getMessages()));
                            break onResponse;
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }
                }, e -> callbackFailed(callBack, e));
    }

    /**
     * Loads banks for whichever list the caller's code selects (GET_LIST_BANK or
     * GET_LIST_BANK_CASH). The array is read from the banks key instead of result.
     */
    public void getListBank(String tranCode, final Callback<List<BankModel>> callBack) {
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(tranCode, new JsonObject());
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse: {
                        if (response != null && response.getErrorCode().equals(SUCCESS)) {
                            Object data = response.getData();
                            if (data != null) {
                                try {
                                    String json = Constants.GSON.toJson(data);
                                    if (json != null) {
                                        Type type = new TypeToken<JsonObject>() {
                                        }.getType();
                                        JsonObject jsonObject = Constants.GSON.fromJson(json, type);
                                        if (jsonObject != null) {
                                            JsonElement jsonResult = jsonObject.get(BANKS);

                                            // A reply without a banks key ends in the same caught
                                            // NullPointerException and the generic failure as in
                                            // getProvinces.
                                            JsonArray jsonArray = jsonResult.getAsJsonArray();
                                            if (jsonArray != null) {
                                                type = new TypeToken<List<BankModel>>() {
                                                }.getType();
                                                List<BankModel> list = Constants.GSON.fromJson(jsonArray, type);
                                                if (list != null) {
                                                    callbackSuccess(callBack, list);
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else if (response != null) {
                            callbackFailed(callBack, new Throwable(response.getMessages()));
                            break onResponse;
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }
                }, e -> callbackFailed(callBack, e));
    }

    /**
     * Sends the same ONBOARD_CHECK_STATUS request as getRegisterProduct but returns the data as a
     * raw JsonObject, and it reports ERROR_SYSTEM with the code as the cause.
     */
    public void checkOnboardStatus(String netSuitCustomerId, String phoneNumber, String socialId, final Callback<JsonObject> callBack) {
        String deviceId = MOVIMemberApp.getInstance().getDeviceId_2();
        OnboardProcessRequest requestData = new OnboardProcessRequest("vi", netSuitCustomerId, deviceId, phoneNumber, socialId);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(ONBOARD_CHECK_STATUS, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse: {
                        if (response != null) {
                            switch (response.getErrorCode()) {
                                case SUCCESS:
                                    Object data = response.getData();
                                    String json = Constants.GSON.toJson(data);
                                    if (json != null && !json.isEmpty()) {
                                        try {
                                            Type type = new TypeToken<JsonObject>() {
                                            }.getType();
                                            JsonObject jsonObj = Constants.GSON.fromJson(json, type);
                                            if (jsonObj != null) {
                                                callbackSuccess(callBack, jsonObj);
                                                return;
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    break;

                                case ERROR_SYSTEM:
                                    callbackFailed(callBack, new Throwable(response.getMessages(), new Throwable(response.getErrorCode())));
                                    return;

                                default:
                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    break onResponse;
                            }
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });

    }

    /**
     * Registers the stored FCM token with the gateway for the given customer and saves the
     * returned registration id. The callback is not called when the method returns early, so
     * callers must not wait on it for those cases.
     */
    public void pushNotificationRegister(String customerId, final Callback<Void> callBack) {
        //get token FCM
        final String fcmToken = MOVIMemberApp.getInstance().getFCMTokenFromPreferenceService();
        // With no FCM token stored there is nothing to register, so the method returns before any
        // request is built.
        if (TextUtils.isEmpty(fcmToken))
            return;

        boolean isRenewToken = MOVIMemberApp.getInstance().getRenewFCMTokenFromPreferenceService();
        String existingRegistrationId = MOVIMemberApp.getInstance().getRegistrationIdFromPreferenceService();


        //skip when already registered and the token was not renewed
        if (!isRenewToken && !TextUtils.isEmpty(existingRegistrationId)) {
            // Registration is repeated only when the renew flag is set or no registration id has
            // been saved yet.
            return;
        }

        //customer id may be sent as a double, keep its integer form when it parses
        int customerIdInt = 0;
        // Normalises ids that arrive in floating-point form: "123.0" becomes 123, and "12.7" is
        // truncated to 12. Text that does not parse, including null, throws and is ignored,
        // leaving 0. A value beyond the int range is clamped by the cast, so "3000000000" becomes
        // 2147483647.
        try {
            customerIdInt = (int) Double.parseDouble(customerId);
        } catch (Exception e) {

        }
        // A result of 0 means "use the original text", so "abc" is sent as "abc" and "0" stays
        // "0", while "123.0" is sent as "123".
        final String customerIdStr = customerIdInt != 0 ? String.valueOf(customerIdInt) : customerId;


        // GCM is sent as the platform type of the push token.
        PushNotificationRequest requestData = new PushNotificationRequest(GCM, fcmToken, customerIdStr);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(PUSH_NOTIFICATION_REGISTER, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {

                    onResponse:
                    {
                        if (response != null) {
                            switch (response.getErrorCode()) {
                                case SUCCESS:
                                    Object data = response.getData();
                                    String json = Constants.GSON.toJson(data);
                                    if (json != null && !json.isEmpty()) {
                                        try {
                                            Type type = new TypeToken<JsonObject>() {
                                            }.getType();
                                            JsonObject jsonObj = Constants.GSON.fromJson(json, type);
                                            if (jsonObj != null) {
                                                // The id key holds the registration id. Storing it
                                                // is what later lets unregisterPushNotification send
                                                // a request, and what makes the next call skip
                                                // registration unless the token was renewed.
                                                JsonElement registrationId = jsonObj.get(ID);
                                                if (registrationId != null) {
                                                    String newRegistrationId = registrationId.getAsString();
                                                    MOVIMemberApp.getInstance().setRegistrationIdFromPreferenceService(newRegistrationId);

                                                    callbackSuccess(callBack, null);
                                                    return;
                                                }
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    break;

                                default:
                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    break onResponse;
                            }
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });
    }

    /**
     * Fire-and-forget wrapper used after login. Success is ignored and failures are only printed,
     * so a failed registration never reaches the login flow.
     */
    public void registerPushNotification(String customerId) {
        pushNotificationRegister(customerId, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {

            }

            @Override
            public void onFailed(Throwable e) {
                e.printStackTrace();
            }
        });

    }

    /**
     * Checks whether a customer with this social id can register. Already registered account or
     * device codes are reported with the code as the cause, as in customerLogin, and other
     * successes return the raw data object.
     */
    public void verifyCustomer(String socialId, final Callback<JsonObject> callBack) {
        VerifyCustomerRequest requestData = new VerifyCustomerRequest(socialId);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(VERIFY_CUSTOMER, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse: {
                        if (response != null) {
                            switch (response.getErrorCode()) {
                                case SUCCESS:
                                    Object data = response.getData();
                                    String json = Constants.GSON.toJson(data);
                                    if (json != null && !json.isEmpty()) {
                                        try {
                                            Type type = new TypeToken<JsonObject>() {
                                            }.getType();
                                            JsonObject jsonObj = Constants.GSON.fromJson(json, type);
                                            if (jsonObj != null) {
                                                callbackSuccess(callBack, jsonObj);
                                                return;
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    break;

                                case ERROR_REGISTERED_ACCOUNT:
                                case ERROR_REGISTERED_DEVICE:
                                    callbackFailed(callBack, new Throwable(response.getMessages(), new Throwable(response.getErrorCode())));
                                    break onResponse;

                                default:
                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    break onResponse;
                            }
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });
    }

    /**
     * Checks a password reset token. Unlike the other handlers, a SUCCESS reply always calls
     * onSuccess, even when the data parses to null. A parse exception becomes a failure with the
     * exception message.
     */
    public void checkTokenResetPass(final String token, final Callback<CheckTokenResponse> callBack) {
        CheckTokenResetPassRequest requestData = new CheckTokenResetPassRequest(token);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(CHECK_TOKEN_RESET_PASS, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onReponse: {
                        if (response != null) {
                            switch (response.getErrorCode()) {
                                case SUCCESS:
                                    try {
                                        //parse data
                                        String json = Constants.GSON.toJson(response.getData());
                                        Type objectType = new TypeToken<CheckTokenResponse>() {
                                        }.getType();

                                        //callBack
                                        CheckTokenResponse object = Constants.GSON.fromJson(json, objectType);
                                        // Gson turns a null data, written as "null", into a null
                                        // object, so the caller can receive null as a successful
                                        // result here.
                                        callbackSuccess(callBack, object);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        callbackFailed(callBack, new Throwable(ex.getMessage()));
                                    }
                                    break;

                                default:
                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    break onReponse;
                            }

                            // Any non-null response has already been reported in the switch, so
                            // this return skips the generic failure below. Only a null response
                            // reaches it.
                            return;
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));

                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });

    }

    /**
     * Checks the status of a submitted form of a given type on this device; the device id is added
     * from MOVIMemberApp.
     */
    public void checkFormStatus(final String formId, final String formType, final Callback<FormStatusResponse> callBack) {
        String deviceId = MOVIMemberApp.getInstance().getDeviceId_2();
        CheckFormStatusRequest requestData = new CheckFormStatusRequest(formId, formType, deviceId);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(FORM_STATUS_CHECK, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onReponse: {
                        if (response != null) {
                            switch (response.getErrorCode()) {
                                case SUCCESS:
                                    Object data = response.getData();
                                    String json = Constants.GSON.toJson(data);
                                    if (json != null && !json.isEmpty()) {
                                        try {
                                            Type type = new TypeToken<FormStatusResponse>() {
                                            }.getType();
                                            FormStatusResponse object = Constants.GSON.fromJson(json, type);
                                            if (object != null) {
                                                callbackSuccess(callBack, object);
                                                return;
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    break;

                                default:
                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    break onReponse;
                            }
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));

                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });

    }

    /**
     * Fetches the province-to-store mapping. It takes no arguments, so it sends an empty body and
     * parses the data into GetProvinceStoreIdResponse.
     */
    public void getProvinceStoreId(final Callback<GetProvinceStoreIdResponse> callBack) {
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(GET_PROVINCE_STORE_ID, new JsonObject());
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onReponse: {
                        if (response != null) {
                            switch (response.getErrorCode()) {
                                case SUCCESS:
                                    Object data = response.getData();
                                    String json = Constants.GSON.toJson(data);
                                    if (json != null && !json.isEmpty()) {
                                        try {
                                            Type type = new TypeToken<GetProvinceStoreIdResponse>() {
                                            }.getType();
                                            GetProvinceStoreIdResponse object = Constants.GSON.fromJson(json, type);
                                            if (object != null) {
                                                callbackSuccess(callBack, object);
                                                return;
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    break;

                                default:
                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    break onReponse;
                            }
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));

                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });

    }

    /**
     * Loads notification history for a customer from the given time. The customer id is normalised
     * as in pushNotificationRegister and sent with a "member:" prefix, and only entries with a
     * non-empty GCM value are returned.
     */
    public void getNotifications(String customerId, String time, final Callback<List<MoviNotificationHistory>> callBack) {
        int id;
        try {
            id = (int) Double.parseDouble(customerId);
        } catch (Exception ex) {
            id = 0;
        }
        // For example, "42.0" becomes "42", while "abc" or "0" is kept as given because the parsed
        // value is 0.
        customerId = 0 == id ? customerId : "" + id;

        // The gateway identifies the recipient as "member:" plus the id, e.g. "member:42".
        String customerStr = "member:" + customerId;
        GetNotificationsRequest requestData = new GetNotificationsRequest(customerStr, time);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(GET_NOTIFICATIONS, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse:
                    {
                        if (response != null) {
                            switch (response.getErrorCode()) {
                                case SUCCESS:
                                    Object data = response.getData();
                                    String json = Constants.GSON.toJson(data);
                                    if (json != null && !json.isEmpty()) {
                                        try {
                                            Type type = new TypeToken<JsonObject>() {
                                            }.getType();
                                            JsonObject jsonObj = Constants.GSON.fromJson(json, type);
                                            // has() is checked first, so a reply without result
                                            // falls to the generic failure. A result that is not
                                            // an array makes getAsJsonArray throw; the outer catch
                                            // swallows that and the generic failure follows.
                                            if (jsonObj != null && jsonObj.has(RESULT)) {
                                                JsonArray jsonResult = jsonObj.getAsJsonArray(RESULT);
                                                List<MoviNotificationHistory> result = new ArrayList<MoviNotificationHistory>();
                                                // Each entry is parsed on its own so that one bad
                                                // entry drops only itself instead of failing the
                                                // whole list.
                                                for (JsonElement item : jsonResult) {
                                                    MoviNotificationHistory notificationHistory = null;
                                                    try {
                                                        Type t = new TypeToken<MoviNotificationHistory>() {
                                                        }.getType();
                                                        notificationHistory = Constants.GSON.fromJson(item, t);
                                                    } catch (Exception ex) {
                                                        //items that can't be parsed are skipped
                                                    }
                                                    // Entries with a null or empty GCM value are left
                                                    // out, so the list passed on can be shorter than the
                                                    // server's array.
                                                    if (notificationHistory != null && notificationHistory.getGCM() != null && !notificationHistory.getGCM().isEmpty()) {
                                                        result.add(notificationHistory);
                                                    }
                                                }

                                                // An empty result array, or one where every entry
                                                // was filtered out, still succeeds with an empty
                                                // list.
                                                callbackSuccess(callBack, result);
                                                return;
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }

                                    }
                                    break;

                                default:
                                    callbackFailed(callBack, new Throwable(response.getMessages()));
                                    break onResponse;
                            }
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));

                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });

    }

    /**
     * Sends a target image for face recognition within a transaction. Only the error code matters:
     * SUCCESS reports a null Void result, and any other code reports the server message.
     */
    public void faceRecognition(String transactionId, String targetImage, final Callback<Void> callBack) {
        GetFaceRecognitionRequest requestData = new GetFaceRecognitionRequest(transactionId, targetImage);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(FACE_RECOGNITION, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse:
                    {
                        if (response != null) {
                            if (response.getErrorCode().equals(SUCCESS)) {
                                callbackSuccess(callBack, null);
                            } else {
                                callbackFailed(callBack, new Throwable(response.getMessages()));
                            }

                            return;
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));

                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });
    }

    /**
     * Lists CMS pages for a category. The error code is never checked, so any non-null response
     * whose data parses is passed on as success, even one with a failure code.
     */
    public void listCMSPage(int categoryId, final Callback<ListCMSPageResponse> callBack) {
        ListCMSPageRequest listCMSPageRequest = new ListCMSPageRequest(categoryId);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(listCMSPageRequest)).getAsJsonObject();
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(LIST_CMS_PAGE, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse:
                    {
                        if (response != null) {
                            Object data = response.getData();
                            String json = Constants.GSON.toJson(data);
                            if (json != null && !json.isEmpty()) {
                                try {
                                    Type type = new TypeToken<ListCMSPageResponse>() {
                                    }.getType();
                                    ListCMSPageResponse cmsPageList = Constants.GSON.fromJson(json, type);
                                    if (cmsPageList != null) {

                                        callbackSuccess(callBack, cmsPageList);
                                        return;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));

                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });
    }

    /**
     * Opens a gateway session and stores its numeric id in MOVIMemberApp. As with listCMSPage, the
     * error code is not checked; success depends only on the session-id key being present.
     */
    public void startSession(final Callback<Void> callBack) {
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(START_SESSION, new JsonObject());
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse:
                    {
                        if (response != null) {
                            Object data = response.getData();
                            String json = Constants.GSON.toJson(data);
                            if (json != null && !json.isEmpty()) {
                                try {
                                    Type type = new TypeToken<JsonObject>() {
                                    }.getType();
                                    JsonObject jsonObj = Constants.GSON.fromJson(json, type);
                                    if (jsonObj != null) {
                                        JsonElement sessionId = jsonObj.get(SESSION_ID);
                                        if (sessionId != null) {
                                            // getAsLong accepts a number or a numeric string; a
                                            // non-numeric value throws, is caught below, and ends
                                            // at the generic failure without storing anything.
                                            MOVIMemberApp.getInstance().setSessionId(sessionId.getAsLong());

                                            callbackSuccess(callBack, null);
                                            return;
                                        }


                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                            }
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));

                    }

                }, e -> {
                    callbackFailed(callBack, e);
                });

    }

    /**
     * Closes the session. The reply is not inspected, so any response, even null or one with an
     * error code, reports success; only a failed call reaches onFailed.
     */
    public void endSession(final Callback<Void> callBack) {
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(END_SESSION, new JsonObject());
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    callbackSuccess(callBack, null);

                }, e -> {
                    callbackFailed(callBack, e);
                });

    }

    /**
     * Reports a session action code to the gateway. As with endSession, every reply counts as
     * success and only a failed call is reported as a failure.
     */
    public void updateSession(int action, final Callback<Void> callBack) {
        UpdateSessionRequest requestData = new UpdateSessionRequest(action);
        JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(UPDATE_SESSION, requestObject);
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    callbackSuccess(callBack, null);

                }, e -> {
                    callbackFailed(callBack, e);
                });
    }

    /**
     * Unregisters push delivery using the stored registration id. It does nothing when none is
     * stored, ignores both the reply and any error, and does not clear the stored id here.
     */
    public void unregisterPushNotification() {
        String registrationId = MOVIMemberApp.getInstance().getRegistrationIdFromPreferenceService();
        if (registrationId != null && !registrationId.isEmpty()) {
            UnregisterPushNotificationRequest requestData = new UnregisterPushNotificationRequest(registrationId);
            JsonObject requestObject = JsonParser.parseString(Constants.GSON.toJson(requestData)).getAsJsonObject();
            MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(PUSH_NOTIFICATION_UNREGISTER, requestObject);
            ApiService.getMobileGatewayAPI().transactionAction(request)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {

                    }, e -> {
                    });
        }
    }

    /**
     * Fetches the promotion popup. It uses the same pattern as getMobileParams: only SUCCESS data
     * is parsed, other codes report the server message, and empty data reports the generic
     * failure.
     */
    public void getPopUp(final Callback<MoviPromotionBanner> callBack) {
        MobileGatewayBaseRequest request = new MobileGatewayBaseRequest(GET_POPUP, new JsonObject());
        ApiService.getMobileGatewayAPI().transactionAction(request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    onResponse: {
                        if (response != null && response.getErrorCode().equals(SUCCESS)) {
                            Object data = response.getData();
                            String json = Constants.GSON.toJson(data);
                            if (json != null && !json.isEmpty()) {
                                try {
                                    Type type = new TypeToken<MoviPromotionBanner>() {
                                    }.getType();
                                    MoviPromotionBanner object = Constants.GSON.fromJson(json, type);
                                    if (object != null) {
                                        callbackSuccess(callBack, object);
                                        return;
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else if (response != null) {
                            callbackFailed(callBack, new Throwable(response.getMessages()));
                            break onResponse;
                        }

                        callbackFailed(callBack, new Throwable(MOVIMemberApp.getInstance().getString(R.string.error_something_went_wrong)));
                    }
                }, error -> callbackFailed(callBack, error));

    }

    //=========================================================================================
    //region Private Methods

    private <T> void callbackSuccess(final Callback<T> callback, final T data) {
        // A null callback is allowed, so callers that do not need the result can pass null and the
        // reply is simply dropped.
        if (callback != null)
            callback.onSuccess(data);
    }

    /**
     * Takes the raw Callback type so it can accept callbacks of any result type; like
     * callbackSuccess it does nothing for a null callback.
     */
    private void callbackFailed(final Callback callback, final Throwable error) {
        if (callback != null)
            callback.onFailed(error);
    }
    //endregion

}
