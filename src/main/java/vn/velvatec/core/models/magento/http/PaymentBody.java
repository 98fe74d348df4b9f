/*
 * Builds a deposit payment request nested under "depositPaymentRequest". The public constructor
 * converts the transaction date and turns each attachment string into its own object, then hands
 * everything to the inner Body.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.Utils;

public class PaymentBody {

    @Expose
    @SerializedName("depositPaymentRequest")
    private Body body;

    public PaymentBody(Long transactionDate, Double transactionAmount, Double feeAmount,
                       String paymentType, Long icareBank, String note, List<String> attachments) {

        // transaction date is sent in seconds
        body = new Body(transactionDate / 1000L, transactionAmount, feeAmount,
                paymentType, icareBank, note, attachments);
    }

    private class Body {

        @Expose @SerializedName("transactionDate")
        private Long transactionDate;
        @Expose @SerializedName("transactionAmount")
        private Double transactionAmount;
        @Expose @SerializedName("feeAmount")
        private Double feeAmount;
        @Expose @SerializedName("paymentType")
        private String paymentType;
        @Expose @SerializedName("icareBank")
        private Long icareBank;
        @Expose @SerializedName("note")
        private String note;
        /**
         * Serialized as an array of {"attachment":...} objects rather than plain strings.
         */
        @Expose @SerializedName("attachmentReceipt")
        private List<Attachment> attachmentReceipt;

        Body(Long transactionDate, Double transactionAmount, Double feeAmount, String paymentType, Long icareBank, String note, List<String> attachments) {
            this.transactionDate = transactionDate;
            this.transactionAmount = transactionAmount;
            this.feeAmount = feeAmount;
            this.paymentType = paymentType;
            this.icareBank = icareBank;
            this.note = note;
            // Created even when there are no attachments, so the key is sent as an empty array
            // instead of being left out.
            this.attachmentReceipt = new ArrayList<>();
            if (Utils.isNotEmpty(attachments)) {
                // Keeps the order of the input list; each string becomes one Attachment.
                for (String a : attachments) {
                    attachmentReceipt.add(new Attachment(a));
                }
            }
        }
    }

    private class Attachment {

        @Expose @SerializedName("attachment")
        private String attachment;

        Attachment(String attachment) {
            this.attachment = attachment;
        }
    }
}
