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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.ICareCenterModel;
import vn.velvatec.member.models.OrderSummary;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.FinanceCalls;

/** shop-21: the old order form, from the product to the order summary. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrderActivityTest {

    /** The form as the catalogue opens it for the phone, once the member's credit has loaded. */
    private static CreateOrderActivity open() {
        Intent intent = new Intent(MOVIMemberApp.getInstance(), CreateOrderActivity.class).putExtra("Product", ShopOrders.phone());
        CreateOrderActivity activity = Robolectric.buildActivity(CreateOrderActivity.class, intent).setup().get();
        View credit = activity.findViewById(R.id.layout_credit_content);
        LocalBackend.waitUntil(() -> credit.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** A member with a credit line at Mifos: 20,000,000 in all, 5,000,000 a month. */
    private static UserModel memberWithCredit() {
        UserModel user = ShopOrders.member(true);
        user.setClientId(7001);
        user.setCreditLimit(20000000);
        user.setDueLimit(5000000);
        MOVIMemberApp.getInstance().setCurrentUser(user);
        FinanceCalls.current().openClient(7001, 20000000);
        return user;
    }

    @Test
    public void memberPicksUpAtACentreAndGoesOnToTheSummary() {
        UserModel user = memberWithCredit();
        CreateOrderActivity activity = open();
        assertEquals("Phone A1 64GB", ((TextView) activity.findViewById(R.id.tv_product_name)).getText().toString());

        // Pickup: the centre screen answers with the centre and the priced summary.
        activity.findViewById(R.id.layout_pick_up).performClick();
        Intent centres = ShopOrders.nextScreen(activity);
        assertEquals(ICareCenterActivity.class.getName(), centres.getComponent().getClassName());
        ICareCenterModel centre = Constants.GSON.fromJson("{\"address_id\":501,\"full_name\":\"MOVI Center District 1\","
                + "\"street\":\"12 Le Loi\",\"city\":\"Ho Chi Minh City\",\"telephone\":\"02838000001\"}", ICareCenterModel.class);
        OrderSummary summary = LocalBackend.awaitSuccess(callback -> MagentoService.getInstance().calculate(ShopOrders.phone(), user,
                null, 501L, 0, null, true, 0, false, callback));
        shadowOf(activity).receiveResult(centres, Activity.RESULT_OK, new Intent().putExtra("IcareCenter", centre).putExtra("OrderSummary", summary));
        assertEquals("MOVI Center District 1", ((TextView) activity.findViewById(R.id.tv_icare_center)).getText().toString());

        ((CheckBox) activity.findViewById(R.id.cb_agree)).setChecked(true);
        activity.findViewById(R.id.layout_sale_order).performClick();
        Intent order = ShopOrders.nextScreen(activity);
        assertEquals(OrderSummaryActivity.class.getName(), order.getComponent().getClassName());
        assertTrue(order.getBooleanExtra("Pickup", false));
        assertEquals(501L, order.getLongExtra("IcareCenterAddressId", 0));

        // The placed order opens in the order detail.
        CreateOrderModel placed = ShopOrders.placeOrder(user);
        shadowOf(activity).receiveResult(order, Activity.RESULT_OK, new Intent().putExtra("CreateOrder", placed));
        Intent detail = ShopOrders.nextScreen(activity);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(placed.getIncrementId(), detail.getStringExtra("IncrementId"));
        LocalBackend.idleFor(500);
    }

    @Test
    public void aGuestIsAskedToSignInBeforeOrdering() {
        LocalBackend.loadClientParams("vn");
        Intent intent = new Intent(MOVIMemberApp.getInstance(), CreateOrderActivity.class).putExtra("Product", ShopOrders.phone());
        CreateOrderActivity activity = Robolectric.buildActivity(CreateOrderActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_credit_information).getVisibility());
        activity.findViewById(R.id.layout_sale_order).performClick();
        LocalBackend.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        InformationDialog prompt = (InformationDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(vn.velvatec.member.Screens.dialogShown(activity.getString(R.string.error_sign_in_sign_up_fist)));
        prompt.getDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void anOrderOverTheCreditLimitCannotBePlaced() {
        UserModel user = memberWithCredit();
        user.setCreditLimit(1000000);
        MOVIMemberApp.getInstance().setCurrentUser(user);
        CreateOrderActivity activity = open();
        assertEquals(activity.getString(R.string.not_enough_credit_limit),
                ((TextView) activity.findViewById(R.id.tv_available_credit_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_sale_order).getVisibility());
        LocalBackend.idleFor(500);
    }

    @Test
    public void memberTakesThreeExtraMonthsForAFee() {
        memberWithCredit();
        Product phone = Constants.GSON.fromJson("{\"id\":1001,\"name\":\"Phone A1 64GB\",\"sku\":\"PHONE-A1\",\"price\":3990000,"
                + "\"installment\":[{\"id\":12,\"title\":\"12 months\",\"month\":12}],"
                + "\"extra_installment_info\":[{\"month\":3,\"additional_fee_percent\":5}]}", Product.class);
        Intent intent = new Intent(MOVIMemberApp.getInstance(), CreateOrderActivity.class).putExtra("Product", phone);
        CreateOrderActivity activity = Robolectric.buildActivity(CreateOrderActivity.class, intent).setup().get();
        ViewGroup plans = activity.findViewById(R.id.layout_installments);
        LocalBackend.waitUntil(() -> plans.getChildCount() == 2);
        plans.getChildAt(1).performClick();
        // 3,990,000 plus a 5% fee over 12 + 3 months.
        assertEquals(AppUtils.formatCurrency(3990000 * 1.05 / 15, activity),
                ((TextView) activity.findViewById(R.id.tv_repayment)).getText().toString());
        assertTrue(plans.getChildAt(1).isSelected());
        LocalBackend.idleFor(500);
    }
}
