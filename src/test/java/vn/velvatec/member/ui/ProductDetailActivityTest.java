package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {

    @Test
    public void aProductLinkOpensTheProductPage() {
        ShopOrders.member(true);
        // The member taps a shared product link.
        SchemaHandlerActivity link = Robolectric.buildActivity(SchemaHandlerActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("icmember://icare?action=share_product&product_id=2002"))).setup().get();
        Intent page = ShopOrders.nextScreen(link);
        assertEquals(ProductDetailActivity.class.getName(), page.getComponent().getClassName());
        ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, page).setup().get();
        TextView name = activity.findViewById(R.id.tv_product_name);
        LocalBackend.waitUntil(() -> name.getText().length() > 0);

        assertEquals("Rice cooker C5", name.getText().toString());
        assertEquals(AppUtils.formatCurrency(1250000.0, activity), ((TextView) activity.findViewById(R.id.tv_price)).getText().toString());
    }
}
