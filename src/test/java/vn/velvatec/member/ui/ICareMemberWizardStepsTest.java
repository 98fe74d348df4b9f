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

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.Address;
import vn.velvatec.core.models.b2b.ContactTime;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.RegistrationForm;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.b2b.http.RegistrationFormBody;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.fragments.icaremember.LanguageSelectionFragment;
import vn.velvatec.member.fragments.icaremembernew.BiometricDetectionFragment;
import vn.velvatec.member.fragments.icaremembernew.CongratulationFragment;
import vn.velvatec.member.fragments.icaremembernew.EmployeeInformationFragment;
import vn.velvatec.member.fragments.icaremembernew.GeneralInformationFragment;
import vn.velvatec.member.fragments.icaremembernew.NewAddressFragment;
import vn.velvatec.member.fragments.icaremembernew.ReferenceContactFragment;
import vn.velvatec.member.fragments.icaremembernew.UploadDocumentsFragment;
import vn.velvatec.member.models.Actions;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.EkycCalls;
import vn.velvatec.stubs.backend.FinanceCalls;
import vn.velvatec.stubs.backend.ICareMemberCalls;

/**
 * icaremember-3: the newer wizard's employment step (company and business unit), selfie step
 * (the eKYC vendor's actions, the face matched with the ID card) and a rejected form sent again;
 * icaremember-4: its personal-data step (ID card photographed, read by the eKYC vendor for a
 * newcomer, city master list);
 * icaremember-5: its address step (city, district and ward from the master lists) and its documents
 * step (contact time, the documents a Grab driver adds).
 * The wizard opens from its callers: the capture sign-up (NewCaptureLoginActivity) after the
 * landing's sign-in step, or the signed-in member's dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class ICareMemberWizardStepsTest {

    @Before
    public void setUp() {
        EkycPhotoTest.noCameraOnDevice();
    }

    @Test
    public void newAddressWithoutStreetIsRefused() {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), NewAddressActivity.class).putExtra("Show", true)
                .putExtra("CurrentAddress", new Address("12 Le Loi", "District 1", "Ho Chi Minh", "70000"));
        NewAddressActivity activity = Robolectric.buildActivity(NewAddressActivity.class, intent).setup().get();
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

    /** The phone number the newcomer registers with. */
    static final String PHONE = "0912345678";

    /**
     * The signed-out landing as the old shell opens it (WelcomeActivity), after the visitor picked
     * English on a first visit: the product chooser.
     */
    static WelcomeActivity landing() {
        WelcomeActivity first = ICareMemberPickersTest.start(WelcomeActivity.class, new Intent(MOVIMemberApp.getInstance(), WelcomeActivity.class));
        if (first.getCurrentFragment() instanceof LanguageSelectionFragment) {
            RecyclerView languages = first.findViewById(R.id.recycler_view);
            languages.measure(0, 0);
            languages.layout(0, 0, 1000, 2000);
            languages.findViewHolderForAdapterPosition(0).itemView.performClick();
            first.findViewById(R.id.btn_continue).performClick();
        }
        // The landing comes back in the language picked, on the chooser.
        LocalBackend.waitUntil(() -> MOVIMemberApp.getInstance().getCurrentActivity() instanceof WelcomeActivity
                && MOVIMemberApp.getInstance().getCurrentActivity().findViewById(R.id.btn_apply_movi_limit) != null);
        return (WelcomeActivity) MOVIMemberApp.getInstance().getCurrentActivity();
    }

    /**
     * A visitor signs up: on the landing's chooser "Apply for a MOVI limit" (browse products), or
     * first the "browse products" tile (which marks a new iCare member; they leave the shop again)
     * and then "Already have an account"; the sign-in step does not know their social id, so the
     * capture sign-up opens.
     */
    static NewCaptureLoginActivity signUp(boolean browsedProductsFirst) {
        WelcomeActivity welcome = landing();
        if (browsedProductsFirst) {
            welcome.findViewById(R.id.layout_error_1).performClick();
            Intent shop = ICareMemberPickersTest.opened(welcome, NewLoginActivity.class);
            NewLoginActivity guest = ICareMemberPickersTest.start(NewLoginActivity.class, shop);
            guest.findViewById(R.id.btn_back).performClick();
            ICareMemberPickersTest.returnTo(welcome, shop, guest);
            welcome.findViewById(R.id.tv_already_have_an_account).performClick();
        } else {
            welcome.findViewById(R.id.btn_apply_movi_limit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            androidx.fragment.app.DialogFragment chooser = (androidx.fragment.app.DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag("dialog");
            chooser.getDialog().findViewById(R.id.layout_error_1).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The sign-in step is ready once the countries and the client params (B2B address) are in.
        LocalBackend.waitUntil(() -> welcome.findViewById(R.id.spin_language) != null
                && ((android.widget.Spinner) welcome.findViewById(R.id.spin_language)).getAdapter() != null
                && vn.velvatec.member.services.PreferenceService.getInstance(welcome).getClientParams() != null);
        ((EditText) welcome.findViewById(R.id.edit_social_id_or_phone)).setText(SOCIAL_ID);
        welcome.findViewById(R.id.btn_sign_in).performClick();
        Intent capture = ICareMemberPickersTest.opened(welcome, NewCaptureLoginActivity.class);
        assertEquals(SOCIAL_ID, capture.getStringExtra("SocialId"));
        // The visitor lets the app use the location and the camera.
        shadowOf(MOVIMemberApp.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return ICareMemberPickersTest.start(NewCaptureLoginActivity.class, capture);
    }

    /**
     * The capture sign-up: the phone the server does not know, the ID card photographed and read by
     * the eKYC vendor, the store; then the wizard it opens (request 33).
     */
    static ActivityController<NewICareMemberNewActivity> register(NewCaptureLoginActivity capture) throws IOException {
        ((EditText) capture.findViewById(R.id.edit_social_id_or_phone)).setText(PHONE);
        capture.findViewById(R.id.btn_sign_in).performClick();
        LocalBackend.waitUntil(() -> capture.findViewById(R.id.layout_upload).getVisibility() == View.VISIBLE);
        holdIdCard();
        int[] sides = {CARD_FRONT, CARD_BACK};
        for (int slot = 0; slot < sides.length; slot++) {
            tapRow(capture.findViewById(R.id.rv_national_id), slot);
            ICareMemberPickersTest.photograph(capture, sides[slot]);
            // Each upload starts half a second after the camera returns.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        }
        EditText name = capture.findViewById(R.id.edit_full_name);
        LocalBackend.waitUntil(() -> "TRAN THI MAI".equals(name.getText().toString()));
        capture.findViewById(R.id.btn_sign_in).performClick();
        LocalBackend.waitUntil(() -> capture.getSupportFragmentManager().findFragmentByTag("dialog") instanceof vn.velvatec.member.dialogs.StoreIdDialog
                && ((vn.velvatec.member.dialogs.StoreIdDialog) capture.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog() != null);
        android.app.Dialog stores = ((vn.velvatec.member.dialogs.StoreIdDialog) capture.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ICareMemberPickersTest.rowWithText(stores.findViewById(R.id.rv_store_id), "Ho Chi Minh City").performClick();
        Intent intent = ICareMemberPickersTest.opened(capture, NewICareMemberNewActivity.class);
        ActivityController<NewICareMemberNewActivity> wizard = ICareMemberPickersTest.track(Robolectric.buildActivity(NewICareMemberNewActivity.class, intent).setup());
        onStep(wizard, GeneralInformationFragment.class);
        return wizard;
    }

    /** A visitor who applied for a MOVI limit signs up; the wizard, its personal data read from the ID card. */
    static ActivityController<NewICareMemberNewActivity> openWizardForSignUp() throws IOException {
        return register(signUp(false));
    }

    /**
     * A newcomer who came through the chooser's "browse products" tile signs up; in the wizard
     * the ID card photos are taken again, the newcomer's card read by the vendor there.
     */
    static ActivityController<NewICareMemberNewActivity> openWizardForNewcomer() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = register(signUp(true));
        // The photos the capture took are shown; they are removed to be taken again.
        RecyclerView cards = page(wizard).findViewById(R.id.rv_national_id);
        while (!wizard.get().getICareMemberBody().getImages().isEmpty()) {
            View delete = null;
            for (int position = 0; delete == null && position < cards.getAdapter().getItemCount(); position++) {
                cards.scrollToPosition(position);
                cards.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
                cards.layout(0, 0, 1080, 400);
                RecyclerView.ViewHolder holder = cards.findViewHolderForAdapterPosition(position);
                if (holder != null && holder.itemView.findViewById(R.id.iv_delete).getVisibility() == View.VISIBLE) {
                    delete = holder.itemView.findViewById(R.id.iv_delete);
                }
            }
            delete.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return wizard;
    }

    /**
     * The wizard as the signed-in member's dashboard opens it: their registration form is not
     * complete, and the dashboard's button creates it (with a placeholder order).
     */
    static ActivityController<NewICareMemberNewActivity> openWizardFromDashboard(Intent main) {
        MainActivity shell = ICareMemberPickersTest.openShell(main);
        TextView button = shell.findViewById(R.id.btn_registration_form);
        LocalBackend.waitUntil(() -> button.isShown() && shell.getString(R.string.create_registration_form).contentEquals(button.getText()));
        button.performClick();
        Intent intent = ICareMemberPickersTest.opened(shell, NewICareMemberNewActivity.class);
        assertTrue(intent.getBooleanExtra("CreateFakeOrder", false));
        ActivityController<NewICareMemberNewActivity> wizard = ICareMemberPickersTest.track(Robolectric.buildActivity(NewICareMemberNewActivity.class, intent).setup());
        onStep(wizard, GeneralInformationFragment.class);
        return wizard;
    }

    /** A signed-in member without a registration form (the back office's record: not complete). */
    static ActivityController<NewICareMemberNewActivity> openWizardFromDashboard() {
        return openWizardFromDashboard(ICareMemberPickersTest.signInMember("{\"full_name\": \"Tran Thi Mai\", \"is_i_care_form_approved\": 0}"));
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
        Intent next = ICareMemberPickersTest.opened(wizard.get(), screen);
        wizard.pause();
        return next;
    }

    /** The screen finished: its result reaches the wizard, which comes back to the front. */
    static void backToWizard(ActivityController<NewICareMemberNewActivity> wizard, Intent opened, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(wizard.get()).receiveResult(opened, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        wizard.resume();
    }

    /** The camera the wizard opened saves a photo of one colour where it was asked to. */
    static void photograph(ActivityController<NewICareMemberNewActivity> wizard, int colour) throws IOException {
        ICareMemberPickersTest.photograph(wizard.get(), colour);
        wizard.pause();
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
        holdIdCard("Ho Chi Minh");
    }

    /** The newcomer's ID card, its place of issue printed as given. */
    static void holdIdCard(String issuancePlace) throws IOException {
        JsonObject card = new JsonObject();
        card.addProperty("soCmt", SOCIAL_ID);
        card.addProperty("hoVaTen", "TRAN THI MAI");
        card.addProperty("namSinh", "10/05/1990");
        card.addProperty("ngayCap", "01/06/2021");
        card.addProperty("noiCap", issuancePlace);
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
        LocalBackend.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && (ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog || ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog));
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
        // Hired on the first of this month, three years ago.
        pickDate(page, R.id.layout_hiring_date, LocalDate.now().getYear() - 3, LocalDate.now().getMonthValue() - 1, 1);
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

    /** The steps before the selfie, by a visitor who signed up, working for the company searched. */
    static void passStepsBeforeSelfie(ActivityController<NewICareMemberNewActivity> wizard, String company) throws IOException {
        // The personal data came from the capture sign-up.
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

    /** The selfie step: once the vendor's actions are loaded the member opens the camera screen (opened[0]). */
    static BiometricsDetectionCameraKitActivity openCamera(ActivityController<NewICareMemberNewActivity> wizard, Intent[] opened) {
        View start = page(wizard).findViewById(R.id.btn_start_biometrics_detection);
        LocalBackend.waitUntil(() -> start.getVisibility() == View.VISIBLE);
        shadowOf(MOVIMemberApp.getInstance()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        start.performClick();
        opened[0] = opened(wizard, BiometricsDetectionCameraKitActivity.class);
        return Robolectric.buildActivity(BiometricsDetectionCameraKitActivity.class, opened[0]).setup().get();
    }

    /** The member starts the camera, which takes a photo a second while they follow the actions (the first is the selfie). */
    static BiometricsDetectionCameraKitActivity followActions(BiometricsDetectionCameraKitActivity camera, int... shots) throws IOException {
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
        moveFace(wizard, opened, openCamera(wizard, opened));
    }

    /** On the camera screen the face moves and the selfie matches the card's portrait: the wizard goes on to the documents. */
    static void moveFace(ActivityController<NewICareMemberNewActivity> wizard, Intent[] opened, BiometricsDetectionCameraKitActivity camera) throws IOException {
        followActions(camera, FACE, Color.rgb(190, 150, 110), Color.rgb(180, 140, 100), Color.rgb(170, 130, 90));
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
        ICareMemberPickersTest.fillContactTime(time, 8, 3, 1);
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

    /** On the documents step the member picks when to be called, continues and confirms the SMS code: the form is sent. */
    static void sendForm(ActivityController<NewICareMemberNewActivity> wizard) {
        pickContactTime(wizard);
        clickContinue(wizard);
        confirmSmsCode(wizard);
        // The documents step submits a moment later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        onStep(wizard, CongratulationFragment.class);
    }

    /** A visitor's way from the sign-up to the documents step, through every step before it. */
    static ActivityController<NewICareMemberNewActivity> openDocumentsStep(String company) throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openWizardForSignUp();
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
        fillIssuance(wizard);
    }

    /** The ID card's issuance date, and its place from the master list. */
    static void fillIssuance(ActivityController<NewICareMemberNewActivity> wizard) {
        pickDate(page(wizard), R.id.layout_issuance_date, 2021, 5, 1);
        page(wizard).findViewById(R.id.layout_issuance_place).performClick();
        pickProperty(wizard, "Ho Chi Minh");
    }

    /** A signed-in member completes their registration form: the ID card photographed, the data typed, the city picked. */
    @Test
    public void captureIdCardFillPersonalDataPickCityAndContinue() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openWizardFromDashboard();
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

    /** No event logged after the first {@code before} ones carries any of the keys. */
    private static void assertNoEventSinceCarries(FirebaseAnalytics analytics, int before, String... keys) {
        List<FirebaseAnalytics.LoggedEvent> events = analytics.getLoggedEvents();
        for (FirebaseAnalytics.LoggedEvent event : events.subList(before, events.size())) {
            for (String key : keys) {
                assertFalse(event.name, event.params.containsKey(key));
            }
        }
    }

    /** The personal data typed on the first page is not handed to analytics when the member continues. */
    @Test
    public void continuingFromPersonalDataSendsItNotToAnalytics() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openWizardFromDashboard();
        fillPersonalData(wizard);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(wizard.get());
        int before = analytics.getLoggedEvents().size();
        clickContinue(wizard);
        onStep(wizard, EmployeeInformationFragment.class);

        assertNoEventSinceCarries(analytics, before, "FullName", "Phone", "SocialId", "Birthday");
        LocalBackend.idleFor(300);
    }

    /** icaremember-4: a newcomer's ID card is read by the eKYC vendor once both sides are uploaded. */
    @Test
    public void newcomersIdCardIsReadIntoTheForm() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openWizardForNewcomer();
        EditText name = page(wizard).findViewById(R.id.edit_name);
        name.setText("");
        ((EditText) page(wizard).findViewById(R.id.edit_social_id)).setText("");
        fillPersonalDataFromIdCard(wizard);
        View page = page(wizard);
        assertEquals("TRAN THI MAI", name.getText().toString());
        assertEquals("10/05/1990", ((TextView) page.findViewById(R.id.tv_date_of_birth)).getText().toString());
        assertEquals("Ho Chi Minh", ((TextView) page.findViewById(R.id.tv_issuance_place)).getText().toString());
        clickContinue(wizard);
        onStep(wizard, EmployeeInformationFragment.class);

        ICareMemberBody body = wizard.get().getICareMemberBody();
        assertEquals(SOCIAL_ID, body.getSocialId());
        assertEquals(SOCIAL_ID, body.getExtractId());
        LocalBackend.idleFor(300);
    }

    /** The place of issue printed with its Vietnamese marks is read into the form as the city it names. */
    @Test
    public void issuancePlaceWithVietnameseMarksIsReadIntoTheForm() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openWizardForNewcomer();
        // The newcomer first picks a wrong place by hand, then photographs the card.
        page(wizard).findViewById(R.id.layout_issuance_place).performClick();
        pickProperty(wizard, "Ha Noi");
        EditText name = page(wizard).findViewById(R.id.edit_name);
        name.setText("");
        holdIdCard("Hồ Chí Minh");
        photographIdCard(wizard, CARD_FRONT, CARD_BACK);
        LocalBackend.waitUntil(() -> "TRAN THI MAI".equals(name.getText().toString()));
        assertEquals("Ho Chi Minh", ((TextView) page(wizard).findViewById(R.id.tv_issuance_place)).getText().toString());
        LocalBackend.idleFor(300);
    }

    @Test
    public void unreadableIdCardIsRefused() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openWizardForNewcomer();
        // Nothing readable is held in front of the camera.
        EkycCalls.current().holdIdCard(null);
        photographIdCard(wizard, CARD_FRONT, CARD_BACK);
        LocalBackend.waitUntil(() -> Screens.dialogShown("The ID card cannot be read"));
        clickContinue(wizard);
        LocalBackend.waitUntil(() -> Screens.dialogShown(wizard.get().getString(R.string.provide_information)));

        assertTrue(wizard.get().getCurrentFragment() instanceof GeneralInformationFragment);
        LocalBackend.idleFor(300);
    }

    @Test
    public void socialIdOfAnotherMemberIsRefused() throws IOException {
        EkycCalls.current().saveICareMember(7001, 777, JsonParser.parseString(
                "{\"id\": 4400, \"social_id\": \"079190000123\", \"phone\": \"0987654321\"}").getAsJsonObject());
        ActivityController<NewICareMemberNewActivity> wizard = openWizardFromDashboard();
        fillPersonalData(wizard);
        clickContinue(wizard);
        LocalBackend.idleFor(1000);

        assertTrue(wizard.get().getCurrentFragment() instanceof GeneralInformationFragment);
        LocalBackend.idleFor(300);
    }

    @Test
    public void personalDataWithoutIdCardPhotosIsRefused() {
        ActivityController<NewICareMemberNewActivity> wizard = openWizardFromDashboard();
        clickContinue(wizard);
        LocalBackend.waitUntil(() -> Screens.dialogShown(wizard.get().getString(R.string.error_empty_national_id_photo)));

        assertTrue(wizard.get().getICareMemberBody().getDocuments().isEmpty());
        LocalBackend.idleFor(300);
    }

    /** icaremember-3, -14: the employment step takes the company and one of its business units. */
    @Test
    public void chooseCompanyAndBusinessUnitThenContinue() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openWizardForSignUp();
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
        ActivityController<NewICareMemberNewActivity> wizard = openWizardForSignUp();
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
        ActivityController<NewICareMemberNewActivity> wizard = openWizardForSignUp();
        clickContinue(wizard);
        fillEmployment(wizard, "garment", 0);
        clickContinue(wizard);
        onStep(wizard, NewAddressFragment.class);
        return wizard;
    }

    /**
     * Picks the city or province of that name from the master list the screen opened
     * (ListPropertyActivity, request 24); the list's result reaches the screen.
     */
    static void pickProperty(Activity caller, String name) {
        Intent list = ICareMemberPickersTest.opened(caller, ListPropertyActivity.class);
        ListPropertyActivity properties = ICareMemberPickersTest.start(ListPropertyActivity.class, list);
        ((EditText) properties.findViewById(R.id.edit_search)).setText(name);
        ICareMemberPickersTest.rowWithText(properties.findViewById(R.id.recycler_view), name).performClick();
        ICareMemberPickersTest.returnTo(caller, list, properties);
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

    /** "Same as permanent" turned on and off, then the screen leaves the front and returns: the step goes on. */
    @Test
    public void sameAddressTurnedOnAndOffLetsTheMemberContinueAfterAResume() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openAddressStep();
        fillAddress(wizard);
        page(wizard).findViewById(R.id.layout_same).performClick();
        page(wizard).findViewById(R.id.layout_same).performClick();
        wizard.pause().resume();
        clickContinue(wizard);
        onStep(wizard, ReferenceContactFragment.class);
        LocalBackend.idleFor(300);
    }

    /** The reference contacts' names and phones are not handed to analytics when the member continues. */
    @Test
    public void continuingFromContactsSendsTheirNamesAndPhonesNotToAnalytics() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openAddressStep();
        fillAddress(wizard);
        clickContinue(wizard);
        fillContacts(wizard);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(wizard.get());
        int before = analytics.getLoggedEvents().size();
        clickContinue(wizard);
        onStep(wizard, BiometricDetectionFragment.class);

        assertNoEventSinceCarries(analytics, before, "ContactOneFullName", "ContactOnePhone", "ContactTwoFullName", "ContactTwoPhone");
        LocalBackend.idleFor(300);
    }

    /** The screen turns while the district list loads: no district picker opens for the step that is gone. */
    @Test
    public void turningTheScreenWhileTheDistrictsLoadOpensNoPickerForTheGoneStep() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openAddressStep();
        page(wizard).findViewById(R.id.layout_province).performClick();
        pickProperty(wizard, "Ho Chi Minh");
        page(wizard).findViewById(R.id.layout_district).performClick();
        wizard.recreate();
        LocalBackend.idleFor(500);

        assertFalse("a district picker opened for the step that is gone", Screens.dialogShown(wizard.get().getString(R.string.district)));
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
        ActivityController<NewICareMemberNewActivity> wizard = openWizardForSignUp();
        passStepsBeforeSelfie(wizard, "garment");
        Intent[] opened = new Intent[1];
        BiometricsDetectionCameraKitActivity camera = followActions(openCamera(wizard, opened),
                Color.BLUE, Color.rgb(190, 150, 110), Color.rgb(180, 140, 100), Color.rgb(170, 130, 90));
        // The camera screen follows the actions the vendor handed out for the card's transaction.
        assertEquals(4, ((Actions) opened[0].getSerializableExtra("Actions")).getHanhDong().getNoiDungHanhDongs().size());
        EkycPhotoTest.waitAsTimePasses(() -> Screens.dialogShown("Your face does not match the photo on the ID card"));

        assertFalse(camera.isFinishing());
        assertTrue(wizard.get().getCurrentFragment() instanceof BiometricDetectionFragment);
        LocalBackend.idleFor(300);
    }

    /**
     * A member signed in on the landing fills the form the dashboard's button opens: the selfie
     * step gets the vendor's actions, a still picture is refused, then the face moving passes.
     */
    @Test
    public void registeredMembersStillPictureIsRefusedThenTheMovingFaceReachesTheDocuments() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openWizardFromDashboard();
        holdIdCard();
        fillPersonalData(wizard);
        passStepsBeforeSelfie(wizard, "garment");
        Intent[] opened = new Intent[1];
        BiometricsDetectionCameraKitActivity camera = followActions(openCamera(wizard, opened), FACE, FACE, FACE, FACE);
        EkycPhotoTest.waitAsTimePasses(() -> informationDialog(camera) != null);
        assertEquals("No live face was detected, please follow the actions", EkycBiometricsTest.dialogMessage(camera));
        informationDialog(camera).getDialog().findViewById(R.id.btn_ok).performClick();
        moveFace(wizard, opened, camera);
        LocalBackend.idleFor(300);
    }

    /** The lists of the documents only a Grab driver sends (iCare form, labour contract, payslip). */
    private static final int[] GRAB_DOCUMENTS = {R.id.rv_movi_form_photo, R.id.rv_labor_contract_form_photo, R.id.rv_payslip_photo};

    @Test
    public void documentsWithoutContactTimeAreRefused() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openDocumentsStep("garment");
        for (int list : GRAB_DOCUMENTS) {
            assertFalse(page(wizard).findViewById(list).isShown());
        }
        clickContinue(wizard);
        LocalBackend.waitUntil(() -> Screens.dialogShown(wizard.get().getString(R.string.when_is_the_most_convenient_time_to_call_you).replace("*", "")));

        assertEquals(null, Screens.nextStarted(wizard.get()));
        LocalBackend.idleFor(300);
    }

    /** icaremember-5: a Grab driver also sends a labour contract and a payslip (the rule of production). */
    @Test
    public void grabDriverWithoutPayslipIsRefused() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = openDocumentsStep("grab");
        for (int list : GRAB_DOCUMENTS) {
            assertTrue(page(wizard).findViewById(list).isShown());
        }
        attachPhoto(wizard, R.id.rv_labor_contract_form_photo, Color.rgb(250, 250, 200));
        pickContactTime(wizard);
        clickContinue(wizard);
        LocalBackend.waitUntil(() -> Screens.dialogShown(wizard.get().getString(R.string.error_empty_payslip_photo)));

        assertEquals(null, Screens.nextStarted(wizard.get()));
        LocalBackend.idleFor(300);
    }

    /**
     * icaremember-3: a signed-in member whose form was rejected sends a new one, opened from the
     * dashboard's registration-form button (with a placeholder order) and gone through step by
     * step: the rejected form's documents are copied, the form sent, the onboarding counted, the
     * member's thread told and the order placed.
     */
    @Test
    public void resubmitAfterRejectedFormSendsCopiesOfItsDocuments() throws IOException {
        Intent main = ICareMemberPickersTest.signInMember("{\"full_name\": \"Tran Thi Mai\", \"phone\": \"" + PHONE + "\","
                + " \"social_id\": \"" + SOCIAL_ID + "\", \"birth_date\": \"1990-05-10\", \"gender\": 2,"
                + " \"issuance_date\": \"2021-06-01\", \"issuance_place\": \"Ho Chi Minh\"}");
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        // The earlier form's eKYC photos, as the B2B API keeps them: the ID card's two sides, the
        // portrait and three liveness photos.
        com.google.gson.JsonArray documents = new com.google.gson.JsonArray();
        String[] types = {"SOCIAL_ID", "SOCIAL_ID", "PERSONAL_PORTRAIT", "BIOMETRIC_IMAGES", "BIOMETRIC_IMAGES", "BIOMETRIC_IMAGES"};
        for (int page = 0; page < types.length; page++) {
            UploadBody photo = Constants.GSON.fromJson("{\"assetName\": \"ekyc_" + page + ".jpg\", \"assetFile\": \"/9j/4AAQSkZJRg==\","
                    + " \"position\": " + page + ", \"extraData\": [{\"documentType\": \"" + types[page] + "\"}]}", UploadBody.class);
            documents.add(Constants.GSON.toJsonTree(LocalBackend.awaitValue(ApiService.getB2BApi().upload(photo)).getData()));
        }
        JsonObject record = EkycCalls.current().iCareMember(user.getOrganizationId(), user.getId());
        record.add("documents", documents);
        EkycCalls.current().saveICareMember(user.getOrganizationId(), user.getId(), record);
        ICareMember member = Constants.GSON.fromJson(record, ICareMember.class);
        ICareMemberBody earlier = new ICareMemberBody(member);
        earlier.setConvenientContactTime(new ContactTime("08:00", "12:00", new ArrayList<>(List.of(2))));
        long rejectedId = LocalBackend.awaitValue(ApiService.getB2BApi()
                .createRegistrationForm(new RegistrationFormBody(earlier, true))).getData().getId();
        ICareMemberCalls.rejectRegistrationForm(rejectedId);

        ActivityController<NewICareMemberNewActivity> wizard = openWizardFromDashboard(main);
        // The personal data is the member's; the photos are the rejected form's.
        assertEquals(6, wizard.get().getICareMemberBody().getImages().size());
        clickContinue(wizard);
        fillEmployment(wizard, "garment", 0);
        clickContinue(wizard);
        fillAddress(wizard);
        clickContinue(wizard);
        fillContacts(wizard);
        clickContinue(wizard);
        // The form's eKYC photos are complete: the selfie step is passed over.
        onStep(wizard, UploadDocumentsFragment.class);
        pickContactTime(wizard);
        clickContinue(wizard);
        // The SMS code is confirmed: the rejected form's documents are copied, then the form is sent.
        confirmSmsCode(wizard);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        LocalBackend.waitUntil(() -> LocalBackend.awaitValue(ApiService.getB2BApi().getRegistrationForm(member.getId())).getData().getId() != rejectedId);

        RegistrationForm sent = LocalBackend.awaitValue(ApiService.getB2BApi().getRegistrationForm(member.getId())).getData();
        List<Long> originals = new ArrayList<>();
        for (UploadBody document : sent.getDocuments()) {
            originals.add(FinanceCalls.current().clonedFrom(document.getId()));
        }
        assertEquals(member.getDocuments().stream().map(UploadBody::getId).collect(java.util.stream.Collectors.toList()), originals);
        assertTrue(wizard.get().getICareMemberBody().getNeedCloneDocuments().isEmpty());
        onStep(wizard, CongratulationFragment.class);
        LocalBackend.waitUntil(() -> ICareMemberCalls.fakeOrders(user.getId()).size() == 1);
        assertEquals("pending", ICareMemberCalls.fakeOrders(user.getId()).get(0).get("status").getAsString());
        LocalBackend.waitUntil(() -> LocalBackend.awaitValue(ApiService.getB2BApi().getListComment(member.getId(), null, null)).getTotal() == 1);
        assertTrue(FirebaseAnalytics.getInstance(wizard.get()).getLoggedEvents().stream().anyMatch(event ->
                event.name.equals("successful_onboard_movi_android") && SOCIAL_ID.equals(event.params.getString("onboard_id"))));
        LocalBackend.idleFor(500);
    }
}
