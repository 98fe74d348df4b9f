/*
 * Holds one extra instalment option read from JSON: month, additional fee percent and insurance
 * amount. It travels both as a Java Serializable and through the Parcel wrapper, which reads and
 * writes these package-private fields directly.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.parceler.Parcel;

@Parcel
public class ExtraInstallment implements Serializable {
    @SerializedName("month")
    @Expose
    int month;
    @SerializedName("additional_fee_percent")
    @Expose
    float additionalFeePercent;
    @SerializedName("insurance_amount")
    @Expose
    double insuranceAmount;

    public int getMonth() {
        return month;
    }

    public float getAdditionalFeePercent() {
        return additionalFeePercent;
    }

    public double getInsuranceAmount() {
        return insuranceAmount;
    }

    public void setInsuranceAmount(double insuranceAmount){
        this.insuranceAmount = insuranceAmount;
    }
}
