package vn.velvatec.member.services.b2b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.services.retrofit.RetrofitException;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;

/** core-8, core-16: how the B2B client turns the server's HTTP errors into the app's. */
@RunWith(RobolectricTestRunner.class)
public class RxB2BErrorHandlingCallAdapterFactoryTest {

    @Before
    public void startBackend() {
        LocalBackend.start();
        MOVIMemberApp app = MOVIMemberApp.getInstance();
        // A device has an Android id; the Magento requests send it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c2a1b0e9d8c7a");
        PreferenceService.getInstance(app).setCountryCode("vn");
        // The B2B address and OAuth client come from the client params, as after an environment change.
        LocalBackend.<ClientParams>awaitSuccess(callback -> MagentoService.getInstance().getClientParams(callback));
    }

    @After
    public void stopBackend() {
        LocalBackend.stop();
    }

    @Test
    public void notFoundBecomesB2BExceptionWithTheServerMessage() {
        Throwable error = LocalBackend.awaitError(ApiService.getB2BApi().getICareMember(7001, 424242));

        assertTrue(error.toString(), error instanceof B2BException);
        RetrofitException exception = (RetrofitException) error;
        assertEquals(RetrofitException.Kind.HTTP, exception.getKind());
        assertEquals(404, exception.getResponse().code());
        assertEquals("iCare member not found", exception.getMessage());
    }
}
