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

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    static final String SOCIAL_ID = "079090001234";

    static void type(Activity activity, int inputId, String text) {
        ((EditText) activity.findViewById(inputId).findViewById(R.id.edit_content)).setText(text);
    }

    static void click(Activity activity, int buttonId) {
        activity.findViewById(buttonId).findViewById(R.id.layout_button).performClick();
    }

    /** The error an InputView shows under its field ("" when none). */
    static String errorOf(Activity activity, int inputId) {
        android.widget.TextView error = activity.findViewById(inputId).findViewById(R.id.tv_error_content);
        return error.getText().toString();
    }

    /** Signs in through the app's own calls, as LoginActivity and HomeActivity do. */
    static void signIn(String socialId, String password) {
        vn.velvatec.member.MOVIMemberApp app = vn.velvatec.member.MOVIMemberApp.getInstance();
        app.setAccount(LocalBackend.awaitSuccess(cb -> vn.velvatec.member.services.mobilegateway.MobileGatewayService.getInstance().customerLogin(socialId, password, cb)));
        app.setMemberProfile(LocalBackend.awaitSuccess(cb -> vn.velvatec.member.services.mobilegateway.MobileGatewayMemberInfoService.getInstance().getMemberProfile(cb)));
    }

    /** Types an OTP into the digit cells of an OTPDigitAdapter list. */
    static void typeOtp(Activity activity, int recyclerId, String otp) {
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(recyclerId);
        for (int i = 0; i < otp.length(); i++) {
            ((vn.velvatec.member.adapters.OTPDigitAdapter.ViewHolder) list.findViewHolderForAdapterPosition(i)).editDigit.setText(otp.substring(i, i + 1));
        }
    }

    /** Lets the screen's delayed steps (dialogs counting down, posted navigation) run. */
    static void advance(long millis) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    @Test
    public void memberLogsInWithSocialIdAndPassword() {
        BackendServer.registerCustomer(SOCIAL_ID, "0901234567", "246810");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.iv_social_id, SOCIAL_ID);
        click(activity, R.id.bv_login);
        LocalBackend.waitUntil(() -> activity.findViewById(R.id.pv_password).getVisibility() == View.VISIBLE);

        type(activity, R.id.pv_password, "246810");
        click(activity, R.id.bv_login);
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals(HomeActivity.class.getName(), Screens.nextStartedClass(activity));
        assertEquals(String.valueOf(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID).id),
                PreferenceService.getInstance(activity).getAccount().getCustomerId());
    }

    @Test
    public void wrongPasswordShowsTheServersReasonAndStoresNoAccount() {
        BackendServer.registerCustomer(SOCIAL_ID, "0901234567", "246810");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new android.content.Intent().putExtra("SocialId", SOCIAL_ID).putExtra("AccountStatus", "active")).setup().get();
        type(activity, R.id.pv_password, "135790");
        click(activity, R.id.bv_login);
        LocalBackend.waitUntil(() -> Screens.dialogText().contains("incorrect"));

        assertNull(PreferenceService.getInstance(activity).getAccount());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void unknownSocialIdOffersToRegister() {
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
        assertEquals(SOCIAL_ID, next.getStringExtra("SocialId"));
    }

    @Test
    public void memberWithoutPasswordIsSentAnOtpToSetOne() {
        BackendServer.registerCustomer(SOCIAL_ID, "0901234567", null);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.iv_social_id, SOCIAL_ID);
        click(activity, R.id.bv_login);
        LocalBackend.waitUntil(() -> Screens.dialogText().contains(activity.getString(R.string.agree)));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.bv_positive).findViewById(R.id.layout_button).performClick();
        android.content.Intent[] next = new android.content.Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);

        assertEquals(AuthorizeByOTPActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(ResetPasswordActivity.Type.SET_PASSWORD, next[0].getSerializableExtra("SetPasswordType"));
        assertTrue(BackendServer.lastOtp("0901234567") != null);
    }

    @Test
    public void passwordResetThroughForgetPasswordLogsTheMemberIn() {
        BackendServer.registerCustomer(SOCIAL_ID, "0901234567", "246810");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new android.content.Intent().putExtra("SocialId", SOCIAL_ID).putExtra("AccountStatus", "active")).setup().get();
        activity.findViewById(R.id.tv_forget_password).performClick();
        org.robolectric.Shadows.shadowOf(activity).receiveResult(Screens.nextStarted(activity),
                Activity.RESULT_OK, new android.content.Intent().putExtra("SocialId", SOCIAL_ID).putExtra("Password", "246810"));
        advance(300);
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals(HomeActivity.class.getName(), Screens.nextStartedClass(activity));
    }
}
