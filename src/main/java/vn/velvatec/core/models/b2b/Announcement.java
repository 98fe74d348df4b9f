/*
 * Holds an announcement read from JSON with Gson. Its two timestamps are kept as raw strings and
 * parsed into Date objects on each getter call. Publish, send-to-all and status are exposed as raw
 * ints. The read flag is the only field with a setter, so it can be changed locally after loading.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import vn.velvatec.core.Utils;

public class Announcement implements Serializable {
    @SerializedName("created_at")
    @Expose
    private String createdAt;

    @SerializedName("updated_at")
    @Expose
    private String updatedAt;

    @SerializedName("type")
    @Expose
    private int type;

    @SerializedName("is_publish")
    @Expose
    private int isPublish;

    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("content")
    @Expose
    private String content;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("is_send_to_all")
    @Expose
    private int isSendToAll;

    @SerializedName("status")
    @Expose
    private int status;

    @SerializedName("total_read")
    @Expose
    private int totalRead;

    @SerializedName("has_read_by_this_member")
    @Expose
    private boolean hasReadByThisMember;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIsPublish() {
        return isPublish;
    }
    public int getType() {
        return type;
    }

    public int getTotalRead() {
        return totalRead;
    }

    /**
     * Parses the "yyyy-MM-dd'T'HH:mm:ss" pattern in the device's default time zone. Any characters
     * after the seconds, such as a zone suffix, are ignored. When the string fails
     * Utils.isNotEmpty or cannot be parsed, the current time is returned, so a caller cannot tell
     * a missing date from now.
     */
    public Date getCreatedAt() {
        if (Utils.isNotEmpty(createdAt)) {
            // A new formatter is built on each call, so no formatter state is shared between calls
            // or threads.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                return format.parse(createdAt);

            } catch (ParseException e) {
            }
        }

        return new Date();
    }
    /**
     * Uses the same pattern and the same fallback to the current time as getCreatedAt.
     */
    public Date getUpdatedAt() {
        if (Utils.isNotEmpty(updatedAt)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                return format.parse(updatedAt);

            } catch (ParseException e) {
            }
        }

        return new Date();
    }

    public String getContent() {
        return content;
    }

    public int getIsSendToAll() {
        return isSendToAll;
    }

    public int getStatus() {
        return status;
    }

    public boolean isHasReadByThisMember() {
        return hasReadByThisMember;
    }

    /**
     * Changes only this in-memory object; nothing here sends the change to the server.
     */
    public void setHasReadByThisMember(boolean hasReadByThisMember) {
        this.hasReadByThisMember = hasReadByThisMember;
    }
}
