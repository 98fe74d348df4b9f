package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.Address;
import vn.velvatec.core.models.b2b.ContactPerson;
import vn.velvatec.core.models.b2b.http.FlexibleOnboardBody;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.core.models.magento.Store;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.flexibleonboard.FlexibleOnboardFragment;
import vn.velvatec.member.models.onboard.B2BOnboard;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.EkycCalls;

/** ekyc-11: the flexible form's fields that are not typed in: pickers, address, contact, ID card OCR, biometrics. */
@RunWith(RobolectricTestRunner.class)
public class EkycFlexibleFieldsTest {
    private static final String SOCIAL_ID = "079123456789";

    @Before
    public void setUp() {
        EkycPhotoTest.noCameraOnDevice();
        LocalBackend.loadClientParams("vn");
        Store store = new Store();
        store.setId(2);
        PreferenceService.getInstance().setSelectedStore(store);
    }

    /** The air-ticket onboarding's first step as the server serves it, opened as AirTicketSignInSignUpActivity does. */
    private static FlexibleOnboardActivity openServedStep() {
        FlexibleOnboardActivity activity = EkycFlexibleOnboardTest.startOnboarding();
        laidOut(activity.getWindow().getDecorView());
        return activity;
    }

    /** A step of one field the server does not serve on its own (the face check), shown as AirTicketSignInSignUpActivity opens a step. */
    private static FlexibleOnboardActivity openStepWith(String fieldJson) {
        B2BOnboard step = Constants.GSON.fromJson("{\"flowCode\":\"VJA_ONBOARD\",\"totalStep\":2,\"currentStep\":1,"
                + "\"stepName\":\"Your information\",\"group\":[{\"groupName\":\"Your information\",\"fields\":[" + fieldJson + "]}]}", B2BOnboard.class);
        Intent intent = new Intent(MOVIMemberApp.getInstance(), FlexibleOnboardActivity.class).putExtra("SocialId", SOCIAL_ID)
                .putExtra("Phone", "0912345678").putExtra("B2BOnboard", (android.os.Parcelable) step).putExtra("IsUseDraftData", false)
                .putExtra("TransactionCode", "VJA_PRE_ONBOARD_CHECKING");
        FlexibleOnboardActivity activity = Robolectric.buildActivity(FlexibleOnboardActivity.class, intent).setup().get();
        LocalBackend.idleFor(300);
        laidOut(activity.getWindow().getDecorView());
        return activity;
    }

    private static void laidOut(View view) {
        if (view instanceof RecyclerView) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, 1080, Math.max(view.getMeasuredHeight(), 1920));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                laidOut(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static View find(FlexibleOnboardActivity activity, int id) {
        laidOut(activity.getWindow().getDecorView());
        return activity.findViewById(id);
    }

    /** The innermost list row of the served step whose title reads this. */
    private static View field(FlexibleOnboardActivity activity, String title) {
        laidOut(activity.getWindow().getDecorView());
        View row = rowTitled(activity.getWindow().getDecorView(), title);
        assertNotNull("No field " + title, row);
        return row;
    }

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
            TextView tvTitle = child.findViewById(R.id.tv_title);
            TextView tvCardTitle = child.findViewById(R.id.tv_social_doc_ocr_title);
            if (group instanceof RecyclerView && ((tvTitle != null && title.contentEquals(tvTitle.getText()))
                    || (tvCardTitle != null && title.contentEquals(tvCardTitle.getText())))) {
                return child;
            }
        }
        return null;
    }

    private static String selected(FlexibleOnboardActivity activity, String title) {
        return ((TextView) field(activity, title).findViewById(R.id.tv_select_content)).getText().toString();
    }

    private static void open(FlexibleOnboardActivity activity, String title) {
        field(activity, title).findViewById(R.id.layout_select_content).performClick();
    }

    /** The step's "Register" button. */
    private static View registerButton(View view) {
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
        registerButton(activity.getWindow().getDecorView()).performClick();
    }

    /** Picks "Trader" on the occupation's own screen. */
    private static void pickOccupation(FlexibleOnboardActivity activity) {
        open(activity, "Occupation");
        Intent opened = Screens.nextStarted(activity);
        assertEquals(SelectFieldActivity.class.getName(), opened.getComponent().getClassName());
        SelectFieldActivity picker = Robolectric.buildActivity(SelectFieldActivity.class, opened).setup().get();
        clickItem(picker.getWindow().getDecorView(), "Trader");
        shadowOf(activity).receiveResult(opened, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Chooses an address on ChooseAddressActivity, which hands it back. */
    private static Address pickAddress(FlexibleOnboardActivity activity, String province) {
        open(activity, "Current address");
        Intent opened = Screens.nextStarted(activity);
        assertEquals(ChooseAddressActivity.class.getName(), opened.getComponent().getClassName());
        Address address = new Address("12 Le Loi", province, "District 1", "Ben Nghe", "currentAddress");
        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK,
                new Intent().putExtra("Address", address).putExtra("FieldKey", opened.getStringExtra("FieldKey")));
        return address;
    }

    private static FlexibleOnboardFragment form(FlexibleOnboardActivity activity) {
        return (FlexibleOnboardFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_container);
    }

    private static FlexibleOnboardBody body(FlexibleOnboardActivity activity) {
        return activity.getFlexibleOnboardBody();
    }

    /** Clicks the row of a list whose text reads this. */
    private static void clickItem(View root, String text) {
        laidOut(root);
        View item = itemWithText(root, text);
        assertNotNull("No item " + text, item);
        item.performClick();
    }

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
        LocalBackend.idleFor(100);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        clickItem(dialog.getDialog().getWindow().getDecorView(), "Married");
        LocalBackend.idleFor(100);

        assertEquals("Married", selected(activity, "Marital status"));
        assertEquals("M2", body(activity).getData().get("maritalStatus").getAsString());
    }

    @Test
    public void choosingFromLongListOnItsOwnScreenFillsSelectField() {
        FlexibleOnboardActivity activity = openServedStep();
        pickOccupation(activity);

        assertEquals("Trader", selected(activity, "Occupation"));
        assertEquals("J6", body(activity).getData().get("job").getAsString());
    }

    @Test
    public void pickedAddressFillsAddressField() {
        FlexibleOnboardActivity activity = openServedStep();
        Address address = pickAddress(activity, "Ho Chi Minh City");

        assertEquals(address.getFullAddress(), selected(activity, "Current address"));
        assertEquals("12 Le Loi", body(activity).getAddressByFieldKey("currentAddress").getStreet());
    }

    @Test
    public void addedContactFillsContactField() {
        FlexibleOnboardActivity activity = openServedStep();
        open(activity, "Reference person");
        Intent opened = Screens.nextStarted(activity);
        assertEquals(CreateContactActivity.class.getName(), opened.getComponent().getClassName());

        shadowOf(activity).receiveResult(opened, Activity.RESULT_OK, new Intent()
                .putExtra("Contact", new ContactPerson("Tran Van Binh", "0987654321", 1, "")).putExtra("FieldKey", opened.getStringExtra("FieldKey")));

        assertEquals("Tran Van Binh - 0987654321 - " + MOVIMemberApp.getInstance().getRelationship(1), selected(activity, "Reference person"));
        assertEquals("0987654321", body(activity).getContactByFieldKey("reference").getMobilePhone());
    }

    /** The user photographs both sides of the ID card held in front of the camera; the form reads it. */
    private static FlexibleOnboardActivity photographIdCard(String cardType) throws IOException {
        FlexibleOnboardActivity activity = photographIdCardSides(cardType);
        String verified = activity.getString(R.string.verify_success);
        EkycPhotoTest.waitAsTimePasses(() -> verified.contentEquals(instruction(activity)));
        return activity;
    }

    private static String instruction(FlexibleOnboardActivity activity) {
        return ((TextView) field(activity, "ID card").findViewById(R.id.tv_social_doc_ocr_instruction)).getText().toString();
    }

    /** With no card type, no card is held: the photos show nothing readable. */
    private static FlexibleOnboardActivity photographIdCardSides(String cardType) throws IOException {
        JsonObject card = new JsonObject();
        card.addProperty("soCmt", SOCIAL_ID);
        card.addProperty("hoVaTen", "NGUYEN THI LAN");
        card.addProperty("loaiCmtMatTruoc", cardType);
        EkycCalls.current().holdIdCard(cardType == null ? null : card);
        FlexibleOnboardActivity activity = openServedStep();
        // The camera hands the form each side's photo.
        form(activity).onActivityResult(1008, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photoPaths",
                new ArrayList<>(Arrays.asList(photo(Color.WHITE).getPath()))));
        EkycPhotoTest.waitAsTimePasses(() -> body(activity).getSocialUploadBody().get(0) != null);
        form(activity).onActivityResult(1009, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photoPaths",
                new ArrayList<>(Arrays.asList(photo(Color.DKGRAY).getPath()))));
        return activity;
    }

    @Test
    public void photographingBothSidesOfIdCardReadsAndVerifiesIt() throws IOException {
        FlexibleOnboardActivity activity = photographIdCard("cccd_09_front");
        assertEquals(SOCIAL_ID, body(activity).getNid().getSoCmt());
        LocalBackend.idleFor(500);
    }

    @Test
    public void unreadableIdCardAsksToPhotographItAgain() throws IOException {
        FlexibleOnboardActivity activity = photographIdCardSides(null);
        EkycPhotoTest.waitAsTimePasses(() -> instruction(activity).contains("The ID card cannot be read"));
        assertEquals(null, body(activity).getNid());
        LocalBackend.idleFor(500);
    }

    @Test
    public void scanningChipCardQrCodeKeepsItWithItsPhoto() throws IOException {
        FlexibleOnboardActivity activity = photographIdCard("cccd_chip_mt");
        Intent scanner = Screens.nextStarted(activity);
        assertEquals(BarcodeScanLivePreviewActivity.class.getName(), scanner.getComponent().getClassName());
        assertEquals("SOCIAL_ID_QR", scanner.getStringExtra("ScanType"));

        String qr = SOCIAL_ID + "|201234567|NGUYEN THI LAN|01011990|Nu";
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("QRCode", qr)
                .putStringArrayListExtra("photoPaths", new ArrayList<>(Arrays.asList(photo(Color.LTGRAY).getPath()))));
        EkycPhotoTest.waitAsTimePasses(() -> body(activity).getSocialIdQRCodeData() != null);

        assertEquals(qr, body(activity).getSocialIdQRCodeData().get("extractionData").getAsString());
        LocalBackend.idleFor(500);
    }

    @Test
    public void registeringWithPickedDetailsKeepsThemOnTheMember() {
        FlexibleOnboardActivity activity = openServedStep();
        pickOccupation(activity);
        pickAddress(activity, "Ho Chi Minh City");
        register(activity, "Pham Van Long");
        LocalBackend.waitUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.layout_container)
                instanceof vn.velvatec.member.fragments.flexibleonboard.FlexibleOnboardResultFragment);
        LocalBackend.idleFor(300);

        long customerId = vn.velvatec.stubs.backend.BackendServer.mobileGateway().findBySocialId(SOCIAL_ID).id;
        JsonObject member = EkycCalls.current().iCareMember(7001, customerId);
        assertEquals("J6", member.get("job").getAsString());
        assertEquals("12 Le Loi", member.getAsJsonObject("currentAddress").get("street").getAsString());
    }

    @Test
    public void addressInUnknownProvinceIsRefusedOnRegister() {
        FlexibleOnboardActivity activity = openServedStep();
        pickAddress(activity, "Atlantis");
        register(activity, "Pham Van Long");
        LocalBackend.waitUntil(() -> Screens.dialogShown("The current address is not valid"));
        assertEquals(null, vn.velvatec.stubs.backend.BackendServer.mobileGateway().findBySocialId(SOCIAL_ID));
    }

    @Test
    public void passingBiometricsStoresPortraitAndActionPhotos() throws IOException {
        FlexibleOnboardActivity activity = openStepWith("{\"fieldKey\":\"biometrics\",\"displayName\":\"Face check\",\"fieldType\":\"EKYC\"}");
        UploadBody idFront = new UploadBody(RuntimeEnvironment.getApplication(), photo(Color.WHITE).getPath(), "SOCIAL_ID", 1,
                Utils.MAX_WIDTH_800, Utils.MAX_HEIGHT_1280);
        UploadBody front = LocalBackend.awaitSuccess(callback -> B2BService.getInstance().uploadDocument(idFront, callback));
        front.setPosition(0);
        body(activity).setSocialUploadBody(front);

        find(activity, R.id.btn_biometrics).performClick();
        Intent instructions = Screens.nextStarted(activity);
        assertEquals(BiometricsInstructionActivity.class.getName(), instructions.getComponent().getClassName());
        shadowOf(activity).receiveResult(instructions, Activity.RESULT_OK, new Intent());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        Intent camera = Screens.nextStarted(activity);
        assertEquals(BiometricsDetectionCameraKitActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals(front.getAssetUrl(), ((UploadBody) camera.getSerializableExtra("FrontNationalIdPhoto")).getAssetUrl());
        assertNotNull(camera.getSerializableExtra("Actions"));

        UploadBody portrait = front;
        ArrayList<UploadBody> actions = new ArrayList<>(Arrays.asList(front, front));
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("BiometricsResult", 98)
                .putExtra("PersonalPhotoUrl", portrait).putExtra("BiometricsPhotoUrl", actions));

        assertEquals(portrait.getAssetUrl(), body(activity).getPersonalPortraitBody().getAssetUrl());
        assertEquals(2, body(activity).getBiometricsBody().size());
        LocalBackend.idleFor(500);
    }
}
