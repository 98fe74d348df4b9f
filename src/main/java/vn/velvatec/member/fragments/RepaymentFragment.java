/*
 * Shows an order's repayment details: an installment schedule from a loan fetched through
 * ApiService, and an order summary of totals, fees, discount, insurance and purchased products.
 * newInstance supplies the order as a plain field. The order is saved to and restored from the
 * instance-state bundle under "Order", and it is replaced when an OrderDetailRefreshEvent arrives
 * on the main thread. Each load decides whether calendar reminders may be created, fetches the
 * loan on a new thread, and then calls setData on the main thread on both success and failure.
 * setData builds the schedule and product rows with the two create helpers, and onClick handles
 * the cancel button and three summary rows.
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.mifos.Loan;
import vn.velvatec.core.models.mifos.Period;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.events.OrderDetailRefreshEvent;
import vn.velvatec.member.models.Option;
import vn.velvatec.member.models.OptionMatrix;
import vn.velvatec.member.models.Order;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.ProductBundle;
import vn.velvatec.member.models.Status;
import vn.velvatec.member.services.CalendarService;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.ListIssueActivity;
import vn.velvatec.member.utils.AppUtils;

public class RepaymentFragment extends BaseFragment {

    private Order order;
    private CardView layoutInstallment;
    private Loan loan;
    private TextView tvInterest;
    private TableLayout layoutSchedule;
    private TextView tvSubTotal;
    private LinearLayout layoutAdminFee;
    private TextView tvAdminFee;
    private TextView tvShipping;
    private TextView tvOrderTotal;
    private TextView tvSavingAmount;
    private TextView tvBalance;
    private CardView layoutOrderSummary;
    private LinearLayout layoutDiscountAmount;
    private TextView tvDiscountAmount;
    private LinearLayout layoutProducts;
    private boolean isCreateCalendarEvent;
    private View layoutShipping;
    private TextView tvDirectDebitServiceFee;
    private View layoutDirectDebitServiceFee;
    private View layoutInsuranceFee;
    private TextView tvInsuranceFee;
    private TextView btnCancel;
    private View layoutExtraFee;
    private TextView tvExtraFee;
    private Subscription loanSubscription;

    /**
     * The order is set as a field rather than as arguments, so after system re-creation it comes
     * back only through onCreate reading savedInstanceState.
     */
    public static RepaymentFragment newInstance(Order order) {
        RepaymentFragment f = new RepaymentFragment();

        f.order = order;

        return f;
    }

    /**
     * Replaces the shown order with the one carried by the event and reloads the loan and the
     * summary; it is delivered on the main thread because the reload touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(OrderDetailRefreshEvent event) {
        order = event.getOrder();

        loadDataFromServer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = super.onCreateView(inflater, container, savedInstanceState);

        if (root == null) {
            root = inflater.inflate(R.layout.fragment_repayment, container, false);

            findViews();

            loadDataFromServer();
        }

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        // onCreate reads the order back under the same key; this is the only path by which the
        // order survives re-creation.
        saveInstanceState.putSerializable("Order", order);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // savedInstanceState is null on a fresh creation, so the order set by newInstance is kept.
        if (savedInstanceState != null) {
            order = (Order) savedInstanceState.getSerializable("Order");
        }
    }

    @Override
    public void onDestroy() {
        // Stops an in-flight loan request so its handlers do not run against this fragment's views
        // after it is destroyed.
        if (loanSubscription != null) {
            loanSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    private void findViews() {
        layoutInstallment = findViewById(R.id.layout_installment);
        tvInterest = findViewById(R.id.tv_interest);
        layoutSchedule = findViewById(R.id.layout_schedule);
        layoutOrderSummary = findViewById(R.id.layout_order_summary);
        tvSubTotal = findViewById(R.id.tv_sub_total);
        layoutAdminFee = findViewById(R.id.layout_order_processing_fee);
        tvAdminFee = findViewById(R.id.tv_order_processing_fee);
        tvShipping = findViewById(R.id.tv_shipping);
        tvOrderTotal = findViewById(R.id.tv_order_total);
        tvSavingAmount = findViewById(R.id.tv_saving_amount);
        tvBalance = findViewById(R.id.tv_balance);
        layoutDiscountAmount = findViewById(R.id.layout_discount_amount);
        tvDiscountAmount = findViewById(R.id.tv_discount_amount);
        layoutProducts = findViewById(R.id.layout_products);
        layoutShipping = findViewById(R.id.layout_shipping);
        layoutDirectDebitServiceFee = findViewById(R.id.layout_direct_debit_service_fee);
        tvDirectDebitServiceFee = findViewById(R.id.tv_direct_debit_service_fee);
        layoutInsuranceFee = findViewById(R.id.layout_insurance_fee);
        tvInsuranceFee = findViewById(R.id.tv_insurance_fee);
        btnCancel = findViewById(R.id.btn_cancel);
        layoutExtraFee = findViewById(R.id.layout_extra_fee);
        tvExtraFee = findViewById(R.id.tv_extra_fee);

        // These three rows open explanatory dialogs in onClick; btnCancel gets its listener in
        // setData instead.
        layoutAdminFee.setOnClickListener(this);
        layoutExtraFee.setOnClickListener(this);
        layoutDiscountAmount.setOnClickListener(this);
    }

    /**
     * The calendar flag is computed before setData runs, and createItemSchedule reads it for each
     * unpaid period. It is also false when CalendarService reports that an event already exists
     * for this order's increment id.
     */
    private void loadDataFromServer() {
        // If order was pending or cancelled will not create task to Calendar
        isCreateCalendarEvent = order.getStatus() != Status.pending && order.getStatus() != Status.canceled
                && !CalendarService.getInstance().isCalendarEventCreated(order.getIncrementId());

        // For a canceled order the stored calendar event is removed, so a cancellation seen on
        // refresh clears reminders created earlier.
        if (order.getStatus() == Status.canceled) {
            CalendarService.getInstance().removeCalendarEvent(order.getIncrementId());
        }

        showProgress();

        // Any earlier request still running is dropped, so when a refresh event arrives mid-load
        // only the latest response fills the views.
        if (loanSubscription != null) {
            loanSubscription.unsubscribe();
        }
        // The request runs on a new thread, and its results are delivered on the main thread
        // because both handlers update views.
        loanSubscription = ApiService.getMifosApi().getLoanDetail(order.getLoanId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> {
                    showContent();

                    loan = l;

                    setData();
                }, e -> {
                    // On failure the loan field keeps its previous value. On a first load that
                    // value is null, so setData hides the installment card but still fills the
                    // order summary.
                    showContent();

                    setData();
                });
    }

    private void setData() {
        if (loan != null) {
            layoutInstallment.setVisibility(View.VISIBLE);

            // Rows are cleared first because setData runs again on every refresh and would
            // otherwise append duplicates.
            layoutSchedule.removeAllViews();
            if (loan.getRepaymentSchedule() != null && loan.getRepaymentSchedule().getPeriods() != null) {
                int totalInterests = 0;

                for (Period period : loan.getRepaymentSchedule().getPeriods()) {
                    // Only periods numbered above 0 become rows and are counted. For example,
                    // periods 0, 1, 2 and 3 give three rows and a count of 3.
                    if (period.getPeriod() > 0) {
                        layoutSchedule.addView(createItemSchedule(period));
                        totalInterests++;
                    }
                }

                // The count selects the plural form and is also the second format argument, after
                // 0; three rows give quantity 3 with arguments (0, 3).
                String formattedInterestCountText = getContext().getResources().getQuantityString(R.plurals.format_interests, totalInterests, 0, totalInterests);
                tvInterest.setText(formattedInterestCountText);
            }
        } else {
            layoutInstallment.setVisibility(View.GONE);
        }

        tvSubTotal.setText(AppUtils.formatCurrency(order.getSubTotal(), getContext()));

        if (Utils.isNotEmpty(order.getSaleItems())) {
            // The admin fee is the first sale item's price minus the subtotal; for example, a
            // price of 1,050,000 and a subtotal of 1,000,000 show a fee of 50,000. With no sale
            // items, the row is hidden instead.
            tvAdminFee.setText(AppUtils.formatCurrency(order.getSaleItems().get(0).getPrice() - order.getSubTotal(), getContext()));
        } else {
            layoutAdminFee.setVisibility(View.GONE);
        }

        tvShipping.setText(AppUtils.formatCurrency(order.getShippingAmount(), getContext()));

        double orderTotal = order.getGrandTotal();
        tvOrderTotal.setText(getString(R.string.bold_number, AppUtils.formatCurrency(orderTotal, getContext())));

        double savingAmount = order.getSavingAccountAmount();
        tvSavingAmount.setText(AppUtils.formatCurrency(savingAmount, getContext()));

        // The balance is the grand total minus the saving-account amount; for example, 2,000,000
        // minus 500,000 gives 1,500,000.
        double balance = orderTotal - savingAmount;
        tvBalance.setText(AppUtils.formatCurrency(balance, getContext()));

        tvBalance.setText(getString(R.string.bold_number, AppUtils.formatCurrency(balance, getContext())));

        // The discount row appears only for a positive amount, shown with a leading minus sign and
        // space.
        if (order.getDiscountAmount() > 0) {
            layoutDiscountAmount.setVisibility(View.VISIBLE);
            tvDiscountAmount.setText(String.format("- %s", AppUtils.formatCurrency(order.getDiscountAmount(), getContext())));
        } else {
            layoutDiscountAmount.setVisibility(View.GONE);
        }

        // The direct-debit fee row is likewise shown only for a positive fee.
        if (order.getDebitServiceFee() > 0) {
            layoutDirectDebitServiceFee.setVisibility(View.VISIBLE);
            tvDirectDebitServiceFee.setText(AppUtils.formatCurrency(order.getDebitServiceFee(), getContext()));
        } else {
            layoutDirectDebitServiceFee.setVisibility(View.GONE);
        }

        layoutProducts.removeAllViews();

        // Rows are added in this order: the first sale item, then its bundle entries, then the
        // remaining sale items. For example, sale items [A with bundles b1 and b2, C] give the
        // rows A, b1, b2, C.
        if (Utils.isNotEmpty(order.getSaleItems())) {
            Product product = order.getSaleItems().get(0);

            layoutProducts.addView(createItemProductView(product, null));

            if (Utils.isNotEmpty(product.getBundleItems())) {
                for (ProductBundle productBundle : product.getBundleItems()) {
                    layoutProducts.addView(createItemProductView(null, productBundle));
                }
            }

            if (order.getSaleItems().size() > 1) {
                for (int i = 1; i < order.getSaleItems().size(); i++) {
                    Product saleItem = order.getSaleItems().get(i);

                    layoutProducts.addView(createItemProductView(saleItem, null));
                }
            }

            // The SKU comparison ignores case, so "TopUp" also hides the shipping row.
            if (product.getSku().equalsIgnoreCase("topup")) {
                layoutShipping.setVisibility(View.GONE);
            }
        }

        // The insurance row is shown only when the order is neither a cash advance nor a top-up
        // and the insurance amount is above 0.
        if (order.isCashAdvance() || order.isTopUp(getContext()) || !(order.getInsuranceAmount() > 0)) {
            layoutInsuranceFee.setVisibility(View.GONE);
        } else {
            layoutInsuranceFee.setVisibility(View.VISIBLE);
            tvInsuranceFee.setText(AppUtils.formatCurrency(order.getInsuranceAmount(), getContext()));
        }

        // Shown for open orders and hidden for canceled or delivered ones.
        if (order.getStatus() != Status.canceled && order.getStatus() != Status.delivered) {
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
        }

        // onClick compares the clicked view with btnCancel to open the cancel-order issue screen.
        btnCancel.setOnClickListener(this);

        // The extra-fee row stays visible only for a positive fee; a zero or negative fee hides
        // it.
        if (order.getExtraFee() > 0) {
            tvExtraFee.setText(AppUtils.formatCurrency(order.getExtraFee(), getContext()));
        } else {
            layoutExtraFee.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one summary row; exactly one of the two arguments is non-null at each call in
     * setData. A sale item shows its price and a quantity of 1 in separate views. A bundle entry
     * hides those views and puts its own quantity in front of the name. The option text is
     * gathered differently for the two cases.
     */
    private View createItemProductView(Product product, ProductBundle productBundle) {
        String options = null;
        LayoutInflater inflater = LayoutInflater.from(getContext());

        View view = inflater.inflate(R.layout.item_summary_product, null, false);
        TextView tvName = view.findViewById(R.id.tv_product_name);
        TextView tvQuantity = view.findViewById(R.id.tv_quantity);
        TextView tvPrice = view.findViewById(R.id.tv_price);

        // Sale items are always shown with quantity 1, while bundle entries use their stored
        // quantity.
        int quantity = product != null ? 1 : productBundle.getQuantity();

        Product productInfo;

        if (product != null) {
            tvQuantity.setVisibility(View.VISIBLE);
            tvPrice.setVisibility(View.VISIBLE);

            tvPrice.setText(AppUtils.formatCurrency(product.getPrice(), getContext()));
            tvQuantity.setText(String.format("%s x", quantity));

            productInfo = product;
        } else {
            tvQuantity.setVisibility(View.GONE);
            tvPrice.setVisibility(View.GONE);

            productInfo = productBundle.getProductInfo();
        }

        if (productBundle != null) {
            // For a bundle entry, only the first option-matrix entry is used. For each option, the
            // matrix maps the option id to a type id, and each value whose type id matches is
            // appended, joined with ", ".
            if (Utils.isNotEmpty(productInfo.getOptionMatrix())) {
                OptionMatrix optionMatrix = productInfo.getOptionMatrix().get(0);

                for (Option option : productInfo.getOptions()) {
                    for (Option.Value value : option.getValue()) {
                        if (optionMatrix.getOptionValue().get(option.getOptionId()) == value.getOptionTypeId()) {
                            if (options == null) {
                                options = value.getValue();
                            } else {
                                options += ", " + value.getValue();
                            }
                        }
                    }
                }
            }
        } else {
            // For a sale item, the first value of each option that has values is taken. For
            // example, Color [Red, Blue] and Size [M] give "Red, M".
            if (Utils.isNotEmpty(productInfo.getOptions())) {
                for (Option option : productInfo.getOptions()) {
                    if (Utils.isNotEmpty(option.getValue())) {
                        String value = option.getValue().get(0).getValue();
                        if (options == null) {
                            options = value;
                        } else {
                            options += ", " + value;
                        }
                    }
                }
            }
        }

        String productName;

        // The quantity prefix is added only when the quantity view is hidden, which means only for
        // bundle entries; a bundle quantity of 2 for "Case" starts the name with "2 Case".
        String qty = tvQuantity.getVisibility() == View.VISIBLE ? "" : quantity + " ";

        if (options == null) {
            productName = String.format("%s%s - %s %s", qty, productInfo.getName(), getContext().getString(R.string.title_sku), productInfo.getSku());

            tvName.setText(productInfo.getName());
        } else {
            // For example, sale item "Phone" with options "Red, M" and SKU "P1" becomes "Phone
            // (Red, M) - " followed by the title_sku text and "P1".
            productName = String.format("%s%s (%s) - %s %s", qty, productInfo.getName(), options, getContext().getString(R.string.title_sku), productInfo.getSku());
        }

        tvName.setText(productName);

        return view;
    }

    /**
     * Builds one schedule row with the due date, the total due, and either the paid amount or "-".
     * For an unpaid period, when the calendar flag is set, it also requests a calendar event at
     * the period's due time. The event is keyed by the order's increment id and titled with the
     * first sale item's name, so the order must then have at least one sale item.
     */
    private View createItemSchedule(Period period) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_payment_schedule, null, false);

        TextView tvFromDate = view.findViewById(R.id.tv_from_date);
        TextView tvPrincipalDue = view.findViewById(R.id.tv_principal_due);
        TextView tvPaymentStatus = view.findViewById(R.id.tv_payment_status);

        tvFromDate.setText(period.getDueDateString());

        tvPrincipalDue.setText(AppUtils.formatCurrency(period.getTotalDueForPeriod(), getContext()));

        // Any paid amount above 0 counts as paid; zero shows "-" and the period is treated as
        // unpaid.
        if (period.getTotalPaidForPeriod() > 0) {
            tvPaymentStatus.setText(AppUtils.formatCurrency(period.getTotalPaidForPeriod(), getContext()));
        } else {
            tvPaymentStatus.setText("-");

            // Each unpaid period reached while the flag is true requests its own event, so a
            // schedule with three unpaid periods makes three requests.
            if (isCreateCalendarEvent) {
                String title = "Next repayment for " + order.getSaleItems().get(0).getName();
                CalendarService.getInstance().addEventCalendar(title, order.getIncrementId(), period.getDueDateMillis());
            }
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Opens ListIssueActivity with the order, category id 3 and issue type "hd_cancel_order",
        // using request code 10.
        if (v == btnCancel) {
            Bundle bundle = new Bundle();

            bundle.putSerializable("Order", order);
            bundle.putInt("CategoryId", 3);
            bundle.putSerializable("SelectedIssueType", "hd_cancel_order");

            MOVIMemberApp.getInstance().startActivityForResult(ListIssueActivity.class, bundle, 10);
        } else if (v == layoutExtraFee) {
            // Each information row opens an InformationDialog on the app's current activity, each
            // with its own explanatory text resource.
            BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();

            InformationDialog information = InformationDialog.newInstance(activity, getString(R.string.information), getText(R.string.lean_more_extra_fee), 0);

            information.show(activity.getSupportFragmentManager(), "dialog");
        } else if (v == layoutAdminFee) {
            BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();

            InformationDialog information = InformationDialog.newInstance(activity, getString(R.string.information), getText(R.string.lean_more_order_process_fee), 0);

            information.show(activity.getSupportFragmentManager(), "dialog");
        } else if (v == layoutDiscountAmount) {
            BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();

            InformationDialog information = InformationDialog.newInstance(activity, getString(R.string.information), getText(R.string.learn_more_discount_amount), 0);

            information.show(activity.getSupportFragmentManager(), "dialog");
        }
    }
}
