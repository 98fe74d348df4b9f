/*
 * One Robolectric test of the screen where an installment plan is picked. The test builds three
 * options (6, 9 and 12 months) with the first one selected and passes them as a serializable
 * extra. It lays out the list, taps the select image of the 12-month row and then confirm. It
 * checks that the activity finishes with RESULT_OK and returns the list with the selection moved
 * to that row.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.mobilegateway.InstallmentOption;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

@RunWith(RobolectricTestRunner.class)
public class InstallmentOptionSelectActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void pickingAnInstallmentOptionReturnsTheListWithItSelected() {
        List<InstallmentOption> options = new ArrayList<>();
        for (int month : new int[]{6, 9, 12}) {
            InstallmentOption option = new InstallmentOption();
            option.setMonth(month);
            // Monthly amount rounded up: 3990000/6 = 665000, /9 = 443333.33… becomes 443334, /12 =
            // 332500.
            option.setInstallmentAmount(Math.ceil(3990000.0 / month));
            options.add(option);
        }
        options.get(0).setSelected(true);
        Intent intent = new Intent(MOVIMemberApp.getInstance(), InstallmentOptionSelectActivity.class);
        // The cast picks the Serializable overload of putExtra. The list is an ArrayList, which is
        // Serializable, though the List type itself is not.
        intent.putExtra("InstallmentOptionList", (Serializable) options);
        InstallmentOptionSelectActivity activity = Robolectric.buildActivity(InstallmentOptionSelectActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_installment_option);
        // Robolectric does not lay views out on its own. Without measure and layout the
        // RecyclerView binds no rows, and findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);

        // Adapter position 2 is the 12-month option.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_installment_select_image).performClick();
        activity.findViewById(R.id.bv_confirm).findViewById(R.id.layout_button).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // This cast from the result extra is unchecked, which is why the method suppresses the
        // warning.
        List<InstallmentOption> result = (List<InstallmentOption>) shadowOf(activity).getResultIntent().getSerializableExtra("InstallmentOptionList");
        // The earlier selection on the 6-month option is cleared, so only one option stays
        // selected.
        assertFalse(result.get(0).isSelected());
        assertTrue(result.get(2).isSelected());
        assertEquals(12, result.get(2).getMonth());
    }
}
