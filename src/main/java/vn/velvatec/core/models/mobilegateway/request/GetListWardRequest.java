/*
 * Asks for the wards of one district, identified by a string district id sent under "districtId".
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetListWardRequest implements Serializable {

    @Expose
    @SerializedName("districtId")
    private String districtId;

    public GetListWardRequest(String districtId) {
        this.districtId = districtId;
    }
}
