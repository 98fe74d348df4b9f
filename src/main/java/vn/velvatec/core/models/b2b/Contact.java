/*
 * Models one contact read from and written to JSON. Most fields accept both camelCase and
 * snake_case keys, while Gson always writes the camelCase name. The constructors fill different
 * subsets of fields, and getFullContact joins name, mobile phone and relationship name into one
 * display line.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.velvatec.core.Utils;

public class Contact implements Serializable {
    @Expose
    @SerializedName("id")
    private Long id;

    /**
     * The JSON key is fullName or full_name, but the field and its accessors are called name.
     */
    @Expose(deserialize = true, serialize = true)
    @SerializedName(value = "fullName", alternate = {"full_name"})
    private String name;

    @Expose(deserialize = true, serialize = true)
    @SerializedName(value = "mobilePhone", alternate = {"mobile_phone"})
    private String mobilePhone;

    @Expose(deserialize = true, serialize = true)
    @SerializedName(value = "relationshipId", alternate = {"relationship_id"})
    private int relationshipId;

    @Expose(deserialize = true, serialize = true)
    @SerializedName("address")
    private Address address;

    @Expose
    @SerializedName(value = "homePhone", alternate = {"home_phone"})
    private String homePhone;

    private String relationshipName;

    @Expose
    @SerializedName("fieldKey")
    private String fieldKey;

    /**
     * relationshipId is a primitive int, so this constructor, and any other that omits it, leaves
     * it at 0.
     */
    public Contact() {
    }

    public Contact(Long id) {
        this.id = id;
    }

    public Contact(String name, String mobilePhone, String homePhone, int relationshipId, Address address) {
        this.name = name;
        this.mobilePhone = mobilePhone;
        this.homePhone = homePhone;
        this.relationshipId = relationshipId;
        this.address = address;
    }

    public Contact(String name, String mobilePhone, int relationshipId, Address address) {
        this.name = name;
        this.mobilePhone = mobilePhone;
        this.relationshipId = relationshipId;
        this.address = address;
    }

    public Contact(String name, String mobilePhone, int relationshipId) {
        this.name = name;
        this.mobilePhone = mobilePhone;
        this.relationshipId = relationshipId;
    }

    public Contact(String name, String mobilePhone, int relationshipId, String relationshipName) {
        this.name = name;
        this.mobilePhone = mobilePhone;
        this.relationshipId = relationshipId;
        this.relationshipName = relationshipName;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getHomePhone() {
        return homePhone;
    }

    public void setHomePhone(String homePhone) {
        this.homePhone = homePhone;
    }

    public int getRelationshipId() {
        return relationshipId;
    }

    public void setRelationshipId(int relationshipId) {
        this.relationshipId = relationshipId;
    }

    public Address getAddress() {
        return address;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Adds each part only when Utils.isNotEmpty accepts it, with " - " before the phone and before
     * the relationship. Name Lan, phone 0900 and relationship Mother give "Lan - 0900 - Mother".
     * With the phone rejected, the same values give "Lan - Mother".
     */
    public String getFullContact() {
        return String.format("%s%s%s",
                Utils.isNotEmpty(name) ? name : "",
                Utils.isNotEmpty(mobilePhone) ? " - " + mobilePhone : "",
                Utils.isNotEmpty(relationshipName) ? " - " + relationshipName : "");
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }
}
