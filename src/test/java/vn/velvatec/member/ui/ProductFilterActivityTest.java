package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.appyvet.materialrangebar.RangeBar;

import java.util.function.Consumer;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.SearchProductAdapter;

@RunWith(RobolectricTestRunner.class)
public class ProductFilterActivityTest {

    /** The whole catalog, as the order form's search opens it, once its categories are loaded. */
    private static ActivityController<ProductCategoryActivity> catalog() {
        ActivityController<ProductCategoryActivity> catalog = Robolectric.buildActivity(ProductCategoryActivity.class,
                new Intent().putExtra("Search", true)).setup();
        View filter = catalog.get().findViewById(R.id.btn_filter);
        LocalBackend.waitUntil(filter::isEnabled);
        return catalog;
    }

    /**
     * A signed-in member of the old shop opens the catalog (a second time: the filter of a catalog
     * knows the categories loaded before it opened), chooses on the filter its filter button opens
     * and applies it; the catalog searches with the filter. How many products the search lists.
     */
    private static int productsFoundAfterFiltering(Consumer<ProductFilterActivity> choose) {
        ShopOrders.member(false);
        catalog().get().onBackPressed();
        ActivityController<ProductCategoryActivity> catalog = catalog();
        catalog.get().findViewById(R.id.btn_filter).performClick();
        Intent filterIntent = ShopOrders.nextScreen(catalog.get());
        assertEquals(ProductFilterActivity.class.getName(), filterIntent.getComponent().getClassName());
        catalog.pause();
        ProductFilterActivity filter = Robolectric.buildActivity(ProductFilterActivity.class, filterIntent).setup().visible().get();
        choose.accept(filter);
        filter.findViewById(R.id.btn_apply).performClick();
        assertTrue(filter.isFinishing());
        ShopOrders.handBack(catalog, filterIntent, filter);

        Intent searchIntent = ShopOrders.nextScreen(catalog.get());
        assertEquals(SearchProductActivity.class.getName(), searchIntent.getComponent().getClassName());
        SearchProductActivity search = Robolectric.buildActivity(SearchProductActivity.class, searchIntent).setup().get();
        RecyclerView results = search.findViewById(R.id.recyclerView);
        LocalBackend.waitUntil(() -> results.getAdapter() != null);
        LocalBackend.idleFor(200);
        // One row is the header above the products.
        return ((SearchProductAdapter) results.getAdapter()).getCount() - 1;
    }

    @Test
    public void filteringTheSearchByACategoryListsOnlyItsProducts() {
        int found = productsFoundAfterFiltering(filter -> {
            View phones = MoviOrderInformationActivityTest.find(filter.findViewById(R.id.recycler_view), "Phones");
            assertNotNull("the Phones category is offered", phones);
            phones.performClick();
        });
        assertEquals(2, found);
    }

    @Test
    public void filteringTheSearchByAPriceRangeListsOnlyProductsInIt() {
        int found = productsFoundAfterFiltering(filter -> {
            // The member drags the pins to 500,000 - 1,500,000.
            RecyclerView rows = filter.findViewById(R.id.recycler_view);
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 1920);
            // The price row follows the price title.
            ((RangeBar) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.range_bar)).setRangePinsByValue(500000, 1500000);
        });
        assertEquals(2, found);
    }
}
