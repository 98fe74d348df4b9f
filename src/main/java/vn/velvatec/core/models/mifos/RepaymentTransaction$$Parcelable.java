/*
 * Carries a RepaymentTransaction through an Android Parcel in a fixed order: identity key, amount,
 * createdDate, the dueDate list, then id. write and read share an IdentityCollection within one
 * top-level call, so an instance met again is written as its key alone and read back as the same
 * object. createdDate is private in the model, so it is moved through InjectionUtil by field name,
 * while the other fields are package-visible and accessed directly. read must consume values in
 * the same order write produced them.
 */
package vn.velvatec.core.models.mifos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RepaymentTransaction$$Parcelable
    implements Parcelable, ParcelWrapper<vn.velvatec.core.models.mifos.RepaymentTransaction>
{

  private vn.velvatec.core.models.mifos.RepaymentTransaction repaymentTransaction$$0;

  public RepaymentTransaction$$Parcelable(vn.velvatec.core.models.mifos.RepaymentTransaction repaymentTransaction$$2) {
    repaymentTransaction$$0 = repaymentTransaction$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // Each top-level write starts its own identity map.
    write(repaymentTransaction$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(vn.velvatec.core.models.mifos.RepaymentTransaction repaymentTransaction$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    // getKey returns -1 when this object is not yet written in this pass; otherwise only its
    // earlier key is written.
    int identity$$0 = identityMap$$0 .getKey(repaymentTransaction$$1);
    if (identity$$0 != -1) {
      parcel$$1 .writeInt(identity$$0);
    } else {
      // The new key is written first, so read can register the instance before reading its fields.
      parcel$$1 .writeInt(identityMap$$0 .put(repaymentTransaction$$1));
      parcel$$1 .writeDouble(repaymentTransaction$$1.amount);
      // Accessing the field by name means that renaming createdDate breaks this call at runtime
      // rather than at compile time.
      parcel$$1 .writeString(InjectionUtil.getField(java.lang.String.class, vn.velvatec.core.models.mifos.RepaymentTransaction.class, repaymentTransaction$$1, "createdDate"));
      // A length of -1 marks a null list, kept distinct from an empty one (0).
      if (repaymentTransaction$$1.dueDate == null) {
        parcel$$1 .writeInt(-1);
      } else {
        parcel$$1 .writeInt(repaymentTransaction$$1 .dueDate .size());
        for (Integer integer$$0 : repaymentTransaction$$1 .dueDate) {
          // Per element, -1 stands for null, or 1 is followed by the value; [4, null] writes 2, 1,
          // 4, -1.
          if (integer$$0 == null) {
            parcel$$1 .writeInt(-1);
          } else {
            parcel$$1 .writeInt(1);
            parcel$$1 .writeInt(integer$$0);
          }
        }
      }
      parcel$$1 .writeLong(repaymentTransaction$$1.id);
    }
  }

  @Override
  public vn.velvatec.core.models.mifos.RepaymentTransaction getParcel() {
    return repaymentTransaction$$0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<vn.velvatec.core.models.mifos.RepaymentTransaction$$Parcelable> CREATOR = new Creator<RepaymentTransaction$$Parcelable>() {


    @Override
    public RepaymentTransaction$$Parcelable createFromParcel(Parcel parcel$$2) {
      // Each rebuild starts with an empty identity map.
      return new RepaymentTransaction$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    @Override
    public RepaymentTransaction$$Parcelable[] newArray(int size) {
      return new RepaymentTransaction$$Parcelable[size];
    }
  };

  public static vn.velvatec.core.models.mifos.RepaymentTransaction read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$3 .readInt();
    // A known key returns the instance already built, unless its slot is still reserved, which
    // signals a reference loop and stops the read.
    if (identityMap$$1 .containsKey(identity$$1)) {
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (vn.velvatec.core.models.mifos.RepaymentTransaction) identityMap$$1 .get(identity$$1);
    }
    int i$$3;
    int i$$2;
    // The empty instance is registered under a reserved key before any field is read.
    i$$3 = identityMap$$1 .reserve();
    vn.velvatec.core.models.mifos.RepaymentTransaction repaymentTransaction$$3 = new vn.velvatec.core.models.mifos.RepaymentTransaction();
    identityMap$$1 .put(i$$3, repaymentTransaction$$3);
    repaymentTransaction$$3.amount = parcel$$3 .readDouble();
    // Sets the private field by name, mirroring the write above, and must stay in the same
    // position in the sequence.
    InjectionUtil.setField(vn.velvatec.core.models.mifos.RepaymentTransaction.class, repaymentTransaction$$3, "createdDate", parcel$$3 .readString());
    i$$2 = parcel$$3 .readInt();
    List<Integer> list$$4;
    list$$4 = null;
    if (i$$2 >= 0) {
      list$$4 = new ArrayList<Integer>(i$$2);
      for (int i$$0$$0 = 0 ; i$$0$$0 < i$$2 ; i$$0$$0++) {
        Integer integer$$1;
        integer$$1 = null;
        // A negative flag leaves the element null without reading a value.
        if (parcel$$3 .readInt() >= 0) {
          integer$$1 = parcel$$3 .readInt();
        }
        list$$4 .add(integer$$1);
      }
    }
    repaymentTransaction$$3.dueDate = list$$4;
    repaymentTransaction$$3.id = parcel$$3 .readLong();
    vn.velvatec.core.models.mifos.RepaymentTransaction repaymentTransaction$$2 = repaymentTransaction$$3;
    // Records the instance under the key read from the parcel so later references to that key
    // resolve to it.
    identityMap$$1 .put(identity$$1, repaymentTransaction$$2);
    return repaymentTransaction$$2;
  }
}
