/*
 * Opens the smart-shopping screen with the CashAdvance extra and no signed-in account, then checks
 * that its title and its pager offer only the cash advance page.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.R;
import vn.velvatec.member.fragments.CashAdvanceFragment;

@RunWith(RobolectricTestRunner.class)
public class SmartShoppingActivityTest {

    @Test
    public void withoutAnICareAccountOnlyCashAdvanceIsOffered() {
        SmartShoppingActivity activity = Robolectric.buildActivity(SmartShoppingActivity.class,
                new Intent().putExtra("CashAdvance", true)).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);

        assertEquals(activity.getString(R.string.cash_advance), activity.getTitle().toString());
        // Exactly one page, whose class is checked through the adapter's getItem(0).
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(CashAdvanceFragment.class, ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0).getClass());
    }
}
