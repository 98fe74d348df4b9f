/*
 * A screen that lets a borrower reduce the number of remaining loan installments. Loading runs as
 * a chain: the loan detail comes first, then the closest payment date, and only then `setData`,
 * which counts payable periods, draws the schedule and fills the list of smaller counts. Picking a
 * count stores it in `numberInstallment` and requests a preview schedule, which is shown in the
 * review table. Pressing send asks for confirmation and then opens a password screen with request
 * code 7. Only a successful result from that screen triggers the reduce call, which records the
 * order id and finishes the activity with a result.
 */
package vn.velvatec.member.fragments.tickets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.mifos.ClosestPaymentDate;
import vn.velvatec.core.models.mifos.InstallmentBody;
import vn.velvatec.core.models.mifos.Loan;
import vn.velvatec.core.models.mifos.PaymentSchedule;
import vn.velvatec.core.models.mifos.Period;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.ui.SetUpPasswordActivity;
import vn.velvatec.member.utils.AppUtils;

public class TicketReduceInstallmentFragment extends BaseTicketFragment {

    private TableLayout layoutSchedule;
    private LinearLayout layoutReduceInstallmentMonth;
    private TextView tvNumberInstallment;
    private TableLayout layoutScheduleReview;
    private View layoutInstallmentReview;

    private PaymentSchedule reviewPaymentSchedule;
    /**
     * Runs parallel to `months`: the label and the count at the same index describe one option.
     * Both are filled in `setData` in descending order.
     */
    private List<String> reduceInstallmentMonths = new ArrayList<>();
    private List<Integer> months = new ArrayList<>();
    /**
     * Zero means no count has been chosen yet, so the send button opens the chooser instead of the
     * confirmation dialog.
     */
    private int numberInstallment;
    /**
     * Compared with each period's due date in milliseconds. Zero means no date has been received,
     * and the count then falls back to unpaid periods.
     */
    private long closestPaymentDate = 0;
    /**
     * Kept so `onDestroyView` can cancel the loan-detail request.
     */
    private Subscription loanDetailSubscription;

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_ticket_reduce_installment;
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViews();
        // Loading starts as soon as the views exist and needs `order` to be set by the base class.
        loadLoanDetailFromServer();
    }

    private void findViews() {
        layoutSchedule = findViewById(R.id.layout_schedule);
        layoutReduceInstallmentMonth = findViewById(R.id.layout_reduce_installment_month);
        tvNumberInstallment = findViewById(R.id.tv_number_installment);
        layoutScheduleReview = findViewById(R.id.layout_schedule_review);
        layoutInstallmentReview = findViewById(R.id.layout_installment_review);

        layoutReduceInstallmentMonth.setOnClickListener(this);
        // The send button reads "confirm" on this screen instead of its default label.
        btnSend.setIdleText(getContext().getString(R.string.confirm));
    }

    @Override
    protected String getDescription() {
        // The text is a fixed English phrase followed by the label of the chosen count.
        return "Reduce installment to " + tvNumberInstallment.getText().toString();
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing stops a late response from calling `setData` on views that have been
        // destroyed.
        if (loanDetailSubscription != null) {
            loanDetailSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    private void loadLoanDetailFromServer() {
        showProgress();
        // The request runs on a new thread, and its result is delivered on the main thread. On
        // success it chains into `getClosestPaymentDate`, so `setData` runs only after both
        // requests succeed.
        loanDetailSubscription = ApiService.getMifosApi()
                .getLoanDetail(order.getLoanId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Loan>() {
                    @Override
                    public void call(Loan loan) {
                        getClosestPaymentDate(loan);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Retry restarts the whole chain from the loan detail.
                        showError(throwable.getMessage(), getContext().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                loadLoanDetailFromServer();
                            }
                        });
                    }
                });
    }

    private void setData(Loan loan) {
        // Without a schedule the screen shows the error state, and no options are built.
        if (loan.getRepaymentSchedule() == null || loan.getRepaymentSchedule().getPeriods() == null) {
            showError(getContext().getString(R.string.error_can_not_reduce_your_loan), null, null);
            return;
        }

        // Counts the periods still open for payment. Periods numbered 0 or below are skipped. With
        // a closest date, only periods due strictly after it count; for example, with six periods
        // and the closest date equal to period 2's due date, periods 3 to 6 give 4. Without a
        // closest date, a period counts when its total due differs from its total paid.
        int numberInstallmentCanPay = 0;
        for (Period period : loan.getRepaymentSchedule().getPeriods()) {
            if (period.getPeriod() <= 0) continue;

            if (closestPaymentDate > 0) {
                if (period.getDueDateMillis() > closestPaymentDate) numberInstallmentCanPay++;
            } else {
                if (period.getTotalDueForPeriod() != period.getTotalPaidForPeriod()) {
                    numberInstallmentCanPay++;
                }
            }
        }

        // At least two open periods are needed, so that at least one smaller count can be offered.
        if (numberInstallmentCanPay <= 1) {
            showError(getContext().getString(R.string.error_can_not_reduce_your_loan), null, null);
            return;
        }

        showContent();
        layoutSchedule.removeAllViews();
        if (loan.getRepaymentSchedule() != null && loan.getRepaymentSchedule().getPeriods() != null) {
            for (Period period : loan.getRepaymentSchedule().getPeriods()) {
                if (period.getPeriod() <= 0) continue;
                layoutSchedule.addView(createItemSchedule(period, false));
            }
        }

        // Replaces the `[installament_count]` placeholder in the issue's content. The issue itself
        // is changed, and the result is rendered in the web view.
        issue.setContent(issue.getContent().replace("[installament_count]", String.valueOf(numberInstallmentCanPay)));

        wvDescription.loadDataWithBaseURL(null, issue.getContent(), "text/html", "UTF-8", null);

        // The pre-decrement builds options from one below the count down to 1. For example, a
        // count of 4 gives labels for 3, 2 and 1, and `months` holds [3, 2, 1].
        while (--numberInstallmentCanPay > 0) {
            reduceInstallmentMonths.add(getContext().getResources().getQuantityString(R.plurals.format_repayment, numberInstallmentCanPay, numberInstallmentCanPay));
            months.add(numberInstallmentCanPay);
        }

        if (reduceInstallmentMonths.size() == 0) {
            layoutInstallmentReview.setVisibility(View.GONE);
            layoutReduceInstallmentMonth.setVisibility(View.GONE);
        } else {
            layoutInstallmentReview.setVisibility(View.VISIBLE);
            layoutReduceInstallmentMonth.setVisibility(View.VISIBLE);
            // `reviewPaymentSchedule` is still null on the first load, so this call hides the
            // review table again until a count is picked.
            setReduceInstallmentReviewData(reviewPaymentSchedule);
        }
    }

    @Override
    public void onClick(View view) {
        // Views other than these two are not passed on to the base handler.
        if (view == layoutReduceInstallmentMonth) {
            showDialogReduceInstallmentMonth();
        } else if (view == btnSend) {
            // Pressing send before choosing a count opens the chooser instead.
            if (numberInstallment > 0) {
                showDialogConfirmReduce();
            } else {
                showDialogReduceInstallmentMonth();
            }
        }
    }

    private void showDialogConfirmReduce() {
        MOVIMemberApp.getInstance().showConfirmDialog(getString(R.string.message_confirm_reduce_installment), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Bundle bundle = new Bundle();
                bundle.putInt("Type", 3);
                // Request code 7 matches the check in `onActivityResult`.
                MOVIMemberApp.getInstance().startActivityForResult(SetUpPasswordActivity.class, bundle, 7);
            }
        });
    }

    private void getClosestPaymentDate(final Loan loan) {
        ApiService.getMifosApi()
                .getClosestPaymentDate(order.getClientId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ClosestPaymentDate>() {
                    @Override
                    public void call(ClosestPaymentDate paymentDate) {
                        // Stored before `setData` reads it to decide which periods are still
                        // payable.
                        closestPaymentDate = paymentDate.getTime();
                        setData(loan);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure here shows a fixed error with no retry action.
                        showError(getContext().getString(R.string.error_can_not_reduce_your_loan), null, null);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request 7 sends the reduction. A cancelled password screen does
        // nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == 7) {
            actionReduceInstallment();
        }
    }

    private void actionReduceInstallment() {
        // The API call starts only after the button's progress animation has finished.
        btnSend.startIndeterminateProgress(new CircularProgressButton.IOnStateChangeAnimationEndListener() {
            @Override
            public void onStateChangeAnimationEnd(CircularProgressButton.State state) {
                // Sends the chosen count for the order's loan.
                ApiService.getMifosApi()
                        .reduceInstallment(order.getLoanId(), new InstallmentBody(numberInstallment))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Void>() {
                            @Override
                            public void call(Void aVoid) {
                                // The order id is saved in preferences before the activity closes.
                                // The caller receives `Type` = "reduce" together with `RESULT_OK`.
                                PreferenceService.getInstance(getContext()).addReduceInstallmentOrderId(order.getId());
                                Activity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                                if (activity != null) {
                                    Intent intent = new Intent();
                                    intent.putExtra("Type", "reduce");
                                    activity.setResult(Activity.RESULT_OK, intent);
                                    activity.finish();
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Returning the button to idle lets the user press send again
                                // after a failure.
                                btnSend.idle();
                                MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_reduce_installment));
                            }
                        });
            }
        });
    }

    private void showDialogReduceInstallmentMonth() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.options)
                .setItems(reduceInstallmentMonths.toArray(new String[reduceInstallmentMonths.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Tapped entry `i` maps to the count stored at the same index in `months`.
                        int value = months.get(i);
                        // Picking the same count again does nothing unless its preview is
                        // missing. numberInstallment starts at 0, so the first pick always loads
                        // a preview.
                        if (value != numberInstallment || reviewPaymentSchedule == null) {
                            numberInstallment = value;
                            tvNumberInstallment.setText(reduceInstallmentMonths.get(i));
                            loadDataInstallmentReview();
                        }
                    }
                })
                .show();
    }

    private void loadDataInstallmentReview() {
        MOVIMemberApp.getInstance().showProgressDialog();
        // On failure the preview is cleared to null. This hides any preview of an earlier count
        // and lets picking the same count again retry the request.
        ApiService.getMifosApi()
                .reduceInstallmentReview(order.getLoanId(), new InstallmentBody(numberInstallment))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PaymentSchedule>() {
                    @Override
                    public void call(PaymentSchedule paymentSchedule) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        setReduceInstallmentReviewData(paymentSchedule);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        setReduceInstallmentReviewData(null);
                        MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_reduce_installment));
                    }
                });
    }


    private void setReduceInstallmentReviewData(PaymentSchedule paymentSchedule) {
        // Saved so the chooser can tell when the preview for the current count is missing.
        reviewPaymentSchedule = paymentSchedule;

        // A null schedule or an empty period list hides the review table.
        if (reviewPaymentSchedule == null || !Utils.isNotEmpty(reviewPaymentSchedule.getPeriods())) {
            layoutInstallmentReview.setVisibility(View.GONE);
            return;
        } else {
            layoutInstallmentReview.setVisibility(View.VISIBLE);
        }

        layoutScheduleReview.removeAllViews();
        for (Period period : reviewPaymentSchedule.getPeriods()) {
            // As in the main schedule, only periods numbered above 0 get a row.
            if (period.getPeriod() > 0) {
                layoutScheduleReview.addView(createItemSchedule(period, true));
            }
        }
    }


    /**
     * The due column always shows total due. The last column shows principal paid in the preview
     * and total paid in the current schedule, and "-" when that amount is not positive.
     */
    private View createItemSchedule(Period period, boolean reduceInstallment) {
        // Inflated with no parent, because the caller adds the row to a table itself.
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_payment_schedule, null, false);
        TextView tvFromDate = itemView.findViewById(R.id.tv_from_date);
        TextView tvPrincipalDue = itemView.findViewById(R.id.tv_principal_due);
        TextView tvPaymentStatus = itemView.findViewById(R.id.tv_payment_status);

        tvFromDate.setText(period.getDueMonthString());
        tvPrincipalDue.setText(AppUtils.formatCurrency(period.getTotalDueForPeriod(), getContext()));
        if (reduceInstallment) {
            if (period.getPrincipalPaid() > 0) {
                tvPaymentStatus.setText(AppUtils.formatCurrency(period.getPrincipalPaid(), getContext()));
            } else {
                tvPaymentStatus.setText("-");
            }
        } else {
            if (period.getTotalPaidForPeriod() > 0) {
                tvPaymentStatus.setText(AppUtils.formatCurrency(period.getTotalPaidForPeriod(), getContext()));
            } else {
                tvPaymentStatus.setText("-");
            }
        }

        return itemView;
    }

}
