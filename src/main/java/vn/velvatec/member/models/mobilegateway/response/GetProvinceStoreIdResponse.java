/*
 * Wraps the list of selectable items that Gson reads from the JSON key result; the list is null if
 * the key is absent.
 */
package vn.velvatec.member.models.mobilegateway.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.member.models.onboard.SelectItem;

public class GetProvinceStoreIdResponse implements Serializable {
    @SerializedName("result")
    @Expose
    private List<SelectItem> result;

    public List<SelectItem> getResult() {
        return result;
    }
}
