/*
 * Shows savings transactions as rows of date, type and signed amount, and narrows them to a date
 * range on request. The constructor keeps its own copy of the starting list. filter always
 * rebuilds the shown rows from that copy, so successive filters widen or narrow freely instead of
 * compounding.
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
import vn.velvatec.core.models.mifos.Transaction;
import vn.velvatec.core.models.mifos.TransactionType;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

public class SavingTransactionAdapter extends ArrayRecyclerAdapter<Transaction, SavingTransactionAdapter.ViewHolder> {
    /**
     * Assigned only in the constructor, so later data changes through the base adapter never reach
     * the filter source.
     */
    private List<Transaction> filterData;

    public SavingTransactionAdapter(Context context, List<Transaction> transactions) {
        super(context, transactions);
        filterData = new ArrayList<>(transactions);
        setLoadMoreEnable(false);
        setEmptyText(context.getString(R.string.no_transactions));
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_saving_transaction, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        Transaction transaction = getItem(position);
        holder.tvDate.setText(transaction.getDateString());
        TransactionType transactionType = transaction.getTransactionType();
        // With no transaction type, only the date is shown; type and amount are cleared.
        if (transactionType != null) {
            holder.tvType.setText(transactionType.getValue());
            String symbol;
            // Deposits get the accent color and a plus sign; everything else gets black and a
            // minus. For example, a deposit of 50000 reads as "+ " followed by the formatted
            // 50000.
            if (transactionType.isDeposit()) {
                holder.tvAmount.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
                symbol = "+";
            } else {
                holder.tvAmount.setTextColor(getContext().getResources().getColor(R.color.color_black));
                symbol = "-";
            }
            holder.tvAmount.setText(String.format("%s %s", symbol, AppUtils.formatCurrency(transaction.getAmount(), getContext())));
        } else {
            holder.tvType.setText("");
            holder.tvAmount.setText("");
        }
    }

    public void filter(long fromDate, long toDate) {
        // A zero on either bound means no range, and every transaction from the starting copy is
        // restored.
        if (fromDate == 0 || toDate == 0) {
            refresh(filterData);
        } else {
            // Notifications are switched off while the rows are cleared and re-added, then turned
            // back on for a single notifyDataChanged after the loop.
            setNotifyDataChange(false);
            clear();
            for (Transaction transaction : filterData) {
                // Both bounds are inclusive. With fromDate 1000 and toDate 2000, transactions at
                // 1000 and 2000 are kept and one at 2001 is dropped.
                if (transaction.getDateMillis() >= fromDate && transaction.getDateMillis() <= toDate) {
                    add(transaction);
                }
            }
            setNotifyDataChange(true);
            notifyDataChanged();
        }
    }

    public class ViewHolder extends CoreViewHolder {
        private TextView tvDate;
        private TextView tvType;
        private TextView tvAmount;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvType = itemView.findViewById(R.id.tv_type);
            tvAmount = itemView.findViewById(R.id.tv_amount);
        }
    }
}
