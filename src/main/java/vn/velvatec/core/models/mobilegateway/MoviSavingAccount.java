package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

/**
 * Savings account of a MOVI client with its transactions, the twin of mifos.SavingAccount. Fields
 * are package-private so MoviSavingAccount$$Parcelable can read and set them directly.
 */
@Parcel
public class MoviSavingAccount {
    @Expose
    @SerializedName("transactions")
    List<MoviTransaction> transactions;

    @Expose
    @SerializedName("accountNo")
    String accountNo;

    @Expose
    @SerializedName("id")
    long id;
}
