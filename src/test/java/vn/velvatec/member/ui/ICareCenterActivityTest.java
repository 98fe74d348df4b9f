package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.models.ICareCenterModel;

@RunWith(RobolectricTestRunner.class)
public class ICareCenterActivityTest {

    @Test
    public void pickingACentreFromTheListReturnsIt() {
        PromotionsActivityTest.iCareMemberSignedIn();
        ICareCenterActivity activity = Robolectric.buildActivity(ICareCenterActivity.class,
                new Intent().putExtra("Picker", true)).setup().visible().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        LocalBackend.waitUntil(() -> pager.getAdapter() != null);
        LocalBackend.waitUntil(() -> activity.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter() != null);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(3, ((ArrayRecyclerAdapter<?, ?>) list.getAdapter()).getCount());

        View centre = MoviOrderInformationActivityTest.find(list, "MOVI Center Ba Dinh");
        assertNotNull("the Ba Dinh centre is listed", centre);
        centre.performClick();

        ICareCenterModel picked = (ICareCenterModel) shadowOf(activity).getResultIntent().getSerializableExtra("IcareCenter");
        assertEquals(503, picked.getAddressId());
    }
}
