/*
 * Gson model for a pending count and a has_records flag; the flag is read as sent, not derived
 * from pending.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PendingOrderCount {
    @SerializedName("has_records")
    @Expose
    private boolean hasRecords;
    @SerializedName("pending")
    @Expose
    private int pending;

    public boolean isHasRecords() {
        return hasRecords;
    }

    public int getPending() {
        return pending;
    }
}
