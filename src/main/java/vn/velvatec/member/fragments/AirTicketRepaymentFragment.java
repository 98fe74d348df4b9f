/*
 * Shows an order's installment plan and cost breakdown, fetching the loan for the order's loan id
 * and then filling every block from the order plus that loan. onCreateView inflates the layout,
 * binds views in findViews and then calls loadDataFromServer, so the views exist before setData
 * touches them. loadDataFromServer decides whether calendar reminders may be created, starts the
 * loan request and calls setData from both the success and the error callback. setData builds
 * schedule rows through createItemSchedule, which adds reminders for unpaid periods, and product
 * rows through createItemProductView. An OrderDetailRefreshEvent swaps in a new order and repeats
 * the whole load.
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
import rx.functions.Action1;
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

public class AirTicketRepaymentFragment extends BaseFragment {

    /**
     * Set by newInstance rather than through fragment arguments, so it survives recreation only
     * because onSaveInstanceState stores it and onCreate reads it back; it is replaced again on
     * each refresh event.
     */
    private Order order;
    private CardView layoutInstallment;
    private TextView tvInterest;
    private TableLayout layoutSchedule;
    private CardView layoutOrderSummary;
    private View layoutSubTotal;
    private TextView tvSubTotal;
    /**
     * This row also acts as a click target, because findViews registers the fragment as its click
     * listener.
     */
    private LinearLayout layoutAdminFee;
    private TextView tvAdminFee;
    private View layoutShipping;
    private TextView tvShipping;
    private TextView tvOrderTotal;
    private TextView tvSavingAmount;
    private TextView tvBalance;
    private LinearLayout layoutDiscountAmount;
    private TextView tvDiscountAmount;
    private LinearLayout layoutProducts;
    /**
     * Stays null until a loan request succeeds; when it is null, setData hides the whole
     * installment block. After a failed reload it still holds the loan from the previous success.
     */
    private Loan loan;
    private View layoutDirectDebitServiceFee;
    private TextView tvDirectDebitServiceFee;
    private View layoutInsuranceFee;
    private TextView tvInsuranceFee;
    /**
     * Computed in loadDataFromServer before the request starts and read by createItemSchedule, so
     * reminders are added only during a load that found no existing calendar event for this order.
     */
    private boolean isCreateCalendarEvent;
    private TextView btnCancel;
    /**
     * Divider above the amount details, hidden by setData only when every detail row is hidden.
     */
    private View viewLineDetailAmount;
    /**
     * The request in flight, kept so a newer load or onDestroy can unsubscribe it; this stops a
     * late response from calling setData on a replaced order or a destroyed view.
     */
    private Subscription loanSubscription;

    /**
     * The order is assigned straight to the field, and onSaveInstanceState and onCreate keep it
     * across recreation.
     */
    public static AirTicketRepaymentFragment newInstance(Order order) {
        AirTicketRepaymentFragment fragment = new AirTicketRepaymentFragment();
        fragment.order = order;
        return fragment;
    }

    /**
     * Delivered on the main thread, so it can swap the order and restart loading, which ends in
     * setData touching the views, without switching threads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(OrderDetailRefreshEvent event) {
        order = event.getOrder();
        loadDataFromServer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the base class already returns a view, the inflate, bind and load steps are
        // skipped, so data is not fetched twice for a reused view.
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_air_ticket_repayment, container, false);
            findViews();
            loadDataFromServer();
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same "Order" key that onCreate reads, which is what restores an order
        // originally set by newInstance.
        outState.putSerializable("Order", order);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            order = (Order) savedInstanceState.getSerializable("Order");
        }
    }

    @Override
    public void onDestroy() {
        // The field is null until the first load, hence the check before unsubscribing.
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
        layoutSubTotal = findViewById(R.id.layout_sub_total);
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
        viewLineDetailAmount = findViewById(R.id.view_line_detail_amount);
        // The fragment itself handles this click; onClick compares the view with this field to
        // open the fee explanation.
        layoutAdminFee.setOnClickListener(this);
    }

    private void loadDataFromServer() {
        // True only when the order is neither pending nor canceled and no calendar event exists
        // yet for its increment id. For example, a delivered order with no stored event gives
        // true, while a canceled order always gives false.
        isCreateCalendarEvent = order.getStatus() != Status.pending && order.getStatus() != Status.canceled
                && !CalendarService.getInstance().isCalendarEventCreated(order.getIncrementId());
        if (order.getStatus() == Status.canceled) {
            // A canceled order also has its existing reminder removed, so its calendar entry is
            // not left behind.
            CalendarService.getInstance().removeCalendarEvent(order.getIncrementId());
        }
        showProgress();
        // An earlier load still in flight is dropped first, so only the newest response reaches
        // setData.
        if (loanSubscription != null) {
            loanSubscription.unsubscribe();
        }
        //get Loan Detail
        loanSubscription = ApiService.getMifosApi().getLoanDetail(order.getLoanId())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Loan>() {
                    @Override
                    public void call(Loan loan) {
                        showContent();
                        AirTicketRepaymentFragment.this.loan = loan;
                        setData();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the content is still shown and the screen is filled from the
                        // order alone, using whatever loan the field already holds, or none.
                        showContent();
                        setData();
                    }
                });
    }

    private void setData() {
        //Block Installment
        if (loan != null) {
            //Installment
            layoutInstallment.setVisibility(View.VISIBLE);
            // Cleared first because setData runs again on every reload, and the rows would
            // otherwise pile up.
            layoutSchedule.removeAllViews();
            if (loan.getRepaymentSchedule() != null && loan.getRepaymentSchedule().getPeriods() != null) {
                int i = 0;
                for (Period period : loan.getRepaymentSchedule().getPeriods()) {
                    // Only periods numbered above zero get a row and are counted; for periods 0,
                    // 1, 2 and 3 this adds three rows and i ends at 3.
                    if (period.getPeriod() > 0) {
                        layoutSchedule.addView(createItemSchedule(period));
                        i++;
                    }
                }
                // i picks the plural form and is passed again as the second format argument, with
                // 0 as the first.
                String interest = getContext().getResources().getQuantityString(R.plurals.format_interests, i,
                        0, i);
                tvInterest.setText(interest);
            }
        } else {
            layoutInstallment.setVisibility(View.GONE);
        }
        //Block Order Summary - Order process fee
        if (order.getSubTotal() > 0) {
            layoutSubTotal.setVisibility(View.VISIBLE);
            layoutAdminFee.setVisibility(View.VISIBLE);
            tvSubTotal.setText(AppUtils.formatCurrency(order.getSubTotal(), getContext()));
            // The processing fee is whatever the first sale item's price exceeds the subtotal by;
            // a price of 1,050,000 over a subtotal of 1,000,000 shows 50,000. This requires at
            // least one sale item whenever the subtotal is positive.
            double processFee = order.getSaleItems().get(0).getPrice() - order.getSubTotal();
            tvAdminFee.setText(AppUtils.formatCurrency(processFee, getContext()));
        } else {
            layoutSubTotal.setVisibility(View.GONE);
            layoutAdminFee.setVisibility(View.GONE);
        }
        //Shipping
        if (order.getShippingAmount() > 0) {
            layoutShipping.setVisibility(View.VISIBLE);
            tvShipping.setText(AppUtils.formatCurrency(order.getShippingAmount(), getContext()));
        } else {
            layoutShipping.setVisibility(View.GONE);
        }
        //Order total
        double orderTotal = order.getGrandTotal();
        tvOrderTotal.setText(getString(R.string.bold_number, AppUtils.formatCurrency(orderTotal, getContext())));
        //Saving amount
        double savingAmount = order.getSavingAccountAmount();
        tvSavingAmount.setText(AppUtils.formatCurrency(savingAmount, getContext()));
        //Balance
        double balance = orderTotal - savingAmount;
        tvBalance.setText(AppUtils.formatCurrency(balance, getContext()));
        tvBalance.setText(getString(R.string.bold_number, AppUtils.formatCurrency(balance, getContext())));
        //Discount
        if (order.getDiscountAmount() > 0) {
            layoutDiscountAmount.setVisibility(View.VISIBLE);
            tvDiscountAmount.setText(AppUtils.formatCurrency(order.getDiscountAmount(), getContext()));
        } else {
            layoutDiscountAmount.setVisibility(View.GONE);
        }
        //Direct Debit fee
        if (order.getDebitServiceFee() > 0) {
            layoutDirectDebitServiceFee.setVisibility(View.VISIBLE);
            tvDirectDebitServiceFee.setText(AppUtils.formatCurrency(order.getDebitServiceFee(), getContext()));
        } else {
            layoutDirectDebitServiceFee.setVisibility(View.GONE);
        }
        //Products, bundle product
        layoutProducts.removeAllViews();
        // Rows are added in a fixed order: the first sale item, then its bundle items without
        // price or quantity, then every other sale item.
        if (Utils.isNotEmpty(order.getSaleItems())) {
            Product mainProduct = order.getSaleItems().get(0);
            layoutProducts.addView(createItemProductView(mainProduct, null));
            if (Utils.isNotEmpty(mainProduct.getBundleItems())) {
                for (ProductBundle bundle : mainProduct.getBundleItems()) {
                    layoutProducts.addView(createItemProductView(null, bundle));
                }
            }
            if (order.getSaleItems().size() > 1) {
                for (int i = 1; i < order.getSaleItems().size(); i++) {
                    Product product = order.getSaleItems().get(i);
                    layoutProducts.addView(createItemProductView(product, null));
                }
            }
            // A main item whose SKU is "topup", compared without regard to case, hides the
            // shipping row even if a shipping amount was shown above. This happens before the
            // divider check, so that check sees the row as hidden.
            if (mainProduct.getSku().equalsIgnoreCase("topup")) {
                layoutShipping.setVisibility(View.GONE);
            }
        }
        //Block insurance fee
        if (!order.isCashAdvance() && !order.isTopUp(getContext()) && order.getInsuranceAmount() > 0) {
            layoutInsuranceFee.setVisibility(View.VISIBLE);
            tvInsuranceFee.setText(AppUtils.formatCurrency(order.getInsuranceAmount(), getContext()));
        } else {
            layoutInsuranceFee.setVisibility(View.GONE);
        }
        //Status transaction
        if (order.getStatus() != Status.canceled && order.getStatus() != Status.delivered) {
            // Shown for open orders and hidden for finished ones; its starting visibility comes
            // from the layout.
            btnCancel.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
        }

        //Hidden if sum detail() amount = 0
        if (layoutSubTotal.getVisibility() == View.GONE
                && layoutAdminFee.getVisibility() == View.GONE
                && layoutDiscountAmount.getVisibility() == View.GONE
                && layoutShipping.getVisibility() == View.GONE
                && layoutDirectDebitServiceFee.getVisibility() == View.GONE
                && layoutInsuranceFee.getVisibility() == View.GONE) {
            viewLineDetailAmount.setVisibility(View.GONE);
        } else {
            viewLineDetailAmount.setVisibility(View.VISIBLE);
        }

        //Button cancel transaction
        btnCancel.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("Order", order);
            bundle.putInt("CategoryId", 3);
            bundle.putSerializable("SelectedIssueType", "hd_cancel_order");//Default issue type
            MOVIMemberApp.getInstance().startActivityForResult(ListIssueActivity.class, bundle, 10);
        });
    }

    /**
     * Exactly one argument is expected to be non-null: a Product builds a priced row with quantity
     * 1, and a ProductBundle builds an unpriced row for the bundle's product info at the bundle
     * quantity.
     */
    private View createItemProductView(Product product, ProductBundle productBundle) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.item_summary_product, null, false);
        TextView tvProductName = view.findViewById(R.id.tv_product_name);
        TextView tvQuantity = view.findViewById(R.id.tv_quantity);
        TextView tvPrice = view.findViewById(R.id.tv_price);
        // Read before the product field is replaced below, while productBundle is still the only
        // source of the bundle quantity.
        int qty = product != null ? 1 : productBundle.getQuantity();

        String options = null;
        if (product != null) {
            tvQuantity.setVisibility(View.VISIBLE);
            tvPrice.setVisibility(View.VISIBLE);
            tvPrice.setText(AppUtils.formatCurrency(product.getPrice(), getContext()));
            tvQuantity.setText(String.format("%s x", qty));
        } else {
            tvQuantity.setVisibility(View.GONE);
            tvPrice.setVisibility(View.GONE);
            // From here on, the bundle's own product info is used for its name, SKU and options.
            product = productBundle.getProductInfo();
        }
        if (productBundle != null) {
            // For bundles, only the first option-matrix entry is used. Each option value whose
            // type id equals the matrix's value for that option id is appended, so an entry
            // mapping colour to Red and size to L gives "Red, L".
            if (Utils.isNotEmpty(product.getOptionMatrix())) {
                OptionMatrix optionMatrix = product.getOptionMatrix().get(0);
                for (Option option : product.getOptions()) {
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
            // For plain products, the first value of each option that has values is taken; options
            // Color [Red, Blue] and Size [L] give "Red, L".
            if (Utils.isNotEmpty(product.getOptions())) {
                for (Option option : product.getOptions()) {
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

        String prefix = "";
        // The quantity column is hidden for bundle rows, so their quantity moves into the name
        // instead; a bundle of 2 reads "2 Name (Red) - " followed by the SKU label and the SKU.
        if (tvQuantity.getVisibility() != View.VISIBLE) {
            prefix = qty + " ";
        }

        String productInfo;
        // A null options string means no option values were collected, so the parentheses are left
        // out of the name.
        if (options == null) {
            productInfo = String.format("%s%s - %s %s", prefix, product.getName(), getContext().getString(R.string.title_sku), product.getSku());
            tvProductName.setText(product.getName());
        } else {
            productInfo = String.format("%s%s (%s) - %s %s", prefix, product.getName(), options, getContext().getString(R.string.title_sku), product.getSku());
        }

        // This final text replaces anything set on the name view earlier in the method.
        tvProductName.setText(productInfo);

        return view;
    }

    /**
     * Builds one schedule row showing the due date, the total due and either the paid amount or
     * "-" when nothing has been paid.
     */
    private View createItemSchedule(Period period) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.item_payment_schedule, null, false);
        TextView tvPeriod = view.findViewById(R.id.tv_from_date);
        TextView tvAmount = view.findViewById(R.id.tv_principal_due);
        TextView tvStatus = view.findViewById(R.id.tv_payment_status);
        tvPeriod.setText(period.getDueDateString());
        tvAmount.setText(AppUtils.formatCurrency(period.getTotalDueForPeriod(), getContext()));
        if (period.getTotalPaidForPeriod() > 0) {
            tvStatus.setText(AppUtils.formatCurrency(period.getTotalPaidForPeriod(), getContext()));
        } else {
            tvStatus.setText("-");
            // Unpaid periods get a reminder only while the flag computed in loadDataFromServer
            // allows it. Each reminder is titled with the first sale item's name, keyed by the
            // order's increment id and placed at that period's due date.
            if (isCreateCalendarEvent) {
                CalendarService.getInstance().addEventCalendar("Next repayment for " + order.getSaleItems().get(0).getName(),
                        order.getIncrementId(), period.getDueDateMillis());
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the processing-fee row is handled here. The dialog is shown through the current
        // activity's fragment manager, so it needs a current activity to exist.
        if (v == layoutAdminFee) {
            BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
            InformationDialog dialog = InformationDialog.newInstance(activity, getString(R.string.information),
                    getText(R.string.lean_more_order_process_fee), 0);
            dialog.show(activity.getSupportFragmentManager(), "dialog");
        }
    }
}
