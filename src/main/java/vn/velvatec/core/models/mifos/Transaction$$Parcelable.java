/*
 * Wraps a Transaction so Android can carry it in a Parcel, flattening its fields into a fixed
 * sequence of primitives and rebuilding them in the same order. The static write and read pair
 * share an IdentityCollection that gives each object instance an integer key. An instance met
 * again is written as just its key and read back as the same object. The nested TransactionType is
 * handed to TransactionType$$Parcelable with the same IdentityCollection, so keys stay consistent
 * across both classes. The field order in write and read must match exactly, or every later value
 * is misread.
 */
package vn.velvatec.core.models.mifos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Transaction$$Parcelable
        implements Parcelable, ParcelWrapper<vn.velvatec.core.models.mifos.Transaction>
{

    /**
     * The wrapped object; writeToParcel flattens it and getParcel hands it back.
     */
    private vn.velvatec.core.models.mifos.Transaction transaction$$14;
    public static final Creator<Transaction$$Parcelable> CREATOR = new Creator<Transaction$$Parcelable>() {


        public Transaction$$Parcelable createFromParcel(Parcel parcel$$3) {
            // Each top-level read starts a fresh IdentityCollection, so shared instances are only
            // recognised within one parcel payload.
            return new Transaction$$Parcelable(Transaction$$Parcelable.read(parcel$$3, new IdentityCollection()));
        }

        public Transaction$$Parcelable[] newArray(int size) {
            return new Transaction$$Parcelable[size];
        }

    };

    public Transaction$$Parcelable(vn.velvatec.core.models.mifos.Transaction transaction$$2) {
        transaction$$14 = transaction$$2;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        // Also starts a fresh IdentityCollection, mirroring createFromParcel, so the keys written
        // here line up with the ones read there.
        write(transaction$$14, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(vn.velvatec.core.models.mifos.Transaction transaction$$, Parcel parcel$$4, int flags$$0, IdentityCollection identityMap$$) {
        // getKey returns -1 for an instance not yet written in this pass. Any other value means
        // only the key goes out, and read resolves it to the earlier object.
        int identity$$ = identityMap$$.getKey(transaction$$);
        if (identity$$ != -1) {
            parcel$$4 .writeInt(identity$$);
        }
        else {
            identity$$ = identityMap$$.put(transaction$$);
            parcel$$4 .writeInt(identity$$);
            // Written before date, amount and id, so read must take it at exactly this point.
            TransactionType$$Parcelable.write(transaction$$.transactionType, parcel$$4, flags$$0, identityMap$$);
            if (transaction$$.date == null) {
                // A count of -1 marks a null list, distinct from an empty list written as 0; read
                // restores null for any negative count.
                parcel$$4 .writeInt(-1);
            }
            else {
                parcel$$4 .writeInt(transaction$$.date.size());
                for (Integer integer$$ : transaction$$.date) {
                    // Each element gets a flag first: -1 for null, or 1 followed by the value. For
                    // a list [5, null] the ints written are 2, 1, 5, -1.
                    if (integer$$ == null) {
                        parcel$$4 .writeInt(-1);
                    }
                    else {
                        parcel$$4 .writeInt(1);
                        parcel$$4 .writeInt(integer$$);
                    }
                }
            }
            parcel$$4 .writeDouble(transaction$$.amount);
            parcel$$4 .writeLong(transaction$$.id);
        }
    }

    public int describeContents() {
        return  0;
    }

    public vn.velvatec.core.models.mifos.Transaction getParcel() {
        return transaction$$14;
    }

    public static vn.velvatec.core.models.mifos.Transaction read(Parcel parcel$$6, IdentityCollection identityMap$$0) {
        int identity$$0 = parcel$$6 .readInt();
        if (identityMap$$0 .containsKey(identity$$0)) {
            // A reserved key means this same object is still being built further up the call
            // chain, a loop that cannot be resolved here.
            if (identityMap$$0 .isReserved(identity$$0)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap$$0 .get(identity$$0);
        }
        // The new instance is registered under a reserved slot before the nested transactionType
        // is read, then under the stream's key once complete.
        int reservation$$ = identityMap$$0 .reserve();
        vn.velvatec.core.models.mifos.Transaction transaction$$1 = new vn.velvatec.core.models.mifos.Transaction();
        identityMap$$0 .put(reservation$$, transaction$$1);
        transaction$$1.transactionType = TransactionType$$Parcelable.read(parcel$$6, identityMap$$0);
        int count$$ = parcel$$6 .readInt();
        List<Integer> list$$ = null;
        if (count$$ >= 0) {
            list$$ = new ArrayList<Integer>(count$$);
            for (int i$$ = 0; i$$ <count$$; i$$ ++) {
                Integer integer$$1 = null;
                // Any non-negative flag means a value follows; write uses 1.
                if (parcel$$6 .readInt() >= 0) {
                    integer$$1 = parcel$$6 .readInt();
                }
                list$$ .add(integer$$1);
            }
        }
        transaction$$1.date = list$$;
        transaction$$1.amount = parcel$$6 .readDouble();
        transaction$$1.id = parcel$$6 .readLong();
        // Maps the key read from the stream to the finished object, so later references to that
        // key return this instance.
        identityMap$$0 .put(identity$$0, transaction$$1);
        return transaction$$1;
    }

}
