package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.Constants;

/** icaremember-8, -9: an update-information request sent with a document, then listed. */
@RunWith(RobolectricTestRunner.class)
public class CreateUpdateInfoRequestActivityTest {

    @Before
    public void setUp() {
        ICareMemberPickersTest.loadClientParams();
        ICareMemberPickersTest.signIn();
        MOVIMemberApp.getInstance().setICareMember(Constants.GSON.fromJson("{\"id\": 3301, \"full_name\": \"Tran Thi Mai\"}", ICareMember.class));
    }

    private CreateUpdateInfoRequestActivity open() {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), CreateUpdateInfoRequestActivity.class)
                .putStringArrayListExtra("SelectedInactiveReason", new ArrayList<>(Arrays.asList("maternity")))
                .putStringArrayListExtra("UpdateInactiveReason", new ArrayList<>(Arrays.asList("maternity", "resigned")))
                .putExtra("New", true);
        return Robolectric.buildActivity(CreateUpdateInfoRequestActivity.class, intent).setup().get();
    }

    /** The photo the gallery hands back for request 2. */
    private static Intent pickedPhoto() throws IOException {
        File photo = new File(MOVIMemberApp.getInstance().getCacheDir(), "maternity_leave.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        return new Intent().putStringArrayListExtra("photoPaths", new ArrayList<>(Arrays.asList(photo.getPath())));
    }

    @Test
    public void sendUpdateRequestWithDocumentThenSeeItListed() throws IOException {
        CreateUpdateInfoRequestActivity activity = open();
        activity.onActivityResult(2, Activity.RESULT_OK, pickedPhoto());
        activity.findViewById(R.id.btn_send).performClick();
        LocalBackend.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        assertEquals(activity.getString(R.string.update_info_request_sent_message), ICareMemberPickersTest.dialogMessage());

        Intent list = new Intent(MOVIMemberApp.getInstance(), UpdateInformationRequestListActivity.class).putExtra("Ticket", true);
        UpdateInformationRequestListActivity listActivity = Robolectric.buildActivity(UpdateInformationRequestListActivity.class, list).setup().get();
        LocalBackend.waitUntil(() -> {
            RecyclerView tickets = ticketList(listActivity);
            return tickets != null && tickets.getAdapter() != null && tickets.getAdapter().getItemCount() == 1;
        });
        TextView status = ICareMemberPickersTest.row(ticketList(listActivity), 0).findViewById(R.id.tv_status);
        assertEquals("Pending", status.getText().toString());
    }

    private static RecyclerView ticketList(UpdateInformationRequestListActivity activity) {
        androidx.fragment.app.Fragment fragment = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof vn.velvatec.member.fragments.UpdateInformationTicketListFragment).findFirst().orElse(null);
        return fragment == null || fragment.getView() == null ? null : fragment.getView().findViewById(R.id.recycler_view);
    }

    @Test
    public void requestWithoutDocumentIsRefused() {
        CreateUpdateInfoRequestActivity activity = open();
        activity.findViewById(R.id.btn_send).performClick();

        assertFalse(activity.isFinishing());
        assertTrue(ICareMemberPickersTest.dialogMessage().contains(activity.getString(R.string.error_update_info_request_no_document)));
    }
}
