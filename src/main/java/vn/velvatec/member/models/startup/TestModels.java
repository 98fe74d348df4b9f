/*
 * Same shape and parcel layout as the step-screen model, with a public no-argument constructor and
 * an extra transient field. Gson fills it from JSON, and the parcel constructor reads back exactly
 * what writeToParcel writes: five strings, then totalStep and currentStep.
 */
package vn.velvatec.member.models.startup;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TestModels implements Serializable, Parcelable {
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
     * Not parceled, and skipped by Java serialization and by Gson's default handling of transient
     * fields, so it reads as 0 after any of these round trips; it has no accessor here.
     */
    private transient long test;


    /**
     * Reading order must match writeToParcel field for field, or every value after the first
     * difference is misread.
     */
    protected TestModels(Parcel in) {
        title = in.readString();
        titleIcon = in.readString();
        content = in.readString();
        content2 = in.readString();
        image = in.readString();
        totalStep = in.readLong();
        currentStep = in.readLong();
    }

    public static final Creator<TestModels> CREATOR = new Creator<TestModels>() {
        @Override
        public TestModels createFromParcel(Parcel in) {
            return new TestModels(in);
        }

        @Override
        public TestModels[] newArray(int size) {
            return new TestModels[size];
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


    /**
     * Leaves every field null or 0 until set by Gson.
     */
    public TestModels() {
    }

    @Override
    public int describeContents() {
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
