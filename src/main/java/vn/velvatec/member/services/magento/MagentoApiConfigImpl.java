package vn.velvatec.member.services.magento;

import android.content.Context;

import java.util.UUID;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import vn.velvatec.core.Utils;
import vn.velvatec.core.services.magento.MagentoApiConfig;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.services.PreferenceService;

/**
 * Supplies the member app's values to the shared Magento client: the same base URL and header
 * values that the app's HTTP service sends.
 */
public class MagentoApiConfigImpl implements MagentoApiConfig {

    @Override
    public String getDomain() {
        return MOVIMemberApp.getInstance().getEnvironmentFromPreferenceService().getMagentoUrl();
    }

    /**
     * The stored admin token, or "" while none has been fetched.
     */
    @Override
    public String getAuthorization(Context context) {
        String token = PreferenceService.getInstance(context).getMagentoToken();
        if (Utils.isNotEmpty(token)) {
            return token;
        }
        return "";
    }

    @Override
    public String getGUID(Context context) {
        return PreferenceService.getInstance(context).getGUID();
    }

    @Override
    public String getDeviceId(Context context) {
        return MOVIMemberApp.getInstance().getDeviceId_2();
    }

    @Override
    public String getAppType() {
        return "MOVI_MEMBER_V1";
    }

    @Override
    public String getPlatformType() {
        return "ANDROID_DEVICE";
    }

    /**
     * A new id on every call, like the one the HTTP service puts on each request.
     */
    @Override
    public String getTransactionId() {
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    @Override
    public String getICareToken() {
        return MOVIMemberApp.getInstance().getICareTokenFromPreferenceService();
    }

    @Override
    public HttpLoggingInterceptor getLoggingInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return loggingInterceptor;
    }

    @Override
    public CallAdapter.Factory getCallAdapterFactory() {
        return RxJavaCallAdapterFactory.create();
    }
}
