package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.appyvet.materialrangebar.RangeBar;

import java.time.Duration;
import java.util.function.Consumer;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.adapters.SearchProductAdapter;
import vn.velvatec.member.models.ProductCategory;
import vn.velvatec.member.models.ProductFilter;
import vn.velvatec.member.services.MagentoService;

@RunWith(RobolectricTestRunner.class)
public class ProductFilterActivityTest {

    /**
     * Opens the filter from the search of the whole catalog, lets the member choose, applies the
     * filter and returns how many products the search then lists.
     */
    private static int productsFoundAfterFiltering(Consumer<ProductFilterActivity> choose) {
        // A signed-in member of the old shop in Vietnam.
        ShopOrders.member(false);
        // The catalog caches the categories when it loads them.
        LocalBackend.<ProductCategory>awaitSuccess(callback -> MagentoService.getInstance().getProductCategory(1, callback));
        Intent searchIntent = new Intent().putExtra("Query", "")
                .putExtra("ProductFilter", new ProductFilter(RuntimeEnvironment.getApplication()));
        SearchProductActivity search = Robolectric.buildActivity(SearchProductActivity.class, searchIntent).setup().get();
        RecyclerView results = search.findViewById(R.id.recyclerView);
        LocalBackend.waitUntil(() -> results.getAdapter() != null);
        SearchProductAdapter found = (SearchProductAdapter) results.getAdapter();
        // One row is the header above the products.
        assertEquals(5, found.getCount());

        search.findViewById(R.id.btn_filter).performClick();
        Intent filterIntent = Screens.nextStarted(search);
        assertEquals(ProductFilterActivity.class.getName(), filterIntent.getComponent().getClassName());
        ProductFilterActivity filter = Robolectric.buildActivity(ProductFilterActivity.class, filterIntent).setup().visible().get();
        choose.accept(filter);
        filter.findViewById(R.id.btn_apply).performClick();

        assertTrue(filter.isFinishing());
        shadowOf(search).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // The search runs again half a second later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        LocalBackend.waitUntil(() -> found.getCount() != 5);
        LocalBackend.idleFor(200);
        return found.getCount() - 1;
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
