package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.Address;
import vn.velvatec.core.models.b2b.ContactTime;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.RegistrationForm;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.b2b.http.RegistrationFormBody;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.core.models.magento.Store;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.fragments.icaremembernew.BiometricDetectionFragment;
import vn.velvatec.member.fragments.icaremembernew.CongratulationFragment;
import vn.velvatec.member.fragments.icaremembernew.EmployeeInformationFragment;
import vn.velvatec.member.fragments.icaremembernew.GeneralInformationFragment;
import vn.velvatec.member.fragments.icaremembernew.NewAddressFragment;
import vn.velvatec.member.fragments.icaremembernew.ReferenceContactFragment;
import vn.velvatec.member.fragments.icaremembernew.UploadDocumentsFragment;
import vn.velvatec.member.models.Actions;
import vn.velvatec.member.models.Property;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.EkycCalls;
import vn.velvatec.stubs.backend.FinanceCalls;
import vn.velvatec.stubs.backend.ICareMemberCalls;

/**
 * icaremember-2: the address step of the old wizard (NewAddressActivity with the province picker);
 * icaremember-3: the newer wizard's employment step (company and business unit), selfie step
 * (the eKYC vendor's actions, the face matched with the ID card) and a rejected form sent again;
 * icaremember-4: its personal-data step (ID card photographed, read by the eKYC vendor for a
 * newcomer, city master list);
 * icaremember-5: its address step (city, district and ward from the master lists) and its documents
 * step (contact time, the documents a Grab driver adds).
 */
@RunWith(RobolectricTestRunner.class)
public class ICareMemberWizardStepsTest {

    @Before
    public void setUp() {
        ICareMemberPickersTest.loadClientParams();
        ICareMemberPickersTest.signIn();
        EkycPhotoTest.noCameraOnDevice();
    }

    private static NewAddressActivity openNewAddress() {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), NewAddressActivity.class).putExtra("Show", true)
                .putExtra("CurrentAddress", new Address("12 Le Loi", "District 1", "Ho Chi Minh", "70000"));
        return Robolectric.buildActivity(NewAddressActivity.class, intent).setup().get();
    }

    @Test
    public void copyCurrentAddressPickAnotherProvinceAndConfirm() {
        NewAddressActivity activity = openNewAddress();
        activity.findViewById(R.id.layout_same).performClick();
        assertEquals("12 Le Loi", ((EditText) activity.findViewById(R.id.edit_address_line_1)).getText().toString());
        activity.findViewById(R.id.layout_province).performClick();
        assertEquals(ProvinceListActivity.class.getName(), Screens.nextStartedClass(activity));
        activity.onActivityResult(24, Activity.RESULT_OK, new Intent().putExtra("Selected", "Da Nang"));
        ((EditText) activity.findViewById(R.id.edit_postal_code)).setText("");
        activity.findViewById(R.id.btn_confirm).performClick();

        assertTrue(activity.isFinishing());
        Address address = (Address) shadowOf(activity).getResultIntent().getSerializableExtra("Address");
        assertEquals("Da Nang", address.getCity());
        assertEquals("District 1", address.getDistrict());
        assertEquals("00000", address.getPostalCode());
    }

    @Test
    public void newAddressWithoutStreetIsRefused() {
        NewAddressActivity activity = openNewAddress();
        activity.findViewById(R.id.btn_confirm).performClick();

        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.error_empty_address),
                ((EditText) activity.findViewById(R.id.edit_address_line_1)).getError().toString());
    }

    /** The photos of the ID card's two sides differ; the portrait printed on it has the colour of a face. */
    static final int CARD_FRONT = Color.rgb(235, 235, 225);
    static final int CARD_BACK = Color.rgb(110, 120, 140);
    static final int FACE = Color.rgb(200, 160, 120);
    static final String SOCIAL_ID = "079190000123";

    /**
     * The newer wizard opened with this intent, the member's websites and stores cached as after
     * the app's start.
     */
    static ActivityController<NewICareMemberNewActivity> openWizard(Intent intent) {
        LocalBackend.<List<Website>>awaitSuccess(callback -> MagentoService.getInstance().getListWebsite(callback));
        LocalBackend.<List<Store>>awaitSuccess(callback -> MagentoService.getInstance().getListStore(callback));
        ActivityController<NewICareMemberNewActivity> wizard = Robolectric.buildActivity(NewICareMemberNewActivity.class, intent).setup();
        onStep(wizard, GeneralInformationFragment.class);
        return wizard;
    }

    /** The wizard as LoginFragment's sign-up opens it, without extras. */
    static ActivityController<NewICareMemberNewActivity> openWizard() {
        return openWizard(new Intent(MOVIMemberApp.getInstance(), NewICareMemberNewActivity.class));
    }

    /**
     * The wizard opened for a newcomer: the product chooser of the welcome screen marks the new
     * iCare member before the order form opens the wizard.
     */
    static ActivityController<NewICareMemberNewActivity> openWizardForNewcomer() {
        MOVIMemberApp.getInstance().setIsNewIcm(true);
        return openWizard();
    }

    static void onStep(ActivityController<NewICareMemberNewActivity> wizard, Class<?> step) {
        LocalBackend.waitUntil(() -> step.isInstance(wizard.get().getCurrentFragment()) && wizard.get().getCurrentFragment().getView() != null);
    }

    static View page(ActivityController<NewICareMemberNewActivity> wizard) {
        return wizard.get().getCurrentFragment().getView();
    }

    static void clickContinue(ActivityController<NewICareMemberNewActivity> wizard) {
        wizard.get().getCurrentFragment().btnContinue.performClick();
    }

    /** The screen the wizard started next; the wizard goes to the background under it. */
    static Intent opened(ActivityController<NewICareMemberNewActivity> wizard, Class<?> screen) {
        AtomicReference<Intent> next = new AtomicReference<>();
        LocalBackend.waitUntil(() -> next.get() != null || next.compareAndSet(null, Screens.nextStarted(wizard.get())) && next.get() != null);
        assertEquals(screen.getName(), next.get().getComponent().getClassName());
        wizard.pause();
        return next.get();
    }

    /** The screen finished: its result reaches the wizard, which comes back to the front. */
    static void backToWizard(ActivityController<NewICareMemberNewActivity> wizard, Intent opened, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(wizard.get()).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        wizard.resume();
    }

    /** The camera the wizard opened saves a photo of one colour where it was asked to. */
    static void photograph(ActivityController<NewICareMemberNewActivity> wizard, int colour) throws IOException {
        AtomicReference<Intent> capture = new AtomicReference<>();
        LocalBackend.waitUntil(() -> {
            Intent intent;
            while (capture.get() == null && (intent = shadowOf(wizard.get()).getNextStartedActivity()) != null) {
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
                    capture.set(intent);
                }
            }
            return capture.get() != null;
        });
        wizard.pause();
        String path = ReflectionHelpers.getStaticField(AppUtils.class, "currentPhotoPath");
        Files.copy(EkycPhotoTest.photo("camera", 40, 30, colour).toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(wizard.get()).receiveResult(capture.get(), Activity.RESULT_OK, null);
        wizard.resume();
    }

    /** Taps an entry of a list (each row laid out the list's width). */
    static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 400);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Photographs the ID card's front, then its back: the step takes photos with the camera only.
     * Each upload starts half a second after the camera returns.
     */
    static void photographIdCard(ActivityController<NewICareMemberNewActivity> wizard, int front, int back) throws IOException {
        int[] sides = {front, back};
        for (int slot = 0; slot < sides.length; slot++) {
            tapRow(page(wizard).findViewById(R.id.rv_national_id), slot);
            photograph(wizard, sides[slot]);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            int uploaded = slot + 1;
            LocalBackend.waitUntil(() -> wizard.get().getICareMemberBody().getDocuments().size() == uploaded);
        }
    }

    /** The newcomer's ID card, held in front of the camera for the eKYC vendor to read. */
    static void holdIdCard() throws IOException {
        JsonObject card = new JsonObject();
        card.addProperty("soCmt", SOCIAL_ID);
        card.addProperty("hoVaTen", "TRAN THI MAI");
        card.addProperty("namSinh", "10/05/1990");
        card.addProperty("ngayCap", "01/06/2021");
        card.addProperty("noiCap", "Ho Chi Minh");
        card.addProperty("anhChanDung", Utils.base64Image(MOVIMemberApp.getInstance(), EkycPhotoTest.photo("portrait", 48, 64, FACE).getPath(),
                Utils.MAX_WIDTH_800, Utils.MAX_HEIGHT_1280));
        EkycCalls.current().holdIdCard(card);
    }

    /** A newcomer photographs the ID card, which the vendor reads into the form, and adds their phone. */
    static void fillPersonalDataFromIdCard(ActivityController<NewICareMemberNewActivity> wizard) throws IOException {
        holdIdCard();
        photographIdCard(wizard, CARD_FRONT, CARD_BACK);
        EditText socialId = page(wizard).findViewById(R.id.edit_social_id);
        LocalBackend.waitUntil(() -> SOCIAL_ID.equals(socialId.getText().toString()));
        ((EditText) page(wizard).findViewById(R.id.edit_mobile_phone)).setText("0912345678");
    }

    static void pickDate(View page, int layoutId, int year, int month, int day) {
        page.findViewById(layoutId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row that opens a list dialog (once its list has arrived) and picks an entry of it. */
    static void pickFromList(View row, int which) {
        Object before = ShadowDialog.getLatestDialog();
        row.performClick();
        LocalBackend.waitUntil(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ICareMemberPickersTest.pickFromDialog(which);
        LocalBackend.idleFor(100);
    }

    /** Picks the named entry of the master list the wizard opened (ListPropertyActivity). */
    static void pickProperty(ActivityController<NewICareMemberNewActivity> wizard, String name) {
        Intent list = opened(wizard, ListPropertyActivity.class);
        ListPropertyActivity properties = Robolectric.buildActivity(ListPropertyActivity.class, list).setup().get();
        ((EditText) properties.findViewById(R.id.edit_search)).setText(name);
        ICareMemberPickersTest.row(properties.findViewById(R.id.recycler_view), 0).performClick();
        backToWizard(wizard, list, properties);
    }

    /** Searches the company, picks it and one of its business units (-1: none), and fills the job. */
    static void fillEmployment(ActivityController<NewICareMemberNewActivity> wizard, String company, int businessUnit) {
        onStep(wizard, EmployeeInformationFragment.class);
        View page = page(wizard);
        page.findViewById(R.id.layout_company).performClick();
        Intent search = opened(wizard, SearchCompanyActivity.class);
        SearchCompanyActivity companies = Robolectric.buildActivity(SearchCompanyActivity.class, search).setup().get();
        EditText name = companies.findViewById(R.id.edit_search_name);
        name.setText(company);
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = companies.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> found.getAdapter() != null);
        ICareMemberPickersTest.row(found, 0).performClick();
        backToWizard(wizard, search, companies);
        if (businessUnit >= 0) {
            pickFromList(page.findViewById(R.id.layout_business_unit), businessUnit);
        }
        ((EditText) page.findViewById(R.id.edit_employee_id)).setText("EMP-0042");
        ((EditText) page.findViewById(R.id.edit_department)).setText("Drivers");
        pickDate(page, R.id.layout_hiring_date, 2015, 2, 1);
        ((EditText) page.findViewById(R.id.edit_salary)).setText("8000000");
    }

    /** The permanent address: street, then city, district and ward from the master lists. */
    static void fillAddress(ActivityController<NewICareMemberNewActivity> wizard) {
        onStep(wizard, NewAddressFragment.class);
        View page = page(wizard);
        ((EditText) page.findViewById(R.id.edit_permanent_street)).setText("12 Le Loi");
        page.findViewById(R.id.layout_province).performClick();
        pickProperty(wizard, "Ho Chi Minh");
        pickFromList(page.findViewById(R.id.layout_district), 0);
        pickFromList(page.findViewById(R.id.layout_ward), 1);
    }

    /** Two reference contacts, each with a relationship. */
    static void fillContacts(ActivityController<NewICareMemberNewActivity> wizard) {
        onStep(wizard, ReferenceContactFragment.class);
        View page = page(wizard);
        ((EditText) page.findViewById(R.id.tv_contact_name_1)).setText("Nguyen Van Hai");
        ((EditText) page.findViewById(R.id.tv_mobile_phone_1)).setText("0987000111");
        pickFromList(page.findViewById(R.id.layout_relationship_1), 0);
        ((EditText) page.findViewById(R.id.tv_contact_name_2)).setText("Le Thi Hoa");
        ((EditText) page.findViewById(R.id.tv_mobile_phone_2)).setText("0987000222");
        pickFromList(page.findViewById(R.id.layout_relationship_2), 2);
    }

    /** The steps before the selfie, by a newcomer working for the company searched. */
    static void passStepsBeforeSelfie(ActivityController<NewICareMemberNewActivity> wizard, String company) throws IOException {
        fillPersonalDataFromIdCard(wizard);
        clickContinue(wizard);
        fillEmployment(wizard, company, 0);
        clickContinue(wizard);
        fillAddress(wizard);
        clickContinue(wizard);
        fillContacts(wizard);
        clickContinue(wizard);
        onStep(wizard, BiometricDetectionFragment.class);
    }

    private static InformationDialog informationDialog(Activity activity) {
        androidx.fragment.app.Fragment dialog = ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog");
        return dialog instanceof InformationDialog && ((InformationDialog) dialog).getDialog() != null ? (InformationDialog) dialog : null;
    }

    /**
     * The selfie step: once the vendor's actions are loaded the member starts the camera screen,
     * which takes a photo a second while they follow the actions (the first is the selfie).
     */
    static BiometricsDetectionCameraKitActivity followActions(ActivityController<NewICareMemberNewActivity> wizard, Intent[] opened, int... shots) throws IOException {
        View start = page(wizard).findViewById(R.id.btn_start_biometrics_detection);
        LocalBackend.waitUntil(() -> start.getVisibility() == View.VISIBLE);
        shadowOf(MOVIMemberApp.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        start.performClick();
        opened[0] = opened(wizard, BiometricsDetectionCameraKitActivity.class);
        BiometricsDetectionCameraKitActivity camera = Robolectric.buildActivity(BiometricsDetectionCameraKitActivity.class, opened[0]).setup().get();
        camera.findViewById(R.id.btn_start_biometrics_detection).performClick();
        List<String> saved = ReflectionHelpers.getField(camera, "currentPhotoPath");
        for (int shot : shots) {
            saved.add(Uri.fromFile(EkycPhotoTest.photo("face", 48, 64, shot)).toString());
        }
        return camera;
    }

    /** The selfie matches the card's portrait and the face moves: the wizard goes on to the documents. */
    static void passSelfie(ActivityController<NewICareMemberNewActivity> wizard) throws IOException {
        Intent[] opened = new Intent[1];
        BiometricsDetectionCameraKitActivity camera = followActions(wizard, opened,
                FACE, Color.rgb(190, 150, 110), Color.rgb(180, 140, 100), Color.rgb(170, 130, 90));
        EkycPhotoTest.waitAsTimePasses(() -> informationDialog(camera) != null && informationDialog(camera).getType() == 3);
        informationDialog(camera).getDialog().findViewById(R.id.img_close_popup).performClick();
        backToWizard(wizard, opened[0], camera);
        onStep(wizard, UploadDocumentsFragment.class);
    }

    /** Picks the hours and a weekday the member can be called at (ContactTimeActivity). */
    static void pickContactTime(ActivityController<NewICareMemberNewActivity> wizard) {
        page(wizard).findViewById(R.id.layout_contact_time).performClick();
        Intent opened = opened(wizard, ContactTimeActivity.class);
        ContactTimeActivity time = Robolectric.buildActivity(ContactTimeActivity.class, opened).setup().get();
        time.findViewById(R.id.layout_time_from).performClick();
        ICareMemberPickersTest.pickFromDialog(8);
        time.findViewById(R.id.layout_time_to).performClick();
        ICareMemberPickersTest.pickFromDialog(3);
        ICareMemberPickersTest.row(time.findViewById(R.id.recyclerView), 1).findViewById(R.id.tv_date).performClick();
        time.findViewById(R.id.btn_submit).performClick();
        backToWizard(wizard, opened, time);
    }

    /** Attaches a photo taken with the camera to a document list of the documents step. */
    static void attachPhoto(ActivityController<NewICareMemberNewActivity> wizard, int listId, int colour) throws IOException {
        int before = wizard.get().getICareMemberBody().getDocuments().size();
        tapRow(page(wizard).findViewById(listId), 0);
        ICareMemberPickersTest.pickFromDialog(0);
        photograph(wizard, colour);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        LocalBackend.waitUntil(() -> wizard.get().getICareMemberBody().getDocuments().size() == before + 1);
    }

    /** The SMS code sent to the member's phone, typed into the screen the wizard opened. */
    static void confirmSmsCode(ActivityController<NewICareMemberNewActivity> wizard) {
        Intent opened = opened(wizard, AuthenticateActivity.class);
        String phone = Utils.formatPhoneNumber(opened.getStringExtra("Phone"));
        AuthenticateActivity otp = Robolectric.buildActivity(AuthenticateActivity.class, opened).setup().get();
        LocalBackend.waitUntil(() -> BackendServer.b2b().lastSms(phone) != null);
        AuthenticateActivityTest.typeCode(otp, BackendServer.b2b().lastSms(phone).replaceAll("\\D", ""));
        LocalBackend.waitUntil(otp::isFinishing);
        backToWizard(wizard, opened, otp);
    }

    /** A newcomer's way to the documents step, through every step before it. */
    static ActivityController<NewICareMemberNewActivity> openDocumentsStep(String company) throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openWizardForNewcomer();
        passStepsBeforeSelfie(wizard, company);
        passSelfie(wizard);
        return wizard;
    }

    /** Takes the ID card photos and fills the personal-data page by hand, the city from the master list. */
    static void fillPersonalData(ActivityController<NewICareMemberNewActivity> wizard) throws IOException {
        photographIdCard(wizard, CARD_FRONT, CARD_BACK);
        View page = page(wizard);
        ((EditText) page.findViewById(R.id.edit_name)).setText("Tran Thi Mai");
        pickDate(page, R.id.layout_date_of_birth, 1990, 4, 10);
        ((EditText) page.findViewById(R.id.edit_mobile_phone)).setText("0912345678");
        ((EditText) page.findViewById(R.id.edit_social_id)).setText(SOCIAL_ID);
        pickDate(page, R.id.layout_issuance_date, 2021, 5, 1);
        page.findViewById(R.id.layout_issuance_place).performClick();
        pickProperty(wizard, "Ho Chi Minh");
    }

    @Test
    public void captureIdCardFillPersonalDataPickCityAndContinue() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openWizard();
        fillPersonalData(wizard);
        clickContinue(wizard);
        onStep(wizard, EmployeeInformationFragment.class);

        ICareMemberBody body = wizard.get().getICareMemberBody();
        assertEquals("Tran Thi Mai", body.getFullName());
        assertEquals(SOCIAL_ID, body.getSocialId());
        assertEquals("Ho Chi Minh", body.getIssuancePlace());
        assertEquals(2, body.getImages().size());
        LocalBackend.idleFor(300);
    }

    /** icaremember-4: a newcomer's ID card is read by the eKYC vendor once both sides are uploaded. */
    @Test
    public void newcomersIdCardIsReadIntoTheForm() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openWizardForNewcomer();
        fillPersonalDataFromIdCard(wizard);
        View page = page(wizard);
        assertEquals("TRAN THI MAI", ((EditText) page.findViewById(R.id.edit_name)).getText().toString());
        assertEquals("10/05/1990", ((TextView) page.findViewById(R.id.tv_date_of_birth)).getText().toString());
        assertEquals("Ho Chi Minh", ((TextView) page.findViewById(R.id.tv_issuance_place)).getText().toString());
        clickContinue(wizard);
        onStep(wizard, EmployeeInformationFragment.class);

        ICareMemberBody body = wizard.get().getICareMemberBody();
        assertEquals(SOCIAL_ID, body.getSocialId());
        assertEquals(SOCIAL_ID, body.getExtractId());
        LocalBackend.idleFor(300);
    }

    @Test
    public void unreadableIdCardIsRefused() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openWizardForNewcomer();
        // Nothing readable is held in front of the camera.
        photographIdCard(wizard, CARD_FRONT, CARD_BACK);
        LocalBackend.waitUntil(() -> Screens.dialogShown("The ID card cannot be read"));
        ((EditText) page(wizard).findViewById(R.id.edit_mobile_phone)).setText("0912345678");
        clickContinue(wizard);
        LocalBackend.waitUntil(() -> Screens.dialogShown(wizard.get().getString(R.string.provide_information)));

        assertTrue(wizard.get().getCurrentFragment() instanceof GeneralInformationFragment);
        LocalBackend.idleFor(300);
    }

    @Test
    public void socialIdOfAnotherMemberIsRefused() throws IOException {
        EkycCalls.current().saveICareMember(7001, 777, JsonParser.parseString(
                "{\"id\": 4400, \"social_id\": \"079190000123\", \"phone\": \"0987654321\"}").getAsJsonObject());
        ActivityController<NewICareMemberNewActivity> wizard = openWizard();
        fillPersonalData(wizard);
        clickContinue(wizard);
        LocalBackend.idleFor(1000);

        assertTrue(wizard.get().getCurrentFragment() instanceof GeneralInformationFragment);
        LocalBackend.idleFor(300);
    }

    @Test
    public void personalDataWithoutIdCardPhotosIsRefused() {
        ActivityController<NewICareMemberNewActivity> wizard = openWizard();
        clickContinue(wizard);
        LocalBackend.waitUntil(() -> Screens.dialogShown(wizard.get().getString(R.string.error_empty_national_id_photo)));

        assertTrue(wizard.get().getICareMemberBody().getDocuments().isEmpty());
        LocalBackend.idleFor(300);
    }

    /** icaremember-3, -14: the employment step takes the company and one of its business units. */
    @Test
    public void chooseCompanyAndBusinessUnitThenContinue() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openWizardForNewcomer();
        fillPersonalDataFromIdCard(wizard);
        clickContinue(wizard);
        fillEmployment(wizard, "garment", 0);
        assertEquals("Velvatec Garment Co. - Head office", ((TextView) page(wizard).findViewById(R.id.tv_business_unit)).getText().toString());
        clickContinue(wizard);
        onStep(wizard, NewAddressFragment.class);

        ICareMemberBody body = wizard.get().getICareMemberBody();
        assertEquals(7001, body.getOrganizationId());
        assertEquals(101, body.getBusinessUnitId());
        assertEquals("EMP-0042", body.getEmployeeId());
        LocalBackend.idleFor(300);
    }

    @Test
    public void employmentWithoutBusinessUnitIsRefused() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openWizardForNewcomer();
        fillPersonalDataFromIdCard(wizard);
        clickContinue(wizard);
        fillEmployment(wizard, "garment", -1);
        clickContinue(wizard);
        LocalBackend.idleFor(300);

        assertTrue(wizard.get().getCurrentFragment() instanceof EmployeeInformationFragment);
        assertEquals(wizard.get().getString(R.string.error_empty_business_unit),
                ((TextView) page(wizard).findViewById(R.id.tv_business_unit)).getError().toString());
    }

    /** The wizard on its address step, reached through the steps before it. */
    private static ActivityController<NewICareMemberNewActivity> openAddressStep() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openWizardForNewcomer();
        fillPersonalDataFromIdCard(wizard);
        clickContinue(wizard);
        fillEmployment(wizard, "garment", 0);
        clickContinue(wizard);
        onStep(wizard, NewAddressFragment.class);
        return wizard;
    }

    /** The city or province of that name from the master list the screen opened (ListPropertyActivity, request 24). */
    static Intent pickedProperty(Activity activity, String name) {
        AtomicReference<Intent> list = new AtomicReference<>();
        LocalBackend.waitUntil(() -> list.get() != null || list.compareAndSet(null, Screens.nextStarted(activity)) && list.get() != null);
        assertEquals(ListPropertyActivity.class.getName(), list.get().getComponent().getClassName());
        for (Property property : list.get().<Property>getParcelableArrayListExtra("Data")) {
            if (property.getName().equals(name)) {
                return new Intent().putExtra("Data", property);
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    @Test
    public void fillPermanentAddressFromCityDistrictAndWardLists() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openAddressStep();
        fillAddress(wizard);
        clickContinue(wizard);
        onStep(wizard, ReferenceContactFragment.class);

        Address permanent = wizard.get().getICareMemberBody().getPermanentAddress();
        assertEquals("12 Le Loi", permanent.getStreet());
        assertEquals("Ho Chi Minh", permanent.getCity());
        assertEquals("District 1", permanent.getDistrict());
        assertEquals("Ben Thanh", permanent.getWard());
        LocalBackend.idleFor(300);
    }

    @Test
    public void districtBeforeCityIsRefused() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openAddressStep();
        page(wizard).findViewById(R.id.layout_district).performClick();
        LocalBackend.waitUntil(() -> Screens.dialogShown(wizard.get().getString(R.string.error_choose_empty_city)));
        LocalBackend.idleFor(300);
    }

    /** icaremember-3: the selfie step loads the vendor's actions; a face unlike the card's portrait keeps the member there. */
    @Test
    public void selfieUnlikeTheIdCardKeepsTheMemberOnTheStep() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openWizardForNewcomer();
        passStepsBeforeSelfie(wizard, "garment");
        Intent[] opened = new Intent[1];
        BiometricsDetectionCameraKitActivity camera = followActions(wizard, opened,
                Color.BLUE, Color.rgb(190, 150, 110), Color.rgb(180, 140, 100), Color.rgb(170, 130, 90));
        // The camera screen follows the actions the vendor handed out for the card's transaction.
        assertEquals(4, ((Actions) opened[0].getSerializableExtra("Actions")).getHanhDong().getNoiDungHanhDongs().size());
        EkycPhotoTest.waitAsTimePasses(() -> Screens.dialogShown("Your face does not match the photo on the ID card"));

        assertFalse(camera.isFinishing());
        assertTrue(wizard.get().getCurrentFragment() instanceof BiometricDetectionFragment);
        LocalBackend.idleFor(300);
    }

    @Test
    public void documentsWithoutContactTimeAreRefused() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openDocumentsStep("garment");
        clickContinue(wizard);
        LocalBackend.waitUntil(() -> Screens.dialogShown(wizard.get().getString(R.string.when_is_the_most_convenient_time_to_call_you).replace("*", "")));

        assertEquals(null, Screens.nextStarted(wizard.get()));
        LocalBackend.idleFor(300);
    }

    /** icaremember-5: a Grab driver also sends a labour contract and a payslip (the rule of production). */
    @Test
    public void grabDriverWithoutPayslipIsRefused() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openDocumentsStep("grab");
        attachPhoto(wizard, R.id.rv_labor_contract_form_photo, Color.rgb(250, 250, 200));
        pickContactTime(wizard);
        clickContinue(wizard);
        LocalBackend.waitUntil(() -> Screens.dialogShown(wizard.get().getString(R.string.error_empty_payslip_photo)));

        assertEquals(null, Screens.nextStarted(wizard.get()));
        LocalBackend.idleFor(300);
    }

    /**
     * icaremember-3: a known member whose form was rejected sends a new one, opened as the
     * dashboard's registration-form button opens it (with a placeholder order): the rejected form's documents
     * are copied, the form sent, the onboarding counted, the member's thread told and the order placed.
     */
    @Test
    public void resubmitAfterRejectedFormSendsCopiesOfItsDocuments() {
        // The ID card photos of the earlier form, as the B2B API keeps them.
        com.google.gson.JsonArray documents = new com.google.gson.JsonArray();
        for (int side = 0; side < 2; side++) {
            UploadBody photo = Constants.GSON.fromJson("{\"assetName\": \"id_" + side + ".jpg\", \"assetFile\": \"/9j/4AAQSkZJRg==\","
                    + " \"position\": " + side + ", \"extraData\": [{\"documentType\": \"SOCIAL_ID\"}]}", UploadBody.class);
            documents.add(Constants.GSON.toJsonTree(LocalBackend.awaitValue(ApiService.getB2BApi().upload(photo)).getData()));
        }
        String json = "{\"id\": 3301, \"customer_id\": 501, \"organization_id\": 7001, \"full_name\": \"Tran Thi Mai\","
                + " \"phone\": \"0901234567\", \"social_id\": \"079190000123\", \"is_i_care_form_approved\": 0, \"is_active\": 1,"
                + " \"documents\": " + documents + "}";
        EkycCalls.current().saveICareMember(7001, 501, JsonParser.parseString(json).getAsJsonObject());
        ICareMember member = Constants.GSON.fromJson(json, ICareMember.class);
        ICareMemberBody earlier = new ICareMemberBody(member);
        earlier.setConvenientContactTime(new ContactTime("08:00", "12:00", new ArrayList<>(List.of(2))));
        long rejectedId = LocalBackend.awaitValue(ApiService.getB2BApi()
                .createRegistrationForm(new RegistrationFormBody(earlier, true))).getData().getId();
        ICareMemberCalls.rejectRegistrationForm(rejectedId);

        LocalBackend.<List<Website>>awaitSuccess(callback -> MagentoService.getInstance().getListWebsite(callback));
        NewICareMemberNewActivity wizard = Robolectric.buildActivity(NewICareMemberNewActivity.class,
                new Intent(MOVIMemberApp.getInstance(), NewICareMemberNewActivity.class).putExtra("ICareMember", member)
                        .putExtra("CreateFakeOrder", true)).setup().get();
        LocalBackend.waitUntil(() -> wizard.getCurrentFragment() != null && wizard.getCurrentFragment().getView() != null);
        for (int step = 0; step < 5 && !(wizard.getCurrentFragment() instanceof UploadDocumentsFragment); step++) {
            wizard.nextFragment();
            shadowOf(Looper.getMainLooper()).idle();
        }
        LocalBackend.waitUntil(() -> wizard.getCurrentFragment() instanceof UploadDocumentsFragment && wizard.getCurrentFragment().getView() != null);
        wizard.onActivityResult(38, Activity.RESULT_OK, new Intent().putExtra("ContactTime", new ContactTime("08:00", "12:00", new ArrayList<>(List.of(2)))));
        wizard.getCurrentFragment().btnContinue.performClick();
        AtomicReference<Intent> otp = new AtomicReference<>();
        LocalBackend.waitUntil(() -> otp.get() != null || otp.compareAndSet(null, Screens.nextStarted(wizard)) && otp.get() != null);
        assertEquals(AuthenticateActivity.class.getName(), otp.get().getComponent().getClassName());
        // The SMS code was confirmed (request 20): the rejected form's documents are copied, then the form is sent.
        wizard.onActivityResult(20, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        LocalBackend.waitUntil(() -> LocalBackend.awaitValue(ApiService.getB2BApi().getRegistrationForm(3301)).getData().getId() != rejectedId);

        RegistrationForm sent = LocalBackend.awaitValue(ApiService.getB2BApi().getRegistrationForm(3301)).getData();
        List<Long> originals = new ArrayList<>();
        for (UploadBody document : sent.getDocuments()) {
            originals.add(FinanceCalls.current().clonedFrom(document.getId()));
        }
        assertEquals(member.getDocuments().stream().map(UploadBody::getId).collect(java.util.stream.Collectors.toList()), originals);
        assertTrue(wizard.getICareMemberBody().getNeedCloneDocuments().isEmpty());
        LocalBackend.waitUntil(() -> wizard.getCurrentFragment() instanceof CongratulationFragment);
        LocalBackend.waitUntil(() -> ICareMemberCalls.fakeOrders(501).size() == 1);
        assertEquals("pending", ICareMemberCalls.fakeOrders(501).get(0).get("status").getAsString());
        LocalBackend.waitUntil(() -> LocalBackend.awaitValue(ApiService.getB2BApi().getListComment(3301, null, null)).getTotal() == 1);
        assertTrue(FirebaseAnalytics.getInstance(wizard).getLoggedEvents().stream().anyMatch(event ->
                event.name.equals("successful_onboard_movi_android") && SOCIAL_ID.equals(event.params.getString("onboard_id"))));
        LocalBackend.idleFor(500);
    }
}
