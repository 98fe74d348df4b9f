/*
 * Order status values. Each constant carries the lowercase JSON string that Gson reads and writes
 * through its SerializedName, plus a display label stored in name. unknown has no SerializedName
 * and is the fallback for parse.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.SerializedName;

public enum Status {

    @SerializedName("canceled") canceled("Canceled"),
    @SerializedName("closed") closed("Closed"),
    @SerializedName("complete") complete("Complete"),
    @SerializedName("confirmed") confirmed("Confirmed"),
    @SerializedName("delivered") delivered("Delivered"),
    @SerializedName("fraud") fraud("Suspected Fraud"),
    @SerializedName("holded") holded("Holded"),
    @SerializedName("invoiced") invoiced("invoiced"),
    /**
     * The constant is named New because new is a Java keyword, but its JSON string is still "new".
     */
    @SerializedName("new") New("New"),
    @SerializedName("packed") packed("packed"),
    @SerializedName("payment_disbursed") payment_disbursed("Payment Disbursed"),
    @SerializedName("payment_review") payment_review("Payment Review"),
    @SerializedName("paypal_canceled_reversal") paypal_canceled_reversal("PayPal canceled Reversal"),
    @SerializedName("paypal_reversed") paypal_reversed("PayPal Reversed"),
    @SerializedName("pending") pending("pending"),
    @SerializedName("pending_payment") pending_payment("pending Payment"),
    @SerializedName("pending_paypal") pending_paypal("pending PayPal"),
    @SerializedName("processing") processing("processing"),
    @SerializedName("ready_payment") ready_payment("Ready For Payment"),
    @SerializedName("shipped") shipped("shipped"),
    @SerializedName("delivery_failed") delivery_failed("delivery_failed"),
    @SerializedName("returned") returned("returned"),
    @SerializedName("ready_to_ship") ready_to_ship("Ready to ship"),

    /**
     * With no SerializedName, Gson uses the constant name "unknown" for this value.
     */
    unknown("Unknown");

    private String name;

    Status(String name) {
        this.name = name;
    }

    /**
     * Matches the Java constant name exactly, not the SerializedName string or the label.
     * parse("shipped") gives shipped, while parse("new") and parse("Shipped") give unknown. null
     * also gives unknown, because valueOf throws for it.
     */
    public static Status parse(String value) {
        Status result = unknown;
        try {
            result = Status.valueOf(value);
        } catch (Exception e) {
            // unrecognised or null value falls back to unknown
        }
        return result;
    }

}
