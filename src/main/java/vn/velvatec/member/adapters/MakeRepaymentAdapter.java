/*
 * Builds a repayment screen as a list of loans, each with an on/off switch, followed by one extra
 * footer row with the available balance, an editable pay amount and a confirm button. Loans live
 * in the adapter's own list and are fed in through addItem. The footer sits at index data.size(),
 * and getItemViewType, onBindItemViewHolder and getCount all agree on that slot. Toggling a loan
 * updates its checked flag and anyLoanSelected, then rebinds the footer, which recomputes the
 * total of checked loans and refills the amount field. Callers read results through getLoanIds and
 * getSavingAmount and drive the button spinner with makingPayment.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.LoadMoreRecyclerAdapter;
import vn.velvatec.core.models.mifos.Loan;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.ui.SetUpPasswordActivity;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.NumberTextWatcher;

public class MakeRepaymentAdapter extends LoadMoreRecyclerAdapter {

    /**
     * The balance is shown in the footer and is also handed to the number watcher. Load-more
     * paging is switched off.
     */
    public MakeRepaymentAdapter(Context context, double savingAmount) {
        super(context);

        this.savingAccountAmount = savingAmount;
        setLoadMoreEnable(false);
    }

    /**
     * Every call appends one loan and notifies the whole list, so the footer is rebound and its
     * total refreshed after each addition.
     */
    public void addItem(Loan loan) {
        data.add(loan);
        notifyDataChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The slot one past the last loan is the footer, marked with view type 1. For example,
        // with 3 loans, positions 0 to 2 are loans and position 3 is the footer.
        if (position == data.size()) {
            return 1;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public CoreViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = getInflater().inflate(R.layout.item_make_payment_bottom, parent, false);
            return new BottomViewHolder(view);
        } else {
            View view = getInflater().inflate(R.layout.item_make_payment, parent, false);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindItemViewHolder(CoreViewHolder holder, int position) {
        // This uses the same index test as getItemViewType, so each cast below matches the holder
        // that was created for that type.
        if (position == data.size()) {
            onBindBottomViewHolder((BottomViewHolder) holder);
        } else {
            onBindLoanViewHolder((ItemViewHolder) holder, data.get(position));
        }
    }

    private void onBindBottomViewHolder(final BottomViewHolder holder) {

        holder.tvAvailableFunding.setText(AppUtils.formatCurrency(savingAccountAmount, getContext()));

        // Sums the checked loans only. For example, loans of 100000 and 50000 with only the first
        // checked give 100000.
        double totalRepaymentAmount = 0;
        for (Loan loan : data) {
            if (loan.isChecked()) {
                totalRepaymentAmount += loan.getAmount();
            }
        }

        // A null tag means the watcher on this field has not fired yet. Once it fires it stores
        // itself as the tag, and later binds skip adding another watcher.
        if (holder.editAmountYourPay.getTag() == null) {
            holder.editAmountYourPay.addTextChangedListener(new NumberTextWatcher(holder.editAmountYourPay, savingAccountAmount, new NumberTextWatcher.OnNumberChangeListener() {
                @Override
                public void onNumberChanged(double number) {
                    // The typed number becomes the value returned by getSavingAmount.
                    amountYouPay = number;

                    holder.editAmountYourPay.setTag(this);
                    // The confirm button shows only while some loan is checked and the amount is
                    // positive; otherwise it is hidden and the text colour reverts.
                    if (anyLoanSelected && amountYouPay > 0) {
                        holder.editAmountYourPay.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
                        holder.btnConfirmPayment.setVisibility(View.VISIBLE);
                    } else {
                        holder.btnConfirmPayment.setVisibility(View.GONE);
                        holder.editAmountYourPay.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
                    }
                }
            }));
        }

        // Refilling the field on every bind replaces any typed amount with the current total of
        // checked loans.
        holder.editAmountYourPay.setText(AppUtils.formatNumber(totalRepaymentAmount));


        // Confirming only opens the password screen through the app singleton; no payment is made
        // in this adapter.
        holder.btnConfirmPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putInt("Type", 3);
                MOVIMemberApp.getInstance().startActivityForResult(SetUpPasswordActivity.class, b, 7);
            }
        });

        // The spinner state comes from the field rather than the view, so a rebound or recycled
        // footer shows the current state.
        if (isMakingPayment) {
            holder.btnConfirmPayment.startIndeterminateProgress();
        } else {
            holder.btnConfirmPayment.idle();
        }

    }

    /**
     * Only the footer position is notified, so starting or stopping the spinner does not rebind
     * any loan rows.
     */
    public void makingPayment(boolean isMakingPayment) {
        this.isMakingPayment = isMakingPayment;
        notifyItemChanged(data.size());
    }

    private void onBindLoanViewHolder(final ItemViewHolder holder, final Loan loan) {

        // Each bind looks up the order in the local database by the loan's external id. Without a
        // match, the order and product lines are hidden and only the amount and switch remain.
        Order order = DatabaseService.getInstance().getOrderByIncrementId(loan.getExternalId());
        if (order != null) {
            holder.tvOrderId.setVisibility(View.VISIBLE);
            holder.tvOrderId.setText(order.getIncrementId());

            // Only the first sale item's name is shown for an order.
            if (Utils.isNotEmpty(order.getSaleItems())) {
                Product product = order.getSaleItems().get(0);
                holder.tvProductName.setVisibility(View.VISIBLE);
                holder.tvProductName.setText(product.getName());
            } else {
                holder.tvProductName.setVisibility(View.GONE);
            }

            // status
            switch (order.getStatus()) {
                // Cancelled, failed or returned orders, in-progress orders, and new or pending
                // orders each get their own icon and tint; any other status falls to the default
                // icon.
                case canceled:
                case delivery_failed:
                case returned:
                    holder.ivStatus.setImageResource(R.drawable.ic_m_icon_56);
                    holder.ivStatus.setColorFilter(getContext().getResources().getColor(R.color.colorBlackBlueSuperLight));
                    break;
                case confirmed:
                case invoiced:
                case packed:
                case processing:
                    holder.ivStatus.setImageResource(R.drawable.ic_m_icon_61);
                    holder.ivStatus.setColorFilter(getContext().getResources().getColor(R.color.colorPrimary));
                    break;
                case New:
                case pending:
                    holder.ivStatus.setImageResource(R.drawable.ic_m_icon_62);
                    holder.ivStatus.setColorFilter(getContext().getResources().getColor(R.color.colorPrimarySuperLight));
                    break;
                default:
                    holder.ivStatus.setImageResource(R.drawable.ic_m_icon_59);
                    holder.ivStatus.setColorFilter(getContext().getResources().getColor(R.color.colorBlackBlue));
                    break;
            }

            holder.tvStatus.setText(order.getStatus().getName());

        } else {
            holder.tvProductName.setVisibility(View.GONE);
            holder.tvOrderId.setVisibility(View.GONE);
        }
        holder.tvAmount.setText(AppUtils.formatCurrency(loan.getAmount(), getContext()));

        // The old listener is cleared before setChecked, so restoring a recycled switch to this
        // loan's state does not fire the previous loan's listener and flip that loan's flag.
        holder.switchMakePayment.setOnCheckedChangeListener(null);
        holder.switchMakePayment.setChecked(loan.isChecked());
        holder.switchMakePayment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                loan.setChecked(isChecked);
                // Unchecking rescans the list for any loan still checked, while checking sets the
                // flag directly. For example, with two loans checked, unchecking one leaves
                // anyLoanSelected true.
                if (!isChecked) {
                    anyLoanSelected = false;
                    for (Loan l : data)
                        if (l.isChecked()) {
                            anyLoanSelected = true;
                            break;
                        }
                } else {
                    anyLoanSelected = true;
                }
                // Rebinds the footer so its total and button visibility follow the switch.
                notifyItemChanged(data.size());
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the row goes through the switch, so the same change listener
                // handles it.
                holder.switchMakePayment.performClick();
            }
        });
    }

    @Override
    public int getCount() {
        // An empty list gives no rows at all, not even a footer; otherwise one extra row is added
        // for the footer.
        return Utils.isEmpty(data) ? 0 : data.size() + 1;
    }

    public double getSavingAmount() {

        // Returns the amount last reported by the watcher, not the account balance passed to the
        // constructor.
        return amountYouPay;
    }

    /**
     * Collects the ids of checked loans in list order; the result is empty when none are checked.
     */
    public List<Long> getLoanIds() {
        List<Long> ids = new ArrayList<>();
        for (Loan loan : data) {
            if (loan.isChecked()) {
                ids.add(loan.getId());
            }
        }
        return ids;
    }

    private NumberTextWatcher numberTextWatcher;
    private List<Loan> data = new ArrayList<>();
    private double amountYouPay;
    private double savingAccountAmount;

    /**
     * Starts true, so before any switch changes, a positive amount alone is enough to show the
     * confirm button.
     */
    private boolean anyLoanSelected = true;
    private boolean isMakingPayment = false;

    private class ItemViewHolder extends CoreViewHolder {

        private TextView tvProductName;
        private TextView tvOrderId;
        private ImageView ivStatus;
        private TextView tvStatus;
        private TextView tvAmount;
        private SwitchCompat switchMakePayment;

        ItemViewHolder(View itemView) {
            super(itemView);

            tvProductName = itemView.findViewById(R.id.tv_product_name);
            tvOrderId = itemView.findViewById(R.id.tv_order_id);
            ivStatus = itemView.findViewById(R.id.iv_status);
            tvStatus = itemView.findViewById(R.id.tv_status);
            switchMakePayment = itemView.findViewById(R.id.switch_make_payment);
            tvAmount = itemView.findViewById(R.id.tv_amount);
        }
    }

    private class BottomViewHolder extends CoreViewHolder {

        private EditText editAmountYourPay;
        private TextView tvAvailableFunding;
        private CircularProgressButton btnConfirmPayment;

        BottomViewHolder(View itemView) {
            super(itemView);

            editAmountYourPay = itemView.findViewById(R.id.edit_amount_your_pay);
            tvAvailableFunding = itemView.findViewById(R.id.tv_available_funding);
            btnConfirmPayment = itemView.findViewById(R.id.btn_confirm_payment);
        }

    }


}
