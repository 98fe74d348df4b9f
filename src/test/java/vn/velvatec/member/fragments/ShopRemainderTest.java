/*
 * Covers three shop screens through their real hosts. The first is the dashboard's order tab, with
 * its status filter and tap-through to the order detail. The second is the product tab's category
 * catalog, which leads to search. The third is ProductMediaAdapter's video and photo pages in a
 * pager the test builds itself. Orders and products come from the shop backend, and each list is
 * waited for until its adapter holds the expected count. layout() then gives a RecyclerView its
 * children before the test clicks them.
 */
package vn.velvatec.member.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.adapters.NewProductAdapter;
import vn.velvatec.member.adapters.OrderAdapter;
import vn.velvatec.member.adapters.ProductMediaAdapter;
import vn.velvatec.member.dialogs.OrderFilterDialog;
import vn.velvatec.member.dialogs.PhotoViewerDialog;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.ProductCategory;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.ui.MainActivity;
import vn.velvatec.member.ui.OrderDetailActivity;
import vn.velvatec.member.ui.ProductCategoryActivity;
import vn.velvatec.member.ui.SearchProductActivity;
import vn.velvatec.member.ui.ShopOrders;
import vn.velvatec.member.ui.SupplierAndProductActivity;
import vn.velvatec.member.ui.YoutubePlayerActivity;
import vn.velvatec.stubs.backend.ShopCalls;

/** The parts of the dashboard's product tab (shop-17) and order tab (shop-29), and the product media pages (shop-27) the other tests do not take. */
@RunWith(RobolectricTestRunner.class)
public class ShopRemainderTest {

    /**
     * A fixed 1080 by 1920 layout binds the visible rows; without it, getChildAt would return
     * null.
     */
    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    @Test
    public void filteringMyOrdersHidesOldCanceledOnesAndATapOpensTheDetail() {
        UserModel user = ShopOrders.member(true);
        CreateOrderModel old = ShopOrders.placeOrder(user);
        // Canceled and then backdated, the first order becomes the old canceled one that the
        // filter is expected to hide; the recent order is placed after it.
        LocalBackend.<Void>awaitSuccess(callback -> MagentoService.getInstance().cancelOrder(old.getOrderId(),
                old.getIncrementId(), "Changed my mind", "123456", callback));
        ShopCalls.current().backdateOrder(old.getIncrementId(), 10);
        CreateOrderModel recent = ShopOrders.placeOrder(user);

        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyOrderFragment fragment = ShopOrders.tab(host, 1, MyOrderFragment.class);
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // Both orders must be listed before filtering, so a count of 1 afterwards comes from the
        // filter.
        LocalBackend.waitUntil(() -> list.getAdapter() != null && ((OrderAdapter) list.getAdapter()).getCount() == 2);
        // The adapter is kept so the count after the filter is applied is read from this same
        // instance.
        OrderAdapter orders = (OrderAdapter) list.getAdapter();

        fragment.getView().findViewById(R.id.fab_filter).performClick();
        // The filter is a DialogFragment tagged dialog; the wait also requires its Dialog to
        // exist, since the views are read from it.
        LocalBackend.waitUntil(() -> host.getSupportFragmentManager().findFragmentByTag("dialog") instanceof OrderFilterDialog
                && ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog() != null);
        Dialog dialog = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        RecyclerView types = dialog.findViewById(R.id.rv_status_filter);
        layout(types);
        // The first status option in the filter list is chosen and applied.
        types.getChildAt(0).performClick();
        dialog.findViewById(R.id.btn_apply).performClick();

        assertEquals(1, orders.getCount());
        assertEquals(recent.getIncrementId(), orders.getItem(0).getIncrementId());
        layout(list);
        // The list is laid out again after filtering, so row 0 is the recent order's view.
        list.getChildAt(0).performClick();
        Intent detail = Screens.nextStarted(host);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(recent.getIncrementId(), detail.getStringExtra("IncrementId"));
        LocalBackend.idleFor(500);
    }

    @Test
    public void aCategoryOfTheDashboardCatalogLeadsToItsProductSearch() {
        ShopOrders.member(true);
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProductsFragment fragment = ShopOrders.tab(host, 2, ProductsFragment.class);
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        // The product tab's adapter reaches three sections; row 0 holds the category strip read
        // below.
        LocalBackend.waitUntil(() -> ((NewProductAdapter) list.getAdapter()).getCount() == 3);
        layout(list);
        RecyclerView categories = list.getChildAt(0).findViewById(R.id.rv_categories);
        layout(categories);
        View phones = null;
        // Finds the category titled Phones among the bound items; if none matches, phones stays
        // null and the click below throws.
        for (int i = 0; i < categories.getChildCount(); i++) {
            if ("Phones".equals(((TextView) categories.getChildAt(i).findViewById(R.id.tv_name)).getText().toString())) {
                phones = categories.getChildAt(i);
            }
        }
        phones.performClick();
        Intent catalog = Screens.nextStarted(host);
        assertEquals(ProductCategoryActivity.class.getName(), catalog.getComponent().getClassName());

        // The category screen is built from the intent the tap started.
        ProductCategoryActivity category = Robolectric.buildActivity(ProductCategoryActivity.class, catalog).setup().get();
        RecyclerView sections = category.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> ((NewProductAdapter) sections.getAdapter()).getCount() == 3);
        EditText search = category.findViewById(R.id.edit_search);
        search.setText("phone");
        // Firing the search action on the field starts the search with the query and the category,
        // whose id here is 10.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent results = Screens.nextStarted(category);
        assertEquals(SearchProductActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("phone", results.getStringExtra("Query"));
        assertEquals(10, ((ProductCategory) results.getSerializableExtra("ProductCategory")).getId());
        LocalBackend.idleFor(500);
    }

    /** No screen of the app shows ProductMediaAdapter yet: it is shown in a pager of its own. */
    @Test
    public void tappingAProductVideoPlaysItAndAPhotoOpensTheViewer() {
        // Product 1002 is expected to have a photo at media index 0 and a video at index 1.
        Product phone = LocalBackend.awaitSuccess(callback -> MagentoService.getInstance().getProductDetail(1002, callback));
        SupplierAndProductActivity host = Robolectric.buildActivity(SupplierAndProductActivity.class).setup().get();
        ViewPager pager = new ViewPager(host);
        pager.setId(View.generateViewId());
        host.setContentView(pager);
        // Given the activity's fragment manager, the adapter's pages are fragments tagged
        // android:switcher:<pager id>:<position>, which is why the pager receives a generated id
        // first.
        pager.setAdapter(new ProductMediaAdapter(host.getSupportFragmentManager(), phone.getMedias()));
        // Idling the main looper lets the pager add its page fragments so they can be found by
        // tag.
        shadowOf(Looper.getMainLooper()).idle();

        // Tapping page 1, the video, starts the player with that media item's url.
        host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":1").getView().performClick();
        Intent player = Screens.nextStarted(host);
        assertEquals(YoutubePlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(phone.getMedias().get(1).getUrl(), player.getStringExtra("Url"));

        // Tapping page 0, the photo, shows the viewer as a fragment tagged dialog.
        host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":0").getView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getSupportFragmentManager().findFragmentByTag("dialog") instanceof PhotoViewerDialog);
    }
}
