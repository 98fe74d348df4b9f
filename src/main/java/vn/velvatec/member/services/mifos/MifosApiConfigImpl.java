package vn.velvatec.member.services.mifos;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.services.mifos.MifosApiConfig;
import vn.velvatec.core.services.mifos.MifosException;
import vn.velvatec.core.services.retrofit.RxErrorHandlingCallAdapterFactory;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.services.b2b.B2BApiConfigImpl;

/**
 * Supplies the member app's values to the shared Mifos client: the domain and credentials come
 * from the server client params stored in preferences.
 */
public class MifosApiConfigImpl implements MifosApiConfig {

    @Override
    public String getDomain() {
        ClientParams clientParams = MOVIMemberApp.getInstance().getClientParamsFromPreferenceService();
        if (clientParams != null && Utils.isNotEmpty(clientParams.getMifosDomain())) {
            return clientParams.getMifosDomain();
        }
        return "https://mifos.stage.example/";
    }

    /**
     * The Mifos tenant is the member's country, chosen the same way as the B2B tenant.
     */
    @Override
    public String getCountryCode() {
        return new B2BApiConfigImpl().getTenant();
    }

    /**
     * Returns the Basic authorization key: the stored key, else the key from the client params,
     * else one made from the client params account, which is then stored.
     */
    @Override
    public String getAuthorization() {
        String token = MOVIMemberApp.getInstance().getMifosTokenFromPreferenceService();
        if (Utils.isNotEmpty(token)) {
            return token;
        }
        ClientParams clientParams = MOVIMemberApp.getInstance().getClientParamsFromPreferenceService();
        if (clientParams != null) {
            if (Utils.isNotEmpty(clientParams.getMifosToken())) {
                return clientParams.getMifosToken();
            }
            ClientParams.MifosAccount account = clientParams.getMifosAccount();
            if (account != null && Utils.isNotEmpty(account.getUsername())) {
                String password = account.getPassword() != null ? account.getPassword() : "";
                String credentials = account.getUsername() + ":" + password;
                String key = Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                MOVIMemberApp.getInstance().setMifosTokenFromPreferenceService(key);
                return key;
            }
        }
        return "";
    }

    @Override
    public HttpLoggingInterceptor getLoggingInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return loggingInterceptor;
    }

    @Override
    public CallAdapter.Factory getCallAdapterFactory() {
        // MifosException gives no exception for 401 and 426; the original error is passed on then.
        return new RxErrorHandlingCallAdapterFactory((retrofit, throwable) ->
                MifosException.asRetrofitException(MOVIMemberApp.getInstance(), retrofit, throwable));
    }
}

