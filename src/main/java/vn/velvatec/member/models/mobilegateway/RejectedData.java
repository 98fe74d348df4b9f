/*
 * Carries one rejection: a type string and the list of RejectedReason entries behind it. It can be
 * built from JSON by Gson, directly by the constructor, or from an Android Parcel. Parcelable lets
 * it be passed between Android components, and the Parcel read and write order must match.
 */
package vn.velvatec.member.models.mobilegateway;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RejectedData implements Serializable, Parcelable {

    @Expose
    @SerializedName("reject_type")
    private String rejectType;
    @Expose
    @SerializedName("reasons")
    private List<RejectedReason> reasons;

    /**
     * Reads the type and then the reason list in the same order that writeToParcel writes them.
     * Changing one order without the other would misread the data, and each reason is rebuilt
     * through RejectedReason.CREATOR.
     */
    protected RejectedData(Parcel in) {
        rejectType = in.readString();
        reasons = in.createTypedArrayList(RejectedReason.CREATOR);
    }

    public RejectedData(String rejectType, List<RejectedReason> reasons) {
        this.rejectType = rejectType;
        this.reasons = reasons;
    }

    /**
     * Android finds this static CREATOR field by name to rebuild objects and arrays from a Parcel.
     */
    public static final Creator<RejectedData> CREATOR = new Creator<RejectedData>() {
        @Override
        public RejectedData createFromParcel(Parcel in) {
            return new RejectedData(in);
        }

        @Override
        public RejectedData[] newArray(int size) {
            return new RejectedData[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(rejectType);
        parcel.writeTypedList(reasons);
    }

    public String getRejectType() {
        return rejectType;
    }

    public List<RejectedReason> getReasons() {
        return reasons;
    }

}
