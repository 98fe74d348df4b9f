/*
 * Hosts SettingsFragment on MoviSettingsActivity for a member signed in with oldMember(null) and
 * checks the phone section. The member's number must be shown, and the add row must start
 * PhoneNumberActivity in new-number mode.
 */
package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.ui.MoviSettingsActivity;
import vn.velvatec.member.ui.PhoneNumberActivity;
import vn.velvatec.member.ui.SetUpPasswordActivityTest;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    @Test
    public void memberSeesTheirPhoneAndOpensAddNumber() {
        UserModel user = SetUpPasswordActivityTest.oldMember(null);
        AppCompatActivity host = Robolectric.buildActivity(MoviSettingsActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, SettingsFragment.newInstance()).commitNow();
        RecyclerView list = host.findViewById(R.id.recycler_view);
        list.measure(0, 0);
        // Measuring and laying out at 1080 by 4000 binds the rows, so positions 1 and 2 can be
        // fetched from the layout manager; an unbound position would return null.
        list.layout(0, 0, 1080, 4000);

        // Phone numbers: the title, the member's number, then "add new number".
        assertEquals(user.getTelephone(), ((TextView) list.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_description)).getText().toString());
        // Position 2 is the add-number row after the title and the single number, which holds only
        // while the member has one telephone.
        list.getLayoutManager().findViewByPosition(2).performClick();
        Intent next = Screens.nextStarted(host);
        assertEquals(PhoneNumberActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("New", false));
    }
}
