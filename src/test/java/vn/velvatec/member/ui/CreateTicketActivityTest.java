/*
 * Exercises the support ticket form for several issue types, each opened the way the app reaches
 * it, and checks the tickets that reach the stub helpdesk. Helpers open the form from an order's
 * support tab, from the savings screen's issue list, or from the passcode screen's forgot-passcode
 * flow. Each test fills the form, presses send, and reads back the ticket list or the ticket by
 * the id in the form's result intent. Several tests check that an incomplete form sends nothing:
 * the form stays open and the list stays empty. Photo attachments are fed in through a simulated
 * gallery result, since the system picker is outside the app.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.TicketModel;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.stubs.backend.BackendServer;

/** support-2, support-3, support-5 .. support-7: the ticket form of an issue, sent to the helpdesk. */
@RunWith(RobolectricTestRunner.class)
public class CreateTicketActivityTest {


    private static List<TicketModel> tickets() {
        // Lists the member's tickets from the shop service. The tests use it to count what was
        // actually sent.
        return LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getListTicketByCustomerId(null, cb));
    }

    /** The form of an order issue, from the support tab of an order of the member in this status. */
    private static CreateTicketActivity orderIssueForm(String status, String type) {
        // The order is placed for this member in the given status before its issue list is opened.
        // The issue type then selects which form opens.
        UserModel user = ListIssueActivityTest.signedIn();
        return ListIssueActivityTest.openForm(ListIssueActivityTest.orderIssues(ListIssueActivityTest.placedOrder(user, status), false), type);
    }

    /** The deposit (hd13) or refund (hd14) form, as the savings screen's buttons open it: the credit issues with the issue type. */
    static CreateTicketActivity savingsForm(String type) {
        ListIssueActivityTest.signedIn();
        // CategoryId 4 with the IssueType extra opens the issue list as the savings screen does,
        // and the form of that type is opened from it.
        return ListIssueActivityTest.openForm(ListIssueActivityTest.openList(new Intent(MOVIMemberApp.getInstance(), ListIssueActivity.class)
                .putExtra("CategoryId", 4).putExtra("IssueType", type)), type);
    }

    @Test
    public void describeUndeliveredOrderAndSendOpensNewTicket() {
        // "processing" gives an order that is placed but not yet delivered. "hd1" selects its
        // issue.
        CreateTicketActivity activity = orderIssueForm("processing", "hd1");
        ((EditText) activity.findViewById(R.id.edit_comment)).setText("Ordered two weeks ago, nothing arrived");
        activity.findViewById(R.id.btn_send).performClick();

        LocalBackend.waitUntil(activity::isFinishing);
        // The form hands back the new ticket's id in "TicketId". The -1 default shows that none
        // was returned.
        long ticketId = shadowOf(activity).getResultIntent().getLongExtra("TicketId", -1);
        List<TicketModel> tickets = tickets();
        assertEquals(1, tickets.size());
        assertEquals(ticketId, (long) tickets.get(0).getTicketId());
        // The description may carry more before the comment, so only its ending is checked.
        assertTrue(tickets.get(0).getDescription().endsWith("Ordered two weeks ago, nothing arrived"));
    }

    @Test
    public void sendWithCommentLeftEmptyCreatesNoTicket() {
        CreateTicketActivity activity = orderIssueForm("processing", "hd1");
        activity.findViewById(R.id.btn_send).performClick();
        LocalBackend.idleFor(300);

        // An empty comment stops the send: no screen starts, and no ticket is created.
        assertNull(Screens.nextStarted(activity));
        assertTrue(tickets().isEmpty());
    }

    @Test
    public void cancelOrderWithReasonFromServerSendsCancelTicket() {
        CreateTicketActivity activity = orderIssueForm("processing", "hd_cancel_order");
        // The form received the order in its "Order" extra, and the ticket must refer back to it.
        Order order = (Order) activity.getIntent().getSerializableExtra("Order");
        android.widget.Spinner reasons = activity.findViewById(R.id.spin_reason);
        LocalBackend.waitUntil(() -> reasons.getAdapter() != null);
        // The reasons come from the server asynchronously. The spinner holds three entries once
        // its adapter is set.
        assertEquals(3, reasons.getAdapter().getCount());
        // The entry at index 1 is chosen. Its text is what the description must contain below.
        reasons.setSelection(1);
        ((EditText) activity.findViewById(R.id.edit_comment)).setText("Same phone is on sale elsewhere");
        activity.findViewById(R.id.btn_send).performClick();

        LocalBackend.waitUntil(activity::isFinishing);
        long ticketId = shadowOf(activity).getResultIntent().getLongExtra("TicketId", -1);
        TicketModel ticket = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(ticketId, cb));
        assertEquals(String.valueOf(order.getId()), ticket.getOrderId());
        // A cancel request is recorded with ticket type 9 and the order's id as a string.
        assertEquals(9, (int) ticket.getTicketType());
        assertTrue(ticket.getDescription().contains("I found a cheaper product"));
    }

    /** A member signed in on the landing who forgot the passcode: the passcode screen's "forgot passcode" opens the reset ticket. */
    private static CreateTicketActivity forgotPasscode(NewPasscodeActivity[] passcode, Intent[] form) {
        // The arrays act as out-parameters, so callers also get the passcode screen and the intent
        // it started.
        WelcomeActivityTest.approvedMember(LoginActivityTest.SOCIAL_ID);
        passcode[0] = Robolectric.buildActivity(NewPasscodeActivity.class, EkycIcmKycTest.passcodeAfterSigningIn(LoginActivityTest.SOCIAL_ID)).setup().get();
        passcode[0].findViewById(R.id.btn_forgot_passcode).performClick();
        // The wait stores the started intent in form[0]. The forgot-passcode action must open the
        // hd20 issue.
        LocalBackend.waitUntil(() -> (form[0] = Screens.nextStarted(passcode[0])) != null);
        assertEquals("hd20", ((IssueModel) form[0].getSerializableExtra("Issue")).getType());
        // Camera and storage permissions are granted before the form opens, so it does not stop to
        // ask for them.
        shadowOf(MOVIMemberApp.getInstance()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        CreateTicketActivity activity = Robolectric.buildActivity(CreateTicketActivity.class, form[0]).setup().get();
        // Setting the calling activity lets the form's result be delivered back to the passcode
        // screen.
        shadowOf(activity).setCallingActivity(passcode[0].getComponentName());
        return activity;
    }

    @Test
    public void forgotPasscodeOnThePasscodeScreenSendsResetTicketAndClosesIt() {
        NewPasscodeActivity[] passcode = new NewPasscodeActivity[1];
        Intent[] form = new Intent[1];
        CreateTicketActivity activity = forgotPasscode(passcode, form);
        // Only the digits of the shown challenge are kept and typed back, which is the correct
        // answer.
        String shown = ((android.widget.TextView) activity.findViewById(R.id.tv_captcha)).getText().toString().replaceAll("\\D", "");
        ((EditText) activity.findViewById(R.id.edit_captcha)).setText(shown);
        activity.findViewById(R.id.btn_send).performClick();

        // The passcode screen learns of the ticket and closes.
        EkycOnboardingTest.handBack(passcode[0], form[0], activity);
        assertTrue(passcode[0].isFinishing());
        long ticketId = shadowOf(activity).getResultIntent().getLongExtra("TicketId", -1);
        TicketModel ticket = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(ticketId, cb));
        // A reset ticket is recorded as type 6, against the stub backend's id for this member.
        assertEquals(6, (int) ticket.getTicketType());
        assertEquals(String.valueOf(BackendServer.mobileGateway().findBySocialId(LoginActivityTest.SOCIAL_ID).id), ticket.getCustomerId());
    }

    @Test
    public void forgotPasscodeWithWrongNumberSendsNothing() {
        CreateTicketActivity activity = forgotPasscode(new NewPasscodeActivity[1], new Intent[1]);
        ((EditText) activity.findViewById(R.id.edit_captcha)).setText("0");
        activity.findViewById(R.id.btn_send).performClick();
        LocalBackend.idleFor(300);

        assertTrue(!activity.isFinishing());
        assertTrue(tickets().isEmpty());
    }

    @Test
    public void depositWithoutPhotoSendsNothing() {
        // A deposit form sent with no photo is refused.
        CreateTicketActivity activity = savingsForm("hd13");
        activity.findViewById(R.id.btn_send).performClick();
        LocalBackend.idleFor(300);

        assertTrue(!activity.isFinishing());
        assertTrue(tickets().isEmpty());
    }

    @Test
    public void answerWasHelpfulVoteClosesTheForm() {
        ListIssueActivityTest.signedIn();
        // This overload opens the form with category 4 and issue hd16 directly.
        CreateTicketActivity activity = ListIssueActivityTest.openForm(4, "hd16");
        // The smiling-face vote alone closes the form with RESULT_OK; no ticket is checked.
        activity.findViewById(R.id.iv_feeling_smile).performClick();
        LocalBackend.waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * The form's first photo slot, then "gallery": the system picker it starts, which hands back
     * the photos the user picks (the gallery is outside the app; two or more come as a clip).
     */
    static void attachGalleryPhoto(CreateTicketActivity activity, String... names) throws java.io.IOException {
        androidx.recyclerview.widget.RecyclerView images = activity.findViewById(R.id.rv_images);
        // The list is measured and laid out by hand so the first photo slot exists as a view to
        // click.
        images.measure(0, 0);
        images.layout(0, 0, 1080, 400);
        images.getLayoutManager().findViewByPosition(0).performClick();
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Item 1 of the choice dialog is gallery, which starts a picker for a result.
        choice.getListView().performItemClick(null, 1, 1);
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        Intent picked = new Intent();
        for (String name : names) {
            // Each name becomes a real 40×30 PNG in a temp file, so the form has a readable image
            // behind each URI.
            java.io.File file = java.io.File.createTempFile(name, ".png");
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            android.net.Uri uri = android.net.Uri.fromFile(file);
            // A single photo is returned as the intent's data. Several are returned as a ClipData:
            // the first name creates it and each later photo is added as an item.
            if (names.length == 1) picked.setData(uri);
            else if (picked.getClipData() == null) picked.setClipData(android.content.ClipData.newRawUri(name, uri));
            else picked.getClipData().addItem(new android.content.ClipData.Item(uri));
        }
        // The reply is delivered as the picker's OK result, so the form handles it as if the user
        // had picked in the gallery.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, picked);
    }

    @Test
    public void depositWithReceiptPhotoSendsTicketWithAttachment() throws Exception {
        CreateTicketActivity activity = savingsForm("hd13");
        // Two photos are picked, which exercises the ClipData path.
        attachGalleryPhoto(activity, "receipt", "transfer");
        activity.findViewById(R.id.btn_send).performClick();

        TicketModel ticket = SupportRemainderTest.sentTicket(activity);
        // The deposit ticket is type 10. Its first message carries one attachment, and the second
        // photo arrives as a reply, making two in total.
        assertEquals(10, (int) ticket.getTicketType());
        assertEquals(1, ticket.getMessage().get(0).getAttachments().size());
        // The second picked photo follows as a reply.
        assertEquals(2, ticket.getMessage().stream().mapToInt(m -> m.getAttachments().size()).sum());
        // The photo comes back as a link the thread loads it from.
        assertTrue(ticket.getMessage().get(0).getAttachments().get(0).startsWith(BackendServer.url()));
    }

    private static void pick(android.view.View field, int item) {
        field.performClick();
        // The list dialog shows asynchronously. The wait requires a dialog that is showing, not
        // just the last one created.
        LocalBackend.waitUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, item, item);
        // Dismissing leaves the dialog not showing, so the next pick's wait does not match this
        // old dialog.
        dialog.dismiss();
    }

    @Test
    public void returnDeliveredItemAtCentreSendsReturnTicket() {
        // A return needs a delivered order. Each picker then takes its first entry.
        CreateTicketActivity activity = orderIssueForm("delivered", "return_order_ticket");
        Order order = (Order) activity.getIntent().getSerializableExtra("Order");
        pick(activity.findViewById(R.id.layout_rma_reason), 0);
        pick(activity.findViewById(R.id.layout_desired_resolution), 0);
        pick(activity.findViewById(R.id.layout_icare_center), 0);
        // The first centre offered is the one shown on the form.
        assertEquals("MOVI Center District 1", ((android.widget.TextView) activity.findViewById(R.id.tv_icare_center)).getText().toString());
        ((EditText) activity.findViewById(R.id.edit_comment)).setText("The screen flickers");
        activity.findViewById(R.id.btn_send).performClick();

        LocalBackend.waitUntil(activity::isFinishing);
        long ticketId = shadowOf(activity).getResultIntent().getLongExtra("TicketId", -1);
        TicketModel ticket = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(ticketId, cb));
        // A return ticket is recorded as type 15 against the order.
        assertEquals(15, (int) ticket.getTicketType());
        assertEquals(String.valueOf(order.getId()), ticket.getOrderId());
    }
}
