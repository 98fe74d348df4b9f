/*
 * Gson-bound product with an id, a tenor range given as minimum, maximum and step, a service
 * amount, nested booking data and a free-form calculateByTenor value. Every numeric-looking field
 * arrives as a String, so callers must parse it. There are no setters.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VJAProduct implements Serializable {
    @SerializedName("productId")
    @Expose
    private String productId;
    @SerializedName("minTenor")
    @Expose
    private String minTenor;
    @SerializedName("maxTenor")
    @Expose
    private String maxTenor;
    @SerializedName("tenorStep")
    @Expose
    private String tenorStep;
    @SerializedName("serviceAmount")
    @Expose
    private String serviceAmount;
    @SerializedName("bookingData")
    @Expose
    private VJABookingData bookingData;
    /**
     * Declared as Object, so Gson builds whatever the JSON holds here: a map for an object, a list
     * for an array, or a Double, String or Boolean.
     */
    @SerializedName("calculateByTenor")
    @Expose
    private Object calculateByTenor;

    public VJABookingData getBookingData() {
        return bookingData;
    }

    public String getProductId() {
        return productId;
    }

    public String getMinTenor() {
        return minTenor;
    }

    public String getMaxTenor() {
        return maxTenor;
    }

    public String getTenorStep() {
        return tenorStep;
    }

    public String getServiceAmount() {
        return serviceAmount;
    }

    public Object getCalculateByTenor() {
        return calculateByTenor;
    }
}
