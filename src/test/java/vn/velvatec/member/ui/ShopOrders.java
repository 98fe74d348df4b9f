package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.ICareCenterModel;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.ShopCalls;

/** The old Magento shop's member and orders, for the order screens' tests. */
public final class ShopOrders {
    private ShopOrders() {
    }

    static final long CUSTOMER_ID = 81;
    static final long ORGANIZATION_ID = 1;

    /** A signed-in iCare member of the old shop; approved and active when asked. */
    public static UserModel member(boolean approved) {
        LocalBackend.loadClientParams("vn");
        UserModel user = Constants.GSON.fromJson("{\"id\":" + CUSTOMER_ID + ",\"organization_id\":" + ORGANIZATION_ID
                + ",\"country_code\":\"vn\",\"currency_code\":\"VND\",\"is_active\":1,\"telephone\":\"0901234567\",\"email\":\"member@example.com\"}", UserModel.class);
        MOVIMemberApp.getInstance().setCurrentUser(user);
        if (approved) {
            ShopCalls.current().approveICareMember(ORGANIZATION_ID, CUSTOMER_ID, 8101);
        }
        return user;
    }

    /** Phone A1 (1001) on a 12-month plan, as the catalogue lists it. */
    public static Product phone() {
        return Constants.GSON.fromJson("{\"id\":1001,\"name\":\"Phone A1 64GB\",\"sku\":\"PHONE-A1\",\"price\":3990000,"
                + "\"installment\":[{\"id\":12,\"title\":\"12 months\",\"month\":12}]}", Product.class);
    }

    /** Places an order for the phone, picked up at iCare centre 501, as OrderSummaryActivity does. */
    public static CreateOrderModel placeOrder(UserModel user) {
        // Orders are placed from a screen; the app's analytics read the current one.
        if (MOVIMemberApp.getInstance().getCurrentActivity() == null) {
            org.robolectric.Robolectric.buildActivity(MoviMyOrdersActivity.class).setup();
        }
        return LocalBackend.awaitSuccess(callback -> MagentoService.getInstance().createOrder(phone(), user, 501L, 0, true,
                null, 0, 0, false, "", callback));
    }

    /** Taps the order screen's pickup row: the centre picker it starts. */
    static Intent pickUp(Activity activity) {
        activity.findViewById(R.id.layout_pick_up).performClick();
        Intent centres = nextScreen(activity);
        assertEquals(ICareCenterActivity.class.getName(), centres.getComponent().getClassName());
        return centres;
    }

    /** iCare centre 501, as ICareCenterActivity answers with it. */
    static ICareCenterModel centre() {
        return Constants.GSON.fromJson("{\"address_id\":501,\"full_name\":\"MOVI Center District 1\","
                + "\"street\":\"12 Le Loi\",\"city\":\"Ho Chi Minh City\",\"telephone\":\"02838000001\"}", ICareCenterModel.class);
    }

    /** Waits for the screen the activity starts next. */
    public static Intent nextScreen(Activity activity) {
        AtomicReference<Intent> next = new AtomicReference<>();
        LocalBackend.waitUntil(() -> {
            next.compareAndSet(null, Screens.nextStarted(activity));
            return next.get() != null;
        });
        return next.get();
    }
}
