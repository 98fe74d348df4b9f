/*
 * Shows a loan repayment schedule, one row per period, with a paid or unpaid status, the due date,
 * and the due, paid and outstanding amounts. The holder looks up all of its views once and hides
 * the four help icons. Binding first chooses status text and colors from the period's outstanding
 * and paid totals. It then writes the period number, the due date and the three formatted amounts.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.mifos.Period;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

public class MoviOrderRepaymentScheduleAdapter extends ArrayRecyclerAdapter<Period, MoviOrderRepaymentScheduleAdapter.ViewHolder> {
    public MoviOrderRepaymentScheduleAdapter(Context context, List<Period> data) {
        super(context, data);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.movi_item_order_repayment_schedule, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        Period period = getItem(position);

        // Paid status and color
        if (period.getTotalOutstandingForPeriod() == 0) {
            // A period counts as paid only when its outstanding total is exactly zero, and the
            // last-paid date then comes from the obligations-met date. Example: due 500,000, paid
            // 500,000 and outstanding 0 gives the paid text in green, with the outstanding amount
            // in black.
            holder.tvPaymentStatus.setText(R.string.paid);
            holder.tvPaymentStatus.setTextColor(getContext().getColor(R.color.india_green));
            holder.tvOutstandingAmountValue.setTextColor(getContext().getColor(R.color.black));
            holder.tvLastPaidDate.setText(period.getObligationsMetOnDateString());
        } else {
            // Any nonzero outstanding, such as 300,000 left of 500,000, marks the period unpaid in
            // the primary color. The date is set to an empty string rather than left alone because
            // holders are reused. A holder last bound to a paid row would otherwise keep that
            // row's date.
            holder.tvPaymentStatus.setText(R.string.unpaid);
            holder.tvPaymentStatus.setTextColor(getContext().getColor(R.color.colorPrimary));
            holder.tvOutstandingAmountValue.setTextColor(getContext().getColor(R.color.colorPrimary));
            holder.tvLastPaidDate.setText("");
        }

        // if paid amount = 0, color black, else color green
        if (period.getTotalPaidForPeriod() == 0) {
            // This color is chosen apart from the status. A period with 200,000 paid and 300,000
            // outstanding is unpaid but still shows its paid amount in green. Only a paid total of
            // exactly zero shows in black.
            holder.tvPaidAmountValue.setTextColor(getContext().getColor(R.color.black));
        } else {
            holder.tvPaidAmountValue.setTextColor(getContext().getColor(R.color.india_green));
        }

        holder.tvPeriodValue.setText(String.valueOf(period.getPeriod()));
        // The due date appears as a day name, worked out from the due date as a Date, followed by
        // the due date string, both placed into the full_date_statement format.
        holder.tvDueDateValue.setText(getContext().getString(R.string.full_date_statement, AppUtils.getDayName(period.getDueDateAsDate(), getContext()), period.getDueDateString()));
        // All three amounts use the same currency formatter, and the outstanding text comes from
        // the same value that chose the status above.
        holder.tvDueAmountValue.setText(AppUtils.formatCurrency(period.getTotalDueForPeriod(), getContext()));
        holder.tvPaidAmountValue.setText(AppUtils.formatCurrency(period.getTotalPaidForPeriod(), getContext()));
        holder.tvOutstandingAmountValue.setText(AppUtils.formatCurrency(period.getTotalOutstandingForPeriod(), getContext()));
    }

    public class ViewHolder extends CoreViewHolder {
        private TextView tvPaymentStatus;
        private TextView tvLastPaidDate;
        private TextView tvPeriodValue;
        private TextView tvDueDateValue;
        private TextView tvDueAmountValue;
        private TextView tvPaidAmountValue;
        private TextView tvOutstandingAmountValue;
        private ConstraintLayout layoutDueDate;
        private ConstraintLayout layoutPaidAmount;
        private ConstraintLayout layoutOutstandingAmount;
        private ImageView ivPeriodHelp;
        private ImageView ivDueDateHelp;
        private ImageView ivDueAmountHelp;
        private ImageView ivPaidAmountHelp;

        public ViewHolder(View itemView) {
            super(itemView);
            tvPaymentStatus = itemView.findViewById(R.id.tv_payment_status);
            tvLastPaidDate = itemView.findViewById(R.id.tv_last_paid_date);
            tvPeriodValue = itemView.findViewById(R.id.tv_period_value);
            tvDueDateValue = itemView.findViewById(R.id.tv_due_date_value);
            tvDueAmountValue = itemView.findViewById(R.id.tv_due_amount_value);
            tvPaidAmountValue = itemView.findViewById(R.id.tv_paid_amount_value);
            tvOutstandingAmountValue = itemView.findViewById(R.id.tv_outstanding_amount_value);
            layoutDueDate = itemView.findViewById(R.id.layout_due_date);
            layoutPaidAmount = itemView.findViewById(R.id.layout_paid_amount);
            layoutOutstandingAmount = itemView.findViewById(R.id.layout_outstanding_amount);
            ivPeriodHelp = itemView.findViewById(R.id.iv_period_help);
            ivDueDateHelp = itemView.findViewById(R.id.iv_due_date_help);
            ivDueAmountHelp = itemView.findViewById(R.id.iv_due_amount_help);
            ivPaidAmountHelp = itemView.findViewById(R.id.iv_paid_amount_help);

            // Not use
            ivPeriodHelp.setVisibility(View.GONE);
            // The icons are hidden once, when the holder is built. Binding never touches their
            // visibility, so they stay hidden for as long as the holder is reused.
            ivDueDateHelp.setVisibility(View.GONE);
            ivDueAmountHelp.setVisibility(View.GONE);
            ivPaidAmountHelp.setVisibility(View.GONE);
        }
    }
}
