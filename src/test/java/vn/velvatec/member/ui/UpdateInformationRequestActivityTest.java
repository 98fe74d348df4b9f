/*
 * Robolectric tests of the screen where a member picks which inactive reasons an
 * update-information request covers. Each test builds the screen through open() from a fixed
 * intent, taps Continue, and checks what the screen started by reading Screens.nextStarted.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;

/** icaremember-9: picking the inactive reasons an update-information request is about. */
@RunWith(RobolectricTestRunner.class)
public class UpdateInformationRequestActivityTest {

    private UpdateInformationRequestActivity open() {
        // The assertions below depend on this order: only two of the three reasons appear as rows,
        // and the row at position 1 must pass on "maternity".
        ArrayList<String> reasons = new ArrayList<>(Arrays.asList("resigned", "blacklisted", "maternity"));
        Intent intent = new Intent(MOVIMemberApp.getInstance(), UpdateInformationRequestActivity.class)
                .putStringArrayListExtra("InactiveReason", reasons)
                .putStringArrayListExtra("UpdateInactiveReason", new ArrayList<>())
                .putExtra("New", true);
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before findViewById is called.
        return Robolectric.buildActivity(UpdateInformationRequestActivity.class, intent).setup().get();
    }

    @Test
    public void chooseReasonToUpdateOpensTheRequestForm() {
        UpdateInformationRequestActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.rv_inactive_reason);
        // Only the reasons a member can clear are offered.
        assertEquals(2, list.getAdapter().getItemCount());
        ((CheckBox) ICareMemberPickersTest.row(list, 1).findViewById(R.id.iv_inactive_reason_check)).setChecked(true);
        activity.findViewById(R.id.btn_continue).performClick();

        // This is the intent the activity launched. The test below expects null when nothing was
        // started.
        Intent next = Screens.nextStarted(activity);
        assertEquals(CreateUpdateInfoRequestActivity.class.getName(), next.getComponent().getClassName());
        // Only the ticked reason is passed on, under the key SelectedInactiveReason, as a
        // one-element list.
        assertEquals(Arrays.asList("maternity"), next.getStringArrayListExtra("SelectedInactiveReason"));
    }

    @Test
    public void continueWithoutReasonStaysOnTheList() {
        UpdateInformationRequestActivity activity = open();
        activity.findViewById(R.id.btn_continue).performClick();
        // With no box ticked, the Continue tap must not start any screen.
        assertNull(Screens.nextStarted(activity));
    }
}
