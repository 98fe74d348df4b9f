/*
 * Walks an order's support flow in Robolectric, using ListIssueActivityTest helpers that sign a
 * customer in, place an order with a given status and open either its issue list or its detail
 * screen. One test checks the issue list of a delivered order: the category extra, the row count
 * and the first row's text. The other checks that the installment-issue block of a processing
 * order's support tab is hidden.
 */
package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.ui.ListIssueActivity;
import vn.velvatec.member.ui.ListIssueActivityTest;
import vn.velvatec.member.ui.OrderDetailActivity;

/** support-25: the support tab of an order's detail (OrderDetailActivity), leading to the issues of the order. */
@RunWith(RobolectricTestRunner.class)
public class SupportFragmentTest {

    @Test
    public void orderIssueOfDeliveredOrderListsAfterSaleIssues() {
        UserModel user = ListIssueActivityTest.signedIn();
        ListIssueActivity issues = ListIssueActivityTest.orderIssues(ListIssueActivityTest.placedOrder(user, "delivered"), false);
        // The activity must have been opened with category 3; 0 is only the fallback when the
        // extra is absent, so a missing extra also fails here.
        assertEquals(3, issues.getIntent().getIntExtra("CategoryId", 0));
        RecyclerView list = issues.findViewById(R.id.recycler_view);
        // The adapter is attached asynchronously, so the test waits for it before it counts rows.
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        // Robolectric lays out nothing by itself, and findViewByPosition returns null for rows
        // never laid out, so the list is measured and laid out at 1080x1920 before row 0 is read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // A delivered order can no longer be missing, re-addressed or cancelled.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("My item is defective", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_issue)).getText().toString());
    }

    @Test
    public void orderWithoutLoanHasNoInstallmentIssues() {
        UserModel user = ListIssueActivityTest.signedIn();
        OrderDetailActivity detail = ListIssueActivityTest.orderDetail(ListIssueActivityTest.placedOrder(user, "processing"));
        assertEquals(View.GONE, ListIssueActivityTest.supportTab(detail).findViewById(R.id.layout_installment_issue).getVisibility());
    }
}
