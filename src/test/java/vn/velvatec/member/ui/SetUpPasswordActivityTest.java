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

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.core.Utils;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.stubs.backend.AccountCalls;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.EkycCalls;

/** account-17: the passcode screen registers, confirms and offers the reset ticket. */
@RunWith(RobolectricTestRunner.class)
public class SetUpPasswordActivityTest {
    static final String PHONE = "0901234567";
    /** The company BackendServer.registerCustomer puts its customers in. */
    private static final long ORGANIZATION_ID = 1;

    /**
     * An old-flow member as the back office left them: customer SOCIAL_ID / PHONE (MOVI password
     * 246810), approved as iCare member 501; the passcode they set in an earlier session, if any.
     */
    static long approvedOldMember(String passcode) {
        long customerId = BackendServer.registerCustomer(SOCIAL_ID, PHONE, "246810").get("customer_id").getAsLong();
        EkycCalls.current().saveICareMember(ORGANIZATION_ID, customerId, JsonParser.parseString("{\"id\": 501, \"social_id\": \""
                + SOCIAL_ID + "\", \"phone\": \"" + PHONE + "\", \"is_i_care_form_approved\": 2, \"is_active\": 1}").getAsJsonObject());
        if (passcode != null) {
            AccountCalls.setPasscode(customerId, passcode);
        }
        return customerId;
    }

    /**
     * A member of the old iCare flow, signed in. With a passcode (4 digits, set in an earlier
     * session) the member signs in as users do: the social id on the landing's sign-in step, then
     * the passcode on the keypad of NewPasscodeActivity; they are approved iCare member 501. The
     * screens the sign-in opens next are left unopened.
     * <p>
     * Without a passcode: no screen leaves a member signed in without one (the first sign-in ends
     * by setting it, see {@link #firstSignIn()}), so the member's record is fetched with the call
     * the sign-in makes and made the current user; no iCare member is on file.
     */
    public static UserModel oldMember(String passcode) {
        if (passcode == null) {
            vn.velvatec.member.services.PreferenceService.getInstance().setCountryCode("vn");
            LocalBackend.<vn.velvatec.core.models.magento.ClientParams>awaitSuccess(cb -> MagentoService.getInstance().getClientParams(cb));
            BackendServer.registerCustomer(SOCIAL_ID, PHONE, "246810");
            UserModel user = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().loginWithSocial(SOCIAL_ID, 1L, cb));
            MOVIMemberApp.getInstance().setCurrentUser(user);
            return user;
        }
        approvedOldMember(passcode);
        Intent started = awaitNext(WelcomeActivityTest.signIn(SOCIAL_ID));
        assertEquals(NewPasscodeActivity.class.getName(), started.getComponent().getClassName());
        NewPasscodeActivity screen = Robolectric.buildActivity(NewPasscodeActivity.class, started).setup().get();
        PassCodeActivityTest.tapKeys(screen, passcode);
        awaitNext(screen);
        while (Screens.nextStarted(screen) != null) {
            // what else the sign-in started
        }
        return MOVIMemberApp.getInstance().getCurrentUser();
    }

    /**
     * The first sign-in of an approved member who has no passcode yet, on the landing: the phone
     * check it asks for, the code the SMS brings; the passcode screen (Type 1) the landing opens
     * then, as the app starts it.
     */
    static SetUpPasswordActivity firstSignIn() {
        approvedOldMember(null);
        WelcomeActivity landing = WelcomeActivityTest.signIn(SOCIAL_ID);
        Intent verify = awaitNext(landing);
        assertEquals(VerifyPhoneNumberActivity.class.getName(), verify.getComponent().getClassName());
        passPhoneCheck(landing, verify);
        Intent setUp = awaitNext(landing);
        assertEquals(SetUpPasswordActivity.class.getName(), setUp.getComponent().getClassName());
        return Robolectric.buildActivity(SetUpPasswordActivity.class, setUp).setup().get();
    }

    /**
     * The phone check the sign-in started for its result (VerifyPhoneNumberActivity): the member
     * retypes PHONE and types the code the SMS brings on AuthenticateActivity; each screen's
     * result goes back to the screen that started it.
     */
    static void passPhoneCheck(Activity caller, Intent verify) {
        VerifyPhoneNumberActivity check = Robolectric.buildActivity(VerifyPhoneNumberActivity.class, verify).setup().get();
        ((EditText) check.findViewById(R.id.edit_phone_number)).setText(PHONE);
        check.findViewById(R.id.btn_confirm).performClick();
        Intent sms = awaitNext(check);
        assertEquals(AuthenticateActivity.class.getName(), sms.getComponent().getClassName());
        AuthenticateActivity code = Robolectric.buildActivity(AuthenticateActivity.class, sms).setup().get();
        String[] text = new String[1];
        LocalBackend.waitUntil(() -> (text[0] = BackendServer.b2b().lastSms(Utils.formatPhoneNumber(PHONE))) != null);
        AuthenticateActivityTest.typeCode(code, text[0].replaceAll("\\D", ""));
        LocalBackend.waitUntil(code::isFinishing);
        shadowOf(check).receiveResult(sms, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
        assertTrue(check.isFinishing());
        shadowOf(caller).receiveResult(verify, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
    }

    static Intent awaitNext(Activity activity) {
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);
        return next[0];
    }

    /** Opened the way the payment screens open it to confirm with the passcode (Type 3), for the signed-in member. */
    private static SetUpPasswordActivity confirmScreen() {
        return Robolectric.buildActivity(SetUpPasswordActivity.class, new Intent().putExtra("Type", 3)
                .putExtra("User", MOVIMemberApp.getInstance().getCurrentUser())).setup().get();
    }

    private static void enter(Activity activity, String passcode) {
        ((EditText) activity.findViewById(R.id.edit_password)).setText(passcode);
        activity.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void memberRegistersAPasscodeAndEntersTheApp() {
        SetUpPasswordActivity activity = firstSignIn();
        assertEquals(1, activity.getIntent().getIntExtra("Type", 0));
        ((EditText) activity.findViewById(R.id.edit_retype_password)).setText("abc123");
        enter(activity, "abc123");
        Intent next = awaitNext(activity);

        // The approved member's KYC details come next; the member is signed in with the new passcode.
        assertEquals(IcmKycInformationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID).id, MOVIMemberApp.getInstance().getCurrentUser().getId());
        LocalBackend.<Void>awaitSuccess(cb -> MagentoService.getInstance().verifyPinCode("abc123", cb));
    }

    @Test
    public void retypedPasscodeMustMatch() {
        SetUpPasswordActivity activity = firstSignIn();
        ((EditText) activity.findViewById(R.id.edit_retype_password)).setText("abc124");
        enter(activity, "abc123");
        LocalBackend.idleFor(300);

        assertEquals(activity.getString(R.string.error_not_match_password),
                ((EditText) activity.findViewById(R.id.edit_retype_password)).getError().toString());
        assertEquals(null, Screens.nextStarted(activity));
    }

    @Test
    public void memberConfirmsAPaymentWithThePasscode() {
        oldMember("1357");
        SetUpPasswordActivity activity = confirmScreen();
        enter(activity, "1357");
        LocalBackend.waitUntil(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1357", shadowOf(activity).getResultIntent().getStringExtra("PinCode"));
    }

    @Test
    public void memberWhoForgotThePasscodeIsOfferedTheResetTicket() {
        oldMember("1357");
        SetUpPasswordActivity activity = confirmScreen();
        TextView forgot = activity.findViewById(R.id.tv_forget_password);
        assertEquals(View.VISIBLE, forgot.getVisibility());
        assertEquals("Forgot passcode?", forgot.getText().toString());
        forgot.performClick();
        Intent next = awaitNext(activity);

        assertEquals(CreateTicketActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hd20", ((IssueModel) next.getSerializableExtra("Issue")).getType());
    }

    @Test
    public void fiveWrongPasscodesLockTheAccount() {
        oldMember("1357");
        SetUpPasswordActivity activity = confirmScreen();
        for (int i = 0; i < 5; i++) {
            enter(activity, "2468");
            LocalBackend.idleFor(300);
        }
        enter(activity, "1357");
        LocalBackend.idleFor(1000);

        assertFalse(activity.isFinishing());
        assertTrue(LocalBackend.<Void>awaitFailure(cb -> MagentoService.getInstance().verifyPinCode("1357", cb)).getMessage().contains("locked"));
    }
}
