/*
 * Step-screen model read from JSON by Gson and passed between Android components as a Parcelable:
 * five strings for title, icon, two content blocks and image, plus step counters. The parcel
 * constructor and writeToParcel form a pair that must move the same fields in the same order, and
 * CREATOR is how Android rebuilds instances from a parcel.
 */
package vn.velvatec.member.models.startup;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Startup implements Serializable, Parcelable {
    @SerializedName("title")
    private String title;
    @SerializedName("titleIcon")
    private String titleIcon;
    @SerializedName("content")
    private String content;
    @SerializedName("content2")
    private String content2;
    @SerializedName("image")
    private String image;
    @SerializedName("totalStep")
    private long totalStep;
    @SerializedName("currentStep")
    private long currentStep;

    /**
     * Reads five strings then two longs, the exact order writeToParcel writes them; adding or
     * reordering a field on one side only shifts every later value.
     */
    protected Startup(Parcel in) {
        title = in.readString();
        titleIcon = in.readString();
        content = in.readString();
        content2 = in.readString();
        image = in.readString();
        totalStep = in.readLong();
        currentStep = in.readLong();
    }

    public static final Creator<Startup> CREATOR = new Creator<Startup>() {
        @Override
        public Startup createFromParcel(Parcel in) {
            return new Startup(in);
        }

        @Override
        public Startup[] newArray(int size) {
            return new Startup[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public long getTotalStep() {
        return totalStep;
    }

    public long getCurrentStep() {
        return currentStep;
    }

    public String getTitleIcon() {
        return titleIcon;
    }

    public String getContent2() {
        return content2;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(titleIcon);
        parcel.writeString(content);
        parcel.writeString(content2);
        parcel.writeString(image);
        parcel.writeLong(totalStep);
        parcel.writeLong(currentStep);
    }
}
