package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One parameter of an SMS template sent through the B2B sendSMS call: the placeholder key
 * ("OTP", "ORDER_NUM"), the value put in its place, and an optional format (empty for plain
 * text). B2BService sends the list as JSON, so the fields only need their JSON names.
 */
public class SMSParams implements Serializable {
    @SerializedName("key")
    @Expose
    private String key;
    @SerializedName("value")
    @Expose
    private String value;
    @SerializedName("format")
    @Expose
    private String format;

    public SMSParams(String key, String value, String format) {
        this.key = key;
        this.value = value;
        this.format = format;
    }
}
