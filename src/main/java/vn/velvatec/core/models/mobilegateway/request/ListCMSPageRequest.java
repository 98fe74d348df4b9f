/*
 * Lists the CMS pages of one category, sent as an int under "categoryId". A value of 0 is sent as
 * a value, not omitted.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ListCMSPageRequest implements Serializable {

    @Expose
    @SerializedName("categoryId")
    private int categoryId;

    public ListCMSPageRequest(int categoryId) {
        this.categoryId = categoryId;
    }
}
