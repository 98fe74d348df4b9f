package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonParser;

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
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.models.TicketModel;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.stubs.backend.EkycCalls;

@RunWith(RobolectricTestRunner.class)
public class CreateTicketActivityTest {

    @Before
    public void setUp() {
        ListIssueActivityTest.signIn();
    }

    /** The issue as ListIssueActivity hands it over: from the server's list of its category. */
    static IssueModel issue(int categoryId, String type) {
        List<IssueModel> issues = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getListIssue(categoryId, cb));
        for (IssueModel issue : issues) {
            if (issue.getType().equals(type)) return issue;
        }
        throw new AssertionError("no issue " + type);
    }

    static CreateTicketActivity open(IssueModel issue) {
        return open(issue, null);
    }

    static CreateTicketActivity open(IssueModel issue, vn.velvatec.member.models.Order order) {
        // The user has allowed the camera and the photos (the form asks on opening).
        org.robolectric.Shadows.shadowOf(MOVIMemberApp.getInstance()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(MOVIMemberApp.getInstance(), CreateTicketActivity.class).putExtra("Issue", issue).putExtra("Order", order);
        return Robolectric.buildActivity(CreateTicketActivity.class, intent).setup().get();
    }

    static Intent awaitNext(CreateTicketActivity activity) {
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);
        return next[0];
    }

    @Test
    public void describeUndeliveredOrderAndSendOpensNewTicket() {
        CreateTicketActivity activity = open(issue(3, "hd1"));
        ((EditText) activity.findViewById(R.id.edit_comment)).setText("Ordered two weeks ago, nothing arrived");
        activity.findViewById(R.id.btn_send).performClick();

        Intent next = awaitNext(activity);
        assertEquals(DetailTicketActivity.class.getName(), next.getComponent().getClassName());
        long ticketId = next.getLongExtra("TicketId", -1);
        List<TicketModel> tickets = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getListTicketByCustomerId(null, cb));
        assertEquals(1, tickets.size());
        assertEquals(ticketId, (long) tickets.get(0).getTicketId());
        assertTrue(tickets.get(0).getDescription().endsWith("Ordered two weeks ago, nothing arrived"));
    }

    @Test
    public void sendWithCommentLeftEmptyCreatesNoTicket() {
        CreateTicketActivity activity = open(issue(3, "hd1"));
        activity.findViewById(R.id.btn_send).performClick();
        LocalBackend.idleFor(300);

        assertNull(Screens.nextStarted(activity));
        List<TicketModel> tickets = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getListTicketByCustomerId(null, cb));
        assertTrue(tickets.isEmpty());
    }

    @Test
    public void cancelOrderWithReasonFromServerSendsCancelTicket() {
        vn.velvatec.member.models.Order order = vn.velvatec.member.utils.Constants.GSON.fromJson(
                "{\"entity_id\": 88, \"increment_id\": \"100088\", \"status\": \"processing\"}", vn.velvatec.member.models.Order.class);
        CreateTicketActivity activity = open(issue(3, "hd_cancel_order"), order);
        android.widget.Spinner reasons = activity.findViewById(R.id.spin_reason);
        LocalBackend.waitUntil(() -> reasons.getAdapter() != null);
        assertEquals(3, reasons.getAdapter().getCount());
        reasons.setSelection(1);
        ((EditText) activity.findViewById(R.id.edit_comment)).setText("Same phone is on sale elsewhere");
        activity.findViewById(R.id.btn_send).performClick();

        long ticketId = awaitNext(activity).getLongExtra("TicketId", -1);
        TicketModel ticket = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(ticketId, cb));
        assertEquals("88", ticket.getOrderId());
        assertEquals(9, (int) ticket.getTicketType());
        assertTrue(ticket.getDescription().contains("I found a cheaper product"));
    }

    @Test
    public void forgotPasscodeOnThePasscodeScreenSendsResetTicketAndClosesIt() {
        // An approved member with a passcode signs in by social id and is asked for the passcode.
        UserModel user = SetUpPasswordActivityTest.oldMember("1357");
        EkycCalls.current().saveICareMember(user.getOrganizationId(), user.getId(), JsonParser.parseString(
                "{\"id\": 502, \"social_id\": \"" + LoginActivityTest.SOCIAL_ID + "\", \"is_i_care_form_approved\": 2}").getAsJsonObject());
        MOVIMemberApp.getInstance().setCurrentUser(null);
        PreferenceService.getInstance().setLanguageCode("vi");
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        android.widget.Spinner languages = signIn.findViewById(R.id.spin_language);
        LocalBackend.waitUntil(() -> languages.getAdapter() != null && languages.getAdapter().getCount() > 0);
        ((EditText) signIn.findViewById(R.id.edit_social_id_or_phone)).setText(LoginActivityTest.SOCIAL_ID);
        signIn.findViewById(R.id.btn_sign_in).performClick();
        Intent[] next = new Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(signIn)) != null);
        NewPasscodeActivity passcode = Robolectric.buildActivity(NewPasscodeActivity.class, next[0]).setup().get();

        passcode.findViewById(R.id.btn_forgot_passcode).performClick();
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(passcode)) != null);
        assertEquals("hd20", ((IssueModel) next[0].getSerializableExtra("Issue")).getType());
        shadowOf(MOVIMemberApp.getInstance()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        CreateTicketActivity activity = Robolectric.buildActivity(CreateTicketActivity.class, next[0]).setup().get();
        shadowOf(activity).setCallingActivity(passcode.getComponentName());
        String shown = ((android.widget.TextView) activity.findViewById(R.id.tv_captcha)).getText().toString().replaceAll("\\D", "");
        ((EditText) activity.findViewById(R.id.edit_captcha)).setText(shown);
        activity.findViewById(R.id.btn_send).performClick();
        LocalBackend.waitUntil(activity::isFinishing);

        // The passcode screen learns of the ticket and closes.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        shadowOf(passcode).receiveResult(next[0], Activity.RESULT_OK, result);
        assertTrue(passcode.isFinishing());
        TicketModel ticket = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(result.getLongExtra("TicketId", -1), cb));
        assertEquals(6, (int) ticket.getTicketType());
        assertEquals(String.valueOf(user.getId()), ticket.getCustomerId());
    }

    @Test
    public void forgotPasscodeWithWrongNumberSendsNothing() {
        CreateTicketActivity activity = open(issue(6, "hd20"));
        ((EditText) activity.findViewById(R.id.edit_captcha)).setText("0");
        activity.findViewById(R.id.btn_send).performClick();
        LocalBackend.idleFor(300);

        assertTrue(!activity.isFinishing());
        assertTrue(LocalBackend.<List<TicketModel>>awaitSuccess(cb -> MagentoService.getInstance().getListTicketByCustomerId(null, cb)).isEmpty());
    }

    @Test
    public void depositWithoutPhotoSendsNothing() {
        CreateTicketActivity activity = open(issue(4, "hd13"));
        activity.findViewById(R.id.btn_send).performClick();
        LocalBackend.idleFor(300);

        assertNull(Screens.nextStarted(activity));
        assertTrue(LocalBackend.<List<TicketModel>>awaitSuccess(cb -> MagentoService.getInstance().getListTicketByCustomerId(null, cb)).isEmpty());
    }

    @Test
    public void answerWasHelpfulVoteClosesTheForm() {
        CreateTicketActivity activity = open(issue(4, "hd16"));
        activity.findViewById(R.id.iv_feeling_smile).performClick();
        LocalBackend.waitUntil(activity::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(activity).getResultCode());
    }

    /** A photo in the gallery, as the user picks it. */
    private static android.net.Uri galleryPhoto() throws java.io.IOException {
        java.io.File file = java.io.File.createTempFile("receipt", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return android.net.Uri.fromFile(file);
    }

    @Test
    public void depositWithReceiptPhotoSendsTicketWithAttachment() throws Exception {
        CreateTicketActivity activity = open(issue(4, "hd13"));
        androidx.recyclerview.widget.RecyclerView images = activity.findViewById(R.id.rv_images);
        images.measure(0, 0);
        images.layout(0, 0, 1080, 400);
        images.getLayoutManager().findViewByPosition(0).performClick();
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1);
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        org.robolectric.Shadows.shadowOf(activity).receiveResult(gallery.intent, android.app.Activity.RESULT_OK, new Intent().setData(galleryPhoto()));
        activity.findViewById(R.id.btn_send).performClick();

        long ticketId = awaitNext(activity).getLongExtra("TicketId", -1);
        TicketModel ticket = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(ticketId, cb));
        assertEquals(10, (int) ticket.getTicketType());
        assertEquals(1, ticket.getMessage().get(0).getAttachments().size());
    }

    private static void pick(android.view.View field, int item) {
        field.performClick();
        LocalBackend.waitUntil(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, item, item);
        dialog.dismiss();
    }

    @Test
    public void returnDeliveredItemAtCentreSendsReturnTicket() {
        vn.velvatec.member.models.Order order = vn.velvatec.member.utils.Constants.GSON.fromJson(
                "{\"entity_id\": 88, \"increment_id\": \"100088\", \"status\": \"delivered\","
                        + " \"sale_items\": [{\"name\": \"Phone A1 64GB\", \"sku\": \"PHONE-A1\", \"so_item_id\": \"9001\"}]}",
                vn.velvatec.member.models.Order.class);
        CreateTicketActivity activity = open(issue(3, "return_order_ticket"), order);
        pick(activity.findViewById(R.id.layout_rma_reason), 0);
        pick(activity.findViewById(R.id.layout_desired_resolution), 0);
        pick(activity.findViewById(R.id.layout_icare_center), 0);
        assertEquals("MOVI Center District 1", ((android.widget.TextView) activity.findViewById(R.id.tv_icare_center)).getText().toString());
        ((EditText) activity.findViewById(R.id.edit_comment)).setText("The screen flickers");
        activity.findViewById(R.id.btn_send).performClick();

        long ticketId = awaitNext(activity).getLongExtra("TicketId", -1);
        TicketModel ticket = LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(ticketId, cb));
        assertEquals(15, (int) ticket.getTicketType());
        assertEquals("88", ticket.getOrderId());
    }
}
