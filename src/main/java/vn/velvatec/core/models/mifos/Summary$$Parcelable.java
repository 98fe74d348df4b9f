/*
 * Carries a Summary through an Android Parcel as an identity key followed by totalOutstanding and
 * accountBalance. write and read share an IdentityCollection, so an instance met again in the same
 * pass becomes its key alone and is read back as the same object. SavingAccount's wrapper calls
 * these static methods with its own map, which places a Summary inside an account record.
 */
package vn.velvatec.core.models.mifos;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Summary$$Parcelable
    implements Parcelable, ParcelWrapper<vn.velvatec.core.models.mifos.Summary>
{

  private vn.velvatec.core.models.mifos.Summary summary$$0;

  public Summary$$Parcelable(vn.velvatec.core.models.mifos.Summary summary$$2) {
    summary$$0 = summary$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(summary$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(vn.velvatec.core.models.mifos.Summary summary$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0 .getKey(summary$$1);
    // getKey returns -1 for an unseen summary; otherwise only its earlier key is written.
    if (identity$$0 != -1) {
      parcel$$1 .writeInt(identity$$0);
    } else {
      parcel$$1 .writeInt(identityMap$$0 .put(summary$$1));
      // The order matters: read takes the first double as totalOutstanding and the second as
      // accountBalance.
      parcel$$1 .writeDouble(summary$$1.totalOutstanding);
      parcel$$1 .writeDouble(summary$$1.accountBalance);
    }
  }

  @Override
  public vn.velvatec.core.models.mifos.Summary getParcel() {
    return summary$$0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<vn.velvatec.core.models.mifos.Summary$$Parcelable> CREATOR = new Creator<Summary$$Parcelable>() {


    @Override
    public Summary$$Parcelable createFromParcel(Parcel parcel$$2) {
      // Each top-level rebuild starts with a fresh identity map.
      return new Summary$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    @Override
    public Summary$$Parcelable[] newArray(int size) {
      return new Summary$$Parcelable[size];
    }
  };

  public static vn.velvatec.core.models.mifos.Summary read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$3 .readInt();
    if (identityMap$$1 .containsKey(identity$$1)) {
      // A slot still reserved means a reference loop, and reading stops.
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (vn.velvatec.core.models.mifos.Summary) identityMap$$1 .get(identity$$1);
    }
    int i$$3;
    i$$3 = identityMap$$1 .reserve();
    vn.velvatec.core.models.mifos.Summary summary$$3 = new vn.velvatec.core.models.mifos.Summary();
    // The empty instance is registered under a reserved key before its fields are read.
    identityMap$$1 .put(i$$3, summary$$3);
    summary$$3.totalOutstanding = parcel$$3 .readDouble();
    summary$$3.accountBalance = parcel$$3 .readDouble();
    vn.velvatec.core.models.mifos.Summary summary$$2 = summary$$3;
    // Records the instance under the parcel's key so later references return it.
    identityMap$$1 .put(identity$$1, summary$$2);
    return summary$$2;
  }
}
