/*
 * Checks that opening the search screen with a category extra runs a product search and hands its
 * results to ProductSearchResultActivity. The Phones category is fetched from the mobile gateway
 * service and passed as "productionSearchCategory". The list in the started intent's
 * "productionSearchResult" extra is then inspected.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.core.models.mobilegateway.ProductCategory;
import vn.velvatec.core.models.mobilegateway.ProductList;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.Screens;
import vn.velvatec.member.services.mobilegateway.MobileGatewayProductService;

@RunWith(RobolectricTestRunner.class)
public class ProductSearchActivityTest {

    @Test
    public void openingACategorySearchesItsProducts() {
        // The call with -1 yields the root of the category tree, and its first child is confirmed
        // to be Phones before it is used.
        ProductCategory root = LocalBackend.awaitSuccess(callback -> MobileGatewayProductService.getInstance().getCategory(-1, callback));
        ProductCategory phones = (ProductCategory) root.getChildrenData().get(0);
        assertEquals("Phones", phones.getName());

        ProductSearchActivity activity = Robolectric.buildActivity(ProductSearchActivity.class,
                new Intent().putExtra("productionSearchCategory", phones)).setup().get();
        AtomicReference<Intent> results = new AtomicReference<>();
        // compareAndSet keeps the first started intent once one appears, and the wait ends as soon
        // as an intent has been captured.
        LocalBackend.waitUntil(() -> {
            results.compareAndSet(null, Screens.nextStarted(activity));
            return results.get() != null;
        });
        assertEquals(ProductSearchResultActivity.class.getName(), results.get().getComponent().getClassName());
        ProductList found = (ProductList) results.get().getSerializableExtra("productionSearchResult");
        // A total of 2, with Phone A1 64GB first, is what the local backend holds for Phones.
        assertEquals(2, found.getTotal());
        assertEquals("Phone A1 64GB", found.getProducts().get(0).getName());
    }
}
