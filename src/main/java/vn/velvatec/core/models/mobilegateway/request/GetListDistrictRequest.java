/*
 * Asks for the districts of one city, identified by a string city id sent under "cityId".
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetListDistrictRequest implements Serializable {

    @Expose
    @SerializedName("cityId")
    private String cityId;

    public GetListDistrictRequest(String cityId) {
        this.cityId = cityId;
    }
}
