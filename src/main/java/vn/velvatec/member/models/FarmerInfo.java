/*
 * Read-only holder filled by Gson from the farmer_user_id, farmer_oa_id and farmer_oa_name keys;
 * with no setters or constructor its values come from deserialization, and absent keys leave 0 or
 * null.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FarmerInfo implements Serializable {
    @SerializedName("farmer_user_id")
    @Expose
    private long farmerUserId;

    @SerializedName("farmer_oa_id")
    @Expose
    private String farmerOAId;

    @SerializedName("farmer_oa_name")
    @Expose
    private String farmerOAName;

    public long getFarmerUserId() {
        return farmerUserId;
    }

    public String getFarmerOAId() {
        return farmerOAId;
    }

    public String getFarmerOAName() {
        return farmerOAName;
    }
}
