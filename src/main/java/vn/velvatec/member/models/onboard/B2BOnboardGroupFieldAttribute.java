/*
 * Carries the display and upload settings for a field. It holds list data and a column map as raw
 * JSON, a display format, min and max date strings, a document type with a file limit and a change
 * flag, a string list named isOnlyCapture, per-document options and a placeholder. For Parcel
 * transport, the two JSON members become strings parsed back through Constants.GSON, and options
 * go through B2BOnboardGroupFieldAttributeOption.CREATOR.
 */
package vn.velvatec.member.models.onboard;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.member.utils.Constants;

public class B2BOnboardGroupFieldAttribute implements Serializable, Parcelable {
    @SerializedName("listData")
    private JsonArray listData;
    @SerializedName("displayFormat")
    private String displayFormat;
    /**
     * minDate and maxDate are kept as plain strings; nothing here parses them, so they stay in
     * whatever format the payload sends.
     */
    @SerializedName("minDate")
    private String minDate;
    @SerializedName("maxDate")
    private String maxDate;
    @SerializedName("docType")
    private String docType;
    /**
     * maxFile is a long, written with writeLong so its full range survives parcelling.
     */
    @SerializedName("maxFile")
    private long maxFile;
    @SerializedName("allowChange")
    private boolean allowChange;
    /**
     * A list of strings, not a boolean; it is parcelled with writeStringList and read back with
     * createStringArrayList.
     */
    @SerializedName("isOnlyCapture")
    private List<String> isOnlyCapture;
    @SerializedName("options")
    private List<B2BOnboardGroupFieldAttributeOption> options;
    @SerializedName("mapColumn")
    private JsonObject mapColumn;
    @SerializedName("placeHolder")
    private String placeHolder;

    /**
     * Reads fields in the exact order writeToParcel writes them, from listData through
     * placeHolder. Adding a field means inserting it at the same position in both methods.
     */
    protected B2BOnboardGroupFieldAttribute(Parcel in) {
        // listData comes back from its JSON text through Constants.GSON; mapColumn below is
        // restored the same way as an object.
        listData = Constants.GSON.fromJson(in.readString(), JsonArray.class);
        displayFormat = in.readString();
        minDate = in.readString();
        maxDate = in.readString();
        docType = in.readString();
        maxFile = in.readLong();
        // allowChange is stored as one byte, where any nonzero value reads back as true.
        allowChange = in.readByte() != 0;
        isOnlyCapture = in.createStringArrayList();
        options = in.createTypedArrayList(B2BOnboardGroupFieldAttributeOption.CREATOR);
        mapColumn = Constants.GSON.fromJson(in.readString(), JsonObject.class);
        placeHolder = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null listData or mapColumn is written as an empty string rather than skipped, so the
        // slot count the reader expects stays fixed.
        dest.writeString(listData != null ? listData.toString() : "");
        dest.writeString(displayFormat);
        dest.writeString(minDate);
        dest.writeString(maxDate);
        dest.writeString(docType);
        dest.writeLong(maxFile);
        dest.writeByte((byte) (allowChange ? 1 : 0));
        dest.writeStringList(isOnlyCapture);
        dest.writeTypedList(options);
        dest.writeString(mapColumn != null ? mapColumn.toString() : "");
        dest.writeString(placeHolder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<B2BOnboardGroupFieldAttribute> CREATOR = new Creator<B2BOnboardGroupFieldAttribute>() {
        @Override
        public B2BOnboardGroupFieldAttribute createFromParcel(Parcel in) {
            return new B2BOnboardGroupFieldAttribute(in);
        }

        @Override
        public B2BOnboardGroupFieldAttribute[] newArray(int size) {
            return new B2BOnboardGroupFieldAttribute[size];
        }
    };

    public JsonArray getListData() {
        return listData;
    }

    public String getDisplayFormat() {
        return displayFormat;
    }

    public String getMinDate() {
        return minDate;
    }

    public String getMaxDate() {
        return maxDate;
    }

    public String getDocType() {
        return docType;
    }

    public long getMaxFile() {
        return maxFile;
    }

    public boolean isAllowChange() {
        return allowChange;
    }

    public List<String> getIsOnlyCapture() {
        return isOnlyCapture;
    }

    public List<B2BOnboardGroupFieldAttributeOption> getOptions() {
        return options;
    }

    public JsonObject getMapColumn() {
        return mapColumn;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }
}
