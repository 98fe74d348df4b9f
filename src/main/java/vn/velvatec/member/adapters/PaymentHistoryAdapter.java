/*
 * Lists repayment transactions by date and formatted amount, and can narrow them to a payment date
 * range. The full list is copied at construction, and every filter call rebuilds the shown rows
 * from that copy. Narrowing twice therefore never compounds, and a zero bound brings all rows
 * back.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.mifos.RepaymentTransaction;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

public class PaymentHistoryAdapter extends ArrayRecyclerAdapter<RepaymentTransaction, PaymentHistoryAdapter.ViewHolder> {
    /**
     * A separate copy of the constructor's list, so clearing and refilling the adapter's rows does
     * not change it.
     */
    private List<RepaymentTransaction> filterData;

    public PaymentHistoryAdapter(Context context, List<RepaymentTransaction> data) {
        super(context, data);
        filterData = new ArrayList<>(data);
        setLoadMoreEnable(false);
        setEmptyText(context.getString(R.string.no_histories));
    }

    public class ViewHolder extends CoreViewHolder {
        private TextView tvDate;
        private TextView tvAmount;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvAmount = itemView.findViewById(R.id.tv_amount);
        }
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_payment_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        RepaymentTransaction item = getItem(position);
        holder.tvDate.setText(item.getPaymentDateString());
        holder.tvAmount.setText(AppUtils.formatCurrency(item.getAmount(), getContext()));
    }

    public void filter(long dateFrom, long dateTo) {
        // A bound of zero on either side means no range. Otherwise both ends are inclusive
        // milliseconds: with dateFrom 1000 and dateTo 2000, a payment at 2000 is kept and one at
        // 2001 is dropped.
        if (dateFrom == 0 || dateTo == 0) {
            refresh(filterData);
        } else {
            // Change notices are switched off while the rows are cleared and refilled, then
            // switched back on before a single notifyDataChanged call.
            setNotifyDataChange(false);
            clear();
            for (RepaymentTransaction transaction : filterData) {
                if (transaction.getPaymentDateMillis() >= dateFrom && transaction.getPaymentDateMillis() <= dateTo) {
                    add(transaction);
                }
            }
            setNotifyDataChange(true);
            notifyDataChanged();
        }
    }
}
