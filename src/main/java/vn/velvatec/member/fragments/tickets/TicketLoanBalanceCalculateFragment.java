/*
 * Shows the outstanding balance of each loan of the signed-in client, one row per loan, with a
 * running total. initViews finds the views, shows a zero total and starts getDataFromServer.
 * getDataFromServer loads the client detail and then sends one loan-detail request for each
 * upcoming repayment. Each loan response goes to addLoanItem, which inflates a row, names it from
 * a matching local order when one exists, and adds the loan's outstanding amount to totalBalance.
 * All requests run on new threads and deliver on the main thread, so rows and the total are only
 * changed there.
 */
package vn.velvatec.member.fragments.tickets;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.mifos.Client;
import vn.velvatec.core.models.mifos.Loan;
import vn.velvatec.core.models.mifos.NextRepayment;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.utils.AppUtils;

public class TicketLoanBalanceCalculateFragment extends BaseTicketFragment {
    private LinearLayout layoutListLoan;
    private LinearLayout layoutTitle;
    private LinearLayout layoutTotalBalance;
    private TextView tvTotalBalance;

    /**
     * Running sum of totalOutstanding over every row added so far; it starts at 0 and only grows
     * in addLoanItem.
     */
    private double totalBalance = 0;

    @Override
    protected void initViews() {
        super.initViews();
        layoutListLoan = findViewById(R.id.layout_list_loan);
        layoutTitle = findViewById(R.id.layout_title);
        layoutTotalBalance = findViewById(R.id.layout_total_balance);
        tvTotalBalance = findViewById(R.id.tv_total_balance);
        // Shows a formatted zero until the first loan response arrives.
        tvTotalBalance.setText(AppUtils.formatCurrency(totalBalance, getContext()));
        getDataFromServer();
    }

    @Override
    protected String getDescription() {
        return null;
    }

    private void getDataFromServer() {
        Long clientId = MOVIMemberApp.getInstance().getCurrentUser().getClientId();
        // A client id of 0 hides the title, total and list sections and sends no request.
        if (clientId == 0) {
            layoutTitle.setVisibility(View.GONE);
            layoutTotalBalance.setVisibility(View.GONE);
            layoutListLoan.setVisibility(View.GONE);
        } else {
            // Clearing here and again on success keeps rows from an earlier load out of the list.
            layoutListLoan.removeAllViews();
            showProgress();

            ApiService.getMifosApi().getClientDetail(clientId)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Client>() {
                        @Override
                        public void call(Client client) {
                            showContent();
                            List<NextRepayment> listLoans = client.getInstallment().getNextRepayments();
                            if (Utils.isNotEmpty(listLoans)) {
                                layoutListLoan.removeAllViews();
                                for(NextRepayment item:listLoans) {
                                    // The requests run independently, so rows are appended in the
                                    // order responses come back, which need not match the order of
                                    // listLoans.
                                    getLoanDetail(item);
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            showContent();
                            MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                        }
                    });
        }
    }

    private void getLoanDetail(final NextRepayment item) {
        ApiService.getMifosApi().getLoanDetail(item.getLoanId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Loan>() {
                    @Override
                    public void call(Loan loan) {
                        addLoanItem(loan);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Each failed loan request shows its own dialog, and the other loans still
                        // load.
                        MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage());
                    }
                });
    }

    private void addLoanItem(Loan loan) {
        // The row is inflated without a parent and is attached to layoutListLoan at the end of
        // this method.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_new_ticket_10, null, false);
        TextView tvProductName = itemView.findViewById(R.id.tv_product_name);
        TextView tvBalance = itemView.findViewById(R.id.tv_balance_of_loan);
        tvBalance.setText(AppUtils.formatCurrency(loan.getSummary().getTotalOutstanding(), getContext()));

        // For example, loans with 1,000,000 and 500,000 outstanding take the total from 0 to
        // 1,500,000 after the second response.
        totalBalance += loan.getSummary().getTotalOutstanding();
        tvTotalBalance.setText(AppUtils.formatCurrency(totalBalance, getContext()));

        // The loan's external id is matched against an order's increment id, and the row takes the
        // name of that order's first sale item. Without a match or without sale items, the row
        // keeps the layout's default text.
        if (loan.getExternalId() != null) {
            Order order = DatabaseService.getInstance().getOrderByIncrementId(loan.getExternalId());
            if (order != null && Utils.isNotEmpty(order.getSaleItems())) {
                Product product = order.getSaleItems().get(0);
                tvProductName.setText(product.getName());
            }
        }
        layoutListLoan.addView(itemView);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_ticket_10;
    }
}
