package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.core.Utils;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.stubs.backend.AccountCalls;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.FinanceCalls;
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

    static final long CLIENT_ID = 4601;
    static final double CREDIT_LIMIT = 20000000;

    /**
     * A member of the old shop who set his passcode in an earlier session, signed in as the app
     * signs him in: on the landing (WelcomeActivity: language, "already have an account", social
     * id), then his passcode on the NewPasscodeActivity it opens. When approved, the back office
     * approved his registration and opened his core-banking client with a credit line of
     * 20,000,000; otherwise he is an iCare member on file without a credit line. The signed-in
     * user is the one the app keeps.
     */
    public static UserModel member(boolean approved) {
        JsonObject registration = BackendServer.registerCustomer(SOCIAL_ID, PHONE, "secret123", "Customer " + SOCIAL_ID,
                WelcomeActivityTest.BIRTH_DATE, "7001");
        long customerId = registration.get("customer_id").getAsLong();
        if (approved) {
            BackendServer.setFormState(registration.get("formId").getAsString(), MobileGatewayBackend.FORM_APPROVED, null);
            FinanceCalls.current().openClient(CLIENT_ID, CREDIT_LIMIT);
            FinanceCalls.current().approveMember(ORGANIZATION_ID, customerId, 8101, CLIENT_ID, 12000000);
        } else {
            ShopCalls.current().approveICareMember(ORGANIZATION_ID, customerId, 8101);
        }
        AccountCalls.setPasscode(customerId, PASSCODE);
        WelcomeActivity welcome = WelcomeActivityTest.signIn(SOCIAL_ID);
        Intent next = nextScreen(welcome);
        assertEquals(NewPasscodeActivity.class.getName(), next.getComponent().getClassName());
        NewPasscodeActivity passcode = Robolectric.buildActivity(NewPasscodeActivity.class, next).setup().get();
        PassCodeActivityTest.tapKeys(passcode, PASSCODE);
        nextScreen(passcode);
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        assertEquals(customerId, user.getId());
        return user;
    }

    /**
     * A customer of the MOVI shop signed in on LoginActivity (social id, then password), which
     * opens Home.
     */
    public static CustomerLoginResponse signIn(String socialId, String password) {
        homeAfterSignIn(socialId, password);
        return MOVIMemberApp.getInstance().getAccount();
    }

    /** Signs in as signIn does; the Home screen LoginActivity opens. */
    static HomeActivity home(String socialId, String password) {
        return Robolectric.buildActivity(HomeActivity.class, homeAfterSignIn(socialId, password)).setup().get();
    }

    private static Intent homeAfterSignIn(String socialId, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginActivityTest.type(login, R.id.iv_social_id, socialId);
        LoginActivityTest.click(login, R.id.bv_login);
        LocalBackend.waitUntil(() -> login.findViewById(R.id.pv_password).getVisibility() == View.VISIBLE);
        LoginActivityTest.type(login, R.id.pv_password, password);
        LoginActivityTest.click(login, R.id.bv_login);
        Intent home = nextScreen(login);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        return home;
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

    /**
     * Picks the centre in the list of the ICareCenterActivity the form started (the very intent);
     * the list's answer comes back to the form, which is in front again.
     */
    static void pickCentre(ActivityController<? extends Activity> form, Intent started, String name) {
        form.pause();
        ICareCenterActivity centres = Robolectric.buildActivity(ICareCenterActivity.class, started).setup().visible().get();
        LocalBackend.waitUntil(() -> centres.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) centres.findViewById(R.id.recycler_view)).getAdapter() != null);
        View row = MoviOrderInformationActivityTest.find(centres.findViewById(R.id.recycler_view), name);
        assertNotNull(name + " is listed", row);
        row.performClick();
        LocalBackend.waitUntil(centres::isFinishing);
        handBack(form, started, centres);
    }

    /**
     * Confirms on the AuthenticatePassCodeActivity the screen started: the member types his
     * passcode and the code of the SMS the screen sent for the order.
     */
    static void confirmWithPin(ActivityController<? extends Activity> screen, Intent started) {
        screen.pause();
        AuthenticatePassCodeActivity pin = Robolectric.buildActivity(AuthenticatePassCodeActivity.class, started).setup().get();
        ((EditText) pin.findViewById(R.id.edit_pin_code)).setText(PASSCODE);
        ((EditText) pin.findViewById(R.id.edit_otp_code)).setText(smsCode(started));
        pin.findViewById(R.id.btn_confirm).performClick();
        LocalBackend.waitUntil(() -> {
            LoginActivityTest.advance(100);
            return pin.isFinishing();
        });
        handBack(screen, started, pin);
    }

    /** The code of the SMS the AuthenticatePassCodeActivity started with this intent sent for its order. */
    static String smsCode(Intent started) {
        String phone = Utils.formatPhoneNumber(started.getStringExtra("Phone"));
        String orderId = started.getStringExtra("OrderId");
        LocalBackend.waitUntil(() -> BackendServer.b2b().lastSms(phone) != null && BackendServer.b2b().lastSms(phone).contains(orderId));
        String sms = BackendServer.b2b().lastSms(phone);
        return sms.substring(sms.lastIndexOf(' ') + 1);
    }

    /** A screen opened for a result closed: Android hands its result to the caller, which comes back to the front. */
    static void handBack(ActivityController<? extends Activity> caller, Intent started, Activity closed) {
        shadowOf(caller.get()).receiveResult(started, shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        caller.resume();
    }

    /** The fragment of the type the manager shows, nested or not (null when none). */
    public static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
            if (fragment.isAdded()) {
                T child = shown(fragment.getChildFragmentManager(), type);
                if (child != null) return child;
            }
        }
        return null;
    }

    /** Taps the tab at the position of the screen's tab bar: the page of the type it shows. */
    public static <T extends Fragment> T tab(FragmentActivity screen, int position, Class<T> type) {
        LocalBackend.waitUntil(() -> screen.findViewById(R.id.tab_layout) != null
                && ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabCount() > position);
        ((TabLayout) screen.findViewById(R.id.tab_layout)).getTabAt(position).select();
        LocalBackend.waitUntil(() -> shown(screen.getSupportFragmentManager(), type) != null
                && shown(screen.getSupportFragmentManager(), type).getView() != null);
        return shown(screen.getSupportFragmentManager(), type);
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
