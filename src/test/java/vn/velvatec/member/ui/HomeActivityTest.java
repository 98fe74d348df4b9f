/*
 * Robolectric tests for the home shell and its four tabs. openHome builds the shell as a guest.
 * signedInHome first registers a customer with BackendServer, then signs in through
 * LoginActivityTest, which starts the shell. Tabs are switched by setting the bottom navigation's
 * selected item and then idling briefly. Lists are measured and laid out by hand so their view
 * holders exist. Screen content that arrives asynchronously is awaited with
 * LocalBackend.waitUntil, while absence is checked after a fixed idle. Several tests recreate the
 * activity to check which fragments and dialogs survive a configuration change.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.fragments.SliderItemFragment;
import vn.velvatec.member.fragments.home.AccountFragment;
import vn.velvatec.member.fragments.home.FavoriteFragment;
import vn.velvatec.member.fragments.home.HomeFragment;
import vn.velvatec.member.fragments.home.OrderFragment;
import vn.velvatec.stubs.backend.BackendServer;

/** start-10, start-12 .. start-17: the MOVI home shell and its tabs, as a guest. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private static HomeActivity openHome() {
        // setup runs the activity through create, start and resume, so its fragments exist when
        // this returns.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** A new customer (password secret123) signed in; the home shell the sign-in starts. */
    public static HomeActivity signedInHome(String socialId) {
        // The phone number is "0901" plus the ID from index 6 on. For example, "079090000040"
        // gives "0901" + "000040" = "0901000040". The password must be "secret123" because logIn
        // signs in with it.
        BackendServer.registerCustomer(socialId, "0901" + socialId.substring(6), "secret123");
        return logIn(socialId);
    }

    /** Signs in on LoginActivity (opened as the Account tab's Login opens it); the home shell it starts. */
    public static HomeActivity logIn(String socialId) {
        // This only works for customers registered with the password "secret123".
        return LoginActivityTest.signIn(socialId, "secret123");
    }

    /** The Account tab's menu of a signed-in member (its seven entries laid out). */
    static RecyclerView accountMenu(HomeActivity activity) {
        selectTab(activity, R.id.page_account);
        RecyclerView menu = activity.findViewById(R.id.rv_account_menu_item);
        // The test waits until the adapter holds all 7 entries. Then a 1000 by 4000 layout binds
        // holders for them, so the tests can click positions 3 and 4.
        LocalBackend.waitUntil(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() == 7);
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 4000);
        return menu;
    }

    /**
     * The id may name a RecyclerView itself, or a ViewGroup whose first child is one. The home
     * rails are read through that first child. A list with no adapter yet counts as 0 rows.
     */
    private static int rowCount(HomeActivity activity, int id) {
        View view = activity.findViewById(id);
        RecyclerView list = view instanceof RecyclerView ? (RecyclerView) view : (RecyclerView) ((ViewGroup) view).getChildAt(0);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static void selectTab(HomeActivity activity, int itemId) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(itemId);
        // Gives the tab switch time to commit its fragment before getCurrentFragment is checked.
        LocalBackend.idleFor(50);
    }

    @Test
    public void guestSwitchesBetweenTheFourTabs() {
        HomeActivity activity = openHome();
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        selectTab(activity, R.id.page_order);
        assertTrue(activity.getCurrentFragment() instanceof OrderFragment);
        selectTab(activity, R.id.page_favorite);
        assertTrue(activity.getCurrentFragment() instanceof FavoriteFragment);
        selectTab(activity, R.id.page_account);
        assertTrue(activity.getCurrentFragment() instanceof AccountFragment);
        // Back on Home, its kept view (banner pager included) is shown again.
        selectTab(activity, R.id.page_home);
        assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
        // isShown is true only if the view and all its parents are visible, so this proves Home's
        // view is attached again.
        assertTrue(activity.findViewById(R.id.vp_home_top_banner).isShown());
        selectTab(activity, R.id.page_order);
        assertTrue(activity.getCurrentFragment() instanceof OrderFragment);
    }

    @Test
    public void guestTurnsTheScreenWithTheBannersShown() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // ViewPager2's FragmentStateAdapter tags its page fragments "f" plus the item id. "f0" is
        // therefore the first banner page, and the test waits for it before recreating.
        LocalBackend.waitUntil(() -> controller.get().getCurrentFragment().getChildFragmentManager().findFragmentByTag("f0") instanceof SliderItemFragment);

        // recreate simulates a configuration change such as rotation. The banner page must then be
        // restored under the same tag.
        HomeActivity turned = controller.recreate().get();
        LocalBackend.idleFor(300);
        assertTrue(turned.getCurrentFragment() instanceof HomeFragment);
        assertTrue(turned.getCurrentFragment().getChildFragmentManager().findFragmentByTag("f0") instanceof SliderItemFragment);
    }

    @Test
    public void signedInMemberSeesNoSignUpOrLoginButtons() {
        HomeActivity activity = signedInHome("079090000040");
        LocalBackend.idleFor(300);
        // The Home tab's buttons are checked first. accountMenu then switches to the Account tab
        // for the login buttons.
        assertTrue(!activity.findViewById(R.id.bv_register_here).isShown());
        assertTrue(!activity.findViewById(R.id.bv_update).isShown());
        accountMenu(activity);
        assertTrue(!activity.findViewById(R.id.bv_login).isShown());
        assertTrue(!activity.findViewById(R.id.bv_create_account).isShown());
        assertTrue(!activity.findViewById(R.id.bv_update).isShown());
    }

    @Test
    public void memberOpensSupportFromTheAccountMenu() {
        HomeActivity activity = signedInHome("079090000041");
        // Position 4 of the account menu is support. The dialog is recognised by its text.
        accountMenu(activity).findViewHolderForAdapterPosition(4).itemView.performClick();
        LocalBackend.idleFor(50);
        assertTrue(Screens.dialogShown("Or see the answers to frequently asked questions online."));
    }

    /** start-14: a member shops in the province of their company, which they cannot change here. */
    @Test
    public void signedInMemberShopsInTheProvinceOfTheirCompany() {
        HomeActivity activity = signedInHome("079090000042");
        android.widget.TextView location = activity.findViewById(R.id.tv_shopping_location_top);
        // The location label is filled asynchronously from the member's company. The selector icon
        // is GONE because the member cannot change it.
        LocalBackend.waitUntil(() -> "Ha Noi".equals(location.getText().toString()));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_select_shopping_location_top).getVisibility());
    }

    /** The update check of the screens (BaseActivity): a newer published build is offered by its number. */
    @Test
    public void aNewerBuildIsOfferedAsAnUpdate() {
        // Together with the next test, this shows that a published build number of 2 is offered
        // while 1 is not.
        BackendServer.mobileGateway().publishAppVersion(2, false);
        openHome();
        LocalBackend.waitUntil(() -> Screens.dialogShown("Latest app version: 2"));
    }

    @Test
    public void theInstalledBuildIsNotOfferedAgain() {
        BackendServer.mobileGateway().publishAppVersion(1, false);
        openHome();
        // Absence cannot be awaited with waitUntil. The test idles 500 ms and then checks that no
        // update dialog appeared.
        LocalBackend.idleFor(500);
        assertTrue(!Screens.dialogShown("Latest app version"));
    }

    @Test
    public void homeFeedShowsCategoriesAndProductRails() {
        HomeActivity activity = openHome();
        // The test waits until all four lists have rows. The exact counts of 2 and 3 come from the
        // stubbed catalogue.
        LocalBackend.waitUntil(() -> rowCount(activity, R.id.layout_home_new_product) > 0
                && rowCount(activity, R.id.layout_home_exclusive_product) > 0
                && rowCount(activity, R.id.rv_product_categories) > 0
                && rowCount(activity, R.id.layout_home_best_seller_product) > 0);
        assertEquals(2, rowCount(activity, R.id.layout_home_exclusive_product));
        assertEquals(3, rowCount(activity, R.id.layout_home_new_product));
    }

    @Test
    public void tappingTheBellOpensNotifications() {
        HomeActivity activity = openHome();
        activity.findViewById(R.id.iv_notification_top).performClick();
        assertEquals(MoviNotificationsActivity.class.getName(), Screens.nextStartedClass(activity));
    }

    @Test
    public void guestTapsRegisterHereAndGetsTheSignUpScreen() {
        HomeActivity activity = openHome();
        activity.findViewById(R.id.bv_register_here).findViewById(R.id.layout_button).performClick();
        assertEquals(CreateAccountActivity.class.getName(), Screens.nextStartedClass(activity));
        // Opening the sign-up screen from Register Here also finishes the home shell.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void guestOnAccountTabTapsLogin() {
        HomeActivity activity = openHome();
        selectTab(activity, R.id.page_account);
        activity.findViewById(R.id.bv_login).findViewById(R.id.layout_button).performClick();
        android.content.Intent next = Screens.nextStarted(activity);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The request code is no longer passed as intent flags.
        assertEquals(0, next.getFlags() & 73);
    }

    @Test
    public void memberOpensSettingsFromTheAccountMenu() {
        HomeActivity activity = signedInHome("079090000050");
        // Position 3 of the account menu is settings.
        accountMenu(activity).findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(MoviSettingsActivity.class.getName(), Screens.nextStartedClass(activity));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w400dp-h3000dp")
    public void rejectedRegistrationShowsTheRejectionDialogOnHome() {
        // Registered on this device; the back office rejected the form.
        String formId = LoginAccountRemainderTest.registeredOnThisDevice("079090000060", "0901000060").getFormId();
        // The rejection is stored before the home shell opens, so the shell meets the rejected
        // form as soon as it opens. The reasons array is empty.
        com.google.gson.JsonObject rejection = new com.google.gson.JsonObject();
        rejection.addProperty("reject_type", "REJECT_FORM");
        rejection.add("reasons", new com.google.gson.JsonArray());
        vn.velvatec.stubs.backend.BackendServer.setFormState(formId, "rejected", rejection);

        HomeActivity activity = openHome();
        LocalBackend.waitUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        // The rejection dialog is looked up by the fragment tag "dialog" in the activity's
        // fragment manager.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog") instanceof vn.velvatec.member.dialogs.RejectFormInstructionDialog);
    }

    /** The form is sent back after home showed no banner; back on home, the rework banner and its Update button show. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w400dp-h3000dp")
    public void reworkBannerShowsOnHomeOnceTheFormIsSentBack() {
        String formId = LoginAccountRemainderTest.registeredOnThisDevice("079090000061", "0901000061").getFormId();
        // The shell is opened before the form is sent back, so its first load shows no rework
        // banner.
        HomeActivity activity = openHome();
        LocalBackend.idleFor(500);
        BackendServer.setFormState(formId, vn.velvatec.stubs.backend.MobileGatewayBackend.FORM_REWORK, EkycReworkTest.personalInformationSentBack());
        // Leaving Home and coming back is what makes it show the new form state.
        selectTab(activity, R.id.page_account);
        selectTab(activity, R.id.page_home);
        View update = activity.findViewById(R.id.bv_update);
        LocalBackend.waitUntil(update::isShown);
        LocalBackend.idleFor(100);
        // A height above zero proves the button was laid out with a size, not just made visible.
        assertTrue(update.getHeight() > 0);
    }

    @Test
    public void tappingAHotKeywordOpensTheSearchResults() {
        HomeActivity activity = openHome();
        RecyclerView keywords = activity.findViewById(R.id.rv_hot_keyword_1);
        keywords.measure(0, 0);
        // The keyword list is laid out at 2000 by 200 so the first chip has a holder to click.
        keywords.layout(0, 0, 2000, 200);
        keywords.findViewHolderForAdapterPosition(0).itemView.performClick();
        // A one-element array lets the lambda store the started intent for the assertions that
        // follow.
        android.content.Intent[] next = new android.content.Intent[1];
        LocalBackend.waitUntil(() -> (next[0] = Screens.nextStarted(activity)) != null);
        assertEquals(ProductSearchResultActivity.class.getName(), next[0].getComponent().getClassName());
        // The first hot keyword, "Laptop", is passed to the results screen as the serializable
        // extra productionSearchKeyword.
        assertEquals("Laptop", next[0].getSerializableExtra("productionSearchKeyword"));
    }

    @Test
    public void popUpBannerAppearsAndItsCloseButtonDismissesIt() {
        HomeActivity activity = openHome();
        HomeFragment home = (HomeFragment) activity.getCurrentFragment();
        // The promotion banner lives in HomeFragment's child fragment manager under the tag
        // "promotion_dialog". After its close button is tapped, that tag is no longer found.
        LocalBackend.waitUntil(() -> home.getChildFragmentManager().findFragmentByTag("promotion_dialog") != null);
        androidx.fragment.app.DialogFragment banner = (androidx.fragment.app.DialogFragment) home.getChildFragmentManager().findFragmentByTag("promotion_dialog");
        banner.getDialog().findViewById(R.id.close_banner_iv).performClick();
        LocalBackend.idleFor(50);
        assertTrue(home.getChildFragmentManager().findFragmentByTag("promotion_dialog") == null);
    }

    @Test
    public void memberSeesOrderTabsPerOrderType() {
        HomeActivity activity = signedInHome("079090000090");
        selectTab(activity, R.id.page_order);
        androidx.viewpager2.widget.ViewPager2 pages = activity.findViewById(R.id.vp_order_list);
        LocalBackend.waitUntil(() -> pages.getAdapter() != null && pages.getAdapter().getItemCount() > 0);
        com.google.android.material.tabs.TabLayout tabs = activity.findViewById(R.id.tab_layout_order_filter);
        // There is one filter tab for each order page.
        assertEquals(pages.getAdapter().getItemCount(), tabs.getTabCount());
        // The tab keeps working after another tab was shown.
        selectTab(activity, R.id.page_home);
        selectTab(activity, R.id.page_order);
        assertTrue(activity.findViewById(R.id.vp_order_list).isShown());
    }

    private static androidx.fragment.app.DialogFragment dialog(HomeActivity activity, Class<?> type) {
        // Unlike the showing-only lookup in the eKYC form tests, this returns the first fragment
        // of the type whether or not its dialog is showing. It returns null if there is none.
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return (androidx.fragment.app.DialogFragment) fragment;
        }
        return null;
    }

    @Test
    public void guestPicksTheShoppingProvince() {
        HomeActivity activity = openHome();
        LocalBackend.idleFor(500);
        activity.findViewById(R.id.layout_select_shopping_location_top).performClick();
        LocalBackend.waitUntil(() -> dialog(activity, vn.velvatec.member.dialogs.SelectShoppingLocationDialog.class) != null);
        androidx.fragment.app.DialogFragment picker = dialog(activity, vn.velvatec.member.dialogs.SelectShoppingLocationDialog.class);
        picker.getDialog().findViewById(R.id.iv_province).findViewById(R.id.layout_input).performClick();
        LocalBackend.waitUntil(() -> dialog(activity, vn.velvatec.member.dialogs.SelectComponentDialog.class) != null);
        androidx.fragment.app.DialogFragment list = dialog(activity, vn.velvatec.member.dialogs.SelectComponentDialog.class);
        RecyclerView provinces = list.getDialog().findViewById(R.id.rv_select_item);
        provinces.measure(0, 0);
        provinces.layout(0, 0, 1000, 2000);
        // Province position 1 is shown as "Ha Noi" and stored as shopping location value "3".
        provinces.findViewHolderForAdapterPosition(1).itemView.performClick();
        LocalBackend.idleFor(50);
        picker.getDialog().findViewById(R.id.bv_ok).findViewById(R.id.layout_button).performClick();
        LocalBackend.idleFor(50);
        assertEquals("Ha Noi", ((android.widget.TextView) activity.findViewById(R.id.tv_shopping_location_top)).getText().toString());
        assertEquals("3", vn.velvatec.member.MOVIMemberApp.getInstance().getSelectedShoppingLocation().getValue());
    }

    @Test
    public void guestTurnsTheScreenWithTheProvinceListOpen() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        LocalBackend.idleFor(500);
        controller.get().findViewById(R.id.layout_select_shopping_location_top).performClick();
        LocalBackend.waitUntil(() -> dialog(controller.get(), vn.velvatec.member.dialogs.SelectShoppingLocationDialog.class) != null);
        dialog(controller.get(), vn.velvatec.member.dialogs.SelectShoppingLocationDialog.class).getDialog().findViewById(R.id.iv_province).findViewById(R.id.layout_input).performClick();
        LocalBackend.waitUntil(() -> dialog(controller.get(), vn.velvatec.member.dialogs.SelectComponentDialog.class) != null);

        // After recreation, the province list opened from the location sheet is not restored.
        HomeActivity turned = controller.recreate().get();
        LocalBackend.idleFor(300);
        assertNull(dialog(turned, vn.velvatec.member.dialogs.SelectComponentDialog.class));
    }

    @Test
    public void guestTurnsTheScreenWithTheShoppingLocationSheetOpen() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        LocalBackend.idleFor(500);
        controller.get().findViewById(R.id.layout_select_shopping_location_top).performClick();
        LocalBackend.waitUntil(() -> dialog(controller.get(), vn.velvatec.member.dialogs.SelectShoppingLocationDialog.class) != null);

        // The location sheet itself is not restored after recreation either.
        HomeActivity turned = controller.recreate().get();
        LocalBackend.idleFor(300);
        assertNull(dialog(turned, vn.velvatec.member.dialogs.SelectShoppingLocationDialog.class));
    }

    @Test
    public void approvedMemberTurnsTheScreenWithTheCongratulationOpen() {
        com.google.gson.JsonObject registration = BackendServer.registerCustomer("079090000062", "0901000062", "secret123");
        // The form is approved before sign-in, so the congratulation dialog opens on the first
        // home shell.
        BackendServer.setFormState(registration.get("formId").getAsString(), vn.velvatec.stubs.backend.MobileGatewayBackend.FORM_APPROVED, null);
        HomeActivity activity = logIn("079090000062");
        LocalBackend.waitUntil(() -> dialog(activity, vn.velvatec.member.dialogs.OnboardCongratulationDialog.class) != null);

        // recreate on the activity itself replaces it with a new instance. The app's current
        // activity is then read to reach that instance.
        activity.recreate();
        LocalBackend.idleFor(300);
        HomeActivity turned = (HomeActivity) vn.velvatec.member.MOVIMemberApp.getInstance().getCurrentActivity();
        assertNotSame(activity, turned);
        // The congratulation dialog is not shown again on the recreated shell.
        assertNull(dialog(turned, vn.velvatec.member.dialogs.OnboardCongratulationDialog.class));
    }
}
