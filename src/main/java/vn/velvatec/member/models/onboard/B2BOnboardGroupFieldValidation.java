/*
 * Holds the validation settings for a field: a required flag, min, max and step numbers, two lists
 * of other field keys, numeric email and phone settings, and an error message. It can be built
 * directly, filled by Gson or rebuilt from a Parcel. All nine values are kept and returned
 * unchanged, with no checks here.
 */
package vn.velvatec.member.models.onboard;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class B2BOnboardGroupFieldValidation implements Serializable, Parcelable {
    @SerializedName("required")
    private boolean required;
    /**
     * min, max and step are stored as given. Nothing here checks that min is at most max or that
     * step is positive, so code applying them must handle any combination.
     */
    @SerializedName("min")
    private long min;
    @SerializedName("max")
    private long max;
    @SerializedName("step")
    private long step;
    /**
     * Both key lists may be null. writeStringList marks a null list and createStringArrayList
     * returns null for that mark, so null survives parcelling.
     */
    @SerializedName("requiredOtherFields")
    private List<String> requiredOtherFields;
    @SerializedName("asSameAsOtherFields")
    private List<String> asSameAsOtherFields;
    /**
     * email and phone are longs that are stored, parcelled and returned with no interpretation in
     * this class.
     */
    @SerializedName("email")
    private long email;
    @SerializedName("phone")
    private long phone;
    @SerializedName("errorMessage")
    private String errorMessage;

    /**
     * Arguments are assigned in declaration order; the two lists are kept by reference, not
     * copied.
     */
    public B2BOnboardGroupFieldValidation(boolean required, long min, long max, long step, List<String> requiredOtherFields, List<String> asSameAsOtherFields, long email, long phone, String errorMessage) {
        this.required = required;
        this.min = min;
        this.max = max;
        this.step = step;
        this.requiredOtherFields = requiredOtherFields;
        this.asSameAsOtherFields = asSameAsOtherFields;
        this.email = email;
        this.phone = phone;
        this.errorMessage = errorMessage;
    }

    /**
     * Reads fields in the exact order writeToParcel writes them, starting with the required flag
     * as one byte, where nonzero means true.
     */
    protected B2BOnboardGroupFieldValidation(Parcel in) {
        required = in.readByte() != 0;
        min = in.readLong();
        max = in.readLong();
        step = in.readLong();
        requiredOtherFields = in.createStringArrayList();
        asSameAsOtherFields = in.createStringArrayList();
        email = in.readLong();
        phone = in.readLong();
        errorMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (required ? 1 : 0));
        dest.writeLong(min);
        dest.writeLong(max);
        dest.writeLong(step);
        dest.writeStringList(requiredOtherFields);
        dest.writeStringList(asSameAsOtherFields);
        dest.writeLong(email);
        dest.writeLong(phone);
        dest.writeString(errorMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<B2BOnboardGroupFieldValidation> CREATOR = new Creator<B2BOnboardGroupFieldValidation>() {
        @Override
        public B2BOnboardGroupFieldValidation createFromParcel(Parcel in) {
            return new B2BOnboardGroupFieldValidation(in);
        }

        @Override
        public B2BOnboardGroupFieldValidation[] newArray(int size) {
            return new B2BOnboardGroupFieldValidation[size];
        }
    };

    public boolean isRequired() {
        return required;
    }

    public long getMin() {
        return min;
    }

    public long getMax() {
        return max;
    }

    public long getStep() {
        return step;
    }

    public List<String> getRequiredOtherFields() {
        return requiredOtherFields;
    }

    public List<String> getAsSameAsOtherFields() {
        return asSameAsOtherFields;
    }

    public long getEmail() {
        return email;
    }

    public long getPhone() {
        return phone;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
