/*
 * Signs in a member through ShopOrders.member(true) and checks that the promotions screen lists
 * exactly one running promotion, with its description text. iCareMemberSignedIn is static and
 * package-private, so other tests in this package can call it.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;

@RunWith(RobolectricTestRunner.class)
public class PromotionsActivityTest {

    /** An iCare member of the Vietnamese store, signed in on the old flow. */
    static void iCareMemberSignedIn() {
        ShopOrders.member(true);
    }

    @Test
    public void theRunningPromotionsAreListed() {
        iCareMemberSignedIn();
        PromotionsActivity activity = Robolectric.buildActivity(PromotionsActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The adapter is attached only after the promotions load, so its presence shows that the
        // data has arrived.
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        // Measuring and laying out by hand creates the child views; without this, getChildAt(0)
        // has no row to read.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        assertEquals(1, ((ArrayRecyclerAdapter<?, ?>) list.getAdapter()).getCount());
        assertEquals("Buy a Phone B2 128GB and get a Standing fan S1 free.",
                ((TextView) list.getChildAt(0).findViewById(R.id.tv_description)).getText().toString());
    }
}
