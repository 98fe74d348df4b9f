/*
 * Converts a MoviTransaction to and from an Android Parcel for the Parceler library, so it can be
 * carried through the Parcelable interface. writeToParcel and CREATOR.createFromParcel each start
 * a fresh IdentityCollection and pass it to the static write and read methods. Those methods hand
 * the same collection to the MoviTransactionType wrapper for the nested type, so an object met
 * twice in one payload is written once and read back as one shared instance. write and read must
 * keep the same field order: identity key, transaction type, date list, amount, id.
 */
package vn.velvatec.core.models.mobilegateway;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MoviTransaction$$Parcelable
    implements Parcelable, ParcelWrapper<MoviTransaction>
{

    /**
     * The instance this wrapper holds; getParcel returns it and writeToParcel serializes it.
     */
    private MoviTransaction moviTransaction$$0;

    /**
     * Creator Android uses to rebuild the wrapper; each call reads with its own
     * IdentityCollection, so instance sharing never spans two separate parcel reads.
     */
    public static final android.os.Parcelable.Creator<MoviTransaction$$Parcelable> CREATOR = new android.os.Parcelable.Creator<MoviTransaction$$Parcelable>() {
        @Override
        public MoviTransaction$$Parcelable createFromParcel(Parcel parcel$$3) {
            return new MoviTransaction$$Parcelable(vn.velvatec.core.models.mobilegateway.MoviTransaction$$Parcelable.read(parcel$$3, new IdentityCollection()));
        }

        @Override
        public MoviTransaction$$Parcelable[] newArray(int size) {
            return new MoviTransaction$$Parcelable[size] ;
        }
    }
    ;

    public MoviTransaction$$Parcelable(MoviTransaction moviTransaction$$2) {
        moviTransaction$$0 = moviTransaction$$2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(moviTransaction$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * Writes the identity key first. If the collection already holds this object, only the key is
     * written; otherwise the object is registered, its new key is written, and then its fields
     * follow.
     */
    public static void write(MoviTransaction moviTransaction$$1, Parcel parcel$$1, int flags, IdentityCollection identity$$0) {
        int object$$1 = identity$$0 .getKey(moviTransaction$$1);
        if (object$$1 != -1) {
            parcel$$1 .writeInt(object$$1);
        } else {
            int identity$$2 = identity$$0 .put(moviTransaction$$1);
            parcel$$1 .writeInt(identity$$2);
            vn.velvatec.core.models.mobilegateway.MoviTransactionType$$Parcelable.write(moviTransaction$$1.transactionType, parcel$$1, flags, identity$$0);
            // The date list carries a length prefix: -1 for a null list, otherwise the size
            // followed by each element as a flag (-1 for null, 1 for present) plus the value when
            // present. For example, [7, null] writes 2, 1, 7, -1.
            if (moviTransaction$$1.date == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(moviTransaction$$1 .date.size());
                java.util.Iterator iterator$$1 = moviTransaction$$1 .date.iterator();
                while (iterator$$1 .hasNext()) {
                    Integer integer$$3 = ((Integer) iterator$$1 .next());
                    if (integer$$3 == null) {
                        parcel$$1 .writeInt(-1);
                    } else {
                        parcel$$1 .writeInt(1);
                        parcel$$1 .writeInt(((Integer) integer$$3));
                    }
                }
            }
            parcel$$1 .writeDouble(moviTransaction$$1 .amount);
            parcel$$1 .writeLong(moviTransaction$$1 .id);
        }
    }

    @Override
    public MoviTransaction getParcel() {
        return moviTransaction$$0;
    }

    /**
     * Reads the identity key. A key already in the collection returns the stored instance; a key
     * still marked reserved means that object is mid-construction, and deserialization stops with
     * ParcelerRuntimeException.
     */
    public static MoviTransaction read(Parcel parcel$$2, IdentityCollection identity$$3) {
        int id$$1 = parcel$$2 .readInt();
        if (identity$$3 .containsKey(id$$1)) {
            if (identity$$3 .isReserved(id$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((MoviTransaction) identity$$3 .get(id$$1));
        }
        // A slot is reserved and the empty instance registered before anything nested is read, so
        // the collection already holds it during the nested reads. The instance is then filled
        // field by field and finally stored under the key read from the parcel.
        int reservation$$0 = identity$$3 .reserve();
        MoviTransaction moviTransaction$$4 = new MoviTransaction();
        identity$$3 .put(reservation$$0, moviTransaction$$4);
        moviTransaction$$4 .transactionType = vn.velvatec.core.models.mobilegateway.MoviTransactionType$$Parcelable.read(parcel$$2, identity$$3);
        int int$$4 = parcel$$2 .readInt();
        ArrayList<Integer> list$$3;
        // Any negative count gives a null list, not only -1. An element flag below zero gives a
        // null entry and no value is read for it, matching what write emits.
        if (int$$4 < 0) {
            list$$3 = null;
        } else {
            list$$3 = new ArrayList<Integer>(int$$4);
            for (int i$$5 = 0; i$$5<int$$4; i$$5++) {
                int int$$5 = parcel$$2 .readInt();
                Integer integer$$8;
                if (int$$5 < 0) {
                    integer$$8 = null;
                } else {
                    integer$$8 = parcel$$2 .readInt();
                }
                list$$3 .add(integer$$8);
            }
        }
        moviTransaction$$4 .date = list$$3;
        moviTransaction$$4 .amount = parcel$$2 .readDouble();
        moviTransaction$$4 .id = parcel$$2 .readLong();
        identity$$3 .put(id$$1, moviTransaction$$4);
        return moviTransaction$$4;
    }

}
