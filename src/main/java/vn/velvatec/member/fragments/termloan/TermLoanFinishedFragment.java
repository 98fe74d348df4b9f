/*
 * Shows the last step of the term-loan form: a message built from the increment id of the order
 * held by the hosting NewTermLoanActivity, plus a continue action that hands control back to that
 * activity's createCashLoanSuccess. Both steps do nothing when the fragment sits in any other
 * activity.
 */
package vn.velvatec.member.fragments.termloan;

import android.os.Bundle;
import android.widget.TextView;

import vn.velvatec.member.R;
import vn.velvatec.member.ui.NewTermLoanActivity;

public class TermLoanFinishedFragment extends BaseTermLoanFormFragment {

    private TextView tvFinishedMessage;

    @Override
    public String getTitle() {
        return getContext().getString(R.string.finished);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_term_loan_finished;
    }

    @Override
    protected void initViews() {
        super.initViews();
        tvFinishedMessage = findViewById(R.id.tv_finished_message);

        if (getActivity() instanceof NewTermLoanActivity) {
            // The increment id is read while the views are set up, so the activity's order model
            // must already be filled before this page is built.
            String incrementId = ((NewTermLoanActivity) getActivity()).getCreateOrderModel().getIncrementId();
            tvFinishedMessage.setText(getContext().getString(R.string.format_term_loan_finished_message, incrementId));
        }
    }

    @Override
    protected void actionContinue() {
        if (getActivity() instanceof NewTermLoanActivity) {
            ((NewTermLoanActivity) getActivity()).createCashLoanSuccess();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Intentionally saves no state
    }
}
