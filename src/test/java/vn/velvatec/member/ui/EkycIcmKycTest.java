package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.dialogs.InformationViewerDialog;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.EkycCalls;
import vn.velvatec.stubs.backend.FinanceCalls;

/** ekyc-20: the KYC information of a signed-in iCare member, confirmed into the main screen. */
@RunWith(RobolectricTestRunner.class)
public class EkycIcmKycTest {

    @Test
    public void confirmingKycInformationOpensMainScreen() {
        ListIssueActivityTest.signIn();
        IcmKycInformationActivity activity = Robolectric.buildActivity(IcmKycInformationActivity.class, new Intent()).setup().get();
        LocalBackend.idleFor(500);
        activity.findViewById(R.id.btn_confirm).performClick();
        AtomicReference<Intent> started = new AtomicReference<>();
        LocalBackend.waitUntil(() -> started.updateAndGet(i -> i != null ? i : Screens.nextStarted(activity)) != null);
        assertEquals(MainActivity.class.getName(), started.get().getComponent().getClassName());
    }

    /** An approved member who has not confirmed the terms yet is asked to, when the screen reloads the member. */
    @Test
    public void memberConfirmsTheTermsOnceTheBoxIsTicked() {
        LocalBackend.loadClientParams("vn");
        long customerId = BackendServer.registerCustomer("079200007777", "0907777777", "secret123").get("customer_id").getAsLong();
        FinanceCalls.current().openClient(4701, 10000000);
        FinanceCalls.current().approveMember(1, customerId, 7007, 4701, 12000000);
        MOVIMemberApp.getInstance().setCurrentUser(Constants.GSON.fromJson("{\"id\":" + customerId + ",\"organization_id\":1,"
                + "\"client_id\":4701,\"country_code\":\"vn\"}", UserModel.class));
        IcmKycInformationActivity activity = Robolectric.buildActivity(IcmKycInformationActivity.class, new Intent()).setup().get();
        LocalBackend.waitUntil(() -> terms(activity) != null && terms(activity).getDialog() != null);
        CheckBox agree = terms(activity).getDialog().findViewById(R.id.cb_agree_terms_and_conditions);

        // Continuing without ticking the box is not taken.
        terms(activity).getDialog().findViewById(R.id.btn_continue).performClick();
        assertEquals(activity.getString(R.string.error_check_accept_terms_and_conditions), agree.getError().toString());
        LocalBackend.idleFor(200);
        assertFalse(EkycCalls.current().hasConfirmedTerms(customerId));

        agree.setChecked(true);
        terms(activity).getDialog().findViewById(R.id.btn_continue).performClick();
        LocalBackend.waitUntil(() -> terms(activity) == null || terms(activity).getDialog() == null || !terms(activity).getDialog().isShowing());
        assertTrue(EkycCalls.current().hasConfirmedTerms(customerId));
    }

    private static DialogFragment terms(IcmKycInformationActivity activity) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof InformationViewerDialog
                ? (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog") : null;
    }
}
