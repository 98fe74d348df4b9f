/*
 * Robolectric tests of change-address requests, created from the shell's left-menu list and then
 * listed. openList opens the request page and returns its RecyclerView. openNew taps the new
 * button, then starts the request screen from the intent the shell started. It stores that intent
 * in opened so returnTo can later deliver the result back to the shell. sendRequest picks
 * province, district and ward in dialogs opened one after another. It then types street and
 * comment, photographs a proof and sends. It expects a confirmation and RESULT_OK. Tests check the
 * pending row, refusal without a street, and the list recovering after a failed first load.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.ChangeAddressTicketAdapter;
import vn.velvatec.member.adapters.PhotoAdapter;
import vn.velvatec.member.fragments.ChangeAddressRequestFragment;
import vn.velvatec.stubs.backend.BackendServer;

/** icaremember-11: a change-address request created from the request list, then listed. */
@RunWith(RobolectricTestRunner.class)
public class CreateChangeAddressDetailsActivityTest {

    private static int requestCount(RecyclerView list) {
        // Counts the adapter's data rather than drawn rows; the cast needs the adapter to be set.
        return ((ChangeAddressTicketAdapter) list.getAdapter()).getData().size();
    }

    /** The signed-in member's shell, its left-menu entry for change-address requests tapped. */
    private static RecyclerView openList(MainActivity host) {
        host.findViewById(R.id.layout_change_address_request).performClick();
        // Runs the fragment transaction now, so the page is attached before it is looked up.
        host.getSupportFragmentManager().executePendingTransactions();
        androidx.fragment.app.Fragment page = host.getSupportFragmentManager().findFragmentById(R.id.layout_container);
        assertTrue(page instanceof ChangeAddressRequestFragment);
        RecyclerView list = page.getView().findViewById(R.id.recycler_view);
        // The adapter is set once the page has loaded its requests.
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    /** The list's "new" button opens the request screen (request 49). */
    private static CreateChangeAddressDetailsActivity openNew(MainActivity host, RecyclerView list, Intent[] opened) {
        ((View) list.getParent()).findViewById(R.id.button_new).performClick();
        // The intent is written to opened[0] because the caller needs it later to return the
        // result to the shell.
        opened[0] = ICareMemberPickersTest.opened(host, CreateChangeAddressDetailsActivity.class);
        // The request screen is started in "new" mode.
        assertTrue(opened[0].getBooleanExtra("New", false));
        return ICareMemberPickersTest.start(CreateChangeAddressDetailsActivity.class, opened[0]);
    }

    /** Waits for a list dialog other than the one shown before and taps its entry. */
    private static void pickFromNewDialog(Dialog before, int which) {
        // The previous dialog can still be the latest one; comparing with before keeps the pick
        // from landing on that old dialog.
        LocalBackend.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ICareMemberPickersTest.pickFromDialog(which);
    }

    /** The proof of address, photographed with the camera from the photo list's add cell. */
    private static void photographProof(CreateChangeAddressDetailsActivity activity) throws IOException {
        // Row 0 of the photo list is the add cell, and entry 0 of its dialog takes a photo.
        ICareMemberWizardStepsTest.tapRow(activity.findViewById(R.id.rv_images), 0);
        ICareMemberPickersTest.pickFromDialog(0);
        ICareMemberPickersTest.photograph(activity, Color.rgb(240, 240, 200));
        // Exactly one photo must be listed before the request can be sent with its proof.
        LocalBackend.waitUntil(() -> ((PhotoAdapter) ((RecyclerView) activity.findViewById(R.id.rv_images)).getAdapter()).getData().size() == 1);
    }

    /** Fills the request screen (Ho Chi Minh, Ben Thanh, street, comment, proof) and sends it. */
    private static void sendRequest(CreateChangeAddressDetailsActivity activity) throws IOException {
        activity.findViewById(R.id.layout_province).performClick();
        ICareMemberWizardStepsTest.pickProperty(activity, "Ho Chi Minh");
        assertEquals("Ho Chi Minh", ((TextView) activity.findViewById(R.id.tv_province)).getText().toString());

        // The province dialog is remembered so the district pick waits for a new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.layout_district).performClick();
        pickFromNewDialog(before, 0);
        Dialog districts = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.layout_ward).performClick();
        // Entry 1 of the ward dialog is Ben Thanh, as checked below.
        pickFromNewDialog(districts, 1);
        assertEquals("Ben Thanh", ((TextView) activity.findViewById(R.id.tv_ward)).getText().toString());

        ((EditText) activity.findViewById(R.id.edit_permanent_street)).setText("45 Le Thanh Ton");
        ((EditText) activity.findViewById(R.id.edit_comment)).setText("I moved in March");
        photographProof(activity);
        // The ward dialog is the latest before sending; the wait below needs a different dialog
        // that has a message view, which is the confirmation.
        Dialog wards = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btn_send).performClick();
        LocalBackend.waitUntil(() -> ShadowDialog.getLatestDialog() != wards && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        assertEquals("We will contact you as soon as possible.", ICareMemberPickersTest.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Tapping the confirmation's positive button closes the screen.
        LocalBackend.waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void requestAddressChangeWithProofThenSeeItPending() throws IOException {
        MainActivity host = ICareMemberPickersTest.signedInMember("{\"full_name\": \"Tran Thi Mai\"}");
        RecyclerView list = openList(host);
        assertEquals(0, requestCount(list));
        Intent[] opened = new Intent[1];
        CreateChangeAddressDetailsActivity activity = openNew(host, list, opened);
        sendRequest(activity);

        // Back on the list, the request shows as pending.
        ICareMemberPickersTest.returnTo(host, opened[0], activity);
        LocalBackend.waitUntil(() -> requestCount(list) == 1);
        TextView status = ICareMemberPickersTest.row(list, 0).findViewById(R.id.tv_status);
        assertEquals("Pending", status.getText().toString());
    }

    @Test
    public void requestWithoutStreetIsNotSent() throws IOException {
        MainActivity host = ICareMemberPickersTest.signedInMember("{\"full_name\": \"Tran Thi Mai\"}");
        RecyclerView list = openList(host);
        CreateChangeAddressDetailsActivity activity = openNew(host, list, new Intent[1]);
        // The proof is present, so only the missing street can stop the send.
        photographProof(activity);
        activity.findViewById(R.id.btn_send).performClick();
        LocalBackend.idleFor(300);

        assertEquals("Street is required", ((EditText) activity.findViewById(R.id.edit_permanent_street)).getError().toString());
        assertFalse(activity.isFinishing());
        // The list stays empty because nothing reached the server.
        assertEquals(0, requestCount(list));
    }

    /** The requests could not be loaded when opened; back from a request sent, the list shows it. */
    @Test
    public void requestsThatFailedToLoadAreListedAfterARequestIsSent() throws IOException {
        MainActivity host = ICareMemberPickersTest.signedInMember("{\"full_name\": \"Tran Thi Mai\"}");
        // The backend answers with status 503 while the page loads, so the page shows its error
        // layout.
        BackendServer.setMaintenance(503);
        host.findViewById(R.id.layout_change_address_request).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        View page = host.getSupportFragmentManager().findFragmentById(R.id.layout_container).getView();
        LocalBackend.waitUntil(() -> page.findViewById(R.id.layout_fragment_error).getVisibility() == View.VISIBLE);
        // Status 0 turns the failure off again, so the request below can be sent.
        BackendServer.setMaintenance(0);

        RecyclerView list = page.findViewById(R.id.recycler_view);
        Intent[] opened = new Intent[1];
        CreateChangeAddressDetailsActivity activity = openNew(host, list, opened);
        sendRequest(activity);
        ICareMemberPickersTest.returnTo(host, opened[0], activity);
        // The adapter may still be null after the failed load, so the wait checks it before
        // counting.
        LocalBackend.waitUntil(() -> list.getAdapter() != null && requestCount(list) == 1);
    }
}
