/*
 * Lists issue types and, on tap, opens the ticket screen for the chosen issue and the order given
 * to the adapter. One issue type is refused for orders already recorded as having a reduced
 * installment.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.ui.CreateTicketActivity;

public class IssueAdapter extends ArrayRecyclerAdapter<IssueModel, IssueAdapter.ViewHolder>  {

    /**
     * May be null; then the reduce-installment check is skipped and a null order goes into the
     * bundle.
     */
    private Order order;

    public IssueAdapter(Context context, List<IssueModel> data, Order order) {
        super(context, data);
        this.order = order;
        setLoadMoreEnable(false);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_issue, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        final IssueModel item = getItem(position);
        holder.tvIssue.setText(item.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (order != null) {
                    // Blocks a second reduce-installment ticket: if preferences already mark this
                    // order's id, a snackbar explains and no screen opens.
                    if (item.getType().equalsIgnoreCase("reduce_installment_type11")) {
                        if(PreferenceService.getInstance(getContext()).isReduceInstallmentOrder(order.getId())) {
                            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_already_loan_reduce));
                            return;
                        }
                    }
                }
                // The ticket screen receives the issue under "Issue" and the order under "Order";
                // it is started with request code 3 so its result can be matched by that code.
                Bundle bundle = new Bundle();
                bundle.putSerializable("Issue", item);
                bundle.putSerializable("Order", order);
                MOVIMemberApp.getInstance().startActivityForResult(CreateTicketActivity.class, bundle, 3);
            }
        });
    }

    public class ViewHolder extends CoreViewHolder {
        private TextView tvIssue;

        public ViewHolder(View itemView) {
            super(itemView);
            // Looked up in the constructor, after super has set the item view.
            this.tvIssue = itemView.findViewById(R.id.tv_issue);
        }
    }
}
