/*
 * Builds a top-up request serialized under a "request" key, holding the amount, the subscriber
 * number and type, and savings data. The two constructors differ only in whether a cart id is set,
 * and both always send notes as an empty string.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TopupBody {

    @Expose
    @SerializedName("request")
    private TopupBody.Body body = new TopupBody.Body();

    public TopupBody(double amount, String subscriber, String subscriberType, double savingAmount, long cartId) {
        body.amount = amount;
        body.subscriberNumber = subscriber;
        body.subscriberType = subscriberType;
        body.notes = "";
        // The flag follows the amount: any positive savingAmount gives 1, and zero or a negative
        // value gives 0. So 25000 yields 1 and 0 yields 0.
        body.savingAccountId = savingAmount > 0 ? 1 : 0;
        body.savingAmount = savingAmount;
        body.cartId = cartId;
    }

    /**
     * cartId stays null here, so with Gson's default settings the "cartId" key is left out of the
     * request.
     */
    public TopupBody(double amount, String subscriber, String subscriberType, double savingAmount) {
        body.amount = amount;
        body.subscriberNumber = subscriber;
        body.subscriberType = subscriberType;
        body.notes = "";
        body.savingAccountId = savingAmount > 0 ? 1 : 0;
        body.savingAmount = savingAmount;
    }

    private class Body {
        @Expose
        @SerializedName("amount")
        private Double amount;
        @Expose
        @SerializedName("subscriber_number")
        private String subscriberNumber;
        @Expose
        @SerializedName("subscriber_type")
        private String subscriberType;
        @Expose
        @SerializedName("notes")
        private String notes;
        @Expose
        @SerializedName("saving_account_id")
        private Integer savingAccountId;
        @Expose
        @SerializedName("saving_amount")
        private Double savingAmount;
        @Expose
        @SerializedName("cartId")
        private Long cartId;
    }
}
