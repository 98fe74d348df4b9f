/*
 * Pairs a client's installment summary with its savings account. The fields are package-private so
 * Client$$Parcelable can read and set them directly when parcelling.
 */
package vn.velvatec.core.models.mifos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class Client {

    @Expose
    @SerializedName("installment")
    Installment installment;

    @Expose
    @SerializedName("savingsAccount")
    SavingAccount savingsAccount;

    public Installment getInstallment() {
        return installment;
    }

    public SavingAccount getSavingsAccount() {
        return savingsAccount;
    }
}
