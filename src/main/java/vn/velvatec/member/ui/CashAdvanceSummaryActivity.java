/*
 * Shows the cost breakdown of a cash advance order, fixed or flexible, for a chosen bank account,
 * and walks the member through placing it. Inputs come from the launching intent or from saved
 * state. When no order summary was passed in, one is computed through MagentoService before the
 * fee, discount, insurance and installment rows are filled. The confirm button runs member checks,
 * fetching the member and pending-order count first if needed, then requests the order and opens a
 * verification screen. onActivityResult routes each returned screen by request code into
 * registration-form checks, order confirmation or cancellation, and the flow ends by returning the
 * created order and finishing.
 */
package vn.velvatec.member.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.Message;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.models.mifos.Period;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.CustomersDisbursementContractDialog;
import vn.velvatec.member.models.BankModel;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.FlexibleCashAdvanceProduct;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.OrderSummary;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;

/**
 * Holds all order state in fields so that the chain of asynchronous callbacks and activity results
 * can resume from whichever step returns. Each step reads what earlier steps stored, such as
 * orderSummary, createOrderModel and pincode.
 */
public class CashAdvanceSummaryActivity extends BaseActivity {

    /**
     * Chooses which product field is in use: flexibleCashAdvanceProduct when true,
     * cashAdvanceValue otherwise. The other one stays null and is neither saved nor read.
     */
    private boolean isFlexibleCashAdvance;

    private Product cashAdvanceValue;
    private FlexibleCashAdvanceProduct flexibleCashAdvanceProduct;
    private boolean remember;
    /**
     * When null, actionConfirm fetches the member first and then replays the confirm click.
     */
    private ICareMember iCareMember;
    /**
     * -1 means the count has not been fetched. The block in actionConfirm needs a value above
     * zero, so -1 never blocks an order.
     */
    private int pendingOrderCount;
    private BankModel bank;
    /**
     * Server-computed totals. Its cart id and coupon code are sent when the order is requested, so
     * a summary must exist before confirming can succeed.
     */
    private OrderSummary orderSummary;
    private UserModel customer;
    /**
     * Supplies fundingSource and the pre-order flag, and is passed to every calculate and request
     * call.
     */
    private Message validateCA;


    private TextView tvName;
    private TextView tvBankAccount;
    private TextView tvBankName;
    private TextView tvBranchName;
    private TextView tvSubTotal;
    private TextView tvFeeTitle;
    private TextView tvFee;
    private LinearLayout layoutDiscountAmount;
    private TextView tvDiscountAmount;
    private TextView tvOrderTotal;
    private TextView tvBalance;
    private CircularProgressButton btnConfirm;
    private View layoutDirectDebitServiceFee;
    private TextView tvDirectDebitServiceFee;
    private View layoutInsuranceFee;
    private TextView tvInsuranceFee;
    private CardView layoutInstallment;
    private TextView tvInterest;
    private TableLayout layoutSchedule;
    /**
     * Set only by a successful actionRequestCashAdvance. It stays null on the "ptf" loan-agreement
     * path, where this screen makes no request.
     */
    private CreateOrderModel createOrderModel;
    /**
     * PIN returned by the passcode screens under request codes 7 and 20. It is sent with
     * confirmOrder and cancelOrder.
     */
    private String pincode;
    /**
     * Passed unchanged to the calculate and request calls.
     */
    private Boolean isAcceptInsuranceFee;
    private EditText editReferral;

    // Funding source taken from the validation message, e.g. "ptf"
    private String fundingSource = "";
    private CustomersDisbursementContractDialog.CustomersDisbursementContractDialogListener listener;

    @Override
    public String getScreenName() {
        return "CashAdvanceSummaryScreen";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_advance_summary);
        setTitle(R.string.order_summary);
        // Saved state takes priority over the intent, so a recreated screen keeps the summary it
        // already has and does not calculate again.
        if (savedInstanceState != null) {
            isFlexibleCashAdvance = savedInstanceState.getBoolean("IsFlexibleCashAdvance", false);
            if (isFlexibleCashAdvance) {
                flexibleCashAdvanceProduct = (FlexibleCashAdvanceProduct) savedInstanceState.getSerializable("FlexibleCashAdvanceValue");
            } else {
                cashAdvanceValue = (Product) savedInstanceState.getSerializable("CashAdvanceValue");
            }
            bank = (BankModel) savedInstanceState.getSerializable("Bank");
            remember = savedInstanceState.getBoolean("Remember", false);
            // The customer always comes from the app's current user, never from the bundle.
            customer = MOVIMemberApp.getInstance().getCurrentUser();
            iCareMember = (ICareMember) savedInstanceState.getSerializable("ICareMember");
            pendingOrderCount = savedInstanceState.getInt("PendingOrderCount", -1);
            validateCA = (Message) savedInstanceState.getSerializable("Validate");
            orderSummary = (OrderSummary) savedInstanceState.getSerializable("OrderSummary");
            isAcceptInsuranceFee = savedInstanceState.getBoolean("AcceptInsuranceFee");
        } else {
            isFlexibleCashAdvance = getIntent().getBooleanExtra("IsFlexibleCashAdvance", false);
            if (isFlexibleCashAdvance) {
                flexibleCashAdvanceProduct = (FlexibleCashAdvanceProduct) getIntent().getSerializableExtra("FlexibleCashAdvanceValue");
            } else {
                cashAdvanceValue = (Product) getIntent().getSerializableExtra("CashAdvanceValue");
            }
            bank = (BankModel) getIntent().getSerializableExtra("Bank");
            remember = getIntent().getBooleanExtra("Remember", true);
            iCareMember = (ICareMember) getIntent().getSerializableExtra("ICareMember");
            customer = MOVIMemberApp.getInstance().getCurrentUser();
            pendingOrderCount = getIntent().getIntExtra("PendingOrderCount", -1);
            validateCA = (Message) getIntent().getSerializableExtra("Validate");
            orderSummary = (OrderSummary) getIntent().getSerializableExtra("OrderSummary");
            isAcceptInsuranceFee = getIntent().getBooleanExtra("AcceptInsuranceFee", false);
        }
        // Views must be bound before setData runs or before the calculate callback writes to them.
        findViews();
        // Without a validation message fundingSource stays "", so the later "ptf" comparisons are
        // false and the pending-order path is taken.
        if (validateCA != null)
            fundingSource = validateCA.getFundingSource();
        // A summary from the intent or saved state is shown at once. Otherwise it is fetched, and
        // setData runs from the callback.
        if (orderSummary == null) {
            actionCalculateOrder(LoadingMode.FIRST_LOAD);
        } else {
            setData();
        }

        listener = new CustomersDisbursementContractDialog.CustomersDisbursementContractDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                actionConfirm();
            }

            @Override
            public void onNegativeButtonClick() {

            }
        };
    }

    private void findViews() {
        tvName = findViewById(R.id.tv_name);
        tvBankAccount = findViewById(R.id.tv_bank_account);
        tvBankName = findViewById(R.id.tv_bank_name);
        tvBranchName = findViewById(R.id.tv_branch_name);
        tvSubTotal = findViewById(R.id.tv_sub_total);
        tvFeeTitle = findViewById(R.id.tv_fee_title);
        tvFee = findViewById(R.id.tv_fee);
        layoutDiscountAmount = findViewById(R.id.layout_discount_amount);
        tvDiscountAmount = findViewById(R.id.tv_discount_amount);
        tvOrderTotal = findViewById(R.id.tv_order_total);
        tvBalance = findViewById(R.id.tv_balance);
        btnConfirm = findViewById(R.id.btn_confirm);
        layoutDirectDebitServiceFee = findViewById(R.id.layout_direct_debit_service_fee);
        tvDirectDebitServiceFee = findViewById(R.id.tv_direct_debit_service_fee);
        layoutInsuranceFee = findViewById(R.id.layout_insurance_fee);
        tvInsuranceFee = findViewById(R.id.tv_insurance_fee);
        layoutInstallment = findViewById(R.id.layout_installment);
        tvInterest = findViewById(R.id.tv_interest);
        layoutSchedule = findViewById(R.id.layout_schedule);
        editReferral = findViewById(R.id.edit_referral);

        // The activity is the click listener; onClick tells the confirm button apart by comparing
        // the view with btnConfirm.
        btnConfirm.setOnClickListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the keys onCreate reads back, with the product stored under the key that matches
        // the flexible flag.
        outState.putBoolean("IsFlexibleCashAdvance", isFlexibleCashAdvance);
        if (isFlexibleCashAdvance) {
            outState.putSerializable("FlexibleCashAdvanceValue", flexibleCashAdvanceProduct);
        } else {
            outState.putSerializable("CashAdvanceValue", cashAdvanceValue);
        }
        outState.putSerializable("ICareMember", iCareMember);
        outState.putInt("PendingOrderCount", pendingOrderCount);
        outState.putSerializable("Bank", bank);
        outState.putBoolean("Remember", remember);
        outState.putSerializable("Customer", customer);
        outState.putSerializable("Validate", validateCA);
        outState.putSerializable("OrderSummary", orderSummary);
        outState.putSerializable("AcceptInsuranceFee", isAcceptInsuranceFee);
    }

    /**
     * Fills every row from bank, the active product and orderSummary. It needs a non-null
     * orderSummary and the product that matches isFlexibleCashAdvance.
     */
    private void setData() {
        tvName.setText(bank.getAccountName());
        tvBankAccount.setText(bank.getAccountNumber());
        tvBankName.setText(bank.getBankName());
        if (!bank.getBranchName().isEmpty()) {
            tvBranchName.setVisibility(View.VISIBLE);
            tvBranchName.setText(bank.getBranchName());
        }

        // The fee is whatever the grand total holds beyond the principal and insurance. For
        // example, a grand total of 1,050,000 with 1,000,000 selected and 20,000 insurance gives a
        // fee of 30,000.
        double fee = 0.0;
        if (isFlexibleCashAdvance) {
            fee = orderSummary.getGrandTotal() - flexibleCashAdvanceProduct.getSelectedAmount() - orderSummary.getInsuranceFee();
            tvSubTotal.setText(AppUtils.formatCurrency(flexibleCashAdvanceProduct.getSelectedAmount(), this));
        } else {
            fee = orderSummary.getGrandTotal() - cashAdvanceValue.getCash() - orderSummary.getInsuranceFee();
            tvSubTotal.setText(AppUtils.formatCurrency(cashAdvanceValue.getCash(), this));
        }
        tvFee.setText(AppUtils.formatCurrency(fee, this));

        // Accounts with country code "vn" get the VAT-inclusive fee label; other countries keep
        // the layout's default title.
        if (customer.getCountryCode().equalsIgnoreCase("vn")) {
            tvFeeTitle.setText(getString(R.string.fee_with_VAT));
        }

        if (orderSummary != null) {
            if (orderSummary.getPaymentSchedule() != null) {
                layoutInstallment.setVisibility(View.VISIBLE);
                // Only periods numbered above zero become rows and count as installments. For
                // example, periods 0, 1, 2 and 3 add three rows and installment ends at 3.
                int installment = 0;
                for (Period period : orderSummary.getPaymentSchedule().getPeriods()) {
                    if (period.getPeriod() > 0) {
                        layoutSchedule.addView(createItemSchedule(period));
                        installment++;
                    }
                }
                if (cashAdvanceValue != null) {
                    // The cast drops the fraction, so an interest of 2.5 percent shows as 2. The
                    // interest line is only written for the fixed product.
                    int interest = (int) (cashAdvanceValue.getCashAdvanceInterestPercent());
                    // installment picks the plural form, and interest and installment fill the
                    // format arguments in that order.
                    String installments = getResources().getQuantityString(R.plurals.format_interests, installment, interest, installment);
                    tvInterest.setText(installments);
                }
            } else {
                layoutInstallment.setVisibility(View.GONE);
            }

            if (orderSummary.getDiscountAmount() > 0) {
                layoutDiscountAmount.setVisibility(View.VISIBLE);
                tvDiscountAmount.setText(AppUtils.formatCurrency(orderSummary.getDiscountAmount(), this));
            } else {
                layoutDiscountAmount.setVisibility(View.GONE);
            }
            if (orderSummary.getDebitServiceFee() > 0) {
                layoutDirectDebitServiceFee.setVisibility(View.VISIBLE);
                tvDirectDebitServiceFee.setText(AppUtils.formatCurrency(orderSummary.getDebitServiceFee(), this));
            } else {
                layoutDirectDebitServiceFee.setVisibility(View.GONE);
            }
            // Flexible products show insurance only for "vn" accounts with a fee above zero and
            // insurance allowed. Fixed products show it whenever insurance is allowed. Neither
            // branch hides the row, so it otherwise keeps its layout visibility.
            if (customer.getCountryCode().equalsIgnoreCase("vn")
                    && orderSummary.getInsuranceFee() > 0
                    && isFlexibleCashAdvance
                    && flexibleCashAdvanceProduct.isAllowedInsurance()) {
                layoutInsuranceFee.setVisibility(View.VISIBLE);
                tvInsuranceFee.setText(AppUtils.formatCurrency(orderSummary.getInsuranceFee(), this));
            } else if (cashAdvanceValue != null && cashAdvanceValue.isAllowedInsurance()) {
                layoutInsuranceFee.setVisibility(View.VISIBLE);
                tvInsuranceFee.setText(AppUtils.formatCurrency(orderSummary.getInsuranceFee(), this));
            }

            // A positive server fee total replaces the fee derived above.
            if (orderSummary.getFeeTotal() > 0) {
                tvFee.setText(AppUtils.formatCurrency(orderSummary.getFeeTotal(), this));
            }

            // Order total and balance both show the grand total.
            double grandTotal = orderSummary.getGrandTotal();
            tvOrderTotal.setText(AppUtils.formatCurrency(grandTotal, this));
            tvBalance.setText(AppUtils.formatCurrency(grandTotal, this));
        }
    }

    /**
     * Builds one schedule row: due month, total due, and the amount paid, or "-" when nothing has
     * been paid for the period.
     */
    private View createItemSchedule(Period period) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_payment_schedule, null, false);
        TextView tvFromDate = view.findViewById(R.id.tv_from_date);
        TextView tvPrincipalDue = view.findViewById(R.id.tv_principal_due);
        TextView tvPaymentSatus = view.findViewById(R.id.tv_payment_status);
        tvFromDate.setText(period.getDueMonthString());
        tvPrincipalDue.setText(AppUtils.formatCurrency(period.getTotalDueForPeriod(), this));
        if (period.getTotalPaidForPeriod() > 0) {
            tvPaymentSatus.setText(AppUtils.formatCurrency(period.getTotalPaidForPeriod(), this));
        } else {
            tvPaymentSatus.setText("-");
        }
        return view;
    }

    /**
     * Asks the server for the order summary of the active product. Only FIRST_LOAD drives the
     * progress, content and error states; other modes update silently and drop failures. The retry
     * button calls this again with the same mode.
     */
    private void actionCalculateOrder(final LoadingMode mode) {
        if (mode == LoadingMode.FIRST_LOAD)
            showProgress();

        if (isFlexibleCashAdvance) {
            MagentoService.getInstance()
                    .calcFlexibleCashAdvance(flexibleCashAdvanceProduct, bank, validateCA, isAcceptInsuranceFee, new Callback<OrderSummary>() {
                        @Override
                        public void onSuccess(OrderSummary result) {
                            if (mode == LoadingMode.FIRST_LOAD)
                                showContent();
                            orderSummary = result;
                            // A server message is shown in a dialog, but the summary is still
                            // applied and displayed.
                            if (Utils.isNotEmpty(orderSummary.getMessage())) {
                                MOVIMemberApp.getInstance().showMessageDialog(orderSummary.getMessage());
                            }
                            setData();
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            // Failures outside FIRST_LOAD are not shown anywhere.
                            if (mode == LoadingMode.FIRST_LOAD) {
                                showError(e.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        actionCalculateOrder(mode);
                                    }
                                });
                            }
                        }
                    });
        } else {
            MagentoService.getInstance()
                    .calcCashAdvance(cashAdvanceValue, bank, validateCA, isAcceptInsuranceFee, new Callback<OrderSummary>() {
                        @Override
                        public void onSuccess(OrderSummary result) {
                            if (mode == LoadingMode.FIRST_LOAD)
                                showContent();
                            orderSummary = result;
                            if (Utils.isNotEmpty(orderSummary.getMessage())) {
                                MOVIMemberApp.getInstance().showMessageDialog(orderSummary.getMessage());
                            }
                            setData();
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            if (mode == LoadingMode.FIRST_LOAD) {
                                showError(e.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        actionCalculateOrder(mode);
                                    }
                                });
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnConfirm) {
            // A flexible product whose funding source is "hds" first opens the disbursement
            // contract through AppUtils. Every other case goes straight to actionConfirm.
            if (isFlexibleCashAdvance && "hds".equalsIgnoreCase(flexibleCashAdvanceProduct.getCaFundingSource())) {
                AppUtils.showCustomersDisbursementContract(flexibleCashAdvanceProduct.getSelectedAmount(), flexibleCashAdvanceProduct.getSelectedTenure(), "Action");
            } else {
                actionConfirm();
            }
        }
    }

    /**
     * Entry gate for placing the order. With no member loaded it fetches one and comes back
     * through onClick. An inactive member with a complete soft copy gets the inactive-account
     * dialog. An allowed pre-order shows a notice first. After that, "ptf" funding goes to the
     * loan agreement; otherwise the order is blocked while the form is not approved and orders are
     * pending, or it is requested.
     */
    protected void actionConfirm() {
        if (iCareMember != null) {
            if (iCareMember.getIsActive() != 1
                    && iCareMember.isSoftCopyComplete()) {
                showDialogInactive();
            } else if (validateCA != null
                    && validateCA.isAllowedPreOrder()) {
                // The pre-order notice runs the same funding-source and pending-order checks as
                // the else branch below, but only after the member dismisses it.
                MOVIMemberApp.getInstance()
                        .showMessageDialog(getString(R.string.message_cash_advance_pre_order), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (fundingSource.equalsIgnoreCase("ptf")) {
                                    goToSecondLoanAgreement();
                                } else {
                                    // For example, with form status 1 and one pending order the
                                    // member is told no order can be created. With status 2 the
                                    // pending count is ignored.
                                    if (iCareMember.getICareFormApproved() != 2 && pendingOrderCount > 0) {
                                        new AlertDialog.Builder(CashAdvanceSummaryActivity.this)
                                                .setTitle(R.string.notice)
                                                .setMessage(R.string.dialog_message_unable_create_order)
                                                .setPositiveButton(R.string.i_acknowledged, null)
                                                .show();
                                    } else {
                                        // The request starts only after the button's progress
                                        // animation ends.
                                        btnConfirm.startIndeterminateProgress(new CircularProgressButton.IOnStateChangeAnimationEndListener() {
                                            @Override
                                            public void onStateChangeAnimationEnd(CircularProgressButton.State state) {
                                                actionRequestCashAdvance();
                                            }
                                        });
                                    }
                                }
                            }
                        });
            } else {
                // "ptf" funding skips the order request here; the loan agreement result (code 52)
                // leads straight to verification.
                if (fundingSource.equalsIgnoreCase("ptf")) {
                    goToSecondLoanAgreement();
                } else {
                    if (this.iCareMember.getICareFormApproved() != 2
                            && pendingOrderCount > 0) {
                        new AlertDialog.Builder(CashAdvanceSummaryActivity.this)
                                .setTitle(R.string.notice)
                                .setMessage(R.string.dialog_message_unable_create_order)
                                .setPositiveButton(R.string.i_acknowledged, null)
                                .show();
                    } else {
                        btnConfirm.startIndeterminateProgress(new CircularProgressButton.IOnStateChangeAnimationEndListener() {
                            @Override
                            public void onStateChangeAnimationEnd(CircularProgressButton.State state) {
                                actionRequestCashAdvance();
                            }
                        });
                    }
                }
            }
        } else {
            // getICareMember replays the confirm click once the member, and if needed the pending
            // count, is known, so this method runs again with iCareMember set.
            getICareMember();
        }
    }


    /**
     * Passes the member and active product to the loan agreement screen. Its RESULT_OK under
     * request code 52 continues to verification.
     */
    private void goToSecondLoanAgreement() {
        Bundle args = new Bundle();
        args.putBoolean("AfterPlaceOrder", true);
        args.putSerializable("ICareMember", iCareMember);
        args.putBoolean("IsFlexibleCashAdvance", isFlexibleCashAdvance);
        if (isFlexibleCashAdvance) {
            args.putSerializable("FlexibleCashAdvanceValue", flexibleCashAdvanceProduct);
        } else {
            args.putSerializable("CashAdvanceValue", cashAdvanceValue);
        }
        MOVIMemberApp.getInstance().startActivityForResult(LoanAgreementActivity.class, args, 52);
    }

    /**
     * Opens the passcode screen in TYPE_CONFIRM mode with request code 7, whose PinCode result
     * continues the order.
     */
    private void authenticatePassCode() {
        Bundle args = new Bundle();
        args.putInt("Type", SetUpPasswordActivity.TYPE_CONFIRM);
        MOVIMemberApp.getInstance().startActivityForResult(SetUpPasswordActivity.class, args, 7);
    }

    /**
     * Loads the member on a new thread and delivers it on the main thread. An unapproved form
     * (status other than 2) also needs the pending-order count before the confirm click is
     * replayed; an approved one replays it immediately. On error the progress dialog is closed and
     * the message shown.
     */
    private void getICareMember() {
        MOVIMemberApp.getInstance().showProgressDialog();
        ApiService.getB2BApi().getICareMember(customer.getOrganizationId(), customer.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<ICareMember>, ICareMember>() {
                    @Override
                    public ICareMember call(B2BResponse<ICareMember> b2BResponse) {
                        return b2BResponse.getData();
                    }
                })
                .subscribe(new Action1<ICareMember>() {
                    @Override
                    public void call(ICareMember iCareMember) {
                        CashAdvanceSummaryActivity.this.iCareMember = iCareMember;
                        if (iCareMember.getICareFormApproved() != 2) {
                            getPendingOrderCount();
                        } else {
                            MOVIMemberApp.getInstance().hideProgressDialog();
                            // Replays the confirm click, which now finds iCareMember set and goes
                            // on to the checks in actionConfirm.
                            onClick(btnConfirm);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                    }
                });
    }

    /**
     * Fetches the server's pending-order count, stores it, and replays the confirm click. It keeps
     * the progress dialog from getICareMember open until it finishes.
     */
    private void getPendingOrderCount() {
        MagentoService.getInstance()
                .countPendingOrder(customer.getId(), new Callback<Integer>() {
                    @Override
                    public void onSuccess(Integer result) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        // An active pre-order note (status 1) counts as one more pending order.
                        // For example, 0 from the server becomes 1, which then blocks a member
                        // whose form is not approved.
                        result = (iCareMember.getPreOrderNote() != null && iCareMember.getPreOrderNote().getStatus() == 1) ? ++result : result;
                        CashAdvanceSummaryActivity.this.pendingOrderCount = result;
                        onClick(btnConfirm);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A cancelled screen leaves this one where it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Both passcode screens return the PIN in "PinCode", which checkRegistrationForm
                // and the later confirm or cancel calls rely on.
                case 20:
                case 7:
                    pincode = data.getStringExtra("PinCode");
                    checkRegistrationForm(createOrderModel);
                    break;
                // Returning from the registration form under code 37 finishes with the order
                // created earlier.
                case 37:
                    orderSuccess(createOrderModel);
                    break;
                case 52:
                    // After the loan agreement, "vn" accounts continue to code verification and
                    // others to passcode confirmation, both after a 200 ms delay on this Handler.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MOVIMemberApp.getInstance().getCurrentUser().getCountryCode().equalsIgnoreCase("vn")) {
                                authorizeVerification();
                            } else {
                                authenticatePassCode();
                            }
                        }
                    }, 200);
                    break;

                // Request code 56 re-runs the confirm checks from the top.
                case 56:
                    actionConfirm();
                    break;
            }
        }
    }

    /**
     * Chooses how to finish based on the member's form status. Status 0 asks the member to
     * complete the form or cancel. Status 2 confirms the order with the PIN only when the soft
     * copy is complete and the customer is active. Status 1 finishes at once. Other values do
     * nothing.
     */
    private void checkRegistrationForm(CreateOrderModel createOrder) {
        switch (iCareMember.getICareFormApproved()) {
            case 0:
                showDialogCompleteRegistrationForm(createOrder);
                break;

            case 2:
                if (iCareMember.isSoftCopyComplete()) {
                    if (customer.isActive()) {
                        confirmOrder(createOrder);
                    } else {
                        orderSuccess(createOrder);
                    }
                } else {
                    showDialogMissingSoftCopy(createOrder);
                }
                break;

            case 1:
                orderSuccess(createOrder);
                break;
        }
    }

    /**
     * Non-cancelable dialog that lets the member complete the registration form, which returns
     * under code 37, or cancel the just-created order.
     */
    private void showDialogCompleteRegistrationForm(final CreateOrderModel result) {
        View view = LayoutInflater.from(this)
                .inflate(R.layout.dialog_registration_form_not_complete, null, false);
        View btnComplete = view.findViewById(R.id.btn_complete_registration_form);
        View btnCancelOrder = view.findViewById(R.id.btn_cancel_my_order);
        TextView tvMessage = view.findViewById(R.id.tv_message);
        tvMessage.setText(R.string.cash_advanced_registration_form_not_completed);

        final Dialog dialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(view)
                .show();

        btnComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putSerializable("ICareMember", iCareMember);
                args.putBoolean("CreateFakeOrder", true);
                // The dialog is left open here; the form result under code 37 finishes the
                // activity.
                MOVIMemberApp.getInstance().startActivityForResult(NewICareMemberNewActivity.class, args, 37);
            }
        });
        btnCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels with the order id, increment id and the PIN captured by the passcode
                // step.
                actionCancelOrder(result.getOrderId(), result.getIncrementId());
                dialog.dismiss();
            }
        });
    }

    /**
     * Cancels the order with reason "KYC_FORM". On success it clears the selected product and
     * returns home; on failure it keeps the screen and shows the error.
     */
    private void actionCancelOrder(long orderId, String orderNumber) {
        MOVIMemberApp.getInstance().showProgressDialog();
        MagentoService.getInstance()
                .cancelOrder(orderId, orderNumber, "KYC_FORM", pincode, new Callback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        goToHome();
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                    }
                });
    }

    private void goToHome() {
        MOVIMemberApp.getInstance().setProduct(null);
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and closes the activities
        // above it, this one included.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * The member can only acknowledge, and the flow then finishes with the order unconfirmed.
     */
    private void showDialogMissingSoftCopy(final CreateOrderModel createOrder) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.notice)
                .setCancelable(false)
                .setMessage(R.string.registration_form_missing_soft_copy)
                .setPositiveButton(R.string.i_acknowledged, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        orderSuccess(createOrder);
                    }
                })
                .show();
    }

    /**
     * Choosing to create the order requests the cash advance, as the confirm button does, and the
     * created order then goes to code verification.
     */
    private void showDialogInactive() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.account_inactivate)
                .setCancelable(false)
                .setMessage(R.string.dialog_message_account_inactivate)
                .setPositiveButton(R.string.yes_create_my_order, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        btnConfirm.startIndeterminateProgress(new CircularProgressButton.IOnStateChangeAnimationEndListener() {
                            @Override
                            public void onStateChangeAnimationEnd(CircularProgressButton.State state) {
                                actionRequestCashAdvance();
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }


    /**
     * Creates the order from the computed summary's cart id and coupon code. Only the flexible
     * request sends the trimmed referral text as phone. On success the order is kept and code
     * verification opens; on failure the button is reset so confirm can be pressed again.
     */
    private void actionRequestCashAdvance() {
        if (isFlexibleCashAdvance) {
            String phone = editReferral.getText().toString().trim();
            MagentoService.getInstance()
                    .requestFlexibleCashAdvance(flexibleCashAdvanceProduct, bank, orderSummary.getCartId(), orderSummary.getCouponCode(), validateCA, isAcceptInsuranceFee, phone, new Callback<CreateOrderModel>() {
                        @Override
                        public void onSuccess(CreateOrderModel result) {
                            MOVIMemberApp.getInstance().hideProgressDialog();
                            createOrderModel = result;
                            authorizeVerification();
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            MOVIMemberApp.getInstance().hideProgressDialog();
                            // Returning the button to idle undoes the progress state started
                            // before the request, so the member can retry.
                            btnConfirm.idle();
                            MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                        }
                    });
        } else {
            MagentoService.getInstance()
                    .requestCashAdvance(cashAdvanceValue, bank, orderSummary.getCartId(), orderSummary.getCouponCode(), validateCA, isAcceptInsuranceFee, new Callback<CreateOrderModel>() {
                        @Override
                        public void onSuccess(CreateOrderModel result) {
                            createOrderModel = result;
                            authorizeVerification();
                        }

                        @Override
                        public void onFailed(Throwable e) {
                            btnConfirm.idle();
                            MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                        }
                    });
        }
    }

    /**
     * Confirms the order with the stored PIN. Both success and failure close the progress dialog
     * and finish through orderSuccess.
     */
    private void confirmOrder(final CreateOrderModel createOrder) {
        MOVIMemberApp.getInstance().showProgressDialog();
        MagentoService.getInstance()
                .confirmOrder(createOrder.getOrderId(), createOrder.getIncrementId(), pincode, new Callback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        orderSuccess(createOrder);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        orderSuccess(createOrder);
                    }
                });
    }

    /**
     * Remembers the bank account locally, returns the order under "CreateOrder" with RESULT_OK,
     * and closes the screen.
     */
    private void orderSuccess(CreateOrderModel createOrder) {
        DatabaseService.getInstance().addBank(bank);
        Intent data = new Intent();
        data.putExtra("CreateOrder", createOrder);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Opens code verification for the current user's phone with a freshly generated code and the
     * order's increment id. Its result under code 20 carries the PIN into checkRegistrationForm.
     */
    private void authorizeVerification() {
        Bundle args = new Bundle();
        args.putString("Phone", MOVIMemberApp.getInstance().getCurrentUser().getTelephone());
        args.putString("VerificationCode", Utils.generateVerificationCode());
        // OrderId is empty when no order has been created yet, such as when coming from the
        // "ptf" loan agreement.
        args.putString("OrderId", createOrderModel != null ? createOrderModel.getIncrementId() : "");
        MOVIMemberApp.getInstance().startActivityForResult(AuthenticatePassCodeActivity.class, args, 20);
    }

    private void showCustomersDisbursementContract(final String type) {
        MagentoService.getInstance()
                .getCustomersDisbursementContract("hds_disbursement_contract_html_template",
                        new Callback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                Bundle args = new Bundle();
                                args.putSerializable("WebContent", result);
                                args.putDouble("Amount", flexibleCashAdvanceProduct.getSelectedAmount());
                                args.putInt("Tenor", flexibleCashAdvanceProduct.getSelectedTenure());
                                args.putString("Type", type);
                                MOVIMemberApp.getInstance().startActivityForResult(TermAndConditionDetailActivity.class, args, 56);
                            }

                            @Override
                            public void onFailed(Throwable e) {
                                MOVIMemberApp.getInstance().hideProgressDialog();
                                MOVIMemberApp.getInstance().showMessageDialog(e.getLocalizedMessage());
                            }
                        });
    }


}
