/*
 * Moves an Installment through an Android Parcel by writing its amounts, counters and two nested
 * lists in a fixed order, then reading them back in the same order. Parcel values carry no names,
 * so the position of each write is what tells read where a field is. An IdentityCollection gives
 * each object written or read an integer key, so an Installment or list element referenced twice
 * is sent once and rebuilt as one shared instance. List elements are passed to
 * NextRepayment$$Parcelable and RepaymentTransaction$$Parcelable with the same collection.
 */
package vn.velvatec.core.models.mifos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Installment$$Parcelable
    implements Parcelable, ParcelWrapper<vn.velvatec.core.models.mifos.Installment>
{

  private vn.velvatec.core.models.mifos.Installment installment$$0;

  public Installment$$Parcelable(vn.velvatec.core.models.mifos.Installment installment$$2) {
    installment$$0 = installment$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(installment$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(vn.velvatec.core.models.mifos.Installment installment$$1, Parcel parcel$$1, int flags,
      IdentityCollection identityMap$$0)
  {
    // A key other than -1 means this Installment was already written in this pass, so only the key
    // is written and the body is skipped.
    int identity$$0 = identityMap$$0 .getKey(installment$$1);
    if (identity$$0 != (-1)) {
      parcel$$1 .writeInt(identity$$0);
    } else {
    parcel$$1 .writeInt(
      identityMap$$0 .put(
        installment$$1));
      // This order is the wire format: six amounts and the client id, then the two lists, then
      // overdueDays and availableCreditLimit. read must consume them in exactly this order.
      parcel$$1 .writeDouble(installment$$1 .totalUsingDueAmount);
      parcel$$1 .writeDouble(installment$$1 .totalUsingCreditAmount);
      parcel$$1 .writeLong(installment$$1 .clientId);
      parcel$$1 .writeDouble(installment$$1 .totalPaidAmount);
      parcel$$1 .writeDouble(installment$$1 .totalLoanAmount);
      parcel$$1 .writeDouble(installment$$1 .availableDueLimit);
      parcel$$1 .writeDouble(installment$$1 .totalLoanBalance);
      // A null list is written as size -1 with no elements, so read can tell it apart from an
      // empty list, which is written as 0. A list of three is written as 3 followed by three
      // element records.
      if (installment$$1 .nextRepayments == null) {
        parcel$$1 .writeInt(-1);
      } else {
        parcel$$1 .writeInt(installment$$1 .nextRepayments .size());
        for ( NextRepayment nextRepayment$$0 : installment$$1 .nextRepayments ) {
          NextRepayment$$Parcelable.write(nextRepayment$$0, parcel$$1, flags, identityMap$$0);
        }
      }
      if (installment$$1 .repaymentTransactions == null) {
        parcel$$1 .writeInt(-1);
      } else {
        parcel$$1 .writeInt(installment$$1 .repaymentTransactions .size());
        // Elements share the identity map, so a transaction already written earlier appears here
        // only as its key.
        for ( RepaymentTransaction repaymentTransaction$$0 : installment$$1 .repaymentTransactions ) {
          RepaymentTransaction$$Parcelable.write(repaymentTransaction$$0, parcel$$1, flags, identityMap$$0);
        }
      }
      parcel$$1 .writeInt(installment$$1 .overdueDays);
      parcel$$1 .writeDouble(installment$$1 .availableCreditLimit);
    }
  }

  @Override
  public vn.velvatec.core.models.mifos.Installment getParcel() {
    return installment$$0;
  }

  /**
   * Android rebuilds the wrapper through this static CREATOR. createFromParcel starts a new
   * IdentityCollection, so keys from another parcel never match.
   */
  public final static Creator<Installment$$Parcelable> CREATOR = new Creator<Installment$$Parcelable>() {


    public Installment$$Parcelable createFromParcel(Parcel parcel$$3) {
      return new Installment$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public Installment$$Parcelable[] newArray(int size) {
      return new Installment$$Parcelable[size] ;
    }

  }
  ;

  public static vn.velvatec.core.models.mifos.Installment read(Parcel parcel$$4, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$4 .readInt();
    // A known key returns the instance already rebuilt. A key that is only reserved means the
    // object is still being built further up the same read, so the method throws rather than
    // return a half-made object.
    if (identityMap$$1 .containsKey(identity$$1)) {
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (vn.velvatec.core.models.mifos.Installment) identityMap$$1 .get(identity$$1);
    } else {
      // The empty Installment is registered under a reserved key before its fields are read, so
      // nested elements that refer back to it find this instance.
      int reservation$$0 = identityMap$$1 .reserve();
      vn.velvatec.core.models.mifos.Installment installment$$3 = new vn.velvatec.core.models.mifos.Installment();
      identityMap$$1 .put(reservation$$0, installment$$3);
      installment$$3 .totalUsingDueAmount = parcel$$4 .readDouble();
      installment$$3 .totalUsingCreditAmount = parcel$$4 .readDouble();
      installment$$3 .clientId = parcel$$4 .readLong();
      installment$$3 .totalPaidAmount = parcel$$4 .readDouble();
      installment$$3 .totalLoanAmount = parcel$$4 .readDouble();
      installment$$3 .availableDueLimit = parcel$$4 .readDouble();
      installment$$3 .totalLoanBalance = parcel$$4 .readDouble();
      int size$$0 = parcel$$4 .readInt();
      List<NextRepayment> list$$0;
      // A size of -1 restores null and 0 gives an empty list. Any other size n reads exactly n
      // element records; for example, 2 reads two NextRepayment records.
      if (size$$0 < 0) {
        list$$0 = null;
      } else {
        list$$0 = new ArrayList<NextRepayment>(size$$0);
        for (int i$$0 = 0; i$$0 < size$$0; i$$0++) {
          NextRepayment nextRepayment$$1;
          nextRepayment$$1 = NextRepayment$$Parcelable.read(parcel$$4, identityMap$$1);
          list$$0 .add(nextRepayment$$1);
        }
      }
      installment$$3 .nextRepayments = list$$0;
      int size$$1 = parcel$$4 .readInt();
      List<RepaymentTransaction> list$$1;
      if (size$$1 < 0) {
        list$$1 = null;
      } else {
        list$$1 = new ArrayList<RepaymentTransaction>(size$$1);
        for (int i$$1 = 0; i$$1 < size$$1; i$$1++) {
          RepaymentTransaction repaymentTransaction$$1;
          repaymentTransaction$$1 = RepaymentTransaction$$Parcelable.read(parcel$$4, identityMap$$1);
          list$$1 .add(repaymentTransaction$$1);
        }
      }
      installment$$3 .repaymentTransactions = list$$1;
      installment$$3 .overdueDays = parcel$$4 .readInt();
      installment$$3 .availableCreditLimit = parcel$$4 .readDouble();
      vn.velvatec.core.models.mifos.Installment installment$$2 = installment$$3;
      // Files the finished object under the key read from the parcel, so later occurrences of that
      // key resolve to it.
      identityMap$$1 .put(identity$$1, installment$$2);
      return installment$$2;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
