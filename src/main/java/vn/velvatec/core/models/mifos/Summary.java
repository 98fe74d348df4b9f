/*
 * Holds an account's totalOutstanding and accountBalance, filled by Gson and carried through
 * Parcels by its wrapper, which writes totalOutstanding first.
 */
package vn.velvatec.core.models.mifos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class Summary {
    @Expose
    @SerializedName("totalOutstanding")
    double totalOutstanding;

    public double getTotalOutstanding() {
        return totalOutstanding;
    }

    public double getAccountBalance() {
        return accountBalance;
    }

    @Expose
    @SerializedName("accountBalance")
    double accountBalance;
}
