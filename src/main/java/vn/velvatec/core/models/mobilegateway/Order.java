/*
 * Holds one order as read by Gson, with amounts, identifiers, customer details and nested
 * shipping, sale item, care center and rating objects. Four nested values also have a JSON string
 * twin. The string setters parse into the object, and the string getters serialize the object and
 * cache the result, so an order can be kept as flat strings and rebuilt. The two long constructors
 * pass their JSON strings through those setters. Status stays a raw string and becomes a Status
 * only when read.
 */
package vn.velvatec.core.models.mobilegateway;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.utils.Constants;

/**
 * Order class for order create and order detail
 */

public class Order implements Serializable {

    public static final int BUY_NOW_PAY_LATER = 1;
    public static final int CASH_ADVANCE = 2;
    public static final int AIR_TICKET = 4;



    /**
     * increment id order
     */
    @SerializedName("increment_id")
    @Expose
    private String incrementId;
    /**
     * id order
     */
    @SerializedName("entity_id")
    @Expose
    private long id;
    /**
     * status order
     */
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * create time order
     */
    @SerializedName("created_at")
    @Expose
    private long createdAt;
    /**
     * update order
     */
    @SerializedName("updated_at")
    @Expose
    private long updatedAt;
    /**
     * user id order
     */
    @SerializedName("user_id")
    @Expose
    private long userId;
    /**
     * loan order
     */
    @SerializedName("loan_id")
    @Expose
    private long loanId;
    /**
     * grand total order
     */
    @SerializedName("grand_total")
    @Expose
    private double grandTotal;
    /**
     * shipping info order
     */
    @SerializedName("shipping_info")
    @Expose
    private ShippingInfo shippingInfo;
    /**
     * company order
     */
    @SerializedName("company")
    @Expose
    private String company;
    /**
     * sale item order
     */
    @SerializedName("sale_items")
    @Expose
    private List<Product> saleItems = new ArrayList<>();
    /**
     * first name order
     */
    @SerializedName("firstname")
    @Expose
    private String firstName;
    /**
     * last name order
     */
    @SerializedName("lastname")
    @Expose
    private String lastName;
    /**
     * client id order
     */
    @SerializedName("client_id")
    @Expose
    private long clientId;
    /**
     * sub total order
     */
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

    @SerializedName("discount_amount")
    @Expose
    private double discountAmount;

    @SerializedName("coupon_code")
    @Expose
    private String couponCode;

    @SerializedName("icare_info")
    @Expose
    private ICareCenterModel iCareCenter;

    @SerializedName("rating_info")
    @Expose
    private RatingInfo ratingInfo;

    @SerializedName("original_price")
    @Expose
    private double originalPrice;

    //Cash advance info
    @SerializedName("cash_advance_info")
    @Expose
    private BankModel cashAdvanceInfo;

    @SerializedName("extra_fee")
    @Expose
    private double extraFee;

    @SerializedName("debit_service_fee")
    @Expose
    private double debitServiceFee;

    @SerializedName("extra_months")
    @Expose
    private String extraMonths;

    @SerializedName("loan_application_id")
    @Expose
    private long loanApplicationId;

    @SerializedName("no_of_installment")
    @Expose
    private int noOfInstallment;

    @SerializedName("order_type")
    @Expose
    private int orderType;



    @SerializedName("admin_fee")
    @Expose
    private double adminFee;

    @SerializedName("estimated_delivery_time")
    @Expose
    private String estimatedDeliveryTime;

    @SerializedName("tenor")
    @Expose
    private int tenor;


    @SerializedName("insurance_amount")
    @Expose
    private double insuranceAmount;

    @SerializedName("customer_id")
    @Expose
    private long customerId;

    public double getPayableAmount() {
        return payableAmount;
    }

    public void setPayableAmount(double payableAmount) {
        this.payableAmount = payableAmount;
    }

    private double payableAmount;

    @SerializedName("booking_code")
    @Expose
    private String bookingCode;

    @SerializedName("fullname")
    @Expose
    private String fullname;


    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    @SerializedName("telephone")

    @Expose
    private String telephone;


    public String getNextDueDate() {
        return nextDueDate;
    }

    public void setNextDueDate(String nextDueDate) {
        this.nextDueDate = nextDueDate;
    }

    /**
     * Like payableAmount, carries no JSON annotations and is set only through setNextDueDate.
     */
    private String nextDueDate;

    public int getNoOfInstallment() {
        return noOfInstallment;
    }

    public void setNoOfInstallment(int noOfInstallment) {
        this.noOfInstallment = noOfInstallment;
    }

    /**
     * Returns false for every context passed in.
     */
    public boolean isTopUp(Context context) {
        return false;
    }


    /**
     * icare json order when convert string
     */
    private String icareCenterJson;
    /**
     * rating json order when convert string
     */
    private String ratingInfoJson;
    /**
     * shipping info order when convert string
     */
    private String shippingInfoJson;
    /**
     * sale item order when convert string
     */
    private String saleItemsJson;

    /**
     * No-argument constructor; every field stays at its default, with saleItems as an empty list,
     * and Gson can fill the fields afterwards.
     */
    public Order() {
    }

    /**
     * Builds an order that carries only its entity id; every other field keeps its default.
     */
    public Order(long entityId) {
        this.id = entityId;
    }

    /**
     * Rebuilds an order from flat values. Each JSON-string argument goes through its setter, so a
     * string that passes Utils.isNotEmpty is parsed into its object. A string that fails leaves
     * that object null, or leaves saleItems as the initial empty list. Malformed JSON makes Gson
     * throw from inside the constructor.
     */
    public Order(long id, String incrementId, String status, long createdAt,
                 long updatedAt, long userId, long loanId, double grandTotal,
                 String shippingInfoJsonIfExisting,
                 String company, String saleItemsJsonIfExisting,
                 String firstName, String lastName, long clientId, double subTotal,
                 double shippingAmount, double savingAccountAmount, float tax,
                 String icareCenterIfExisting, double taxAmount, double
                         discountAmount, String couponCode, String ratingInfoJson) {
        this.id = id;
        this.incrementId = incrementId;
        setStatus(status);
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.userId = userId;
        this.loanId = loanId;
        this.grandTotal = grandTotal;
        setShippingInfoJson(shippingInfoJsonIfExisting);
        this.company = company;
        setSaleItemsJson(saleItemsJsonIfExisting);
        this.firstName = firstName;
        this.lastName = lastName;
        this.clientId = clientId;

        this.subTotal = subTotal;
        this.shippingAmount = shippingAmount;
        this.savingAccountAmount = savingAccountAmount;
        this.taxPercent = tax;
        setIcareCenterJson(icareCenterIfExisting);
        this.taxAmount = taxAmount;
        this.discountAmount = discountAmount;
        this.couponCode = couponCode;

        setRatingInfoJson(ratingInfoJson);

    }

    /**
     * Same as the constructor above but without an increment id argument, and the float tax
     * argument lands in taxPercent.
     */
    public Order(long id, String status, long createdAt,
                 long updatedAt, long userId, long loanId, double grandTotal,
                 String shippingInfoJsonIfExisting,
                 String company, String saleItemsJsonIfExisting,
                 String firstName, String lastName, long clientId, double subTotal,
                 double shippingAmount, double savingAccountAmount, float taxPercent,
                 String icareCenterIfExisting, double taxAmount, double
                         discountAmount, String couponCode, String ratingInfoJson) {
        this.id = id;
        this.incrementId = incrementId;
        setStatus(status);
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.userId = userId;
        this.loanId = loanId;
        this.grandTotal = grandTotal;
        setShippingInfoJson(shippingInfoJsonIfExisting);
        this.company = company;
        setSaleItemsJson(saleItemsJsonIfExisting);
        this.firstName = firstName;
        this.lastName = lastName;
        this.clientId = clientId;

        this.subTotal = subTotal;
        this.shippingAmount = shippingAmount;
        this.savingAccountAmount = savingAccountAmount;
        this.taxPercent = taxPercent;
        setIcareCenterJson(icareCenterIfExisting);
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
     * A null status yields Status.unknown without calling Status.parse; any other string,
     * including an empty one, goes to Status.parse.
     */
    public Status getStatus() {
        return status == null ? Status.unknown : Status.parse(status);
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
     * A cached string that passes Utils.isNotEmpty takes priority over the object, so a later
     * setShippingInfo does not change what is returned here. Otherwise a non-null shippingInfo is
     * serialized with Constants.GSON and cached. When both are absent, the stored string comes
     * back as it is.
     */
    public String getShippingInfoJson() {
        if (Utils.isNotEmpty(shippingInfoJson)) {
            return shippingInfoJson;
        } else {
            if (shippingInfo != null)
                shippingInfoJson = Constants.GSON.toJson(shippingInfo);
            return shippingInfoJson;
        }
    }

    /**
     * Same caching as getShippingInfoJson, except the list is serialized only when it passes
     * Utils.isNotEmpty; otherwise the stored string comes back unchanged rather than a JSON array.
     */
    public String getSaleItemsJson() {
        if (Utils.isNotEmpty(saleItemsJson)) {
            return saleItemsJson;
        } else {
            if (Utils.isNotEmpty(saleItems)) {
                saleItemsJson = Constants.GSON.toJson(saleItems);
            }
            return saleItemsJson;
        }
    }

    /**
     * Stores the string first, then replaces shippingInfo only when the string passes
     * Utils.isNotEmpty. A string that fails keeps the previous object. Malformed JSON makes Gson
     * throw, with the new string already stored.
     */
    public void setShippingInfoJson(String shippingInfoJson) {
        this.shippingInfoJson = shippingInfoJson;
        if (Utils.isNotEmpty(this.shippingInfoJson)) {
            this.shippingInfo = Constants.GSON.fromJson(this.shippingInfoJson, ShippingInfo.class);
        }
    }

    public void setSaleItemsJson(String saleItemsJson) {
        this.saleItemsJson = saleItemsJson;
        if (Utils.isNotEmpty(this.saleItemsJson)) {
            // The anonymous TypeToken subclass carries the full List<Product> type, which a plain
            // class literal cannot because of erasure; the parsed list replaces saleItems
            // outright.
            this.saleItems = Constants.GSON.fromJson(saleItemsJson, new TypeToken<List<Product>>() {
            }.getType());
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

    public void setICareCenter(ICareCenterModel iCareCenter) {
        this.iCareCenter = iCareCenter;
    }

    /**
     * Same caching rule as getShippingInfoJson, applied to the care center object.
     */
    public String getIcareCenterJson() {
        if (Utils.isNotEmpty(icareCenterJson))
            return icareCenterJson;
        else {
            if (iCareCenter != null)
                icareCenterJson = Constants.GSON.toJson(iCareCenter);
            return icareCenterJson;
        }
    }

    /**
     * Same rule as setShippingInfoJson: the care center is replaced only by a string that passes
     * Utils.isNotEmpty.
     */
    public void setIcareCenterJson(String icareCenterJson) {
        this.icareCenterJson = icareCenterJson;
        if (Utils.isNotEmpty(this.icareCenterJson)) {
            this.iCareCenter = Constants.GSON.fromJson(this.icareCenterJson, ICareCenterModel.class);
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
     * Same caching rule as getShippingInfoJson, applied to the rating object; ratingInfo itself
     * has no plain setter, so it is filled by Gson or setRatingInfoJson.
     */
    public String getRatingInfoJson() {
        if (Utils.isNotEmpty(ratingInfoJson))
            return ratingInfoJson;
        else {
            if (ratingInfo != null)
                ratingInfoJson = Constants.GSON.toJson(ratingInfo);
            return ratingInfoJson;
        }
    }

    /**
     * Same rule as setShippingInfoJson, applied to ratingInfo.
     */
    public void setRatingInfoJson(String ratingInfoJson) {
        this.ratingInfoJson = ratingInfoJson;
        if (Utils.isNotEmpty(this.ratingInfoJson)) {
            this.ratingInfo = Constants.GSON.fromJson(this.ratingInfoJson, RatingInfo.class);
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
     * Decided only by whether cash advance info is present, not by orderType; an order whose
     * orderType equals CASH_ADVANCE but lacks that block reports false.
     */
    public boolean isCashAdvance() {
        return getCashAdvanceInfo() != null;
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


    public String getEstimatedDeliveryTime(){ return estimatedDeliveryTime; }

    public void setEstimatedDeliveryTime(String estimatedDeliveryTime) {this.estimatedDeliveryTime = estimatedDeliveryTime; }


    public int getTenor() {
        return tenor;
    }
    public int getOrderType() {
        return orderType;
    }

    public String getBookingCode() {
        return bookingCode;
    }

    public void setBookingCode(String bookingCode) {
        this.bookingCode = bookingCode;
    }


    /**
     * Treats createdAt as seconds and multiplies by 1000 to get the milliseconds Utils.formatTime
     * receives, so 90 becomes 90000. The pattern gives day/month/year with a 24-hour time.
     */
    public String getDisplayCreatedAt() {
        return Utils.formatTime(createdAt * 1000L, "dd/MM/yyyy HH:mm:ss");
    }


    public double getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }


    /**
     * A null or empty extraMonths reads as "0", so callers never get an empty string. A non-empty
     * value is returned unchanged, whether numeric or not.
     */
    public String getExtraMonths() {
        return TextUtils.isEmpty(extraMonths) ? "0" : extraMonths;
    }

    public void setExtraMonths(String extraMonths) {
        this.extraMonths = extraMonths;
    }

    public double getAdminFee() {
        return adminFee;
    }

    public void setAdminFee(double adminFee) {
        this.adminFee = adminFee;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

}
