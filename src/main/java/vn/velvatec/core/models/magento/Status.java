/*
 * Lists order states as enum constants. Each is mapped by @SerializedName to the lowercase key
 * Gson reads and is paired with a display label that getName returns. parse converts a string by
 * constant name and falls back to unknown when nothing matches.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public enum Status {

    @Expose
    @SerializedName("canceled")
    canceled("Canceled"),

    @Expose
    @SerializedName("closed")
    closed("Closed"),

    @Expose
    @SerializedName("complete")
    complete("Complete"),

    @Expose
    @SerializedName("confirmed")
    confirmed("Confirmed"),

    @Expose
    @SerializedName("delivered")
    delivered("Delivered"),

    @Expose
    @SerializedName("fraud")
    fraud("Suspected Fraud"),

    @Expose
    @SerializedName("holded")
    holded("Holded"),

    @Expose
    @SerializedName("invoiced")
    invoiced("invoiced"),

    @Expose
    @SerializedName("new")
    New("New"),

    @Expose
    @SerializedName("packed")
    packed("packed"),

    @Expose
    @SerializedName("payment_disbursed")
    payment_disbursed("Payment Disbursed"),

    @Expose
    @SerializedName("payment_review")
    payment_review("Payment Review"),

    @Expose
    @SerializedName("paypal_canceled_reversal")
    paypal_canceled_reversal("PayPal canceled Reversal"),

    @Expose
    @SerializedName("paypal_reversed")
    paypal_reversed("PayPal Reversed"),

    @Expose
    @SerializedName("pending")
    pending("pending"),

    @Expose
    @SerializedName("pending_payment")
    pending_payment("pending Payment"),

    @Expose
    @SerializedName("pending_paypal")
    pending_paypal("pending PayPal"),

    @Expose
    @SerializedName("processing")
    processing("processing"),

    @Expose
    @SerializedName("ready_payment")
    ready_payment("Ready For Payment"),

    @Expose
    @SerializedName("shipped")
    shipped("shipped"),

    @Expose
    @SerializedName("delivery_failed")
    delivery_failed("delivery_failed"),

    @Expose
    @SerializedName("returned")
    returned("returned"),

    @Expose
    @SerializedName("ready_to_ship")
    ready_to_ship("Ready to ship"),

    unknown("Unknown");

    /**
     * Display label passed to each constant; getName returns it unchanged.
     */
    private String name;

    Status(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Matches against constant names through valueOf, which is case-sensitive: "pending" returns
     * pending and "New" returns New. A null argument makes valueOf throw. That case and an
     * unmatched name both land in the catch and return unknown.
     */
    public static Status parse(String status) {
        try {
            return Status.valueOf(status);
        } catch (Exception ex) {
            return unknown;
        }
    }
}
