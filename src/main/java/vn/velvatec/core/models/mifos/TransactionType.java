/*
 * Transaction category parsed from JSON, with an id, a text value and a deposit flag. Fields are
 * package-private so TransactionType$$Parcelable can read and set them directly.
 */
package vn.velvatec.core.models.mifos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class TransactionType{
    @SerializedName("id") @Expose long id;
    @SerializedName("value") @Expose String value;
    @SerializedName("deposit") @Expose boolean deposit;

    public long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
    public boolean isDeposit(){
        return deposit;
    }
}
