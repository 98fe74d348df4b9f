/*
 * Supplies the mobile gateway client with the values it attaches to requests and the pieces it
 * builds its HTTP stack from. Most values are read from the MOVIMemberApp singleton or
 * PreferenceService each time a getter is called, so they follow the current environment, login
 * and session rather than being fixed when this object is made. The logging interceptor is built
 * anew on each call.
 */
package vn.velvatec.member.services.mobilegateway;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.internal.platform.Platform;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;

import vn.velvatec.core.Utils;
import vn.velvatec.core.services.mobile.gateway.MobileGatewayAPIConfig;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.utils.AppUtils;

public class MobileGatewayAPIConfigImpl implements MobileGatewayAPIConfig {

    /**
     * The base URL comes from whichever gateway environment is stored in preferences, so switching
     * environment changes the domain for the next caller that reads it.
     */
    @Override
    public String getDomain() {
        return MOVIMemberApp.getInstance().getMobileGatewayEnvironmentFromPreferenceService().getMobileGatewayUrl();
    }

    /**
     * Falls back to an empty string when Utils.isNotEmpty rejects the stored token.
     */
    @Override
    public String getAuthorization(Context context) {
        String token =  PreferenceService.getInstance(context).getMobileGatewayToken();
        if (Utils.isNotEmpty(token)){
            return token;
        }
        return "";
    }

    /**
     * Packs deviceId, name, model and osVersion into one JSON object and passes it through
     * AppUtils.encodeJsonObjectToBase64; the encoded result, not raw JSON, is what gets returned.
     */
    @Override
    public String getDeviceInfo(Context context) {
        JsonObject deviceObject = new JsonObject();
        deviceObject.addProperty("deviceId",  MOVIMemberApp.getInstance().getDeviceId_2());
        deviceObject.addProperty("name",  MOVIMemberApp.getInstance().getDeviceName());
        deviceObject.addProperty("model",  MOVIMemberApp.getInstance().getDeviceModel());
        deviceObject.addProperty("osVersion",  MOVIMemberApp.getInstance().getAndroidVersion());
        return  AppUtils.encodeJsonObjectToBase64(deviceObject);
    }

    @Override
    public String getAppVersion() {
        return MOVIMemberApp.getInstance().getVersionName();
    }

    /**
     * A missing app instance, no current user, or a user id of 0 all give an empty string;
     * otherwise the numeric id becomes text, e.g. id 1024 gives "1024".
     */
    @Override
    public String getCustomerId() {
        return (MOVIMemberApp.getInstance() != null && MOVIMemberApp.getInstance().getCurrentUser() != null && MOVIMemberApp.getInstance().getCurrentUser().getId() != 0) ? String.valueOf(MOVIMemberApp.getInstance().getCurrentUser().getId()) : "";
    }

    @Override
    public CallAdapter.Factory getCallAdapterFactory() {
        return RxMobileGatewayErrorHandlingCallAdapterFactory.create(MOVIMemberApp.getInstance());
    }

    // Logs to the platform log and appends a timestamped line to the log file
    private static void logMessage(String message) {
        Platform.get().log(Platform.INFO, message, null);

        AsyncTask.execute(() -> {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss.SSS", Locale.getDefault());
            Date resultdate = Calendar.getInstance().getTime();
            String log = sdf.format(resultdate) + " " + message + "\n";
            Utils.writeToFile(log);
        });
    }

    /**
     * Level NONE makes the interceptor log no request or response data.
     */
    @Override
    public HttpLoggingInterceptor getLoggingInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return loggingInterceptor;
    }

    @Override
    public String getGUID(Context context) {
        return PreferenceService.getInstance(context).getGUID();
    }

    /**
     * Unlike the no-argument overload, this reads the customer id string of the current account
     * rather than the user's numeric id; a missing app, account or id gives an empty string.
     */
    @Override
    public String getCustomerId(Context context) {
        return (MOVIMemberApp.getInstance() != null && MOVIMemberApp.getInstance().getCurrentAccount() != null && MOVIMemberApp.getInstance().getCurrentAccount().getCustomerId() != null) ? MOVIMemberApp.getInstance().getCurrentAccount().getCustomerId() : "";
    }

    @Override
    public String getSessionId(Context context) {
        return String.valueOf(MOVIMemberApp.getInstance().getSessionId());
    }

    /**
     * Fixed values that do not vary with build, device or user.
     */
    @Override
    public String getAppType() {
        return "MOVI_MEMBER";
    }

    @Override
    public String getPlatformType() {
        return "Android";
    }


}
