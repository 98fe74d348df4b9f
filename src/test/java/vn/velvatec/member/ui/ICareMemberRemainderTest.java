package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.widget.CheckBox;
import androidx.appcompat.app.ActionBar;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import org.robolectric.android.controller.ActivityController;
import vn.velvatec.core.models.b2b.http.UploadBody;
import vn.velvatec.member.dialogs.InformationViewerDialog;
import vn.velvatec.stubs.backend.ICareMemberCalls;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;
import android.widget.TextView;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.core.models.magento.Store;
import vn.velvatec.member.fragments.icaremember.IdentityInformationFragment;
import vn.velvatec.member.fragments.icaremember.NewMemberFragment;
import vn.velvatec.member.fragments.icaremember.NewMemberPreviewFragment;
import vn.velvatec.member.fragments.icaremember.RequiredInfoFragment;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.stubs.backend.EkycCalls;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.core.adapters.LoadMoreRecyclerAdapter;
import vn.velvatec.core.models.b2b.ContactTime;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.member.fragments.icaremember.AttachmentFragment;
import vn.velvatec.core.models.b2b.Address;
import vn.velvatec.core.models.b2b.NewAddress;
import vn.velvatec.member.models.PickTime;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.http.UpdateICareMemberFormBody;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.utils.Constants;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.icaremembernew.CongratulationFragment;
import vn.velvatec.member.fragments.icaremembernew.EmployeeInformationFragment;
import vn.velvatec.member.fragments.icaremembernew.UploadDocumentsFragment;
import vn.velvatec.member.models.UserModel;

/**
 * icaremember-3, -6: the newer wizard, gone through step by step, creates the member once the OTP
 * is confirmed and marks its draft done;
 * icaremember-10: the comment threads of an information form, a loan form and a B2B request.
 */
@RunWith(RobolectricTestRunner.class)
public class ICareMemberRemainderTest {
    private static final long ICM_ID = 3301;

    private UserModel user;

    @Before
    public void setUp() {
        ICareMemberPickersTest.loadClientParams();
        user = ICareMemberPickersTest.signIn();
        EkycPhotoTest.noCameraOnDevice();
    }

    /** The drafts in Firestore, by their ids. */
    private static java.util.Map<String, Object> draft(String draftId) {
        for (DocumentSnapshot document : FirebaseFirestore.getInstance().collection("iCareMemberDraft").get().getResult().getDocuments()) {
            if (document.getId().equals(draftId)) {
                return document.getData();
            }
        }
        return null;
    }

    /**
     * A Grab driver who left the wizard earlier reopens the draft (as NewCaptureLoginActivity
     * does), goes through every step and becomes a member once the SMS code is confirmed.
     */
    @Test
    public void grabDriverRegistersThroughEveryStep() throws IOException {
        ActivityController<NewICareMemberNewActivity> first = ICareMemberWizardStepsTest.openWizardForNewcomer();
        ((EditText) ICareMemberWizardStepsTest.page(first).findViewById(R.id.edit_name)).setText("Tran Thi Mai");
        first.pause().stop().destroy();
        LocalBackend.idleFor(100);
        String draftId = FirebaseFirestore.getInstance().collection("iCareMemberDraft").whereEqualTo("full_name", "Tran Thi Mai")
                .get().getResult().getDocuments().get(0).getId();

        ActivityController<NewICareMemberNewActivity> wizard = ICareMemberWizardStepsTest.openWizard(
                new Intent(MOVIMemberApp.getInstance(), NewICareMemberNewActivity.class).putExtra("DraftId", draftId));
        ICareMemberWizardStepsTest.passStepsBeforeSelfie(wizard, "grab");
        ICareMemberWizardStepsTest.passSelfie(wizard);
        ICareMemberWizardStepsTest.attachPhoto(wizard, R.id.rv_labor_contract_form_photo, Color.rgb(250, 250, 200));
        ICareMemberWizardStepsTest.attachPhoto(wizard, R.id.rv_payslip_photo, Color.rgb(200, 250, 250));
        ICareMemberWizardStepsTest.pickContactTime(wizard);
        ICareMemberWizardStepsTest.clickContinue(wizard);
        // Grab's terms are accepted before the SMS code is sent.
        LocalBackend.waitUntil(() -> wizard.get().getSupportFragmentManager().findFragmentByTag("dialog") instanceof InformationViewerDialog);
        android.app.Dialog terms = ((InformationViewerDialog) wizard.get().getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        ((CheckBox) terms.findViewById(R.id.cb_agree_terms_and_conditions)).setChecked(true);
        terms.findViewById(R.id.btn_continue).performClick();
        ICareMemberWizardStepsTest.confirmSmsCode(wizard);
        // The documents step submits a moment later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ICareMemberWizardStepsTest.onStep(wizard, CongratulationFragment.class);
        assertEquals(0, wizard.get().getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        ICareMember created = wizard.get().getICareMember();
        ICareMember stored = LocalBackend.awaitValue(ApiService.getB2BApi().getICareMember(7154689, created.getCustomerId())).getData();
        assertEquals("TRAN THI MAI", stored.getFullName());
        assertEquals(2, stored.getContacts().size());
        assertEquals("Nguyen Van Hai", stored.getContacts().get(0).getName());
        assertEquals("12 Le Loi", stored.getAddresses().get(0).getStreet());
        assertEquals(2, stored.getStoreId());
        // The member's thread is told, the ID card's sides keep their order, the draft is done.
        LocalBackend.waitUntil(() -> LocalBackend.awaitValue(ApiService.getB2BApi().getListComment(created.getId(), null, null)).getTotal() == 1);
        List<Integer> sides = new ArrayList<>();
        for (UploadBody image : wizard.get().getICareMemberBody().getImages()) {
            if ("SOCIAL_ID".equals(image.getExtraData().get(0).getDocumentType())) {
                LocalBackend.waitUntil(() -> Integer.valueOf(image.getPosition()).equals(ICareMemberCalls.documentPosition(image.getId())));
                sides.add(image.getPosition());
            }
        }
        assertEquals(List.of(0, 1), sides);
        LocalBackend.waitUntil(() -> "done".equals(draft(draftId).get("status")));
        ICareMemberWizardStepsTest.page(wizard).findViewById(R.id.read_btn).performClick();

        assertTrue(wizard.get().isFinishing());
        assertEquals(created.getId(), ((ICareMember) shadowOf(wizard.get()).getResultIntent().getSerializableExtra("ICareMember")).getId());
        LocalBackend.idleFor(500);
    }

    private static int rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        return list.getAdapter() == null ? -1 : ((LoadMoreRecyclerAdapter<?>) list.getAdapter()).getCount();
    }

    private static void send(Activity activity, String message) {
        ((EditText) activity.findViewById(R.id.edit_message)).setText(message);
        activity.findViewById(R.id.btn_send).performClick();
    }

    @Test
    public void commentOnUpdateInformationForm() {
        ICareMember member = Constants.GSON.fromJson("{\"id\": 3301, \"customer_id\": 501, \"organization_id\": 7001,"
                + " \"full_name\": \"Tran Thi Mai\", \"phone\": \"0901234567\", \"social_id\": \"079190000123\"}", ICareMember.class);
        UpdateICareMemberFormBody body = new UpdateICareMemberFormBody(member);
        body.setCreatedBy(user.getId());
        long formId = LocalBackend.awaitValue(ApiService.getB2BApi().createUpdateInformationForm(body)).getData().getId();
        // The back office sends the form back with a question.
        ICareMemberCalls.decideInformationForm(formId, "awaiting_more_info", "Which district is the new address in?");
        Intent intent = new Intent(MOVIMemberApp.getInstance(), CommentInformationFormActivity.class)
                .putExtra("ICareMemberId", ICM_ID).putExtra("FullName", user.getFullName()).putExtra("InformationFormId", formId);
        CommentInformationFormActivity activity = Robolectric.buildActivity(CommentInformationFormActivity.class, intent).setup().get();
        LocalBackend.waitUntil(() -> rows(activity) == 1);
        send(activity, "My new address is in District 1");
        LocalBackend.waitUntil(() -> rows(activity) == 2);

        // The back office's question shows as the staff's, the answer as the member's.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        View question = ICareMemberPickersTest.row(list, 0);
        assertEquals("Which district is the new address in?", ((TextView) question.findViewById(R.id.tv_message)).getText().toString());
        assertEquals(1, list.getChildViewHolder(question).getItemViewType());
        assertEquals(2, list.getChildViewHolder(ICareMemberPickersTest.row(list, 1)).getItemViewType());
        assertEquals(2, LocalBackend.awaitValue(ApiService.getB2BApi().getListCommentInformationForm(ICM_ID, null, null)).getTotal());
        LocalBackend.idleFor(300);
    }

    @Test
    public void commentOnLoanForm() {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), CommentLoanFormActivity.class)
                .putExtra("ICareMemberId", ICM_ID).putExtra("FullName", user.getFullName()).putExtra("LoanApplicationFormId", 88L);
        CommentLoanFormActivity activity = Robolectric.buildActivity(CommentLoanFormActivity.class, intent).setup().get();
        LocalBackend.waitUntil(() -> rows(activity) == 0);
        send(activity, "Please call me after 5 pm");
        LocalBackend.waitUntil(() -> rows(activity) == 1);

        CommentLoanFormActivity reopened = Robolectric.buildActivity(CommentLoanFormActivity.class, intent).setup().get();
        LocalBackend.waitUntil(() -> rows(reopened) == 1);
        LocalBackend.idleFor(300);
    }

    @Test
    public void commentOnChangeAddressRequest() {
        JsonObject ticket = JsonParser.parseString("{\"associateId\": 3301, \"type\": \"CHANGE_ADDRESS\", \"name\": \"Change address\","
                + " \"requesterId\": 501}").getAsJsonObject();
        long ticketId = LocalBackend.awaitValue(ApiService.getB2BApi().createChangeAddressRequest(ticket)).getData().getId();
        Intent intent = new Intent(MOVIMemberApp.getInstance(), CommentB2BRequestActivity.class)
                .putExtra("TicketId", ticketId).putExtra("FullName", user.getFullName());
        CommentB2BRequestActivity activity = Robolectric.buildActivity(CommentB2BRequestActivity.class, intent).setup().get();
        LocalBackend.waitUntil(() -> rows(activity) == 0);
        send(activity, "The ward name is Ben Thanh");
        LocalBackend.waitUntil(() -> rows(activity) == 1);

        CommentB2BRequestActivity reopened = Robolectric.buildActivity(CommentB2BRequestActivity.class, intent).setup().get();
        LocalBackend.waitUntil(() -> rows(reopened) == 1);
        LocalBackend.idleFor(300);
    }
    /** The old wizard as the dashboard opens it for a member without a registration form. */
    private static NewICareMemberActivity openOldWizard() {
        // The websites and stores are cached as after the sign-in screens.
        LocalBackend.<List<Website>>awaitSuccess(callback -> MagentoService.getInstance().getListWebsite(callback));
        LocalBackend.<List<Store>>awaitSuccess(callback -> MagentoService.getInstance().getListStore(callback));
        String json = "{\"id\": 3301, \"customer_id\": 501, \"organization_id\": 7001, \"full_name\": \"Tran Thi Mai\","
                + " \"phone\": \"0901234567\", \"social_id\": \"079190000123\", \"birth_date\": \"1990-05-10\", \"gender\": 2,"
                + " \"is_i_care_form_approved\": 0, \"is_active\": 1}";
        EkycCalls.current().saveICareMember(7001, 501, JsonParser.parseString(json).getAsJsonObject());
        Intent intent = new Intent(MOVIMemberApp.getInstance(), NewICareMemberActivity.class)
                .putExtra("ICareMember", Constants.GSON.fromJson(json, ICareMember.class));
        NewICareMemberActivity wizard = Robolectric.buildActivity(NewICareMemberActivity.class, intent).setup().get();
        LocalBackend.waitUntil(() -> wizard.getCurrentFragment() instanceof RequiredInfoFragment && wizard.getCurrentFragment().getView() != null);
        return wizard;
    }

    @Test
    public void fillOldWizardStepsAndSubmitRegistrationForm() {
        NewICareMemberActivity wizard = openOldWizard();
        View page = wizard.getCurrentFragment().getView();
        // The member's store and company are filled in from the user and the organization.
        assertTrue(((TextView) page.findViewById(R.id.tv_store)).getText().length() > 0);
        assertEquals("Velvatec Garment Co.", ((TextView) page.findViewById(R.id.tv_company)).getText().toString());
        page.findViewById(R.id.btn_continue).performClick();
        LocalBackend.waitUntil(() -> wizard.getCurrentFragment() instanceof NewMemberFragment && wizard.getCurrentFragment().getView() != null);
        ((EditText) wizard.getCurrentFragment().getView().findViewById(R.id.edit_name)).setText("Tran Thi Mai Anh");
        wizard.getCurrentFragment().getView().findViewById(R.id.btn_continue).performClick();
        LocalBackend.waitUntil(() -> wizard.getCurrentFragment() instanceof IdentityInformationFragment);
        for (int step = 0; step < 8 && !(wizard.getCurrentFragment() instanceof NewMemberPreviewFragment); step++) {
            wizard.nextFragment();
            shadowOf(Looper.getMainLooper()).idle();
        }
        LocalBackend.waitUntil(() -> wizard.getCurrentFragment() instanceof NewMemberPreviewFragment && wizard.getCurrentFragment().getView() != null);
        wizard.getCurrentFragment().getView().findViewById(R.id.btn_continue).performClick();
        LocalBackend.waitUntil(wizard::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());
        ICareMember stored = LocalBackend.awaitValue(ApiService.getB2BApi().getICareMember(7001, 501)).getData();
        assertEquals(1, stored.getICareFormApproved());
        assertTrue(stored.getICareRegistrationFormId() > 0);
        assertEquals("Tran Thi Mai Anh", LocalBackend.awaitValue(ApiService.getB2BApi().getRegistrationForm(3301)).getData().getFullName());
        // The "submitted" comment is posted on the member's thread.
        LocalBackend.waitUntil(() -> LocalBackend.awaitValue(ApiService.getB2BApi().getListComment(3301, null, null)).getTotal() == 1);
        LocalBackend.idleFor(500);
    }
    /** icaremember-17: the member picks their preferred talk hours from the settings. */
    @Test
    public void pickPreferredTalkTimes() {
        UserModel.Preference talkTime = user.getPreferences(MOVIMemberApp.getInstance()).get(0);
        Intent intent = new Intent(MOVIMemberApp.getInstance(), PickTimeActivity.class).putExtra("Preference", talkTime);
        PickTimeActivity activity = Robolectric.buildActivity(PickTimeActivity.class, intent).setup().get();
        RecyclerView slots = activity.findViewById(R.id.recycler_view);
        ICareMemberPickersTest.row(slots, 10).performClick();
        ICareMemberPickersTest.row(slots, 0).performClick();
        ICareMemberPickersTest.row(slots, 3).performClick();
        activity.findViewById(R.id.btn_confirm).performClick();

        assertTrue(activity.isFinishing());
        UserModel.Preference picked = (UserModel.Preference) shadowOf(activity).getResultIntent().getSerializableExtra("Preference");
        assertEquals(2, picked.getTimes().size());
        assertEquals(11, picked.getTimes().get(0).getFrom());
        assertEquals(18, picked.getTimes().get(1).getFrom());
        List<PickTime> kept = PreferenceService.getInstance(activity).getUser().getPreferences(activity).get(0).getTimes();
        assertEquals(2, kept.size());
    }

    /** icaremember-15: the term-loan form's permanent address from the funding source's lists. */
    @Test
    public void enterPermanentAddressFromProvinceDistrictAndWardLists() {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), NewFullAddressActivity.class)
                .putExtra("FundingSource", "icare").putExtra("Title", "Permanent address");
        NewFullAddressActivity activity = Robolectric.buildActivity(NewFullAddressActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.edit_address_number)).setText("12");
        ((EditText) activity.findViewById(R.id.edit_address_street)).setText("Le Loi");
        activity.findViewById(R.id.layout_province).performClick();
        activity.onActivityResult(24, Activity.RESULT_OK, ICareMemberWizardStepsTest.pickedProperty(activity, "Ha Noi"));
        ICareMemberWizardStepsTest.pickFromList(activity.findViewById(R.id.layout_district), 1);
        ICareMemberWizardStepsTest.pickFromList(activity.findViewById(R.id.layout_ward), 0);
        activity.findViewById(R.id.btn_confirm).performClick();

        assertTrue(activity.isFinishing());
        NewAddress address = (NewAddress) shadowOf(activity).getResultIntent().getSerializableExtra("Address");
        assertEquals("Le Loi", address.getStreet());
        assertEquals("Ha Noi", address.getExtraData().getCity().getName());
        assertEquals("Hoan Kiem", address.getExtraData().getDistrict().getName());
        assertEquals("Hang Bac", address.getExtraData().getWard().getName());
        LocalBackend.idleFor(300);
    }

    /** icaremember-15: an onboarding address field filled from the master lists. */
    @Test
    public void chooseOnboardingAddressFromMasterLists() {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), ChooseAddressActivity.class)
                .putExtra("Title", "Current address").putExtra("FieldKey", "currentAddress");
        ChooseAddressActivity activity = Robolectric.buildActivity(ChooseAddressActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.edit_street)).setText("45 Hai Ba Trung");
        activity.findViewById(R.id.layout_province).performClick();
        activity.onActivityResult(24, Activity.RESULT_OK, ICareMemberWizardStepsTest.pickedProperty(activity, "Ho Chi Minh"));
        ICareMemberWizardStepsTest.pickFromList(activity.findViewById(R.id.layout_district), 0);
        ICareMemberWizardStepsTest.pickFromList(activity.findViewById(R.id.layout_ward), 2);
        activity.findViewById(R.id.btn_continue).performClick();

        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        Address address = (Address) result.getSerializableExtra("Address");
        assertEquals("currentAddress", result.getStringExtra("FieldKey"));
        assertEquals("45 Hai Ba Trung", address.getStreet());
        assertEquals("Ho Chi Minh", address.getCity());
        assertEquals("District 1", address.getDistrict());
        assertEquals("Da Kao", address.getWard());
        LocalBackend.idleFor(300);
    }
    /** icaremember-2: the ID card photo of the old wizard's attachment step is uploaded on continue. */
    @Test
    public void attachIdCardPhotoInOldWizard() throws IOException {
        NewICareMemberActivity wizard = openOldWizard();
        for (int step = 0; step < 8 && !(wizard.getCurrentFragment() instanceof AttachmentFragment); step++) {
            wizard.nextFragment();
            shadowOf(Looper.getMainLooper()).idle();
        }
        LocalBackend.waitUntil(() -> wizard.getCurrentFragment() instanceof AttachmentFragment && wizard.getCurrentFragment().getView() != null);
        Object idCardStep = wizard.getCurrentFragment();
        File photo = new File(MOVIMemberApp.getInstance().getCacheDir(), "old_id_card.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(photo.getPath());
        wizard.onActivityResult(1000, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photoPaths", paths));
        wizard.getCurrentFragment().getView().findViewById(R.id.btn_continue).performClick();
        LocalBackend.waitUntil(() -> wizard.getCurrentFragment() != idCardStep && wizard.getCurrentFragment() instanceof AttachmentFragment);

        ICareMemberBody body = wizard.getICareMemberBody();
        assertEquals(1, body.getDocuments().size());
        assertTrue(body.getImages().get(0).getAssetUrl().startsWith("http"));
        LocalBackend.idleFor(300);
    }
    @Test
    public void oldWizardRefusesEmptyName() {
        NewICareMemberActivity wizard = openOldWizard();
        wizard.getCurrentFragment().getView().findViewById(R.id.btn_continue).performClick();
        LocalBackend.waitUntil(() -> wizard.getCurrentFragment() instanceof NewMemberFragment && wizard.getCurrentFragment().getView() != null);
        EditText name = wizard.getCurrentFragment().getView().findViewById(R.id.edit_name);
        name.setText(" ");
        wizard.getCurrentFragment().getView().findViewById(R.id.btn_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(wizard.getCurrentFragment() instanceof NewMemberFragment);
        assertEquals(wizard.getString(R.string.error_empty_name), name.getError().toString());
        LocalBackend.idleFor(300);
    }

    @Test
    public void newMemberWithTakenPhoneIsRefusedAfterOtp() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = ICareMemberWizardStepsTest.openDocumentsStep("garment");
        ICareMemberWizardStepsTest.pickContactTime(wizard);
        // The phone was free when the first step checked it; another member takes it before the submit.
        EkycCalls.current().saveICareMember(7001, 777, JsonParser.parseString(
                "{\"id\": 4400, \"social_id\": \"079100000999\", \"phone\": \"0912345678\"}").getAsJsonObject());
        ICareMemberWizardStepsTest.clickContinue(wizard);
        ICareMemberWizardStepsTest.confirmSmsCode(wizard);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        LocalBackend.idleFor(1000);

        assertTrue(wizard.get().getCurrentFragment() instanceof UploadDocumentsFragment);
        assertEquals(null, wizard.get().getICareMember());
        LocalBackend.idleFor(300);
    }

    @Test
    public void addressWithoutWardIsRefused() {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), NewFullAddressActivity.class).putExtra("FundingSource", "icare");
        NewFullAddressActivity activity = Robolectric.buildActivity(NewFullAddressActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.edit_address_street)).setText("Le Loi");
        activity.findViewById(R.id.layout_province).performClick();
        activity.onActivityResult(24, Activity.RESULT_OK, ICareMemberWizardStepsTest.pickedProperty(activity, "Ha Noi"));
        ICareMemberWizardStepsTest.pickFromList(activity.findViewById(R.id.layout_district), 0);
        activity.findViewById(R.id.btn_confirm).performClick();

        assertFalse(activity.isFinishing());
        LocalBackend.idleFor(300);
    }

    @Test
    public void talkTimeWithNoSlotIsNotSaved() {
        UserModel.Preference talkTime = user.getPreferences(MOVIMemberApp.getInstance()).get(0);
        Intent intent = new Intent(MOVIMemberApp.getInstance(), PickTimeActivity.class).putExtra("Preference", talkTime);
        PickTimeActivity activity = Robolectric.buildActivity(PickTimeActivity.class, intent).setup().get();
        ICareMemberPickersTest.row(activity.findViewById(R.id.recycler_view), 0).performClick();
        activity.findViewById(R.id.btn_confirm).performClick();

        assertFalse(activity.isFinishing());
    }
}
