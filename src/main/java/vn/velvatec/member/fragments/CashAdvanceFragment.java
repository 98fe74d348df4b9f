/*
 * Drives a cash-advance request screen, from loading the member's eligibility data to opening the
 * order flow. For a logged-in user the loads are chained: loadICareMember, then
 * checkCashAdvanceAvailable, which stores the validation result and starts the product,
 * credit-summary and pending-order loads. A guest instead gets a default product straight away.
 * Two sliders pick an amount and a tenure, and showSelectedFlexibleCashAdvance prices that pick.
 * checkCustomer leaves its error keys on layoutParent's tag, and setSummaryData compares the pick
 * against the credit and due limits. The Continue button reads those results and opens
 * BeneficiaryInfoActivity or the term-loan dialog; request code 12 then leads to the order detail
 * screen.
 */
package vn.velvatec.member.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.ConsumerFinanceValidate;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.ICareMemberIdentifiers;
import vn.velvatec.core.models.b2b.KeyValue;
import vn.velvatec.core.models.b2b.Message;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.models.mifos.Client;
import vn.velvatec.core.models.mifos.InstallmentBody;
import vn.velvatec.core.models.mifos.PaymentSchedule;
import vn.velvatec.core.models.mifos.Period;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.CashAdvanceAdapter;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.FlexibleCashAdvanceProduct;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.BeneficiaryInfoActivity;
import vn.velvatec.member.ui.NewTermLoanActivity;
import vn.velvatec.member.ui.OrderDetailActivity;
import vn.velvatec.member.ui.TermAndConditionActivity;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.TextThumbSeekBar;

/**
 * Handles clicks on its own views through onClick, which compares the clicked view by identity.
 * Network callbacks write into the fields below, and later callbacks and click handlers read them,
 * so the order in which the loads finish decides what is shown.
 */
public class CashAdvanceFragment extends BaseFragment implements View.OnClickListener {

    private CardView layoutCreditInformation;
    private TextView tvInactive;
    private ProgressBar progressCredit, progressItem;
    private LinearLayout layoutCreditContent, layoutCreditLimitInformation, layoutDueLimitInformation;
    private TextView tvAvailableCreditTitle, tvAvailableCreditAmount, tvAvailableDueTitle, tvAvailableDueAmount;
    private RecyclerView recyclerView;
    private CircularProgressButton btnContinue;

    // Flexible cash advance
    private LinearLayout layoutChooseValue, layoutCashAdvanceProducts;
    private TextThumbSeekBar sbInstallment, sbTenure;
    private TextView tvMinAmount, tvMaxAmount, tvMinTenure, tvMaxTenure;
    private TextView tvCash, tvFee, tvInstallment;
    private ImageView btnInfo, ivLogo;
    private ImageView imgSupplierLogo;
    private View layoutProductInformation, layoutParent;
    private NestedScrollView nestedScrollView;
    private TextView tvUnavailableProduct;
    private LinearLayout layoutLearnMoreCashAdvance, layoutLearnMoreSupplier;

    private UserModel customer;
    private Client client;
    /**
     * These results of setSummaryData are read by isValidateFields; until setSummaryData sets them
     * they stay false.
     */
    private boolean isAvailableCreditLimit, isAvailableDueLimit;

    /**
     * Built in findViews and passed to the sign-in prompt that a guest sees after pressing
     * Continue.
     */
    private InformationDialog.InformationDialogListener needLoginListener;

    /**
     * The product picked in the grid adapter; used only when isFlexibleCashAdvance is false, or as
     * the funding-source source in onClick when non-null.
     */
    private Product cashAdvanceValue;
    /**
     * The first due date from the Mifos schedule preview; forwarded to the next screens in their
     * bundles.
     */
    private String paymentDate;
    /**
     * The server's eligibility result from checkCashAdvanceAvailable; it stays null on the guest
     * path, which is why guest code paths avoid reading it.
     */
    private ConsumerFinanceValidate validate;
    /**
     * -1 means the count has not loaded (or failed); checkRegistrationForm lets -1 pass, and the
     * count is sent to the next screen as is.
     */
    private int orderPendingCount = -1;
    private ICareMember iCareMember;
    private FlexibleCashAdvanceProduct product;
    /**
     * Picks the slider layout (true) or the product-grid layout (false) in findViews, and the
     * matching branch in setSummaryData and onClick.
     */
    private boolean isFlexibleCashAdvance = true;
    /**
     * When true, showCustomerB2BValidation opens the beneficiary screen itself after a successful
     * AppUtils.checkAddToOrder, instead of only storing the selection.
     */
    private boolean fromDashBoard = false;
    /**
     * Set true on the guest path before the sliders are built, so showSelectedFlexibleCashAdvance
     * skips checkCustomer and setSummaryData, which need validate and customer.
     */
    private boolean isNewIcm = false;
    /**
     * Set only when the current pick is selectable: fee is the per-period fee times the tenure,
     * principal is the chosen amount, and totalAmount is their sum.
     */
    private int fee, principal, totalAmount;
    /**
     * The chosen amount in currency units and the tenure in months; both start at the product's
     * minimums and change when a slider is released.
     */
    private int selectedAmount, selectedTenure;
    /**
     * Set by checkCustomer; true when its error list is empty. setSummaryData runs its limit
     * checks only when this is true, and isValidateFields lets Continue through on it.
     */
    private boolean isProductAvailableForCustomer = false;
    /**
     * Filled by actionLoadIcmIdentifiers; showErrorsMessage searches it for the bank whose name
     * matches the product's funding source.
     */
    private List<ICareMemberIdentifiers> identifiers;

    public static CashAdvanceFragment newInstance() {
        return new CashAdvanceFragment();
    }

    /**
     * When the base class already returns a view, that view is reused and nothing is inflated or
     * loaded again; otherwise the layout is inflated and one of the two load chains starts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_cash_advance, container, false);
            // A null user means a guest: the credit card is hidden and only the default product is
            // loaded.
            customer = MOVIMemberApp.getInstance().getCurrentUser();
            // Must run before either load starts, because every load callback writes into these
            // views.
            findViews();
            if (customer != null) {
                loadICareMember();
            } else {
                loadDataFromServer();
            }
        }
        return root;
    }

    /**
     * Writes nothing to the bundle, so the fragment keeps no saved state across recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }


    /**
     * Needs iCareMember to be set, so it runs only from loadICareMember's success callback. The
     * request runs on a new thread and its result is handled on the main thread, where views can
     * be touched.
     */
    private void checkCashAdvanceAvailable() {
        ApiService.getB2BApi()
                .validateConsumerFinance(iCareMember.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<ConsumerFinanceValidate>, ConsumerFinanceValidate>() {
                    @Override
                    public ConsumerFinanceValidate call(B2BResponse<ConsumerFinanceValidate> consumerFinanceValidateB2BResponse) {
                        return consumerFinanceValidateB2BResponse.getData();
                    }
                })
                .subscribe(new Action1<ConsumerFinanceValidate>() {
                    @Override
                    public void call(ConsumerFinanceValidate consumerFinanceValidate) {
                        // Must be stored before loadDataFromServer starts, because the slider
                        // setup reached from it calls checkCustomer, which reads validate.
                        validate = consumerFinanceValidate;
                        loadDataFromServer();
                        loadSummaryFromServer(customer.getClientId());
                        // The pending-order count only matters while the approval value isn't 2;
                        // checkRegistrationForm uses the same test to decide whether a pending
                        // order blocks a new one.
                        if (iCareMember.getICareFormApproved() != 2) {
                            loadOrderPendingCount();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Retry runs this request again and keeps the ICareMember already loaded.
                        showError(throwable.getMessage(), getContext().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkCashAdvanceAvailable();
                            }
                        });
                    }
                });
    }

    /**
     * First step of the member chain; its result goes into iCareMember and then
     * checkCashAdvanceAvailable runs.
     */
    private void loadICareMember() {
        showProgress();
        long organizationId = customer.getOrganizationId();
        ApiService.getB2BApi()
                .getICareMember(organizationId, customer.getId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<B2BResponse<ICareMember>, ICareMember>() {
                    @Override
                    public ICareMember call(B2BResponse<ICareMember> iCareMemberB2BResponse) {
                        return iCareMemberB2BResponse.getData();
                    }
                })
                .subscribe(new Action1<ICareMember>() {
                    @Override
                    public void call(ICareMember iCareMemberRes) {
                        iCareMember = iCareMemberRes;
                        checkCashAdvanceAvailable();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showError(throwable.getMessage(), getContext().getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadICareMember();
                            }
                        });
                    }
                });
    }

    /**
     * Stores the number of pending shop orders, plus one for an active pre-order note, in
     * orderPendingCount.
     */
    private void loadOrderPendingCount() {
        MagentoService.getInstance().countPendingOrder(customer.getId(), new Callback<Integer>() {
            @Override
            public void onSuccess(Integer result) {
                // A pre-order note with status 1 counts as one more pending order: 2 shop orders
                // plus such a note give orderPendingCount 3.
                if (iCareMember.getPreOrderNote() != null
                        && iCareMember.getPreOrderNote().getStatus() == 1) {
                    result = result + 1;
                }
                orderPendingCount = result;
            }

            // On failure the count stays at -1, which checkRegistrationForm treats as no block.
            @Override
            public void onFailed(Throwable e) {
            }
        });
    }

    /**
     * Fetches the flexible product. A guest gets the default product and the sliders are set up
     * here. A member's product goes through actionLoadIcmIdentifiers, which builds the sliders
     * once identifiers are known.
     */
    private void loadDataFromServer() {
        progressItem.setVisibility(View.VISIBLE);
        if (customer == null) {
            MagentoService.getInstance().getDefaultFlexibleCashAdvances(new Callback<FlexibleCashAdvanceProduct>() {
                @Override
                public void onSuccess(FlexibleCashAdvanceProduct result) {
                    product = result;
                    showContent();
                    progressItem.setVisibility(View.GONE);
                    // Must be true before setupFlexibleCashAdvanceData runs, since that method
                    // calls showSelectedFlexibleCashAdvance, which reads this flag.
                    isNewIcm = true;
                    setupFlexibleCashAdvanceData(product);
                    // "ivb" gets its own logo. Any other source, "hds" included, gets the wide
                    // logo, and the view is widened to 4.5 times its layout height: a 40-pixel
                    // height gives a 180-pixel width.
                    switch (result.getCaFundingSource()) {
                        case "ivb":
                            imgSupplierLogo.setImageResource(R.drawable.ic_logo_ivb);
                            break;
                        case "hds":
                        default:
                            imgSupplierLogo.setImageResource(R.drawable.ic_hds_logo);
                            imgSupplierLogo.getLayoutParams().width = (int) (imgSupplierLogo.getLayoutParams().height * 4.5);
                            imgSupplierLogo.requestLayout();
                            break;
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    showError(e.getMessage(), getContext().getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadDataFromServer();
                        }
                    });
                }
            });
        } else {
            // Member path, reached after validate is stored; uses the member-specific product
            // call.
            MagentoService.getInstance().getFlexibleCashAdvances(new Callback<FlexibleCashAdvanceProduct>() {
                @Override
                public void onSuccess(FlexibleCashAdvanceProduct result) {
                    product = result;
                    showContent();
                    progressItem.setVisibility(View.GONE);
                    // A null product list tells actionLoadIcmIdentifiers to build the sliders
                    // rather than the grid, in both its success and error callbacks.
                    actionLoadIcmIdentifiers(iCareMember, null, product);
                    if (customer == null) {
                        isNewIcm = true;
                        setupFlexibleCashAdvanceData(product);
                    }
                    switch (result.getCaFundingSource()) {
                        case "ivb":
                            imgSupplierLogo.setImageResource(R.drawable.ic_logo_ivb);
                            break;
                        case "hds":
                        default:
                            imgSupplierLogo.setImageResource(R.drawable.ic_hds_logo);
                            imgSupplierLogo.getLayoutParams().width = (int) (imgSupplierLogo.getLayoutParams().height * 4.5);
                            imgSupplierLogo.requestLayout();
                            break;
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    showError(e.getMessage(), getContext().getString(R.string.retry), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadDataFromServer();
                        }
                    });
                }
            });
        }
    }

    /**
     * Fills the grid for the non-flexible layout. Guests get a filtered list and an adapter that
     * only records the pick; members get the identifiers, and each pick refreshes the limit
     * summary.
     */
    private void setData(List<Product> data, List<ICareMemberIdentifiers> identifiers) {
        // Drops every product whose funding source equals "ocb", ignoring case. The i-- after a
        // removal re-checks the element that shifted into index i, so in [ocb, ocb, x] both "ocb"
        // entries go.
        if (customer == null) {
            if (data.size() > 0)
                for (int i = 0; i < data.size(); i++) {
                    if (data.get(i).getFundingSource().equalsIgnoreCase("ocb")) {
                        data.remove(i);
                        i--;
                    }
                }
            // This adapter takes the extra true argument and is told to lay out its own grid;
            // picks are only stored, because guests have no limits to compare.
            CashAdvanceAdapter adt = new CashAdvanceAdapter(getContext(), data, validate, true, iCareMember);
            recyclerView.setAdapter(adt);
            adt.setupGridLayout(recyclerView);
            adt.setOnCashAdvanceItemSelectedListener(new CashAdvanceAdapter.OnCashAdvanceItemSelectedListener() {
                @Override
                public void onCashAdvanceItemSelected(Product value) {
                    cashAdvanceValue = value;
                }
            });
        } else {
            // Member picks call setSummaryData so the limit labels follow the selected product.
            CashAdvanceAdapter adapter = new CashAdvanceAdapter(getContext(), data, validate, iCareMember, identifiers);
            adapter.setOnCashAdvanceItemSelectedListener(new CashAdvanceAdapter.OnCashAdvanceItemSelectedListener() {
                @Override
                public void onCashAdvanceItemSelected(Product value) {
                    cashAdvanceValue = value;
                    setSummaryData();
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    ////////////////////
    // get data summary
    private void loadSummaryFromServer(final long clientId) {
        // Shows the spinner and hides the credit figures until both the client detail and the
        // schedule preview have finished.
        progressCredit.setVisibility(View.VISIBLE);
        layoutCreditContent.setVisibility(View.GONE);
        ApiService.getMifosApi().getClientDetail(clientId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Client>() {
                    @Override
                    public void call(Client client) {
                        // The client is kept for setSummaryData, which reads its installment
                        // totals; the schedule preview then sets paymentDate before the figures
                        // are shown.
                        CashAdvanceFragment.this.client = client;
                        calcLoanSchedule(clientId);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed client load sets client to null, so setSummaryData counts used
                        // credit and due as 0.
                        progressCredit.setVisibility(View.GONE);
                        layoutCreditContent.setVisibility(View.VISIBLE);
                        client = null;
                        setSummaryData();
                    }
                });
    }

    /**
     * Asks Mifos for a schedule preview with a fixed InstallmentBody; only the first due date is
     * taken from the result.
     */
    private void calcLoanSchedule(long clientId) {
        ApiService.getMifosApi().calculateLoanSchedule(new InstallmentBody(clientId, 10000, 1))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PaymentSchedule>() {
                    @Override
                    public void call(PaymentSchedule paymentSchedule) {
                        List<Period> periods = paymentSchedule.getPeriods();
                        // Periods numbered 0 or below are skipped, and the loop stops at the first
                        // real period. If there is none, paymentDate keeps its old value.
                        for (Period period : periods) {
                            if (period.getPeriod() > 0) {
                                paymentDate = period.getDueDateString();
                                break;
                            }
                        }
                        progressCredit.setVisibility(View.GONE);
                        layoutCreditContent.setVisibility(View.VISIBLE);
                        setSummaryData();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed preview still reveals the figures and refreshes them, just
                        // without a payment date.
                        progressCredit.setVisibility(View.GONE);
                        layoutCreditContent.setVisibility(View.VISIBLE);
                        setSummaryData();
                    }
                });
    }

    /**
     * Needs a non-null customer, so it is not reached on the guest path. Available amount is limit
     * minus used amount, and a limit of 0 shows 0: a credit limit of 5,000,000 with 1,200,000 used
     * shows 3,800,000.
     */
    private void setSummaryData() {
        double totalCreditAmount = client == null ? 0 : client.getInstallment().getTotalUsingCreditAmount();
        double totalDueAmount = client == null ? 0 : client.getInstallment().getTotalUsingDueAmount();
        double availableCreditAmount = customer.getCreditLimit() == 0 ? 0 : (customer.getCreditLimit() - totalCreditAmount);
        double availableDueAmount = customer.getDueLimit() == 0 ? 0 : (customer.getDueLimit() - totalDueAmount);

        int alertColor = getContext().getResources().getColor(R.color.colorPrimary);
        int normalColor = getContext().getResources().getColor(R.color.colorBlackBlue);

        // Titles and colours are reset first so an earlier "not enough" alert does not remain when
        // the checks below are skipped or pass.
        tvAvailableCreditTitle.setText(R.string.available_credit_limit);
        tvAvailableCreditAmount.setTextColor(normalColor);
        tvAvailableCreditAmount.setText(AppUtils.formatCurrency(availableCreditAmount, getContext()));

        tvAvailableDueTitle.setText(R.string.available_due_limit);
        tvAvailableDueAmount.setTextColor(normalColor);
        tvAvailableDueAmount.setText(AppUtils.formatCurrency(availableDueAmount, getContext()));

        if (isFlexibleCashAdvance) {
            // Skipped when checkCustomer rejected the pick, which leaves both availability flags
            // at their last values.
            if (isProductAvailableForCustomer) {
                // The credit check compares the principal alone, without fees.
                isAvailableCreditLimit =  availableCreditAmount >= principal;
                if (!isAvailableCreditLimit) {
                    tvAvailableCreditTitle.setText(R.string.not_enough_credit_limit);
                    tvAvailableCreditAmount.setTextColor(alertColor);
                } else {
                    tvAvailableCreditTitle.setText(R.string.available_credit_limit);
                    tvAvailableCreditAmount.setTextColor(normalColor);
                }
                // The due limit is taken per month, so it is multiplied by the tenure: 1,000,000
                // due over 3 months covers a total of 2,500,000, while over 2 months it does not.
                isAvailableDueLimit = availableDueAmount * selectedTenure >= totalAmount;
                if (!isAvailableDueLimit) {
                    tvAvailableDueTitle.setText(R.string.not_enough_due_limit);
                    tvAvailableDueAmount.setTextColor(alertColor);
                } else {
                    tvAvailableDueTitle.setText(R.string.available_due_limit);
                    tvAvailableDueAmount.setTextColor(normalColor);
                }
            }
        } else {
            // Grid mode: the product's total value is compared with both limits; with no
            // installments listed the due limit is taken for one month.
            if (cashAdvanceValue != null) {
                double usingAmount = cashAdvanceValue.getTotalValue();
                isAvailableCreditLimit = availableCreditAmount >= usingAmount;
                if (!isAvailableCreditLimit) {
                    tvAvailableCreditTitle.setText(R.string.not_enough_credit_limit);
                    tvAvailableCreditAmount.setTextColor(alertColor);
                } else {
                    tvAvailableCreditTitle.setText(R.string.available_credit_limit);
                    tvAvailableCreditAmount.setTextColor(normalColor);
                }

                int month = 1;
                if (Utils.isNotEmpty(cashAdvanceValue.getInstallments())) {
                    month = cashAdvanceValue.getInstallments().get(0).getMonth();
                }
                isAvailableDueLimit = availableDueAmount * month >= usingAmount;
                if (!isAvailableDueLimit) {
                    tvAvailableDueTitle.setText(R.string.not_enough_due_limit);
                    tvAvailableDueAmount.setTextColor(alertColor);
                } else {
                    tvAvailableDueTitle.setText(R.string.available_due_limit);
                    tvAvailableDueAmount.setTextColor(normalColor);
                }
            }
        }
    }

    /**
     * Returns true only when there are no errors and the pick is usable: for a guest (isNewIcm) or
     * an available member product. Error messages are shown in one dialog, and the no-error case
     * still calls showCustomerB2BValidation, which shows either its errors or the pre-order note.
     */
    private boolean isValidateFields() {
        ArrayList<String> errors = new ArrayList<>();
        // Guests skip the limit checks because they have no limits loaded.
        if (customer != null) {
            if (!isAvailableCreditLimit) {
                errors.add(getString(R.string.not_enough_credit_limit));
            }
            if (!isAvailableDueLimit) {
                errors.add(getString(R.string.not_enough_due_limit));
            }
        }
        // The unavailable label is made visible by showSelectedFlexibleCashAdvance, so its
        // visibility works as the flag for a rejected amount–tenure pair.
        if (tvUnavailableProduct.getVisibility() == View.VISIBLE) {
            errors.add(getString(R.string.unavailable_option));
        }
        if (errors.size() > 0) {
            // The dialog is attached to the app's current activity rather than this fragment's
            // host.
            BaseActivity context = MOVIMemberApp.getInstance().getCurrentActivity();
            InformationDialog dialog = InformationDialog.newInstance(getContext(),
                    getString(R.string.error), errors, 1);
            dialog.show(context.getSupportFragmentManager(), "dialog");
            return false;
        } else if (isNewIcm || isProductAvailableForCustomer) {
            showCustomerB2BValidation();
            return true;
        }
        // No errors, but the member's product failed checkCustomer: its details are shown and
        // Continue stops.
        showCustomerB2BValidation();
        return false;
    }

    /**
     * Binds every view used by the other methods and registers this fragment as click listener. It
     * must run after the layout is inflated and before any load callback touches a view.
     */
    private void findViews() {
        layoutCreditInformation = findViewById(R.id.layout_credit_information);
        // Guests see no credit or due figures.
        if (customer == null) {
            layoutCreditInformation.setVisibility(View.GONE);
        }
        tvInactive = findViewById(R.id.tv_inactive);
        progressCredit = findViewById(R.id.progress_credit);
        progressItem = findViewById(R.id.progress_item);
        layoutCreditContent = findViewById(R.id.layout_credit_content);
        layoutCreditLimitInformation = findViewById(R.id.layout_credit_limit_information);
        layoutDueLimitInformation = findViewById(R.id.layout_due_limit_information);
        tvAvailableCreditTitle = findViewById(R.id.tv_available_credit_title);
        tvAvailableCreditAmount = findViewById(R.id.tv_available_credit_amount);
        tvAvailableDueTitle = findViewById(R.id.tv_available_due_title);
        tvAvailableDueAmount = findViewById(R.id.tv_available_due_amount);
        recyclerView = findViewById(R.id.recycler_view);
        btnContinue = findViewById(R.id.btn_continue);

        layoutCreditLimitInformation.setOnClickListener(this);
        layoutDueLimitInformation.setOnClickListener(this);

        // ------ Flexible cash advance
        layoutChooseValue = findViewById(R.id.layout_choose_value);
        layoutCashAdvanceProducts = findViewById(R.id.layout_error_2);
        sbInstallment = findViewById(R.id.sb_amount);
        sbTenure = findViewById(R.id.sb_tenure);
        tvMinAmount = findViewById(R.id.tv_min_amount);
        tvMaxAmount = findViewById(R.id.tv_max_amount);
        tvMinTenure = findViewById(R.id.tv_min_tenure);
        tvMaxTenure = findViewById(R.id.tv_max_tenure);
        tvCash = findViewById(R.id.tv_cash);
        tvFee = findViewById(R.id.tv_fee);
        btnInfo = findViewById(R.id.btn_info);
        tvInstallment = findViewById(R.id.tv_installment);
        layoutProductInformation = findViewById(R.id.layout_product_information);
        layoutParent = findViewById(R.id.layout_parent);
        ivLogo = findViewById(R.id.imv_ca_fund);
        imgSupplierLogo = findViewById(R.id.img_supplier_logo);
        tvUnavailableProduct = findViewById(R.id.tv_unavailable_product);
        nestedScrollView = findViewById(R.id.layout_scrollview);
        layoutLearnMoreCashAdvance = findViewById(R.id.layout_learn_more_cash_advance);
        layoutLearnMoreSupplier = findViewById(R.id.layout_learn_more_supplier);

        btnContinue.setOnClickListener(this);
        // The slider section and the product grid are shown one at a time; the product-info card
        // is clickable only in slider mode, and the grid layout manager is set only in grid mode.
        if (isFlexibleCashAdvance) {
            layoutCashAdvanceProducts.setVisibility(View.VISIBLE);
            layoutChooseValue.setVisibility(View.GONE);
            layoutProductInformation.setOnClickListener(this);
        } else {
            layoutCashAdvanceProducts.setVisibility(View.GONE);
            layoutChooseValue.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        }
        layoutLearnMoreCashAdvance.setOnClickListener(this);
        layoutLearnMoreSupplier.setOnClickListener(this);

        // Pressing sign-in finishes the host with RESULT_OK, or the app's current activity when
        // the fragment is detached; cancel does nothing.
        needLoginListener = new InformationDialog.InformationDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                if (getActivity() != null) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    MOVIMemberApp.getInstance().getCurrentActivity().finish();
                }
            }

            @Override
            public void onNegativeButtonClick() {

            }
        };
    }


    /**
     * Each slider runs from 0 to a step count, and a position maps to min + position × step. With
     * amounts 1,000,000 to 10,000,000 in steps of 500,000 there are 18 steps, and position 4 means
     * 3,000,000. The division drops any remainder, and a step of 0 throws ArithmeticException.
     */
    private void setupFlexibleCashAdvanceData(FlexibleCashAdvanceProduct product) {
        int amountSteps = (product.getMaxAmount() - product.getMinAmount()) / product.getAmountStep();
        int tenureSteps = (product.getMaxTenor() - product.getMinTenor()) / product.getTenorStep();

        tvMinAmount.setText(AppUtils.formatCurrency(product.getMinAmount(), getContext()));
        tvMaxAmount.setText(AppUtils.formatCurrency(product.getMaxAmount(), getContext()));
        tvMinTenure.setText(getResources().getQuantityString(R.plurals.tenure_month, product.getMinTenor(), product.getMinTenor()));
        tvMaxTenure.setText(getResources().getQuantityString(R.plurals.tenure_month, product.getMaxTenor(), product.getMaxTenor()));

        // The first pick is the product minimum; it is priced at once so the card is filled before
        // any slider is moved.
        selectedAmount = product.getMinAmount();
        selectedTenure = product.getMinTenor();
        showSelectedFlexibleCashAdvance(product, selectedAmount, selectedTenure);

        sbInstallment.setThumbTextColor(getContext().getResources().getColor(R.color.colorAccent));
        sbInstallment.setMax(amountSteps);
        sbInstallment.setThumbText(AppUtils.formatCurrency(product.getMinAmount(), getContext()));
        sbInstallment.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging only the thumb label changes; the selection is committed in
                // onStopTrackingTouch.
                sbInstallment.setThumbText(AppUtils.formatCurrency(product.getMinAmount() + seekBar.getProgress() * product.getAmountStep(), getContext()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Posted so the scroll runs after the pending layout pass, bringing the price card
                // into view.
                nestedScrollView.post(() -> nestedScrollView.fullScroll(View.FOCUS_DOWN));
                selectedAmount = product.getMinAmount() + seekBar.getProgress() * product.getAmountStep();
                Handler handler = new Handler();
                // The Handler is created on the UI thread, where listener callbacks arrive, so the
                // repricing runs there 100 ms after release.
                handler.postDelayed(this::doShowSelectedFlexibleCashAdvance, 100);
            }

            private void doShowSelectedFlexibleCashAdvance() {
                showSelectedFlexibleCashAdvance(product, selectedAmount, selectedTenure);
            }
        });

        sbTenure.setThumbTextColor(getContext().getResources().getColor(R.color.colorBlackBlue));
        sbTenure.setMax(tenureSteps);
        sbTenure.setThumbText(getResources().getQuantityString(R.plurals.tenure_month, product.getMinTenor(), product.getMinTenor()));
        sbTenure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The month count is passed twice: once to pick the plural form and once as the
                // formatted value.
                sbTenure.setThumbText(getResources().getQuantityString(R.plurals.tenure_month,
                        product.getMinTenor() + seekBar.getProgress() * product.getTenorStep(),
                        product.getMinTenor() + seekBar.getProgress() * product.getTenorStep()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                nestedScrollView.post(() -> nestedScrollView.fullScroll(View.FOCUS_DOWN));
                selectedTenure = product.getMinTenor() + seekBar.getProgress() * product.getTenorStep();
                Handler handler = new Handler();
                handler.postDelayed(this::doShowSelectedFlexibleCashAdvance, 100);
            }

            private void doShowSelectedFlexibleCashAdvance() {
                showSelectedFlexibleCashAdvance(product, selectedAmount, selectedTenure);
            }
        });
    }

    /**
     * Prices one amount–tenure pair and shows or hides the card. The rates list is indexed by
     * tenure − 1, so a tenure beyond its size gets emi −1 and is marked unavailable. Cash is the
     * amount and installment is the number of months.
     */
    private void showSelectedFlexibleCashAdvance(FlexibleCashAdvanceProduct product, int cash, int installment) {
        int fee;
        int principalCharge;
        int emi;
        if (installment <= product.getRates().size()) {
            // The per-month fee is rate × cash / 100, rounded to the nearest 1,000: rate 1.5 on
            // 10,000,000 gives 150,000.
            fee = Math.round((product.getRates().get(installment - 1) * cash) / 100000) * 1000;
            // The principal per month is rounded to the nearest 1,000: 10,000,000 over 3 months is
            // 3,333,333.3, which becomes 3,333,000, so the EMI is 3,483,000 with the fee above.
            principalCharge = Math.round((float) cash / (installment * 1000)) * 1000;
            emi = principalCharge + fee;
        } else {
            fee = 0;
            principalCharge = 0;
            emi = -1;
        }

        // Kiểm tra kỳ hạn 1 tháng mà số tiền vượt mức cho phép => không cho phép chọn
        // Kiểm tra nếu tiền gốc mỗi kỳ quá nhỏ không cho chọn
        // Kiểm tra block list

        boolean isBlocList = false;

        // Blocks a pick only when both the amount and the tenure equal one block-list entry.
        if (product.getBlockList() != null && product.getBlockList().size() > 0) {
            for (int i = 0; i < product.getBlockList().size(); i++) {
                if (cash == product.getBlockList().get(i).getAmount() && installment == product.getBlockList().get(i).getInstallment()) {
                    isBlocList = true;
                    break;
                }
            }
        }

        // A rejected pick hides the card and shows the unavailable label; fee, principal and
        // totalAmount keep the values of the last accepted pick.
        if ((installment == 1 && cash > product.getMaxAmountAllowedOneTenor()) || (principalCharge < product.getMinPrincipalTenor()) || emi < 0 || isBlocList) {
            layoutProductInformation.setVisibility(View.GONE);
            tvUnavailableProduct.setVisibility(View.VISIBLE);
        } else {
            // The whole fee is the monthly fee times the months: 150,000 × 3 = 450,000, making
            // totalAmount 10,450,000 for 10,000,000.
            this.fee = fee * installment;
            this.principal = cash;
            this.totalAmount = this.fee + cash;
            layoutProductInformation.setVisibility(View.VISIBLE);
            tvUnavailableProduct.setVisibility(View.GONE);

            tvCash.setText(AppUtils.formatCurrency(cash, getContext()));
            tvFee.setText(getContext().getString(R.string.new_format_cash_advance_emi, AppUtils.formatCurrency(emi, getContext())));
            tvInstallment.setText(getResources().getQuantityString(R.plurals.tenure_month, installment, installment));

            // Same source-to-logo rule as the supplier logo, without the width change.
            switch (product.getCaFundingSource()) {
                case "ivb":
                    ivLogo.setImageResource(R.drawable.ic_logo_ivb);
                    break;
                case "hds":
                default:
                    ivLogo.setImageResource(R.drawable.ic_hds_logo);
                    break;
            }
        }
        // Runs after both outcomes so the tag on layoutParent always matches the current pick; the
        // summary is refreshed only for members.
        checkCustomer(product);
        if (!isNewIcm) {
            setSummaryData();
        }
    }

    /**
     * Members only. It decides whether the current selection can be ordered and stores the error
     * keys on layoutParent's tag. The tag is null when the vendor allows pre-order, and an empty
     * list means selectable.
     */
    private void checkCustomer(FlexibleCashAdvanceProduct product) {
        // Guests are skipped because validate is only loaded for members.
        if (!isNewIcm) {
            Message message = validate.getCashAdvance();
            List<String> errors = checkValidateProduct(product, message);
            // A null message yields an empty vendor list, so the limit checks below are skipped.
            List<Message> fundingVendors = message != null ? message.getFundingVendor() : new ArrayList<>();
            boolean isPreOrder = errors == null;
            if (errors == null) errors = new ArrayList<>();
            // Pre-order picks skip the limit checks; so does an empty vendor list.
            if (!isPreOrder && Utils.isNotEmpty(fundingVendors)) {
                List<KeyValue> fundingLimit = new ArrayList<>();
                double creditLimit = 0;
                boolean isPayDayLoanValid = true;

                // The first vendor whose source matches the product's, ignoring case, supplies the
                // limit data and the payday flag; with no match the limit stays 0.
                for (int index = 0; index < fundingVendors.size(); index++) {
                    if (fundingVendors.get(index).getFundingSource().equalsIgnoreCase(product.getCaFundingSource())) {
                        fundingLimit = fundingVendors.get(index).getFundingExtraDataKeyValue();
                        isPayDayLoanValid = fundingVendors.get(index).isPayDayLoanValid();
                        break;
                    }
                }
                if (Utils.isNotEmpty(fundingLimit)) {
                    for (int i = 0; i < fundingLimit.size(); i++) {
                        // Reads the "creditLimit" entry; an empty value counts as 0. There is no
                        // break, so the last matching key wins.
                        if (fundingLimit.get(i).getKey().equalsIgnoreCase("creditLimit")) {
                            creditLimit = Utils.isNotEmpty(fundingLimit.get(i).getValue()) ? Double.parseDouble(fundingLimit.get(i).getValue()) : 0;
                        }
                    }
                }

                // The vendor limit must cover the total with fees: a limit of 8,000,000 rejects a
                // total of 10,450,000.
                if (creditLimit < totalAmount) {
                    errors.add(getContext().getString(R.string.insufficient_credit_limit, AppUtils.formatCurrency(creditLimit, getContext())));
                }
                // A one-month tenure is refused when the vendor's payday flag is false.
                if (selectedTenure == 1 && (!isPayDayLoanValid))
                    errors.add(getContext().getString(R.string.reject_exceed_transaction));
            }
            if (Utils.isEmpty(errors)) {
                isProductAvailableForCustomer = true;
                // The card background shows whether the pick is selectable.
                layoutParent.setBackgroundResource(R.drawable.bg_input);
            } else {
                isProductAvailableForCustomer = false;
                layoutParent.setBackgroundResource(R.drawable.bg_input_disable);

            }
            // A null tag means pre-order, and showCustomerB2BValidation tells it apart from an
            // empty list.
            layoutParent.setTag(isPreOrder ? null : errors);
        }
    }

    /**
     * Shows a non-cancelable dialog listing the errors, each run through getStringByKey. When an
     * identifier's bank matches the funding source, the dialog also shows its state and modified
     * date; with several matches the last one wins.
     */
    private void showErrorsMessage(List<String> errors, FlexibleCashAdvanceProduct product) {
        String fundingSource = product.getCaFundingSource();
        String bankState = "", bankDate = "";
        if (Utils.isNotEmpty(fundingSource) && Utils.isNotEmpty(identifiers)) {
            for (int index = 0; index < identifiers.size(); index++) {
                if (identifiers.get(index).getBank().equalsIgnoreCase(fundingSource)) {
                    bankState = identifiers.get(index).getState();
                    bankDate = Utils.formatDate(identifiers.get(index).getModifiedAt().getTime());
                }
            }
        }
        final AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View customTitleView = inflater.inflate(R.layout.dialog_validate_cash_advance, null);
        TextView tvCustomTitle = customTitleView.findViewById(R.id.title);
        tvCustomTitle.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_alertdialog_with_corner_title_blue));
        dialog.setCustomTitle(customTitleView);
        dialog.setCancelable(false);

        LinearLayout layoutBankStatus = customTitleView.findViewById(R.id.layout_bank_status);
        TextView tvBankState = customTitleView.findViewById(R.id.bank_state);
        TextView tvBankDate = customTitleView.findViewById(R.id.bank_date);

        // The bank-status row stays hidden unless a matching identifier has a non-empty state.
        if (Utils.isNotEmpty(bankState)) {
            layoutBankStatus.setVisibility(View.VISIBLE);
            tvBankState.setText(MOVIMemberApp.getInstance().getStringByKey(bankState));
            tvBankDate.setText(Utils.isNotEmpty(bankDate) ? bankDate : "");
        }

        final String[] items = new String[errors.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = MOVIMemberApp.getInstance().getStringByKey(errors.get(i));
        }
        dialog.setItems(items, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AppUtils.createAlertDialogWithSize(dialog, 1.0, 0.75);
    }


    /**
     * Collects error keys in a HashSet, so duplicates shared by the section and the vendor appear
     * once, and the list order is not fixed. Returns null only when the vendor allows pre-order. A
     * missing vendor adds "not_exist_funding_vendor" to the section's errors.
     */
    private List<String> checkValidateProduct(FlexibleCashAdvanceProduct product, Message funding) {
        Set<String> messages = new HashSet<>();
        Message validate = funding.getFundingVendor(product.getCaFundingSource());
        if (validate == null) {
            messages.addAll(funding.getErrors());
            messages.add("not_exist_funding_vendor");
        } else {
            if (validate.isAllowedPreOrder()) {
                return null;
            } else {
                messages.addAll(funding.getErrors());
                messages.addAll(validate.getErrors());
            }
        }
        return new ArrayList<>(messages);
    }

    /**
     * Dispatches clicks on the Continue button, the product card, the two limit-info rows and the
     * two learn-more rows.
     */
    @Override
    public void onClick(View v) {

        if (v == btnContinue) {
            if (customer != null) {
                // The && stops after isValidateFields fails, so checkRegistrationForm and its
                // dialog run only for a valid pick.
                if (isValidateFields() && checkRegistrationForm()) {
                    // The grid pick decides the funding source when there is one; otherwise the
                    // flexible product does.
                    String fundingSource = cashAdvanceValue != null ? cashAdvanceValue.getFundingSource() : product.getCaFundingSource();
                    // An "ocb" source goes to the term-loan agreement dialog instead of the
                    // beneficiary screen.
                    if (fundingSource.equalsIgnoreCase("ocb")) {
                        showDialogCreateTermLoan();
                    } else {
                        // The vendor message is taken from the cash-advance or cash-loan section,
                        // and that section's allowedInsurance is copied onto it; this changes the
                        // object held inside validate itself.
                        Message validate;
                        if (isFlexibleCashAdvance) {
                            validate = this.validate.getCashAdvance().getFundingVendor(product.getCaFundingSource());
                            validate.setAllowedInsurance(this.validate.getCashAdvance().getAllowedInsurance());
                        } else {
                            if (cashAdvanceValue.isTermLoan()) {
                                validate = this.validate.getCashLoan().getFundingVendor(cashAdvanceValue.getFundingSource());
                                validate.setAllowedInsurance(this.validate.getCashLoan().getAllowedInsurance());
                            } else {
                                validate = this.validate.getCashAdvance().getFundingVendor(cashAdvanceValue.getFundingSource());
                                validate.setAllowedInsurance(this.validate.getCashAdvance().getAllowedInsurance());
                            }
                        }
                        // These keys are read by BeneficiaryInfoActivity; request code 12 is what
                        // onActivityResult waits for.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("IsFlexibleCashAdvance", isFlexibleCashAdvance);
                        if (isFlexibleCashAdvance) {
                            bundle.putSerializable("FlexibleCashAdvanceValue", product);
                        } else {
                            bundle.putSerializable("CashAdvanceValue", cashAdvanceValue);
                        }
                        bundle.putSerializable("ICareMember", iCareMember);
                        bundle.putInt("PendingOrderCount", orderPendingCount);
                        bundle.putString("PaymentDate", paymentDate);
                        bundle.putSerializable("Validate", validate);
                        MOVIMemberApp.getInstance().startActivityForResult(BeneficiaryInfoActivity.class, bundle, 12);
                    }
                }
            } else {
                BaseActivity context = MOVIMemberApp.getInstance().getCurrentActivity();
                InformationDialog dialog = InformationDialog.newInstance(getContext(),
                        getContext().getString(R.string.notifications),
                        getContext().getString(R.string.error_sign_in_sign_up_fist),
                        getContext().getString(R.string.sign_in_sign_up),
                        getContext().getString(R.string.cancel),
                        needLoginListener, 2);
                dialog.show(context.getSupportFragmentManager(), "dialog");
            }
        } else if (v == layoutProductInformation) {
            // Tapping the price card shows its errors, or stores the pick and shows the pre-order
            // note.
            showCustomerB2BValidation();
        } else if (v == layoutCreditLimitInformation) {
            BaseActivity context = MOVIMemberApp.getInstance().getCurrentActivity();
            InformationDialog dialog = InformationDialog.newInstance(getContext(),
                    getString(R.string.information),
                    getString(R.string.credit_limit_information), 0);
            dialog.show(context.getSupportFragmentManager(), "dialog");

        } else if (v == layoutDueLimitInformation) {
            BaseActivity context = MOVIMemberApp.getInstance().getCurrentActivity();
            InformationDialog dialog = InformationDialog.newInstance(getContext(),
                    getString(R.string.information),
                    getString(R.string.due_limit_information), 0);
            dialog.show(context.getSupportFragmentManager(), "dialog");

        } else if (v == layoutLearnMoreCashAdvance) {
            // Both learn-more rows open TermAndConditionActivity, differing only in the SKU string
            // passed.
            Bundle bundle = new Bundle();
            bundle.putSerializable("ECommerceSKU", "cash_advance_product_information_ecommerce");
            MOVIMemberApp.getInstance().startActivity(TermAndConditionActivity.class, bundle);

        } else if (v == layoutLearnMoreSupplier) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ECommerceSKU", "supplier_information_ecommerce");
            MOVIMemberApp.getInstance().startActivity(TermAndConditionActivity.class, bundle);
        }
    }

    /**
     * Reads the list that checkCustomer stored on layoutParent. Null or empty means selectable,
     * and the pick is written into product before any later screen reads it. A non-empty list
     * opens the error dialog.
     */
    private void showCustomerB2BValidation() {
        List<String> errors = (List<String>) layoutParent.getTag();
        if (!fromDashBoard) {
            if (Utils.isEmpty(errors)) {
                product.setSelectedAmount(selectedAmount);
                product.setSelectedTenure(selectedTenure);
                product.setFee(this.fee);
                if (!isNewIcm) {
                    setSummaryData();
                }
                // A null tag, unlike an empty list, marks a pre-order, which members are told
                // about in a message.
                if (errors == null) {
                    if (!isNewIcm) {
                        MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.message_cash_advance_pre_order));
                    }
                }
            } else {
                showErrorsMessage(errors, product);
            }
        } else {
            // Dashboard flow: after the pick is stored it goes straight to the beneficiary screen
            // once AppUtils.checkAddToOrder succeeds, using the app-wide pending count instead of
            // orderPendingCount.
            if (Utils.isEmpty(errors)) {
                product.setSelectedAmount(selectedAmount);
                product.setSelectedTenure(selectedTenure);
                product.setFee(this.fee);
                final int orderPendingCount = MOVIMemberApp.getInstance().getPendingOrderCount();
                AppUtils.checkAddToOrder(new Product(), new Callback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        Message validate = CashAdvanceFragment.this.validate.getCashAdvance().getFundingVendor(product.getCaFundingSource());
                        validate.setAllowedInsurance(CashAdvanceFragment.this.validate.getCashAdvance().getAllowedInsurance());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("IsFlexibleCashAdvance", isFlexibleCashAdvance);
                        bundle.putSerializable("FlexibleCashAdvanceValue", product);
                        bundle.putSerializable("ICareMember", iCareMember);
                        bundle.putInt("PendingOrderCount", orderPendingCount);
                        bundle.putString("PaymentDate", paymentDate);
                        bundle.putSerializable("Validate", validate);
                        MOVIMemberApp.getInstance().startActivityForResult(BeneficiaryInfoActivity.class, bundle, 12);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // A failed check shows a message formatted with the support phone number.
                        MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_organization_disable, MOVIMemberApp.getInstance().getCSPhoneNumber()));
                    }
                });
            } else {
                showErrorsMessage(errors, product);
            }
        }
    }

    /**
     * Returns silently when the cash-loan section has no "ocb" vendor. Otherwise it shows an
     * agreement dialog whose positive button opens NewTermLoanActivity with request code 12.
     */
    private void showDialogCreateTermLoan() {
        final Message validate = this.validate.getCashLoan().getFundingVendor("ocb");
        if (validate == null) {
            return;
        }

        Calendar from = Utils.getCalendar(validate.getDisbursementsFrom());
        Calendar to = Utils.getCalendar(validate.getDisbursementsTo());

        String dateDisbursements = null;
        // The disbursement range is added only when both dates parse; otherwise an empty string
        // fills the message slot.
        if (from != null && to != null) {
            dateDisbursements = String.format("<p><font size='6'><b>%s: %s - %s</b></font></p>",
                    getContext().getString(R.string.estimated_disbursement_date),
                    Utils.formatDate(from.getTimeInMillis()),
                    Utils.formatDate(to.getTimeInMillis()));
        }

        String message = getContext().getString(R.string.term_loan_agreement_message, dateDisbursements != null ? dateDisbursements : "");

        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(getContext())
                .setTitle(R.string.term_loan_agreement)
                .setMessage(Html.fromHtml(message))
                .setNegativeButton(R.string.no_come_back_later, null)
                .setPositiveButton(R.string.yes_apply_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("CashAdvanceValue", cashAdvanceValue);
                        bundle.putSerializable("FlexibleCashAdvanceValue", product);
                        bundle.putSerializable("ICareMember", iCareMember);
                        bundle.putInt("PendingOrderCount", orderPendingCount);
                        bundle.putString("PaymentDate", paymentDate);
                        // The vendor message goes under "Data" here, not "Validate" as in the
                        // beneficiary bundles.
                        bundle.putSerializable("Data", validate);
                        MOVIMemberApp.getInstance().startActivityForResult(NewTermLoanActivity.class,
                                bundle, 12);
                    }
                }).create();

        final float buttonTextSize = 12;
        // Button sizes are set in onShow because the dialog's buttons are created only as it is
        // shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button btPositive = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                btPositive.setTextSize(buttonTextSize);
                Button btNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                btNegative.setTextSize(buttonTextSize);
            }
        });
        alertDialog.show();
    }

    /**
     * Blocks a new order when the form approval isn't 2 and at least one order is pending. A count
     * of -1 (not loaded or failed) lets the order through.
     */
    private boolean checkRegistrationForm() {
        if (iCareMember != null
                && iCareMember.getICareFormApproved() != 2
                && orderPendingCount != -1
                && orderPendingCount > 0) {
            new android.app.AlertDialog.Builder(activity)
                    .setTitle(R.string.notice)
                    .setMessage(R.string.dialog_message_unable_create_order)
                    .setPositiveButton(R.string.i_acknowledged, null)
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Only request 12 with RESULT_OK is handled; the intent must carry the "CreateOrder" model,
     * and "CashLoan" defaults to false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 12) {
            orderSuccess((CreateOrderModel) data.getSerializableExtra("CreateOrder"),
                    data.getBooleanExtra("CashLoan", false));
        }
    }

    /**
     * Opens the order detail with NewOrder set to the opposite of the cash-loan flag, then
     * finishes the host, or the current activity when detached.
     */
    private void orderSuccess(CreateOrderModel createOrderModel, boolean isCashLoan) {
        Bundle bundle = new Bundle();
        bundle.putString("IncrementId", createOrderModel.getIncrementId());
        bundle.putLong("OrderId", createOrderModel.getOrderId());
        bundle.putBoolean("NewOrder", !isCashLoan);
        MOVIMemberApp.getInstance().startActivity(OrderDetailActivity.class, bundle);

        if (getActivity() != null) {
            getActivity().finish();
        } else {
            MOVIMemberApp.getInstance().getCurrentActivity().finish();
        }
    }

    /**
     * Does nothing when iCareMember is null. A non-null product list builds the grid; otherwise
     * the sliders are built.
     */
    private void actionLoadIcmIdentifiers(ICareMember iCareMember, final List<Product> dataCashAdvance, final FlexibleCashAdvanceProduct product) {
        if (iCareMember != null) {
            ApiService.getB2BApi().getIcmIdentifiers(iCareMember.getId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<B2BResponse<List<ICareMemberIdentifiers>>>() {
                        @Override
                        public void call(B2BResponse<List<ICareMemberIdentifiers>> listB2BResponse) {
                            // Kept for the bank state that showErrorsMessage reads.
                            identifiers = listB2BResponse.getData();
                            if (dataCashAdvance != null) {
                                setData(dataCashAdvance, identifiers);
                            } else {
                                setupFlexibleCashAdvanceData(product);
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // On failure the screen is still built: the grid gets null
                            // identifiers, and the slider path leaves the identifiers field as it
                            // was.
                            MOVIMemberApp.getInstance().showSnackBarMessage(throwable.getMessage());
                            if (dataCashAdvance != null) {
                                setData(dataCashAdvance, null);
                            } else {
                                setupFlexibleCashAdvanceData(product);
                            }
                        }
                    });
        }
    }
}
