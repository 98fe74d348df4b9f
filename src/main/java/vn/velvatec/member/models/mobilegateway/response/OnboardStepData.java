/*
 * Holds one onboarding step: its name, the current step, the fields to show, the actions available
 * and a free-form data value. Gson fills it from JSON, and it also travels between Android
 * components as a Parcelable. The two lists are written with their element types' own CREATORs.
 * The untyped data value is stored as JSON text through Constants.GSON. All fields are final, so
 * an instance cannot change once it is built. Each constructor must receive its values in the
 * order that writeToParcel writes them.
 */
package vn.velvatec.member.models.mobilegateway.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.member.models.mobilegateway.OnboardAction;
import vn.velvatec.member.models.mobilegateway.OnboardField;
import vn.velvatec.member.utils.Constants;

public class OnboardStepData implements Serializable, Parcelable {

    @SerializedName("actions")
    @Expose
    private final List<OnboardAction> actions;
    /**
     * Untyped, so Gson builds a map, list, string, Double or Boolean depending on the JSON shape.
     */
    @SerializedName("dataValue")
    @Expose
    private final Object dataValue;
    @SerializedName("currentStep")
    @Expose
    private final String currentStep;
    @SerializedName("fields")
    @Expose
    private final List<OnboardField> fields;
    @SerializedName("stepName")
    @Expose
    private final String stepName;

    /**
     * Reads actions, dataValue, currentStep, fields and stepName in that order. A list written as
     * null comes back as null, not as an empty list.
     */
    protected OnboardStepData(Parcel in) {
        this.actions = in.createTypedArrayList(OnboardAction.CREATOR);
        // The JSON text null, written for a null value, parses back to null.
        this.dataValue = Constants.GSON.fromJson(in.readString(), Object.class);
        this.currentStep = in.readString();
        this.fields = in.createTypedArrayList(OnboardField.CREATOR);
        this.stepName = in.readString();
    }

    public OnboardStepData(List<OnboardAction> actions, Object dataValue, String currentStep, List<OnboardField> fields, String stepName) {
        this.actions = actions;
        this.dataValue = dataValue;
        this.currentStep = currentStep;
        this.fields = fields;
        this.stepName = stepName;
    }

    public List<OnboardAction> getActions() {
        return actions;
    }

    public Object getDataValue() {
        return dataValue;
    }

    public String getCurrentStep() {
        return currentStep;
    }

    public List<OnboardField> getFields() {
        return fields;
    }

    public String getStepName() {
        return stepName;
    }

    /**
     * The Android runtime looks this creator up to rebuild instances and arrays from a parcel.
     */
    public static final Creator<OnboardStepData> CREATOR = new Creator<OnboardStepData>() {
        @Override
        public OnboardStepData createFromParcel(Parcel in) {
            return new OnboardStepData(in);
        }

        @Override
        public OnboardStepData[] newArray(int size) {
            return new OnboardStepData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each element is written through its own writeToParcel. Reordering these five writes
        // without changing the Parcel constructor would misread every value after the change.
        parcel.writeTypedList(this.actions);
        // The Object value cannot be written to a parcel directly, so it is turned into JSON text
        // first.
        parcel.writeString(Constants.GSON.toJson(this.dataValue));
        parcel.writeString(this.currentStep);
        parcel.writeTypedList(this.fields);
        parcel.writeString(this.stepName);
    }
}
