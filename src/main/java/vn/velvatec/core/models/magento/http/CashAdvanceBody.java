/*
 * Builds the cash advance request, nesting every value under a "cashAdvanceRequest" object. Both
 * public constructors feed the same inner Body constructor: the shorter one fixes cartId to null,
 * and the longer one lets the caller supply it. The user, customer, coupon, SKU and bank details
 * are taken as given. No constructor sets the two saving fields, so they always keep their initial
 * value.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CashAdvanceBody {

    @Expose
    @SerializedName("cashAdvanceRequest")
    private Body body;

    /**
     * This form has no cart id and passes null, so the "cartId" key is left out of the JSON.
     */
    public CashAdvanceBody(long userId, long customerId, String couponCode, String cashAdvanceSku,
                           String bankName, String bankAccount, String bankAccountName, String bankBranchName) {
        body = new Body(userId, customerId, couponCode, cashAdvanceSku, bankName, bankAccount, bankAccountName, bankBranchName, null);
    }

    public CashAdvanceBody(long userId, long customerId, String couponCode, String cashAdvanceSku,
                           String bankName, String bankAccount, String bankAccountName, String bankBranchName, Long cartId) {
        body = new Body(userId, customerId, couponCode, cashAdvanceSku, bankName, bankAccount, bankAccountName, bankBranchName, cartId);
    }

    private class Body {
        /**
         * Initialized to 0.0 and never reassigned, so this key is always sent as 0.0.
         */
        @Expose @SerializedName("savingAmount")
        private Double savingAmount = (double) 0;
        /**
         * Copies savingAmount at construction. This works only because field initializers run top
         * to bottom; moving this line above savingAmount would leave it null.
         */
        @Expose @SerializedName("savingAccount")
        private Double savingAccount = savingAmount;
        @Expose @SerializedName("userId")
        private long userId;
        @Expose @SerializedName("customerId")
        private long customerId;
        @Expose @SerializedName("couponCode")
        private String couponCode;
        @Expose @SerializedName("cashAdvanceSku")
        private String cashAdvanceSku;
        @Expose @SerializedName("bankName")
        private String bankName;
        @Expose @SerializedName("bankAccount")
        private String bankAccount;
        @Expose @SerializedName("bankAccountName")
        private String bankAccountName;
        @Expose @SerializedName("bankBranchName")
        private String bankBranchName;
        /**
         * Boxed so that it can be null, while userId and customerId are primitives and are
         * therefore always sent, 0 included.
         */
        @Expose @SerializedName("cartId")
        private Long cartId;

        public Body(long userId, long customerId, String couponCode, String cashAdvanceSku,
                    String bankName, String bankAccount, String bankAccountName, String bankBranchName, Long cartId) {
            this.userId = userId;
            this.customerId = customerId;
            this.couponCode = couponCode;
            this.cashAdvanceSku = cashAdvanceSku;
            this.bankName = bankName;
            this.bankAccount = bankAccount;
            this.bankAccountName = bankAccountName;
            this.bankBranchName = bankBranchName;
            this.cartId = cartId;
        }
    }
}
