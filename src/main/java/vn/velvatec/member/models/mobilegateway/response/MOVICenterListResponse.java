/*
 * Wraps the center information entries that Gson reads from the JSON key list; getList returns
 * null when the key is absent.
 */
package vn.velvatec.member.models.mobilegateway.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.member.models.mobilegateway.MOVICenterInformation;

public class MOVICenterListResponse implements Serializable {
    @SerializedName("list")
    @Expose
    private List<MOVICenterInformation> list;

    public List<MOVICenterInformation> getList() {
        return list;
    }
}
