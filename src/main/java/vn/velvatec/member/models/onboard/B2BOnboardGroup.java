/*
 * Pairs a group name with its ordered list of B2BOnboardGroupField entries and parcels both, so a
 * B2BOnboard can carry its groups between Android components.
 */
package vn.velvatec.member.models.onboard;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class B2BOnboardGroup implements Serializable, Parcelable {
    @SerializedName("groupName")
    private String groupName;
    @SerializedName("fields")
    private List<B2BOnboardGroupField> fields;

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through getFields.
     */
    public B2BOnboardGroup(String groupName, List<B2BOnboardGroupField> fields) {
        this.groupName = groupName;
        this.fields = fields;
    }

    /**
     * Read order mirrors writeToParcel: the name first, then the fields list, built with
     * B2BOnboardGroupField.CREATOR.
     */
    protected B2BOnboardGroup(Parcel in) {
        groupName = in.readString();
        fields = in.createTypedArrayList(B2BOnboardGroupField.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupName);
        dest.writeTypedList(fields);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<B2BOnboardGroup> CREATOR = new Creator<B2BOnboardGroup>() {
        @Override
        public B2BOnboardGroup createFromParcel(Parcel in) {
            return new B2BOnboardGroup(in);
        }

        @Override
        public B2BOnboardGroup[] newArray(int size) {
            return new B2BOnboardGroup[size];
        }
    };

    public String getGroupName() {
        return groupName;
    }

    public List<B2BOnboardGroupField> getFields() {
        return fields;
    }
}
