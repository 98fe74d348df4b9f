/*
 * Tests how the gateway client treats HTTP errors. A 400 becomes a MobileGatewayException of HTTP
 * kind with the server's message. A 401 and a 426 pass through as plain HttpException and show the
 * invalid-token and maintenance dialogs. Both dialog tests set up MoviSettingsActivity so a dialog
 * can appear, and idle the main looper before looking for it.
 */
package vn.velvatec.member.services.mobilegateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;
import vn.velvatec.core.models.mobilegateway.MemberProfile;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.core.models.mobilegateway.request.MobileGatewayBaseRequest;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.services.retrofit.RetrofitException;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.ui.MoviSettingsActivity;
import vn.velvatec.stubs.backend.BackendServer;

/** core-16: how the gateway client turns the server's HTTP errors into the app's. */
@RunWith(RobolectricTestRunner.class)
public class RxMobileGatewayErrorHandlingCallAdapterFactoryTest {

    @Test
    public void httpErrorBecomesMobileGatewayExceptionWithTheServerMessage() {
        // An envelope without a transaction code is refused by the gateway with HTTP 400.
        Throwable error = LocalBackend.awaitError(ApiService.getMobileGatewayAPI()
                .transactionAction(new MobileGatewayBaseRequest(null, new JsonObject())));

        // MobileGatewayException is a RetrofitException, so the cast exposes the kind, response
        // code and server message.
        assertTrue(error.toString(), error instanceof MobileGatewayException);
        RetrofitException exception = (RetrofitException) error;
        assertEquals(RetrofitException.Kind.HTTP, exception.getKind());
        assertEquals(400, exception.getResponse().code());
        assertEquals("tran_code is required", exception.getMessage());
    }

    @Test
    public void expiredTokenShowsTheInvalidTokenDialog() {
        // Signs in a registered customer so the profile call below carries a token the server can
        // later reject.
        BackendServer.registerCustomer("079090001234", "0901234567", "secret123");
        CustomerLoginResponse account = LocalBackend.awaitSuccess(callback ->
                MobileGatewayService.getInstance().customerLogin("079090001234", "secret123", callback));
        Robolectric.buildActivity(MoviSettingsActivity.class).setup();
        MOVIMemberApp.getInstance().setAccount(account);
        // Tokens are expired after setAccount, so the profile call sends a token the server now
        // refuses with 401.
        BackendServer.expireTokens();

        Throwable error = LocalBackend.<MemberProfile>awaitFailure(callback ->
                MobileGatewayMemberInfoService.getInstance().getMemberProfile(callback));
        // The dialog is posted to the main looper; idling lets dialogShown see it.
        shadowOf(Looper.getMainLooper()).idle();

        // 401 is not mapped: the caller gets the HTTP error and the screen asks to sign in again.
        assertTrue(error.toString(), error instanceof HttpException);
        assertEquals(401, ((HttpException) error).code());
        assertTrue(Screens.dialogShown(MOVIMemberApp.getInstance().getString(R.string.dialog_message_access_token_invalid)));
    }

    @Test
    public void maintenanceShowsTheMaintenanceDialog() {
        Robolectric.buildActivity(MoviSettingsActivity.class).setup();
        // Status 426 is the one this client treats as maintenance, unlike the Magento test's 503.
        BackendServer.setMaintenance(426);

        Throwable error = LocalBackend.<MoviClientParams>awaitFailure(callback ->
                MobileGatewayService.getInstance().getMobileParams(callback));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(error.toString(), error instanceof HttpException);
        assertEquals(426, ((HttpException) error).code());
        // The maintenance dialog uses dialog_message_under_maintain, not the server_maintenance
        // string of the Magento client.
        assertTrue(Screens.dialogShown(MOVIMemberApp.getInstance().getString(R.string.dialog_message_under_maintain)));
    }
}
