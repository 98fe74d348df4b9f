/*
 * Describes the state of a submitted form. Gson fills it from JSON, and it is also passed between
 * Android components as a Parcelable. The three string fields go into the parcel as they are. The
 * two free-form payloads are written as JSON text and parsed back with the shared Constants.GSON
 * instance. The Parcel constructor must read values in exactly the order that writeToParcel writes
 * them.
 */
package vn.velvatec.member.models.mobilegateway.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.velvatec.member.utils.Constants;

public class FormStatusResponse implements Serializable, Parcelable {
    @SerializedName("formId")
    @Expose
    private String formId;
    @SerializedName("formType")
    @Expose
    private String formType;
    @SerializedName("state")
    @Expose
    private String state;
    /**
     * The type is left untyped, so Gson builds a map, list, string, Double or Boolean depending on
     * the JSON shape; for example, a JSON number 3 becomes the Double 3.0.
     */
    @SerializedName("data_rework")
    @Expose
    private Object dataRework;
    @SerializedName("data_rejected")
    @Expose
    private Object dataRejected;

    /**
     * Reads the five values in the same order that writeToParcel writes them, so a change to one
     * side must be matched on the other.
     */
    protected FormStatusResponse(Parcel in) {
        this.formId = in.readString();
        this.formType = in.readString();
        this.state = in.readString();
        // A null payload was written as the JSON text null, which parses back to null, so null
        // values survive the round trip.
        this.dataRework = Constants.GSON.fromJson(in.readString(), Object.class);
        this.dataRejected = Constants.GSON.fromJson(in.readString(), Object.class);
    }

    public FormStatusResponse(String formId, String formType, String state, Object dataRework, Object dataRejected) {
        this.formId = formId;
        this.formType = formType;
        this.state = state;
        this.dataRework = dataRework;
        this.dataRejected = dataRejected;
    }

    public String getFormId() {
        return formId;
    }

    public String getFormType() {
        return formType;
    }

    public String getState() {
        return state;
    }

    public Object getDataRework() {
        return dataRework;
    }

    public Object getDataRejected() {
        return dataRejected;
    }

    /**
     * The Android runtime uses this creator to rebuild instances and arrays from a parcel; it must
     * be public and static to be found.
     */
    public static final Creator<FormStatusResponse> CREATOR = new Creator<FormStatusResponse>() {
        @Override
        public FormStatusResponse createFromParcel(Parcel in) {
            return new FormStatusResponse(in);
        }

        @Override
        public FormStatusResponse[] newArray(int size) {
            return new FormStatusResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Order must match the Parcel constructor: formId, formType, state, dataRework,
        // dataRejected.
        parcel.writeString(this.formId);
        parcel.writeString(this.formType);
        parcel.writeString(this.state);
        // The Object payloads cannot be written to a parcel directly, so they are stored as JSON
        // text.
        parcel.writeString(Constants.GSON.toJson(this.dataRework));
        parcel.writeString(Constants.GSON.toJson(this.dataRejected));
    }
}
