package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import vn.velvatec.core.models.mobilegateway.CompanyLite;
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
    private static final String SOCIAL_ID = "079200001234";
    private static final String PHONE = "0901234567";
    private static final CompanyLite COMPANY = new CompanyLite(1, "Velvatec Garment Co.", "7001");

    private static Bundle extras() {
        Bundle bundle = new Bundle();
        bundle.putString("SocialId", SOCIAL_ID);
        bundle.putString("Phone", PHONE);
        bundle.putSerializable("Company", COMPANY);
        return bundle;
    }

    private static void click(View buttonView) {
        buttonView.findViewById(R.id.layout_button).performClick();
    }

    /** The first step of the pack, as ChooseProductToRegisterActivity receives it; a resumed draft skips the ID card and face. */
    private static OnboardStepData firstStep(boolean resume) {
        return LocalBackend.awaitSuccess(callback -> MobileGatewayService.getInstance()
                .submitPackage("7001", PHONE, SOCIAL_ID, resume, "ONBOARD_BASIC_STEP1", callback));
    }

    /** A resumed draft (CreateAccountActivity's "continue"), opened on its information step. */
    private static RegisterAccountActivity openRegistration() {
        return openRegistration(true);
    }

    /** As EKYCInformationActivity opens the registration: a new customer's (IsUseDraftData false) or a resumed draft. */
    private static RegisterAccountActivity openRegistration(boolean resume) {
        Bundle bundle = extras();
        bundle.putString("typeForm", "CUSTOMER_SELF_ONBOARD");
        bundle.putBoolean("IsUseDraftData", resume);
        bundle.putParcelable("OnboardStepData", firstStep(resume));
        RegisterAccountActivity activity = Robolectric.buildActivity(RegisterAccountActivity.class,
                new Intent().putExtras(bundle)).setup().get();
        LocalBackend.idleFor(300);
        return activity;
    }

    private static void type(RegisterAccountActivity activity, int position, String text) {
        RecyclerView list = activity.findViewById(R.id.rv_onboard_component);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        ((EditText) holder.itemView.findViewById(R.id.iv_content).findViewById(R.id.edit_content)).setText(text);
    }

    /** Types the OTP last sent to the phone into the OTP step and waits for the registration's result. */
    static void enterOtp(RegisterAccountActivity activity, String phone) {
        String otp = BackendServer.lastOtp(phone);
        RecyclerView digits = activity.findViewById(R.id.rv_otp_digit);
        LocalBackend.idleFor(200);
        for (int i = 0; i < otp.length(); i++) {
            ((EditText) digits.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.edit_digit))
                    .setText(String.valueOf(otp.charAt(i)));
        }
        // The code is sent half a second after its last digit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        EkycPhotoTest.waitAsTimePasses(() -> activity.getCurrentFragment() instanceof OnboardResultFragment);
    }

    private static String fieldError(RegisterAccountActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_onboard_component);
        View input = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_content);
        TextView error = input.findViewById(R.id.tv_error_content);
        return input.findViewById(R.id.layout_error).getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    /** Clicks the bottom button until the screen it opens (once the step is ready) is started. */
    private static Intent clickUntilStarted(RegisterAccountActivity activity) {
        AtomicReference<Intent> started = new AtomicReference<>();
        EkycPhotoTest.waitAsTimePasses(() -> {
            click(activity.findViewById(R.id.bv_end));
            return started.updateAndGet(i -> i != null ? i : Screens.nextStarted(activity)) != null;
        });
        return started.get();
    }

    @Test
    public void choosingPackOpensEkycIntroductionWithFirstStep() {
        // As CreateAccountActivity opens the packs for a new customer.
        ChooseProductToRegisterActivity activity = Robolectric.buildActivity(ChooseProductToRegisterActivity.class,
                new Intent().putExtras(extras()).putExtra("IsUseDraftData", false)).setup().get();
        LocalBackend.idleFor(300);
        click(activity.findViewById(R.id.bv_register));
        java.util.concurrent.atomic.AtomicReference<Intent> started = new java.util.concurrent.atomic.AtomicReference<>();
        EkycPhotoTest.waitAsTimePasses(() -> started.updateAndGet(i -> i != null ? i : Screens.nextStarted(activity)) != null);
        Intent next = started.get();
        assertEquals(EKYCInformationActivity.class.getName(), next.getComponent().getClassName());
        OnboardStepData step = next.getParcelableExtra("OnboardStepData");
        assertEquals("ID card", step.getStepName());
        assertEquals("CUSTOMER_SELF_ONBOARD", next.getStringExtra("typeForm"));
        assertFalse(next.getBooleanExtra("IsUseDraftData", true));
    }

    @Test
    public void agreeingToEkycStepsOpensRegistration() {
        Bundle bundle = extras();
        bundle.putString("typeForm", "CUSTOMER_SELF_ONBOARD");
        bundle.putParcelable("OnboardStepData", firstStep(false));
        EKYCInformationActivity activity = Robolectric.buildActivity(EKYCInformationActivity.class,
                new Intent().putExtras(bundle)).setup().get();
        click(activity.findViewById(R.id.bv_agree));
        Intent next = Screens.nextStarted(activity);
        assertEquals(RegisterAccountActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SOCIAL_ID, next.getStringExtra("SocialId"));
        assertNotNull(next.getParcelableExtra("OnboardStepData"));
    }

    @Test
    public void newCustomerPhotographsIdCardAndFaceThenRegistersWithOtp() throws IOException {
        // The device has its push token (FirebaseMessaging hands it over at start), a camera the user lets the app use.
        MOVIMemberApp.getInstance().setFCMTokenFromPreferenceService("fcm-device-token");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        EkycPhotoTest.noCameraOnDevice();
        File face = EkycSocialIdTest.face();
        EkycCalls.current().holdIdCard(EkycSocialIdTest.cardWithPortrait(SOCIAL_ID, face));
        RegisterAccountActivity activity = openRegistration(false);
        assertTrue(activity.getCurrentFragment() instanceof CaptureSocialIdInstructionFragment);

        // The ID card: the camera screen reads it and hands back its photos and reading (78).
        Intent idCapture = clickUntilStarted(activity);
        CaptureSocialIdCameraActivity idCamera = EkycSocialIdTest.photographIdCard(idCapture);
        EkycPhotoTest.waitAsTimePasses(idCamera::isFinishing);
        shadowOf(activity).receiveResult(idCapture, Activity.RESULT_OK, shadowOf(idCamera).getResultIntent());
        EkycPhotoTest.waitAsTimePasses(() -> activity.getCurrentFragment() instanceof FaceDetectionInstructionFragment);

        // The face: the liveness screen matches it with the card and hands back the photos (79).
        Intent faceCapture = clickUntilStarted(activity);
        assertEquals(FaceDetectionCameraActivity.class.getName(), faceCapture.getComponent().getClassName());
        FaceDetectionCameraActivity faceCamera = EkycSocialIdTest.followFaceActions(faceCapture, face);
        EkycPhotoTest.waitAsTimePasses(faceCamera::isFinishing);
        shadowOf(activity).receiveResult(faceCapture, Activity.RESULT_OK, shadowOf(faceCamera).getResultIntent());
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
    public void missingRequiredFieldIsRefusedBeforeSending() {
        RegisterAccountActivity activity = openRegistration();
        type(activity, 0, "");
        click(activity.findViewById(R.id.bv_end));
        LocalBackend.idleFor(300);
        assertTrue(!(activity.getCurrentFragment() instanceof OTPFragment));
        assertEquals("Full name is required", fieldError(activity, 0));
        assertNull(BackendServer.lastOtp(PHONE));
    }

    @Test
    public void stepRejectedByServerShowsItsReasonOnTheField() {
        RegisterAccountActivity activity = openRegistration();
        type(activity, 0, "Lan");
        click(activity.findViewById(R.id.bv_end));
        EkycPhotoTest.waitAsTimePasses(() -> "Please enter your family name and given name".equals(fieldError(activity, 0)));
        assertTrue(!(activity.getCurrentFragment() instanceof OTPFragment));
        assertNull(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID));
    }

    @Test
    public void wrongOtpIsRefusedAndNoAccountIsMade() {
        firstStep(true);
        com.google.gson.JsonObject body = new com.google.gson.JsonObject();
        body.addProperty("social_id", SOCIAL_ID);
        body.addProperty("phone", PHONE);
        body.addProperty("fullName", "Nguyen Thi Lan");
        LocalBackend.<OnboardStepData>awaitSuccess(callback -> MobileGatewayService.getInstance().submitOnboardStepData(body, "ONBOARD_BASIC_STEP1_SUBMIT", callback));
        String otp = BackendServer.lastOtp(PHONE);
        body.addProperty("otp", otp.equals("000000") ? "111111" : "000000");
        vn.velvatec.core.models.mobilegateway.response.MobileGatewayResponse<Object> answer = LocalBackend.awaitSuccess(callback ->
                MobileGatewayService.getInstance().submitOnboardOTP(body, "ONBOARD_BASIC_OTP_SUBMIT", callback));
        assertEquals("88", answer.getErrorCode());
        assertNull(BackendServer.mobileGateway().findBySocialId(SOCIAL_ID));
    }
}
