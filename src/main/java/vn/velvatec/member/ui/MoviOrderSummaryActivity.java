/*
 * Shows the confirmation screen after an order is placed. It takes the created-order record and
 * the pre-order flag from the launching intent or from saved state, then asks the mobile gateway
 * for the full order by its increment id and fills the shipping, product, installment and totals
 * sections from the reply. onCreate runs findViews, initData and getData in that order, so every
 * view field is bound before any listener or text is set and before the asynchronous callback
 * writes into them. The order field stays null until a fetch succeeds, and an OrderRefreshEvent
 * starts the fetch again. Taps on the fee rows open help dialogs or a terms document, and both
 * buttons return to HomeActivity with a cleared task.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.magento.http.LegalDocument;
import vn.velvatec.core.models.magento.http.LegalDocumentUrl;
import vn.velvatec.core.models.mobilegateway.ICareCenterModel;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.core.models.mobilegateway.Option;
import vn.velvatec.core.models.mobilegateway.Order;
import vn.velvatec.core.models.mobilegateway.Product;
import vn.velvatec.core.models.mobilegateway.ShippingInfo;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.LearnMoreFullDialog;
import vn.velvatec.member.events.OrderRefreshEvent;
import vn.velvatec.member.models.mobilegateway.MoviCreateOrder;
import vn.velvatec.member.models.mobilegateway.response.ListCMSPageResponse;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayOrderService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.ButtonView;

/**
 * Implements View.OnClickListener so one onClick handles every tap on this screen; the ButtonView
 * clicks are forwarded to it through lambdas in initData.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class MoviOrderSummaryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created-order record passed in under the "CreateOrder" extra; only its increment id is used
     * here, to look up the full order, and it is written to saved state on recreation.
     */
    private MoviCreateOrder moviCreateOrder;
    /**
     * Picks the pre-order or the normal congratulation text in initData; it is read from the
     * "PreOrder" extra or from saved state.
     */
    private boolean isPreOrder;

    /**
     * Full order from the gateway; null until the first fetch succeeds, and replaced on every
     * later successful fetch, including those started by OrderRefreshEvent.
     */
    private Order order;

    private TextView tvPlaceOrderCongratulationContent, tvDeliveryEstimateDate, tvNameAndPhone, tvMoviCenter, tvAddressDetail, tvProductName, tvProductDescription,
            tvProductOptions, tvProductPrice, tvProductBuyXGetYDescription,
            tvProductBuyXGetYOptions, tvProductBuyXGetYPrice, tvProductBuyXGetYDetailStatus,
            tvInstallmentInMonth, tvInstallmentPerMonth, tvInstallmentFee, tvProductPriceValue, tvDiscountAmountValue,
            tvInstallmentFeeValue, tvInsuranceFeeValue, tvAdminFeeValue, tvShippingFeeValue, tvTotalAmountValue,
            tvEmiValue;

    private RadioButton rbMoviPayment;

    private ImageView ivProductImage, ivProductBuyXGetYImage;

    private View layoutMoviPaymentInformation, layoutProductBuyXGetYDetail, layoutProductBuyXGetYDetailStatus,
            layoutProductInstallmentOptionContainer, layoutProductPrice, layoutDiscount, layoutInstallmentFee,
            layoutInsuranceFee, layoutAdminFee, layoutShippingFee, layoutTotalAmount, layoutProductInstallmentOption,
            layoutEmi;

    private ButtonView bvWatchOrder, bvContinuePlaceOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movi_order_summary);

        // A fresh start reads the intent, and a recreated activity reads the bundle written by
        // onSaveInstanceState, so the keys here must match that method.
        if (savedInstanceState == null) {
            moviCreateOrder = (MoviCreateOrder) getIntent().getSerializableExtra("CreateOrder");
            isPreOrder = getIntent().getBooleanExtra("PreOrder", false);
        } else {
            moviCreateOrder = (MoviCreateOrder) savedInstanceState.getSerializable("CreateOrder");
            isPreOrder = savedInstanceState.getBoolean("PreOrder");
        }

        // Views must be bound before initData sets texts and listeners, and before getData's
        // callback can fill them.
        findViews();
        initData();
        getData();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onCreate, so the fetch started there has already used the id taken from the
        // same bundle; only the CreateOrder key is read again here.
        moviCreateOrder = (MoviCreateOrder) savedInstanceState.getSerializable("CreateOrder");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("CreateOrder", moviCreateOrder);
        outState.putBoolean("PreOrder", isPreOrder);
    }

    private void findViews() {
        tvPlaceOrderCongratulationContent = findViewById(R.id.tv_place_order_congratulation_content);

        tvDeliveryEstimateDate = findViewById(R.id.tv_delivery_estimate_date);

        tvNameAndPhone = findViewById(R.id.tv_name_and_phone);
        tvMoviCenter = findViewById(R.id.tv_movi_center);
        tvAddressDetail = findViewById(R.id.tv_address_detail);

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

        layoutProductInstallmentOption = findViewById(R.id.layout_product_installment_option);
        // The container is looked up inside the installment option layout rather than across the
        // whole window.
        layoutProductInstallmentOptionContainer = layoutProductInstallmentOption.findViewById(R.id.layout_product_installment_option_container);

        tvInstallmentInMonth = findViewById(R.id.tv_installment_in_month);
        tvInstallmentPerMonth = findViewById(R.id.tv_installment_per_month);

        layoutMoviPaymentInformation = findViewById(R.id.layout_movi_payment_information);
        rbMoviPayment = findViewById(R.id.rb_movi_payment);

        layoutProductPrice = findViewById(R.id.layout_product_price);
        layoutDiscount = findViewById(R.id.layout_discount);
        layoutInstallmentFee = findViewById(R.id.layout_installment_fee);
        tvInstallmentFee = findViewById(R.id.tv_installment_fee);
        layoutInsuranceFee = findViewById(R.id.layout_insurance_fee);
        layoutAdminFee = findViewById(R.id.layout_admin_fee);
        layoutShippingFee = findViewById(R.id.layout_shipping_fee);
        layoutTotalAmount = findViewById(R.id.layout_total_amount);
        layoutEmi = findViewById(R.id.layout_emi);

        tvProductPriceValue = findViewById(R.id.tv_product_price_value);
        tvDiscountAmountValue = findViewById(R.id.tv_discount_amount_value);
        tvInstallmentFeeValue = findViewById(R.id.tv_installment_fee_value);
        tvInsuranceFeeValue = findViewById(R.id.tv_insurance_fee_value);
        tvAdminFeeValue = findViewById(R.id.tv_admin_fee_value);
        tvShippingFeeValue = findViewById(R.id.tv_shipping_fee_value);
        tvTotalAmountValue = findViewById(R.id.tv_total_amount_value);
        tvEmiValue = findViewById(R.id.tv_emi_value);

        bvWatchOrder = findViewById(R.id.bv_watch_order);
        bvContinuePlaceOrder = findViewById(R.id.bv_continue_place_order);
    }

    private void initData() {
        if (isPreOrder) {
            tvPlaceOrderCongratulationContent.setText(getString(R.string.place_pre_order_congratulation));
        } else {
            tvPlaceOrderCongratulationContent.setText(getString(R.string.place_order_congratulation));
        }

        // The installment box gets a rounded, filled background, and the radio button is hidden so
        // the payment row serves only as a tappable help row.
        layoutProductInstallmentOption.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_small_rounded_corner_state_fill_background));
        layoutMoviPaymentInformation.setOnClickListener(this);
        rbMoviPayment.setVisibility(View.GONE);

        // ButtonView takes a no-argument listener, so each lambda passes its own view to onClick
        // to reuse the same dispatch.
        bvWatchOrder.setOnClickListener(() -> onClick(bvWatchOrder));
        bvContinuePlaceOrder.setOnClickListener(() -> onClick(bvContinuePlaceOrder));

        // The shipping fee row gets its listener later, in setupOrderTotalValue, and only when a
        // shipping amount is shown.
        layoutDiscount.setOnClickListener(this);
        layoutInstallmentFee.setOnClickListener(this);
        layoutInsuranceFee.setOnClickListener(this);
        layoutAdminFee.setOnClickListener(this);
    }

    /**
     * Single entry point for loading, also called by the refresh event handler; each call sends a
     * new request.
     */
    private void getData() {
        getOrderDetailByOrderNumber();
    }

    private void setupOrderDetail() {
        // Returns early when the fetched order is null; otherwise the four sections are filled in
        // this fixed order.
        if (order == null) {
            return;
        }

        setupShippingAddress();
        setupProduct();
        setupInstallment();
        setupOrderTotalValue();
    }

    private void setupShippingAddress() {
        // The estimated delivery time is parsed as a yyyy-MM-dd string and shown as dd/MM/yyyy
        // after the localized day name and a comma.
        String dayName = AppUtils.getDayName(Utils.getDateFromDateString(order.getEstimatedDeliveryTime()), this);
        String date = Utils.convertDateFormat("yyyy-MM-dd", "dd/MM/yyyy", order.getEstimatedDeliveryTime());

        String estimateTime = getString(R.string.pg_estimate_time, dayName + ", " + date);
        tvDeliveryEstimateDate.setText(estimateTime);

        ShippingInfo shippingInfo = order.getShippingInfo();
        ICareCenterModel iCareCenterModel = order.getICareCenter();

        if (shippingInfo != null) {
            // When the shipping phone matches the care center's phone (ignoring case), delivery is
            // to that center: the line shows the recipient name with the order's own phone, and
            // the center name is shown.
            if (iCareCenterModel != null && shippingInfo.getTelephone().equalsIgnoreCase(iCareCenterModel.getTelephone())) {
                // Delivery by movi center
                String phoneInfo = getString(R.string.data_two_side_with_dot, shippingInfo.getFullName(), order.getTelephone());

                tvNameAndPhone.setText(phoneInfo);
                tvMoviCenter.setText(iCareCenterModel.getFullName());
                tvMoviCenter.setVisibility(View.VISIBLE);

            } else {
                // Delivery to normal address
                String phoneInfo = getString(R.string.data_two_side_with_dot, shippingInfo.getFullName(), shippingInfo.getTelephone());

                tvNameAndPhone.setText(phoneInfo);
                tvMoviCenter.setVisibility(View.GONE);
            }

            tvAddressDetail.setText(shippingInfo.getFullAddress());
        } else {
            // With no shipping info, the name, phone and address fall back to the order and its
            // care center; if there is no center either, these views keep their layout defaults.
            ICareCenterModel iCareCenter = order.getICareCenter();
            if (iCareCenter != null) {
                String phoneInfo = getString(R.string.data_two_side_with_dot, order.getFullname(), order.getTelephone());
                tvNameAndPhone.setText(phoneInfo);
                tvMoviCenter.setText(iCareCenter.getFullName());
                tvMoviCenter.setVisibility(View.VISIBLE);
                tvAddressDetail.setText(iCareCenter.getFullAddress());
            }

        }
    }

    private void setupProduct() {
        // The heading is always the same string; product details are filled in only for order type
        // 1.
        tvProductName.setText(getString(R.string.buy_now_pay_later_product));

        // Only the first sale item is treated as the main product, after checking that the list is
        // not empty and its first entry is not null.
        if (Utils.isNotEmpty(order.getSaleItems()) && order.getSaleItems().get(0) != null) {
            Product product = order.getSaleItems().get(0);
            if (order.getOrderType() == 1) {
                setupBNPL(product);
            }
        }
    }

    private void setupBNPL(Product product) {
        AppUtils.displayImage(this, ivProductImage, product.getImage());
        tvProductDescription.setText(product.getName());

        tvProductOptions.setVisibility(View.VISIBLE);
        // A null options list hides the line, while a non-null list always shows the prefix even
        // if no option has a value.
        if (product.getOptions() != null) {
            boolean hasOptions = false;
            StringBuilder optionValue = new StringBuilder();
            optionValue.append(getString(R.string.option_with_colon));
            for (Option option : product.getOptions()) {
                if (Utils.isNotEmpty(option.getValue())) {
                    // Each option with at least one value adds its title and its first value in
                    // parentheses, with commas from the second one on. For example, Color [Red]
                    // and Size [] give the prefix, then " Color (Red)", and Size is skipped.
                    optionValue.append(hasOptions ? ", " : " ").append(option.getTitle()).append(" (").append(option.getValue().get(0).getValue()).append(")");
                    hasOptions = true;
                }
            }

            tvProductOptions.setText(optionValue.toString());
        } else {
            tvProductOptions.setVisibility(View.GONE);
        }

        // The quantity shown is fixed at 1 for both the main item and the buy-x-get-y item.
        int count = 1;
        String priceFormat = AppUtils.formatCurrency(product.getPrice(), this);
        tvProductPrice.setText(getString(R.string.product_price_with_quantity, priceFormat, count));

        // Setup Buy x get y for order
        if (Utils.isNotEmpty(order.getSaleItems()) && order.getSaleItems().size() > 1) {
            Product buyXGetYProduct = order.getSaleItems().get(1);
            if (buyXGetYProduct != null) {
                layoutProductBuyXGetYDetail.setVisibility(View.VISIBLE);
                layoutProductBuyXGetYDetailStatus.setVisibility(View.VISIBLE);

                AppUtils.displayImage(this, ivProductBuyXGetYImage, buyXGetYProduct.getImage());
                tvProductBuyXGetYDescription.setText(buyXGetYProduct.getName());

                count = 1;
                priceFormat = AppUtils.formatCurrency(buyXGetYProduct.getPrice(), this);
                tvProductBuyXGetYPrice.setText(getString(R.string.product_price_with_quantity, priceFormat, count));
                tvProductBuyXGetYDetailStatus.setText(getString(R.string.product_buy_x_get_y));
            }
        }
    }

    private void setupInstallment() {
        if (Utils.isNotEmpty(order.getSaleItems()) && order.getSaleItems().get(0) != null) {
            Product product = order.getSaleItems().get(0);

            // extraMonths stays 0 when the value is missing or not a whole number, because any
            // parse exception is swallowed.
            int extraMonths = 0;
            try {
                extraMonths = Integer.parseInt(order.getExtraMonths());
            } catch (Exception ex) {
                // Ignore cause
            }
            // The month count is the first installment plan's months plus the extra months. The
            // grand total is cast to int and divided by whole-number division, so a total of
            // 1,000,000 over 6 + 0 months shows 166,666 and drops the remainder.
            int installmentMonth = product.getInstallments().get(0).getMonth() + extraMonths;
            String installmentValue = AppUtils.formatCurrency((int) order.getGrandTotal() / installmentMonth, this);

            tvInstallmentInMonth.setText(getString(R.string.installment_in_month, installmentMonth));
            tvInstallmentPerMonth.setText(HtmlCompat.fromHtml(getString(R.string.must_pay_per_month_with_color, installmentValue), HtmlCompat.FROM_HTML_MODE_LEGACY));

            String formatFee = AppUtils.formatCurrency(order.getExtraFee(), this);
            // The fee text is built through HTML parsing so the string resource can style the
            // amount.
            tvInstallmentFee.setText(HtmlCompat.fromHtml(getString(R.string.included_installment_fee_value, formatFee), HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            // Without a usable first item, the whole installment box is hidden.
            layoutProductInstallmentOption.setVisibility(View.GONE);
        }
    }

    private void setupOrderTotalValue() {
        if (Utils.isNotEmpty(order.getSaleItems()) && order.getSaleItems().get(0) != null) {
            Product product = order.getSaleItems().get(0);
            tvProductPriceValue.setText(AppUtils.formatCurrency(product.getPrice(), this));
        }

        // Each fee row is shown only for a strictly positive amount and hidden otherwise, so after
        // a refresh no row keeps a fee from an earlier fetch; the discount is shown with a minus
        // sign.
        if (order.getDiscountAmount() > 0) {
            layoutDiscount.setVisibility(View.VISIBLE);
            tvDiscountAmountValue.setText(String.format("-%s", AppUtils.formatCurrency(order.getDiscountAmount(), this)));
        } else
            layoutDiscount.setVisibility(View.GONE);

        if (order.getExtraFee() > 0) {
            layoutInstallmentFee.setVisibility(View.VISIBLE);
            tvInstallmentFeeValue.setText(AppUtils.formatCurrency(order.getExtraFee(), this));
        } else
            layoutInstallmentFee.setVisibility(View.GONE);

        if (order.getInsuranceAmount() > 0) {
            layoutInsuranceFee.setVisibility(View.VISIBLE);
            tvInsuranceFeeValue.setText(AppUtils.formatCurrency(order.getInsuranceAmount(), this));
        } else
            layoutInsuranceFee.setVisibility(View.GONE);

        if (order.getAdminFee() > 0) {
            layoutAdminFee.setVisibility(View.VISIBLE);
            tvAdminFeeValue.setText(AppUtils.formatCurrency(order.getAdminFee(), this));
        } else
            layoutAdminFee.setVisibility(View.GONE);

        if (order.getShippingAmount() > 0) {
            layoutShippingFee.setVisibility(View.VISIBLE);
            tvShippingFeeValue.setText(AppUtils.formatCurrency(order.getShippingAmount(), this));
            // The shipping row becomes tappable only here, and the listener is not removed if a
            // later refresh hides the row.
            layoutShippingFee.setOnClickListener(this);
        } else {
            layoutShippingFee.setVisibility(View.GONE);
        }

        tvTotalAmountValue.setText(AppUtils.formatCurrency(order.getGrandTotal(), this));

        // Repeats the month calculation from setupInstallment, so the EMI row shows the same
        // per-month figure as the installment box.
        if (Utils.isNotEmpty(order.getSaleItems()) && order.getSaleItems().get(0) != null) {
            Product product = order.getSaleItems().get(0);

            int extraMonths = 0;
            try {
                extraMonths = Integer.parseInt(order.getExtraMonths());
            } catch (Exception ex) {
                // Ignore cause
            }
            int installmentMonth = product.getInstallments().get(0).getMonth() + extraMonths;
            String installmentValue = AppUtils.formatCurrency((int) order.getGrandTotal() / installmentMonth, this);
            tvEmiValue.setText(installmentValue);
        }
    }

    private void getOrderDetailByOrderNumber() {
        // With no created-order record there is no id to look up, so nothing loads and the screen
        // keeps its layout defaults.
        if (moviCreateOrder == null) {
            return;
        }

        // The request is asynchronous. Success stores the order and fills the views, while failure
        // only prints the stack trace and leaves the current content as it is.
        MobileGatewayOrderService.getInstance().getOrderDetailByOrderNumber(moviCreateOrder.getIncrementId(), new Callback<Order>() {
            @Override
            public void onSuccess(Order _order) {
                order = _order;
                setupOrderDetail();
            }

            @Override
            public void onFailed(Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Both buttons clear the task and start HomeActivity fresh; watch order also passes the
        // VIEW_ORDER type and the currently held order.
        if (view == bvWatchOrder) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("Type", HomeActivity.Type.VIEW_ORDER);
            intent.putExtra("Order", order);
            startActivity(intent);
            finish();
        } else if (view == bvContinuePlaceOrder) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else if (view == layoutMoviPaymentInformation) {
            // Each help row opens the same full-screen dialog with its own title and its
            // HTML-parsed description.
            LearnMoreFullDialog learnMoreFullDialog = LearnMoreFullDialog
                    .newInstance(this, getString(R.string.bnpl_method), HtmlCompat.fromHtml(getString(R.string.movi_payment_method_description), HtmlCompat.FROM_HTML_MODE_LEGACY), null);
            learnMoreFullDialog.show(getSupportFragmentManager(), "dialog");
        } else if (view == layoutDiscount) {
            LearnMoreFullDialog learnMoreFullDialog = LearnMoreFullDialog
                    .newInstance(this, getString(R.string.promotion_amount), HtmlCompat.fromHtml(getString(R.string.promotion_amount_description), HtmlCompat.FROM_HTML_MODE_LEGACY), null);
            learnMoreFullDialog.show(getSupportFragmentManager(), "dialog");
        } else if (view == layoutInstallmentFee) {
            LearnMoreFullDialog learnMoreFullDialog = LearnMoreFullDialog
                    .newInstance(this, getString(R.string.installment_fee), HtmlCompat.fromHtml(getString(R.string.installment_fee_description), HtmlCompat.FROM_HTML_MODE_LEGACY), null);
            learnMoreFullDialog.show(getSupportFragmentManager(), "dialog");
        } else if (view == layoutInsuranceFee) {
            showInsuranceFeeHelp();
        } else if (view == layoutAdminFee) {
            LearnMoreFullDialog learnMoreFullDialog = LearnMoreFullDialog
                    .newInstance(this, getString(R.string.order_processing_fee), HtmlCompat.fromHtml(getString(R.string.order_processing_fee_description), HtmlCompat.FROM_HTML_MODE_LEGACY), null);
            learnMoreFullDialog.show(getSupportFragmentManager(), "dialog");
        } else if (view == layoutShippingFee) {
            // Looks for the first legal document of type terms_and_conditions that has data, and
            // inside it for an entry with a fixed title and a non-empty download URL, which it
            // opens. The outer break stops after that first terms document whether or not an entry
            // matched.
            MoviClientParams moviClientParams = MOVIMemberApp.getInstance().getMoviClientParams();
            if (moviClientParams != null) {
                if (moviClientParams.getLegalDocuments() != null) {
                    for (LegalDocument legalDoc : moviClientParams.getLegalDocuments()) {
                        if (legalDoc.getType().equalsIgnoreCase("terms_and_conditions") && !legalDoc.getData().isEmpty()) {
                            for (LegalDocumentUrl docUrl : legalDoc.getData()) {
                                if (docUrl.getTitle().equalsIgnoreCase("Chính sách giao nhận hàng hoá") && !docUrl.getDownloadUrl().isEmpty()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("Document Url", docUrl);
                                    MOVIMemberApp.getInstance().startActivityForResult(TermAndConditionDetailActivity.class, bundle, 56);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Opens the first CMS page of type insurance_fee_product_information_ecommerce, rendering its
     * content as HTML; if no page matches, nothing is shown.
     */
    protected void showInsuranceFeeHelp() {
        ListCMSPageResponse listCMSPageResponse = MOVIMemberApp.getInstance().getCmsPageList();
        if (listCMSPageResponse.getList().size() > 0) {
            for (int i = 0; i < listCMSPageResponse.getList().size(); i++) {
                if (listCMSPageResponse.getList().get(i).getType().equalsIgnoreCase("insurance_fee_product_information_ecommerce")) {
                    LearnMoreFullDialog learnMoreFullDialog = LearnMoreFullDialog
                            .newInstance(this, listCMSPageResponse.getList().get(i).getTitle(), HtmlCompat.fromHtml(listCMSPageResponse.getList().get(i).getContent(), HtmlCompat.FROM_HTML_MODE_LEGACY), null);
                    learnMoreFullDialog.show(getSupportFragmentManager(), "dialog");
                    return;
                }
            }
        }
    }

    /**
     * EventBus delivers this on the main thread; it refetches the order so the summary shows its
     * current state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotificationOrderRefreshEvent(OrderRefreshEvent event) {
        getData();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public String getScreenName() {
        return "MoviOrderSummary";
    }
}
