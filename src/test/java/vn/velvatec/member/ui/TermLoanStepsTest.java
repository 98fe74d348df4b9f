/*
 * Tests that take the term-loan application screen through its steps after the general one. Each
 * step has a fill helper that taps and types as the member would, then presses continue. The at
 * method replays those helpers in order from whichever step is shown until the wanted fragment
 * appears. Sub-screens the steps open for a result (address, list, contact time) are built from
 * the started intent and answered back through the loan-agreement test helpers. Afterwards the
 * tests read the activity's loan application body, or what the FinanceCalls stub recorded for the
 * package's funding source.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Consumer;

import vn.velvatec.core.models.b2b.LoanApplicationBody;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.termloan.TermLoanAddressInfoFragment;
import vn.velvatec.member.fragments.termloan.TermLoanCompanyInfoFragment;
import vn.velvatec.member.fragments.termloan.TermLoanEmployementInfoFragment;
import vn.velvatec.member.fragments.termloan.TermLoanFinanceInfoFragment;
import vn.velvatec.member.fragments.termloan.TermLoanFinishedFragment;
import vn.velvatec.member.fragments.termloan.TermLoanInformationFragment;
import vn.velvatec.member.fragments.termloan.TermLoanReferenceContactsFragment;
import vn.velvatec.member.fragments.termloan.TermLoanUploadDocumentsFragment;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.stubs.backend.FinanceCalls;

/** The steps of the term-loan application after the general one, each as the member fills it. */
@RunWith(RobolectricTestRunner.class)
public class TermLoanStepsTest {
    /**
     * Shared with the loan-agreement tests, so the stub's recorded loan form is looked up under
     * the same id.
     */
    private static final long ICM_ID = LoanAgreementActivityTest.ICM_ID;
    /**
     * The member with a hiring date, the company, two contacts and the two sides of the ID card on
     * file.
     */
    static final String MEMBER = "{\"id\":7003,\"is_i_care_form_approved\":2,\"is_active\":1,"
            + "\"full_name\":\"Nguyen Van A\",\"birth_date\":\"12/05/1990\",\"gender\":1,\"social_id\":\"012345678901\","
            + "\"issuance_date\":\"01/02/2021\",\"issuance_place\":\"Ha Noi\",\"phone\":\"0901234567\",\"hiring_date\":\"01/03/2019\","
            + "\"company_info\":{\"id\":1,\"company_name\":\"Velvatec Garment Co.\",\"phone\":\"02838000001\","
            + "\"company_address\":{\"number\":\"5\",\"street\":\"Nguyen Hue\",\"extraData\":{}}},"
            + "\"contacts\":[{\"fullName\":\"Tran Thi B\",\"mobilePhone\":\"0912345678\"},{\"fullName\":\"Le Van C\",\"mobilePhone\":\"0987654321\"}],"
            + "\"documents\":[{\"id\":41,\"type\":3,\"extraData\":[{\"documentType\":\"SOCIAL_ID\"}],\"position\":0},"
            + "{\"id\":42,\"type\":3,\"extraData\":[{\"documentType\":\"SOCIAL_ID\"}],\"position\":1}]}";

    /** The application as CashAdvanceFragment starts it for the "ocb" term-loan package. */
    private static ActivityController<NewTermLoanActivity> open() {
        // Starts the application with MEMBER on file, so the company, contact and ID-card data
        // shown in later steps come from that record.
        return NewTermLoanActivityTest.start(MEMBER);
    }

    /** The application filled in step by step up to the target step. */
    private static ActivityController<NewTermLoanActivity> at(Class<? extends Fragment> target) {
        return at(open(), target);
    }

    /** The application filled in step by step from the step shown up to the target step. */
    static ActivityController<NewTermLoanActivity> at(ActivityController<NewTermLoanActivity> form, Class<? extends Fragment> target) {
        // The list must stay in step order: one helper per step, from general to upload. The
        // finance values put the family income (30,000,000) above the personal income
        // (12,000,000), so this step passes the check that
        // aFamilyIncomeBelowThePersonalIncomeIsRefused trips.
        List<Consumer<ActivityController<NewTermLoanActivity>>> steps = Arrays.asList(TermLoanStepsTest::fillGeneral,
                TermLoanStepsTest::fillAddresses, TermLoanStepsTest::fillCompany, TermLoanStepsTest::fillEmployment,
                f -> fillFinance(f, "4", "1", "30000000", "10000000", "12000000", "5000000"),
                TermLoanStepsTest::fillReferences, TermLoanStepsTest::fillUpload);
        // The start index is the back-stack count minus one, so a fresh form with one entry starts
        // at fillGeneral. Each helper must move exactly one step forward for the index to keep
        // matching the screen. A target that is never reached runs the index past the list, and
        // get throws.
        for (int i = form.get().getSupportFragmentManager().getBackStackEntryCount() - 1; !target.isInstance(step(form.get())); i++) {
            steps.get(i).accept(form);
        }
        return form;
    }

    private static Fragment step(NewTermLoanActivity activity) {
        return NewTermLoanActivityTest.step(activity);
    }

    private static LoanApplicationBody body(NewTermLoanActivity activity) {
        return activity.getLoanApplicationBody();
    }

    private static String name(NewTermLoanActivity activity, Long masterDataId) {
        return activity.getMasterData(masterDataId).getName();
    }

    /** Opens a picker row and picks the item, as the member taps it. */
    private static void pick(ActivityController<NewTermLoanActivity> form, int row, int item) {
        NewTermLoanActivityTest.pick(form.get(), row, item);
    }

    private static void type(ActivityController<NewTermLoanActivity> form, int id, String text) {
        ((EditText) form.get().findViewById(id)).setText(text);
    }

    private static void next(ActivityController<NewTermLoanActivity> form) {
        form.get().findViewById(R.id.btn_continue).performClick();
        // Idling the main looper runs the posted validation, dialogs and fragment transactions
        // that the click started.
        ShadowLooper.idleMainLooper();
    }

    /** Picks the named entry of the list the screen opened (ListPropertyActivity); its answer goes back. */
    private static void pickProperty(ActivityController<? extends Activity> caller, String name) {
        // startedForResult gives the intent the caller started for the list screen; a list
        // activity is built from it, the search narrows the rows so row 0 is the named entry, and
        // handBack returns the list's result to the caller.
        Intent list = LoanAgreementActivityTest.startedForResult(caller.get(), ListPropertyActivity.class);
        ListPropertyActivity properties = Robolectric.buildActivity(ListPropertyActivity.class, list).setup().get();
        ((EditText) properties.findViewById(R.id.edit_search)).setText(name);
        ICareMemberPickersTest.row(properties.findViewById(R.id.recycler_view), 0).performClick();
        LoanAgreementActivityTest.handBack(caller, list, properties);
    }

    /**
     * The member fills the address screen the step opened: house number on Tran Hung Dao, Ha Noi,
     * the first district and ward listed, and when given the day since living there; the address
     * goes back. Returns the screen's intent.
     */
    private static Intent enterAddress(ActivityController<NewTermLoanActivity> form, int row, String number, Calendar since) {
        // The row click opens the full-address screen for a result; that started intent is what
        // the screen is built from and what handBack answers.
        form.get().findViewById(row).performClick();
        Intent opened = LoanAgreementActivityTest.startedForResult(form.get(), NewFullAddressActivity.class);
        ActivityController<NewFullAddressActivity> screen = Robolectric.buildActivity(NewFullAddressActivity.class, opened).setup();
        NewFullAddressActivity address = screen.get();
        ((EditText) address.findViewById(R.id.edit_address_number)).setText(number);
        ((EditText) address.findViewById(R.id.edit_address_street)).setText("Tran Hung Dao");
        address.findViewById(R.id.layout_province).performClick();
        pickProperty(screen, "Ha Noi");
        // District and ward are taken as the first entries offered for the province just picked.
        ICareMemberWizardStepsTest.pickFromList(address.findViewById(R.id.layout_district), 0);
        ICareMemberWizardStepsTest.pickFromList(address.findViewById(R.id.layout_ward), 0);
        if (since != null) {
            address.findViewById(R.id.layout_living_here).performClick();
            // The living-here row opens a date picker as the newest dialog; its date is set and
            // confirmed, then the looper is idled so the choice lands on the screen.
            DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
            date.updateDate(since.get(Calendar.YEAR), since.get(Calendar.MONTH), since.get(Calendar.DAY_OF_MONTH));
            date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        address.findViewById(R.id.btn_confirm).performClick();
        LoanAgreementActivityTest.handBack(form, opened, address);
        return opened;
    }

    /** Fills the general step: education and marital status; then continues. */
    private static void fillGeneral(ActivityController<NewTermLoanActivity> form) {
        pick(form, R.id.layout_educational_background, 2);
        pick(form, R.id.layout_marital_status, 0);
        next(form);
        // Polls until the address step is shown instead of relying on the idle in next alone.
        LocalBackend.waitUntil(() -> step(form.get()) instanceof TermLoanAddressInfoFragment);
    }

    /** Fills the address step: the three addresses and the household; then continues. */
    private static void fillAddresses(ActivityController<NewTermLoanActivity> form) {
        // The address screen opened from this step carries the package's funding source as the
        // FundingSource extra, checked here on the first address.
        assertEquals("ocb", enterAddress(form, R.id.layout_permanent_address, "12", null).getStringExtra("FundingSource"));
        enterAddress(form, R.id.layout_temporary_address, "34", null);
        Calendar since = Calendar.getInstance();
        // Calendar months are zero-based, so JUNE with day 1 of 2020 is what the body later holds
        // as "2020-06-01".
        since.set(2020, Calendar.JUNE, 1);
        enterAddress(form, R.id.layout_current_address, "56", since);
        type(form, R.id.edit_family_owner_full_name, "Nguyen Van Cha");
        pick(form, R.id.layout_current_accommdation_info, 0);
        pick(form, R.id.layout_reg_address_status, 1);
        next(form);
    }

    @Test
    public void fillingTheAddressStepStoresTheThreeAddressesAndTheHousehold() {
        ActivityController<NewTermLoanActivity> form = at(TermLoanAddressInfoFragment.class);
        fillAddresses(form);

        NewTermLoanActivity activity = form.get();
        assertTrue(step(activity) instanceof TermLoanCompanyInfoFragment);
        LoanApplicationBody body = body(activity);
        assertEquals("12", body.getRegAddress().getNumber());
        assertEquals("34", body.getActAddress().getNumber());
        assertEquals("56", body.getCurAddress().getNumber());
        assertEquals("2020-06-01", body.getLivingHereSince());
        assertEquals("Nguyen Van Cha", body.getFamilyOwnerFullName());
        // Accommodation and registration status are stored as master-data ids, so they are checked
        // through their names.
        assertEquals("Own house", name(activity, body.getAccommodationId()));
        assertEquals("Temporary residence", name(activity, body.getRegAddressStatusId()));
    }

    /**
     * On the temporary address the member first takes a district of another province, then turns
     * "same as permanent" on: the districts offered are the permanent province's.
     */
    @Test
    public void sameAsPermanentAfterAnotherProvinceOffersThePermanentProvincesDistricts() {
        ActivityController<NewTermLoanActivity> form = at(TermLoanAddressInfoFragment.class);
        enterAddress(form, R.id.layout_permanent_address, "12", null);
        form.get().findViewById(R.id.layout_temporary_address).performClick();
        Intent opened = LoanAgreementActivityTest.startedForResult(form.get(), NewFullAddressActivity.class);
        ActivityController<NewFullAddressActivity> screen = Robolectric.buildActivity(NewFullAddressActivity.class, opened).setup();
        NewFullAddressActivity address = screen.get();
        // Another province is picked and one of its districts taken before the same-as-permanent
        // switch is turned on.
        address.findViewById(R.id.layout_province).performClick();
        pickProperty(screen, "Ho Chi Minh");
        ICareMemberWizardStepsTest.pickFromList(address.findViewById(R.id.layout_district), 0);
        address.findViewById(R.id.layout_same_permanent).performClick();
        // After the switch, the district list shows the permanent province's districts; entry 1
        // there is the name asserted below.
        ICareMemberWizardStepsTest.pickFromList(address.findViewById(R.id.layout_district), 1);

        assertEquals("Hoan Kiem", ((TextView) address.findViewById(R.id.tv_district)).getText().toString());
        // The idle lets work the address screen started finish before the test ends.
        LocalBackend.idleFor(300);
    }

    /** Fills the company step: the company kind and industry; then continues. */
    private static void fillCompany(ActivityController<NewTermLoanActivity> form) {
        pick(form, R.id.layout_company_kind, 0);
        pick(form, R.id.layout_industrial_type, 1);
        next(form);
    }

    @Test
    public void aFirstApplicationPassesTheCompanyStepWithTheMembersCompany() {
        ActivityController<NewTermLoanActivity> form = at(TermLoanCompanyInfoFragment.class);
        NewTermLoanActivity activity = form.get();
        assertEquals("Velvatec Garment Co.", ((TextView) activity.findViewById(R.id.tv_company_name)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_company_address)).getText().toString().startsWith("5, Nguyen Hue"));

        // Continuing without the company kind is refused.
        next(form);
        assertTrue(step(activity) instanceof TermLoanCompanyInfoFragment);
        // Screens.dialogText is also the failure message, so a wrong dialog shows what was shown.
        assertTrue(Screens.dialogText(), Screens.dialogText().contains(activity.getString(R.string.error_choose_empty_company_type)));
        fillCompany(form);

        assertTrue(step(activity) instanceof TermLoanEmployementInfoFragment);
        // Name, phone and address come from the member's company record; only kind and industry
        // were picked.
        assertEquals("Velvatec Garment Co.", body(activity).getCompanyName());
        assertEquals("02838000001", body(activity).getCompanyPhone());
        assertEquals("Nguyen Hue", body(activity).getCompanyAddress().getStreet());
        assertEquals("Private company", name(activity, body(activity).getCompanyTypeId()));
        assertEquals("Retail", name(activity, body(activity).getCareerId()));
    }

    /** Fills the employment step: contract, position and the working address; then continues. */
    private static void fillEmployment(ActivityController<NewTermLoanActivity> form) {
        pick(form, R.id.layout_employee_contract_type, 0);
        pick(form, R.id.layout_position, 1);
        enterAddress(form, R.id.layout_working_address, "99", null);
        next(form);
    }

    @Test
    public void fillingTheEmploymentStepStoresContractPositionAndWorkingAddress() {
        ActivityController<NewTermLoanActivity> form = at(TermLoanEmployementInfoFragment.class);
        NewTermLoanActivity activity = form.get();
        // The hiring date from the member record is shown as is and carried into the body
        // unchanged.
        assertEquals("01/03/2019", ((TextView) activity.findViewById(R.id.tv_hiring_date)).getText().toString());
        fillEmployment(form);

        assertTrue(step(activity) instanceof TermLoanFinanceInfoFragment);
        LoanApplicationBody body = body(activity);
        assertEquals("Indefinite-term contract", name(activity, body.getWorkingTypeId()));
        assertEquals("Manager", name(activity, body.getPositionId()));
        assertEquals("99", body.getWorAddress().getNumber());
        assertEquals("01/03/2019", body.getHiringDate());
    }

    /** Fills the finance step: family size, dependents, family income and expense, personal income and expense; then continues. */
    private static void fillFinance(ActivityController<NewTermLoanActivity> form, String... values) {
        // The ids follow the order of the values, so callers must pass six values in that order,
        // or values[i] throws.
        int[] ids = {R.id.edit_number_of_family, R.id.edit_number_of_dependents, R.id.edit_family_income,
                R.id.edit_family_expense, R.id.edit_personal_income, R.id.edit_personal_expense};
        for (int i = 0; i < ids.length; i++) {
            type(form, ids[i], values[i]);
        }
        next(form);
    }

    @Test
    public void fillingTheFinanceStepStoresIncomesAndExpenses() {
        ActivityController<NewTermLoanActivity> form = at(TermLoanFinanceInfoFragment.class);
        fillFinance(form, "4", "1", "30000000", "10000000", "12000000", "5000000");

        NewTermLoanActivity activity = form.get();
        assertTrue(step(activity) instanceof TermLoanReferenceContactsFragment);
        LoanApplicationBody body = body(activity);
        // Amounts are parsed into doubles, so they are compared within 0.5.
        assertEquals(4, (int) body.getNumberOfFamily());
        assertEquals(30000000, body.getFamilyIncome(), 0.5);
        assertEquals(12000000, body.getIncome(), 0.5);
        assertEquals(5000000, body.getExpense(), 0.5);
    }

    @Test
    public void aFamilyIncomeBelowThePersonalIncomeIsRefused() {
        ActivityController<NewTermLoanActivity> form = at(TermLoanFinanceInfoFragment.class);
        // A family income of 10,000,000 against a personal income of 12,000,000 is refused, and
        // the finance step stays shown.
        fillFinance(form, "2", "0", "10000000", "4000000", "12000000", "3000000");

        assertTrue(step(form.get()) instanceof TermLoanFinanceInfoFragment);
        assertTrue(Screens.dialogText().contains(form.get().getString(R.string.error_family_income_lower_personal_income)));
    }

    /** Fills the reference step: the genders and relationships of the member's two contacts; then continues. */
    private static void fillReferences(ActivityController<NewTermLoanActivity> form) {
        NewTermLoanActivity activity = form.get();
        ((RadioGroup) activity.findViewById(R.id.layout_gender_1)).getChildAt(1).performClick();
        ((RadioGroup) activity.findViewById(R.id.layout_gender_2)).getChildAt(0).performClick();
        // In the reference step, the gender button at child 1 stores Female and child 0 stores
        // Male, as the test below asserts.
        pick(form, R.id.layout_relationship_1, 1);
        pick(form, R.id.layout_relationship_2, 2);
        next(form);
    }

    @Test
    public void fillingTheReferenceStepStoresGendersAndRelationshipsOfTheMembersContacts() {
        ActivityController<NewTermLoanActivity> form = at(TermLoanReferenceContactsFragment.class);
        NewTermLoanActivity activity = form.get();
        assertEquals("Tran Thi B", ((TextView) activity.findViewById(R.id.tv_contact_name_1)).getText().toString());
        fillReferences(form);

        assertTrue(step(activity) instanceof TermLoanUploadDocumentsFragment);
        LoanApplicationBody body = body(activity);
        assertEquals("0912345678", body.getReferenceOnePhone());
        assertEquals("Female", name(activity, body.getReferenceOneGenderId()));
        assertEquals("Sibling", name(activity, body.getReferenceOneRelationshipId()));
        assertEquals("Male", name(activity, body.getReferenceTwoGenderId()));
        assertEquals("Colleague", name(activity, body.getReferenceTwoRelationshipId()));
        // MEMBER has only two contacts, so no third reference is filled.
        assertNull(body.getReferenceThreeFullName());
    }

    /** A photo in the gallery, as the picker hands it over. */
    private static Uri galleryPhoto() {
        // Writes a 40 by 30 PNG into the app cache so the photo answer points at a real file; a
        // write failure fails the test through AssertionError.
        File file = new File(MOVIMemberApp.getInstance().getCacheDir(), "family-book.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return Uri.fromFile(file);
    }

    /** Fills the upload step: a family book page from the gallery (a device's answer); then continues (the uploads and copies are made). */
    private static void fillUpload(ActivityController<NewTermLoanActivity> form) {
        NewTermLoanActivity activity = form.get();
        RecyclerView familyBook = activity.findViewById(R.id.rv_family_book);
        // Robolectric does not lay out the list on its own, so it is measured and laid out by
        // hand; otherwise findViewByPosition finds no row to click.
        familyBook.measure(0, 0);
        familyBook.layout(0, 0, 1080, 400);
        familyBook.getLayoutManager().findViewByPosition(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        // The result carries the file URI of the new photo, as a gallery would hand it back.
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(galleryPhoto()));
        next(form);
        // Continuing runs uploads and document copies against the backend, so the step change is
        // polled for.
        LocalBackend.waitUntil(() -> step(activity) instanceof TermLoanInformationFragment);
    }

    @Test
    public void continuingTheUploadStepCopiesTheIdCardAndUploadsTheNewFamilyBookPage() {
        ActivityController<NewTermLoanActivity> form = at(TermLoanUploadDocumentsFragment.class);
        fillUpload(form);

        LoanApplicationBody body = body(form.get());
        // Each ID-card page in the body is a copy made from document 41 or 42 on file, traced
        // through the stub's clone record.
        assertEquals(41L, (long) FinanceCalls.current().clonedFrom(body.getSocialIdDocuments().get(0).getId()));
        assertEquals(42L, (long) FinanceCalls.current().clonedFrom(body.getSocialIdDocuments().get(1).getId()));
        UploadBody page = body.getFamilyBookDocuments().get(0);
        assertNotNull(page.getId());
        // The family book page is a fresh upload, not a copy, so it has an id but no clone source.
        assertNull(FinanceCalls.current().clonedFrom(page.getId()));
        // Three documents in all: two copied ID-card sides and one new family book page.
        assertEquals(3, body.getDocuments().size());
        // The idle lets pending backend work end before the next test.
        LocalBackend.idleFor(500);
    }

    @Test
    public void theUploadStepNeedsAFamilyBookPage() {
        ActivityController<NewTermLoanActivity> form = at(TermLoanUploadDocumentsFragment.class);
        next(form);

        assertTrue(step(form.get()) instanceof TermLoanUploadDocumentsFragment);
        assertTrue(Screens.dialogText().contains(form.get().getString(R.string.error_empty_family_book_photo)));
    }

    /** Picks the hours and two weekdays the member can be called at (ContactTimeActivity); they go back. */
    private static void pickContactTime(ActivityController<NewTermLoanActivity> form) {
        form.get().findViewById(R.id.layout_contact_time).performClick();
        // The contact-time screen is built from the intent the row started and answered back the
        // same way as the list screens.
        Intent opened = LoanAgreementActivityTest.startedForResult(form.get(), ContactTimeActivity.class);
        ContactTimeActivity time = Robolectric.buildActivity(ContactTimeActivity.class, opened).setup().get();
        ICareMemberPickersTest.fillContactTime(time, 8, 3, 1, 2);
        LoanAgreementActivityTest.handBack(form, opened, time);
    }

    /**
     * A first application filled in step by step, the loan step last: purpose, bank, province,
     * branch, account and contact time; then continues and confirms the summary.
     */
    static NewTermLoanActivity applyOnTheLoanStep() {
        return applyOnTheLoanStep(at(TermLoanInformationFragment.class));
    }

    /** The same, on the loan step of this application. */
    static NewTermLoanActivity applyOnTheLoanStep(ActivityController<NewTermLoanActivity> form) {
        NewTermLoanActivity activity = form.get();
        continueToTheSummary(form);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.waitUntil(() -> step(activity) instanceof TermLoanFinishedFragment);
        return activity;
    }

    /** Fills in the loan step and continues, up to the summary the member is asked to confirm. */
    private static void continueToTheSummary(ActivityController<NewTermLoanActivity> form) {
        NewTermLoanActivity activity = form.get();
        pick(form, R.id.layout_loan_purpose, 1);
        activity.findViewById(R.id.layout_bank_name).performClick();
        pickProperty(form, "Orient Commercial Bank");
        activity.findViewById(R.id.layout_bank_city).performClick();
        pickProperty(form, "Ha Noi");
        activity.findViewById(R.id.layout_bank_branch).performClick();
        // The branch list is loaded for the chosen bank and province before its dialog shows, so
        // the click waits for a showing AlertDialog and then takes entry 1.
        LocalBackend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        type(form, R.id.edit_bank_account_name, "NGUYEN VAN A");
        type(form, R.id.edit_bank_account_number, "0123456789");
        pickContactTime(form);
        next(form);

        // Waits for the summary dialog; both applyOnTheLoanStep and the screen-turn test confirm
        // from there.
        LocalBackend.waitUntil(() -> Screens.dialogText().contains(activity.getString(R.string.order_summary)));
    }

    /** The member confirms the summary and the screen turns before the order comes back. */
    @Test
    public void turningTheScreenWhileTheCashLoanIsRequestedDoesNotCrash() {
        ActivityController<NewTermLoanActivity> form = at(TermLoanInformationFragment.class);
        continueToTheSummary(form);
        // uncaughtWhile runs the action and keeps watching for 1500 ms, returning any uncaught
        // throwable; recreating right after the confirm turns the screen while the order request
        // is in flight.
        Throwable crash = LocalBackend.uncaughtWhile(() -> {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            form.recreate();
        }, 1500);
        // The throwable's text is the failure message, so a crash shows its cause.
        assertNull(String.valueOf(crash), crash);
    }

    @Test
    public void applyingOnTheLoanStepSendsTheApplicationWithTheChosenBranch() {
        NewTermLoanActivity activity = applyOnTheLoanStep();

        // The stub keeps the submitted loan form per member id and package code; purpose, branch,
        // province and account match the picks made on the loan step.
        JsonObject form = FinanceCalls.current().loanForm(ICM_ID, "ocb");
        assertEquals("Education", name(activity, form.get("loanPurposeId").getAsLong()));
        assertEquals("OCB Cau Giay", form.get("customerBankBrandName").getAsString());
        assertEquals("Ha Noi", form.get("customerBankProvinceName").getAsString());
        assertEquals("0123456789", form.get("customerAccount").getAsString());
        assertEquals(20000000, form.get("requestLoanAmount").getAsDouble(), 0.5);
        // The order created from the application is recorded by the stub as pending.
        assertEquals("pending", FinanceCalls.current().orderStatus(activity.getCreateOrderModel().getIncrementId()));
    }

    @Test
    public void theLoanStepNeedsAContactTime() {
        ActivityController<NewTermLoanActivity> form = at(TermLoanInformationFragment.class);
        // A purpose alone, with no contact time, is refused with the contact-time prompt, and the
        // loan step stays shown.
        pick(form, R.id.layout_loan_purpose, 0);
        next(form);

        assertTrue(step(form.get()) instanceof TermLoanInformationFragment);
        assertTrue(Screens.dialogText().contains(form.get().getString(R.string.when_is_the_most_convenient_time_to_call_you)));
        LocalBackend.idleFor(500);
    }

    @Test
    public void theFinishedStepShowsTheOrderAndHandsItBack() {
        NewTermLoanActivity activity = applyOnTheLoanStep();
        String incrementId = activity.getCreateOrderModel().getIncrementId();
        // The finished message is the format string filled with the order's increment id.
        assertEquals(activity.getString(R.string.format_term_loan_finished_message, incrementId),
                ((TextView) activity.findViewById(R.id.tv_finished_message)).getText().toString());

        activity.findViewById(R.id.btn_continue).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result carries the order under "CreateOrder" and the CashLoan flag set to true,
        // which the caller reads back.
        CreateOrderModel order = (CreateOrderModel) shadowOf(activity).getResultIntent().getSerializableExtra("CreateOrder");
        assertEquals(incrementId, order.getIncrementId());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("CashLoan", false));
    }
}
