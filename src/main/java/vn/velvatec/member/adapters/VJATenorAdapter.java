/*
 * Lists installment tenors and lets the member pick one. onBindItemViewHolder gets each row's
 * month count from getMonths, derives the monthly amount from it, and checks the row against the
 * two limits through isAvailable. Click handlers are wired only on rows that pass. select flips
 * the selected flag on the list items themselves, redraws every row and then calls the listener.
 * The limits are captured once at construction, and the selection state lives on the VJATenor
 * objects rather than in the adapter.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.R;
import vn.velvatec.member.models.VJATenor;
import vn.velvatec.member.utils.AppUtils;

/**
 * One row per air-ticket installment tenor with its fee and monthly payment. A tenor can be picked
 * only when the member's limits cover it: the available credit limit must cover the grand total,
 * and the monthly due limit over the tenor's months must cover it too (the rule CreateOrderActivity
 * applies to orders). Picking a tenor selects it alone and reports it to the listener.
 */
public class VJATenorAdapter extends ArrayRecyclerAdapter<VJATenor, VJATenorAdapter.ViewHolder> {

    /**
     * Both limits are fixed when the adapter is built and are only read during binding, so new
     * limits need a new adapter.
     */
    private final double creditLimit;
    private final double dueLimit;
    private final VJATenorAdapterListener listener;

    public VJATenorAdapter(Context context, List<VJATenor> data, double creditLimit, double dueLimit, VJATenorAdapterListener listener) {
        super(context, data);
        this.creditLimit = creditLimit;
        this.dueLimit = dueLimit;
        this.listener = listener;
        // Turns off the base adapter's load-more behaviour, so the list holds only the tenors
        // passed in.
        setLoadMoreEnable(false);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.movi_item_installment_option, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        final VJATenor vjaTenor = getItem(position);
        long months = getMonths(vjaTenor);

        holder.tvInstallmentTenor.setText(getContext().getString(R.string.installment_in_months, String.valueOf(vjaTenor.getTenor())));
        holder.tvInstallmentFee.setText(HtmlCompat.fromHtml(getContext().getString(R.string.included_installment_fee_value,
                AppUtils.formatCurrency((double) vjaTenor.getExtraFee(), getContext())), HtmlCompat.FROM_HTML_MODE_LEGACY));
        // The cast makes this a floating-point division. For example, a grand total of 3,000,000
        // over tenor 3 with no extra month gives months 3 and shows 1,000,000 per month. getMonths
        // keeps the divisor at 1 or more.
        String monthly = AppUtils.formatCurrency((double) vjaTenor.getGrandTotal() / months, getContext());
        holder.tvEmi.setText(HtmlCompat.fromHtml(getContext().getString(R.string.must_pay_per_month_with_color, monthly), HtmlCompat.FROM_HTML_MODE_LEGACY));

        holder.ivInstallmentSelectImage.setImageResource(vjaTenor.isSelected()
                ? R.drawable.ic_radio_button_checked : R.drawable.ic_radio_button_unchecked);

        boolean available = isAvailable(vjaTenor);
        // Unavailable rows are dimmed to 40% opacity and disabled.
        holder.itemView.setAlpha(available ? 1f : 0.4f);
        holder.itemView.setEnabled(available);
        // Both listeners are set to null on unavailable rows, so a recycled holder that was bound
        // to an available tenor earlier does not keep its old handler.
        holder.itemView.setOnClickListener(available ? v -> select(vjaTenor) : null);
        holder.ivInstallmentSelectImage.setOnClickListener(available ? v -> select(vjaTenor) : null);
    }

    /**
     * Compares with == rather than equals, so only this exact object ends up selected even if two
     * tenors compare equal. notifyDataSetChanged rebinds every row so the old radio icon clears. A
     * null listener is skipped.
     */
    private void select(VJATenor vjaTenor) {
        for (VJATenor item : getData()) {
            item.setSelected(item == vjaTenor);
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onTenorSelected(vjaTenor);
        }
    }

    /**
     * Adds the extra month to the tenor and floors the result at 1. Tenor 0 with extra 0 gives 1,
     * so the division in onBindItemViewHolder never divides by zero.
     */
    private long getMonths(VJATenor vjaTenor) {
        return Math.max(1, vjaTenor.getTenor() + vjaTenor.getExtraMonth());
    }

    /**
     * Both checks must pass. For example, with total 6,000,000, tenor 6 (months 6), dueLimit
     * 1,200,000 and creditLimit 5,000,000: the due check passes (7,200,000 ≥ 6,000,000) but the
     * credit check fails, so the tenor is unavailable.
     */
    private boolean isAvailable(VJATenor vjaTenor) {
        double total = vjaTenor.getGrandTotal();
        return creditLimit >= total && dueLimit * getMonths(vjaTenor) >= total;
    }

    public class ViewHolder extends CoreViewHolder {
        private ImageView ivInstallmentSelectImage;
        private TextView tvInstallmentTenor;
        private TextView tvInstallmentFee;
        private TextView tvEmi;

        public ViewHolder(View itemView) {
            super(itemView);
            ivInstallmentSelectImage = itemView.findViewById(R.id.iv_installment_select_image);
            tvInstallmentTenor = itemView.findViewById(R.id.tv_installment_tenor);
            tvInstallmentFee = itemView.findViewById(R.id.tv_installment_fee);
            tvEmi = itemView.findViewById(R.id.tv_emi);
        }
    }

    public interface VJATenorAdapterListener {
        void onTenorSelected(VJATenor vjaTenor);
    }
}
