/*
 * Models a contact person whose relationship is an int id. The relationship name and field key are
 * transient and Parceler @Transient, so Gson, Java serialization and Parceler all skip them and
 * they exist only in memory. getFullContact builds a display line from fullName, mobilePhone and
 * relationshipName.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.parceler.Transient;

import vn.velvatec.core.Utils;

public class ContactPerson implements Serializable {
    /**
     * This constant is a String while relationshipId is an int, so comparing the two needs a
     * conversion such as Integer.parseInt or String.valueOf.
     */
    public static final String OTHER_RELATIONSHIP_ID = "99";

    @Expose(deserialize = true, serialize = true)
    @SerializedName(value = "fullName", alternate = {"full_name"})
    private String fullName;

    @Expose(deserialize = true, serialize = true)
    @SerializedName(value = "mobilePhone", alternate = {"mobile_phone"})
    private String mobilePhone;

    @Expose(deserialize = true, serialize = true)
    @SerializedName(value = "relationshipId", alternate = {"relationship_id"})
    private int relationshipId;

    /**
     * After any deserialization both transient fields are null, so callers must set them again
     * before getFullContact can show a relationship.
     */
    @Transient
    private transient String relationshipName;

    @Transient
    private transient String fieldKey;

    /**
     * Written as "other" and read from "other" or "other_relationship". It has no getter or
     * setter, so only the six-argument constructor and deserialization fill it.
     */
    @Expose(deserialize = true, serialize = true)
    @SerializedName(value = "other", alternate = {"other_relationship"})
    private String otherRelationshipName;

    public ContactPerson() {
    }

    public ContactPerson(String fullName, String mobilePhone, int relationshipId, String relationshipName) {
        this.fullName = fullName;
        this.mobilePhone = mobilePhone;
        this.relationshipId = relationshipId;
        this.relationshipName = relationshipName;
    }

    public ContactPerson(String fullName, String mobilePhone, int relationshipId, String fieldKey, String relationshipName, String otherRelationshipName) {
        this.fullName = fullName;
        this.mobilePhone = mobilePhone;
        this.relationshipId = relationshipId;
        this.fieldKey = fieldKey;
        this.relationshipName = relationshipName;
        this.otherRelationshipName = otherRelationshipName;
    }

    /**
     * Skips each part that Utils.isNotEmpty rejects. Name Lan, phone 0900 and relationship Father
     * give "Lan - 0900 - Father".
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

    public int getRelationshipId() {
        return relationshipId;
    }

    public void setRelationshipId(int relationshipId) {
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
}
