/*
 * Bank payment details built in code and serialized to JSON by Gson, or passed around through Java
 * serialization. Four fields carry @Expose and JSON names; fieldKey sits outside that set.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BankInformation implements Serializable{
    @Expose
    @SerializedName("bankName")
    private String bankName;
    @Expose
    @SerializedName("bankCode")
    private String bankCode;
    @Expose
    @SerializedName("method")
    private String method;
    @Expose
    @SerializedName("bankNumber")
    private String bankNumber;

    private String fieldKey;

    /**
     * Leaves fieldKey null.
     */
    public BankInformation(String bankName, String bankCode, String method, String bankNumber) {
        this.bankName = bankName;
        this.bankCode = bankCode;
        this.method = method;
        this.bankNumber = bankNumber;
    }

    public BankInformation(String bankName, String bankCode, String method, String bankNumber, String fieldKey) {
        this.bankName = bankName;
        this.bankCode = bankCode;
        this.method = method;
        this.bankNumber = bankNumber;
        this.fieldKey = fieldKey;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public String getMethod() {
        return method;
    }

    public String getBankNumber() {
        return bankNumber;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setBankNumber(String bankNumber) {
        this.bankNumber = bankNumber;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }
}
