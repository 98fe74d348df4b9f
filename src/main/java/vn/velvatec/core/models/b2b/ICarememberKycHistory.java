/*
 * Holds one KYC step-history entry mapped by Gson from camelCase keys: the owning member id, the
 * step name, its status, and created and updated times parsed straight into Date fields. The
 * getters return the stored values unchanged, so a key missing from the JSON shows up as null.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class ICarememberKycHistory implements Serializable {
    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("icareMemberId")
    private Long icareMemberId;

    @Expose
    @SerializedName("step")
    private String step;

    @Expose
    @SerializedName("status")
    private String status;

    /**
     * The field is named updateAt while the JSON key is updatedAt; getUpdateAt returns it.
     */
    @Expose
    @SerializedName("updatedAt")
    private Date updateAt;

    @Expose
    @SerializedName("createdAt")
    private Date createAt;

    public Long getId() {
        return id;
    }

    public Long getIcareMemberId() {
        return icareMemberId;
    }

    public String getStep() {
        return step;
    }

    public String getStatus() {
        return status;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public Date getUpdateAt() {
        return updateAt;
    }
}
