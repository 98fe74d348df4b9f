/*
 * Runs a checkout screen for buying one product on installments: it shows the member's available
 * limits, lets the user pick a pickup centre or a home address, a plan, a voucher and insurance,
 * and then places the order. At start, getMemberProfile, refreshCustomer and, when the customer's
 * client id is non-zero, getLoanSummary run as a chain that ends in setupMemberProfile. Each later
 * choice calls calculateOrder, whose server summary replaces moviOrderSummary and drives the
 * totals and the order button. Placing the order recalculates, asks for the password, then passes
 * through an OTP screen and createOrder, in an order set by isPreOrder.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.magento.http.LegalDocument;
import vn.velvatec.core.models.magento.http.LegalDocumentUrl;
import vn.velvatec.core.models.mobilegateway.ExtraInstallment;
import vn.velvatec.core.models.mobilegateway.InstallmentOption;
import vn.velvatec.core.models.mobilegateway.MemberProfile;
import vn.velvatec.core.models.mobilegateway.MoviClient;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.core.models.mobilegateway.MoviShippingInfo;
import vn.velvatec.core.models.mobilegateway.MoviStore;
import vn.velvatec.core.models.mobilegateway.Option;
import vn.velvatec.core.models.mobilegateway.OptionMatrix;
import vn.velvatec.core.models.mobilegateway.OptionValue;
import vn.velvatec.core.models.mobilegateway.Product;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.MOVICenterInformationAdapter;
import vn.velvatec.member.adapters.MoviCenterRegionAdapter;
import vn.velvatec.member.dialogs.ActionDialog;
import vn.velvatec.member.dialogs.ConfirmPasswordDialog;
import vn.velvatec.member.dialogs.LearnMoreFullDialog;
import vn.velvatec.member.dialogs.TermsOfPaymentDialog;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.mobilegateway.AddressItem;
import vn.velvatec.member.models.mobilegateway.DiscountInfo;
import vn.velvatec.member.models.mobilegateway.MOVICenterInformation;
import vn.velvatec.member.models.mobilegateway.MOVICenterRegion;
import vn.velvatec.member.models.mobilegateway.MoviCreateOrder;
import vn.velvatec.member.models.mobilegateway.MoviOrderSummary;
import vn.velvatec.member.models.mobilegateway.MoviUserModel;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.models.mobilegateway.response.ListAddressCustomerResponse;
import vn.velvatec.member.models.mobilegateway.response.ListCMSPageResponse;
import vn.velvatec.member.models.mobilegateway.response.ListCountryResponse;
import vn.velvatec.member.models.mobilegateway.response.MOVICenterListResponse;
import vn.velvatec.member.models.mobilegateway.response.RefreshUserResponse;
import vn.velvatec.member.models.mobilegateway.response.ResetPassValidateResponse;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayLoanService;
import vn.velvatec.member.services.mobilegateway.MobileGatewayMemberInfoService;
import vn.velvatec.member.services.mobilegateway.MobileGatewayOrderService;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.member.views.ButtonView;
import vn.velvatec.member.views.CheckboxView;
import vn.velvatec.member.views.InstallmentOptionView;

/**
 * Most view clicks go to the single onClick method, which compares the clicked view by identity
 * with the fields bound in findViews. Lambdas send the order button and the insurance checkbox
 * into the same method.
 */
public class MoviOrderInformationActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private LinearProgressIndicator lpiTop;
    private View layoutMoviLimit;
    private View layoutMoviLimitValidateStatus;
    private TextView tvMoviLimitValidateStatus;
    private View layoutMoviLimitContainer;
    private View layoutDueLimitContainer;
    private TextView tvAvailableMoviLimitAmount;
    private TextView tvAvailableMoviLimitAmountError;
    private ImageView ivMoviLimitLearnMore;
    private ImageView ivDueLimitLearnMore;
    private TextView tvAvailableDueLimitAmount;
    private TextView tvAvailableDueLimitAmountError;
    private RadioButton rbReceiveAtMoviCenter;
    private RadioButton rbDeliveryToHome;
    private View layoutShippingInformationDetailMoviCenter;
    private View layoutShippingInformationDetailDeliveryToHome;
    private TextView tvMoviCenterShippingAddressName;
    private View layoutMoviCenterEndAction;
    private ImageView ivMoviCenterEditShippingAddress;
    private ImageView ivMoviCenterViewShippingAddresses;
    private TextView tvMoviCenterShippingAddressDetail;
    private TextView tvMoviCenterShippingAddressPhone;
    private TextView tvDeliveryToHomeShippingAddressName;
    private View layoutDeliveryToHomeEndAction;
    private ImageView ivDeliveryToHomeEditShippingAddress;
    private ImageView ivDeliveryToHomeViewShippingAddresses;
    private TextView tvDeliveryToHomeShippingAddressDetail;
    private TextView tvDeliveryToHomeShippingAddressPhone;
    private TextView tvEstimateTime;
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
    private InstallmentOptionView iovProductInstallmentOption;
    private View layoutViewVoucher;
    private TextView tvViewVoucher;
    private View layoutInputVoucher;
    private EditText etInputVoucher;
    private View layoutVoucherDetail;
    private TextView tvPromotionAmount;
    private TextView tvPromotionDescription;
    private View layoutMoviPaymentInformation;
    private View layoutCodPaymentInformation;
    private RadioButton rbMoviPayment;
    private RadioButton rbCodPayment;
    private View layoutUseInsuranceFee;
    private CheckboxView cbAgreeUsingInsuranceFee;
    private ImageView ivInsuranceFeeHelp;
    private CheckboxView cbReadUnderstandAgreeTC;
    private TextView tvReadUnderstandAgreeTCContent;
    private View layoutProductPrice;
    private View layoutDiscount;
    private View layoutInstallmentFee;
    private View layoutInsuranceFee;
    private View layoutAdminFee;
    private View layoutShippingFee;
    private View layoutTotalAmount;
    private View layoutEmi;
    private TextView tvProductPriceValue;
    private TextView tvDiscountAmountValue;
    private TextView tvInstallmentFeeValue;
    private TextView tvInsuranceFeeValue;
    private TextView tvAdminFeeValue;
    private TextView tvShippingFeeValue;
    private TextView tvTotalAmountValue;
    private TextView tvEmiValue;
    private ImageView ivShippingFeeHelp;
    private TextView tvBottomActionTotalAmount;
    private ButtonView bvRepayment;

    /**
     * Product being bought, read from the launching Intent or the saved state. Most methods read
     * its price, admin fee and installments without a null check, so it is expected to be present.
     */
    private Product product;
    private CustomerLoginResponse account;
    /**
     * Latest server-calculated summary, null until the first calculateOrder succeeds. While it is
     * null, the limit checks fall back to the option or product price, and setOrderTotalValue and
     * setBottomAction return at once.
     */
    private MoviOrderSummary moviOrderSummary;
    /**
     * Option id/value pairs built from selectedOptionMatrix by createOptionValue. It stays null
     * when no option matrix was passed, and it is sent as it is to the calculate and create calls
     * and to the shipping screens.
     */
    private List<OptionValue> optionValues;
    /**
     * Chosen option combination. setBottomAction keeps the order button disabled while it is null.
     */
    private OptionMatrix selectedOptionMatrix;
    /**
     * Extra installment chosen on top of the product's first installment; null means the base
     * plan. Wherever a tenor is computed, its month count is added to the base months.
     */
    private ExtraInstallment selectedExtraInstallment;
    private MoviUserModel moviUserModel;

    /**
     * Centres grouped per store. It starts empty, so initShippingAddress fetches it, and it is
     * replaced by the list returned from the centre and delivery screens, whose isSelected flags
     * carry the user's choice.
     */
    private List<MOVICenterRegion> moviCenterRegions = new ArrayList<>();
    /**
     * Customer's saved delivery addresses. An empty list means they are not loaded yet, and a
     * fetch then runs before the address screen opens.
     */
    private List<MoviShippingInfo> moviShippingInfos = new ArrayList<>();
    /**
     * Checking one shipping radio unchecks the other, and the other's listener then clears its
     * selection, so normally only one of this and selectedMoviShippingInfo is non-null. For the
     * installment, voucher and insurance guards, either one being set counts as a chosen shipping
     * address.
     */
    private MOVICenterInformation selectedMoviCenterInformation;
    /**
     * Centre address id sent with each calculate and create call. It is reset from
     * selectedMoviCenterInformation only while the centre radio is active; otherwise it keeps its
     * last value, which the delivery screen's result can also set.
     */
    private String moviCenterAddressId;
    /**
     * Province list loaded at start. Only its presence is checked here; a successful load with
     * isEditShippingAddress set opens the edit-address screen.
     */
    private List<AddressItem> provinces;
    /**
     * Chosen home address, filled from the delivery screen's result and shown by setShippingInfo.
     */
    private MoviShippingInfo selectedMoviShippingInfo;
    /**
     * Store list read from the app's preferences. groupMOVICenterByRegion returns without building
     * regions when this list is null or empty.
     */
    private List<MoviStore> stores;
    /**
     * Base plan at index 0, then one entry per extra installment in product order.
     * onActivityResult relies on this order to map the selected index back to an ExtraInstallment.
     */
    private List<InstallmentOption> installmentOptionList = new ArrayList<>();
    private MemberProfile memberProfile;
    private MoviCreateOrder moviCreateOrder;
    /**
     * Transaction id from the PRE_ORDER OTP request. createCDOrder receives it for a pre-order; it
     * stays null until requestOtp succeeds.
     */
    private String preOrderTransactionId;
    /**
     * Id of the product's first promotion product, sent with every calculate and create call; it
     * is 0 when the product has none.
     */
    private long promotionProductId = 0;
    /**
     * One OptionValue per option of the promotion product, using the first value of each; it is
     * null when there is no promotion product or that product has no options.
     */
    private List<OptionValue> promotionOption = null;

    private MoviCenterRegionAdapter moviCenterRegionAdapter;
    private MOVICenterInformationAdapter.MOVICenterInformationAdapterListener moviCenterInformationAdapterListener;
    private ConfirmPasswordDialog.ConfirmPasswordDialogListener confirmPasswordDialogListener;

    /**
     * Whole-number price used by the limit checks before any summary exists; the cast to long
     * drops any fraction.
     */
    private long totalOrderValue;
    /**
     * Credit limit minus the credit amount the loan summary reports as in use. It equals the full
     * limit when no loan summary was loaded.
     */
    private double availableMoviLimit;
    /**
     * Due limit minus the due amount in use. isMOVILimitValid multiplies it by the tenor in months
     * before comparing it with the order total.
     */
    private double availableDueLimit;

    /**
     * Loan summary, set only when the refreshed customer has a non-zero client id.
     */
    private MoviClient client;
    /**
     * Decides the post-confirmation order of steps: a pre-order requests an OTP before
     * createOrder, and a normal order calls createOrder before the OTP screen.
     */
    private boolean isPreOrder;

    /**
     * Tells calculateOrder why it was called. RESET_COUPON_CODE sends an empty coupon, and both
     * coupon values refresh the voucher section. PLACE_ORDER opens the password dialog on success
     * and re-enables the order button on failure; the other values only refresh the totals.
     */
    public enum CalculateType {
        COUPON_CODE, RESET_COUPON_CODE, SELECT_INSTALLMENT, INSURANCE_FEE, SHIPPING, PLACE_ORDER
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movi_order_information);

        // A fresh launch reads the purchase from the Intent, and a re-created activity reads the
        // same keys that onSaveInstanceState wrote, so both sets of keys must stay identical.
        if (savedInstanceState == null) {
            product = (Product) getIntent().getSerializableExtra("Product");
            selectedOptionMatrix = (OptionMatrix) getIntent().getSerializableExtra("productionOption");
            selectedExtraInstallment = (ExtraInstallment) getIntent().getSerializableExtra("productInstallment");
            isPreOrder = getIntent().getBooleanExtra("PreOrder", false);
        } else {
            product = (Product) savedInstanceState.getSerializable("Product");
            selectedOptionMatrix = (OptionMatrix) savedInstanceState.getSerializable("productionOption");
            selectedExtraInstallment = (ExtraInstallment) savedInstanceState.getSerializable("productInstallment");
            isPreOrder = savedInstanceState.getBoolean("PreOrder");
        }

        // Order matters: the views must be bound before initData wires them, and initData sets the
        // account and option values that the loading chain and later calculate calls read.
        findViews();
        initData();
        getData();

    }

    /**
     * Reads the saved keys again after onStart. onCreate has already read them, so the values
     * match, and the views built from them are not redrawn here.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        product = (Product) savedInstanceState.getSerializable("Product");
        selectedOptionMatrix = (OptionMatrix) savedInstanceState.getSerializable("productionOption");
        selectedExtraInstallment = (ExtraInstallment) savedInstanceState.getSerializable("productInstallment");
        isPreOrder = savedInstanceState.getBoolean("PreOrder");
    }

    /**
     * Saves only the launch inputs. Selections, loaded lists and the order summary are not saved;
     * they are fetched or chosen again after re-creation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("Product", product);
        outState.putSerializable("productionOption", selectedOptionMatrix);
        outState.putSerializable("productInstallment", selectedExtraInstallment);
        outState.putBoolean("PreOrder", isPreOrder);
    }

    /**
     * Binds every view field. The init methods then use these fields without null checks, so each
     * id must exist in the layout.
     */
    private void findViews() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_header_title);
        lpiTop = findViewById(R.id.lpi_top);

        layoutMoviLimit = findViewById(R.id.layout_movi_limit);
        layoutMoviLimitValidateStatus = findViewById(R.id.layout_movi_limit_validate_status);
        tvMoviLimitValidateStatus = findViewById(R.id.tv_movi_limit_validate_status);
        layoutMoviLimitContainer = findViewById(R.id.layout_movi_limit_container);
        layoutDueLimitContainer = findViewById(R.id.layout_due_limit_container);
        tvAvailableMoviLimitAmount = findViewById(R.id.tv_available_movi_limit_amount);
        tvAvailableMoviLimitAmountError = findViewById(R.id.tv_available_movi_limit_amount_error);
        ivMoviLimitLearnMore = findViewById(R.id.iv_movi_limit_learn_more);
        ivDueLimitLearnMore = findViewById(R.id.iv_due_limit_learn_more);
        tvAvailableDueLimitAmount = findViewById(R.id.tv_available_due_limit_amount);
        tvAvailableDueLimitAmountError = findViewById(R.id.tv_available_due_limit_amount_error);

        rbReceiveAtMoviCenter = findViewById(R.id.rb_receive_at_movi_center);
        rbDeliveryToHome = findViewById(R.id.rb_delivery_to_home);
        layoutShippingInformationDetailMoviCenter = findViewById(R.id.layout_shipping_information_detail_movi_center);
        layoutShippingInformationDetailDeliveryToHome = findViewById(R.id.layout_shipping_information_detail_delivery_to_home);
        tvEstimateTime = findViewById(R.id.tv_estimate_time);
        // The two shipping detail blocks contain the same child ids, so their children are looked
        // up inside each block rather than on the activity.
        if (layoutShippingInformationDetailMoviCenter != null) {
            tvMoviCenterShippingAddressName = layoutShippingInformationDetailMoviCenter.findViewById(R.id.tv_shipping_address_name);
            layoutMoviCenterEndAction = layoutShippingInformationDetailMoviCenter.findViewById(R.id.layout_end_action_container);
            ivMoviCenterEditShippingAddress = layoutShippingInformationDetailMoviCenter.findViewById(R.id.iv_edit_shipping_address);
            ivMoviCenterViewShippingAddresses = layoutShippingInformationDetailMoviCenter.findViewById(R.id.iv_view_shipping_addresses);
            tvMoviCenterShippingAddressDetail = layoutShippingInformationDetailMoviCenter.findViewById(R.id.tv_shipping_address_detail);
            tvMoviCenterShippingAddressPhone = layoutShippingInformationDetailMoviCenter.findViewById(R.id.tv_shipping_address_phone);
        }
        if (layoutShippingInformationDetailDeliveryToHome != null) {
            tvDeliveryToHomeShippingAddressName = layoutShippingInformationDetailDeliveryToHome.findViewById(R.id.tv_shipping_address_name);
            layoutDeliveryToHomeEndAction = layoutShippingInformationDetailDeliveryToHome.findViewById(R.id.layout_end_action_container);
            ivDeliveryToHomeEditShippingAddress = layoutShippingInformationDetailDeliveryToHome.findViewById(R.id.iv_edit_shipping_address);
            ivDeliveryToHomeViewShippingAddresses = layoutShippingInformationDetailDeliveryToHome.findViewById(R.id.iv_view_shipping_addresses);
            tvDeliveryToHomeShippingAddressDetail = layoutShippingInformationDetailDeliveryToHome.findViewById(R.id.tv_shipping_address_detail);
            tvDeliveryToHomeShippingAddressPhone = layoutShippingInformationDetailDeliveryToHome.findViewById(R.id.tv_shipping_address_phone);
        }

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
        iovProductInstallmentOption = findViewById(R.id.iov_product_installment_option);

        layoutViewVoucher = findViewById(R.id.layout_view_voucher);
        tvViewVoucher = findViewById(R.id.tv_view_voucher);
        layoutInputVoucher = findViewById(R.id.layout_input_voucher);
        etInputVoucher = findViewById(R.id.et_input_voucher);
        layoutVoucherDetail = findViewById(R.id.layout_voucher_detail);
        tvPromotionAmount = findViewById(R.id.tv_promotion_amount);
        tvPromotionDescription = findViewById(R.id.tv_promotion_description);

        layoutMoviPaymentInformation = findViewById(R.id.layout_movi_payment_information);
        layoutCodPaymentInformation = findViewById(R.id.layout_cod_payment_information);
        rbMoviPayment = findViewById(R.id.rb_movi_payment);
        rbCodPayment = findViewById(R.id.rb_cod_payment);

        layoutUseInsuranceFee = findViewById(R.id.layout_use_insurance_fee);
        cbAgreeUsingInsuranceFee = findViewById(R.id.cb_agree_using_insurance_fee);
        ivInsuranceFeeHelp = findViewById(R.id.iv_insurance_fee_help);

        cbReadUnderstandAgreeTC = findViewById(R.id.cb_read_understand_agree_t_c);
        tvReadUnderstandAgreeTCContent = findViewById(R.id.tv_read_understand_agree_t_c_content);

        layoutProductPrice = findViewById(R.id.layout_product_price);
        layoutDiscount = findViewById(R.id.layout_discount);
        layoutInstallmentFee = findViewById(R.id.layout_installment_fee);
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
        ivShippingFeeHelp = findViewById(R.id.iv_shipping_fee_help);

        tvBottomActionTotalAmount = findViewById(R.id.tv_bottom_action_total_amount);
        bvRepayment = findViewById(R.id.bv_repayment);
    }

    /**
     * Runs the setup steps in a fixed order. createOptionValue comes first because the shipping
     * screens and calculate calls send optionValues. initProductInstallment through
     * initBottomAction read product without a null check.
     */
    private void initData() {
        account = MOVIMemberApp.getInstance().getCurrentAccount();
        createOptionValue();
        initTopAction();
        initMoviLimit();
        initShippingAddress();
        initProductOption();
        initProductInstallment();
        initOrderPromotion();
        initPaymentMethod();
        initConfirmAndCommitment();
        initTotalOrderValue();
        initBottomAction();
    }

    private void getData() {
        getMemberProfile();
    }

    private void initTopAction() {
        ivBack.setOnClickListener(this);
        tvTitle.setText(getString(R.string.order_information));
    }

    private void initMoviLimit() {
        ivMoviLimitLearnMore.setOnClickListener(this);
        ivDueLimitLearnMore.setOnClickListener(this);
    }

    private void initShippingAddress() {
        // The centre block hides its phone line; the home-delivery block fills its phone in
        // setShippingInfo.
        tvMoviCenterShippingAddressPhone.setVisibility(View.GONE);

        // Fires on every check change, including changes made in code. On check, it loads the
        // centres if none are grouped yet, opens the centre picker if no centre is chosen, or
        // shows the chosen centre again.
        rbReceiveAtMoviCenter.setOnCheckedChangeListener((compoundButton, b) -> {
            if (rbReceiveAtMoviCenter.isChecked()) {

                // Unchecking the home radio runs that radio's listener, which hides the home block
                // and clears selectedMoviShippingInfo.
                rbDeliveryToHome.setChecked(false);

                if (moviCenterRegions == null || moviCenterRegions.isEmpty()) {
                    // Passing true makes the load open the centre picker once the regions are
                    // built.
                    setupMOVICenterByRegion(true);
                } else {
                    if (selectedMoviCenterInformation == null) directToSelectMOVICenter();
                    else setMOVICenterInformation();
                }

            } else {
                // Unchecking hides the centre block and drops the chosen centre, so the
                // shipping-address guards treat it as not chosen.
                layoutShippingInformationDetailMoviCenter.setVisibility(View.GONE);
                selectedMoviCenterInformation = null;
            }
        });
        layoutMoviCenterEndAction.setOnClickListener(this);
        ivMoviCenterEditShippingAddress.setVisibility(View.GONE);
        ivMoviCenterViewShippingAddresses.setVisibility(View.VISIBLE);

        rbDeliveryToHome.setOnCheckedChangeListener((compoundButton, b) -> {
            if (rbDeliveryToHome.isChecked()) {

                rbReceiveAtMoviCenter.setChecked(false);

                if (moviShippingInfos == null || moviShippingInfos.isEmpty()) {
                    getListAddressCustomer(true);
                } else {
                    directToSelectShippingAddress();
                }
            } else {
                layoutShippingInformationDetailDeliveryToHome.setVisibility(View.GONE);
                selectedMoviShippingInfo = null;
            }
        });
        layoutDeliveryToHomeEndAction.setOnClickListener(this);
        ivDeliveryToHomeEditShippingAddress.setVisibility(View.GONE);
        ivDeliveryToHomeViewShippingAddresses.setVisibility(View.VISIBLE);

        // These are background preloads with isDirect false: no loading dialog appears, and no
        // screen opens when they finish.
        if (moviCenterRegions.isEmpty()) {
            setupMOVICenterByRegion(false);
        }
        if (moviShippingInfos.isEmpty()) {
            getListAddressCustomer(false);
        }

        // Both flags are false, so the province load shows no dialog, fails without a message and
        // opens no screen.
        if (provinces == null) {
            getProvinces(false, false);
        }

    }

    private void initProductOption() {
        // Without a product the header fields keep their layout defaults. The init methods that
        // follow do not make this check.
        if (product == null) return;

        tvProductName.setText(getString(R.string.buy_now_pay_later_product));

        AppUtils.displayImage(this, ivProductImage, product.getImage());
        tvProductDescription.setText(product.getName());

        String price = AppUtils.formatCurrency(product.getPrice(), this);
        // The quantity is fixed at 1, matching the quantity 1 that calculateCDOrder and
        // createCDOrder receive.
        tvProductPrice.setText(getString(R.string.product_price_with_quantity, price, 1));

        if (selectedOptionMatrix != null) {
            StringBuilder options = new StringBuilder();
            options.append(getString(R.string.option_with_colon));
            // AtomicBoolean is a mutable flag that the lambda can change. It starts false, so the
            // first title gets a leading space and each later one a comma and space; for example,
            // titles Color→Red and Size→M give the label plus " Color (Red), Size (M)", in the
            // map's iteration order.
            AtomicBoolean isFirstOption = new AtomicBoolean(false);
            selectedOptionMatrix.getOptionTitles().forEach((key, value) -> {
                options.append(isFirstOption.get() ? ", " : " ").append(key).append(" (").append(value).append(")");
                isFirstOption.set(true);
            });
            tvProductOptions.setVisibility(View.VISIBLE);
            tvProductOptions.setText(options.toString());
        }

        // Only the first promotion product is shown and sent; any further entries are not used.
        if (product.getPromotionProducts() != null && !product.getPromotionProducts().isEmpty() && product.getPromotionProducts().get(0) != null) {
            layoutProductBuyXGetYDetail.setVisibility(View.VISIBLE);
            layoutProductBuyXGetYDetailStatus.setVisibility(View.VISIBLE);
            Product buyXGetYProduct = product.getPromotionProducts().get(0);
            AppUtils.displayImage(this, ivProductBuyXGetYImage, buyXGetYProduct.getImage());
            tvProductBuyXGetYDescription.setText(buyXGetYProduct.getName());
            tvProductBuyXGetYPrice.setText(getString(R.string.product_price_with_quantity, AppUtils.formatCurrency(buyXGetYProduct.getPrice(), this), 1));
            tvProductBuyXGetYDetailStatus.setText(getString(R.string.product_buy_x_get_y));
            promotionProductId = buyXGetYProduct.getId();
            // Each option adds its id paired with the option type id of its first value, so every
            // option needs at least one value.
            if (buyXGetYProduct.getOptions() != null) {
                promotionOption = new ArrayList<>();
                for (Option option : buyXGetYProduct.getOptions()) {
                    promotionOption.add(new OptionValue(String.valueOf(option.getOptionId()), String.valueOf(option.getValue().get(0).getOptionTypeId())));
                }
            }
        } else {
            layoutProductBuyXGetYDetail.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the plan list for the installment view. Entry 0 is the first base installment with no
     * extra fee; entry j+1 adds the months and fee percent of extra installment j.
     */
    private void initProductInstallment() {
        if (product.getInstallments() == null || product.getInstallments().isEmpty())
            return;

        installmentOptionList = new ArrayList<>();

        InstallmentOption installmentOption0 = new InstallmentOption();
        installmentOption0.setMonth(product.getInstallments().get(0).getMonth());
        // Monthly amount of the base plan is price plus admin fee over the months, rounded up with
        // Math.ceil; for example, 10,000,000 plus 50,000 over 6 months gives 1,675,000.
        installmentOption0.setInstallmentAmount(Math.ceil((product.getPrice() + product.getAdminFee()) / installmentOption0.getMonth()));
        installmentOptionList.add(installmentOption0);
        boolean isSelected = false;

        for (int j = 0; j < product.getExtraInstallments().size(); j++) {
            InstallmentOption installmentOption = new InstallmentOption();
            installmentOption.setMonth(installmentOption0.getMonth() + product.getExtraInstallments().get(j).getMonth());
            installmentOption.setAdditionalFeePercent(product.getExtraInstallments().get(j).getAdditionalFeePercent());
            installmentOption.setInstallmentAmount(Math.ceil((product.getPrice() * (1 + installmentOption.getAdditionalFeePercent() / 100) + product.getAdminFee()) / installmentOption.getMonth()));

            // The match compares the extra installment's own month count, so the entry whose extra
            // months equal those of the passed selection is marked. If none matches, entry 0 is
            // marked below.
            if (selectedExtraInstallment != null && selectedExtraInstallment.getMonth() == product.getExtraInstallments().get(j).getMonth()) {
                installmentOption.setSelected(true);
                isSelected = true;
            }

            // The fee is the fee percent of the price and is stored rounded up; the monthly amount
            // uses the unrounded fee. Example: price 10,000,000, 5 percent, admin fee 50,000 and 6
            // base plus 3 extra months give a fee of 500,000 and 10,550,000 / 9 = 1,172,222.2…,
            // stored as 1,172,223.
            double emiFee = product.getPrice() * installmentOption.getAdditionalFeePercent() / 100;
            installmentOption.setInstallmentFee(Math.ceil(emiFee));
            installmentOption.setInstallmentAmount(Math.ceil((product.getPrice() + emiFee + product.getAdminFee()) / installmentOption.getMonth()));

            installmentOptionList.add(installmentOption);
        }
        // Falls back to the base plan. Entry 0 always exists at this point, because the method
        // returned early when the product has no installments.
        if (!isSelected) installmentOptionList.get(0).setSelected(true);

        iovProductInstallmentOption.setInstallmentOptionList(installmentOptionList);
        // Opening the plan picker needs a chosen shipping address, because the pick leads to a
        // recalculation that sends that address.
        iovProductInstallmentOption.setOnClickListener(view -> {
            if (selectedMoviCenterInformation == null
                    && selectedMoviShippingInfo == null) {
                AppUtils.showErrorMessage(getString(R.string.error_select_shipping_address));
            } else {
                directToSelectInstallment();
            }
        });
    }

    private void initOrderPromotion() {
        // The change link stays hidden until setVoucher finds the typed coupon applied in a
        // summary.
        layoutViewVoucher.setVisibility(View.GONE);
        layoutViewVoucher.setOnClickListener(this);

        // Only the keyboard's search action submits the voucher. It returns true to consume that
        // action; returning false leaves other actions to their default handling.
        etInputVoucher.setOnEditorActionListener((textView, i, keyEvent) -> {
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                if (selectedMoviCenterInformation == null
                        && selectedMoviShippingInfo == null) {
                    AppUtils.showErrorMessage(getString(R.string.error_select_shipping_address));
                } else {
                    calculateOrder(CalculateType.COUPON_CODE);
                }
                return true;
            }
            return false;
        });
    }

    private void initPaymentMethod() {
        // The installment payment is the preselected method. Tapping the cash-on-delivery radio is
        // undone in onClick, which shows a notice instead.
        rbMoviPayment.setChecked(true);
        layoutMoviPaymentInformation.setOnClickListener(this);
        rbCodPayment.setOnClickListener(this);
        layoutCodPaymentInformation.setOnClickListener(this);
    }

    private void initConfirmAndCommitment() {
        String text = getString(R.string.i_read_understand_agree_t_c_place_order);
        SpannableString spanTxt = new SpannableString(text);
        // Opens the terms screen only when the stored client params hold a terms_and_conditions
        // document with at least one entry; otherwise the tap does nothing.
        ClickableSpan termsAndConditionsSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View textView) {
                MoviClientParams moviClientParams = PreferenceService.getInstance(MoviOrderInformationActivity.this).getMoviClientParams();
                if (moviClientParams != null && moviClientParams.getLegalDocuments() != null) {
                    for (LegalDocument legalDocument : moviClientParams.getLegalDocuments()) {
                        if (legalDocument.getType().equalsIgnoreCase("terms_and_conditions") && !legalDocument.getData().isEmpty()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("Title", getString(R.string.terms_and_conditions));
                            bundle.putString("Type", "terms_and_conditions");
                            MOVIMemberApp.getInstance().startActivity(MoviTermsAndConditionsMenuActivity.class, bundle);
                            break;
                        }
                    }
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan termsOfPaymentSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View textView) {
                TermsOfPaymentDialog.newInstance(MoviOrderInformationActivity.this)
                        .show(getSupportFragmentManager(), "dialog");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // Fixed character ranges of the two links inside the consent text: bold and clickable
        spanTxt.setSpan(new StyleSpan(Typeface.BOLD), 55, 80, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTxt.setSpan(new StyleSpan(Typeface.BOLD), 82, 106, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTxt.setSpan(termsAndConditionsSpan, 55, 80, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTxt.setSpan(termsOfPaymentSpan, 82, 106, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvReadUnderstandAgreeTCContent.setText(spanTxt);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps on the TextView.
        tvReadUnderstandAgreeTCContent.setMovementMethod(LinkMovementMethod.getInstance());

        // Toggling consent re-evaluates whether the order button is enabled. setBottomAction
        // returns at once until the first summary arrives.
        cbReadUnderstandAgreeTC.setSelectOnClickListener(new CheckboxView.OnViewClickListener() {
            @Override
            public void onItemClick() {
                setBottomAction();
            }
        });
    }

    /**
     * Fills the price breakdown from local product data before any server summary exists;
     * setOrderTotalValue later overwrites these rows. This method only shows the fee and admin
     * rows and does not hide them.
     */
    private void initTotalOrderValue() {
        if (product != null) {
            double totalPrice = 0;
            double installmentFee = 0;
            double adminFee = 0;
            double totalValue = 0;
            int installmentMonth = 0;
            totalPrice = product.getPrice();
            if (selectedExtraInstallment != null)
                installmentFee = selectedExtraInstallment.getAdditionalFeePercent() * totalPrice / 100;
            if (product.getAdminFee() != 0)
                adminFee = product.getAdminFee();
            totalValue = totalPrice + installmentFee + adminFee;

            // The tenor is the first base installment's months plus any extra months, for example
            // 6 + 3 = 9. It reads entry 0, so the product needs at least one installment.
            installmentMonth = product.getInstallments().get(0).getMonth();

            if (selectedExtraInstallment != null)
                installmentMonth += selectedExtraInstallment.getMonth();

            String productPriceValue = AppUtils.formatCurrency(product.getPrice(), this);
            tvProductPriceValue.setText(productPriceValue);
            if (installmentFee != 0) {
                layoutInstallmentFee.setVisibility(View.VISIBLE);
                tvInstallmentFeeValue.setText(AppUtils.formatCurrency(installmentFee, this));
            }
            if (adminFee != 0) {
                layoutAdminFee.setVisibility(View.VISIBLE);
                tvAdminFeeValue.setText(AppUtils.formatCurrency(product.getAdminFee(), this));
            }
            String totalValueText = AppUtils.formatCurrency(totalValue, this);
            tvTotalAmountValue.setText(totalValueText);
            // The (int) cast applies to totalValue before the division, so the total is cut to a
            // whole number and divided with integer division: 10,550,000 / 9 gives 1,172,222.
            String emiValue = AppUtils.formatCurrency((int) totalValue / installmentMonth, this);
            tvEmiValue.setText(emiValue);
        }
        // These breakdown rows open explanatory dialogs through onClick.
        layoutDiscount.setOnClickListener(this);
        layoutInstallmentFee.setOnClickListener(this);
        layoutInsuranceFee.setOnClickListener(this);
        layoutAdminFee.setOnClickListener(this);
        layoutTotalAmount.setOnClickListener(this);
    }

    private void initBottomAction() {
        // Same local total as in initTotalOrderValue, shown in the bottom bar until
        // setBottomAction replaces it with the summary's grand total.
        double price = product.getPrice();
        double installmentFee = selectedExtraInstallment != null
                ? selectedExtraInstallment.getAdditionalFeePercent() * price / 100
                : 0;
        double adminFee = product.getAdminFee() != 0
                ? product.getAdminFee()
                : 0;
        double totalAmount = price + installmentFee + adminFee;
        tvBottomActionTotalAmount.setText(AppUtils.formatCurrency(totalAmount, this));

        // Sends the button's own click interface into onClick, so the order flow has a single
        // entry point.
        bvRepayment.setOnClickListener(() -> onClick(bvRepayment));
        // Runs after the password is confirmed. A pre-order first requests an OTP and creates the
        // order once that passes; a normal order is created first and the OTP screen follows.
        confirmPasswordDialogListener = () -> {
            if (isPreOrder) requestOtp();
            else createOrder();
        };
    }

    /**
     * Last step of the loading chain. It hides the progress bar, derives the available limits and
     * checks them again. FIRST_LOAD also sets the insurance checkbox's initial state, while
     * REFRESH only updates the row's visibility and keeps the user's tick.
     */
    private void setupMemberProfile(LoadingMode loadingMode) {
        lpiTop.setVisibility(View.GONE);

        if (memberProfile == null) return;

        double creditLimit = memberProfile.getCreditLimit();
        double dueLimit = memberProfile.getDueLimit();

        // Example: a limit of 30,000,000 with 12,000,000 in use leaves 18,000,000 available.
        // Without a loan summary the full limit is available.
        availableMoviLimit = creditLimit - (client != null ? client.getInstallment().getTotalUsingCreditAmount() : 0);
        availableDueLimit = dueLimit - (client != null ? client.getInstallment().getTotalUsingDueAmount() : 0);

        String availableMoviLimitString = AppUtils.formatCurrency(availableMoviLimit, this);
        tvAvailableMoviLimitAmount.setText(availableMoviLimitString);

        String availableDueLimitString = AppUtils.formatCurrency(availableDueLimit, this);
        tvAvailableDueLimitAmount.setText(availableDueLimitString);

        setMoviLimitStatus(isMOVILimitValid());

        switch (loadingMode) {
            case FIRST_LOAD -> initInsuranceFee();
            case REFRESH -> setInsuranceFee();
        }
    }

    /**
     * Checks two rules and shows or hides each error line as it goes. The available limit must
     * cover the order total, and the due limit times the tenor must cover it too. The total is the
     * summary's grand total once calculated; before that it is the option price, or the product
     * price when there is no option.
     */
    private boolean isMOVILimitValid() {
        boolean isMoviLimitOk = true;

        // The base tenor comes from product.getInstallmentMonth(), plus any extra months chosen.
        int installmentMonth = product.getInstallmentMonth();
        if (selectedExtraInstallment != null) {
            installmentMonth += selectedExtraInstallment.getMonth();
        }

        if (moviOrderSummary == null) {
            totalOrderValue = (long) (selectedOptionMatrix != null ? selectedOptionMatrix.getPrice() : product.getPrice());
            if (availableMoviLimit < totalOrderValue) {
                isMoviLimitOk = false;
                tvAvailableMoviLimitAmountError.setVisibility(View.VISIBLE);
                tvAvailableMoviLimitAmountError.setText(getString(R.string.error_available_movi_limit));
            } else {
                isMoviLimitOk = true;
            }
        }
        if (moviOrderSummary != null) {
            if (availableMoviLimit < moviOrderSummary.getGrandTotal()) {
                isMoviLimitOk = false;
                tvAvailableMoviLimitAmountError.setVisibility(View.VISIBLE);
                tvAvailableMoviLimitAmountError.setText(getString(R.string.error_available_movi_limit));
            } else {
                isMoviLimitOk = true;
            }
        }

        boolean isDueLimitOk = true;

        // The limit error is hidden here only when that check passed; the due error is hidden
        // below only when both checks pass.
        if (isMoviLimitOk) tvAvailableMoviLimitAmountError.setVisibility(View.GONE);

        if (moviOrderSummary == null) {
            totalOrderValue = (long) (selectedOptionMatrix != null ? selectedOptionMatrix.getPrice() : product.getPrice());
            // Example: a due limit of 1,000,000 over 9 months covers 9,000,000, so a total of
            // 10,550,000 fails.
            if (availableDueLimit * installmentMonth < totalOrderValue) {
                isDueLimitOk = false;
                tvAvailableDueLimitAmountError.setVisibility(View.VISIBLE);
                tvAvailableDueLimitAmountError.setText(getString(R.string.error_available_due_limit));
            }
        }
        if (moviOrderSummary != null) {
            if (availableDueLimit * installmentMonth < moviOrderSummary.getGrandTotal()) {
                isDueLimitOk = false;
                tvAvailableDueLimitAmountError.setVisibility(View.VISIBLE);
                tvAvailableDueLimitAmountError.setText(getString(R.string.error_available_due_limit));
            }
        }

        // The result is true only when both rules hold.
        if (isMoviLimitOk && isDueLimitOk) {
            isMoviLimitOk = true;
            tvAvailableDueLimitAmountError.setVisibility(View.GONE);
        } else {
            isMoviLimitOk = false;
        }

        return isMoviLimitOk;
    }

    /**
     * Shows the status badge in both cases; on failure it also moves focus to the limit section.
     */
    private void setMoviLimitStatus(boolean isMoviLimitOk) {
        layoutMoviLimitValidateStatus.setVisibility(View.VISIBLE);
        if (isMoviLimitOk) {
            layoutMoviLimitValidateStatus.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_small_rounded_corner_state_fill_alabaster));
            tvMoviLimitValidateStatus.setText(getString(R.string.qualified_to_buy));
            tvMoviLimitValidateStatus.setTextColor(ContextCompat.getColor(this, R.color.india_green_dark));
        } else {
            layoutMoviLimitValidateStatus.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_small_rounded_corner_state_fill_primary_50));
            tvMoviLimitValidateStatus.setText(getString(R.string.not_qualified_to_buy));
            tvMoviLimitValidateStatus.setTextColor(ContextCompat.getColor(this, R.color.primary_400));
            layoutMoviLimit.requestFocus();
        }
    }

    /**
     * Turns the option matrix's id-to-value map into OptionValue pairs for the gateway calls, in
     * the map's iteration order.
     */
    private void createOptionValue() {
        if (selectedOptionMatrix == null) return;
        optionValues = new ArrayList<>();

        for (Map.Entry<String, String> entry : selectedOptionMatrix.getOptionValue().entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            optionValues.add(new OptionValue(key, value));
        }
    }

    /**
     * This creates one region per stored store, keyed by the store code, holding the centres whose
     * store id matches. A store without centres still gets an empty region. A centre whose store
     * id matches no store is dropped.
     */
    private void groupMOVICenterByRegion(List<MOVICenterInformation> moviCenterInformations, boolean isDirect) {
        // Without stores the previous regions are kept and no picker opens, even when isDirect is
        // true.
        if (stores == null || stores.isEmpty()) return;
        moviCenterRegions = new ArrayList<>();

        for (MoviStore movStore : stores) {
            MOVICenterRegion moviCenterRegion = new MOVICenterRegion(movStore.getCode());
            List<MOVICenterInformation> moviCenterInformationList = new ArrayList<>();

            for (MOVICenterInformation moviCenterInformation : moviCenterInformations) {
                // equals is called on the centre's store id, so that id must be non-null.
                if (moviCenterInformation.getStoreId().equals(movStore.getId())) {
                    moviCenterInformationList.add(moviCenterInformation);
                }
            }

            moviCenterRegion.setMoviCenterInformations(moviCenterInformationList);
            moviCenterRegions.add(moviCenterRegion);
        }

        // Opens the picker only after the regions are rebuilt, so it receives the fresh grouping.
        if (isDirect) directToSelectMOVICenter();
    }

    /**
     * Loads what is missing in order: stores through the mobile params call, then centres, then
     * the grouping. isDirect is passed down so the picker opens only after the last step.
     */
    private void setupMOVICenterByRegion(boolean isDirect) {
        // Stores are read from preferences again on each call, so a later params fetch that saved
        // stores is seen.
        stores = MOVIMemberApp.getInstance().getMoviListStoreFromPreferenceService();

        if (stores == null || stores.isEmpty()) {
            getMobileParams(isDirect);
        } else {
            if (moviCenterRegions == null || moviCenterRegions.isEmpty()) {
                getListMOVICenter(isDirect);
            } else {
                if (isDirect) directToSelectMOVICenter();
            }
        }
    }

    /**
     * Takes the first centre flagged as selected across all regions and shows it. If none is
     * flagged, selectedMoviCenterInformation and the block stay as they were.
     */
    private void setMOVICenterInformation() {
        if (moviCenterRegions == null || moviCenterRegions.isEmpty()) return;

        for (MOVICenterRegion moviCenterRegion : moviCenterRegions) {
            if (moviCenterRegion.getMoviCenterInformations() == null) continue;
            for (MOVICenterInformation moviCenterInformation : moviCenterRegion.getMoviCenterInformations()) {
                if (moviCenterInformation.isSelected()) {
                    selectedMoviCenterInformation = moviCenterInformation;
                    layoutShippingInformationDetailMoviCenter.setVisibility(View.VISIBLE);
                    // Centres with free factory delivery show their name through an HTML string
                    // resource, rendered with HtmlCompat.
                    if (selectedMoviCenterInformation.isFreeFactoryDelivery()) {
                        String address = getString(R.string.full_address_dot_color, selectedMoviCenterInformation.getFullName());
                        tvMoviCenterShippingAddressName.setText(HtmlCompat.fromHtml(address, HtmlCompat.FROM_HTML_MODE_LEGACY));
                    } else {
                        tvMoviCenterShippingAddressName.setText(selectedMoviCenterInformation.getFullName());
                    }
                    tvMoviCenterShippingAddressDetail.setText(selectedMoviCenterInformation.getStreet());
                    return;
                }
            }
        }
    }

    /**
     * Without a chosen address the home block keeps its current visibility and text.
     */
    private void setShippingInfo() {
        if (selectedMoviShippingInfo == null) return;
        layoutShippingInformationDetailDeliveryToHome.setVisibility(View.VISIBLE);
        tvDeliveryToHomeShippingAddressName.setText(selectedMoviShippingInfo.getFullName());
        tvDeliveryToHomeShippingAddressDetail.setText(selectedMoviShippingInfo.getFullAddress());
        tvDeliveryToHomeShippingAddressPhone.setText(selectedMoviShippingInfo.getTelephone());
    }

    /**
     * Shows the applied voucher only when a discount entry's applied code equals the summary's
     * coupon code, ignoring case. Otherwise the input field comes back, and a code the server did
     * not apply stays typed in the field.
     */
    private void setVoucher(MoviOrderSummary moviOrderSummary) {
        List<DiscountInfo> discountInfoList = moviOrderSummary.getDiscountInfo();
        if (discountInfoList == null || discountInfoList.isEmpty()) {
            layoutViewVoucher.setVisibility(View.GONE);
            layoutInputVoucher.setVisibility(View.VISIBLE);
            layoutVoucherDetail.setVisibility(View.GONE);
            return;
        }

        boolean hasVoucherApply = false;
        for (DiscountInfo discountInfo : discountInfoList) {
            if (discountInfo == null || discountInfo.getAppliedCode() == null) continue;
            if (discountInfo.getAppliedCode().equalsIgnoreCase(moviOrderSummary.getCouponCode())) {
                hasVoucherApply = true;

                layoutViewVoucher.setVisibility(View.VISIBLE);
                tvViewVoucher.setText(getString(R.string.change));
                layoutInputVoucher.setVisibility(View.GONE);
                layoutVoucherDetail.setVisibility(View.VISIBLE);
                tvPromotionAmount.setText(String.format("-%s", AppUtils.formatCurrency(discountInfo.getDiscountAmount(), this)));
                tvPromotionDescription.setText(discountInfo.getName());

                break;
            }
        }
        if (!hasVoucherApply) {
            layoutViewVoucher.setVisibility(View.GONE);
            layoutInputVoucher.setVisibility(View.VISIBLE);
            layoutVoucherDetail.setVisibility(View.GONE);
        }
    }

    /**
     * Maps getAllowedInsurance 0 to hidden, 1 to shown and ticked, and 2 to shown and unticked;
     * other values keep the current visibility. Even when allowed, the row is hidden unless the
     * product has an insurance amount and the tenor reaches its minimum.
     */
    private void initInsuranceFee() {
        if (memberProfile == null) return;
        switch (memberProfile.getAllowedInsurance()) {
            case 0 -> layoutUseInsuranceFee.setVisibility(View.GONE);
            case 1 -> {
                layoutUseInsuranceFee.setVisibility(View.VISIBLE);
                cbAgreeUsingInsuranceFee.setChecked(true);
            }
            case 2 -> {
                layoutUseInsuranceFee.setVisibility(View.VISIBLE);
                cbAgreeUsingInsuranceFee.setChecked(false);
            }
        }

        if (layoutUseInsuranceFee.getVisibility() == View.GONE) return;

        ivInsuranceFeeHelp.setOnClickListener(this);

        if (product == null) return;

        int insuranceAllowedMinTenor = product.getInsuranceAllowedMinTenor();
        int installmentMonth = product.getInstallments().get(0).getMonth();

        if (selectedExtraInstallment != null)
            installmentMonth += selectedExtraInstallment.getMonth();

        // Example: a minimum tenor of 9 with 6 base plus 3 extra months shows the row; 6 months
        // alone hides it.
        if (product.getInsuranceAmount() > 0 && installmentMonth >= insuranceAllowedMinTenor) {
            layoutUseInsuranceFee.setVisibility(View.VISIBLE);
        } else {
            layoutUseInsuranceFee.setVisibility(View.GONE);
        }

        cbAgreeUsingInsuranceFee.setClickable(true);
        // Without a shipping address the click is undone by flipping the box back before the error
        // shows. With an address, onClick recalculates with the new insurance choice.
        cbAgreeUsingInsuranceFee.setSelectOnClickListener(() -> {
            if (selectedMoviCenterInformation == null
                    && selectedMoviShippingInfo == null) {
                boolean isChecked = cbAgreeUsingInsuranceFee.isChecked();
                cbAgreeUsingInsuranceFee.setChecked(!isChecked);
                AppUtils.showErrorMessage(getString(R.string.error_select_shipping_address));
            } else {
                onClick(cbAgreeUsingInsuranceFee);
            }
        });
    }

    /**
     * Refresh variant of initInsuranceFee. The visibility rules are the same, but the checkbox
     * keeps the ticked state the user set.
     */
    private void setInsuranceFee() {
        if (memberProfile == null) return;
        switch (memberProfile.getAllowedInsurance()) {
            case 0 -> layoutUseInsuranceFee.setVisibility(View.GONE);
            case 1 -> layoutUseInsuranceFee.setVisibility(View.VISIBLE);
            case 2 -> layoutUseInsuranceFee.setVisibility(View.VISIBLE);
        }

        if (layoutUseInsuranceFee.getVisibility() == View.GONE) return;

        if (product == null) return;

        int insuranceAllowedMinTenor = product.getInsuranceAllowedMinTenor();
        int installmentMonth = product.getInstallments().get(0).getMonth();

        if (selectedExtraInstallment != null)
            installmentMonth += selectedExtraInstallment.getMonth();

        if (product.getInsuranceAmount() > 0 && installmentMonth >= insuranceAllowedMinTenor) {
            layoutUseInsuranceFee.setVisibility(View.VISIBLE);
        } else {
            layoutUseInsuranceFee.setVisibility(View.GONE);
        }

        cbAgreeUsingInsuranceFee.setClickable(true);
        cbAgreeUsingInsuranceFee.setSelectOnClickListener(() -> {
            if (selectedMoviCenterInformation == null
                    && selectedMoviShippingInfo == null) {
                boolean isChecked = cbAgreeUsingInsuranceFee.isChecked();
                cbAgreeUsingInsuranceFee.setChecked(!isChecked);
                AppUtils.showErrorMessage(getString(R.string.error_select_shipping_address));
            } else {
                onClick(cbAgreeUsingInsuranceFee);
            }
        });
    }

    /**
     * Replaces the local breakdown with the server summary. Each fee row shows only when its
     * amount is positive; then the total, the monthly amount and the delivery date follow, and the
     * bottom bar is refreshed.
     */
    private void setOrderTotalValue() {
        if (moviOrderSummary == null) return;
        if (moviOrderSummary.getDiscountAmount() > 0) {
            layoutDiscount.setVisibility(View.VISIBLE);
            tvDiscountAmountValue.setText(String.format("-%s", AppUtils.formatCurrency(moviOrderSummary.getDiscountAmount(), this)));
        } else {
            layoutDiscount.setVisibility(View.GONE);
        }
        if (moviOrderSummary.getExtraFee() > 0) {
            layoutInstallmentFee.setVisibility(View.VISIBLE);
            tvInstallmentFeeValue.setText(AppUtils.formatCurrency(moviOrderSummary.getExtraFee(), this));
        } else {
            layoutInstallmentFee.setVisibility(View.GONE);
        }
        // The insurance fee arrives as a string. A value that does not parse counts as 0 and hides
        // the row.
        if (moviOrderSummary.getInsuranceFee() != null) {
            double valueInsuranceFee = 0;

            try {
                valueInsuranceFee = Double.parseDouble(moviOrderSummary.getInsuranceFee());
            } catch (Exception e) {
                valueInsuranceFee = 0;
            }

            if (valueInsuranceFee > 0) {
                layoutInsuranceFee.setVisibility(View.VISIBLE);
                tvInsuranceFeeValue.setText(AppUtils.formatCurrency(valueInsuranceFee, this));
            } else {
                layoutInsuranceFee.setVisibility(View.GONE);
            }
        } else {
            layoutInsuranceFee.setVisibility(View.GONE);
        }
        if (moviOrderSummary.getAdminFee() > 0) {
            layoutAdminFee.setVisibility(View.VISIBLE);
            tvAdminFeeValue.setText(AppUtils.formatCurrency(moviOrderSummary.getAdminFee(), this));
        } else {
            layoutAdminFee.setVisibility(View.GONE);
        }
        if (moviOrderSummary.getShippingAmount() > 0) {
            layoutShippingFee.setVisibility(View.VISIBLE);
            tvShippingFeeValue.setText(AppUtils.formatCurrency(moviOrderSummary.getShippingAmount(), this));
            // The shipping help listeners are attached only once a positive shipping fee appears.
            ivShippingFeeHelp.setOnClickListener(this);
            layoutShippingFee.setOnClickListener(this);
        } else {
            layoutShippingFee.setVisibility(View.GONE);
        }

        String totalValueText = AppUtils.formatCurrency(moviOrderSummary.getGrandTotal(), this);
        tvTotalAmountValue.setText(totalValueText);

        int installmentMonth = product.getInstallments().get(0).getMonth();

        if (selectedExtraInstallment != null)
            installmentMonth += selectedExtraInstallment.getMonth();

        // The cast applies to the grand total before the integer division: 10,550,000 over 9
        // months shows 1,172,222.
        int emi = (int) (moviOrderSummary.getGrandTotal()) / installmentMonth;

        String emiValue = AppUtils.formatCurrency(emi, this);
        tvEmiValue.setText(emiValue);

        // Expects a date string that starts with yyyy-MM-dd. The day name and the dd/MM/yyyy date
        // are joined with a comma into the estimate label.
        if (moviOrderSummary.getEstimatedDeliveryTime() != null && !moviOrderSummary.getEstimatedDeliveryTime().isEmpty()) {
            tvEstimateTime.setVisibility(View.VISIBLE);
            String estimatedTime =
                    AppUtils.getDayName(Utils.getDateFromDateTimeString(moviOrderSummary.getEstimatedDeliveryTime()), this)
                    + ", "
                    + Utils.convertDateFormat("yyyy-MM-dd", "dd/MM/yyyy", moviOrderSummary.getEstimatedDeliveryTime());
            tvEstimateTime.setText(getString(R.string.pg_estimate_time, estimatedTime));
        }

        setBottomAction();
    }

    /**
     * Enables the order button only when all four hold: the limits are valid, a shipping address
     * is chosen, an option combination is present and consent is ticked. Calling isMOVILimitValid
     * also refreshes the limit error lines.
     */
    private void setBottomAction() {
        if (moviOrderSummary == null) return;

        tvBottomActionTotalAmount.setText(AppUtils.formatCurrency(moviOrderSummary.getGrandTotal(), this));
        if (isMOVILimitValid()
                && (selectedMoviCenterInformation != null || selectedMoviShippingInfo != null)
                && selectedOptionMatrix != null
                && cbReadUnderstandAgreeTC.isChecked()) {
            bvRepayment.setEnable(true);
        } else {
            bvRepayment.setEnable(false);
        }
    }

    /**
     * Starts the loading chain with the progress bar shown. On failure the chain stops and only
     * the bar is hidden, so the limit fields stay unfilled.
     */
    private void getMemberProfile() {
        lpiTop.setVisibility(View.VISIBLE);

        MobileGatewayMemberInfoService.getInstance().getMemberProfile(new Callback<>() {
            @Override
            public void onSuccess(MemberProfile data) {
                memberProfile = data;

                refreshCustomer();
            }

            @Override
            public void onFailed(Throwable throwable) {
                lpiTop.setVisibility(View.GONE);
                throwable.printStackTrace();
            }
        });
    }

    /**
     * A missing customer or a client id of 0 skips the loan summary, so the available limits equal
     * the full limits.
     */
    private void refreshCustomer() {

        MobileGatewayMemberInfoService.getInstance().refreshCustomer(new Callback<>() {
            @Override
            public void onSuccess(RefreshUserResponse data) {
                if (data.getCustomer() != null) {
                    moviUserModel = data.getCustomer();
                    if (moviUserModel.getClientId() != 0) {
                        getLoanSummary();
                    } else {
                        setupMemberProfile(LoadingMode.FIRST_LOAD);
                    }
                } else {
                    setupMemberProfile(LoadingMode.FIRST_LOAD);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                lpiTop.setVisibility(View.GONE);
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Unlike the earlier steps, a failure here shows an error message; setupMemberProfile is not
     * reached.
     */
    private void getLoanSummary() {

        MobileGatewayLoanService.getInstance().getLoanSummary(new Callback<>() {
            @Override
            public void onSuccess(MoviClient data) {
                client = data;
                setupMemberProfile(LoadingMode.FIRST_LOAD);
            }

            @Override
            public void onFailed(Throwable throwable) {
                lpiTop.setVisibility(View.GONE);
                throwable.printStackTrace();
                AppUtils.showErrorMessage(getString(R.string.error_loan_summary));
            }
        });
    }

    /**
     * After the params call succeeds, stores are read from preferences again and then the centres
     * are loaded.
     */
    private void getMobileParams(boolean isDirect) {
        // isDirect decides whether a blocking loading dialog is shown; hideLoadingDialog is called
        // on both outcomes in either case.
        if (isDirect) MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        MobileGatewayService.getInstance().getMobileParams(new Callback<>() {
            @Override
            public void onSuccess(MoviClientParams data) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                stores = MOVIMemberApp.getInstance().getMoviListStoreFromPreferenceService();
                getListMOVICenter(isDirect);
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                AppUtils.showErrorMessage(throwable.getMessage());
            }
        });
    }

    /**
     * A response with a null list leaves the regions as they were and opens nothing.
     */
    private void getListMOVICenter(boolean isDirect) {
        if (isDirect) MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        MobileGatewayOrderService.getInstance().getListMOVICenter(new Callback<>() {
            @Override
            public void onSuccess(MOVICenterListResponse data) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                if (data.getList() != null) {
                    groupMOVICenterByRegion(data.getList(), isDirect);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Replaces the address list and, when isDirect, opens the picker. A null list opens nothing.
     */
    private void getListAddressCustomer(boolean isDirect) {
        if (isDirect) MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        MobileGatewayOrderService.getInstance().getListAddressCustomer(new Callback<>() {
            @Override
            public void onSuccess(ListAddressCustomerResponse data) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                if (data.getList() != null) {
                    moviShippingInfos = data.getList();

                    if (isDirect) directToSelectShippingAddress();
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                throwable.printStackTrace();
            }
        });
    }

    /**
     * isDirect controls the dialog and the error message, and isEditShippingAddress decides
     * whether the edit screen opens on success. A load with isDirect false fails without any
     * message.
     */
    private void getProvinces(boolean isDirect, boolean isEditShippingAddress) {
        if (isDirect) MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));

        MobileGatewayOrderService.getInstance().getListCountry(new Callback<>() {
            @Override
            public void onSuccess(ListCountryResponse data) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                if (data.getListCountry() != null) {
                    provinces = data.getListCountry();
                    if (isEditShippingAddress) directToCreateShippingAddress();
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                if (isDirect) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                    AppUtils.showErrorMessage(throwable.getMessage());
                }
            }
        });
    }

    /**
     * Gathers the current choices into one calculateCDOrder request and applies the returned
     * summary. The limits refresh in REFRESH mode, the totals and button update, and then the step
     * for calculateType runs.
     */
    private void calculateOrder(CalculateType calculateType) {
        // The first base installment's months as a string, or an empty string if that entry is
        // null.
        String firstMonth = product.getInstallments().get(0) != null
                ? String.valueOf(product.getInstallments().get(0).getMonth())
                : "";
        // The down payment is fixed at 0 for both the calculate and create requests.
        int downPayment = 0;
        int extraInstallment = selectedExtraInstallment != null
                ? selectedExtraInstallment.getMonth()
                : 0;
        // RESET_COUPON_CODE sends no coupon. Every other type sends whatever is typed again, so an
        // applied code stays in force on later recalculations.
        String couponCode = calculateType.equals(CalculateType.RESET_COUPON_CODE)
                ? ""
                : etInputVoucher.getText().toString();
        // Insurance counts only when its row is visible and the box is both enabled and ticked.
        boolean isSelectedInsuranceFee = layoutUseInsuranceFee.getVisibility() == View.VISIBLE
                && cbAgreeUsingInsuranceFee.isEnable()
                && cbAgreeUsingInsuranceFee.isChecked();
        // Shipping type is 2 when home delivery is checked and 1 otherwise. The home address id
        // stays empty when the home radio is not checked.
        int shippingType = rbDeliveryToHome.isChecked() ? 2 : 1;
        String shippingAddressId = "";
        if (rbDeliveryToHome.isChecked()) {
            if (selectedMoviShippingInfo != null) shippingAddressId = selectedMoviShippingInfo.getAddressId();
        } else {
            // The centre id is reset and read again only on the centre branch; on the home branch
            // moviCenterAddressId keeps its last value and is still sent.
            moviCenterAddressId = "";
            if (selectedMoviCenterInformation != null) moviCenterAddressId = selectedMoviCenterInformation.getAddressId();
        }

        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        MobileGatewayOrderService.getInstance().calculateCDOrder(optionValues, downPayment, firstMonth, extraInstallment, couponCode, account.getCustomerId(), 1, isSelectedInsuranceFee, shippingAddressId, moviCenterAddressId, shippingType, String.valueOf(product.getId()), "", "", "", "", promotionProductId, promotionOption, new Callback<>() {
            @Override
            public void onSuccess(MoviOrderSummary data) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                moviOrderSummary = data;

                // REFRESH keeps the insurance box's state while the limits are checked again
                // against the new grand total.
                setupMemberProfile(LoadingMode.REFRESH);

                setOrderTotalValue();
                setBottomAction();

                switch (calculateType) {
                    case COUPON_CODE, RESET_COUPON_CODE -> {
                        setVoucher(data);
                    }
                    case SELECT_INSTALLMENT -> {

                    }
                    case INSURANCE_FEE -> {

                    }
                    case SHIPPING -> {

                    }
                    // The password dialog opens only after a successful recalculation, so the
                    // order is confirmed against fresh totals.
                    case PLACE_ORDER -> {
                        ConfirmPasswordDialog.newInstance(MoviOrderInformationActivity.this, confirmPasswordDialogListener)
                                .show(getSupportFragmentManager(), "dialog");
                    }
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // Only PLACE_ORDER disabled the button beforehand, so only that type re-enables it
                // on failure.
                if (calculateType == CalculateType.PLACE_ORDER)
                    bvRepayment.setEnable(true);
                MOVIMemberApp.getInstance().hideLoadingDialog();
                AppUtils.showErrorMessage(throwable.getMessage());
            }
        });
    }

    private void createOrder() {
        String firstMonth = product.getInstallments().get(0) != null
                ? String.valueOf(product.getInstallments().get(0).getMonth())
                : "";
        int downPayment = 0;
        int extraInstallment = selectedExtraInstallment != null
                ? selectedExtraInstallment.getMonth()
                : 0;
        String couponCode = etInputVoucher.getText().toString();
        boolean isSelectedInsuranceFee = layoutUseInsuranceFee.getVisibility() == View.VISIBLE
                && cbAgreeUsingInsuranceFee.isEnable()
                && cbAgreeUsingInsuranceFee.isChecked();
        int shippingType = rbDeliveryToHome.isChecked() ? 2 : 1;
        String shippingAddressId = "";
        if (rbDeliveryToHome.isChecked()) {
            if (selectedMoviShippingInfo != null) shippingAddressId = selectedMoviShippingInfo.getAddressId();
        } else {
            moviCenterAddressId = "";
            if (selectedMoviCenterInformation != null) moviCenterAddressId = selectedMoviCenterInformation.getAddressId();
        }
        // Sends the same fields as calculateOrder plus the summary's cart id, the pre-order flag
        // and the OTP transaction id; moviOrderSummary must be non-null here.
        long cartId = moviOrderSummary.getCartId();

        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        MobileGatewayOrderService.getInstance().createCDOrder(optionValues, downPayment, firstMonth, extraInstallment, couponCode, account.getCustomerId(), 1, isSelectedInsuranceFee, shippingAddressId, moviCenterAddressId, shippingType, String.valueOf(product.getId()), "", "", "", "", cartId, isPreOrder, preOrderTransactionId, promotionProductId, promotionOption, new Callback<>() {
            @Override
            public void onSuccess(MoviCreateOrder data) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                bvRepayment.setEnable(true);

                moviCreateOrder = data;

                // A pre-order has already passed its OTP and goes straight to the summary. A
                // normal order goes to the OTP screen with its increment id, and the OTP screen's
                // result then opens the summary.
                if (isPreOrder) directToOrderSummary();
                else directToOTP(moviCreateOrder.getIncrementId(), "ORDER");

            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                AppUtils.showErrorMessage(throwable.getMessage());
                bvRepayment.setEnable(true);
            }
        });
    }

    /**
     * Requests a PRE_ORDER OTP for the profile phone, or an empty string without a profile, and
     * keeps the transaction id that createOrder sends later.
     */
    private void requestOtp() {
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        String phoneNumber = memberProfile != null
                ? memberProfile.getPhone()
                : "";
        MobileGatewayService.getInstance().requestOTP(phoneNumber, "PRE_ORDER", null, false, new Callback<>() {
            @Override
            public void onSuccess(ResetPassValidateResponse data) {
                MOVIMemberApp.getInstance().hideLoadingDialog();

                preOrderTransactionId = data.getTransactionId();

                directToOTP(data.getTransactionId(), "PRE_ORDER");
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                AppUtils.showErrorMessage(throwable.getMessage());

                bvRepayment.setEnable(true);
            }
        });
    }

    /**
     * Passes the current centre, all regions, the options, the product and the typed voucher; the
     * result comes back to onActivityResult under request code 91.
     */
    private void directToSelectMOVICenter() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("MOVICenterInformation", selectedMoviCenterInformation);
        bundle.putSerializable("MOVICenterRegion", (Serializable) moviCenterRegions);
        bundle.putSerializable("productionOption", (Serializable) optionValues);
        bundle.putSerializable("Product", product);
        bundle.putString("Voucher", etInputVoucher.getText().toString());
        MOVIMemberApp.getInstance().startActivityForResult(MoviCenterListActivity.class, bundle, 91);
    }

    /**
     * Passes the saved addresses and the current choice; the result comes back under request code
     * 92 and can also carry centre data.
     */
    private void directToSelectShippingAddress() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("MOVIShippingInfoList", (Serializable) moviShippingInfos);
        bundle.putSerializable("MOVIShippingInfo", selectedMoviShippingInfo);
        bundle.putSerializable("productionOption", (Serializable) optionValues);
        bundle.putSerializable("Product", product);
        bundle.putString("Voucher", etInputVoucher.getText().toString());
        MOVIMemberApp.getInstance().startActivityForResult(DeliveryToHomeActivity.class, bundle, 92);
    }

    /**
     * Opens the edit screen for the chosen address; a successful result under code 93 only
     * triggers a SHIPPING recalculation.
     */
    private void directToCreateShippingAddress() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("Type", CreateShippingAddressActivity.Type.EDIT);
        bundle.putSerializable("MOVIShippingInfo", selectedMoviShippingInfo);
        MOVIMemberApp.getInstance().startActivityForResult(CreateShippingAddressActivity.class, bundle, 93);
    }

    /**
     * Opens the plan picker with the current list; request code 90 returns the list with the new
     * selection flag.
     */
    private void directToSelectInstallment() {
        if (installmentOptionList.isEmpty()) return;
        Bundle bundle = new Bundle();
        bundle.putSerializable("InstallmentOptionList", (Serializable) installmentOptionList);
        MOVIMemberApp.getInstance().startActivityForResult(InstallmentOptionSelectActivity.class, bundle, 90);
    }

    /**
     * Request code 76 continues the flow in onActivityResult. The type is ORDER or PRE_ORDER, and
     * the transaction id is either the order's increment id or the OTP transaction id.
     */
    private void directToOTP(String transactionId, String type) {
        Bundle bundle = new Bundle();

        if (memberProfile != null) {
            bundle.putString("SocialId", memberProfile.getSocialId());
            bundle.putString("Phone", memberProfile.getPhone());
        }

        bundle.putString("TransactionId", transactionId);
        bundle.putString("Type", type);
        bundle.putBoolean("IsResend", true);

        bundle.putSerializable("SetPasswordType", ResetPasswordActivity.Type.PLACE_ORDER);
        MOVIMemberApp.getInstance().startActivityForResult(AuthorizeByOTPActivity.class, bundle, 76);
    }

    /**
     * Logs the order as JSON under the OrderDebug tag, opens the summary and closes this screen,
     * which ends the checkout.
     */
    private void directToOrderSummary() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("CreateOrder", moviCreateOrder);
        bundle.putBoolean("PreOrder", isPreOrder);
        Log.d("OrderDebug", "moviCreateOrder - " + Constants.GSON.toJson(moviCreateOrder));
        MOVIMemberApp.getInstance().startActivity(MoviOrderSummaryActivity.class, bundle);
        this.finish();
    }

    /**
     * Dispatches by view identity against the bound fields; a view that matches none of them does
     * nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == ivBack) {
            finish();
        } else if (view == ivMoviLimitLearnMore) {
            ActionDialog.newInstance(
                            this,
                            R.drawable.ic_action_dialog_information,
                            getString(R.string.total_available_movi_limit_help_title),
                            null,
                            HtmlCompat.fromHtml(getString(R.string.total_available_movi_limit_description), HtmlCompat.FROM_HTML_MODE_LEGACY),
                            getString(R.string.close),
                            0, null, 0,
                            null,
                            ActionDialog.Type.NORMAL
                    )
                    .show(getSupportFragmentManager(), "dialog");
        } else if (view == ivDueLimitLearnMore) {
            ActionDialog.newInstance(
                            this,
                            R.drawable.ic_action_dialog_information,
                            getString(R.string.total_available_due_limit_help_title),
                            null,
                            HtmlCompat.fromHtml(getString(R.string.total_available_due_limit_description), HtmlCompat.FROM_HTML_MODE_LEGACY),
                            getString(R.string.close),
                            0, null, 0,
                            null,
                            ActionDialog.Type.NORMAL
                    )
                    .show(getSupportFragmentManager(), "dialog");
        } else if (view == layoutMoviCenterEndAction) {
            directToSelectMOVICenter();
        } else if (view == layoutDeliveryToHomeEndAction) {
            if (moviShippingInfos == null || moviShippingInfos.isEmpty()) {
                getListAddressCustomer(true);
            } else {
                directToSelectShippingAddress();
            }
        } else if (view == layoutViewVoucher) {
            etInputVoucher.setText("");
            calculateOrder(CalculateType.RESET_COUPON_CODE);
        } else if (view == layoutMoviPaymentInformation) {
            LearnMoreFullDialog.newInstance(this, getString(R.string.bnpl_method),
                    HtmlCompat.fromHtml(getString(R.string.movi_payment_method_description), HtmlCompat.FROM_HTML_MODE_LEGACY), null)
                    .show(getSupportFragmentManager(), "dialog");
        } else if (view == layoutCodPaymentInformation) {
            LearnMoreFullDialog.newInstance(this, getString(R.string.cod_payment_method),
                    HtmlCompat.fromHtml(getString(R.string.cod_payment_method_description), HtmlCompat.FROM_HTML_MODE_LEGACY), null)
                    .show(getSupportFragmentManager(), "dialog");
        } else if (view == rbCodPayment) {
            // Cash on delivery is not offered here: the radio is unchecked again and a notice is
            // shown.
            rbCodPayment.setChecked(false);
            ActionDialog.newInstance(this, R.drawable.ic_action_dialog_information,
                            getString(R.string.cod_payment_method),
                            null,
                            HtmlCompat.fromHtml(getString(R.string.not_support_method), HtmlCompat.FROM_HTML_MODE_LEGACY),
                            getString(R.string.close), 0, null, 0,
                            null, ActionDialog.Type.NORMAL)
                    .show(getSupportFragmentManager(), "dialog");
        } else if (view == cbAgreeUsingInsuranceFee) {
            // A disabled insurance box does not trigger a recalculation.
            if (cbAgreeUsingInsuranceFee.isEnable()) {
                calculateOrder(CalculateType.INSURANCE_FEE);
            }
        } else if (view == layoutDiscount) {
            LearnMoreFullDialog.newInstance(this, getString(R.string.promotion_amount),
                            HtmlCompat.fromHtml(getString(R.string.promotion_amount_description), HtmlCompat.FROM_HTML_MODE_LEGACY), null)
                    .show(getSupportFragmentManager(), "dialog");
        } else if (view == layoutInstallmentFee) {
            LearnMoreFullDialog.newInstance(this, getString(R.string.installment_fee),
                            HtmlCompat.fromHtml(getString(R.string.installment_fee_description), HtmlCompat.FROM_HTML_MODE_LEGACY), null)
                    .show(getSupportFragmentManager(), "dialog");
        } else if (view == layoutInsuranceFee) {
            showInsuranceFeeHelp();
        } else if (view == layoutAdminFee) {
            LearnMoreFullDialog.newInstance(this, getString(R.string.order_processing_fee),
                            HtmlCompat.fromHtml(getString(R.string.order_processing_fee_description), HtmlCompat.FROM_HTML_MODE_LEGACY), null)
                    .show(getSupportFragmentManager(), "dialog");
        } else if (view == layoutTotalAmount) {
            ActionDialog.newInstance(
                            this,
                            R.drawable.ic_action_dialog_information,
                            getString(R.string.order_total),
                            null,
                            HtmlCompat.fromHtml(getString(R.string.order_total_description), HtmlCompat.FROM_HTML_MODE_LEGACY),
                            getString(R.string.close),
                            0, null, 0,
                            null,
                            ActionDialog.Type.NORMAL
                    )
                    .show(getSupportFragmentManager(), "dialog");
        } else if (view == bvRepayment) {
            // The button stays disabled while the order flow runs. The failure paths of
            // calculateOrder, createOrder and requestOtp, and createOrder's success, enable it
            // again.
            bvRepayment.setEnable(false);
            calculateOrder(CalculateType.PLACE_ORDER);
        } else if (view == ivInsuranceFeeHelp) {
            showInsuranceFeeHelp();
        } else if (view == ivShippingFeeHelp || view == layoutShippingFee) {
            // Reads the client params cached by the app here, while the consent link reads them
            // from PreferenceService.
            MoviClientParams moviClientParams = MOVIMemberApp.getInstance().getMoviClientParams();
            if (moviClientParams == null || moviClientParams.getLegalDocuments() == null) return;
            // Only the first non-empty terms and conditions document is searched for the delivery policy
            for (LegalDocument legalDocument : moviClientParams.getLegalDocuments()) {
                if (!legalDocument.getType().equalsIgnoreCase("terms_and_conditions") || legalDocument.getData().isEmpty())
                    continue;
                for (LegalDocumentUrl legalDocumentUrl : legalDocument.getData()) {
                    // Matches the entry by a fixed Vietnamese title, ignoring case, and needs a
                    // non-empty download URL; the detail screen opens with request code 56.
                    if (legalDocumentUrl.getTitle().equalsIgnoreCase("Chính sách giao nhận hàng hoá") && !legalDocumentUrl.getDownloadUrl().isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("Document Url", legalDocumentUrl);
                        MOVIMemberApp.getInstance().startActivityForResult(TermAndConditionDetailActivity.class, bundle, 56);
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Shows the first CMS page of type insurance_fee_product_information_ecommerce in a dialog,
     * and nothing when none matches. It expects the cached CMS page list to be non-null.
     */
    protected void showInsuranceFeeHelp() {
        ListCMSPageResponse listCMSPageResponse = MOVIMemberApp.getInstance().getCmsPageList();
        if (listCMSPageResponse.getList().size() > 0) {
            for (int i = 0; i < listCMSPageResponse.getList().size(); i++) {
                if (listCMSPageResponse.getList().get(i).getType().equalsIgnoreCase("insurance_fee_product_information_ecommerce")) {
                    LearnMoreFullDialog.newInstance(this, listCMSPageResponse.getList().get(i).getTitle(),
                                    HtmlCompat.fromHtml(listCMSPageResponse.getList().get(i).getContent(), HtmlCompat.FROM_HTML_MODE_LEGACY), null)
                            .show(getSupportFragmentManager(), "dialog");
                    return;
                }
            }
        }
    }

    /**
     * Handles the picker and OTP results; a non-OK result is ignored and leaves all state
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) return;
        switch (requestCode) {
            case 76 -> {
                // After the OTP passes, a pre-order is created now, while a normal order, already
                // created, moves on to its summary. Either step runs 100 ms later through a
                // Handler on the current looper.
                if (isPreOrder)
                    new Handler().postDelayed(this::createOrder, 100L);
                else
                    new Handler().postDelayed(this::directToOrderSummary, 100L);
            }
            case 93 -> {
                calculateOrder(CalculateType.SHIPPING);
            }
            case 91 -> {
                // Cancelling the centre picker unchecks the centre radio only if no centre was
                // chosen before; its listener then hides the block. This expects the result Intent
                // to be present.
                boolean isCancel = data.getBooleanExtra("Cancel", false);
                if (isCancel) {
                    if (selectedMoviCenterInformation == null) rbReceiveAtMoviCenter.setChecked(false);
                    return;
                }
                // The returned regions carry the selected flag that setMOVICenterInformation
                // reads.
                moviCenterRegions = (List<MOVICenterRegion>) data.getSerializableExtra("MOVICenterRegion");
                setMOVICenterInformation();
                calculateOrder(CalculateType.SHIPPING);
            }
            case 92 -> {
                boolean isCancel = data.getBooleanExtra("Cancel", false);
                if (isCancel) {
                    // Cancelling the address picker unchecks the home radio only if no address was
                    // chosen before, which hides the home block through its listener.
                    if (selectedMoviShippingInfo == null) rbDeliveryToHome.setChecked(false);
                    return;
                }
                // The delivery screen also returns a centre address id and regions, and both
                // replace the current values here.
                moviCenterAddressId = data.getStringExtra("MOVICenterAddressId");
                moviCenterRegions = (List<MOVICenterRegion>) data.getSerializableExtra("MOVICenterRegion");
                selectedMoviShippingInfo = (MoviShippingInfo) data.getSerializableExtra("MOVIShippingInfo");
                setShippingInfo();
                calculateOrder(CalculateType.SHIPPING);
            }
            case 90 -> {
                // The returned list replaces the local one. A null list keeps the previous plan
                // and skips the recalculation.
                installmentOptionList = (List<InstallmentOption>) data.getSerializableExtra("InstallmentOptionList");

                if (installmentOptionList != null) {
                    iovProductInstallmentOption.setInstallmentOptionList(installmentOptionList);
                    // Option 0 is the base installment; the others map to extra installments in order
                    for (int k = 0; k < installmentOptionList.size(); k++) {
                        if (installmentOptionList.get(k).isSelected()) {
                            if (k == 0) {
                                selectedExtraInstallment = null;
                            } else {
                                // Index k maps to extra installment k-1; if several entries are
                                // flagged, the last one wins.
                                selectedExtraInstallment = product.getExtraInstallments().get(k - 1);
                            }
                        }
                    }

                    calculateOrder(CalculateType.SELECT_INSTALLMENT);
                }
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @NonNull
    @Override
    public String getScreenName() {
        return "MoviOrderInformationScreen";
    }
}
