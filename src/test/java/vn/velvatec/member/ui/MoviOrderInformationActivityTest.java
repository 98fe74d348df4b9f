package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.core.models.mobilegateway.OptionValue;
import vn.velvatec.core.models.mobilegateway.Product;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.dialogs.ConfirmPasswordDialog;
import vn.velvatec.member.services.mobilegateway.MobileGatewayProductService;
import vn.velvatec.member.views.PasswordView;
import vn.velvatec.stubs.backend.ShopCalls;

@RunWith(RobolectricTestRunner.class)
public class MoviOrderInformationActivityTest {

    /** The order form for the black Phone B2, as the product page opens it, once the limits are shown. */
    static MoviOrderInformationActivity openOrderForm() {
        Product product = LocalBackend.awaitSuccess(callback -> MobileGatewayProductService.getInstance().getProductDetail(1002, callback));
        Intent intent = new Intent().putExtra("Product", product).putExtra("productionOption", product.getOptionMatrix().get(0));
        MoviOrderInformationActivity activity = Robolectric.buildActivity(MoviOrderInformationActivity.class, intent).setup().get();
        TextView status = activity.findViewById(R.id.tv_movi_limit_validate_status);
        LocalBackend.waitUntil(() -> status.getText().length() > 0);
        return activity;
    }

    /** Picks the centre in the list the form opens and hands the list's answer back to the form. */
    static void pickCentre(MoviOrderInformationActivity form, String centreName) {
        ((RadioButton) form.findViewById(R.id.rb_receive_at_movi_center)).setChecked(true);
        AtomicReference<Intent> started = new AtomicReference<>();
        LocalBackend.waitUntil(() -> {
            started.compareAndSet(null, Screens.nextStarted(form));
            return started.get() != null;
        });
        assertEquals(MoviCenterListActivity.class.getName(), started.get().getComponent().getClassName());
        MoviCenterListActivity list = Robolectric.buildActivity(MoviCenterListActivity.class, started.get()).setup().visible().get();
        View centre = find(list.findViewById(R.id.rv_movi_center_region), centreName);
        assertNotNull(centreName + " is listed", centre);
        centre.performClick();
        LocalBackend.waitUntil(list::isFinishing);
        shadowOf(form).receiveResult(started.get(), Activity.RESULT_OK, shadowOf(list).getResultIntent());
    }

    /** The clickable row (a RecyclerView item) that shows the text. */
    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View row = view;
            while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            group.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            group.layout(0, 0, 1080, group.getMeasuredHeight());
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void placingAnOrderForPickupAtACentreConfirmsThePasswordAndAsksForTheOtp() {
        MoviMyOrdersActivityTest.signedIn();
        MoviOrderInformationActivity form = openOrderForm();
        pickCentre(form, "MOVI Center District 1");
        LocalBackend.waitUntil(() -> ((TextView) form.findViewById(R.id.layout_shipping_information_detail_movi_center).findViewById(R.id.tv_shipping_address_name)).getText().length() > 0);
        form.findViewById(R.id.cb_read_understand_agree_t_c).findViewById(R.id.iv_checkbox).performClick();
        form.findViewById(R.id.bv_repayment).findViewById(R.id.layout_button).performClick();

        AtomicReference<ConfirmPasswordDialog> dialog = new AtomicReference<>();
        LocalBackend.waitUntil(() -> {
            dialog.set((ConfirmPasswordDialog) form.getSupportFragmentManager().findFragmentByTag("dialog"));
            return dialog.get() != null && dialog.get().getView() != null;
        });
        ((PasswordView) dialog.get().getView().findViewById(R.id.pv_password)).getEditText().setText("secret123");
        dialog.get().getView().findViewById(R.id.bv_confirm).findViewById(R.id.layout_button).performClick();

        AtomicReference<Intent> otp = new AtomicReference<>();
        LocalBackend.waitUntil(() -> {
            otp.compareAndSet(null, Screens.nextStarted(form));
            return otp.get() != null;
        });
        assertEquals(AuthorizeByOTPActivity.class.getName(), otp.get().getComponent().getClassName());
        assertEquals("ORDER", otp.get().getStringExtra("Type"));
        assertEquals("pending", ShopCalls.current().orderStatus(otp.get().getStringExtra("TransactionId")));
    }

    @Test
    public void aMemberWhoseCreditIsUsedUpIsNotQualifiedToBuy() {
        String customerId = MoviMyOrdersActivityTest.signedIn().getCustomerId();
        MoviMyOrdersActivityTest.placeOrder(customerId, 1002, 3, Collections.singletonList(new OptionValue("1", "11")));

        MoviOrderInformationActivity form = openOrderForm();
        assertEquals(form.getString(R.string.not_qualified_to_buy),
                ((TextView) form.findViewById(R.id.tv_movi_limit_validate_status)).getText().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_available_movi_limit_amount_error).getVisibility());
    }
}
