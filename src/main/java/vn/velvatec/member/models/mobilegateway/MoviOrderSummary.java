/*
 * Gson-bound order summary holding cart and address ids, amounts and fees, a coupon code, a
 * payment schedule and discount entries. Most amounts are doubles returned as stored, but two
 * getters reshape theirs: the shipping amount is parsed from a String into a whole long, and the
 * discount price is returned as a magnitude. Only insurance fee, delivery time and admin fee have
 * setters.
 */
package vn.velvatec.member.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.core.models.mobilegateway.MoviPaymentSchedule;

public class MoviOrderSummary implements Serializable {
    @SerializedName("cart_id")
    private long cartId;
    @SerializedName("customer_address_id")
    private long customerAddressId;
    @SerializedName("message")
    private String message;
    @SerializedName("estimated_delivery_time")
    @Expose
    private String estimatedDeliveryTime;
    @SerializedName("extra_months")
    private int extraMonths;
    @SerializedName("extra_fee")
    private double extraFee;
    @SerializedName("debit_service_fee")
    private double debitServiceFee;
    /**
     * Kept as a String and returned unparsed, unlike the shipping amount.
     */
    @SerializedName("insurance_fee")
    private String insuranceFee;

    /**
     * A whole number, unlike the double fees above.
     */
    @SerializedName("admin_fee")
    private long adminFee;

    @SerializedName("subtotal_with_discount")
    private double subtotalWithDiscount;
    /**
     * Stored as the raw JSON text; getShippingAmount turns it into a number.
     */
    @SerializedName("shipping_amount")
    private String shippingAmount;

    @SerializedName("discount_amount")
    private double discountAmount;
    @SerializedName("tax_amount")
    private double taxAmount;
    @SerializedName("grand_total")
    private double grandTotal;
    @SerializedName("original_total")
    private double originalTotal;
    @SerializedName("discount_price")
    private double discountPrice;
    @SerializedName("fee_total")
    private double feeTotal;
    @SerializedName("coupon_code")
    private String couponCode;

    @SerializedName("base_grand_total")
    private double baseGrandTotal;

    @SerializedName("payment_schedule")
    private MoviPaymentSchedule paymentSchedule;

    /**
     * Left null when its key is absent, as is paymentSchedule.
     */
    @SerializedName("discount_info")
    private List<DiscountInfo> discountInfo;

    public double getGrandTotal() {
        return grandTotal;
    }

    /**
     * Parses the text as a double, then truncates toward zero: "30000.75" gives 30000; null or
     * non-numeric text throws, the exception is swallowed, and the result is 0.
     */
    public long getShippingAmount() {
        try {
            return (long) Double.parseDouble(shippingAmount);
        } catch (Exception e) {

        }
        return 0;
    }

    public double getSubtotalWithDiscount() {
        return subtotalWithDiscount;
    }

    public String getCouponCode() {
        return couponCode;
    }

    /**
     * Returns the magnitude, so -50000 and 50000 both give 50000; discountAmount, by contrast, is
     * returned with its sign.
     */
    public double getDiscountPrice() {
        return Math.abs(discountPrice);
    }

    public double getBaseGrandTotal() {
        return baseGrandTotal;
    }

    public double getTaxAmount() {
        return taxAmount;
    }

    public double getOriginalTotal() {
        return originalTotal;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public long getCartId() {
        return cartId;
    }

    public String getMessage() {
        return message;
    }

    public double getExtraFee() {
        return extraFee;
    }

    public int getExtraMonths() {
        return extraMonths;
    }

    public double getDebitServiceFee() {
        return debitServiceFee;
    }

    public long getCustomerAddressId() {
        return customerAddressId;
    }

    public double getFeeTotal() {
        return feeTotal;
    }

    public MoviPaymentSchedule getPaymentSchedule() {
        return paymentSchedule;
    }

    public String getInsuranceFee() {
        return insuranceFee;
    }

    public void setInsuranceFee(String insuranceFee) {
        this.insuranceFee = insuranceFee;
    }

    public String getEstimatedDeliveryTime() {
        return estimatedDeliveryTime;
    }

    public void setEstimatedDeliveryTime(String estimatedDeliveryTime) {
        this.estimatedDeliveryTime = estimatedDeliveryTime;
    }

    public long getAdminFee() {
        return adminFee;
    }

    public void setAdminFee(long adminFee) {
        this.adminFee = adminFee;
    }

    public List<DiscountInfo> getDiscountInfo() {
        return discountInfo;
    }
}
