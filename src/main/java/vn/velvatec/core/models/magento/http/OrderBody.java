/*
 * Holds a customer id, page number and page size under matching camelCase keys; all three are
 * boxed, so each may be null.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderBody {

    @Expose
    @SerializedName("customerId")
    private Long customerId;
    @Expose
    @SerializedName("pageNum")
    private Integer pageNum;
    @Expose
    @SerializedName("pageSize")
    private Integer pageSize;
}
