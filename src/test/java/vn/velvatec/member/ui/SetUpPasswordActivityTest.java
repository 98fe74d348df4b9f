package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.velvatec.member.ui.LoginActivityTest.SOCIAL_ID;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.stubs.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class SetUpPasswordActivityTest {
    static final String PHONE = "0901234567";

    /** A member signed in to the old iCare flow (Magento login by social id), as SignInActivity leaves it. */
    public static UserModel oldMember(String passcode) {
        // The device's id, sent with every Magento call (a device always has one).
        android.provider.Settings.Secure.putString(MOVIMemberApp.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // The B2B address and OAuth client come from the client params, as after the app's start.
        vn.velvatec.member.services.PreferenceService.getInstance().setCountryCode("vn");
        LocalBackend.<vn.velvatec.core.models.magento.ClientParams>awaitSuccess(cb -> MagentoService.getInstance().getClientParams(cb));
        BackendServer.registerCustomer(SOCIAL_ID, PHONE, "246810");
        UserModel user = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().loginWithSocial(SOCIAL_ID, 1L, cb));
        MOVIMemberApp.getInstance().setCurrentUser(user);
        if (passcode != null) {
            LocalBackend.<String>awaitSuccess(cb -> MagentoService.getInstance().registerPinCode(user, passcode, cb));
        }
        return user;
    }

    private static SetUpPasswordActivity open(int type, UserModel user) {
        return Robolectric.buildActivity(SetUpPasswordActivity.class, new Intent().putExtra("Type", type).putExtra("User", user)).setup().get();
    }

    private static void enter(Activity activity, String passcode) {
        ((EditText) activity.findViewById(R.id.edit_password)).setText(passcode);
        activity.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void memberRegistersAPasscodeAndEntersTheApp() {
        UserModel user = oldMember(null);
        SetUpPasswordActivity activity = open(1, user);
        ((EditText) activity.findViewById(R.id.edit_retype_password)).setText("abc123");
        enter(activity, "abc123");
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);

        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        LocalBackend.<Void>awaitSuccess(cb -> MagentoService.getInstance().verifyPinCode("abc123", cb));
    }

    @Test
    public void retypedPasscodeMustMatch() {
        SetUpPasswordActivity activity = open(1, oldMember(null));
        ((EditText) activity.findViewById(R.id.edit_retype_password)).setText("abc124");
        enter(activity, "abc123");

        assertEquals(activity.getString(R.string.error_not_match_password),
                ((EditText) activity.findViewById(R.id.edit_retype_password)).getError().toString());
        LocalBackend.<Void>awaitFailure(cb -> MagentoService.getInstance().verifyPinCode("abc123", cb));
    }

    @Test
    public void memberConfirmsAPaymentWithThePasscode() {
        SetUpPasswordActivity activity = open(3, oldMember("abc123"));
        enter(activity, "abc123");
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("abc123", shadowOf(activity).getResultIntent().getStringExtra("PinCode"));
    }

    @Test
    public void memberWhoForgotThePasscodeIsOfferedTheResetTicket() {
        SetUpPasswordActivity activity = open(3, oldMember("abc123"));
        TextView forgot = activity.findViewById(R.id.tv_forget_password);
        assertEquals(View.VISIBLE, forgot.getVisibility());
        assertEquals("Forgot passcode?", forgot.getText().toString());
        forgot.performClick();
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);

        assertEquals(CreateTicketActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("hd20", ((IssueModel) next[0].getSerializableExtra("Issue")).getType());
    }

    @Test
    public void fiveWrongPasscodesLockTheAccount() {
        SetUpPasswordActivity activity = open(3, oldMember("abc123"));
        for (int i = 0; i < 5; i++) {
            Throwable wrong = LocalBackend.<Void>awaitFailure(cb -> MagentoService.getInstance().verifyPinCode("xyz789", cb));
            assertTrue(wrong.getMessage(), i < 4 ? wrong.getMessage().contains("Incorrect") : wrong.getMessage().contains("locked"));
        }
        enter(activity, "abc123");
        LocalBackend.idleFor(1000);

        assertFalse(activity.isFinishing());
        assertTrue(LocalBackend.<Void>awaitFailure(cb -> MagentoService.getInstance().verifyPinCode("abc123", cb)).getMessage().contains("locked"));
    }
}
