/*
 * Holds one update request as received from the server, including who made it and its attachments.
 * UpdateInfoRequestBodyModel reads it to build an outgoing body.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import vn.velvatec.core.models.b2b.http.UploadBody;

public class UpdateInfoRequestModel implements Serializable{
    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("state")
    private String state;

    @Expose
    @SerializedName("associateId")
    private long associateId;

    /**
     * Primitive long, so an absent "requesterId" reads as 0 and cannot be told apart from a real
     * 0.
     */
    @Expose
    @SerializedName("requesterId")
    private long requesterId;

    @Expose
    @SerializedName("requesterRole")
    private String requesterRole;

    @Expose
    @SerializedName("requesterUserName")
    private String requesterUserName;

    /**
     * A numeric request kind that defaults to 0 when the key is missing; nothing in this class
     * gives meaning to its values.
     */
    @Expose
    @SerializedName("type")
    private int type;

    @Expose
    @SerializedName("createdAt")
    private Date createdAt;

    /**
     * The "updatedAt" key maps onto the field named updateAt.
     */
    @Expose
    @SerializedName("updatedAt")
    private Date updateAt;

    /**
     * Starts as an empty list, so when the key is missing, getAttachments returns an empty list,
     * not null.
     */
    @Expose
    @SerializedName("attachments")
    private List<UploadBody> attachments = new ArrayList<>();

    /**
     * Parsed straight into UploadTicketValue entries and handed on unchanged to the body model.
     */
    @Expose
    @SerializedName("extraData")
    private List<UploadTicketValue> extraValueData;

    public List<UploadBody> getAttachments() {
        return attachments;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getState() {
        return state;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public List<UploadTicketValue> getExtraValueData() {
        return extraValueData;
    }

    public long getAssociateId() {
        return associateId;
    }

    public long getRequesterId() {
        return requesterId;
    }

    public String getRequesterRole() {
        return requesterRole;
    }

    public String getRequesterUserName() {
        return requesterUserName;
    }

    public int getType() {
        return type;
    }
}
