/*
 * Shows the details of one installment order next to its loan: order number and date, a repayment
 * status taken from the loan's repayment schedule, the order type, the first sale item plus an
 * optional buy-x-get-y item, a cost breakdown and the delivery contact. newInstance keeps the
 * Order and Loan in fields, and findViews looks up every view. setData, called from
 * onViewStateRestored, dereferences those view fields, so findViews must already have run. It
 * binds everything only when both objects are present. One isViewingDetail flag, flipped by
 * tapping the collapse row, decides whether the breakdown rows show. onClick sends taps on those
 * rows to explanation dialogs, the order status history request or the shipping policy screen.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;

import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.magento.http.LegalDocument;
import vn.velvatec.core.models.magento.http.LegalDocumentUrl;
import vn.velvatec.core.models.mifos.Loan;
import vn.velvatec.core.models.mifos.Period;
import vn.velvatec.core.models.mobilegateway.ICareCenterModel;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.core.models.mobilegateway.Option;
import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.core.models.mobilegateway.OrderStatusItem;
import vn.velvatec.core.models.mobilegateway.Product;
import vn.velvatec.core.models.mobilegateway.ShippingInfo;
import vn.velvatec.core.models.mobilegateway.Status;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.LearnMoreFullDialog;
import vn.velvatec.member.dialogs.OrderStatusHistoryDialog;
import vn.velvatec.member.models.mobilegateway.response.ListCMSPageResponse;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayOrderService;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.TermAndConditionDetailActivity;
import vn.velvatec.member.utils.AppUtils;

public class MoviOrderDetailFragment extends BaseFragment {

    /**
     * Source of the repayment schedule read by setPaymentDateStatus and displayPaymentStatus. It
     * is set only by newInstance and never stored in the arguments, so a fragment the system
     * recreates through its no-argument constructor has it null, and setData then returns early.
     */
    private Loan loan;
    /**
     * Set by newInstance and set again in bindOrderData. The visibility logic and the click
     * handlers read it after binding, including the id used for the status history request.
     */
    private Order order;

    private ConstraintLayout layoutContent;
    private ConstraintLayout layoutCollapse;
    private ConstraintLayout layoutViewOrderStatusHistory;

    private ImageView ivViewDetail;
    private TextView tvViewDetail;
    private ImageView ivOrderType;
    private ImageView ivInstallmentImage;
    private TextView tvOrderNumber;
    private TextView tvRepaymentStatus;
    private TextView tvOrderCreatedAt;
    private TextView tvOrderType;
    private TextView tvInstallmentTenor;
    private TextView tvEmi;
    private TextView tvInstallmentFeeWarning;
    private TextView tvProductPriceValue;
    private TextView tvDiscountAmountValue;
    private TextView tvInstallmentFeeValue;
    private TextView tvInsuranceFeeValue;
    private TextView tvAdminFeeValue;
    private TextView tvShippingFeeValue;
    private TextView tvTotalAmountValue;
    private ImageView ivTotalAmountHelp;
    private ImageView ivProductPriceHelp;
    private ImageView ivDiscountAmountHelp;
    private ImageView ivInstallmentFeeHelp;
    private ImageView ivInsuranceFeeHelp;
    private ImageView ivAdminFeeHelp;
    private ImageView ivShippingFeeHelp;
    private ImageView ivFullNameHelp;
    private ImageView ivPhoneNumberHelp;
    private ImageView ivAddressHelp;
    private ImageView ivShippingMethodHelp;
    private ImageView ivPaymentMethodHelp;
    private ConstraintLayout layoutInstallmentInfo;
    private View viewDivider1;
    private ConstraintLayout layoutTotalAmountTitle;
    private ConstraintLayout layoutProductPrice;
    private ConstraintLayout layoutDiscount;
    private ConstraintLayout layoutInstallmentFee;
    private ConstraintLayout layoutInsuranceFee;
    private ConstraintLayout layoutAdminFee;
    private ConstraintLayout layoutShippingFee;
    private ConstraintLayout layoutTotalAmountDescription;
    private TextView tvFullNameValue;
    private TextView tvPhoneNumberValue;
    private TextView tvAddressValue;
    private TextView tvShippingMethodValue;
    private TextView tvPaymentMethodValue;
    private ConstraintLayout layoutShippingMethod;
    private TextView tvProductName;
    private ImageView ivProductImage;
    private TextView tvProductDescription;
    private TextView tvProductOptions;
    private TextView tvProductPrice;
    private View layoutProductBuyXGetYDetail;
    private View layoutProductBuyXGetYDetailStatus;
    private ImageView ivProductBuyXGetYImage;
    private TextView tvProductBuyXGetYDescription;
    private TextView tvProductBuyXGetYOptions;
    private TextView tvProductBuyXGetYPrice;
    private TextView tvProductBuyXGetYDetailStatus;
    /**
     * Starts false, so the breakdown opens collapsed. Only taps on layoutCollapse flip it. Because
     * it is a plain field, it keeps its value while the same instance rebuilds its view, and
     * setData reapplies it.
     */
    private boolean isViewingDetail = false;

    /**
     * The Bundle stays empty and exists so that getArguments() is non-null, which setData checks.
     * The order and loan go straight into fields rather than into the Bundle.
     */
    public static MoviOrderDetailFragment newInstance(Order result, Loan loan) {
        Bundle args = new Bundle();
        MoviOrderDetailFragment fragment = new MoviOrderDetailFragment();
        fragment.setArguments(args);
        fragment.order = result;
        fragment.loan = loan;
        return fragment;
    }

    @Override
    protected int getContentView() {
        // This layout must contain every id looked up in findViews; a missing id leaves a null
        // field that the binding code later dereferences.
        return R.layout.fragment_movi_order_detail;
    }

    @Override
    protected void initViews() {
        findViews();
    }

    private void findViews() {
        layoutContent = findViewById(R.id.layout_content);
        ivViewDetail = findViewById(R.id.iv_view_detail);
        tvViewDetail = findViewById(R.id.tv_view_detail);
        ivOrderType = findViewById(R.id.iv_order_type);
        ivInstallmentImage = findViewById(R.id.iv_installment_image);
        tvOrderNumber = findViewById(R.id.tv_order_number);
        tvRepaymentStatus = findViewById(R.id.tv_repayment_status);
        tvOrderCreatedAt = findViewById(R.id.tv_order_created_at);
        tvOrderType = findViewById(R.id.tv_order_type);
        tvInstallmentTenor = findViewById(R.id.tv_installment_tenor);
        tvEmi = findViewById(R.id.tv_emi);
        tvInstallmentFeeWarning = findViewById(R.id.tv_installment_fee_warning);
        tvProductPriceValue = findViewById(R.id.tv_product_price_value);
        tvDiscountAmountValue = findViewById(R.id.tv_discount_amount_value);
        tvInstallmentFeeValue = findViewById(R.id.tv_installment_fee_value);
        tvInsuranceFeeValue = findViewById(R.id.tv_insurance_fee_value);
        tvAdminFeeValue = findViewById(R.id.tv_admin_fee_value);
        tvShippingFeeValue = findViewById(R.id.tv_shipping_fee_value);
        tvTotalAmountValue = findViewById(R.id.tv_total_amount_value);
        ivTotalAmountHelp = findViewById(R.id.iv_total_amount_help);
        ivProductPriceHelp = findViewById(R.id.iv_product_price_help);
        ivDiscountAmountHelp = findViewById(R.id.iv_discount_amount_help);
        ivInstallmentFeeHelp = findViewById(R.id.iv_installment_fee_help);
        ivInsuranceFeeHelp = findViewById(R.id.iv_insurance_fee_help);
        ivAdminFeeHelp = findViewById(R.id.iv_admin_fee_help);
        ivShippingFeeHelp = findViewById(R.id.iv_shipping_fee_help);
        ivFullNameHelp = findViewById(R.id.iv_full_name_help);
        ivPhoneNumberHelp = findViewById(R.id.iv_phone_number_help);
        ivAddressHelp = findViewById(R.id.iv_address_help);
        ivShippingMethodHelp = findViewById(R.id.iv_shipping_method_help);
        ivPaymentMethodHelp = findViewById(R.id.iv_payment_method_help);
        layoutInstallmentInfo = findViewById(R.id.layout_installment_info);
        viewDivider1 = findViewById(R.id.view_divider_1);
        layoutTotalAmountTitle = findViewById(R.id.layout_total_amount_title);
        layoutProductPrice = findViewById(R.id.layout_product_price);
        layoutDiscount = findViewById(R.id.layout_discount);
        layoutInstallmentFee = findViewById(R.id.layout_installment_fee);
        layoutInsuranceFee = findViewById(R.id.layout_insurance_fee);
        layoutAdminFee = findViewById(R.id.layout_admin_fee);
        layoutShippingFee = findViewById(R.id.layout_shipping_fee);
        layoutTotalAmountDescription = findViewById(R.id.layout_total_amount_description);
        layoutCollapse = findViewById(R.id.layout_collapse);
        tvFullNameValue = findViewById(R.id.tv_full_name_value);
        tvPhoneNumberValue = findViewById(R.id.tv_phone_number_value);
        tvAddressValue = findViewById(R.id.tv_address_value);
        tvShippingMethodValue = findViewById(R.id.tv_shipping_method_value);
        tvPaymentMethodValue = findViewById(R.id.tv_payment_method_value);
        layoutViewOrderStatusHistory = findViewById(R.id.layout_view_order_status_history);
        layoutShippingMethod = findViewById(R.id.layout_shipping_method);
        tvProductName = findViewById(R.id.tv_product_name);
        ivProductImage = findViewById(R.id.iv_product_image);
        tvProductDescription = findViewById(R.id.tv_product_description);
        tvProductOptions = findViewById(R.id.tv_product_options);
        tvProductPrice = findViewById(R.id.tv_product_price);
        layoutProductBuyXGetYDetail = findViewById(R.id.layout_product_buy_x_get_y_detail);
        layoutProductBuyXGetYDetailStatus = findViewById(R.id.layout_product_buy_x_get_y_detail_status);
        ivProductBuyXGetYImage = findViewById(R.id.iv_product_buy_x_get_y_image);
        tvProductBuyXGetYDescription = findViewById(R.id.tv_product_buy_x_get_y_description);
        tvProductBuyXGetYOptions = findViewById(R.id.tv_product_buy_x_get_y_options);
        tvProductBuyXGetYPrice = findViewById(R.id.tv_product_buy_x_get_y_price);
        tvProductBuyXGetYDetailStatus = findViewById(R.id.tv_product_buy_x_get_y_detail_status);
        // These help icons and the shipping method row are hidden for good. Help for discount,
        // installment fee, insurance, admin fee and shipping comes from tapping the whole row in
        // onClick, not from the icons.
        ivProductPriceHelp.setVisibility(View.GONE);
        ivShippingFeeHelp.setVisibility(View.GONE);
        ivTotalAmountHelp.setVisibility(View.GONE);
        ivFullNameHelp.setVisibility(View.GONE);
        ivPhoneNumberHelp.setVisibility(View.GONE);
        ivAddressHelp.setVisibility(View.GONE);
        ivShippingMethodHelp.setVisibility(View.GONE);
        ivPaymentMethodHelp.setVisibility(View.GONE);
        layoutShippingMethod.setVisibility(View.GONE);

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs on every view-state restore, so listeners are attached again and all texts and
        // visibilities are rebound from the current fields.
        setData();
    }

    public void setData() {
        // With no arguments, or with no order or loan (as after a restore), the views stay unbound
        // and no listeners are attached. newInstance always sets a Bundle and both fields.
        if (getArguments() == null || order == null || loan == null) {
            return;
        }
        // The fragment itself is the click listener, and all taps go to onClick. layoutShippingFee
        // is not registered here; displayByIsViewingDetail registers it only when the details are
        // expanded and the shipping amount is positive.
        layoutCollapse.setOnClickListener(this);
        layoutViewOrderStatusHistory.setOnClickListener(this);
        layoutDiscount.setOnClickListener(this);
        layoutInstallmentFee.setOnClickListener(this);
        layoutInsuranceFee.setOnClickListener(this);
        layoutAdminFee.setOnClickListener(this);
        // Order matters: bindOrderData fills texts and stores the order, displayByIsViewingDetail
        // then applies the current expanded or collapsed state, and displayPaymentStatus reads the
        // loan schedule last.
        handlerNormalOrder(order);
        displayByIsViewingDetail();
        displayPaymentStatus();


    }

    private void handlerNormalOrder(@NonNull Order result) {
        bindOrderData(result);
    }

    private void bindOrderData(@NonNull final Order order) {
        // Must happen before setPaymentDateStatus and bindProduct's helpers run, because they read
        // the field rather than the parameter.
        this.order = order;
        tvOrderNumber.setText(getString(R.string.order_number,  order.getIncrementId()));
        tvOrderCreatedAt.setText(order.getDisplayCreatedAt());
        setPaymentDateStatus();
        bindOrderType(order.getOrderType());
        bindProduct(order);

        // noOfInstallment is turned into a string and inserted into the month-count resource, so 6
        // installments fills the placeholder with "6".
        tvInstallmentTenor.setText(getString(R.string.installment_in_months, String.valueOf(order.getNoOfInstallment())));

        // The grand total is divided by the number of installments and Math.ceil rounds the share
        // up, so the shown monthly amount is never below the exact share. For example, a
        // fractional quotient of 333,333.33 is shown as 333,334.
        String monthlyPayment = AppUtils.formatCurrency(Math.ceil(order.getGrandTotal() / order.getNoOfInstallment()), getContext());
        // The resource text contains HTML markup, so it is parsed with HtmlCompat in legacy mode
        // before display instead of being shown as raw tags. The same applies to the installment
        // fee warning below.
        tvEmi.setText(HtmlCompat.fromHtml(getContext().getString(R.string.must_pay_per_month_with_color, monthlyPayment), Html.FROM_HTML_MODE_LEGACY));
        tvInstallmentFeeWarning.setText(HtmlCompat.fromHtml(getContext().getString(R.string.included_installment_fee_value, AppUtils.formatCurrency(Math.ceil(order.getExtraFee()), getContext())), Html.FROM_HTML_MODE_LEGACY));

        tvProductPriceValue.setText(AppUtils.formatCurrency(order.getOriginalPrice(), getContext()));
        // A positive discount is shown with a leading minus sign and in green. Zero or a negative
        // value is formatted as-is, with no sign added and no color change.
        if (order.getDiscountAmount() > 0) {
            tvDiscountAmountValue.setText("-" + AppUtils.formatCurrency(order.getDiscountAmount(), getContext()));
            tvDiscountAmountValue.setTextColor(getContext().getColor(R.color.india_green));
        } else {
            tvDiscountAmountValue.setText(AppUtils.formatCurrency(order.getDiscountAmount(), getContext()));
        }
        tvInstallmentFeeValue.setText(AppUtils.formatCurrency(order.getExtraFee(), getContext()));
        tvInsuranceFeeValue.setText(AppUtils.formatCurrency(order.getInsuranceAmount(), getContext()));
        tvAdminFeeValue.setText(AppUtils.formatCurrency(order.getAdminFee(), getContext()));
        tvShippingFeeValue.setText(AppUtils.formatCurrency(order.getShippingAmount(), getContext()));
        tvTotalAmountValue.setText(AppUtils.formatCurrency(order.getGrandTotal(), getContext()));
        // Delivery name, phone and address come last; bindShippingInfo works only from the order
        // and does not depend on the fee texts above.
        bindShippingInfo(order);
    }

    // 1: buy now pay later, 2: cash advance, 4: fly now pay later
    private void bindOrderType(int orderType) {
        // Only types 1, 2 and 4 get their own icon. Types 2 and 4 also hide the product image,
        // since no product picture is shown for them. Any other value gets the generic label and
        // leaves the icon as the layout defines it.
        switch (orderType) {
            case 1:
                AppUtils.displayImage(getContext(),ivOrderType, R.drawable.ic_buy_now_pay_later_product);
                tvOrderType.setText(getString(R.string.order_type_buy_now_pay_later));
                break;

            case 2:
                AppUtils.displayImage(getContext(),ivOrderType, R.drawable.ic_cash_advance_product);
                ivProductImage.setVisibility(View.GONE);
                tvOrderType.setText(getString(R.string.order_type_cash_advance));
                break;
            case 4:
                AppUtils.displayImage(getContext(),ivOrderType, R.drawable.ic_flight_now_pay_later_product);
                ivProductImage.setVisibility(View.GONE);
                tvOrderType.setText(getString(R.string.order_type_fly_now_pay_later));
                break;
            default:
                tvOrderType.setText(getString(R.string.order_type_other));
                break;
        }
    }

    private void bindProduct(@NonNull final Order order) {
        // Only the first sale item is the main product, and only type 1 orders get product
        // details.
        if (!Utils.isNotEmpty(order.getSaleItems()) || order.getSaleItems().get(0) == null) {
            return;
        }
        Product product = order.getSaleItems().get(0);
        // Only case 1 fills the product rows. For any other type, the product name, description,
        // options and price keep whatever the layout defines.
        switch (order.getOrderType()) {
            case 1:
                setupBNPL(product);
                break;
        }
    }

    private void setupBNPL(@NonNull Product product) {
        // Only product rows for type 1 orders are filled here, and the image, name, options and
        // price come from the first sale item.
        AppUtils.displayImage(getContext(),ivProductImage, product.getImage());
        tvProductDescription.setText(product.getName());
        tvProductOptions.setVisibility(View.VISIBLE);

        // Builds the options line as the label followed by " Title (value)" entries joined with ",
        // ". For example, Color with values [Red] and Size with no values gives the label plus "
        // Color (Red)". Only the first value of each option is used, options with an empty value
        // list are skipped, and if every option is skipped the label appears alone. A null option
        // list hides the row instead.
        if (product.getOptions() != null) {
            StringBuilder options = new StringBuilder();
            options.append(getString(R.string.option_with_colon));
            boolean added = false;
            for (Option option : product.getOptions()) {
                if (Utils.isNotEmpty(option.getValue())) {
                    options
                            .append(added ? ", " : " ")
                            .append(option.getTitle())
                            .append(" (")
                            .append(option.getValue().get(0).getValue())
                            .append(")");
                    added = true;
                }
            }
            tvProductOptions.setText(options.toString());
        } else {
            tvProductOptions.setVisibility(View.GONE);
        }

        // Quantity is fixed at 1 for both the main row and the buy-x-get-y row, whatever the order
        // itself records.
        Integer quantity = 1;
        String price = AppUtils.formatCurrency(product.getPrice(), getContext());
        tvProductPrice.setText(getString(R.string.product_price_with_quantity, price, quantity));

        // Reads the field order, set in bindOrderData. Only the second sale item is shown as the
        // buy-x-get-y item, and items after it are ignored. If that item is null, the buy-x-get-y
        // layouts keep their layout-defined visibility.
        if (Utils.isNotEmpty(order.getSaleItems()) && order.getSaleItems().size() > 1) {
            Product productBuyXGetY = order.getSaleItems().get(1);

            if (productBuyXGetY != null) {
                layoutProductBuyXGetYDetail.setVisibility(View.VISIBLE);
                layoutProductBuyXGetYDetailStatus.setVisibility(View.VISIBLE);
                AppUtils.displayImage(getContext(),ivProductBuyXGetYImage, productBuyXGetY.getImage());

                tvProductBuyXGetYDescription.setText(productBuyXGetY.getName());
                tvProductBuyXGetYPrice.setText(getString(R.string.product_price_with_quantity, AppUtils.formatCurrency(productBuyXGetY.getPrice(), getContext()), quantity));
                tvProductBuyXGetYDetailStatus.setText(getString(R.string.product_buy_x_get_y));
            }
        }
    }

    public void bindShippingInfo(@NonNull final Order order) {
        // The shipping method value is hidden in every case, matching the hidden shipping method
        // row from findViews.
        tvShippingMethodValue.setVisibility(View.GONE);
        ShippingInfo shippingInfo = order.getShippingInfo();
        ICareCenterModel iCareCenterModel = order.getICareCenter();
        if (shippingInfo != null) {
            tvFullNameValue.setText(shippingInfo.getFullName());
            // When the shipping phone equals the care center phone, ignoring case, the shipping
            // info is treated as the care center's. The phone then comes from the order, and the
            // address is the center name with the shipping address on the next line. Otherwise,
            // the shipping info's own phone and address are shown.
            if(iCareCenterModel != null && shippingInfo.getTelephone().equalsIgnoreCase(iCareCenterModel.getTelephone())){
                tvPhoneNumberValue.setText(order.getTelephone());
                tvAddressValue.setText(iCareCenterModel.getFullName() +"\n"+shippingInfo.getFullAddress());
            }else{
                tvPhoneNumberValue.setText(shippingInfo.getTelephone());
                tvAddressValue.setText(shippingInfo.getFullAddress());
            }
        } else {
            // With no shipping info, the customer name and phone come from the order and the
            // address from the care center. If neither exists, the three texts keep their previous
            // content.
            ICareCenterModel iCareCenter = order.getICareCenter();
            if (iCareCenter != null) {
                tvFullNameValue.setText(order.getFullname());
                tvPhoneNumberValue.setText(order.getTelephone());
                tvAddressValue.setText(iCareCenter.getFullAddress());
            }
        }
    }

    public void displayByIsViewingDetail() {
        if (isViewingDetail) {
            tvViewDetail.setText(R.string.collapse);
            // The arrow turns to -90 degrees when expanded and to 90 degrees when collapsed.
            ivViewDetail.setRotation(-90);
            layoutInstallmentInfo.setVisibility(View.VISIBLE);
            viewDivider1.setVisibility(View.VISIBLE);
            layoutTotalAmountTitle.setVisibility(View.VISIBLE);
            layoutProductPrice.setVisibility(View.VISIBLE);

            // When expanded, discount, installment fee, insurance and shipping rows appear only
            // for amounts above zero, while product price and admin fee always appear. Expanding
            // never hides a row, but collapsing hides them all, so each expand starts from GONE
            // and shows only the rows that apply now.
            if (order != null && order.getDiscountAmount() > 0) {
                layoutDiscount.setVisibility(View.VISIBLE);
            }

            if (order != null && order.getExtraFee() > 0) {
                layoutInstallmentFee.setVisibility(View.VISIBLE);
            }

            if (order != null && order.getInsuranceAmount() > 0) {
                layoutInsuranceFee.setVisibility(View.VISIBLE);
            }
            layoutAdminFee.setVisibility(View.VISIBLE);

            if (order != null && order.getShippingAmount() > 0) {
                layoutShippingFee.setVisibility(View.VISIBLE);
                // This is the only place the shipping row gets a listener, so its tap reaches
                // onClick only after an expand with a positive shipping amount.
                layoutShippingFee.setOnClickListener(this);
            }
            layoutTotalAmountDescription.setVisibility(View.VISIBLE);
        } else {
            tvViewDetail.setText(R.string.view_details);
            ivViewDetail.setRotation(90);
            layoutInstallmentInfo.setVisibility(View.GONE);
            viewDivider1.setVisibility(View.GONE);
            layoutTotalAmountTitle.setVisibility(View.GONE);
            layoutProductPrice.setVisibility(View.GONE);
            layoutDiscount.setVisibility(View.GONE);
            layoutInstallmentFee.setVisibility(View.GONE);
            layoutInsuranceFee.setVisibility(View.GONE);
            layoutAdminFee.setVisibility(View.GONE);
            layoutShippingFee.setVisibility(View.GONE);
            layoutTotalAmountDescription.setVisibility(View.GONE);
        }
    }


    private void setPaymentDateStatus() {
        // A canceled order shows the no-history text and returns before the loan schedule is read.
        if (order.getStatus().equals(Status.canceled)) {
            tvRepaymentStatus.setText(getString(R.string.no_payment_history));
            return;
        }

        Period firstUnpaidPeriod = null;
        // Finds the first period, in schedule order, whose period number is above 0 and whose
        // outstanding amount is not zero. Period numbers of 0 or less are skipped. For example,
        // periods 0, 1 (nothing outstanding) and 2 (500 outstanding) give period 2.
        for (int i = 0; i < loan.getRepaymentSchedule().getPeriods().size(); i++) {
            Period period = loan.getRepaymentSchedule().getPeriods().get(i);
            if (period.getPeriod() > 0 && period.getTotalOutstandingForPeriod() != 0) {
                firstUnpaidPeriod = period;
                break;
            }
        }

        // No unpaid period means the loan is complete. An overdue period shows its overdue day
        // count. Otherwise, the text shows the next due date, prefixed with the day name from
        // AppUtils.getDayName.
        if (firstUnpaidPeriod == null) {
            tvRepaymentStatus.setText(getString(R.string.complete_payment));
        } else if (firstUnpaidPeriod.isOverDue()) {
            long overdueDays = firstUnpaidPeriod.getOverDueDaysCount();
            tvRepaymentStatus.setText(getString(R.string.overdue_with_date, overdueDays));
        } else {
            String dueDataWithDay =  getContext().getString(R.string.full_date_statement,  AppUtils.getDayName(firstUnpaidPeriod.getDueDateAsDate(), getContext()),firstUnpaidPeriod.getDueDateString());
            tvRepaymentStatus.setText(getString(R.string.next_payment_date, dueDataWithDay));
        }
    }

    @Override
    public void onClick(View v) {
        // Targets are told apart by view identity, and each tap matches at most one branch.
        if(v == layoutCollapse){
            isViewingDetail = !isViewingDetail;
            displayByIsViewingDetail();
        }else
        if(v == layoutViewOrderStatusHistory){
            // The app-wide loading dialog is shown before the request and hidden in both
            // callbacks. On failure, nothing else is shown.
            MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
            MobileGatewayOrderService.getInstance().getOrderStatusHistory(this.order.getId(), new Callback<List<OrderStatusItem>>() {
                @Override
                public void onSuccess(List<OrderStatusItem> orderStatusHistory) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                    // The response can arrive after the fragment has left its activity, so the
                    // history dialog is shown only while getActivity() is non-null.
                    if (getActivity() == null) {
                        return;
                    }
                    OrderStatusHistoryDialog.newInstance(getContext(),orderStatusHistory).show(getActivity().getSupportFragmentManager(), "dialog");
                }

                @Override
                public void onFailed(Throwable e) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                }
            });
        }else if(v == layoutDiscount){
            // The activity field is cast to BaseActivity to reach its fragment manager, so this
            // and the other row dialogs require the host activity to be a BaseActivity. The
            // description resource is parsed as HTML before being shown.
            LearnMoreFullDialog.newInstance(activity, getString(R.string.promotion_amount), HtmlCompat.fromHtml(getString(R.string.promotion_amount_description), Html.FROM_HTML_MODE_LEGACY), null).show(((BaseActivity) activity).getSupportFragmentManager(), "dialog");
        }else if(v == layoutInstallmentFee){
            LearnMoreFullDialog.newInstance(activity, getString(R.string.installment_fee), HtmlCompat.fromHtml(getString(R.string.installment_fee_description), Html.FROM_HTML_MODE_LEGACY), null).show(((BaseActivity) activity).getSupportFragmentManager(), "dialog");
        }else if(v == layoutInsuranceFee){
            showInsuranceFeeHelp();
        }else if(v == layoutAdminFee){
            LearnMoreFullDialog.newInstance(activity, getString(R.string.order_processing_fee), HtmlCompat.fromHtml(getString(R.string.order_processing_fee_description), Html.FROM_HTML_MODE_LEGACY), null).show(((BaseActivity) activity).getSupportFragmentManager(), "dialog");
        }else if(v== layoutShippingFee){
            // Open the shipping policy from the first non-empty terms and conditions document
            MoviClientParams movClientParams = MOVIMemberApp.getInstance().getMoviClientParams();
            // Only the first legal document of type terms_and_conditions with a non-empty data
            // list is searched. Inside it, the first entry whose title equals the fixed policy
            // title, ignoring case, and whose download URL is non-empty is passed under the key
            // "Document Url" to TermAndConditionDetailActivity, with request code 56.
            if(movClientParams!=null&&movClientParams.getLegalDocuments()!=null){
                for(LegalDocument legalDocument: movClientParams.getLegalDocuments()){
                    if(legalDocument.getType().equalsIgnoreCase("terms_and_conditions") && !legalDocument.getData().isEmpty()){
                        for(LegalDocumentUrl doc : legalDocument.getData()){
                            if(doc.getTitle().equalsIgnoreCase("Chính sách giao nhận hàng hoá") && !doc.getDownloadUrl().isEmpty()){
                                Bundle args = new Bundle();
                                args.putSerializable("Document Url", doc);
                                MOVIMemberApp.getInstance().startActivityForResult(TermAndConditionDetailActivity.class, args, 56);
                                return;
                            }
                        }
                        // The search stops after the first matching terms document even when none
                        // of its entries matched, so later terms documents are never checked and
                        // the tap does nothing.
                        break;
                    }
                }
            }

        }
    }

    /**
     * Searches the app's cached CMS page list for the first page of type
     * insurance_fee_product_information_ecommerce, ignoring case, and shows its title and HTML
     * content in a LearnMoreFullDialog. If no page matches, the tap shows nothing.
     */
    protected void showInsuranceFeeHelp(){
        ListCMSPageResponse listCMSPageResponse = MOVIMemberApp.getInstance().getCmsPageList();
        int listCMSPageSize = listCMSPageResponse.getList().size();
        if(listCMSPageSize >0){
            for(int i=0;i<listCMSPageResponse.getList().size();i++){
                if(listCMSPageResponse.getList().get(i).getType().equalsIgnoreCase("insurance_fee_product_information_ecommerce")){
                    LearnMoreFullDialog.newInstance(activity, listCMSPageResponse.getList().get(i).getTitle(), HtmlCompat.fromHtml(listCMSPageResponse.getList().get(i).getContent(), Html.FROM_HTML_MODE_LEGACY), null).show(((BaseActivity) activity).getSupportFragmentManager(), "dialog");
                    break;
                }
            }
        }
    }

    private void displayPaymentStatus(){
        double totalRemainDue = 0;
        for(int i=0;i<loan.getRepaymentSchedule().getPeriods().size();i++){
            Period period = loan.getRepaymentSchedule().getPeriods().get(i);
            totalRemainDue += period.getTotalOutstandingForPeriod();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // do nothing
    }
}
