package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * State of an iCare member at one funding bank.
 */
public class ICareMemberIdentifiers implements Serializable {
    /**
     * Compared with a funding source code, ignoring case.
     */
    @Expose
    @SerializedName("bank")
    private String bank;

    @Expose
    @SerializedName("state")
    private String state;

    @Expose
    @SerializedName("modifiedAt")
    private Date modifiedAt;

    public String getBank() {
        return bank;
    }

    public String getState() {
        return state;
    }

    public Date getModifiedAt() {
        return modifiedAt;
    }
}
