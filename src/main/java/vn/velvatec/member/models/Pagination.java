/*
 * Paging state from a list reply (total item count, page size and current page number), read-only
 * and mapped from camelCase keys.
 */
package vn.velvatec.member.models;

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
