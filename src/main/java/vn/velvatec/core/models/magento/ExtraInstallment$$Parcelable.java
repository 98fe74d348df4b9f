/*
 * Lets an ExtraInstallment travel through an Android Parcel by wrapping it and writing or reading
 * its month and additionalFeePercent. The instance methods and CREATOR both go through the static
 * write and read, which share an IdentityCollection so that an installment already seen in the
 * same pass is encoded as just its integer key. write and read must agree on order: key, then int
 * month, then float fee percent.
 */
package vn.velvatec.core.models.magento;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ExtraInstallment$$Parcelable implements Parcelable, ParcelWrapper<vn.velvatec.core.models.magento.ExtraInstallment> {

    private vn.velvatec.core.models.magento.ExtraInstallment extraInstallment$$0;

    /**
     * Android rebuilds the wrapper through this field, and each read starts with a fresh
     * IdentityCollection, so identities never carry over between parcels.
     */
    public static final Parcelable.Creator<vn.velvatec.core.models.magento.ExtraInstallment$$Parcelable> CREATOR = new Creator<vn.velvatec.core.models.magento.ExtraInstallment$$Parcelable>() {

        @Override
        public vn.velvatec.core.models.magento.ExtraInstallment$$Parcelable createFromParcel(Parcel parcel) {
            return new vn.velvatec.core.models.magento.ExtraInstallment$$Parcelable(vn.velvatec.core.models.magento.ExtraInstallment$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public vn.velvatec.core.models.magento.ExtraInstallment$$Parcelable[] newArray(int size) {
            return new vn.velvatec.core.models.magento.ExtraInstallment$$Parcelable[size];
        }

    }

;

    public ExtraInstallment$$Parcelable(vn.velvatec.core.models.magento.ExtraInstallment installment) {
        extraInstallment$$0 = installment;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        vn.velvatec.core.models.magento.ExtraInstallment$$Parcelable.write(extraInstallment$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(vn.velvatec.core.models.magento.ExtraInstallment installment, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey yields -1 for an installment not yet written in this pass; any other key is
        // written alone, and the reader hands back its cached copy.
        int identity = identityMap.getKey(installment);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            identity = identityMap.put(installment);
            parcel.writeInt(identity);
            parcel.writeInt(installment.realmGet$month());
            parcel.writeFloat(installment.realmGet$additionalFeePercent());
        }
    }

    @Override
    public vn.velvatec.core.models.magento.ExtraInstallment getParcel() {
        return extraInstallment$$0;
    }

    public static vn.velvatec.core.models.magento.ExtraInstallment read(Parcel parcel, IdentityCollection identityMap) {
        vn.velvatec.core.models.magento.ExtraInstallment installment;
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A key claimed by reserve() but not yet complete means the parcel points back to an
            // object still being built, so reading stops with an exception.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (vn.velvatec.core.models.magento.ExtraInstallment) identityMap.get(identity);
        }
        // The new object is stored under a reserved key before its fields are read, then stored
        // again under the key from the parcel once it is filled.
        int reservedKey = identityMap.reserve();
        installment = new vn.velvatec.core.models.magento.ExtraInstallment();
        identityMap.put(reservedKey, installment);
        installment.realmSet$month(parcel.readInt());
        installment.realmSet$additionalFeePercent(parcel.readFloat());
        identityMap.put(identity, installment);
        return installment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
