/*
 * Models an order, either read from the server by Gson or rebuilt from flat values through the
 * long constructors. Four nested parts (shipping info, sale items, rating info and the iCare
 * center) each exist twice, as an object and as a cached JSON string. The *Json setters parse a
 * string into its object, and the *Json getters return the cached string or serialize the object
 * once and keep the result. Besides field access, the class answers whether the order is a cash
 * advance or a top-up; the top-up check matches the first item's SKU against client settings held
 * in PreferenceService.
 */
package vn.velvatec.member.models;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.models.magento.Topup;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.utils.Constants;

public class Order implements Serializable {
    public static final int AIR_TICKET = 3;
    @SerializedName("entity_id")
    @Expose
    private long id;
    @SerializedName("increment_id")
    @Expose
    private String incrementId;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("created_at")
    @Expose
    private long createdAt;
    @SerializedName("updated_at")
    @Expose
    private long updatedAt;
    @SerializedName("user_id")
    @Expose
    private long userId;
    @SerializedName("loan_id")
    @Expose
    private long loanId;
    @SerializedName("grand_total")
    @Expose
    private double grandTotal;
    @SerializedName("shipping_info")
    @Expose
    private ShippingInfo shippingInfo;
    @SerializedName("company")
    @Expose
    private String company;
    /**
     * Empty rather than null when sale_items is missing; it can still become null through
     * setSaleItems or an explicit JSON null.
     */
    @SerializedName("sale_items")
    @Expose
    private List<Product> saleItems = new ArrayList<>();
    @SerializedName("firstname")
    @Expose
    private String firstName;
    @SerializedName("lastname")
    @Expose
    private String lastName;
    @SerializedName("client_id")
    @Expose
    private long clientId;
    @SerializedName("subtotal")
    @Expose
    private double subTotal;
    @SerializedName("shipping_amount")
    @Expose
    private double shippingAmount;
    @SerializedName("saving_account_amount")
    @Expose
    private double savingAccountAmount;
    @SerializedName("tax_percent")
    @Expose
    private float taxPercent;
    @SerializedName("tax_amount")
    @Expose
    private double taxAmount;
    @SerializedName("icare_info")
    @Expose
    private ICareCenterModel iCareCenter;
    @SerializedName("discount_amount")
    @Expose
    private double discountAmount;
    @SerializedName("coupon_code")
    @Expose
    private String couponCode;
    /**
     * None of cash_advance_info, debit_service_fee, loan_application_id, insurance_amount,
     * estimated_delivery_time, extra_fee, tenor or order_type is a parameter of the long
     * constructors, so an order rebuilt that way keeps zero or null for them until they are set.
     */
    @SerializedName("cash_advance_info")
    @Expose
    private BankModel cashAdvanceInfo;
    @SerializedName("rating_info")
    @Expose
    private RatingInfo ratingInfo;
    @SerializedName("debit_service_fee")
    @Expose
    private double debitServiceFee;
    @Expose
    @SerializedName("loan_application_id")
    private long loanApplicationId;
    @SerializedName("insurance_amount")
    @Expose
    private double insuranceAmount;
    @SerializedName("estimated_delivery_time")
    @Expose
    private String estimatedDeliveryTime;
    @SerializedName("extra_fee")
    @Expose
    private double extraFee;
    @Expose
    @SerializedName("tenor")
    private int tenor;
    /**
     * Cached JSON forms of the nested objects, with no Gson annotations of their own. They are
     * filled by the long constructors or lazily by the matching getters, and setting an object
     * directly does not clear them.
     */
    private String icareCenterJson;
    private String shippingInfoJson;
    private String saleItemsJson;
    private String ratingInfoJson;
    @Expose
    @SerializedName("order_type")
    private int orderType;

    /**
     * Gson uses this constructor and runs it before filling fields, so field initializers such as
     * the empty saleItems list apply.
     */
    public Order() {
    }

    /**
     * Creates an order known only by its id; every other field is zero, null or its initializer.
     */
    public Order(long id) {
        this.id = id;
    }

    /**
     * Rebuilds an order from flat values, with the four nested parts passed as JSON strings. Each
     * string goes through its setter, so the object field is parsed at once, and a malformed
     * string makes Gson throw from this constructor. Status also goes through setStatus, which
     * stores it unparsed.
     */
    public Order(long id, String incrementId, String status, long createdAt, long updatedAt, long userId, long loanId, double grandTotal, String shippingInfoJson, String company, String saleItemsJson, String firstName, String lastName, long clientId, double subTotal, double shippingAmount, double savingAccountAmount, float taxPercent, String iCareCenterJson, double taxAmount, double discountAmount, String couponCode, String ratingInfoJson) {
        this.id = id;
        this.incrementId = incrementId;
        setStatus(status);
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.userId = userId;
        this.loanId = loanId;
        this.grandTotal = grandTotal;
        setShippingInfoJson(shippingInfoJson);
        this.company = company;
        setSaleItemsJson(saleItemsJson);
        this.firstName = firstName;
        this.lastName = lastName;
        this.clientId = clientId;
        this.subTotal = subTotal;
        this.shippingAmount = shippingAmount;
        this.savingAccountAmount = savingAccountAmount;
        this.taxPercent = taxPercent;
        setIcareCenterJson(iCareCenterJson);
        this.taxAmount = taxAmount;
        this.discountAmount = discountAmount;
        this.couponCode = couponCode;
        setRatingInfoJson(ratingInfoJson);
    }

    /**
     * Same as the constructor above, but with no increment id parameter.
     */
    public Order(long id, String status, long createdAt, long updatedAt, long userId, long loanId, double grandTotal, String shippingInfoJson, String company, String saleItemsJson, String firstName, String lastName, long clientId, double subTotal, double shippingAmount, double savingAccountAmount, float taxPercent, String iCareCenterJson, double taxAmount, double discountAmount, String couponCode, String ratingInfoJson) {
        this.id = id;
        this.incrementId = incrementId;
        setStatus(status);
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.userId = userId;
        this.loanId = loanId;
        this.grandTotal = grandTotal;
        setShippingInfoJson(shippingInfoJson);
        this.company = company;
        setSaleItemsJson(saleItemsJson);
        this.firstName = firstName;
        this.lastName = lastName;
        this.clientId = clientId;
        this.subTotal = subTotal;
        this.shippingAmount = shippingAmount;
        this.savingAccountAmount = savingAccountAmount;
        this.taxPercent = taxPercent;
        setIcareCenterJson(iCareCenterJson);
        this.taxAmount = taxAmount;
        this.discountAmount = discountAmount;
        this.couponCode = couponCode;
        setRatingInfoJson(ratingInfoJson);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getIncrementId() {
        return incrementId;
    }

    public void setIncrementId(String incrementId) {
        this.incrementId = incrementId;
    }

    /**
     * Turns the stored text into a Status on every call; a null status gives Status.unknown
     * without calling parse.
     */
    public Status getStatus() {
        if (status == null) {
            return Status.unknown;
        }
        return Status.parse(status);
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getLoanId() {
        return loanId;
    }

    public void setLoanId(long loanId) {
        this.loanId = loanId;
    }

    public double getGrandTotal() {
        return grandTotal;
    }

    public void setGrandTotal(double grandTotal) {
        this.grandTotal = grandTotal;
    }

    public ShippingInfo getShippingInfo() {
        return shippingInfo;
    }

    public void setShippingInfo(ShippingInfo shippingInfo) {
        this.shippingInfo = shippingInfo;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public List<Product> getSaleItems() {
        return saleItems;
    }

    public void setSaleItems(List<Product> saleItems) {
        this.saleItems = saleItems;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public long getClientId() {
        return clientId;
    }

    public void setClientId(long clientId) {
        this.clientId = clientId;
    }

    /**
     * Returns the cached string when it is non-empty; otherwise, if an object is present,
     * serializes it once and caches it. With neither, the stored value (null or empty) comes back.
     * Because setShippingInfo leaves the cache alone, a string cached earlier keeps winning over a
     * newer object.
     */
    public String getShippingInfoJson() {
        if (Utils.isNotEmpty(shippingInfoJson)) {
            return shippingInfoJson;
        } else if (shippingInfo != null) {
            shippingInfoJson = Constants.GSON.toJson(shippingInfo);
        }
        return shippingInfoJson;
    }

    /**
     * Same caching as getShippingInfoJson, except that the object side must be a non-empty list:
     * an empty saleItems is not serialized, so the result can be null or empty.
     */
    public String getSaleItemsJson() {
        if (Utils.isNotEmpty(saleItemsJson)) {
            return saleItemsJson;
        }
        if (Utils.isNotEmpty(saleItems)) {
            saleItemsJson = Constants.GSON.toJson(saleItems);
        }
        return saleItemsJson;
    }

    /**
     * Stores the string first, then parses it. A null or empty string keeps the previous
     * ShippingInfo object, which the getter would then serialize in its place.
     */
    public void setShippingInfoJson(String shippingInfoJson) {
        this.shippingInfoJson = shippingInfoJson;
        if (Utils.isNotEmpty(shippingInfoJson)) {
            shippingInfo = Constants.GSON.fromJson(shippingInfoJson, ShippingInfo.class);
        }
    }

    /**
     * Same as setShippingInfoJson: an empty string leaves the previous list in place.
     */
    public void setSaleItemsJson(String saleItemsJson) {
        this.saleItemsJson = saleItemsJson;
        if (Utils.isNotEmpty(saleItemsJson)) {
            // The anonymous TypeToken subclass captures List<Product>, which a plain class literal
            // cannot carry because of erasure; without it, Gson would not build Product elements.
            saleItems = Constants.GSON.fromJson(saleItemsJson, new TypeToken<List<Product>>() { }.getType());
        }
    }

    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    public double getShippingAmount() {
        return shippingAmount;
    }

    public void setShippingAmount(double shippingAmount) {
        this.shippingAmount = shippingAmount;
    }

    public double getSavingAccountAmount() {
        return savingAccountAmount;
    }

    public void setSavingAccountAmount(double savingAccountAmount) {
        this.savingAccountAmount = savingAccountAmount;
    }

    public float getTaxPercent() {
        return taxPercent;
    }

    public void setTaxPercent(float taxPercent) {
        this.taxPercent = taxPercent;
    }

    public ICareCenterModel getICareCenter() {
        return iCareCenter;
    }

    public void setICareCenter(ICareCenterModel ICareCenter) {
        this.iCareCenter = ICareCenter;
    }

    /**
     * Same pattern as getShippingInfoJson, applied to the iCare center object.
     */
    public String getIcareCenterJson() {
        if (Utils.isNotEmpty(icareCenterJson)) {
            return icareCenterJson;
        } else if (iCareCenter != null) {
            icareCenterJson = Constants.GSON.toJson(iCareCenter);
        }
        return icareCenterJson;
    }

    /**
     * Parses into iCareCenter only when the string is non-empty; otherwise the earlier object is
     * kept.
     */
    public void setIcareCenterJson(String iCareCenterJson) {
        this.icareCenterJson = iCareCenterJson;
        if (Utils.isNotEmpty(iCareCenterJson)) {
            iCareCenter = Constants.GSON.fromJson(iCareCenterJson, ICareCenterModel.class);
        }
    }

    public double getTaxAmount() {
        return taxAmount;
    }

    public void setTaxAmount(double taxAmount) {
        this.taxAmount = taxAmount;
    }

    public RatingInfo getRatingInfo() {
        return ratingInfo;
    }

    /**
     * Same pattern as getShippingInfoJson. ratingInfo has no plain setter, so its object changes
     * only through setRatingInfoJson or deserialization.
     */
    public String getRatingInfoJson() {
        if (Utils.isNotEmpty(ratingInfoJson)) {
            return ratingInfoJson;
        }
        if (ratingInfo != null) {
            ratingInfoJson = Constants.GSON.toJson(ratingInfo);
        }
        return ratingInfoJson;
    }

    public void setRatingInfoJson(String ratingInfoJson) {
        this.ratingInfoJson = ratingInfoJson;
        if (Utils.isNotEmpty(ratingInfoJson)) {
            ratingInfo = Constants.GSON.fromJson(ratingInfoJson, RatingInfo.class);
        }
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public BankModel getCashAdvanceInfo() {
        return cashAdvanceInfo;
    }

    public double getExtraFee() {
        return extraFee;
    }

    /**
     * An order counts as a cash advance exactly when cash_advance_info was present and non-null.
     */
    public boolean isCashAdvance() {
        return getCashAdvanceInfo() != null;
    }

    /**
     * Only the first sale item decides. The order is a top-up when some configured top-up entry
     * has the app's country code (compared ignoring case) and lists that item's SKU. For example,
     * entries for another country are skipped even if they list the SKU, while an entry for the
     * current country that lists the first item's SKU returns true at once. No items, no client
     * params or no top-ups give false.
     */
    public boolean isTopUp(Context context) {
        if (Utils.isNotEmpty(getSaleItems())) {
            Product item = getSaleItems().get(0);
            // Client params are read from the preferences store on each call, not from the order,
            // so the answer follows the currently saved settings.
            ClientParams clientParams = PreferenceService.getInstance(context).getClientParams();
            if (clientParams != null && Utils.isNotEmpty(clientParams.getTopups())) {
                for (Topup topup : clientParams.getTopups()) {
                    if (topup.getCountry().equalsIgnoreCase(MOVIMemberApp.getInstance().getCountryCode()) && Utils.isNotEmpty(topup.getSkus()) && topup.getSkus().contains(item.getSku())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public double getDebitServiceFee() {
        return debitServiceFee;
    }

    public long getLoanApplicationId() {
        return loanApplicationId;
    }

    public double getInsuranceAmount() {
        return insuranceAmount;
    }

    public void setInsuranceAmount(double insuranceAmount) {
        this.insuranceAmount = insuranceAmount;
    }

    public String getEstimatedDeliveryTime() {
        return estimatedDeliveryTime;
    }

    public void setEstimatedDeliveryTime(String estimatedDeliveryTime) {
        this.estimatedDeliveryTime = estimatedDeliveryTime;
    }

    public int getTenor() {
        return tenor;
    }

    public int getOrderType() {
        return orderType;
    }
}
