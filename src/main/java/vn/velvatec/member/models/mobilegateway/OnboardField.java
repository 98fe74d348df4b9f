/*
 * Describes one field of an onboarding form: its key, type, labels, default value, ordering, a
 * list of OnboardValidation rules, and two loosely typed values, optionValue and attribute. It
 * passes between Android components as a Parcelable. The nested rules go through
 * OnboardValidation.CREATOR, while the two loosely typed values travel as JSON text through
 * Constants.GSON. isRework is local state with no Gson mapping, but it is kept across parcelling.
 */
package vn.velvatec.member.models.mobilegateway;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.member.utils.Constants;

public class OnboardField implements Serializable, Parcelable {

    /**
     * Id given to the placeholder field made by the no-arg constructor.
     */
    public static final String EMPTY_ITEM_ID= "-1";

    @Expose @SerializedName("version")                  private String version;
    @Expose @SerializedName("placeHolder")              private String placeHolder;
    @Expose @SerializedName("default_value_key")        private String defaultValueKey;
    @Expose @SerializedName("fieldKey")                 private String fieldKey;
    @Expose @SerializedName("validation")               private List<OnboardValidation> validation;
    @Expose @SerializedName("order")                    private String order;
    /**
     * Any JSON shape, held as whatever Gson produced; in a parcel it travels as JSON text.
     */
    @Expose @SerializedName("option_value")             private Object optionValue;
    @Expose @SerializedName("id")                       private String id;
    @Expose @SerializedName("validation_version")       private String validationVersion;
    @Expose @SerializedName("default_value")            private String defaultValue;
    @Expose @SerializedName("attribute")                private Object attribute;
    @Expose @SerializedName("description")              private String description;
    @Expose @SerializedName("displayName")              private String displayName;
    @Expose @SerializedName("fieldType")                private String fieldType;

    /**
     * Local flag not mapped from JSON; it is written to the parcel as one byte.
     */
    private boolean isRework = false;

    /**
     * Builds a placeholder entry of type "EMPTY". Gson also uses this public no-arg constructor,
     * so a JSON object lacking id, fieldType or fieldKey keeps these placeholder values.
     */
    public OnboardField() {
        this.id = OnboardField.EMPTY_ITEM_ID;
        this.fieldType = "EMPTY";
        this.fieldKey = "empty";
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; both sides must change
     * together.
     */
    protected OnboardField(Parcel in) {
        version = in.readString();
        placeHolder = in.readString();
        defaultValueKey = in.readString();
        fieldKey = in.readString();
        validation = in.createTypedArrayList(OnboardValidation.CREATOR);
        order = in.readString();
        // The JSON text is parsed back as Object. Gson's default handling turns objects into maps,
        // arrays into lists and numbers into Double, so an integer 3 comes back as 3.0. The text
        // "null" comes back as null.
        optionValue = Constants.GSON.fromJson(in.readString(), Object.class);
        id = in.readString();
        validationVersion = in.readString();
        defaultValue = in.readString();
        // Same JSON round trip as optionValue, with the same changes to value types.
        attribute = Constants.GSON.fromJson(in.readString(), Object.class);
        description = in.readString();
        displayName = in.readString();
        fieldType = in.readString();
        isRework = in.readByte() != 0;
    }

    public OnboardField(String version, String placeHolder, String defaultValueKey, String fieldKey, List<OnboardValidation> validation, String order, Object optionValue, String id, String validationVersion, String defaultValue, Object attribute, String description, String displayName, String fieldType) {
        this.version = version;
        this.placeHolder = placeHolder;
        this.defaultValueKey = defaultValueKey;
        this.fieldKey = fieldKey;
        this.validation = validation;
        this.order = order;
        this.optionValue = optionValue;
        this.id = id;
        this.validationVersion = validationVersion;
        this.defaultValue = defaultValue;
        this.attribute = attribute;
        this.description = description;
        this.displayName = displayName;
        this.fieldType = fieldType;
    }

    public String getVersion() {
        return version;
    }

    public String getPlaceHolder() {
        return placeHolder;
    }

    public String getDefaultValueKey() {
        return defaultValueKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public List<OnboardValidation> getValidation() {
        return validation;
    }

    public String getOrder() {
        return order;
    }

    public Object getOptionValue() {
        return optionValue;
    }

    public String getId() {
        return id;
    }

    public String getValidationVersion() {
        return validationVersion;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public Object getAttribute() {
        return attribute;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFieldType() {
        return fieldType;
    }

    /**
     * 0 because only strings, a typed list and a byte are written, with no file descriptors.
     */
    @Override public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(version);
        dest.writeString(placeHolder);
        dest.writeString(defaultValueKey);
        dest.writeString(fieldKey);
        // Paired with createTypedArrayList in the parcel constructor; a null list is written as a
        // marker and read back as null.
        dest.writeTypedList(validation);
        dest.writeString(order);
        dest.writeString(Constants.GSON.toJson(optionValue));
        dest.writeString(id);
        dest.writeString(validationVersion);
        dest.writeString(defaultValue);
        dest.writeString(Constants.GSON.toJson(attribute));
        dest.writeString(description);
        dest.writeString(displayName);
        dest.writeString(fieldType);
        dest.writeByte((byte) (isRework ? 1 : 0));
    }

    /**
     * Used by Android to rebuild fields and arrays of them from a parcel.
     */
    public static final Creator<OnboardField> CREATOR = new Creator<OnboardField>() {
        @Override
        public OnboardField createFromParcel(Parcel in) {
            return new OnboardField(in);
        }

        @Override
        public OnboardField[] newArray(int size) {
            return new OnboardField[size];
        }
    };

    public boolean isRework() {
        return isRework;
    }

    public void setRework(boolean rework) {
        isRework = rework;
    }
}
