/*
 * Runs the iCare member flows under Robolectric, checking what each screen sends by reading it
 * back through ApiService's B2B API. The flows are the newer sign-up wizard through SMS
 * confirmation and the old wizard opened from the dashboard, with its list pickers and address
 * sub-screen. They also cover three comment threads, the term-loan and onboarding address editors,
 * and refusals for a blank name, a taken phone and a missing ward. Each screen is started from the
 * intent its caller sent, and returnTo hands its result back and resumes the caller. Before
 * acting, every step polls with LocalBackend.waitUntil for the fragment, view or row count it
 * needs.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.adapters.LoadMoreRecyclerAdapter;
import vn.velvatec.core.models.b2b.Address;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.NewAddress;
import vn.velvatec.core.models.b2b.RegistrationForm;
import vn.velvatec.core.models.b2b.http.UpdateICareMemberFormBody;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.utils.Constants;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationViewerDialog;
import vn.velvatec.member.fragments.UpdateInformationFormListFragment;
import vn.velvatec.member.fragments.UpdateInformationTicketListFragment;
import vn.velvatec.member.fragments.icaremember.AttachmentFragment;
import vn.velvatec.member.fragments.icaremember.ContactInformationFragment;
import vn.velvatec.member.fragments.icaremember.ContactPersonInfoFragment;
import vn.velvatec.member.fragments.icaremember.EmploymentInformationFragment;
import vn.velvatec.member.fragments.icaremember.IdentityInformationFragment;
import vn.velvatec.member.fragments.icaremember.NewMemberFragment;
import vn.velvatec.member.fragments.icaremember.NewMemberPreviewFragment;
import vn.velvatec.member.fragments.icaremember.RequiredInfoFragment;
import vn.velvatec.member.fragments.icaremembernew.CongratulationFragment;
import vn.velvatec.member.fragments.icaremembernew.UploadDocumentsFragment;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.stubs.backend.EkycCalls;
import vn.velvatec.stubs.backend.ICareMemberCalls;

/**
 * icaremember-3: the newer wizard, gone through step by step from the sign-up, creates the member
 * once the SMS code is confirmed;
 * icaremember-1, -2, -15, -16: the old wizard, step by step with its pickers, sends the form;
 * icaremember-10: the comment threads of an information form, a loan form and a B2B request;
 * icaremember-15: the term-loan and onboarding address editors.
 */
@RunWith(RobolectricTestRunner.class)
public class ICareMemberRemainderTest {

    @Before
    public void setUp() {
        // Runs before every test in this class.
        EkycPhotoTest.noCameraOnDevice();
    }

    /**
     * A Grab driver signs up (the capture sign-up opens the wizard), picks "Female" on the personal
     * step, goes through every step and becomes a member once the SMS code is confirmed.
     */
    @Test
    public void grabDriverRegistersThroughEveryStep() throws IOException {
        // The controller is kept rather than the activity, so the wizard steps below can reach its
        // current page through it.
        ActivityController<NewICareMemberNewActivity> wizard = ICareMemberWizardStepsTest.openWizardForSignUp();
        // Female is picked on the first page shown, before the shared helper passes the remaining
        // steps with the "grab" job type.
        ICareMemberWizardStepsTest.page(wizard).findViewById(R.id.radio_female).performClick();
        ICareMemberWizardStepsTest.passStepsBeforeSelfie(wizard, "grab");
        ICareMemberWizardStepsTest.passSelfie(wizard);
        ICareMemberWizardStepsTest.attachPhoto(wizard, R.id.rv_labor_contract_form_photo, Color.rgb(250, 250, 200));
        ICareMemberWizardStepsTest.attachPhoto(wizard, R.id.rv_payslip_photo, Color.rgb(200, 250, 250));
        ICareMemberWizardStepsTest.pickContactTime(wizard);
        ICareMemberWizardStepsTest.clickContinue(wizard);
        // Grab's terms are accepted before the SMS code is sent.
        LocalBackend.waitUntil(() -> wizard.get().getSupportFragmentManager().findFragmentByTag("dialog") instanceof InformationViewerDialog);
        // The terms dialog is looked up by the "dialog" tag once the wait above has seen an
        // InformationViewerDialog there. The tick must be set before btn_continue or the terms
        // stay unaccepted.
        android.app.Dialog terms = ((InformationViewerDialog) wizard.get().getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((CheckBox) terms.findViewById(R.id.cb_agree_terms_and_conditions)).setChecked(true);
        terms.findViewById(R.id.btn_continue).performClick();
        // Confirming the code is what creates the member. Before it, getICareMember has nothing to
        // return.
        ICareMemberWizardStepsTest.confirmSmsCode(wizard);
        // The documents step submits a moment later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ICareMemberWizardStepsTest.onStep(wizard, CongratulationFragment.class);
        // Masking with DISPLAY_HOME_AS_UP gives 0 only when the congratulation step hides the up
        // arrow.
        assertEquals(0, wizard.get().getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        ICareMember created = wizard.get().getICareMember();
        // The member is read back under organization 7154689 by the customer id the wizard kept.
        ICareMember stored = LocalBackend.awaitValue(ApiService.getB2BApi().getICareMember(7154689, created.getCustomerId())).getData();
        assertEquals("TRAN THI MAI", stored.getFullName());
        // Picking female is stored as gender 2. The old wizard's male pick further down arrives as
        // 1.
        assertEquals(2, stored.getGender());
        // Two contacts are stored, the first named Nguyen Van Hai.
        assertEquals(2, stored.getContacts().size());
        assertEquals("Nguyen Van Hai", stored.getContacts().get(0).getName());
        assertEquals("12 Le Loi", stored.getAddresses().get(0).getStreet());
        // The store picked on the sign-up.
        assertEquals(2, stored.getStoreId());
        // The member's thread is told and the ID card's sides keep their order.
        LocalBackend.waitUntil(() -> LocalBackend.awaitValue(ApiService.getB2BApi().getListComment(created.getId(), null, null)).getTotal() == 1);
        // Collects the positions of the SOCIAL_ID images the wizard uploaded. For each image it
        // first waits until the backend holds the same position for that upload id, so a late
        // upload cannot be missed.
        List<Integer> sides = new ArrayList<>();
        for (UploadBody image : wizard.get().getICareMemberBody().getImages()) {
            if ("SOCIAL_ID".equals(image.getExtraData().get(0).getDocumentType())) {
                LocalBackend.waitUntil(() -> Integer.valueOf(image.getPosition()).equals(ICareMemberCalls.documentPosition(image.getId())));
                sides.add(image.getPosition());
            }
        }
        // The uploads may end in either order; each side keeps its own position.
        sides.sort(null);
        // Two ID-card images at positions 0 and 1, for example uploads finishing as [1, 0], sort
        // to [0, 1] and pass.
        assertEquals(List.of(0, 1), sides);
        // read_btn on the congratulation page finishes the wizard and hands the created member
        // back in the result intent.
        ICareMemberWizardStepsTest.page(wizard).findViewById(R.id.read_btn).performClick();

        assertTrue(wizard.get().isFinishing());
        assertEquals(created.getId(), ((ICareMember) shadowOf(wizard.get()).getResultIntent().getSerializableExtra("ICareMember")).getId());
        // Idles a further 500 ms, so work started by the last tap runs inside this test.
        LocalBackend.idleFor(500);
    }

    /**
     * Returns -1 while the list has no adapter, so a wait for 0 rows cannot pass before the thread
     * has loaded. It returns the load-more adapter's own count otherwise.
     */
    private static int rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        return list.getAdapter() == null ? -1 : ((LoadMoreRecyclerAdapter<?>) list.getAdapter()).getCount();
    }

    /**
     * Fills edit_message and taps btn_send. Each caller then waits for the row count to grow by
     * one.
     */
    private static void send(Activity activity, String message) {
        ((EditText) activity.findViewById(R.id.edit_message)).setText(message);
        activity.findViewById(R.id.btn_send).performClick();
    }

    /**
     * Returns the first fragment that is an instance of the tab class. The result is null while
     * that fragment is absent or has no view yet, so it can be polled.
     */
    private static RecyclerView listOf(UpdateInformationRequestListActivity activity, Class<?> tab) {
        androidx.fragment.app.Fragment fragment = activity.getSupportFragmentManager().getFragments().stream()
                .filter(tab::isInstance).findFirst().orElse(null);
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.recycler_view);
    }

    /** The signed-in member opens the update requests from the shell's menu, on the tab given. */
    private static UpdateInformationRequestListActivity openRequests(MainActivity shell, Class<?> tab) {
        // layout_update_customer_info is the shell's entry to the update requests.
        shell.findViewById(R.id.layout_update_customer_info).performClick();
        UpdateInformationRequestListActivity list = ICareMemberPickersTest.start(UpdateInformationRequestListActivity.class,
                ICareMemberPickersTest.opened(shell, UpdateInformationRequestListActivity.class));
        // The ticket list is taken as the last tab, so it is selected by the tab count minus one.
        // The form list is left on the tab shown first.
        if (tab == UpdateInformationTicketListFragment.class) {
            TabLayout tabs = list.findViewById(R.id.tab_layout);
            tabs.getTabAt(tabs.getTabCount() - 1).select();
        }
        // Returns only once the chosen tab's list shows exactly one entry, the one each caller
        // created before opening the screen.
        LocalBackend.waitUntil(() -> listOf(list, tab) != null && listOf(list, tab).getAdapter() != null && listOf(list, tab).getAdapter().getItemCount() == 1);
        return list;
    }

    @Test
    public void commentOnUpdateInformationForm() {
        // The member's phone and social id are set so that the form built below from the stored
        // record carries them.
        Intent main = ICareMemberPickersTest.signInMember("{\"full_name\": \"Tran Thi Mai\", \"phone\": \"0901000501\", \"social_id\": \"079190000501\"}");
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        // The form sent in an earlier session; the back office sends it back with a question.
        ICareMember member = Constants.GSON.fromJson(EkycCalls.current().iCareMember(user.getOrganizationId(), user.getId()), ICareMember.class);
        // The form is built from the member record as the back office stores it, with the
        // signed-in user as its creator.
        UpdateICareMemberFormBody body = new UpdateICareMemberFormBody(member);
        body.setCreatedBy(user.getId());
        long formId = LocalBackend.awaitValue(ApiService.getB2BApi().createUpdateInformationForm(body)).getData().getId();
        // Decides the form with "awaiting_more_info" and a question, which becomes the thread's
        // first comment.
        ICareMemberCalls.decideInformationForm(formId, "awaiting_more_info", "Which district is the new address in?");
        UpdateInformationRequestListActivity list = openRequests(ICareMemberPickersTest.openShell(main), UpdateInformationFormListFragment.class);
        // The form's "more" button opens its messages.
        ICareMemberPickersTest.row(listOf(list, UpdateInformationFormListFragment.class), 0).findViewById(R.id.btn_more).performClick();
        CommentInformationFormActivity activity = ICareMemberPickersTest.start(CommentInformationFormActivity.class,
                ICareMemberPickersTest.opened(list, CommentInformationFormActivity.class));
        // The back office's question is the one row before the member answers.
        LocalBackend.waitUntil(() -> rows(activity) == 1);
        send(activity, "My new address is in District 1");
        LocalBackend.waitUntil(() -> rows(activity) == 2);

        // The back office's question shows as the staff's, the answer as the member's.
        RecyclerView comments = activity.findViewById(R.id.recycler_view);
        View question = ICareMemberPickersTest.row(comments, 0);
        assertEquals("Which district is the new address in?", ((TextView) question.findViewById(R.id.tv_message)).getText().toString());
        // View type 1 marks a staff message and 2 a member message. Row 0 is the question and row
        // 1 the answer.
        assertEquals(1, comments.getChildViewHolder(question).getItemViewType());
        assertEquals(2, comments.getChildViewHolder(ICareMemberPickersTest.row(comments, 1)).getItemViewType());
        // The backend counts both comments, so the answer was sent and not only shown.
        assertEquals(2, LocalBackend.awaitValue(ApiService.getB2BApi().getListCommentInformationForm(member.getId(), null, null)).getTotal());
        LocalBackend.idleFor(300);
    }

    /**
     * The loan form's thread, opened as the term-loan order's "View messages" opens it (for the
     * signed-in member and their loan application form).
     */
    @Test
    public void commentOnLoanForm() {
        // signedInMember opens the shell as well, so the member record is loaded before it is read
        // below.
        ICareMemberPickersTest.signedInMember("{\"full_name\": \"Tran Thi Mai\"}");
        ICareMember member = MOVIMemberApp.getInstance().getICareMember();
        // These three extras are what the thread screen needs to load and post comments for loan
        // application form 88.
        Intent intent = new Intent(MOVIMemberApp.getInstance(), CommentLoanFormActivity.class)
                .putExtra("ICareMemberId", member.getId()).putExtra("FullName", member.getFullName()).putExtra("LoanApplicationFormId", 88L);
        CommentLoanFormActivity activity = ICareMemberPickersTest.start(CommentLoanFormActivity.class, intent);
        // 0 rather than -1 means the empty thread has loaded.
        LocalBackend.waitUntil(() -> rows(activity) == 0);
        send(activity, "Please call me after 5 pm");
        LocalBackend.waitUntil(() -> rows(activity) == 1);

        // A second screen built from the same intent loads the comment from the backend, which
        // shows it was stored.
        CommentLoanFormActivity reopened = ICareMemberPickersTest.start(CommentLoanFormActivity.class, intent);
        LocalBackend.waitUntil(() -> rows(reopened) == 1);
        LocalBackend.idleFor(300);
    }

    /** A stored update-information request's thread, from the request's comment menu. */
    @Test
    public void commentOnUpdateInformationRequest() {
        Intent main = ICareMemberPickersTest.signInMember("{\"full_name\": \"Tran Thi Mai\"}");
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        // The request the member sent in an earlier session.
        JsonObject ticket = JsonParser.parseString("{\"type\": 2, \"name\": \"Update Information Request\", \"description\": \"I want to update my information\","
                + " \"requesterRole\": \"ICM\", \"attachments\": [], \"extraData\": [{\"type\": \"maternity\"}]}").getAsJsonObject();
        // associateId links the request to the member record's id, and requesterId links it to the
        // signed-in user.
        ticket.addProperty("associateId", EkycCalls.current().iCareMember(user.getOrganizationId(), user.getId()).get("id").getAsLong());
        ticket.addProperty("requesterId", user.getId());
        // The request is stored before the shell opens, so the ticket tab shows it as its only
        // entry.
        LocalBackend.awaitValue(ApiService.getB2BApi().createUpdateInfoRequest(ticket));
        UpdateInformationRequestListActivity list = openRequests(ICareMemberPickersTest.openShell(main), UpdateInformationTicketListFragment.class);
        ICareMemberPickersTest.row(listOf(list, UpdateInformationTicketListFragment.class), 0).performClick();
        CreateUpdateInfoRequestActivity request = ICareMemberPickersTest.start(CreateUpdateInfoRequestActivity.class,
                ICareMemberPickersTest.opened(list, CreateUpdateInfoRequestActivity.class));
        // The comment menu item opens the B2B request thread for the request shown.
        shadowOf(request).clickMenuItem(R.id.action_comment);
        Intent intent = ICareMemberPickersTest.opened(request, CommentB2BRequestActivity.class);
        CommentB2BRequestActivity activity = ICareMemberPickersTest.start(CommentB2BRequestActivity.class, intent);
        LocalBackend.waitUntil(() -> rows(activity) == 0);
        send(activity, "The ward name is Ben Thanh");
        LocalBackend.waitUntil(() -> rows(activity) == 1);

        // Reopening from the same intent must load the one comment from the backend.
        CommentB2BRequestActivity reopened = ICareMemberPickersTest.start(CommentB2BRequestActivity.class, intent);
        LocalBackend.waitUntil(() -> rows(reopened) == 1);
        LocalBackend.idleFor(300);
    }

    /** The signed-in member's record as the back office keeps it: no registration form yet. */
    private static final String OLD_WIZARD_MEMBER = "{\"full_name\": \"Tran Thi Mai\", \"phone\": \"0901000501\", \"social_id\": \"079190000501\","
            + " \"birth_date\": \"1990-05-10\", \"gender\": 2, \"is_i_care_form_approved\": 0}";

    /**
     * The old wizard, as the dashboard opens it for a member without a registration form in a
     * country other than Vietnam (the member signed in for real; their record as the dashboard
     * loaded it, with a placeholder order).
     */
    private static NewICareMemberActivity openOldWizard() {
        // The profile sets is_i_care_form_approved to 0, and the test further down expects it to
        // be 1 once the form is sent.
        ICareMemberPickersTest.signedInMember(OLD_WIZARD_MEMBER);
        // "CreateFakeOrder" is set to true, and the test further down picks a centre for that
        // order on the preview step.
        Intent intent = new Intent(MOVIMemberApp.getInstance(), NewICareMemberActivity.class)
                .putExtra("ICareMember", MOVIMemberApp.getInstance().getICareMember()).putExtra("CreateFakeOrder", true);
        NewICareMemberActivity wizard = ICareMemberPickersTest.start(NewICareMemberActivity.class, intent);
        oldStep(wizard, RequiredInfoFragment.class);
        return wizard;
    }

    private static void oldStep(NewICareMemberActivity wizard, Class<?> step) {
        // Waits for both the step's class and its view. oldPage reads views from the current
        // fragment, so a page whose view is not yet created cannot be used.
        LocalBackend.waitUntil(() -> step.isInstance(wizard.getCurrentFragment()) && wizard.getCurrentFragment().getView() != null);
    }

    private static View oldPage(NewICareMemberActivity wizard) {
        // Returns null until the current step has its view, so callers go through oldStep first.
        return wizard.getCurrentFragment().getView();
    }

    private static void oldContinue(NewICareMemberActivity wizard) {
        oldPage(wizard).findViewById(R.id.btn_continue).performClick();
        // Runs the main looper's queued work after the tap, so the next step is in place before
        // the following wait.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the entry showing this text in the list screen the caller opened; its result reaches the caller. */
    private static void pickIn(Activity caller, Class<? extends Activity> screen, String text) {
        // opened passes over screens started earlier, so only the picker started by the caller's
        // last tap is taken.
        Intent opened = ICareMemberPickersTest.opened(caller, screen);
        Activity list = ICareMemberPickersTest.start(screen, opened);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Waits for at least one row, because rowWithText fails at once on an empty list.
        LocalBackend.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        ICareMemberPickersTest.rowWithText(rows, text).performClick();
        // Finishing the picker and handing its result to the caller resumes the caller with the
        // picked entry.
        ICareMemberPickersTest.returnTo(caller, opened, list);
    }

    /** Photographs each page of an attachment step (the add cell, then the camera). */
    private static void attachOld(NewICareMemberActivity wizard, int pages) throws IOException {
        // Each page is one cell of rv_attachment. Its first dialog entry opens the camera, and the
        // photo saved is a plain colour.
        for (int page = 0; page < pages; page++) {
            RecyclerView photos = oldPage(wizard).findViewById(R.id.rv_attachment);
            ICareMemberWizardStepsTest.tapRow(photos, page);
            ICareMemberPickersTest.pickFromDialog(0);
            // The blue channel drops by 20 per page, so page 0 is (200, 200, 200) and page 2 is
            // (200, 200, 160).
            ICareMemberPickersTest.photograph(wizard, Color.rgb(200, 200, 200 - 20 * page));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * icaremember-1, -2, -15, -16: the old wizard, step by step: the store and company, the name,
     * the nationality and issuance place from the pickers, the permanent address (NewAddressActivity
     * with the province picker), the job, two contacts, the ID card and payslip photos; the form is
     * sent.
     */
    @Test
    public void fillOldWizardStepsAndSubmitRegistrationForm() throws IOException {
        NewICareMemberActivity wizard = openOldWizard();
        // The member's store and company are filled in from the user and the organization.
        assertTrue(((TextView) oldPage(wizard).findViewById(R.id.tv_store)).getText().length() > 0);
        // The company name comes from the member's organization, not from anything typed.
        assertEquals("Velvatec Garment Co.", ((TextView) oldPage(wizard).findViewById(R.id.tv_company)).getText().toString());
        oldContinue(wizard);
        oldStep(wizard, NewMemberFragment.class);
        ((EditText) oldPage(wizard).findViewById(R.id.edit_name)).setText("Tran Thi Mai Anh");
        // The member's record says female; the form is sent as male.
        oldPage(wizard).findViewById(R.id.radio_male).performClick();
        // Without the idle inside oldContinue, the identity step below would not yet have replaced
        // this one.
        oldContinue(wizard);

        oldStep(wizard, IdentityInformationFragment.class);
        oldPage(wizard).findViewById(R.id.layout_nationality).performClick();
        pickIn(wizard, CountryListActivity.class, "Vietnam");
        // pickDate is given 2021, 5, 1 for the issuance date.
        ICareMemberWizardStepsTest.pickDate(oldPage(wizard), R.id.layout_issuance_date, 2021, 5, 1);
        oldPage(wizard).findViewById(R.id.layout_issuance_place).performClick();
        pickIn(wizard, ProvinceListActivity.class, "Ho Chi Minh");
        oldContinue(wizard);

        oldStep(wizard, ContactInformationFragment.class);
        // The permanent address opens its own screen, which has its own province picker.
        oldPage(wizard).findViewById(R.id.layout_permanent_address).performClick();
        Intent opened = ICareMemberPickersTest.opened(wizard, NewAddressActivity.class);
        NewAddressActivity address = ICareMemberPickersTest.start(NewAddressActivity.class, opened);
        ((EditText) address.findViewById(R.id.edit_address_line_1)).setText("12 Le Loi");
        ((EditText) address.findViewById(R.id.edit_district)).setText("District 1");
        address.findViewById(R.id.layout_province).performClick();
        // The address screen is the caller here, so the province result returns to it and not to
        // the wizard.
        pickIn(address, ProvinceListActivity.class, "Ho Chi Minh");
        address.findViewById(R.id.btn_confirm).performClick();
        // Confirming finishes the address screen, and its result reaches the wizard's contact
        // step.
        ICareMemberPickersTest.returnTo(wizard, opened, address);
        oldContinue(wizard);

        oldStep(wizard, EmploymentInformationFragment.class);
        View job = oldPage(wizard);
        ((EditText) job.findViewById(R.id.edit_employee_id)).setText("EMP-0042");
        // The first entry is taken from the business unit list.
        ICareMemberWizardStepsTest.pickFromList(job.findViewById(R.id.layout_business_unit), 0);
        ICareMemberWizardStepsTest.pickDate(job, R.id.layout_hiring_date, 2015, 2, 1);
        ((EditText) job.findViewById(R.id.edit_salary)).setText("8000000");
        ((EditText) job.findViewById(R.id.edit_job_title)).setText("Cashier");
        ((EditText) job.findViewById(R.id.edit_department)).setText("Sales");
        oldContinue(wizard);

        // Each row holds a name and a mobile phone. One contact is entered per page.
        String[][] contacts = {{"Nguyen Van Hai", "0987000111"}, {"Le Thi Hoa", "0987000222"}};
        oldStep(wizard, ContactPersonInfoFragment.class);
        for (int i = 0; i < contacts.length; i++) {
            View contact = oldPage(wizard);
            ((EditText) contact.findViewById(R.id.edit_name)).setText(contacts[i][0]);
            ((EditText) contact.findViewById(R.id.edit_mobile_phone)).setText(contacts[i][1]);
            // The relationship index is i + 1, so the first contact takes entry 1 and the second
            // entry 2.
            ICareMemberWizardStepsTest.pickFromList(contact.findViewById(R.id.layout_relationship), i + 1);
            // Both contact pages are ContactPersonInfoFragment, so oldStep cannot tell them apart.
            // Instead, the page held before continuing is compared with the current one.
            Object step = wizard.getCurrentFragment();
            oldContinue(wizard);
            LocalBackend.waitUntil(() -> wizard.getCurrentFragment() != step && wizard.getCurrentFragment().getView() != null);
        }

        oldStep(wizard, AttachmentFragment.class);
        // The ID-card step and the next attachment step are both AttachmentFragment, so the same
        // instance comparison tells them apart.
        Object idCardStep = wizard.getCurrentFragment();
        // The ID-card step is given a single photo.
        attachOld(wizard, 1);
        oldContinue(wizard);
        LocalBackend.waitUntil(() -> wizard.getCurrentFragment() != idCardStep && wizard.getCurrentFragment() instanceof AttachmentFragment
                && wizard.getCurrentFragment().getView() != null);
        // The ID card photo was uploaded on continue.
        assertTrue(wizard.getICareMemberBody().getImages().get(0).getAssetUrl().startsWith("http"));
        // Three more pages are photographed, so the form ends with 1 + 3 = 4 documents.
        attachOld(wizard, 3);
        oldContinue(wizard);

        oldStep(wizard, NewMemberPreviewFragment.class);
        // The placeholder order is picked up at an iCare centre, chosen from the list.
        oldPage(wizard).findViewById(R.id.layout_choose_icare_center).performClick();
        Intent centres = ICareMemberPickersTest.opened(wizard, ICareCenterActivity.class);
        // The centre screen is built with visible(), the way the centre tests build it, and is
        // tracked like the other screens.
        ICareCenterActivity centre = ICareMemberPickersTest.track(org.robolectric.Robolectric.buildActivity(ICareCenterActivity.class, centres)
                .setup().visible()).get();
        // The rows are loaded asynchronously. rowWithText needs at least one row before it can
        // find Ba Dinh.
        LocalBackend.waitUntil(() -> centre.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) centre.findViewById(R.id.recycler_view)).getAdapter() != null
                && ((RecyclerView) centre.findViewById(R.id.recycler_view)).getAdapter().getItemCount() > 0);
        ICareMemberPickersTest.rowWithText(centre.findViewById(R.id.recycler_view), "MOVI Center Ba Dinh").performClick();
        ICareMemberPickersTest.returnTo(wizard, centres, centre);
        oldContinue(wizard);
        // Continuing from the preview sends the form and then finishes the wizard.
        LocalBackend.waitUntil(wizard::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        ICareMember stored = LocalBackend.awaitValue(ApiService.getB2BApi().getICareMember(user.getOrganizationId(), user.getId())).getData();
        // The form is approved as 1, where the profile set at sign-in gave 0.
        assertEquals(1, stored.getICareFormApproved());
        assertTrue(stored.getICareRegistrationFormId() > 0);
        RegistrationForm form = LocalBackend.awaitValue(ApiService.getB2BApi().getRegistrationForm(stored.getId())).getData();
        assertEquals("Tran Thi Mai Anh", form.getFullName());
        // The male pick is stored as gender 1.
        assertEquals(Integer.valueOf(1), form.getGender());
        // The four documents are the ID-card photo plus the three further pages.
        assertEquals(4, form.getDocuments().size());
        // The "submitted" comment is posted on the member's thread.
        LocalBackend.waitUntil(() -> LocalBackend.awaitValue(ApiService.getB2BApi().getListComment(stored.getId(), null, null)).getTotal() == 1);
        // Idles a further 500 ms, so work started by the last tap runs inside this test.
        LocalBackend.idleFor(500);
    }

    /** icaremember-15: the term-loan form's permanent address from the funding source's lists. */
    @Test
    public void enterPermanentAddressFromProvinceDistrictAndWardLists() {
        NewFullAddressActivity activity = openTermLoanAddress();
        ((EditText) activity.findViewById(R.id.edit_address_number)).setText("12");
        ((EditText) activity.findViewById(R.id.edit_address_street)).setText("Le Loi");
        activity.findViewById(R.id.layout_province).performClick();
        // The province comes from a property list named "Ha Noi". The district and ward lists are
        // then filled for that province.
        ICareMemberWizardStepsTest.pickProperty(activity, "Ha Noi");
        // District index 1 and ward index 0 give Hoan Kiem and Hang Bac in the lists the backend
        // returns.
        ICareMemberWizardStepsTest.pickFromList(activity.findViewById(R.id.layout_district), 1);
        ICareMemberWizardStepsTest.pickFromList(activity.findViewById(R.id.layout_ward), 0);
        activity.findViewById(R.id.btn_confirm).performClick();

        // Confirming with a complete address finishes the screen with a NewAddress under
        // "Address".
        assertTrue(activity.isFinishing());
        NewAddress address = (NewAddress) shadowOf(activity).getResultIntent().getSerializableExtra("Address");
        assertEquals("Le Loi", address.getStreet());
        // The city, district and ward names sit in the address's extra data, not in plain fields.
        assertEquals("Ha Noi", address.getExtraData().getCity().getName());
        assertEquals("Hoan Kiem", address.getExtraData().getDistrict().getName());
        assertEquals("Hang Bac", address.getExtraData().getWard().getName());
        LocalBackend.idleFor(300);
    }

    /**
     * The address editor as the term-loan form's address step opens it for the signed-in member
     * (the "icare" funding source's lists).
     */
    private static NewFullAddressActivity openTermLoanAddress() {
        // An empty profile adds no fields to the member record.
        ICareMemberPickersTest.signedInMember("{}");
        // "FundingSource" set to "icare" selects which lists the province, district and ward
        // pickers load.
        Intent intent = new Intent(MOVIMemberApp.getInstance(), NewFullAddressActivity.class)
                .putExtra("FundingSource", "icare").putExtra("Title", "Permanent address");
        return ICareMemberPickersTest.start(NewFullAddressActivity.class, intent);
    }

    /** icaremember-15: an onboarding address field filled from the master lists. */
    @Test
    public void chooseOnboardingAddressFromMasterLists() {
        ICareMemberPickersTest.signedInMember("{}");
        // "FieldKey" is handed back unchanged in the result, so the caller knows which address
        // field was filled.
        Intent intent = new Intent(MOVIMemberApp.getInstance(), ChooseAddressActivity.class)
                .putExtra("Title", "Current address").putExtra("FieldKey", "currentAddress");
        ChooseAddressActivity activity = ICareMemberPickersTest.start(ChooseAddressActivity.class, intent);
        // The screen has its master list of cities before the user taps the province.
        LocalBackend.waitUntil(() -> !DatabaseService.getInstance().getListMasterDataCity().isEmpty());
        ((EditText) activity.findViewById(R.id.edit_street)).setText("45 Hai Ba Trung");
        // The province is tapped only after the master city list is non-empty, since the picker is
        // filled from it.
        activity.findViewById(R.id.layout_province).performClick();
        ICareMemberWizardStepsTest.pickProperty(activity, "Ho Chi Minh");
        // District index 0 and ward index 2 give District 1 and Da Kao.
        ICareMemberWizardStepsTest.pickFromList(activity.findViewById(R.id.layout_district), 0);
        ICareMemberWizardStepsTest.pickFromList(activity.findViewById(R.id.layout_ward), 2);
        activity.findViewById(R.id.btn_continue).performClick();

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        // This screen returns an Address with plain string fields, unlike the NewAddress of the
        // term-loan editor.
        Address address = (Address) result.getSerializableExtra("Address");
        assertEquals("currentAddress", result.getStringExtra("FieldKey"));
        assertEquals("45 Hai Ba Trung", address.getStreet());
        assertEquals("Ho Chi Minh", address.getCity());
        assertEquals("District 1", address.getDistrict());
        assertEquals("Da Kao", address.getWard());
        LocalBackend.idleFor(300);
    }

    @Test
    public void oldWizardRefusesEmptyName() {
        NewICareMemberActivity wizard = openOldWizard();
        oldContinue(wizard);
        oldStep(wizard, NewMemberFragment.class);
        EditText name = oldPage(wizard).findViewById(R.id.edit_name);
        // A single space counts as empty, so the name is checked after trimming.
        name.setText(" ");
        oldContinue(wizard);

        // The wizard stays on the name step, and the field shows the empty-name error.
        assertTrue(wizard.getCurrentFragment() instanceof NewMemberFragment);
        assertEquals(wizard.getString(R.string.error_empty_name), name.getError().toString());
        LocalBackend.idleFor(300);
    }

    @Test
    public void newMemberWithTakenPhoneIsRefusedAfterOtp() throws IOException {
        // The shared helper brings a "garment" wizard to its documents step, and a contact time is
        // then picked.
        ActivityController<NewICareMemberNewActivity> wizard = ICareMemberWizardStepsTest.openDocumentsStep("garment");
        // The phone checked on the first step is still free at this point.
        ICareMemberWizardStepsTest.pickContactTime(wizard);
        // The phone was free when the first step checked it; another member takes it before the submit.
        EkycCalls.current().saveICareMember(7001, 777, JsonParser.parseString(
                "{\"id\": 4400, \"social_id\": \"079100000999\", \"phone\": \"0912345678\"}").getAsJsonObject());
        ICareMemberWizardStepsTest.clickContinue(wizard);
        ICareMemberWizardStepsTest.confirmSmsCode(wizard);
        // The main looper is idled 300 ms first, so the submit that follows the code runs before
        // the backend wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        LocalBackend.idleFor(1000);

        // The refused submit leaves the wizard on the documents step with no created member.
        assertTrue(wizard.get().getCurrentFragment() instanceof UploadDocumentsFragment);
        assertEquals(null, wizard.get().getICareMember());
        LocalBackend.idleFor(300);
    }

    @Test
    public void addressWithoutWardIsRefused() {
        // No house number is typed here, and no ward is picked below.
        NewFullAddressActivity activity = openTermLoanAddress();
        ((EditText) activity.findViewById(R.id.edit_address_street)).setText("Le Loi");
        activity.findViewById(R.id.layout_province).performClick();
        ICareMemberWizardStepsTest.pickProperty(activity, "Ha Noi");
        ICareMemberWizardStepsTest.pickFromList(activity.findViewById(R.id.layout_district), 0);
        activity.findViewById(R.id.btn_confirm).performClick();

        // Confirming without a ward leaves the screen open rather than finishing it.
        assertFalse(activity.isFinishing());
        LocalBackend.idleFor(300);
    }
}
