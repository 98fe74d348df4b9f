package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.ICareCenterModel;
import vn.velvatec.member.utils.Constants;

/** shop-22: a new iCare member's order form, carried as a pre-order note into the registration. */
@RunWith(RobolectricTestRunner.class)
public class NewIcmCreateOrderActivityTest {

    private static NewIcmCreateOrderActivity open() {
        LocalBackend.loadClientParams("vn");
        MOVIMemberApp.getInstance().setIsNewIcm(true);
        Intent intent = new Intent(MOVIMemberApp.getInstance(), NewIcmCreateOrderActivity.class).putExtra("Product", ShopOrders.phone());
        return Robolectric.buildActivity(NewIcmCreateOrderActivity.class, intent).setup().get();
    }

    @Test
    public void newMemberOrdersForPickupAndGoesOnToRegister() {
        NewIcmCreateOrderActivity activity = open();
        assertEquals("Phone A1 64GB", ((TextView) activity.findViewById(R.id.tv_product_name)).getText().toString());
        Intent centres = ShopOrders.pickUp(activity);
        ICareCenterModel centre = ShopOrders.centre();
        shadowOf(activity).receiveResult(centres, Activity.RESULT_OK, new Intent().putExtra("IcareCenter", centre));

        activity.findViewById(R.id.layout_sale_order).performClick();
        androidx.appcompat.app.AlertDialog note = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent registration = ShopOrders.nextScreen(activity);
        assertEquals(NewICareMemberNewActivity.class.getName(), registration.getComponent().getClassName());
        JsonObject preOrder = Constants.GSON.fromJson(registration.getStringExtra("PreOrderNote"), JsonObject.class);
        JsonObject productData = preOrder.getAsJsonObject("product_data");
        assertEquals(1001, productData.getAsJsonObject("product").get("id").getAsLong());
        assertEquals("pickup", productData.getAsJsonObject("shipping").get("shippingType").getAsString());
        assertEquals(501, productData.getAsJsonObject("dataForCalculate").get("addressIcareId").getAsLong());
        assertTrue(registration.getBooleanExtra("Pickup", false));

        // Registered: the welcome screen opens for his phone.
        shadowOf(activity).receiveResult(registration, Activity.RESULT_OK, new Intent().putExtra("ICareMember",
                Constants.GSON.fromJson("{\"id\":8101,\"phone\":\"0901234567\"}", vn.velvatec.core.models.b2b.ICareMember.class)));
        Intent welcome = ShopOrders.nextScreen(activity);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertEquals("0901234567", welcome.getStringExtra("Phone"));
    }

    @Test
    public void anOrderWithoutShippingStaysOnTheForm() {
        NewIcmCreateOrderActivity activity = open();
        activity.findViewById(R.id.layout_sale_order).performClick();
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(null, Screens.nextStarted(activity));
    }
}
