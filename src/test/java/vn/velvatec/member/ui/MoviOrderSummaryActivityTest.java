package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.models.mobilegateway.MoviCreateOrder;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;

@RunWith(RobolectricTestRunner.class)
public class MoviOrderSummaryActivityTest {

    @Test
    public void thePlacedOrderShowsTheCentreToCollectItFrom() {
        CustomerLoginResponse account = MoviMyOrdersActivityTest.signedIn();
        MoviCreateOrder order = MoviMyOrdersActivityTest.placeOrder(account.getCustomerId(), 2002, 1, Collections.emptyList());

        Intent intent = new Intent().putExtra("CreateOrder", order).putExtra("PreOrder", false);
        MoviOrderSummaryActivity activity = Robolectric.buildActivity(MoviOrderSummaryActivity.class, intent).setup().get();
        TextView centre = activity.findViewById(R.id.tv_movi_center);
        LocalBackend.waitUntil(() -> centre.getText().length() > 0);

        assertEquals("MOVI Center District 1", centre.getText().toString());
        assertEquals("12 Le Loi, District 1, Ho Chi Minh City",
                ((TextView) activity.findViewById(R.id.tv_address_detail)).getText().toString());
    }
}
