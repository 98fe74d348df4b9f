/*
 * Extra installment terms, namely insurance amount, month count and an additional fee percentage,
 * parsed from JSON by Gson and passed in a Parcel by ExtraInstallment$$Parcelable. It is also
 * Serializable.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.parceler.Parcel;

@Parcel
public class ExtraInstallment implements Serializable {
    /**
     * Package-private so ExtraInstallment$$Parcelable can access it without reflection; month and
     * additionalFeePercent are the same.
     */
    @Expose
    @SerializedName("insurance_amount")
    double insuranceAmount;

    @Expose
    @SerializedName("month")
    int month;

    @Expose
    @SerializedName("additional_fee_percent")
    float additionalFeePercent;

    public int getMonth() {
        return month;
    }

    public float getAdditionalFeePercent() {
        return additionalFeePercent;
    }

    public double getInsuranceAmount() {
        return insuranceAmount;
    }

    public void setInsuranceAmount(double insuranceAmount) {
        this.insuranceAmount = insuranceAmount;
    }
}
