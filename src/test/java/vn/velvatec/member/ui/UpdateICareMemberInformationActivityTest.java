package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.http.UpdateICareMemberFormBody;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.UpdateInformationFormListFragment;
import vn.velvatec.member.fragments.updateicminfo.UpdateUploadDocumentsFragment;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.EkycCalls;
import vn.velvatec.stubs.backend.ICareMemberCalls;

/** icaremember-7: a member edits the four pages of the update-information form and submits it. */
@RunWith(RobolectricTestRunner.class)
public class UpdateICareMemberInformationActivityTest {
    private static final String MEMBER = "{\"id\": 3301, \"customer_id\": 501, \"organization_id\": 7001, \"full_name\": \"Tran Thi Mai\","
            + " \"phone\": \"0901234567\", \"social_id\": \"079190000123\", \"is_i_care_form_approved\": 2, \"is_active\": 1,"
            + " \"job_title\": \"Cashier\", \"issuance_place\": \"Ho Chi Minh\"}";

    @Before
    public void setUp() {
        ICareMemberPickersTest.loadClientParams();
        ICareMemberPickersTest.signIn();
        EkycCalls.current().saveICareMember(7001, 501, JsonParser.parseString(MEMBER).getAsJsonObject());
        MOVIMemberApp.getInstance().setICareMember(Constants.GSON.fromJson(MEMBER, ICareMember.class));
    }

    private static RecyclerView formList(UpdateInformationRequestListActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof UpdateInformationFormListFragment).findFirst().orElse(null);
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.recycler_view);
    }

    /** Opens the form the way the list's "new request" button does, on its first page. */
    private UpdateICareMemberInformationActivity openFromList() {
        UpdateInformationRequestListActivity list = Robolectric.buildActivity(UpdateInformationRequestListActivity.class).setup().get();
        LocalBackend.waitUntil(() -> formList(list) != null && formList(list).getAdapter() != null);
        View newRequest = ((View) formList(list).getParent()).findViewById(R.id.btn_new_request);
        LocalBackend.waitUntil(() -> newRequest.getVisibility() == View.VISIBLE);
        newRequest.performClick();
        Intent intent = Screens.nextStarted(list);
        UpdateICareMemberInformationActivity activity = Robolectric.buildActivity(UpdateICareMemberInformationActivity.class, intent).setup().get();
        LocalBackend.waitUntil(() -> activity.getCurrentFragment() != null && activity.getCurrentFragment().getView() != null);
        return activity;
    }

    /** Continues from the page shown to the next one. */
    private static void next(UpdateICareMemberInformationActivity activity, int page) {
        activity.getCurrentFragment().btnContinue.performClick();
        LocalBackend.waitUntil(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == page
                && activity.getCurrentFragment().getView() != null);
    }

    /** Goes through the remaining pages, submits, and accepts the success dialog. */
    private static void submitAllPages(UpdateICareMemberInformationActivity activity) {
        next(activity, 2);
        next(activity, 3);
        next(activity, 4);
        activity.getCurrentFragment().btnContinue.performClick();
        LocalBackend.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.waitUntil(activity::isFinishing);
    }

    @Test
    public void editJobTitleAndSubmitThenSeeFormListed() {
        UpdateICareMemberInformationActivity activity = openFromList();
        EditText jobTitle = activity.findViewById(R.id.edit_job_title);
        assertEquals("Cashier", jobTitle.getText().toString());
        jobTitle.setText("Store manager");
        submitAllPages(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<ICareMember> forms = LocalBackend.awaitValue(ApiService.getB2BApi().getUpdateInformationFormByiCareMemberId(3301, null, 1)).getData().getItems();
        assertEquals(1, forms.size());
        assertEquals("Store manager", forms.get(0).getJobTitle());
        // The "submitted" comment is posted on the new form.
        LocalBackend.waitUntil(() -> LocalBackend.awaitValue(ApiService.getB2BApi().getListCommentInformationForm(3301, null, null)).getTotal() == 1);

        UpdateInformationRequestListActivity list = Robolectric.buildActivity(UpdateInformationRequestListActivity.class).setup().get();
        LocalBackend.waitUntil(() -> formList(list) != null && formList(list).getAdapter() != null);
        assertEquals(1, formList(list).getAdapter().getItemCount());
        TextView status = ICareMemberPickersTest.row(formList(list), 0).findViewById(R.id.tv_status);
        assertTrue(status.getText().toString(), status.getText().toString().contains(list.getString(R.string.pending)));
        // With a form pending, no second one can be started.
        LocalBackend.waitUntil(() -> ((View) formList(list).getParent()).findViewById(R.id.btn_new_request).getVisibility() == View.GONE);
        LocalBackend.idleFor(300);
    }

    @Test
    public void onlyOneSideOfTheIdCardIsRefused() throws IOException {
        UpdateICareMemberInformationActivity activity = openFromList();
        next(activity, 2);
        next(activity, 3);
        next(activity, 4);
        File front = new File(MOVIMemberApp.getInstance().getCacheDir(), "id_front.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", front);
        activity.onActivityResult(1000, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("photoPaths", new ArrayList<>(Arrays.asList(front.getPath()))));
        // The upload starts half a second after the camera returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        LocalBackend.waitUntil(() -> activity.getICareMemberBody().getDocuments().size() == 1);
        assertTrue(activity.getCurrentFragment() instanceof UpdateUploadDocumentsFragment);
        activity.getCurrentFragment().btnContinue.performClick();
        LocalBackend.waitUntil(() -> Screens.dialogShown(activity.getString(R.string.error_empty_national_id_photo)));

        assertFalse(activity.isFinishing());
        assertEquals(0, LocalBackend.awaitValue(ApiService.getB2BApi().getUpdateInformationFormByiCareMemberId(3301, null, 1)).getData().getTotal());
        LocalBackend.idleFor(300);
    }

    @Test
    public void correctFormTheBackOfficeSentBackThenSeeItPendingAgain() {
        UpdateICareMemberFormBody sent = new UpdateICareMemberFormBody(MOVIMemberApp.getInstance().getICareMember());
        sent.setCreatedBy(501L);
        long formId = LocalBackend.awaitValue(ApiService.getB2BApi().createUpdateInformationForm(sent)).getData().getId();
        ICareMemberCalls.decideInformationForm(formId, "awaiting_more_info", "Please give your current job title");

        UpdateInformationRequestListActivity list = Robolectric.buildActivity(UpdateInformationRequestListActivity.class).setup().get();
        LocalBackend.waitUntil(() -> formList(list) != null && formList(list).getAdapter() != null);
        ICareMemberPickersTest.row(formList(list), 0).performClick();
        Intent intent = Screens.nextStarted(list);
        assertEquals(formId, intent.getLongExtra("InformationFormId", 0));
        UpdateICareMemberInformationActivity activity = Robolectric.buildActivity(UpdateICareMemberInformationActivity.class, intent).setup().get();
        LocalBackend.waitUntil(() -> activity.getCurrentFragment() != null && activity.getCurrentFragment().getView() != null);
        EditText jobTitle = activity.findViewById(R.id.edit_job_title);
        jobTitle.setText("Store manager");
        submitAllPages(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<ICareMember> forms = LocalBackend.awaitValue(ApiService.getB2BApi().getUpdateInformationFormByiCareMemberId(3301, null, 1)).getData().getItems();
        assertEquals(1, forms.size());
        assertEquals("pending", forms.get(0).getState());
        assertEquals("Store manager", forms.get(0).getJobTitle());
        // Back on the list, the form shows as pending again.
        list.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UpdateInformationFormListFragment)
                .findFirst().get().onActivityResult(53, Activity.RESULT_OK, new Intent());
        LocalBackend.waitUntil(() -> {
            TextView status = ICareMemberPickersTest.row(formList(list), 0).findViewById(R.id.tv_status);
            return status.getText().toString().contains(list.getString(R.string.pending));
        });
        LocalBackend.idleFor(300);
    }
}
