/*
 * Tests ResetPasswordActivity in its FORGET_PASSWORD and CHANGE_PASSWORD modes against the stub
 * backend. confirmedReset registers a customer with password 246810, validates a reset and
 * confirms its OTP, then returns the transaction id that open passes to the screen. The
 * change-password tests sign in instead and pass a null transaction id. enter fills both
 * new-password fields and presses create. Each test then checks the backend's stored password to
 * tell a completed change from a refused one.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.velvatec.member.ui.LoginActivityTest.SOCIAL_ID;
import static vn.velvatec.member.ui.LoginActivityTest.advance;
import static vn.velvatec.member.ui.LoginActivityTest.click;
import static vn.velvatec.member.ui.LoginActivityTest.signIn;
import static vn.velvatec.member.ui.LoginActivityTest.type;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.mobilegateway.response.ResetPassValidateResponse;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {
    /**
     * Each test registers this phone with SOCIAL_ID, and confirmedReset reads the latest OTP sent
     * to it from the backend.
     */
    private static final String PHONE = "0901234567";

    /** A reset whose OTP was confirmed, as AuthorizeByOTPActivity leaves it. */
    private static String confirmedReset() {
        BackendServer.registerCustomer(SOCIAL_ID, PHONE, "246810");
        ResetPassValidateResponse reset = LocalBackend.awaitSuccess(cb ->
                MobileGatewayService.getInstance().customerResetPassValidate(SOCIAL_ID, PHONE, null, cb));
        // The OTP is confirmed through the service with the code the backend last sent to PHONE,
        // leaving the transaction confirmed before the screen opens.
        LocalBackend.<ResetPassValidateResponse>awaitSuccess(cb -> MobileGatewayService.getInstance().confirmOTP("RESET_PASS", PHONE,
                reset.getTransactionId(), BackendServer.lastOtp(PHONE), cb));
        return reset.getTransactionId();
    }

    private static ResetPasswordActivity open(ResetPasswordActivity.Type type, String transactionId) {
        // Type selects the mode. The transaction id is null in CHANGE_PASSWORD tests, which fill
        // the old-password field instead.
        Intent intent = new Intent().putExtra("SocialId", SOCIAL_ID).putExtra("TransactionId", transactionId).putExtra("Type", type);
        return Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
    }

    private static void enter(Activity activity, String password, String retyped) {
        type(activity, R.id.pv_new_password, password);
        type(activity, R.id.pv_retype_password, retyped);
        click(activity, R.id.bv_create_password);
    }

    @Test
    public void memberSetsANewPasswordAndReturnsItToLogIn() {
        ResetPasswordActivity activity = open(ResetPasswordActivity.Type.FORGET_PASSWORD, confirmedReset());
        enter(activity, "135246", "135246");
        LocalBackend.waitUntil(() -> Screens.dialogText().contains(activity.getString(R.string.congratulation)));
        // Advancing 6.5 seconds passes the countdown after the success dialog; the screen finishes
        // only then.
        advance(6500);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the new password under "Password", and the next line checks
        // that the backend stored it as well.
        assertEquals("135246", shadowOf(activity).getResultIntent().getStringExtra("Password"));
        assertTrue(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID).hasPassword("135246"));
    }

    @Test
    public void retypedPasswordMustMatch() {
        ResetPasswordActivity activity = open(ResetPasswordActivity.Type.FORGET_PASSWORD, confirmedReset());
        enter(activity, "135246", "135247");

        assertEquals(activity.getString(R.string.error_retype_password_not_match_password),
                LoginActivityTest.errorOf(activity, R.id.pv_retype_password));
        // The mismatch is caught before anything is saved: the backend still holds 246810.
        assertTrue(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID).hasPassword("246810"));
    }

    @Test
    public void usedResetTokenIsRefused() {
        String transactionId = confirmedReset();
        // Resetting once on the backend spends the transaction id, so the screen's later attempt
        // with the same id ends in the expired message.
        BackendServer.mobileGateway().resetPassword(transactionId, "975310");
        ResetPasswordActivity activity = open(ResetPasswordActivity.Type.FORGET_PASSWORD, transactionId);
        enter(activity, "135246", "135246");
        LocalBackend.waitUntil(() -> Screens.dialogText().contains("expired"));

        assertFalse(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID).hasPassword("135246"));
    }

    @Test
    public void signedInMemberChangesPasswordAndIsSignedInAgain() {
        BackendServer.registerCustomer(SOCIAL_ID, PHONE, "246810");
        signIn(SOCIAL_ID, "246810");
        // The token is captured before the change, so the test can show that a different one is
        // stored afterward.
        String oldToken = PreferenceService.getInstance().getAccount().getToken();
        ResetPasswordActivity activity = open(ResetPasswordActivity.Type.CHANGE_PASSWORD, null);
        type(activity, R.id.pv_old_password, "246810");
        enter(activity, "135246", "135246");
        LocalBackend.waitUntil(() -> Screens.dialogText().contains(activity.getString(R.string.congratulation)));
        advance(6500);
        LocalBackend.waitUntil(activity::isFinishing);

        assertTrue(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID).hasPassword("135246"));
        // A different token after the change shows that the member was signed in again with the
        // new password.
        assertFalse(oldToken.equals(PreferenceService.getInstance().getAccount().getToken()));
    }

    @Test
    public void wrongCurrentPasswordIsShownOnItsField() {
        BackendServer.registerCustomer(SOCIAL_ID, PHONE, "246810");
        signIn(SOCIAL_ID, "246810");
        ResetPasswordActivity activity = open(ResetPasswordActivity.Type.CHANGE_PASSWORD, null);
        type(activity, R.id.pv_old_password, "864209");
        enter(activity, "135246", "135246");
        // A wrong current password is reported on pv_old_password, and the stored password stays
        // 246810.
        LocalBackend.waitUntil(() -> LoginActivityTest.errorOf(activity, R.id.pv_old_password).contains("incorrect"));

        assertTrue(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID).hasPassword("246810"));
    }

    @Test
    public void expiredSignInAsksToLogInAgain() {
        BackendServer.registerCustomer(SOCIAL_ID, PHONE, "246810");
        signIn(SOCIAL_ID, "246810");
        // Expiring the tokens after sign-in makes the change request fail with the invalid-token
        // message that asks the member to log in again.
        BackendServer.expireTokens();
        ResetPasswordActivity activity = open(ResetPasswordActivity.Type.CHANGE_PASSWORD, null);
        type(activity, R.id.pv_old_password, "246810");
        enter(activity, "135246", "135246");
        LocalBackend.waitUntil(() -> Screens.dialogText().contains(activity.getString(R.string.dialog_message_access_token_invalid)));

        assertTrue(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID).hasPassword("246810"));
    }
}
