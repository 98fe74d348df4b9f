/*
 * Flat payload holding an actor and a free-text note; either string passed as null is dropped by
 * Gson's default null handling.
 */
package vn.velvatec.core.models.magento.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CancelOrderBody {
    @Expose @SerializedName("actor")
    private String actor;
    @Expose @SerializedName("note")
    private String note;

    public CancelOrderBody(String actor, String note) {
        this.actor = actor;
        this.note = note;
    }
}
