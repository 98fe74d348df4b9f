package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.tickets.TicketAdjustCreditLimitFragment;
import vn.velvatec.member.fragments.tickets.TicketChangeShippingAddressFragment;
import vn.velvatec.member.fragments.tickets.TicketDefectedItemFragment;
import vn.velvatec.member.fragments.tickets.TicketGenericFragment;
import vn.velvatec.member.fragments.tickets.TicketHowToUseProductFragment;
import vn.velvatec.member.fragments.tickets.TicketMyBillFragment;
import vn.velvatec.member.fragments.tickets.TicketNoReceiveGiftFragment;
import vn.velvatec.member.fragments.tickets.TicketReactiveAccountFragment;
import vn.velvatec.member.fragments.tickets.TicketUpdatePersonalInfoFragment;
import vn.velvatec.member.fragments.tickets.TicketUpdatePhoneFragment;
import vn.velvatec.member.fragments.tickets.TicketUpdateSocialIdFragment;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.TicketModel;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.utils.Constants;

/** support-1, support-2, support-4: from the issue list to the form of the issue and the new ticket. */
@RunWith(RobolectricTestRunner.class)
public class ListIssueActivityTest {

    /** A member signed in to the iCare (Magento) flow, as its login answer stores it. */
    public static UserModel signIn() {
        LocalBackend.loadClientParams("vn");
        UserModel user = Constants.GSON.fromJson("{\"id\": 501, \"full_name\": \"Tran Thi Mai\", \"email\": \"mai@example.com\","
                + " \"website_id\": 1, \"store_id\": 2, \"organization_id\": 7001, \"currency_code\": \"VND\", \"country_code\": \"vn\", \"country\": \"VN\", \"store_code\": \"vn\"}", UserModel.class);
        PreferenceService.getInstance(MOVIMemberApp.getInstance()).setUser(user);
        MOVIMemberApp.getInstance().setCurrentUser(user);
        return user;
    }

    @Before
    public void setUp() {
        SetUpPasswordActivityTest.oldMember(null);
    }

    /** The issue list of a category, as the order, credit and support screens open it. */
    private static ListIssueActivity openList(int categoryId, Order order) {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), ListIssueActivity.class).putExtra("CategoryId", categoryId).putExtra("Order", order);
        return Robolectric.buildActivity(ListIssueActivity.class, intent).setup().get();
    }

    /**
     * Taps the issue of this type (the generic list opens its only form by itself): the form it
     * opens, started for the list's result as Android starts it.
     */
    private static CreateTicketActivity openForm(ListIssueActivity list, String type) {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> rows.getAdapter() != null || (next[0] = Screens.nextStarted(list)) != null);
        if (next[0] == null) {
            String title = CreateTicketActivityTest.issue(list.getIntent().getIntExtra("CategoryId", 0), type).getTitle();
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 4000);
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i);
                if (title.equals(((TextView) row.findViewById(R.id.tv_issue)).getText().toString())) {
                    row.performClick();
                }
            }
            next[0] = Screens.nextStarted(list);
        }
        assertEquals(CreateTicketActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(type, ((IssueModel) next[0].getSerializableExtra("Issue")).getType());
        shadowOf(MOVIMemberApp.getInstance()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        CreateTicketActivity form = Robolectric.buildActivity(CreateTicketActivity.class, next[0]).setup().get();
        shadowOf(form).setCallingActivity(list.getComponentName());
        return form;
    }

    private static List<TicketModel> tickets() {
        return LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getListTicketByCustomerId(null, cb));
    }

    /** Types the text into the form's comment box and presses Send. */
    private static void typeAndSend(CreateTicketActivity form, String text) {
        ((EditText) form.findViewById(R.id.edit_comment)).setText(text);
        form.findViewById(R.id.btn_send).performClick();
    }

    /** The form refuses the text: it stays open and sends nothing. */
    private static void assertRefused(CreateTicketActivity form, String text) {
        int before = tickets().size();
        typeAndSend(form, text);
        LocalBackend.idleFor(300);
        assertFalse(form.isFinishing());
        assertEquals(before, tickets().size());
    }

    /**
     * The form sends the text, hands the new ticket back to the list and the list opens it: the
     * ticket as the server keeps it.
     */
    private static TicketModel send(ListIssueActivity list, CreateTicketActivity form, String text) {
        typeAndSend(form, text);
        LocalBackend.waitUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(list).receiveResult(form.getIntent(), Activity.RESULT_OK, shadowOf(form).getResultIntent());
        Intent detail = Screens.nextStarted(list);
        assertEquals(DetailTicketActivity.class.getName(), detail.getComponent().getClassName());
        long ticketId = detail.getLongExtra("TicketId", -1);
        return LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(ticketId, cb));
    }

    @Test
    public void orderIssueFormsSendTheirTicketAndTheListOpensIt() {
        // Each issue with the order status it is offered for; sending with the comment left empty is refused.
        Object[][] cases = {{"processing", "hd2", TicketChangeShippingAddressFragment.class, 2},
                {"processing", "hd4", TicketNoReceiveGiftFragment.class, 2},
                {"delivered", "hd3", TicketDefectedItemFragment.class, 20},
                {"delivered", "after_sale_02", TicketHowToUseProductFragment.class, 20}};
        for (Object[] c : cases) {
            Order order = Constants.GSON.fromJson("{\"entity_id\": 88, \"increment_id\": \"100088\", \"status\": \"" + c[0] + "\"}", Order.class);
            ListIssueActivity list = openList(3, order);
            CreateTicketActivity form = openForm(list, (String) c[1]);
            assertEquals(c[2], form.getSupportFragmentManager().findFragmentById(R.id.layout_container).getClass());
            assertRefused(form, "");

            TicketModel ticket = send(list, form, "Order 100088: " + c[1]);
            assertEquals(c[3], ticket.getTicketType());
            assertEquals("88", ticket.getOrderId());
            assertTrue(ticket.getDescription(), ticket.getDescription().endsWith(": Order 100088: " + c[1]));
        }
        assertEquals(4, tickets().size());
    }

    @Test
    public void eachIssueTypeOpensTheFormWrittenForIt() {
        // category, type, form, a text the form refuses, a text it sends, the ticket type sent
        Object[][] cases = {{4, "adjust_credit_limit", TicketAdjustCreditLimitFragment.class, "", "My salary doubled", 3},
                {4, "reactive_account", TicketReactiveAccountFragment.class, "", "Locked after I changed jobs", 3},
                {2, "issue_with_bill", TicketMyBillFragment.class, "", "Billed twice in March", 11},
                {10, "generic_01", TicketGenericFragment.class, "", "Where is your office?", 12},
                {13, "update_personal_info", TicketUpdatePersonalInfoFragment.class, "", "I married, new family name Le", 21},
                {13, "update_phone", TicketUpdatePhoneFragment.class, "0123", "0912345678", 21},
                {13, "update_social_id", TicketUpdateSocialIdFragment.class, "12345", "079123456789", 21}};
        for (Object[] c : cases) {
            ListIssueActivity list = openList((Integer) c[0], null);
            CreateTicketActivity form = openForm(list, (String) c[1]);
            assertEquals(c[2], form.getSupportFragmentManager().findFragmentById(R.id.layout_container).getClass());
            assertRefused(form, (String) c[3]);
            // A wrong phone number or social id is marked on the field.
            assertEquals(!"".equals(c[3]), ((EditText) form.findViewById(R.id.edit_comment)).getError() != null);

            TicketModel ticket = send(list, form, (String) c[4]);
            assertEquals(c[5], ticket.getTicketType());
            assertTrue(ticket.getDescription(), ticket.getDescription().endsWith(": " + c[4]));
        }
    }
}
