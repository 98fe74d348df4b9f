/*
 * Describes one document option: its type, display name, file limit and whether the choice can be
 * changed. It can be built directly, filled by Gson or rebuilt from a Parcel, and setters change
 * it in place.
 */
package vn.velvatec.member.models.onboard;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class B2BOnboardGroupFieldAttributeOption implements Serializable, Parcelable {
    @SerializedName("docType")
    private String docType;
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("maxFile")
    private long maxFile;
    @SerializedName("allowChange")
    private boolean allowChange;

    /**
     * Stores the four arguments unchanged, with no checks on the file limit or the strings.
     */
    public B2BOnboardGroupFieldAttributeOption(String docType, String displayName, long maxFile, boolean allowChange) {
        this.docType = docType;
        this.displayName = displayName;
        this.maxFile = maxFile;
        this.allowChange = allowChange;
    }

    /**
     * Read order mirrors writeToParcel: docType, displayName, maxFile, then allowChange as one
     * byte, where nonzero means true.
     */
    protected B2BOnboardGroupFieldAttributeOption(Parcel in) {
        docType = in.readString();
        displayName = in.readString();
        maxFile = in.readLong();
        allowChange = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(docType);
        dest.writeString(displayName);
        // maxFile goes out as a long, so the full range set through setMaxFile or the constructor
        // comes back unchanged.
        dest.writeLong(maxFile);
        dest.writeByte((byte) (allowChange ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<B2BOnboardGroupFieldAttributeOption> CREATOR = new Creator<B2BOnboardGroupFieldAttributeOption>() {
        @Override
        public B2BOnboardGroupFieldAttributeOption createFromParcel(Parcel in) {
            return new B2BOnboardGroupFieldAttributeOption(in);
        }

        @Override
        public B2BOnboardGroupFieldAttributeOption[] newArray(int size) {
            return new B2BOnboardGroupFieldAttributeOption[size];
        }
    };

    /**
     * The setters change the option in place; the next writeToParcel or Gson serialization of this
     * object sees the new values.
     */
    public void setDocType(String docType) {
        this.docType = docType;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMaxFile(long maxFile) {
        this.maxFile = maxFile;
    }

    public void setAllowChange(boolean allowChange) {
        this.allowChange = allowChange;
    }
}
