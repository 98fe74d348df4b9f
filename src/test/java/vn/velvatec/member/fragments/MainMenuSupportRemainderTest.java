/*
 * Opens MainActivity with the intent a real signed-in KYC flow produces and checks two support
 * paths. The left menu's support list must hold exactly three e-commerce pages and open the tapped
 * terms row. The terms page fragment's first link must open the full terms document. The row and
 * link taps, and the waits for the started screen, come from the shared support and onboarding
 * test helpers.
 */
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
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.ui.EkycFlexibleOnboardTest;
import vn.velvatec.member.ui.EkycIcmKycTest;
import vn.velvatec.member.ui.MainActivity;
import vn.velvatec.member.ui.SupportRemainderTest;
import vn.velvatec.member.ui.TermAndConditionActivity;

/** support-23: the support and terms pages of the old signed-in shell (MainActivity). */
@RunWith(RobolectricTestRunner.class)
public class MainMenuSupportRemainderTest {

    /** A member signed in for real (landing, passcode, KYC): the main screen the KYC confirmation opens. */
    private static MainActivity openMain() {
        // The intent built by the KYC sign-in carries the member into the main screen, so each
        // test starts from a real session.
        return Robolectric.buildActivity(MainActivity.class, EkycIcmKycTest.signedIn("079090000092")).setup().get();
    }

    @Test
    public void leftMenuSupportListsECommerceTermsAndOpensTheTapped() {
        MainActivity activity = openMain();
        activity.findViewById(R.id.layout_support).performClick();
        LocalBackend.idleFor(50);
        // The click swaps fragments through the host, so the looper is idled before the current
        // fragment is checked.
        assertTrue(activity.getCurrentFragment() instanceof MenuSupportFragment);

        RecyclerView list = activity.getCurrentFragment().getView().findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        // Only the pages whose type ends in "ecommerce": terms, privacy, insurance fee.
        assertEquals(3, list.getAdapter().getItemCount());
        Intent next = SupportRemainderTest.openTermsRow(activity, list);
        // The tapped row's page travels in the "ECommerce" extra, and its type names the terms
        // page.
        assertEquals("terms_and_conditions_ecommerce", ((IssueModel) next.getSerializableExtra("ECommerce")).getType());
        LocalBackend.idleFor(500);
    }

    /** Nothing in the app shows the terms page (TermsAndConditionsFragment): it is shown in the main screen here. */
    @Test
    public void termsPageLinkOpensTheFullTerms() {
        MainActivity activity = openMain();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_container, TermsAndConditionsFragment.newInstance()).commitNow();
        TextView description = activity.findViewById(R.id.tv_short_terms_and_conditions_description);
        Spanned text = (Spanned) description.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Fails if the first clickable span does not cover exactly the learn-more text, which is
        // the link the tap below hits.
        assertEquals(activity.getString(R.string.learn_more_full_terms_and_conditions),
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        SupportRemainderTest.tapLink(description, 0);

        Intent next = EkycFlexibleOnboardTest.awaitStarted(activity, TermAndConditionActivity.class);
        // The started screen is told which document to show by its file name.
        assertEquals("mobileapp_tc.pdf", next.getStringExtra("Name"));
        LocalBackend.idleFor(500);
    }
}
