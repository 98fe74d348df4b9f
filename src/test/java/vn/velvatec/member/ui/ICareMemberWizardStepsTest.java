package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import vn.velvatec.core.models.b2b.Address;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.RegistrationForm;
import vn.velvatec.core.models.b2b.http.RegistrationFormBody;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.models.b2b.ContactTime;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.icaremembernew.EmployeeInformationFragment;
import vn.velvatec.member.fragments.icaremembernew.GeneralInformationFragment;
import vn.velvatec.member.fragments.icaremembernew.NewAddressFragment;
import vn.velvatec.member.fragments.icaremembernew.ReferenceContactFragment;
import vn.velvatec.member.fragments.icaremembernew.UploadDocumentsFragment;
import vn.velvatec.member.models.Property;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.EkycCalls;
import vn.velvatec.stubs.backend.FinanceCalls;
import vn.velvatec.stubs.backend.ICareMemberCalls;

/**
 * icaremember-2: the address step of the old wizard (NewAddressActivity with the province picker);
 * icaremember-4: the personal-data step of the newer wizard (ID card photos, city master list);
 * icaremember-5: its address step (city, district and ward from the master lists) and its documents
 * step (ID card photos uploaded on continue, then the OTP check).
 */
@RunWith(RobolectricTestRunner.class)
public class ICareMemberWizardStepsTest {

    @Before
    public void setUp() {
        ICareMemberPickersTest.loadClientParams();
        ICareMemberPickersTest.signIn();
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

    static NewICareMemberNewActivity openWizard() {
        // The member's website comes from the cached list, as after the app's start.
        LocalBackend.<List<Website>>awaitSuccess(callback -> MagentoService.getInstance().getListWebsite(callback));
        NewICareMemberNewActivity wizard = Robolectric.buildActivity(NewICareMemberNewActivity.class,
                new Intent(MOVIMemberApp.getInstance(), NewICareMemberNewActivity.class)).setup().get();
        LocalBackend.waitUntil(() -> wizard.getCurrentFragment() != null && wizard.getCurrentFragment().getView() != null);
        return wizard;
    }

    /** Both sides of the ID card, as the stand-in camera hands them over (request 1000). */
    private static Intent idCardPhotos() throws IOException {
        ArrayList<String> paths = new ArrayList<>();
        for (String name : new String[]{"id_front.jpg", "id_back.jpg"}) {
            File photo = new File(MOVIMemberApp.getInstance().getCacheDir(), name);
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
            paths.add(photo.getPath());
        }
        return new Intent().putStringArrayListExtra("photoPaths", paths);
    }

    private static void captureIdCard(NewICareMemberNewActivity wizard) throws IOException {
        wizard.onActivityResult(1000, Activity.RESULT_OK, idCardPhotos());
        // The back side is uploaded after half a second, the front after two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        LocalBackend.waitUntil(() -> wizard.getICareMemberBody().getDocuments().size() == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        LocalBackend.waitUntil(() -> wizard.getICareMemberBody().getDocuments().size() == 2);
    }

    private static void pickDate(View page, int layoutId, int year, int month, int day) {
        page.findViewById(layoutId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the ID card photos and fills the personal-data page, the city from the master list. */
    static void fillPersonalData(NewICareMemberNewActivity wizard) throws IOException {
        View page = wizard.getCurrentFragment().getView();
        captureIdCard(wizard);
        ((EditText) page.findViewById(R.id.edit_name)).setText("Tran Thi Mai");
        pickDate(page, R.id.layout_date_of_birth, 1990, 4, 10);
        ((EditText) page.findViewById(R.id.edit_mobile_phone)).setText("0912345678");
        ((EditText) page.findViewById(R.id.edit_social_id)).setText("079190000123");
        pickDate(page, R.id.layout_issuance_date, 2021, 5, 1);
        page.findViewById(R.id.layout_issuance_place).performClick();
        AtomicReference<Intent> cityList = new AtomicReference<>();
        LocalBackend.waitUntil(() -> cityList.get() != null || cityList.compareAndSet(null, Screens.nextStarted(wizard)) && cityList.get() != null);
        assertEquals(ListPropertyActivity.class.getName(), cityList.get().getComponent().getClassName());
        Property city = null;
        for (Property property : cityList.get().<Property>getParcelableArrayListExtra("Data")) {
            if (property.getName().equals("Ho Chi Minh")) {
                city = property;
            }
        }
        wizard.onActivityResult(24, Activity.RESULT_OK, new Intent().putExtra("Data", city));
    }

    @Test
    public void captureIdCardFillPersonalDataPickCityAndContinue() throws IOException {
        NewICareMemberNewActivity wizard = openWizard();
        fillPersonalData(wizard);
        wizard.getCurrentFragment().btnContinue.performClick();
        LocalBackend.waitUntil(() -> wizard.getCurrentFragment() instanceof EmployeeInformationFragment);

        ICareMemberBody body = wizard.getICareMemberBody();
        assertEquals("Tran Thi Mai", body.getFullName());
        assertEquals("079190000123", body.getSocialId());
        assertEquals("Ho Chi Minh", body.getIssuancePlace());
        assertEquals(2, body.getImages().size());
        LocalBackend.idleFor(300);
    }

    @Test
    public void socialIdOfAnotherMemberIsRefused() throws IOException {
        EkycCalls.current().saveICareMember(7001, 777, JsonParser.parseString(
                "{\"id\": 4400, \"social_id\": \"079190000123\", \"phone\": \"0987654321\"}").getAsJsonObject());
        NewICareMemberNewActivity wizard = openWizard();
        fillPersonalData(wizard);
        wizard.getCurrentFragment().btnContinue.performClick();
        LocalBackend.idleFor(1000);

        assertTrue(wizard.getCurrentFragment() instanceof GeneralInformationFragment);
        LocalBackend.idleFor(300);
    }

    @Test
    public void personalDataWithoutIdCardPhotosIsRefused() {
        NewICareMemberNewActivity wizard = openWizard();
        wizard.getCurrentFragment().btnContinue.performClick();
        LocalBackend.waitUntil(() -> Screens.dialogShown(wizard.getString(R.string.error_empty_national_id_photo)));

        assertTrue(wizard.getICareMemberBody().getDocuments().isEmpty());
        LocalBackend.idleFor(300);
    }

    /** The wizard on its address step, reached as the earlier steps' continue does. */
    /** The wizard with the ID card captured, moved on to the documents step. */
    private static NewICareMemberNewActivity openDocumentsStep() throws IOException {
        NewICareMemberNewActivity wizard = openWizard();
        captureIdCard(wizard);
        for (int step = 0; step < 5 && !(wizard.getCurrentFragment() instanceof UploadDocumentsFragment); step++) {
            wizard.nextFragment();
            shadowOf(Looper.getMainLooper()).idle();
        }
        LocalBackend.waitUntil(() -> wizard.getCurrentFragment() instanceof UploadDocumentsFragment && wizard.getCurrentFragment().getView() != null);
        return wizard;
    }

    private static NewICareMemberNewActivity openAddressStep() {
        NewICareMemberNewActivity wizard = openWizard();
        wizard.nextFragment();
        LocalBackend.waitUntil(() -> wizard.getCurrentFragment() instanceof EmployeeInformationFragment);
        wizard.nextFragment();
        LocalBackend.waitUntil(() -> wizard.getCurrentFragment() instanceof NewAddressFragment && wizard.getCurrentFragment().getView() != null);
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
    public void fillPermanentAddressFromCityDistrictAndWardLists() {
        NewICareMemberNewActivity wizard = openAddressStep();
        View page = wizard.getCurrentFragment().getView();
        ((EditText) page.findViewById(R.id.edit_permanent_street)).setText("12 Le Loi");
        page.findViewById(R.id.layout_province).performClick();
        wizard.onActivityResult(24, Activity.RESULT_OK, pickedProperty(wizard, "Ho Chi Minh"));
        page.findViewById(R.id.layout_district).performClick();
        LocalBackend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ICareMemberPickersTest.pickFromDialog(0);
        LocalBackend.idleFor(100);
        Object districtDialog = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.layout_ward).performClick();
        LocalBackend.waitUntil(() -> ShadowDialog.getLatestDialog() != districtDialog
                && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ICareMemberPickersTest.pickFromDialog(1);
        wizard.getCurrentFragment().btnContinue.performClick();
        LocalBackend.waitUntil(() -> wizard.getCurrentFragment() instanceof ReferenceContactFragment);

        Address permanent = wizard.getICareMemberBody().getPermanentAddress();
        assertEquals("12 Le Loi", permanent.getStreet());
        assertEquals("Ho Chi Minh", permanent.getCity());
        assertEquals("District 1", permanent.getDistrict());
        assertEquals("Ben Thanh", permanent.getWard());
        LocalBackend.idleFor(300);
    }

    @Test
    public void districtBeforeCityIsRefused() {
        NewICareMemberNewActivity wizard = openAddressStep();
        wizard.getCurrentFragment().getView().findViewById(R.id.layout_district).performClick();
        LocalBackend.waitUntil(() -> Screens.dialogShown(wizard.getString(R.string.error_choose_empty_city)));
        LocalBackend.idleFor(300);
    }

    @Test
    public void attachDocumentAndContactTimeThenContinueAsksForOtp() throws IOException {
        NewICareMemberNewActivity wizard = openDocumentsStep();
        // A further document from the gallery (request 1003) is uploaded a moment later.
        File contract = new File(MOVIMemberApp.getInstance().getCacheDir(), "labor_contract.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", contract);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(contract.getPath());
        wizard.onActivityResult(1003, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photoPaths", paths));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        LocalBackend.waitUntil(() -> wizard.getICareMemberBody().getDocuments().size() == 3);
        ArrayList<Integer> weekdays = new ArrayList<>();
        weekdays.add(2);
        wizard.onActivityResult(38, Activity.RESULT_OK, new Intent().putExtra("ContactTime", new ContactTime("08:00", "12:00", weekdays)));
        wizard.getCurrentFragment().btnContinue.performClick();
        AtomicReference<Intent> otp = new AtomicReference<>();
        LocalBackend.waitUntil(() -> otp.get() != null || otp.compareAndSet(null, Screens.nextStarted(wizard)) && otp.get() != null);

        assertEquals(AuthenticateActivity.class.getName(), otp.get().getComponent().getClassName());
        assertEquals(4, otp.get().getStringExtra("VerificationCode").length());
        assertEquals(3, wizard.getICareMemberBody().getDocuments().size());
        LocalBackend.idleFor(300);
    }

    @Test
    public void documentsWithoutContactTimeAreRefused() throws IOException {
        NewICareMemberNewActivity wizard = openDocumentsStep();
        wizard.getCurrentFragment().btnContinue.performClick();
        LocalBackend.waitUntil(() -> Screens.dialogShown(wizard.getString(R.string.when_is_the_most_convenient_time_to_call_you).replace("*", "")));

        assertEquals(null, Screens.nextStarted(wizard));
        LocalBackend.idleFor(300);
    }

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
                new Intent(MOVIMemberApp.getInstance(), NewICareMemberNewActivity.class).putExtra("ICareMember", member)).setup().get();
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
        LocalBackend.idleFor(500);
    }
}
