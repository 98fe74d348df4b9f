/*
 * Robolectric tests of the delivery screens behind the order form: NewShippingAddressActivity with
 * its province list, address book and receiver editor. Every step follows one pattern. A click
 * makes a screen start another, ShopOrders.nextScreen captures that intent, the caller is paused,
 * and the child is built from the intent. When the child closes, ShopOrders.handBack delivers its
 * result to the caller and resumes it. The tests check the result extras and what the caller then
 * shows. They also check that missing or invalid input leaves the screen open with no result.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.OrderSummary;
import vn.velvatec.member.models.ShippingInfo;
import vn.velvatec.stubs.backend.ShopCalls;

@RunWith(RobolectricTestRunner.class)
public class ShippingAddressScreensTest {

    /** The order form of the approved member of the old shop, signed in, for the phone, as the catalogue opens it. */
    private static ActivityController<CreateOrderActivity> orderForm() {
        // Signs in an approved member, so the form has a current user; later code reads that
        // user's id.
        ShopOrders.member(true);
        // The product is Phone A1 at 3990000, the base of the grand total checked below.
        Intent intent = new Intent(MOVIMemberApp.getInstance(), CreateOrderActivity.class).putExtra("Product", ShopOrders.phone());
        return Robolectric.buildActivity(CreateOrderActivity.class, intent).setup();
    }

    /** The form's delivery row: the address screen it starts (started[0]), in front. */
    private static ActivityController<NewShippingAddressActivity> newShippingAddress(ActivityController<CreateOrderActivity> form, Intent[] started) {
        form.get().findViewById(R.id.layout_delivery).performClick();
        // started is an out-parameter because the caller needs this exact intent to hand the
        // result back with handBack.
        started[0] = ShopOrders.nextScreen(form.get());
        assertEquals(NewShippingAddressActivity.class.getName(), started[0].getComponent().getClassName());
        // The form is paused, as Android does when another screen comes to the front; handBack
        // resumes it later.
        form.pause();
        return Robolectric.buildActivity(NewShippingAddressActivity.class, started[0]).setup();
    }

    private static ActivityController<NewShippingAddressActivity> newShippingAddress() {
        // For tests that never return to the form, the captured intent is dropped.
        return newShippingAddress(orderForm(), new Intent[1]);
    }

    /** Picks the province in the list the address screen opens; the list's answer comes back to it. */
    private static void pickProvince(ActivityController<NewShippingAddressActivity> controller, String name) {
        controller.get().findViewById(R.id.layout_province).performClick();
        Intent provinces = ShopOrders.nextScreen(controller.get());
        assertEquals(ProvinceListActivity.class.getName(), provinces.getComponent().getClassName());
        controller.pause();
        // visible() attaches the window, so the list lays out rows that find can locate.
        ProvinceListActivity list = Robolectric.buildActivity(ProvinceListActivity.class, provinces).setup().visible().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // Provinces load asynchronously; the wait ends only once at least one row is there.
        LocalBackend.waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // Tapping the row sets the list's result, which handBack then passes to the address screen
        // before resuming it.
        MoviOrderInformationActivityTest.find(rows, name).performClick();
        ShopOrders.handBack(controller, provinces, list);
    }

    @Test
    public void enteringANewAddressReturnsItWithItsCentreAndThePricedOrder() {
        ActivityController<CreateOrderActivity> form = orderForm();
        Intent[] started = new Intent[1];
        ActivityController<NewShippingAddressActivity> controller = newShippingAddress(form, started);
        NewShippingAddressActivity activity = controller.get();
        // Ha Noi is the province with a centre; the next address test uses Da Nang, which has
        // none.
        pickProvince(controller, "Ha Noi");
        ((EditText) activity.findViewById(R.id.edit_address_line_1)).setText("21 Kim Ma");
        ((EditText) activity.findViewById(R.id.edit_district)).setText("Ba Dinh");
        activity.findViewById(R.id.btn_confirm).performClick();

        LocalBackend.waitUntil(activity::isFinishing);
        // The result carries the centre id, the no-centre flag and the order summary: 3990000 for
        // the phone plus 30000 delivery gives the 4020000 grand total.
        Intent result = shadowOf(activity).getResultIntent();
        // The Ha Noi centre serves the address.
        assertEquals(503, result.getLongExtra("IcareCenterAddressId", 0));
        // Reading the flag with a default of true makes the assertion fail when the extra is
        // missing.
        assertFalse(result.getBooleanExtra("NotExistICareCenter", true));
        // Delivery costs 30000.
        assertEquals(4020000, ((OrderSummary) result.getSerializableExtra("OrderSummary")).getGrandTotal(), 0);
        // The form delivers to it.
        ShopOrders.handBack(form, started[0], activity);
        // The form joins address line, district and province with commas.
        assertEquals("21 Kim Ma, Ba Dinh, Ha Noi", ((TextView) form.get().findViewById(R.id.tv_address)).getText().toString());
        // Runs 500 ms more, so the form's work after resuming happens inside the test.
        LocalBackend.idleFor(500);
    }

    @Test
    public void anAddressWithoutAProvinceIsNotConfirmed() {
        // No province is picked; the line and district alone are not enough.
        NewShippingAddressActivity activity = newShippingAddress().get();
        ((EditText) activity.findViewById(R.id.edit_address_line_1)).setText("21 Kim Ma");
        ((EditText) activity.findViewById(R.id.edit_district)).setText("Ba Dinh");
        activity.findViewById(R.id.btn_confirm).performClick();

        // The confirm gets 300 ms to act; after that, the screen must still be open with no result
        // intent set.
        LocalBackend.idleFor(300);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getResultIntent());
    }

    @Test
    public void anAddressInAProvinceWithoutACentreIsToldSo() {
        ActivityController<NewShippingAddressActivity> controller = newShippingAddress();
        NewShippingAddressActivity activity = controller.get();
        // No centre serves Da Nang, so the address is complete yet cannot be served.
        pickProvince(controller, "Da Nang");
        ((EditText) activity.findViewById(R.id.edit_address_line_1)).setText("12 Bach Dang");
        ((EditText) activity.findViewById(R.id.edit_district)).setText("Hai Chau");
        activity.findViewById(R.id.btn_confirm).performClick();

        // No centre serves Da Nang: the screen says so and stays.
        String message = activity.getString(R.string.can_not_get_MOVI_center);
        // The message is searched for anywhere in the window's view tree, since it shows up
        // asynchronously after confirming.
        LocalBackend.waitUntil(() -> MoviOrderInformationActivityTest.find(activity.getWindow().getDecorView(), message) != null);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickingAnAddressFromTheAddressBookReturnsIt() {
        ActivityController<CreateOrderActivity> form = orderForm();
        // This reads the user that orderForm signed in, so orderForm must run first.
        long customerId = MOVIMemberApp.getInstance().getCurrentUser().getId();
        ShopCalls.current().saveAddress(customerId, "Tran", "Mai", "0901234567", "12 Le Loi", "District 1", "Ho Chi Minh City");
        // Only the Ha Noi address's id is kept; that is the one picked and compared below.
        long id = ShopCalls.current().saveAddress(customerId, "Tran", "Mai", "0901234567", "8 Doi Can", "Ba Dinh", "Ha Noi");
        ActivityController<NewShippingAddressActivity> address = newShippingAddress(form, new Intent[1]);
        address.get().findViewById(R.id.btn_address_book).performClick();
        Intent book = ShopOrders.nextScreen(address.get());
        assertEquals(AddressBookActivity.class.getName(), book.getComponent().getClassName());
        address.pause();
        AddressBookActivity activity = Robolectric.buildActivity(AddressBookActivity.class, book).setup().visible().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        LocalBackend.waitUntil(() -> list.getAdapter() != null);
        // Both saved addresses are listed.
        assertEquals(2, ((ArrayRecyclerAdapter<?, ?>) list.getAdapter()).getCount());

        View row = MoviOrderInformationActivityTest.find(list, "8 Doi Can, Ba Dinh, Ha Noi");
        assertNotNull("the Ha Noi address is listed", row);
        // The row shows the signed-in member's social id with its label, not a value saved with
        // the address.
        assertEquals("ID card number: " + ShopOrders.SOCIAL_ID, ((TextView) row.findViewById(R.id.tv_social_id)).getText().toString());
        // The tap finishes the book at once, so the check below does not wait.
        row.performClick();

        assertTrue(activity.isFinishing());
        ShippingInfo picked = (ShippingInfo) shadowOf(activity).getResultIntent().getSerializableExtra("Address");
        // The picked address is the one saveAddress returned the id for.
        assertEquals(id, picked.getId());
        ShopOrders.handBack(address, book, activity);
        // The address screen fills its first line from the picked address.
        assertEquals("8 Doi Can", ((EditText) address.get().findViewById(R.id.edit_address_line_1)).getText().toString());
        LocalBackend.idleFor(500);
    }

    /** The member in Vietnam changes the receiver of his order on the screen the address screen's edit opens. */
    private static ChangeShippingReceiverActivity receiverTyped(ActivityController<NewShippingAddressActivity> address, Intent[] started, String socialId) {
        // The edit button opens the receiver screen, whose intent goes into started[0] for
        // handBack.
        address.get().findViewById(R.id.btn_edit).performClick();
        started[0] = ShopOrders.nextScreen(address.get());
        assertEquals(ChangeShippingReceiverActivity.class.getName(), started[0].getComponent().getClassName());
        address.pause();
        ChangeShippingReceiverActivity activity = Robolectric.buildActivity(ChangeShippingReceiverActivity.class, started[0]).setup().get();
        ((EditText) activity.findViewById(R.id.edit_receiver_first_name)).setText("Nguyen");
        ((EditText) activity.findViewById(R.id.edit_receiver_last_name)).setText("Van An");
        ((EditText) activity.findViewById(R.id.edit_phone_number)).setText("0912345678");
        ((EditText) activity.findViewById(R.id.edit_social_id)).setText(socialId);
        activity.findViewById(R.id.btn_confirm).performClick();
        return activity;
    }

    @Test
    public void changingTheReceiverReturnsHim() {
        ActivityController<NewShippingAddressActivity> address = newShippingAddress();
        Intent[] started = new Intent[1];
        // A nine-digit social id is accepted.
        ChangeShippingReceiverActivity activity = receiverTyped(address, started, "012345678");

        assertTrue(activity.isFinishing());
        ShippingInfo receiver = (ShippingInfo) shadowOf(activity).getResultIntent().getSerializableExtra("Receiver");
        assertEquals("012345678", receiver.getSocialId());
        ShopOrders.handBack(address, started[0], activity);
        // The address screen shows the receiver as first name, a space, then last name.
        assertEquals("Nguyen Van An", ((TextView) address.get().findViewById(R.id.tv_name)).getText().toString());
        LocalBackend.idleFor(500);
    }

    @Test
    public void aSocialIdOfTenDigitsIsRefused() {
        // Ten digits are refused: the screen stays open and the social id field carries an error.
        ChangeShippingReceiverActivity activity = receiverTyped(newShippingAddress(), new Intent[1], "0123456789");

        assertFalse(activity.isFinishing());
        assertNotNull(((EditText) activity.findViewById(R.id.edit_social_id)).getError());
        LocalBackend.idleFor(500);
    }
}
