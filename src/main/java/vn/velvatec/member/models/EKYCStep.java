/*
 * Model of one step with an int image value, text content and a status from the nested enum type,
 * built either empty or through the three-argument constructor.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EKYCStep implements Serializable {
    /**
     * Typed int despite the key name, so JSON must supply a number here.
     */
    @SerializedName("imageUrl")
    private int imageUrl;

    @SerializedName("content")
    private String content;

    @SerializedName("status")
    private type status;

    public EKYCStep() {
    }

    public EKYCStep(int imageUrl, String content, type status) {
        this.imageUrl = imageUrl;
        this.content = content;
        this.status = status;
    }

    public int getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(int imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public type getStatus() {
        return status;
    }

    public void setStatus(type status) {
        this.status = status;
    }

    /**
     * Gson reads and writes these by constant name, such as COMPLETED.
     */
    public enum type {
        NOT_COMPLETE,
        ON_PROGRESS,
        COMPLETED,
        ACTIVE,
        INACTIVE;
    }
}
