package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

/**
 * A past repayment, the MOVI twin of mifos.RepaymentTransaction. Fields stay package-private so
 * MoviRepaymentTransaction$$Parcelable can read and write them directly.
 */
@Parcel
public class MoviRepaymentTransaction {
    /**
     * The JSON "paymentDate" maps to this field as [year, month, day].
     */
    @Expose
    @SerializedName("paymentDate")
    List<Integer> dueDate;

    @Expose
    @SerializedName("id")
    long id;

    @Expose
    @SerializedName("amount")
    double amount;

    @Expose
    @SerializedName("createdDate")
    String createdDate;
}
