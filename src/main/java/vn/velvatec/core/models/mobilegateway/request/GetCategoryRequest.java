/*
 * Asks for categories at a given level, optionally under a root category and for a store. The four
 * constructors set different subsets of the fields.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetCategoryRequest implements Serializable {
    /**
     * This is a primitive long, so constructors that skip it leave 0, and Gson still writes
     * "rootCategoryId":0 rather than omitting it.
     */
    @Expose
    @SerializedName("rootCategoryId")
    private long rootCategoryId;

    @Expose
    @SerializedName("level")
    private long level;

    @Expose
    @SerializedName("storeId")
    private String storeId;

    /**
     * Level comes first and the root id second, the reverse of the field order, so swapping the
     * two arguments compiles but sends the wrong values.
     */
    public GetCategoryRequest(long level, long rootCategoryId) {
        this.rootCategoryId = rootCategoryId;
        this.level = level;
    }

    public GetCategoryRequest(long level, long rootCategoryId, String storeId) {
        this.rootCategoryId = rootCategoryId;
        this.level = level;
        this.storeId = storeId;
    }

    public GetCategoryRequest(long level) {
        this.level = level;
    }

    public GetCategoryRequest(long level, String storeId) {
        this.level = level;
        this.storeId = storeId;
    }
}
