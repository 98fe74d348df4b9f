/*
 * Robolectric tests of the flexible onboarding form's fields that are not typed in: pickers,
 * address, reference contact, ID card capture with OCR and QR, and the liveness face check.
 * Helpers force the form's RecyclerViews to lay out, find rows by their title text and tap into
 * them. Each screen the form starts is found through the intent it launched, built by hand and
 * driven, then its result is delivered back with returnTo, which also pauses and resumes the form.
 * setUp grants the camera, storage and audio permissions before each test, and tearDown clears any
 * queued barcode scans. Several helpers are package-visible so other test classes can reuse them.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.core.models.b2b.Address;
import vn.velvatec.core.models.b2b.http.FlexibleOnboardBody;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.utils.barcodescanner.CameraSource;
import vn.velvatec.stubs.backend.EkycCalls;

/** ekyc-11, ekyc-13, ekyc-14, ekyc-17, ekyc-18: the flexible form's fields that are not typed in: pickers, address, contact, ID card OCR and its QR code, biometrics. */
@RunWith(RobolectricTestRunner.class)
public class EkycFlexibleFieldsTest {
    /**
     * The number the served onboarding expects on the ID card; cards with any other number are
     * refused.
     */
    private static final String SOCIAL_ID = "079123456789";

    /** The photos come from the files the test hands the camera; the user lets the app use it and the microphone. */
    static void cameraOnDevice() {
        // Starts from EkycPhotoTest's camera setup, then grants the three permissions so no
        // runtime prompt blocks the capture screens.
        EkycPhotoTest.noCameraOnDevice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        // The shared storage where the document camera keeps its photos.
        ShadowEnvironment.addExternalDir(RuntimeEnvironment.getApplication().getCacheDir().getPath() + "/sdcard");
    }

    @Before
    public void setUp() {
        // Runs before every test, so each form opens with the permissions already granted.
        cameraOnDevice();
    }

    @After
    public void tearDown() {
        // Scans queued with CameraSource.setNextScan are dropped, so one left unread cannot reach
        // the next test's scanner.
        CameraSource.clearScans();
    }

    /** The air-ticket onboarding's first step as the server serves it, opened as AirTicketSignInSignUpActivity does. */
    private static FlexibleOnboardActivity openServedStep() {
        return openForm().get();
    }

    private static ActivityController<FlexibleOnboardActivity> openForm() {
        ActivityController<FlexibleOnboardActivity> form = EkycFlexibleOnboardTest.startOnboardingForm();
        // The form is laid out at once, so its rows exist before any field is looked up by title.
        laidOut(form.get().getWindow().getDecorView());
        return form;
    }

    /**
     * Every RecyclerView found in the tree is measured 1080 wide and at most 20000 tall, then laid
     * out at least 1920 tall, so many rows are bound at once. For example, a measured height of
     * 3000 is kept, while 800 becomes 1920. The walk recurses into every ViewGroup, including
     * lists nested inside rows.
     */
    private static void laidOut(View view) {
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, 1080, Math.max(view.getMeasuredHeight(), 1920));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                laidOut(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** The innermost list row of the served step whose title reads this. */
    private static View field(FlexibleOnboardActivity activity, String title) {
        // The tree is laid out again before each lookup, because earlier taps may have added or
        // rebound rows.
        laidOut(activity.getWindow().getDecorView());
        View row = rowTitled(activity.getWindow().getDecorView(), title);
        assertNotNull("No field " + title, row);
        return row;
    }

    /**
     * Depth-first search: a match found deeper inside a child is returned before the child itself,
     * so the innermost titled row wins. A child counts as a row only when its direct parent is a
     * RecyclerView and its plain, ID card or face-check title view reads exactly the title.
     */
    private static View rowTitled(View view, String title) {
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            View deeper = rowTitled(child, title);
            if (deeper != null) {
                return deeper;
            }
            // findViewById also searches the child's descendants, so a row matches whether the
            // title view is the child itself or nested in it.
            TextView tvTitle = child.findViewById(R.id.tv_title);
            TextView tvCardTitle = child.findViewById(R.id.tv_social_doc_ocr_title);
            TextView tvFaceTitle = child.findViewById(R.id.tv_biometrics_title);
            if (group instanceof RecyclerView && ((tvTitle != null && title.contentEquals(tvTitle.getText()))
                    || (tvCardTitle != null && title.contentEquals(tvCardTitle.getText()))
                    || (tvFaceTitle != null && title.contentEquals(tvFaceTitle.getText())))) {
                return child;
            }
        }
        return null;
    }

    private static String selected(FlexibleOnboardActivity activity, String title) {
        // The select row's displayed value, which the pickers set once a choice is made.
        return ((TextView) field(activity, title).findViewById(R.id.tv_select_content)).getText().toString();
    }

    private static void open(FlexibleOnboardActivity activity, String title) {
        // Tapping the select area opens the field's picker, either a dialog or a screen of its own
        // depending on the field.
        field(activity, title).findViewById(R.id.layout_select_content).performClick();
    }

    /** The step's "Register" button. */
    private static View registerButton(View view) {
        // The text must also read "Register"; the id alone is not enough. The first match in
        // depth-first order is returned, or null if none is found.
        if (view instanceof TextView && view.getId() == R.id.btn_continue && "Register".contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = registerButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void register(FlexibleOnboardActivity activity, String fullName) {
        ((android.widget.EditText) field(activity, "Full name").findViewById(R.id.edit_content)).setText(fullName);
        // The full name is typed first because it is the one typed field the tests fill before
        // registering.
        registerButton(activity.getWindow().getDecorView()).performClick();
    }

    /** Picks "Trader" on the occupation's own screen. */
    private static void pickOccupation(ActivityController<FlexibleOnboardActivity> form) {
        open(form.get(), "Occupation");
        // The picker is built from the exact intent the form launched, so it receives the form's
        // extras.
        Intent opened = opened(form.get(), SelectFieldActivity.class);
        SelectFieldActivity picker = Robolectric.buildActivity(SelectFieldActivity.class, opened).setup().get();
        clickItem(picker.getWindow().getDecorView(), "Trader");
        // The picker's result is delivered to the form against the intent it was opened with.
        returnTo(form, opened, picker);
    }

    /** The address typed and chosen from the master lists on ChooseAddressActivity: 12 Le Loi, Phuc Xa, Ba Dinh, Ha Noi. */
    private static void pickAddress(ActivityController<FlexibleOnboardActivity> form) {
        open(form.get(), "Current address");
        Intent opened = opened(form.get(), ChooseAddressActivity.class);
        // The controller is kept so the address screen can be paused and resumed after the
        // province picker returns.
        ActivityController<ChooseAddressActivity> controller = Robolectric.buildActivity(ChooseAddressActivity.class, opened).setup();
        ChooseAddressActivity screen = controller.get();
        // The screen has its master list of cities (kept on the device once fetched) before the user taps the province.
        LocalBackend.waitUntil(() -> !DatabaseService.getInstance().getListMasterDataCity().isEmpty());
        ((android.widget.EditText) screen.findViewById(R.id.edit_street)).setText("12 Le Loi");
        // The province opens its own list screen, while district and ward open dialogs further
        // down.
        screen.findViewById(R.id.layout_province).performClick();
        Intent toProvinces = opened(screen, ListPropertyActivity.class);
        ListPropertyActivity provinces = Robolectric.buildActivity(ListPropertyActivity.class, toProvinces).setup().get();
        // The province list lives in recycler_view, so the search starts there rather than at the
        // window root.
        clickItem(provinces.findViewById(R.id.recycler_view), "Ha Noi");
        // The chosen province is handed back to the address screen, and pause and resume bring
        // that screen back to the front.
        EkycOnboardingTest.handBack(screen, toProvinces, provinces);
        controller.pause().resume();
        pickFromList(screen.findViewById(R.id.layout_district), "Ba Dinh");
        pickFromList(screen.findViewById(R.id.layout_ward), "Phuc Xa");
        // Continuing sets the address screen's result, which returnTo then delivers to the form.
        screen.findViewById(R.id.btn_continue).performClick();
        returnTo(form, opened, screen);
    }

    /** Taps the row, then the named entry of the list dialog it opens. */
    private static void pickFromList(View row, String name) {
        // The dialog showing before the tap is remembered, so the wait accepts only a newly shown
        // AlertDialog.
        Object before = ShadowDialog.getLatestDialog();
        row.performClick();
        LocalBackend.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        pickFromDialog(name);
    }

    private static void pickFromDialog(String name) {
        // Entries are matched by String.valueOf of each adapter item, so an item's text must equal
        // the name exactly. The click goes through performItemClick with a view from the adapter,
        // then waits 50 ms. If no entry matches, an AssertionError names the missing entry.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (name.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                LocalBackend.idleFor(50);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** The reference person added on CreateContactActivity: a name, a phone number and the relationship picked. */
    private static void addContact(ActivityController<FlexibleOnboardActivity> form, String phone) {
        open(form.get(), "Reference person");
        Intent opened = opened(form.get(), CreateContactActivity.class);
        CreateContactActivity screen = Robolectric.buildActivity(CreateContactActivity.class, opened).setup().get();
        ((android.widget.EditText) screen.findViewById(R.id.edit_name_content)).setText("Tran Van Binh");
        ((android.widget.EditText) screen.findViewById(R.id.edit_phone_number_content)).setText(phone);
        screen.findViewById(R.id.layout_relationship).performClick();
        // The relationship label is the app's own entry at 1, the same label the contact test
        // later expects in the row summary.
        pickFromDialog(MOVIMemberApp.getInstance().getRelationship(1));
        screen.findViewById(R.id.btn_continue).performClick();
        returnTo(form, opened, screen);
    }

    private static FlexibleOnboardBody body(FlexibleOnboardActivity activity) {
        return activity.getFlexibleOnboardBody();
    }

    /** Clicks the row of a list whose text reads this. */
    static void clickItem(View root, String text) {
        laidOut(root);
        View item = itemWithText(root, text);
        assertNotNull("No item " + text, item);
        item.performClick();
    }

    /**
     * A RecyclerView child that holds the text is returned before its own subtree is searched, so
     * the outermost list row is returned. rowTitled does the opposite and prefers the innermost
     * row.
     */
    private static View itemWithText(View view, String text) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (group instanceof RecyclerView && hasText(child, text)) {
                    return child;
                }
                View found = itemWithText(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on any TextView anywhere in the view's subtree.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static File photo(int color) throws IOException {
        return EkycSocialIdTest.photo(color);
    }

    @Test
    public void choosingFromShortListFillsSelectField() {
        FlexibleOnboardActivity activity = openServedStep();
        open(activity, "Marital status");
        // The wait lets the short-list dialog fragment be added under the tag "dialog" before it
        // is looked up.
        LocalBackend.idleFor(100);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        clickItem(dialog.getDialog().getWindow().getDecorView(), "Married");
        LocalBackend.idleFor(100);

        assertEquals("Married", selected(activity, "Marital status"));
        // The row shows the label, while the form's data keeps the code: "Married" is shown and
        // "M2" is stored.
        assertEquals("M2", body(activity).getData().get("maritalStatus").getAsString());
    }

    @Test
    public void choosingFromLongListOnItsOwnScreenFillsSelectField() {
        ActivityController<FlexibleOnboardActivity> form = openForm();
        pickOccupation(form);

        assertEquals("Trader", selected(form.get(), "Occupation"));
        // Occupation works the same way: the row shows "Trader" and the data keeps "J6".
        assertEquals("J6", body(form.get()).getData().get("job").getAsString());

        // Opened again, the picker marks the current choice alone.
        open(form.get(), "Occupation");
        // A fresh picker is built from the new intent; the assertions below expect it to mark only
        // the current choice.
        View picker = Robolectric.buildActivity(SelectFieldActivity.class, opened(form.get(), SelectFieldActivity.class))
                .setup().get().getWindow().getDecorView();
        laidOut(picker);
        assertEquals(View.VISIBLE, itemWithText(picker, "Trader").findViewById(R.id.img_check).getVisibility());
        assertEquals(View.GONE, itemWithText(picker, "Engineer").findViewById(R.id.img_check).getVisibility());
    }

    @Test
    public void pickedAddressFillsAddressField() {
        ActivityController<FlexibleOnboardActivity> form = openForm();
        pickAddress(form);

        // The expected text is built by Address.getFullAddress from the same parts, so the test
        // follows whatever format Address produces.
        assertEquals(new Address("12 Le Loi", "Ha Noi", "Ba Dinh", "Phuc Xa", false).getFullAddress(), selected(form.get(), "Current address"));
        assertEquals("12 Le Loi", body(form.get()).getAddressByFieldKey("currentAddress").getStreet());
    }

    @Test
    public void addedContactFillsContactField() {
        ActivityController<FlexibleOnboardActivity> form = openForm();
        addContact(form, "0987654321");

        // The contact row summarises the contact as name, phone and relationship, joined by " - ".
        assertEquals("Tran Van Binh - 0987654321 - " + MOVIMemberApp.getInstance().getRelationship(1), selected(form.get(), "Reference person"));
        assertEquals("0987654321", body(form.get()).getContactByFieldKey("reference").getMobilePhone());
    }

    /** The screen the activity opened last (the form opens them from the app's current screen, itself). */
    static Intent opened(Activity activity, Class<?> screen) {
        // Polls until the activity has started a screen. updateAndGet keeps the first intent
        // found, then the screen's class name is checked against the expected one.
        AtomicReference<Intent> started = new AtomicReference<>();
        EkycPhotoTest.waitAsTimePasses(() -> started.updateAndGet(i -> i != null ? i : Screens.nextStarted(activity)) != null);
        assertEquals(screen.getName(), started.get().getComponent().getClassName());
        return started.get();
    }

    /** The screen hands its result back and the form is the current screen again, as on a device. */
    static void returnTo(ActivityController<FlexibleOnboardActivity> form, Intent opened, Activity screen) {
        // The child screen's result code and intent are delivered to the form against the intent
        // that opened it, as onActivityResult would receive them.
        shadowOf(form.get()).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Pause and resume mimic the form coming back to the front, so its resume-time work runs.
        form.pause().resume();
    }

    /**
     * One side of the ID card: its capture button, the instructions, then (the form takes photos
     * only from the camera) the document camera, which hands over its saved photo.
     */
    private static void photographSide(ActivityController<FlexibleOnboardActivity> form, int button, int colour) throws IOException {
        FlexibleOnboardActivity activity = form.get();
        // The button id picks the side of the card: front or back.
        field(activity, "ID card").findViewById(button).performClick();
        Intent instructions = opened(activity, SocialDocOCRInstructionActivity.class);
        SocialDocOCRInstructionActivity instruction = Robolectric.buildActivity(SocialDocOCRInstructionActivity.class, instructions).setup().get();
        instruction.findViewById(R.id.btn_continue).performClick();
        // The instructions' result must reach the form before the camera intent is looked up,
        // because the camera is only opened after that result arrives.
        returnTo(form, instructions, instruction);
        Intent camera = opened(activity, SocialDocOCRCameraKitActivity.class);
        SocialDocOCRCameraKitActivity shot = Robolectric.buildActivity(SocialDocOCRCameraKitActivity.class, camera).setup().get();
        // The private photoUri is set to the test's file, so confirming with img_ok hands that
        // file to the form.
        ReflectionHelpers.setField(shot, "photoUri", Uri.fromFile(photo(colour)));
        shot.findViewById(R.id.img_ok).performClick();
        returnTo(form, camera, shot);
    }

    /** The user photographs both sides of the card held in front of the camera (none: nothing readable). */
    static void photographIdCardSides(ActivityController<FlexibleOnboardActivity> form, JsonObject card) throws IOException {
        // The card the stub reads from the photos; null means nothing on them can be read.
        EkycCalls.current().holdIdCard(card);
        // The front is white and the back dark gray, so the two photo files differ.
        photographSide(form, R.id.btn_capture_front_social_id_photo, Color.WHITE);
        // The back is photographed only after the front's upload fills slot 0 of the form's upload
        // list.
        EkycPhotoTest.waitAsTimePasses(() -> body(form.get()).getSocialUploadBody().get(0) != null);
        photographSide(form, R.id.btn_capture_back_social_id_photo, Color.DKGRAY);
    }

    private static String instruction(FlexibleOnboardActivity activity) {
        return ((TextView) field(activity, "ID card").findViewById(R.id.tv_social_doc_ocr_instruction)).getText().toString();
    }

    /** The card of the person onboarding (of this type), its printed portrait the photo of this face. */
    private static JsonObject card(String cardType, File face) {
        return card(SOCIAL_ID, cardType, face);
    }

    private static JsonObject card(String socialId, String cardType, File face) {
        JsonObject card = EkycSocialIdTest.cardWithPortrait(socialId, face);
        // The front's card type decides the flow: "cccd_chip_mt" leads the form on to the QR
        // scanner, while "cccd_09_front" does not.
        card.addProperty("loaiCmtMatTruoc", cardType);
        return card;
    }

    /** Both sides photographed, the form waits for the card to be read and verified. */
    private static void photographIdCard(ActivityController<FlexibleOnboardActivity> form, JsonObject card) throws IOException {
        photographIdCardSides(form, card);
        // The ID card row's instruction reads verify_success once the card has been read and
        // verified.
        String verified = form.get().getString(R.string.verify_success);
        EkycPhotoTest.waitAsTimePasses(() -> verified.contentEquals(instruction(form.get())));
    }

    /** The face check's button and its instructions: the liveness camera the form then opens. */
    private static Intent openFaceCheck(ActivityController<FlexibleOnboardActivity> form) {
        FlexibleOnboardActivity activity = form.get();
        field(activity, "Face check").findViewById(R.id.btn_biometrics).performClick();
        Intent instructions = opened(activity, BiometricsInstructionActivity.class);
        BiometricsInstructionActivity instruction = Robolectric.buildActivity(BiometricsInstructionActivity.class, instructions).setup().get();
        instruction.findViewById(R.id.btn_start_biometrics_detection).performClick();
        returnTo(form, instructions, instruction);
        // Returns the liveness camera's intent, for the caller to build and drive the camera.
        return opened(activity, BiometricsDetectionCameraKitActivity.class);
    }

    /** On the liveness camera the user follows the actions, the first shot being the portrait, then turning the head. */
    private static BiometricsDetectionCameraKitActivity followActions(Intent camera, File portrait) throws IOException {
        // The portrait is the first shot, followed by three 48x64 face-coloured photos of slightly
        // different tones, one for each head action.
        return EkycBiometricsTest.followActions(camera, portrait, EkycPhotoTest.photo("face", 48, 64, Color.rgb(190, 150, 110)),
                EkycPhotoTest.photo("face", 48, 64, Color.rgb(180, 140, 100)), EkycPhotoTest.photo("face", 48, 64, Color.rgb(170, 130, 90)));
    }

    /** The user's ID card read and verified, then the face check passed and handed back to the form. */
    static void verifyIdCardAndFace(ActivityController<FlexibleOnboardActivity> form) throws IOException {
        verifyIdCardAndFace(form, SOCIAL_ID);
    }

    /** The same for the person of this social id (the form's). */
    static void verifyIdCardAndFace(ActivityController<FlexibleOnboardActivity> form, String socialId) throws IOException {
        // Defaults the printed birth date to 01/01/1990.
        verifyIdCardAndFace(form, socialId, "01/01/1990");
    }

    /** The same for a holder born on this day (as the card prints it, dd/MM/yyyy). */
    static void verifyIdCardAndFace(ActivityController<FlexibleOnboardActivity> form, String socialId, String birthDate) throws IOException {
        File face = EkycSocialIdTest.face();
        JsonObject card = card(socialId, "cccd_09_front", face);
        // The card's birth date is replaced with the one given, in the card's dd/MM/yyyy form.
        card.addProperty("namSinh", birthDate);
        photographIdCard(form, card);
        Intent opened = openFaceCheck(form);
        BiometricsDetectionCameraKitActivity camera = followActions(opened, face);
        // Waits until the camera shows its dialog of type 3, then closes it to leave the camera.
        EkycPhotoTest.waitAsTimePasses(() -> EkycBiometricsTest.dialog(camera) != null && EkycBiometricsTest.dialog(camera).getType() == 3);
        EkycBiometricsTest.dialog(camera).getDialog().findViewById(R.id.img_close_popup).performClick();
        // The liveness result goes back to the form, which the face-check test then finds filled.
        returnTo(form, opened, camera);
    }

    @Test
    public void photographingBothSidesOfIdCardReadsAndVerifiesIt() throws IOException {
        ActivityController<FlexibleOnboardActivity> form = openForm();
        photographIdCard(form, card("cccd_09_front", EkycSocialIdTest.face()));
        // The number and name come from the card the stub read, now kept on the form as its nid.
        assertEquals(SOCIAL_ID, body(form.get()).getNid().getSoCmt());
        assertEquals("NGUYEN THI LAN", body(form.get()).getNid().getHoVaTen());
        // Gives work still running after the assertions time to finish before the test ends.
        LocalBackend.idleFor(500);
    }

    @Test
    public void unreadableIdCardAsksToPhotographItAgain() throws IOException {
        ActivityController<FlexibleOnboardActivity> form = openForm();
        // With no card held, neither side can be read.
        photographIdCardSides(form, null);
        EkycPhotoTest.waitAsTimePasses(() -> instruction(form.get()).contains("The ID card cannot be read"));
        // An unreadable card leaves no nid on the form.
        assertEquals(null, body(form.get()).getNid());
        LocalBackend.idleFor(500);
    }

    /** In production a card of another number is not taken: the user photographs it again. */
    @Test
    public void idCardOfAnotherNumberIsPhotographedAgain() throws IOException {
        ActivityController<FlexibleOnboardActivity> form = openForm();
        JsonObject other = card("cccd_09_front", EkycSocialIdTest.face());
        // The card's number is replaced so it no longer matches the form's social id.
        other.addProperty("soCmt", "079999999999");
        photographIdCardSides(form, other);
        // The refusal dialog names the card's other number.
        EkycPhotoTest.waitAsTimePasses(() -> Screens.dialogShown("079999999999"));
        DialogFragment dialog = (DialogFragment) form.get().getSupportFragmentManager().findFragmentByTag("dialog");
        // Cancelling the refusal resets the card: both photo slots are emptied, the nid stays null
        // and the front capture button shows again.
        dialog.getDialog().findViewById(R.id.btn_cancel).performClick();
        LocalBackend.idleFor(100);

        assertEquals(null, body(form.get()).getSocialUploadBody().get(0));
        assertEquals(null, body(form.get()).getSocialUploadBody().get(1));
        assertEquals(null, body(form.get()).getNid());
        assertEquals(View.VISIBLE, field(form.get(), "ID card").findViewById(R.id.btn_capture_front_social_id_photo).getVisibility());
    }

    @Test
    public void scanningChipCardQrCodeKeepsItWithItsPhoto() throws IOException {
        ActivityController<FlexibleOnboardActivity> form = openForm();
        photographIdCard(form, card("cccd_chip_mt", EkycSocialIdTest.face()));
        FlexibleOnboardActivity activity = form.get();
        // A chip card's front type makes the form open the QR scanner after verification, with
        // ScanType set to SOCIAL_ID_QR.
        Intent scanner = opened(activity, BarcodeScanLivePreviewActivity.class);
        assertEquals("SOCIAL_ID_QR", scanner.getStringExtra("ScanType"));

        // The scanner reads the code on the card, which starts an automatic shot: the camera hands over the photo it saved.
        String qr = SOCIAL_ID + "|201234567|NGUYEN THI LAN|01011990|Nu";
        // The scan is queued before the scanner is built, so its camera source reports the scan
        // once it starts.
        CameraSource.setNextScan(qr);
        BarcodeScanLivePreviewActivity scan = Robolectric.buildActivity(BarcodeScanLivePreviewActivity.class, scanner).setup().get();
        LocalBackend.idleFor(200);
        // The automatic shot's save is played directly: photoUri points at the test's file, then
        // the private savePhoto runs.
        ReflectionHelpers.setField(scan, "photoUri", Uri.fromFile(photo(Color.LTGRAY)));
        ReflectionHelpers.callInstanceMethod(scan, "savePhoto");
        returnTo(form, scanner, scan);
        EkycPhotoTest.waitAsTimePasses(() -> body(activity).getSocialIdQRCodeData() != null);

        // The raw scanned text is kept whole as extractionData, next to the photo.
        assertEquals(qr, body(activity).getSocialIdQRCodeData().get("extractionData").getAsString());
        LocalBackend.idleFor(500);
    }

    /** Picks "Married" in the marital status's short list. */
    private static void pickMaritalStatus(FlexibleOnboardActivity activity) {
        open(activity, "Marital status");
        LocalBackend.idleFor(100);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        clickItem(dialog.getDialog().getWindow().getDecorView(), "Married");
        LocalBackend.idleFor(100);
    }

    @Test
    public void registeringWithPickedDetailsKeepsThemOnTheMember() throws IOException {
        ActivityController<FlexibleOnboardActivity> form = openForm();
        verifyIdCardAndFace(form);
        FlexibleOnboardActivity activity = form.get();
        pickMaritalStatus(activity);
        pickOccupation(form);
        pickAddress(form);
        register(activity, "Pham Van Long");
        // Registering succeeded once the result fragment replaces the form's step in the
        // container.
        LocalBackend.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.layout_container)
                instanceof vn.velvatec.member.fragments.flexibleonboard.FlexibleOnboardResultFragment);
        LocalBackend.idleFor(300);

        // The result screen reads the member the server made (its marital status a number).
        View result = activity.getSupportFragmentManager().findFragmentById(R.id.layout_container).getView();
        assertEquals(activity.getString(R.string.congratulation_sign_up_success),
                ((TextView) result.findViewById(R.id.tv_result_title)).getText().toString());
        long customerId = vn.velvatec.stubs.backend.BackendServer.mobileGateway().findBySocialId(SOCIAL_ID).id;
        JsonObject member = EkycCalls.current().iCareMember(7001, customerId);
        // The form's "M2" marital status arrives on the server's member as the number 1.
        assertEquals(1, member.get("marital_status").getAsInt());
        assertEquals("J6", member.get("job").getAsString());
        // The address picked on ChooseAddressActivity is stored on the member as a currentAddress
        // object.
        assertEquals("12 Le Loi", member.getAsJsonObject("currentAddress").get("street").getAsString());
    }

    /** The applicant cannot be his own reference person: the server refuses his own phone number. */
    @Test
    public void referencePersonWithTheApplicantsOwnPhoneIsRefusedOnRegister() throws IOException {
        ActivityController<FlexibleOnboardActivity> form = openForm();
        verifyIdCardAndFace(form);
        // The contact gets the applicant's own phone number, the one the onboarding was started
        // with.
        addContact(form, EkycFlexibleOnboardTest.PHONE);
        register(form.get(), "Pham Van Long");
        LocalBackend.waitUntil(() -> Screens.dialogShown("The reference person is not valid"));
        // The refusal happens before any member is created for this social id.
        assertEquals(null, vn.velvatec.stubs.backend.BackendServer.mobileGateway().findBySocialId(SOCIAL_ID));
    }

    /** The served face check: after the card is read, the liveness photos are matched with its portrait and kept on the form. */
    @Test
    public void passingFaceCheckKeepsPortraitAndActionPhotos() throws IOException {
        ActivityController<FlexibleOnboardActivity> form = openForm();
        verifyIdCardAndFace(form);

        FlexibleOnboardBody body = body(form.get());
        assertEquals(98, body.getFaceExtraction().getResult());
        assertNotNull(body.getPersonalPortraitBody().getAssetUrl());
        // Three action photos are kept, one for each shot after the portrait that followActions
        // takes.
        assertEquals(3, body.getBiometricsBody().size());
        // The face-check row reads verify_success, as the ID card row does after it is verified.
        assertEquals(form.get().getString(R.string.verify_success),
                ((TextView) field(form.get(), "Face check").findViewById(R.id.tv_biometrics_instruction)).getText().toString());
        LocalBackend.idleFor(500);
    }

    @Test
    public void faceNotMatchingIdCardIsRefused() throws IOException {
        ActivityController<FlexibleOnboardActivity> form = openForm();
        photographIdCard(form, card("cccd_09_front", EkycSocialIdTest.face()));
        // A plain blue photo is taken as the portrait, so it cannot match the card's printed face.
        BiometricsDetectionCameraKitActivity camera = followActions(openFaceCheck(form), photo(Color.BLUE));
        EkycPhotoTest.waitAsTimePasses(() -> EkycBiometricsTest.dialogMessage(camera) != null);

        assertEquals("Your face does not match the photo on the ID card", EkycBiometricsTest.dialogMessage(camera));
        assertEquals("Face check failed", ((TextView) EkycBiometricsTest.dialog(camera).getDialog().findViewById(R.id.tv_title)).getText().toString());
        // After the refusal the camera stays open instead of returning to the form.
        assertFalse(camera.isFinishing());
        LocalBackend.idleFor(500);
    }

    @Test
    public void facePhotosAreWrittenToTheAppsOwnCache() throws IOException {
        ActivityController<FlexibleOnboardActivity> form = openForm();
        photographIdCard(form, card("cccd_09_front", EkycSocialIdTest.face()));
        BiometricsDetectionCameraKitActivity camera = Robolectric.buildActivity(BiometricsDetectionCameraKitActivity.class, openFaceCheck(form)).setup().get();
        // The camera is handed the place for each timed shot.
        ReflectionHelpers.callInstanceMethod(camera, "createOutputOption");
        String photoPath = ReflectionHelpers.getField(camera, "photoPath");
        // The path must be a file: URI under the app's own cache directory.
        assertTrue("photo at " + photoPath, photoPath != null && photoPath.startsWith("file:" + camera.getCacheDir().getAbsolutePath()));
        LocalBackend.idleFor(500);
    }
}
