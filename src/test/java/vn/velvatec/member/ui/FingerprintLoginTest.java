/*
 * Robolectric tests of fingerprint sign-in and fingerprint confirmation of payments. Before each
 * test, fingerprintDevice sets up the device. fingerprintOn then walks a member through turning
 * fingerprint on in the shell's settings: finger, passcode check, SMS code, and a result handed
 * back by hand. It returns once the security data for the member's phone is stored.
 * fingerprintOnThenSignedOut builds on that: it signs the member out and back in by social id, up
 * to the passcode screen. Each test then shows a prompt and drives it with recognisedFinger or
 * rejectedFinger, and checks the screen started next, the current user, or the activity result.
 */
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
import android.content.DialogInterface;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.LoginFragment;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.stubs.backend.AccountCalls;
import vn.velvatec.stubs.backend.BackendServer;

/**
 * account-15, -16, -17, -24, -25: fingerprint sign-in and checks. The sensor is Robolectric's: its
 * FingerprintManager, KeyguardManager and BiometricPrompt shadows hand the app a recognised finger
 * (authenticateCurrentSessionSuccessfully) or a rejected one (failCurrentSessionOnce).
 */
@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginTest {
    /**
     * The member's passcode. Turning fingerprint on stores it, and fingerprint confirmations are
     * expected to return it as "PinCode".
     */
    private static final String PASSCODE = "1357";

    /** A phone with a fingerprint sensor and an enrolled finger, behind a secure lock screen; nothing stored yet. */
    @Before
    public void fingerprintDevice() {
        Application app = RuntimeEnvironment.getApplication();
        // Declares the fingerprint system feature on the shadow package manager.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        FingerprintManager sensor = app.getSystemService(FingerprintManager.class);
        // Shadow.extract reaches the shadow of the sensor service, which the next two lines mark
        // as present with an enrolled finger.
        ShadowFingerprintManager shadowSensor = Shadow.extract(sensor);
        shadowSensor.setIsHardwareDetected(true);
        shadowSensor.setHasEnrolledFingerprints(true);
        // Marks the lock screen as secure.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        // Grants both the biometric and the fingerprint permission.
        shadowOf(app).grantPermissions(Manifest.permission.USE_BIOMETRIC, Manifest.permission.USE_FINGERPRINT);
    }

    /**
     * The member (passcode 1357) signed in and turned fingerprint on in the old shell's settings:
     * their finger, then the passcode and the code the SMS brings on the passcode check it opens,
     * whose result goes back to the shell. The shell.
     */
    static MainActivity fingerprintOn() {
        UserModel user = SetUpPasswordActivityTest.oldMember(PASSCODE);
        ActivityController<MainActivity> shell = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = shell.get();
        activity.findViewById(R.id.layout_settings).performClick();
        LocalBackend.idleFor(50);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Measures with zero specs, that is UNSPECIFIED, then lays the list out at 1080 by 4000 so
        // its rows exist as children.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        View fingerprintRow = null;
        // Scans the rows for the one whose title equals the fingerprint string. If several match,
        // the last one is kept.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tv_title);
            if (title != null && activity.getString(R.string.fingerprint).contentEquals(title.getText())) {
                fingerprintRow = list.getChildAt(i);
            }
        }
        fingerprintRow.performClick();
        // Tapping the row shows the fingerprint prompt; a recognised finger then starts the
        // passcode check.
        recognisedFinger();
        Intent check = Screens.nextStarted(activity);
        assertEquals(AuthenticatePassCodeActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(user.getTelephone(), check.getStringExtra("Phone"));
        AuthenticatePassCodeActivity passcode = Robolectric.buildActivity(AuthenticatePassCodeActivity.class, check).setup().get();
        // The check carries the code it expects. The poll waits until the stub B2B backend has
        // texted that code to the member's formatted phone number.
        String code = check.getStringExtra("VerificationCode");
        LocalBackend.waitUntil(() -> {
            String sms = BackendServer.b2b().lastSms(Utils.formatPhoneNumber(user.getTelephone()));
            return sms != null && sms.contains(code);
        });
        AuthenticatePassCodeActivityTest.confirm(passcode, PASSCODE, code);
        // The check finishes once passcode and code are accepted.
        LocalBackend.waitUntil(passcode::isFinishing);
        // The check closes: the shell gets its result and is the screen on top again.
        shell.pause();
        // The two activities were built separately, so the check's result code and intent are
        // delivered to the shell by hand while the shell is paused.
        shadowOf(activity).receiveResult(check, shadowOf(passcode).getResultCode(), shadowOf(passcode).getResultIntent());
        shell.resume();
        // Fingerprint counts as on once security data for the member's phone is stored.
        LocalBackend.waitUntil(() -> DatabaseService.getInstance().getSecurityData(user.getTelephone()) != null);
        return activity;
    }

    /**
     * After turning fingerprint on, the member signs out in the shell's menu; on the landing the
     * sign-out opens they type their social id again: the passcode screen that asks for the
     * passcode.
     */
    static NewPasscodeActivity fingerprintOnThenSignedOut() {
        MainActivity shell = fingerprintOn();
        shell.findViewById(R.id.layout_sign_out).performClick();
        LocalBackend.idleFor(50);
        // Confirms sign-out by pressing the positive button of every AppCompat alert dialog still
        // showing.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof androidx.appcompat.app.AlertDialog) {
                ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        LocalBackend.idleFor(50);
        assertEquals(WelcomeActivity.class.getName(), Screens.nextStartedClass(shell));
        assertNull(MOVIMemberApp.getInstance().getCurrentUser());
        // Signing in again by social id leads to NewPasscodeActivity, which is built from that
        // intent and returned.
        Intent next = SetUpPasswordActivityTest.awaitNext(WelcomeActivityTest.signIn(LoginActivityTest.SOCIAL_ID));
        assertEquals(NewPasscodeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(NewPasscodeActivity.class, next).setup().get();
    }

    /** The login screen, in a host of its own (no screen of the app shows it). */
    private static AppCompatActivity loginScreen() {
        // The login fragment is hosted in a CustomerCareActivity. commitNow attaches it before the
        // prompt is checked.
        AppCompatActivity host = Robolectric.buildActivity(CustomerCareActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoginFragment()).commitNow();
        return host;
    }

    /**
     * Fails with a message if no prompt is showing, then reports a successful match and idles the
     * main looper so the app's success callback runs.
     */
    static void recognisedFinger() {
        assertNotNull("no fingerprint prompt is shown", ShadowBiometricPrompt.getCurrentPrompt());
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void rejectedFinger() {
        assertNotNull("no fingerprint prompt is shown", ShadowBiometricPrompt.getCurrentPrompt());
        // Reports one failed match on the current prompt.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent awaitNext(Activity activity) {
        // A one-element array holds the poll's result, because the lambda cannot assign a local.
        // Each poll stores the latest intent and stops once it is non-null.
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);
        return next[0];
    }

    @Test
    public void memberSignsInWithTheirFingerprintOnTheLoginScreen() {
        fingerprintOnThenSignedOut();
        AppCompatActivity host = loginScreen();
        // The login screen shows the prompt by itself, with no tap, since recognisedFinger
        // requires one to be present.
        recognisedFinger();
        Intent next = awaitNext(host);

        // The approved member has not updated their demographics yet: the survey comes first.
        assertEquals(GraphicActivity.class.getName(), next.getComponent().getClassName());
        // The survey screen receives the member record as "ICareMember"; the stub member has id
        // 501.
        assertEquals(501, ((ICareMember) next.getSerializableExtra("ICareMember")).getId());
        assertEquals(LoginActivityTest.SOCIAL_ID, MOVIMemberApp.getInstance().getCurrentUser().getSocialId());
        // The signed-in user is also written to preferences.
        assertEquals(LoginActivityTest.SOCIAL_ID, PreferenceService.getInstance().getUser().getSocialId());
    }

    @Test
    public void rejectedFingerKeepsTheMemberSignedOut() {
        fingerprintOnThenSignedOut();
        AppCompatActivity host = loginScreen();
        rejectedFinger();
        LocalBackend.idleFor(500);

        // No screen is started and no user is set.
        assertNull(Screens.nextStarted(host));
        assertNull(MOVIMemberApp.getInstance().getCurrentUser());
    }

    @Test
    public void fingerprintWithAPasscodeChangedSinceIsTurnedOff() {
        fingerprintOnThenSignedOut();
        // The member changed the passcode elsewhere since.
        AccountCalls.setPasscode(BackendServer.mobileGateway().findBySocialId(LoginActivityTest.SOCIAL_ID).id, "2468");
        AppCompatActivity host = loginScreen();
        recognisedFinger();
        // After the mismatch, the stored security data for the phone is removed, which turns
        // fingerprint off.
        LocalBackend.waitUntil(() -> DatabaseService.getInstance().getSecurityData(SetUpPasswordActivityTest.PHONE) == null);

        assertNull(Screens.nextStarted(host));
        assertNull(MOVIMemberApp.getInstance().getCurrentUser());
        LocalBackend.waitUntil(() -> Screens.dialogShown(host.getString(R.string.error_fingerprint_passcode_incorrect)));
    }

    @Test
    public void memberSignsInWithTheirFingerprintOnThePasscodeScreen() {
        NewPasscodeActivity activity = fingerprintOnThenSignedOut();
        // On this screen the prompt only appears after the fingerprint button is tapped.
        activity.findViewById(R.id.btn_finger_print).performClick();
        recognisedFinger();
        Intent next = awaitNext(activity);

        // After fingerprint sign-in, the passcode screen goes on to the KYC information screen.
        assertEquals(IcmKycInformationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LoginActivityTest.SOCIAL_ID, MOVIMemberApp.getInstance().getCurrentUser().getSocialId());
    }

    @Test
    public void fingerprintConfirmsAPaymentOnTheOldPasscodeScreen() {
        fingerprintOn();
        // Built as a payment-confirm screen for the current user. The prompt shows without any
        // tap.
        PassCodeActivity activity = Robolectric.buildActivity(PassCodeActivity.class, new Intent()
                .putExtra("Type", PassCodeActivity.TYPE_CONFIRM).putExtra("User", MOVIMemberApp.getInstance().getCurrentUser())).setup().get();
        recognisedFinger();
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The passcode stored when fingerprint was turned on is returned as "PinCode" with
        // RESULT_OK.
        assertEquals(PASSCODE, shadowOf(activity).getResultIntent().getStringExtra("PinCode"));
    }

    /** Opened the way the payment screens open it to confirm with the passcode (Type 3). */
    private static SetUpPasswordActivity confirmScreen() {
        // Type 3 is the value the payment screens use to ask for passcode confirmation.
        return Robolectric.buildActivity(SetUpPasswordActivity.class, new Intent()
                .putExtra("Type", 3).putExtra("User", MOVIMemberApp.getInstance().getCurrentUser())).setup().get();
    }

    @Test
    public void fingerprintConfirmsAPaymentOnTheSetUpPasswordScreen() {
        fingerprintOn();
        SetUpPasswordActivity activity = confirmScreen();
        recognisedFinger();
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(PASSCODE, shadowOf(activity).getResultIntent().getStringExtra("PinCode"));
    }

    @Test
    public void rejectedFingerConfirmsNothing() {
        fingerprintOn();
        SetUpPasswordActivity activity = confirmScreen();
        rejectedFinger();
        LocalBackend.idleFor(500);

        // A rejected finger leaves the screen open and returns no result.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void memberTurnsFingerprintOnInSettingsWithTheirFinger() {
        fingerprintOn();
        // The passcode the check handed back is kept for later fingerprint sign-ins.
        assertEquals(PASSCODE, DatabaseService.getInstance().getSecurityData(SetUpPasswordActivityTest.PHONE).getPassCode());
        assertEquals(LoginActivityTest.SOCIAL_ID, DatabaseService.getInstance().getSecurityData(SetUpPasswordActivityTest.PHONE).getSocialId());
        LocalBackend.idleFor(500);
    }
}
