/*
 * Gives the social id, telephone and date of birth used to validate a password reset, written
 * under the keys social_id, telephone and dob. Because dob is a string, its format is whatever the
 * caller passes.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CustomerResetPassValidateRequest implements Serializable {

    @Expose
    @SerializedName("social_id")
    private String socialId;

    @Expose
    @SerializedName("telephone")
    private String telephone;

    @Expose
    @SerializedName("dob")
    private String dob;

    public CustomerResetPassValidateRequest(String socialId, String telephone, String dob) {
        this.socialId = socialId;
        this.telephone = telephone;
        this.dob = dob;
    }
}
