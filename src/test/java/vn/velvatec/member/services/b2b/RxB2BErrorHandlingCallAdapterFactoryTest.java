/*
 * Tests how the B2B client turns HTTP errors into the app's errors, after client params supply the
 * B2B address and OAuth client. A 404 surfaces as B2BException, an HTTP-kind RetrofitException
 * carrying the server's message. A 401 passes through as a plain HttpException while the stored
 * B2B token is cleared, so the next call signs in again and stores a new token.
 */
package vn.velvatec.member.services.b2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.services.retrofit.RetrofitException;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.models.SMSParams;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.stubs.backend.BackendServer;

/** core-8, core-16: how the B2B client turns the server's HTTP errors into the app's. */
@RunWith(RobolectricTestRunner.class)
public class RxB2BErrorHandlingCallAdapterFactoryTest {

    @Before
    public void loadClientParams() {
        // The B2B address and OAuth client come from the client params, as after an environment change.
        LocalBackend.loadClientParams("vn");
    }

    @Test
    public void notFoundBecomesB2BExceptionWithTheServerMessage() {
        // The backend has no such iCare member and answers 404; awaitError subscribes to the API
        // call directly, with no service wrapper.
        Throwable error = LocalBackend.awaitError(ApiService.getB2BApi().getICareMember(7001, 424242));

        assertTrue(error.toString(), error instanceof B2BException);
        // B2BException is a RetrofitException, so the cast exposes the kind, the raw response and
        // the message.
        RetrofitException exception = (RetrofitException) error;
        assertEquals(RetrofitException.Kind.HTTP, exception.getKind());
        assertEquals(404, exception.getResponse().code());
        assertEquals("iCare member not found", exception.getMessage());
    }

    @Test
    public void expiredTokenIsDroppedAndTheNextCallFetchesANewOne() {
        MOVIMemberApp app = MOVIMemberApp.getInstance();
        // The first send signs in and stores a B2B token, which is read and then expired on the
        // server.
        LocalBackend.<B2BResponse>awaitSuccess(callback -> sendOtp(app, callback));
        String expired = app.getB2BAuthorizationFromPreferenceService();
        BackendServer.expireTokens();

        Throwable error = LocalBackend.<B2BResponse>awaitFailure(callback -> sendOtp(app, callback));

        // 401 is passed on unmapped; the stored token is dropped, so the next call signs in again.
        assertEquals(401, ((HttpException) error).code());
        // After the 401 the stored token is empty, which is what makes the next call sign in
        // again.
        assertTrue(TextUtils.isEmpty(app.getB2BAuthorizationFromPreferenceService()));
        LocalBackend.<B2BResponse>awaitSuccess(callback -> sendOtp(app, callback));
        assertNotEquals(expired, app.getB2BAuthorizationFromPreferenceService());
    }

    /**
     * Sends an OTP SMS with one parameter through B2BService; each of the three calls uses it, so
     * they share the same authorised path.
     */
    private static void sendOtp(MOVIMemberApp app, Callback<B2BResponse> callback) {
        B2BService.getInstance().sendSMS(app, "100001", "0901234567", "SMS_MEMBER_OTP",
                Collections.singletonList(new SMSParams("OTP", "482913", "")), callback);
    }
}
