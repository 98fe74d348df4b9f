/*
 * Robolectric tests for the contract screen and the document screen. For the contract screen,
 * openContract fetches the disbursement contract HTML from the local backend and starts the
 * activity with it plus amount, tenor and type extras. Each test then drives the tick box, the
 * agree button and the confirmation dialog, which the dialog helper finds by its fragment tag. The
 * last test starts the second activity directly with a URL and title.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.services.MagentoService;

@RunWith(RobolectricTestRunner.class)
public class TermAndConditionDetailTest {

    @Before
    public void setUp() {
        // Every test starts from a signed-in member, using the same helper the issue-list tests
        // use, before any backend call is made.
        ListIssueActivityTest.signIn();
    }

    /** As DialogUtils / CashAdvanceSummaryActivity open it: the lender's template from the server. */
    private static TermAndConditionDetailActivity openContract() {
        // awaitSuccess blocks until the service callback succeeds and returns its value, so the
        // intent below always carries the server's template rather than an empty page.
        String template = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance()
                .getCustomersDisbursementContract("hds_disbursement_contract_html_template", cb));
        Intent intent = new Intent(MOVIMemberApp.getInstance(), TermAndConditionDetailActivity.class)
                .putExtra("WebContent", template).putExtra("Amount", 3000000.0).putExtra("Tenor", 6).putExtra("Type", "Action");
        // setup() takes the activity through create, start and resume, so its views exist and the
        // web view has been loaded before the test looks at them.
        return Robolectric.buildActivity(TermAndConditionDetailActivity.class, intent).setup().get();
    }

    private static InformationDialog dialog(TermAndConditionDetailActivity activity) {
        // Idling lets the dialog fragment's transaction run first; when no fragment is tagged
        // "dialog" the lookup gives null, and the cast passes null through, which the screen-turn
        // test relies on.
        LocalBackend.idleFor(10);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("dialog");
        return (InformationDialog) fragment;
    }

    @Test
    public void tickAndAgreeToDisbursementContractReturnsOk() {
        TermAndConditionDetailActivity activity = openContract();
        WebView page = activity.findViewById(R.id.web_view);
        // The template reaches the web view through loadDataWithBaseURL, so the shadow's last data
        // holds the contract text.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("The lender disburses"));

        ((CheckBox) activity.findViewById(R.id.cb_agree_customer_disbursement_contract)).setChecked(true);
        activity.findViewById(R.id.btn_agree).performClick();
        // With the box ticked, agree shows a confirmation dialog; its OK button lives in the
        // dialog's own view, not the activity's.
        dialog(activity).getDialog().findViewById(R.id.btn_ok).performClick();
        LocalBackend.idleFor(10);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void agreeWithoutTickShowsErrorAndStays() {
        TermAndConditionDetailActivity activity = openContract();
        // Without the tick, the same tagged dialog appears but carries the error text, and the
        // activity is not finished.
        activity.findViewById(R.id.btn_agree).performClick();
        TextView message = dialog(activity).getDialog().findViewById(R.id.tv_content);
        assertEquals(activity.getString(R.string.error_accept_customer_disbursement_contract), message.getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void turningTheScreenWithTheConfirmOpenClosesIt() {
        TermAndConditionDetailActivity activity = openContract();
        ((CheckBox) activity.findViewById(R.id.cb_agree_customer_disbursement_contract)).setChecked(true);
        activity.findViewById(R.id.btn_agree).performClick();
        assertNotNull(dialog(activity).getDialog());

        // recreate stands for a configuration change; the idle lets the new instance become the
        // app's current activity, and the dialog is not brought back on it.
        activity.recreate();
        LocalBackend.idleFor(300);
        TermAndConditionDetailActivity turned = (TermAndConditionDetailActivity) MOVIMemberApp.getInstance().getCurrentActivity();
        assertNotSame(activity, turned);
        assertNull(dialog(turned));
    }

    @Test
    public void openWebPageOfMoviDocumentLoadsTheUrl() {
        String url = "https://movi.example/terms.html";
        Intent intent = new Intent(MOVIMemberApp.getInstance(), MoviTermAndConditionDetailActivity.class)
                .putExtra("Url", url).putExtra("Title", "Supplier terms");
        MoviTermAndConditionDetailActivity activity = Robolectric.buildActivity(MoviTermAndConditionDetailActivity.class, intent).setup().get();
        // The short idle lets the header title and the web view load settle before they are read.
        LocalBackend.idleFor(10);
        assertEquals("Supplier terms", ((TextView) activity.findViewById(R.id.tv_header_title)).getText().toString());
        // The page is shown through an embedded document viewer.
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl().endsWith("url=" + url));
    }
}
