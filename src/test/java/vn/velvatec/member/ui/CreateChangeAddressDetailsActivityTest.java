package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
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
import vn.velvatec.member.Screens;
import vn.velvatec.member.adapters.ChangeAddressTicketAdapter;
import vn.velvatec.member.fragments.ChangeAddressRequestFragment;
import vn.velvatec.member.utils.Constants;

/** icaremember-11: a change-address request created from the request list, then listed. */
@RunWith(RobolectricTestRunner.class)
public class CreateChangeAddressDetailsActivityTest {

    @Before
    public void setUp() {
        ICareMemberPickersTest.loadClientParams();
        ICareMemberPickersTest.signIn();
        MOVIMemberApp.getInstance().setICareMember(Constants.GSON.fromJson("{\"id\": 3301, \"full_name\": \"Tran Thi Mai\"}", ICareMember.class));
    }

    private static int requestCount(RecyclerView list) {
        return ((ChangeAddressTicketAdapter) list.getAdapter()).getData().size();
    }

    /** The signed-in shell's left-menu entry for change-address requests. */
    private static RecyclerView openList(MainActivity host) {
        host.onLeftMenuClick(R.id.layout_change_address_request);
        host.getSupportFragmentManager().executePendingTransactions();
        androidx.fragment.app.Fragment page = host.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        assertTrue(page instanceof ChangeAddressRequestFragment);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    private static MainActivity shell() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits for a list dialog other than the one shown before and taps its entry. */
    private static void pickFromNewDialog(Dialog before, int which) {
        LocalBackend.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ICareMemberPickersTest.pickFromDialog(which);
    }

    private static Intent pickedPhoto() throws IOException {
        File photo = new File(MOVIMemberApp.getInstance().getCacheDir(), "utility_bill.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        return new Intent().putStringArrayListExtra("photoPaths", new ArrayList<>(Arrays.asList(photo.getPath())));
    }

    @Test
    public void requestAddressChangeWithProofThenSeeItPending() throws IOException {
        MainActivity host = shell();
        RecyclerView list = openList(host);
        assertEquals(0, requestCount(list));
        ((View) list.getParent()).findViewById(R.id.button_new).performClick();
        Intent create = Screens.nextStarted(host);
        assertTrue(create.getBooleanExtra("New", false));

        CreateChangeAddressDetailsActivity activity = Robolectric.buildActivity(CreateChangeAddressDetailsActivity.class, create).setup().get();
        activity.findViewById(R.id.layout_province).performClick();
        Intent[] started = new Intent[1];
        LocalBackend.waitUntil(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(ListPropertyActivity.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        Intent toPicker = started[0];
        ListPropertyActivity picker = Robolectric.buildActivity(ListPropertyActivity.class, toPicker).setup().get();
        ICareMemberPickersTest.row(picker.findViewById(R.id.recycler_view), 0).performClick();
        activity.onActivityResult(24, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Ho Chi Minh", ((TextView) activity.findViewById(R.id.tv_province)).getText().toString());

        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.layout_district).performClick();
        pickFromNewDialog(before, 0);
        Dialog districts = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.layout_ward).performClick();
        pickFromNewDialog(districts, 1);
        assertEquals("Ben Thanh", ((TextView) activity.findViewById(R.id.tv_ward)).getText().toString());

        ((EditText) activity.findViewById(R.id.edit_permanent_street)).setText("45 Le Thanh Ton");
        ((EditText) activity.findViewById(R.id.edit_comment)).setText("I moved in March");
        activity.onActivityResult(2, Activity.RESULT_OK, pickedPhoto());
        Dialog wards = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btn_send).performClick();
        LocalBackend.waitUntil(() -> ShadowDialog.getLatestDialog() != wards && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        assertEquals("We will contact you as soon as possible.", ICareMemberPickersTest.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LocalBackend.waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        MainActivity again = shell();
        RecyclerView requests = openList(again);
        assertEquals(1, requestCount(requests));
        TextView status = ICareMemberPickersTest.row(requests, 0).findViewById(R.id.tv_status);
        assertEquals("Pending", status.getText().toString());
    }

    @Test
    public void requestWithoutStreetIsNotSent() throws IOException {
        Intent create = new Intent(MOVIMemberApp.getInstance(), CreateChangeAddressDetailsActivity.class).putExtra("New", true);
        CreateChangeAddressDetailsActivity activity = Robolectric.buildActivity(CreateChangeAddressDetailsActivity.class, create).setup().get();
        activity.onActivityResult(2, Activity.RESULT_OK, pickedPhoto());
        activity.findViewById(R.id.btn_send).performClick();
        LocalBackend.idleFor(300);

        assertEquals("Street is required", ((EditText) activity.findViewById(R.id.edit_permanent_street)).getError().toString());
        assertFalse(activity.isFinishing());
        MainActivity host = shell();
        assertEquals(0, requestCount(openList(host)));
    }
}
