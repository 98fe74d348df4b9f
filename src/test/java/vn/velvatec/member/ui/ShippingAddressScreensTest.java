package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.OrderSummary;
import vn.velvatec.member.models.ShippingInfo;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.stubs.backend.ShopCalls;

@RunWith(RobolectricTestRunner.class)
public class ShippingAddressScreensTest {

    /** The approved member of the old shop, signed in, as CreateOrderActivity passes him. */
    private static UserModel customer() {
        return ShopOrders.member(true);
    }

    private static ActivityController<NewShippingAddressActivity> newShippingAddress() {
        Intent intent = new Intent().putExtra("SavingAmount", 0d).putExtra("Product", ShopOrders.phone())
                .putExtra("Customer", customer()).putExtra("AddressBookId", 0L).putExtra("IcareCenterAddressId", 0L);
        return Robolectric.buildActivity(NewShippingAddressActivity.class, intent).setup();
    }

    @Test
    public void enteringANewAddressReturnsItWithItsCentreAndThePricedOrder() {
        NewShippingAddressActivity activity = newShippingAddress().get();
        activity.findViewById(R.id.layout_province).performClick();
        Intent provinces = Screens.nextStarted(activity);
        assertEquals(ProvinceListActivity.class.getName(), provinces.getComponent().getClassName());
        shadowOf(activity).receiveResult(provinces, Activity.RESULT_OK, new Intent().putExtra("Selected", "Ha Noi"));
        ((EditText) activity.findViewById(R.id.edit_address_line_1)).setText("21 Kim Ma");
        ((EditText) activity.findViewById(R.id.edit_district)).setText("Ba Dinh");
        activity.findViewById(R.id.btn_confirm).performClick();

        LocalBackend.waitUntil(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        // The Ha Noi centre serves the address.
        assertEquals(503, result.getLongExtra("IcareCenterAddressId", 0));
        assertFalse(result.getBooleanExtra("NotExistICareCenter", true));
        ShippingInfo address = (ShippingInfo) result.getSerializableExtra("Address");
        assertEquals("21 Kim Ma, Ba Dinh, Ha Noi", address.getFullAddress());
        // Delivery costs 30000.
        assertEquals(4020000, ((OrderSummary) result.getSerializableExtra("OrderSummary")).getGrandTotal(), 0);
    }

    @Test
    public void anAddressWithoutAProvinceIsNotConfirmed() {
        NewShippingAddressActivity activity = newShippingAddress().get();
        ((EditText) activity.findViewById(R.id.edit_address_line_1)).setText("21 Kim Ma");
        ((EditText) activity.findViewById(R.id.edit_district)).setText("Ba Dinh");
        activity.findViewById(R.id.btn_confirm).performClick();

        LocalBackend.idleFor(300);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void anAddressInAProvinceWithoutACentreIsToldSo() {
        ActivityController<NewShippingAddressActivity> controller = newShippingAddress();
        NewShippingAddressActivity activity = controller.get();
        activity.findViewById(R.id.layout_province).performClick();
        Intent provinces = Screens.nextStarted(activity);
        controller.pause();
        ProvinceListActivity list = Robolectric.buildActivity(ProvinceListActivity.class, provinces).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        MoviOrderInformationActivityTest.find(rows, "Da Nang").performClick();
        shadowOf(activity).receiveResult(provinces, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        controller.resume();
        ((EditText) activity.findViewById(R.id.edit_address_line_1)).setText("12 Bach Dang");
        ((EditText) activity.findViewById(R.id.edit_district)).setText("Hai Chau");
        activity.findViewById(R.id.btn_confirm).performClick();

        // No centre serves Da Nang: the screen says so and stays.
        String message = activity.getString(R.string.can_not_get_MOVI_center);
        LocalBackend.waitUntil(() -> MoviOrderInformationActivityTest.find(activity.getWindow().getDecorView(), message) != null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickingAnAddressFromTheAddressBookReturnsIt() {
        long customerId = customer().getId();
        ShopCalls.current().saveAddress(customerId, "Tran", "Mai", "0901234567", "12 Le Loi", "District 1", "Ho Chi Minh City");
        long id = ShopCalls.current().saveAddress(customerId, "Tran", "Mai", "0901234567", "8 Doi Can", "Ba Dinh", "Ha Noi");
        AddressBookActivity activity = Robolectric.buildActivity(AddressBookActivity.class).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, ((ArrayRecyclerAdapter<?, ?>) list.getAdapter()).getCount());

        View row = MoviOrderInformationActivityTest.find(list, "8 Doi Can, Ba Dinh, Ha Noi");
        assertNotNull("the Ha Noi address is listed", row);
        row.performClick();

        assertTrue(activity.isFinishing());
        ShippingInfo picked = (ShippingInfo) shadowOf(activity).getResultIntent().getSerializableExtra("Address");
        assertEquals(id, picked.getId());
    }

    private static ChangeShippingReceiverActivity receiverTyped(String socialId) {
        // The member in Vietnam changes the receiver of his order.
        customer();
        ChangeShippingReceiverActivity activity = Robolectric.buildActivity(ChangeShippingReceiverActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_receiver_first_name)).setText("Nguyen");
        ((EditText) activity.findViewById(R.id.edit_receiver_last_name)).setText("Van An");
        ((EditText) activity.findViewById(R.id.edit_phone_number)).setText("0912345678");
        ((EditText) activity.findViewById(R.id.edit_social_id)).setText(socialId);
        activity.findViewById(R.id.btn_confirm).performClick();
        return activity;
    }

    @Test
    public void changingTheReceiverReturnsHim() {
        ChangeShippingReceiverActivity activity = receiverTyped("012345678");

        assertTrue(activity.isFinishing());
        ShippingInfo receiver = (ShippingInfo) shadowOf(activity).getResultIntent().getSerializableExtra("Receiver");
        assertEquals("Nguyen Van An", receiver.getFullName());
        assertEquals("012345678", receiver.getSocialId());
    }

    @Test
    public void aSocialIdOfTenDigitsIsRefused() {
        ChangeShippingReceiverActivity activity = receiverTyped("0123456789");

        assertFalse(activity.isFinishing());
        assertNotNull(((EditText) activity.findViewById(R.id.edit_social_id)).getError());
    }
}
