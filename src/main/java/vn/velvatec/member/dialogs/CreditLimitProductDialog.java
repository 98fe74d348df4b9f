/*
 * Lets the user pick a credit amount and a number of installments with two seek bars, and shows
 * the resulting monthly repayment. The bounds and step start from field defaults. In onCreate they
 * are replaced by the country's CreditLimitProductConfig from stored client params when one
 * exists, which happens before onCreateDialog uses them to size the bars. findViews maps each bar
 * position to a value, and every change calls updateRepayment. That method turns the repayment red
 * and disables the done button when the repayment exceeds 30% of the member's salary. onResume
 * takes over the done button so that it reports the amount and installment to the callback before
 * dismissing.
 */
package vn.velvatec.member.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.models.magento.CreditLimitProductConfig;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.utils.AppUtils;

public class CreditLimitProductDialog extends DialogFragment {

    private SeekBar seekBarAmount;
    private SeekBar seekBarInstallment;
    private TextView tvAmount;
    private TextView tvInstallment;
    private TextView tvRepayment;
    private Button btnDone;
    /**
     * These defaults are used unless a config is found in onCreate.
     */
    private double minAmount = 1000000; // Provide in client_params
    private double maxAmount = 10000000; // Provide in client_params
    private int minInstallment = 1;
    private int maxInstallment = 12;
    private double stepAmount = 500000; // Provide in client_params
    /**
     * Set from the default minAmount at construction; newInstance then overwrites it with the
     * caller's amount.
     */
    private double amount = minAmount; // Default amount
    private List<Integer> installments = new ArrayList<>();
    private int installment = minInstallment; // Value default
    private OnCreditLitmitProductCompleted onCreditLitmitProductCompleted;
    private ICareMember iCareMember;

    public static CreditLimitProductDialog newInstance(double amount, int installment, ICareMember iCareMember,
                                            OnCreditLitmitProductCompleted onCreditLitmitProductCompleted) {
        CreditLimitProductDialog d = new CreditLimitProductDialog();
        d.onCreditLitmitProductCompleted = onCreditLitmitProductCompleted;
        d.amount = amount;
        d.installment = installment;
        d.iCareMember = iCareMember;
        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ClientParams clientParams = PreferenceService.getInstance(getContext()).getClientParams();
        if (clientParams != null) {
            CreditLimitProductConfig creditLimitProductConfig = clientParams.getCreditLimitProductConfig(MOVIMemberApp.getInstance().getCountryCode());
            if (creditLimitProductConfig != null) {
                minAmount = creditLimitProductConfig.getMinAmount();
                maxAmount = creditLimitProductConfig.getMaxAmount();
                minInstallment = creditLimitProductConfig.getMinInstallment();
                maxInstallment = creditLimitProductConfig.getMaxInstallment();
                stepAmount = creditLimitProductConfig.getStepAmount();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Fills the list with every installment count from minInstallment to maxInstallment
        // inclusive; for example, 1 to 12 gives twelve entries.
        for (int i = minInstallment; i <= maxInstallment; i++) {
            installments.add(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_credit_limit_product, null, false);

        findViews(view);

        builder.setView(view);
        builder.setTitle("Credit limit product");
        builder.setCancelable(false);
        builder.setNegativeButton(MOVIMemberApp.getInstance().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dismiss();
            }
        });
        // The empty listener only makes the button appear. The real handler is attached in
        // onResume, because getButton returns the button only once the dialog has been shown.
        builder.setPositiveButton(MOVIMemberApp.getInstance().getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) { }});

        final AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the dialog has been shown, so the positive button can be fetched.
        // updateRepayment is called again here because its earlier call from findViews had no
        // button to enable or disable.
        final AlertDialog dialog = (AlertDialog)getDialog();
        if (dialog != null)
        {
            btnDone = dialog.getButton(Dialog.BUTTON_POSITIVE);
            updateRepayment();
            // Replacing the button's listener means the enabled state set by updateRepayment
            // decides whether a result can be sent. The callback receives the latest amount and
            // installment before the dialog closes.
            btnDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCreditLitmitProductCompleted !=null) {
                        onCreditLitmitProductCompleted.onCompleted(amount, installment);
                    }
                    dialog.dismiss();
                }
            });
        }
    }

    private void findViews(View view) {
        seekBarAmount = view.findViewById(R.id.seek_bar);
        seekBarInstallment = view.findViewById(R.id.seek_bar_installment);
        tvAmount = view.findViewById(R.id.tv_amount);
        tvInstallment = view.findViewById(R.id.tv_installment);
        tvRepayment = view.findViewById(R.id.tv_repayment);

        tvAmount.setText("Amount: " + AppUtils.formatCurrency(amount, getContext()));
        // Each progress step stands for one stepAmount. With a range of 1,000,000 to 10,000,000 in
        // steps of 500,000, max progress is 18, and an amount of 2,500,000 starts at progress 3.
        // The int cast drops any remainder, so a range that the step does not divide evenly ends
        // below maxAmount.
        int maxProgress = ((int)((maxAmount - minAmount) / stepAmount));
        seekBarAmount.setMax(maxProgress);
        seekBarAmount.setProgress((int)((amount - minAmount) / stepAmount));

        // The listener is attached after the initial setProgress, so an amount passed in that is
        // not on the step grid is kept until the bar moves. After that, the amount is always
        // minAmount plus a whole number of steps.
        seekBarAmount.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                amount = minAmount + (stepAmount * progress);
                tvAmount.setText("Amount: " + AppUtils.formatCurrency(amount, getContext()));
                updateRepayment();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        tvInstallment.setText("Installment: " + getContext().getResources().getQuantityString(R.plurals.format_month, installment, installment));
        // Progress 0 means minInstallment, so a range of 1 to 12 gives max progress 11, and an
        // installment of 6 starts at progress 5.
        seekBarInstallment.setMax(maxInstallment - minInstallment);
        seekBarInstallment.setProgress(installment - minInstallment);

        seekBarInstallment.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                installment = minInstallment + progress;
                tvInstallment.setText("Installment: " + getContext().getResources().getQuantityString(R.plurals.format_month, installment, installment));
                updateRepayment();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        updateRepayment();
    }

    private void updateRepayment() {
        // Worked example: 6,000,000 over 12 months gives 500,000 per month. With a salary of
        // 1,500,000 the limit is 450,000, so the text turns red and done is disabled. With no
        // member, or with a salary of zero or less, the limit is not checked.
        double repayment = amount / installment;
        tvRepayment.setText(String.format("Repayment: %s/month", AppUtils.formatCurrency(repayment, getContext())));
        if (iCareMember != null && iCareMember.getSalary() > 0 && repayment > iCareMember.getSalary() * 0.3){
            tvRepayment.setTextColor(Color.RED);
            // btnDone is null until onResume, so the first call from findViews only updates the
            // text and its colour.
            if (btnDone != null) {
                btnDone.setEnabled(false);
            }
        }
        else {
            tvRepayment.setTextColor(getResources().getColor(R.color.primary_text));
            if (btnDone != null) {
                btnDone.setEnabled(true);
            }
        }
    }

    public CreditLimitProductDialog.OnCreditLitmitProductCompleted getOnCreditLitmitProductCompleted() {
        return onCreditLitmitProductCompleted;
    }

    public interface OnCreditLitmitProductCompleted  {
        public void onCompleted(double amount, int installment);
    }
}
