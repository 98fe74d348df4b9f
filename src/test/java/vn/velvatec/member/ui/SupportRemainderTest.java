/*
 * Covers the remaining helpdesk ticket forms and the legal-document screens. For the forms,
 * sentTicket waits until a form has either started DetailTicketActivity or finished with a result,
 * then fetches the ticket by its TicketId through MagentoService, so the assertions check what the
 * helpdesk stored. For the documents, openTermsRow taps the first row of a terms list, and tapLink
 * taps a link inside a text view. The DevicePdfRenderer and DevicePdfPage shadows stand in for the
 * native PDF renderer, and only the test that @Config names them on uses them.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import vn.velvatec.core.models.magento.http.LegalDocumentUrl;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.ViewDocumentFragment;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.models.TicketModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.stubs.backend.BackendServer;

/** support-5, support-7, support-22, support-24: the remaining ticket forms and the legal documents. */
@RunWith(RobolectricTestRunner.class)
public class SupportRemainderTest {

    /** The form sends its ticket: the ticket as the helpdesk keeps it (handed back to the list, or opened by the form itself). */
    static TicketModel sentTicket(CreateTicketActivity activity) {
        // One-slot holder, so the polling lambda can keep the detail-screen intent once it is
        // found.
        Intent[] detail = new Intent[1];
        LocalBackend.waitUntil(() -> {
            Intent next;
            // Drains the started intents and keeps only one aimed at DetailTicketActivity; any
            // other started screen is passed over.
            while (detail[0] == null && (next = Screens.nextStarted(activity)) != null) {
                detail[0] = DetailTicketActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
            }
            // Either outcome ends the wait: the form opened the ticket itself, or it is finishing
            // with a result intent for the list.
            return detail[0] != null || (activity.isFinishing() && shadowOf(activity).getResultIntent() != null);
        });
        // TicketId comes from whichever intent ended the wait, and is -1 if that intent lacks it.
        long ticketId = (detail[0] != null ? detail[0] : shadowOf(activity).getResultIntent()).getLongExtra("TicketId", -1);
        return LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(ticketId, cb));
    }

    /** A credit issue's form for the signed-in member, from the credit issues as the credit information opens them. */
    private static CreateTicketActivity creditForm(String type) {
        ListIssueActivityTest.signedIn();
        return ListIssueActivityTest.openForm(4, type);
    }

    // support-5

    @Test
    public void adjustMySalaryWithPayslipPhotoSendsTicket() throws Exception {
        CreateTicketActivity activity = creditForm("hd18");
        CreateTicketActivityTest.attachGalleryPhoto(activity, "payslip");
        activity.findViewById(R.id.btn_send).performClick();

        TicketModel ticket = sentTicket(activity);
        assertEquals("I want to adjust my salary", ticket.getTitle());
        // The payslip photo must arrive as the single attachment of the ticket's first message.
        assertEquals(1, ticket.getMessage().get(0).getAttachments().size());
    }

    @Test
    public void adjustMySalaryWithoutPhotoSendsNothing() {
        CreateTicketActivity activity = creditForm("hd18");
        activity.findViewById(R.id.btn_send).performClick();
        // Idling gives any request the tap started time to complete, so the empty ticket list
        // below shows that nothing was sent.
        LocalBackend.idleFor(300);
        assertFalse(activity.isFinishing());
        // The member's ticket list is read back from the helpdesk, and an empty list means the
        // form refused to send.
        assertTrue(LocalBackend.<java.util.List<TicketModel>>awaitSuccess(cb -> MagentoService.getInstance().getListTicketByCustomerId(null, cb)).isEmpty());
    }

    @Test
    public void howLongUntilInstallmentUpdatedWithAmountSendsTicket() {
        UserModel user = ListIssueActivityTest.signedIn();
        String incrementId = ListIssueActivityTest.placedOrderOnLoan(user, "complete", 3000000, 3);
        // The "hd9" form is opened from the issues of the loan order just placed, not from the
        // credit issues.
        CreateTicketActivity activity = ListIssueActivityTest.openForm(ListIssueActivityTest.orderIssues(incrementId, true), "hd9");
        ((EditText) activity.findViewById(R.id.edit_payment_amount)).setText("750000");
        activity.findViewById(R.id.btn_send).performClick();

        TicketModel ticket = sentTicket(activity);
        assertEquals("How long until my installment is updated?", ticket.getTitle());
        // Checks for "750" only, which both 750000 and a grouped form such as 750,000 contain.
        assertTrue(ticket.getDescription(), ticket.getDescription().contains("750"));
    }

    // support-7

    private static void fillRefund(CreateTicketActivity activity, String bank) {
        ((EditText) activity.findViewById(R.id.edit_refund_amount)).setText("2000000");
        ((EditText) activity.findViewById(R.id.edit_bank_name)).setText(bank);
        ((EditText) activity.findViewById(R.id.edit_account_name)).setText("Tran Thi Mai");
        ((EditText) activity.findViewById(R.id.edit_account_number)).setText("0011002233");
        // Fills all four refund fields, then sends; the bank name is a parameter so the same steps
        // can test a missing bank.
        activity.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void refundMoneyWithBankDetailsSendsLabelledTicket() {
        CreateTicketActivity activity = CreateTicketActivityTest.savingsForm("hd14");
        // The form labels its bank field "Bank", the same word that must appear in the ticket
        // description.
        assertEquals("Bank", ((TextView) activity.findViewById(R.id.tv_bank_name)).getText().toString());
        fillRefund(activity, "Vietcombank");

        TicketModel ticket = sentTicket(activity);
        assertEquals("I want a refund", ticket.getTitle());
        // The description joins each bank field with its label, in the order bank, holder, number.
        assertTrue(ticket.getDescription(), ticket.getDescription().contains("Bank: Vietcombank, Account holder: Tran Thi Mai, Account number: 0011002233"));
    }

    @Test
    public void refundMoneyWithoutBankNameSendsNothing() {
        CreateTicketActivity activity = CreateTicketActivityTest.savingsForm("hd14");
        // An empty bank name must block sending, even with the other three fields filled.
        fillRefund(activity, "");
        LocalBackend.idleFor(300);
        assertFalse(activity.isFinishing());
        assertTrue(LocalBackend.<java.util.List<TicketModel>>awaitSuccess(cb -> MagentoService.getInstance().getListTicketByCustomerId(null, cb)).isEmpty());
    }

    @Test
    public void whatIsSavingAccountThenRequestRefundOpensRefundForm() {
        // The credit issues list (as the credit information opens it) sets the deposit and refund issues aside.
        CreateTicketActivity activity = creditForm("hd12");
        activity.findViewById(R.id.layout_request_refund).performClick();
        // The refund form is started for a result, so its ticket can travel back through this
        // form.
        IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CreateTicketActivity.class.getName(), next.intent.getComponent().getClassName());
        // The new form is opened for the refund issue "hd14", passed as the serializable "Issue"
        // extra.
        assertEquals("hd14", ((IssueModel) next.intent.getSerializableExtra("Issue")).getType());

        // The refund ticket goes back through the saving-account form to the list.
        CreateTicketActivity refund = Robolectric.buildActivity(CreateTicketActivity.class, next.intent).setup().get();
        // The calling activity is set so that the refund form's result has somewhere to go.
        shadowOf(refund).setCallingActivity(activity.getComponentName());
        fillRefund(refund, "Vietcombank");
        EkycOnboardingTest.handBack(activity, next.intent, refund);
        // Once the refund result comes back, the saving-account form itself finishes and passes
        // the refund ticket's id on as its own result.
        assertTrue(activity.isFinishing());
        long ticketId = shadowOf(activity).getResultIntent().getLongExtra("TicketId", -1);
        assertEquals("I want a refund", LocalBackend.<TicketModel>awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(ticketId, cb)).getTitle());
    }

    // support-22, support-24

    /** Lays the list out and taps its first row, "Terms and conditions": the detail screen it starts. */
    public static Intent openTermsRow(Activity activity, RecyclerView list) {
        // A layout pass makes the layout manager create the first row, so findViewByPosition(0)
        // returns a view rather than null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Terms and conditions", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.performClick();

        // Waits until the tap has started the detail screen and returns the intent it was started
        // with.
        return EkycFlexibleOnboardTest.awaitStarted(activity, TermAndConditionDetailActivity.class);
    }

    /**
     * Taps a text view where its link (the index-th, in reading order) is drawn: its
     * LinkMovementMethod opens the link when the finger is lifted. The point is looked for as the
     * movement method finds the character under the finger (Robolectric's text layout places every
     * character at the start or the end of its line, so a link is reached only there).
     */
    public static void tapLink(TextView text, int index) {
        // An exact width of 1000 and an unspecified height make the text wrap into lines at that
        // width, so getLayout returns a layout with real lines.
        text.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        text.layout(0, 0, 1000, text.getMeasuredHeight());
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // getSpans gives no order, so the links are sorted by start offset to give index its
        // reading-order meaning.
        java.util.Arrays.sort(links, java.util.Comparator.comparingInt(spanned::getSpanStart));
        int start = spanned.getSpanStart(links[index]);
        int end = spanned.getSpanEnd(links[index]);
        Layout layout = text.getLayout();
        // Scans every line the link covers, from the line of its start offset to the line of its
        // end offset.
        for (int line = layout.getLineForOffset(start); line <= layout.getLineForOffset(end); line++) {
            // The touch goes to the vertical middle of the line, so it lands inside that line.
            int y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2;
            for (int x = 0; x < text.getWidth(); x++) {
                // For each pixel across the width, this is the character offset the layout reports
                // there; the first x that hits the link is used.
                int offset = layout.getOffsetForHorizontal(line, x);
                // The movement method takes the links at the character under the finger, their ends included.
                if (offset >= start && offset <= end) {
                    // Layout coordinates become view coordinates by adding the padding and
                    // subtracting the scroll, the reverse of what the movement method does with a
                    // touch.
                    float touchX = x + text.getTotalPaddingLeft() - text.getScrollX();
                    float touchY = y + text.getTotalPaddingTop() - text.getScrollY();
                    long now = SystemClock.uptimeMillis();
                    // Down, then up 50 ms later at the same point: the movement method opens the
                    // link on the up event.
                    text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, touchX, touchY, 0));
                    text.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, touchX, touchY, 0));
                    return;
                }
            }
        }
        // No pixel on any of the link's lines hit it, so the link cannot be tapped.
        throw new AssertionError("The link is not drawn");
    }

    /**
     * The device's PDF renderer (native pdfium, which Robolectric lacks): it opens a file that is a
     * PDF, counts its pages and paints each page white.
     */
    @Implements(PdfRenderer.class)
    public static class DevicePdfRenderer {
        /**
         * The shadowed renderer itself, which openPage passes to the real Page constructor.
         */
        @RealObject
        private PdfRenderer real;
        /**
         * Set once by the constructor from the file's contents, and returned by getPageCount.
         */
        private int pageCount;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            // The buffer is sized from the descriptor's stat size; Math.max guards against read
            // returning -1 at the end of the file.
            byte[] bytes = new byte[(int) input.getStatSize()];
            int read = new FileInputStream(input.getFileDescriptor()).read(bytes);
            // ISO-8859-1 turns each byte into exactly one char, so the header and markers can be
            // matched as text.
            String text = new String(bytes, 0, Math.max(read, 0), StandardCharsets.ISO_8859_1);
            // Anything without the "%PDF-" header is refused with an IOException, as the real
            // renderer refuses a corrupt file.
            if (!text.startsWith("%PDF-")) {
                throw new IOException("file not in PDF format or corrupted");
            }
            // Counts page objects by splitting on "/Type /Page" not followed by "s", which skips
            // the "/Pages" tree node; the limit of -1 keeps trailing empty pieces, so one match
            // gives 2 pieces and a count of 1.
            pageCount = text.split("/Type\\s*/Page(?!s)", -1).length - 1;
        }

        @Implementation
        protected int getPageCount() {
            return pageCount;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // Builds a real Page through its (renderer, index) constructor, which the
            // DevicePdfPage shadow then intercepts.
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ReflectionHelpers.ClassParameter.from(PdfRenderer.class, real), ReflectionHelpers.ClassParameter.from(int.class, index));
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class DevicePdfPage {
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.index = index;
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            // Every page reports the same fixed size of 60 by 84.
            return 60;
        }

        @Implementation
        protected int getHeight() {
            return 84;
        }

        @Implementation
        protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
            // Rendering only fills the whole bitmap with white; the clip, transform and mode are
            // not used.
            bitmap.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }
    }

    /**
     * The terms of the account tab (the home shell, which caches the MOVI client params as the
     * app's first screen) list the legal documents; the terms tapped there are downloaded to the
     * device and shown as a PDF.
     */
    @Test
    @Config(shadows = {DevicePdfRenderer.class, DevicePdfPage.class})
    public void accountTermsListTheLegalDocumentsAndShowTheTappedPdf() throws Exception {
        // The device's storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The test waits for the client params to be cached before it opens the account tab.
        LocalBackend.waitUntil(() -> PreferenceService.getInstance().getMoviClientParams() != null);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.page_account);
        // A short idle lets the account page attach before its menu is looked up.
        LocalBackend.idleFor(50);
        RecyclerView accountMenu = home.findViewById(R.id.rv_account_menu_item);
        // The menu is used only once all four guest rows are in the adapter.
        LocalBackend.waitUntil(() -> accountMenu.getAdapter() != null && accountMenu.getAdapter().getItemCount() == 4);
        accountMenu.measure(0, 0);
        // A tall layout makes the list bind every row, so the holder at position 1 exists.
        accountMenu.layout(0, 0, 1000, 4000);
        // A guest's menu: support, terms and conditions, settings, suppliers.
        accountMenu.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent toMenu = EkycFlexibleOnboardTest.awaitStarted(home, MoviTermsAndConditionsMenuActivity.class);
        MoviTermsAndConditionsMenuActivity menu = Robolectric.buildActivity(MoviTermsAndConditionsMenuActivity.class, toMenu).setup().get();
        Intent toDocument = openTermsRow(menu, menu.findViewById(R.id.recycler_view));
        // The document to download must point at the terms PDF the backend serves under
        // documents/.
        assertTrue(((LegalDocumentUrl) toDocument.getSerializableExtra("Document Url")).getDownloadUrl().endsWith("documents/terms_and_conditions.pdf"));

        TermAndConditionDetailActivity activity = Robolectric.buildActivity(TermAndConditionDetailActivity.class, toDocument).setup().get();
        LocalBackend.idleFor(10);
        // The detail screen shows the document in a ViewDocumentFragment rather than in a web
        // view.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof ViewDocumentFragment);

        ImageView page = activity.findViewById(R.id.img_page_view);
        // A drawable on the page view means the download finished and the first page was rendered
        // through the shadows.
        LocalBackend.waitUntil(() -> page.getDrawable() != null);
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "terms_and_conditions.pdf");
        // The file saved in the app's downloads directory must be the PDF itself, starting with
        // its header.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
        // One page: neither previous nor next.
        assertFalse(activity.findViewById(R.id.previous).isEnabled());
        assertFalse(activity.findViewById(R.id.next).isEnabled());
    }

    /** A document the server no longer has fails to download: its error stays shown, and it is not kept as downloaded. */
    @Test
    public void aDocumentThatFailsToDownloadIsNotTakenAsDownloaded() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A document whose URL the backend does not serve, so the download must fail.
        LegalDocumentUrl removed = new LegalDocumentUrl("Terms and conditions", BackendServer.url() + "documents/removed.pdf", "removed.pdf", "5d41402abc4b2a76b9719d911017c592");
        Intent intent = new Intent(MOVIMemberApp.getInstance(), TermAndConditionDetailActivity.class).putExtra("Document Url", removed);
        TermAndConditionDetailActivity activity = Robolectric.buildActivity(TermAndConditionDetailActivity.class, intent).setup().get();
        LocalBackend.waitUntil(() -> activity.findViewById(R.id.tv_fragment_error) != null
                && ((TextView) activity.findViewById(R.id.tv_fragment_error)).getText().length() > 0);
        // The extra idle lets any late work after the error finish before the checks run.
        LocalBackend.idleFor(500);

        assertEquals(activity.getString(R.string.server_error), ((TextView) activity.findViewById(R.id.tv_fragment_error)).getText().toString());
        // The failed document's checksum must not be recorded, so it will not be taken as already
        // downloaded next time.
        assertFalse(PreferenceService.getInstance().isMd5CheckSumDocumentExist(removed.getMd5Checksum()));
    }
}
