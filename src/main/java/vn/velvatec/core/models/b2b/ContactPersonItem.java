/*
 * Models a contact person like ContactPerson, but keeps relationshipId as a String, so it compares
 * directly with OTHER_RELATIONSHIP_ID through equals. Unlike ContactPerson, it also exposes
 * otherRelationshipName through a getter and setter. fieldKey and relationshipName are transient
 * and skipped by Gson, Java serialization and Parceler. getFullContact joins name, phone and
 * relationship name for display.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.parceler.Transient;

import vn.velvatec.core.Utils;

public class ContactPersonItem implements Serializable {
    public static final String OTHER_RELATIONSHIP_ID = "99";

    @Expose(deserialize = true, serialize = true)
    @SerializedName(value = "fullName", alternate = {"full_name"})
    private String fullName;

    @Expose(deserialize = true, serialize = true)
    @SerializedName(value = "mobilePhone", alternate = {"mobile_phone"})
    private String mobilePhone;

    /**
     * Gson reads a JSON number into this String field as its text, so relationship_id 99 and "99"
     * both give "99", which equals OTHER_RELATIONSHIP_ID.
     */
    @Expose(deserialize = true, serialize = true)
    @SerializedName(value = "relationshipId", alternate = {"relationship_id"})
    private String relationshipId;

    @Transient
    private transient String fieldKey;

    @Transient
    private transient String relationshipName;

    /**
     * Written as "other" and read from either "other" or "other_relationship".
     */
    @Expose(deserialize = true, serialize = true)
    @SerializedName(value = "other", alternate = {"other_relationship"})
    private String otherRelationshipName;

    public ContactPersonItem() {
    }

    /**
     * This is the only constructor that sets the transient fields. After deserialization they stay
     * null until set through their setters.
     */
    public ContactPersonItem(String fullName, String mobilePhone, String relationshipId, String fieldKey, String relationshipName, String otherRelationshipName) {
        this.fullName = fullName;
        this.mobilePhone = mobilePhone;
        this.relationshipId = relationshipId;
        this.fieldKey = fieldKey;
        this.relationshipName = relationshipName;
        this.otherRelationshipName = otherRelationshipName;
    }

    /**
     * Skips each part that Utils.isNotEmpty rejects. Name Lan and relationship Aunt, with the
     * phone rejected, give "Lan - Aunt".
     */
    public String getFullContact() {
        return String.format("%s%s%s",
                Utils.isNotEmpty(fullName) ? fullName : "",
                Utils.isNotEmpty(mobilePhone) ? " - " + mobilePhone : "",
                Utils.isNotEmpty(relationshipName) ? " - " + relationshipName : "");
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getRelationshipId() {
        return relationshipId;
    }

    public void setRelationshipId(String relationshipId) {
        this.relationshipId = relationshipId;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getRelationshipName() {
        return relationshipName;
    }

    public void setRelationshipName(String relationshipName) {
        this.relationshipName = relationshipName;
    }

    public String getOtherRelationshipName() {
        return otherRelationshipName;
    }

    public void setOtherRelationshipName(String otherRelationshipName) {
        this.otherRelationshipName = otherRelationshipName;
    }
}
