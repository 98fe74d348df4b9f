/*
 * Drives the order form end to end in Robolectric against the local stub backend, from the product
 * page through the pickup centre and summary to a placed order. Each test first sets up the member
 * through ShopOrders, and product-page tests open the form from the intent the page starts.
 * Because the form loads credit, options and the member asynchronously, every step waits on a
 * visible result through LocalBackend.waitUntil before acting. The later tests cover a guest being
 * turned away, a member with no credit line, an extra-months plan with a fee, a changed option
 * carried into the placed order, and the form refreshing the stored member.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.models.OrderSummary;
import vn.velvatec.member.models.Option;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.ShopCalls;

/** shop-21: the old order form, from the product to the order summary. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderActivityTest {

    /** The form as the catalogue opens it for the phone, once the member's credit has loaded. */
    private static CreateOrderActivity open() {
        // The product travels as the "Product" extra. This opens the form directly rather than
        // from a product page.
        Intent intent = new Intent(MOVIMemberApp.getInstance(), CreateOrderActivity.class).putExtra("Product", ShopOrders.phone());
        return awaitCredit(Robolectric.buildActivity(CreateOrderActivity.class, intent).setup()).get();
    }

    private static ActivityController<CreateOrderActivity> awaitCredit(ActivityController<CreateOrderActivity> form) {
        // The view is looked up once, before waiting. Its turning visible is the signal that the
        // member's credit has loaded.
        View credit = form.get().findViewById(R.id.layout_credit_content);
        // Blocks until the credit block shows, so assertions and clicks that follow read loaded
        // credit rather than the empty layout.
        LocalBackend.waitUntil(() -> credit.getVisibility() == View.VISIBLE);
        return form;
    }

    /** The product page of a product link; Order opens the form it starts (after the options, if any, are picked). */
    private static ProductDetailActivity productPage(long productId) {
        // The page loads its product by the "ProductId" extra alone.
        ProductDetailActivity page = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("ProductId", productId)).setup().get();
        TextView name = page.findViewById(R.id.tv_product_name);
        // A non-empty product name means the product has arrived, so Order is clicked on a loaded
        // page.
        LocalBackend.waitUntil(() -> name.getText().length() > 0);
        // For a product with options, Order opens the options dialog first; pickOption then
        // completes it before the form starts.
        page.findViewById(R.id.btn_order).performClick();
        return page;
    }

    @Test
    public void memberPicksUpAtACentreAndGoesOnToTheSummary() {
        // member(true) gives a member with an open credit line. The returned model is kept to
        // compare the credit shown on the form.
        UserModel user = ShopOrders.member(true);
        ProductDetailActivity page = productPage(1001);
        ActivityController<CreateOrderActivity> controller = awaitCredit(
                Robolectric.buildActivity(CreateOrderActivity.class, ShopOrders.nextScreen(page)).setup());
        CreateOrderActivity activity = controller.get();
        assertEquals("Phone A1 64GB", ((TextView) activity.findViewById(R.id.tv_product_name)).getText().toString());
        // The credit shown is the one the shop's record of the signed-in member names (nothing used yet).
        assertEquals(20000000, user.getCreditLimit(), 0);
        assertEquals(AppUtils.formatCurrency(user.getCreditLimit(), activity),
                ((TextView) activity.findViewById(R.id.tv_available_credit_amount)).getText().toString());

        // Pickup: the centre screen answers with the centre and the priced summary.
        ShopOrders.pickCentre(controller, ShopOrders.pickUp(activity), "MOVI Center District 1");
        // After the centre is picked, the form shows the centre's name that pickCentre was asked
        // for.
        assertEquals("MOVI Center District 1", ((TextView) activity.findViewById(R.id.tv_icare_center)).getText().toString());

        ((CheckBox) activity.findViewById(R.id.cb_agree)).setChecked(true);
        activity.findViewById(R.id.layout_sale_order).performClick();
        Intent order = ShopOrders.nextScreen(activity);
        assertEquals(OrderSummaryActivity.class.getName(), order.getComponent().getClassName());
        // Picking a centre marks the order as a pickup, and the centre's address id (501 here)
        // rides along in the summary intent.
        assertTrue(order.getBooleanExtra("Pickup", false));
        assertEquals(501L, order.getLongExtra("IcareCenterAddressId", 0));

        // The summary places the order, which the member confirms with his passcode and the SMS code.
        controller.pause();
        ActivityController<OrderSummaryActivity> summary = Robolectric.buildActivity(OrderSummaryActivity.class, order).setup();
        TextView total = summary.get().findViewById(R.id.tv_order_total);
        // The summary loads its total asynchronously; confirm is pressed only once the total is
        // shown.
        LocalBackend.waitUntil(() -> total.getText().length() > 0);
        summary.get().findViewById(R.id.btn_confirm).performClick();
        Intent pin = ShopOrders.nextScreen(summary.get());
        assertEquals(AuthenticatePassCodeActivity.class.getName(), pin.getComponent().getClassName());
        String incrementId = pin.getStringExtra("OrderId");
        // Confirm has created the order but left it "pending". It moves to "processing" only after
        // passcode and SMS confirmation.
        assertEquals("pending", ShopCalls.current().orderStatus(incrementId));
        ShopOrders.confirmWithPin(summary, pin);
        // The summary finishes once the confirmation completes, and only then is the order status
        // read again.
        LocalBackend.waitUntil(summary.get()::isFinishing);
        assertEquals("processing", ShopCalls.current().orderStatus(incrementId));

        // The placed order opens in the order detail.
        ShopOrders.handBack(controller, order, summary.get());
        Intent detail = ShopOrders.nextScreen(activity);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail is keyed by the increment id that the summary passed to the passcode screen.
        assertEquals(incrementId, detail.getStringExtra("IncrementId"));
        // An idle period at the end lets work the form started finish inside this test.
        LocalBackend.idleFor(500);
    }

    @Test
    public void aGuestIsAskedToSignInBeforeOrdering() {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), CreateOrderActivity.class).putExtra("Product", ShopOrders.phone());
        // No ShopOrders.member call is made here, so the form opens with no member set up.
        CreateOrderActivity activity = Robolectric.buildActivity(CreateOrderActivity.class, intent).setup().get();
        // With no member there is no credit block at all, and nothing is waited for.
        assertEquals(View.GONE, activity.findViewById(R.id.layout_credit_information).getVisibility());
        activity.findViewById(R.id.layout_sale_order).performClick();
        // The sign-in prompt is an InformationDialog added under the tag "dialog", shown
        // asynchronously after the click.
        LocalBackend.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        InformationDialog prompt = (InformationDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(vn.velvatec.member.Screens.dialogShown(activity.getString(R.string.error_sign_in_sign_up_fist)));
        // OK on the prompt closes the form with RESULT_CANCELED, so the caller sees no order.
        prompt.getDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** A member whose credit line the back office has not opened has none: the phone is over it. */
    @Test
    public void aMemberWithoutACreditLineHasNoneToOrderWith() {
        // member(false) gives a member whose credit line is not open. Against the phone's price
        // that leaves none.
        ShopOrders.member(false);
        CreateOrderActivity activity = awaitCredit(Robolectric.buildActivity(CreateOrderActivity.class, ShopOrders.nextScreen(productPage(1001))).setup()).get();
        // The credit title switches to the not-enough-credit text, and the order button is hidden
        // rather than disabled.
        assertEquals(activity.getString(R.string.not_enough_credit_limit),
                ((TextView) activity.findViewById(R.id.tv_available_credit_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_sale_order).getVisibility());
        LocalBackend.idleFor(500);
    }

    @Test
    public void memberTakesThreeExtraMonthsForAFee() {
        ShopOrders.member(true);
        // The product is built inline with one 12-month plan and one extra offer of 3 months at a
        // 5% fee, so the plan list has exactly two entries.
        Product phone = Constants.GSON.fromJson("{\"id\":1001,\"name\":\"Phone A1 64GB\",\"sku\":\"PHONE-A1\",\"price\":3990000,"
                + "\"installment\":[{\"id\":12,\"title\":\"12 months\",\"month\":12}],"
                + "\"extra_installment_info\":[{\"month\":3,\"additional_fee_percent\":5}]}", Product.class);
        Intent intent = new Intent(MOVIMemberApp.getInstance(), CreateOrderActivity.class).putExtra("Product", phone);
        CreateOrderActivity activity = Robolectric.buildActivity(CreateOrderActivity.class, intent).setup().get();
        ViewGroup plans = activity.findViewById(R.id.layout_installments);
        // The list fills asynchronously: the 12-month plan first, then the extra-months entry at
        // index 1.
        LocalBackend.waitUntil(() -> plans.getChildCount() == 2);
        // Selecting the extra entry lengthens the term to 12 + 3 months and adds the fee.
        plans.getChildAt(1).performClick();
        // 3,990,000 plus a 5% fee over 12 + 3 months.
        assertEquals(AppUtils.formatCurrency(3990000 * 1.05 / 15, activity),
                ((TextView) activity.findViewById(R.id.tv_repayment)).getText().toString());
        assertTrue(plans.getChildAt(1).isSelected());
        LocalBackend.idleFor(500);
    }

    /** Picks a value in the open options dialog (ProductOptionsAdapter) and confirms it. */
    private static void pickOption(FragmentActivity activity, String value) {
        // Waits until the "dialog" tag holds a DialogFragment, because the options dialog is shown
        // asynchronously.
        LocalBackend.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof DialogFragment);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        RecyclerView list = dialog.getDialog().findViewById(R.id.recycler_view);
        // Robolectric does not lay out the list by itself. Measuring at a fixed 1000×2000 and
        // laying it out creates the rows, so getChildCount sees them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // Every row whose value text equals the wanted value is clicked. Rows without a tv_value
        // view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_value);
            if (text != null && value.equals(text.getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        // The choice only takes effect once OK is pressed in the dialog.
        dialog.getDialog().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void memberPicksACapacityAndItIsOrdered() {
        ShopOrders.member(true);
        // The rice cooker as the old shop serves it, ordered from its product page in the 1.8 L size.
        ProductDetailActivity page = productPage(2002);
        // The 1.8 L option is picked on the product page, so the form opens already in that size.
        pickOption(page, "1.8 L");
        // The credit is not awaited yet; price and option checks do not need it.
        ActivityController<CreateOrderActivity> controller = Robolectric.buildActivity(CreateOrderActivity.class, ShopOrders.nextScreen(page)).setup();
        CreateOrderActivity activity = controller.get();
        // The 1.8 L size is priced at 1,450,000, and the form shows that price rather than a base
        // price.
        assertEquals(AppUtils.formatCurrency(1450000.0, activity), ((TextView) activity.findViewById(R.id.tv_price)).getText().toString());

        // On the form the member changes it to 1.0 L.
        activity.findViewById(R.id.layout_options).performClick();
        pickOption(activity, "1.0 L");
        ViewGroup options = activity.findViewById(R.id.layout_options);
        assertEquals("1.0 L", ((TextView) options.getChildAt(0).findViewById(R.id.tv_option_value)).getText().toString());
        // Switching to 1.0 L reprices the form to 1,250,000.
        assertEquals(AppUtils.formatCurrency(1250000.0, activity), ((TextView) activity.findViewById(R.id.tv_price)).getText().toString());

        // The centre's summary and the order the summary places are priced and recorded in that size.
        awaitCredit(controller);
        ShopOrders.pickCentre(controller, ShopOrders.pickUp(activity), "MOVI Center District 1");
        ((CheckBox) activity.findViewById(R.id.cb_agree)).setChecked(true);
        activity.findViewById(R.id.layout_sale_order).performClick();
        Intent order = ShopOrders.nextScreen(activity);
        // The summary's grand total must match the 1.0 L price, within half a unit for rounding.
        assertEquals(1250000.0, ((OrderSummary) order.getSerializableExtra("OrderSummary")).getGrandTotal(), 0.5);
        controller.pause();
        OrderSummaryActivity summary = Robolectric.buildActivity(OrderSummaryActivity.class, order).setup().get();
        TextView total = summary.findViewById(R.id.tv_order_total);
        LocalBackend.waitUntil(() -> total.getText().length() > 0);
        summary.findViewById(R.id.btn_confirm).performClick();
        String incrementId = ShopOrders.nextScreen(summary).getStringExtra("OrderId");
        // The placed order is read back from the shop service to check what was actually recorded,
        // not only what the screens showed.
        Order detail = LocalBackend.awaitSuccess(callback -> MagentoService.getInstance().getOrderById(incrementId, callback));
        Product item = detail.getSaleItems().get(0);
        // The recorded item carries its own SKU and the 1.0 L value as the first value of its
        // first option.
        assertEquals("RICE-C5-10L", item.getSku());
        Option capacity = item.getOptions().get(0);
        assertEquals("1.0 L", capacity.getValue().get(0).getValue());
        LocalBackend.idleFor(500);
    }

    @Test
    public void theFormRefreshesTheMemberFromTheShop() {
        ShopOrders.member(true);
        // Since he signed in, the member's phone number changed at the shop.
        BackendServer.mobileGateway().findBySocialId(ShopOrders.SOCIAL_ID).phone = "0901000721";
        Intent intent = new Intent(MOVIMemberApp.getInstance(), CreateOrderActivity.class).putExtra("Product", ShopOrders.phone());
        CreateOrderActivity activity = Robolectric.buildActivity(CreateOrderActivity.class, intent).setup().get();
        // Opening the form is enough to refresh the member. The stored user in PreferenceService
        // ends up with the new number.
        LocalBackend.waitUntil(() -> "0901000721".equals(vn.velvatec.member.services.PreferenceService.getInstance(activity).getUser().getTelephone()));
        // The app-wide current user reflects the same refresh.
        assertEquals("0901000721", MOVIMemberApp.getInstance().getCurrentUser().getTelephone());
        LocalBackend.idleFor(500);
    }
}
