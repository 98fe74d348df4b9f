/*
 * Nests user id, customer id, city and an optional address id under a "fakeOrderRequest" object;
 * the two ids are primitives and are always sent.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FakeOrderBody {

    @Expose
    @SerializedName("fakeOrderRequest")
    private Body body;

    public FakeOrderBody(long userId, long customerId, String city, Long addressICareId) {
        body = new Body(userId, customerId, city, addressICareId);
    }


    private class Body {
        @Expose @SerializedName("userId")
        private long userId;
        @Expose @SerializedName("customerId")
        private long customerId;
        @Expose @SerializedName("city")
        private String city;
        /**
         * The Java name uses ICare, but the JSON key is "addressIcareId"; because it is a Long, a
         * null address id drops the key.
         */
        @Expose @SerializedName("addressIcareId")
        private Long addressICareId;

        public Body(long userId, long customerId, String city, Long addressICareId) {
            this.userId = userId;
            this.customerId = customerId;
            this.city = city;
            this.addressICareId = addressICareId;
        }
    }
}
