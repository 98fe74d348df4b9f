package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Passed between screens as the Serializable extra "UserInformation".
 */
public class UserInformation implements Serializable {
    /**
     * Reads as 0 when the key is missing.
     */
    @Expose
    @SerializedName("count")
    private int count;

    public int getCount() {
        return count;
    }
}
