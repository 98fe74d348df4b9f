/*
 * Holds order totals, fees and a message read from JSON through Gson, exposed only through
 * getters; absent numeric keys read as 0 and absent strings as null.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderSummary {
    /**
     * Amounts are doubles, so sums and differences of them can carry binary rounding error;
     * compare them with a tolerance or round before display.
     */
    @SerializedName("grand_total")
    @Expose
    private double grandTotal;
    @SerializedName("shipping_amount")
    @Expose
    private double shippingAmount;
    @SerializedName("subtotal_with_discount")
    @Expose
    private double subtotalWithDiscount;
    @SerializedName("coupon_code")
    @Expose
    private String couponCode;
    @SerializedName("discount_price")
    @Expose
    private double discountPrice;
    @SerializedName("base_grand_total")
    @Expose
    private double baseGrandTotal;
    @SerializedName("tax_amount")
    @Expose
    private double taxAmount;
    @SerializedName("original_total")
    @Expose
    private double originalTotal;
    @SerializedName("cart_id")
    @Expose
    private long cartId;
    @SerializedName("discount_amount")
    @Expose
    private double discountAmount;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("extra_fee")
    @Expose
    private double extraFee;
    /**
     * extraMonths is an int count kept separate from extraFee; nothing here ties one to the other.
     */
    @SerializedName("extra_months")
    @Expose
    private int extraMonths;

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
     * Returns the magnitude, so a stored -50000.0 and a stored 50000.0 both read as 50000.0 and
     * callers never see the sign; NaN stays NaN. getDiscountAmount below keeps its sign.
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
}
