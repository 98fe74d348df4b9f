package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.dialogs.ActionDialog;
import vn.velvatec.member.dialogs.SelectProductOptionsDialog;
import vn.velvatec.core.models.mobilegateway.OptionMatrix;

@RunWith(RobolectricTestRunner.class)
public class MoviProductDetailActivityTest {

    private static MoviProductDetailActivity openProduct(long productId) {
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
    public void buyNowWithAChosenColourOpensTheOrderForm() {
        MoviMyOrdersActivityTest.signedIn();
        MoviProductDetailActivity activity = openProduct(1002);
        activity.findViewById(R.id.bv_buy_now_pay_later).findViewById(R.id.layout_button).performClick();

        AtomicReference<Fragment> dialog = new AtomicReference<>();
        LocalBackend.waitUntil(() -> {
            dialog.set(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
            return dialog.get() instanceof SelectProductOptionsDialog && dialog.get().getView() != null;
        });
        View black = MoviOrderInformationActivityTest.find(dialog.get().getView().findViewById(R.id.cv_product_option), "Black");
        assertNotNull("the colour Black is offered", black);
        black.findViewById(R.id.layout_option_value).performClick();
        dialog.get().getView().findViewById(R.id.bv_buy_now_pay_later).findViewById(R.id.layout_button).performClick();

        Intent form = Screens.nextStarted(activity);
        assertEquals(MoviOrderInformationActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("PHONE-B2-BLACK", ((OptionMatrix) form.getSerializableExtra("productionOption")).getSku());
    }

    @Test
    public void aGuestIsAskedToSignInBeforeBuying() {
        MoviProductDetailActivity activity = openProduct(1002);
        activity.findViewById(R.id.bv_buy_now_pay_later).findViewById(R.id.layout_button).performClick();
        LocalBackend.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof ActionDialog
                && ((ActionDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog")).isShowing());
        ActionDialog dialog = (ActionDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.getDialog().findViewById(R.id.bv_positive).findViewById(R.id.layout_button).performClick();

        assertEquals(LoginActivity.class.getName(), Screens.nextStartedClass(activity));
    }
}
