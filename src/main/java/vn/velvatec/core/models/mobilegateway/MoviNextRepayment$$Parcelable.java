/*
 * Moves a MoviNextRepayment through a Parcel using the Parceler runtime. writeToParcel and CREATOR
 * pass the work to the static write and read methods. Each call uses its own IdentityCollection,
 * so an instance already handled is written as its key alone and read back as the same object.
 * dueDate is written as a length, then a presence flag and a value for each element, with -1
 * marking a null list or a null element.
 */
package vn.velvatec.core.models.mobilegateway;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for MoviNextRepayment. write and read must handle the fields in the same
 * order: identity key, amount, dueDate, loanId, orderId.
 */
public class MoviNextRepayment$$Parcelable implements Parcelable, ParcelWrapper<MoviNextRepayment> {

    /**
     * The wrapped instance, returned by getParcel and written by writeToParcel.
     */
    private MoviNextRepayment moviNextRepayment$$0;

    public static final Creator<MoviNextRepayment$$Parcelable> CREATOR = new Creator<MoviNextRepayment$$Parcelable>() {
        @Override
        public MoviNextRepayment$$Parcelable createFromParcel(Parcel parcel) {
            // A new IdentityCollection for each top-level read, matching the new one writeToParcel
            // uses.
            return new MoviNextRepayment$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public MoviNextRepayment$$Parcelable[] newArray(int size) {
            return new MoviNextRepayment$$Parcelable[size];
        }
    };

    public MoviNextRepayment$$Parcelable(MoviNextRepayment moviNextRepayment$$2) {
        this.moviNextRepayment$$0 = moviNextRepayment$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(moviNextRepayment$$0, parcel, i, new IdentityCollection());
    }

    public static void write(MoviNextRepayment moviNextRepayment, Parcel parcel, int i, IdentityCollection identityCollection) {
        // getKey gives -1 for an object not seen yet. An object already seen is written as its key
        // only.
        int identity = identityCollection.getKey(moviNextRepayment);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // put registers the object and returns its new key. The key goes first so read can find it
        // before any field.
        parcel.writeInt(identityCollection.put(moviNextRepayment));
        parcel.writeDouble(moviNextRepayment.amount);
        // A null list is written as length -1. An empty list writes 0 and reads back as an empty
        // list, not as null.
        if (moviNextRepayment.dueDate == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(moviNextRepayment.dueDate.size());
            for (Integer value : moviNextRepayment.dueDate) {
                // Each element carries a flag: -1 for null, or 1 followed by the value.
                if (value == null) {
                    parcel.writeInt(-1);
                } else {
                    parcel.writeInt(1);
                    parcel.writeInt(value);
                }
            }
        }
        parcel.writeLong(moviNextRepayment.loanId);
        parcel.writeString(moviNextRepayment.orderId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public MoviNextRepayment getParcel() {
        return moviNextRepayment$$0;
    }

    public static MoviNextRepayment read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        // A key already in the collection is a back-reference. If that key is only reserved, its
        // object is still being built, so the data loops back on itself.
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (MoviNextRepayment) identityCollection.get(identity);
        }
        // The slot is reserved and the empty instance stored before any field is read, so
        // references met while reading can resolve to it.
        int reserve = identityCollection.reserve();
        MoviNextRepayment moviNextRepayment = new MoviNextRepayment();
        identityCollection.put(reserve, moviNextRepayment);
        moviNextRepayment.amount = parcel.readDouble();
        ArrayList<Integer> dueDate = null;
        int dueDateSize = parcel.readInt();
        // Any negative size, not only -1, leaves dueDate null.
        if (dueDateSize >= 0) {
            dueDate = new ArrayList<Integer>(dueDateSize);
            for (int i = 0; i < dueDateSize; i++) {
                Integer value = null;
                // The 1 that write puts before a value passes this test and the -1 for null does
                // not. The order of the two reads must match write.
                if (parcel.readInt() >= 0) {
                    value = parcel.readInt();
                }
                dueDate.add(value);
            }
        }
        moviNextRepayment.dueDate = dueDate;
        moviNextRepayment.loanId = parcel.readLong();
        moviNextRepayment.orderId = parcel.readString();
        // Stores the finished object under the key read from the parcel, so later references to
        // that key return this instance.
        identityCollection.put(identity, moviNextRepayment);
        return moviNextRepayment;
    }
}
