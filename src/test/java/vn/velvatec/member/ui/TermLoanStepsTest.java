package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import vn.velvatec.core.models.b2b.City;
import vn.velvatec.core.models.b2b.ContactTime;
import vn.velvatec.core.models.b2b.District;
import vn.velvatec.core.models.b2b.LoanApplicationBody;
import vn.velvatec.core.models.b2b.NewAddress;
import vn.velvatec.core.models.b2b.Ward;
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
import vn.velvatec.member.models.Property;
import vn.velvatec.stubs.backend.FinanceCalls;

/** The steps of the term-loan application after the general one, each as the member fills it. */
@RunWith(RobolectricTestRunner.class)
public class TermLoanStepsTest {
    private static final long ICM_ID = 7003;
    /**
     * The member with a hiring date, the company, two contacts and the two sides of the ID card on
     * file.
     */
    private static final String MEMBER = "{\"id\":7003,\"is_i_care_form_approved\":2,\"is_active\":1,"
            + "\"full_name\":\"Nguyen Van A\",\"birth_date\":\"12/05/1990\",\"gender\":1,\"social_id\":\"012345678901\","
            + "\"issuance_date\":\"01/02/2021\",\"issuance_place\":\"Ha Noi\",\"phone\":\"0901234567\",\"hiring_date\":\"01/03/2019\","
            + "\"company_info\":{\"id\":1,\"company_name\":\"Velvatec Garment Co.\",\"phone\":\"02838000001\","
            + "\"company_address\":{\"number\":\"5\",\"street\":\"Nguyen Hue\",\"extraData\":{}}},"
            + "\"contacts\":[{\"fullName\":\"Tran Thi B\",\"mobilePhone\":\"0912345678\"},{\"fullName\":\"Le Van C\",\"mobilePhone\":\"0987654321\"}],"
            + "\"documents\":[{\"id\":41,\"type\":3,\"extraData\":[{\"documentType\":\"SOCIAL_ID\"}],\"position\":0},"
            + "{\"id\":42,\"type\":3,\"extraData\":[{\"documentType\":\"SOCIAL_ID\"}],\"position\":1}]}";

    /** The application as CashAdvanceFragment starts it for the "ocb" term-loan package. */
    private static NewTermLoanActivity open() {
        return NewTermLoanActivityTest.open(MEMBER);
    }

    /** The application opened on a later step; the steps before it are passed as they are. */
    private static NewTermLoanActivity at(Class<? extends Fragment> target) {
        NewTermLoanActivity activity = open();
        while (!target.isInstance(step(activity))) {
            activity.nextFragment();
            ShadowLooper.idleMainLooper();
        }
        return activity;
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
    private static void pick(NewTermLoanActivity activity, int row, int item) {
        NewTermLoanActivityTest.pick(activity, row, item);
    }

    private static void type(NewTermLoanActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void next(NewTermLoanActivity activity) {
        activity.findViewById(R.id.btn_continue).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The screen started for a result next, skipping the framework's own intents (permission requests). */
    private static ShadowActivity.IntentForResult started(NewTermLoanActivity activity) {
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(activity).peekNextStartedActivityForResult()) != null && started.intent.getComponent() == null) {
            shadowOf(activity).getNextStartedActivityForResult();
        }
        return started;
    }

    /** The screen the step started answers with the data, as that screen returns it. */
    private static Intent answer(NewTermLoanActivity activity, Class<?> screen, Intent data) {
        ShadowActivity.IntentForResult started = started(activity);
        shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
        return started.intent;
    }

    /** What NewFullAddressActivity returns: a house number on Tran Hung Dao, Hoan Kiem, Ha Noi. */
    private static Intent address(String number) {
        return new Intent().putExtra("Address", new NewAddress(number, "Tran Hung Dao", "", new City("Ha Noi", 1),
                new District("Hoan Kiem", 101), new Ward("Hang Bai", 10101)));
    }

    /** Fills the general step: education and marital status; then continues. */
    private static void fillGeneral(NewTermLoanActivity activity) {
        pick(activity, R.id.layout_educational_background, 2);
        pick(activity, R.id.layout_marital_status, 0);
        next(activity);
        LocalBackend.waitUntil(() -> step(activity) instanceof TermLoanAddressInfoFragment);
    }

    /** Fills the address step: the three addresses (as NewFullAddressActivity returns them) and the household; then continues. */
    private static void fillAddresses(NewTermLoanActivity activity) {
        activity.findViewById(R.id.layout_permanent_address).performClick();
        assertEquals("ocb", answer(activity, NewFullAddressActivity.class, address("12")).getStringExtra("FundingSource"));
        activity.findViewById(R.id.layout_temporary_address).performClick();
        answer(activity, NewFullAddressActivity.class, address("34"));
        Calendar since = Calendar.getInstance();
        since.set(2020, Calendar.JUNE, 1);
        activity.findViewById(R.id.layout_current_address).performClick();
        answer(activity, NewFullAddressActivity.class, address("56").putExtra("LivingHere", since.getTimeInMillis()));
        type(activity, R.id.edit_family_owner_full_name, "Nguyen Van Cha");
        pick(activity, R.id.layout_current_accommdation_info, 0);
        pick(activity, R.id.layout_reg_address_status, 1);
        next(activity);
    }

    @Test
    public void fillingTheAddressStepStoresTheThreeAddressesAndTheHousehold() {
        NewTermLoanActivity activity = at(TermLoanAddressInfoFragment.class);
        fillAddresses(activity);

        assertTrue(step(activity) instanceof TermLoanCompanyInfoFragment);
        LoanApplicationBody body = body(activity);
        assertEquals("12", body.getRegAddress().getNumber());
        assertEquals("34", body.getActAddress().getNumber());
        assertEquals("56", body.getCurAddress().getNumber());
        assertEquals("2020-06-01", body.getLivingHereSince());
        assertEquals("Nguyen Van Cha", body.getFamilyOwnerFullName());
        assertEquals("Own house", name(activity, body.getAccommodationId()));
        assertEquals("Temporary residence", name(activity, body.getRegAddressStatusId()));
    }

    /** Fills the company step: the company kind and industry; then continues. */
    private static void fillCompany(NewTermLoanActivity activity) {
        pick(activity, R.id.layout_company_kind, 0);
        pick(activity, R.id.layout_industrial_type, 1);
        next(activity);
    }

    @Test
    public void aFirstApplicationPassesTheCompanyStepWithTheMembersCompany() {
        NewTermLoanActivity activity = open();
        fillGeneral(activity);
        fillAddresses(activity);
        assertEquals("Velvatec Garment Co.", ((TextView) activity.findViewById(R.id.tv_company_name)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_company_address)).getText().toString().startsWith("5, Nguyen Hue"));

        // Continuing without the company kind is refused.
        next(activity);
        assertTrue(step(activity) instanceof TermLoanCompanyInfoFragment);
        assertTrue(Screens.dialogText(), Screens.dialogText().contains(activity.getString(R.string.error_choose_empty_company_type)));
        fillCompany(activity);

        assertTrue(step(activity) instanceof TermLoanEmployementInfoFragment);
        assertEquals("Velvatec Garment Co.", body(activity).getCompanyName());
        assertEquals("02838000001", body(activity).getCompanyPhone());
        assertEquals("Nguyen Hue", body(activity).getCompanyAddress().getStreet());
        assertEquals("Private company", name(activity, body(activity).getCompanyTypeId()));
        assertEquals("Retail", name(activity, body(activity).getCareerId()));
    }

    /** Fills the employment step: contract, position and the working address; then continues. */
    private static void fillEmployment(NewTermLoanActivity activity) {
        pick(activity, R.id.layout_employee_contract_type, 0);
        pick(activity, R.id.layout_position, 1);
        activity.findViewById(R.id.layout_working_address).performClick();
        answer(activity, NewFullAddressActivity.class, address("99"));
        next(activity);
    }

    @Test
    public void fillingTheEmploymentStepStoresContractPositionAndWorkingAddress() {
        NewTermLoanActivity activity = at(TermLoanEmployementInfoFragment.class);
        assertEquals("01/03/2019", ((TextView) activity.findViewById(R.id.tv_hiring_date)).getText().toString());
        fillEmployment(activity);

        assertTrue(step(activity) instanceof TermLoanFinanceInfoFragment);
        LoanApplicationBody body = body(activity);
        assertEquals("Indefinite-term contract", name(activity, body.getWorkingTypeId()));
        assertEquals("Manager", name(activity, body.getPositionId()));
        assertEquals("99", body.getWorAddress().getNumber());
        assertEquals("01/03/2019", body.getHiringDate());
    }

    /** Fills the finance step: family size, dependents, family income and expense, personal income and expense; then continues. */
    private static void fillFinance(NewTermLoanActivity activity, String... values) {
        int[] ids = {R.id.edit_number_of_family, R.id.edit_number_of_dependents, R.id.edit_family_income,
                R.id.edit_family_expense, R.id.edit_personal_income, R.id.edit_personal_expense};
        for (int i = 0; i < ids.length; i++) {
            type(activity, ids[i], values[i]);
        }
        next(activity);
    }

    @Test
    public void fillingTheFinanceStepStoresIncomesAndExpenses() {
        NewTermLoanActivity activity = at(TermLoanFinanceInfoFragment.class);
        fillFinance(activity, "4", "1", "30000000", "10000000", "12000000", "5000000");

        assertTrue(step(activity) instanceof TermLoanReferenceContactsFragment);
        LoanApplicationBody body = body(activity);
        assertEquals(4, (int) body.getNumberOfFamily());
        assertEquals(30000000, body.getFamilyIncome(), 0.5);
        assertEquals(12000000, body.getIncome(), 0.5);
        assertEquals(5000000, body.getExpense(), 0.5);
    }

    @Test
    public void aFamilyIncomeBelowThePersonalIncomeIsRefused() {
        NewTermLoanActivity activity = at(TermLoanFinanceInfoFragment.class);
        fillFinance(activity, "2", "0", "10000000", "4000000", "12000000", "3000000");

        assertTrue(step(activity) instanceof TermLoanFinanceInfoFragment);
        assertTrue(Screens.dialogText().contains(activity.getString(R.string.error_family_income_lower_personal_income)));
    }

    /** Fills the reference step: the genders and relationships of the member's two contacts; then continues. */
    private static void fillReferences(NewTermLoanActivity activity) {
        ((RadioGroup) activity.findViewById(R.id.layout_gender_1)).getChildAt(1).performClick();
        ((RadioGroup) activity.findViewById(R.id.layout_gender_2)).getChildAt(0).performClick();
        pick(activity, R.id.layout_relationship_1, 1);
        pick(activity, R.id.layout_relationship_2, 2);
        next(activity);
    }

    @Test
    public void fillingTheReferenceStepStoresGendersAndRelationshipsOfTheMembersContacts() {
        NewTermLoanActivity activity = at(TermLoanReferenceContactsFragment.class);
        assertEquals("Tran Thi B", ((TextView) activity.findViewById(R.id.tv_contact_name_1)).getText().toString());
        fillReferences(activity);

        assertTrue(step(activity) instanceof TermLoanUploadDocumentsFragment);
        LoanApplicationBody body = body(activity);
        assertEquals("0912345678", body.getReferenceOnePhone());
        assertEquals("Female", name(activity, body.getReferenceOneGenderId()));
        assertEquals("Sibling", name(activity, body.getReferenceOneRelationshipId()));
        assertEquals("Male", name(activity, body.getReferenceTwoGenderId()));
        assertEquals("Colleague", name(activity, body.getReferenceTwoRelationshipId()));
        assertNull(body.getReferenceThreeFullName());
    }

    /** A photo in the gallery, as the picker hands it over. */
    private static Uri galleryPhoto() {
        File file = new File(MOVIMemberApp.getInstance().getCacheDir(), "family-book.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return Uri.fromFile(file);
    }

    /** Fills the upload step: a family book page from the gallery; then continues (the uploads and copies are made). */
    private static void fillUpload(NewTermLoanActivity activity) {
        RecyclerView familyBook = activity.findViewById(R.id.rv_family_book);
        familyBook.measure(0, 0);
        familyBook.layout(0, 0, 1080, 400);
        familyBook.getLayoutManager().findViewByPosition(0).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(galleryPhoto()));
        next(activity);
        LocalBackend.waitUntil(() -> step(activity) instanceof TermLoanInformationFragment);
    }

    @Test
    public void continuingTheUploadStepCopiesTheIdCardAndUploadsTheNewFamilyBookPage() {
        NewTermLoanActivity activity = at(TermLoanUploadDocumentsFragment.class);
        fillUpload(activity);

        LoanApplicationBody body = body(activity);
        assertEquals(41L, (long) FinanceCalls.current().clonedFrom(body.getSocialIdDocuments().get(0).getId()));
        assertEquals(42L, (long) FinanceCalls.current().clonedFrom(body.getSocialIdDocuments().get(1).getId()));
        UploadBody page = body.getFamilyBookDocuments().get(0);
        assertNotNull(page.getId());
        assertNull(FinanceCalls.current().clonedFrom(page.getId()));
        assertEquals(3, body.getDocuments().size());
        LocalBackend.idleFor(500);
    }

    @Test
    public void theUploadStepNeedsAFamilyBookPage() {
        NewTermLoanActivity activity = at(TermLoanUploadDocumentsFragment.class);
        next(activity);

        assertTrue(step(activity) instanceof TermLoanUploadDocumentsFragment);
        assertTrue(Screens.dialogText().contains(activity.getString(R.string.error_empty_family_book_photo)));
    }

    /**
     * A first application filled in step by step, the loan step last: purpose, bank, province,
     * branch, account and contact time; then continues and confirms the summary.
     */
    static NewTermLoanActivity applyOnTheLoanStep() {
        NewTermLoanActivity activity = open();
        fillGeneral(activity);
        fillAddresses(activity);
        fillCompany(activity);
        fillEmployment(activity);
        fillFinance(activity, "4", "1", "30000000", "10000000", "12000000", "5000000");
        fillReferences(activity);
        fillUpload(activity);
        pick(activity, R.id.layout_loan_purpose, 1);
        activity.findViewById(R.id.layout_bank_name).performClick();
        LocalBackend.waitUntil(() -> started(activity) != null);
        answer(activity, ListPropertyActivity.class, new Intent().putExtra("Data", new Property("ocb", "Orient Commercial Bank")));
        activity.findViewById(R.id.layout_bank_city).performClick();
        LocalBackend.waitUntil(() -> started(activity) != null);
        answer(activity, ListPropertyActivity.class, new Intent().putExtra("Data", new Property("01", "Ha Noi")));
        activity.findViewById(R.id.layout_bank_branch).performClick();
        LocalBackend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        type(activity, R.id.edit_bank_account_name, "NGUYEN VAN A");
        type(activity, R.id.edit_bank_account_number, "0123456789");
        activity.findViewById(R.id.layout_contact_time).performClick();
        answer(activity, ContactTimeActivity.class, new Intent().putExtra("ContactTime",
                new ContactTime("08:00", "11:00", new ArrayList<>(Arrays.asList(1, 2)))));
        next(activity);

        LocalBackend.waitUntil(() -> Screens.dialogText().contains(activity.getString(R.string.order_summary)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.waitUntil(() -> step(activity) instanceof TermLoanFinishedFragment);
        return activity;
    }

    @Test
    public void applyingOnTheLoanStepSendsTheApplicationWithTheChosenBranch() {
        NewTermLoanActivity activity = applyOnTheLoanStep();

        JsonObject form = FinanceCalls.current().loanForm(ICM_ID, "ocb");
        assertEquals("Education", name(activity, form.get("loanPurposeId").getAsLong()));
        assertEquals("OCB Cau Giay", form.get("customerBankBrandName").getAsString());
        assertEquals("Ha Noi", form.get("customerBankProvinceName").getAsString());
        assertEquals("0123456789", form.get("customerAccount").getAsString());
        assertEquals(20000000, form.get("requestLoanAmount").getAsDouble(), 0.5);
        assertEquals("pending", FinanceCalls.current().orderStatus(activity.getCreateOrderModel().getIncrementId()));
    }

    @Test
    public void theLoanStepNeedsAContactTime() {
        NewTermLoanActivity activity = at(TermLoanInformationFragment.class);
        pick(activity, R.id.layout_loan_purpose, 0);
        next(activity);

        assertTrue(step(activity) instanceof TermLoanInformationFragment);
        assertTrue(Screens.dialogText().contains(activity.getString(R.string.when_is_the_most_convenient_time_to_call_you)));
        LocalBackend.idleFor(500);
    }

    @Test
    public void theFinishedStepShowsTheOrderAndHandsItBack() {
        NewTermLoanActivity activity = applyOnTheLoanStep();
        String incrementId = activity.getCreateOrderModel().getIncrementId();
        assertEquals(activity.getString(R.string.format_term_loan_finished_message, incrementId),
                ((TextView) activity.findViewById(R.id.tv_finished_message)).getText().toString());

        next(activity);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        CreateOrderModel order = (CreateOrderModel) shadowOf(activity).getResultIntent().getSerializableExtra("CreateOrder");
        assertEquals(incrementId, order.getIncrementId());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("CashLoan", false));
    }
}
