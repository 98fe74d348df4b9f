/*
 * Checks the terms screens with a member signed in before each test: the shopping terms list and
 * its web-view detail, the error panel and Retry when the first load gets a 503, and the
 * legal-documents menu filled from the client params for a given "Type". The layout helper gives
 * the lists real rows, so their first row can be tapped.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.core.models.magento.http.LegalDocumentUrl;

@RunWith(RobolectricTestRunner.class)
public class TermAndConditionActivityTest {

    @Before
    public void setUp() {
        ListIssueActivityTest.signIn();
    }

    /**
     * A measure and layout pass makes the layout manager create rows, so findViewByPosition(0)
     * finds the first one.
     */
    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void readShoppingTermsShowsThePageInWebView() {
        TermAndConditionActivity activity = Robolectric.buildActivity(TermAndConditionActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The list is filled asynchronously, so the count is checked only once it is non-zero.
        LocalBackend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(3, list.getAdapter().getItemCount());
        layout(list);
        list.getLayoutManager().findViewByPosition(0).performClick();
        Intent detail = Screens.nextStarted(activity);
        assertEquals(TermAndConditionDetailActivity.class.getName(), detail.getComponent().getClassName());

        TermAndConditionDetailActivity page = Robolectric.buildActivity(TermAndConditionDetailActivity.class, detail).setup().get();
        // Idling lets the detail screen load its page before the web view is inspected.
        LocalBackend.idleFor(100);
        WebView webView = page.findViewById(R.id.web_view);
        assertEquals("Terms and conditions", page.getTitle().toString());
        // The page is loaded as HTML data with a base URL rather than by address, so its content
        // is read from the last loadDataWithBaseURL call.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("These terms govern"));
    }

    /** A server error on the first load leaves a message and a Retry in place of the list (CoreActivity.showError). */
    @Test
    public void serverErrorShowsTheMessageAndRetryLoadsTheList() {
        // Every backend request now gets a 503, so the list's first load fails.
        BackendServer.setMaintenance(503);
        TermAndConditionActivity activity = Robolectric.buildActivity(TermAndConditionActivity.class).setup().get();
        View error = activity.findViewById(R.id.layout_error);
        LocalBackend.waitUntil(() -> error.getVisibility() == View.VISIBLE);
        // Maintenance ends as soon as the error panel shows, so the Retry below succeeds.
        BackendServer.setMaintenance(0);
        assertEquals(activity.getString(R.string.server_maintenance), ((TextView) activity.findViewById(R.id.tv_error)).getText().toString());
        // While the error panel shows, the list's content layout is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_content).getVisibility());

        TextView retry = activity.findViewById(R.id.btn_error);
        assertEquals(activity.getString(R.string.retry), retry.getText().toString());
        retry.performClick();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_content).getVisibility());
        assertEquals(View.GONE, error.getVisibility());
        // After a successful retry the content shows, and both the error panel and the progress
        // bar are gone.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void openLegalDocumentsOfTypeListsThemFromClientParams() {
        // The "Type" extra selects which legal documents the menu lists.
        Intent intent = new Intent(MOVIMemberApp.getInstance(), TermsAndConditionsMenuActivity.class).putExtra("Type", "terms_and_conditions");
        TermsAndConditionsMenuActivity activity = Robolectric.buildActivity(TermsAndConditionsMenuActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Checked without waiting, so the list must already be filled from the client params when
        // setup returns.
        assertEquals(3, list.getAdapter().getItemCount());
        layout(list);
        list.getLayoutManager().findViewByPosition(0).performClick();
        Intent detail = Screens.nextStarted(activity);
        assertEquals(TermAndConditionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The first row must open the terms document, whose name is carried in the "Document Url"
        // extra.
        assertEquals("terms_and_conditions.pdf", ((LegalDocumentUrl) detail.getSerializableExtra("Document Url")).getDocumentName());
    }
}
