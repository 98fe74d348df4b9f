/*
 * Holds a client's savings account and installment, read by Gson and marked @Parcel; the fields
 * are package-private so MoviClient$$Parcelable can set them directly.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class MoviClient {
    @Expose
    @SerializedName("savingsAccount")
    MoviSavingAccount savingsAccount;

    @Expose
    @SerializedName("installment")
    MoviInstallment installment;

    public MoviInstallment getInstallment() {
        return installment;
    }

    public MoviSavingAccount getSavingsAccount() {
        return savingsAccount;
    }
}
