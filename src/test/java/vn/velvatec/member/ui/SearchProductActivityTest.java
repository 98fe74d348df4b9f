package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.SearchProductAdapter;
import vn.velvatec.member.models.ProductFilter;

@RunWith(RobolectricTestRunner.class)
public class SearchProductActivityTest {

    private static SearchProductAdapter search(String query) {
        LocalBackend.loadClientParams("vn");
        ProductFilter filter = new ProductFilter(RuntimeEnvironment.getApplication());
        Intent intent = new Intent().putExtra("Query", query).putExtra("ProductFilter", filter).putExtra("Search", true);
        SearchProductActivity activity = Robolectric.buildActivity(SearchProductActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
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
        assertEquals(0, search("television").getCount());
    }
}
