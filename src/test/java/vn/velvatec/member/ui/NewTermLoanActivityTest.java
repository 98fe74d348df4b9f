package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.Message;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.termloan.TermLoanAddressInfoFragment;
import vn.velvatec.member.fragments.termloan.TermLoanGeneralInfoFragment;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class NewTermLoanActivityTest {

    private static NewTermLoanActivity open() {
        return open("{\"id\":7003,\"is_i_care_form_approved\":2,\"is_active\":1,"
                + "\"full_name\":\"Nguyen Van A\",\"birth_date\":\"12/05/1990\",\"gender\":1,\"social_id\":\"012345678901\","
                + "\"issuance_date\":\"01/02/2021\",\"issuance_place\":\"Ha Noi\",\"phone\":\"0901234567\"}");
    }

    /**
     * The application as CashAdvanceFragment starts it for the term-loan package of the "ocb" bank,
     * for a member signed in for real with this profile (JSON), handed on as the B2B API answers it.
     */
    static NewTermLoanActivity open(String profile) {
        return start(profile).get();
    }

    /** The same, as its controller. */
    static ActivityController<NewTermLoanActivity> start(String profile) {
        UserModel user = LoanAgreementActivityTest.signedIn(profile);
        ICareMember member = LocalBackend.awaitSuccess(callback -> B2BService.getInstance().getICareMember(user.getOrganizationId(), user.getId(), callback));
        Product product = Constants.GSON.fromJson("{\"id\":5103,\"name\":\"Cash loan 20000000\",\"sku\":\"CA-OCB-5103\",\"price\":23600000,"
                + "\"ca_funding_source\":\"ocb\",\"is_term_loan\":1,\"sub_items\":[{\"id\":51031,\"name\":\"Cash\",\"price\":20000000,"
                + "\"is_cash_advance\":true},{\"id\":51032,\"name\":\"Fee\",\"price\":3600000,\"is_cash_advance_fee\":true}],"
                + "\"installment\":[{\"id\":1,\"title\":\"12 months\",\"month\":12}]}", Product.class);
        Intent intent = new Intent(MOVIMemberApp.getInstance(), NewTermLoanActivity.class);
        intent.putExtra("CashAdvanceValue", product);
        intent.putExtra("ICareMember", member);
        intent.putExtra("PendingOrderCount", 0);
        intent.putExtra("PaymentDate", "25/01/2027");
        intent.putExtra("Data", Constants.GSON.fromJson("{\"fundingSourceId\":2,\"fundingSourceCode\":\"ocb\",\"allowed\":true}", Message.class));
        ActivityController<NewTermLoanActivity> controller = Robolectric.buildActivity(NewTermLoanActivity.class, intent).setup();
        LocalBackend.waitUntil(() -> step(controller.get()) instanceof TermLoanGeneralInfoFragment);
        return controller;
    }

    static Fragment step(NewTermLoanActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_container);
    }

    /** Opens a picker row and picks the item, as the member taps it. */
    static void pick(NewTermLoanActivity activity, int row, int item) {
        activity.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void applyingForACashLoanFillsTheMembersDetailsAndMovesToTheAddressStep() {
        NewTermLoanActivity activity = open();
        assertEquals("Nguyen Van A", ((TextView) activity.findViewById(R.id.tv_full_name)).getText().toString());
        assertEquals("012345678901", ((TextView) activity.findViewById(R.id.tv_social_id)).getText().toString());

        pick(activity, R.id.layout_educational_background, 2);
        pick(activity, R.id.layout_marital_status, 0);
        activity.findViewById(R.id.btn_continue).performClick();
        LocalBackend.waitUntil(() -> step(activity) instanceof TermLoanAddressInfoFragment);

        assertEquals("University", activity.getMasterData(activity.getLoanApplicationBody().getEducationId()).getName());
        assertEquals("Single", activity.getMasterData(activity.getLoanApplicationBody().getMarriedId()).getName());
        assertEquals(20000000, activity.getLoanApplicationBody().getRequestLoanAmount(), 0.5);
    }

    @Test
    public void theGeneralStepNeedsTheMaritalStatus() {
        NewTermLoanActivity activity = open();
        pick(activity, R.id.layout_educational_background, 0);
        activity.findViewById(R.id.btn_continue).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(step(activity) instanceof TermLoanGeneralInfoFragment);
        assertTrue(Screens.dialogText(), Screens.dialogText().contains(activity.getString(R.string.format_error_choose_empty_field,
                activity.getString(R.string.marital_status_required).replace("*", "").toLowerCase())));
    }
}
