/*
 * Shows one loan's detail screen. It fetches the loan by id through the API service on a new
 * thread and handles the result on the main thread. It then looks up the order matching the loan's
 * external id in the local database, asks the order service only when that lookup misses, and
 * fills the header views and a repayment table from both. The loan id comes from newInstance and
 * is kept across recreation through the saved-state bundle. Refresh events reload the data without
 * the progress view, and any failure shows an error whose retry runs a first load again.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.mifos.Loan;
import vn.velvatec.core.models.mifos.Period;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.R;
import vn.velvatec.member.events.InstallmentRefreshEvent;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;

public class InstallmentDetailFragment extends BaseFragment {

    private ImageView ivProduct;
    private TextView tvOrderId;
    private TextView tvProductName;
    private TextView tvLoanAmount;
    private TextView tvInterest;
    private TableLayout layoutSchedule;
    private TextView tvMonth;

    /**
     * Id of the loan to show. Only newInstance sets it, or onCreate restores it; with neither it
     * stays 0 and that id is requested as is.
     */
    private long loanId;

    public InstallmentDetailFragment() {

    }

    public static InstallmentDetailFragment newInstance(long loanId) {
        InstallmentDetailFragment fragment = new InstallmentDetailFragment();
        // The id is written straight into the field rather than into fragment arguments, so after
        // the system recreates the fragment it comes back only through the "LoanId" entry saved
        // below.
        fragment.loanId = loanId;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // This key must match the one read in onCreate.
        outState.putLong("LoanId", loanId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to 0 when the bundle lacks the key.
            loanId = savedInstanceState.getLong("LoanId",0);
        }
    }

    /**
     * Delivered on the main thread, so the reload and its view updates run where views may be
     * touched; REFRESH leaves the current content visible meanwhile.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInstallmentRefresh(InstallmentRefreshEvent event) {
        loadDataFromServer(LoadingMode.REFRESH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the base class already returns a view, the lookups and the first load are skipped;
        // only a freshly inflated layout runs them.
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_installment_detail, container, false);
            // Must run before any load, since setData writes into the fields this fills.
            findViews();

            loadDataFromServer(LoadingMode.FIRST_LOAD);
        }
        return root;
    }

    private void loadDataFromServer(final LoadingMode mode) {
        // Only FIRST_LOAD shows the progress view; a REFRESH keeps the old content until the
        // result or an error replaces it.
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                break;
        }
        // Subscribed on a new thread and observed on the main thread, so both callbacks below may
        // update views directly.
        ApiService.getMifosApi().getLoanDetail(loanId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Loan>() {
                    @Override
                    public void call(final Loan loan) {
                        // Nothing is drawn once the member has left the screen: no picture loads
                        // into a destroyed activity.
                        if (getActivity() == null) {
                            return;
                        }
                        // The local order is tried first; the remote lookup runs only on a miss.
                        Order order = DatabaseService.getInstance().getOrderByIncrementId(loan.getExternalId());
                        if (order == null) {
                            MagentoService.getInstance().getOrderById(loan.getExternalId(), new Callback<Order>() {
                                @Override
                                public void onSuccess(Order result) {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // Content is shown before it is filled, and a null result
                                    // still works: setData then hides the product image and name.
                                    showContent();
                                    setData(loan, result);
                                }

                                @Override
                                public void onFailed(Throwable e) {
                                    // A failed order lookup discards the loan already fetched;
                                    // retry fetches both again.
                                    showError(e.getMessage(), getContext().getString(R.string.retry), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                           // Retry reloads as a first load, also after a failed
                                           // refresh, whose error has taken the content's place.
                                           switch (mode) {
                                                case REFRESH:
                                                case FIRST_LOAD:
                                                    loadDataFromServer(LoadingMode.FIRST_LOAD);
                                                    break;
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            showContent();
                            setData(loan, order);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed loan request gets the same retry as a failed order lookup.
                        showError(throwable.getMessage(), getContext().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (mode) {
                                    case REFRESH:
                                    case FIRST_LOAD:
                                        loadDataFromServer(LoadingMode.FIRST_LOAD);
                                        break;
                                }
                            }
                        });
                    }
                });
    }

    private void findViews() {
        ivProduct = findViewById(R.id.iv_product);
        tvOrderId = findViewById(R.id.tv_order_id);
        tvProductName = findViewById(R.id.tv_product_name);
        tvLoanAmount = findViewById(R.id.tv_loan_amount);
        tvInterest = findViewById(R.id.tv_interest);
        tvMonth = findViewById(R.id.tv_month);
        layoutSchedule = findViewById(R.id.layout_schedule);
    }

    private void setData(Loan loan, Order order) {
        // The loan's external id is shown even when no order was found.
        tvOrderId.setText(loan.getExternalId());

        Product product = null;
        // Only the first sale item is shown; a null order or an empty item list hides the image
        // and name.
        if (order != null && Utils.isNotEmpty(order.getSaleItems())) {
            product = order.getSaleItems().get(0);
        }
        if(product != null) {
            tvProductName.setVisibility(View.VISIBLE);
            ivProduct.setVisibility(View.VISIBLE);
            AppUtils.displayImage(getContext(), ivProduct, product.getImage());
            tvProductName.setText(product.getName());
        } else {
            tvProductName.setVisibility(View.GONE);
            ivProduct.setVisibility(View.GONE);
        }
        if (loan.getSummary() != null) {
            // Shows the total still outstanding; a loan without a summary shows 0 formatted as
            // currency instead.
            tvLoanAmount.setText(AppUtils.formatCurrency(loan.getSummary().getTotalOutstanding(), getContext()));
        } else {
            tvLoanAmount.setText(AppUtils.formatCurrency(0d, getContext()));
        }
        tvInterest.setText(getContext().getString(R.string.format_interest, loan.getAnnualInterestRate()));
        // The repayment count both picks the plural form and fills the number, e.g. 1 gives the
        // singular text and 12 the plural.
        tvMonth.setText(getContext().getResources().getQuantityString(R.plurals.format_month, loan.getNumberOfRepayments(), loan.getNumberOfRepayments()));
        // Clearing first makes a refresh replace the old rows instead of appending a second copy.
        layoutSchedule.removeAllViews();
        if (loan.getRepaymentSchedule() != null
                && loan.getRepaymentSchedule().getPeriods() != null) {
            for (Period period : loan.getRepaymentSchedule().getPeriods()) {
                // Only periods numbered above zero become rows, e.g. periods 0, 1 and 2 give two
                // rows.
                if (period.getPeriod() > 0) {
                    layoutSchedule.addView(createItemSchedule(period));
                }
            }
        }
    }

    private View createItemSchedule(Period period) {
        // Each row is a new view from the schedule item layout, added to the table by setData.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_payment_schedule, null, false);
        TextView tvFromDate = view.findViewById(R.id.tv_from_date);
        TextView tvPrincipalDue = view.findViewById(R.id.tv_principal_due);
        TextView tvPaymentStatus = view.findViewById(R.id.tv_payment_status);
        tvFromDate.setText(period.getDueMonthString());

        tvPrincipalDue.setText(AppUtils.formatCurrency(period.getTotalDueForPeriod(), getContext()));
        // The paid column shows the amount only when something was paid, e.g. 0 paid shows "-".
        if (period.getTotalPaidForPeriod() > 0) {
            tvPaymentStatus.setText(AppUtils.formatCurrency(period.getTotalPaidForPeriod(), getContext()));
        } else {
            tvPaymentStatus.setText("-");
        }

        return view;
    }
}
