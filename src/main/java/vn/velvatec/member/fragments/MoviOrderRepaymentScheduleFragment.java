/*
 * Shows the repayment schedule of the loan behind an order, with the total paid and the number of
 * fully paid periods. onViewStateRestored recovers the order from the arguments, decides whether
 * calendar reminders should be added and removes them for a canceled order, then calls setData.
 * setData uses a loan given to newInstance or fetches it by the order's loan id, and bindLoanData
 * lists the periods, sums the payments and adds a reminder for each unpaid period when allowed.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import vn.velvatec.core.models.mifos.Loan;
import vn.velvatec.core.models.mifos.Period;
import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.core.models.mobilegateway.Status;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.MoviOrderRepaymentScheduleAdapter;
import vn.velvatec.member.services.CalendarService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayLoanService;
import vn.velvatec.member.utils.AppUtils;

public class MoviOrderRepaymentScheduleFragment extends BaseFragment {

    private RecyclerView rvRepaymentSchedule;

    private TextView tvTotalPaidPeriodValue;
    private TextView tvTotalPaidAmountValue;

    /**
     * loan is set either by the two-argument newInstance or by the fetch in setData.
     */
    private Order order;
    private Loan loan;

    private MoviOrderRepaymentScheduleAdapter adapter;
    /**
     * Set in onViewStateRestored before setData runs; bindLoanData reads it to decide whether to
     * add calendar events.
     */
    private boolean isCreateCalendarEvent;

    public MoviOrderRepaymentScheduleFragment() {
        // Required empty public constructor
    }

    /**
     * The order goes both into the field and into the arguments; after the fragment is re-created
     * only the arguments copy survives, and onViewStateRestored reads it back.
     */
    public static MoviOrderRepaymentScheduleFragment newInstance(Order order) {
        MoviOrderRepaymentScheduleFragment fragment = new MoviOrderRepaymentScheduleFragment();
        Bundle args = new Bundle();
        args.putSerializable("Order", order);
        fragment.setArguments(args);
        fragment.order = order;
        return fragment;
    }

    /**
     * The loan is kept only in the field, so a re-created fragment starts with a null loan and
     * setData fetches it again by order.getLoanId().
     */
    public static MoviOrderRepaymentScheduleFragment newInstance(Order order, Loan loan) {
        MoviOrderRepaymentScheduleFragment fragment = new MoviOrderRepaymentScheduleFragment();
        Bundle args = new Bundle();
        args.putSerializable("Order", order);
        fragment.setArguments(args);
        fragment.order = order;
        fragment.loan = loan;
        return fragment;
    }

    @Override
    protected void initViews() {
        findViews();
    }

    private void findViews() {
        tvTotalPaidPeriodValue = findViewById(R.id.tv_total_paid_period_value);
        tvTotalPaidAmountValue = findViewById(R.id.tv_total_paid_amount_value);
        rvRepaymentSchedule = findViewById(R.id.rv_repayment_schedule);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // After a restore the order comes back from the arguments; without them nothing is bound.
        if (order == null && getArguments() != null) {
            order = (Order) getArguments().getSerializable("Order");
        }
        if (order == null) {
            return;
        }
        // Reminders are added only when the order is neither pending nor canceled and no event is
        // recorded for its increment id. Example: a delivered order with no saved event gives
        // true, and a pending one gives false.
        isCreateCalendarEvent = !(order.getStatus().equals(Status.pending) || order.getStatus().equals(Status.canceled))
                && !CalendarService.getInstance().isCalendarEventCreated(order.getIncrementId());
        // A canceled order has any reminder created earlier under its increment id removed.
        if (order.getStatus() == Status.canceled) {
            CalendarService.getInstance().removeCalendarEvent(order.getIncrementId());
        }
        setData();
    }

    /**
     * With no loan it shows the loading dialog and binds only after the fetch; on failure the
     * dialog is hidden and nothing is bound.
     */
    public void setData() {
        if (loan == null) {
            MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
            MobileGatewayLoanService.getInstance().getLoanDetailById(order.getLoanId(), new Callback<Loan>() {
                @Override
                public void onSuccess(Loan data) {
                    loan = data;
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                    bindLoanData();
                }

                @Override
                public void onFailed(Throwable error) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                }
            });
        } else {
            bindLoanData();
        }
    }

    /**
     * Walks the schedule once, collecting the listed periods, summing what was paid and counting
     * periods with nothing outstanding.
     */
    private void bindLoanData() {
        List<Period> periods = new ArrayList<>();
        double totalPaid = 0;
        int countTotalPaidPeriod = 0;

        for (int i = 0; i < loan.getRepaymentSchedule().getPeriods().size(); i++) {
            Period period = loan.getRepaymentSchedule().getPeriods().get(i);
            // Only entries with a period number above 0 are listed, summed and counted.
            if (period.getPeriod() > 0) {
                periods.add(period);
                totalPaid += period.getTotalPaidForPeriod();

                // A period counts as paid only when its outstanding amount is exactly 0. Example:
                // periods 1 to 3 owing 0, 0 and 500 give a count of 2 and, when allowed, one
                // calendar event at period 3's due date.
                if (period.getTotalOutstandingForPeriod() == 0) {
                    countTotalPaidPeriod++;
                } else {
                    if (isCreateCalendarEvent) {
                        String title = getString(R.string.repayment_calendar_title, order.getSaleItems().get(0).getName());
                        CalendarService.getInstance().addEventCalendar(title, order.getIncrementId(), period.getDueDateMillis());
                    }
                }
            }
        }

        // Reverses the order the loan lists the periods in, so the last listed period is shown
        // first.
        Collections.reverse(periods);

        // With no fully paid period the label keeps the text from the layout.
        if (countTotalPaidPeriod > 0) {
            tvTotalPaidPeriodValue.setText(getString(R.string.number_month, String.valueOf(countTotalPaidPeriod)));
        }

        tvTotalPaidAmountValue.setText(AppUtils.formatCurrency(totalPaid, getContext()));

        // Each bind creates a new layout manager and adapter, so a repeated call replaces the
        // whole list.
        rvRepaymentSchedule.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MoviOrderRepaymentScheduleAdapter(getContext(),  periods);
        rvRepaymentSchedule.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_movi_order_repayment_schedule;
    }
}
