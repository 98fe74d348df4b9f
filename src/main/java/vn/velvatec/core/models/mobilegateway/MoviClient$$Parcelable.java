/*
 * Wraps a MoviClient so Android can pass it in a Parcel, using Parceler's IdentityCollection to
 * track instances already handled. write emits an identity key and then the savings account and
 * the installment through their own wrappers, and read consumes the same sequence in the same
 * order, so the two methods must change together. An instance met again during one write is
 * emitted as its key alone, and read then returns the instance already built for that key.
 */
package vn.velvatec.core.models.mobilegateway;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MoviClient$$Parcelable
    implements Parcelable, ParcelWrapper<vn.velvatec.core.models.mobilegateway.MoviClient>
{

  private vn.velvatec.core.models.mobilegateway.MoviClient client;

  public MoviClient$$Parcelable(vn.velvatec.core.models.mobilegateway.MoviClient moviClient) {
    client = moviClient;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(client, parcel, flags, new IdentityCollection());
  }

  public static void write(vn.velvatec.core.models.mobilegateway.MoviClient moviClient, Parcel parcel, int flags, IdentityCollection identityMap) {
    // getKey gives -1 for an object not yet written in this pass; an object already seen is
    // written as its key only.
    int key = identityMap.getKey(moviClient);
    if (key != -1) {
      parcel.writeInt(key);
    }  else {
      parcel.writeInt(identityMap.put(moviClient));
      // This order, savings account before installment, must match the reads in read.
      MoviSavingAccount$$Parcelable.write(moviClient.savingsAccount, parcel, flags, identityMap);
      MoviInstallment$$Parcelable.write(moviClient.installment, parcel, flags, identityMap);
    }
  }

  @Override
  public vn.velvatec.core.models.mobilegateway.MoviClient getParcel() {
    return client;
  }

  public static vn.velvatec.core.models.mobilegateway.MoviClient read(Parcel parcel, IdentityCollection identityMap) {
    vn.velvatec.core.models.mobilegateway.MoviClient moviClient;
    int key = parcel . readInt();
    if (identityMap.containsKey(key)) {
      if (identityMap.isReserved(key)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((vn.velvatec.core.models.mobilegateway.MoviClient) identityMap . get(key));
    }
    // A slot is reserved and given the new instance before its children are read. Once they are
    // done, the instance is stored again under the key the writer emitted.
    int reservedKey = identityMap.reserve();
    moviClient = new vn.velvatec.core.models.mobilegateway.MoviClient();
    identityMap.put(reservedKey, moviClient);
    moviClient.savingsAccount = MoviSavingAccount$$Parcelable.read(parcel, identityMap);
    moviClient.installment = MoviInstallment$$Parcelable.read(parcel, identityMap);
    identityMap.put(key, moviClient);
    return moviClient;
  }

  public int describeContents() {
    return 0;
  }

  public static final android.os.Parcelable.Creator<vn.velvatec.core.models.mobilegateway.MoviClient$$Parcelable> CREATOR = new Creator<vn.velvatec.core.models.mobilegateway.MoviClient$$Parcelable>() {

    @Override
    public vn.velvatec.core.models.mobilegateway.MoviClient$$Parcelable[] newArray(int size) {
      return new vn.velvatec.core.models.mobilegateway.MoviClient$$Parcelable[size];
    }

    @Override
    public vn.velvatec.core.models.mobilegateway.MoviClient$$Parcelable createFromParcel(Parcel parcel) {
      // Each top-level read starts a fresh IdentityCollection, so keys from one parcel never
      // resolve against another.
      return new vn.velvatec.core.models.mobilegateway.MoviClient$$Parcelable(read(parcel, new IdentityCollection()));
    }

  };

}
