/*
 * Wraps a RatingInfo so it can cross Android Parcel boundaries. write stores an identity key and
 * six fields, and read rebuilds the object from the same sequence. An IdentityCollection ensures
 * that an instance met twice is written once and read back as one shared object. CREATOR and
 * writeToParcel each start a fresh collection, so this sharing holds only within one top-level
 * parcel operation.
 */
package vn.velvatec.core.models.magento;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RatingInfo$$Parcelable
    implements Parcelable, ParcelWrapper<RatingInfo>
{

    private RatingInfo ratingInfo;
    @SuppressWarnings({
        "unchecked",
        "rawtypes"
    })
    public final static Parcelable.Creator<RatingInfo$$Parcelable> CREATOR = new Creator<RatingInfo$$Parcelable>() {


        public RatingInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new RatingInfo$$Parcelable(vn.velvatec.core.models.magento.RatingInfo$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public RatingInfo$$Parcelable[] newArray(int size) {
            return new RatingInfo$$Parcelable[size] ;
        }

    }
    ;

    public RatingInfo$$Parcelable(RatingInfo info) {
        ratingInfo = info;
    }

    public int describeContents() {
        return  0 ;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(ratingInfo, parcel, flags, new IdentityCollection());
    }

    public static void write(RatingInfo info, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(info);
        // A known instance writes only its key, which read resolves back to the earlier object
        // instead of reading fields.
        if (identity!= -1 ) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(info));
            // This field order is the wire format. read must consume data, creationTime,
            // customerId, rating, id and pageId in exactly this order, or values shift into the
            // wrong fields without error.
            parcel.writeString(info.realmGet$data());
            parcel.writeLong(info.realmGet$creationTime());
            parcel.writeLong(info.realmGet$customerId());
            parcel.writeInt(info.realmGet$rating());
            parcel.writeLong(info.realmGet$id());
            parcel.writeLong(info.realmGet$pageId());
        }
    }

    public RatingInfo getParcel() {
        return ratingInfo;
    }

    public static RatingInfo read(Parcel parcel, IdentityCollection identityMap) {
        int mIdentity = parcel.readInt();
        if (identityMap.containsKey(mIdentity)) {
            // A reserved but unfilled key means the object is still being built, so a reference
            // back to it cannot be resolved.
            if (identityMap.isReserved(mIdentity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((RatingInfo) identityMap.get(mIdentity));
        } else {
            RatingInfo info;
            // The new instance is registered under a reserved key before its fields are read, then
            // under the key from the parcel. Later references that use that key therefore return
            // this same object.
            int identity = identityMap.reserve();
            info  = new RatingInfo();
            identityMap.put(identity, info);
            info.realmSet$data(parcel.readString());
            info.realmSet$creationTime(parcel.readLong());
            info.realmSet$customerId(parcel.readLong());
            info.realmSet$rating(parcel.readInt());
            info.realmSet$id(parcel.readLong());
            info.realmSet$pageId(parcel.readLong());
            identityMap.put(mIdentity, info);
            return info;
        }
    }

}
