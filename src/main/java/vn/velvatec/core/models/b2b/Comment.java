/*
 * Holds a comment on a loan application form, and optionally on an information form, that Gson
 * reads and writes as JSON. The requestor fields accept both camelCase and snake_case keys when
 * read. The two constructors build outgoing comments from message, requestor and form ids.
 * Server-side fields such as id, createdAt, the member id and the user id are only read back and
 * have no setters.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Comment {
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("id")
    @Expose
    private Long id;
    /**
     * Gson turns the JSON value into a Date using whatever date format its builder is set to.
     */
    @SerializedName("created_at")
    @Expose
    private Date createdAt;
    /**
     * Reading accepts "requestorId" or "requestor_id"; writing always uses "requestorId". The next
     * two fields follow the same rule.
     */
    @SerializedName(value = "requestorId", alternate = "requestor_id")
    @Expose
    private Long requestorId;
    @SerializedName(value = "requestorUserName", alternate = "requestor_user_name")
    @Expose
    private String requestorUserName;
    @SerializedName(value = "requestorRole", alternate = "requestor_role")
    @Expose
    private String requestorRole;
    @SerializedName("loanApplicationFormId")
    @Expose
    private Long loanApplicationFormId;

    @SerializedName("i_care_member_id")
    @Expose
    private Long iCareMemberId;

    @SerializedName("icareInformationFormId")
    @Expose
    private Long icareInformationFormId;

    @SerializedName("b2b_user_id")
    @Expose
    private Long b2bUserId;

    @SerializedName("b2b_user_name")
    @Expose
    private String b2bUserName;

    public Comment() {
    }

    /**
     * Leaves id, createdAt and icareInformationFormId null, so they are written out as absent
     * unless Gson is set to serialize nulls.
     */
    public Comment(String message, Long requestorId, String requestorUserName, String role, Long loanApplicationFormId) {
        this.message = message;
        this.requestorId = requestorId;
        this.requestorUserName = requestorUserName;
        this.requestorRole = role;
        this.loanApplicationFormId = loanApplicationFormId;
    }

    /**
     * Same as the previous constructor, but it also links the comment to an information form.
     */
    public Comment(String message, Long requestorId, String requestorUserName, String role, Long loanApplicationFormId, Long icareInformationFormId) {
        this.message = message;
        this.requestorId = requestorId;
        this.requestorUserName = requestorUserName;
        this.requestorRole = role;
        this.icareInformationFormId = icareInformationFormId;
        this.loanApplicationFormId = loanApplicationFormId;
    }

    public Long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public Long getICareMemberId() {
        return iCareMemberId;
    }

    public Long getRequestorId() {
        return requestorId;
    }

    public String getRequestorUserName() {
        return requestorUserName;
    }

    public String getRequestorRole() {
        return requestorRole;
    }

    /**
     * A null timestamp returns a new Date for now on each call, so repeated calls differ. A
     * non-null value returns the stored mutable Date itself, and changes made to it also change
     * this comment.
     */
    public Date getCreatedAt() {
        if (createdAt == null) {
            return new Date();
        }
        return createdAt;
    }

    public Long getB2bUserId() {
        return b2bUserId;
    }

    public String getB2bUserName() {
        return b2bUserName;
    }
}
