/*
 * Builds a paged deposit search wrapped in "depositSearchRequest". The four-argument constructor
 * sets the page and an optional date window. The one-argument form asks for page 1 with both dates
 * null, so neither date key is sent.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DepositBody {

    @Expose
    @SerializedName("depositSearchRequest")
    private Body body;

    public DepositBody(long userId, int pageNum, Long transactionDateFrom, Long transactionDateTo) {
        this.body = new Body(userId, pageNum, transactionDateFrom, transactionDateTo);
    }

    public DepositBody(long userId) {
        this.body = new Body(userId, 1, null, null);
    }

    private class Body {
        @Expose @SerializedName("pageSize")
        private int pageSize = 20;
        @Expose @SerializedName("user_id")
        private long userId;
        @Expose @SerializedName("pageNum")
        private int pageNum;
        /**
         * Boxed Long, so an open-ended range is expressed by passing null for either bound.
         */
        @Expose @SerializedName("transactionDateFrom")
        private Long transactionDateFrom;
        @Expose @SerializedName("transactionDateTo")
        private Long transactionDateTo;

        public Body(long userId, int pageNum, Long transactionDateFrom, Long transactionDateTo) {
            this.userId = userId;
            this.pageNum = pageNum;
            this.transactionDateFrom = transactionDateFrom;
            this.transactionDateTo = transactionDateTo;
        }
    }
}
