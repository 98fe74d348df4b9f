/*
 * Converts a MoviTransactionType to and from an Android Parcel for Parceler, with the same
 * identity scheme as the MoviTransaction wrapper. That wrapper calls the static write and read
 * here for its nested type, sharing its IdentityCollection. Each object is written as its identity
 * key, then deposit, id and value, and read back in that same order.
 */
package vn.velvatec.core.models.mobilegateway;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MoviTransactionType$$Parcelable
    implements Parcelable, ParcelWrapper<MoviTransactionType>
{

    private MoviTransactionType moviTransactionType$$0;

    public static final android.os.Parcelable.Creator<MoviTransactionType$$Parcelable> CREATOR = new android.os.Parcelable.Creator<MoviTransactionType$$Parcelable>() {
        @Override
        public MoviTransactionType$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new MoviTransactionType$$Parcelable(vn.velvatec.core.models.mobilegateway.MoviTransactionType$$Parcelable.read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public MoviTransactionType$$Parcelable[] newArray(int size) {
            return new MoviTransactionType$$Parcelable[size] ;
        }
    }
    ;

    public MoviTransactionType$$Parcelable(MoviTransactionType moviTransactionType$$2) {
        moviTransactionType$$0 = moviTransactionType$$2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(moviTransactionType$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * When the object is already in the collection, only its key is written, so a type shared by
     * several transactions in one payload is stored once.
     */
    public static void write(MoviTransactionType moviTransactionType$$1, Parcel parcel$$1, int flags, IdentityCollection identity$$0) {
        int object$$1 = identity$$0 .getKey(moviTransactionType$$1);
        if (object$$1 != -1) {
            parcel$$1 .writeInt(object$$1);
        } else {
            int identity$$2 = identity$$0 .put(moviTransactionType$$1);
            parcel$$1 .writeInt(identity$$2);
            // The boolean travels as an int, 1 for true and 0 for false; read treats only 1 as
            // true, so any other value comes back false.
            parcel$$1 .writeInt(moviTransactionType$$1 .deposit?1:0);
            parcel$$1 .writeLong(moviTransactionType$$1 .id);
            parcel$$1 .writeString(moviTransactionType$$1 .value);
        }
    }

    @Override
    public MoviTransactionType getParcel() {
        return moviTransactionType$$0;
    }

    /**
     * A known key returns the stored instance and a reserved one throws ParcelerRuntimeException.
     * Otherwise a slot is reserved and the new instance registered before its fields are read,
     * then it is stored under the key from the parcel.
     */
    public static MoviTransactionType read(Parcel parcel$$2, IdentityCollection identity$$3) {
        int id$$1 = parcel$$2 .readInt();
        if (identity$$3 .containsKey(id$$1)) {
            if (identity$$3 .isReserved(id$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((MoviTransactionType) identity$$3 .get(id$$1));
        }
        int reservation$$0 = identity$$3 .reserve();
        MoviTransactionType moviTransactionType$$4 = new MoviTransactionType();
        identity$$3 .put(reservation$$0, moviTransactionType$$4);
        moviTransactionType$$4 .deposit = (parcel$$2 .readInt() == 1);
        moviTransactionType$$4 .id = parcel$$2 .readLong();
        moviTransactionType$$4 .value = parcel$$2 .readString();
        identity$$3 .put(id$$1, moviTransactionType$$4);
        return moviTransactionType$$4;
    }

}
