/*
 * Holds one KYC workflow step for a member, mapped by Gson from camelCase keys, with created and
 * updated Date fields. Two getter pairs expose those dates: one gives the Date itself, the other
 * gives only the date portion of the formatted text.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import vn.velvatec.core.Utils;

public class ICarememberKycInformation implements Serializable {

    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("updatedAt")
    private Date updateAt;

    @Expose
    @SerializedName("createdAt")
    private Date createAt;

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("step")
    private String step;

    @Expose
    @SerializedName("icareMemberId")
    private Long icareMemberId;

    /**
     * Formats the timestamp with Utils.formatDateTime and keeps the text before the first
     * whitespace character; createAt must be non-null or getTime() throws.
     */
    public String getCreateAt() {
        return Utils.formatDateTime(createAt.getTime()).split("\\s")[0];
    }

    /**
     * Same trimming as getCreateAt, applied to updateAt, which must also be non-null.
     */
    public String getUpdateAt() {
        return Utils.formatDateTime(updateAt.getTime()).split("\\s")[0];
    }

    public String getStatus() {
        return status;
    }

    public String getStep() {
        return step;
    }

    public Long getId() {
        return id;
    }

    public Date getCreateAtDate() {
        return createAt;
    }

    public Date getUpdateAtDate() {
        return updateAt;
    }
}
