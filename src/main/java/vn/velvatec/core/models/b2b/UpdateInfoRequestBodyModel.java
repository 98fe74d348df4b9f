/*
 * Builds the request body for an update from a parsed UpdateInfoRequestModel, copying its core
 * fields and turning its attachment objects into a list of their ids. Gson writes the exposed
 * fields; images keeps the full attachment objects on the Java side only.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.http.UploadBody;

public class UpdateInfoRequestBodyModel implements Serializable {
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

    @Expose
    @SerializedName("createdAt")
    private Date createdAt;

    /**
     * The Java field is named updateAt but is read and written under the "updatedAt" key.
     */
    @Expose
    @SerializedName("updatedAt")
    private Date updateAt;

    @Expose
    @SerializedName("extraData")
    private List<UploadTicketValue> extraValueData;

    /**
     * Starts as an empty list so the copying constructor can append ids without creating it; with
     * the no-arg constructor it stays empty.
     */
    @Expose
    @SerializedName("attachments")
    private List<Long> attachments = new ArrayList<>();

    private List<UploadBody> images = new ArrayList<>();

    public UpdateInfoRequestBodyModel() {
        super();
    }

    /**
     * Does not carry over requesterId, requesterRole, requesterUserName or type, so those are
     * absent from the body.
     */
    public UpdateInfoRequestBodyModel(UpdateInfoRequestModel dataBody) {
        this.id = dataBody.getId();
        this.associateId = dataBody.getAssociateId();
        this.name = dataBody.getName();
        this.description = dataBody.getDescription();
        this.state = dataBody.getState();
        this.createdAt = dataBody.getCreatedAt();
        this.updateAt = dataBody.getUpdateAt();
        this.extraValueData = dataBody.getExtraValueData();
        if (Utils.isNotEmpty(dataBody.getAttachments())) {
            // Assigns the source's own list rather than a copy, so a later change to either
            // object's attachments shows in both.
            this.images = dataBody.getAttachments();
            for (UploadBody image : images) {
                // Adds one id per attachment, in list order; for example, attachments with ids 7
                // and 9 give [7, 9].
                attachments.add(image.getId());
            }
        }
    }

    public List<Long> getAttachments() {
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

    public List<UploadBody> getImages() {
        return images;
    }
}
