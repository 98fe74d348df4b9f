/*
 * Shows the signed-in client's loan and savings summary: the loan balance, the percentage repaid,
 * the next amount due with a page per upcoming repayment, and the last payment received.
 * loadDataFromServer fetches the client from the Mifos API on a background thread, handles the
 * result on the main thread and passes it to setData, which fills every view. Swipe-to-refresh and
 * a successful return from the payment screen reload in REFRESH mode. Clicks open the related
 * screens and pass along the last loaded client.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.parceler.Parcels;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.mifos.Client;
import vn.velvatec.core.models.mifos.NextRepayment;
import vn.velvatec.core.models.mifos.RepaymentTransaction;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.views.indicator.CirclePageIndicator;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.events.InstallmentRefreshEvent;
import vn.velvatec.member.fragments.InstallmentDetailFragment;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.WrapContentHeightViewPager;

public class MyInstallmentActivity extends BaseActivity implements View.OnClickListener {
    private SwipeRefreshLayout layoutRefresh;
    private LinearLayout layoutLoanBalance;
    private TextView tvBalanceOfLoan;
    private TextView tvPercent;
    private ProgressBar progressInstallment;
    private LinearLayout layoutViewHistory;
    private TextView tvLastPaymentTitle;
    private TextView tvLastPayment;
    private LinearLayout layoutSavingAccount;
    private TextView tvSavingAmount;
    private LinearLayout layoutMakePayment;
    private TextView tvPaymentDueOnTitle;
    private TextView tvPayment;

    private WrapContentHeightViewPager viewPager;
    private TextView tvMakePayment;
    private CirclePageIndicator indicator;
    /**
     * The last client that loaded successfully; it stays null until the first load succeeds or
     * when the user has no client id, and onClick passes it on as it is.
     */
    private Client client;

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    private static final String SCREEN_NAME = "MyInstallmentScreen";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_installment);
        setTitle(R.string.my_installment);
        findViews();
        loadDataFromServer(LoadingMode.FIRST_LOAD);
    }

    /**
     * FIRST_LOAD covers the screen with the progress view, while REFRESH relies on the swipe
     * indicator already spinning; either way, the matching branch in the success or error callback
     * hides what was shown.
     */
    private void loadDataFromServer(final LoadingMode mode) {
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                break;
        }
        long clientId = MOVIMemberApp.getInstance().getCurrentUser().getClientId();
        // A client id of 0 means no client record, so the network call is skipped and
        // setData(null) shows zero balances with no payment due.
        if(clientId == 0){
            showContent();
            layoutRefresh.setRefreshing(false);
            setData(null);
            return;
        }
        ApiService.getMifosApi().getClientDetail(clientId)
            .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Client>() {
                    @Override
                    public void call(Client client) {
                        MyInstallmentActivity.this.client = client;
                        switch (mode) {
                            case FIRST_LOAD:
                                showContent();
                                break;
                            case REFRESH:
                                layoutRefresh.setRefreshing(false);
                                // After a refresh, the event is posted so that other subscribers,
                                // such as the per-loan pages, can reload their own data.
                                EventBus.getDefault().post(new InstallmentRefreshEvent());
                                break;
                        }
                        setData(client);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        switch (mode) {
                            case FIRST_LOAD:
                                // The retry button calls again with the same mode, so a failed
                                // first load keeps using the full-screen progress and error views.
                                showError(throwable.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadDataFromServer(mode);
                                    }
                                });
                                break;
                            case REFRESH:
                                layoutRefresh.setRefreshing(false);
                                MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                                break;
                        }

                    }
                });
    }

    private void findViews() {
        layoutRefresh = findViewById(R.id.layout_refresh);
        layoutLoanBalance = findViewById(R.id.layout_loan_balance);
        tvBalanceOfLoan = findViewById(R.id.tv_balance_of_loan);
        tvPercent = findViewById(R.id.tv_percent);
        progressInstallment = findViewById(R.id.progress_installment);
        layoutViewHistory = findViewById(R.id.layout_view_history);
        tvLastPaymentTitle = findViewById(R.id.tv_last_payment_title);
        tvLastPayment = findViewById(R.id.tv_last_payment);
        layoutSavingAccount = findViewById(R.id.layout_saving_account);
        tvSavingAmount = findViewById(R.id.tv_saving_amount);
        layoutMakePayment = findViewById(R.id.layout_make_payment);
        tvPaymentDueOnTitle = findViewById(R.id.tv_payment_due_on_title);
        tvPayment = findViewById(R.id.tv_payment);
        viewPager = findViewById(R.id.view_pager);
        tvMakePayment = findViewById(R.id.tv_make_payment_notification);
        indicator = findViewById(R.id.indicator);

        layoutMakePayment.setOnClickListener(this);
        layoutLoanBalance.setOnClickListener(this);
        layoutSavingAccount.setOnClickListener(this);
        layoutViewHistory.setOnClickListener(this);

        // A user swipe starts the spinner itself, so loadDataFromServer must not start it again
        // for REFRESH.
        layoutRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDataFromServer(LoadingMode.REFRESH);
            }
        });
    }

    public void setData(Client client) {
        if(client != null) {
            tvBalanceOfLoan.setText(AppUtils.formatCurrency(client.getInstallment().getTotalLoanBalance(), this));
            tvSavingAmount.setText(AppUtils.formatCurrency(client.getSavingsAccount().getSummary().getAccountBalance(), this));
            double paidAmount = client.getInstallment().getTotalPaidAmount();
            double totalLoanAmount = client.getInstallment().getTotalLoanAmount();
            // The repaid share is floored to a whole percent and forced to 0 when the total is not
            // positive, which avoids dividing by zero. For example, 2,500,000 paid of 10,000,000
            // gives 25, and 1 paid of 3 gives 33.
            int percent = totalLoanAmount > 0 ? (int) Math.floor((paidAmount / (float) totalLoanAmount) * 100) : 0;
            tvPercent.setText(String.format(Locale.getDefault(), "%d %%", percent));
            progressInstallment.setProgress(percent);
            if (Utils.isEmpty(client.getInstallment().getNextRepayments())) {
                tvPaymentDueOnTitle.setText(R.string.no_payment);
                tvPayment.setVisibility(View.GONE);
                tvMakePayment.setVisibility(View.GONE);
                viewPager.setAdapter(null);
            } else {
                // The due amount is the sum over all upcoming repayments, for example 1,200,000
                // plus 800,000 shows 2,000,000. A zero sum is treated the same as having no
                // repayments, but the pages are still built below.
                double totalAmount = 0;
                for (NextRepayment nextRepayment : client.getInstallment().getNextRepayments()) {
                    totalAmount += nextRepayment.getAmount();
                }
                if (totalAmount == 0) {
                    tvPaymentDueOnTitle.setText(R.string.no_payment);
                    tvPayment.setVisibility(View.GONE);
                    tvMakePayment.setVisibility(View.GONE);
                } else {
                    tvPayment.setVisibility(View.VISIBLE);
                    tvMakePayment.setVisibility(View.VISIBLE);
                    tvPayment.setText(AppUtils.formatCurrency(totalAmount, this));
                    // The due date comes from the first repayment in the list, while the amount
                    // shown above covers all of them.
                    NextRepayment nextRepayment = client.getInstallment().getNextRepayments().get(0);
                    tvPaymentDueOnTitle.setText(getString(R.string.format_payment_due_on, nextRepayment.getDueDateString()));
                }

                // One page per upcoming repayment; the indicator is attached only after the
                // adapter is set, so it reads the new page count.
                viewPager.setAdapter(new MyInstallmentPagerAdapter(getSupportFragmentManager(), client.getInstallment().getNextRepayments()));
                indicator.setViewPager(viewPager);
            }

            if (Utils.isNotEmpty(client.getInstallment().getRepaymentTransactions())) {
                layoutViewHistory.setVisibility(View.VISIBLE);
                // The first transaction in the list is shown as the last payment received.
                RepaymentTransaction repaymentTransaction = client.getInstallment().getRepaymentTransactions().get(0);
                tvLastPayment.setText(AppUtils.formatCurrency(repaymentTransaction.getAmount(), this));
                tvLastPaymentTitle.setText(getString(R.string.format_last_payment_received_on, repaymentTransaction.getPaymentDateString()));
            } else {
                layoutViewHistory.setVisibility(View.GONE);
            }
        } else {
            tvBalanceOfLoan.setText(AppUtils.formatCurrency(0.0, this));
            tvSavingAmount.setText(AppUtils.formatCurrency(0.0, this));
            tvPercent.setText(String.format(Locale.getDefault(), "%d %%", 0));
            progressInstallment.setProgress(0);
            layoutViewHistory.setVisibility(View.GONE);
            tvPaymentDueOnTitle.setText(R.string.no_payment);
            tvPayment.setVisibility(View.GONE);
            tvMakePayment.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every click wraps the current client with Parceler, even when it is still null because
        // no load has succeeded yet.
        Bundle bundle = new Bundle();
        bundle.putParcelable("Client", Parcels.wrap(client));
        if (v == layoutLoanBalance) {
            // The loan balance opens the issue list with category id 4.
            bundle.putInt("CategoryId", 4);
            MOVIMemberApp.getInstance().startActivity(ListIssueActivity.class, bundle);
        } else if (v == layoutMakePayment) {
            // Payment is only possible while the make-payment notice is visible
            if(tvMakePayment.isShown()){
                // Request code 18 is the one onActivityResult checks to know that the payment
                // screen has closed.
                MOVIMemberApp.getInstance().startActivityForResult(MakePaymentActivity.class, bundle, 18);
            }
        } else if (v == layoutSavingAccount) {
            MOVIMemberApp.getInstance().startActivity(SavingAccountActivity.class, bundle);
        } else if (v == layoutViewHistory) {
            MOVIMemberApp.getInstance().startActivity(PaymentHistoryActivity.class, bundle);

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 18) {
                // This reload is not started by a swipe, so the spinner is switched on by hand
                // before REFRESH mode stops it on completion.
                layoutRefresh.setRefreshing(true);
                loadDataFromServer(LoadingMode.REFRESH);
            }
        }
    }

    /**
     * Builds each page lazily from its position, creating a fragment for the loan id of that
     * repayment; the page count always equals the size of the list given to the constructor.
     */
    private class MyInstallmentPagerAdapter extends FragmentPagerAdapter {

        List<NextRepayment> data;
        MyInstallmentPagerAdapter(FragmentManager fragmentManager, List<NextRepayment> data) {
            super(fragmentManager);
            this.data = data;
        }

        @Override
        public Fragment getItem(int i) {
            return InstallmentDetailFragment.newInstance(data.get(i).getLoanId());
        }

        @Override
        public int getCount() {
            return data.size();
        }


    }
}
