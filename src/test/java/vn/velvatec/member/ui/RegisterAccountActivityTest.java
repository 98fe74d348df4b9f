/*
 * Tests what RegisterAccountActivity hands back at the end of an eKYC registration. registered
 * replays a registration up to and including the OTP. agreeToSetPassword accepts the set-password
 * offer on the result step, setPassword completes ResetPasswordActivity with 246810, and
 * assertViewsDocumentsWith246810 checks the finished result against the backend's stored password.
 * Results travel between separately built activities through handBack. Each step is gated by
 * waitAsTimePasses or LocalBackend waits, so it starts only after the previous step's asynchronous
 * work.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.velvatec.member.ui.EkycOnboardingTest.PHONE;
import static vn.velvatec.member.ui.EkycOnboardingTest.SOCIAL_ID;
import static vn.velvatec.member.ui.EkycOnboardingTest.click;
import static vn.velvatec.member.ui.EkycOnboardingTest.handBack;
import static vn.velvatec.member.ui.EkycOnboardingTest.started;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.registeraccount.OTPFragment;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.EkycCalls;

/**
 * account-8: what the registration hands back through EKYCInformationActivity (request 33) to
 * CreateAccountActivity — success, fail, or view_document with the password set through the
 * registration's token or a new OTP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class RegisterAccountActivityTest {

    /** A customer who had photographed the ID card and this face continues the registration, fills it in and types the OTP. */
    private static EkycOnboardingTest.Registration registered(File face) throws IOException {
        MOVIMemberApp.getInstance().setFCMTokenFromPreferenceService("fcm-device-token");
        EkycOnboardingTest.leftAfterIdCardAndFace(SOCIAL_ID, PHONE, face);
        EkycOnboardingTest.Registration registration = EkycOnboardingTest.register(SOCIAL_ID, PHONE, true, 0);
        RegisterAccountActivity activity = registration.register;
        // Field 0 takes the full name; bv_end then submits the form, and the result step is
        // reached only after the OTP fragment appears and the code is entered.
        EkycOnboardingTest.type(activity, 0, "Nguyen Thi Lan");
        click(activity.findViewById(R.id.bv_end));
        // The OTP step is waited for rather than assumed, because submitting the form reaches it
        // only after the backend answers.
        EkycPhotoTest.waitAsTimePasses(() -> activity.getCurrentFragment() instanceof OTPFragment);
        EkycOnboardingTest.enterOtp(activity, PHONE);
        // Gives the OTP confirmation time to complete, so each caller starts from the result step.
        LocalBackend.idleFor(300);
        return registration;
    }

    /** "View personal documents", then "agree" to set a password first: the screen that opens. */
    private static Intent agreeToSetPassword(RegisterAccountActivity activity) {
        click(activity.findViewById(R.id.bv_view_personal_document));
        // The wait is for the dialog carrying the skip-and-remind-later text, which ensures that
        // bv_positive is clicked on that dialog and not on an earlier one.
        LocalBackend.waitUntil(() -> Screens.dialogText().contains(activity.getString(R.string.skip_and_remind_later)));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.bv_positive));
        // The started intent differs by case. It opens ResetPasswordActivity while the
        // registration token is still usable, and AuthorizeByOTPActivity once the token has been
        // spent, as the tests assert.
        return started(activity);
    }

    /** On the set-password screen opened with this intent the member sets "246810"; the screen closes after its countdown. */
    private static ResetPasswordActivity setPassword(Intent intent) {
        assertEquals(ResetPasswordActivity.class.getName(), intent.getComponent().getClassName());
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        LoginActivityTest.type(activity, R.id.pv_new_password, "246810");
        LoginActivityTest.type(activity, R.id.pv_retype_password, "246810");
        LoginActivityTest.click(activity, R.id.bv_create_password);
        // The congratulation dialog confirms that the backend accepted the password.
        LocalBackend.waitUntil(() -> Screens.dialogShown(activity.getString(R.string.congratulation)));
        // The 6.5 seconds cover the countdown after which the screen closes, so the caller can
        // hand its result back.
        LoginActivityTest.advance(6500);
        return activity;
    }

    /** The registration ends on view_document with the password the member set. */
    private static void assertViewsDocumentsWith246810(RegisterAccountActivity activity) {
        // The registration screen finishes only after the password result reaches it, so the wait
        // comes before its result is read.
        EkycPhotoTest.waitAsTimePasses(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("view_document", result.getStringExtra("Type"));
        assertEquals("246810", result.getStringExtra("Password"));
        // The backend is checked as well, so the password returned in the intent must be the one
        // actually stored.
        assertTrue(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID).hasPassword("246810"));
    }

    @Test
    public void newMemberGoesShoppingAfterRegistering() throws IOException {
        EkycOnboardingTest.Registration registration = registered(EkycSocialIdTest.face());
        // The result step offers its own actions only, also once the OTP's minute has run out.
        LoginActivityTest.advance(61_000);
        registration.register.getWindow().getDecorView().requestLayout();
        LoginActivityTest.advance(100);
        assertTrue(registration.register.findViewById(R.id.bv_experience_shopping).isShown());
        assertFalse(registration.register.findViewById(R.id.bv_resend_otp).isShown());
        click(registration.register.findViewById(R.id.bv_experience_shopping));
        // Going shopping ends as success with no password, unlike the view_document path.
        assertEquals("success", shadowOf(registration.register).getResultIntent().getStringExtra("Type"));
        assertNull(shadowOf(registration.register).getResultIntent().getStringExtra("Password"));

        // Once the result reaches CreateAccountActivity, that screen is expected to start
        // HomeActivity.
        registration.handResultBack();
        assertEquals(HomeActivity.class.getName(), started(registration.create).getComponent().getClassName());
    }

    @Test
    public void newMemberSetsPasswordWithTheRegistrationTokenBeforeViewingDocuments() throws IOException {
        RegisterAccountActivity activity = registered(EkycSocialIdTest.face()).register;
        // The transaction id in the app's registration history is the token that the set-password
        // screen must receive.
        String transactionId = MOVIMemberApp.getInstance().getRegisterHistory().get(0).getTransactionId();
        Intent next = agreeToSetPassword(activity);
        assertEquals(ResetPasswordActivity.Type.VIEW_DOCUMENT, next.getSerializableExtra("Type"));
        assertEquals(transactionId, next.getStringExtra("TransactionId"));

        // The password screen's result goes back to the registration screen, together with the
        // intent that opened it.
        handBack(activity, next, setPassword(next));
        assertViewsDocumentsWith246810(activity);
    }

    @Test
    public void usedRegistrationTokenAsksForAnOtpAndASelfieBeforeSettingThePassword() throws IOException {
        File face = EkycSocialIdTest.face();
        RegisterAccountActivity activity = registered(face).register;
        // The registration's token was already spent on a password.
        BackendServer.mobileGateway().resetPassword(MOVIMemberApp.getInstance().getRegisterHistory().get(0).getTransactionId(), "135790");
        Intent toOtp = agreeToSetPassword(activity);
        assertEquals(AuthorizeByOTPActivity.class.getName(), toOtp.getComponent().getClassName());
        assertEquals("RESET_PASS", toOtp.getStringExtra("Type"));
        assertEquals(PHONE, toOtp.getStringExtra("Phone"));

        // The OTP, then (the face step's portrait is on file) a selfie, then the new password.
        AuthorizeByOTPActivity otp = Robolectric.buildActivity(AuthorizeByOTPActivity.class, toOtp).setup().get();
        // The short advance lets the OTP screen send its code before the backend's last OTP for
        // PHONE is read.
        LoginActivityTest.advance(200);
        LoginActivityTest.typeOtp(otp, R.id.rv_otp_digit, BackendServer.lastOtp(PHONE));
        // noCameraOnDevice and the two granted permissions prepare the selfie step that opens
        // after the OTP.
        EkycPhotoTest.noCameraOnDevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        Intent toSelfie = started(otp);
        assertEquals(FaceRecognitionCameraActivity.class.getName(), toSelfie.getComponent().getClassName());
        // The selfie uses the same face file as the registration, matching the portrait on file.
        handBack(otp, toSelfie, EkycPhotoTest.takeSelfie(toSelfie, face));
        Intent toPassword = started(otp);
        handBack(otp, toPassword, setPassword(toPassword));
        // Results unwind from the innermost screen out: the selfie and then the password screen
        // return to the OTP screen, and the OTP screen returns to registration.
        handBack(activity, toOtp, otp);
        assertViewsDocumentsWith246810(activity);
    }

    @Test
    public void idCardCheckLockedAfterThreeUnreadablePhotosEndsRegistrationAsFailed() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        EkycPhotoTest.noCameraOnDevice();
        // With the ID card answer held as null, each photographed pair is reported unreadable,
        // which the loop below relies on.
        EkycCalls.current().holdIdCard(null);
        EkycOnboardingTest.Registration registration = EkycOnboardingTest.register(SOCIAL_ID, PHONE, false, 0);
        RegisterAccountActivity activity = registration.register;
        Intent camera = EkycOnboardingTest.clickUntilStarted(activity);
        CaptureSocialIdCameraActivity capture = EkycSocialIdTest.photographIdCard(camera);
        // Attempts 1 and 2 each dismiss the unreadable dialog and retake both sides. With the
        // first photograph that makes three tries, after which the lock dialog is awaited.
        for (int attempt = 1; attempt < 3; attempt++) {
            // "Capture from the beginning", then both sides again.
            EkycPhotoTest.waitAsTimePasses(() -> Screens.dialogShown("The ID card cannot be read"));
            click(ShadowDialog.getLatestDialog().findViewById(R.id.bv_positive));
            EkycSocialIdTest.photographSides(capture);
        }
        EkycPhotoTest.waitAsTimePasses(() -> Screens.dialogShown("locked"));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.bv_positive));

        // The capture screen's result goes back to registration, which then finishes with fail.
        handBack(activity, camera, capture);
        EkycPhotoTest.waitAsTimePasses(activity::isFinishing);
        assertEquals("fail", shadowOf(activity).getResultIntent().getStringExtra("Type"));
        // A failed registration must leave no customer stored for the social id.
        assertNull(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID));
    }
}
