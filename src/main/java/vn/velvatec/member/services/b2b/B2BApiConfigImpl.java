/*
 * Supplies the B2B API client with its auth token, tenant, base domain, error-handling call
 * adapter, B2bGandalf object and logging interceptor, all read from state stored on the
 * application singleton. The tenant selects which B2B credentials in the stored client parameters
 * apply, so both the token request and getDomain depend on getTenant. getAuthorization returns a
 * stored token when there is one; otherwise it makes a synchronous password-grant request, stores
 * the token it gets back and returns it, or returns an empty string.
 */
package vn.velvatec.member.services.b2b;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.Token;
import vn.velvatec.core.models.magento.B2BToken;
import vn.velvatec.core.models.magento.B2bGandalf;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.core.services.b2b.B2BApiConfig;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.utils.Constants;

public class B2BApiConfigImpl implements B2BApiConfig {

    @Override
    public String getAuthorization() {
        //check existing token
        String token = MOVIMemberApp.getInstance().getB2BAuthorizationFromPreferenceService();
        // A stored non-empty token short-circuits the network request entirely.
        if (Utils.isNotEmpty(token)) {
            return token;
        }

        //get new token from api
        ClientParams clientParams = MOVIMemberApp.getInstance().getClientParamsFromPreferenceService();
        if (clientParams != null) {
            B2BToken b2BToken = clientParams.getCurrentB2BToken(getTenant());
            if (b2BToken != null) {
                // A separate client is built just for the token call, with logging level NONE so
                // the form body holding the credentials is not written to the log.
                OkHttpClient client;
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                client = new OkHttpClient.Builder()
                        .addInterceptor(loggingInterceptor)
                        .build();

                String url = String.format("%s/oauth/v2/token", getDomain());
                FormBody body = new FormBody.Builder()
                        .add("client_id", b2BToken.getClientId())
                        .add("client_secret", b2BToken.getClientSecret())
                        .add("grant_type", "password")
                        .add("username", b2BToken.getUsername())
                        .add("password", b2BToken.getPassword())
                        .build();
                Request request = new Request.Builder()
                        .addHeader("Accept", "text/html")
                        .url(url)
                        .post(body)
                        .build();
                // execute() blocks the calling thread, so on Android this method cannot run on the
                // main thread; try-with-resources closes the response on every path.
                try (Response response = client.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        String bodyResponse = response.body().string();
                        Token t = Constants.GSON.fromJson(bodyResponse, Token.class);
                        // Storing the token means later calls take the early return above without
                        // another request.
                        MOVIMemberApp.getInstance().setB2BAuthorizationFromPreferenceService(t.getToken());
                        return t.getToken();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached when there are no client parameters, no credentials for the tenant, a non-2xx
        // reply or an I/O failure.
        return "";
    }

    @Override
    public String getTenant() {
        // Tenant order: the logged-in user's country code, then the website code in lower case,
        // then the stored country code.
        UserModel userModel = MOVIMemberApp.getInstance().getCurrentUser();
        if (userModel != null) {
            return userModel.getCountryCode();
        } else {
            Website w = MOVIMemberApp.getInstance().getWebsite();
            if(w != null)
                return w.getCode().toLowerCase();
            else {
                return MOVIMemberApp.getInstance().getCountryCodeFromPreferenceService();
            }
        }
    }

    @Override
    public String getDomain() {
        ClientParams clientParams = MOVIMemberApp.getInstance().getClientParamsFromPreferenceService();
        if(clientParams != null) {
            B2BToken b2BToken = clientParams.getCurrentB2BToken(getTenant());
            if (b2BToken != null) {
                return b2BToken.getApiDomain();
            }
        }
        // Fallback base URL used when no credentials match the current tenant.
        return "https://b2b.stage.example/";
    }

    @Override
    public CallAdapter.Factory getCallAdapterFactory() {
        return RxB2BErrorHandlingCallAdapterFactory.create(MOVIMemberApp.getInstance());
    }

    @Override
    public B2bGandalf getGandalf() {
        ClientParams clientParams = MOVIMemberApp.getInstance().getClientParamsFromPreferenceService();
        // Null when either the client parameters or their B2bGandalf object are missing.
        if(clientParams != null && clientParams.getB2BGandalf() != null) {
            return clientParams.getB2BGandalf();
        }
        return null;
    }

    @Override
    public HttpLoggingInterceptor getLoggingInterceptor() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        return loggingInterceptor;
    }

}
