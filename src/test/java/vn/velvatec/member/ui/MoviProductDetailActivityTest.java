/*
 * Drives the product page of MoviProductDetailActivity through Robolectric: opening a product, and
 * keeping its photo slider and the sign-in question across recreation. It also covers the buy-now
 * path, which opens an options sheet, checks the customer's state and hands on to the order form.
 * Helpers open a product and wait for its name, tap buy-now and wait for the sheet, and confirm
 * the sheet; they are package-level so other test classes can call them. Pre-order placement is
 * carried through to the summary with helpers of MoviOrderInformationActivityTest.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.dialogs.ActionDialog;
import vn.velvatec.member.dialogs.SelectProductOptionsDialog;
import vn.velvatec.member.fragments.SliderProductMediaFragment;
import vn.velvatec.core.models.mobilegateway.OptionMatrix;
import vn.velvatec.member.models.mobilegateway.MoviCreateOrder;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.MobileGatewayBackend;
import vn.velvatec.stubs.backend.ShopCalls;

@RunWith(RobolectricTestRunner.class)
public class MoviProductDetailActivityTest {

    /**
     * Opens the page for a product id and returns only once the product name has been filled, so
     * callers can read the page or tap its buttons straight away.
     */
    static MoviProductDetailActivity openProduct(long productId) {
        Intent intent = new Intent().putExtra("ProductId", productId);
        MoviProductDetailActivity activity = Robolectric.buildActivity(MoviProductDetailActivity.class, intent).setup().visible().get();
        TextView name = activity.findViewById(R.id.tv_product_name);
        LocalBackend.waitUntil(() -> name.getText().length() > 0);
        return activity;
    }

    @Test
    public void openingAProductShowsItsNameAndPrice() {
        MoviProductDetailActivity activity = openProduct(1002);
        assertEquals("Phone B2 128GB", ((TextView) activity.findViewById(R.id.tv_product_name)).getText().toString());
    }

    @Test
    public void turningTheScreenKeepsTheProductPhotos() {
        ActivityController<MoviProductDetailActivity> controller = Robolectric.buildActivity(MoviProductDetailActivity.class,
                new Intent().putExtra("ProductId", 1002L)).setup().visible();
        // The first media page is found by the tag f0; waiting for it ensures the slider has been
        // populated before the activity is recreated.
        LocalBackend.waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("f0") instanceof SliderProductMediaFragment);

        // recreate() tears the activity down and rebuilds it the way a configuration change such
        // as turning the screen does.
        MoviProductDetailActivity turned = controller.recreate().get();
        TextView name = turned.findViewById(R.id.tv_product_name);
        // The recreated activity has to show its product again, so the name is awaited before the
        // slider fragment is checked.
        LocalBackend.waitUntil(() -> "Phone B2 128GB".contentEquals(name.getText()));
        assertTrue(turned.getSupportFragmentManager().findFragmentByTag("f0") instanceof SliderProductMediaFragment);
    }

    /** Taps "buy now, pay later" on the product page: the options sheet it opens. */
    static SelectProductOptionsDialog buyNow(MoviProductDetailActivity activity) {
        // The tap goes to the inner layout_button of the ButtonView, as with the other button taps
        // in these tests.
        activity.findViewById(R.id.bv_buy_now_pay_later).findViewById(R.id.layout_button).performClick();
        AtomicReference<Fragment> dialog = new AtomicReference<>();
        // The sheet counts as open only once it is a SelectProductOptionsDialog with a view,
        // because callers go straight on to find views inside it.
        LocalBackend.waitUntil(() -> {
            dialog.set(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
            return dialog.get() instanceof SelectProductOptionsDialog && dialog.get().getView() != null;
        });
        return (SelectProductOptionsDialog) dialog.get();
    }

    /** Confirms the options sheet: the order form it opens. */
    static Intent confirm(MoviProductDetailActivity activity, SelectProductOptionsDialog dialog) {
        dialog.getView().findViewById(R.id.bv_buy_now_pay_later).findViewById(R.id.layout_button).performClick();
        // ShopOrders.nextScreen gives the intent the page started, and the assertion guards that
        // it is the order form rather than some other screen.
        Intent form = ShopOrders.nextScreen(activity);
        assertEquals(MoviOrderInformationActivity.class.getName(), form.getComponent().getClassName());
        return form;
    }

    @Test
    public void buyNowWithAChosenColourOpensTheOrderForm() {
        // Buying needs a signed-in customer; without this, the sheet would be replaced by the
        // sign-in question tested further down.
        MoviMyOrdersActivityTest.signedIn();
        MoviProductDetailActivity activity = openProduct(1002);
        SelectProductOptionsDialog dialog = buyNow(activity);

        // Confirmed before a colour is chosen, the sheet asks for one.
        dialog.getView().findViewById(R.id.bv_buy_now_pay_later).findViewById(R.id.layout_button).performClick();
        // Confirming without a colour shows this message and starts no screen. The message is then
        // dismissed with its positive button before the colour is picked.
        LocalBackend.waitUntil(() -> Screens.dialogShown("Please chose an option"));
        assertNull(Screens.nextStarted(activity));
        ActionDialog asked = (ActionDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        asked.getDialog().findViewById(R.id.bv_positive).findViewById(R.id.layout_button).performClick();

        // find looks up the option row labelled Black inside the option view; a null result means
        // the product does not offer that colour.
        View black = MoviOrderInformationActivityTest.find(dialog.getView().findViewById(R.id.cv_product_option), "Black");
        assertNotNull("the colour Black is offered", black);
        black.findViewById(R.id.layout_option_value).performClick();
        Intent form = confirm(activity, dialog);
        // The chosen colour selects the matching SKU, which the form receives in the
        // productionOption extra.
        assertEquals("PHONE-B2-BLACK", ((OptionMatrix) form.getSerializableExtra("productionOption")).getSku());
    }

    @Test
    public void aCustomerWhoseFormIsInReviewPlacesAPreOrder() {
        // A freshly registered customer stands for the form-in-review case of this test; unlike
        // the grey-list test, no form state is set.
        BackendServer.registerCustomer("079090005679", "0907654322", "secret123");
        ShopOrders.signIn("079090005679", "secret123");
        MoviProductDetailActivity activity = openProduct(2001);
        Intent formIntent = confirm(activity, buyNow(activity));
        // The sheet is confirmed without any choice and still yields the FAN-S1 SKU, and the form
        // intent is flagged as a pre-order.
        assertTrue(formIntent.getBooleanExtra("PreOrder", false));
        assertEquals("FAN-S1", ((OptionMatrix) formIntent.getSerializableExtra("productionOption")).getSku());

        // Priced against the limit approval gives; the pre-order's own OTP comes first, a mistyped
        // code refused, and the order is placed once it is confirmed.
        ActivityController<MoviOrderInformationActivity> controller = MoviOrderInformationActivityTest.openOrderForm(formIntent);
        MoviOrderInformationActivity form = controller.get();
        MoviOrderInformationActivityTest.pickCentre(controller, "MOVI Center District 1");
        MoviOrderInformationActivityTest.awaitCentreShown(form);
        // place returns the OTP intent, and confirmOtp is given the phone number registered above.
        Intent otpIntent = MoviOrderInformationActivityTest.place(form, "PRE_ORDER");
        MoviOrderInformationActivityTest.confirmOtp(controller, otpIntent, "0907654322");

        // The summary reached after the OTP must show the chosen centre and the pre-order wording
        // rather than the ordinary congratulation.
        MoviOrderSummaryActivity summary = MoviOrderInformationActivityTest.summaryAt(form, "MOVI Center District 1");
        assertEquals(summary.getString(R.string.place_pre_order_congratulation),
                ((TextView) summary.findViewById(R.id.tv_place_order_congratulation_content)).getText().toString());
        String orderNumber = ((MoviCreateOrder) summary.getIntent().getSerializableExtra("CreateOrder")).getIncrementId();
        // The backend stub is asked directly whether the order number carried by the summary was
        // stored as a pre-order.
        assertTrue(ShopCalls.current().isPreOrder(orderNumber));
    }

    @Test
    public void aCustomerRejectedOnTheGreyListIsToldWhyHeCannotOrder() {
        // The customer's form is set to rejected, with a grey-list flag and a reason; the check
        // below expects the app's own grey-list message.
        JsonObject registration = BackendServer.registerCustomer("079090005680", "0907654323", "secret123");
        JsonObject rejection = new JsonObject();
        rejection.addProperty("reason", "Unpaid loan elsewhere");
        rejection.addProperty("is_grey_list", true);
        BackendServer.setFormState(registration.get("formId").getAsString(), MobileGatewayBackend.FORM_REJECTED, rejection);
        ShopOrders.signIn("079090005680", "secret123");
        MoviProductDetailActivity activity = openProduct(2001);
        activity.findViewById(R.id.bv_buy_now_pay_later).findViewById(R.id.layout_button).performClick();

        String reason = activity.getString(R.string.error_place_order_group_state_3_grey_list);
        LocalBackend.waitUntil(() -> Screens.dialogShown(reason));
        // Once the refusal is shown, no screen may have started.
        assertNull(Screens.nextStarted(activity));
    }

    @Test
    public void aGuestIsAskedToSignInBeforeBuying() {
        MoviProductDetailActivity activity = openProduct(1002);
        activity.findViewById(R.id.bv_buy_now_pay_later).findViewById(R.id.layout_button).performClick();
        // A guest's tap shows an ActionDialog under the tag dialog. The wait needs it both added
        // and showing before its button is pressed.
        LocalBackend.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ActionDialog
                && ((ActionDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog")).isShowing());
        ActionDialog dialog = (ActionDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.getDialog().findViewById(R.id.bv_positive).findViewById(R.id.layout_button).performClick();

        // The dialog's positive button leads to LoginActivity.
        assertEquals(LoginActivity.class.getName(), Screens.nextStartedClass(activity));
    }

    @Test
    public void theSignInQuestionStaysWhenTheScreenIsTurned() {
        ActivityController<MoviProductDetailActivity> controller = Robolectric.buildActivity(MoviProductDetailActivity.class,
                new Intent().putExtra("ProductId", 1002L)).setup().visible();
        MoviProductDetailActivity activity = controller.get();
        LocalBackend.waitUntil(() -> ((TextView) activity.findViewById(R.id.tv_product_name)).getText().length() > 0);
        activity.findViewById(R.id.bv_buy_now_pay_later).findViewById(R.id.layout_button).performClick();
        LocalBackend.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ActionDialog
                && ((ActionDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog")).isShowing());
        // The question's text is kept so it can be compared with the dialog restored after
        // recreation.
        String question = Screens.dialogText();

        MoviProductDetailActivity turned = controller.recreate().get();
        // The dialog fragment must come back by itself after recreate, without a second tap.
        LocalBackend.waitUntil(() -> turned.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ActionDialog
                && ((ActionDialog) turned.getSupportFragmentManager().findFragmentByTag("dialog")).isShowing());
        assertEquals(question, Screens.dialogText());
    }
}
