/*
 * Drives ReworkActivity through a registration form the back office sent back, using the stubbed
 * backend. openRework registers a customer and marks the form as sent back for its personal
 * information. It then fetches the onboard status and the step data through MobileGatewayService
 * and opens the screen with them as extras. Both tests edit the full-name field in the first list
 * row and press next. An accepted name must start OnboardOTPActivity with the name in its
 * OnboardData, and a refused one must leave the step open with no screen started.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.mobilegateway.response.OnboardStepData;
import vn.velvatec.member.models.mobilegateway.response.ReworkResponse;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.member.utils.ReworkUtils;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.EkycCalls;
import vn.velvatec.stubs.backend.MobileGatewayBackend;

/** ekyc-9: redoing the step the back office sent back, then on to the OTP. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class EkycReworkTest {
    /**
     * Both tests register this same customer; the company code 7001 is repeated in the
     * registration, the status check, the step request and the CompanyLite extra, and these are
     * kept equal.
     */
    private static final String SOCIAL_ID = "079200007777";
    private static final String PHONE = "0907777777";

    /** The detail of a form sent back for its personal information: the full name does not match the ID card. */
    static JsonObject personalInformationSentBack() {
        // Built as one reason for the personal-information step holding a single field, fullName,
        // with its message; the step code appears both inside the reason and in the
        // rework_step_code list.
        JsonArray reasons = new JsonArray();
        JsonObject reason = new JsonObject();
        reason.addProperty("stepName", "Personal information");
        reason.addProperty("stepCode", EkycCalls.REWORK_PERSONAL_INFO);
        JsonObject field = new JsonObject();
        field.addProperty("id", "1");
        field.addProperty("fieldKey", "fullName");
        field.addProperty("fieldName", "Full name");
        JsonArray messages = new JsonArray();
        messages.add("The name does not match the ID card");
        field.add("messages", messages);
        JsonArray fields = new JsonArray();
        fields.add(field);
        reason.add("fields", fields);
        reasons.add(reason);
        JsonObject detail = new JsonObject();
        detail.add("reasons", reasons);
        JsonArray stepCodes = new JsonArray();
        stepCodes.add(EkycCalls.REWORK_PERSONAL_INFO);
        detail.add("rework_step_code", stepCodes);
        return detail;
    }

    /** What CreateAccountActivity hands over for a form awaiting more information. */
    private static ReworkActivity openRework() {
        // registerCustomer returns the registration JSON, and its formId is then put in the
        // FORM_REWORK state with the sent-back detail, so the status check below finds a form in
        // rework.
        JsonObject registration = BackendServer.registerCustomer(SOCIAL_ID, PHONE, null, "Nguyen Lan", "1990-01-01", "7001");
        JsonObject detail = personalInformationSentBack();
        BackendServer.setFormState(registration.get("formId").getAsString(), MobileGatewayBackend.FORM_REWORK, detail);

        // awaitSuccess blocks until the service callback answers; the status JSON is parsed into
        // ReworkResponse with Constants.GSON so its form rework id and type can feed the step
        // request.
        JsonObject status = LocalBackend.awaitSuccess(callback -> MobileGatewayService.getInstance().checkOnboardStatus("7001", PHONE, SOCIAL_ID, callback));
        ReworkResponse rework = Constants.GSON.fromJson(status, new TypeToken<ReworkResponse>() {
        }.getType());
        JsonObject request = ReworkUtils.createSubmitOnboardStepDataRequest(SOCIAL_ID, PHONE, "7001", rework.getFormReworkId(), rework.getFormReworkType());
        // The step data is asked for under REWORK_PERSONAL_INFO, the same code placed in the
        // sent-back detail.
        OnboardStepData step = LocalBackend.awaitSuccess(callback -> MobileGatewayService.getInstance().submitOnboardStepData(request, EkycCalls.REWORK_PERSONAL_INFO, callback));

        Bundle bundle = new Bundle();
        bundle.putString("SocialId", SOCIAL_ID);
        bundle.putString("Phone", PHONE);
        bundle.putSerializable("Company", new CompanyLite(1, "Velvatec Garment Co.", "7001"));
        bundle.putSerializable("ReworkResponse", rework);
        bundle.putParcelable("OnboardStepData", step);
        ReworkActivity activity = Robolectric.buildActivity(ReworkActivity.class, new Intent().putExtras(bundle)).setup().get();
        // Idling 300 ms before returning lets the screen's pending startup work run, so the list
        // can be inspected right away.
        LocalBackend.idleFor(300);
        return activity;
    }

    private static View nameInput(ReworkActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_onboard_component);
        // The full-name field is taken to be the first row of rv_onboard_component;
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and the tall
        // w400dp-h3000dp window on the class gives the list room for its rows.
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_content);
    }

    @Test
    public void correctingSentBackNameMovesOnToOtp() {
        ReworkActivity activity = openRework();
        ((EditText) nameInput(activity).findViewById(R.id.edit_content)).setText("Nguyen Thi Lan");
        activity.findViewById(R.id.bv_next).findViewById(R.id.layout_button).performClick();

        // started keeps the first intent seen, because updateAndGet calls Screens.nextStarted only
        // while it is still null; polling goes on as simulated time passes.
        AtomicReference<Intent> started = new AtomicReference<>();
        EkycPhotoTest.waitAsTimePasses(() -> started.updateAndGet(i -> i != null ? i : Screens.nextStarted(activity)) != null);
        assertEquals(OnboardOTPActivity.class.getName(), started.get().getComponent().getClassName());
        // The corrected name must travel in the OnboardData extra handed to the OTP screen.
        assertTrue(started.get().getStringExtra("OnboardData").contains("Nguyen Thi Lan"));
    }

    @Test
    public void correctionRefusedByServerStaysOnTheStep() {
        ReworkActivity activity = openRework();
        ((EditText) nameInput(activity).findViewById(R.id.edit_content)).setText("Lan");
        activity.findViewById(R.id.bv_next).findViewById(R.id.layout_button).performClick();

        // The server refuses the one-word name (402): the step stays and nothing moves on to the OTP.
        LocalBackend.idleFor(1500);
        // After 1.5 s of idling, nextStarted being null means no screen was started; a current
        // fragment and a non-finishing activity show the step is still there.
        assertNull(Screens.nextStarted(activity));
        assertTrue(activity.getCurrentFragment() != null && !activity.isFinishing());
    }
}
