/*
 * Carries paging data that Gson reads from the keys totalItem, limitSize and currentPage. There
 * are only getters, so the values come from deserialization and stay 0 when a key is absent.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Pagination implements Serializable {

    @SerializedName("totalItem")
    private long totalItem;

    @SerializedName("limitSize")
    private long limitSize;

    @SerializedName("currentPage")
    private long currentPage;

    public long getTotalItem() {
        return totalItem;
    }

    public long getLimitSize() {
        return limitSize;
    }

    public long getCurrentPage() {
        return currentPage;
    }
}
