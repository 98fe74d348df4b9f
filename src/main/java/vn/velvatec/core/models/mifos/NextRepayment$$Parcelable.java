/*
 * Carries a NextRepayment through an Android Parcel by writing and reading its fields in a fixed
 * order: an identity key, then amount, then the dueDate list, then loanId. write and read each
 * take an IdentityCollection, so an instance already met in the same pass is written as its key
 * alone and read back as the same object. writeToParcel and the CREATOR each start a fresh
 * collection, so this sharing holds only within one top-level call. read must consume values in
 * exactly the order write produced them.
 */
package vn.velvatec.core.models.mifos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class NextRepayment$$Parcelable
    implements Parcelable, ParcelWrapper<vn.velvatec.core.models.mifos.NextRepayment>
{

  /**
   * The wrapped instance, which getParcel returns as it was given or rebuilt.
   */
  private vn.velvatec.core.models.mifos.NextRepayment nextRepayment$$0;

  public NextRepayment$$Parcelable(vn.velvatec.core.models.mifos.NextRepayment nextRepayment$$2) {
    nextRepayment$$0 = nextRepayment$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(nextRepayment$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(vn.velvatec.core.models.mifos.NextRepayment nextRepayment$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    // getKey returns -1 for an object not yet written in this pass; otherwise only the earlier key
    // goes out, and read resolves it to the instance it already built.
    int identity$$0 = identityMap$$0 .getKey(nextRepayment$$1);
    if (identity$$0 != -1) {
      parcel$$1 .writeInt(identity$$0);
    } else {
      // put assigns a fresh key, and that key is the first int of the record, which read consumes
      // before any field.
      parcel$$1 .writeInt(identityMap$$0 .put(nextRepayment$$1));
      parcel$$1 .writeDouble(nextRepayment$$1.amount);
      // A length of -1 marks a null list, which keeps it distinct from an empty list (length 0).
      if (nextRepayment$$1.dueDate == null) {
        parcel$$1 .writeInt(-1);
      } else {
        parcel$$1 .writeInt(nextRepayment$$1 .dueDate .size());
        for (Integer integer$$0 : nextRepayment$$1 .dueDate) {
          // Each element is preceded by a flag: -1 for null, or 1 followed by the value; for
          // example [5, null] writes 2, 1, 5, -1.
          if (integer$$0 == null) {
            parcel$$1 .writeInt(-1);
          } else {
            parcel$$1 .writeInt(1);
            parcel$$1 .writeInt(integer$$0);
          }
        }
      }
      parcel$$1 .writeLong(nextRepayment$$1.loanId);
    }
  }

  @Override
  public vn.velvatec.core.models.mifos.NextRepayment getParcel() {
    return nextRepayment$$0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Each rebuild starts a new identity map, so references are shared only among objects read in
   * the same call.
   */
  public static final Parcelable.Creator<vn.velvatec.core.models.mifos.NextRepayment$$Parcelable> CREATOR = new Creator<NextRepayment$$Parcelable>() {


    @Override
    public NextRepayment$$Parcelable createFromParcel(Parcel parcel$$2) {
      return new NextRepayment$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    @Override
    public NextRepayment$$Parcelable[] newArray(int size) {
      return new NextRepayment$$Parcelable[size];
    }
  };

  public static vn.velvatec.core.models.mifos.NextRepayment read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$3 .readInt();
    // A known key is either a finished instance, which is returned as is, or a reserved slot whose
    // instance is still being built, which means a reference loop.
    if (identityMap$$1 .containsKey(identity$$1)) {
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (vn.velvatec.core.models.mifos.NextRepayment) identityMap$$1 .get(identity$$1);
    }
    int i$$3;
    int i$$2;
    // The empty instance is registered under a reserved key before its fields are read.
    i$$3 = identityMap$$1 .reserve();
    vn.velvatec.core.models.mifos.NextRepayment nextRepayment$$3 = new vn.velvatec.core.models.mifos.NextRepayment();
    identityMap$$1 .put(i$$3, nextRepayment$$3);
    nextRepayment$$3.amount = parcel$$3 .readDouble();
    i$$2 = parcel$$3 .readInt();
    List<Integer> list$$4;
    list$$4 = null;
    if (i$$2 >= 0) {
      list$$4 = new ArrayList<Integer>(i$$2);
      for (int i$$0$$0 = 0 ; i$$0$$0 < i$$2 ; i$$0$$0++) {
        Integer integer$$1;
        integer$$1 = null;
        // A negative flag leaves the element null and reads no value; otherwise the next int is
        // the value.
        if (parcel$$3 .readInt() >= 0) {
          integer$$1 = parcel$$3 .readInt();
        }
        list$$4 .add(integer$$1);
      }
    }
    nextRepayment$$3.dueDate = list$$4;
    nextRepayment$$3.loanId = parcel$$3 .readLong();
    vn.velvatec.core.models.mifos.NextRepayment nextRepayment$$2 = nextRepayment$$3;
    // Records the instance under the key read from the parcel, so later references to that key
    // return this object.
    identityMap$$1 .put(identity$$1, nextRepayment$$2);
    return nextRepayment$$2;
  }
}
