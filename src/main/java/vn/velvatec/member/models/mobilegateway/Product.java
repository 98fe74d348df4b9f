/*
 * Models one catalogue product, both as Gson reads it from JSON and as the long constructor
 * rebuilds it from flat values. Each nested collection (installments, options, taxes, media,
 * option matrix, discounts, promotion products, categories, stock status, bundle items) has a
 * parallel String field that holds its JSON form. The string setters parse into the collection
 * while it is still empty. The string getters serialize the collection lazily and then keep that
 * text. The price getters add the signed-in user's service fee percentage unless the product has
 * sub items or is flagged as an order, and the sub items feed the cash, fee and total sums.
 */
package vn.velvatec.member.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.models.Discount;
import vn.velvatec.member.models.ExtraInstallment;
import vn.velvatec.member.models.Installment;
import vn.velvatec.member.models.Option;
import vn.velvatec.member.models.OptionMatrix;
import vn.velvatec.member.models.ProductBundle;
import vn.velvatec.member.models.ProductMedia;
import vn.velvatec.member.models.StockStatus;
import vn.velvatec.member.models.SubItem;
import vn.velvatec.member.models.TaxInfo;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.utils.Constants;

/**
 * Cloneable here gives a shallow copy, so a clone shares every list and nested object with the
 * original.
 */
public class Product implements Serializable, Cloneable {


    @Expose
    @SerializedName("id")
    private long id;
    @Expose
    @SerializedName("name")
    private String name = "";
    @Expose
    @SerializedName("sku")
    private String sku = "";
    @Expose
    @SerializedName("price")
    private double price;
    @Expose
    @SerializedName("image")
    private String image;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("installment")
    private List<Installment> installments;
    /**
     * Expose with both flags false keeps this field out of JSON in both directions whenever Gson
     * honours Expose; like the other such String fields it holds cached JSON text for local
     * storage.
     */
    @Expose(serialize = false, deserialize = false)
    private String installmentsString;
    @Expose
    @SerializedName("tax")
    private double tax;
    @Expose
    @SerializedName("price_after_tax")
    private double priceAfterTax;
    @Expose
    @SerializedName("tax_info")
    private List<TaxInfo> taxInfo;
    @Expose(serialize = false, deserialize = false)
    private String taxInfoString;
    @Expose
    @SerializedName("is_include_tax")
    private boolean isIncludeTax;
    /**
     * Gson accepts either the "option" or the "options" key when reading, but writes this list
     * under "option".
     */
    @Expose
    @SerializedName(alternate = "options", value = "option")
    private List<Option> options;
    @Expose(serialize = false, deserialize = false)
    private String optionString;
    /**
     * Held in memory only and set through setOptionSelected; it is not part of the JSON.
     */
    @Expose(serialize = false, deserialize = false)
    private HashMap<Option, Option.Value> optionSelected;
    /**
     * Local timestamp that is not in the JSON; it arrives through the long constructor or
     * setUpdateTime.
     */
    @Expose(serialize = false, deserialize = false)
    private long updateTime;
    @Expose
    @SerializedName("medias")
    private List<ProductMedia> medias;
    @Expose(serialize = false, deserialize = false)
    private String mediaString;
    @Expose
    @SerializedName("option_matrix")
    private List<OptionMatrix> optionMatrix;
    @Expose(serialize = false, deserialize = false)
    private String optionMatrixString;
    @Expose
    @SerializedName("discount")
    private List<Discount> discount;
    @Expose(serialize = false, deserialize = false)
    private String discountString;
    @Expose
    @SerializedName("org_price")
    private double orgPrice;
    /**
     * Each element is a full Product, so its own price getters apply the same service-fee rule.
     */
    @Expose
    @SerializedName("promotion_buy_x_get_y")
    private List<Product> promotionProducts;
    @Expose(serialize = false, deserialize = false)
    private String promotionProductsString;
    @Expose
    @SerializedName("categories")
    private List<Long> categories;
    @Expose
    @SerializedName("new_product")
    private boolean isNewProduct;
    /**
     * JSON text of a List<Long>; the long constructor receives it as its categories parameter.
     */
    @Expose(serialize = false, deserialize = false)
    private String categoriesString;
    @Expose
    @SerializedName("quantity_and_stock_status")
    private StockStatus stockStatus;
    @Expose(serialize = false, deserialize = false)
    private String stockStatusString;
    @Expose
    @SerializedName("bundle_items")
    private List<ProductBundle> bundleItems;
    @Expose(serialize = false, deserialize = false)
    private String bundleItemsString;


    @Expose
    @SerializedName("icare_bank_fulfill")
    private String icareBankFulfill;

    /**
     * Read as an int from "is_term_loan"; isTermLoan treats any positive value as true.
     */
    @Expose
    @SerializedName("is_term_loan")
    private int termLoan;

    @Expose
    @SerializedName("is_auto_banking")
    private String autoBanking;
    @Expose
    @SerializedName("sub_items")
    private List<SubItem> subItems;
    @Expose
    @SerializedName("final_price")
    private double finalPrice;

    /**
     * Starts at 0 and changes only through setExtraMonth.
     */
    @Expose(serialize = false, deserialize = false)
    private int extraMonth = 0;
    /**
     * When true, getPrice and getOrgPrice return the stored amounts without the service fee;
     * setOrder sets it.
     */
    @Expose(serialize = false, deserialize = false)
    private boolean isOrder = false;

    @Expose(serialize = false, deserialize = false)
    private Boolean isCustom = false;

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
    @SerializedName("allowed_insurance")
    private boolean allowedInsurance;

    @Expose
    @SerializedName("so_item_id")
    private String soItemId;

    @Expose
    @SerializedName("extra_installment_info")
    private List<ExtraInstallment> extraInstallments;

    @Expose
    @SerializedName("ca_funding_source")
    private String fundingSource;

    @Expose
    @SerializedName("interest")
    private float interest;

    @Expose
    @SerializedName("interest_percent")
    private float interestPercent;

    /**
     * Gson uses a no-argument constructor when one exists, so parsed objects keep the field
     * initializers, such as the empty name and sku.
     */
    public Product() {
        // Empty constructor
    }

    public Product(long id) {
        this.id = id;
    }

    /**
     * Each JSON string goes through its setter, and because every list is still null at this
     * point, each one is parsed here. Sub items, insurance and funding fields are not parameters
     * and keep their defaults. So subItems stays empty, and the price getters add the service fee
     * whenever the signed-in user has a positive fee percentage.
     */
    public Product(long id, String name, String sku, double price, String image, String description, String installmentsString, long updateTime, String optionString, double tax, double priceAfterTax, boolean isIncludeTax, String taxInfoString, String mediaString, String optionMatrixString, String discountString, double orgPrice, String promotionProductsString, String categories, String stockStatusString, String bundleItemsString, String soItemId) {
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
        setCategoriesString(categories);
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
        UserModel userModel = MOVIMemberApp.getInstance().getCurrentUser();
        // The fee is added only when all four conditions hold. For example, price 200000 with a
        // fee percent of 2 gives 200000 + 4000 = 204000. The current user is read on every call,
        // so the result follows whoever is signed in.
        if (userModel != null && userModel.getServiceFeePercent() > 0 && Utils.isEmpty(subItems) && !isOrder) {
            return price + (price * userModel.getServiceFeePercent()) / 100.0;
        } else {
            return this.price;
        }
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

    public List<Installment> getInstallments() {
        return installments;
    }

    public String getInstallmentsString() {
        // The JSON is built once and then returned as is, so later edits to the list do not show
        // up. A plain null check means an empty list caches "[]", whereas most other string
        // getters require a non-empty list.
        if (installmentsString == null) {
            if (installments != null) {
                installmentsString = Constants.GSON.toJson(installments);
            }
        }
        return installmentsString;
    }

    public void setInstallmentsString(String installmentsString) {
        this.installmentsString = installmentsString;
        // The string is parsed only when Utils.isEmpty reports the list as empty, so a list
        // already filled by Gson is kept. The string is stored either way, and the getter returns
        // it even if it was not parsed.
        if (installmentsString != null && Utils.isEmpty(installments)) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // Installment objects rather than maps.
            installments = Constants.GSON.fromJson(installmentsString, new TypeToken<List<Installment>>() {
            }.getType());
        }
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getOptionString() {
        // Same caching as the installments string: a null check only, so an empty list becomes
        // "[]".
        if (this.optionString == null) {
            if (options != null) {
                this.optionString = Constants.GSON.toJson(options);
            }
        }
        return optionString;
    }

    public void setOptionString(String optionString) {
        this.optionString = optionString;
        // Parsed only while options is empty; otherwise the string is stored without touching the
        // list.
        if (optionString != null && Utils.isEmpty(options)) {
            options = Constants.GSON.fromJson(optionString, new TypeToken<List<Option>>() {
            }.getType());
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

    public String getTaxInfoString() {
        if (taxInfoString == null) {
            // This needs a non-empty list, so an empty taxInfo leaves the string null and null is
            // returned; the media, matrix, discount, promotion, category and bundle getters below
            // follow the same rule.
            if (Utils.isNotEmpty(taxInfo)) {
                taxInfoString = Constants.GSON.toJson(taxInfo);
            }
        }
        return taxInfoString;
    }

    public void setTaxInfoString(String taxInfoString) {
        this.taxInfoString = taxInfoString;
        // Parsed only while taxInfo is empty, as with the other string setters.
        if (taxInfoString != null && Utils.isEmpty(taxInfo)) {
            taxInfo = Constants.GSON.fromJson(taxInfoString, new TypeToken<List<TaxInfo>>() {
            }.getType());
        }
    }

    public List<ProductMedia> getMedias() {
        return medias;
    }

    public String getMediaString() {
        if (mediaString == null) {
            if (Utils.isNotEmpty(medias)) {
                mediaString = Constants.GSON.toJson(medias);
            }
        }
        return mediaString;
    }

    public void setMediaString(String mediaString) {
        this.mediaString = mediaString;
        if (mediaString != null && Utils.isEmpty(medias)) {
            medias = Constants.GSON.fromJson(mediaString, new TypeToken<List<ProductMedia>>() {
            }.getType());
        }
    }

    public List<OptionMatrix> getOptionMatrix() {
        return optionMatrix;
    }

    public String getOptionMatrixString() {
        if (optionMatrixString == null) {
            if (Utils.isNotEmpty(optionMatrix)) {
                optionMatrixString = Constants.GSON.toJson(optionMatrix);
            }
        }
        return optionMatrixString;
    }

    public void setOptionMatrixString(String optionMatrixString) {
        this.optionMatrixString = optionMatrixString;
        if (optionMatrixString != null && Utils.isEmpty(optionMatrix)) {
            optionMatrix = Constants.GSON.fromJson(optionMatrixString, new TypeToken<List<OptionMatrix>>() {
            }.getType());
        }
    }

    public List<Discount> getDiscount() {
        return discount;
    }

    public String getDiscountString() {
        if (discountString == null) {
            if (Utils.isNotEmpty(discount)) {
                discountString = Constants.GSON.toJson(discount);
            }
        }
        return discountString;
    }

    public void setDiscountString(String discountString) {
        this.discountString = discountString;
        if (discountString != null && Utils.isEmpty(discount)) {
            discount = Constants.GSON.fromJson(discountString, new TypeToken<List<Discount>>() {
            }.getType());
        }
    }

    public double getOrgPrice() {
        UserModel userModel = MOVIMemberApp.getInstance().getCurrentUser();
        // The same surcharge rule as getPrice applies to the original price. For example, orgPrice
        // 250000 with a fee of 2 percent gives 255000.
        if (userModel != null && userModel.getServiceFeePercent() > 0 && Utils.isEmpty(subItems) && !isOrder) {
            return orgPrice + (orgPrice * userModel.getServiceFeePercent()) / 100.0;
        } else {
            return this.orgPrice;
        }
    }

    public void setOrgPrice(double orgPrice) {
        this.orgPrice = orgPrice;
    }

    public List<Product> getPromotionProducts() {
        return promotionProducts;
    }

    public String getPromotionProductsString() {
        if(promotionProductsString == null) {
            if(Utils.isNotEmpty(promotionProducts)) {
                promotionProductsString = Constants.GSON.toJson(promotionProducts);
            }
        }

        return promotionProductsString;
    }

    public void setPromotionProductsString(String promotionProductsString) {
        this.promotionProductsString = promotionProductsString;
        if(promotionProductsString != null && Utils.isEmpty(promotionProducts)) {
            // Each element is parsed into a full Product through Gson.
            this.promotionProducts = Constants.GSON.fromJson(promotionProductsString, new TypeToken<List<Product>>(){}.getType());
        }
    }

    public List<Long> getCategories() {
        return categories;
    }

    public String getCategoriesString() {
        if(categoriesString == null) {
            if(Utils.isNotEmpty(categories)) {
                categoriesString = Constants.GSON.toJson(categories);
            }
        }
        return categoriesString;
    }

    public void setCategoriesString(String categoriesString) {
        this.categoriesString = categoriesString;
        if(categoriesString != null && Utils.isEmpty(categories)) {
            this.categories = Constants.GSON.fromJson(categoriesString, new TypeToken<List<Long>>(){}.getType());
        }
    }

    public boolean isFavorite() {
        // Asks DatabaseService for the favourite state by id on each call; nothing is cached in
        // this object.
        return DatabaseService.getInstance().isFavorite(id);
    }

    public StockStatus getStockStatus() {
        return stockStatus;
    }

    public String getStockStatusString() {
        if(stockStatusString == null) {
            if(stockStatus != null) {
                stockStatusString = Constants.GSON.toJson(stockStatus);
            }
        }
        return stockStatusString;
    }

    public void setStockStatusString(String stockStatusString) {
        this.stockStatusString = stockStatusString;
        // A single object, so a null check replaces the empty-list check, and Gson parses it by
        // class without a TypeToken.
        if(stockStatusString != null && stockStatus == null) {
            stockStatus = Constants.GSON.fromJson(stockStatusString, StockStatus.class);
        }
    }

    public List<ProductBundle> getBundleItems() {
        return bundleItems;
    }

    public String getBundleItemsString() {
        if(bundleItemsString == null) {
            if(Utils.isNotEmpty(bundleItems)) {
                bundleItemsString = Constants.GSON.toJson(bundleItems);
            }
        }
        return bundleItemsString;
    }

    public void setBundleItemsString(String bundleItemsString) {
        this.bundleItemsString = bundleItemsString;
        if(bundleItemsString != null && Utils.isEmpty(bundleItems)) {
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

    @Override
    public Product clone() throws CloneNotSupportedException {
        // super.clone copies field values only, so lists and nested objects are shared rather than
        // duplicated.
        return (Product) super.clone();
    }

    public double getTotalValue() {
        // Adds every sub item's price. With sub items priced at cash 1000, fee 50 and fee 20, the
        // total is 1070; with no sub items it is 0.
        double totalPrice = 0;
        if (Utils.isNotEmpty(subItems)) {
            for (SubItem subItem : subItems) {
                totalPrice += subItem.getPrice();
            }
        }
        return totalPrice;
    }

    public double getCash() {
        // Returns the price of the first cash-advance sub item, or 0 when there is none; in the
        // example above that is 1000.
        if (Utils.isNotEmpty(subItems)) {
            for (SubItem subItem : subItems) {
                if (subItem.isCashAdvance()) {
                    return subItem.getPrice();
                }
            }
        }
        return 0;
    }

    public void setCash(double value) {
        // Changes only the first cash-advance sub item and does nothing when there is none.
        if (Utils.isNotEmpty(subItems)) {
            for (SubItem subItem : subItems) {
                if (subItem.isCashAdvance()) {
                    subItem.setPrice(value);
                    break;
                }
            }
        }
    }

    public double getFee() {
        // Adds the sub items that are not cash advances; in the example above 50 + 20 = 70.
        double totalPrice = 0;
        if (Utils.isNotEmpty(subItems)) {
            for (SubItem subItem : subItems) {
                if (!subItem.isCashAdvance()) {
                    totalPrice += subItem.getPrice();
                }
            }
        }
        return totalPrice;
    }

    public double getTotalBundleProductPrice() {
        double result = 0;
        if(Utils.isNotEmpty(bundleItems)) {
            for(ProductBundle pb: bundleItems) {
                // Each bundle contributes its quantity times the price reported by its product
                // info. For example, 2 × 30000 + 1 × 40000 gives 100000.
                result += pb.getQuantity()*pb.getProductInfo().getPrice();
            }
        }
        return result;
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
        // For example, 1 gives true, while 0 or a negative value gives false.
        return  termLoan>0;

    }

    public String getFundingSource() {
        return fundingSource;
    }

    public int getInstallmentMonth() {
        if(Utils.isNotEmpty(installments)) {
            // Only the first installment is read, and 0 is returned when the list is null or
            // empty.
            return installments.get(0).getMonth();
        }
        return 0;
    }

    public void setInstallmentMonth(int month) {
        if(Utils.isNotEmpty(installments)) {
            // Only the first installment is changed, and nothing happens when there is none.
            installments.get(0).setMonth(month);
        }
    }

    public float getCashAdvanceInterest() {
        return interest;
    }

    public float getCashAdvanceInterestPercent() {
        return interestPercent;
    }

    public boolean isCustom() {
        // The result depends on the SKU alone, compared case-insensitively with a fixed code.
        return getSku().equalsIgnoreCase("CA_GROUP_TEST");
    }

    public void setOrder(boolean order) {
        // Turning this on makes the price getters return the raw stored prices.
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
}
