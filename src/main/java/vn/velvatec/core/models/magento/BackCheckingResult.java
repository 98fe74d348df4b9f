/*
 * Serializable holder for the single dauXacNhan string, set in the constructor and replaceable
 * later through the setter; the field carries no @Expose.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BackCheckingResult implements Serializable {
    @SerializedName("dauXacNhan")
    private String dauXacNhan;

    public BackCheckingResult(String dauXacNhan) {
        this.dauXacNhan = dauXacNhan;
    }

    public String getDauXacNhan() {
        return dauXacNhan;
    }

    public void setDauXacNhan(String dauXacNhan) {
        this.dauXacNhan = dauXacNhan;
    }
}
