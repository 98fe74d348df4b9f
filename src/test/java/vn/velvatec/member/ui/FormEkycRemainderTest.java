/*
 * Robolectric tests for one registration form step, run on a tall screen so that the step's rows
 * fit. Each test first calls openPayoutStep, which resumes a customer who is past the ID card and
 * face photos and lands on the step. The tests then drive the rows through row, which lays the
 * whole list out before returning a row. Inputs that open dialogs are reached by a button click,
 * then shown waits for a visible dialog of the given class, and pick or pickFromList chooses an
 * entry. The contract photo goes through a real CaptureDocumentPhotoActivity built from the intent
 * the form started. Results are read from the form's error texts and from the draft values and
 * uploads held by EkycCalls.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import vn.velvatec.member.models.mobilegateway.response.OnboardStepData;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.dialogs.ContactPersonDialog;
import vn.velvatec.member.dialogs.SelectAddressInformationDialog;
import vn.velvatec.member.dialogs.SelectBankDialog;
import vn.velvatec.member.dialogs.SelectComponentDialog;
import vn.velvatec.member.dialogs.SelectContactTimeDialog;
import vn.velvatec.member.fragments.registeraccount.EKYCInformationFragment;
import vn.velvatec.member.fragments.registeraccount.OTPFragment;
import vn.velvatec.stubs.backend.EkycCalls;

/** ekyc-5, ekyc-6, ekyc-8: a form step with the salary bank, home address, contact person, contact time and a document photo. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class FormEkycRemainderTest {
    /**
     * The stubbed backend keys this customer's draft by this ID, so the assertions read
     * draftValues(SOCIAL_ID).
     */
    private static final String SOCIAL_ID = "079200001235";
    private static final String PHONE = "0901234568";

    /**
     * A customer who photographed the ID card and face earlier continues the registration from
     * CreateAccountActivity, picks the "MOVI salary" pack, agrees to the eKYC steps and lands on its form.
     */
    private static RegisterAccountActivity openPayoutStep() throws IOException {
        // This must run before register, so that the registration resumes after the ID card and
        // face photos instead of starting from the beginning.
        EkycOnboardingTest.leftAfterIdCardAndFace(SOCIAL_ID, PHONE, EkycSocialIdTest.face());
        EkycOnboardingTest.Registration registration = EkycOnboardingTest.register(SOCIAL_ID, PHONE, true, 1);
        // This guards the row positions used below: rows 0 to 4 only match bank, address, contact
        // person, contact time and contract on the step named "Salary and contact".
        assertEquals("Salary and contact", ((OnboardStepData) registration.toInformation.getParcelableExtra("OnboardStepData")).getStepName());
        return registration.register;
    }

    /**
     * Measures the list at exactly 1000 by 40000 pixels and lays it out, so a view holder exists
     * for every position. findViewHolderForAdapterPosition returns null for a position that is not
     * laid out, and the call would then fail with a NullPointerException. The layout runs on every
     * call, so the row reflects data changed since the last call.
     */
    private static View row(RegisterAccountActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.rv_onboard_component);
        // The rows are tall: all of them are laid out, as on a long scroll.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 40000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Dialog shown(RegisterAccountActivity activity, Class<?> type) {
        // Polls until find sees the dialog showing, then looks it up again. The dialog must
        // therefore still be showing when the poll ends.
        EkycPhotoTest.waitAsTimePasses(() -> find(activity, type) != null);
        return find(activity, type).getDialog();
    }

    /**
     * Returns the first fragment of the given type whose dialog exists and is showing. Dialog
     * fragments that are created but not yet shown, or already dismissed, are skipped. Returns
     * null when there is none. The cast assumes type is a DialogFragment subclass.
     */
    private static DialogFragment find(RegisterAccountActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (DialogFragment) fragment;
            }
        }
        return null;
    }

    private static void pick(Dialog dialog, int listId, int position) {
        RecyclerView list = dialog.findViewById(listId);
        // Passing 0 for both specs means UNSPECIFIED with no size. The layout at 1000 by 2000 is
        // what binds the item holders.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // Contact-time items wrap a clickable layout_contact_time. Other lists have no such child,
        // so the item itself is clicked.
        View chip = item.findViewById(R.id.layout_contact_time);
        (chip != null ? chip : item).performClick();
        LocalBackend.idleFor(50);
    }

    private static void pickFromList(RegisterAccountActivity activity, View input, int position) {
        // Opens a SelectComponentDialog on top of the current dialog. It is found through the
        // activity's fragment manager like any other dialog fragment.
        input.findViewById(R.id.layout_input).performClick();
        pick(shown(activity, SelectComponentDialog.class), R.id.rv_select_item, position);
    }

    /** A photo file, as the camera would save it. */
    private static File photo() throws IOException {
        // A 40 by 30 white bitmap is written as a JPEG at quality 90 into the app cache. This
        // gives the form a decodable image file rather than an empty one.
        File file = File.createTempFile("contract", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The labour contract: the camera screen (80) uploads the photo and hands back its URL; the form shows it. */
    private static void takeContractPhoto(RegisterAccountActivity activity) throws IOException {
        // The permissions are granted up front, so the tap on the photo slot starts the camera
        // screen instead of a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        row(activity, 4).findViewById(R.id.layout_document_photo_1).performClick();
        Intent capture = Screens.nextStarted(activity);
        assertEquals(CaptureDocumentPhotoActivity.class.getName(), capture.getComponent().getClassName());
        EkycPhotoTest.noCameraOnDevice();
        CaptureDocumentPhotoActivity camera = Robolectric.buildActivity(CaptureDocumentPhotoActivity.class, capture).setup().get();
        // Sets the private photoUri field to the generated file. "Use photo" then acts on a real
        // file without any capture having happened.
        ReflectionHelpers.setField(camera, "photoUri", Uri.fromFile(photo()));
        camera.findViewById(R.id.bv_use_photo).findViewById(R.id.layout_button).performClick();
        // Returns the camera screen's result to the form under the capture intent, as if the
        // camera screen had finished.
        EkycOnboardingTest.handBack(activity, capture, camera);
        // The screen adds the pages a moment after the camera screen closes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void fillingBankAddressContactsAndContractSendsThemWithTheStep() throws IOException {
        RegisterAccountActivity activity = openPayoutStep();

        View bank = row(activity, 0);
        bank.findViewById(R.id.iv_bank_name).findViewById(R.id.layout_input).performClick();
        // Position 2 of the bank list is the entry that is later asserted as bankCode "TCB".
        pick(shown(activity, SelectBankDialog.class), R.id.rv_select_item, 2);
        ((EditText) bank.findViewById(R.id.iv_account_number).findViewById(R.id.edit_content)).setText("190312345678");

        // Row 1 is the home address. Its select button opens the address dialog.
        row(activity, 1).findViewById(R.id.bv_select).findViewById(R.id.layout_button).performClick();
        Dialog address = shown(activity, SelectAddressInformationDialog.class);
        // Province, district and ward are picked in this order at positions 0, 1 and 2. These are
        // asserted later as "Ho Chi Minh City", "District 2" and "Ward 3".
        pickFromList(activity, address.findViewById(R.id.iv_province), 0);
        pickFromList(activity, address.findViewById(R.id.iv_district), 1);
        pickFromList(activity, address.findViewById(R.id.iv_ward), 2);
        ((EditText) address.findViewById(R.id.iv_street).findViewById(R.id.edit_content)).setText("12 Le Loi");
        address.findViewById(R.id.bv_ok).findViewById(R.id.layout_button).performClick();
        LocalBackend.idleFor(50);

        row(activity, 2).findViewById(R.id.bv_select).findViewById(R.id.layout_button).performClick();
        Dialog person = shown(activity, ContactPersonDialog.class);
        ((EditText) person.findViewById(R.id.iv_full_name).findViewById(R.id.edit_content)).setText("Tran Van Binh");
        ((EditText) person.findViewById(R.id.iv_phone_number).findViewById(R.id.edit_content)).setText("0912345678");
        // Relationship position 1 is sent as relationshipId "2".
        pickFromList(activity, person.findViewById(R.id.iv_relationship), 1);
        person.findViewById(R.id.bv_agree).findViewById(R.id.layout_button).performClick();
        LocalBackend.idleFor(50);

        row(activity, 3).findViewById(R.id.bv_select).findViewById(R.id.layout_button).performClick();
        Dialog time = shown(activity, SelectContactTimeDialog.class);
        // Time position 0 is sent as contactTimeRepeat "1". Day position 1 only has to yield a
        // non-empty contactDayRepeat.
        pick(time, R.id.rv_select_time, 0);
        pick(time, R.id.rv_select_day, 1);
        time.findViewById(R.id.bv_agree).findViewById(R.id.layout_button).performClick();
        LocalBackend.idleFor(50);

        takeContractPhoto(activity);

        // The whole form is laid out as the user scrolls down to continue.
        row(activity, 4);
        activity.findViewById(R.id.bv_end).findViewById(R.id.layout_button).performClick();
        // Reaching the OTP fragment shows the step was accepted. The draft values are only read
        // after that.
        EkycPhotoTest.waitAsTimePasses(() -> activity.getCurrentFragment() instanceof OTPFragment);

        JsonObject kept = EkycCalls.current().draftValues(SOCIAL_ID);
        JsonObject salary = kept.getAsJsonObject("salaryBank");
        assertEquals("TCB", salary.get("bankCode").getAsString());
        assertEquals("190312345678", salary.get("bankNumber").getAsString());
        JsonObject home = kept.getAsJsonObject("homeAddress");
        assertEquals("Ho Chi Minh City", home.get("province").getAsString());
        assertEquals("District 2", home.get("district").getAsString());
        assertEquals("Ward 3", home.get("ward").getAsString());
        assertEquals("12 Le Loi", home.get("street").getAsString());
        assertEquals("0912345678", kept.getAsJsonObject("contactPerson").get("mobilePhone").getAsString());
        assertEquals("2", kept.getAsJsonObject("contactPerson").get("relationshipId").getAsString());
        // Exactly one document upload is expected, and its type must be LABOR_CONTRACT.
        assertEquals(Arrays.asList("LABOR_CONTRACT"), EkycCalls.current().uploadedDocumentTypes());
        assertEquals(1, kept.getAsJsonArray("laborContract").size());
        JsonObject contact = kept.getAsJsonObject("contactTime");
        assertEquals("1", contact.getAsJsonArray("contactTimeRepeat").get(0).getAsString());
        assertTrue(contact.getAsJsonArray("contactDayRepeat").size() > 0);
        // Lets posted work that is still pending run before the test ends.
        LocalBackend.idleFor(500);
    }

    @Test
    public void continuingWithoutAddressOrContactsShowsWhatIsMissing() throws IOException {
        RegisterAccountActivity activity = openPayoutStep();
        // Lays out every row, so the continue button is reached just as it is after scrolling
        // down.
        row(activity, 4);
        activity.findViewById(R.id.bv_end).findViewById(R.id.layout_button).performClick();
        LocalBackend.idleFor(300);

        // Rows 1, 2 and 4 each show their own error. The bank row (0) and the contact time row (3)
        // are not checked here.
        assertEquals("Home address is required", ((TextView) row(activity, 1).findViewById(R.id.tv_error_content)).getText().toString());
        assertEquals("A contact person is required", ((TextView) row(activity, 2).findViewById(R.id.tv_error_content)).getText().toString());
        assertEquals("The labour contract is required", ((TextView) row(activity, 4).findViewById(R.id.tv_error_content)).getText().toString());
        // A failed validation must not send a home address to the draft.
        assertFalse(EkycCalls.current().draftValues(SOCIAL_ID).has("homeAddress"));
    }

    /** ekyc-8: the contract photo opened full screen and removed there is taken off the form. */
    @Test
    public void removingTheContractPhotoInItsPreviewTakesItOffTheForm() throws IOException {
        RegisterAccountActivity activity = openPayoutStep();
        takeContractPhoto(activity);
        // Tapping the photo in layout_document_photo_2 starts the full-screen preview.
        row(activity, 4).findViewById(R.id.layout_document_photo_2).findViewById(R.id.img_photo).performClick();
        Intent toPreview = Screens.nextStarted(activity);
        assertEquals(FullScreenPreviewPhotoActivity.class.getName(), toPreview.getComponent().getClassName());
        FullScreenPreviewPhotoActivity preview = Robolectric.buildActivity(FullScreenPreviewPhotoActivity.class, toPreview).setup().get();
        preview.findViewById(R.id.layout_remove).performClick();
        LocalBackend.idleFor(50);
        // The preview's remove action asks for confirmation in a dialog fragment tagged "dialog".
        // Its positive button confirms the removal.
        DialogFragment confirm = (DialogFragment) preview.getSupportFragmentManager().findFragmentByTag("dialog");
        confirm.getView().findViewById(R.id.bv_positive).findViewById(R.id.layout_button).performClick();
        // Returns the preview's result to the form, then idles 300 ms as takeContractPhoto does.
        EkycOnboardingTest.handBack(activity, toPreview, preview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        row(activity, 4);
        activity.findViewById(R.id.bv_end).findViewById(R.id.layout_button).performClick();
        LocalBackend.idleFor(300);
        assertEquals("The labour contract is required", ((TextView) row(activity, 4).findViewById(R.id.tv_error_content)).getText().toString());
        // After the removal, the draft holds no laborContract at all, not just an empty array.
        assertFalse(EkycCalls.current().draftValues(SOCIAL_ID).has("laborContract"));
    }
}
