package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.adapters.ChangeAddressTicketAdapter;
import vn.velvatec.member.fragments.ChangeAddressRequestFragment;

/** icaremember-11: a change-address request created from the request list, then listed. */
@RunWith(RobolectricTestRunner.class)
public class CreateChangeAddressDetailsActivityTest {

    @Before
    public void setUp() {
        ShopOrders.member(true);
    }

    private static int requestCount(RecyclerView list) {
        return ((ChangeAddressTicketAdapter) list.getAdapter()).getData().size();
    }

    /** The signed-in shell's left-menu entry for change-address requests, tapped. */
    private static RecyclerView openList(MainActivity host) {
        host.findViewById(R.id.layout_left_menu).findViewById(R.id.layout_change_address_request).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        androidx.fragment.app.Fragment page = host.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        assertTrue(page instanceof ChangeAddressRequestFragment);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** The shell as the sign-in opens it. */
    private static MainActivity shell() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Waits for a list dialog other than the one shown before and taps its entry. */
    private static void pickFromNewDialog(Dialog before, int which) {
        LocalBackend.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ICareMemberPickersTest.pickFromDialog(which);
    }

    /** The member attaches a photo: the add cell, "select", and the photo he picks in the device's gallery. */
    private static void attachPhoto(CreateChangeAddressDetailsActivity activity) throws IOException {
        Dialog before = ShadowDialog.getLatestDialog();
        ICareMemberPickersTest.row(activity.findViewById(R.id.rv_images), 0).performClick();
        pickFromNewDialog(before, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        File photo = new File(MOVIMemberApp.getInstance().getCacheDir(), "utility_bill.jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    @Test
    public void requestAddressChangeWithProofThenSeeItPending() throws IOException {
        MainActivity host = shell();
        RecyclerView list = openList(host);
        assertEquals(0, requestCount(list));
        ((View) list.getParent()).findViewById(R.id.button_new).performClick();
        Intent create = Screens.nextStarted(host);
        assertTrue(create.getBooleanExtra("New", false));

        ActivityController<CreateChangeAddressDetailsActivity> controller = Robolectric.buildActivity(CreateChangeAddressDetailsActivity.class, create).setup();
        CreateChangeAddressDetailsActivity activity = controller.get();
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
        controller.pause();
        ListPropertyActivity picker = Robolectric.buildActivity(ListPropertyActivity.class, toPicker).setup().get();
        ICareMemberPickersTest.row(picker.findViewById(R.id.recycler_view), 0).performClick();
        ShopOrders.handBack(controller, toPicker, picker);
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
        attachPhoto(activity);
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
        MainActivity host = shell();
        ((View) openList(host).getParent()).findViewById(R.id.button_new).performClick();
        Intent create = Screens.nextStarted(host);
        CreateChangeAddressDetailsActivity activity = Robolectric.buildActivity(CreateChangeAddressDetailsActivity.class, create).setup().get();
        attachPhoto(activity);
        activity.findViewById(R.id.btn_send).performClick();
        LocalBackend.idleFor(300);

        assertEquals("Street is required", ((EditText) activity.findViewById(R.id.edit_permanent_street)).getError().toString());
        assertFalse(activity.isFinishing());
        assertEquals(0, requestCount(openList(shell())));
    }
}
