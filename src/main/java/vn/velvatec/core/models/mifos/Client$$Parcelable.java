/*
 * Lets a Client travel through an Android Parcel by writing its savings account and then its
 * installment, and reading them back in that order. An IdentityCollection maps each object already
 * written or read to an integer key, so an instance met twice is sent once and rebuilt as one
 * shared object. write and read must stay in step: a field added to one has to be added to the
 * other at the same position.
 */
package vn.velvatec.core.models.mifos;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Client$$Parcelable
    implements Parcelable, ParcelWrapper<vn.velvatec.core.models.mifos.Client>
{

  private vn.velvatec.core.models.mifos.Client client$$0;

  public Client$$Parcelable(vn.velvatec.core.models.mifos.Client client$$2) {
    client$$0 = client$$2;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(client$$0, parcel$$0, flags, new IdentityCollection());
  }

  /**
   * If this Client was already written in the same pass, only its key is written. Otherwise a new
   * key is written, followed by the nested objects.
   */
  public static void write(vn.velvatec.core.models.mifos.Client client$$1, Parcel parcel$$1, int flags,
      IdentityCollection identityMap$$0)
  {
    int identity$$0 = identityMap$$0 .getKey(client$$1);
    if (identity$$0 != (-1)) {
      parcel$$1 .writeInt(identity$$0);
    } else {
    parcel$$1 .writeInt(
      identityMap$$0 .put(
        client$$1));
      // The savings account goes first and the installment second; read consumes them in this same
      // order.
      SavingAccount$$Parcelable.write(client$$1 .savingsAccount, parcel$$1, flags, identityMap$$0);
      Installment$$Parcelable.write(client$$1 .installment, parcel$$1, flags, identityMap$$0);
    }
  }

  @Override
  public vn.velvatec.core.models.mifos.Client getParcel() {
    return client$$0;
  }

  /**
   * Android looks up this static CREATOR to rebuild the wrapper. Each top-level read starts a
   * fresh IdentityCollection.
   */
  public final static Creator<Client$$Parcelable> CREATOR = new Creator<Client$$Parcelable>() {


    public Client$$Parcelable createFromParcel(Parcel parcel$$3) {
      return new Client$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public Client$$Parcelable[] newArray(int size) {
      return new Client$$Parcelable[size] ;
    }

  }
  ;

  /**
   * The first int is the key that write put out. A key seen before returns the instance already
   * rebuilt. A key that is still only reserved means the object is referenced from inside its own
   * construction, which cannot be resolved, so the method throws.
   */
  public static vn.velvatec.core.models.mifos.Client read(Parcel parcel$$4, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$4 .readInt();
    if (identityMap$$1 .containsKey(identity$$1)) {
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (vn.velvatec.core.models.mifos.Client) identityMap$$1 .get(identity$$1);
    } else {
      // The empty Client is registered before its nested objects are read, so references back to
      // it inside them resolve to this instance.
      int reservation$$0 = identityMap$$1 .reserve();
      vn.velvatec.core.models.mifos.Client client$$3 = new vn.velvatec.core.models.mifos.Client();
      identityMap$$1 .put(reservation$$0, client$$3);
      class SavingAccount$$0 {


        SavingAccount savingAccount$$0;

      }
      SavingAccount$$0 savingAccount$$1 = new SavingAccount$$0();
      savingAccount$$1 .savingAccount$$0 = SavingAccount$$Parcelable.read(parcel$$4, identityMap$$1);
      client$$3 .savingsAccount = savingAccount$$1 .savingAccount$$0;
      class Installment$$0 {


        Installment installment$$0;

      }
      Installment$$0 installment$$1 = new Installment$$0();
      installment$$1 .installment$$0 = Installment$$Parcelable.read(parcel$$4, identityMap$$1);
      client$$3 .installment = installment$$1 .installment$$0;
      vn.velvatec.core.models.mifos.Client client$$2 = client$$3;
      // Stores the finished Client under the key read from the parcel, so later references to that
      // key return it.
      identityMap$$1 .put(identity$$1, client$$2);
      return client$$2;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

}
