/*
 * Describes one input field in an onboarding group: its key, label and type, a value of any JSON
 * shape, raw JSON validation rules and attributes, and a list of actions. Gson fills it from the
 * payload. To pass through a Parcel, the JSON-typed members become strings that are parsed back
 * with Constants.GSON, while actions use their own CREATOR.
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

public class B2BOnboardGroupField implements Serializable, Parcelable {
    @SerializedName("fieldKey")
    private String fieldKey;
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("fieldType")
    private String fieldType;
    /**
     * Typed as Object so any JSON value fits; after parcelling it is rebuilt from its JSON text.
     */
    @SerializedName("value")
    private Object value;
    @SerializedName("validation")
    private JsonArray validations;
    @SerializedName("attribute")
    private JsonObject attribute;
    @SerializedName("action")
    private List<B2BOnboardGroupFieldAction> actions;

    /**
     * Reads in writeToParcel's order: key, name, type, validations, attribute, actions, value.
     * value is last in the Parcel even though it is declared earlier, so keep both methods in
     * step.
     */
    protected B2BOnboardGroupField(Parcel in) {
        fieldKey = in.readString();
        displayName = in.readString();
        fieldType = in.readString();
        validations = Constants.GSON.fromJson(in.readString(), JsonArray.class);
        attribute = Constants.GSON.fromJson(in.readString(), JsonObject.class);
        actions = in.createTypedArrayList(B2BOnboardGroupFieldAction.CREATOR);
        value = Constants.GSON.fromJson(in.readString(), Object.class);
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFieldType() {
        return fieldType;
    }

    public Object getValue() {
        return value;
    }

    public JsonArray getValidations() {
        return validations;
    }

    public JsonObject getAttribute() {
        return attribute;
    }

    public List<B2BOnboardGroupFieldAction> getActions() {
        return actions;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fieldKey);
        dest.writeString(displayName);
        dest.writeString(fieldType);
        // A null array is still written, as an empty string, so the reader always finds a string
        // in this slot and the later fields stay aligned.
        dest.writeString(validations != null ? validations.toString() : "");
        dest.writeString(attribute != null ? attribute.toString() : "");
        dest.writeTypedList(actions);
        // Gson's toJson writes a null value as the text "null", so a missing value still fills its
        // slot.
        dest.writeString(Constants.GSON.toJson(value));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<B2BOnboardGroupField> CREATOR = new Creator<B2BOnboardGroupField>() {
        @Override
        public B2BOnboardGroupField createFromParcel(Parcel in) {
            return new B2BOnboardGroupField(in);
        }

        @Override
        public B2BOnboardGroupField[] newArray(int size) {
            return new B2BOnboardGroupField[size];
        }
    };
}
