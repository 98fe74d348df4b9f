package vn.velvatec.core.models.b2b;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A passenger of an air ticket booking. AirTicket parcels the list with writeTypedList and
 * createTypedArrayList, and both AirTicket and BookingData are Serializable. Nothing in the app
 * reads a passenger's content.
 */
public class Passenger implements Serializable, Parcelable {

    public Passenger() {
    }

    protected Passenger(Parcel in) {
    }

    public static final Creator<Passenger> CREATOR = new Creator<Passenger>() {
        @Override
        public Passenger createFromParcel(Parcel in) {
            return new Passenger(in);
        }

        @Override
        public Passenger[] newArray(int size) {
            return new Passenger[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
