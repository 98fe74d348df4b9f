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
import android.widget.ImageView;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import vn.velvatec.core.models.magento.http.LegalDocumentUrl;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.ViewDocumentFragment;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.models.TicketModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;

/** support-5, support-7, support-22, support-24: the remaining ticket forms and legal documents. */
@RunWith(RobolectricTestRunner.class)
public class SupportRemainderTest {

    @Before
    public void setUp() {
        ListIssueActivityTest.signIn();
    }

    private static TicketModel sentTicket(CreateTicketActivity activity) {
        long ticketId = CreateTicketActivityTest.awaitNext(activity).getLongExtra("TicketId", -1);
        return LocalBackend.awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(ticketId, cb));
    }

    private static void attachGalleryPhoto(CreateTicketActivity activity) throws Exception {
        RecyclerView images = activity.findViewById(R.id.rv_images);
        images.measure(0, 0);
        images.layout(0, 0, 1080, 400);
        images.getLayoutManager().findViewByPosition(0).performClick();
        androidx.appcompat.app.AlertDialog choice = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        choice.getListView().performItemClick(null, 1, 1);
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        File file = File.createTempFile("payslip", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(gallery.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
    }

    // support-5

    @Test
    public void adjustMySalaryWithPayslipPhotoSendsTicket() throws Exception {
        CreateTicketActivity activity = CreateTicketActivityTest.open(CreateTicketActivityTest.issue(4, "hd18"));
        attachGalleryPhoto(activity);
        activity.findViewById(R.id.btn_send).performClick();

        TicketModel ticket = sentTicket(activity);
        assertEquals("I want to adjust my salary", ticket.getTitle());
        assertEquals(1, ticket.getMessage().get(0).getAttachments().size());
    }

    @Test
    public void adjustMySalaryWithoutPhotoSendsNothing() {
        CreateTicketActivity activity = CreateTicketActivityTest.open(CreateTicketActivityTest.issue(4, "hd18"));
        activity.findViewById(R.id.btn_send).performClick();
        LocalBackend.idleFor(300);
        assertEquals(null, Screens.nextStarted(activity));
    }

    @Test
    public void howLongUntilInstallmentUpdatedWithAmountSendsTicket() {
        CreateTicketActivity activity = CreateTicketActivityTest.open(CreateTicketActivityTest.issue(2, "hd9"));
        ((EditText) activity.findViewById(R.id.edit_payment_amount)).setText("750000");
        activity.findViewById(R.id.btn_send).performClick();

        TicketModel ticket = sentTicket(activity);
        assertEquals("How long until my installment is updated?", ticket.getTitle());
        assertTrue(ticket.getDescription(), ticket.getDescription().contains("750"));
    }

    // support-7

    @Test
    public void refundMoneyWithBankDetailsSendsLabelledTicket() {
        CreateTicketActivity activity = CreateTicketActivityTest.open(CreateTicketActivityTest.issue(4, "hd14"));
        assertEquals("Bank", ((TextView) activity.findViewById(R.id.tv_bank_name)).getText().toString());
        ((EditText) activity.findViewById(R.id.edit_refund_amount)).setText("2000000");
        ((EditText) activity.findViewById(R.id.edit_bank_name)).setText("Vietcombank");
        ((EditText) activity.findViewById(R.id.edit_account_name)).setText("Tran Thi Mai");
        ((EditText) activity.findViewById(R.id.edit_account_number)).setText("0011002233");
        activity.findViewById(R.id.btn_send).performClick();

        TicketModel ticket = sentTicket(activity);
        assertEquals("I want a refund", ticket.getTitle());
        assertTrue(ticket.getDescription(), ticket.getDescription().contains("Bank: Vietcombank, Account holder: Tran Thi Mai, Account number: 0011002233"));
    }

    @Test
    public void refundMoneyWithoutBankNameSendsNothing() {
        CreateTicketActivity activity = CreateTicketActivityTest.open(CreateTicketActivityTest.issue(4, "hd14"));
        ((EditText) activity.findViewById(R.id.edit_refund_amount)).setText("2000000");
        ((EditText) activity.findViewById(R.id.edit_account_name)).setText("Tran Thi Mai");
        ((EditText) activity.findViewById(R.id.edit_account_number)).setText("0011002233");
        activity.findViewById(R.id.btn_send).performClick();
        LocalBackend.idleFor(300);
        assertEquals(null, Screens.nextStarted(activity));
    }

    @Test
    public void whatIsSavingAccountThenRequestRefundOpensRefundForm() {
        // The credit issues list (as the dashboard opens it) sets the deposit and refund issues aside.
        Intent list = new Intent(MOVIMemberApp.getInstance(), ListIssueActivity.class).putExtra("CategoryId", 4);
        ListIssueActivity issues = Robolectric.buildActivity(ListIssueActivity.class, list).setup().get();
        RecyclerView recycler = issues.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() > 0);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1080, 1920);
        recycler.getLayoutManager().findViewByPosition(0).performClick();
        Intent form = Screens.nextStarted(issues);
        assertEquals("hd12", ((IssueModel) form.getSerializableExtra("Issue")).getType());

        shadowOf(MOVIMemberApp.getInstance()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        CreateTicketActivity activity = Robolectric.buildActivity(CreateTicketActivity.class, form).setup().get();
        shadowOf(activity).setCallingActivity(issues.getComponentName());
        activity.findViewById(R.id.layout_request_refund).performClick();
        Intent next = Screens.nextStarted(activity);
        assertEquals(CreateTicketActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("hd14", ((IssueModel) next.getSerializableExtra("Issue")).getType());

        // The refund ticket goes back through the saving-account form to the list.
        CreateTicketActivity refund = Robolectric.buildActivity(CreateTicketActivity.class, next).setup().get();
        shadowOf(refund).setCallingActivity(activity.getComponentName());
        ((EditText) refund.findViewById(R.id.edit_refund_amount)).setText("2000000");
        ((EditText) refund.findViewById(R.id.edit_bank_name)).setText("Vietcombank");
        ((EditText) refund.findViewById(R.id.edit_account_name)).setText("Tran Thi Mai");
        ((EditText) refund.findViewById(R.id.edit_account_number)).setText("0011002233");
        refund.findViewById(R.id.btn_send).performClick();
        LocalBackend.waitUntil(refund::isFinishing);
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, shadowOf(refund).getResultIntent());
        assertTrue(activity.isFinishing());
        long ticketId = shadowOf(activity).getResultIntent().getLongExtra("TicketId", -1);
        assertEquals("I want a refund", LocalBackend.<TicketModel>awaitSuccess(cb -> MagentoService.getInstance().getTicketDetail(ticketId, cb)).getTitle());
    }

    // support-22, support-24

    /** The MOVI client params as the app caches them at start, and their terms document. */
    private static void loadMoviClientParams() {
        LocalBackend.<MoviClientParams>awaitSuccess(cb -> MobileGatewayService.getInstance().getMobileParams(cb));
    }

    /** Lays the list out and taps its first row, "Terms and conditions": the detail screen it starts. */
    public static Intent openTermsRow(Activity activity, RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Terms and conditions", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        row.performClick();

        Intent next = Screens.nextStarted(activity);
        assertEquals(TermAndConditionDetailActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void termsMenuListsLegalDocumentsAndOpensTheTapped() {
        loadMoviClientParams();
        Intent intent = new Intent(MOVIMemberApp.getInstance(), MoviTermsAndConditionsMenuActivity.class)
                .putExtra("Title", "Terms and conditions").putExtra("Type", "terms_and_conditions");
        MoviTermsAndConditionsMenuActivity activity = Robolectric.buildActivity(MoviTermsAndConditionsMenuActivity.class, intent).setup().get();
        Intent next = openTermsRow(activity, activity.findViewById(R.id.recycler_view));
        assertTrue(((LegalDocumentUrl) next.getSerializableExtra("Document Url")).getDownloadUrl().endsWith("documents/terms_and_conditions.pdf"));
    }

    /**
     * The device's PDF renderer (native pdfium, which Robolectric lacks): it opens a file that is a
     * PDF, counts its pages and paints each page white.
     */
    @Implements(PdfRenderer.class)
    public static class DevicePdfRenderer {
        @RealObject
        private PdfRenderer real;
        private int pageCount;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            byte[] bytes = new byte[(int) input.getStatSize()];
            int read = new FileInputStream(input.getFileDescriptor()).read(bytes);
            String text = new String(bytes, 0, Math.max(read, 0), StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF-")) {
                throw new IOException("file not in PDF format or corrupted");
            }
            pageCount = text.split("/Type\\s*/Page(?!s)", -1).length - 1;
        }

        @Implementation
        protected int getPageCount() {
            return pageCount;
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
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
            return 60;
        }

        @Implementation
        protected int getHeight() {
            return 84;
        }

        @Implementation
        protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
            bitmap.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }
    }

    @Test
    @Config(shadows = {DevicePdfRenderer.class, DevicePdfPage.class})
    public void openTermsPdfDownloadsItToTheDeviceAndShowsIt() throws Exception {
        // The device's storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loadMoviClientParams();
        LegalDocumentUrl document = MOVIMemberApp.getInstance().getMoviClientParams().getLegalDocuments().get(0).getData().get(0);
        Intent intent = new Intent(MOVIMemberApp.getInstance(), TermAndConditionDetailActivity.class).putExtra("Document Url", document);
        TermAndConditionDetailActivity activity = Robolectric.buildActivity(TermAndConditionDetailActivity.class, intent).setup().get();
        LocalBackend.idleFor(10);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof ViewDocumentFragment);

        ImageView page = activity.findViewById(R.id.img_page_view);
        LocalBackend.waitUntil(() -> page.getDrawable() != null);
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "terms_and_conditions.pdf");
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF-"));
        // One page: neither previous nor next.
        assertFalse(activity.findViewById(R.id.previous).isEnabled());
        assertFalse(activity.findViewById(R.id.next).isEnabled());
    }
}
