package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import vn.velvatec.member.R;
import vn.velvatec.member.fragments.tickets.BaseTicketFragment;
import vn.velvatec.member.fragments.tickets.TicketAdjustCreditLimitFragment;
import vn.velvatec.member.fragments.tickets.TicketAdjustMySalaryFragment;
import vn.velvatec.member.fragments.tickets.TicketCancelOrderFragment;
import vn.velvatec.member.fragments.tickets.TicketCashAdvanceFragment;
import vn.velvatec.member.fragments.tickets.TicketChangeShippingAddressFragment;
import vn.velvatec.member.fragments.tickets.TicketDefectedItemFragment;
import vn.velvatec.member.fragments.tickets.TicketDepositMoneyFragment;
import vn.velvatec.member.fragments.tickets.TicketForgotPasscodeFragment;
import vn.velvatec.member.fragments.tickets.TicketGenericFragment;
import vn.velvatec.member.fragments.tickets.TicketHowLongUpdateInstallmentFragment;
import vn.velvatec.member.fragments.tickets.TicketHowToUseProductFragment;
import vn.velvatec.member.fragments.tickets.TicketLoanBalanceCalculateFragment;
import vn.velvatec.member.fragments.tickets.TicketMyBillFragment;
import vn.velvatec.member.fragments.tickets.TicketMyCreditLimitLowFragment;
import vn.velvatec.member.fragments.tickets.TicketMyCreditLimitWasHigherFragment;
import vn.velvatec.member.fragments.tickets.TicketMySalaryJustChangedFragment;
import vn.velvatec.member.fragments.tickets.TicketNoReceiveGiftFragment;
import vn.velvatec.member.fragments.tickets.TicketNoReceiveOrderFragment;
import vn.velvatec.member.fragments.tickets.TicketOtherIssuesFragment;
import vn.velvatec.member.fragments.tickets.TicketOverallProgressCalculateFragment;
import vn.velvatec.member.fragments.tickets.TicketPaidMorePrincipalDueFragment;
import vn.velvatec.member.fragments.tickets.TicketPaidThisMonthButNotShowFragment;
import vn.velvatec.member.fragments.tickets.TicketRMAFragment;
import vn.velvatec.member.fragments.tickets.TicketReactiveAccountFragment;
import vn.velvatec.member.fragments.tickets.TicketReduceInstallmentFragment;
import vn.velvatec.member.fragments.tickets.TicketRefundMoneyFragment;
import vn.velvatec.member.fragments.tickets.TicketShouldPayThisMuchFragment;
import vn.velvatec.member.fragments.tickets.TicketTopUpFragment;
import vn.velvatec.member.fragments.tickets.TicketUpdatePersonalInfoFragment;
import vn.velvatec.member.fragments.tickets.TicketUpdatePhoneFragment;
import vn.velvatec.member.fragments.tickets.TicketUpdateSocialIdFragment;
import vn.velvatec.member.fragments.tickets.TicketWhatSavingAccountFragment;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.models.Order;

/**
 * Hosts the ticket form for an issue ("Issue", with the optional "Order") in R.id.layout_container.
 * The form is picked by the issue type code. The numbered codes "hdN" go with the form whose
 * layout is fragment_new_ticket_N (hd13 deposit and hd14 refund, the two issues
 * TicketWhatSavingAccountFragment opens, use layouts 13 and 14); the named codes are those
 * BaseTicketFragment maps to ticket types. An unknown code falls back on the issue category, then
 * on the generic form. The forms themselves create the ticket and end the flow: most open the new
 * ticket's detail screen, which a screen waiting for this one's result gets instead as RESULT_OK
 * with "TicketId" (it opens the ticket itself, ListIssueActivity); the others set the result.
 */
public class CreateTicketActivity extends BaseActivity {
    private static final String TAG = "CreateTicketActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_ticket);

        IssueModel issue = (IssueModel) getIntent().getSerializableExtra("Issue");
        Order order = (Order) getIntent().getSerializableExtra("Order");
        if (issue == null) {
            Log.d(TAG, "no issue given");
            finish();
            return;
        }
        setTitle(issue.getTitle());

        // On re-creation the fragment manager restores the form, which saves its own issue and
        // order.
        if (savedInstanceState == null) {
            BaseTicketFragment fragment = getTicketFragment(issue);
            fragment.setIssue(issue);
            fragment.setOrder(order);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.layout_container, fragment)
                    .commit();
        }
    }

    private BaseTicketFragment getTicketFragment(IssueModel issue) {
        String type = issue.getType() != null ? issue.getType().toLowerCase() : "";
        switch (type) {
            case "hd1":
                return new TicketNoReceiveOrderFragment();
            case "hd2":
                return new TicketChangeShippingAddressFragment();
            case "hd3":
                return new TicketDefectedItemFragment();
            case "hd4":
                return new TicketNoReceiveGiftFragment();
            case "hd5":
                return new TicketOtherIssuesFragment();
            case "hd6":
                return new TicketPaidMorePrincipalDueFragment();
            case "hd7":
                return new TicketPaidThisMonthButNotShowFragment();
            case "hd8":
                return new TicketShouldPayThisMuchFragment();
            case "hd9":
                return new TicketHowLongUpdateInstallmentFragment();
            case "hd10":
                return new TicketLoanBalanceCalculateFragment();
            case "hd11":
                return new TicketOverallProgressCalculateFragment();
            case "hd12":
                return new TicketWhatSavingAccountFragment();
            case "hd13":
                return new TicketDepositMoneyFragment();
            case "hd14":
                return new TicketRefundMoneyFragment();
            case "hd15":
                return new TicketMyCreditLimitLowFragment();
            case "hd16":
                return new TicketMyCreditLimitWasHigherFragment();
            case "hd17":
                return new TicketMySalaryJustChangedFragment();
            case "hd18":
                return new TicketAdjustMySalaryFragment();
            case "hd20":
                return new TicketForgotPasscodeFragment();
            case "hd_cancel_order":
                return new TicketCancelOrderFragment();
            case "return_order_ticket":
                return new TicketRMAFragment();
            case "after_sale_02":
                return new TicketHowToUseProductFragment();
            case "issue_with_bill":
                return new TicketMyBillFragment();
            case "reduce_installment_type11":
                return new TicketReduceInstallmentFragment();
            case "cash_advance_question_01":
                return new TicketCashAdvanceFragment();
            case "top_up_question_01":
                return new TicketTopUpFragment();
            case "generic_01":
                return new TicketGenericFragment();
            case "update_personal_info":
                return new TicketUpdatePersonalInfoFragment();
            case "update_phone":
                return new TicketUpdatePhoneFragment();
            case "update_social_id":
                return new TicketUpdateSocialIdFragment();
            case "reactive_account":
                return new TicketReactiveAccountFragment();
            case "adjust_credit_limit":
                return new TicketAdjustCreditLimitFragment();
        }

        // The passcode screens open the first issue of the "Reset Pincode" category (6).
        String category = issue.getCategory() != null ? issue.getCategory() : "";
        switch (category) {
            case "Reset Pincode":
                return new TicketForgotPasscodeFragment();
            case "Personal Information":
                return new TicketUpdatePersonalInfoFragment();
        }
        Log.d(TAG, "no form for issue type " + issue.getType() + ", using the generic one");
        return new TicketGenericFragment();
    }

    /**
     * Photo pickers and the password check are started from this activity, so their results come
     * here and go to the form.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A ticket made in the form that this one's form opened (TicketWhatSavingAccountFragment,
        // request 3) ends this one the same way.
        if (requestCode == 3 && resultCode == RESULT_OK && data != null && data.hasExtra("TicketId")) {
            startActivity(new Intent(this, DetailTicketActivity.class)
                    .putExtra("TicketId", data.getLongExtra("TicketId", -1L)).putExtra("New", true));
            finish();
            return;
        }
        BaseTicketFragment fragment = (BaseTicketFragment) getSupportFragmentManager().findFragmentById(R.id.layout_container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A form ends by opening its new ticket (BaseTicketFragment.createTicketSuccess). When this
     * screen was opened for a result, the ticket goes back as that result instead.
     */
    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (getCallingActivity() != null && intent.getBooleanExtra("New", false) && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(DetailTicketActivity.class.getName())) {
            Log.d(TAG, "ticket created, back to " + getCallingActivity().getShortClassName());
            setResult(RESULT_OK, new Intent().putExtra("TicketId", intent.getLongExtra("TicketId", -1L)));
            finish();
            return;
        }
        super.startActivity(intent, options);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public String getScreenName() {
        return "CreateTicketScreen";
    }
}
