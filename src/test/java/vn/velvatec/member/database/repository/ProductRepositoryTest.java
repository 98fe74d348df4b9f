/*
 * Covers the Room-backed product history: viewing records products among recent products, a
 * product marked favourite appears on Home's favourite tab, and viewing one again adds no second
 * row. All helpers go through the repository from ProductRepository.instance. view waits until a
 * recent-products read includes the product, because the insert finishes after addProduct answers.
 */
package vn.velvatec.member.database.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.reactivex.disposables.CompositeDisposable;
import vn.velvatec.core.models.mobilegateway.ProductListItem;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.services.mobilegateway.MoviDatabaseService;
import vn.velvatec.member.ui.HomeActivity;

/** core-21 and start-17: recently viewed products and favourites kept in Room. */
@RunWith(RobolectricTestRunner.class)
public class ProductRepositoryTest {

    private static ProductRepository repository() {
        // Builds the repository through ProductRepository.instance over the app database's product
        // DAO.
        return ProductRepository.instance(new CompositeDisposable(),
                MoviDatabaseService.getInstance(RuntimeEnvironment.getApplication()).productDao());
    }

    private static ProductListItem item(long id) {
        // Only the id varies; name and SKU are derived from it, e.g. 1001 gives "Product 1001" and
        // "SKU-1001".
        return new ProductListItem(id, "Product " + id, "SKU-" + id, 1000, 1000, "", 100, 0, 0, false, false, false);
    }

    /** Adds a viewed product and waits until Room has stored it (the insert runs after the answer). */
    private static List<ProductListItem> view(ProductRepository repository, ProductListItem product) {
        LocalBackend.<List<ProductListItem>>awaitSuccess(callback -> repository.addProduct(product, callback));
        // A one-slot array lets the wait lambda hand out the last list it read, since a lambda can
        // only capture effectively final locals.
        List<ProductListItem>[] recents = new List[1];
        LocalBackend.waitUntil(() -> {
            // Each check reads recent products again, so the wait ends on the first read that
            // contains the product's id.
            recents[0] = LocalBackend.<List<ProductListItem>>awaitSuccess(repository::getRecentProducts);
            return recents[0].stream().anyMatch(item -> item.getId() == product.getId());
        });
        return recents[0];
    }

    @Test
    public void favouriteProductIsListedOnTheFavoriteTab() {
        ProductRepository repository = repository();
        ProductListItem phone = item(1001);
        // The product is viewed first so it is stored before being marked favourite.
        view(repository, phone);
        ProductListItem favourite = LocalBackend.<ProductListItem>awaitSuccess(callback -> repository.addFavoriteProduct(phone, callback));
        assertTrue(favourite.isFavorite());

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.page_favorite);
        // The favourite tab fills its list asynchronously, so the test waits for exactly one row
        // rather than checking once.
        LocalBackend.waitUntil(() -> {
            RecyclerView list = activity.findViewById(R.id.rv_favorite_products);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
        });
    }

    @Test
    public void viewingAProductAgainKeepsOneRow() {
        ProductRepository repository = repository();
        // Products 1, 2 and 3 give three rows; viewing product 1 again must leave three, not four.
        view(repository, item(1));
        view(repository, item(2));
        view(repository, item(3));
        List<ProductListItem> recents = view(repository, item(1));
        assertEquals(3, recents.size());
    }
}
