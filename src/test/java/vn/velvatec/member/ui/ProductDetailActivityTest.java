/*
 * Covers the product page. A share_product deep link handled by SchemaHandlerActivity must lead to
 * ProductDetailActivity showing product 2002's name and formatted price. Recreating the activity
 * while the options dialog is shown must leave no fragment tagged "dialog". Each test waits for
 * the product name to become non-empty before acting, because the product loads asynchronously.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.OptionsDialogFragment;
import vn.velvatec.member.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

    @Test
    public void aProductLinkOpensTheProductPage() {
        ShopOrders.member(true);
        // The member taps a shared product link.
        SchemaHandlerActivity link = Robolectric.buildActivity(SchemaHandlerActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("icmember://icare?action=share_product&product_id=2002"))).setup().get();
        // ShopOrders.nextScreen yields the intent the link handler started; it is replayed into a
        // real ProductDetailActivity so the page itself can be checked.
        Intent page = ShopOrders.nextScreen(link);
        assertEquals(ProductDetailActivity.class.getName(), page.getComponent().getClassName());
        ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, page).setup().get();
        TextView name = activity.findViewById(R.id.tv_product_name);
        LocalBackend.waitUntil(() -> name.getText().length() > 0);

        assertEquals("Rice cooker C5", name.getText().toString());
        // The price is compared with AppUtils.formatCurrency's own output for 1,250,000, so the
        // assertion does not depend on how the locale formats currency.
        assertEquals(AppUtils.formatCurrency(1250000.0, activity), ((TextView) activity.findViewById(R.id.tv_price)).getText().toString());
    }

    @Test
    public void turningTheScreenWithTheOptionsOpenClosesThem() {
        ShopOrders.member(true);
        // The rice cooker comes in two sizes: Order asks for one first.
        ActivityController<ProductDetailActivity> controller = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("ProductId", 2002L)).setup();
        TextView name = controller.get().findViewById(R.id.tv_product_name);
        LocalBackend.waitUntil(() -> name.getText().length() > 0);
        controller.get().findViewById(R.id.btn_order).performClick();
        // Order opens the size options asynchronously; waiting for the fragment ensures the dialog
        // exists before the activity is recreated.
        LocalBackend.waitUntil(() -> controller.get().getSupportFragmentManager().findFragmentByTag("dialog") instanceof OptionsDialogFragment);

        ProductDetailActivity turned = controller.recreate().get();
        // Lets pending main-thread work after recreation run before the test checks that the
        // dialog is gone.
        LocalBackend.idleFor(300);
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("dialog"));
    }
}
