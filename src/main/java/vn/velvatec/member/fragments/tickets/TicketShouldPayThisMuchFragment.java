/*
 * Shows what an order still costs and what each instalment comes to. It fetches the order's loan
 * on a new thread, then fills the [balance_amount], [permonth] and [month] placeholders in the
 * issue's HTML content and loads the result into the web view. The subscription is kept so
 * onDestroyView can cancel it. A failed request still renders the page, with the monthly amount
 * shown as "0".
 */
package vn.velvatec.member.fragments.tickets;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.mifos.Loan;
import vn.velvatec.core.models.mifos.Period;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Installment;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.utils.AppUtils;

public class TicketShouldPayThisMuchFragment extends BaseTicketFragment {
    private Subscription loanSubscription;

    @Override
    public void onDestroyView() {
        // Cancelling stops a late response from calling setData after the view is gone.
        if (loanSubscription != null) {
            loanSubscription.unsubscribe();
            loanSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    protected void initViews() {
        super.initViews();

        loadSummaryFromServer();
    }

    private void loadSummaryFromServer() {
        showProgress();
        loanSubscription = ApiService.getMifosApi().getLoanDetail(order.getLoanId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Loan>() {
                    @Override
                    public void call(Loan loan) {
                        showContent();
                        setData(loan);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showContent();
                        // A null loan tells setData to fill the monthly amount with "0" instead of
                        // reading a schedule.
                        setData(null);
                    }
                });
    }

    private void setData(Loan loan){
        // Savings are capped at the order total. With subtotal 1,000 and shipping 200, savings of
        // 1,500 leave a balance of 0, and savings of 300 leave 900.
        double balanceAmount = order.getSubTotal() + order.getShippingAmount();
        double savingAmount = Math.min(order.getSavingAccountAmount(), balanceAmount);
        balanceAmount -= savingAmount;

        String description =  issue.getContent().replace("[balance_amount]",AppUtils.formatCurrency(balanceAmount, getContext()));

        if(loan!=null) {
            // String.replace swaps every occurrence, so the first period above 0 fills all
            // [permonth] marks and later periods find none left to replace.
            for (Period period : loan.getRepaymentSchedule().getPeriods()) {
                if (period.getPeriod() > 0) {
                    description = description.replace("[permonth]", AppUtils.formatCurrency(period.getTotalDueForPeriod(), getContext()));
                }
            }
        }else{
            description = description.replace("[permonth]", "0");
        }

        // The month count comes only from the first installment of the first sale item; a missing
        // list at either level gives "0".
        if(Utils.isNotEmpty(order.getSaleItems())){
            Product product = order.getSaleItems().get(0);
            if(Utils.isNotEmpty(product.getInstallments()))
                description = description.replace("[month]", String.valueOf(product.getInstallments().get(0).getMonth()));
            else
                description = description.replace("[month]", "0");
        }else{
            description = description.replace("[month]", "0");
        }

        wvDescription.loadDataWithBaseURL(null, description, "text/html", "UTF-8", null);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_ticket_8;
    }

    @Override
    protected String getDescription() {
        return null;
    }
}
