package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.ICareCenterModel;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.MobileGatewayBackend;
import vn.velvatec.stubs.backend.ShopCalls;

/** The shops' signed-in customers and the old shop's orders, for the order screens' tests. */
public final class ShopOrders {
    private ShopOrders() {
    }

    /** The company of the customers BackendServer.registerCustomer registers (NetSuite id 7001). */
    static final long ORGANIZATION_ID = 1;
    static final String SOCIAL_ID = "079090008181";
    static final String PHONE = "0901238181";
    static final String PASSCODE = "2580";

    /**
     * A member of the old shop who set his passcode before, signed in as the app signs him in:
     * his Magento record by social id (the call SignInActivity makes), then his passcode on
     * NewPasscodeActivity, opened as SignInActivity opens it. When asked, his registration form is
     * approved and he is an approved, active iCare member. The signed-in user is the one the app keeps.
     */
    public static UserModel member(boolean approved) {
        LocalBackend.loadClientParams("vn");
        JsonObject registration = BackendServer.registerCustomer(SOCIAL_ID, PHONE, "secret123");
        if (approved) {
            BackendServer.setFormState(registration.get("formId").getAsString(), MobileGatewayBackend.FORM_APPROVED, null);
            ShopCalls.current().approveICareMember(ORGANIZATION_ID, registration.get("customer_id").getAsLong(), 8101);
        }
        UserModel record = LocalBackend.awaitSuccess(callback -> MagentoService.getInstance().loginWithSocial(SOCIAL_ID, 1L, callback));
        LocalBackend.<String>awaitSuccess(callback -> MagentoService.getInstance().registerPinCode(record, PASSCODE, callback));
        NewPasscodeActivity passcode = Robolectric.buildActivity(NewPasscodeActivity.class, new Intent()
                .putExtra("Type", NewPasscodeActivity.TYPE_AUTH).putExtra("User", record).putExtra("LoginViaSocial", true)).setup().get();
        PassCodeActivityTest.tapKeys(passcode, PASSCODE);
        nextScreen(passcode);
        assertEquals(record.getId(), MOVIMemberApp.getInstance().getCurrentUser().getId());
        return MOVIMemberApp.getInstance().getCurrentUser();
    }

    /**
     * A customer of the MOVI shop signed in on LoginActivity (social id, then password), which
     * opens Home.
     */
    public static CustomerLoginResponse signIn(String socialId, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginActivityTest.type(login, R.id.iv_social_id, socialId);
        LoginActivityTest.click(login, R.id.bv_login);
        LocalBackend.waitUntil(() -> login.findViewById(R.id.pv_password).getVisibility() == View.VISIBLE);
        LoginActivityTest.type(login, R.id.pv_password, password);
        LoginActivityTest.click(login, R.id.bv_login);
        assertEquals(HomeActivity.class.getName(), nextScreen(login).getComponent().getClassName());
        return MOVIMemberApp.getInstance().getAccount();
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
