/*
 * Holds one action attached to a field: a tranCode string and an otp flag, parcelled in that
 * order.
 */
package vn.velvatec.member.models.onboard;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class B2BOnboardGroupFieldAction implements Serializable, Parcelable {
    @SerializedName("tranCode")
    private String tranCode;
    @SerializedName("otp")
    private boolean otp;

    public B2BOnboardGroupFieldAction(String tranCode, boolean otp) {
        this.tranCode = tranCode;
        this.otp = otp;
    }

    /**
     * Must read tranCode before the flag, matching the order in writeToParcel.
     */
    protected B2BOnboardGroupFieldAction(Parcel in) {
        tranCode = in.readString();
        // The flag is stored as one byte, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        otp = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tranCode);
        dest.writeByte((byte) (otp ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<B2BOnboardGroupFieldAction> CREATOR = new Creator<B2BOnboardGroupFieldAction>() {
        @Override
        public B2BOnboardGroupFieldAction createFromParcel(Parcel in) {
            return new B2BOnboardGroupFieldAction(in);
        }

        @Override
        public B2BOnboardGroupFieldAction[] newArray(int size) {
            return new B2BOnboardGroupFieldAction[size];
        }
    };

    public String getTranCode() {
        return tranCode;
    }

    /**
     * Returns the stored flag as is; it is false unless the constructor, Gson or a Parcel set it.
     */
    public boolean getOtp() {
        return otp;
    }
}
