/*
 * Shows an order screen for one product and builds the pre-order payload that is handed on to
 * member registration. onCreate restores or receives the product and reads the country's
 * bundle-saving threshold. setData then fills the product block (price, discount, installment
 * plan, promotion and bundle lines) and the customer block (pick-up center or delivery address).
 * Clicks start helper screens with numeric request codes, and onActivityResult writes their
 * results back into the shared fields product, currentAddress, iCareCenter, iCareCenterAddressId
 * and addressBookId before redrawing. The sale-order button checks those fields and serialises
 * them with getPreOrderNote; in new-ICM mode it asks for confirmation in a dialog before opening
 * registration.
 */
package vn.velvatec.member.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.models.magento.DecisionTable;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.OptionsDialogFragment;
import vn.velvatec.member.events.FinishEvent;
import vn.velvatec.member.models.Discount;
import vn.velvatec.member.models.ExtraInstallment;
import vn.velvatec.member.models.ICareCenterModel;
import vn.velvatec.member.models.Option;
import vn.velvatec.member.models.OptionMatrix;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.ProductBundle;
import vn.velvatec.member.models.ShippingInfo;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.utils.AppUtils;

/**
 * Keeps the order being composed in fields that are carried across recreation by
 * onSaveInstanceState. It is the single click listener for every tappable view on the screen and
 * tells them apart by reference.
 */
public class NewIcmCreateOrderActivity extends BaseActivity implements View.OnClickListener {
    private Product product;
    /**
     * Delivery address returned by the shipping screen. When it is non-null, getPreOrderNote sends
     * the full address fields instead of the address-book id.
     */
    private ShippingInfo currentAddress;
    /**
     * Pick-up center returned by the center screen. When it is non-null, the sale-order click
     * treats the order as pick-up and takes the address id from the center. It is set to null
     * whenever a delivery result arrives.
     */
    private ICareCenterModel iCareCenter;
    /**
     * Address id returned by the shipping screen, where zero means none. setCustomerData shows the
     * delivery state only when this is above zero, and a pick-up result resets it to zero.
     */
    private long iCareCenterAddressId;
    /**
     * Saved-address id from the shipping screen. It is sent as customerAddressId when no full
     * address is attached, and a pick-up result resets it to zero.
     */
    private long addressBookId;
    private ScrollView scrollView;
    private ImageView ivSearchProduct;
    private LinearLayout layoutProduct;
    private ImageView ivProduct;
    private TextView tvProductName, tvSku, tvPrice;
    private LinearLayout layoutOptions;
    private TextView tvRepayment, tvMonth;
    private TextView tvOrgPrice, tvDiscountPercent, tvPromotionProduct;
    private ImageView ivPromotionProduct;
    /**
     * The promotion icon's drawable as defined in the layout. findViews captures it so the
     * promotion branch can put it back after the bundle branch has swapped in the money-box image.
     */
    private Drawable promotionDrawable;
    private View dividerPromotionProduct, dividerBundleProducts;
    private LinearLayout layoutBundleProducts;
    private View layoutSelectInstallment;
    private LinearLayout layoutInstallments;
    /**
     * Minimum bundle saving for the current country, taken from the client decision tables. It
     * stays zero when no table matches, so any bundle whose saving is zero or more shows its
     * saving line.
     */
    private double bundleSaving = 0;
    private View layoutInfo;
    private LinearLayout layoutPickUp;
    private ImageView ivPickUpCheck;
    private LinearLayout layoutIcareCenter;
    private TextView tvIcareCenter;
    private TextView tvIcareCenterAddress;
    private LinearLayout layoutDelivery;
    private TextView tvDeliveryFee;
    private ImageView ivDeliveryCheck;
    private TextView tvAddress;
    private View layoutSaleOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_icm_create_order);
        setTitle(R.string.create_order);

        // Views must be bound before setData runs, because findViews also resets the customer
        // section's visibility and captures the promotion drawable.
        findViews();

        // On recreation the whole selection is restored from the bundle. On a fresh start only the
        // product comes from the intent, and the address fields keep their defaults.
        if (savedInstanceState != null) {
            product = (Product) savedInstanceState.getSerializable("Product");
            currentAddress = (ShippingInfo) savedInstanceState.getSerializable("Address");
            // onSaveInstanceState always writes zero under this key, so a recreated screen never
            // reopens in the delivery state of setCustomerData, even when an address had been
            // chosen.
            iCareCenterAddressId = savedInstanceState.getLong("IcareCenterAddressId", 0);
            iCareCenter = (ICareCenterModel) savedInstanceState.getSerializable("IcareCenter");
            addressBookId = savedInstanceState.getLong("AddressBookId");
        } else {
            product = (Product) getIntent().getSerializableExtra("Product");
        }

        // Scans every decision table and keeps the bundle saving of the last one whose country
        // matches the app's country code, ignoring case. With no parameters or no tables, the
        // threshold stays zero.
        ClientParams parameters = PreferenceService.getInstance(this).getClientParams();
        if (parameters != null && Utils.isNotEmpty(parameters.getDecisionTables())) {
            for (DecisionTable decisionTable : parameters.getDecisionTables()) {
                if (decisionTable.getCountry().equalsIgnoreCase(MOVIMemberApp.getInstance().getCountryCode())) {
                    bundleSaving = decisionTable.getBundleSaving();
                }
            }
        }

        // Runs only after bundleSaving is known, because setProductData compares the bundle price
        // difference against it.
        setData();
        // Posts a FinishEvent carrying ProductCategoryActivity's class to the default EventBus,
        // for any subscriber that reacts to it.
        EventBus.getDefault().post(new FinishEvent(ProductCategoryActivity.class));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Always save address choice as empty
        outState.putLong("IcareCenterAddressId", 0);

        // Product, address and center are written only when present, so a restore reads null for
        // the absent ones. addressBookId is always written.
        if (product != null) {
            outState.putSerializable("Product", product);
        }
        if (currentAddress != null) {
            outState.putSerializable("Address", currentAddress);
        }

        if (iCareCenter != null) {
            outState.putSerializable("IcareCenter", iCareCenter);
        }

        outState.putLong("AddressBookId", addressBookId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows or hides the product block depending on whether a product is set, then always shows
     * and refreshes the customer block. It is called at start-up and again after a new product
     * arrives from search.
     */
    private void setData() {
        if (product == null) {
            layoutProduct.setVisibility(View.GONE);
        } else {
            layoutProduct.setVisibility(View.VISIBLE);
            setProductData();
        }

        layoutInfo.setVisibility(View.VISIBLE);
        setCustomerData();
    }

    /**
     * Redraws every product-dependent part of the screen from the current product and assumes
     * product is non-null. It also runs again after the options dialog swaps in a new product.
     */
    private void setProductData() {
        AppUtils.displayImage(this, ivProduct, product.getImage());
        tvProductName.setText(product.getName());
        tvSku.setText(product.getSku());

        // Installment figures appear only when the product has installments. The extra-month
        // chooser additionally needs at least one extra installment entry.
        if (Utils.isNotEmpty(product.getInstallments())) {
            setInstallmentData();
            if (Utils.isNotEmpty(product.getExtraInstallments())) {
                layoutSelectInstallment.setVisibility(View.VISIBLE);
                // Rows are rebuilt from scratch so repeated calls do not stack duplicates. The
                // first row, built from null, is the no-extra choice, and each extra installment
                // adds one more row.
                layoutInstallments.removeAllViews();
                //Default no extra
                layoutInstallments.addView(createItemExtraInstallment(null));

                for (int i = 0; i < product.getExtraInstallments().size(); i++) {
                    layoutInstallments.addView(createItemExtraInstallment(product.getExtraInstallments().get(i)));
                }
            } else {
                layoutSelectInstallment.setVisibility(View.GONE);
            }
        } else {
            layoutSelectInstallment.setVisibility(View.GONE);
            // Without installments, the repayment and month labels are blanked.
            tvRepayment.setText(R.string.empty);
            tvMonth.setText("");
        }

        // With no promotion product, the line advertises the bundle saving instead: the total
        // bundle product price minus the product price. For example, with a bundle total of 1,200
        // and a price of 1,000, the saving of 200 is shown when bundleSaving is 200 or less and
        // hidden when it is above 200.
        if (Utils.isEmpty(product.getPromotionProducts())) {
            double bundlePrice = product.getTotalBundleProductPrice() - product.getPrice();
            if (Utils.isEmpty(product.getBundleItems()) || bundlePrice < bundleSaving) {
                ivPromotionProduct.setVisibility(View.GONE);
                tvPromotionProduct.setVisibility(View.GONE);
                dividerPromotionProduct.setVisibility(View.GONE);
            } else {
                tvPromotionProduct.setVisibility(View.VISIBLE);
                dividerPromotionProduct.setVisibility(View.VISIBLE);
                ivPromotionProduct.setVisibility(View.VISIBLE);
                ivPromotionProduct.setImageResource(R.drawable.ic_money_box);
                tvPromotionProduct.setText(getString(R.string.format_bundle_product_saving,
                        AppUtils.formatCurrency(bundlePrice, this)));
            }
        } else {
            // A promotion product takes precedence over the bundle saving, and the icon captured
            // in findViews is put back.
            ivPromotionProduct.setVisibility(View.VISIBLE);
            ivPromotionProduct.setImageDrawable(promotionDrawable);
            tvPromotionProduct.setVisibility(View.VISIBLE);
            dividerPromotionProduct.setVisibility(View.VISIBLE);

            //Calculate promotion message
            StringBuilder builderMessage = new StringBuilder();
            // allXGA ends true only when every option matrix entry is a buy-X-get-Y promotion; the
            // loop stops at the first entry that is not.
            boolean allXGA = true;
            if (Utils.isNotEmpty(product.getOptionMatrix())) {
                for (OptionMatrix optionMatrix : product.getOptionMatrix()) {
                    if (optionMatrix.isPromotionBuyXGetY()) {
                        continue;
                    }
                    allXGA = false;
                    break;
                }
                // The variant list is built only when the promotion covers some variants but not
                // all. Each promoted variant contributes its option titles joined by spaces, and
                // variants are separated by commas. If every variant is promoted, no list is
                // shown.
                if (!allXGA) {
                    for (OptionMatrix optionMatrix : product.getOptionMatrix()) {
                        if (optionMatrix.isPromotionBuyXGetY()) {
                            if (builderMessage.length() > 0) {
                                builderMessage.append(", ");
                            }
                            StringBuilder optionTitle = new StringBuilder();
                            for (String key : optionMatrix.getOptionTitles().keySet()) {
                                if (optionTitle.length() > 0) {
                                    optionTitle.append(" ");
                                }
                                optionTitle.append(optionMatrix.getOptionTitles().get(key));
                            }
                            builderMessage.append(optionTitle.toString());
                        }
                    }
                }
            }

            // For instance, promoted variants titled "A B" and "C D" give " (A B, C D)". With no
            // promoted variants listed, the text stays empty.
            String option = "";
            if (builderMessage.length() > 0) {
                option = String.format(" (%s)", builderMessage.toString());
            }

            // Only the first promotion product is described. Its name is followed by the first
            // value of each option that has values, for example "Name (X, Y)".
            Product promotionProduct = product.getPromotionProducts().get(0);
            StringBuilder builderOption = new StringBuilder();
            if (Utils.isNotEmpty(promotionProduct.getOptions())) {
                for (Option promotionOption : promotionProduct.getOptions()) {
                    if (Utils.isNotEmpty(promotionOption.getValue())) {
                        if (builderOption.length() > 0) {
                            builderOption.append(", ");
                        }
                        builderOption.append(promotionOption.getValue().get(0).getValue());
                    }
                }
            }
            String productName;
            if (builderOption.length() > 0) {
                productName = String.format("%s (%s)", promotionProduct.getName(), builderOption.toString());
            } else {
                productName = promotionProduct.getName();
            }
            // The format receives the variant list, the gift's display name and its formatted
            // price, in that order.
            tvPromotionProduct.setText(getString(R.string.format_promotion_product, option, productName,
                    AppUtils.formatCurrency(promotionProduct.getPrice(), this)));
        }

        // Selected options are listed as title and value rows, rebuilt on each call. The container
        // itself is clickable and reopens the options dialog.
        if (Utils.isEmpty(product.getOptionSelected())) {
            layoutOptions.setVisibility(View.GONE);
        } else {
            layoutOptions.setVisibility(View.VISIBLE);
            layoutOptions.removeAllViews();
            for (Option option : product.getOptionSelected().keySet()) {
                Option.Value value = product.getOptionSelected().get(option);
                layoutOptions.addView(createItemOption(option, value));
            }
        }

        tvPrice.setText(AppUtils.formatCurrency(product.getPrice(), this));
        // The struck-through original price and the discount badge appear only when a discount
        // exists, and only the first discount is used.
        if (Utils.isEmpty(product.getDiscount())) {
            tvOrgPrice.setVisibility(View.GONE);
            tvDiscountPercent.setVisibility(View.GONE);
        } else {
            tvOrgPrice.setVisibility(View.VISIBLE);
            tvDiscountPercent.setVisibility(View.VISIBLE);
            Discount discount = product.getDiscount().get(0);
            tvOrgPrice.setText(AppUtils.formatCurrency(product.getOrgPrice(), this));
            int percent;
            // A by_percent discount shows its amount rounded to the nearest integer. Any other
            // operator is treated as a fixed amount and converted to a percentage of the original
            // price with truncation: an amount of 150 on an original price of 1,000 gives 15, and
            // 155 on 1,000 also gives 15.
            if ("by_percent".equalsIgnoreCase(discount.getActionOperator())) {
                percent = Math.round(discount.getActionAmount());
            } else {
                percent = (int) (discount.getActionAmount() / product.getOrgPrice() * 100);
            }
            // The doubled percent sign prints a literal %, so 15 becomes "-15%".
            tvDiscountPercent.setText(String.format(Locale.getDefault(), "-%d%%", percent));
        }

        // Each bundle item gets its own summary row, and the rows are rebuilt from scratch.
        if (Utils.isNotEmpty(product.getBundleItems())) {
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
    }

    /**
     * Computes the monthly repayment shown in the summary from the first installment plan plus the
     * currently chosen extra months. The extra fee is the price times the fee percent of the extra
     * installment whose month count equals extraMonth; with no match, or with extraMonth at zero,
     * the fee is zero. Example: a price of 1,200 with 12 base months and 6 extra months at 5%
     * gives a fee of 60 and (60 + 1,200) / 18 = 70 per month.
     */
    private void setInstallmentData() {
        int month = product.getInstallments().get(0).getMonth() + product.getExtraMonth();
        double fee = 0;
        if (Utils.isNotEmpty(product.getExtraInstallments()) && product.getExtraMonth() > 0) {
            for (ExtraInstallment extraInstallment : product.getExtraInstallments()) {
                if (extraInstallment.getMonth() == product.getExtraMonth()) {
                    fee = product.getPrice() * extraInstallment.getAdditionalFeePercent() / 100;
                    break;
                }
            }
        }
        tvRepayment.setText(AppUtils.formatCurrency((fee + product.getPrice()) / month, this));
        // The month count chooses the plural form and is also the value inserted into the text.
        tvMonth.setText(getResources().getQuantityString(R.plurals.format_installment_month, month, month));
    }

    /**
     * Builds one selectable row for the installment chooser, where null stands for the default
     * plan with no extra months and no fee. The row starts selected when it matches the product's
     * current extraMonth. Its description shows the monthly repayment for that plan in a
     * highlighted colour.
     */
    private View createItemExtraInstallment(final ExtraInstallment extraInstallment) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_product_installment, null, false);
        TextView tvTitle = view.findViewById(R.id.tv_installment_title);
        TextView tvFee = view.findViewById(R.id.tv_installment_fee);
        TextView tvDescription = view.findViewById(R.id.tv_installment_description);
        // Layout params are set here because the view is inflated without a parent; each row gets
        // a top margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, getResources().getDimensionPixelOffset(R.dimen.d_8), 0, 0);
        view.setLayoutParams(layoutParams);

        // Base months come from the first installment plan. An extra installment adds its months,
        // plus a fee of the price times its percent. Example: a price of 1,000 with 12 base months
        // and 3 extra months at 10% gives a fee of 100 and 1,100 / 15 ≈ 73.33 per month.
        int month = product.getInstallments().get(0).getMonth();
        double fee;
        if (extraInstallment == null) {
            tvTitle.setText(R.string.default_text);
            tvFee.setText(R.string.no_fee);
            fee = 0;
            if (product.getExtraMonth() == 0) {
                view.setSelected(true);
            }
        } else {
            month = month + extraInstallment.getMonth();
            fee = product.getPrice() * extraInstallment.getAdditionalFeePercent() / 100;
            tvTitle.setText(getResources().getQuantityString(R.plurals.format_extra_month, extraInstallment.getMonth(),
                    extraInstallment.getMonth()));
            tvFee.setText(getString(R.string.format_cash_advance_fee, AppUtils.formatCurrency(fee, this)));
            if (product.getExtraMonth() == extraInstallment.getMonth()) {
                view.setSelected(true);
            }
        }

        String repayment = AppUtils.formatCurrency((product.getPrice() + fee) / month, this);
        String monthText = getResources().getQuantityString(R.plurals.format_installment_month, month, month);
        tvDescription.setText(Html.fromHtml(String.format("%s <font color='#EF4872'>%s</font>%s",
                getString(R.string.title_installment), repayment, monthText)));

        // Tapping a row clears the selection on every row and stores that row's extra months on
        // the product (zero for the default row). It then selects the tapped row and recomputes
        // the summary repayment. Because the choice lives on the product, it also reaches the
        // pre-order note.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < layoutInstallments.getChildCount(); i++) {
                    layoutInstallments.getChildAt(i).setSelected(false);
                }
                product.setExtraMonth(extraInstallment == null ? 0 : extraInstallment.getMonth());
                v.setSelected(true);
                setInstallmentData();
            }
        });

        return view;
    }

    /**
     * Builds a summary row for one bundle item. The quantity and price views are hidden, and the
     * name view carries the quantity, name, selected option values and SKU.
     */
    private View createItemProductView(ProductBundle productBundle) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.item_summary_product, null, false);
        TextView tvProductName = view.findViewById(R.id.tv_product_name);
        TextView tvQuantity = view.findViewById(R.id.tv_quantity);
        TextView tvPrice = view.findViewById(R.id.tv_price);
        tvQuantity.setVisibility(View.GONE);
        tvPrice.setVisibility(View.GONE);

        //Display product name
        Product product = productBundle.getProductInfo();
        // This local product is the bundle item's product and shadows the activity's field. For a
        // configurable item, the first option matrix entry decides, for each option, which value's
        // type id matches the entry's value for that option id. All matches are joined with
        // commas.
        String optionText = null;
        if (Utils.isNotEmpty(product.getOptionMatrix())) {//Product is Configurable, retrieve selected option
            OptionMatrix optionMatrix = product.getOptionMatrix().get(0);
            for (Option option : product.getOptions()) {
                for (Option.Value value : option.getValue()) {
                    if (optionMatrix.getOptionValue().get(option.getOptionId()) == value.getOptionTypeId()) {
                        if (optionText == null) {
                            optionText = value.getValue();
                        } else {
                            optionText = optionText + ", " + value.getValue();
                        }
                    }
                }
            }
        }

        // The quantity is followed by a space, giving text such as "2 Name - SKU-label code", or
        // "2 Name (A, B) - SKU-label code" when options are present.
        String quantityText = productBundle.getQuantity() + " ";
        if (optionText == null) {//No option, display name + product code
            String text = String.format("%s%s - %s %s", quantityText, product.getName(),
                    getString(R.string.title_sku), product.getSku());
            tvProductName.setText(product.getName());
            tvProductName.setText(text);
        } else {//Display name + selected option + product code
            String text = String.format("%s%s (%s) - %s %s", quantityText, product.getName(), optionText,
                    getString(R.string.title_sku), product.getSku());
            tvProductName.setText(text);
        }

        return view;
    }

    /**
     * Inflates one read-only row showing an option title, a colon and the chosen value.
     */
    private View createItemOption(Option option, Option.Value value) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_product_option, null, false);
        TextView tvOption = view.findViewById(R.id.tv_option_title);
        TextView tvOptionValue = view.findViewById(R.id.tv_option_value);
        tvOption.setText(option.getTitle() + ":");
        tvOptionValue.setText(value.getValue());

        return view;
    }

    /**
     * Shows the delivery state when new-ICM mode is on and a shipping address id is set; otherwise
     * shows the pick-up state when a center is chosen. With neither, the views keep their previous
     * visibility, which findViews starts as hidden. The delivery state reads the full address from
     * currentAddress.
     */
    private void setCustomerData() {
        if (MOVIMemberApp.getInstance().getIsNewIcm() && iCareCenterAddressId > 0) {
            tvAddress.setVisibility(View.VISIBLE);
            layoutIcareCenter.setVisibility(View.GONE);

            ivDeliveryCheck.setVisibility(View.VISIBLE);
            ivPickUpCheck.setVisibility(View.INVISIBLE);

            tvAddress.setText(currentAddress.getFullAddress());
        } else if (iCareCenter != null) {
            tvAddress.setVisibility(View.GONE);
            layoutIcareCenter.setVisibility(View.VISIBLE);

            ivDeliveryCheck.setVisibility(View.INVISIBLE);
            ivPickUpCheck.setVisibility(View.VISIBLE);
            tvDeliveryFee.setVisibility(View.INVISIBLE);

            tvIcareCenter.setText(iCareCenter.getFullName());
            tvIcareCenterAddress.setText(String.format("%s, %s", iCareCenter.getAddress(), iCareCenter.getTelephone()));
        }
    }

    /**
     * Binds every view the activity uses and wires up click handling, so it must run before
     * anything reads these fields. The promotion icon's layout drawable is saved here before any
     * code replaces it.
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
        promotionDrawable = ivPromotionProduct.getDrawable();
        dividerPromotionProduct = findViewById(R.id.divider_promotion_product);
        dividerBundleProducts = findViewById(R.id.divider_bundle_products);
        layoutBundleProducts = findViewById(R.id.layout_bundle_products);
        layoutSelectInstallment = findViewById(R.id.layout_select_installment);
        layoutInstallments = findViewById(R.id.layout_installments);

        // The original price is struck through by adding the strike-through flag to the existing
        // paint flags.
        tvOrgPrice.setPaintFlags(tvOrgPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        layoutOptions.setOnClickListener(this);
        ivSearchProduct.setOnClickListener(this);
        layoutProduct.setOnClickListener(this);

        //Construct customer view
        layoutInfo = findViewById(R.id.layout_info);
        layoutPickUp = findViewById(R.id.layout_pick_up);
        ivPickUpCheck = findViewById(R.id.iv_pick_up_check);
        layoutIcareCenter = findViewById(R.id.layout_icare_center);
        tvIcareCenter = findViewById(R.id.tv_icare_center);
        tvIcareCenterAddress = findViewById(R.id.tv_icare_center_address);
        layoutDelivery = findViewById(R.id.layout_delivery);
        tvDeliveryFee = findViewById(R.id.tv_delivery_fee);
        ivDeliveryCheck = findViewById(R.id.iv_delivery_check);
        tvAddress = findViewById(R.id.tv_address);

        // Both customer sub-sections and both check marks start hidden until setCustomerData picks
        // a shipping mode.
        tvAddress.setVisibility(View.GONE);
        layoutIcareCenter.setVisibility(View.GONE);

        ivPickUpCheck.setVisibility(View.INVISIBLE);
        ivDeliveryCheck.setVisibility(View.INVISIBLE);

        layoutPickUp.setOnClickListener(this);
        layoutDelivery.setOnClickListener(this);
        layoutSaleOrder = findViewById(R.id.layout_sale_order);
        layoutSaleOrder.setOnClickListener(this);

        // The scroll view takes focus before its children and requests focus on every touch, which
        // draws focus away from a focused child inside it. Returning false lets the touch go on to
        // scroll normally.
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
    }

    /**
     * The toolbar home button behaves like back: both go through goToSearchProduct.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            goToSearchProduct();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        goToSearchProduct();
    }

    /**
     * Instead of returning to the previous screen, this clears the app-wide selected product,
     * starts NewLoginActivity and finishes the order screen.
     */
    private void goToSearchProduct() {
        //Always reset selected product before leaving
        MOVIMemberApp.getInstance().setProduct(null);
        startActivity(new Intent(this, NewLoginActivity.class));
        finish();
    }

    /**
     * Dispatches by comparing the clicked view with the stored fields. Helper screens are started
     * through the app object with request codes 5 (shipping address), 14 (product search), 15
     * (pick-up center) and 33 (registration), and each code has a matching case in
     * onActivityResult.
     */
    @Override
    public void onClick(View v) {
        if (v == layoutSaleOrder) {
            // An order needs a product and either a pick-up center or a delivery address.
            // Otherwise a snackbar message is shown and nothing else happens.
            if (product == null) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_empty_product));
                return;
            }

            if (iCareCenter == null && currentAddress == null) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_empty_shipping_method));
                return;
            }

            final Bundle params  = new Bundle();

            params.putSerializable("Product", product);
            if (currentAddress != null) {
                params.putSerializable("ShippingInfo", currentAddress);
                params.putLong("AddressBookId", addressBookId);
            }

            long addressId;
            boolean pickUp;
            // A chosen center wins over any delivery address: the order becomes pick-up and uses
            // the center's address id. Without a center, the id from the shipping screen is used
            // and pickup is false.
            if (iCareCenter != null) {
                addressId = iCareCenter.getAddressId();
                pickUp = true;
                params.putLong("IcareCenterAddressId", iCareCenter.getAddressId());
            } else {
                addressId = iCareCenterAddressId;
                pickUp = false;
                params.putLong("IcareCenterAddressId", iCareCenterAddressId);
            }
            params.putBoolean("Pickup", pickUp);

            // The JSON note is built now, from the state at the moment of the click, and travels
            // in the bundle to registration.
            String preOrderData = getPreOrderNote(product, currentAddress, addressId, pickUp, addressBookId);
            params.putString("PreOrderNote", preOrderData);

            // Only new-ICM mode continues. An information dialog must be confirmed with OK, which
            // reconfigures the API and then opens registration with request code 33. Outside that
            // mode, the click ends once the parameters are built.
            if (MOVIMemberApp.getInstance().getIsNewIcm()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                View dialogTitle = LayoutInflater.from(this ).inflate(R.layout.custom_alert_dialog, null);
                TextView title = dialogTitle.findViewById(R.id.title);
                title.setText(R.string.information);
                title.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_alertdialog_with_corner_title_blue));
                LinearLayout dialogContent = dialogTitle.findViewById(R.id.dialog_content);
                dialogContent.setVisibility(View.VISIBLE);
                builder.setCustomTitle(dialogTitle);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MOVIMemberApp.getInstance().configApi();
                        MOVIMemberApp.getInstance().startActivityForResult(NewICareMemberNewActivity.class, params, 33);
                    }
                }).show();
            }
        } else if (v == ivSearchProduct) {
            // Opens the category screen in search mode; the chosen product comes back under
            // request code 14.
            Bundle bundle = new Bundle();
            bundle.putBoolean("Search", true);
            MOVIMemberApp.getInstance().startActivityForResult(ProductCategoryActivity.class, bundle, 14);
        } else if (v == layoutPickUp) {
            if (product == null) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_empty_product));
                return;
            }

            // The center screen receives the current center and address when they are set, plus
            // the product. Its result comes back under request code 15.
            Bundle bundle = new Bundle();
            if (iCareCenter != null) {
                bundle.putSerializable("IcareCenter", iCareCenter);
            }

            bundle.putSerializable("Product", product);

            if (currentAddress != null) {
                bundle.putSerializable("ShippingInfo", currentAddress);
            }
            MOVIMemberApp.getInstance().startActivityForResult(ICareCenterActivity.class, bundle, 15);
        } else if (v == layoutDelivery) {
            if (product == null) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_empty_product));
                return;
            }

            // The shipping screen always receives the current address, which may be null, and both
            // ids. Its result comes back under request code 5.
            final Bundle bundle = new Bundle();
            bundle.putSerializable("Product", product);
            bundle.putSerializable("ShippingInfo", currentAddress);
            bundle.putLong("AddressBookId", addressBookId);
            bundle.putLong("IcareCenterAddressId", iCareCenterAddressId);
            MOVIMemberApp.getInstance().startActivityForResult(NewShippingAddressActivity.class, bundle,
                    5);
        } else if (v == layoutOptions) {
            // The options dialog receives the product and its current selection. On confirmation,
            // the returned product replaces the field and only the product section is redrawn.
            OptionsDialogFragment dialog = OptionsDialogFragment.newInstance(product, product.getOptionSelected());
            dialog.setOnItemsSelectedListener(new OptionsDialogFragment.OnItemsSelectedListener() {
                @Override
                public void onItemsSelected(Product newProduct) {
                    product = newProduct;
                    setProductData();
                }
            });
            dialog.show(getSupportFragmentManager(), "dialog");
        } else if (v == layoutProduct) {
            // Tapping the product opens its detail screen in view mode; nothing happens when no
            // product is set.
            if (product != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("Product", product);
                bundle.putBoolean("View", true);
                MOVIMemberApp.getInstance().startActivity(ProductDetailActivity.class, bundle);
            }
        }
    }

    /**
     * Results are applied only when the called screen returned RESULT_OK, so a cancelled screen
     * leaves the state unchanged. Delivery and pick-up results exclude each other: each clears the
     * other's data before setCustomerData redraws.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Delivery result: takes the address and both ids, and drops any pick-up center so
                // the sale order is sent as delivery.
                case 5:
                    currentAddress = (ShippingInfo) data.getSerializableExtra("Address");
                    iCareCenterAddressId = data.getLongExtra("IcareCenterAddressId", 0);
                    addressBookId = data.getLongExtra("AddressBookId", 0);
                    iCareCenter = null;
                    setCustomerData();
                    break;
                case 33:
                    //Member registered, open the welcome screen
                    ICareMember iCareMember = (ICareMember) data.getSerializableExtra("ICareMember");
                    // The welcome screen receives the registered member's phone, and this screen
                    // finishes, ending the order flow.
                    Intent intent = new Intent(this, WelcomeActivity.class);
                    intent.putExtra("Phone", iCareMember.getPhone());
                    startActivity(intent);
                    finish();
                    break;
                case 14:
                    // A new product from search redraws the whole screen through setData.
                    product = (Product) data.getSerializableExtra("Product");
                    setData();
                    break;
                case 15:
                    // Pick-up result: the center replaces the ids, so setCustomerData falls into
                    // the pick-up branch. currentAddress is kept and still goes into the note.
                    iCareCenter = (ICareCenterModel) data.getSerializableExtra("IcareCenter");
                    iCareCenterAddressId = 0;
                    addressBookId = 0;
                    setCustomerData();
                    break;
            }
        }
    }

    /**
     * The result is a base object with a fixed user id and product type, wrapping product_data.
     * product_data holds the product summary, the dataForCalculate block of ids and choices, and a
     * descriptive shipping block. The address parameter decides between addressValue and
     * customerAddressId. isPickupAtIcareCenter decides the shippingMethod code and which shipping
     * block is written. The pick-up block reads the activity's iCareCenter field rather than a
     * parameter.
     */
    public String getPreOrderNote(Product product, ShippingInfo address, Long iCareCenterAddressId, boolean isPickupAtIcareCenter, long addressBookId) {
        //Builds the pre-order note JSON with product info and shipping info
        JsonObject baseJsonObject = new JsonObject();
        baseJsonObject.addProperty("mgt_user_id", 0);
        baseJsonObject.addProperty("product_type", "physical");

        JsonObject productDataObject = new JsonObject();
        productDataObject.addProperty("productType", "physical");

        JsonObject productJsonObject = new JsonObject();
        productJsonObject.addProperty("id", product.getId());
        productJsonObject.addProperty("name", product.getName());
        productJsonObject.addProperty("sku", product.getSku());
        productJsonObject.addProperty("image", product.getImage());
        productJsonObject.addProperty("final_price", product.getPrice());
        productDataObject.add("product", productJsonObject);

        //DataForCalculate
        JsonObject dataForCalculateObject = new JsonObject();
        // The item is always sent with a quantity of one. itemInstallment is the first installment
        // plan's id, or JSON null when the product has no plans.
        dataForCalculateObject.addProperty("itemId", product.getId());
        dataForCalculateObject.addProperty("qty", 1);
        //Installment
        dataForCalculateObject.addProperty("itemInstallment", Utils.isNotEmpty(product.getInstallments()) ? product.getInstallments().get(0).getId() : null);
        // extraMonths is written as JSON null rather than 0 when no extra months were chosen. The
        // saving fields are always false and zero.
        dataForCalculateObject.addProperty("extraMonths", product.getExtraMonth() == 0 ? null : product.getExtraMonth());
        dataForCalculateObject.addProperty("savingAccount", false);
        dataForCalculateObject.addProperty("savingAmount", 0);

        //Promotion Buy X Get Y Product
        if (Utils.isNotEmpty(product.getPromotionProducts())) {
            // With options selected, the selection becomes a map from option id to value type id,
            // which is compared with each option matrix entry. Only an entry equal to that map and
            // flagged buy-X-get-Y adds the promotion product. Example: choosing value type 7 for
            // option 3 gives {3=7}, and only a matrix entry whose option values are exactly {3=7}
            // can match.
            if (Utils.isNotEmpty(product.getOptionSelected())) {
                HashMap<Long, Long> hashMap = new HashMap<>();
                for (Option optionSelect : product.getOptionSelected().keySet()) {
                    hashMap.put(optionSelect.getOptionId(), product.getOptionSelected().get(optionSelect).getOptionTypeId());
                }
                for (OptionMatrix optionMatrix : product.getOptionMatrix()) {
                    if (optionMatrix.getOptionValue().equals(hashMap)) {
                        //Check if XGA, add promotion product property
                        if (optionMatrix.isPromotionBuyXGetY()) {
                            Product promotionProduct = product.getPromotionProducts().get(0);
                            dataForCalculateObject.addProperty("promotionProductId", promotionProduct.getId());

                            // Promotion option values are sent only when the gift has options and
                            // its first option has values. Each option then contributes its id and
                            // the type id of its first value.
                            if (Utils.isNotEmpty(promotionProduct.getOptions()) && Utils.isNotEmpty(promotionProduct.getOptions().get(0).getValue())) {
                                JsonArray promotionOptionValues = new JsonArray();
                                for (Option option : promotionProduct.getOptions()) {
                                    JsonObject optionValue = new JsonObject();
                                    optionValue.addProperty("id", option.getOptionId());
                                    optionValue.addProperty("value", option.getValue().get(0).getOptionTypeId());
                                    promotionOptionValues.add(optionValue);
                                }
                                dataForCalculateObject.add("promotionOptionValues", promotionOptionValues);
                            }
                        }
                    }
                }
            } else {
                // Without a selected variant, the promotion product is always attached.
                Product promotionProduct = product.getPromotionProducts().get(0);
                dataForCalculateObject.addProperty("promotionProductId", promotionProduct.getId());

                if (Utils.isNotEmpty(promotionProduct.getOptions()) && Utils.isNotEmpty(promotionProduct.getOptions().get(0).getValue())) {
                    JsonArray promotionOptionValues = new JsonArray();
                    for (Option option : promotionProduct.getOptions()) {
                        JsonObject optionValue = new JsonObject();
                        optionValue.addProperty("id", option.getOptionId());
                        optionValue.addProperty("value", option.getValue().get(0).getOptionTypeId());
                        promotionOptionValues.add(optionValue);
                    }
                    dataForCalculateObject.add("promotionOptionValues", promotionOptionValues);
                }
            }
        }

        // optionValues lists the option id and value type id of each selected option. Any
        // exception while building the list is caught, and the key is then left out.
        JsonArray jsonArrayOption = null;
        try {
            HashMap<Option, Option.Value> productOptionMap = product.getOptionSelected();
            if (Utils.isNotEmpty(productOptionMap)) {
                jsonArrayOption = new JsonArray();
                for (Option option : productOptionMap.keySet()) {
                    Option.Value optionValue = productOptionMap.get(option);
                    JsonObject jsonObjectOption = new JsonObject();
                    jsonObjectOption.addProperty("id", option.getOptionId());
                    jsonObjectOption.addProperty("value", optionValue.getOptionTypeId());
                    jsonArrayOption.add(jsonObjectOption);
                }
            }
        } catch (Exception e) {
            //Ignore catch
        }

        //Check product selected for configurable product
        if (jsonArrayOption != null) {
            dataForCalculateObject.add("optionValues", jsonArrayOption);
        }
        //ICare center address id
        dataForCalculateObject.addProperty("addressIcareId", iCareCenterAddressId);
        //shippingMethod: 1 for pick up, 2 for delivery
        dataForCalculateObject.addProperty("shippingMethod", isPickupAtIcareCenter ? 1 : 2);
        // A delivery address is sent as a one-element addressValue array that includes the app's
        // country code. Without one, the saved-address id is sent instead, and it may be zero.
        if (address == null) {
            dataForCalculateObject.addProperty("customerAddressId", addressBookId);
        } else {
            JsonArray jsonArrayAddressValue = new JsonArray();
            JsonObject jsonObjectAddress = new JsonObject();
            jsonObjectAddress.addProperty("street", address.getStreet());
            jsonObjectAddress.addProperty("postcode", address.getPostcode());
            jsonObjectAddress.addProperty("city", address.getCity());
            jsonObjectAddress.addProperty("district", address.getDistrict());
            jsonObjectAddress.addProperty("country", MOVIMemberApp.getInstance().getCountryCode());
            jsonObjectAddress.addProperty("telephone", address.getTelephone());
            jsonObjectAddress.addProperty("firstname", address.getFirstName());
            jsonObjectAddress.addProperty("lastname", address.getLastName());
            jsonObjectAddress.addProperty("socialId", address.getSocialId());
            jsonArrayAddressValue.add(jsonObjectAddress);
            dataForCalculateObject.add("addressValue", jsonArrayAddressValue);
        }
        productDataObject.add("dataForCalculate", dataForCalculateObject);

        //Shipping details
        JsonObject dataForShippingObject = new JsonObject();
        // The shipping block is descriptive text. Pick-up uses the chosen center's name and
        // address; delivery joins the name, phone and social id with commas and adds the full
        // address.
        if (isPickupAtIcareCenter) {
            dataForShippingObject.addProperty("shippingType", "pickup");
            dataForShippingObject.addProperty("name", iCareCenter.getFullName());
            dataForShippingObject.addProperty("address", iCareCenter.getFullAddress());
        } else {
            dataForShippingObject.addProperty("shippingType", "delivery");
            dataForShippingObject.addProperty("name", address.getFullName() + ", " + address.getTelephone() + ", " + address.getSocialId());
            dataForShippingObject.addProperty("address", address.getFullAddress());
        }

        // The finished product_data object is nested under the base object, and the whole tree is
        // returned as compact JSON text.
        productDataObject.add("shipping", dataForShippingObject);
        baseJsonObject.add("product_data", productDataObject);
        return baseJsonObject.toString();
    }

    /**
     * Returns a constant name for this screen.
     */
    @Override
    public String getScreenName() {
        return "CreateOrderScreen";
    }
}
