/*
 * Shows the repayment summary for one top-up order: the loan's installment schedule and the
 * order's money totals. The order arrives through newInstance or the saved-state key "Order". The
 * loan request runs only when the root view is first built. A successful response stores the loan
 * and then calls setData. A failed one calls setData with the loan still null, which hides the
 * installment card but still fills every total from the order. The subscription held in a field is
 * cancelled in onDestroy so no callback reaches the views afterwards.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.models.mifos.Loan;
import vn.velvatec.core.models.mifos.Period;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.Status;
import vn.velvatec.member.services.CalendarService;
import vn.velvatec.member.utils.AppUtils;

public class TopupRepaymentFragment extends BaseFragment {

    private LinearLayout layoutDiscountAmount;
    private TextView tvDiscountAmount;
    private CardView layoutInstallment;
    private TableLayout layoutSchedule;
    private TextView tvInterest;
    private TextView tvPhone;
    private TextView tvSubTotal;
    private TextView tvOrderTotal;
    private TextView tvSavingAmount;
    private TextView tvBalance;

    private View layoutDirectDebitServiceFee;
    private TextView tvDirectDebitServiceFee;

    /**
     * Must be non-null once setData runs, because setData reads it without a check;
     * loadDataFromServer returns early on null, so setData is never reached then.
     */
    private Order order;
    private Loan loan;
    private Subscription subscription;

    /**
     * The order is kept only in a field, not in fragment arguments, so after the system recreates
     * the fragment it comes back only through the "Order" bundle entry.
     */
    public static TopupRepaymentFragment newInstance(Order order) {
        TopupRepaymentFragment fragment = new TopupRepaymentFragment();
        fragment.order = order;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the order only when the field is empty, which is the case for a fragment
        // rebuilt by the system rather than made through newInstance.
        if (order == null && savedInstanceState != null) {
            order = (Order) savedInstanceState.getSerializable("Order");
        }
        root = super.onCreateView(inflater, container, savedInstanceState);

        // A non-null root from super means the views were already built, so the lookups and the
        // server request are not repeated.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_topup_repayment, container, false);
            findViews();
            loadDataFromServer();
        }
        return root;
    }

    private void findViews() {
        layoutInstallment = findViewById(R.id.layout_installment);
        tvInterest = findViewById(R.id.tv_interest);
        layoutSchedule = findViewById(R.id.layout_schedule);

        tvPhone = findViewById(R.id.tv_phone);
        tvSubTotal = findViewById(R.id.tv_sub_total);

        layoutDiscountAmount=findViewById(R.id.layout_discount_amount);
        tvDiscountAmount=findViewById(R.id.tv_discount_amount);

        tvOrderTotal = findViewById(R.id.tv_order_total);
        tvSavingAmount = findViewById(R.id.tv_saving_amount);
        tvBalance = findViewById(R.id.tv_balance);
        layoutDirectDebitServiceFee = findViewById(R.id.layout_direct_debit_service_fee);
        tvDirectDebitServiceFee = findViewById(R.id.tv_direct_debit_service_fee);

    }


    /**
     * Fills the schedule card from the loan and the price rows from the order; it is the single
     * render path for both the success and the failure callbacks.
     */
    private void setData() {
        int totalPeriod = 0;

        if (loan != null) {
            layoutInstallment.setVisibility(View.VISIBLE);

            // Clears old rows so a repeated call does not stack duplicate schedule rows.
            layoutSchedule.removeAllViews();

            if (loan.getRepaymentSchedule() != null
                    && loan.getRepaymentSchedule().getPeriods() != null) {

                for (Period period : loan.getRepaymentSchedule().getPeriods()) {

                    // Period numbers of 0 or below get no row and are not counted; periods 0, 1,
                    // 2, 3 give three rows and totalPeriod 3.
                    if (period.getPeriod() > 0) {
                        layoutSchedule.addView(createItemSchedule(period));
                        totalPeriod++;
                    }
                }

                // totalPeriod picks the plural form and is also passed as the second format
                // argument after a fixed 0; when the schedule or its periods are null this text is
                // left unchanged.
                tvInterest.setText(getContext().getResources().getQuantityString(R.plurals.format_interests, totalPeriod, 0, totalPeriod));
            }

        } else {
            layoutInstallment.setVisibility(View.GONE);
        }

        tvSubTotal.setText(AppUtils.formatCurrency(order.getSubTotal(), getContext()));

        if(order.getDiscountAmount()>0){
            layoutDiscountAmount.setVisibility(View.VISIBLE);
            tvDiscountAmount.setText(AppUtils.formatCurrency(order.getDiscountAmount(), getContext()));
        } else {
            layoutDiscountAmount.setVisibility(View.GONE);
        }

        if (order.getDebitServiceFee() > 0) {
            layoutDirectDebitServiceFee.setVisibility(View.VISIBLE);
            tvDirectDebitServiceFee.setText(AppUtils.formatCurrency(order.getDebitServiceFee(), getContext()));
        } else {
            layoutDirectDebitServiceFee.setVisibility(View.GONE);
        }

        double grandTotal = order.getGrandTotal();
        tvOrderTotal.setText(getString(R.string.bold_number, AppUtils.formatCurrency(grandTotal, getContext())));

        double savingAmount = order.getSavingAccountAmount();
        tvSavingAmount.setText(AppUtils.formatCurrency(savingAmount, getContext()));

        // Balance is what the saving account does not cover: a grand total of 1,000,000 with
        // 300,000 from savings shows 700,000, and it goes negative if savings exceed the total.
        double balance = grandTotal - savingAmount;
        tvBalance.setText(getString(R.string.bold_number, AppUtils.formatCurrency(balance, getContext())));
    }

    private void loadDataFromServer() {
        if (order == null) return;

        // A canceled order has its calendar event, keyed by the increment id, removed before the
        // loan is fetched.
        if (order.getStatus() == Status.canceled) {
            CalendarService.getInstance().removeCalendarEvent(order.getIncrementId());
        }

        showProgress();
        // The request runs on a new thread and delivers on the main thread, since both callbacks
        // touch views.
        subscription = ApiService.getMifosApi().getLoanDetail(order.getLoanId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Loan>() {
                    @Override
                    public void call(Loan loan) {
                        showContent();
                        TopupRepaymentFragment.this.loan = loan;
                        setData();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        // The loan keeps its previous value, null on the first load, so only the
                        // order totals are shown.
                        showContent();
                        setData();
                    }
                });
    }

    private View createItemSchedule(Period period) {
        // Inflated without a parent; layoutSchedule.addView attaches the row afterwards.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_payment_schedule, null, false);
        TextView tvDueDate = view.findViewById(R.id.tv_from_date);
        TextView tvTotalDueForPeriod = view.findViewById(R.id.tv_principal_due);
        TextView tvTotalPaidForPeriod = view.findViewById(R.id.tv_payment_status);

        tvDueDate.setText(period.getDueMonthString());
        tvTotalDueForPeriod.setText(AppUtils.formatCurrency(period.getTotalDueForPeriod(), getContext()));

        // A period with nothing paid shows "-" instead of a zero amount.
        if (period.getTotalPaidForPeriod() > 0) {
            tvTotalPaidForPeriod.setText(AppUtils.formatCurrency(period.getTotalPaidForPeriod(), getContext()));
        } else {
            tvTotalPaidForPeriod.setText("-");
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("Order", order);
    }

    @Override
    public void onDestroy() {
        // Stops a pending request from calling setData after the fragment is gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // Overwrites the order from the bundle whenever one is given, after the view hierarchy
            // has been restored.
            order = (Order) savedInstanceState.getSerializable("Order");
        }
    }
}
