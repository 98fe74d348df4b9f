/*
 * Describes a kind of transaction read by Gson, with an id, a text value and a deposit flag.
 * @Parcel and the package-private fields let the Parceler wrapper copy it field by field.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class MoviTransactionType {
    @SerializedName("id")
    @Expose
    long id;

    @SerializedName("value")
    @Expose
    String value;

    @SerializedName("deposit")
    @Expose
    boolean deposit;

    public long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public boolean isDeposit() {
        return deposit;
    }
}
