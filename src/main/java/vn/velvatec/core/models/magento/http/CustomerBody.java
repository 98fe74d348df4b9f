/*
 * Sends a telephone number with website and store ids under snake_case keys; the ids are boxed
 * Long, so passing null drops that key from the JSON.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerBody {

    @Expose
    @SerializedName("telephone")
    private String telephone;
    @Expose
    @SerializedName("website_id")
    private Long websiteId;
    @Expose
    @SerializedName("store_id")
    private Long storeId;

    public CustomerBody(String telephone, Long websiteId, Long storeId) {
        this.telephone = telephone;
        this.websiteId = websiteId;
        this.storeId = storeId;
    }
}
