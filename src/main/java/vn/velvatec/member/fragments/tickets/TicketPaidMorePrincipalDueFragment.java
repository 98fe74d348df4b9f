/*
 * Collects a payment amount and an installment choice for a ticket tied to a loan. initViews
 * labels the two subtitles from the issue variables. When an order is present, it loads that
 * order's loan so the installment spinner can be filled with the loan's due months. getDescription
 * and getParams read the typed amount and the selected spinner entry, and a loaded loan also adds
 * its id to the parameters. The loan request is kept in loanSubscription and cancelled in
 * onDestroyView.
 */
package vn.velvatec.member.fragments.tickets;

import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.mifos.Loan;
import vn.velvatec.core.models.mifos.Period;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.views.NumberTextWatcher;

public class TicketPaidMorePrincipalDueFragment extends BaseTicketFragment {
    protected EditText editPaymentAmount;
    protected Spinner spinInstallment;

    /**
     * Numeric value of the amount field, kept up to date by the NumberTextWatcher; 0 fails
     * validation.
     */
    private double paymentAmount;
    /**
     * Null until the loan request succeeds, so getParams adds loan_id only after that.
     */
    private Loan loan;
    private Subscription loanSubscription;

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_ticket_6;
    }

    @Override
    protected void initViews() {
        super.initViews();
        editPaymentAmount = findViewById(R.id.edit_payment_amount);
        spinInstallment = findViewById(R.id.spin_installment);

        editPaymentAmount.addTextChangedListener(new NumberTextWatcher(editPaymentAmount, null, new NumberTextWatcher.OnNumberChangeListener() {
            @Override
            public void onNumberChanged(double number) {
                paymentAmount = number;
            }
        }));

        // Keys are matched ignoring case. Variables with other keys are ignored, and a later
        // duplicate key overwrites the earlier label.
        for (IssueModel.Variable item:issue.getVariables()) {
            if (item.getKey().equalsIgnoreCase("payment_amount")) {
                tvSubTitle.setText(item.getValue());
            } else if (item.getKey().equalsIgnoreCase("for_installment")){
                tvSubTitle1.setText(item.getValue());
            }
        }

        // Without an order no loan is loaded, so the spinner stays empty and getParams sends
        // neither an installment nor a loan id.
        if (order != null) {
            loadLoanDetailFromServer();
        }
    }

    @Override
    protected String getDescription() {
        // The spinner is empty until the loan loads, and until then the installment part falls
        // back to an empty string.
        String installment = spinInstallment.getSelectedItem() != null ? spinInstallment.getSelectedItem().toString() : "";
        // The currency text follows the amount directly, with no space between them.
        return String.format("%s: %s%s, %s: %s",
                tvSubTitle.getText().toString(),
                editPaymentAmount.getText().toString(),
                MOVIMemberApp.getInstance().getCurrentUser().getCurrency(getContext()),
                tvSubTitle1.getText().toString(),
                installment);
    }

    @Override
    protected String getParams() {
        JsonObject object = new JsonObject();
        // The amount is sent as the text shown in the field, not as the parsed paymentAmount.
        if (Utils.isNotEmpty(editPaymentAmount.getText().toString())) object.addProperty("payment_amount", editPaymentAmount.getText().toString());
        if (spinInstallment.getSelectedItem() != null) object.addProperty("for_installment", spinInstallment.getSelectedItem().toString());
        if (loan != null) object.addProperty("loan_id", loan.getId());
        return object.toString();
    }

    @Override
    protected boolean isValidateFields() {
        // As in the other tickets, more than one adapter item skips the amount check.
        if (adapter != null && adapter.getItemCount() > 1) return true;

        if (paymentAmount == 0) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_fields_ticket_or_attach_file));
            return false;
        }

        return super.isValidateFields();
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops setLoanData from running after the views are gone.
        if (loanSubscription != null) loanSubscription.unsubscribe();
        super.onDestroyView();
    }

    private void loadLoanDetailFromServer() {
        loanSubscription = ApiService.getMifosApi().getLoanDetail(order.getLoanId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Loan>() {
                    @Override
                    public void call(Loan loan) {
                        setLoanData(loan);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    private void setLoanData(Loan loan) {
        this.loan = loan;
        // The loan is stored before this check, so loan_id is still sent when the schedule is
        // missing.
        if (loan.getRepaymentSchedule() == null || loan.getRepaymentSchedule().getPeriods() == null) return;
        List<String> periods = new ArrayList<>();
        for (Period period:loan.getRepaymentSchedule().getPeriods()) {
            // Periods numbered 0 or below are left out, so a schedule numbered 0, 1, 2 yields two
            // spinner entries.
            if (period.getPeriod() > 0) {
                periods.add(getContext().getString(R.string.format_installment, period.getDueMonthString()));
            }
        }
        // A new adapter replaces the spinner's entries each time a loan is set.
        spinInstallment.setAdapter(new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, periods));
    }
}
