/*
 * Drives LoginActivity against the stub BackendServer and checks where each sign-in path ends:
 * Home with the account stored, the server's error with none stored, an offer to register,
 * ForgetPasswordActivity, or an OTP check to set a password. The static helpers are shared with
 * other tests. type and click reach the inner views of the app's compound input and button views,
 * and advance runs the main looper's posted work in virtual time. typeSmsCode, setNewPassword and
 * handBack replay a chain of screens started for a result. Robolectric builds one activity at a
 * time, so each next screen is built from the intent its opener started, and its result is handed
 * back by hand, innermost screen first.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    static final String SOCIAL_ID = "079090001234";

    /**
     * Inputs are compound views: the text goes into the inner edit_content EditText of the view
     * with inputId.
     */
    static void type(Activity activity, int inputId, String text) {
        ((EditText) activity.findViewById(inputId).findViewById(R.id.edit_content)).setText(text);
    }

    static void click(Activity activity, int buttonId) {
        // The click is performed on the inner layout_button of the button view, not on the outer
        // view.
        activity.findViewById(buttonId).findViewById(R.id.layout_button).performClick();
    }

    /** The error an InputView shows under its field ("" when none). */
    static String errorOf(Activity activity, int inputId) {
        // Reads tv_error_content inside the input view and returns its text as it stands.
        android.widget.TextView error = activity.findViewById(inputId).findViewById(R.id.tv_error_content);
        return error.getText().toString();
    }

    /**
     * Signs in on LoginActivity (opened as the Account tab's Login opens it), which opens Home;
     * Home loads the member's profile. The home shell.
     */
    static HomeActivity signIn(String socialId, String password) {
        // The social id step must succeed first so that the password field is shown; after the
        // second press, the started intent must be for Home.
        LoginActivity login = passwordStep(socialId);
        type(login, R.id.pv_password, password);
        click(login, R.id.bv_login);
        android.content.Intent next = SetUpPasswordActivityTest.awaitNext(login);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Home is built from the very intent LoginActivity started; the wait ends once the app
        // singleton holds the loaded profile.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        LocalBackend.waitUntil(() -> vn.velvatec.member.MOVIMemberApp.getInstance().getMemberProfile() != null);
        return home;
    }

    /** The login screen as the Account tab opens it, the social id typed and sent: its password step. */
    static LoginActivity passwordStep(String socialId) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The first press of bv_login sends the id, and the password step counts as reached once
        // pv_password is visible.
        type(login, R.id.iv_social_id, socialId);
        click(login, R.id.bv_login);
        LocalBackend.waitUntil(() -> login.findViewById(R.id.pv_password).getVisibility() == View.VISIBLE);
        return login;
    }

    /**
     * "Forgot password" on the password step, then the phone and birth date (1 January 1990, as
     * BackendServer.registerCustomer registers) on ForgetPasswordActivity: the OTP check it opens
     * for its result.
     */
    static android.content.Intent forgotPassword(LoginActivity login, String phone) {
        login.findViewById(R.id.tv_forget_password).performClick();
        android.content.Intent forget = Screens.nextStarted(login);
        assertEquals(ForgetPasswordActivity.class.getName(), forget.getComponent().getClassName());
        ForgetPasswordActivity activity = Robolectric.buildActivity(ForgetPasswordActivity.class, forget).setup().get();
        type(activity, R.id.iv_phone_number, phone);
        type(activity, R.id.iv_date_of_birth, "01/01/1990");
        // Pressing the resend area sends the request; the OTP screen it starts is awaited and
        // returned unbuilt, for the caller to build.
        activity.findViewById(R.id.layout_resend_otp).performClick();
        android.content.Intent otp = SetUpPasswordActivityTest.awaitNext(activity);
        assertEquals(AuthorizeByOTPActivity.class.getName(), otp.getComponent().getClassName());
        return otp;
    }

    /** Types an OTP into the digit cells of an OTPDigitAdapter list. */
    static void typeOtp(Activity activity, int recyclerId, String otp) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(recyclerId);
        // Each cell takes one character; every cell must already be bound, or
        // findViewHolderForAdapterPosition returns null for it.
        for (int i = 0; i < otp.length(); i++) {
            ((vn.velvatec.member.adapters.OTPDigitAdapter.ViewHolder) list.findViewHolderForAdapterPosition(i)).editDigit.setText(otp.substring(i, i + 1));
        }
    }

    /** Lets the screen's delayed steps (dialogs counting down, posted navigation) run. */
    static void advance(long millis) {
        // Moves the main looper's clock forward by millis and runs every task due by then, delayed
        // posts included.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    @Test
    public void memberLogsInWithSocialIdAndPassword() {
        // 246810 is the stored password; the test types it on the second step and expects Home.
        BackendServer.registerCustomer(SOCIAL_ID, "0901234567", "246810");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.iv_social_id, SOCIAL_ID);
        click(activity, R.id.bv_login);
        LocalBackend.waitUntil(() -> activity.findViewById(R.id.pv_password).getVisibility() == View.VISIBLE);

        type(activity, R.id.pv_password, "246810");
        click(activity, R.id.bv_login);
        // A successful login finishes the screen; the stored account's customer id must be the
        // backend's id for this social id, as a string.
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals(HomeActivity.class.getName(), Screens.nextStartedClass(activity));
        assertEquals(String.valueOf(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID).id),
                PreferenceService.getInstance(activity).getAccount().getCustomerId());
    }

    @Test
    public void wrongPasswordShowsTheServersReasonAndStoresNoAccount() {
        BackendServer.registerCustomer(SOCIAL_ID, "0901234567", "246810");
        // The SocialId and AccountStatus extras open the screen at its password step, so the
        // password is typed without first sending the id.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new android.content.Intent().putExtra("SocialId", SOCIAL_ID).putExtra("AccountStatus", "active")).setup().get();
        type(activity, R.id.pv_password, "135790");
        click(activity, R.id.bv_login);
        // 135790 differs from the registered password; the wait ends when a dialog's text contains
        // "incorrect", and then no account may be stored and the screen must stay open.
        LocalBackend.waitUntil(() -> Screens.dialogText().contains("incorrect"));

        assertNull(PreferenceService.getInstance(activity).getAccount());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void unknownSocialIdOffersToRegister() {
        // No customer is registered for this id, so the login screen must show a dialog with the
        // register text and keep the password field hidden.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.iv_social_id, SOCIAL_ID);
        click(activity, R.id.bv_login);
        LocalBackend.waitUntil(() -> Screens.dialogText().contains(activity.getString(R.string.account_register)));

        assertEquals(View.GONE, activity.findViewById(R.id.pv_password).getVisibility());
    }

    @Test
    public void forgottenPasswordOpensForgetPasswordWithTheTypedId() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new android.content.Intent().putExtra("SocialId", SOCIAL_ID).putExtra("AccountStatus", "active")).setup().get();
        activity.findViewById(R.id.tv_forget_password).performClick();

        android.content.Intent next = Screens.nextStarted(activity);
        assertEquals(ForgetPasswordActivity.class.getName(), next.getComponent().getClassName());
        // The id given to the login screen travels on as the SocialId extra of
        // ForgetPasswordActivity.
        assertEquals(SOCIAL_ID, next.getStringExtra("SocialId"));
    }

    @Test
    public void memberWithoutPasswordIsSentAnOtpToSetOne() {
        // A null password registers a member who has none; login then asks, through a dialog with
        // the agree button, to set one.
        BackendServer.registerCustomer(SOCIAL_ID, "0901234567", null);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.iv_social_id, SOCIAL_ID);
        click(activity, R.id.bv_login);
        LocalBackend.waitUntil(() -> Screens.dialogText().contains(activity.getString(R.string.agree)));
        // The positive button of the latest dialog is pressed through its inner layout_button.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bv_positive).findViewById(R.id.layout_button).performClick();
        android.content.Intent[] next = new android.content.Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);

        assertEquals(AuthorizeByOTPActivity.class.getName(), next[0].getComponent().getClassName());
        // The OTP screen must be started to set a password, not to reset one, and an OTP must have
        // been sent to the member's phone.
        assertEquals(ResetPasswordActivity.Type.SET_PASSWORD, next[0].getSerializableExtra("SetPasswordType"));
        assertTrue(BackendServer.lastOtp("0901234567") != null);
    }

    @Test
    public void passwordResetThroughForgetPasswordLogsTheMemberIn() {
        BackendServer.registerCustomer(SOCIAL_ID, "0901234567", "246810");
        // Controllers are kept for both LoginActivity and ForgetPasswordActivity, since handBack
        // needs them to pause and resume the caller.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        type(login.get(), R.id.iv_social_id, SOCIAL_ID);
        click(login.get(), R.id.bv_login);
        LocalBackend.waitUntil(() -> login.get().findViewById(R.id.pv_password).getVisibility() == View.VISIBLE);
        login.get().findViewById(R.id.tv_forget_password).performClick();
        android.content.Intent forgetIntent = Screens.nextStarted(login.get());
        ActivityController<ForgetPasswordActivity> forget = Robolectric.buildActivity(ForgetPasswordActivity.class, forgetIntent).setup();
        type(forget.get(), R.id.iv_phone_number, "0901234567");
        type(forget.get(), R.id.iv_date_of_birth, "01/01/1990");
        forget.get().findViewById(R.id.layout_resend_otp).performClick();
        android.content.Intent otpIntent = SetUpPasswordActivityTest.awaitNext(forget.get());
        // typeSmsCode builds the OTP screen and types the code; setNewPassword goes on to the
        // reset screen and hands results back down to ForgetPasswordActivity.
        setNewPassword(forget, otpIntent, typeSmsCode(otpIntent, "0901234567"), "135246");
        LocalBackend.waitUntil(forget.get()::isFinishing);
        // ForgetPasswordActivity's result then goes to LoginActivity, which must sign in with the
        // new password and finish.
        handBack(login, forgetIntent, forget.get());
        advance(300);
        LocalBackend.waitUntil(login.get()::isFinishing);

        assertEquals(HomeActivity.class.getName(), Screens.nextStartedClass(login.get()));
        // The backend must now hold the new password 135246 for this member.
        assertTrue(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID).hasPassword("135246"));
        assertEquals(String.valueOf(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID).id),
                PreferenceService.getInstance(login.get()).getAccount().getCustomerId());
    }

    /** The OTP screen opened with this intent: the code the SMS brought to the phone typed. */
    static ActivityController<AuthorizeByOTPActivity> typeSmsCode(android.content.Intent otpIntent, String phone) {
        ActivityController<AuthorizeByOTPActivity> otp = Robolectric.buildActivity(AuthorizeByOTPActivity.class, otpIntent).setup();
        // 200 ms lets the screen set up its digit list before typing; the 600 ms after lets it act
        // on the full code.
        advance(200);
        typeOtp(otp.get(), R.id.rv_otp_digit, BackendServer.lastOtp(phone));
        advance(600);
        return otp;
    }

    /**
     * The new password, typed twice on the screen the OTP screen (opened by the caller with
     * otpIntent) opens next. Each screen's result goes back to the one that started it, which is
     * then on top again.
     */
    static void setNewPassword(ActivityController<?> caller, android.content.Intent otpIntent, ActivityController<AuthorizeByOTPActivity> otp, String password) {
        android.content.Intent[] resetIntent = new android.content.Intent[1];
        LocalBackend.waitUntil(() -> {
            // advance runs inside the predicate, so each poll moves virtual time on by 100 ms and
            // lets the OTP screen's posted navigation happen.
            advance(100);
            return (resetIntent[0] = Screens.nextStarted(otp.get())) != null;
        });
        assertEquals(ResetPasswordActivity.class.getName(), resetIntent[0].getComponent().getClassName());
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, resetIntent[0]).setup().get();
        type(reset, R.id.pv_new_password, password);
        type(reset, R.id.pv_retype_password, password);
        click(reset, R.id.bv_create_password);
        LocalBackend.waitUntil(() -> Screens.dialogShown(reset.getString(R.string.congratulation)));
        // Once the congratulation dialog shows, 6500 ms of virtual time lets its countdown run out
        // so the reset screen finishes.
        advance(6500);
        LocalBackend.waitUntil(reset::isFinishing);
        // Results go back in the reverse order of starting: the reset screen's to the OTP screen,
        // then, once that screen finishes, the OTP screen's to the caller.
        handBack(otp, resetIntent[0], reset);
        advance(300);
        LocalBackend.waitUntil(otp.get()::isFinishing);
        handBack(caller, otpIntent, otp.get());
    }

    /** Plays Android's part when a screen started for a result closes: its result goes to the caller, which resumes. */
    static void handBack(ActivityController<?> caller, android.content.Intent started, Activity finished) {
        // The caller is paused first and resumed after the result, matching Android delivering
        // onActivityResult just before the returning activity's onResume.
        caller.pause();
        org.robolectric.Shadows.shadowOf(caller.get()).receiveResult(started,
                org.robolectric.Shadows.shadowOf(finished).getResultCode(), org.robolectric.Shadows.shadowOf(finished).getResultIntent());
        caller.resume();
    }
}
