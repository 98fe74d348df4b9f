/*
 * Describes one onboarding action by its type, transaction code, display name and id; Gson reads
 * it from JSON, and it passes between Android components as a Parcelable.
 */
package vn.velvatec.member.models.mobilegateway;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OnboardAction implements Serializable, Parcelable{

    @Expose @SerializedName("type")         private String type;
    @Expose @SerializedName("tran_code")    private String tranCode;
    @Expose @SerializedName("displayName")  private String displayName;
    @Expose @SerializedName("id")           private String id;

    /**
     * Reads the four strings in the order writeToParcel writes them; reordering one side without
     * the other would mix up the fields.
     */
    protected OnboardAction(Parcel in) {
        type = in.readString();
        tranCode = in.readString();
        displayName = in.readString();
        id = in.readString();
    }

    public OnboardAction(String type, String tran_code, String displayName, String id) {
        this.type = type;
        this.tranCode = tran_code;
        this.displayName = displayName;
        this.id = id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(tranCode);
        dest.writeString(displayName);
        dest.writeString(id);
    }

    /**
     * 0 because the parcel holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by Android to rebuild instances and arrays of them from a parcel.
     */
    public static final Creator<OnboardAction> CREATOR = new Creator<OnboardAction>() {
        @Override
        public OnboardAction createFromParcel(Parcel in) {
            return new OnboardAction(in);
        }

        @Override
        public OnboardAction[] newArray(int size) {
            return new OnboardAction[size];
        }
    };

    public String getType() {
        return type;
    }

    public String getTranCode() {
        return tranCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getId() {
        return id;
    }
}
