/*
 * Shows a list of repayment transactions in a recycler list, one row per transaction.
 * onCreateItemViewHolder inflates the row layout and wraps it in a ViewHolder, which looks up its
 * text views once. onBindItemViewHolder then fills that holder for the transaction at the given
 * position.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.mifos.RepaymentTransaction;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

public class MoviOrderRepaymentHistoryAdapter extends ArrayRecyclerAdapter<RepaymentTransaction, MoviOrderRepaymentHistoryAdapter.ViewHolder> {
    public MoviOrderRepaymentHistoryAdapter(Context context, List<RepaymentTransaction> data) {
        super(context, data);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.movi_item_order_repayment, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        // The transaction is read again on each bind because holders are reused for other
        // positions. Every text set below is overwritten on each bind, so no value from an earlier
        // row stays on screen.
        RepaymentTransaction repaymentTransaction = getItem(position);

        // The numeric id is turned into a string before it is passed to the repayment_id format
        // resource, so the resource always receives text.
        holder.tvRepaymentId.setText(getContext().getString(R.string.repayment_id, String.valueOf(repaymentTransaction.getId())));
        holder.tvRepaymentDate.setText(repaymentTransaction.getCreatedDate());
        holder.tvRepaymentAmountValue.setText(AppUtils.formatCurrency(repaymentTransaction.getAmount(), getContext()));
    }

    public class ViewHolder extends CoreViewHolder {
        private TextView tvRepaymentId;
        private TextView tvRepaymentChannel;
        private TextView tvRepaymentDate;
        private TextView tvRepaymentContentValue;
        private TextView tvRepaymentAmountValue;

        public ViewHolder(View itemView) {
            super(itemView);
            tvRepaymentId = itemView.findViewById(R.id.tv_repayment_id);
            tvRepaymentChannel = itemView.findViewById(R.id.tv_repayment_channel);
            tvRepaymentDate = itemView.findViewById(R.id.tv_repayment_date);
            tvRepaymentContentValue = itemView.findViewById(R.id.tv_repayment_content_value);
            tvRepaymentAmountValue = itemView.findViewById(R.id.tv_repayment_amount_value);
        }
    }
}
