/*
 * Holds one rejection reason: a description and a list of detail strings. It is read from JSON by
 * Gson, built directly, or moved through an Android Parcel. RejectedData parcels its reason list
 * with this class's CREATOR.
 */
package vn.velvatec.member.models.mobilegateway;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RejectedReason implements Serializable, Parcelable {

    @Expose
    @SerializedName("desc")
    private String desc;
    @Expose
    @SerializedName("details")
    private List<String> details;

    /**
     * Reads the description and then the detail list, matching the order in writeToParcel.
     * createStringArrayList pairs with the writeStringList call used when writing.
     */
    protected RejectedReason(Parcel in) {
        desc = in.readString();
        details = in.createStringArrayList();
    }

    public RejectedReason(String desc, List<String> details) {
        this.desc = desc;
        this.details = details;
    }

    /**
     * Android locates this CREATOR by name to rebuild reasons, including those nested in
     * RejectedData.
     */
    public static final Creator<RejectedReason> CREATOR = new Creator<RejectedReason>() {
        @Override
        public RejectedReason createFromParcel(Parcel in) {
            return new RejectedReason(in);
        }

        @Override
        public RejectedReason[] newArray(int size) {
            return new RejectedReason[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(desc);
        parcel.writeStringList(details);
    }

    public String getDesc() {
        return desc;
    }

    public List<String> getDetails() {
        return details;
    }
}
