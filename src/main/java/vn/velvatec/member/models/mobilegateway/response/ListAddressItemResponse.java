/*
 * Wraps the address items that Gson reads from the JSON key list; getList returns null when the
 * key is missing.
 */
package vn.velvatec.member.models.mobilegateway.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.member.models.mobilegateway.AddressItem;

public class ListAddressItemResponse implements Serializable {
    @SerializedName("list")
    @Expose
    private List<AddressItem> list;

    public List<AddressItem> getList() {
        return list;
    }
}
