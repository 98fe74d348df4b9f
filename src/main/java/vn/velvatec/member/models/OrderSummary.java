/*
 * Holds a priced summary of a cart, keyed by cart_id: totals, shipping, tax, discounts, fees, an
 * optional payment schedule, a delivery estimate and a message. Only the insurance fee, admin fee
 * and delivery estimate have setters; all other values come from deserialization.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.velvatec.core.models.mifos.PaymentSchedule;

public class OrderSummary implements Serializable {


    @SerializedName("grand_total")
    private double grandTotal;
    @SerializedName("cart_id")
    private long cartId;
    @SerializedName("shipping_amount")
    private double shippingAmount;
    @SerializedName("subtotal_with_discount")
    private double subtotalWithDiscount;
    @SerializedName("coupon_code")
    private String couponCode;
    /**
     * May arrive signed; getDiscountPrice drops the sign, while discount_amount below is returned
     * as sent.
     */
    @SerializedName("discount_price")
    private double discountPrice;
    @SerializedName("base_grand_total")
    private double baseGrandTotal;
    @SerializedName("tax_amount")
    private double taxAmount;
    @SerializedName("original_total")
    private double originalTotal;
    @SerializedName("discount_amount")
    private double discountAmount;
    @SerializedName("extra_fee")
    private double extraFee;
    /**
     * Stays 0 when extra_months is missing, since Gson leaves a primitive at its default.
     */
    @SerializedName("extra_months")
    private int extraMonths;
    @SerializedName("fee_total")
    private double feeTotal;
    @SerializedName("debit_service_fee")
    private double debitServiceFee;
    /**
     * Null when payment_schedule is absent from the reply.
     */
    @SerializedName("payment_schedule")
    private PaymentSchedule paymentSchedule;
    /**
     * Whole-number amounts, unlike the double fields around them; Gson rejects a fractional value
     * such as 12.5 for a long field with a parse error.
     */
    @SerializedName("insurance_fee")
    private long insuranceFee;
    @SerializedName("admin_fee")
    private long adminFee;
    @Expose
    @SerializedName("estimated_delivery_time")
    private String estimatedDeliveryTime;
    @SerializedName("message")
    private String message;
    /**
     * Stays 0 when customer_address_id is missing, since Gson leaves the primitive at its default.
     */
    @SerializedName("customer_address_id")
    private long customerAddressId;

    public double getGrandTotal() {
        return grandTotal;
    }

    public double getShippingAmount() {
        return shippingAmount;
    }

    public double getSubtotalWithDiscount() {
        return subtotalWithDiscount;
    }

    public String getCouponCode() {
        return couponCode;
    }

    /**
     * Returns the magnitude, so -50000 and 50000 both come back as 50000. Callers that need to
     * know whether the discount was sent negative cannot rely on this getter.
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

    public PaymentSchedule getPaymentSchedule() {
        return paymentSchedule;
    }

    public long getInsuranceFee() {
        return insuranceFee;
    }

    public void setInsuranceFee(long insuranceFee) {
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
}
