package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.NewProductAdapter;
import vn.velvatec.member.models.NewProduct;

@RunWith(RobolectricTestRunner.class)
public class ProductCategoryActivityTest {

    @Test
    public void theCatalogShowsCategoriesBestSellersAndNewProducts() {
        ProductCategoryActivity activity = Robolectric.buildActivity(ProductCategoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        NewProductAdapter adapter = (NewProductAdapter) list.getAdapter();
        LocalBackend.waitUntil(() -> adapter.getCount() == 3);

        assertEquals(activity.getString(R.string.categories), adapter.getItem(0).getTitle());
        NewProduct bestSellers = adapter.getItem(1);
        assertEquals(activity.getString(R.string.best_sellers), bestSellers.getTitle());
        assertEquals(4, bestSellers.getData().size());
        // The newest product comes first.
        assertEquals("Rice cooker C5", adapter.getItem(2).getData().get(0).getName());
    }
}
