/*
 * Exercises three shop screens under Robolectric against the local stub backend: the product page,
 * the order detail, and the my-orders list in issue mode. Each test seeds backend state through
 * the gateway services or the stub call helpers. It then builds the activity with the intent
 * extras that screen reads and polls with LocalBackend.waitUntil until asynchronous loads fill the
 * views. After clicking, it asserts on the next started intent or on stored state. The products
 * and stored helpers read the local product database, so a test can check what a click saved, and
 * financedOrder is a fixture shared within the package.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.CompositeDisposable;
import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.core.models.mobilegateway.ProductList;
import vn.velvatec.core.models.mobilegateway.ProductListItem;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.database.repository.ProductRepository;
import vn.velvatec.member.dialogs.OrderStatusHistoryDialog;
import vn.velvatec.member.fragments.MoviOrderDetailFragment;
import vn.velvatec.member.fragments.SliderProductMediaFragment;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.models.mobilegateway.MoviCreateOrder;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.services.mobilegateway.MobileGatewayMemberInfoService;
import vn.velvatec.member.services.mobilegateway.MobileGatewayOrderService;
import vn.velvatec.member.services.mobilegateway.MobileGatewayProductService;
import vn.velvatec.member.services.mobilegateway.MoviDatabaseService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.stubs.backend.FinanceCalls;
import vn.velvatec.stubs.backend.ShopCalls;

/** The parts of the MOVI product page (shop-1), order detail (shop-13) and MyOrderActivity (shop-29) the other tests do not take. */
@RunWith(RobolectricTestRunner.class)
public class ShopRemainderTest {

    /**
     * Builds a new repository over the app's product DAO on each call rather than keeping one.
     */
    private static ProductRepository products() {
        return ProductRepository.instance(new CompositeDisposable(), MoviDatabaseService.getInstance(MOVIMemberApp.getInstance()).productDao());
    }

    /**
     * Loads every stored product and scans for the first with the given id, returning null when
     * none matches; a caller that chains a method on the result needs the item stored first, which
     * the product test does before opening the screen.
     */
    private static ProductListItem stored(long id) {
        List<ProductListItem> all = LocalBackend.awaitSuccess(callback -> products().getProducts(callback));
        for (ProductListItem item : all) {
            if (item.getId() == id) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void aProductFromTheHomeListShowsReviewsAndRailsAndCanBeLiked() {
        // The review and the like below are made as this signed-in member, whose profile is
        // fetched from the gateway and set on the app singleton.
        MoviMyOrdersActivityTest.signedIn();
        MOVIMemberApp.getInstance().setMemberProfile(LocalBackend.awaitSuccess(callback -> MobileGatewayMemberInfoService.getInstance().getMemberProfile(callback)));
        // One review of product 1002 is posted up front, so the page's review count should read
        // the review_number string formatted with "1".
        LocalBackend.<Void>awaitSuccess(callback -> MobileGatewayProductService.getInstance().reviewPost(1002, "Good", "Fast and bright", 4, callback));
        // the home list records the tapped product, then opens it
        ProductList bestSellers = LocalBackend.awaitSuccess(callback -> MobileGatewayProductService.getInstance().getBestSellerProducts(callback));
        // get() throws NoSuchElementException if the best sellers hold no product 1002, which
        // fails the test before the screen opens.
        ProductListItem item = bestSellers.getProducts().stream().filter(p -> p.getId() == 1002).findFirst().get();
        // Storing the item does what the home list does on tap, and it is what lets stored(1002)
        // find the item later for the favourite check.
        LocalBackend.<List<ProductListItem>>awaitSuccess(callback -> products().addProduct(item, callback));

        // The product goes under the "ProductListItem" extra, the key the activity reads its
        // product from.
        MoviProductDetailActivity activity = Robolectric.buildActivity(MoviProductDetailActivity.class,
                new Intent().putExtra("ProductListItem", item)).setup().visible().get();
        TextView reviews = activity.findViewById(R.id.tv_total_product_review_number);
        String oneReview = activity.getString(R.string.review_number, "1");
        // Polls until the asynchronously loaded count shows, comparing against the resource string
        // rather than a literal.
        LocalBackend.waitUntil(() -> oneReview.equals(reviews.getText().toString()));
        // The review is dated today.
        String today = new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US).format(new java.util.Date());
        // The review list is searched for a row showing today's date in dd/MM/yyyy form, built
        // with the US locale.
        RecyclerView reviewList = activity.findViewById(R.id.rv_review_detail);
        LocalBackend.waitUntil(() -> reviewList.getAdapter() != null);
        assertTrue("the review is dated " + today, MoviOrderInformationActivityTest.find(reviewList, today) != null);
        // The best-seller rail is taken as child 0 of its container and cast to RecyclerView, so a
        // layout with another view at index 0 breaks this cast.
        RecyclerView bestSellerRail = (RecyclerView) ((android.view.ViewGroup) activity.findViewById(R.id.layout_product_best_seller_product)).getChildAt(0);
        LocalBackend.waitUntil(() -> bestSellerRail.getAdapter() != null);
        // The rail must show every best seller the gateway returned, not a subset.
        assertEquals(bestSellers.getProducts().size(), bestSellerRail.getAdapter().getItemCount());

        // An AtomicReference lets the polling lambda pass the found fragment out, since a lambda
        // can only capture effectively final locals.
        AtomicReference<Fragment> photo = new AtomicReference<>();
        LocalBackend.waitUntil(() -> {
            // ViewPager2's fragment adapter tags its pages "f" plus the item id, so "f0" is the
            // first media page; its view must also exist before it can be clicked.
            photo.set(activity.getSupportFragmentManager().findFragmentByTag("f0"));
            return photo.get() instanceof SliderProductMediaFragment && photo.get().getView() != null;
        });
        photo.get().getView().findViewById(R.id.layout_container).performClick();
        Intent viewer = Screens.nextStarted(activity);
        assertEquals(FullScreenPreviewPhotoActivity.class.getName(), viewer.getComponent().getClassName());
        // The full-screen preview receives the product's media list under "Document Url", which
        // holds two entries for this product.
        assertEquals(2, ((List<?>) viewer.getSerializableExtra("Document Url")).size());

        activity.findViewById(R.id.iv_like).performClick();
        // The like is checked in the local database, not in the view, by polling until the stored
        // item turns favourite.
        LocalBackend.waitUntil(() -> stored(1002).isFavorite());

        activity.findViewById(R.id.cv_product_installment_option).performClick();
        Intent picker = Screens.nextStarted(activity);
        assertEquals(InstallmentOptionSelectActivity.class.getName(), picker.getComponent().getClassName());
        // The installment picker must receive a non-empty option list.
        assertTrue(((List<?>) picker.getSerializableExtra("InstallmentOptionList")).size() > 0);
        // Idles 500 ms so that work started by the clicks runs before the test ends.
        LocalBackend.idleFor(500);
    }

    /** A signed-in customer's order of one standing fan, paid by a disbursed 6-month loan, as the gateway details it. */
    static Order financedOrder() {
        // Each step feeds the next: the signed-in customer id opens the finance client, placing
        // the order yields the increment id the loan is disbursed against, and the returned loan
        // id is linked to that order before the detail is fetched.
        CustomerLoginResponse account = MoviMyOrdersActivityTest.signedIn();
        // parseLong throws NumberFormatException if the login response's customer id is not
        // numeric.
        long clientId = Long.parseLong(account.getCustomerId());
        FinanceCalls.current().openClient(clientId, 20000000);
        MoviCreateOrder placed = MoviMyOrdersActivityTest.placeOrder(account.getCustomerId(), 2001, 1, Collections.emptyList());
        // The date argument is 30 days after the day the test runs, so it moves with the clock.
        long loanId = FinanceCalls.current().disburseLoan(clientId, placed.getIncrementId(), 890000, 6, LocalDate.now().plusDays(30));
        ShopCalls.current().setOrderLoan(placed.getIncrementId(), loanId);
        Order order = LocalBackend.awaitSuccess(callback ->
                MobileGatewayOrderService.getInstance().getOrderDetailByOrderNumber(placed.getIncrementId(), callback));
        return order;
    }

    @Test
    public void anOrderDetailShowsItsLineCostsTabsAndStatusHistory() {
        Order order = financedOrder();

        // The fetched order is passed whole under the "Order" extra.
        MoviOrderDetailActivity activity = Robolectric.buildActivity(MoviOrderDetailActivity.class,
                new Intent().putExtra("Order", order)).setup().visible().get();
        TabLayout tabs = activity.findViewById(R.id.tab_layout_order_filter);
        AtomicReference<Fragment> detail = new AtomicReference<>();
        // Waits for all three tabs and for the first page's fragment view, because the assertions
        // below read views inside that fragment.
        LocalBackend.waitUntil(() -> {
            detail.set(activity.getSupportFragmentManager().findFragmentByTag("f0"));
            return tabs.getTabCount() == 3 && detail.get() instanceof MoviOrderDetailFragment && detail.get().getView() != null;
        });
        assertEquals("Standing fan S1", ((TextView) detail.get().getView().findViewById(R.id.tv_product_description)).getText().toString());
        // The total is compared with AppUtils.formatCurrency output for the order's grand total
        // rather than a fixed string.
        assertEquals(AppUtils.formatCurrency(order.getGrandTotal(), activity),
                ((TextView) detail.get().getView().findViewById(R.id.tv_total_amount_value)).getText().toString());

        // The status history opens as a fragment tagged "dialog"; the wait checks both its type
        // and that its view exists before the list is read.
        detail.get().getView().findViewById(R.id.layout_view_order_status_history).performClick();
        LocalBackend.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof OrderStatusHistoryDialog
                && activity.getSupportFragmentManager().findFragmentByTag("dialog").getView() != null);
        RecyclerView history = activity.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.rv_order_status);
        // A freshly placed order has exactly one status history entry.
        assertEquals(1, history.getAdapter().getItemCount());

        // Selecting the tab at index 2, the third of three, must move the pager to page 2.
        tabs.getTabAt(2).select();
        assertEquals(2, ((ViewPager2) activity.findViewById(R.id.vp_order_detail)).getCurrentItem());
        LocalBackend.idleFor(500);
    }

    @Test
    public void reportingAnIssueFromMyOrdersOpensTheIssueListOfAPendingOrder() {
        UserModel user = ShopOrders.member(true);
        // The placed order gives the increment id that the issue screen must receive.
        CreateOrderModel placed = ShopOrders.placeOrder(user);

        // The "Issue" extra set to true opens the order list in its report-an-issue mode.
        MyOrderActivity activity = Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("Issue", true)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        // A RecyclerView creates its rows only after measure and layout, so the list is laid out
        // to 1080 by 1920 before getChildAt(0) can return the first order's row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();

        Intent issues = Screens.nextStarted(activity);
        assertEquals(ListIssueActivity.class.getName(), issues.getComponent().getClassName());
        // getIntExtra falls back to 0 if the extra is missing, which would fail the expected
        // category id of 3; the order is matched by increment id.
        assertEquals(3, issues.getIntExtra("CategoryId", 0));
        assertEquals(placed.getIncrementId(), ((vn.velvatec.member.models.Order) issues.getSerializableExtra("Order")).getIncrementId());
    }
}
