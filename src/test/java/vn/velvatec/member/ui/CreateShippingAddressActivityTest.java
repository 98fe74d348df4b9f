/*
 * Fills the new-address form field by field and checks what happens on save in the member's
 * address book on the stub backend. Text fields are typed into directly. The three place fields
 * each go through their picker dialog, which is waited on before the next step. A complete address
 * must finish the form, return the saved address and appear in the address book as the default.
 * One without a street must leave the form open and save nothing.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.core.models.mobilegateway.MoviShippingInfo;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.SelectAddressItemDialog;
import vn.velvatec.member.models.mobilegateway.response.ListAddressCustomerResponse;
import vn.velvatec.member.services.mobilegateway.MobileGatewayOrderService;
import vn.velvatec.member.views.InputView;

@RunWith(RobolectricTestRunner.class)
public class CreateShippingAddressActivityTest {

    /**
     * Each InputView holds an EditText with id edit_content, and the text is set on it directly.
     */
    private static void type(Activity activity, int inputId, String text) {
        ((EditText) activity.findViewById(inputId).findViewById(R.id.edit_content)).setText(text);
    }

    /** Opens the picker of the input and taps the place with this name. */
    private static void pick(Activity activity, int inputId, String name) {
        InputView input = activity.findViewById(inputId);
        // The fragment already tagged "dialog" is remembered, so the wait below accepts only a
        // newly opened picker and not the one left over from the previous pick.
        Fragment before = ((CreateShippingAddressActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog");
        input.findViewById(R.id.layout_input).performClick();
        AtomicReference<Fragment> dialog = new AtomicReference<>();
        LocalBackend.waitUntil(() -> {
            dialog.set(((CreateShippingAddressActivity) activity).getSupportFragmentManager().findFragmentByTag("dialog"));
            // The picker must be a SelectAddressItemDialog, different from the earlier one, and
            // have its view created before its rows can be searched.
            return dialog.get() instanceof SelectAddressItemDialog && dialog.get() != before && dialog.get().getView() != null;
        });
        // The row is located by its visible name. A null result means the name was not offered,
        // and the test fails.
        View row = MoviOrderInformationActivityTest.find(dialog.get().getView().findViewById(R.id.rv_select_item), name);
        assertNotNull(name + " is offered", row);
        row.performClick();
        // The pick counts only once the input displays the chosen name.
        LocalBackend.waitUntil(() -> name.equals(input.getText()));
    }

    private static CreateShippingAddressActivity fillAddress(String street) {
        // The "Type" extra CREATE opens the form for a new address.
        Intent intent = new Intent().putExtra("Type", CreateShippingAddressActivity.Type.CREATE);
        CreateShippingAddressActivity activity = Robolectric.buildActivity(CreateShippingAddressActivity.class, intent).setup().visible().get();
        type(activity, R.id.iv_full_name, "Nguyen Van An");
        type(activity, R.id.iv_phone_number, "0907654321");
        // Province, then district, then ward are each picked through their own picker.
        pick(activity, R.id.iv_province, "Ho Chi Minh City");
        pick(activity, R.id.iv_district, "District 1");
        pick(activity, R.id.iv_ward, "Ward Ben Nghe");
        type(activity, R.id.iv_street, street);
        // Save is the inner layout_button of the add-address button view.
        activity.findViewById(R.id.bv_add_new_address).findViewById(R.id.layout_button).performClick();
        return activity;
    }

    @Test
    public void aNewAddressIsSavedToTheAddressBookAndReturned() {
        // The address book is per member, so a member must be signed in before saving.
        MoviMyOrdersActivityTest.signedIn();
        CreateShippingAddressActivity activity = fillAddress("12 Nguyen Hue");
        // Finishing is the sign that the save succeeded.
        LocalBackend.waitUntil(activity::isFinishing);

        // The saved address comes back in the result intent as a MoviShippingInfo under
        // "MOVIShippingInfo".
        MoviShippingInfo returned = (MoviShippingInfo) shadowOf(activity).getResultIntent().getSerializableExtra("MOVIShippingInfo");
        assertEquals("12 Nguyen Hue", returned.getStreet());
        ListAddressCustomerResponse book = LocalBackend.awaitSuccess(callback -> MobileGatewayOrderService.getInstance().getListAddressCustomer(callback));
        // The book holds exactly one entry, and as the only address it is marked as the default
        // shipping address.
        assertEquals(1, book.getList().size());
        assertEquals("Ward Ben Nghe", book.getList().get(0).getWard());
        assertTrue(book.getList().get(0).isDefaultShipping());
    }

    @Test
    public void anAddressWithoutAStreetIsNotSaved() {
        MoviMyOrdersActivityTest.signedIn();
        CreateShippingAddressActivity activity = fillAddress("");
        // There is no finish to wait for, so the test idles briefly to give any save attempt time
        // to happen.
        LocalBackend.idleFor(200);

        // The form stays open, and the address book stays empty.
        assertTrue(!activity.isFinishing());
        ListAddressCustomerResponse book = LocalBackend.awaitSuccess(callback -> MobileGatewayOrderService.getInstance().getListAddressCustomer(callback));
        assertEquals(0, book.getList().size());
    }
}
