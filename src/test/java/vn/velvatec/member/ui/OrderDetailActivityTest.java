/*
 * Exercises OrderDetailActivity under Robolectric against a local backend. Each test prepares an
 * order in its own way (placed and pending, a term-loan application, delivered, a new cash
 * advance, or canceled after loading), then opens the detail screen with that order's increment
 * id. It then drives the buttons and dialogs and checks the screen together with what ShopCalls or
 * FinanceCalls report on the server side. The helper open waits until the order id label is
 * filled, so clicks happen only after the first load answer. confirmWithPin chains the confirm
 * click, the passcode and SMS authorization, and a main-looper idle, in that order.
 */
package vn.velvatec.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import vn.velvatec.core.models.b2b.LoanApplicationForm;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.LocalBackend;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.Screens;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.ReviewList;
import vn.velvatec.member.models.ReviewModel;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.fragments.termloan.TermLoanInformationFragment;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.stubs.backend.FinanceCalls;
import vn.velvatec.stubs.backend.ShopCalls;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest {

    /** The detail as the order list opens it, once the order has loaded. */
    private static ActivityController<OrderDetailActivity> open(String incrementId) {
        // Only the "IncrementId" extra is set here, unlike the cash-advance test below, which also
        // passes "OrderId" and "NewOrder" true.
        Intent intent = new Intent(MOVIMemberApp.getInstance(), OrderDetailActivity.class).putExtra("IncrementId", incrementId);
        // setup() takes the activity through create, start and resume, so the order load has
        // already been requested when the controller comes back.
        ActivityController<OrderDetailActivity> controller = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
        TextView orderId = controller.get().findViewById(R.id.tv_order_id);
        // An empty order-id label means the load has not answered yet; callers rely on this wait
        // so their clicks act on a loaded order.
        LocalBackend.waitUntil(() -> orderId.getText().length() > 0);
        return controller;
    }

    /** A member signed in for real, with an order placed in the shop (as OrderSummaryActivity places it). */
    private static CreateOrderModel placedOrder() {
        // The sign-in JSON sets document_status.socialIdStatus to 1 before the order is placed;
        // the returned model carries the increment id the tests open.
        return ShopOrders.placeOrder(LoanAgreementActivityTest.signedIn("{\"document_status\":{\"socialIdStatus\":1}}"));
    }

    /** Confirm asks for the passcode and the SMS code; the member gives them. */
    private static void confirmWithPin(ActivityController<OrderDetailActivity> controller) {
        // The click starts the passcode screen for a result; authorize completes it and hands the
        // result back through this same controller, so the controller must be the one that
        // clicked.
        controller.get().findViewById(R.id.btn_confirm).performClick();
        LoanAgreementActivityTest.authorize(controller);
        // The confirmation is posted 150 ms after the PIN comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void confirmingAPendingOrderWithThePinStartsIt() {
        CreateOrderModel placed = placedOrder();
        ActivityController<OrderDetailActivity> controller = open(placed.getIncrementId());
        OrderDetailActivity activity = controller.get();
        // The label is format_order_id filled with the increment id, so an exact match proves this
        // very order was loaded.
        assertEquals(activity.getString(R.string.format_order_id, placed.getIncrementId()),
                ((TextView) activity.findViewById(R.id.tv_order_id)).getText().toString());

        confirmWithPin(controller);
        // The status turning to "processing" on the server is checked before the screen's own
        // result, because the server changes first.
        LocalBackend.waitUntil(() -> "processing".equals(ShopCalls.current().orderStatus(placed.getIncrementId())));
        // the app's answer arrives after the server has changed the order
        LocalBackend.waitUntil(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
        // the screen reloads the order: let that answer arrive within this test
        LocalBackend.idleFor(500);
        // the processing order is not yet received: no note on it
        assertEquals(View.GONE, activity.findViewById(R.id.btn_write_note).getVisibility());
    }

    @Test
    public void theMemberUpdatesTheApplicationOfATermLoanOrder() {
        // The returned activity is the application that was just submitted; its CreateOrderModel
        // holds the new order's increment id.
        NewTermLoanActivity application = TermLoanStepsTest.applyOnTheLoanStep();
        // CashAdvanceFragment opens the new order once the application hands it back.
        OrderDetailActivity activity = open(application.getCreateOrderModel().getIncrementId()).get();
        // On this term-loan order the confirm button carries the options label, which is checked
        // before it is clicked.
        View options = activity.findViewById(R.id.btn_confirm);
        // The button only becomes visible after the order is loaded, so the wait is on visibility
        // rather than on the order-id label.
        LocalBackend.waitUntil(() -> options.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.options), ((TextView) options).getText().toString());
        options.performClick();
        // The options appear as an AppCompat AlertDialog list, read back as the latest dialog.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // update starts at -1 and ends as the index of the entry whose text equals
        // update_loan_application_form; the loop never stops early, so with two equal entries the
        // last wins. For entries [Cancel, Update form] it ends as 1.
        int update = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            update = activity.getString(R.string.update_loan_application_form).equals(items.getAdapter().getItem(i)) ? i : update;
        }
        // performItemClick needs the row view, so it is taken from the adapter at the found
        // position; position and id are both passed as that index.
        items.performItemClick(items.getAdapter().getView(update, null, items), update, update);

        Intent next = ShopOrders.nextScreen(activity);
        assertEquals(NewTermLoanActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra falls back to 0 when "Type" is absent, so expecting 1 also proves the extra
        // was set.
        assertEquals(1, next.getIntExtra("Type", 0));
        // The form as the lender keeps it: both sides of the ID card and the family book page.
        assertEquals(3, ((LoanApplicationForm) next.getSerializableExtra("LoanApplicationForm")).getDocuments().size());
        // Robolectric only records a started activity, so the recorded intent is replayed into a
        // fresh NewTermLoanActivity by hand.
        NewTermLoanActivity form = Robolectric.buildActivity(NewTermLoanActivity.class, next).setup().get();
        LocalBackend.waitUntil(() -> NewTermLoanActivityTest.step(form) != null);
        // Each pass clicks continue on the current step and waits until a different fragment
        // shows, walking the steps in order until TermLoanInformationFragment is reached; a step
        // that never advances would leave the wait polling.
        while (!(NewTermLoanActivityTest.step(form) instanceof TermLoanInformationFragment)) {
            Fragment shown = NewTermLoanActivityTest.step(form);
            form.findViewById(R.id.btn_continue).performClick();
            LocalBackend.waitUntil(() -> NewTermLoanActivityTest.step(form) != shown);
        }

        // An account name with a digit is refused on the field.
        EditText name = form.findViewById(R.id.edit_bank_account_name);
        // The digit makes the name invalid: continue sets error_name_invalid on the field instead
        // of moving on.
        name.setText("Nguyen Van 4");
        form.findViewById(R.id.btn_continue).performClick();
        assertEquals(form.getString(R.string.error_name_invalid), String.valueOf(name.getError()));
        name.setText("NGUYEN THI D");
        ((EditText) form.findViewById(R.id.edit_bank_account_number)).setText("9876543210");
        form.findViewById(R.id.btn_continue).performClick();
        // With a valid name and account number, continue ends with the message_loan_form_updated
        // dialog.
        LocalBackend.waitUntil(() -> Screens.dialogShown(form.getString(R.string.message_loan_form_updated)));

        // FinanceCalls returns the form kept for member ICM_ID and "ocb"; its name and account
        // must be the typed values, and soId must point back at this order.
        JsonObject kept = FinanceCalls.current().loanForm(LoanAgreementActivityTest.ICM_ID, "ocb");
        assertEquals("NGUYEN THI D", kept.get("customerAccountName").getAsString());
        assertEquals("9876543210", kept.get("customerAccount").getAsString());
        assertEquals(application.getCreateOrderModel().getIncrementId(), kept.get("soId").getAsString());
    }

    @Test
    public void aMemberOfTheLandingReviewsADeliveredOrder() {
        // The order is set to "delivered" directly in ShopCalls before the screen opens, so the
        // first load already sees a delivered order.
        UserModel member = ShopOrders.member(true);
        CreateOrderModel placed = ShopOrders.placeOrder(member);
        ShopCalls.current().setOrderStatus(placed.getIncrementId(), "delivered");
        ActivityController<OrderDetailActivity> controller = open(placed.getIncrementId());
        View writeNote = controller.get().findViewById(R.id.btn_write_note);
        // Write-note becomes visible only once the delivered order has loaded; the first test
        // shows it stays GONE for a processing order.
        LocalBackend.waitUntil(() -> writeNote.getVisibility() == View.VISIBLE);
        writeNote.performClick();
        Intent started = ShopOrders.nextScreen(controller.get());
        assertEquals(ReviewActivity.class.getName(), started.getComponent().getClassName());
        // Building ReviewActivity from the started intent carries its extras, including ProductId,
        // into the review screen.
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, started).setup().get();
        ((EditText) review.findViewById(R.id.edit_title)).setText("Good phone");
        ((EditText) review.findViewById(R.id.edit_review)).setText("Fast and the battery lasts two days.");

        // Sent without stars first: refused, the screen stays; then with four stars.
        CircularProgressButton submit = review.findViewById(R.id.btn_submit);
        submit.performClick();
        // The refused submit brings the button back to IDLE; that is the signal that the answer
        // arrived, before isFinishing is checked.
        LocalBackend.waitUntil(() -> submit.getState() == CircularProgressButton.State.IDLE);
        assertFalse(review.isFinishing());
        ((AppCompatRatingBar) review.findViewById(R.id.rating_bar)).setRating(4);
        submit.performClick();
        // With four stars set, the submit succeeds and the review screen finishes itself.
        LocalBackend.waitUntil(review::isFinishing);
        // handBack delivers the review screen's result to the detail, which then reloads the
        // order.
        ShopOrders.handBack(controller, started, review);

        // Reviews are fetched for the ProductId from the started intent (0 if it were missing),
        // and the first one in the list is taken as the one just sent.
        ReviewModel stored = LocalBackend.<ReviewList>awaitSuccess(callback -> MagentoService.getInstance()
                .getProductReviews(started.getLongExtra("ProductId", 0), callback)).getReviews().get(0);
        assertEquals(member.getFullName(), stored.getNickname());
        assertEquals("Good phone", stored.getTitle());
        assertEquals("Fast and the battery lasts two days.", stored.getDetail());
        // The four stars come back as the value of the first rating vote.
        assertEquals(4, stored.getRatingVotes().get(0).getValue());
        // the screen reloads the order: let that answer arrive within this test
        LocalBackend.idleFor(500);
    }

    @Test
    public void aNewCashAdvanceAsksForItsReasonUntilOneIsGivenThenOpensTheContract() {
        // The returned order is already confirmed through the cash-advance summary.
        CreateOrderModel order = CashAdvanceSummaryActivityTest.confirmedCashAdvance();
        // CashAdvanceFragment opens the new order once the summary hands it back.
        Intent intent = new Intent(MOVIMemberApp.getInstance(), OrderDetailActivity.class).putExtra("IncrementId", order.getIncrementId())
                .putExtra("OrderId", order.getOrderId()).putExtra("NewOrder", true);
        // Unlike open, this intent sets "OrderId" and "NewOrder" true; with these the screen asks
        // the cash-advance question after loading.
        OrderDetailActivity activity = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        TextView orderId = activity.findViewById(R.id.tv_order_id);
        LocalBackend.waitUntil(() -> orderId.getText().length() > 0);
        // The question opens 200 ms after the order has loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(Screens.dialogShown(activity.getString(R.string.question_cash_advance)));
        // This question is a framework android.app.AlertDialog, not the AppCompat dialog used for
        // the options list, so the cast must name that class.
        android.app.AlertDialog question = (android.app.AlertDialog) ShadowDialog.getLatestDialog();

        // Done with no answer: the question stays, with the error on the field.
        question.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // 50 ms lets the click handler run on the main looper before the dialog state is read.
        LocalBackend.idleFor(50);
        // Done with an empty answer does not dismiss the question; only the field's error changes.
        assertTrue(question.isShowing());
        EditText answer = question.findViewById(R.id.edit_answer);
        assertEquals(activity.getString(R.string.error_answer_empty), String.valueOf(answer.getError()));

        // A non-empty answer passes the check, so the next Done closes the dialog.
        answer.setText("School fees");
        question.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        LocalBackend.idleFor(50);
        assertFalse(question.isShowing());
        // After the answer the screen goes on to TermAndConditionDetailActivity.
        assertEquals(TermAndConditionDetailActivity.class.getName(), Screens.nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void anOrderCanceledMeanwhileCannotBeConfirmed() {
        CreateOrderModel placed = placedOrder();
        ActivityController<OrderDetailActivity> controller = open(placed.getIncrementId());
        OrderDetailActivity activity = controller.get();
        // The order is canceled on the server after the screen loaded it, so the screen still
        // offers confirm on an order the server no longer holds as pending.
        ShopCalls.current().cancelOrder(placed.getIncrementId(), "Out of stock");

        confirmWithPin(controller);
        String refusal = activity.getString(R.string.confirm_order_failed);
        // Confirming with a valid PIN is refused with confirm_order_failed, and the server keeps
        // the order canceled.
        LocalBackend.waitUntil(() -> Screens.dialogShown(refusal));
        assertEquals("canceled", ShopCalls.current().orderStatus(placed.getIncrementId()));
        // The idle lets the reload after the refusal finish within this test.
        LocalBackend.idleFor(500);
    }
}
