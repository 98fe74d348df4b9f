/*
 * Tests the four-page update-information form for a signed-in member, from the request list
 * through submission, and the list's behaviour around it. Each test signs a member in with a
 * chosen back-office profile JSON, opens UpdateInformationRequestListActivity from the shell, and
 * starts the form from that list through the ICareMemberPickersTest helpers. Pages are advanced by
 * the current fragment's continue button, and the form's back stack count tracks the page, so page
 * one has one entry. The intent the list used to open the form is kept in a shared field, so the
 * form's result can be handed back to the list afterwards. Results are checked both on screen and
 * in what the B2B API returns for the member.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.http.UpdateICareMemberFormBody;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.UpdateInformationFormListFragment;
import vn.velvatec.member.fragments.updateicminfo.UpdateGeneralInformationFragment;
import vn.velvatec.member.fragments.updateicminfo.UpdateNewAddressFragment;
import vn.velvatec.member.fragments.updateicminfo.UpdateUploadDocumentsFragment;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.EkycCalls;
import vn.velvatec.stubs.backend.ICareMemberCalls;

/** icaremember-7: a member edits the four pages of the update-information form and submits it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateICareMemberInformationActivityTest {
    /** What the back office holds on the signed-in member (their approved B2B record). */
    private static final String PROFILE = "{\"full_name\": \"Tran Thi Mai\", \"phone\": \"0901000501\", \"social_id\": \"079190000501\","
            + " \"job_title\": \"Cashier\", \"issuance_place\": \"Ho Chi Minh\"}";
    /** The intent the list opened the form with. */
    private final Intent[] opened = new Intent[1];

    /**
     * Finds the list fragment by type and returns null until both the fragment and its view exist,
     * so callers can poll it while the list is still loading.
     */
    private static RecyclerView formList(UpdateInformationRequestListActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UpdateInformationFormListFragment).findFirst().orElse(null);
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.recycler_view);
    }

    /** The signed-in member opens the update requests from the shell's menu. */
    private static UpdateInformationRequestListActivity openList(MainActivity shell) {
        // Tapping the shell's update-information entry starts the list, which is then built from
        // the intent the shell started.
        shell.findViewById(R.id.layout_update_customer_info).performClick();
        UpdateInformationRequestListActivity list = ICareMemberPickersTest.start(UpdateInformationRequestListActivity.class,
                ICareMemberPickersTest.opened(shell, UpdateInformationRequestListActivity.class));
        // Waits until the list fragment has an adapter, meaning the first load has been handled.
        LocalBackend.waitUntil(() -> formList(list) != null && formList(list).getAdapter() != null);
        return list;
    }

    /** Opens the form from the list's "new request" button, on its first page. */
    private UpdateICareMemberInformationActivity openNewForm(UpdateInformationRequestListActivity list) {
        // The new-request button sits in the list fragment's parent layout rather than in the
        // recycler view itself.
        View newRequest = ((View) formList(list).getParent()).findViewById(R.id.btn_new_request);
        // The button is hidden while a form is pending, so the test waits until it is visible
        // before tapping it.
        LocalBackend.waitUntil(() -> newRequest.getVisibility() == View.VISIBLE);
        newRequest.performClick();
        return openForm(list);
    }

    /** The form the list opened, on its first page. */
    private UpdateICareMemberInformationActivity openForm(UpdateInformationRequestListActivity list) {
        // Records the opening intent, which returnTo needs later to pass the form's result back to
        // the list.
        opened[0] = ICareMemberPickersTest.opened(list, UpdateICareMemberInformationActivity.class);
        UpdateICareMemberInformationActivity activity = ICareMemberPickersTest.start(UpdateICareMemberInformationActivity.class, opened[0]);
        // The form shows its first page as a fragment, and that page is usable only once its view
        // exists.
        LocalBackend.waitUntil(() -> activity.getCurrentFragment() != null && activity.getCurrentFragment().getView() != null);
        return activity;
    }

    /** Continues from the page shown to the next one. */
    private static void next(UpdateICareMemberInformationActivity activity, int page) {
        // Continue validates the page shown and moves on; the page number passed in is the back
        // stack count expected afterwards.
        activity.getCurrentFragment().btnContinue.performClick();
        LocalBackend.waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == page
                && activity.getCurrentFragment().getView() != null);
    }

    /** Goes through the remaining pages, submits, and accepts the success dialog. */
    private static void submitAllPages(UpdateICareMemberInformationActivity activity) {
        // Starts from the first page and reaches the fourth, the last one.
        next(activity, 2);
        next(activity, 3);
        next(activity, 4);
        // Continuing on the last page submits the form, which ends in a success dialog that must
        // be accepted before the form finishes.
        activity.getCurrentFragment().btnContinue.performClick();
        LocalBackend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.waitUntil(activity::isFinishing);
    }

    private static long memberId() {
        // The id of the member loaded in the app, which the B2B queries use to find that member's
        // forms and comments.
        return MOVIMemberApp.getInstance().getICareMember().getId();
    }

    @Test
    public void editJobTitleAndSubmitThenSeeFormListed() {
        UpdateInformationRequestListActivity list = openList(ICareMemberPickersTest.signedInMember(PROFILE));
        UpdateICareMemberInformationActivity activity = openNewForm(list);
        EditText jobTitle = activity.findViewById(R.id.edit_job_title);
        // The form opens prefilled with the profile's job title.
        assertEquals("Cashier", jobTitle.getText().toString());
        jobTitle.setText("Store manager");
        submitAllPages(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Reads the member's forms from the B2B API, which should now hold one form with the new
        // job title.
        List<ICareMember> forms = LocalBackend.awaitValue(ApiService.getB2BApi().getUpdateInformationFormByiCareMemberId(memberId(), null, 1)).getData().getItems();
        assertEquals(1, forms.size());
        assertEquals("Store manager", forms.get(0).getJobTitle());
        // The "submitted" comment is posted on the new form.
        LocalBackend.waitUntil(() -> LocalBackend.awaitValue(ApiService.getB2BApi().getListCommentInformationForm(memberId(), null, null)).getTotal() == 1);

        // Back on the list, the form shows as pending and no second one can be started.
        ICareMemberPickersTest.returnTo(list, opened[0], activity);
        // Polls until the list has one row whose status shows the pending label.
        LocalBackend.waitUntil(() -> {
            View row = formList(list).getAdapter().getItemCount() == 1 ? ICareMemberPickersTest.row(formList(list), 0) : null;
            TextView status = row == null ? null : row.findViewById(R.id.tv_status);
            return status != null && status.getText().toString().contains(list.getString(R.string.pending));
        });
        // Once a form is pending, the new-request button is hidden, so no second request can be
        // started.
        LocalBackend.waitUntil(() -> ((View) formList(list).getParent()).findViewById(R.id.btn_new_request).getVisibility() == View.GONE);
        // Idles briefly so queued work can run before the test ends.
        LocalBackend.idleFor(300);
    }

    @Test
    public void onlyOneSideOfTheIdCardIsRefused() throws IOException {
        UpdateICareMemberInformationActivity activity = openNewForm(openList(ICareMemberPickersTest.signedInMember(PROFILE)));
        next(activity, 2);
        next(activity, 3);
        next(activity, 4);
        // The fourth page is the document upload page, where the ID card photos are taken.
        assertTrue(activity.getCurrentFragment() instanceof UpdateUploadDocumentsFragment);
        // The front of the card is photographed with the camera; the upload starts half a second later.
        ICareMemberPickersTest.row(activity.getCurrentFragment().getView().findViewById(R.id.rv_national_id), 0).performClick();
        // Photographs a plain light-coloured image for the front of the card.
        ICareMemberPickersTest.photograph(activity, Color.rgb(235, 235, 225));
        // Moves the main looper past the half-second delay so that the upload starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // Waits until the form body holds one document, the front side only.
        LocalBackend.waitUntil(() -> activity.getICareMemberBody().getDocuments().size() == 1);
        activity.getCurrentFragment().btnContinue.performClick();
        // Continuing with one side only shows the empty national-ID-photo error dialog.
        LocalBackend.waitUntil(() -> Screens.dialogShown(activity.getString(R.string.error_empty_national_id_photo)));

        assertFalse(activity.isFinishing());
        // The form stays open and the server has no form for this member.
        assertEquals(0, LocalBackend.awaitValue(ApiService.getB2BApi().getUpdateInformationFormByiCareMemberId(memberId(), null, 1)).getData().getTotal());
        LocalBackend.idleFor(300);
    }

    @Test
    public void correctFormTheBackOfficeSentBackThenSeeItPendingAgain() {
        Intent main = ICareMemberPickersTest.signInMember(PROFILE);
        // A form sent in an earlier session, which the back office sent back with a question.
        ICareMember member = Constants.GSON.fromJson(EkycCalls.current().iCareMember(MOVIMemberApp.getInstance().getCurrentUser().getOrganizationId(),
                MOVIMemberApp.getInstance().getCurrentUser().getId()), ICareMember.class);
        UpdateICareMemberFormBody sent = new UpdateICareMemberFormBody(member);
        sent.setCreatedBy(MOVIMemberApp.getInstance().getCurrentUser().getId());
        // Creates the earlier form through the B2B API and keeps its id.
        long formId = LocalBackend.awaitValue(ApiService.getB2BApi().createUpdateInformationForm(sent)).getData().getId();
        // Marks that form as awaiting more information, with a question for the member.
        ICareMemberCalls.decideInformationForm(formId, "awaiting_more_info", "Please give your current job title");

        UpdateInformationRequestListActivity list = openList(ICareMemberPickersTest.openShell(main));
        // The list has to show the one returned form before its row can be tapped.
        LocalBackend.waitUntil(() -> formList(list).getAdapter().getItemCount() == 1);
        ICareMemberPickersTest.row(formList(list), 0).performClick();
        UpdateICareMemberInformationActivity activity = openForm(list);
        // Opening the existing form passes its id in the InformationFormId extra, which the form
        // uses to update it rather than start a new one.
        assertEquals(formId, opened[0].getLongExtra("InformationFormId", 0));
        EditText jobTitle = activity.findViewById(R.id.edit_job_title);
        jobTitle.setText("Store manager");
        submitAllPages(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<ICareMember> forms = LocalBackend.awaitValue(ApiService.getB2BApi().getUpdateInformationFormByiCareMemberId(memberId(), null, 1)).getData().getItems();
        // Still only one form after resubmission, so the form was updated and not duplicated; its
        // state is back to pending.
        assertEquals(1, forms.size());
        assertEquals("pending", forms.get(0).getState());
        assertEquals("Store manager", forms.get(0).getJobTitle());
        // Back on the list, the form shows as pending again.
        ICareMemberPickersTest.returnTo(list, opened[0], activity);
        // The returned form's row shows as pending again.
        LocalBackend.waitUntil(() -> {
            TextView status = ICareMemberPickersTest.row(formList(list), 0).findViewById(R.id.tv_status);
            return status.getText().toString().contains(list.getString(R.string.pending));
        });
        LocalBackend.idleFor(300);
    }

    /** The list is turned with the phone; a request opened from it and left returns to the list. */
    @Test
    public void leavingARequestOpenedFromATurnedListKeepsTheList() {
        MainActivity shell = ICareMemberPickersTest.signedInMember(PROFILE);
        shell.findViewById(R.id.layout_update_customer_info).performClick();
        // The list is built through a controller so it can be recreated, as a rotation would, and
        // track registers it with the picker helpers.
        ActivityController<UpdateInformationRequestListActivity> controller = ICareMemberPickersTest.track(Robolectric.buildActivity(
                UpdateInformationRequestListActivity.class, ICareMemberPickersTest.opened(shell, UpdateInformationRequestListActivity.class)).setup());
        LocalBackend.waitUntil(() -> formList(controller.get()) != null && formList(controller.get()).getAdapter() != null);
        // The recreated activity is a new instance, so every later step uses it and not the
        // controller's earlier activity.
        UpdateInformationRequestListActivity list = ICareMemberPickersTest.track(controller.recreate()).get();
        LocalBackend.waitUntil(() -> formList(list) != null && formList(list).getAdapter() != null);

        UpdateICareMemberInformationActivity activity = openNewForm(list);
        // Leaves the new request without submitting, so the list should still offer a new request.
        activity.onBackPressed();
        ICareMemberPickersTest.returnTo(list, opened[0], activity);
        LocalBackend.idleFor(300);
        // The list must survive the return from the form and keep the new-request button visible.
        assertFalse(list.isFinishing());
        assertEquals(View.VISIBLE, ((View) formList(list).getParent()).findViewById(R.id.btn_new_request).getVisibility());
    }

    /** Android brings the update requests back in a new process, where no member is loaded yet: the app goes home. */
    @Test
    public void requestsReopenedWithoutALoadedMemberGoHome() {
        // Starts the list with a bare intent and no member signed in, as when the process is
        // started fresh.
        UpdateInformationRequestListActivity list = ICareMemberPickersTest.start(UpdateInformationRequestListActivity.class,
                new Intent(MOVIMemberApp.getInstance(), UpdateInformationRequestListActivity.class));
        LocalBackend.idleFor(300);

        // With no member loaded, the list starts MainActivity instead of loading requests.
        assertEquals(MainActivity.class.getName(), Screens.nextStartedClass(list));
    }

    /** The requests could not be loaded when opened; back from a new request, they are listed. */
    @Test
    public void requestsThatFailedToLoadAreListedOnComingBackFromANewRequest() {
        MainActivity shell = ICareMemberPickersTest.signedInMember(PROFILE);
        // Makes the backend answer with HTTP 503 so that loading the requests fails.
        BackendServer.setMaintenance(503);
        shell.findViewById(R.id.layout_update_customer_info).performClick();
        UpdateInformationRequestListActivity list = ICareMemberPickersTest.start(UpdateInformationRequestListActivity.class,
                ICareMemberPickersTest.opened(shell, UpdateInformationRequestListActivity.class));
        // Waits until the list fragment shows its error layout.
        LocalBackend.waitUntil(() -> formList(list) != null
                && ((View) formList(list).getParent()).findViewById(R.id.layout_fragment_error).getVisibility() == View.VISIBLE);
        // Setting maintenance to zero lets later calls succeed again.
        BackendServer.setMaintenance(0);

        // The new-request button still appears after the failed load, so a form can be opened.
        UpdateICareMemberInformationActivity activity = openNewForm(list);
        activity.onBackPressed();
        ICareMemberPickersTest.returnTo(list, opened[0], activity);
        // Coming back from the form reloads the list, which now gets an adapter.
        LocalBackend.waitUntil(() -> formList(list).getAdapter() != null);
        LocalBackend.idleFor(300);
    }

    /** On the address page "same as permanent" is turned on and off and the screen resumes: no current city is sent. */
    @Test
    public void sameAddressTurnedOnAndOffSendsNoCurrentCityAfterAResume() {
        UpdateICareMemberInformationActivity activity = openNewForm(openList(ICareMemberPickersTest.signedInMember(PROFILE)));
        next(activity, 2);
        View page = activity.getCurrentFragment().getView();
        ((EditText) page.findViewById(R.id.edit_permanent_street)).setText("12 Le Loi");
        page.findViewById(R.id.layout_province).performClick();
        ICareMemberWizardStepsTest.pickProperty(activity, "Ho Chi Minh");
        // Picks the first district and the second ward for the permanent address.
        ICareMemberWizardStepsTest.pickFromList(page.findViewById(R.id.layout_district), 0);
        ICareMemberWizardStepsTest.pickFromList(page.findViewById(R.id.layout_ward), 1);
        page.findViewById(R.id.layout_same).performClick();
        // Turns "same as permanent" on and then off again, leaving separate addresses.
        page.findViewById(R.id.layout_same).performClick();
        // Resumes the screen, which must not restore the copied current address.
        ICareMemberPickersTest.resume(activity);
        next(activity, 3);

        assertEquals("Ho Chi Minh", activity.getICareMemberBody().getAddressCity());
        // The permanent city is sent, and the current city is sent as an empty string, not copied
        // from the permanent one.
        assertEquals("", activity.getICareMemberBody().getAddressCityCurrent());
        LocalBackend.idleFor(300);
    }

    /** The contacts page of a member whose first contact has no address on file and the second has one. */
    private UpdateICareMemberInformationActivity openContactsPageWithSecondAddress() {
        // The profile has two contacts; only the second has an address with street, city, district
        // and ward.
        UpdateICareMemberInformationActivity activity = openNewForm(openList(ICareMemberPickersTest.signedInMember(
                "{\"contacts\": [{\"fullName\": \"Nguyen Van Hai\", \"mobilePhone\": \"0987000111\"}, {\"fullName\": \"Le Thi Hoa\","
                + " \"mobilePhone\": \"0987000222\", \"address\": {\"street\": \"5 Hai Ba Trung\", \"city\": \"Ho Chi Minh\","
                + " \"district\": \"District 1\", \"ward\": \"Ben Nghe\"}}]}")));
        next(activity, 2);
        // Page three is the contacts page.
        next(activity, 3);
        // The page matches the saved addresses with the master lists before the member taps; its
        // silent district fetch for the second contact answers well within two seconds here.
        LocalBackend.waitUntil(() -> !DatabaseService.getInstance().getListMasterDataCity().isEmpty());
        // Idles two seconds so the district fetch for the second contact completes before the test
        // taps.
        LocalBackend.idleFor(2000);
        return activity;
    }

    /** The member's first contact has no address on file, the second has one: the second's district can be picked. */
    @Test
    public void secondContactsSavedAddressCanBeChangedWhenTheFirstHasNone() {
        UpdateICareMemberInformationActivity activity = openContactsPageWithSecondAddress();
        View page = activity.getCurrentFragment().getView();
        // Picks the second district in the list for the second contact.
        ICareMemberWizardStepsTest.pickFromList(page.findViewById(R.id.layout_district_2), 1);

        // The picked district's name is shown for the second contact.
        assertEquals("District 3", ((TextView) page.findViewById(R.id.tv_district_2)).getText().toString());
        LocalBackend.idleFor(300);
    }

    /** The second contact's saved province is changed: the district and ward of the old one are not sent. */
    @Test
    public void newProvinceOfTheSecondContactDropsTheOldDistrictAndWard() {
        UpdateICareMemberInformationActivity activity = openContactsPageWithSecondAddress();
        View page = activity.getCurrentFragment().getView();
        page.findViewById(R.id.layout_province_2).performClick();
        // Changes the second contact's province, which makes the saved district and ward no longer
        // valid.
        ICareMemberWizardStepsTest.pickProperty(activity, "Ha Noi");
        // Moving on to page four fills the form body from the contacts page.
        next(activity, 4);

        assertEquals("Ha Noi", activity.getICareMemberBody().getContactPersonTwoCity());
        assertEquals("", activity.getICareMemberBody().getContactPersonTwoDistrict());
        // The new city is sent, with the district and ward cleared to empty strings.
        assertEquals("", activity.getICareMemberBody().getContactPersonTwoWard());
        LocalBackend.idleFor(300);
    }

    /** The form turned with the phone on its second page starts again on its first, and goes on from there. */
    @Test
    public void turningTheFormStartsItAgainOnItsFirstPage() {
        UpdateInformationRequestListActivity list = openList(ICareMemberPickersTest.signedInMember(PROFILE));
        View newRequest = ((View) formList(list).getParent()).findViewById(R.id.btn_new_request);
        LocalBackend.waitUntil(() -> newRequest.getVisibility() == View.VISIBLE);
        newRequest.performClick();
        // Builds the form through a controller so it can be recreated after moving to the second
        // page.
        ActivityController<UpdateICareMemberInformationActivity> controller = ICareMemberPickersTest.track(Robolectric.buildActivity(
                UpdateICareMemberInformationActivity.class, ICareMemberPickersTest.opened(list, UpdateICareMemberInformationActivity.class)).setup());
        LocalBackend.waitUntil(() -> controller.get().getCurrentFragment() != null && controller.get().getCurrentFragment().getView() != null);
        next(controller.get(), 2);

        // Recreating the form on its second page is the case under test.
        UpdateICareMemberInformationActivity turned = ICareMemberPickersTest.track(controller.recreate()).get();
        LocalBackend.waitUntil(() -> turned.getICareMemberBody() != null);
        LocalBackend.idleFor(300);
        // The recreated form's back stack holds one entry, so it is back on its first page.
        assertEquals(1, turned.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(turned.getCurrentFragment() instanceof UpdateGeneralInformationFragment);
        // Continuing from there reaches the address page, the second one.
        next(turned, 2);
        assertTrue(turned.getCurrentFragment() instanceof UpdateNewAddressFragment);
    }
}
