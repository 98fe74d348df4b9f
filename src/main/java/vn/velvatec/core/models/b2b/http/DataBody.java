/*
 * Generic wrapper that places any payload under the single JSON key "data".
 */
package vn.velvatec.core.models.b2b.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DataBody<T> {
    @Expose
    @SerializedName("data")
    private T data;

    public DataBody(T data) {
        this.data = data;
    }
}
