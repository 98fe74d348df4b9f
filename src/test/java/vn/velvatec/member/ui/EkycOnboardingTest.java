package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonPrimitive;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import vn.velvatec.core.Utils;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.registeraccount.CaptureSocialIdInstructionFragment;
import vn.velvatec.member.fragments.registeraccount.EKYCInformationFragment;
import vn.velvatec.member.fragments.registeraccount.FaceDetectionInstructionFragment;
import vn.velvatec.member.fragments.registeraccount.OTPFragment;
import vn.velvatec.member.fragments.registeraccount.OnboardResultFragment;
import vn.velvatec.member.models.mobilegateway.response.OnboardStepData;
import vn.velvatec.member.models.mobilegateway.response.ResetPassValidateResponse;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.EkycCalls;
import vn.velvatec.stubs.backend.MobileGatewayBackend;

/** ekyc-1 .. ekyc-5: choosing a pack, the eKYC introduction, the ID card, the face and the information steps up to the OTP. */
// The registration screen stacks several weighted lists; a tall screen leaves the form its rows.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class EkycOnboardingTest {
    static final String SOCIAL_ID = "079200001234";
    static final String PHONE = "0901234567";

    static void click(View buttonView) {
        buttonView.findViewById(R.id.layout_button).performClick();
    }

    /** The next screen the activity starts, waiting while the screens' short delays pass. */
    static Intent started(Activity activity) {
        AtomicReference<Intent> started = new AtomicReference<>();
        EkycPhotoTest.waitAsTimePasses(() -> started.updateAndGet(i -> i != null ? i : Screens.nextStarted(activity)) != null);
        return started.get();
    }

    /** A screen, once finished, hands its result to the screen that started it (Android's part). */
    static void handBack(Activity caller, Intent started, Activity screen) {
        EkycPhotoTest.waitAsTimePasses(screen::isFinishing);
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Taps the positive button of the dialog showing this text. */
    private static void agreeTo(String text) {
        LocalBackend.waitUntil(() -> Screens.dialogText().contains(text));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.bv_positive));
    }

    /** The screens of a registration, each with the intent its caller started it with. */
    static final class Registration {
        CreateAccountActivity create;
        Intent toPacks;
        ChooseProductToRegisterActivity packs;
        Intent toInformation;
        EKYCInformationActivity information;
        Intent toRegister;
        RegisterAccountActivity register;
        ActivityController<RegisterAccountActivity> registerScreen;

        /** The registration's result goes back through the eKYC introduction and the packs to CreateAccountActivity. */
        void handResultBack() {
            handBack(information, toRegister, register);
            handBack(packs, toInformation, information);
            handBack(create, toPacks, packs);
        }
    }

    /**
     * A customer registers from CreateAccountActivity (opened as Home's "Create account" opens it):
     * social id, phone, the company from the picker, the policy ticked, Register and the company
     * confirmed; a draft past its ID card and face continued or not; the pack of this tab chosen;
     * the eKYC steps agreed to.
     */
    static Registration register(String socialId, String phone, boolean continueDraft, int pack) {
        Registration registration = new Registration();
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        registration.create = create;
        LoginActivityTest.type(create, R.id.iv_social_id, socialId);
        LoginActivityTest.type(create, R.id.iv_phone_number, phone);
        create.findViewById(R.id.iv_company_name).findViewById(R.id.layout_input).performClick();
        LocalBackend.waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            RecyclerView list = dialog == null ? null : dialog.findViewById(R.id.rv_company_name);
            return list != null && list.findViewHolderForAdapterPosition(0) != null;
        });
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_company_name)).findViewHolderForAdapterPosition(0).itemView.performClick();
        create.findViewById(R.id.cv_agree_security_information_policy).findViewById(R.id.iv_checkbox).performClick();
        LoginActivityTest.click(create, R.id.bv_register);
        agreeTo(create.getString(R.string.re_select_company));
        if (continueDraft) {
            agreeTo(create.getString(R.string.register_from_beginning));
        }

        registration.toPacks = started(create);
        assertEquals(ChooseProductToRegisterActivity.class.getName(), registration.toPacks.getComponent().getClassName());
        ChooseProductToRegisterActivity packs = Robolectric.buildActivity(ChooseProductToRegisterActivity.class, registration.toPacks).setup().get();
        registration.packs = packs;
        TabLayout tabs = packs.findViewById(R.id.tab_layout);
        LocalBackend.waitUntil(() -> tabs.getTabCount() > pack);
        tabs.getTabAt(pack).select();
        click(packs.findViewById(R.id.bv_register));

        registration.toInformation = started(packs);
        assertEquals(EKYCInformationActivity.class.getName(), registration.toInformation.getComponent().getClassName());
        EKYCInformationActivity information = Robolectric.buildActivity(EKYCInformationActivity.class, registration.toInformation).setup().get();
        registration.information = information;
        click(information.findViewById(R.id.bv_agree));

        registration.toRegister = started(information);
        assertEquals(RegisterAccountActivity.class.getName(), registration.toRegister.getComponent().getClassName());
        registration.registerScreen = Robolectric.buildActivity(RegisterAccountActivity.class, registration.toRegister).setup();
        registration.register = registration.registerScreen.get();
        LocalBackend.idleFor(300);
        return registration;
    }

    /** The onboarding the customer left after the ID card (read by the vendor) and the face were taken. */
    static void leftAfterIdCardAndFace(String socialId, String phone, File face) {
        EkycCalls.current().keepDraft(socialId, phone, "7001", EkycSocialIdTest.cardWithPortrait(socialId, face),
                Utils.base64Image(RuntimeEnvironment.getApplication(), face.getPath(), Utils.MAX_WIDTH_800, Utils.MAX_HEIGHT_1280));
    }

    /** The customer continues the draft with the basic pack: its information step. */
    private static RegisterAccountActivity continuedRegistration() throws IOException {
        leftAfterIdCardAndFace(SOCIAL_ID, PHONE, EkycSocialIdTest.face());
        RegisterAccountActivity activity = register(SOCIAL_ID, PHONE, true, 0).register;
        assertTrue(activity.getCurrentFragment() instanceof EKYCInformationFragment);
        return activity;
    }

    static void type(RegisterAccountActivity activity, int position, String text) {
        RecyclerView list = activity.findViewById(R.id.rv_onboard_component);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        ((EditText) holder.itemView.findViewById(R.id.iv_content).findViewById(R.id.edit_content)).setText(text);
    }

    /** Types this OTP into the OTP step (it is sent half a second after its last digit). */
    private static void typeOtp(RegisterAccountActivity activity, String otp) {
        RecyclerView digits = activity.findViewById(R.id.rv_otp_digit);
        LocalBackend.idleFor(200);
        for (int i = 0; i < otp.length(); i++) {
            ((EditText) digits.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.edit_digit))
                    .setText(String.valueOf(otp.charAt(i)));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Types the OTP last sent to the phone into the OTP step and waits for the registration's result. */
    static void enterOtp(RegisterAccountActivity activity, String phone) {
        typeOtp(activity, BackendServer.lastOtp(phone));
        EkycPhotoTest.waitAsTimePasses(() -> activity.getCurrentFragment() instanceof OnboardResultFragment);
    }

    private static String fieldError(RegisterAccountActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_onboard_component);
        View input = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_content);
        TextView error = input.findViewById(R.id.tv_error_content);
        return input.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    /** Clicks the bottom button until the screen it opens (once the step is ready) is started. */
    static Intent clickUntilStarted(RegisterAccountActivity activity) {
        AtomicReference<Intent> started = new AtomicReference<>();
        EkycPhotoTest.waitAsTimePasses(() -> {
            click(activity.findViewById(R.id.bv_end));
            return started.updateAndGet(i -> i != null ? i : Screens.nextStarted(activity)) != null;
        });
        return started.get();
    }

    @Test
    public void newCustomerChoosesPackPhotographsIdCardAndFaceThenRegistersWithOtp() throws IOException {
        // The device has its push token (FirebaseMessaging hands it over at start), a camera the user lets the app use.
        MOVIMemberApp.getInstance().setFCMTokenFromPreferenceService("fcm-device-token");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        EkycPhotoTest.noCameraOnDevice();
        File face = EkycSocialIdTest.face();
        EkycCalls.current().holdIdCard(EkycSocialIdTest.cardWithPortrait(SOCIAL_ID, face));
        Registration registration = register(SOCIAL_ID, PHONE, false, 0);
        // The basic pack lists its service as a card.
        RecyclerView cards = registration.packs.findViewById(R.id.rv_register_product_item);
        assertEquals("Buy now, pay later", ((TextView) cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_register_product_content)).getText().toString());
        // The pack's first step, for a new customer, is the ID card.
        assertEquals("ID card", ((OnboardStepData) registration.toInformation.getParcelableExtra("OnboardStepData")).getStepName());
        assertFalse(registration.toInformation.getBooleanExtra("IsUseDraftData", true));
        assertEquals("CUSTOMER_SELF_ONBOARD", registration.toRegister.getStringExtra("typeForm"));
        RegisterAccountActivity activity = registration.register;
        assertTrue(activity.getCurrentFragment() instanceof CaptureSocialIdInstructionFragment);

        // The ID card: the camera screen reads it and hands back its photos and reading (78).
        Intent idCapture = clickUntilStarted(activity);
        CaptureSocialIdCameraActivity idCamera = EkycSocialIdTest.photographIdCard(idCapture);
        handBack(activity, idCapture, idCamera);
        EkycPhotoTest.waitAsTimePasses(() -> activity.getCurrentFragment() instanceof FaceDetectionInstructionFragment);

        // The face: the liveness screen matches it with the card and hands back the photos (79).
        Intent faceCapture = clickUntilStarted(activity);
        assertEquals(FaceDetectionCameraActivity.class.getName(), faceCapture.getComponent().getClassName());
        FaceDetectionCameraActivity faceCamera = EkycSocialIdTest.followFaceActions(faceCapture, face);
        handBack(activity, faceCapture, faceCamera);
        EkycPhotoTest.waitAsTimePasses(() -> activity.getCurrentFragment() instanceof EKYCInformationFragment);
        LocalBackend.idleFor(300);

        type(activity, 0, "Nguyen Thi Lan");
        click(activity.findViewById(R.id.bv_end));
        EkycPhotoTest.waitAsTimePasses(() -> activity.getCurrentFragment() instanceof OTPFragment);

        enterOtp(activity, PHONE);

        MobileGatewayBackend.Customer customer = BackendServer.mobileGateway().findBySocialId(SOCIAL_ID);
        assertEquals("Nguyen Thi Lan", customer.fullName);
        assertEquals(PHONE, customer.phone);
        assertEquals("1990-01-01", customer.birthDate);
        assertEquals(MobileGatewayBackend.FORM_PROCESSING, customer.form.state);
        assertEquals(SOCIAL_ID, MOVIMemberApp.getInstance().getRegisterHistory().get(0).getSocialId());
        // The portrait of the face step is on file: a password reset asks for a selfie.
        ResetPassValidateResponse reset = LocalBackend.awaitSuccess(callback ->
                MobileGatewayService.getInstance().customerResetPassValidate(SOCIAL_ID, PHONE, null, callback));
        assertTrue(reset.isFaceRecognition());
    }

    @Test
    public void missingRequiredFieldIsRefusedBeforeSending() throws IOException {
        RegisterAccountActivity activity = continuedRegistration();
        type(activity, 0, "");
        click(activity.findViewById(R.id.bv_end));
        LocalBackend.idleFor(300);
        assertTrue(!(activity.getCurrentFragment() instanceof OTPFragment));
        assertEquals("Full name is required", fieldError(activity, 0));
        assertNull(BackendServer.lastOtp(PHONE));
    }

    @Test
    public void stepRejectedByServerShowsItsReasonOnTheField() throws IOException {
        RegisterAccountActivity activity = continuedRegistration();
        type(activity, 0, "Lan");
        click(activity.findViewById(R.id.bv_end));
        EkycPhotoTest.waitAsTimePasses(() -> "Please enter your family name and given name".equals(fieldError(activity, 0)));
        assertTrue(!(activity.getCurrentFragment() instanceof OTPFragment));
        assertNull(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID));
    }

    @Test
    public void fieldScrolledOutOfViewIsStillSent() throws IOException {
        RegisterAccountActivity activity = continuedRegistration();
        type(activity, 0, "Nguyen Thi Lan");
        type(activity, 1, "lan@example.com");
        // The member scrolls the email out of view: the list shows its first row only.
        RecyclerView list = activity.findViewById(R.id.rv_onboard_component);
        int height = list.findViewHolderForAdapterPosition(0).itemView.getBottom();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + height);
        click(activity.findViewById(R.id.bv_end));
        EkycPhotoTest.waitAsTimePasses(() -> activity.getCurrentFragment() instanceof OTPFragment);
        assertEquals(new JsonPrimitive("lan@example.com"), EkycCalls.current().draftValues(SOCIAL_ID).get("email"));
    }

    @Test
    public void wrongOtpIsRefusedAndNoAccountIsMade() throws IOException {
        RegisterAccountActivity activity = continuedRegistration();
        type(activity, 0, "Nguyen Thi Lan");
        click(activity.findViewById(R.id.bv_end));
        EkycPhotoTest.waitAsTimePasses(() -> activity.getCurrentFragment() instanceof OTPFragment);
        // Each digit of the OTP sent, one off.
        StringBuilder wrong = new StringBuilder();
        for (char digit : BackendServer.lastOtp(PHONE).toCharArray()) {
            wrong.append((digit - '0' + 1) % 10);
        }
        typeOtp(activity, wrong.toString());
        TextView error = activity.findViewById(R.id.tv_otp_error);
        EkycPhotoTest.waitAsTimePasses(() -> error.getText().length() > 0);

        assertEquals("The OTP is incorrect", error.getText().toString());
        assertTrue(activity.getCurrentFragment() instanceof OTPFragment);
        assertNull(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID));
    }
}
