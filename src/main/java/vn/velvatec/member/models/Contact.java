package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A contact picked from a list: a name and a phone number. Handed back as the Serializable extra
 * "Contact". The JSON keys are those of core.models.b2b.Contact.
 */
public class Contact implements Serializable {
    @Expose
    @SerializedName(value = "fullName", alternate = {"full_name"})
    private String name;

    @Expose
    @SerializedName(value = "mobilePhone", alternate = {"mobile_phone"})
    private String phone;

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
