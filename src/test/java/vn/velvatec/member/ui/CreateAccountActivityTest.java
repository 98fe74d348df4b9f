/*
 * Robolectric tests of account creation for the social id shared with LoginActivityTest. fill
 * drives the screen as a user would: it types the phone, picks the first company from the picker
 * dialog, ticks the policy and taps register. Each test sets what the backend knows about that
 * social id beforehand. It may leave it unknown, register it, or put its form in rework. The test
 * then answers the dialog that follows and checks where the screen goes next. Two more tests cover
 * searching in the company picker and recreating the screen while the picker is open.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static vn.velvatec.member.ui.LoginActivityTest.SOCIAL_ID;
import static vn.velvatec.member.ui.LoginActivityTest.click;
import static vn.velvatec.member.ui.LoginActivityTest.type;

import android.app.Dialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.member.adapters.CompanyNameAdapter;
import vn.velvatec.member.dialogs.ReworkCannotContactInstructionDialog;
import vn.velvatec.member.views.InputView;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.MobileGatewayBackend;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountActivityTest {

    /** Social id, phone, the first company of the picker and the policies, as a user fills them. */
    private static CreateAccountActivity fill(String phone) {
        // The social id arrives as the "SocialId" extra, as the login flow would pass it.
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class,
                new Intent().putExtra("SocialId", SOCIAL_ID)).setup().get();
        type(activity, R.id.iv_phone_number, phone);
        // The tap goes to the field's inner layout_input, the view that opens the company picker.
        activity.findViewById(R.id.iv_company_name).findViewById(R.id.layout_input).performClick();
        // The dialog may not exist yet, and the first row has a view holder only once the list has
        // data and has been laid out.
        LocalBackend.waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            RecyclerView list = dialog == null ? null : dialog.findViewById(R.id.rv_company_name);
            return list != null && list.findViewHolderForAdapterPosition(0) != null;
        });
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_company_name)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The checkbox sits inside the custom policy view, so it is looked up within it.
        activity.findViewById(R.id.cv_agree_security_information_policy).findViewById(R.id.iv_checkbox).performClick();
        click(activity, R.id.bv_register);
        return activity;
    }

    @Test
    public void newCustomerConfirmsTheCompanyAndGoesOnToChooseAProduct() {
        CreateAccountActivity activity = fill("0901234567");
        // For a social id the backend does not know, the screen asks the user to confirm the
        // chosen company.
        LocalBackend.waitUntil(() -> Screens.dialogText().contains(activity.getString(R.string.re_select_company)));
        ShadowDialog.getLatestDialog().findViewById(R.id.bv_positive).findViewById(R.id.layout_button).performClick();
        // The lambda cannot assign a local variable, so the intent is caught in a one-element
        // array.
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);

        assertEquals(ChooseProductToRegisterActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("0901234567", next[0].getStringExtra("Phone"));
        // The chosen company travels as a serializable CompanyLite in the "Company" extra.
        assertEquals("Velvatec Garment Co.", ((CompanyLite) next[0].getSerializableExtra("Company")).getCompanyName());
    }

    @Test
    public void aCompanySearchWithTwoSpacesStillNarrowsTheList() {
        CreateAccountActivity activity = Robolectric.buildActivity(CreateAccountActivity.class,
                new Intent().putExtra("SocialId", SOCIAL_ID)).setup().get();
        activity.findViewById(R.id.iv_company_name).findViewById(R.id.layout_input).performClick();
        LocalBackend.waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            RecyclerView list = dialog == null ? null : dialog.findViewById(R.id.rv_company_name);
            return list != null && list.findViewHolderForAdapterPosition(0) != null;
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        InputView search = dialog.findViewById(R.id.iv_company_name);
        // The query has two spaces between words, yet the result is expected to match the name
        // written with one.
        search.getEditText().setText("Mekong  Footwear");
        // Triggering IME_ACTION_SEARCH runs the search the way the keyboard's search key would.
        search.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        CompanyNameAdapter adapter = (CompanyNameAdapter) ((RecyclerView) dialog.findViewById(R.id.rv_company_name)).getAdapter();
        assertEquals(1, adapter.getCount());
        assertEquals("Mekong Footwear JSC", adapter.getItem(0).getCompanyName());
    }

    @Test
    public void registeredCustomerIsSentToLogin() {
        // Registering the social id first makes the screen treat the user as an existing customer.
        BackendServer.registerCustomer(SOCIAL_ID, "0901234567", "246810");
        CreateAccountActivity activity = fill("0901234567");
        // For an existing customer the dialog offers an agree button, which leads to login.
        LocalBackend.waitUntil(() -> Screens.dialogText().contains(activity.getString(R.string.agree)));
        ShadowDialog.getLatestDialog().findViewById(R.id.bv_positive).findViewById(R.id.layout_button).performClick();

        Intent next = Screens.nextStarted(activity);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is told the account status, here "active".
        assertEquals("active", next.getStringExtra("AccountStatus"));
    }

    @Test
    public void memberWhoCouldNotBeReachedGoesOnToTheOtpForTheTypedPhone() {
        // The returned registration holds the formId used below to move the form into the rework
        // state.
        JsonObject registration = BackendServer.registerCustomer(SOCIAL_ID, "0901234567", null, "Nguyen Lan", "1990-01-01", "7001");
        JsonObject detail = new JsonObject();
        detail.add("reasons", new JsonArray());
        detail.addProperty("isConfirmPhoneUsing", true);
        // An empty reasons array and isConfirmPhoneUsing set to true make up the rework detail
        // sent with the state.
        BackendServer.setFormState(registration.get("formId").getAsString(), MobileGatewayBackend.FORM_REWORK, detail);
        CreateAccountActivity activity = fill("0901234567");
        // The screen shows the instruction as a fragment tagged "dialog".
        LocalBackend.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ReworkCannotContactInstructionDialog);
        // Gives the dialog fragment time to settle before its view is read and its button tapped.
        LocalBackend.idleFor(300);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getView()
                .findViewById(R.id.bv_i_understood).findViewById(R.id.layout_button).performClick();

        Intent otp = Screens.nextStarted(activity);
        assertEquals(OnboardOTPActivity.class.getName(), otp.getComponent().getClassName());
        // The OTP screen gets the phone typed in the form.
        assertEquals("0901234567", otp.getStringExtra("Phone"));
    }

    @Test
    public void turningTheScreenWithTheCompanyPickerOpenClosesItAndTheFieldOpensItAgain() {
        ActivityController<CreateAccountActivity> controller = Robolectric.buildActivity(CreateAccountActivity.class,
                new Intent().putExtra("SocialId", SOCIAL_ID)).setup();
        controller.get().findViewById(R.id.iv_company_name).findViewById(R.id.layout_input).performClick();
        // The picker is a dialog fragment kept under the tag "dialog".
        LocalBackend.waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("dialog") != null);

        // recreate() rebuilds the activity the way a screen rotation does.
        CreateAccountActivity turned = controller.recreate().get();
        LocalBackend.idleFor(300);
        // After recreation no picker is restored under the tag.
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("dialog"));

        // The member taps the company field again and picks the first company.
        turned.findViewById(R.id.iv_company_name).findViewById(R.id.layout_input).performClick();
        // The fragment, its dialog and its first row may each still be missing, so every step is
        // checked for null.
        LocalBackend.waitUntil(() -> {
            DialogFragment picker = (DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("dialog");
            RecyclerView list = picker == null || picker.getDialog() == null ? null : picker.getDialog().findViewById(R.id.rv_company_name);
            return list != null && list.findViewHolderForAdapterPosition(0) != null;
        });
        ((RecyclerView) ((DialogFragment) turned.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog()
                .findViewById(R.id.rv_company_name)).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The pick reaches the recreated screen's field, so the new picker is wired to the new
        // activity.
        assertEquals("Velvatec Garment Co.", ((InputView) turned.findViewById(R.id.iv_company_name)).getText());
    }
}
