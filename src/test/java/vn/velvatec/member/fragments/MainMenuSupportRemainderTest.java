package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.ui.MainActivity;
import vn.velvatec.member.ui.SupportRemainderTest;
import vn.velvatec.member.ui.TermAndConditionActivity;
import vn.velvatec.member.utils.Constants;

/** support-23: the support and terms pages of the old signed-in shell (MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class MainMenuSupportRemainderTest {

    private static MainActivity openMain() {
        LocalBackend.loadClientParams("vn");
        MOVIMemberApp.getInstance().setCurrentUser(Constants.GSON.fromJson("{\"id\":7,\"full_name\":\"Nguyen Van A\","
                + "\"telephone\":\"0901000030\",\"country_code\":\"vn\",\"store_code\":\"vn_vi\",\"store_id\":2,"
                + "\"website_id\":1,\"organization_id\":7001,\"is_active\":1,\"client_id\":0}", UserModel.class));
        return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
    }

    @Test
    public void leftMenuSupportListsECommerceTermsAndOpensTheTapped() {
        MainActivity activity = openMain();
        activity.findViewById(R.id.layout_support).performClick();
        LocalBackend.idleFor(50);
        assertTrue(activity.getCurrentFragment() instanceof MenuSupportFragment);

        RecyclerView list = activity.getCurrentFragment().getView().findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        // Only the pages whose type ends in "ecommerce": terms, privacy, insurance fee.
        assertEquals(3, list.getAdapter().getItemCount());
        Intent next = SupportRemainderTest.openTermsRow(activity, list);
        assertEquals("terms_and_conditions_ecommerce", ((IssueModel) next.getSerializableExtra("ECommerce")).getType());
        LocalBackend.idleFor(500);
    }

    @Test
    public void termsPageLinkOpensTheFullTerms() {
        MainActivity activity = openMain();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_container, TermsAndConditionsFragment.newInstance()).commitNow();
        TextView description = activity.findViewById(R.id.tv_short_terms_and_conditions_description);
        Spanned text = (Spanned) description.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(activity.getString(R.string.learn_more_full_terms_and_conditions),
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(description);

        Intent next = Screens.nextStarted(activity);
        assertEquals(TermAndConditionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("mobileapp_tc.pdf", next.getStringExtra("Name"));
        LocalBackend.idleFor(500);
    }
}
