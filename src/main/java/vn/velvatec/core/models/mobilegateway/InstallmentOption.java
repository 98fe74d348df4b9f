/*
 * One selectable installment plan option. Gson fills insurance amount, month count, fee percentage
 * and installment amount from JSON. It also holds a fee and a selection flag that only code sets.
 * Instances travel in a Parcel through InstallmentOption$$Parcelable and are also Serializable.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.parceler.Parcel;

@Parcel
public class InstallmentOption implements Serializable{
    /**
     * The only package-private field; InstallmentOption$$Parcelable sets it directly and reaches
     * the private fields by reflection.
     */
    @Expose
    @SerializedName("insurance_amount")
    double insuranceAmount;

    /**
     * Not annotated for Gson, so under an expose-only Gson it stays false after parsing until
     * setSelected changes it.
     */
    private boolean isSelected = false;

    @Expose
    @SerializedName("month")
    private int month;

    @Expose
    @SerializedName("additional_fee_percent")
    private float additionalFeePercent;

    @Expose
    @SerializedName("installment_amount")
    private double installmentAmount;

    /**
     * Not annotated for Gson; it is only set through setInstallmentFee or by the Parcel wrapper.
     */
    private double installmentFee;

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

    public double getInstallmentAmount() {
        return installmentAmount;
    }

    /**
     * The parameter name differs from the field, but it assigns installmentAmount.
     */
    public void setInstallmentAmount(double installment) {
        this.installmentAmount = installment;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setAdditionalFeePercent(float additionalFeePercent) {
        this.additionalFeePercent = additionalFeePercent;
    }

    public double getInstallmentFee() {
        return installmentFee;
    }

    public void setInstallmentFee(double installmentFee) {
        this.installmentFee = installmentFee;
    }
}
