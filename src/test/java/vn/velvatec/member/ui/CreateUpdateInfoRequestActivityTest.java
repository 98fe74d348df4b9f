/*
 * Sends an update-information request with a photographed document, then finds it pending in the
 * member's request list. It also checks that a request without a document is refused and that a
 * taken photo survives recreation. The request screen is opened with the reason lists that the
 * reason picker would pass. Camera, dialog and screen helpers come from ICareMemberPickersTest,
 * which also signs in the member and provides the shell. The list check looks up the tickets
 * fragment by type and waits until its list holds the new request.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

/** icaremember-8, -9: an update-information request sent with a document, then listed. */
@RunWith(RobolectricTestRunner.class)
public class CreateUpdateInfoRequestActivityTest {

    /**
     * The request screen of the signed-in member, as the reason picker (UpdateInformationRequestActivity,
     * which no screen opens) opens it once "maternity" is ticked.
     */
    private static CreateUpdateInfoRequestActivity open() {
        return ICareMemberPickersTest.start(CreateUpdateInfoRequestActivity.class, intent());
    }

    private static Intent intent() {
        // "SelectedInactiveReason" holds the ticked reason, while "UpdateInactiveReason" holds the
        // full list it was chosen from; "New" is set to true.
        return new Intent(MOVIMemberApp.getInstance(), CreateUpdateInfoRequestActivity.class)
                .putStringArrayListExtra("SelectedInactiveReason", new ArrayList<>(Arrays.asList("maternity")))
                .putStringArrayListExtra("UpdateInactiveReason", new ArrayList<>(Arrays.asList("maternity", "resigned")))
                .putExtra("New", true);
    }

    private static RecyclerView ticketList(UpdateInformationRequestListActivity activity) {
        // Any UpdateInformationTicketListFragment is found among the screen's fragments, whichever
        // tab it sits in.
        androidx.fragment.app.Fragment fragment = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof vn.velvatec.member.fragments.UpdateInformationTicketListFragment).findFirst().orElse(null);
        // Returns null until the fragment exists and has created its view, so callers can keep
        // polling.
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void sendUpdateRequestWithDocumentThenSeeItListed() throws IOException {
        // The signed-in shell is kept, because the request list is reached from its menu later.
        MainActivity shell = ICareMemberPickersTest.signedInMember("{\"full_name\": \"Tran Thi Mai\"}");
        CreateUpdateInfoRequestActivity activity = open();
        // The document is photographed with the camera.
        ICareMemberPickersTest.row(activity.findViewById(R.id.rv_images), 0).performClick();
        ICareMemberPickersTest.pickFromDialog(0);
        ICareMemberPickersTest.photograph(activity, Color.rgb(230, 200, 200));
        // After one photo is taken the images adapter reports two items.
        LocalBackend.waitUntil(() -> ((RecyclerView) activity.findViewById(R.id.rv_images)).getAdapter().getItemCount() == 2);
        activity.findViewById(R.id.btn_send).performClick();
        // Success is a showing dialog whose message view holds the request-sent text. Anything
        // else keeps the wait going.
        LocalBackend.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                && activity.getString(R.string.update_info_request_sent_message).equals(ICareMemberPickersTest.dialogMessage()));

        // Back in the shell, its menu entry lists the member's requests; the tickets tab shows this one pending.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        LocalBackend.waitUntil(activity::isFinishing);
        // The shell is resumed before its menu is used, as after returning from the request
        // screen.
        ICareMemberPickersTest.resume(shell);
        shell.findViewById(R.id.layout_update_customer_info).performClick();
        UpdateInformationRequestListActivity list = ICareMemberPickersTest.start(UpdateInformationRequestListActivity.class,
                ICareMemberPickersTest.opened(shell, UpdateInformationRequestListActivity.class));
        TabLayout tabs = list.findViewById(R.id.tab_layout);
        // The tickets tab is the last tab, and the new request is its only entry.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        LocalBackend.waitUntil(() -> {
            RecyclerView tickets = ticketList(list);
            return tickets != null && tickets.getAdapter() != null && tickets.getAdapter().getItemCount() == 1;
        });
        TextView status = ICareMemberPickersTest.row(ticketList(list), 0).findViewById(R.id.tv_status);
        // A newly sent request is listed as Pending.
        assertEquals("Pending", status.getText().toString());
    }

    @Test
    public void requestWithoutDocumentIsRefused() {
        ICareMemberPickersTest.signedInMember("{}");
        CreateUpdateInfoRequestActivity activity = open();
        // With no photo taken, send is refused with the no-document message, and the screen stays
        // open.
        activity.findViewById(R.id.btn_send).performClick();

        assertFalse(activity.isFinishing());
        assertTrue(ICareMemberPickersTest.dialogMessage().contains(activity.getString(R.string.error_update_info_request_no_document)));
    }

    @Test
    public void aPhotoTakenBeforeTheScreenTurnsIsStillThere() throws IOException {
        ICareMemberPickersTest.signedInMember("{}");
        // The controller is kept so the activity can be recreated below.
        ActivityController<CreateUpdateInfoRequestActivity> screen = Robolectric.buildActivity(CreateUpdateInfoRequestActivity.class, intent()).setup();
        ICareMemberPickersTest.row(screen.get().findViewById(R.id.rv_images), 0).performClick();
        ICareMemberPickersTest.pickFromDialog(0);
        ICareMemberPickersTest.photograph(screen.get(), Color.rgb(230, 200, 200));
        LocalBackend.waitUntil(() -> ((RecyclerView) screen.get().findViewById(R.id.rv_images)).getAdapter().getItemCount() == 2);

        // Recreating mimics the screen turning; the images list must still count the photo and its
        // slot.
        screen.recreate();
        assertEquals(2, ((RecyclerView) screen.get().findViewById(R.id.rv_images)).getAdapter().getItemCount());
    }
}
