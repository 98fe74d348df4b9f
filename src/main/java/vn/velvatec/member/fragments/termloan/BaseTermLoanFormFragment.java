/*
 * Base for the steps of the term-loan form hosted by NewTermLoanActivity. Each step reads the
 * member, master data, loan type and a shared LoanApplicationBody from that activity. Pressing the
 * continue button runs the step's validation, lets the step copy its fields into the shared body,
 * and then asks the activity to advance. Subclasses override the validation, save and restore
 * hooks; the base versions accept everything and do nothing.
 */
package vn.velvatec.member.fragments.termloan;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.LoanApplicationBody;
import vn.velvatec.core.models.b2b.MasterData;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.BaseFragment;
import vn.velvatec.member.ui.NewTermLoanActivity;

public abstract class BaseTermLoanFormFragment extends BaseFragment {

    /**
     * Null when the layout has no btn_continue view; the click wiring is then skipped and the step
     * cannot advance by itself.
     */
    protected CircularProgressButton btnContinue;

    @Override
    protected void initViews() {
        btnContinue = findViewById(R.id.btn_continue);
        if (btnContinue != null) {
            btnContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isValidateFields()) {
                        // The body is fetched from the activity again on each click, so saving is
                        // skipped when the host supplies none, but the step still advances.
                        if (getLoanApplicationBody() != null) {
                            onSaveLoanApplicationFormBody(getLoanApplicationBody());
                        }
                        // Runs only after validation passes and after the save, so the activity
                        // moves on with the body already updated.
                        actionContinue();
                    }
                }
            });
        }
    }

    protected void actionContinue() {
        nextFragment();
    }

    protected void nextFragment() {
        if (getActivity() != null && getActivity() instanceof NewTermLoanActivity) {
            ((NewTermLoanActivity) getActivity()).nextFragment();
        }
    }

    /**
     * Base rule accepts every form; subclasses end their own checks by returning this.
     */
    protected boolean isValidateFields() {
        return true;
    }

    protected ICareMember getICareMember() {
        ICareMember icareMember = null;
        if (getActivity() != null && getActivity() instanceof NewTermLoanActivity) {
            icareMember = ((NewTermLoanActivity)getActivity()).getICareMember();
        }
        return icareMember;
    }

    /**
     * Falls back to an empty list rather than null, so callers can size and loop over the result
     * directly.
     */
    protected List<MasterData> getMasterData(String code) {
        if (getActivity() != null && getActivity() instanceof NewTermLoanActivity) {
            return ((NewTermLoanActivity)getActivity()).getMasterData(code);
        }
        return new ArrayList<>();
    }

    protected MasterData getMasterData(Long id) {
        MasterData masterData = null;
        if (getActivity() != null && getActivity() instanceof NewTermLoanActivity) {
            masterData = ((NewTermLoanActivity)getActivity()).getMasterData(id);
        }
        return masterData;
    }

    protected LoanApplicationBody getLoanApplicationBody() {
        LoanApplicationBody body = null;
        if (getActivity() != null && getActivity() instanceof NewTermLoanActivity) {
            body = ((NewTermLoanActivity)getActivity()).getLoanApplicationBody();
        }
        return body;
    }

    /**
     * Called only after isValidateFields returned true, so overrides may rely on their validated
     * fields being set.
     */
    protected void onSaveLoanApplicationFormBody(LoanApplicationBody body) {

    }

    protected void onRestoreLoanApplicationFormBody(LoanApplicationBody body) {

    }

    /**
     * Returns 0 when the host is not NewTermLoanActivity.
     */
    protected int getType() {
        if (getActivity() != null && getActivity() instanceof NewTermLoanActivity) {
            return ((NewTermLoanActivity) getActivity()).getType();
        }
        return 0;
    }
}
