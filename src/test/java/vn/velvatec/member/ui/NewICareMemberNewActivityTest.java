/*
 * Tests for the newer registration wizard and the drafts it writes to the Firestore collection
 * iCareMemberDraft. drafts() finds documents by full_name. Some tests leave a draft by destroying
 * a first wizard, reopen it with continueDraft (which accepts the capture sign-up's "incomplete
 * form" prompt and opens the wizard that prompt started), and then check the same document id is
 * updated or marked done. Others recreate the activity mid-step or mid-send, or set BackendServer
 * maintenance to 503 at a chosen moment and back to 0 later. setUp runs each test with no camera
 * on the device.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.b2b.ContactTime;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.b2b.http.RegistrationFormBody;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.icaremembernew.EmployeeInformationFragment;
import vn.velvatec.member.fragments.icaremembernew.GeneralInformationFragment;
import vn.velvatec.member.fragments.icaremembernew.NewAddressFragment;
import vn.velvatec.member.fragments.icaremembernew.ReferenceContactFragment;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.EkycCalls;

/** icaremember-3, -6: the newer registration wizard and the draft it leaves in Firestore. */
@RunWith(RobolectricTestRunner.class)
public class NewICareMemberNewActivityTest {

    /**
     * Runs before every test, so no test here has a camera.
     */
    @Before
    public void setUp() {
        EkycPhotoTest.noCameraOnDevice();
    }

    /**
     * Reads getResult() on the query right away, so callers idle the backend before calling it;
     * size checks depend on each test using a name no other draft has.
     */
    private static List<DocumentSnapshot> drafts(String fullName) {
        return FirebaseFirestore.getInstance().collection("iCareMemberDraft").whereEqualTo("full_name", fullName)
                .get().getResult().getDocuments();
    }

    private static ActivityController<NewICareMemberNewActivity> open(Intent intent) {
        ActivityController<NewICareMemberNewActivity> controller = Robolectric.buildActivity(NewICareMemberNewActivity.class, intent).setup();
        // Waits until the first fragment and its view exist, so callers can find views on it at
        // once.
        LocalBackend.waitUntil(() -> controller.get().getCurrentFragment() != null && controller.get().getCurrentFragment().getView() != null);
        return controller;
    }

    private static void typeName(NewICareMemberNewActivity activity, String name) {
        ((EditText) activity.getCurrentFragment().getView().findViewById(R.id.edit_name)).setText(name);
    }

    /** A visitor signs up (the capture sign-up opens the wizard), changes their name and leaves. */
    @Test
    public void startRegistrationTypeNameAndLeaveKeepsDraft() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = ICareMemberWizardStepsTest.openWizardForSignUp();
        assertTrue(wizard.get().getCurrentFragment() instanceof GeneralInformationFragment);
        typeName(wizard.get(), "Nguyen Van Draft");
        // Destroying the wizard is the step that writes the draft; the idle gives the write time
        // to land before the query.
        wizard.pause().stop().destroy();
        LocalBackend.idleFor(100);

        List<DocumentSnapshot> saved = drafts("Nguyen Van Draft");
        // Exactly one document: leaving the wizard once adds a single draft.
        assertEquals(1, saved.size());
        assertEquals("pending", saved.get(0).getData().get("status"));
        assertEquals("ICM", saved.get(0).getData().get("created_by_user_role"));
        // The store picked on the sign-up.
        assertEquals(2L, ((Number) saved.get(0).getData().get("store_id")).longValue());
    }

    /** The screen turns on the second step: the wizard stays on it, with its title, and goes on to the third. */
    @Test
    public void turningTheScreenOnTheSecondStepKeepsTheWizardThere() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = ICareMemberWizardStepsTest.openWizardForSignUp();
        ICareMemberWizardStepsTest.clickContinue(wizard);
        ICareMemberWizardStepsTest.onStep(wizard, EmployeeInformationFragment.class);
        // Rebuilds the activity as a rotation would; the controller's get() then returns the new
        // instance.
        wizard.recreate();
        LocalBackend.idleFor(300);
        assertTrue(wizard.get().getCurrentFragment() instanceof EmployeeInformationFragment);
        // The title is checked too, since the rebuilt activity must set it again for the restored
        // step.
        assertEquals(wizard.get().getString(R.string.employment_information), wizard.get().getTitle().toString());
        ICareMemberWizardStepsTest.fillEmployment(wizard, "garment", 0);
        ICareMemberWizardStepsTest.clickContinue(wizard);
        ICareMemberWizardStepsTest.onStep(wizard, NewAddressFragment.class);
    }

    /**
     * The visitor comes back to the capture sign-up: it offers the draft this device left, and
     * "Yes" opens the wizard on it.
     */
    private static ActivityController<NewICareMemberNewActivity> continueDraft() {
        // signUp(false) opens the capture sign-up, which offers the draft this device left.
        NewCaptureLoginActivity capture = ICareMemberWizardStepsTest.signUp(false);
        LocalBackend.waitUntil(() -> Screens.dialogShown("You have an incomplete form."));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // opened returns the Intent the capture screen started for the wizard after "Yes"; open
        // builds it and waits for its first view.
        return open(ICareMemberPickersTest.opened(capture, NewICareMemberNewActivity.class));
    }

    /** The draft reopened from the capture sign-up's "incomplete form" prompt. */
    @Test
    public void reopeningDraftUpdatesItInsteadOfAddingAnother() throws IOException {
        ActivityController<NewICareMemberNewActivity> first = ICareMemberWizardStepsTest.openWizardForSignUp();
        typeName(first.get(), "Le Thi Nhap");
        first.pause().stop().destroy();
        LocalBackend.idleFor(100);
        // The id is kept so that, after editing, the test can prove the same document changed.
        String draftId = drafts("Le Thi Nhap").get(0).getId();

        ActivityController<NewICareMemberNewActivity> second = continueDraft();
        typeName(second.get(), "Le Thi Nhap Hai");
        second.pause().stop().destroy();
        LocalBackend.idleFor(100);

        // Zero drafts under the old name plus one under the new name with the old id means the
        // draft was updated, not added.
        assertEquals(0, drafts("Le Thi Nhap").size());
        List<DocumentSnapshot> updated = drafts("Le Thi Nhap Hai");
        assertEquals(1, updated.size());
        assertEquals(draftId, updated.get(0).getId());
    }

    /** A draft left after its address is continued while the servers are down: going back from the address step keeps its district and ward. */
    @Test
    public void continuedDraftKeepsItsAddressWhileTheServersAreDown() throws IOException {
        // The first wizard is taken past the address step to ReferenceContactFragment, so its
        // draft includes the address.
        ActivityController<NewICareMemberNewActivity> first = ICareMemberWizardStepsTest.openWizardForSignUp();
        ICareMemberWizardStepsTest.clickContinue(first);
        ICareMemberWizardStepsTest.fillEmployment(first, "garment", 0);
        ICareMemberWizardStepsTest.clickContinue(first);
        ICareMemberWizardStepsTest.fillAddress(first);
        ICareMemberWizardStepsTest.clickContinue(first);
        ICareMemberWizardStepsTest.onStep(first, ReferenceContactFragment.class);
        first.pause().stop().destroy();
        LocalBackend.idleFor(100);

        ActivityController<NewICareMemberNewActivity> wizard = continueDraft();
        ICareMemberWizardStepsTest.clickContinue(wizard);
        ICareMemberWizardStepsTest.fillEmployment(wizard, "garment", 0);
        // The servers go down as the address step opens.
        wizard.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentAttached(FragmentManager fm, Fragment f, Context context) {
                if (f instanceof NewAddressFragment) BackendServer.setMaintenance(503);
            }
        }, false);
        ICareMemberWizardStepsTest.clickContinue(wizard);
        ICareMemberWizardStepsTest.onStep(wizard, NewAddressFragment.class);
        LocalBackend.idleFor(300);
        // Going back from the address step while the servers are down; the assertions check the
        // body still holds the district and ward the first wizard saved.
        wizard.get().onBackPressed();

        assertEquals("District 1", wizard.get().getICareMemberBody().getPermanentAddress().getDistrict());
        assertEquals("Ben Thanh", wizard.get().getICareMemberBody().getPermanentAddress().getWard());
    }

    /** A visitor leaves the wizard, comes back to the capture sign-up, continues the draft and registers: the draft is done. */
    @Test
    public void continuedDraftIsDoneOnceSubmitted() throws IOException {
        ActivityController<NewICareMemberNewActivity> first = ICareMemberWizardStepsTest.openWizardForSignUp();
        // No name is typed here; the draft carries the name the wizard opened with, which the next
        // lines look up.
        first.pause().stop().destroy();
        LocalBackend.idleFor(100);
        String draftId = drafts("TRAN THI MAI").get(0).getId();

        ActivityController<NewICareMemberNewActivity> wizard = continueDraft();
        // The reopened wizard's body holds the draft's name, which shows the draft was loaded.
        assertEquals("TRAN THI MAI", wizard.get().getICareMemberBody().getFullName());
        ICareMemberWizardStepsTest.passStepsBeforeSelfie(wizard, "garment");
        ICareMemberWizardStepsTest.passSelfie(wizard);
        ICareMemberWizardStepsTest.sendForm(wizard);

        List<DocumentSnapshot> done = drafts("TRAN THI MAI");
        assertEquals(1, done.size());
        // Same id as the draft left earlier: submitting closes that draft rather than adding one.
        assertEquals(draftId, done.get(0).getId());
        assertEquals("done", done.get(0).getData().get("status"));
        LocalBackend.idleFor(500);
    }

    /** The screen turns while the form is being sent: its answer, reaching the screen that is gone, does not crash the app. */
    @Test
    public void turningTheScreenWhileTheFormIsSentDoesNotCrash() throws IOException {
        ActivityController<NewICareMemberNewActivity> wizard = ICareMemberWizardStepsTest.openDocumentsStep("garment");
        ICareMemberWizardStepsTest.pickContactTime(wizard);
        ICareMemberWizardStepsTest.clickContinue(wizard);
        ICareMemberWizardStepsTest.confirmSmsCode(wizard);
        // The documents step sends the form a moment later; the screen turns before the answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Recreates inside uncaughtWhile, which returns any uncaught throwable seen within 1000
        // ms; String.valueOf puts it in the failure message.
        Throwable crash = LocalBackend.uncaughtWhile(wizard::recreate, 1000);
        assertNull(String.valueOf(crash), crash);
    }

    /**
     * A member whose registration form waits for review opens it from the dashboard, and the
     * servers go down before the form is loaded: Retry, once they are back, loads the form.
     */
    @Test
    public void formThatFailedToLoadIsLoadedOnRetry() throws InterruptedException {
        Intent main = ICareMemberPickersTest.signInMember("{\"full_name\": \"Tran Thi Mai\", \"job_title\": \"Worker\"}");
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        // Builds a body from the member's current record, changes the job title and contact time,
        // and sends it as a registration form, so a form differing from the record exists to be
        // loaded.
        ICareMemberBody sent = new ICareMemberBody(Constants.GSON.fromJson(EkycCalls.current().iCareMember(user.getOrganizationId(), user.getId()), ICareMember.class));
        sent.setJobTitle("Team leader");
        sent.setConvenientContactTime(new ContactTime("08:00", "12:00", new ArrayList<>(List.of(2))));
        LocalBackend.awaitValue(ApiService.getB2BApi().createRegistrationForm(new RegistrationFormBody(sent, true)));
        MainActivity shell = ICareMemberPickersTest.openShell(main);
        TextView button = shell.findViewById(R.id.btn_registration_form);
        // Waits until the dashboard button is shown and reads "view", the state in which it offers
        // the form.
        LocalBackend.waitUntil(() -> button.isShown() && shell.getString(R.string.view).contentEquals(button.getText()));
        button.performClick();
        LocalBackend.waitUntil(() -> Screens.dialogShown(shell.getString(R.string.view_messages)));
        ICareMemberPickersTest.pickFromDialog(0);
        Intent intent = ICareMemberPickersTest.opened(shell, NewICareMemberNewActivity.class);
        // Only create() is run, so the servers can be taken down between create and the rest of
        // the lifecycle.
        ActivityController<NewICareMemberNewActivity> wizard = Robolectric.buildActivity(NewICareMemberNewActivity.class, intent).create();
        // The member's record has come back; the servers go down before the form is asked for.
        Thread.sleep(500);
        BackendServer.setMaintenance(503);
        // The remaining lifecycle steps setup() would run, now against 503 answers.
        wizard.start().postCreate(null).resume().visible();
        LocalBackend.waitUntil(() -> wizard.get().findViewById(R.id.btn_error).isShown());
        // Servers are back before Retry, so the retried load can succeed.
        BackendServer.setMaintenance(0);
        wizard.get().findViewById(R.id.btn_error).performClick();
        ICareMemberWizardStepsTest.onStep(wizard, GeneralInformationFragment.class);

        // "Team leader" comes from the sent form, not "Worker" from the member record, so it shows
        // the form itself was loaded on retry.
        assertEquals("Team leader", wizard.get().getICareMemberBody().getJobTitle());
    }
}
