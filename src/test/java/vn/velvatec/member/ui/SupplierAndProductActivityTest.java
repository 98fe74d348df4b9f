/*
 * Opens the supplier screen, waits for its CMS page list and checks that it shows the three
 * ecommerce pages, with "Terms and conditions" first. Tapping a row must start
 * MoviTermAndConditionDetailActivity.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;

@RunWith(RobolectricTestRunner.class)
public class SupplierAndProductActivityTest {

    @Test
    public void theShopDocumentsAreListedAndOpenOnTap() {
        SupplierAndProductActivity activity = Robolectric.buildActivity(SupplierAndProductActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.rv_list_cms_page);
        // The adapter is set only once the pages have loaded, so the list is laid out after that.
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        list.measure(0, 0);
        // Without a layout pass the list has no child views, and getChildCount would be 0.
        list.layout(0, 0, 1080, 1920);

        // Of the four CMS pages, the three whose type ends with "ecommerce".
        assertEquals(3, list.getChildCount());
        assertEquals("Terms and conditions", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        list.getChildAt(1).performClick();
        assertEquals(MoviTermAndConditionDetailActivity.class.getName(), Screens.nextStartedClass(activity));
    }
}
