/*
 * Shows the repayment details of a cash-advance order. When the root view is first inflated, it
 * loads the loan for the order's loan ID from the Mifos API and then fills the installment
 * schedule, the bank account, the fee breakdown, the totals and the disbursement contract link.
 * setData runs on both success and failure; after a failure on the first load, loan stays null and
 * the installment section is hidden. The order comes from newInstance or from saved state, the
 * loan subscription is cancelled in onDestroy, and the tenor is passed to the host when it is an
 * OrderDetailActivity.
 */
package vn.velvatec.member.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.mifos.Loan;
import vn.velvatec.core.models.mifos.Period;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.BankModel;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.Status;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.CalendarService;
import vn.velvatec.member.ui.OrderDetailActivity;
import vn.velvatec.member.utils.AppUtils;

public class CashAdvanceRepaymentFragment extends BaseFragment {

  /**
   * Null until set by newInstance or saved state; while null, nothing is loaded.
   */
  private Order order;
  /**
   * Set only by a successful fetch; while null, setData hides the installment section.
   */
  private Loan loan;
  private Subscription loanSubscription;

  private CardView layoutInstallment;
  private TextView tvInterest;
  private TableLayout layoutSchedule;
  private TextView tvName;
  private TextView tvBankAccount;
  private TextView tvBankName;
  private TextView tvBranchName;
  private TextView tvSubTotal;
  private TextView tvFeeTitle;
  private TextView tvFee;
  private LinearLayout layoutInsuranceFee;
  private TextView tvInsuranceFee;
  private LinearLayout layoutDiscountAmount;
  private TextView tvDiscountAmount;
  private TextView tvOrderTotal;
  private TextView tvBalance;
  private View layoutDirectDebitServiceFee;
  private TextView tvDirectDebitServiceFee;
  private TextView tvViewDisbursementContract;

  /**
   * The order is set on a field, not in arguments. After recreation it comes back from the saved
   * state in onCreateView, before the first load.
   */
  public static CashAdvanceRepaymentFragment newInstance(Order order) {
    CashAdvanceRepaymentFragment fragment = new CashAdvanceRepaymentFragment();
    fragment.order = order;
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // The layout is inflated, the views found and the data loaded only when the superclass gives
    // no view; otherwise the existing root is returned as is.
    root = super.onCreateView(inflater, container, savedInstanceState);
    if (root == null) {
      root = inflater.inflate(R.layout.fragment_cash_advance_repayment, container, false);
      findViews();
      // An order set by newInstance takes priority over the saved one.
      if (order == null && savedInstanceState != null) {
        order = (Order) savedInstanceState.getSerializable("Order");
      }
      loadDataFromServer();
    }
    return root;
  }

  private void findViews() {
    layoutInstallment = findViewById(R.id.layout_installment);
    tvInterest = findViewById(R.id.tv_interest);
    layoutSchedule = findViewById(R.id.layout_schedule);
    tvName = findViewById(R.id.tv_name);
    tvBankAccount = findViewById(R.id.tv_bank_account);
    tvBankName = findViewById(R.id.tv_bank_name);
    tvBranchName = findViewById(R.id.tv_branch_name);
    tvSubTotal = findViewById(R.id.tv_sub_total);
    tvFeeTitle = findViewById(R.id.tv_fee_title);
    tvFee = findViewById(R.id.tv_fee);
    layoutInsuranceFee = findViewById(R.id.layout_insurance_fee);
    tvInsuranceFee = findViewById(R.id.tv_insurance_fee);
    layoutDiscountAmount = findViewById(R.id.layout_discount_amount);
    tvDiscountAmount = findViewById(R.id.tv_discount_amount);
    tvOrderTotal = findViewById(R.id.tv_order_total);
    tvBalance = findViewById(R.id.tv_balance);
    layoutDirectDebitServiceFee = findViewById(R.id.layout_direct_debit_service_fee);
    tvDirectDebitServiceFee = findViewById(R.id.tv_direct_debit_service_fee);
    tvViewDisbursementContract = findViewById(R.id.tv_view_disbursement_contract);
  }

  /**
   * Expects a non-null order with cash advance info and a current user, since these are read
   * without checks. Rows the loan does not cover keep their layout state.
   */
  private void setData() {
    double monthlyPayment;
    if (loan != null) {
      layoutInstallment.setVisibility(View.VISIBLE);
      layoutSchedule.removeAllViews();

      // tenor counts only periods with a number above 0, and those are the only ones given a row.
      // Example: periods numbered 0, 1, 2 and 3 give three rows and a tenor of 3.
      int tenor = 0;
      if (loan.getRepaymentSchedule() != null && loan.getRepaymentSchedule().getPeriods() != null) {
        monthlyPayment = 0;
        for (Period period : loan.getRepaymentSchedule().getPeriods()) {
          if (period.getPeriod() > 0) {
            layoutSchedule.addView(createItemSchedule(period));
            tenor++;
          }
        }
        // The plural form is picked by tenor; the arguments are monthlyPayment cast to int and the
        // tenor.
        tvInterest.setText(getContext()
            .getResources()
            .getQuantityString(R.plurals.format_interests, tenor, (int) monthlyPayment, tenor));
      } else {
        tenor = 0;
      }

      // An effectively final copy, so the lambda below can capture it.
      int finalTenor = tenor;

      // The tenor goes to the host only when it is an OrderDetailActivity, and the call is made
      // from an AsyncTask, off the main thread.
      AsyncTask.execute(() -> {
        FragmentActivity activity = getActivity();
        if (activity instanceof OrderDetailActivity) {
          ((OrderDetailActivity) activity).setTenor(finalTenor);
        }
      });
    } else {
      layoutInstallment.setVisibility(View.GONE);
    }

    BankModel bankModel = order.getCashAdvanceInfo();
    tvName.setText(bankModel.getAccountName());
    tvBankAccount.setText(bankModel.getAccountNumber());
    tvBankName.setText(bankModel.getBankName());
    tvBranchName.setText(bankModel.getBranchName());

    UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
    // Vietnamese users get a fee title that includes VAT.
    if (user.getCountryCode().equalsIgnoreCase("vn")) {
      tvFeeTitle.setText(getString(R.string.fee_with_VAT));
    }

    // The first sale item is shown as the sub total, and every later item is added into the fee.
    // With one item or none, both labels are left unchanged. Example: prices 1,000,000, 50,000 and
    // 20,000 give a sub total of 1,000,000 and a fee of 70,000.
    if (Utils.isNotEmpty(order.getSaleItems()) && order.getSaleItems().size() > 1) {
      tvSubTotal.setText(
          AppUtils.formatCurrency(order.getSaleItems().get(0).getPrice(), getContext()));

      double feePrice = 0;
      for (int i = 1; i < order.getSaleItems().size(); i++) {
        feePrice += order.getSaleItems().get(i).getPrice();
      }

      // For Vietnamese users with insurance, the insurance amount is taken out of the fee because
      // it gets its own row below. Example: a fee of 70,000 with insurance of 20,000 shows 50,000.
      if (MOVIMemberApp.getInstance().getCurrentUser().getCountryCode().equalsIgnoreCase("vn") &&
          order.getInsuranceAmount() > 0) {
        feePrice -= order.getInsuranceAmount();
      }
      tvFee.setText(AppUtils.formatCurrency(feePrice, getContext()));
    }

    // The insurance row is only made visible here; otherwise it keeps the visibility it has in the
    // layout.
    if (MOVIMemberApp.getInstance().getCurrentUser().getCountryCode().equalsIgnoreCase("vn") &&
        order.getInsuranceAmount() > 0) {
      layoutInsuranceFee.setVisibility(View.VISIBLE);
      tvInsuranceFee.setText(AppUtils.formatCurrency(order.getInsuranceAmount(), getContext()));
    }

    if (order.getDiscountAmount() > 0) {
      layoutDiscountAmount.setVisibility(View.VISIBLE);
      tvDiscountAmount.setText(
          AppUtils.formatCurrency(order.getDiscountAmount(), getContext()));
    } else {
      layoutDiscountAmount.setVisibility(View.GONE);
    }

    if (order.getDebitServiceFee() > 0) {
      layoutDirectDebitServiceFee.setVisibility(View.VISIBLE);
      tvDirectDebitServiceFee.setText(
          AppUtils.formatCurrency(order.getDebitServiceFee(), getContext()));
    } else {
      layoutDirectDebitServiceFee.setVisibility(View.GONE);
    }

    // The order total and the balance both show the grand total, in bold.
    double grandTotal = order.getGrandTotal();
    tvOrderTotal.setText(
        getString(R.string.bold_number, AppUtils.formatCurrency(grandTotal, getContext())));
    tvBalance.setText(
        getString(R.string.bold_number, AppUtils.formatCurrency(grandTotal, getContext())));

    // The contract link is shown only for cash advance orders whose document URL is non-null and
    // non-empty.
    if (order.isCashAdvance()
        && order.getCashAdvanceInfo() != null
        && order.getCashAdvanceInfo().getDocumentUrl() != null
        && !order.getCashAdvanceInfo().getDocumentUrl().isEmpty()) {
      tvViewDisbursementContract.setVisibility(View.VISIBLE);
    } else {
      tvViewDisbursementContract.setVisibility(View.GONE);
    }

    // The listener is set whether or not the link is visible; clicks go to onClick below.
    tvViewDisbursementContract.setMovementMethod(LinkMovementMethod.getInstance());
    tvViewDisbursementContract.setOnClickListener(this);
  }

  private void loadDataFromServer() {
    // Without an order, setData is never reached and the views stay as inflated.
    if (order == null) {
      return;
    }

    // A canceled order has its calendar event removed by increment ID before the loan is loaded.
    if (order.getStatus() == Status.canceled) {
      CalendarService.getInstance().removeCalendarEvent(order.getIncrementId());
    }

    showProgress();

    // Kept so onDestroy can cancel a request that is still running.
    loanSubscription = ApiService.getMifosApi().getLoanDetail(order.getLoanId())
        .subscribeOn(Schedulers.newThread())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(loadedLoan -> {
          showContent();
          loan = loadedLoan;
          setData();
        }, throwable -> {
          showContent();
          setData();
        });
  }

  /**
   * Builds one schedule row holding the due date and the total due. It shows the amount paid when
   * it is above 0, and "-" otherwise.
   */
  private View createItemSchedule(Period period) {
    // Inflated with no parent; the caller adds it to the schedule table.
    View view = LayoutInflater.from(getContext())
        .inflate(R.layout.item_payment_schedule, null, false);
    TextView tvFromDate = view.findViewById(R.id.tv_from_date);
    TextView tvPrincipalDue = view.findViewById(R.id.tv_principal_due);
    TextView tvPaymentStatus = view.findViewById(R.id.tv_payment_status);

    tvFromDate.setText(period.getDueDateString());
    tvPrincipalDue.setText(
        AppUtils.formatCurrency(period.getTotalDueForPeriod(), getContext()));

    if (period.getTotalPaidForPeriod() > 0) {
      tvPaymentStatus.setText(
          AppUtils.formatCurrency(period.getTotalPaidForPeriod(), getContext()));
    } else {
      tvPaymentStatus.setText("-");
    }

    return view;
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    // This key must match the one read in onCreateView and onViewStateRestored.
    outState.putSerializable("Order", order);

  }

  @Override
  public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    if (savedInstanceState != null) {
      order = (Order) savedInstanceState.getSerializable("Order");
    }
  }

  @Override
  public void onDestroy() {
    // Null when no load was started because the order was missing.
    if (loanSubscription != null) {
      loanSubscription.unsubscribe();
    }
    super.onDestroy();
  }

  @Override
  public void onClick(View v) {
    // Only the contract link is handled; it opens the order's disbursement contract through
    // AppUtils.
    if (v == tvViewDisbursementContract) {
      AppUtils.openCustomersDisbursementContract(order, getContext(), null, -1);
    }
  }
}
