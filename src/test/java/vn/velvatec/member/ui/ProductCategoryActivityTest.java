/*
 * Exercises the product catalog screen against the local backend. The first test waits until the
 * list adapter holds three sections and checks their titles and contents. The second searches
 * inside one category and completes that search, then reopens the whole catalog and taps the
 * recent search, expecting the same query and category to be sent again. Each start is followed by
 * LocalBackend.waitUntil because the catalog loads asynchronously; assertions made before the wait
 * would see an empty adapter or a disabled filter.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.adapters.NewProductAdapter;
import vn.velvatec.member.models.NewProduct;
import vn.velvatec.member.models.ProductCategory;

@RunWith(RobolectricTestRunner.class)
public class ProductCategoryActivityTest {

    @Test
    public void theCatalogShowsCategoriesBestSellersAndNewProducts() {
        ProductCategoryActivity activity = Robolectric.buildActivity(ProductCategoryActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        NewProductAdapter adapter = (NewProductAdapter) list.getAdapter();
        // The three rows are categories, best sellers and new products, in that order, which is
        // how the assertions below index them at 0, 1 and 2.
        LocalBackend.waitUntil(() -> adapter.getCount() == 3);

        assertEquals(activity.getString(R.string.categories), adapter.getItem(0).getTitle());
        NewProduct bestSellers = adapter.getItem(1);
        assertEquals(activity.getString(R.string.best_sellers), bestSellers.getTitle());
        // The best sellers row carries its products in getData, and four is the count the local
        // backend's catalog yields.
        assertEquals(4, bestSellers.getData().size());
        // The newest product comes first.
        assertEquals("Rice cooker C5", adapter.getItem(2).getData().get(0).getName());
    }

    @Test
    public void aRecentSearchInACategoryIsRunAgainInThatCategory() {
        // Recent searches are kept for the signed-in customer.
        ShopOrders.member(false);
        ProductCategoryActivity catalog = Robolectric.buildActivity(ProductCategoryActivity.class).setup().get();
        NewProductAdapter adapter = (NewProductAdapter) ((RecyclerView) catalog.findViewById(R.id.recycler_view)).getAdapter();
        LocalBackend.waitUntil(() -> adapter.getCount() == 3);
        // Child 1 of the category tree's root row is the home appliances category that the search
        // below runs in.
        ProductCategory appliances = adapter.getItem(0).getProductCategory().getChildrenData().get(1);
        // The customer searches for rice in the home appliances catalog, as its category tile opens it.
        ProductCategoryActivity inCategory = Robolectric.buildActivity(ProductCategoryActivity.class,
                new Intent().putExtra("ProductCategory", appliances)).setup().get();
        // The filter button is enabled once the category data has loaded, so it serves as the
        // readiness signal before typing.
        LocalBackend.waitUntil(inCategory.findViewById(R.id.btn_filter)::isEnabled);
        EditText box = inCategory.findViewById(R.id.edit_search);
        box.setText("rice");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search screen is built from the intent that the category catalog started, so that
        // search completes before the whole catalog is opened again.
        Robolectric.buildActivity(SearchProductActivity.class, ShopOrders.nextScreen(inCategory)).setup();

        // Back in the whole catalog, the customer taps that recent search.
        ProductCategoryActivity whole = Robolectric.buildActivity(ProductCategoryActivity.class).setup().get();
        LocalBackend.waitUntil(whole.findViewById(R.id.btn_filter)::isEnabled);
        // Tapping the search box brings up the recent-search list that is clicked next.
        whole.findViewById(R.id.edit_search).performClick();
        RecyclerView recent = whole.findViewById(R.id.rv_recent);
        // The recycler is not laid out by a window here, so it is measured and laid out by hand;
        // without this, findViewHolderForAdapterPosition(0) finds no holder.
        recent.measure(0, 0);
        recent.layout(0, 0, 1000, 2000);
        recent.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent search = Screens.nextStarted(whole);
        assertEquals(SearchProductActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("rice", search.getStringExtra("Query"));
        // The category is compared by id because the extra is a serialized copy, not the same
        // instance.
        assertEquals(appliances.getId(), ((ProductCategory) search.getSerializableExtra("ProductCategory")).getId());
    }
}
