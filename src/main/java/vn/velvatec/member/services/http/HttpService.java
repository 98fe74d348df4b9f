/*
 * Sends the app's API calls and the FPT vendor calls through two OkHttp clients, each held by its
 * own lazily created singleton. getInstance's instance has only httpClient set and
 * getInstanceFPT's has only httpClientFPT set, so sendRequest belongs on the first and
 * sendFPTRequest on the second. App calls need a bearer token read from preferences; when it is
 * empty, getMagentoToken fetches and stores one, and the call is sent again. FPT calls likewise
 * need a stored transaction code, which getTransactionCode obtains first. Each response body is
 * read once and turned into an HttpResponse or an exception for the caller's callback, which runs
 * on an OkHttp worker thread rather than the main thread.
 */
package vn.velvatec.member.services.http;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.platform.Platform;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.BuildVersion;
import vn.velvatec.member.models.FPTResponse;
import vn.velvatec.member.models.HttpResponse;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.CreateAccountActivity;
import vn.velvatec.member.ui.HomeActivity;
import vn.velvatec.member.ui.InputPhoneActivity;
import vn.velvatec.member.ui.LoginActivity;
import vn.velvatec.member.ui.LoginWithCacheActivity;
import vn.velvatec.member.ui.NewLoginActivity;
import vn.velvatec.member.ui.NewPasscodeActivity;
import vn.velvatec.member.ui.WelcomeActivity;
import vn.velvatec.member.utils.Constants;

public class HttpService {
    private final static String TAG = "HttpService";
    private final static MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Created by the first getInstance call and then reused; on this instance httpClientFPT stays
     * null, so it can only serve sendRequest.
     */
    static HttpService instance;

    public static HttpService getInstance() {
        if (instance == null) {
            instance = new HttpService();
        }
        return instance;
    }

    private OkHttpClient httpClient;

    /**
     * The general client allows 60 seconds each for reading and for connecting, twice the FPT
     * client's limits, and its logging interceptor is set to Level.NONE.
     */
    private HttpService() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        httpClient = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Created by the first getInstanceFPT call. The isLog passed then is fixed for the instance's
     * lifetime, and isLog values from later calls are ignored. On this instance httpClient stays
     * null.
     */
    static HttpService instanceFPT;

    public static HttpService getInstanceFPT(boolean isLog) {
        if (instanceFPT == null) {
            instanceFPT = new HttpService(isLog);
        }
        return instanceFPT;
    }

    private OkHttpClient httpClientFPT;

    private HttpService(boolean isLog) {
        // Each logger message goes to OkHttp's platform log. When isLog is true it is also
        // appended to a file through Utils.writeToFile on an AsyncTask thread, prefixed with the
        // local time in the pattern below, which uses 12-hour hours with no AM/PM marker.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> {
            Platform.get().log(Platform.INFO, message, null);
            if (isLog) {
                AsyncTask.execute(() -> {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS", Locale.getDefault());
                    String datetime = df.format(Calendar.getInstance().getTime());
                    Utils.writeToFile(datetime + " " + message + "\n");
                });
            }
        });
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // FPT calls allow 30 seconds each for reading and for connecting.
        httpClientFPT = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * get Magento Token
     *
     * @param callback Callback trả về token hoặc lỗi phát sinh trong quá trình request
     */

    private void getMagentoToken(final Callback<String> callback) {
        String url = Api.Magento.getTokenUrl();
        JsonObject body = new JsonObject();
        BuildVersion buildVersion = MOVIMemberApp.getInstance().getEnvironmentFromPreferenceService();
        // Both production variants log in with the production account; every other environment
        // uses the test account.
        if (buildVersion == BuildVersion.PRODUCTION || buildVersion == BuildVersion.PRODUCTION_HACK) {
            body.addProperty("username", "mobile_api");
            body.addProperty("password", "YOUR_PRODUCTION_PASSWORD");
        } else {
            body.addProperty("username", "api_user");
            body.addProperty("password", "YOUR_TEST_PASSWORD");
        }
        // customer-id stays an empty string unless the app, a current user and a non-zero user id
        // all exist; a user with id 1234 gives "1234". Each request builder below repeats this
        // rule.
        String CusId = "";
        if (MOVIMemberApp.getInstance() != null && MOVIMemberApp.getInstance().getCurrentUser() != null && MOVIMemberApp.getInstance().getCurrentUser().getId() != 0) {
            CusId = String.valueOf(MOVIMemberApp.getInstance().getCurrentUser().getId());
        }
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_JSON, body.toString());
        // The token request carries no Authorization header, because it is the call that produces
        // the token. transaction-id is a random UUID with its four dashes removed, which leaves 32
        // hex characters.
        final Request request = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("transaction-id", UUID.randomUUID().toString().replaceAll("-", ""))
                .header("customer-id", CusId)
                .header("platform-type", getPlatformType())
                .post(requestBody)
                .build();
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The connectivity check takes precedence over the exception type, so a timeout
                // while offline is reported as NetworkException. Otherwise a timeout becomes
                // CustomSocketTimeoutException and any other IOException is passed on unchanged.
                if (!MOVIMemberApp.getInstance().hasInternetConnection() && callback != null) {
                    callback.onFailed(new NetworkException());
                } else if (e instanceof SocketTimeoutException) {
                    if (callback != null) {
                        callback.onFailed(new CustomSocketTimeoutException());
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ResponseBody body = response.body();
                // A response body can be read only once, so it is read fully into a string and
                // closed before parsing.
                final String bodyStr = body.string().trim();
                body.close();
                try {
                    // The HTTP status is never checked here; the shape of the body alone decides
                    // the outcome. A JSON string such as "abc" is a primitive and yields the token
                    // abc. An object, such as an error payload, yields UnknownException. A body
                    // that cannot be parsed ends in the catch below.
                    JsonElement jsonElement = Constants.GSON.fromJson(bodyStr, JsonElement.class);
                    if (jsonElement.isJsonPrimitive()) { // Nếu là json primitive thì là thành công
                        String magentoToken = jsonElement.getAsJsonPrimitive().getAsString();
                        // The token is stored before onSuccess, so the request re-sent by
                        // sendRequest reads it from preferences and passes the empty check.
                        MOVIMemberApp.getInstance().setMagentoTokenFromPreferenceService(magentoToken);
                        if (callback != null) {
                            callback.onSuccess(magentoToken);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(new UnknownException());
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onFailed(e);
                    }
                }
            }
        });
    }

    /**
     * Gửi request tới một url, mặc định ở GET method, không có body
     *
     * @param url url endpoint api
     * @param callback mỗi callback chỉ nhận duy nhất response hoặc error, không được nhận cả hai cùng lúc, chỉ từ một trong hai trường hơn đều nhận kết quả
     */

    public void sendRequest(final String url, final HttpCallback callback) {
        // This id is created before the token check. When a token fetch is needed, the retried
        // call makes its own id, and this one is dropped.
        String transactionId = UUID.randomUUID().toString().replaceAll("-", "");
        String magentoToken = MOVIMemberApp.getInstance().getMagentoTokenFromPreferenceService();
        if (TextUtils.isEmpty(magentoToken)) { // Nếu token null thì lấy token mới, nếu thành công thì call lại api, thất bải thì trả về lỗi
            // getMagentoToken stores the new token before calling onSuccess, so the recursive call
            // finds it and goes on to send the request.
            getMagentoToken(new Callback<String>() {
                @Override
                public void onSuccess(String response) {
                    sendRequest(url, callback);
                }

                @Override
                public void onFailed(Throwable e) {
                    if (callback != null) {
                        callback.onFailed(e);
                    }
                }
            });
            // Nothing is sent on this pass; the request goes out from the token callback, so the
            // caller's callback still fires only once.
            return;
        }
        String CusId = "";
        if (MOVIMemberApp.getInstance() != null && MOVIMemberApp.getInstance().getCurrentUser() != null && MOVIMemberApp.getInstance().getCurrentUser().getId() != 0) {
            CusId = String.valueOf(MOVIMemberApp.getInstance().getCurrentUser().getId());
        }
        // No method is set on the builder, so OkHttp sends a GET without a body. The token goes
        // out as a Bearer Authorization value, and Accept-Language is fixed to Vietnamese.
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .header("Content-Type", "application/json")
                .header("transaction-id", transactionId)
                .header("iCare-Device-ID", MOVIMemberApp.getInstance().getDeviceId_2())
                .header("GUID", MOVIMemberApp.getInstance().getGUID())
                .header("DeviceId", MOVIMemberApp.getInstance().getDeviceID())
                .header("Authorization", "Bearer " + magentoToken)
                .header("Accept-Language", "vi")
                .header("customer-id", CusId)
                .header("platform-type", getPlatformType());
        // iCare-Token and App-Type are added only when an iCare token is stored; with none stored,
        // the request goes out without either header.
        String iCareToken = MOVIMemberApp.getInstance().getICareTokenFromPreferenceService();
        if (Utils.isNotEmpty(iCareToken)) {
            requestBuilder.header("iCare-Token", iCareToken);
            requestBuilder.header("App-Type", getAppType());
        }
        final Request request = requestBuilder.build();
        httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!MOVIMemberApp.getInstance().hasInternetConnection() && callback != null) {
                    callback.onFailed(new NetworkException());
                } else if (e instanceof SocketTimeoutException) {
                    if (callback != null) {
                        callback.onFailed(new CustomSocketTimeoutException());
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every HTTP status, including error codes, arrives here rather than in onFailure,
                // and handleReceiveResponse sorts it out.
                handleReceiveResponse(request, response, callback);
            }
        });
    }

    /**
     * Sends a POST with only the standard headers; it passes null for headers, so no caller
     * headers are merged.
     */
    public void sendRequest(final String url, final Object data, final HttpCallback callback) {
        sendRequest(url, data, null, callback);
    }

    /**
     * Gửi request với POST method tới một url kèm theo dữ liệu
     * //NOTE: các request POST luôn gửi kèm Content-Type và Authorization header
     *
     * @param url url endpoint api
     * @param data dữ liệu được gửi tới
     * @param headers header được gửi tới
     * @param callback mỗi callback chỉ nhận duy nhất response hoặc error, không được nhận cả hai cùng lúc, chỉ từ một trong hai trường hơn đều nhận kết quả
     */

    public void sendRequest(final String url, final Object data, final Map<String, String> headers, final HttpCallback callback) {
        String transactionId = UUID.randomUUID().toString().replaceAll("-", "");
        String magentoToken = MOVIMemberApp.getInstance().getMagentoTokenFromPreferenceService();
        if (TextUtils.isEmpty(magentoToken)) {
            getMagentoToken(new Callback<String>() { // Nếu token null thì lấy token mới, nếu thành công thì call lại api, thất bải thì trả về lỗi
                @Override
                public void onSuccess(String response) {
                    // Re-enters with the same data, headers and callback once getMagentoToken has
                    // stored the new token.
                    sendRequest(url, data, headers, callback);
                }

                @Override
                public void onFailed(Throwable e) {
                    if (callback != null) {
                        callback.onFailed(e);
                    }
                }
            });
            return;
        }
        // A null data sends an empty body with the JSON media type; otherwise data is serialized
        // with the shared Gson instance.
        String dataStr = "";
        if (data != null) {
            dataStr = Constants.GSON.toJson(data);
        }
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, dataStr);
        Request.Builder request = new Request.Builder()
                .url(url)
                .post(body);
        // headers() replaces the builder's whole header set, so it has to run before the standard
        // headers below. Those are then set with header(), which overwrites entries of the same
        // name, so a caller's Content-Type or Authorization is replaced by the standard value.
        if (headers != null) {
            request.headers(Headers.of(headers));
        }
        String CusId = "";
        if (MOVIMemberApp.getInstance() != null && MOVIMemberApp.getInstance().getCurrentUser() != null && MOVIMemberApp.getInstance().getCurrentUser().getId() != 0) {
            CusId = String.valueOf(MOVIMemberApp.getInstance().getCurrentUser().getId());
        }
        // The serialized body string is also attached to the request as its tag.
        request.header("Content-Type", "application/json")
                .header("transaction-id", transactionId)
                .header("iCare-Device-ID", MOVIMemberApp.getInstance().getDeviceId_2())
                .header("GUID", MOVIMemberApp.getInstance().getGUID())
                .header("DeviceId", MOVIMemberApp.getInstance().getDeviceID())
                .header("Authorization", "Bearer " + magentoToken)
                .header("Accept-Language", "vi")
                .header("customer-id", CusId)
                .header("platform-type", getPlatformType())
                .tag(dataStr);

        String iCareToken = MOVIMemberApp.getInstance().getICareTokenFromPreferenceService();
        if (Utils.isNotEmpty(iCareToken)) {
            request.header("iCare-Token", iCareToken);
            request.header("App-Type", getAppType());
        }
        final Request req = request.build();
        // The call goes through httpClient, which is set only on the getInstance singleton.
        httpClient.newCall(req).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!MOVIMemberApp.getInstance().hasInternetConnection() && callback != null) {
                    callback.onFailed(new NetworkException());
                } else if (e instanceof SocketTimeoutException) {
                    if (callback != null) {
                        callback.onFailed(new CustomSocketTimeoutException());
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleReceiveResponse(req, response, callback);
            }
        });
    }

    /**
     * Reads the body once, trims it and closes it. Any 2xx status yields an HttpResponse with the
     * code, "Success" and the body. For other statuses, 401 and 426 cause side effects and still
     * fall through to error parsing, while 503 fails at once with the maintenance string. A body
     * that is not a JSON object raises JSONException, which the catch passes to onFailed.
     */
    private void handleReceiveResponse(Request request, Response response, final HttpCallback callback) {
        try {
            ResponseBody responseBody = response.body();
            String bodyStr = responseBody.string().trim();
            responseBody.close();
            if (response.isSuccessful()) {
                HttpResponse httpResponse = new HttpResponse(response.code(), "Success", bodyStr);
                if (callback != null) {
                    callback.onSuccess(httpResponse);
                }
            } else {
                // A 401 clears the stored token, so the next request fetches a new one, and may
                // show a dialog. The callback still gets the error parsed below.
                if (response.code() == 401) {
                    MOVIMemberApp.getInstance().setMagentoTokenFromPreferenceService(null);
                    showInvalidTokenDialog();
                }
                // A 426 shows the maintenance dialog but, unlike 503, its body is also parsed
                // below as an ordinary error.
                if (response.code() == 426) {
                    showUnderMaintainDialog();
                }
                if (response.code() == 503) {
                    if (callback != null) {
                        callback.onFailed(new Exception(MOVIMemberApp.getInstance().getString(R.string.server_maintenance)));
                    }
                } else {
                    JSONObject jsonObject = new JSONObject(bodyStr);
                    String error = null;
                    // The error text comes from the first shape that matches.
                    // {"errors":[{"message":"A"}]} gives A. An empty errors array falls through,
                    // so {"message":"B"} gives B. {"messages":{"error":[{"message":"C"}]}} gives
                    // C. Any other object leaves error null and yields UnknownException.
                    if (jsonObject.has("errors") && jsonObject.getJSONArray("errors").length() > 0) {
                        error = jsonObject.getJSONArray("errors").getJSONObject(0).getString("message");
                    } else if (jsonObject.has("message")) {
                        error = jsonObject.getString("message");
                    } else if (jsonObject.has("messages")) {
                        error = jsonObject.getJSONObject("messages").getJSONArray("error").getJSONObject(0).getString("message");
                    }
                    if (error == null) {
                        if (callback != null) {
                            callback.onFailed(new UnknownException());
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(new Exception(error));
                        }

                    }
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailed(e);
            }
        }
    }

    /**
     * Asks the current activity to show its invalid-token dialog, except on the phone input, new
     * login, welcome and new passcode screens.
     */
    private void showDialogInvalidToken() {
        BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
        if (!(currentActivity instanceof InputPhoneActivity)
                && !(currentActivity instanceof NewLoginActivity)
                && !(currentActivity instanceof WelcomeActivity)
                && !(currentActivity instanceof NewPasscodeActivity)) {
            currentActivity.showDialogInvalidToken();
        }

    }

    /**
     * No dialog appears on the welcome, create-account and login screens. On HomeActivity it
     * appears only on the order and account tabs.
     */
    private void showInvalidTokenDialog() {
        BaseActivity currentActivity = MOVIMemberApp.getInstance().getCurrentActivity();
        if (!(currentActivity instanceof WelcomeActivity)
                && !(currentActivity instanceof CreateAccountActivity)
                && !(currentActivity instanceof LoginActivity)
                && !(currentActivity instanceof LoginWithCacheActivity)) {
            if (currentActivity instanceof HomeActivity) {
                HomeActivity act = (HomeActivity) currentActivity;
                // On other HomeActivity tabs no dialog appears, although the caller has already
                // cleared the token.
                if (act.getCurrentPosition() == HomeActivity.PAGE_ORDER || act.getCurrentPosition() == HomeActivity.PAGE_ACCOUNT) {
                    currentActivity.showInvalidTokenDialog();
                }
            } else {
                currentActivity.showInvalidTokenDialog();
            }
        }
    }

    /**
     * Delegates to the current activity; handleReceiveResponse calls it on a 426 status.
     */
    public void showUnderMaintainDialog() {
        MOVIMemberApp.getInstance().getCurrentActivity().showUnderMaintainDialog();
    }

    /**
     * Get transaction code for FPT requests.
     *
     * @param isLog     Có được log request FPT không
     * @param callback  Callback
     */

    public void getTransactionCode(boolean isLog, final Callback<String> callback) {
        // The URL is built from two fixed parts; sendFPTRequest then passes it through the
        // environment's getVendorUrl before sending.
        String url = String.format("%s/public/all/ma-giao-dich", "https://api-eid.example/api");
        // Uses the three-argument sendFPTRequest, which neither checks for a stored code nor sends
        // code_transaction, so fetching the code cannot recurse back into this method. callback is
        // called without null checks, so it must not be null.
        HttpService.getInstanceFPT(isLog).sendFPTRequest(url, "GET", new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                try {
                    FPTResponse<String> fptResponse = response.getDataObject(new TypeToken<FPTResponse<String>>() {
                    }.getType());
                    // This status is the one inside the JSON body, not the HTTP code, which
                    // handleReceiveFPTResponse has already required to be 200. On 200 the data
                    // string is stored before onSuccess, so the retry in sendFPTRequest finds it.
                    if (fptResponse.getStatus() == 200) {
                        MOVIMemberApp.getInstance().setTransactionCodeFromPreferenceService(fptResponse.getData());
                        callback.onSuccess(fptResponse.getData());
                    } else {
                        callback.onFailed(new Throwable(fptResponse.getMessage()));
                    }
                } catch (Exception e) {
                    callback.onFailed(e);
                }
            }

            @Override
            public void onFailed(final Throwable e) {
                callback.onFailed(e);
            }
        });
    }

    /**
     * Gửi request tới FPT
     *
     * @param url the {@link String} url.
     * @param data the {@link Object} body send.
     * @param method the {@link String} method get/post.
     * @param callback the {@link HttpCallback} object.
     */

    public void sendFPTRequest(final String url, final Object data, final String method, final HttpCallback callback) {
        // Works like the token step in sendRequest: with no stored transaction code it fetches one
        // with logging requested, then calls itself again, and that second pass finds the stored
        // code. callback is not null-checked on this path.
        String transactionCode = MOVIMemberApp.getInstance().getTransactionCodeFromPreferenceService();
        if (transactionCode.isEmpty()) {
            getTransactionCode(true, new Callback<String>() {
                @Override
                public void onSuccess(String result) {
                    sendFPTRequest(url, data, method, callback);
                }

                @Override
                public void onFailed(Throwable e) {
                    callback.onFailed(e);
                }
            });
        } else {
            String dataStr = "";
            if (data != null) {
                dataStr = Constants.GSON.toJson(data);
            }
            RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, dataStr);
            Request request;
            // The method string is compared case-insensitively. Any value other than POST is sent
            // as a GET without the body, and only the POST branch attaches dataStr as the tag.
            if (method.equalsIgnoreCase("POST")) {
                request = new Request.Builder()
                        .url(MOVIMemberApp.getInstance().getEnvironmentFromPreferenceService().getVendorUrl(url))
                        .header("Content-Type", "application/json")
                        .header("token", "YOUR_FPT_TOKEN")
                        .header("code", "YOUR_FPT_CODE")
                        .header("Accept-Language", "vi")
                        .header("code_transaction", transactionCode)
                        .post(body)
                        .tag(dataStr)
                        .build();
            } else {
                request = new Request.Builder()
                        .url(MOVIMemberApp.getInstance().getEnvironmentFromPreferenceService().getVendorUrl(url))
                        .header("Content-Type", "application/json")
                        .header("token", "YOUR_FPT_TOKEN")
                        .header("code", "YOUR_FPT_CODE")
                        .header("Accept-Language", "vi")
                        .header("code_transaction", transactionCode)
                        .get()
                        .build();
            }
            // The call goes through httpClientFPT, which is set only on the getInstanceFPT
            // singleton.
            httpClientFPT.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Unlike the app calls, a lost connection gives a plain Exception with the
                    // same no-internet text, not a NetworkException, so instanceof checks for
                    // NetworkException will not match FPT failures.
                    if (!MOVIMemberApp.getInstance().hasInternetConnection() && callback != null) {
                        callback.onFailed(new Exception(MOVIMemberApp.getInstance().getString(R.string.error_no_internet_connection)));
                    } else if (e instanceof SocketTimeoutException) {
                        if (callback != null) {
                            callback.onFailed(new CustomSocketTimeoutException());
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailed(e);
                        }
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    handleReceiveFPTResponse(request, response, callback);
                }
            });
        }
    }

    /**
     * Sends a GET with the fixed FPT headers but no code_transaction, and it never checks for a
     * stored code; getTransactionCode relies on this to obtain that code.
     */
    public void sendFPTRequest(final String url, final String method, final HttpCallback callback) {
        final Request request = new Request.Builder()
                .url(MOVIMemberApp.getInstance().getEnvironmentFromPreferenceService().getVendorUrl(url))
                .header("Content-Type", "application/json")
                .header("token", "YOUR_FPT_TOKEN")
                .header("Accept-Language", "vi")
                .header("code", "YOUR_FPT_CODE")
                .get()
                .build();
        httpClientFPT.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!MOVIMemberApp.getInstance().hasInternetConnection() && callback != null) {
                    callback.onFailed(new Exception(MOVIMemberApp.getInstance().getString(R.string.error_no_internet_connection)));
                } else if (e instanceof SocketTimeoutException) {
                    if (callback != null) {
                        callback.onFailed(new CustomSocketTimeoutException());
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(e);
                    }
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                handleReceiveFPTResponse(request, response, callback);
            }
        });
    }

    private void handleReceiveFPTResponse(Request request, Response response, final HttpCallback callback) {
        // Only exactly 200 counts as success. Any other code, even 201 or 204, fails with the HTTP
        // status message.
        if (response.code() != 200) {
            if (callback != null) {
                callback.onFailed(new Exception(response.message()));
            }
        } else {
            String bodyStr = null;
            try {
                ResponseBody responseBody = response.body();
                // The body is not trimmed here, unlike in handleReceiveResponse, and a null body
                // leaves bodyStr null.
                if (responseBody != null) {
                    bodyStr = responseBody.string();
                    responseBody.close();
                }
                HttpResponse httpResponse = new HttpResponse(200, "Success", bodyStr, "");
                if (callback != null) {
                    callback.onSuccess(httpResponse);
                }
            } catch (Exception e) {
                // A read error still reports success. bodyStr is null if string() threw, or the
                // full text if only close() failed.
                HttpResponse httpResponse = new HttpResponse(200, "Success", bodyStr, "");
                if (callback != null) {
                    callback.onSuccess(httpResponse);
                }
            }
        }
    }

    /**
     * Sent as App-Type, and only alongside an iCare token.
     */
    private String getAppType() {
        return "MOVI_MEMBER_V1";
    }

    /**
     * Sent as platform-type on every app request and on the token request.
     */
    private String getPlatformType() {
        return "ANDROID_DEVICE";
    }

}
