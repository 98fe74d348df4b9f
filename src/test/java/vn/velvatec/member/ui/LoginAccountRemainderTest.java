/*
 * Drives LoginActivity after a registration made on this device, with the stub backend deciding
 * what state that registration's form is in. Each test first registers through the eKYC flow of
 * EkycOnboardingTest, which stores the registration in the app's register history. It may then
 * mark that form as sent back with a detail object. Finally it opens the login screen and checks
 * which dialog it shows and which screen it starts once the dialog's button is pressed. The only
 * order the helpers need is to register before setting the form state, and to set the form state
 * before LoginActivity is built.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import vn.velvatec.core.models.mobilegateway.RegisterHistory;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.dialogs.ReworkCannotContactInstructionDialog;
import vn.velvatec.member.dialogs.ReworkInstructionDialog;
import vn.velvatec.member.fragments.registeraccount.OTPFragment;
import vn.velvatec.member.models.mobilegateway.response.ReworkResponse;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.EkycCalls;
import vn.velvatec.stubs.backend.MobileGatewayBackend;

/** account-3: LoginActivity's onboarding routes for a registration made on this device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class LoginAccountRemainderTest {
    /**
     * Used both to register and to check what LoginActivity passes on; PHONE is also the number
     * whose last OTP the stub backend hands out.
     */
    private static final String SOCIAL_ID = "079200006666";
    private static final String PHONE = "0906666666";

    /**
     * A newcomer registers on this device (from CreateAccountActivity, continuing the draft past
     * the ID card and face: the form, then the OTP), which keeps the registration in the device's
     * history. Their form.
     */
    static RegisterHistory registeredOnThisDevice(String socialId, String phone) {
        // Firebase Messaging hands the app this device's push token.
        Robolectric.buildService(vn.velvatec.member.notifications.FCMMessageHandler.class).create().get().onNewToken("fcm-device-token");
        // An IOException from the eKYC step is rethrown unchecked, so callers, the test methods
        // among them, need no throws clause.
        try {
            EkycOnboardingTest.leftAfterIdCardAndFace(socialId, phone, EkycSocialIdTest.face());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        // Continues the draft left after the ID card and face; input 0 of the form gets the name
        // before the form is sent with bv_end.
        RegisterAccountActivity activity = EkycOnboardingTest.register(socialId, phone, true, 0).register;
        EkycOnboardingTest.type(activity, 0, "Nguyen Lan");
        EkycOnboardingTest.click(activity.findViewById(R.id.bv_end));
        // Sending the form moves on to the OTP step, and the wait lets virtual time pass until
        // that fragment is current; only then can the OTP be entered.
        EkycPhotoTest.waitAsTimePasses(() -> activity.getCurrentFragment() instanceof OTPFragment);
        EkycOnboardingTest.enterOtp(activity, phone);
        LocalBackend.idleFor(300);
        // get(0) takes the first history entry as this registration; its form id is what the
        // backend state is set against.
        return MOVIMemberApp.getInstance().getRegisterHistory().get(0);
    }

    /** A member who registered on this device and whose form the back office sent back with this detail. */
    private static void registeredFormSentBack(JsonObject detail) {
        // The form id from the device's history ties the backend's rework state to the
        // registration the login screen finds on the device.
        BackendServer.setFormState(registeredOnThisDevice(SOCIAL_ID, PHONE).getFormId(), MobileGatewayBackend.FORM_REWORK, detail);
    }

    /** Opens the login screen and presses the button of the instruction dialog it shows. */
    private static LoginActivity openAndFollowInstruction(Class<?> dialogClass) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The dialog is found by its tag "dialog" and must be an instance of the given class; the
        // extra 300 ms idle lets it finish showing before its view is touched.
        LocalBackend.waitUntil(() -> dialogClass.isInstance(activity.getSupportFragmentManager().findFragmentByTag("dialog")));
        LocalBackend.idleFor(300);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        // The press goes to the inner layout_button of the button view, as with the other buttons
        // in these tests.
        dialog.getView().findViewById(R.id.bv_i_understood).findViewById(R.id.layout_button).performClick();
        return activity;
    }

    private static Intent awaitNext(Activity activity) {
        // A one-element array lets the polling lambda, which may only capture effectively final
        // locals, hand back the intent it found; waitUntil ends once Screens.nextStarted yields a
        // non-null intent.
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);
        return next[0];
    }

    @Test
    public void memberWhoseFormWasSentBackIsTakenToRework() {
        registeredFormSentBack(EkycReworkTest.personalInformationSentBack());

        Intent next = awaitNext(openAndFollowInstruction(ReworkInstructionDialog.class));

        assertEquals(ReworkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SOCIAL_ID, next.getStringExtra("SocialId"));
        // The rework response travels serialized; the step code of its first reason must be the
        // personal-information step that was sent back.
        assertEquals(EkycCalls.REWORK_PERSONAL_INFO, ((ReworkResponse) next.getSerializableExtra("ReworkResponse")).getReasons().get(0).getStepCode());
        assertNotNull(next.getParcelableExtra("OnboardStepData"));
        LocalBackend.idleFor(300);
    }

    @Test
    public void memberWhoTurnsTheScreenWhileTheInstructionIsShownIsStillTakenToRework() {
        registeredFormSentBack(EkycReworkTest.personalInformationSentBack());
        // The controller is kept so the activity can be recreated, as turning the screen would do.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LocalBackend.waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("dialog") instanceof ReworkInstructionDialog);
        LocalBackend.idleFor(300);

        // recreate builds a new instance from the saved state, so the dialog is looked up again
        // through the new activity's fragment manager before its button is pressed.
        LoginActivity turned = controller.recreate().get();
        LocalBackend.idleFor(300);
        DialogFragment dialog = (DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.getView().findViewById(R.id.bv_i_understood).findViewById(R.id.layout_button).performClick();

        // The rework screen must still be started, and from the recreated instance.
        assertEquals(ReworkActivity.class.getName(), awaitNext(turned).getComponent().getClassName());
        LocalBackend.idleFor(300);
    }

    @Test
    public void memberWhoCouldNotBeReachedConfirmsThePhoneAndSeesTheResult() {
        // Empty reason and step lists with isConfirmPhoneUsing set lead LoginActivity to show the
        // cannot-contact dialog and then an OTP check of the phone, not the rework screen.
        JsonObject detail = new JsonObject();
        detail.add("reasons", new JsonArray());
        detail.add("rework_step_code", new JsonArray());
        detail.addProperty("rework_submit_trans_code", "REWORK_OTP_SUBMIT");
        detail.addProperty("isConfirmPhoneUsing", true);
        registeredFormSentBack(detail);

        LoginActivity activity = openAndFollowInstruction(ReworkCannotContactInstructionDialog.class);
        Intent otp = awaitNext(activity);
        assertEquals(OnboardOTPActivity.class.getName(), otp.getComponent().getClassName());
        // OnboardData is a string, and the check needs only that the social id appears in it.
        assertTrue(otp.getStringExtra("OnboardData").contains(SOCIAL_ID));

        // The member types the OTP on the screen opened; its outcome comes back and is shown on the result screen.
        OnboardOTPActivity otpScreen = Robolectric.buildActivity(OnboardOTPActivity.class, otp).setup().get();
        // The wait for the resend description to show, and the further 200 ms, let the screen
        // finish requesting the OTP before the code is read from the stub backend.
        LocalBackend.waitUntil(() -> otpScreen.findViewById(R.id.tv_resend_otp_description).getVisibility() == android.view.View.VISIBLE);
        LocalBackend.idleFor(200);
        RecyclerView digits = otpScreen.findViewById(R.id.rv_otp_digit);
        String code = BackendServer.lastOtp(PHONE);
        // Each digit goes into its own cell; findViewHolderForAdapterPosition returns null for a
        // cell not laid out, so every cell must be bound first.
        for (int i = 0; i < code.length(); i++) {
            ((EditText) digits.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.edit_digit)).setText(String.valueOf(code.charAt(i)));
        }
        LoginActivityTest.advance(500);
        EkycPhotoTest.waitAsTimePasses(otpScreen::isFinishing);
        // Robolectric does not deliver the finished screen's result by itself, so receiveResult
        // hands the OTP screen's code and intent to LoginActivity as Android would.
        shadowOf(activity).receiveResult(otp, shadowOf(otpScreen).getResultCode(), shadowOf(otpScreen).getResultIntent());
        LoginActivityTest.advance(300);
        Intent result = awaitNext(activity);
        assertEquals(OnboardResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(OnboardResultActivity.Type.SUCCESS, result.getSerializableExtra("Type"));
        assertEquals(PHONE, result.getStringExtra("Phone"));
        LocalBackend.idleFor(300);
    }

    @Test
    public void memberWhoseFormIsUnderReviewJustSeesTheLogin() {
        // Registered, but with no form state set on the backend, so the login screen finds nothing
        // to act on.
        registeredOnThisDevice(SOCIAL_ID, PHONE);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LocalBackend.idleFor(500);

        // After 500 ms of idling there must be neither a dialog nor a started screen.
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals(null, Screens.nextStarted(activity));
    }
}
