/*
 * Models one catalog product as Gson maps it from JSON, and keeps a JSON-text copy of each nested
 * list or object for the product table. Each pair links two ways: the string getter serialises the
 * live value once and caches it, and the string setter stores the text and parses it only while
 * the live value is still empty. The long constructor rebuilds a stored row through those setters.
 * getPrice and getOrgPrice add the current user's service-fee percent unless the product has sub
 * items or is marked as an order, while the WithoutFee getters return the raw values. Sub items
 * split into one cash-advance part and fees.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.utils.Constants;

/**
 * Cloneable through the shallow clone below; fields marked with both Expose flags false carry
 * local state or cached JSON and are skipped by a Gson that honours Expose.
 */
public class Product implements Serializable, Cloneable {

    @Expose
    @SerializedName("id")
    private long id;
    @Expose
    @SerializedName("name")
    private String name = "";
    /**
     * Starts as an empty string so isCustom works on a new Product; setting it to null later makes
     * isCustom throw.
     */
    @Expose
    @SerializedName("sku")
    private String sku = "";
    @Expose
    @SerializedName("price")
    private double price = 0;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("tax")
    private double tax;
    @Expose
    @SerializedName("price_after_tax")
    private double priceAfterTax;
    @Expose
    @SerializedName("is_include_tax")
    private boolean isIncludeTax;
    @Expose
    @SerializedName("org_price")
    private double orgPrice;
    /**
     * Accepts either "option" or "options" from JSON, but always writes "option".
     */
    @Expose
    @SerializedName(value = "option", alternate = "options")
    private List<Option> options;
    @Expose
    @SerializedName("sub_items")
    private List<SubItem> subItems;
    @Expose
    @SerializedName("tax_info")
    private List<TaxInfo> taxInfo;
    @Expose
    @SerializedName("installment")
    private List<Installment> installments;
    /**
     * Cached JSON text of installments, filled lazily by getInstallmentsString or directly by
     * setInstallmentsString.
     */
    @Expose(deserialize = false, serialize = false)
    private String installmentsString;
    @Expose(deserialize = false, serialize = false)
    private long updateTime;
    @Expose(deserialize = false, serialize = false)
    private String optionString;
    /**
     * Per-option choices set by callers; it is not part of optionString and is not serialised to
     * JSON.
     */
    @Expose(deserialize = false, serialize = false)
    private HashMap<Option, Option.Value> optionSelected;
    @Expose(deserialize = false, serialize = false)
    private String taxInfoString;
    @Expose
    @SerializedName("medias")
    private List<ProductMedia> medias;
    @Expose
    @SerializedName("option_matrix")
    private List<OptionMatrix> optionMatrix;
    @Expose(deserialize = false, serialize = false)
    private String mediaString;
    @Expose(deserialize = false, serialize = false)
    private String optionMatrixString;
    @Expose
    @SerializedName("discount")
    private List<Discount> discount;
    @Expose(deserialize = false, serialize = false)
    private String discountString;
    /**
     * Nested Products read from JSON; their own string copies start null and fill only when their
     * getters are called.
     */
    @Expose
    @SerializedName("promotion_buy_x_get_y")
    private List<Product> promotionProducts;
    @Expose(deserialize = false, serialize = false)
    private String promotionProductsString;
    @Expose
    @SerializedName("categories")
    private List<Long> categories;
    @Expose(deserialize = false, serialize = false)
    private String categoriesString;
    @Expose
    @SerializedName("quantity_and_stock_status")
    private StockStatus stockStatus;
    @Expose(deserialize = false, serialize = false)
    private String stockStatusString;
    @Expose
    @SerializedName("bundle_items")
    private List<ProductBundle> bundleItems;
    @Expose(deserialize = false, serialize = false)
    private String bundleItemsString;
    @Expose
    @SerializedName("so_item_id")
    private String soItemId;
    @Expose
    @SerializedName("extra_installment_info")
    private List<ExtraInstallment> extraInstallments;
    /**
     * Local value only, default 0; nothing in this class derives it from installments or
     * extraInstallments.
     */
    @Expose(deserialize = false, serialize = false)
    private int extraMonth = 0;
    /**
     * Sent as a number; isTermLoan treats any value above 0 as true.
     */
    @Expose
    @SerializedName("is_term_loan")
    private int termLoan;

    @Expose
    @SerializedName("ca_funding_source")
    private String fundingSource;

    /**
     * Set through setOrder; when true, getPrice and getOrgPrice return the raw prices without the
     * service fee.
     */
    @Expose(deserialize = false, serialize = false)
    private boolean isOrder = false;

    @Expose(deserialize = false, serialize = false)
    private Boolean isCustom = false;

    @Expose
    @SerializedName("is_auto_banking")
    private String autoBanking;

    @Expose
    @SerializedName("icare_bank_fulfill")
    private String icareBankFulfill;

    @Expose
    @SerializedName("allowed_insurance")
    private boolean allowedInsurance;

    @Expose
    @SerializedName("insurance_rate")
    private float insuranceRate;

    @Expose
    @SerializedName("insurance_amount")
    private double insuranceAmount;

    @Expose
    @SerializedName("insurance_allowed_min_tenor")
    private int insuranceAllowedMinTenor;

    @Expose
    @SerializedName("interest_percent")
    private float interestPercent;

    @Expose
    @SerializedName("interest")
    private float interest;

    public Product() {

    }

    public Product(long id) {
        this.id = id;
    }

    /**
     * Rebuilds a product from stored columns. Each JSON string goes through its setter, and
     * because every list starts null the setters parse each non-null string at once. stockStatus
     * is parsed only when it is still null. updateTime and soItemId are plain copies.
     */
    public Product(long id, String name, String sku, double price, String picUrl, String description, String installments, long updateTime, String options, double tax, double priceAfterTax, boolean isIncludeTax, String taxInfo, String medias, String optionMatrix, String discountInfo, double orgPrice, String promotionProducts, String categories, String stockStatus, String bundleItems, String soItemId) {
        this.id = id;
        this.name = name;
        this.sku = sku;
        this.price = price;
        this.image = picUrl;
        this.description = description;
        setInstallmentsString(installments);
        this.updateTime = updateTime;
        setOptionString(options);
        this.tax = tax;
        this.priceAfterTax = priceAfterTax;
        this.isIncludeTax = isIncludeTax;
        setTaxInfoString(taxInfo);
        setMediaString(medias);
        setOptionMatrixString(optionMatrix);
        setDiscountString(discountInfo);
        this.orgPrice = orgPrice;
        setPromotionProductsString(promotionProducts);
        setCategoriesString(categories);
        setStockStatusString(stockStatus);
        setBundleItemsString(bundleItems);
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

    /**
     * The fee is read from the current user on each call, so the result changes when the user
     * changes. Example: price 100 with a 5 percent fee gives 100 + 100 * 5 / 100 = 105. The raw
     * price is returned when there is no user, the fee is 0 or less, the product has sub items, or
     * it is an order.
     */
    public double getPrice() {
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        if (user != null && user.getServiceFeePercent() > 0 && Utils.isEmpty(subItems) && !isOrder) {
            return price + (price * user.getServiceFeePercent() / 100d);
        }
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * The price without the service fee that getPrice adds, as the product table stores it.
     */
    public double getPriceWithoutFee() {
        return price;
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

    public List<Installment> getInstallments() {
        return this.installments;
    }

    /**
     * The text is built once and then returned as cached. Later edits to installments, such as
     * setInstallmentMonth, are not reflected until the field is reset through the setter. Unlike
     * the isNotEmpty checks below, an empty list here still serialises to "[]".
     */
    public String getInstallmentsString() {
        if (installmentsString == null && installments != null) {
            installmentsString = Constants.GSON.toJson(installments);
        }
        return installmentsString;
    }

    /**
     * The string is always stored, but the list is replaced only while it is empty. An existing
     * list therefore wins, and the text and the list can then describe different data.
     */
    public void setInstallmentsString(String installmentsString) {
        this.installmentsString = installmentsString;
        if (installmentsString != null && Utils.isEmpty(installments)) {
            installments = Constants.GSON.fromJson(installmentsString, new TypeToken<List<Installment>>(){}.getType());
        }
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Caches on first call, like getInstallmentsString; a non-null empty list also serialises.
     */
    public String getOptionString() {
        if (optionString == null && options != null) {
            optionString = Constants.GSON.toJson(options);
        }
        return optionString;
    }

    /**
     * Parses the text into options only when options is still empty, so it never overwrites
     * options read from JSON.
     */
    public void setOptionString(String optionString) {
        this.optionString = optionString;
        if (optionString != null && Utils.isEmpty(options)) {
            options = Constants.GSON.fromJson(optionString, new TypeToken<List<Option>>(){}.getType());
        }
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

    /**
     * Returns null for a null or empty taxInfo list instead of "[]", so an empty list is never
     * cached; the same rule holds for medias, optionMatrix, discount, promotion products,
     * categories and bundle items.
     */
    public String getTaxInfoString() {
        if (taxInfoString == null && Utils.isNotEmpty(taxInfo)) {
            taxInfoString = Constants.GSON.toJson(taxInfo);
        }
        return taxInfoString;
    }

    /**
     * The text is kept even when taxInfo already holds data; the list is parsed from it only while
     * taxInfo is empty.
     */
    public void setTaxInfoString(String taxInfoString) {
        this.taxInfoString = taxInfoString;
        if (taxInfoString != null && Utils.isEmpty(taxInfo)) {
            taxInfo = Constants.GSON.fromJson(taxInfoString, new TypeToken<List<TaxInfo>>(){}.getType());
        }
    }

    public List<ProductMedia> getMedias() {
        return medias;
    }

    public String getMediaString() {
        if (mediaString == null && Utils.isNotEmpty(medias)) {
            mediaString = Constants.GSON.toJson(medias);
        }
        return mediaString;
    }

    public void setMediaString(String mediaString) {
        this.mediaString = mediaString;
        if (mediaString != null && Utils.isEmpty(medias)) {
            medias = Constants.GSON.fromJson(mediaString, new TypeToken<List<ProductMedia>>(){}.getType());
        }
    }

    public List<OptionMatrix> getOptionMatrix() {
        return optionMatrix;
    }

    public String getOptionMatrixString() {
        if (optionMatrixString == null && Utils.isNotEmpty(optionMatrix)) {
            optionMatrixString = Constants.GSON.toJson(optionMatrix);
        }
        return optionMatrixString;
    }

    public void setOptionMatrixString(String optionMatrixString) {
        this.optionMatrixString = optionMatrixString;
        if (optionMatrixString != null && Utils.isEmpty(optionMatrix)) {
            optionMatrix = Constants.GSON.fromJson(optionMatrixString, new TypeToken<List<OptionMatrix>>(){}.getType());
        }
    }

    public List<Discount> getDiscount() {
        return discount;
    }

    public String getDiscountString() {
        if (discountString == null && Utils.isNotEmpty(discount)) {
            discountString = Constants.GSON.toJson(discount);
        }
        return discountString;
    }

    public void setDiscountString(String discountString) {
        this.discountString = discountString;
        if (discountString != null && Utils.isEmpty(discount)) {
            discount = Constants.GSON.fromJson(discountString, new TypeToken<List<Discount>>(){}.getType());
        }
    }

    /**
     * Applies the same service-fee rule as getPrice to the original price. Example: orgPrice 200
     * with a 10 percent fee gives 220.
     */
    public double getOrgPrice() {
        UserModel user = MOVIMemberApp.getInstance().getCurrentUser();
        if (user != null && user.getServiceFeePercent() > 0 && Utils.isEmpty(subItems) && !isOrder) {
            return orgPrice + (orgPrice * user.getServiceFeePercent() / 100d);
        }
        return orgPrice;
    }

    public void setOrgPrice(double orgPrice) {
        this.orgPrice = orgPrice;
    }

    /**
     * The original price without the service fee that getOrgPrice adds, as the product table
     * stores it.
     */
    public double getOrgPriceWithoutFee() {
        return orgPrice;
    }

    public List<Product> getPromotionProducts() {
        return promotionProducts;
    }

    public String getPromotionProductsString() {
        if (promotionProductsString == null && Utils.isNotEmpty(promotionProducts)) {
            promotionProductsString = Constants.GSON.toJson(promotionProducts);
        }
        return promotionProductsString;
    }

    public void setPromotionProductsString(String promotionProductsString) {
        this.promotionProductsString = promotionProductsString;
        if (promotionProductsString != null && Utils.isEmpty(promotionProducts)) {
            // Each nested Product is built by Gson, so its own cached strings stay null until it
            // is asked for them.
            promotionProducts = Constants.GSON.fromJson(promotionProductsString, new TypeToken<List<Product>>(){}.getType());
        }
    }

    public List<Long> getCategories() {
        return categories;
    }

    public String getCategoriesString() {
        if (categoriesString == null && Utils.isNotEmpty(categories)) {
            categoriesString = Constants.GSON.toJson(categories);
        }
        return categoriesString;
    }

    public void setCategoriesString(String categoriesString) {
        this.categoriesString = categoriesString;
        if (categoriesString != null && Utils.isEmpty(categories)) {
            categories = Constants.GSON.fromJson(categoriesString, new TypeToken<List<Long>>(){}.getType());
        }
    }

    /**
     * Looks the id up in the database on every call; the result is not stored on the product.
     */
    public boolean isFavorite(){
        return DatabaseService.getInstance().isFavorite(this.id);
    }

    public StockStatus getStockStatus() {
        return stockStatus;
    }

    public String getStockStatusString() {
        if (stockStatusString == null && stockStatus != null) {
            stockStatusString = Constants.GSON.toJson(stockStatus);
        }
        return stockStatusString;
    }

    /**
     * A single object rather than a list, so the text is parsed only while stockStatus is null.
     */
    public void setStockStatusString(String stockStatusString) {
        this.stockStatusString = stockStatusString;
        if (stockStatusString != null && stockStatus == null) {
            stockStatus = Constants.GSON.fromJson(stockStatusString, StockStatus.class);
        }
    }

    public List<ProductBundle> getBundleItems() {
        return bundleItems;
    }

    public String getBundleItemsString() {
        if (bundleItemsString == null && Utils.isNotEmpty(bundleItems)) {
            bundleItemsString = Constants.GSON.toJson(bundleItems);
        }
        return bundleItemsString;
    }

    public void setBundleItemsString(String bundleItemsString) {
        this.bundleItemsString = bundleItemsString;
        if (bundleItemsString != null && Utils.isEmpty(bundleItems)) {
            bundleItems = Constants.GSON.fromJson(bundleItemsString, new TypeToken<List<ProductBundle>>(){}.getType());
        }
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
     * Shallow copy from Object.clone: lists, maps and sub items are shared with the original. A
     * change such as setCash or setInstallmentMonth on either copy therefore shows in both.
     */
    @Override
    public Product clone() throws CloneNotSupportedException {
        return (Product) super.clone();
    }

    /**
     * Sums the price of every sub item, cash advance included; returns 0 when there are none.
     */
    public double getTotalValue() {
        double total = 0;
        if (Utils.isNotEmpty(subItems)) {
            for (SubItem subItem : subItems) {
                total += subItem.getPrice();
            }
        }
        return total;
    }

    /**
     * Returns the price of the first cash-advance sub item only, or 0 if there are no sub items or
     * none is a cash advance.
     */
    public double getCash() {
        if (Utils.isNotEmpty(subItems)) {
            for (SubItem subItem : subItems) {
                if (subItem.isCashAdvance()) {
                    return subItem.getPrice();
                }
            }
        }
        return 0;
    }

    /**
     * Changes only the first cash-advance sub item and does nothing when none exists, so after
     * this call getCash mirrors getCash's own search.
     */
    public void setCash(double cash) {
        if (Utils.isNotEmpty(subItems)) {
            Iterator<SubItem> iterator = subItems.iterator();
            while (iterator.hasNext()) {
                SubItem subItem = iterator.next();
                if (subItem.isCashAdvance()) {
                    subItem.setPrice(cash);
                    break;
                }
            }
        }
    }

    /**
     * Sums every sub item that is not a cash advance. Example: a cash advance of 1000 and fees of
     * 20 and 30 give a fee of 50, while getTotalValue gives 1050.
     */
    public double getFee() {
        double total = 0;
        if (Utils.isNotEmpty(subItems)) {
            for (SubItem subItem : subItems) {
                if (!subItem.isCashAdvance()) {
                    total += subItem.getPrice();
                }
            }
        }
        return total;
    }

    /**
     * Multiplies each bundle's quantity by its product's getPrice, so the service fee applies to
     * bundle products that qualify for it. Example: 2 of a product at 50 plus 1 at 30 gives 130. A
     * bundle whose productInfo is null makes this throw.
     */
    public double getTotalBundleProductPrice() {
        double total = 0;
        if (Utils.isNotEmpty(bundleItems)) {
            for (ProductBundle bundle : bundleItems) {
                total += bundle.getQuantity() * bundle.getProductInfo().getPrice();
            }
        }
        return total;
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

    public boolean isTermLoan() {
        return termLoan > 0;
    }

    public String getFundingSource() {
        return fundingSource;
    }

    /**
     * Uses only the first installment entry; returns 0 when there are none.
     */
    public int getInstallmentMonth() {
        if (Utils.isNotEmpty(installments)) {
            return installments.get(0).getMonth();
        }
        return 0;
    }

    /**
     * Changes the month of the first installment only and does nothing when the list is empty. An
     * installmentsString that was already cached keeps the old month.
     */
    public void setInstallmentMonth(int month) {
        if (Utils.isNotEmpty(installments)) {
            installments.get(0).setMonth(month);
        }
    }

    /**
     * Returns the interest field as sent in "interest"; the percent form comes from
     * getCashAdvanceInterestPercent.
     */
    public float getCashAdvanceInterest() {
        return interest;
    }

    public float getCashAdvanceInterestPercent() {
        return interestPercent;
    }

    /**
     * Decided by comparing sku, ignoring case, against a fixed code; the isCustom field is not
     * read here.
     */
    public boolean isCustom() {
        return getSku().equalsIgnoreCase("CA_GROUP_TEST");
    }

    /**
     * Marks the product as part of an order, which turns off the service fee in getPrice and
     * getOrgPrice.
     */
    public void setOrder(boolean isOrder) {
        this.isOrder = isOrder;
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
    public void setInsuranceRate(float inRate) {
        this.insuranceRate = inRate;
    }

    public double getInsuranceAmount() {
        return insuranceAmount;
    }
    public void setInsuranceAmount(double inAmnt) {
        this.insuranceAmount = inAmnt;
    }

    public int getInsuranceAllowedMinTenor() {
        return insuranceAllowedMinTenor;
    }
    public void setInsuranceAllowedMinTenor(int inAlwMinTenor) {
        this.insuranceAllowedMinTenor = inAlwMinTenor;
    }
}
