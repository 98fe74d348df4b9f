package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.registeraccount.OTPFragment;
import vn.velvatec.member.models.mobilegateway.response.OnboardStepData;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.stubs.backend.BackendServer;

/**
 * account-8: what the registration hands back to EKYCInformationActivity (request 33) — success,
 * fail, or view_document with the password set through the registration's token or a new OTP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class RegisterAccountActivityTest {
    private static final String SOCIAL_ID = "079200001234";
    private static final String PHONE = "0901234567";

    private static Intent fromEkycInformation(boolean useDraftData) {
        return fromEkycInformation(SOCIAL_ID, PHONE, "ONBOARD_BASIC_STEP1", useDraftData);
    }

    /** What EKYCInformationActivity starts the registration with: the member, the company and the step the package code opens. */
    static Intent fromEkycInformation(String socialId, String phone, String packageCode, boolean useDraftData) {
        Bundle bundle = new Bundle();
        bundle.putString("SocialId", socialId);
        bundle.putString("Phone", phone);
        bundle.putSerializable("Company", new CompanyLite(1, "Velvatec Garment Co.", "7001"));
        bundle.putString("typeForm", "CUSTOMER_SELF_ONBOARD");
        bundle.putBoolean("IsUseDraftData", useDraftData);
        bundle.putParcelable("OnboardStepData", LocalBackend.<OnboardStepData>awaitSuccess(callback -> MobileGatewayService.getInstance()
                .submitPackage("7001", phone, socialId, true, packageCode, callback)));
        return new Intent().putExtras(bundle);
    }

    private static void click(View buttonView) {
        buttonView.findViewById(R.id.layout_button).performClick();
    }

    /** A new member fills in the form and the OTP: the registration shows its result. */
    private static RegisterAccountActivity registered() {
        MOVIMemberApp.getInstance().setFCMTokenFromPreferenceService("fcm-device-token");
        RegisterAccountActivity activity = Robolectric.buildActivity(RegisterAccountActivity.class, fromEkycInformation(true)).setup().get();
        LocalBackend.idleFor(300);
        RecyclerView form = activity.findViewById(R.id.rv_onboard_component);
        ((EditText) form.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_content)
                .findViewById(R.id.edit_content)).setText("Nguyen Thi Lan");
        click(activity.findViewById(R.id.bv_end));
        EkycPhotoTest.waitAsTimePasses(() -> activity.getCurrentFragment() instanceof OTPFragment);
        EkycOnboardingTest.enterOtp(activity, PHONE);
        LocalBackend.idleFor(300);
        return activity;
    }

    /** "View personal documents", then "agree" to set a password first. */
    private static Intent agreeToSetPassword(RegisterAccountActivity activity) {
        click(activity.findViewById(R.id.bv_view_personal_document));
        LocalBackend.waitUntil(() -> Screens.dialogText().contains(activity.getString(R.string.skip_and_remind_later)));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.bv_positive));
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);
        return next[0];
    }

    private static Intent resultAfter(RegisterAccountActivity activity, Intent started, String password) {
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("Password", password));
        EkycPhotoTest.waitAsTimePasses(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /** The screen started sets the password "246810": the registration ends on view_document with it. */
    private static void assertViewsDocumentsWith246810(RegisterAccountActivity activity, Intent started) {
        Intent result = resultAfter(activity, started, "246810");
        assertEquals("view_document", result.getStringExtra("Type"));
        assertEquals("246810", result.getStringExtra("Password"));
    }

    @Test
    public void newMemberGoesShoppingAfterRegistering() {
        RegisterAccountActivity activity = registered();
        click(activity.findViewById(R.id.bv_experience_shopping));

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("success", result.getStringExtra("Type"));
        assertEquals(SOCIAL_ID, result.getStringExtra("SocialId"));
        assertNull(result.getStringExtra("Password"));
    }

    @Test
    public void newMemberSetsPasswordWithTheRegistrationTokenBeforeViewingDocuments() {
        RegisterAccountActivity activity = registered();
        String transactionId = MOVIMemberApp.getInstance().getRegisterHistory().get(0).getTransactionId();
        Intent next = agreeToSetPassword(activity);

        assertEquals(ResetPasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ResetPasswordActivity.Type.VIEW_DOCUMENT, next.getSerializableExtra("Type"));
        assertEquals(transactionId, next.getStringExtra("TransactionId"));
        assertViewsDocumentsWith246810(activity, next);
    }

    @Test
    public void usedRegistrationTokenAsksForAnOtpBeforeSettingThePassword() {
        RegisterAccountActivity activity = registered();
        // The registration's token was already spent on a password.
        BackendServer.mobileGateway().resetPassword(MOVIMemberApp.getInstance().getRegisterHistory().get(0).getTransactionId(), "135790");
        Intent next = agreeToSetPassword(activity);

        assertEquals(AuthorizeByOTPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("RESET_PASS", next.getStringExtra("Type"));
        assertEquals(PHONE, next.getStringExtra("Phone"));
        assertViewsDocumentsWith246810(activity, next);
    }

    @Test
    public void idCaptureWithoutPhotosEndsRegistrationAsFailed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
        RegisterAccountActivity activity = Robolectric.buildActivity(RegisterAccountActivity.class, fromEkycInformation(false)).setup().get();
        LocalBackend.idleFor(300);
        click(activity.findViewById(R.id.bv_end));
        Intent camera = Screens.nextStarted(activity);
        assertEquals(CaptureSocialIdCameraActivity.class.getName(), camera.getComponent().getClassName());

        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("SocialIdPhoto", new ArrayList<>()));
        EkycPhotoTest.waitAsTimePasses(activity::isFinishing);
        assertEquals("fail", shadowOf(activity).getResultIntent().getStringExtra("Type"));
    }
}
