/*
 * Walks the order form from product page to summary, with helpers other test classes reuse.
 * openOrderForm reaches the form from a product page and waits for the credit-limit status.
 * pickCentre chooses a pickup centre in the list screen and passes its result back, and
 * awaitCentreShown waits for pricing. place ticks the terms, submits and confirms the password,
 * returning the OTP intent. confirmOtp types a wrong code, then the sent one, and summaryAt opens
 * the summary. Robolectric does not move between screens itself, so each helper builds the started
 * activity from its intent and returns results with receiveResult, pausing and resuming the form
 * around it.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.mobilegateway.OptionValue;
import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.dialogs.ActionDialog;
import vn.velvatec.member.dialogs.ConfirmPasswordDialog;
import vn.velvatec.member.dialogs.SelectProductOptionsDialog;
import vn.velvatec.member.services.mobilegateway.MobileGatewayOrderService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.PasswordView;
import vn.velvatec.stubs.backend.BackendServer;
import vn.velvatec.stubs.backend.ShopCalls;

@RunWith(RobolectricTestRunner.class)
public class MoviOrderInformationActivityTest {

    /** The order form for the black Phone B2, opened from its product page, once the limits are shown. */
    static ActivityController<MoviOrderInformationActivity> openOrderForm() {
        MoviProductDetailActivity page = MoviProductDetailActivityTest.openProduct(1002);
        SelectProductOptionsDialog options = MoviProductDetailActivityTest.buyNow(page);
        // find locates the option row labelled "Black", and clicking its value layout selects it
        // before the choice is confirmed.
        find(options.getView().findViewById(R.id.cv_product_option), "Black").findViewById(R.id.layout_option_value).performClick();
        return openOrderForm(MoviProductDetailActivityTest.confirm(page, options));
    }

    /** The order form the intent opens, once the limits are shown. */
    static ActivityController<MoviOrderInformationActivity> openOrderForm(Intent intent) {
        // setup() runs create, start and resume, so the form begins loading right away.
        ActivityController<MoviOrderInformationActivity> controller = Robolectric.buildActivity(MoviOrderInformationActivity.class, intent).setup();
        TextView status = controller.get().findViewById(R.id.tv_movi_limit_validate_status);
        // The limit status is filled after an asynchronous credit check; non-empty text means the
        // form is ready.
        LocalBackend.waitUntil(() -> status.getText().length() > 0);
        return controller;
    }

    /**
     * Picks the centre in the list the form opens; the list's answer comes back to the form, which
     * is in front again.
     */
    static void pickCentre(ActivityController<MoviOrderInformationActivity> controller, String centreName) {
        MoviOrderInformationActivity form = controller.get();
        ((RadioButton) form.findViewById(R.id.rb_receive_at_movi_center)).setChecked(true);
        AtomicReference<Intent> started = new AtomicReference<>();
        // The start may follow posted work, so the intent is polled; compareAndSet keeps the first
        // intent found.
        LocalBackend.waitUntil(() -> {
            started.compareAndSet(null, Screens.nextStarted(form));
            return started.get() != null;
        });
        assertEquals(MoviCenterListActivity.class.getName(), started.get().getComponent().getClassName());
        // The form is paused while the list is in front, matching the lifecycle the form sees when
        // it really returns from another screen.
        controller.pause();
        MoviCenterListActivity list = Robolectric.buildActivity(MoviCenterListActivity.class, started.get()).setup().visible().get();
        View centre = find(list.findViewById(R.id.rv_movi_center_region), centreName);
        assertNotNull(centreName + " is listed", centre);
        centre.performClick();
        // The list finishes once a centre is clicked, and only then are its result code and intent
        // set.
        LocalBackend.waitUntil(list::isFinishing);
        // Hands the list's result to the form as if returning from startActivityForResult; the
        // started intent identifies which request is answered.
        shadowOf(form).receiveResult(started.get(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        controller.resume();
    }

    /** The clickable row (a RecyclerView item) that shows the text. */
    static View find(View view, String text) {
        // contentEquals compares the characters exactly and is case-sensitive, so the label must
        // match in full.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View row = view;
            // Climbs to the view whose parent is the RecyclerView, the item root that takes
            // clicks; with no RecyclerView above, it stops at the topmost view.
            while (row.getParent() instanceof View && !(row.getParent() instanceof RecyclerView)) {
                row = (View) row.getParent();
            }
            return row;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Each group is measured exactly 1080 wide and at most 4000 high and then laid out, so
            // nested RecyclerViews create their rows before they are searched; the first
            // depth-first match wins, and null means none.
            group.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            group.layout(0, 0, 1080, group.getMeasuredHeight());
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The form shows the centre once it is priced for it. */
    static void awaitCentreShown(MoviOrderInformationActivity form) {
        TextView name = form.findViewById(R.id.layout_shipping_information_detail_movi_center).findViewById(R.id.tv_shipping_address_name);
        LocalBackend.waitUntil(() -> name.getText().length() > 0);
        // The centre is priced behind the loading dialog; a member goes on once it is gone.
        LocalBackend.waitUntil(() -> org.robolectric.util.ReflectionHelpers.getField(form, "loadingDialog") == null);
    }

    /** Agrees to the terms, places the order and confirms the password: the OTP screen (of the type) the form opens. */
    static Intent place(MoviOrderInformationActivity form, String type) {
        // The terms box is ticked through its inner checkbox view, and the submit button through
        // its inner layout, which takes the clicks.
        form.findViewById(R.id.cb_read_understand_agree_t_c).findViewById(R.id.iv_checkbox).performClick();
        form.findViewById(R.id.bv_repayment).findViewById(R.id.layout_button).performClick();

        AtomicReference<ConfirmPasswordDialog> dialog = new AtomicReference<>();
        LocalBackend.waitUntil(() -> {
            // The dialog fragment tagged "dialog" is polled until its view exists, because the
            // password field lives inside it.
            dialog.set((ConfirmPasswordDialog) form.getSupportFragmentManager().findFragmentByTag("dialog"));
            return dialog.get() != null && dialog.get().getView() != null;
        });
        ((PasswordView) dialog.get().getView().findViewById(R.id.pv_password)).getEditText().setText("secret123");
        dialog.get().getView().findViewById(R.id.bv_confirm).findViewById(R.id.layout_button).performClick();

        Intent otp = ShopOrders.nextScreen(form);
        assertEquals(AuthorizeByOTPActivity.class.getName(), otp.getComponent().getClassName());
        // The "Type" extra tells the OTP screen what it authorizes; callers expect "ORDER".
        assertEquals(type, otp.getStringExtra("Type"));
        return otp;
    }

    /**
     * Types the code of the SMS sent to the phone on the OTP screen the form opened, after a
     * mistyped code the screen refuses; the screen's answer comes back to the form, which is in
     * front again.
     */
    static void confirmOtp(ActivityController<MoviOrderInformationActivity> controller, Intent otpIntent, String phone) {
        controller.pause();
        AuthorizeByOTPActivity otp = Robolectric.buildActivity(AuthorizeByOTPActivity.class, otpIntent).setup().get();
        // Advancing 200 ms lets the code be sent before BackendServer.lastOtp reads it for the
        // phone.
        LoginActivityTest.advance(200);
        String sent = BackendServer.lastOtp(phone);
        // The wrong code always differs in its first digit from the sent one: "123456" gives
        // "222222", and "987654" gives "111111".
        LoginActivityTest.typeOtp(otp, R.id.rv_otp_digit, sent.startsWith("1") ? "222222" : "111111");
        LoginActivityTest.advance(600);
        TextView error = otp.findViewById(R.id.tv_otp_error);
        // The screen must refuse the wrong code with an "incorrect" message before the real code
        // is typed.
        LocalBackend.waitUntil(() -> error.getText().toString().contains("incorrect"));
        LoginActivityTest.typeOtp(otp, R.id.rv_otp_digit, sent);
        LocalBackend.waitUntil(() -> {
            // The clock is advanced inside the wait, so delayed steps run until the screen
            // finishes.
            LoginActivityTest.advance(100);
            return otp.isFinishing();
        });
        // Delivers the OTP screen's result to the form, which then carries on to the summary.
        shadowOf(controller.get()).receiveResult(otpIntent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
        controller.resume();
        // Advancing 200 ms lets the form act on the result before summaryAt looks for the next
        // screen.
        LoginActivityTest.advance(200);
    }

    @Test
    public void aProductWithoutOptionsIsBoughtFromItsPageAndTheOrderConfirmedByOtp() {
        MoviMyOrdersActivityTest.signedIn();
        MoviProductDetailActivity page = MoviProductDetailActivityTest.openProduct(1001);
        Intent formIntent = MoviProductDetailActivityTest.confirm(page, MoviProductDetailActivityTest.buyNow(page));
        ActivityController<MoviOrderInformationActivity> controller = openOrderForm(formIntent);
        MoviOrderInformationActivity form = controller.get();
        pickCentre(controller, "MOVI Center District 1");
        awaitCentreShown(form);
        Intent otpIntent = place(form, "ORDER");
        // The OTP intent carries the order number as "TransactionId"; before confirmation the stub
        // still holds the order as pending.
        String orderNumber = otpIntent.getStringExtra("TransactionId");
        assertEquals("pending", ShopCalls.current().orderStatus(orderNumber));

        // The SMS the order sent; a mistyped code is refused on the screen first.
        confirmOtp(controller, otpIntent, "0907654321");

        // summaryAt also asserts the centre chosen earlier is the one shown.
        MoviOrderSummaryActivity summary = summaryAt(form, "MOVI Center District 1");
        assertEquals("Phone A1 64GB", ((TextView) summary.findViewById(R.id.tv_product_description)).getText().toString());
        // The estimated delivery reads as a day and a date.
        assertTrue(((TextView) summary.findViewById(R.id.tv_delivery_estimate_date)).getText().toString().matches(".*\\w+, \\d{2}/\\d{2}/\\d{4}"));
    }

    @Test
    public void aVoucherLowersTheOrderPlacedAndAnUnknownOneIsRefused() {
        MoviMyOrdersActivityTest.signedIn();
        ActivityController<MoviOrderInformationActivity> controller = openOrderForm();
        MoviOrderInformationActivity form = controller.get();
        pickCentre(controller, "MOVI Center District 1");
        awaitCentreShown(form);
        TextView total = form.findViewById(R.id.tv_total_amount_value);
        // The phone's admin fee is priced in.
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_admin_fee).getVisibility());
        // The admin fee is 100000, and the 6590000 total already includes it.
        assertEquals(AppUtils.formatCurrency(100000, form), ((TextView) form.findViewById(R.id.tv_admin_fee_value)).getText().toString());
        assertEquals(AppUtils.formatCurrency(6590000, form), total.getText().toString());

        EditText voucher = form.findViewById(R.id.et_input_voucher);
        voucher.setText("MOVI100K");
        voucher.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The unknown code is refused in a dialog; its positive button is clicked to close it, and
        // the total stays at 6590000.
        LocalBackend.waitUntil(() -> Screens.dialogShown("MOVI100K is not valid"));
        ActionDialog refused = (ActionDialog) form.getSupportFragmentManager().findFragmentByTag("dialog");
        refused.getDialog().findViewById(R.id.bv_positive).findViewById(R.id.layout_button).performClick();
        assertEquals(AppUtils.formatCurrency(6590000, form), total.getText().toString());

        // The lowercase code is accepted: 6590000 - 200000 = 6390000.
        voucher.setText("movi200k");
        voucher.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView promotion = form.findViewById(R.id.tv_promotion_amount);
        String discount = "-" + AppUtils.formatCurrency(200000, form);
        // The discount appears as a minus sign followed by the formatted amount once the voucher
        // check answers.
        LocalBackend.waitUntil(() -> discount.contentEquals(promotion.getText()));
        assertEquals(View.VISIBLE, form.findViewById(R.id.layout_voucher_detail).getVisibility());
        assertEquals(AppUtils.formatCurrency(6390000, form), total.getText().toString());

        String orderNumber = place(form, "ORDER").getStringExtra("TransactionId");
        Order placed = LocalBackend.awaitSuccess(callback ->
                MobileGatewayOrderService.getInstance().getOrderDetailByOrderNumber(orderNumber, callback));
        // The backend's grand total for the placed order matches the discounted total, within half
        // a unit for the double.
        assertEquals(6390000, placed.getGrandTotal(), 0.5);
    }

    @Test
    public void searchingCentresWithTwoWordsNarrowsTheListAsOneWordDoes() {
        MoviMyOrdersActivityTest.signedIn();
        // The no-argument openOrderForm picks the black phone on the way.
        MoviOrderInformationActivity form = openOrderForm().get();
        ((RadioButton) form.findViewById(R.id.rb_receive_at_movi_center)).setChecked(true);
        // The centre list is built here directly, without pickCentre, because the test stays on
        // the list.
        Intent started = ShopOrders.nextScreen(form);
        MoviCenterListActivity list = Robolectric.buildActivity(MoviCenterListActivity.class, started).setup().visible().get();
        RecyclerView regions = list.findViewById(R.id.rv_movi_center_region);
        ArrayRecyclerAdapter<?, ?> adapter = (ArrayRecyclerAdapter<?, ?>) regions.getAdapter();
        // The region count before searching is kept to detect the narrowing.
        int all = adapter.getCount();
        assertNotNull(find(regions, "MOVI Center Ba Dinh"));
        // A region reads as its store's name, with its number of centres.
        assertNotNull(find(regions, "Ha Noi \u00b7 1"));

        EditText search = list.findViewById(R.id.et_search_movi_center);
        search.setText("thu duc");
        // The filter runs asynchronously; "thu duc" is two words that both belong to one centre.
        LocalBackend.waitUntil(() -> adapter.getCount() < all);
        assertEquals(1, adapter.getCount());
        assertNotNull(find(regions, "MOVI Center Thu Duc"));
        // Words no one centre has together leave no region.
        search.setText("thu dinh");
        // "thu dinh" takes words from two different centres, and since no single centre has both,
        // no region remains.
        LocalBackend.waitUntil(() -> adapter.getCount() == 0);
    }

    @Test
    public void aMemberWhoseCreditIsUsedUpIsNotQualifiedToBuy() {
        String customerId = MoviMyOrdersActivityTest.signedIn().getCustomerId();
        // Three units of product 1002 with one option value are ordered first, using up the
        // member's credit.
        MoviMyOrdersActivityTest.placeOrder(customerId, 1002, 3, Collections.singletonList(new OptionValue("1", "11")));

        MoviOrderInformationActivity form = openOrderForm().get();
        // The limit check reports the member as not qualified, and the amount error is shown.
        assertEquals(form.getString(R.string.not_qualified_to_buy),
                ((TextView) form.findViewById(R.id.tv_movi_limit_validate_status)).getText().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_available_movi_limit_amount_error).getVisibility());
    }

    /** The summary the placed order's form opens next, once it shows the order's centre. */
    static MoviOrderSummaryActivity summaryAt(MoviOrderInformationActivity form, String centreName) {
        // The next screen after the OTP result is expected to be the summary.
        Intent summaryIntent = ShopOrders.nextScreen(form);
        assertEquals(MoviOrderSummaryActivity.class.getName(), summaryIntent.getComponent().getClassName());
        MoviOrderSummaryActivity summary = Robolectric.buildActivity(MoviOrderSummaryActivity.class, summaryIntent).setup().get();
        TextView centre = summary.findViewById(R.id.tv_movi_center);
        // The centre name arrives asynchronously, so the test waits for it before comparing.
        LocalBackend.waitUntil(() -> centre.getText().length() > 0);
        assertEquals(centreName, centre.getText().toString());
        return summary;
    }
}
