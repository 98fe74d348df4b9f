/*
 * Lists each loan form state with a display label and turns raw status strings into constants
 * through parse. Each constant's @SerializedName equals its own name, so Gson and valueOf agree on
 * the same text. unknown has no serialized name and is the fallback parse returns for anything it
 * cannot match.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public enum LoanFormStatus {
    @Expose
    @SerializedName("pending")
    pending("Pending"),

    @Expose
    @SerializedName("in_progress")
    in_progress("In progress"),

    @Expose
    @SerializedName("returned_to_requestor")
    returned_to_requestor("Returned to requestor"),

    @Expose
    @SerializedName("icare_approved")
    icare_approved("iCare approved"),

    @Expose
    @SerializedName("icare_rejected")
    icare_rejected("iCare rejected"),

    @Expose
    @SerializedName("bank_returned")
    bank_returned("Bank returned"),

    @Expose
    @SerializedName("bank_waiting_more_information")
    bank_waiting_more_information("Bank waiting more information"),

    @Expose
    @SerializedName("bank_waiting_for_approval")
    bank_waiting_for_approval("Bank waiting for approval"),

    @Expose
    @SerializedName("bank_rejected")
    bank_rejected("Bank rejected"),

    @Expose
    @SerializedName("bank_approved")
    bank_approved("Bank approved"),

    @Expose
    @SerializedName("bank_disbursed")
    bank_disbursed("Bank disbursed"),

    @Expose
    @SerializedName("closed")
    closed("Closed"),

    @Expose
    @SerializedName("awaiting_more_info")
    awaiting_more_info("Awaiting more info"),

    @Expose
    @SerializedName("submitted_to_bank")
    submitted_to_bank("Submitted to bank"),

    @Expose
    @SerializedName("submit_to_bank_failed")
    submit_to_bank_failed("Submitted to bank failed"),

    @Expose
    @SerializedName("submit_kyc_to_bank_failed")
    submit_kyc_to_bank_failed("Submitted KYC to bank failed"),

    @Expose
    @SerializedName("submitted_kyc_to_bank")
    submitted_kyc_to_bank("Submitted KYC to bank"),

    /**
     * Returned by parse's catch for unmatched or null input, or by valueOf for the literal text
     * unknown.
     */
    unknown("Unknown");

    private String name;

    LoanFormStatus( String name) {
        this.name = name;
    }

    /**
     * Returns the display label, which differs from Enum.name(): icare_approved.name() is
     * "icare_approved" while getName() is "iCare approved".
     */
    public String getName() {
        return name;
    }

    public static LoanFormStatus parse(String status) {
        // valueOf throws IllegalArgumentException for text with no matching constant and
        // NullPointerException for null; catching Exception turns both into unknown instead of
        // failing the caller.
        try{
            return  valueOf(status);
        } catch (Exception ex) {
            return unknown;
        }
    }
}
