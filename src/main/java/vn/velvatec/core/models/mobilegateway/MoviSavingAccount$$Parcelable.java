/*
 * Flattens a MoviSavingAccount and its transactions into an Android Parcel and back. Transactions
 * go through MoviTransaction$$Parcelable's write and read with the same IdentityCollection, so a
 * transaction instance that occurs twice costs a full record once and only its key after that, and
 * it comes back as one shared object.
 */
package vn.velvatec.core.models.mobilegateway;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcelable wrapper for MoviSavingAccount. The order is identity key, accountNo, id,
 * transactions; read must follow it exactly.
 */
public class MoviSavingAccount$$Parcelable implements Parcelable, ParcelWrapper<MoviSavingAccount> {

    private MoviSavingAccount moviSavingAccount$$0;

    public static final Creator<MoviSavingAccount$$Parcelable> CREATOR = new Creator<MoviSavingAccount$$Parcelable>() {
        @Override
        public MoviSavingAccount$$Parcelable createFromParcel(Parcel parcel) {
            // Each parcel is read with a new collection, matching the fresh one that writeToParcel
            // starts.
            return new MoviSavingAccount$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public MoviSavingAccount$$Parcelable[] newArray(int size) {
            return new MoviSavingAccount$$Parcelable[size];
        }
    };

    public MoviSavingAccount$$Parcelable(MoviSavingAccount moviSavingAccount$$2) {
        this.moviSavingAccount$$0 = moviSavingAccount$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        write(moviSavingAccount$$0, parcel, i, new IdentityCollection());
    }

    public static void write(MoviSavingAccount moviSavingAccount, Parcel parcel, int i, IdentityCollection identityCollection) {
        // A key other than -1 means this account was already written in this pass, so only that
        // key is written.
        int identity = identityCollection.getKey(moviSavingAccount);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // The key precedes the fields because read takes the first int of each record as its key.
        parcel.writeInt(identityCollection.put(moviSavingAccount));
        parcel.writeString(moviSavingAccount.accountNo);
        parcel.writeLong(moviSavingAccount.id);
        // Size -1 marks a null list and 0 an empty one; read gives back null only for a negative
        // size.
        if (moviSavingAccount.transactions == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(moviSavingAccount.transactions.size());
            for (MoviTransaction moviTransaction : moviSavingAccount.transactions) {
                // The shared collection is passed on, and each transaction's record follows right
                // after the size, in list order.
                MoviTransaction$$Parcelable.write(moviTransaction, parcel, i, identityCollection);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public MoviSavingAccount getParcel() {
        return moviSavingAccount$$0;
    }

    /**
     * Reads in the order write emits. A known key returns the shared instance; a key that is only
     * reserved signals a construction loop.
     */
    public static MoviSavingAccount read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel.readInt();
        if (identityCollection.containsKey(identity)) {
            if (identityCollection.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (MoviSavingAccount) identityCollection.get(identity);
        }
        int reserve = identityCollection.reserve();
        MoviSavingAccount moviSavingAccount = new MoviSavingAccount();
        identityCollection.put(reserve, moviSavingAccount);
        moviSavingAccount.accountNo = parcel.readString();
        moviSavingAccount.id = parcel.readLong();
        ArrayList<MoviTransaction> transactions = null;
        int transactionsSize = parcel.readInt();
        if (transactionsSize >= 0) {
            transactions = new ArrayList<MoviTransaction>(transactionsSize);
            for (int i = 0; i < transactionsSize; i++) {
                // Exactly transactionsSize records are read in order, so any count that differs
                // from what write emitted shifts every field after it.
                transactions.add(MoviTransaction$$Parcelable.read(parcel, identityCollection));
            }
        }
        moviSavingAccount.transactions = transactions;
        // Mapped to the parcel's own key, so a later record holding only that key returns this
        // same account.
        identityCollection.put(identity, moviSavingAccount);
        return moviSavingAccount;
    }
}
