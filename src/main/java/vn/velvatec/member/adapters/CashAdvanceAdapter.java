/*
 * Renders cash advance products as selectable rows. While binding, it checks each product against
 * funding vendor rules and limits. Binding builds an error list per row from the
 * ConsumerFinanceValidate data and the vendor credit limit; in dashboard mode it also uses the
 * pending order count and the credit and due limits passed in. That list is stored as the tag of
 * layoutParent. The click handler reads the tag back. With no errors it either selects the row and
 * tells the listener, or, in dashboard mode, checks the order and opens BeneficiaryInfoActivity;
 * otherwise it shows the errors in a dialog.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.b2b.ConsumerFinanceValidate;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.ICareMemberIdentifiers;
import vn.velvatec.core.models.b2b.KeyValue;
import vn.velvatec.core.models.b2b.Message;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.CreditLimitProductDialog;
import vn.velvatec.member.dialogs.NewCashAdvanceFeeInfoDialog;
import vn.velvatec.member.models.Installment;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.BeneficiaryInfoActivity;
import vn.velvatec.member.utils.AppUtils;

/**
 * Only one product is selected at a time, compared by reference. fromDashBoard switches the row
 * layout, skips the check mark and custom-row visuals, adds limit checks and replaces the tap
 * action.
 */
public class CashAdvanceAdapter extends ArrayRecyclerAdapter<Product, CashAdvanceAdapter.ViewHolder> {
    /**
     * The product whose check mark is shown, null until a row is picked. It is compared with ==,
     * so it must be the same instance held in the data list.
     */
    private Product selected = null;
    /**
     * Bank identifier records, used only to show a bank state and date in the error dialog. The
     * list starts empty when a constructor does not pass it.
     */
    private List<ICareMemberIdentifiers> identifiers = new ArrayList<>();
    private ConsumerFinanceValidate validate;
    /**
     * When true, binding skips every validation step, leaving the row background and tag
     * untouched, and selection shows no pre-order notice.
     */
    private boolean isNewIcm = false;
    private boolean fromDashBoard = false;
    /**
     * Dashboard limits set only by the dashboard constructor; the others leave them at zero. This
     * field is distinct from the local vendor credit limit computed during binding.
     */
    private double creditLimit;
    private double dueLimit;
    /**
     * Passed to BeneficiaryInfoActivity under PaymentDate; null unless the dashboard constructor
     * is used.
     */
    private String paymentDate;
    private ICareMember iCareMember;

    /**
     * Plain list mode: no identifiers, not dashboard, limits at zero, validation on.
     */
    public CashAdvanceAdapter(Context context, List<Product> data, ConsumerFinanceValidate validate, ICareMember iCareMember) {
        super(context, data);
        this.validate = validate;
        this.iCareMember = iCareMember;
    }

    public CashAdvanceAdapter(Context context, List<Product> data, ConsumerFinanceValidate validate, ICareMember iCareMember, List<ICareMemberIdentifiers> identifiers) {
        super(context, data);
        this.validate = validate;
        this.iCareMember = iCareMember;
        this.identifiers = identifiers;
    }

    /**
     * The only constructor that sets fromDashBoard, the credit and due limits and the payment
     * date.
     */
    public CashAdvanceAdapter(Context context, List<Product> data, ConsumerFinanceValidate validate, ICareMember iCareMember, List<ICareMemberIdentifiers> identifiers, boolean fromDashBoard, double creditLimit, double dueLimit, String paymentDate) {
        super(context, data);
        this.validate = validate;
        this.iCareMember = iCareMember;
        this.identifiers = identifiers;
        this.fromDashBoard = fromDashBoard;
        this.creditLimit = creditLimit;
        this.dueLimit = dueLimit;
        this.paymentDate = paymentDate;
    }

    /**
     * Sets isNewIcm, which turns off validation during binding and the pre-order notice on
     * selection.
     */
    public CashAdvanceAdapter(Context context, List<Product> data, ConsumerFinanceValidate validate, boolean isNewIcm, ICareMember iCareMember) {
        super(context, data);
        this.validate = validate;
        this.isNewIcm = isNewIcm;
        this.iCareMember = iCareMember;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // fromDashBoard picks the layout here, and the ViewHolder reads the same flag to decide
        // whether to force a row height.
        View view = !fromDashBoard ? getInflater().inflate(R.layout.item_cash_advance, parent, false) : getInflater().inflate(R.layout.item_cash_advance_dashboard, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(final ViewHolder holder, final int position) {
        final Product item = getItem(position);
        // Picks the logo by exact, case-sensitive funding source code; any other code gets the
        // default logo. A switch on a String throws NullPointerException on null, so
        // getFundingSource must not return null.
        switch (item.getFundingSource()) {
            case "ocb": {
                holder.ivLogo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_ocb));
                break;
            }
            case "tcb": {
                holder.ivLogo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_techcombank));
                break;
            }
            case "ptf": {
                holder.ivLogo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_logo_ptf));
                break;
            }
            case "ivb": {
                holder.ivLogo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_logo_ivb));
                break;
            }
            default: {
                holder.ivLogo.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_movi_logo_colored));
            }
        }
        holder.tvCash.setText(AppUtils.formatCurrency(item.getCash(), getContext()));
        // Cash plus fee is spread evenly over the months. For example, cash 3,000,000 and fee
        // 300,000 over 3 months gives 1,100,000 per month.
        final double emi = (item.getCash() + item.getFee()) / item.getInstallmentMonth();
        // Users whose country code is vn, in any letter case, get the newer EMI wording; everyone
        // else gets the older format.
        if (MOVIMemberApp.getInstance().getCurrentUser().getCountryCode().equalsIgnoreCase("vn")) {
            holder.tvFee.setText(getContext().getString(R.string.new_format_cash_advance_emi, AppUtils.formatCurrency(emi, getContext())));
        } else {
            holder.tvFee.setText(getContext().getString(R.string.format_cash_advance_emi, AppUtils.formatCurrency(emi, getContext())));
        }
        if (!fromDashBoard) {
            if (item == selected) {
                holder.ivCheck.setVisibility(View.VISIBLE);
            } else {
                holder.ivCheck.setVisibility(View.GONE);
            }
            // A custom product with no amount yet shows only the custom prompt. Once the dialog
            // sets a non-zero cash value, the normal row returns.
            if (item.isCustom() && item.getCash() == 0) {
                holder.layoutParent.setVisibility(View.GONE);
                holder.tvCustom.setVisibility(View.VISIBLE);
            } else {
                holder.layoutParent.setVisibility(View.VISIBLE);
                holder.tvCustom.setVisibility(View.GONE);
            }
        }
        // The month label uses the first installment's month count, or one month when there are no
        // installments.
        if (Utils.isNotEmpty(item.getInstallments())) {
            Installment installment = item.getInstallments().get(0);
            holder.tvInstallment.setText(getContext().getResources().getQuantityString(R.plurals.format_month, installment.getMonth(), installment.getMonth()));
        } else {
            holder.tvInstallment.setText(getContext().getResources().getQuantityString(R.plurals.format_month, 1, 1));
        }
        holder.btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                if (activity != null) {
                    NewCashAdvanceFeeInfoDialog.newInstance(item).show(activity.getSupportFragmentManager(), "dialog");
                }
            }
        });
        if (!isNewIcm) {
            Message cashAdvanceValidate = null;
            List<Message> fundingVendors;
            List<String> errors;
            boolean preOrder = false;
            // Custom products start with no vendor list and no errors, so only the dashboard
            // checks can add errors to them.
            if (item.isCustom()) {
                fundingVendors = new ArrayList<>();
                errors = new ArrayList<>();
            } else {
                // Term loans are checked against the cash loan rules, other products against the
                // cash advance rules. A missing rule set yields an empty vendor list and no
                // errors.
                if (item.isTermLoan()) {
                    cashAdvanceValidate = validate.getCashLoan();
                } else {
                    cashAdvanceValidate = validate.getCashAdvance();
                }
                fundingVendors = cashAdvanceValidate != null ? cashAdvanceValidate.getFundingVendor() : new ArrayList<Message>();
                // A null result means the vendor allows pre-orders. It is replaced by an empty
                // list so the checks below can append to it; the vendor limits are skipped.
                errors = cashAdvanceValidate != null ? checkValidateProduct(item, cashAdvanceValidate) : new ArrayList<String>();
                if (errors == null) {
                    preOrder = true;
                    errors = new ArrayList<>();
                }
            }
            if (!preOrder && Utils.isNotEmpty(fundingVendors)) {
                List<KeyValue> keyValues = new ArrayList<>();
                boolean isPayDayValid = true;
                // Takes the first vendor whose source matches the product, ignoring case. If none
                // matches, keyValues stays empty and isPayDayValid stays true.
                for (int i = 0; i < fundingVendors.size(); i++) {
                    if (fundingVendors.get(i).getFundingSource().equalsIgnoreCase(item.getFundingSource())) {
                        keyValues = fundingVendors.get(i).getFundingExtraDataKeyValue();
                        isPayDayValid = fundingVendors.get(i).isPayDayLoanValid();
                        break;
                    }
                }

                // Local vendor credit limit that shadows the field of the same name. It stays 0
                // when no vendor matches or the creditLimit entry is missing or blank; the last
                // creditLimit entry wins. For example, a limit of 5000000 with product cash
                // 6000000 adds an insufficient limit error showing 5000000 formatted. With no
                // matching vendor, any positive cash fails.
                double creditLimit = 0;
                if (Utils.isNotEmpty(keyValues)) {
                    for (int i = 0; i < keyValues.size(); i++) {
                        if (keyValues.get(i).getKey().equalsIgnoreCase("creditLimit")) {
                            creditLimit = Utils.isNotEmpty(keyValues.get(i).getValue()) ? Double.parseDouble(keyValues.get(i).getValue()) : 0;
                        }
                    }
                }
                if (creditLimit < item.getCash()) {
                    errors.add(getContext().getString(R.string.insufficient_credit_limit, AppUtils.formatCurrency(creditLimit, getContext())));
                }
                // Single-month products get a rejection error when the matched vendor reports
                // payday loans as not valid.
                if (item.getInstallmentMonth() == 1 && !isPayDayValid) {
                    errors.add(getContext().getString(R.string.reject_exceed_transaction));
                }
            }
            if (fromDashBoard) {
                // The pending order error needs all of these: a member is present, the form
                // approval value is not 2, the count is not -1, and at least one order is pending.
                int numOfPendingOrder = MOVIMemberApp.getInstance().getPendingOrderCount();
                if (iCareMember != null) {
                    if (iCareMember.getICareFormApproved() != 2 && numOfPendingOrder != -1) {
                        if (numOfPendingOrder > 0) {
                            errors.add(getContext().getString(R.string.pending_order_and_not_complete_form));
                        }
                    }
                }
                // Dashboard checks compare the product's total value with the creditLimit field
                // from the constructor, not with the vendor limit above.
                double totalValue = item.getTotalValue();
                if (creditLimit < totalValue) {
                    errors.add(getContext().getString(R.string.not_enough_credit_limit));
                }
                int numberMont = 1;
                if (Utils.isNotEmpty(item.getInstallments())) {
                    numberMont = item.getInstallments().get(0).getMonth();
                }
                // dueLimit is multiplied by the first installment's month count, or 1 without
                // installments. For example, dueLimit 2,000,000 over 3 months allows 6,000,000, so
                // a total of 7,000,000 adds the due limit error.
                if (dueLimit * numberMont < totalValue) {
                    errors.add(getContext().getString(R.string.not_enough_due_limit));
                }

            }

            // The error list is kept on the row so the click handler can decide what to do
            if (Utils.isEmpty(errors)) {
                // A valid row keeps an empty list as its tag and a pre-order row gets null. The
                // click handler uses null to show the pre-order notice.
                holder.layoutParent.setBackgroundResource(R.drawable.bg_input);
                holder.layoutParent.setTag(preOrder ? null : errors);
            } else {
                // Invalid rows look disabled but stay clickable; a tap shows the stored errors.
                holder.layoutParent.setBackgroundResource(R.drawable.bg_input_disable);
                holder.layoutParent.setTag(errors);
            }
        }

        // The handler closes over item and position as they were at bind time. Selection lives in
        // the adapter, not the view, so it survives row recycling.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!fromDashBoard) {
                    if (item.isCustom()) {
                        // Custom products open the amount dialog. With no amount set, it starts at
                        // 1,000,000 over 1 month, otherwise at the current values. A current
                        // activity must exist to supply the fragment manager.
                        CreditLimitProductDialog.newInstance(item.getCash() == 0 ? 1E06 : item.getCash(), item.getCash() == 0 ? 1 : item.getInstallmentMonth(), iCareMember, new CreditLimitProductDialog.OnCreditLitmitProductCompleted() {
                            @Override
                            public void onCompleted(double cash, int installment) {
                                // The dialog result is written into the product itself and all
                                // rows are refreshed, so this row redraws with the new amount and
                                // EMI.
                                item.setCash(cash);
                                item.setInstallmentMonth(installment);
                                selected = item;
                                if (listener != null) {
                                    listener.onCashAdvanceItemSelected(selected);
                                }
                                notifyDataChanged();
                            }
                        }).show(MOVIMemberApp.getInstance().getCurrentActivity().getSupportFragmentManager(), "dialog");
                    } else {
                        // Reads the error list stored during binding instead of validating again.
                        final List<String> errors = (List<String>) holder.layoutParent.getTag();
                        if (Utils.isEmpty(errors)) {
                            // Tapping the already selected row does nothing. Otherwise the
                            // previously selected row, found by its index in the data, and this
                            // row are redrawn so only one check mark shows.
                            if (selected != item) {
                                int oldSelecte = getData().indexOf(selected);
                                selected = item;
                                notifyItemChanged(oldSelecte);
                                notifyItemChanged(position);
                                if (listener != null) {
                                    listener.onCashAdvanceItemSelected(selected);
                                }
                                if (errors == null && !isNewIcm) {
                                    MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.message_cash_advance_pre_order));
                                }
                            }
                        } else {
                            showErrorsMessage(errors, item);
                        }
                    }
                } else {
                    final List<String> errors = (List<String>) holder.layoutParent.getTag();
                    if (Utils.isEmpty(errors)) {
                        // The pending count is read before the asynchronous order check and passed
                        // on as captured.
                        final int orderPendingCount = MOVIMemberApp.getInstance().getPendingOrderCount();
                        // AppUtils.checkAddToOrder reports through the callback whether the
                        // beneficiary screen may open. On failure, an error dialog shows the
                        // support phone number.
                        AppUtils.checkAddToOrder(new Product(), new Callback<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // Sends only the matching funding vendor's rules, with the parent
                                // rule set's allowed insurance copied onto them. Both the rule set
                                // and the vendor for this funding source must be present.
                                Message validate;
                                if (item.isTermLoan()) {
                                    validate = CashAdvanceAdapter.this.validate.getCashLoan().getFundingVendor(item.getFundingSource());
                                    validate.setAllowedInsurance(CashAdvanceAdapter.this.validate.getCashLoan().getAllowedInsurance());
                                } else {
                                    validate = CashAdvanceAdapter.this.validate.getCashAdvance().getFundingVendor(item.getFundingSource());
                                    validate.setAllowedInsurance(CashAdvanceAdapter.this.validate.getCashAdvance().getAllowedInsurance());
                                }
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("IsFlexibleCashAdvance", false);
                                bundle.putSerializable("CashAdvanceValue", item);
                                bundle.putSerializable("ICareMember", iCareMember);
                                bundle.putInt("PendingOrderCount", orderPendingCount);
                                bundle.putString("PaymentDate", paymentDate);
                                bundle.putSerializable("Validate", validate);
                                // Uses request code 12, so the result comes back under that code.
                                MOVIMemberApp.getInstance().startActivityForResult(BeneficiaryInfoActivity.class, bundle, 12);
                            }

                            @Override
                            public void onFailed(Throwable t) {
                                MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_organization_disable, MOVIMemberApp.getInstance().getCSPhoneNumber()));
                            }
                        });
                    } else {
                        showErrorsMessage(errors, item);
                    }

                }
            }
        });
    }

    /**
     * Single listener told of each new selection. It may be null, in which case selection only
     * updates the rows.
     */
    private OnCashAdvanceItemSelectedListener listener;

    public void setOnCashAdvanceItemSelectedListener(OnCashAdvanceItemSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnCashAdvanceItemSelectedListener {

        void onCashAdvanceItemSelected(Product item);
    }

    /**
     * An inner class, so its constructor can read fromDashBoard from the adapter that creates it.
     */
    public class ViewHolder extends CoreViewHolder {

        private ImageView ivCheck;
        private TextView tvCash;
        private TextView tvFee;
        private TextView tvInstallment;
        private ImageView btnInfo;
        private View layoutParent;
        private TextView tvCustom;
        private ImageView ivLogo;

        public ViewHolder(View itemView) {
            super(itemView);
            // Non-dashboard rows get a fixed height from Utils.dpToPx with 120.
            if (!fromDashBoard) {
                itemView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, Utils.dpToPx(MOVIMemberApp.getInstance(), 120)));
            }
            tvCash = findViewById(R.id.tv_cash);
            tvFee = findViewById(R.id.tv_fee);
            ivCheck = findViewById(R.id.iv_check);
            btnInfo = findViewById(R.id.btn_info);
            tvInstallment = findViewById(R.id.tv_installment);
            layoutParent = findViewById(R.id.layout_parent);
            tvCustom = findViewById(R.id.tv_custom);
            ivLogo = findViewById(R.id.imv_ca_fund);
        }
    }

    /**
     * Builds a non-cancelable dialog listing the errors. If an identifier's bank matches the
     * product's funding source, ignoring case, its state and formatted modified date appear in a
     * bank status section. With several matches, the last one is shown.
     */
    private void showErrorsMessage(List<String> errors, Product product) {
        String fundingSource = product.getFundingSource();
        String state = "";
        String bankDate = "";
        if (Utils.isNotEmpty(fundingSource) && Utils.isNotEmpty(identifiers)) {
            for (int i = 0; i < identifiers.size(); i++) {
                if (identifiers.get(i).getBank().equalsIgnoreCase(fundingSource)) {
                    state = identifiers.get(i).getState();
                    bankDate = Utils.formatDate(identifiers.get(i).getModifiedAt().getTime());
                }
            }
        }
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
        View missingInfoView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_validate_cash_advance, null);
        TextView title = missingInfoView.findViewById(R.id.title);
        title.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_alertdialog_with_corner_title_blue));
        builder.setCustomTitle(missingInfoView);
        builder.setCancelable(false);

        LinearLayout layoutBankState = missingInfoView.findViewById(R.id.layout_bank_status);
        TextView tvBankState = missingInfoView.findViewById(R.id.bank_state);
        TextView tvBankDate = missingInfoView.findViewById(R.id.bank_date);
        // The bank status section is made visible only when a state was found.
        if (Utils.isNotEmpty(state)) {
            layoutBankState.setVisibility(View.VISIBLE);
            tvBankState.setText(MOVIMemberApp.getInstance().getStringByKey(state));
            tvBankDate.setText(Utils.isNotEmpty(bankDate) ? bankDate : "");
        }
        // Each entry is resolved through getStringByKey, including keys such as
        // not_exist_funding_vendor from checkValidateProduct.
        String[] data = new String[errors.size()];
        for (int i = 0; i < data.length; i++) {
            data[i] = MOVIMemberApp.getInstance().getStringByKey(errors.get(i));
        }
        // The items have no click listener, so tapping an error does nothing; only OK closes the
        // dialog.
        builder.setItems(data, null);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AppUtils.createAlertDialogWithSize(builder, 1, 0.75);
    }

    // Returns null when the funding vendor allows pre-orders
    private List<String> checkValidateProduct(Product product, Message cashAdvanceValidate) {
        // A set removes messages shared by the rule set and the vendor, so the returned list has
        // no duplicates and no defined order.
        Set<String> set = new HashSet<>();
        Message vendor = cashAdvanceValidate.getFundingVendor(product.getFundingSource());
        // With no vendor for the source, the general errors plus the not_exist_funding_vendor key
        // are returned, so such a row always has at least one error.
        if (vendor == null) {
            set.addAll(cashAdvanceValidate.getErrors());
            set.add("not_exist_funding_vendor");
        } else {
            // Pre-order vendors return before any errors are gathered, even errors from the rule
            // set.
            if (vendor.isAllowedPreOrder()) {
                return null;
            }
            set.addAll(cashAdvanceValidate.getErrors());
            set.addAll(vendor.getErrors());
        }
        return new ArrayList<>(set);
    }
}
