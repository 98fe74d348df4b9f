/*
 * Tests of product search started from the catalog's search box. search opens
 * ProductCategoryActivity, waits until it is ready, types the query and sends the keyboard's
 * search action. It then checks that the catalog starts SearchProductActivity, builds that screen
 * from the captured intent and returns its adapter once one is set. The tests compare adapter
 * counts for a matching and a non-matching query.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.SearchProductAdapter;

@RunWith(RobolectricTestRunner.class)
public class SearchProductActivityTest {

    /** The member searches from the catalog's search box: the results of the search screen it opens. */
    private static SearchProductAdapter search(String query) {
        ProductCategoryActivity catalog = Robolectric.buildActivity(ProductCategoryActivity.class).setup().get();
        View filter = catalog.findViewById(R.id.btn_filter);
        // The search is only fired once the filter button is enabled, which marks the catalog as
        // loaded.
        LocalBackend.waitUntil(filter::isEnabled);
        EditText box = catalog.findViewById(R.id.edit_search);
        box.setText(query);
        // IME_ACTION_SEARCH is the action a keyboard's search key sends to the box.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Robolectric does not launch the started screen itself, so the intent is captured here
        // and built by hand below.
        Intent results = ShopOrders.nextScreen(catalog);
        assertEquals(SearchProductActivity.class.getName(), results.getComponent().getClassName());
        SearchProductActivity activity = Robolectric.buildActivity(SearchProductActivity.class, results).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The adapter is set only after the results arrive, so it is null until then.
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        return (SearchProductAdapter) list.getAdapter();
    }

    @Test
    public void searchingTheCatalogFindsTheMatchingProduct() {
        // One row is the header above the products.
        assertEquals(2, search("rice").getCount());
    }

    @Test
    public void aSearchWithoutMatchesListsNoProducts() {
        // Zero, not one: when nothing matches, the adapter holds no header row either.
        assertEquals(0, search("television").getCount());
    }
}
