/*
 * Shows a breakdown of the fees for a cash-advance product in an alert dialog that only its OK
 * button closes. The product passed to newInstance supplies the cash amount and the total fee. The
 * component fees come from the stored client parameters: findViews picks the current decision
 * table for the app's country code and takes the first cash-advance fee entry whose total equals
 * the product's fee. When no entry matches, or the parameters or table are missing, each component
 * shows zero and the default sponsor logo is used.
 */
package vn.velvatec.member.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.magento.CashAdvanceFee;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.models.magento.DecisionTable;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.utils.AppUtils;

public class CashAdvanceFeeInfoDialog extends DialogFragment {
    private Product product;

    private TextView tvAmount, tvBankTransferFee, tvRiskProvision, tvCollectionFee,
            tvOperationsInterest, tvTotalFee, tvLoanInsurance;
    private View layoutLoanInsurance;
    private ImageView ivSponsor;

    /**
     * The product is kept in a field, not in fragment arguments; findViews and setData read it
     * while the dialog is being built.
     */
    public static CashAdvanceFeeInfoDialog newInstance(Product product) {
        CashAdvanceFeeInfoDialog dialog = new CashAdvanceFeeInfoDialog();

        dialog.product = product;

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout is inflated with no parent because the AlertDialog hosts it through setView.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater()
                .inflate(R.layout.dialog_cash_advance_fee_info, null, false);
        findViews(view);

        builder.setView(view);
        // Back press and outside taps do not close the dialog, which leaves the OK button as the
        // way out.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        // Drops the title area so the custom layout fills the dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    private void findViews(View view) {
        tvAmount = view.findViewById(R.id.tv_amount);
        tvBankTransferFee = view.findViewById(R.id.tv_bank_transfer_fee);
        tvRiskProvision = view.findViewById(R.id.tv_risk_provision);
        tvCollectionFee = view.findViewById(R.id.tv_collection_fee);
        tvOperationsInterest = view.findViewById(R.id.tv_operations_interest);
        tvTotalFee = view.findViewById(R.id.tv_total_fee);
        TextView btnOk = view.findViewById(R.id.btn_ok);
        tvLoanInsurance = view.findViewById(R.id.tv_loan_insurance);
        layoutLoanInsurance = view.findViewById(R.id.layout_loan_insurance);
        ivSponsor = view.findViewById(R.id.iv_sponsor);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss lets the tap close the dialog even after the activity
                // has saved its state.
                dismissAllowingStateLoss();
            }
        });

        ClientParams clientParams = PreferenceService.getInstance(getContext()).getClientParams();
        if (clientParams != null) {
            DecisionTable decisionTable = clientParams.getCurrentDecisionTable(
                    MOVIMemberApp.getInstance().getCountryCode());
            if (decisionTable != null && Utils.isNotEmpty(decisionTable.getCashAdvanceFees())) {
                // The first entry whose total fee equals the product's fee wins, and the return
                // skips the fallback below. For example, a product fee of 50000 picks the first
                // entry with a total fee of 50000, even if later entries share that total.
                for (CashAdvanceFee fee : decisionTable.getCashAdvanceFees()) {
                    if (fee.getTotalFee() == product.getFee()) {
                        setData(fee);
                        return;
                    }
                }
            }
        }

        // Reached when nothing matched, including a null parameters object, a null table or an
        // empty fee list.
        setData(null);
    }

    private void setData(CashAdvanceFee cashAdvanceFee) {
        // Amount and total always come from the product; only the four component fees depend on
        // the matched entry, and a null entry gives 0.0 for each of them.
        tvAmount.setText(AppUtils.formatCurrency(product.getCash(), getContext()));
        tvTotalFee.setText(AppUtils.formatCurrency(product.getFee(), getContext()));
        tvBankTransferFee.setText(AppUtils.formatCurrency(cashAdvanceFee == null ? 0.0 : cashAdvanceFee.getBankTransferFee(), getContext()));
        tvCollectionFee.setText(AppUtils.formatCurrency(cashAdvanceFee == null ? 0.0 : cashAdvanceFee.getCollectionFee(), getContext()));
        tvOperationsInterest.setText(AppUtils.formatCurrency(cashAdvanceFee == null ? 0.0 : cashAdvanceFee.getOperationsInterest(), getContext()));
        tvRiskProvision.setText(AppUtils.formatCurrency(cashAdvanceFee == null ? 0.0 : cashAdvanceFee.getRiskProvision(), getContext()));

        if (cashAdvanceFee != null) {
            // The funding source picks the sponsor logo and the loan-insurance row: the first case
            // shows the row with the entry's insurance value, the second hides it, and any other
            // key hides it and uses the default logo.
            switch (product.getFundingSource()) {
                case "ocb":
                    layoutLoanInsurance.setVisibility(View.VISIBLE);
                    tvLoanInsurance.setText(AppUtils.formatCurrency(cashAdvanceFee.getLoanInsurance(), getContext()));
                    ivSponsor.setImageResource(R.drawable.ic_ocb);
                    break;
                case "tcb":
                    layoutLoanInsurance.setVisibility(View.GONE);
                    ivSponsor.setImageResource(R.drawable.ic_techcombank);
                    break;
                default:
                    layoutLoanInsurance.setVisibility(View.GONE);
                    ivSponsor.setImageResource(R.drawable.ic_oriente_logo);
                    break;
            }
        } else {
            layoutLoanInsurance.setVisibility(View.GONE);
            ivSponsor.setImageResource(R.drawable.ic_oriente_logo);
        }
    }
}
