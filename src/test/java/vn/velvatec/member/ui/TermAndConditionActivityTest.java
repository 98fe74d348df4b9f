package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import vn.velvatec.core.models.magento.http.LegalDocumentUrl;

@RunWith(RobolectricTestRunner.class)
public class TermAndConditionActivityTest {

    @Before
    public void setUp() {
        ListIssueActivityTest.signIn();
    }

    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void readShoppingTermsShowsThePageInWebView() {
        TermAndConditionActivity activity = Robolectric.buildActivity(TermAndConditionActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(3, list.getAdapter().getItemCount());
        layout(list);
        list.getLayoutManager().findViewByPosition(0).performClick();
        Intent detail = Screens.nextStarted(activity);
        assertEquals(TermAndConditionDetailActivity.class.getName(), detail.getComponent().getClassName());

        TermAndConditionDetailActivity page = Robolectric.buildActivity(TermAndConditionDetailActivity.class, detail).setup().get();
        LocalBackend.idleFor(100);
        WebView webView = page.findViewById(R.id.web_view);
        assertEquals("Terms and conditions", page.getTitle().toString());
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("These terms govern"));
    }

    @Test
    public void openLegalDocumentsOfTypeListsThemFromClientParams() {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), TermsAndConditionsMenuActivity.class).putExtra("Type", "terms_and_conditions");
        TermsAndConditionsMenuActivity activity = Robolectric.buildActivity(TermsAndConditionsMenuActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        layout(list);
        list.getLayoutManager().findViewByPosition(0).performClick();
        Intent detail = Screens.nextStarted(activity);
        assertEquals(TermAndConditionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("terms_and_conditions.pdf", ((LegalDocumentUrl) detail.getSerializableExtra("Document Url")).getDocumentName());
    }
}
