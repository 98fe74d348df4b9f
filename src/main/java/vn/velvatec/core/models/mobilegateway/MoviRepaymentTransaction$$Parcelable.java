/*
 * Flattens a MoviRepaymentTransaction into an Android Parcel and rebuilds it. The static write and
 * read do the work with a shared IdentityCollection, so an instance met twice in one pass is
 * written in full once and then only by its key. writeToParcel and CREATOR each start a fresh
 * collection, while other wrappers can pass in their own.
 */
package vn.velvatec.core.models.mobilegateway;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for MoviRepaymentTransaction. The field order is identity key, amount,
 * createdDate, dueDate, id; write and read must match it.
 */
public class MoviRepaymentTransaction$$Parcelable implements Parcelable, ParcelWrapper<MoviRepaymentTransaction> {

    private MoviRepaymentTransaction moviRepaymentTransaction$$0;

    public static final Creator<MoviRepaymentTransaction$$Parcelable> CREATOR = new Creator<MoviRepaymentTransaction$$Parcelable>() {
        @Override
        public MoviRepaymentTransaction$$Parcelable createFromParcel(Parcel parcel) {
            // A new collection per parcel matches the fresh one writeToParcel started, so the keys
            // read here are the ones that write pass assigned.
            return new MoviRepaymentTransaction$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public MoviRepaymentTransaction$$Parcelable[] newArray(int size) {
            return new MoviRepaymentTransaction$$Parcelable[size];
        }
    };

    public MoviRepaymentTransaction$$Parcelable(MoviRepaymentTransaction moviRepaymentTransaction$$2) {
        this.moviRepaymentTransaction$$0 = moviRepaymentTransaction$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(moviRepaymentTransaction$$0, parcel, i, new IdentityCollection());
    }

    public static void write(MoviRepaymentTransaction moviRepaymentTransaction, Parcel parcel, int i, IdentityCollection identityCollection) {
        // -1 means this collection has not seen the instance yet; any other value is the key it
        // got earlier, and that key alone stands for the object.
        int identity = identityCollection.getKey(moviRepaymentTransaction);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // The new key goes before any field because read takes the first int of every record as
        // its key.
        parcel.writeInt(identityCollection.put(moviRepaymentTransaction));
        parcel.writeDouble(moviRepaymentTransaction.amount);
        parcel.writeString(moviRepaymentTransaction.createdDate);
        // A null list is marked by size -1 and an empty one by 0, so read can tell them apart; a
        // list [y, 3, 7] writes 3, then 1 y, 1 3, 1 7.
        if (moviRepaymentTransaction.dueDate == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(moviRepaymentTransaction.dueDate.size());
            for (Integer value : moviRepaymentTransaction.dueDate) {
                // Each element carries its own flag, -1 for null or 1 before the value, so null
                // entries come back as null.
                if (value == null) {
                    parcel.writeInt(-1);
                } else {
                    parcel.writeInt(1);
                    parcel.writeInt(value);
                }
            }
        }
        parcel.writeLong(moviRepaymentTransaction.id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public MoviRepaymentTransaction getParcel() {
        return moviRepaymentTransaction$$0;
    }

    public static MoviRepaymentTransaction read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            // A reserved key belongs to an object still being built, so meeting it again means a
            // reference loop that this read cannot finish.
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (MoviRepaymentTransaction) identityCollection.get(identity);
        }
        int reserve = identityCollection.reserve();
        MoviRepaymentTransaction moviRepaymentTransaction = new MoviRepaymentTransaction();
        identityCollection.put(reserve, moviRepaymentTransaction);
        moviRepaymentTransaction.amount = parcel.readDouble();
        moviRepaymentTransaction.createdDate = parcel.readString();
        ArrayList<Integer> dueDate = null;
        int dueDateSize = parcel.readInt();
        if (dueDateSize >= 0) {
            dueDate = new ArrayList<Integer>(dueDateSize);
            for (int i = 0; i < dueDateSize; i++) {
                Integer value = null;
                // Only a non-negative flag is followed by a value int; on -1 the element stays
                // null and nothing more is read for it.
                if (parcel.readInt() >= 0) {
                    value = parcel.readInt();
                }
                dueDate.add(value);
            }
        }
        moviRepaymentTransaction.dueDate = dueDate;
        moviRepaymentTransaction.id = parcel.readLong();
        // Stored under the key from the parcel, so a later record in the same pass that holds only
        // this key returns this object.
        identityCollection.put(identity, moviRepaymentTransaction);
        return moviRepaymentTransaction;
    }
}
