/*
 * Carries a SavingAccount through an Android Parcel: identity key, then the Summary, accountNo, id
 * and the transactions list, in that order. The Summary and each Transaction are handed to their
 * own writers and readers with the same IdentityCollection, so an object referenced twice in one
 * pass is written once and read back as one shared instance. writeToParcel and the CREATOR each
 * start a new collection. read must consume values in the same order write produced them,
 * including everything the nested readers consume.
 */
package vn.velvatec.core.models.mifos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SavingAccount$$Parcelable
    implements Parcelable, ParcelWrapper<vn.velvatec.core.models.mifos.SavingAccount>
{

  private vn.velvatec.core.models.mifos.SavingAccount savingAccount$$0;

  public SavingAccount$$Parcelable(vn.velvatec.core.models.mifos.SavingAccount savingAccount$$2) {
    savingAccount$$0 = savingAccount$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(savingAccount$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(vn.velvatec.core.models.mifos.SavingAccount savingAccount$$1, Parcel parcel$$1, int flags$$0, IdentityCollection identityMap$$0) {
    // getKey returns -1 for an account not yet written in this pass; otherwise only its earlier
    // key is written.
    int identity$$0 = identityMap$$0 .getKey(savingAccount$$1);
    if (identity$$0 != -1) {
      parcel$$1 .writeInt(identity$$0);
    } else {
      parcel$$1 .writeInt(identityMap$$0 .put(savingAccount$$1));
      // The Summary is written inline at this point using the same identity map, so its record
      // sits between the account key and accountNo.
      vn.velvatec.core.models.mifos.Summary$$Parcelable.write(savingAccount$$1.summary, parcel$$1, flags$$0, identityMap$$0);
      parcel$$1 .writeString(savingAccount$$1.accountNo);
      parcel$$1 .writeLong(savingAccount$$1.id);
      // A count of -1 marks a null list, kept distinct from an empty one (0).
      if (savingAccount$$1.transactions == null) {
        parcel$$1 .writeInt(-1);
      } else {
        parcel$$1 .writeInt(savingAccount$$1 .transactions .size());
        for (vn.velvatec.core.models.mifos.Transaction transaction$$0 : savingAccount$$1 .transactions) {
          // No per-element null flag is written here; each element goes straight to the
          // Transaction writer with the shared map.
          vn.velvatec.core.models.mifos.Transaction$$Parcelable.write(transaction$$0, parcel$$1, flags$$0, identityMap$$0);
        }
      }
    }
  }

  @Override
  public vn.velvatec.core.models.mifos.SavingAccount getParcel() {
    return savingAccount$$0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<vn.velvatec.core.models.mifos.SavingAccount$$Parcelable> CREATOR = new Creator<SavingAccount$$Parcelable>() {


    @Override
    public SavingAccount$$Parcelable createFromParcel(Parcel parcel$$2) {
      // Each rebuild starts with an empty identity map.
      return new SavingAccount$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }

    @Override
    public SavingAccount$$Parcelable[] newArray(int size) {
      return new SavingAccount$$Parcelable[size];
    }
  };

  public static vn.velvatec.core.models.mifos.SavingAccount read(Parcel parcel$$3, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$3 .readInt();
    // A known key returns the finished instance; a key still reserved means a reference loop, and
    // reading stops.
    if (identityMap$$1 .containsKey(identity$$1)) {
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (vn.velvatec.core.models.mifos.SavingAccount) identityMap$$1 .get(identity$$1);
    }
    int i$$3;
    int i$$2;
    // The empty account is registered under a reserved key before the nested Summary and
    // Transaction reads, which use the same map.
    i$$3 = identityMap$$1 .reserve();
    vn.velvatec.core.models.mifos.SavingAccount savingAccount$$3 = new vn.velvatec.core.models.mifos.SavingAccount();
    identityMap$$1 .put(i$$3, savingAccount$$3);
    // Reads the nested Summary at the same position where write placed it.
    savingAccount$$3.summary = vn.velvatec.core.models.mifos.Summary$$Parcelable.read(parcel$$3, identityMap$$1);
    savingAccount$$3.accountNo = parcel$$3 .readString();
    savingAccount$$3.id = parcel$$3 .readLong();
    i$$2 = parcel$$3 .readInt();
    List<vn.velvatec.core.models.mifos.Transaction> list$$4;
    // A negative count restores null; otherwise exactly that many Transaction records are read.
    if (i$$2 < 0) {
      list$$4 = null;
    } else {
      list$$4 = new ArrayList<vn.velvatec.core.models.mifos.Transaction>(i$$2);
      for (int i$$0$$0 = 0 ; i$$0$$0 < i$$2 ; i$$0$$0++) {
        vn.velvatec.core.models.mifos.Transaction transaction$$1;
        transaction$$1 = vn.velvatec.core.models.mifos.Transaction$$Parcelable.read(parcel$$3, identityMap$$1);
        list$$4 .add(transaction$$1);
      }
    }
    savingAccount$$3.transactions = list$$4;
    vn.velvatec.core.models.mifos.SavingAccount savingAccount$$2 = savingAccount$$3;
    // Records the account under the key read from the parcel so later references to it resolve to
    // this object.
    identityMap$$1 .put(identity$$1, savingAccount$$2);
    return savingAccount$$2;
  }
}
