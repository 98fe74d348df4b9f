package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.List;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.adapters.IssueAdapter;
import vn.velvatec.member.fragments.SupportFragment;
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
import vn.velvatec.stubs.backend.FinanceCalls;
import vn.velvatec.stubs.backend.ShopCalls;

/** support-1, support-2, support-4: from the issue list to the form of the issue and the new ticket. */
@RunWith(RobolectricTestRunner.class)
public class ListIssueActivityTest {
    static final String SOCIAL_ID = "079090000090";
    /** The core-banking client of the signed-in member (WelcomeActivityTest.approvedMember). */
    static final long CLIENT_ID = 4101;

    /**
     * A user of the iCare (Magento) flow put in place as its login answer stores it, without the
     * sign-in screens; kept for the tests of other areas that use it. Job tests sign in with
     * signedIn().
     */
    public static UserModel signIn() {
        LocalBackend.loadClientParams("vn");
        UserModel user = Constants.GSON.fromJson("{\"id\": 501, \"full_name\": \"Tran Thi Mai\", \"email\": \"mai@example.com\","
                + " \"website_id\": 1, \"store_id\": 2, \"organization_id\": 7001, \"currency_code\": \"VND\", \"country_code\": \"vn\", \"country\": \"VN\", \"store_code\": \"vn\"}", UserModel.class);
        PreferenceService.getInstance(MOVIMemberApp.getInstance()).setUser(user);
        MOVIMemberApp.getInstance().setCurrentUser(user);
        return user;
    }

    /**
     * An approved member of the old flow (core-banking client 4101, passcode 1357) signed in for
     * real: the landing's sign-in step, the passcode, the KYC information. The user the app keeps.
     */
    public static UserModel signedIn() {
        EkycIcmKycTest.signedIn(SOCIAL_ID);
        return MOVIMemberApp.getInstance().getCurrentUser();
    }

    /** The issue list of a category, as the app's entries open it (credit 4, generic 10: the category alone). */
    static ListIssueActivity openList(int categoryId) {
        return openList(new Intent(MOVIMemberApp.getInstance(), ListIssueActivity.class).putExtra("CategoryId", categoryId));
    }

    static ListIssueActivity openList(Intent intent) {
        return Robolectric.buildActivity(ListIssueActivity.class, intent).setup().get();
    }

    /** An order the member placed (the phone, picked up at centre 501), which the back office moved on to this status. */
    public static String placedOrder(UserModel user, String status) {
        String incrementId = ShopOrders.placeOrder(user).getIncrementId();
        ShopCalls.current().setOrderStatus(incrementId, status);
        return incrementId;
    }

    /** The same, bought on an installment loan of this principal over these months, the first due in five days. */
    static String placedOrderOnLoan(UserModel user, String status, double principal, int months) {
        String incrementId = placedOrder(user, status);
        long loanId = FinanceCalls.current().disburseLoan(CLIENT_ID, incrementId, principal, months, LocalDate.now().plusDays(5));
        ShopCalls.current().setOrderLoan(incrementId, loanId, CLIENT_ID);
        return incrementId;
    }

    /** The order's detail, opened as the order list opens it, once the order has loaded. */
    public static OrderDetailActivity orderDetail(String incrementId) {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), OrderDetailActivity.class).putExtra("IncrementId", incrementId);
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        ViewPager pager = detail.findViewById(R.id.view_pager);
        LocalBackend.waitUntil(() -> pager.getAdapter() != null);
        return detail;
    }

    /** The support tab of the order's detail (the last one). */
    public static View supportTab(OrderDetailActivity detail) {
        ViewPager pager = detail.findViewById(R.id.view_pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        LocalBackend.idleFor(50);
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SupportFragment && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        throw new AssertionError("No support tab");
    }

    /** On the order's support tab, the order issues (or the installment issues): the issue list it opens. */
    public static ListIssueActivity orderIssues(String incrementId, boolean installment) {
        OrderDetailActivity detail = orderDetail(incrementId);
        supportTab(detail).findViewById(installment ? R.id.layout_installment_issue : R.id.layout_sale_order_issue).performClick();
        Intent next = Screens.nextStarted(detail);
        assertEquals(ListIssueActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(incrementId, ((Order) next.getSerializableExtra("Order")).getIncrementId());
        return openList(next);
    }

    /**
     * Taps the issue of this type (a list that opens its form by itself, as the generic list and
     * the deposit and refund entries do, is left to it): the form it opens.
     */
    static CreateTicketActivity openForm(ListIssueActivity list, String type) {
        return formOf(list, type).get();
    }

    /** The same, with the form's lifecycle (it resumes when a screen it opened hands back). */
    static ActivityController<CreateTicketActivity> formOf(ListIssueActivity list, String type) {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(list)) != null || rows.getAdapter() != null);
        if (next[0] == null) {
            IssueAdapter issues = (IssueAdapter) rows.getAdapter();
            rows.measure(0, 0);
            rows.layout(0, 0, 1080, 4000);
            for (int i = 0; i < issues.getCount(); i++) {
                if (type.equals(issues.getItem(i).getType())) {
                    rows.findViewHolderForAdapterPosition(i).itemView.performClick();
                }
            }
            next[0] = Screens.nextStarted(list);
            assertNotNull("No issue " + type, next[0]);
        }
        assertEquals(CreateTicketActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals(type, ((IssueModel) next[0].getSerializableExtra("Issue")).getType());
        // The user has allowed the camera and the photos (the form asks on opening).
        shadowOf(MOVIMemberApp.getInstance()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Started for the list's result (a row, the generic list) or not (the deposit and refund entries).
        boolean forResult = shadowOf(list).getNextStartedActivityForResult() != null;
        ActivityController<CreateTicketActivity> form = Robolectric.buildActivity(CreateTicketActivity.class, next[0]).setup();
        if (forResult) {
            shadowOf(form.get()).setCallingActivity(list.getComponentName());
        }
        return form;
    }

    /** The form of the issue of this type in the list of this category, as the app's entries open it. */
    static CreateTicketActivity openForm(int categoryId, String type) {
        return openForm(openList(categoryId), type);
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
     * detail screen's intent.
     */
    private static Intent send(ListIssueActivity list, CreateTicketActivity form, String text) {
        typeAndSend(form, text);
        LocalBackend.waitUntil(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(list).receiveResult(form.getIntent(), Activity.RESULT_OK, shadowOf(form).getResultIntent());
        Intent detail = Screens.nextStarted(list);
        assertEquals(DetailTicketActivity.class.getName(), detail.getComponent().getClassName());
        return detail;
    }

    private static TicketModel sent(ListIssueActivity list, CreateTicketActivity form, String text) {
        long ticketId = send(list, form, text).getLongExtra("TicketId", -1);
        return LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(ticketId, cb));
    }

    /** The signed-in member asks a question from the generic issues (as the dashboard opens them): the detail intent of the new ticket. */
    static Intent sendGenericTicket(String text) {
        ListIssueActivity list = openList(10);
        return send(list, openForm(list, "generic_01"), text);
    }

    @Test
    public void orderIssueFormsSendTheirTicketAndTheListOpensIt() {
        UserModel user = signedIn();
        // Each issue with the order status it is offered for; sending with the comment left empty is refused.
        Object[][] cases = {{"processing", "hd2", TicketChangeShippingAddressFragment.class, 2},
                {"processing", "hd4", TicketNoReceiveGiftFragment.class, 2},
                {"delivered", "hd3", TicketDefectedItemFragment.class, 20},
                {"delivered", "after_sale_02", TicketHowToUseProductFragment.class, 20}};
        for (Object[] c : cases) {
            String incrementId = placedOrder(user, (String) c[0]);
            ListIssueActivity list = orderIssues(incrementId, false);
            long orderId = ((Order) list.getIntent().getSerializableExtra("Order")).getId();
            CreateTicketActivity form = openForm(list, (String) c[1]);
            assertEquals(c[2], form.getSupportFragmentManager().findFragmentById(R.id.layout_container).getClass());
            assertRefused(form, "");

            TicketModel ticket = sent(list, form, "Order " + incrementId + ": " + c[1]);
            assertEquals(c[3], ticket.getTicketType());
            assertEquals(String.valueOf(orderId), ticket.getOrderId());
            assertTrue(ticket.getDescription(), ticket.getDescription().endsWith(": Order " + incrementId + ": " + c[1]));
        }
        assertEquals(4, tickets().size());
    }

    @Test
    public void eachIssueTypeOpensTheFormWrittenForIt() {
        UserModel user = signedIn();
        // The installment issues are those of an order bought on a loan.
        Intent installmentIssues = orderIssues(placedOrderOnLoan(user, "complete", 3000000, 3), true).getIntent();
        // category (0: the order's installment issues), type, form, a text the form refuses, a text it sends, the ticket type sent
        Object[][] cases = {{4, "adjust_credit_limit", TicketAdjustCreditLimitFragment.class, "", "My salary doubled", 3},
                {4, "reactive_account", TicketReactiveAccountFragment.class, "", "Locked after I changed jobs", 3},
                {0, "issue_with_bill", TicketMyBillFragment.class, "", "Billed twice in March", 11},
                {10, "generic_01", TicketGenericFragment.class, "", "Where is your office?", 12},
                // Nothing in the app opens the personal information issues (13): the list is opened with the category.
                {13, "update_personal_info", TicketUpdatePersonalInfoFragment.class, "", "I married, new family name Le", 21},
                {13, "update_phone", TicketUpdatePhoneFragment.class, "0123", "0912345678", 21},
                {13, "update_social_id", TicketUpdateSocialIdFragment.class, "12345", "079123456789", 21}};
        for (Object[] c : cases) {
            ListIssueActivity list = (Integer) c[0] == 0 ? openList(installmentIssues) : openList((Integer) c[0]);
            CreateTicketActivity form = openForm(list, (String) c[1]);
            assertEquals(c[2], form.getSupportFragmentManager().findFragmentById(R.id.layout_container).getClass());
            assertRefused(form, (String) c[3]);
            // A wrong phone number or social id is marked on the field.
            assertEquals(!"".equals(c[3]), ((EditText) form.findViewById(R.id.edit_comment)).getError() != null);

            TicketModel ticket = sent(list, form, (String) c[4]);
            assertEquals(c[5], ticket.getTicketType());
            assertTrue(ticket.getDescription(), ticket.getDescription().endsWith(": " + c[4]));
        }
    }

    @Test
    public void cancellingTheGenericFormLeavesTheIssueListShown() {
        signedIn();
        ListIssueActivity list = openList(10);
        Intent[] form = new Intent[1];
        LocalBackend.waitUntil(() -> (form[0] = Screens.nextStarted(list)) != null);
        assertEquals(CreateTicketActivity.class.getName(), form[0].getComponent().getClassName());

        shadowOf(list).receiveResult(form[0], Activity.RESULT_CANCELED, null);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertTrue(rows.isShown());
        assertNotNull(rows.getAdapter());
    }
}
