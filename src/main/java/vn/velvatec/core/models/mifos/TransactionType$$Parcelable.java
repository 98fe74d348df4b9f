/*
 * Wraps a TransactionType for Android Parcel transport by writing an identity key, then deposit,
 * id and value in that order. read consumes them in the same order. The same IdentityCollection
 * mechanism as the Transaction wrapper returns a repeated instance as the already-built object.
 * Transaction$$Parcelable calls write and read directly with its own IdentityCollection, so a type
 * shared by several transactions in one payload comes back as one instance.
 */
package vn.velvatec.core.models.mifos;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TransactionType$$Parcelable
        implements Parcelable, ParcelWrapper<vn.velvatec.core.models.mifos.TransactionType>
{

    /**
     * The wrapped object returned by getParcel.
     */
    private vn.velvatec.core.models.mifos.TransactionType transactionType$$6;
    public static final Creator<TransactionType$$Parcelable> CREATOR = new Creator<TransactionType$$Parcelable>() {


        public TransactionType$$Parcelable createFromParcel(Parcel parcel$$2) {
            // A fresh IdentityCollection per top-level read, so identity is only tracked within
            // this payload.
            return new TransactionType$$Parcelable(TransactionType$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        public TransactionType$$Parcelable[] newArray(int size) {
            return new TransactionType$$Parcelable[size];
        }

    };

    public TransactionType$$Parcelable(vn.velvatec.core.models.mifos.TransactionType transactionType$$4) {
        transactionType$$6 = transactionType$$4;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(transactionType$$6, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(vn.velvatec.core.models.mifos.TransactionType transactionType$$5, Parcel parcel$$3, int flags$$0, IdentityCollection identityMap$$) {
        // -1 means this instance has not been written yet in this pass. Otherwise only its key is
        // written, and read returns the earlier object.
        int identity$$ = identityMap$$.getKey(transactionType$$5);
        if (identity$$ != -1) {
            parcel$$3 .writeInt(identity$$);
        }
        else {
            identity$$ = identityMap$$.put(transactionType$$5);
            parcel$$3 .writeInt(identity$$);
            // The boolean is stored as an int: 1 for true, 0 for false. read treats only 1 as
            // true.
            parcel$$3 .writeInt(transactionType$$5.deposit ? 1 : 0);
            parcel$$3 .writeLong(transactionType$$5.id);
            // writeString accepts null, so a missing value comes back as null.
            parcel$$3 .writeString(transactionType$$5.value);
        }
    }

    public int describeContents() {
        return  0;
    }

    public vn.velvatec.core.models.mifos.TransactionType getParcel() {
        return transactionType$$6;
    }

    public static vn.velvatec.core.models.mifos.TransactionType read(Parcel parcel$$4, IdentityCollection identityMap$$0) {
        int identity$$0 = parcel$$4 .readInt();
        if (identityMap$$0 .containsKey(identity$$0)) {
            // A reserved key means the object is still under construction higher up the call
            // chain, a loop that cannot be resolved.
            if (identityMap$$0 .isReserved(identity$$0)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap$$0 .get(identity$$0);
        }
        // Registers the instance under a reservation before its fields are read, then under the
        // stream's key once complete.
        int reservation$$ = identityMap$$0 .reserve();
        vn.velvatec.core.models.mifos.TransactionType transactionType$$3 = new vn.velvatec.core.models.mifos.TransactionType();
        identityMap$$0 .put(reservation$$, transactionType$$3);
        transactionType$$3.deposit = parcel$$4 .readInt() == 1;
        transactionType$$3.id = parcel$$4 .readLong();
        transactionType$$3.value = parcel$$4 .readString();
        identityMap$$0 .put(identity$$0, transactionType$$3);
        return transactionType$$3;
    }
}
