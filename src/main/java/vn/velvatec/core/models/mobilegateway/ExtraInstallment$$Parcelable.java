/*
 * Wraps an ExtraInstallment for Android Parcel transport by writing an identity key, then
 * insuranceAmount, month and additionalFeePercent in that order. read rebuilds an instance by
 * taking them in the same order. An IdentityCollection gives each instance an integer key, so an
 * instance seen again in the same pass is written as just its key and read back as the same
 * object. The write and read order must stay matched, or later values are misread.
 */
package vn.velvatec.core.models.mobilegateway;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ExtraInstallment$$Parcelable
        implements Parcelable, ParcelWrapper<vn.velvatec.core.models.mobilegateway.ExtraInstallment>
{

    /**
     * The wrapped object; writeToParcel flattens it and getParcel returns it.
     */
    private vn.velvatec.core.models.mobilegateway.ExtraInstallment extraInstallment$$5;
    public static final Creator<ExtraInstallment$$Parcelable> CREATOR = new Creator<ExtraInstallment$$Parcelable>() {


        public ExtraInstallment$$Parcelable createFromParcel(Parcel parcel$$2) {
            // A fresh IdentityCollection per top-level read; instance sharing is only tracked
            // within one payload.
            return new ExtraInstallment$$Parcelable(ExtraInstallment$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        public ExtraInstallment$$Parcelable[] newArray(int size) {
            return new ExtraInstallment$$Parcelable[size];
        }

    };

    public ExtraInstallment$$Parcelable(vn.velvatec.core.models.mobilegateway.ExtraInstallment extraInstallment$$3) {
        extraInstallment$$5 = extraInstallment$$3;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        // Starts its own IdentityCollection, matching the one createFromParcel uses on the other
        // side.
        write(extraInstallment$$5, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(vn.velvatec.core.models.mobilegateway.ExtraInstallment extraInstallment$$2, Parcel parcel$$3, int flags$$0, IdentityCollection identityMap$$) {
        // -1 means the instance is new in this pass. Any other value is written alone, and read
        // maps it back to the earlier object.
        int identity$$ = identityMap$$.getKey(extraInstallment$$2);
        if (identity$$ != -1) {
            parcel$$3 .writeInt(identity$$);
        }
        else {
            identity$$ = identityMap$$.put(extraInstallment$$2);
            parcel$$3 .writeInt(identity$$);
            // The types written here, double, int then float, must match the reads below one for
            // one.
            parcel$$3 .writeDouble(extraInstallment$$2.insuranceAmount);
            parcel$$3 .writeInt(extraInstallment$$2.month);
            parcel$$3 .writeFloat(extraInstallment$$2.additionalFeePercent);
        }
    }

    public int describeContents() {
        return  0;
    }

    public vn.velvatec.core.models.mobilegateway.ExtraInstallment getParcel() {
        return extraInstallment$$5;
    }

    public static vn.velvatec.core.models.mobilegateway.ExtraInstallment read(Parcel parcel$$4, IdentityCollection identityMap$$0) {
        int identity$$0 = parcel$$4 .readInt();
        if (identityMap$$0 .containsKey(identity$$0)) {
            // A reserved key means the object is still being built further up the call chain, an
            // instance loop that cannot be completed.
            if (identityMap$$0 .isReserved(identity$$0)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap$$0 .get(identity$$0);
        }
        // The new instance takes a reserved slot before its fields are read and is stored under
        // the stream's key at the end.
        int reservation$$ = identityMap$$0 .reserve();
        vn.velvatec.core.models.mobilegateway.ExtraInstallment extraInstallment$$0 = new vn.velvatec.core.models.mobilegateway.ExtraInstallment();
        identityMap$$0 .put(reservation$$, extraInstallment$$0);
        extraInstallment$$0.insuranceAmount = parcel$$4 .readDouble();
        extraInstallment$$0.month = parcel$$4 .readInt();
        extraInstallment$$0.additionalFeePercent = parcel$$4 .readFloat();
        // Later occurrences of this key in the same read return this object.
        identityMap$$0 .put(identity$$0, extraInstallment$$0);
        return extraInstallment$$0;
    }

}
