/*
 * Lists order states as Gson-mapped constants and turns each one into a label for display. Labels
 * for the main states come from string resources on each getName call, and several states share
 * one label. The remaining states fall back to the English text passed to the constructor. parse
 * maps a raw string to a constant and never throws.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.SerializedName;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public enum Status {
    @SerializedName("canceled")
    canceled("Canceled"),
    @SerializedName("closed")
    closed("Closed"),
    @SerializedName("complete")
    complete("Complete"),
    @SerializedName("confirmed")
    confirmed("Confirmed"),
    @SerializedName("delivered")
    delivered("Delivered"),
    @SerializedName("fraud")
    fraud("Suspected Fraud"),
    @SerializedName("holded")
    holded("Holded"),
    @SerializedName("invoiced")
    invoiced("invoiced"),
    @SerializedName("new")
    New("New"),
    @SerializedName("packed")
    packed("packed"),
    @SerializedName("payment_disbursed")
    payment_disbursed("Payment Disbursed"),
    @SerializedName("payment_review")
    payment_review("Payment Review"),
    @SerializedName("paypal_canceled_reversal")
    paypal_canceled_reversal("PayPal canceled Reversal"),
    @SerializedName("paypal_reversed")
    paypal_reversed("PayPal Reversed"),
    @SerializedName("pending")
    pending("pending"),
    @SerializedName("pending_payment")
    pending_payment("pending Payment"),
    @SerializedName("pending_paypal")
    pending_paypal("pending PayPal"),
    @SerializedName("processing")
    processing("processing"),
    @SerializedName("ready_payment")
    ready_payment("Ready For Payment"),
    @SerializedName("shipped")
    shipped("shipped"),
    @SerializedName("delivery_failed")
    delivery_failed("delivery_failed"),
    @SerializedName("returned")
    returned("returned"),
    @SerializedName("ready_to_ship")
    ready_to_ship("Ready to ship"),
    /**
     * This label is read from resources only once, when the enum class first loads, so
     * MOVIMemberApp.getInstance() runs at that moment and the text keeps the language active then.
     */
    unknown(MOVIMemberApp.getInstance().getString(R.string.status_unknown));

    private String name;

    Status(String status) {
        name = status;
    }

    public String getName() {
        // Resource text is fetched anew on each call; for example, invoiced, packed, processing
        // and confirmed all show status_fulfilling, and pending and New both show
        // status_in_process.
        switch (this) {
            case canceled:
                return MOVIMemberApp.getInstance().getString(R.string.status_canceled);
            case invoiced:
            case packed:
            case processing:
            case confirmed:
                return MOVIMemberApp.getInstance().getString(R.string.status_fulfilling);
            case delivered:
                return MOVIMemberApp.getInstance().getString(R.string.status_delivered);
            case shipped:
                return MOVIMemberApp.getInstance().getString(R.string.status_shipped);
            case delivery_failed:
                return MOVIMemberApp.getInstance().getString(R.string.status_delivery_failed);
            case returned:
                return MOVIMemberApp.getInstance().getString(R.string.status_returned);
            case pending:
            case New:
                return MOVIMemberApp.getInstance().getString(R.string.status_in_process);
            case ready_to_ship:
                return MOVIMemberApp.getInstance().getString(R.string.status_ready_to_ship);
            // Every other constant, such as closed, holded or pending_payment, returns its
            // constructor text unchanged.
            default:
                return name;
        }
    }

    /**
     * valueOf matches the Java constant names exactly and case-sensitively, not the serialized
     * names: canceled maps to canceled, but new, null or any unlisted text throws inside the try
     * and maps to unknown.
     */
    public static Status parse(String status) {
        try {
            return Status.valueOf(status);
        } catch (Exception e) {
            return Status.unknown;
        }
    }
}
