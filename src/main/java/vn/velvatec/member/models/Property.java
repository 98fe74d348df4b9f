package vn.velvatec.member.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the pick list shown by ListPropertyActivity (a city, a bank, a province): an id and
 * the name shown. The id is kept as text, whatever its type at the source, so callers compare it
 * with the source's id turned into a String.
 */
public class Property implements Parcelable {
    private String id;
    private String name;

    public Property(long id, String name) {
        this.id = String.valueOf(id);
        this.name = name;
    }

    public Property(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Reads in the order writeToParcel writes: id, then name.
     */
    protected Property(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public static final Creator<Property> CREATOR = new Creator<Property>() {
        @Override
        public Property createFromParcel(Parcel in) {
            return new Property(in);
        }

        @Override
        public Property[] newArray(int size) {
            return new Property[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Keep this order in step with the Parcel constructor above.
        dest.writeString(id);
        dest.writeString(name);
    }
}
