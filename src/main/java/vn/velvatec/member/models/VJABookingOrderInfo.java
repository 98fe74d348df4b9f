/*
 * Gson-mapped order totals for a booking: fees, totals, discounts, extra months, shipping,
 * insurance and the cart and address ids, all kept as Strings with getters only. Nothing here
 * parses numbers or relates one total to another, so any arithmetic or formatting belongs to the
 * caller.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VJABookingOrderInfo implements Serializable {

    @SerializedName("admin_fee")
    private String adminFee;
    @SerializedName("base_grand_total")
    private String baseGrandTotal;
    @SerializedName("extra_fee")
    private String extraFee;
    @SerializedName("grand_total")
    private String grandTotal;
    @SerializedName("cart_id")
    private String cartId;
    @SerializedName("coupon_code")
    private String couponCode;
    @SerializedName("subtotal_with_discount")
    private String subtotalWithDiscount;
    @SerializedName("original_total")
    private String originalTotal;
    @SerializedName("discount_amount")
    private String discountAmount;
    @SerializedName("discount_price")
    private String discountPrice;
    /**
     * Held as text even though it counts months; a caller needing a number must parse it and
     * handle null when the key is absent.
     */
    @SerializedName("extra_months")
    private String extraMonths;
    @SerializedName("shipping_amount")
    private String shippingAmount;
    @SerializedName("debit_service_fee")
    private String debitServiceFee;
    @SerializedName("insurance_fee")
    private String insuranceFee;
    @SerializedName("order_fee")
    private String orderFee;
    /**
     * The percent stays as the raw JSON text, with no scaling applied here.
     */
    @SerializedName("order_fee_percent")
    private String orderFeePercent;
    @SerializedName("insurance_fund")
    private String insuranceFund;
    /**
     * Kept as a String, unlike the long ids in UserModel.
     */
    @SerializedName("customer_address_id")
    private String customerAddressId;

    public String getCustomerAddressId() {
        return customerAddressId;
    }

    public String getInsuranceFund() {
        return insuranceFund;
    }

    public String getOrderFeePercent() {
        return orderFeePercent;
    }

    public String getExtraFee() {
        return extraFee;
    }

    public String getAdminFee() {
        return adminFee;
    }

    public String getGrandTotal() {
        return grandTotal;
    }

    public String getSubtotalWithDiscount() {
        return subtotalWithDiscount;
    }

    public String getBaseGrandTotal() {
        return baseGrandTotal;
    }

    public String getOriginalTotal() {
        return originalTotal;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public String getExtraMonths() {
        return extraMonths;
    }

    public String getShippingAmount() {
        return shippingAmount;
    }

    public String getDebitServiceFee() {
        return debitServiceFee;
    }

    public String getInsuranceFee() {
        return insuranceFee;
    }

    public String getOrderFee() {
        return orderFee;
    }

    public String getCartId() {
        return cartId;
    }

    public String getCouponCode() {
        return couponCode;
    }
}
