/*
 * Writes a MoviInstallment to an Android Parcel and reads it back, using the Parceler runtime.
 * write and read handle the fields in the same fixed order, and that order must stay identical on
 * both sides or every later value is misread. A shared IdentityCollection gives each object a key,
 * so an object met again is written as just its key and read back as the same instance. Each list
 * is written as its size followed by its elements, and -1 marks a null list.
 */
package vn.velvatec.core.models.mobilegateway;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MoviInstallment$$Parcelable implements Parcelable, ParcelWrapper<MoviInstallment> {

    private MoviInstallment moviInstallment$$0;

    /**
     * Android calls this to rebuild the wrapper on the receiving side. Each parcel gets a fresh
     * IdentityCollection, so identity keys never carry over between parcels.
     */
    public static final Creator<MoviInstallment$$Parcelable> CREATOR = new Creator<MoviInstallment$$Parcelable>() {
        @Override
        public MoviInstallment$$Parcelable createFromParcel(Parcel parcel) {
            return new MoviInstallment$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public MoviInstallment$$Parcelable[] newArray(int size) {
            return new MoviInstallment$$Parcelable[size];
        }
    };

    public MoviInstallment$$Parcelable(MoviInstallment moviInstallment$$2) {
        this.moviInstallment$$0 = moviInstallment$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Starts a fresh IdentityCollection for each top-level write, matching the fresh one that
        // CREATOR uses when reading.
        write(moviInstallment$$0, parcel, i, new IdentityCollection());
    }

    /**
     * Nested repayments and transactions are written through the same identityCollection, so
     * references repeated anywhere in the tree are written only once.
     */
    public static void write(MoviInstallment moviInstallment, Parcel parcel, int i, IdentityCollection identityCollection) {
        int identity = identityCollection.getKey(moviInstallment);
        // The object is already in the parcel, so only its key is written and no fields follow.
        // read sees a known key and returns the stored instance.
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // A new object writes the key returned by put, and then its fields in this exact order.
        parcel.writeInt(identityCollection.put(moviInstallment));
        parcel.writeDouble(moviInstallment.totalUsingDueAmount);
        parcel.writeDouble(moviInstallment.totalUsingCreditAmount);
        parcel.writeLong(moviInstallment.clientId);
        parcel.writeDouble(moviInstallment.totalPaidAmount);
        parcel.writeDouble(moviInstallment.totalLoanAmount);
        parcel.writeDouble(moviInstallment.availableDueLimit);
        parcel.writeDouble(moviInstallment.totalLoanBalance);
        // A size of -1 stands for a null list, which keeps null distinct from an empty list (size
        // 0).
        if (moviInstallment.nextRepayments == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(moviInstallment.nextRepayments.size());
            for (MoviNextRepayment moviNextRepayment : moviInstallment.nextRepayments) {
                MoviNextRepayment$$Parcelable.write(moviNextRepayment, parcel, i, identityCollection);
            }
        }
        if (moviInstallment.repaymentTransactions == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(moviInstallment.repaymentTransactions.size());
            for (MoviRepaymentTransaction moviRepaymentTransaction : moviInstallment.repaymentTransactions) {
                MoviRepaymentTransaction$$Parcelable.write(moviRepaymentTransaction, parcel, i, identityCollection);
            }
        }
        parcel.writeInt(moviInstallment.overdueDays);
        parcel.writeDouble(moviInstallment.availableCreditLimit);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public MoviInstallment getParcel() {
        return moviInstallment$$0;
    }

    /**
     * Mirrors write step for step. Each readDouble, readLong or readInt here must match the write
     * call in the same position.
     */
    public static MoviInstallment read(Parcel parcel, IdentityCollection identityCollection) {
        ArrayList<MoviNextRepayment> nextRepayments;
        int identity = parcel.readInt();
        // A key seen before returns the stored instance. If that key is only reserved, the object
        // is still being built, which means a reference cycle, and reading stops with an
        // exception.
        if (identityCollection.containsKey(identity)) {
        	if (identityCollection.isReserved(identity)) {
            	throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (MoviInstallment) identityCollection.get(identity);
        }
        // Registers the new, empty instance under a reserved key before any fields or nested
        // objects are read.
        int reserve = identityCollection.reserve();
        MoviInstallment moviInstallment = new MoviInstallment();
        identityCollection.put(reserve, moviInstallment);
        moviInstallment.totalUsingDueAmount = parcel.readDouble();
        moviInstallment.totalUsingCreditAmount = parcel.readDouble();
        moviInstallment.clientId = parcel.readLong();
        moviInstallment.totalPaidAmount = parcel.readDouble();
        moviInstallment.totalLoanAmount = parcel.readDouble();
        moviInstallment.availableDueLimit = parcel.readDouble();
        moviInstallment.totalLoanBalance = parcel.readDouble();
        int nextRepaymentsSize = parcel.readInt();
        // A negative size restores a null list, the counterpart of the -1 written for null.
        if (nextRepaymentsSize < 0) {
            nextRepayments = null;
        } else {
            ArrayList<MoviNextRepayment> readRepayments = new ArrayList<MoviNextRepayment>(nextRepaymentsSize);
            for (int i = 0; i < nextRepaymentsSize; i++) {
                readRepayments.add(MoviNextRepayment$$Parcelable.read(parcel, identityCollection));
            }
            nextRepayments = readRepayments;
        }
        moviInstallment.nextRepayments = nextRepayments;
        ArrayList<MoviRepaymentTransaction> transactions = null;
        int transactionsSize = parcel.readInt();
        // Same size convention as nextRepayments, written with a null default in place of an else
        // branch.
        if (transactionsSize >= 0) {
            transactions = new ArrayList<MoviRepaymentTransaction>(transactionsSize);
            for (int i = 0; i < transactionsSize; i++) {
                transactions.add(MoviRepaymentTransaction$$Parcelable.read(parcel, identityCollection));
            }
        }
        moviInstallment.repaymentTransactions = transactions;
        moviInstallment.overdueDays = parcel.readInt();
        moviInstallment.availableCreditLimit = parcel.readDouble();
        // Records the finished instance under the key read from the parcel, so later
        // back-references to that key return it.
        identityCollection.put(identity, moviInstallment);
        return moviInstallment;
    }
}
