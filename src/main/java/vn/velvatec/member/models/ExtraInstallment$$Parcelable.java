/*
 * Wraps an ExtraInstallment so Android can pass it in a Parcel. write puts an identity key and
 * then the three fields, and read takes them back in the same order. One IdentityCollection per
 * pass lets an instance met twice be written and rebuilt once. CREATOR is the entry Android calls
 * to rebuild the wrapper.
 */
package vn.velvatec.member.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ExtraInstallment$$Parcelable implements Parcelable, ParcelWrapper<vn.velvatec.member.models.ExtraInstallment> {

  private vn.velvatec.member.models.ExtraInstallment extraInstallment$$0;

  public ExtraInstallment$$Parcelable(vn.velvatec.member.models.ExtraInstallment extraInstallment$$2) {
    extraInstallment$$0 = extraInstallment$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(extraInstallment$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * Example: writing the same instance twice with one IdentityCollection emits its key plus three
   * fields the first time and only the key the second; -1 from getKey means not yet seen.
   */
  public static void write(vn.velvatec.member.models.ExtraInstallment extraInstallment$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$1) {
    int identity$$0 = identityMap$$1.getKey(extraInstallment$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
    parcel$$1.writeInt(identityMap$$1.put(extraInstallment$$1));
      // The order double, int, float must match read exactly, or every later value in the parcel
      // is misread.
      parcel$$1.writeDouble(extraInstallment$$1.insuranceAmount);
      parcel$$1.writeInt(extraInstallment$$1.month);
      parcel$$1.writeFloat(extraInstallment$$1.additionalFeePercent);
    }
  }

  @Override
  public vn.velvatec.member.models.ExtraInstallment getParcel() {
    return extraInstallment$$0;
  }

  @SuppressWarnings("unused")
  public static final Parcelable.Creator<ExtraInstallment$$Parcelable> CREATOR = new Parcelable.Creator<ExtraInstallment$$Parcelable>() {
    @Override
    public ExtraInstallment$$Parcelable createFromParcel(Parcel parcel$$3) {
      return new ExtraInstallment$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public ExtraInstallment$$Parcelable[] newArray(int size) {
      return new ExtraInstallment$$Parcelable[size];
    }
  };

  public static vn.velvatec.member.models.ExtraInstallment read(Parcel parcel$$4, IdentityCollection identityMap$$2) {
    int identity$$1 = parcel$$4.readInt();
    // A known identity returns the instance already built; a reserved one means it is still being
    // built, so the loop is stopped with ParcelerRuntimeException.
    if (identityMap$$2.containsKey(identity$$1)) {
      if (identityMap$$2.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (vn.velvatec.member.models.ExtraInstallment) identityMap$$2.get(identity$$1);
    }
    // The new instance is registered under a reserved key before its fields are read, then stored
    // again under the identity from the parcel so later references resolve to it.
    int key$$0 = identityMap$$2.reserve();
    vn.velvatec.member.models.ExtraInstallment extraInstallment$$3 = new vn.velvatec.member.models.ExtraInstallment();
    identityMap$$2.put(key$$0, extraInstallment$$3);
    extraInstallment$$3.insuranceAmount = parcel$$4.readDouble();
    extraInstallment$$3.month = parcel$$4.readInt();
    extraInstallment$$3.additionalFeePercent = parcel$$4.readFloat();
    vn.velvatec.member.models.ExtraInstallment extraInstallment$$2 = extraInstallment$$3;
    identityMap$$2.put(identity$$1, extraInstallment$$2);
    return extraInstallment$$2;
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
