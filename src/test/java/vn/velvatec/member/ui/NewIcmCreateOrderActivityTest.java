/*
 * Robolectric tests of the order form that a newcomer fills in before registering. open() walks
 * the landing first. It taps the browse tile, checks that it leads to NewLoginActivity, switches
 * to the sign-up step, waits for its language spinner and client params, enters a social id and
 * continues. It then builds NewIcmCreateOrderActivity directly with a "Product" extra. One test
 * picks a pickup centre, confirms the sale-order dialog and reads the "PreOrderNote" JSON that the
 * registration intent carries. The other shows that without a shipping choice no dialog opens and
 * no screen starts.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.utils.Constants;

/** shop-22: a new iCare member's order form, carried as a pre-order note into the registration. */
@RunWith(RobolectricTestRunner.class)
public class NewIcmCreateOrderActivityTest {

    /**
     * A newcomer on the landing: he browses the products (shopping as a guest), then, back on the
     * landing, types his social id on the sign-up step and continues with his country. Then the
     * order form for the phone: no screen of the app opens it, so it is opened as its extras say.
     */
    private static ActivityController<NewIcmCreateOrderActivity> open() {
        WelcomeActivity landing = WelcomeActivityTest.landing();
        landing.findViewById(R.id.layout_error_1).performClick();
        // The browse tile must lead to NewLoginActivity before the landing is driven further to
        // its sign-up step.
        assertEquals(NewLoginActivity.class.getName(), ShopOrders.nextScreen(landing).getComponent().getClassName());
        landing.findViewById(R.id.tv_already_have_an_account).performClick();
        // Runs the click's posted work on the main looper so the sign-up step starts loading
        // before the wait below.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls until the language spinner exists with an adapter and the preferences hold client
        // params, so the id is typed into a fully loaded step.
        LocalBackend.waitUntil(() -> landing.findViewById(R.id.spin_language) != null
                && ((Spinner) landing.findViewById(R.id.spin_language)).getAdapter() != null
                && PreferenceService.getInstance(landing).getClientParams() != null);
        ((EditText) landing.findViewById(R.id.edit_social_id_or_phone)).setText("079090002222");
        // Continues with the typed id; the idle that follows lets the resulting work finish before
        // the order form is built.
        landing.findViewById(R.id.btn_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The order form is built from the application context with the product passed as its
        // "Product" extra.
        Intent intent = new Intent(MOVIMemberApp.getInstance(), NewIcmCreateOrderActivity.class).putExtra("Product", ShopOrders.phone());
        // setup() takes the form through create, start and resume, so its views are ready for the
        // tests.
        return Robolectric.buildActivity(NewIcmCreateOrderActivity.class, intent).setup();
    }

    @Test
    public void newMemberOrdersForPickupAndGoesOnToRegister() {
        ActivityController<NewIcmCreateOrderActivity> controller = open();
        NewIcmCreateOrderActivity activity = controller.get();
        // The name shown comes from the Product extra put in open().
        assertEquals("Phone A1 64GB", ((TextView) activity.findViewById(R.id.tv_product_name)).getText().toString());
        // Chooses pickup as the shipping mode and the named centre. Both appear later in the
        // pre-order note as shippingType "pickup" and addressIcareId 501.
        ShopOrders.pickCentre(controller, ShopOrders.pickUp(activity), "MOVI Center District 1");

        // With shipping chosen, tapping the sale order opens a confirmation dialog, whose positive
        // button is pressed next.
        activity.findViewById(R.id.layout_sale_order).performClick();
        androidx.appcompat.app.AlertDialog note = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent registration = ShopOrders.nextScreen(activity);
        assertEquals(NewICareMemberNewActivity.class.getName(), registration.getComponent().getClassName());
        // The note travels as a JSON string in "PreOrderNote"; it is parsed with the app's own
        // Gson to check its product_data block.
        JsonObject preOrder = Constants.GSON.fromJson(registration.getStringExtra("PreOrderNote"), JsonObject.class);
        JsonObject productData = preOrder.getAsJsonObject("product_data");
        assertEquals(1001, productData.getAsJsonObject("product").get("id").getAsLong());
        assertEquals("pickup", productData.getAsJsonObject("shipping").get("shippingType").getAsString());
        assertEquals(501, productData.getAsJsonObject("dataForCalculate").get("addressIcareId").getAsLong());
        // The registration screen is also told, as a boolean extra, that the order is for pickup.
        assertTrue(registration.getBooleanExtra("Pickup", false));
    }

    @Test
    public void anOrderWithoutShippingStaysOnTheForm() {
        NewIcmCreateOrderActivity activity = open().get();
        // No shipping mode is picked here, so the tap must neither show a dialog nor start a
        // screen.
        activity.findViewById(R.id.layout_sale_order).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(null, Screens.nextStarted(activity));
    }
}
