package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.SecurityData;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.ui.CustomerCareActivity;
import vn.velvatec.member.ui.GraphicActivity;
import vn.velvatec.member.ui.InputPhoneActivity;
import vn.velvatec.member.ui.SetUpPasswordActivityTest;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.EkycCalls;

/** account-24: LoginFragment's phone login and the demographic check after a fingerprint sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentAccountRemainderTest {
    private static final String PASSCODE = "1357";

    @Before
    public void fingerprintDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setHasEnrolledFingerprints(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC, Manifest.permission.USE_FINGERPRINT);
    }

    private static AppCompatActivity show() {
        AppCompatActivity host = Robolectric.buildActivity(CustomerCareActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoginFragment()).commitNow();
        return host;
    }

    @Test
    public void memberChoosesToSignInByPhone() {
        AppCompatActivity host = show();
        host.findViewById(R.id.btn_login_via_phone).performClick();
        Intent next = Screens.nextStarted(host);

        assertEquals(InputPhoneActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("LoginViaSocial", false));
    }

    @Test
    public void memberWhoseDemographicsAreNotUpdatedIsAskedForThemAfterSigningIn() {
        UserModel user = SetUpPasswordActivityTest.oldMember(PASSCODE);
        EkycCalls.current().saveICareMember(user.getOrganizationId(), user.getId(), JsonParser.parseString(
                "{\"id\": 503, \"is_i_care_form_approved\": 2, \"phone\": \"" + user.getTelephone() + "\"}").getAsJsonObject());
        PreferenceService.getInstance().setPhoneNumber(user.getTelephone());
        PreferenceService.getInstance().setLanguageCode("en");
        MOVIMemberApp.getInstance().setWebsite(Constants.GSON.fromJson("{\"id\":1,\"code\":\"vn\",\"name\":\"Vietnam\"}", Website.class));
        DatabaseService.getInstance().addOrUpdateSecurityData(new SecurityData(user.getTelephone(), user.getSocialId(), PASSCODE));
        LocalBackend.waitUntil(() -> DatabaseService.getInstance().getSecurityData(user.getTelephone()) != null);
        MOVIMemberApp.getInstance().setCurrentUser(null);
        PreferenceService.getInstance().removeUser();

        AppCompatActivity host = show();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(host)) != null);

        assertEquals(GraphicActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(503, ((ICareMember) next[0].getSerializableExtra("ICareMember")).getId());
        assertEquals(user.getId(), MOVIMemberApp.getInstance().getCurrentUser().getId());
        LocalBackend.idleFor(500);
    }
}
