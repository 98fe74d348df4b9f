/*
 * Wraps the refreshed customer model that Gson reads from the JSON key customer; getCustomer
 * returns null when that key is absent.
 */
package vn.velvatec.member.models.mobilegateway.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.velvatec.member.models.mobilegateway.MoviUserModel;

public class RefreshUserResponse implements Serializable {
    @SerializedName("customer")
    @Expose
    private MoviUserModel customer;

    public MoviUserModel getCustomer() {
        return customer;
    }
}
