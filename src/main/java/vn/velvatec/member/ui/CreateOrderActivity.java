/*
 * Runs a single-product order screen. It shows the chosen product with its options, installment
 * plans, promotion and bundle items, and lets the user choose pickup at a center or home delivery.
 * It keeps a running payable total and checks it against the customer's credit and due limits
 * before the summary screen can open. Product, customer, order summary and the shipping choice
 * live in fields, restored from saved state or the intent, and setData fans out to setProductData,
 * setCustomerData and either setSummaryData for a signed-in user or setupProductInformation for a
 * guest. Client details load asynchronously, and results from the search, pickup and delivery
 * screens return through onActivityResult, which replaces fields and re-runs the same rendering
 * methods. currentTotalAmount is rewritten by several of these paths, so whichever runs last
 * decides the total shown.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.text.LineBreaker;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.models.magento.DecisionTable;
import vn.velvatec.core.models.mifos.Client;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.PaymentMethodAdapter;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.dialogs.OptionsDialogFragment;
import vn.velvatec.member.events.FinishEvent;
import vn.velvatec.member.models.CreateOrderModel;
import vn.velvatec.member.models.Discount;
import vn.velvatec.member.models.ExtraInstallment;
import vn.velvatec.member.models.ICareCenterModel;
import vn.velvatec.member.models.Option;
import vn.velvatec.member.models.OptionMatrix;
import vn.velvatec.member.models.OrderSummary;
import vn.velvatec.member.models.PaymentMethod;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.ProductBundle;
import vn.velvatec.member.models.ShippingInfo;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.NumberTextWatcher;

import static vn.velvatec.core.Utils.isEmpty;
import static vn.velvatec.core.Utils.isNotEmpty;

/**
 * Implements View.OnClickListener so that a single onClick handles every tap wired in findViews,
 * telling the views apart by reference.
 */
public class CreateOrderActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivSearchProduct, ivProduct, ivPromotionProduct, ivPickUpCheck, ivDeliveryCheck;
    /**
     * Keeps the promotion image from the layout, captured in findViews before setProductData can
     * swap in the money-box icon, so the buy-X-get-Y branch can put it back.
     */
    private Drawable promotionDrawable;
    private TextView tvProductName, tvSku, tvPrice, tvRepayment, tvMonth,
            tvInactive, tvPromotionProduct, tvOrgPrice, tvDiscountPercent;
    private LinearLayout layoutProduct, layoutOptions, layoutIcareCenter, layoutPickUp, layoutDelivery, layoutBundleProducts,
            layoutInsuranceFeeTitle;
    private TextView tvIcareCenter, tvIcareCenterAddress, tvAddress, tvPickupFee, tvDeliveryFee,
            tvTotalAmount, tvTermOfPayment, tvEstimateTime;
    private CardView cvTermsOfPayment, layoutCreditInformation, cvInsuranceFee;
    private LinearLayout layoutCreditLimitInformation, layoutDueLimitInformation, layoutSavingAccount;
    private CheckBox cbAgree, cbAgreeInsuranceFee;
    private View layoutInfo, layoutCreditContent, layoutCheckOut;
    private ProgressBar progressCredit;
    private TextView tvAvailableCreditTitle, tvAvailableCreditAmount, tvAvailableDueTitle, tvAvailableDueAmount;
    private View dividerPromotionProduct, viewDueLimitDivider, dividerBundleProducts;
    private EditText editSavingAccount;
    private SwitchCompat switchSavingAccount;
    private RecyclerView rvPaymentMethods;
    private ArrayList<PaymentMethod> paymentMethods;
    private PaymentMethodAdapter paymentMethodAdapter;
    private NumberTextWatcher numberTextWatcher;
    private View layoutSelectInstallment;
    private LinearLayout layoutInstallments;
    /**
     * Read from the "NotIcm" intent extra or from saved state, and written back in
     * onSaveInstanceState.
     */
    private boolean isNewIcm = false;

    // Data
    private UserModel customer;
    /**
     * Delivery address returned by the delivery screen. When it is null, a signed-in user's
     * profile address is shown instead.
     */
    private ShippingInfo currentAddress;
    /**
     * Chosen pickup center. A pickup result (request 15) sets it and a delivery result (request 5)
     * clears it, so only one shipping mode is held at a time.
     */
    private ICareCenterModel iCareCenter;
    private Product product;
    /**
     * Set in setSummaryData and checked again in onClick before the summary opens. Both start
     * false, so a signed-in user is blocked until the credit section has rendered.
     */
    private boolean isAvailableCreditLimit, isAvailableDueLimit;
    private Client client;
    /**
     * savingAccount is the savings the user applies, typed into editSavingAccount and capped at
     * the account balance. currentTotalAmount is the figure shown in tvTotalAmount.
     */
    private double savingAccount = 0, currentTotalAmount;
    /**
     * isUseSaving mirrors the savings switch. isRefresh makes the next client-detail result reset
     * savingAccount to the full balance.
     */
    private boolean isUseSaving = true, isRefresh = false;
    /**
     * Remaining credit and remaining per-month due headroom, each 0 when the underlying limit is
     * 0. Both setSummaryData and the installment rows read them.
     */
    private double availableCreditAmount, availableDueAmount;
    /**
     * A positive iCareCenterAddressId marks delivery as the chosen mode, and setCustomerData tests
     * it before iCareCenter. Both ids are reset to 0 when a pickup result arrives.
     */
    private long iCareCenterAddressId, addressBookId;
    /**
     * Shipping amount, admin fee and delivery estimate returned by the pickup or delivery screen.
     * It stays null until one of those screens returns.
     */
    private OrderSummary orderSummary;
    private View layoutSaleOrder;
    private ScrollView scrollView;
    ICareMember iCareMember;
    /**
     * Attached to the sign-in prompt shown to guests. Its positive button finishes this screen
     * with RESULT_CANCELED and its negative button does nothing.
     */
    private InformationDialog.InformationDialogListener needLoginListener;
    /**
     * bundleSaving is the minimum saving a bundle must offer before the saving banner appears.
     * currentShippingFee is the fee already added into currentTotalAmount, so a new fee replaces
     * it instead of being added twice.
     */
    private double bundleSaving = 0, currentShippingFee = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_order);
        setTitle(R.string.create_order);
        // A non-null bundle means the activity is being re-created, so state comes back from the
        // keys written in onSaveInstanceState and no profile refresh is requested.
        if (savedInstanceState != null) {
            product = (Product) savedInstanceState.getSerializable("Product");
            customer = (UserModel) savedInstanceState.getSerializable("Customer");
            currentAddress = (ShippingInfo) savedInstanceState.getSerializable("Address");
            orderSummary = (OrderSummary) savedInstanceState.getSerializable("OrderSummary");
            iCareCenterAddressId = savedInstanceState.getLong("IcareCenterAddressId", 0);
            iCareCenter = (ICareCenterModel) savedInstanceState.getSerializable("IcareCenter");
            addressBookId = savedInstanceState.getLong("AddressBookId", 0);
            isNewIcm = savedInstanceState.getBoolean("NotIcm", false);
        } else {
            // On a fresh start the product comes from the launching intent and the user from the
            // app object. A null user puts the screen in guest mode.
            product = (Product) getIntent().getSerializableExtra("Product");
            customer = MOVIMemberApp.getInstance().getCurrentUser();
            // For a signed-in user, a profile refresh is requested. On success it replaces
            // customer and re-renders everything through setData.
            if (customer != null)
                actionRefresh();
            isNewIcm = getIntent().getBooleanExtra("NotIcm", false);
        }

        // Views must be bound before setData runs, because setData writes into them.
        findViews();

        // get bundle config
        ClientParams clientParamsModel = PreferenceService.getInstance(this).getClientParams();
        // Takes the bundle-saving threshold from the decision table whose country matches the
        // app's country code. If several match, the last one wins; if none match, the threshold
        // stays 0.
        if (clientParamsModel != null && isNotEmpty(clientParamsModel.getDecisionTables())) {
            for (DecisionTable decisionTable : clientParamsModel.getDecisionTables()) {
                if (decisionTable.getCountry().equalsIgnoreCase(MOVIMemberApp.getInstance().getCountryCode()))
                    bundleSaving = decisionTable.getBundleSaving();
            }
        }
        // Runs only after the threshold is known, because setProductData compares the bundle
        // saving against it.
        setData();
        // Posts a FinishEvent naming ProductCategoryActivity on the default EventBus once this
        // screen is set up.
        EventBus.getDefault().post(new FinishEvent(ProductCategoryActivity.class));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate. Nullable objects are written only
        // when present, while Customer is written even when null.
        outState.putLong("IcareCenterAddressId", iCareCenterAddressId);
        if (product != null)
            outState.putSerializable("Product", product);
        outState.putSerializable("Customer", customer);
        if (currentAddress != null)
            outState.putSerializable("Address", currentAddress);
        if (orderSummary != null)
            outState.putSerializable("OrderSummary", orderSummary);
        if (iCareCenter != null)
            outState.putSerializable("IcareCenter", iCareCenter);
        outState.putLong("AddressBookId", addressBookId);
        outState.putBoolean("NotIcm", isNewIcm);
        super.onSaveInstanceState(outState);
    }

    /**
     * Renders the whole screen from the current fields. It runs at creation, after a profile
     * refresh and after a new product is picked. With no product, both the product card and the
     * checkout bar are hidden.
     */
    private void setData() {
        if (product == null) {
            layoutProduct.setVisibility(View.GONE);
            layoutCheckOut.setVisibility(View.GONE);
        } else {
            layoutProduct.setVisibility(View.VISIBLE);
            layoutCheckOut.setVisibility(View.VISIBLE);
            setProductData();
        }

        // Guests get no credit section, and their total comes only from setupProductInformation.
        // Signed-in users reload client details, whose callback calls setSummaryData.
        if (customer == null) {
            layoutCreditContent.setVisibility(View.GONE);
            setCustomerData();
            setupProductInformation(false);
        } else {
            layoutInfo.setVisibility(View.VISIBLE);
            setCustomerData();
            loadSummaryFromServer(customer.getClientId());
        }
        // The member is read again on each call so that the insurance card follows the app's
        // current value.
        iCareMember = MOVIMemberApp.getInstance().getICareMember();
        checkAvailableInsuranceFee();
    }

    /**
     * Fills the product card: image, name and SKU, installment line, promotion or bundle-saving
     * banner, selected options, price with discount, and bundle items. It then re-checks the
     * insurance card and attaches the insurance toggle.
     */
    private void setProductData() {
        AppUtils.displayImage(this, ivProduct, product.getImage());
        tvProductName.setText(product.getName());
        tvSku.setText(product.getSku());

        // Installments
        if (isNotEmpty(product.getInstallments())) {
            setInstallmentData();
        } else {
            layoutSelectInstallment.setVisibility(View.GONE);
            tvRepayment.setText(R.string.empty);
            tvMonth.setText("");
        }
        // When there is no promotion product, the banner can instead advertise the saving from
        // buying the bundle.
        if (isEmpty(product.getPromotionProducts())) {
            // The saving is the bundle items' total minus the bundle price. For example, items
            // worth 1,200 sold for 1,000 save 200, which is shown only if it is at least
            // bundleSaving.
            double saveMoney = (product.getTotalBundleProductPrice() - product.getPrice());
            if (isEmpty(product.getBundleItems()) || saveMoney < bundleSaving) {
                ivPromotionProduct.setVisibility(View.GONE);
                tvPromotionProduct.setVisibility(View.GONE);
                dividerPromotionProduct.setVisibility(View.GONE);
            } else {
                tvPromotionProduct.setVisibility(View.VISIBLE);
                dividerPromotionProduct.setVisibility(View.VISIBLE);
                ivPromotionProduct.setVisibility(View.VISIBLE);
                ivPromotionProduct.setImageResource(R.drawable.ic_money_box);
                tvPromotionProduct.setText(getString(R.string.format_bundle_product_saving,
                        AppUtils.formatCurrency(saveMoney, this)));
            }
        } else {
            // Promotion branch. The drawable captured in findViews is restored because an earlier
            // call may have set the money-box icon.
            ivPromotionProduct.setVisibility(View.VISIBLE);
            ivPromotionProduct.setImageDrawable(promotionDrawable);
            tvPromotionProduct.setVisibility(View.VISIBLE);
            dividerPromotionProduct.setVisibility(View.VISIBLE);

            // Add Option Matrix
            StringBuilder buyXGetY = new StringBuilder();
            // addAll stays true only when every matrix row carries the buy-X-get-Y flag. In that
            // case no variant list is added, since the promotion covers all variants.
            boolean addAll = true;
            if (isNotEmpty(product.getOptionMatrix())) {
                for (OptionMatrix optionMatrix : product.getOptionMatrix()) {
                    if (!optionMatrix.isPromotionBuyXGetY()) {
                        addAll = false;
                        break;
                    }
                }
                if (!addAll) {
                    // Otherwise it collects the option titles of each flagged row, joining titles
                    // with spaces within a row and rows with commas, for example "Red 64GB, Blue
                    // 128GB".
                    for (OptionMatrix optionMatrix : product.getOptionMatrix()) {
                        if (optionMatrix.isPromotionBuyXGetY()) {
                            if (buyXGetY.length() > 0) {
                                buyXGetY.append(", ");
                            }
                            StringBuilder promotionOptionText = new StringBuilder();
                            for (String key : optionMatrix.getOptionTitles().keySet()) {
                                if (promotionOptionText.length() > 0) {
                                    promotionOptionText.append(" ");
                                }
                                promotionOptionText.append(optionMatrix.getOptionTitles().get(key));
                            }
                            buyXGetY.append(promotionOptionText.toString());
                        }
                    }
                }
            }
            // This stays empty when every variant qualifies or no row is flagged, so the promotion
            // format receives an empty prefix.
            String optionMatrix = "";
            if (buyXGetY.length() > 0) {
                optionMatrix = String.format(" (%s)", buyXGetY.toString());
            }

            // Show promotion products
            Product promotionProduct = product.getPromotionProducts().get(0);

            // Only the first promotion product is shown. Its label adds the first value of each
            // option that has values, for example "Case (Black, Small)"; without any, only the
            // name is used.
            StringBuilder promotionOptionText = new StringBuilder();
            if (Utils.isNotEmpty(promotionProduct.getOptions())) {

                for (Option option : promotionProduct.getOptions()) {
                    if (Utils.isNotEmpty(option.getValue())) {
                        if (promotionOptionText.length() > 0) {
                            promotionOptionText.append(", ");
                        }
                        promotionOptionText.append(option.getValue().get(0).getValue());
                    }
                }
            }
            String promotionText;
            if (promotionOptionText.length() > 0) {
                promotionText = String.format("%s (%s)", promotionProduct.getName(), promotionOptionText.toString());
            } else {
                promotionText = promotionProduct.getName();
            }
            tvPromotionProduct.setText(getString(R.string.format_promotion_product, optionMatrix, promotionText,
                    AppUtils.formatCurrency(promotionProduct.getPrice(), this)));
        }

        // Selected options
        if (isEmpty(product.getOptionSelected())) {
            layoutOptions.setVisibility(View.GONE);
        } else {
            layoutOptions.setVisibility(View.VISIBLE);
            // The option rows are cleared first so that re-running after the options dialog does
            // not duplicate them.
            layoutOptions.removeAllViews();
            for (Option option : product.getOptionSelected().keySet()) {
                Option.Value value = product.getOptionSelected().get(option);
                layoutOptions.addView(createItemOption(option, value));
            }
        }

        // Price
        tvPrice.setText(AppUtils.formatCurrency(product.getPrice(), this));
        // The original price and percentage badge appear only when the product carries at least
        // one discount, and only the first discount is used.
        if (isEmpty(product.getDiscount())) {
            tvOrgPrice.setVisibility(View.GONE);
            tvDiscountPercent.setVisibility(View.GONE);
        } else {
            tvOrgPrice.setVisibility(View.VISIBLE);
            tvDiscountPercent.setVisibility(View.VISIBLE);
            Discount discount = product.getDiscount().get(0);
            tvOrgPrice.setText(AppUtils.formatCurrency(product.getOrgPrice(), this));
            int discountPercent;
            // A by_percent rule shows its amount rounded. Any other operator is treated as a fixed
            // amount against the original price, so 150 off 1,000 gives (int) 15.0 = 15, which
            // truncates rather than rounds.
            if ("by_percent".equalsIgnoreCase(discount.getActionOperator())) {
                discountPercent = Math.round(discount.getActionAmount());
            } else {
                discountPercent = (int) (discount.getActionAmount() / product.getOrgPrice() * 100);
            }
            tvDiscountPercent.setText(String.format(Locale.getDefault(), "-%d%%", discountPercent));
        }
        // Bundle rows are rebuilt from scratch on each call, one row per bundle item.
        if (isNotEmpty(product.getBundleItems())) {
            layoutBundleProducts.setVisibility(View.VISIBLE);
            dividerBundleProducts.setVisibility(View.VISIBLE);
            layoutBundleProducts.removeAllViews();
            for (ProductBundle productBundle : product.getBundleItems()) {
                layoutBundleProducts.addView(createItemProductView(productBundle));
            }
        } else {
            layoutBundleProducts.setVisibility(View.GONE);
            dividerBundleProducts.setVisibility(View.GONE);
        }
        // Runs before the listener below is attached. On the first render, its setChecked call
        // does not reach the listener; on later calls, the previously attached listener fires.
        checkAvailableInsuranceFee();
        // Attaching a listener here replaces the earlier one, so a single listener handles the
        // checkbox however often this method runs.
        cbAgreeInsuranceFee.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                if (isCheck) {
                    // Adds or removes the product's insurance amount from the shown total, holding
                    // a total of 0 or less at 0. The call that follows recomputes the total from
                    // scratch anyway.
                    currentTotalAmount = currentTotalAmount > 0 ? (currentTotalAmount + product.getInsuranceAmount()) : 0;
                } else {
                    currentTotalAmount = currentTotalAmount > 0 ? (currentTotalAmount - product.getInsuranceAmount()) : 0;
                }
                tvTotalAmount.setText(AppUtils.formatCurrency(currentTotalAmount, CreateOrderActivity.this));
                // Rows are rebuilt because each row's affordability includes insurance when it is
                // ticked.
                setupInstallmentItem();
                if (customer == null) {
                    setupProductInformation(false);
                } else {
                    setSummaryData(false);
                }
            }
        });
    }

    /**
     * Rebuilds the plan picker: a base row first, then one row per extra installment. The picker
     * is hidden when the product has no extra plans.
     */
    private void setupInstallmentItem() {
        if (Utils.isNotEmpty(product.getExtraInstallments())) {
            layoutSelectInstallment.setVisibility(View.VISIBLE);
            layoutInstallments.removeAllViews();
            // The null entry stands for the base plan, which has no extra months and no fee.
            layoutInstallments.addView(createItemExtraInstallment(null));
            for (int i = 0; i < product.getExtraInstallments().size(); i++) {
                layoutInstallments.addView(createItemExtraInstallment(product.getExtraInstallments().get(i)));
            }
        } else {
            layoutSelectInstallment.setVisibility(View.GONE);
        }
    }

    private void setInstallmentData() {
        // Reads the first installment, so the product must have at least one. The chosen extra
        // months are added to its term.
        int month = product.getInstallments().get(0).getMonth();
        month += product.getExtraMonth();

        // Calculate Fees
        double fees = 0;
        // A fee applies only when extra months are chosen and an extra plan with exactly that many
        // months exists. The first match is used.
        if (isNotEmpty(product.getExtraInstallments()) && product.getExtraMonth() > 0) {
            for (ExtraInstallment extraInstallment : product.getExtraInstallments()) {
                if (extraInstallment.getMonth() == product.getExtraMonth()) {
                    // The fee is a percentage of the price. For example, 12,000 at 5% gives 600;
                    // with 6 base and 6 extra months, the repayment shown is 12,600 / 12 = 1,050.
                    fees = product.getPrice() * extraInstallment.getAdditionalFeePercent() / 100;
                    break;
                }
            }
        }
        tvRepayment.setText(AppUtils.formatCurrency((product.getPrice() + fees) / month, this));
        tvMonth.setText(getResources().getQuantityString(R.plurals.format_installment_month, month, month));
        // Insurance counts only when the card is visible and ticked. This total leaves out
        // shipping and savings, which setSummaryData or setupProductInformation add afterwards.
        currentTotalAmount = product.getPrice() + fees + ((cvInsuranceFee.getVisibility() == View.VISIBLE && cbAgreeInsuranceFee.isChecked()) ? product.getInsuranceAmount() : 0);
        tvTotalAmount.setText(AppUtils.formatCurrency(currentTotalAmount, this));
    }

    /**
     * Builds one selectable plan row and decides whether the customer's limits allow it. Pass null
     * for the base plan. Tapping the row updates product's extra months and re-renders the totals.
     */
    private View createItemExtraInstallment(ExtraInstallment extraInstallment) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View rowView = inflater.inflate(R.layout.item_product_installment, null, false);
        RelativeLayout layoutInstallment = rowView.findViewById(R.id.layout_installment);
        TextView tvInstallmentTitle = rowView.findViewById(R.id.tv_installment_title);
        TextView tvInstallmentFee = rowView.findViewById(R.id.tv_installment_fee);
        TextView tvInstallmentDescription = rowView.findViewById(R.id.tv_installment_description);
        // Margins are set by hand because the row is inflated with no parent, so the layout params
        // from its XML are not applied.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.d_8), 0, 0);
        rowView.setLayoutParams(params);
        int month = product.getInstallments().get(0).getMonth();
        double fee = 0D;
        if (extraInstallment == null) {
            tvInstallmentFee.setText(R.string.no_fee);
        } else {
            month += extraInstallment.getMonth();
            // For an extra plan, the row adds its months to the base term and charges its
            // percentage of the price.
            fee = product.getPrice() * extraInstallment.getAdditionalFeePercent() / 100;
            tvInstallmentFee.setText(getString(R.string.format_cash_advance_fee, AppUtils.formatCurrency(fee, this)));
        }
        tvInstallmentTitle.setText(getString(R.string.installment) + " " + getResources()
                .getQuantityString(R.plurals.format_month, month, month));
        String price = AppUtils.formatCurrency((product.getPrice() + fee) / month, this);
        String title = getResources().getQuantityString(R.plurals.format_installment_month, month, month);
        tvInstallmentDescription.setText(Html.fromHtml(String.format("%s <font color='#EF4872'>%s</font>%s",
                getString(R.string.title_installment), price, title)));
        // The row's total follows the checkout total: price, plan fee, ticked insurance, and
        // shipping and admin fee once a summary is known, minus any savings in use.
        double totalAmount = product.getPrice() + fee + ((cvInsuranceFee.getVisibility() == View.VISIBLE && cbAgreeInsuranceFee.isChecked()) ? product.getInsuranceAmount() : 0);
        if (orderSummary != null) {
            totalAmount += (orderSummary.getShippingAmount() + orderSummary.getAdminFee());
        }
        if (isUseSaving)
            totalAmount -= savingAccount;
        // Guests are not blocked. For example, a total of 9,000 over 6 months, with 10,000 of
        // credit and 1,400 of due headroom, passes the credit test but fails the due test because
        // 1,500 > 1,400.
        boolean isAvailable = customer == null ||
                (totalAmount <= availableCreditAmount &&
                        (totalAmount / month) <= availableDueAmount);

        // Add error list
        ArrayList<String> errorList = new ArrayList<>();
        // Each failed limit adds its own message, so the dialog on tap can list one or both
        // reasons.
        if (!isAvailable) {
            if (totalAmount > availableCreditAmount) {
                errorList.add(getString(R.string.not_enough_credit_limit));
            }
            if ((totalAmount / month) > availableDueAmount) {
                errorList.add(getString(R.string.not_enough_due_limit));
            }
        }
        // Pre-selects the row whose extra months match the product's current choice, with 0
        // meaning the base row, but only if that row is affordable. An unaffordable row gets the
        // disabled background instead.
        if (isAvailable && ((extraInstallment == null && product.getExtraMonth() == 0) ||
                (extraInstallment != null && product.getExtraMonth() == extraInstallment.getMonth()))) {
            rowView.setSelected(true);
        } else if (!isAvailable) {
            layoutInstallment.setBackground(getResources().getDrawable(R.drawable.bg_disable_product_installment));
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All rows are deselected first so at most one stays selected. An unaffordable tap
                // leaves none selected, shows the reasons and keeps the current extra months.
                for (int i = 0; i < layoutInstallments.getChildCount(); i++) {
                    layoutInstallments.getChildAt(i).setSelected(false);
                }
                if (isAvailable) {
                    v.setSelected(true);
                    product.setExtraMonth(extraInstallment == null ? 0 : extraInstallment.getMonth());
                } else {
                    InformationDialog.newInstance(CreateOrderActivity.this,
                            getString(R.string.error), errorList, 1)
                            .show(getSupportFragmentManager(), "dialog");
                }
                // Both branches below rebuild every row through setupInstallmentItem, so the
                // highlight is redrawn from product's extra months rather than from this tap.
                setInstallmentData();
                if (customer != null)
                    setSummaryData(true);
                else
                    setupProductInformation(false);
            }
        });
        return rowView;
    }

    /**
     * Builds a text row for one bundle item from its quantity, name, matching option values and
     * SKU. The separate quantity and price views are hidden because that information goes into the
     * text.
     */
    private View createItemProductView(ProductBundle productBundle) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View rowView = inflater.inflate(R.layout.item_summary_product, null, false);
        TextView tvProductName = rowView.findViewById(R.id.tv_product_name);
        TextView tvQuantity = rowView.findViewById(R.id.tv_quantity);
        TextView tvProductPrice = rowView.findViewById(R.id.tv_price);
        tvQuantity.setVisibility(View.GONE);
        tvProductPrice.setVisibility(View.GONE);
        Product product = productBundle.getProductInfo();
        String productOptionTitle = null;
        // Option values are matched against the item's first option-matrix row only.
        if (isNotEmpty(product.getOptionMatrix())) {
            OptionMatrix optionMatrix = product.getOptionMatrix().get(0);
            for (Option option : product.getOptions()) {
                for (Option.Value value : option.getValue()) {
                    // Keeps each option value whose id the first matrix row records for that
                    // option, and joins the matches with commas.
                    if (optionMatrix.getOptionValue().get(option.getOptionId()) == value.getOptionTypeId()) {
                        if (productOptionTitle == null) {
                            productOptionTitle = value.getValue();
                        } else {
                            productOptionTitle = productOptionTitle + ", " + value.getValue();
                        }
                    }
                }
            }
        }
        String productName;
        // The quantity leads the text followed by a space, for example "2 Charger", then the SKU
        // title text and SKU. Matching options go in parentheses after the name.
        String quantity = productBundle.getQuantity() + " ";
        if (productOptionTitle == null) {
            productName = String.format("%s%s - %s %s", quantity, product.getName(),
                    getString(R.string.title_sku), product.getSku());
            tvProductName.setText(product.getName());
        } else {
            productName = String.format("%s%s (%s) - %s %s", quantity, product.getName(),
                    productOptionTitle, getString(R.string.title_sku), product.getSku());
        }
        tvProductName.setText(productName);
        return rowView;
    }

    /**
     * Builds one row showing an option title with a trailing colon and the chosen value beneath or
     * beside it.
     */
    private View createItemOption(Option option, Option.Value value) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View rowView = inflater.inflate(R.layout.item_product_option, null, false);
        TextView tvOptionTitle = rowView.findViewById(R.id.tv_option_title);
        TextView tvOptionValue = rowView.findViewById(R.id.tv_option_value);
        tvOptionTitle.setText(option.getTitle() + ":");
        tvOptionValue.setText(value.getValue());
        return rowView;
    }

    /**
     * Shows the inactive badge for signed-in users, then renders whichever shipping choice is
     * held, checking delivery before pickup. With neither, the section keeps the hidden state set
     * up in findViews.
     */
    private void setCustomerData() {
        if (customer != null) {
            if (customer.isActive())
                tvInactive.setVisibility(View.GONE);
            else
                tvInactive.setVisibility(View.VISIBLE);
        }
        // A positive address id means delivery was chosen, so the delivery check mark shows and
        // the pickup fee and center are hidden.
        if (iCareCenterAddressId > 0) {
            tvPickupFee.setVisibility(View.INVISIBLE);
            tvAddress.setVisibility(View.VISIBLE);
            layoutIcareCenter.setVisibility(View.GONE);
            ivDeliveryCheck.setVisibility(View.VISIBLE);
            ivPickUpCheck.setVisibility(View.INVISIBLE);
            if (customer == null)
            {
                // A guest's delivery view relies on currentAddress, because there is no profile
                // address to fall back on.
                tvAddress.setText(currentAddress.getFullAddress());
            }
            else
            {
                if (currentAddress == null)
                    tvAddress.setText(customer.getAddress());
                else
                    tvAddress.setText(currentAddress.getFullAddress());
                // Summary data
                if (orderSummary != null) {
                    tvDeliveryFee.setVisibility(View.VISIBLE);
                    // A zero shipping amount is labelled as free instead of showing a formatted
                    // zero.
                    String deliveryFee = orderSummary.getShippingAmount() == 0 ? getString(R.string.free) :
                            AppUtils.formatCurrency(orderSummary.getShippingAmount(), this);
                    tvDeliveryFee.setText(String.format("(%s)", deliveryFee));
                    // Swaps the shipping fee previously added for the new one. For example, a
                    // total of 10,100 with an old fee of 100 and a new fee of 250 becomes 10,250.
                    currentTotalAmount = currentTotalAmount - currentShippingFee + orderSummary.getShippingAmount();
                    currentShippingFee = orderSummary.getShippingAmount();
                    tvTotalAmount.setText(AppUtils.formatCurrency(currentTotalAmount, this));
                    // The estimate is parsed as a date and shown as the weekday name followed by
                    // the date reformatted from yyyy-MM-dd to dd/MM/yyyy.
                    if (orderSummary.getEstimatedDeliveryTime() != null && !orderSummary.getEstimatedDeliveryTime().isEmpty()) {
                        tvEstimateTime.setVisibility(View.VISIBLE);
                        tvEstimateTime.setText(getString(R.string.pg_estimate_time,
                                AppUtils.getDayName(Utils.getDateFromDateTimeString(orderSummary.getEstimatedDeliveryTime()), this) + ", " +
                                        Utils.convertDateFormat("yyyy-MM-dd", "dd/MM/yyyy", orderSummary.getEstimatedDeliveryTime())));
                    } else {
                        tvEstimateTime.setVisibility(View.GONE);
                    }
                } else {
                    tvDeliveryFee.setVisibility(View.INVISIBLE);
                }
            }
        } else if (iCareCenter != null) {
            // Pickup branch. It mirrors the delivery branch, but the fee goes into the pickup
            // label and the center's name, address and phone are shown.
            tvAddress.setVisibility(View.GONE);
            layoutIcareCenter.setVisibility(View.VISIBLE);
            ivDeliveryCheck.setVisibility(View.INVISIBLE);
            ivPickUpCheck.setVisibility(View.VISIBLE);
            tvDeliveryFee.setVisibility(View.INVISIBLE);
            // Summary Data
            if (orderSummary != null) {
                tvPickupFee.setVisibility(View.VISIBLE);
                String shippingFee = orderSummary.getShippingAmount() == 0 ? getString(R.string.free) :
                        AppUtils.formatCurrency(orderSummary.getShippingAmount(), this);
                tvPickupFee.setText(String.format("(%s)", shippingFee));
                // Uses the same fee swap as the delivery branch, so switching modes does not count
                // both fees.
                currentTotalAmount = currentTotalAmount - currentShippingFee + orderSummary.getShippingAmount();
                currentShippingFee = orderSummary.getShippingAmount();
                tvTotalAmount.setText(AppUtils.formatCurrency(currentTotalAmount, this));
                if (orderSummary.getEstimatedDeliveryTime() != null && !orderSummary.getEstimatedDeliveryTime().isEmpty()) {
                    tvEstimateTime.setVisibility(View.VISIBLE);
                    tvEstimateTime.setText(getString(R.string.pg_estimate_time,
                            AppUtils.getDayName(Utils.getDateFromDateTimeString(orderSummary.getEstimatedDeliveryTime()), this) + ", " +
                                    Utils.convertDateFormat("yyyy-MM-dd", "dd/MM/yyyy", orderSummary.getEstimatedDeliveryTime())));
                } else {
                    tvEstimateTime.setVisibility(View.GONE);
                }
            } else {
                tvPickupFee.setVisibility(View.INVISIBLE);
            }
            tvIcareCenter.setText(iCareCenter.getFullName());
            tvIcareCenterAddress.setText(String.format("%s, %s", iCareCenter.getAddress(), iCareCenter.getTelephone()));

        }

    }

    /**
     * Fetches the client's details on a new thread and handles the result on the main thread. The
     * spinner replaces the credit content until either callback runs.
     */
    private void loadSummaryFromServer(long clientId) {
        progressCredit.setVisibility(View.VISIBLE);
        layoutCreditContent.setVisibility(View.GONE);
        ApiService.getMifosApi().getClientDetail(clientId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(client -> {
                    progressCredit.setVisibility(View.GONE);
                    layoutCreditContent.setVisibility(View.VISIBLE);
                    this.client = client;
                    // Only a load that follows actionRefresh resets savingAccount to the full
                    // balance. Other loads keep the amount the user typed.
                    if (isRefresh)
                        savingAccount = client.getSavingsAccount().getSummary().getAccountBalance();
                    setSummaryData(false);
                    isRefresh = false;
                }, throwable -> {
                    progressCredit.setVisibility(View.GONE);
                    layoutCreditContent.setVisibility(View.VISIBLE);
                    // In the error handler, client is the field, because the lambda's parameter is
                    // the throwable. Clearing it makes setSummaryData count usage as zero.
                    client = null;
                    setSummaryData(false);
                    isRefresh = false;
                });
    }

    /**
     * Recomputes credit and due headroom and the savings controls. With a product, it also
     * recomputes the total and whether ordering is allowed. The flag is passed through to
     * setupProductInformation so that it can re-check the insurance card.
     */
    private void setSummaryData(boolean isRefreshDataInstallmentItem) {
        // Check credit limit
        boolean hasSaving = false;
        if (this.client != null) {
            double accountBalance = this.client.getSavingsAccount().getSummary().getAccountBalance();
            // Caps what the savings field accepts at the account balance.
            numberTextWatcher.setMaxValue(accountBalance);
            hasSaving = accountBalance > 0;
        }
        double totalUsingCreditAmount = this.client == null ? 0 : this.client.getInstallment().getTotalUsingCreditAmount();
        double totalUsingDueAmount = this.client == null ? 0 : this.client.getInstallment().getTotalUsingDueAmount();
        // A zero limit gives zero headroom whatever the usage. Otherwise headroom is limit minus
        // usage, for example 20,000 - 6,500 = 13,500, and it can go negative.
        availableCreditAmount = customer.getCreditLimit() == 0 ? 0 :
                (customer.getCreditLimit() - totalUsingCreditAmount);

        availableDueAmount = customer.getDueLimit() == 0 ? 0 :
                (customer.getDueLimit() - totalUsingDueAmount);
        int primaryColor = getResources().getColor(R.color.colorPrimary);
        int colorBlueStrong = getResources().getColor(R.color.colorBlackBlue);
        tvAvailableCreditTitle.setText(R.string.available_credit_limit);
        tvAvailableCreditAmount.setTextColor(colorBlueStrong);
        tvAvailableCreditAmount.setText(AppUtils.formatCurrency(availableCreditAmount, this));

        tvAvailableDueTitle.setText(R.string.available_due_limit);
        tvAvailableDueAmount.setTextColor(colorBlueStrong);
        tvAvailableDueAmount.setText(AppUtils.formatCurrency(availableDueAmount, this));

        // Saving account
        editSavingAccount.setText(AppUtils.formatNumber(savingAccount));
        editSavingAccount.setEnabled(isUseSaving);
        switchSavingAccount.setEnabled(hasSaving);
        // Without a positive balance, the savings row is hidden and the switch disabled.
        if (!hasSaving) {
            layoutSavingAccount.setVisibility(View.GONE);
            viewDueLimitDivider.setVisibility(View.GONE);
        } else {
            layoutSavingAccount.setVisibility(View.VISIBLE);
            viewDueLimitDivider.setVisibility(View.VISIBLE);
            switchSavingAccount.setChecked(isUseSaving);
        }
        // The field's colour follows isUseSaving: primary when in use, grey otherwise.
        if (isUseSaving) {
            editSavingAccount.setTextColor(primaryColor);
        } else {
            editSavingAccount.setTextColor(Color.parseColor("#AAAAAA"));
        }

        // Product information
        if (product != null) {
            // Uses the unclamped amount returned, which can be negative when savings exceed the
            // total.
            double productTotalAmount = setupProductInformation(isRefreshDataInstallmentItem);
            // The credit test compares headroom with the full payable amount, including shipping,
            // fees and insurance, after savings.
            isAvailableCreditLimit = availableCreditAmount >= productTotalAmount;
            if (!isAvailableCreditLimit) {
                tvAvailableCreditTitle.setText(R.string.not_enough_credit_limit);
                tvAvailableCreditAmount.setTextColor(primaryColor);
            } else {
                tvAvailableCreditTitle.setText(R.string.available_credit_limit);
                tvAvailableCreditAmount.setTextColor(colorBlueStrong);
            }
            // The term is base plus extra months, or 1 without installments. The due test passes
            // when monthly headroom times months covers the total; for example, 1,500 x 12 =
            // 18,000 covers 17,000.
            int installmentMonth = isNotEmpty(product.getInstallments()) ?
                    product.getInstallments().get(0).getMonth() + product.getExtraMonth() : 1;
            isAvailableDueLimit = (availableDueAmount * installmentMonth) >= productTotalAmount;
            if (!isAvailableDueLimit) {
                tvAvailableDueTitle.setText(R.string.not_enough_due_limit);
                tvAvailableDueAmount.setTextColor(primaryColor);
            } else {
                tvAvailableDueTitle.setText(R.string.available_due_limit);
                tvAvailableDueAmount.setTextColor(colorBlueStrong);
            }

            // The order button appears only when both tests pass.
            if (isAvailableDueLimit && isAvailableCreditLimit) {
                layoutSaleOrder.setVisibility(View.VISIBLE);
            } else {
                layoutSaleOrder.setVisibility(View.GONE);
            }
        } else {
            layoutSaleOrder.setVisibility(View.GONE);
        }
    }

    /**
     * Computes the payable amount: price, plus shipping and admin fee when known, plus the extra
     * plan's fee and that plan's insurance, or the product's insurance for the base plan, minus
     * savings in use. The shown total is clamped at 0, but the unclamped value is returned for the
     * limit tests.
     */
    private double setupProductInformation(boolean isRefreshDataInstallmentItem) {
        double productTotalAmount = product == null ? 0 : product.getPrice();
        if (product != null) {
            // Rows are rebuilt before the total is computed, so they use the headroom values
            // already stored.
            setupInstallmentItem();
            if (orderSummary != null) {
                productTotalAmount += (orderSummary.getShippingAmount() + orderSummary.getAdminFee());
            }
            if (isRefreshDataInstallmentItem)
                checkAvailableInsuranceFee();
            // With extra months chosen, the matching plan's own insurance amount is added instead
            // of the product's.
            if (product.getExtraMonth() > 0) {
                for (ExtraInstallment extraInstallment : product.getExtraInstallments()) {
                    if (extraInstallment.getMonth() == product.getExtraMonth()) {
                        productTotalAmount += (product.getPrice() * extraInstallment.getAdditionalFeePercent() / 100);
                        if (cvInsuranceFee.getVisibility() == View.VISIBLE && cbAgreeInsuranceFee.isChecked())
                            productTotalAmount += extraInstallment.getInsuranceAmount();
                    }
                }
            } else {
                if (cvInsuranceFee.getVisibility() == View.VISIBLE && cbAgreeInsuranceFee.isChecked()) {
                    productTotalAmount += product.getInsuranceAmount();
                }
            }
            // For example, 10,000 plus 200 shipping plus 50 admin fee, minus 3,000 of savings,
            // gives 7,250.
            if (isUseSaving) {
                productTotalAmount -= savingAccount;
            }
            currentTotalAmount = productTotalAmount > 0 ? productTotalAmount : 0;
            tvTotalAmount.setText(AppUtils.formatCurrency(currentTotalAmount, this));
        }
        return productTotalAmount;
    }

    /**
     * Overrides the screen's refresh hook by fetching the profile again.
     */
    @Override
    public void onRefresh() {
        actionRefresh();
    }

    /**
     * Binds every view, wires the click and change listeners, builds the two payment methods and
     * prepares the terms text. It runs before setData, and the listeners it attaches call back
     * into setSummaryData.
     */
    private void findViews() {
        scrollView = findViewById(R.id.scroll_view);
        ivSearchProduct = findViewById(R.id.iv_search_product);
        layoutProduct = findViewById(R.id.layout_product);
        ivProduct = findViewById(R.id.iv_product);
        tvProductName = findViewById(R.id.tv_product_name);
        tvSku = findViewById(R.id.tv_sku);
        tvPrice = findViewById(R.id.tv_price);
        layoutOptions = findViewById(R.id.layout_options);
        tvRepayment = findViewById(R.id.tv_repayment);
        tvMonth = findViewById(R.id.tv_month);
        tvOrgPrice = findViewById(R.id.tv_org_price);
        tvDiscountPercent = findViewById(R.id.tv_discount_percent);
        tvPromotionProduct = findViewById(R.id.tv_promotion_product);
        ivPromotionProduct = findViewById(R.id.iv_promotion_product);
        // Captured before any setImageResource call, so setProductData can restore it later.
        promotionDrawable = ivPromotionProduct.getDrawable();
        dividerPromotionProduct = findViewById(R.id.divider_promotion_product);
        dividerBundleProducts = findViewById(R.id.divider_bundle_products);
        layoutBundleProducts = findViewById(R.id.layout_bundle_products);
        layoutSelectInstallment = findViewById(R.id.layout_select_installment);
        layoutInstallments = findViewById(R.id.layout_installments);

        // Strikes through the original price so it reads as the pre-discount figure.
        tvOrgPrice.setPaintFlags(tvOrgPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        layoutOptions.setOnClickListener(this);

        ivSearchProduct.setOnClickListener(this);
        layoutProduct.setOnClickListener(this);

        layoutInfo = findViewById(R.id.layout_info);
        tvInactive = findViewById(R.id.tv_inactive);
        layoutCreditInformation = findViewById(R.id.layout_credit_information);
        layoutCreditLimitInformation = findViewById(R.id.layout_available_credit_limit);
        layoutDueLimitInformation = findViewById(R.id.layout_available_due_limit);
        progressCredit = findViewById(R.id.progress_credit);
        layoutCreditContent = findViewById(R.id.layout_credit_content);

        tvAvailableCreditTitle = findViewById(R.id.tv_available_credit_title);
        tvAvailableCreditAmount = findViewById(R.id.tv_available_credit_amount);
        tvAvailableDueTitle = findViewById(R.id.tv_available_due_title);
        tvAvailableDueAmount = findViewById(R.id.tv_available_due_amount);
        editSavingAccount = findViewById(R.id.edit_saving_account);
        switchSavingAccount = findViewById(R.id.switch_saving_account);
        layoutSavingAccount = findViewById(R.id.layout_saving_account);
        viewDueLimitDivider = findViewById(R.id.view_due_limit_divider);

        layoutCreditLimitInformation.setOnClickListener(this);
        layoutDueLimitInformation.setOnClickListener(this);
        TextView tvCurrency = findViewById(R.id.tv_currency);
        // The currency label comes from the app's current user and is set only when a customer is
        // present.
        if (customer != null)
            tvCurrency.setText(MOVIMemberApp.getInstance().getCurrentUser().getCurrency(this));
        // The state is set before the listener is attached, so it cannot trigger setSummaryData
        // while views are still unbound.
        switchSavingAccount.setChecked(isUseSaving);
        switchSavingAccount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isUseSaving = isChecked;
                setSummaryData(false);
            }
        });

        // Typed savings are capped at the balance and then re-rendered. For guests there is no
        // client, so the number is only stored.
        numberTextWatcher = new NumberTextWatcher(editSavingAccount, 0D, new NumberTextWatcher.OnNumberChangeListener() {
            @Override
            public void onNumberChanged(double number) {
                savingAccount = number;
                if (client != null) {
                    if (savingAccount > client.getSavingsAccount().getSummary().getAccountBalance()) {
                        savingAccount = client.getSavingsAccount().getSummary().getAccountBalance();
                    }
                    setSummaryData(false);
                }
            }
        });
        editSavingAccount.addTextChangedListener(numberTextWatcher);

        // Shipping method
        layoutPickUp = findViewById(R.id.layout_pick_up);
        ivPickUpCheck = findViewById(R.id.iv_pick_up_check);
        layoutIcareCenter = findViewById(R.id.layout_icare_center);
        tvIcareCenter = findViewById(R.id.tv_icare_center);
        tvIcareCenterAddress = findViewById(R.id.tv_icare_center_address);

        layoutDelivery = findViewById(R.id.layout_delivery);
        tvDeliveryFee = findViewById(R.id.tv_delivery_fee);
        ivDeliveryCheck = findViewById(R.id.iv_delivery_check);
        tvAddress = findViewById(R.id.tv_address);
        tvPickupFee = findViewById(R.id.tv_pickup_fee);

        // Init
        tvAddress.setVisibility(View.GONE);
        layoutIcareCenter.setVisibility(View.GONE);
        ivPickUpCheck.setVisibility(View.INVISIBLE);
        ivDeliveryCheck.setVisibility(View.INVISIBLE);

        layoutPickUp.setOnClickListener(this);
        layoutDelivery.setOnClickListener(this);

        // Payment method
        rvPaymentMethods = findViewById(R.id.rv_payment_methods);
        rvPaymentMethods.setLayoutManager(new LinearLayoutManager(this));
        paymentMethods = new ArrayList<>();
        // Two payment methods are listed; only the second is given an inactive-reason text.
        paymentMethods.add(new PaymentMethod("MOVI payment method", R.drawable.ic_movi_logo,
                getString(R.string.movi_payment_method), getString(R.string.learn_more_t_c), null));
        paymentMethods.add(new PaymentMethod("COD payment method", R.drawable.ic_m_icon_35,
                getString(R.string.cod_payment_method), getString(R.string.learn_more_cod_payment_method),
                getString(R.string.inactive_reason_cod_payment_method)));
        paymentMethodAdapter = new PaymentMethodAdapter(this, paymentMethods);
        rvPaymentMethods.setAdapter(paymentMethodAdapter);

        layoutSaleOrder = findViewById(R.id.layout_sale_order);
        layoutSaleOrder.setOnClickListener(this);

        // Letting the scroll view take focus before its children, and requesting focus on touch,
        // moves focus away from the savings field when the user touches elsewhere. Returning false
        // lets the touch continue to scroll.
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });

        // The credit card is shown only for a signed-in customer.
        if (customer == null) {
            layoutCreditInformation.setVisibility(View.GONE);
        } else
            layoutCreditInformation.setVisibility(View.VISIBLE);

        // Terms of payment
        cvTermsOfPayment = findViewById(R.id.cv_terms_of_payment);
        // The terms card is set visible here and hidden nowhere in this class, so onClick requires
        // the checkbox for every signed-in user.
        cvTermsOfPayment.setVisibility(View.VISIBLE);
        tvTermOfPayment = findViewById(R.id.tv_terms_of_payment);
        cbAgree = findViewById(R.id.cb_agree);

        // Check out
        layoutCheckOut = findViewById(R.id.layout_check_out);
        layoutInsuranceFeeTitle = findViewById(R.id.layout_insurance_fee_title);
        cvInsuranceFee = findViewById(R.id.cv_insurance_fee);
        cbAgreeInsuranceFee = findViewById(R.id.cb_agree_using_insurance_fee);
        tvTotalAmount = findViewById(R.id.tv_total_amount);
        tvEstimateTime = findViewById(R.id.tv_estimate_time);

        // Inter-word justification exists only from API level 29, so older devices keep the
        // default alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            tvTermOfPayment.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
            cbAgreeInsuranceFee.setJustificationMode(LineBreaker.JUSTIFICATION_MODE_INTER_WORD);
        }

        // The learn-more text is appended after the acceptance sentence. The span below starts at
        // the sentence's length, so it covers exactly the appended part.
        String agreePayment = getResources().getString(R.string.accept_terms_of_payment);
        String learnMoreTermConditions  =  agreePayment + getResources().getString(R.string.learn_more_t_c);
        SpannableString spannableString = new SpannableString(learnMoreTermConditions);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Tapping the span only cancels the view's pending input events.
                widget.cancelPendingInputEvents();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // The link keeps the default span styling but is drawn without an underline.
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(clickableSpan, agreePayment.length(), learnMoreTermConditions.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        layoutInsuranceFeeTitle.setOnClickListener(this);
        needLoginListener = new InformationDialog.InformationDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onNegativeButtonClick() {
            }
        };
    }

    /**
     * Refreshes the profile for signed-in users. Success replaces customer and re-renders through
     * setData; failure only hides the indicator. isRefresh is set first so the client load that
     * follows resets savings to the balance.
     */
    private void actionRefresh() {
        if (customer != null) {
            isRefresh = true;
            MagentoService.getInstance().refreshUser(new Callback<UserModel>() {
                @Override
                public void onSuccess(UserModel data) {
                    hideRefresh();
                    customer = data;
                    setData();
                }

                @Override
                public void onFailed(Throwable e) {
                    hideRefresh();
                }
            });
        } else
            hideRefresh();
    }

    /**
     * Up navigation follows the same rule as back: guests close this screen, while signed-in users
     * go back to MainActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (customer == null) {
                super.onBackPressed();
            } else {
                goToHome();
            }
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (customer == null) {
            super.onBackPressed();
        } else {
            goToHome();
        }
    }

    private void goToHome() {
        // Clears the product held by the app object before leaving.
        MOVIMemberApp.getInstance().setProduct(null);
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and finishes the activities
        // above it in the task, including this one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == layoutSaleOrder) {
            // Collects every reason before showing anything, so one dialog lists them all. A guest
            // is checked only for a product.
            ArrayList<String> errors = new ArrayList<>();
            if (product == null) {
                errors.add(getString(R.string.error_empty_product));
            }
            if (customer != null) {
                // A shipping method counts as chosen when a pickup center or an order summary from
                // either screen is held.
                if (iCareCenter == null && orderSummary == null) {
                    errors.add(getString(R.string.error_empty_shipping_method));
                }
                if (!isAvailableCreditLimit) {
                    errors.add(getString(R.string.not_enough_credit_limit));
                }
                if (!isAvailableDueLimit) {
                    errors.add(getString(R.string.not_enough_due_limit));
                }
                if (cvTermsOfPayment.getVisibility() == View.VISIBLE &&
                        !cbAgree.isChecked()) {
                    errors.add(getString(R.string.error_accept_term_of_payment));
                }
            }
            if (errors.size() > 0) {
                InformationDialog.newInstance(this, getString(R.string.error), errors,
                        1).show(getSupportFragmentManager(), "dialog");
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("Customer", customer);
                bundle.putSerializable("Product", product);
                bundle.putSerializable("OrderSummary", orderSummary);
                // Savings are sent as 0 when the switch is off, whatever the field shows.
                bundle.putDouble("SavingAmount", isUseSaving ? savingAccount : 0);
                boolean isPickup;
                if (currentAddress != null) {
                    bundle.putSerializable("ShippingInfo", currentAddress);
                    bundle.putLong("AddressBookId", addressBookId);
                }
                // Pickup sends the center's own address id, while delivery sends the id from the
                // delivery result.
                if (iCareCenter != null) {
                    isPickup = true;
                    bundle.putLong("IcareCenterAddressId", iCareCenter.getAddressId());
                } else {
                    isPickup = false;
                    bundle.putLong("IcareCenterAddressId", iCareCenterAddressId);
                }
                bundle.putBoolean("Pickup", isPickup);
                bundle.putBoolean("AcceptInsuranceFee", cvInsuranceFee.getVisibility() == View.VISIBLE && cbAgreeInsuranceFee.isChecked());
                // A guest with a product is shown the sign-in prompt instead of the summary
                // screen.
                if (customer == null) {
                    InformationDialog.newInstance(this, getString(R.string.notifications),
                            getString(R.string.error_sign_in_sign_up_fist), getString(R.string.sign_in_sign_up), getString(R.string.cancel),
                            needLoginListener, 2).show(getSupportFragmentManager(), "dialog");
                } else {
                    // Started with request code 12, whose result carries the created order to
                    // goToDetailOrder.
                    MOVIMemberApp.getInstance().startActivityForResult(OrderSummaryActivity.class, bundle, 12);
                }
            }
        } else if (v == ivSearchProduct) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Search", true);
            // Search mode on the category screen; request code 14 brings the picked product back.
            MOVIMemberApp.getInstance().startActivityForResult(ProductCategoryActivity.class, bundle, 14);
        } else if (v == layoutPickUp) {
            if (product == null) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_empty_product));
            } else {
                Bundle bundle = new Bundle();
                // The current center is passed along when one is held, together with the savings
                // in use.
                if (iCareCenter != null)
                    bundle.putSerializable("IcareCenter", iCareCenter);
                bundle.putDouble("SavingAmount", isUseSaving ? savingAccount : 0);
                bundle.putSerializable("Product", product);
                bundle.putSerializable("Customer", customer);
                if (currentAddress != null) {
                    bundle.putSerializable("ShippingInfo", currentAddress);
                }
                MOVIMemberApp.getInstance().startActivityForResult(ICareCenterActivity.class, bundle, 15);
            }
        } else if (v == layoutDelivery) {
            if (product == null) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_empty_product));
            } else {
                Bundle bundle = new Bundle();
                bundle.putDouble("SavingAmount", isUseSaving ? savingAccount : 0);
                bundle.putSerializable("Product", product);
                bundle.putSerializable("Customer", customer);
                // currentAddress and both ids may be empty when delivery has not been chosen yet.
                bundle.putSerializable("ShippingInfo", currentAddress);
                bundle.putLong("AddressBookId", addressBookId);
                bundle.putLong("IcareCenterAddressId", iCareCenterAddressId);
                MOVIMemberApp.getInstance().startActivityForResult(NewShippingAddressActivity.class, bundle, 5);
            }

        } else if (v == layoutOptions) {
            // The dialog starts from the current selection. Its callback replaces product entirely
            // and re-renders the card through setProductData.
            OptionsDialogFragment optionsDialogFragment = OptionsDialogFragment.newInstance(product, product.getOptionSelected());
            optionsDialogFragment.setOnItemsSelectedListener(new OptionsDialogFragment.OnItemsSelectedListener() {
                @Override
                public void onItemsSelected(Product product) {
                    CreateOrderActivity.this.product = product;
                    setProductData();
                }
            });
            optionsDialogFragment.show(getSupportFragmentManager(), "dialog");
        } else if (v == layoutProduct) {
            // Opens the product detail in view mode only when a product is present.
            if (product != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("Product", product);
                bundle.putBoolean("View", true);
                MOVIMemberApp.getInstance().startActivity(ProductDetailActivity.class, bundle);
            }
        } else if (v == layoutCreditLimitInformation) {
            InformationDialog.newInstance(this, getString(R.string.information),
                    getString(R.string.credit_limit_information), 0).show(getSupportFragmentManager(), "dialog");
        } else if (v == layoutDueLimitInformation) {
            InformationDialog.newInstance(this, getString(R.string.information),
                    getString(R.string.due_limit_information), 0).show(getSupportFragmentManager(), "dialog");
        } else if (v == layoutInsuranceFeeTitle) {
            Bundle bundle = new Bundle();
            // Opens the terms screen for the insurance fee with a fixed key passed under
            // "ECommerceSKU".
            bundle.putString("ECommerceSKU", "insurance_fee_product_information_ecommerce");
            MOVIMemberApp.getInstance().startActivityForResult(TermAndConditionActivity.class, bundle, 55);
        }
    }

    @Override
    public String getScreenName() {
        return "CreateOrderScreen";
    }

    /**
     * Opens the new order's detail screen with its increment and order ids, clears the app-wide
     * product and finishes this screen with RESULT_OK.
     */
    private void goToDetailOrder(CreateOrderModel createOrder) {
        MOVIMemberApp.getInstance().setProduct(null);
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("IncrementId", createOrder.getIncrementId());
        intent.putExtra("OrderId", createOrder.getOrderId());
        intent.putExtra("NewOrder", true);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled pick leaves every field unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5:
                    // Delivery result: the address, fee summary and both ids replace the current
                    // ones and the pickup center is dropped. The shipping section and totals are
                    // then redrawn.
                    currentAddress = (ShippingInfo) data.getSerializableExtra("Address");
                    orderSummary = (OrderSummary) data.getSerializableExtra("OrderSummary");
                    iCareCenterAddressId = data.getLongExtra("IcareCenterAddressId", 0);
                    addressBookId = data.getLongExtra("AddressBookId", 0);
                    iCareCenter = null;
                    setCustomerData();
                    if (customer != null)
                        setSummaryData(false);
                    else
                        setupProductInformation(false);
                    break;
                case 12:
                    CreateOrderModel createOrder = (CreateOrderModel) data.getSerializableExtra("CreateOrder");
                     goToDetailOrder(createOrder);
                    break;
                case 14:
                    // A new product from search re-renders the whole screen.
                    product = (Product) data.getSerializableExtra("Product");
                    setData();
                    break;
                case 15:
                    // Pickup result: both address ids are reset to 0 so that setCustomerData takes
                    // the pickup branch.
                    iCareCenter = (ICareCenterModel) data.getSerializableExtra("IcareCenter");
                    orderSummary = (OrderSummary) data.getSerializableExtra("OrderSummary");
                    iCareCenterAddressId = 0;
                    addressBookId = 0;
                    setCustomerData();
                    if (customer != null)
                        setSummaryData(false);
                    else
                        setupProductInformation(false);
                    break;

                case 33:
                    // Opens WelcomeActivity with the returned member's social id and closes this
                    // screen.
                    ICareMember iCareMember = (ICareMember) data.getSerializableExtra("ICareMember");
                    Intent intent = new Intent(this, WelcomeActivity.class);
                    intent.putExtra("SocialId", iCareMember.getSocialId());
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    }

    /**
     * Builds a Gson JSON string with product info, a dataForCalculate block (installment, extra
     * months, options, promotion product, address, shipping method) and a shipping description.
     * For pickup, the name and address come from the iCareCenter field; for delivery they come
     * from address, which must then be non-null.
     */
    public String getPreOrderNote(Product product, ShippingInfo address, Long icareCenterId,
                                  boolean isPickUp, long addressBookId) {
        // Get productData json object
        JsonObject rootObject = new JsonObject();
        rootObject.addProperty("mgt_user_id", 0);
        rootObject.addProperty("product_type", "physical");

        JsonObject productObject = new JsonObject();
        productObject.addProperty("productType", "physical");
        JsonObject productInfoObject = new JsonObject();
        productInfoObject.addProperty("id", product.getId());
        productInfoObject.addProperty("name", product.getName());
        productInfoObject.addProperty("sku", product.getSku());
        productInfoObject.addProperty("image", product.getImage());
        productInfoObject.addProperty("final_price", product.getPrice());
        productObject.add("product", productInfoObject);

        // Data for calculate
        JsonObject dataCalculateObject = new JsonObject();
        dataCalculateObject.addProperty("itemId", product.getId());
        dataCalculateObject.addProperty("qty", 1);
        // addProperty with a null value writes an explicit JSON null, so a product without
        // installments, or with zero extra months, sends null.
        dataCalculateObject.addProperty("itemInstallment",
                isNotEmpty(product.getInstallments()) ? product.getInstallments().get(0).getId() : null);
        dataCalculateObject.addProperty("extraMonths",
                product.getExtraMonth() == 0 ? null : product.getExtraMonth());
        // In this note, savings are sent as off with an amount of 0.
        dataCalculateObject.addProperty("savingAccount", false);
        dataCalculateObject.addProperty("savingAmount", 0);
        // With options chosen, the promotion is attached only if the matrix row whose option map
        // equals the selection carries the buy-X-get-Y flag. Without options, it is attached
        // unconditionally.
        if (isNotEmpty(product.getPromotionProducts())) {
            if (isNotEmpty(product.getOptionSelected())) {
                // Maps each option id to the chosen value id, so that HashMap.equals can compare
                // it with each matrix row's option map.
                HashMap<Long, Long> productOptions = new HashMap<>();
                for (Option option : product.getOptionSelected().keySet()) {
                    productOptions.put(option.getOptionId(), product.getOptionSelected().get(option).getOptionTypeId());
                }
                for (OptionMatrix optionMatrix : product.getOptionMatrix()) {
                    if (optionMatrix.getOptionValue().equals(productOptions) && optionMatrix.isPromotionBuyXGetY()) {
                        Product promotionProduct = product.getPromotionProducts().get(0);
                        dataCalculateObject.addProperty("promotionProductId", promotionProduct.getId());
                        // Each promotion option adds its first value's id. The block is added only
                        // when the first option has at least one value.
                        if (Utils.isNotEmpty(promotionProduct.getOptions()) && isNotEmpty(promotionProduct.getOptions().get(0).getValue())) {
                            JsonArray optionValuesObject = new JsonArray();
                            for (Option option : promotionProduct.getOptions()) {
                                JsonObject optionObject = new JsonObject();
                                optionObject.addProperty("id", option.getOptionId());
                                optionObject.addProperty("value", option.getValue().get(0).getOptionTypeId());
                                optionValuesObject.add(optionObject);
                            }
                            dataCalculateObject.add("promotionOptionValues", optionValuesObject);
                        }
                    }
                }
            } else {
                Product promotionProduct = product.getPromotionProducts().get(0);
                dataCalculateObject.addProperty("promotionProductId", promotionProduct.getId());
                if (Utils.isNotEmpty(promotionProduct.getOptions()) && isNotEmpty(promotionProduct.getOptions().get(0).getValue())) {
                    JsonArray optionValuesObject = new JsonArray();
                    for (Option option : promotionProduct.getOptions()) {
                        JsonObject optionObject = new JsonObject();
                        optionObject.addProperty("id", option.getOptionId());
                        optionObject.addProperty("value", option.getValue().get(0).getOptionTypeId());
                        optionValuesObject.add(optionObject);
                    }
                    dataCalculateObject.add("promotionOptionValues", optionValuesObject);
                }
            }
        }
        JsonArray optionValuesObject = null;
        // Any exception while reading the selection leaves optionValues out of the note.
        try {
            HashMap<Option, Option.Value> optionSelected = product.getOptionSelected();
            if (isNotEmpty(optionSelected)) {
                optionValuesObject = new JsonArray();
                for (Option option : optionSelected.keySet()) {
                    Option.Value optionValue = optionSelected.get(option);
                    JsonObject optionObject = new JsonObject();
                    optionObject.addProperty("id", option.getOptionId());
                    optionObject.addProperty("value", optionValue.getOptionTypeId());
                    optionValuesObject.add(optionObject);
                }
            }
        } catch (Exception e) {
        }
        if (optionValuesObject != null) {
            dataCalculateObject.add("optionValues", optionValuesObject);
        }
        dataCalculateObject.addProperty("addressIcareId", icareCenterId);
        // In this payload, 1 marks pickup and 2 marks delivery.
        dataCalculateObject.addProperty("shippingMethod", isPickUp ? 1 : 2);
        // Without an address object, the saved address-book id is sent. Otherwise the full address
        // goes into a one-element array tagged with the app's country code.
        if (address == null) {
            dataCalculateObject.addProperty("customerAddressId", addressBookId);
        } else {
            // Add customer address object
            JsonArray addressArrayObject = new JsonArray();
            JsonObject addressObject = new JsonObject();
            addressObject.addProperty("street", address.getStreet());
            addressObject.addProperty("postcode", address.getPostcode());
            addressObject.addProperty("city", address.getCity());
            addressObject.addProperty("district", address.getDistrict());
            addressObject.addProperty("country", MOVIMemberApp.getInstance().getCountryCode());
            addressObject.addProperty("telephone", address.getTelephone());
            addressObject.addProperty("firstname", address.getFirstName());
            addressObject.addProperty("lastname", address.getLastName());
            addressObject.addProperty("socialId", address.getSocialId());
            addressArrayObject.add(addressObject);
            dataCalculateObject.add("addressValue", addressArrayObject);
        }
        productObject.add("dataForCalculate", dataCalculateObject);

        // Shipping
        JsonObject shippingObject = new JsonObject();
        if (isPickUp) {
            shippingObject.addProperty("shippingType", "pickup");
            shippingObject.addProperty("name", iCareCenter.getFullName());
            shippingObject.addProperty("address", iCareCenter.getFullAddress());
        } else {
            shippingObject.addProperty("shippingType", "delivery");
            shippingObject.addProperty("name", address.getFullName() + ", " + address.getTelephone() + ", " + address.getSocialId());
            shippingObject.addProperty("address", address.getFullAddress());
        }
        productObject.add("shipping", shippingObject);

        rootObject.add("product_data", productObject);
        return rootObject.toString();
    }

    /**
     * Decides whether the insurance card shows. The member's setting is checked first. If it
     * leaves the card visible, or no member is known, the product must have a positive insurance
     * amount and a total term of at least its minimum.
     */
    private void checkAvailableInsuranceFee() {
        // Values outside 0 to 2 change nothing here and fall through to the product rules.
        if (iCareMember != null) {
            // 0: not allowed, 1: allowed and pre-checked, 2: allowed but unchecked
            switch (iCareMember.getAllowedInsurance()) {
                case 0:
                    cvInsuranceFee.setVisibility(View.GONE);
                    break;
                case 1:
                    cvInsuranceFee.setVisibility(View.VISIBLE);
                    // When the listener from setProductData is already attached, setChecked fires
                    // it, which adjusts currentTotalAmount and re-renders.
                    cbAgreeInsuranceFee.setChecked(true);
                    break;
                case 2:
                    cvInsuranceFee.setVisibility(View.VISIBLE);
                    cbAgreeInsuranceFee.setChecked(false);
                    break;
            }
            // A hidden card ends the check, so the product rules cannot make it visible again.
            if (cvInsuranceFee.getVisibility() == View.GONE)
                return;
        }
        if (product != null) {
            // For example, 6 base months plus 3 extra gives 9, which fails a minimum term of 12
            // and hides the card. A zero insurance amount hides it regardless of the term.
            if (product.getInsuranceAmount() <= 0 ||
                    (product.getExtraMonth() + product.getInstallmentMonth()) < product.getInsuranceAllowedMinTenor()) {
                cvInsuranceFee.setVisibility(View.GONE);
            } else {
                cvInsuranceFee.setVisibility(View.VISIBLE);
            }
        }
    }
}
