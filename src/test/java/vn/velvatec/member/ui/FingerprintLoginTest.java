package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;

import vn.velvatec.core.models.magento.Website;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.LoginFragment;
import vn.velvatec.member.models.SecurityData;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.utils.Constants;

/**
 * account-15, -16, -17, -24, -25: fingerprint sign-in and checks. The sensor is Robolectric's: its
 * FingerprintManager, KeyguardManager and BiometricPrompt shadows hand the app a recognised finger
 * (authenticateCurrentSessionSuccessfully) or a rejected one (failCurrentSessionOnce).
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginTest {
    private static final String PASSCODE = "1357";

    /** A phone with a fingerprint sensor and an enrolled finger, behind a secure lock screen; nothing stored yet. */
    @Before
    public void fingerprintDevice() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager sensor = app.getSystemService(FingerprintManager.class);
        ShadowFingerprintManager shadowSensor = Shadow.extract(sensor);
        shadowSensor.setIsHardwareDetected(true);
        shadowSensor.setHasEnrolledFingerprints(true);
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC, Manifest.permission.USE_FINGERPRINT);
    }

    /** An old-flow member with a passcode who turned fingerprint on (the settings store phone, social id, passcode). */
    private static UserModel memberWithFingerprintOn() {
        UserModel user = SetUpPasswordActivityTest.oldMember(PASSCODE);
        PreferenceService.getInstance().setPhoneNumber(user.getTelephone());
        PreferenceService.getInstance().setLanguageCode("en");
        MOVIMemberApp.getInstance().setWebsite(Constants.GSON.fromJson("{\"id\":1,\"code\":\"vn\",\"name\":\"Vietnam\"}", Website.class));
        DatabaseService.getInstance().addOrUpdateSecurityData(new SecurityData(user.getTelephone(), user.getSocialId(), PASSCODE));
        LocalBackend.waitUntil(() -> DatabaseService.getInstance().getSecurityData(user.getTelephone()) != null);
        return user;
    }

    /** The member signed out: the app on its login screen. */
    private static AppCompatActivity loginScreen() {
        MOVIMemberApp.getInstance().setCurrentUser(null);
        PreferenceService.getInstance().removeUser();
        AppCompatActivity host = Robolectric.buildActivity(CustomerCareActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoginFragment()).commitNow();
        return host;
    }

    private static void recognisedFinger() {
        assertNotNull("no fingerprint prompt is shown", ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void rejectedFinger() {
        assertNotNull("no fingerprint prompt is shown", ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.failCurrentSessionOnce();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent awaitNext(Activity activity) {
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);
        return next[0];
    }

    @Test
    public void memberSignsInWithTheirFingerprintOnTheLoginScreen() {
        UserModel user = memberWithFingerprintOn();
        AppCompatActivity host = loginScreen();
        recognisedFinger();
        Intent next = awaitNext(host);

        // No iCare member record is on file, so the app opens without one.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.getId(), MOVIMemberApp.getInstance().getCurrentUser().getId());
        assertEquals(user.getId(), PreferenceService.getInstance().getUser().getId());
    }

    @Test
    public void rejectedFingerKeepsTheMemberSignedOut() {
        memberWithFingerprintOn();
        AppCompatActivity host = loginScreen();
        rejectedFinger();
        LocalBackend.idleFor(500);

        assertNull(Screens.nextStarted(host));
        assertNull(MOVIMemberApp.getInstance().getCurrentUser());
    }

    @Test
    public void fingerprintWithAPasscodeChangedSinceIsTurnedOff() {
        UserModel user = memberWithFingerprintOn();
        LocalBackend.<String>awaitSuccess(cb -> MagentoService.getInstance().registerPinCode(user, "2468", cb));
        AppCompatActivity host = loginScreen();
        recognisedFinger();
        LocalBackend.waitUntil(() -> DatabaseService.getInstance().getSecurityData(user.getTelephone()) == null);

        assertNull(Screens.nextStarted(host));
        assertNull(MOVIMemberApp.getInstance().getCurrentUser());
        LocalBackend.waitUntil(() -> Screens.dialogShown(host.getString(R.string.error_fingerprint_passcode_incorrect)));
    }

    @Test
    public void memberSignsInWithTheirFingerprintOnThePasscodeScreen() {
        UserModel user = memberWithFingerprintOn();
        MOVIMemberApp.getInstance().setCurrentUser(null);
        NewPasscodeActivity activity = Robolectric.buildActivity(NewPasscodeActivity.class, new Intent()
                .putExtra("Type", NewPasscodeActivity.TYPE_AUTH).putExtra("User", user)).setup().get();
        activity.findViewById(R.id.btn_finger_print).performClick();
        recognisedFinger();
        Intent next = awaitNext(activity);

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(user.getId(), MOVIMemberApp.getInstance().getCurrentUser().getId());
    }

    @Test
    public void fingerprintConfirmsAPaymentOnTheOldPasscodeScreen() {
        memberWithFingerprintOn();
        PassCodeActivity activity = Robolectric.buildActivity(PassCodeActivity.class, new Intent()
                .putExtra("Type", PassCodeActivity.TYPE_CONFIRM).putExtra("User", MOVIMemberApp.getInstance().getCurrentUser())).setup().get();
        recognisedFinger();
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(PASSCODE, shadowOf(activity).getResultIntent().getStringExtra("PinCode"));
    }

    @Test
    public void fingerprintConfirmsAPaymentOnTheSetUpPasswordScreen() {
        memberWithFingerprintOn();
        SetUpPasswordActivity activity = Robolectric.buildActivity(SetUpPasswordActivity.class, new Intent()
                .putExtra("Type", 3).putExtra("User", MOVIMemberApp.getInstance().getCurrentUser())).setup().get();
        recognisedFinger();
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(PASSCODE, shadowOf(activity).getResultIntent().getStringExtra("PinCode"));
    }

    @Test
    public void rejectedFingerConfirmsNothing() {
        memberWithFingerprintOn();
        SetUpPasswordActivity activity = Robolectric.buildActivity(SetUpPasswordActivity.class, new Intent()
                .putExtra("Type", 3).putExtra("User", MOVIMemberApp.getInstance().getCurrentUser())).setup().get();
        rejectedFinger();
        LocalBackend.idleFor(500);

        assertFalse(activity.isFinishing());
    }

    @Test
    public void memberTurnsFingerprintOnInSettingsWithTheirFinger() {
        UserModel user = SetUpPasswordActivityTest.oldMember(PASSCODE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.layout_settings).performClick();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        View fingerprintRow = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && activity.getString(R.string.fingerprint).contentEquals(title.getText())) {
                fingerprintRow = list.getChildAt(i);
            }
        }
        fingerprintRow.performClick();
        recognisedFinger();
        Intent check = Screens.nextStarted(activity);
        assertEquals(AuthenticatePassCodeActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(user.getTelephone(), check.getStringExtra("Phone"));

        // The passcode check hands back the passcode, kept for later fingerprint sign-ins.
        shadowOf(activity).receiveResult(check, Activity.RESULT_OK, new Intent().putExtra("Phone", user.getTelephone()).putExtra("PinCode", PASSCODE));
        LocalBackend.waitUntil(() -> DatabaseService.getInstance().getSecurityData(user.getTelephone()) != null);
        assertEquals(PASSCODE, DatabaseService.getInstance().getSecurityData(user.getTelephone()).getPassCode());
        LocalBackend.idleFor(500);
    }
}
