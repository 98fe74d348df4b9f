/*
 * Holds one onboarding step as read by Gson: step counters, the field groups, a free-form draft
 * object and a list of AirTicket bookings. It can also pass between Android components as a
 * Parcelable. The Parcel carries no field names, so writeToParcel and the Parcel constructor must
 * handle the same fields in the same order. Nested groups and tickets are written through their
 * own CREATORs.
 */
package vn.velvatec.member.models.onboard;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.core.models.b2b.AirTicket;
import vn.velvatec.member.utils.Constants;

public class B2BOnboard implements Serializable, Parcelable {
    @SerializedName("flowCode")
    private String flowCode;
    @SerializedName("totalStep")
    private long totalStep;
    @SerializedName("currentStep")
    private long currentStep;
    @SerializedName("stepName")
    private String stepName;
    @SerializedName("group")
    private List<B2BOnboardGroup> groups;
    @SerializedName("draft_data")
    private Object draftData;
    @SerializedName("bookingList")
    private List<AirTicket> bookingList;

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one side without the
     * other shifts every later value and corrupts the step.
     */
    protected B2BOnboard(Parcel in) {
        flowCode = in.readString();
        totalStep = in.readLong();
        currentStep = in.readLong();
        stepName = in.readString();
        groups = in.createTypedArrayList(B2BOnboardGroup.CREATOR);
        // draftData has no Parcelable form, so it travels as JSON text. The restored object is
        // whatever Constants.GSON builds when it reads JSON into Object, so only its JSON form is
        // kept.
        draftData = Constants.GSON.fromJson(in.readString(), Object.class);
        bookingList = in.createTypedArrayList(AirTicket.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(flowCode);
        dest.writeLong(totalStep);
        dest.writeLong(currentStep);
        dest.writeString(stepName);
        dest.writeTypedList(groups);
        dest.writeString(Constants.GSON.toJson(draftData));
        dest.writeTypedList(bookingList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<B2BOnboard> CREATOR = new Creator<B2BOnboard>() {
        @Override
        public B2BOnboard createFromParcel(Parcel in) {
            return new B2BOnboard(in);
        }

        @Override
        public B2BOnboard[] newArray(int size) {
            return new B2BOnboard[size];
        }
    };

    public String getFlowCode() {
        return flowCode;
    }

    public long getTotalStep() {
        return totalStep;
    }

    public long getCurrentStep() {
        return currentStep;
    }

    public String getStepName() {
        return stepName;
    }

    public List<B2BOnboardGroup> getGroups() {
        return groups;
    }

    public Object getDraftData() {
        return draftData;
    }

    /**
     * draftData is the only field with a setter, so it is the one part callers may replace after
     * parsing; the next writeToParcel sends the new value.
     */
    public void setDraftData(Object draftData) {
        this.draftData = draftData;
    }

    public List<AirTicket> getBookingList() {
        return bookingList;
    }
}
