/*
 * Lets the user pick between depositing money and requesting a refund for the current order. Each
 * choice searches ListIssueActivity.specialIssues for the issue of the matching type and opens
 * CreateTicketActivity with the order and that issue, using request code 3. Clicks on any other
 * view go to the base handler. If no issue matches, or anything throws, a generic error snackbar
 * is shown.
 */
package vn.velvatec.member.fragments.tickets;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.ui.CreateTicketActivity;
import vn.velvatec.member.ui.ListIssueActivity;

public class TicketWhatSavingAccountFragment extends BaseTicketFragment {
    private View layoutDepositMoney,layoutRequestRefund;

    @Override
    protected void initViews() {
        super.initViews();

        layoutDepositMoney = findViewById(R.id.layout_deposit_money);
        layoutRequestRefund = findViewById(R.id.layout_request_refund);

        layoutRequestRefund.setOnClickListener(this);
        layoutDepositMoney.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A fresh bundle per click; the presence of the "Issue" key later tells whether a match
        // was found.
        Bundle bundle = new Bundle();
        bundle.putSerializable("Order",order);

        try {
            if(v == layoutDepositMoney){
                // The loop does not stop at the first match, so several entries of type hd13 would
                // each start an activity, and the bundle would hold the last of them.
                for(IssueModel issue: ListIssueActivity.specialIssues){
                    if(issue.getType().equalsIgnoreCase("hd13")){
                        bundle.putSerializable("Issue", issue);
                        MOVIMemberApp.getInstance().startActivityForResult(CreateTicketActivity.class, bundle, 3);
                    }
                }
            }else if(v == layoutRequestRefund){
                for(IssueModel issue: ListIssueActivity.specialIssues){
                    if(issue.getType().equalsIgnoreCase("hd14")){
                        bundle.putSerializable("Issue", issue);
                        MOVIMemberApp.getInstance().startActivityForResult(CreateTicketActivity.class, bundle, 3);
                    }
                }
            }else{
                super.onClick(v);
            }
            // No matching special issue (none loaded) starts nothing, so the user is told.
            if ((v == layoutDepositMoney || v == layoutRequestRefund) && !bundle.containsKey("Issue")) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_something_went_wrong));
            }
        }catch (Exception ex){
            // Any exception from the lookup or the activity start is logged and turned into the
            // same generic message, so the click does not propagate it.
            Log.e("TicketWhatSavingAccount", "Unable to open the ticket screen", ex);
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_something_went_wrong));
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_ticket_12;
    }

    @Override
    protected String getDescription() {
        return null;
    }
}
