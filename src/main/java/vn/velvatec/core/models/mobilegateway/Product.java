/*
 * Holds one product from the mobile gateway, with Gson filling the annotated fields from JSON.
 * Each list-like field has a companion String field that Gson skips; the long constructor fills
 * only these through their setters. Money totals come from the sub-items (all of them, the
 * cash-advance one, and the rest as fees) and from bundle items (quantity times each bundled
 * product's price). The installment month reads and writes only the first installment, and the
 * rating is shown as a one-decimal score after dividing by 20. Cloning is shallow, so a copy
 * shares its lists, map and nested objects with the original.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.List;

import vn.velvatec.core.Utils;

public class Product implements Serializable, Cloneable {

    @SerializedName("id")
    @Expose
    private long id;

    /**
     * name and sku start as "", so after the no-arg constructor a JSON without these keys leaves
     * them empty rather than null. isCustom relies on getSku() returning a value.
     */
    @SerializedName("name")
    @Expose
    private String name = "";

    @SerializedName("sku")
    @Expose
    private String sku = "";

    @SerializedName("price")
    @Expose
    private double price;

    @SerializedName("org_price")
    @Expose
    private double orgPrice;

    @SerializedName("image")
    @Expose
    private String image;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("installment")
    @Expose
    private List<Installment> installments;

    /**
     * This and the other String companions marked Expose(deserialize = false, serialize = false)
     * are left out by a Gson instance that honours Expose. They are only set through their
     * setters, which the long constructor calls.
     */
    @Expose(deserialize = false, serialize = false)
    private String installmentsString;

    /**
     * Excluded from Gson like the companion strings. It changes only through the long constructor
     * or setUpdateTime.
     */
    @Expose(deserialize = false, serialize = false)
    private long updateTime;

    /**
     * On read, Gson accepts either the key "option" or "options"; on write, it uses "option".
     */
    @Expose(serialize = true)
    @SerializedName(value = "option", alternate = {"options"})
    private List<Option> options;

    @Expose(deserialize = false, serialize = false)
    private String optionString;

    /**
     * Not exposed to Gson and null until setOptionSelected is called. Lookups in this HashMap
     * depend on how Option defines equals and hashCode.
     */
    @Expose(deserialize = false, serialize = false)
    private HashMap<Option, Option.Value> optionSelected;

    @SerializedName("tax")
    @Expose
    private double tax;

    @SerializedName("price_after_tax")
    @Expose
    private double priceAfterTax;

    @SerializedName("is_include_tax")
    @Expose
    private boolean isIncludeTax;

    @SerializedName("tax_info")
    @Expose
    private List<TaxInfo> taxInfo;

    @Expose(deserialize = false, serialize = false)
    private String taxInfoString;

    @SerializedName("medias")
    @Expose
    private List<ProductMedia> medias;

    @Expose(deserialize = false, serialize = false)
    private String mediaString;

    @SerializedName("option_matrix")
    @Expose
    private List<OptionMatrix> optionMatrix;

    @Expose(deserialize = false, serialize = false)
    private String optionMatrixString;

    @SerializedName("discount")
    @Expose
    private List<Discount> discount;

    @Expose(deserialize = false, serialize = false)
    private String discountString;

    /**
     * Nested products of this same type, each deserialized with its own full set of fields.
     */
    @SerializedName("promotion_buy_x_get_y")
    @Expose
    private List<Product> promotionProducts;

    @Expose(deserialize = false, serialize = false)
    private String promotionProductsString;

    @SerializedName("categories")
    @Expose
    private List<Long> categories;

    @Expose(deserialize = false, serialize = false)
    private String categoriesString;

    /**
     * A single object rather than a list, but it still has a String companion for the long
     * constructor.
     */
    @SerializedName("quantity_and_stock_status")
    @Expose
    private StockStatus stockStatus;

    @Expose(deserialize = false, serialize = false)
    private String stockStatusString;

    @SerializedName("bundle_items")
    @Expose
    private List<ProductBundle> bundleItems;

    @Expose(deserialize = false, serialize = false)
    private String bundleItemsString;

    /**
     * The only source for getTotalValue, getCash, setCash and getFee. It has no String companion,
     * so after the long constructor it stays null and those sums return 0.
     */
    @SerializedName("sub_items")
    @Expose
    private List<SubItem> subItems;

    @SerializedName("extra_installment_info")
    @Expose
    private List<ExtraInstallment> extraInstallments;

    /**
     * Starts at 0 and is not read from JSON. It changes only through setExtraMonth.
     */
    @Expose(deserialize = false, serialize = false)
    private int extraMonth = 0;

    @Expose(deserialize = false, serialize = false)
    private boolean isOrder = false;

    @Expose(deserialize = false, serialize = false)
    private Boolean isCustom = false;

    /**
     * Kept as an int from JSON; isTermLoan turns it into a flag.
     */
    @SerializedName("is_term_loan")
    @Expose
    private int termLoan;

    @SerializedName("ca_funding_source")
    @Expose
    private String fundingSource;

    /**
     * Read back through getCashAdvanceInterest, and interestPercent through
     * getCashAdvanceInterestPercent.
     */
    @SerializedName("interest")
    @Expose
    private float interest;

    @SerializedName("interest_percent")
    @Expose
    private float interestPercent;

    @SerializedName("is_auto_banking")
    @Expose
    private String autoBanking;

    @SerializedName("icare_bank_fulfill")
    @Expose
    private String icareBankFulfill;

    @SerializedName("insurance_rate")
    @Expose
    private float insuranceRate;

    @SerializedName("allowed_insurance")
    @Expose
    private boolean allowedInsurance;

    @SerializedName("insurance_allowed_min_tenor")
    @Expose
    private int insuranceAllowedMinTenor;

    @SerializedName("insurance_amount")
    @Expose
    private double insuranceAmount;

    @SerializedName("so_item_id")
    @Expose
    private String soItemId;

    /**
     * Stored on a scale that getAvgRatingForDisplay divides by 20, so 100 shows as 5.0.
     */
    @SerializedName("avg_rating")
    @Expose
    private double avgRating;

    @SerializedName("admin_fee")
    @Expose
    private double adminFee;

    public Product() {
    }

    public Product(long id) {
        this.id = id;
    }

    /**
     * Rebuilds a product from flat values, taking each list-like field as its string form and
     * storing it through the matching setter. The real lists (installments, options, taxInfo,
     * medias, optionMatrix, discount, promotionProducts, categories, stockStatus, bundleItems) are
     * not filled here, so their getters return null. Fields not passed in, such as subItems,
     * interest and the insurance values, keep their defaults.
     */
    public Product(long id, String name, String sku, double price, String image, String description, String installmentsString, long updateTime, String optionString, double tax, double priceAfterTax, boolean isIncludeTax, String taxInfoString, String mediaString, String optionMatrixString, String discountString, double orgPrice, String promotionProductsString, String categoriesString, String stockStatusString, String bundleItemsString, String soItemId) {
        this.id = id;
        this.name = name;
        this.sku = sku;
        this.price = price;
        this.image = image;
        this.description = description;
        setInstallmentsString(installmentsString);
        this.updateTime = updateTime;
        setOptionString(optionString);
        this.tax = tax;
        this.priceAfterTax = priceAfterTax;
        this.isIncludeTax = isIncludeTax;
        setTaxInfoString(taxInfoString);
        setMediaString(mediaString);
        setOptionMatrixString(optionMatrixString);
        setDiscountString(discountString);
        this.orgPrice = orgPrice;
        setPromotionProductsString(promotionProductsString);
        setCategoriesString(categoriesString);
        setStockStatusString(stockStatusString);
        setBundleItemsString(bundleItemsString);
        this.soItemId = soItemId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the list held by this product, so changes a caller makes to its elements show up in
     * this product too.
     */
    public List<Installment> getInstallments() {
        return installments;
    }

    public String getInstallmentsString() {
        return installmentsString;
    }

    public void setInstallmentsString(String installmentsString) {
        this.installmentsString = installmentsString;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getOptionString() {
        return optionString;
    }

    public void setOptionString(String optionString) {
        this.optionString = optionString;
    }

    public List<Option> getOptions() {
        return options;
    }

    public HashMap<Option, Option.Value> getOptionSelected() {
        return optionSelected;
    }

    public void setOptionSelected(HashMap<Option, Option.Value> optionSelected) {
        this.optionSelected = optionSelected;
    }

    /**
     * The field is named isIncludeTax, so the getter keeps that name while the setter drops the
     * "is".
     */
    public boolean isIncludeTax() {
        return isIncludeTax;
    }

    public void setIncludeTax(boolean includeTax) {
        isIncludeTax = includeTax;
    }

    public double getTax() {
        return tax;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public double getPriceAfterTax() {
        return priceAfterTax;
    }

    public void setPriceAfterTax(double priceAfterTax) {
        this.priceAfterTax = priceAfterTax;
    }

    public List<TaxInfo> getTaxInfo() {
        return taxInfo;
    }

    public String getTaxInfoString() {
        return taxInfoString;
    }

    public void setTaxInfoString(String taxInfoString) {
        this.taxInfoString = taxInfoString;
    }

    public List<ProductMedia> getMedias() {
        return medias;
    }

    public String getMediaString() {
        return mediaString;
    }

    public void setMediaString(String mediaString) {
        this.mediaString = mediaString;
    }

    public List<OptionMatrix> getOptionMatrix() {
        return optionMatrix;
    }

    public String getOptionMatrixString() {
        return optionMatrixString;
    }

    public void setOptionMatrixString(String optionMatrixString) {
        this.optionMatrixString = optionMatrixString;
    }

    public List<Discount> getDiscount() {
        return discount;
    }

    public String getDiscountString() {
        return discountString;
    }

    public void setDiscountString(String discountString) {
        this.discountString = discountString;
    }

    public double getOrgPrice() {
        return orgPrice;
    }

    public void setOrgPrice(double orgPrice) {
        this.orgPrice = orgPrice;
    }

    public List<Product> getPromotionProducts() {
        return promotionProducts;
    }

    public String getPromotionProductsString() {
        return promotionProductsString;
    }

    public void setPromotionProductsString(String promotionProductsString) {
        this.promotionProductsString = promotionProductsString;
    }

    public List<Long> getCategories() {
        return categories;
    }

    public String getCategoriesString() {
        return categoriesString;
    }

    public void setCategoriesString(String categoriesString) {
        this.categoriesString = categoriesString;
    }

    public StockStatus getStockStatus() {
        return stockStatus;
    }

    public String getStockStatusString() {
        return stockStatusString;
    }

    public void setStockStatusString(String stockStatusString) {
        this.stockStatusString = stockStatusString;
    }

    public List<ProductBundle> getBundleItems() {
        return bundleItems;
    }

    public String getBundleItemsString() {
        return bundleItemsString;
    }

    public void setBundleItemsString(String bundleItemsString) {
        this.bundleItemsString = bundleItemsString;
    }

    public List<SubItem> getSubItems() {
        return subItems;
    }

    public String getSoItemId() {
        return soItemId;
    }

    public void setSoItemId(String soItemId) {
        this.soItemId = soItemId;
    }

    /**
     * Object.clone copies primitives and references only. Lists, the option map, sub-items and
     * nested products are shared, so setCash or setInstallmentMonth on the copy also changes the
     * original's objects. The override narrows the return type to Product.
     */
    @Override
    public Product clone() throws CloneNotSupportedException {
        return (Product) super.clone();
    }

    /**
     * Sums the price of every sub-item, including the cash-advance one, and returns 0 when
     * Utils.isNotEmpty rejects the list. For example, sub-items priced 1000 (cash advance), 50 and
     * 20 give 1070.
     */
    public double getTotalValue() {
        double totalVaule = 0;
        if (Utils.isNotEmpty(subItems)) {
            for (SubItem sub : subItems) {
                totalVaule += sub.getPrice();
            }
        }
        return totalVaule;
    }

    /**
     * Returns the price of the first sub-item flagged as cash advance, ignoring any later ones,
     * and returns 0 when there is none. With the sub-items 1000 (cash advance), 50 and 20, it
     * returns 1000.
     */
    public double getCash() {
        if (Utils.isNotEmpty(subItems)) {
            for (SubItem sub : subItems) {
                if (sub.isCashAdvance()) {
                    return sub.getPrice();
                }
            }
        }
        return 0;
    }

    /**
     * Writes the value into the first cash-advance sub-item and stops. With no sub-items or no
     * cash-advance item, nothing changes and no item is added.
     */
    public void setCash(double value) {
        if (Utils.isNotEmpty(subItems)) {
            for (SubItem sub : subItems) {
                if (sub.isCashAdvance()) {
                    sub.setPrice(value);
                    return;
                }
            }
        }
    }

    /**
     * Sums only the sub-items not flagged as cash advance. With 1000 (cash advance), 50 and 20 it
     * gives 70, so with one cash-advance item getTotalValue equals getCash plus getFee.
     */
    public double getFee() {
        double totalVaule = 0;
        if (Utils.isNotEmpty(subItems)) {
            for (SubItem sub : subItems) {
                if (!sub.isCashAdvance()) {
                    totalVaule += sub.getPrice();
                }
            }
        }
        return totalVaule;
    }

    /**
     * Adds quantity times the nested product's own price over all bundle items, and returns 0 with
     * no bundle items. For example, 2 × 150 plus 1 × 100 gives 400.
     */
    public double getTotalBundleProductPrice() {
        double value = 0;
        if (Utils.isNotEmpty(bundleItems)) {
            for (ProductBundle bundleProduct : bundleItems) {
                // The int quantity is widened to double before it is multiplied by the price.
                value += bundleProduct.getQuantity() * bundleProduct.getProductInfo().getPrice();
            }
        }
        return value;
    }

    public List<ExtraInstallment> getExtraInstallments() {
        return extraInstallments;
    }

    public int getExtraMonth() {
        return extraMonth;
    }

    public void setExtraMonth(int extraMonth) {
        this.extraMonth = extraMonth;
    }

    /**
     * Any positive value counts as a term loan: 1 gives true, while 0 or a negative value gives
     * false.
     */
    public boolean isTermLoan() {
        return this.termLoan > 0;
    }

    public String getFundingSource() {
        return fundingSource;
    }

    /**
     * Reads the month of the first installment only and returns 0 when there are no installments.
     */
    public int getInstallmentMonth() {
        if (Utils.isNotEmpty(installments)) {
            return installments.get(0).getMonth();
        }

        return 0;
    }

    /**
     * Changes only the first installment's month. It does nothing when there are no installments
     * and does not create one.
     */
    public void setInstallmentMonth(int month) {
        if (Utils.isNotEmpty(installments)) {
            installments.get(0).setMonth(month);
        }
    }

    public float getCashAdvanceInterest() {
        return interest;
    }

    public float getCashAdvanceInterestPercent() {
        return interestPercent;
    }

    /**
     * Derived from the sku alone through a case-insensitive match against a fixed code, so
     * "ca_group_test" also matches.
     */
    public boolean isCustom() {
        return getSku().equalsIgnoreCase("CA_GROUP_TEST");
    }

    public void setOrder(boolean order) {
        isOrder = order;
    }

    public String getAutoBanking() {
        return autoBanking;
    }

    public String getIcareBankFulfill() {
        return icareBankFulfill;
    }

    public boolean isAllowedInsurance() {
        return allowedInsurance;
    }

    public void setAllowedInsurance(boolean allowedInsurance) {
        this.allowedInsurance = allowedInsurance;
    }

    public float getInsuranceRate() {
        return insuranceRate;
    }

    public void setInsuranceRate(float insuranceRate) {
        this.insuranceRate = insuranceRate;
    }

    public double getInsuranceAmount() {
        return insuranceAmount;
    }

    public void setInsuranceAmount(double insuranceAmount) {
        this.insuranceAmount = insuranceAmount;
    }

    public int getInsuranceAllowedMinTenor() {
        return insuranceAllowedMinTenor;
    }

    public void setInsuranceAllowedMinTenor(int insuranceAllowedMinTenor) {
        this.insuranceAllowedMinTenor = insuranceAllowedMinTenor;
    }

    public double getAvgRating() {
        return avgRating;
    }

    public void setAvgRating(double avgRating) {
        this.avgRating = avgRating;
    }

    /**
     * Turns avgRating into a score with one decimal: it divides by 20 and formats with a dot as
     * the decimal separator.
     */
    public String getAvgRatingForDisplay() {
        // Zero is answered directly because the pattern "##.0" has no required integer digit and
        // would print ".0".
        if (avgRating == 0) {
            return "0";
        }

        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
        // Fixing the separator to '.' keeps output such as "4.5" even where the default locale
        // uses a comma.
        symbols.setDecimalSeparator('.');
        DecimalFormat decimalFormat = new DecimalFormat("##.0", symbols);
        // For example, 90 becomes 4.5 and prints "4.5", while 100 becomes 5.0 and prints "5.0".
        return decimalFormat.format(avgRating / 20);
    }

    public double getAdminFee() {
        return adminFee;
    }

    public void setAdminFee(double adminFee) {
        this.adminFee = adminFee;
    }
}
