package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.ui.CustomerCareActivity;
import vn.velvatec.member.ui.ListIssueActivity;
import vn.velvatec.member.ui.ListIssueActivityTest;
import vn.velvatec.member.utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class SupportFragmentTest {

    @Before
    public void setUp() {
        ListIssueActivityTest.signIn();
    }

    private static Order order(String status, long loanId) {
        return Constants.GSON.fromJson("{\"entity_id\": 88, \"increment_id\": \"100088\", \"loan_id\": " + loanId
                + ", \"status\": \"" + status + "\", \"sale_items\": [{\"name\": \"Phone A1 64GB\", \"sku\": \"PHONE-A1\"}]}", Order.class);
    }

    /** In a screen of the app (its tabs live in OrderDetailActivity, which the app starts ListIssueActivity from). */
    private static AppCompatActivity show(Order order) {
        AppCompatActivity host = Robolectric.buildActivity(CustomerCareActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, SupportFragment.newInstance(order)).commitNow();
        return host;
    }

    @Test
    public void orderIssueOfDeliveredOrderListsAfterSaleIssues() {
        AppCompatActivity host = show(order("delivered", 0));
        host.findViewById(R.id.layout_sale_order_issue).performClick();
        Intent next = Screens.nextStarted(host);
        assertEquals(3, next.getIntExtra("CategoryId", 0));

        ListIssueActivity issues = Robolectric.buildActivity(ListIssueActivity.class, next).setup().get();
        RecyclerView list = issues.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // A delivered order can no longer be missing, re-addressed or cancelled.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("My item is defective", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_issue)).getText().toString());
    }

    @Test
    public void orderWithoutLoanHasNoInstallmentIssues() {
        AppCompatActivity host = show(order("processing", 0));
        assertEquals(View.GONE, host.findViewById(R.id.layout_installment_issue).getVisibility());
    }
}
