/*
 * Wraps an InstallmentOption for Android Parcel transport. It writes an identity key and then six
 * fields in a fixed order: insuranceAmount, month, installmentAmount, installmentFee,
 * additionalFeePercent, isSelected. read takes them in the same order. insuranceAmount is
 * package-private and accessed directly; the other five are private, so they go through
 * InjectionUtil's reflective getField and setField by field name. Renaming one of those fields in
 * InstallmentOption therefore breaks this class at run time, not at compile time. The
 * IdentityCollection turns a repeated instance into a key reference.
 */
package vn.velvatec.core.models.mobilegateway;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.InjectionUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class InstallmentOption$$Parcelable
        implements Parcelable, ParcelWrapper<vn.velvatec.core.models.mobilegateway.InstallmentOption>
{

    /**
     * The wrapped object; getParcel returns it.
     */
    private vn.velvatec.core.models.mobilegateway.InstallmentOption installmentOption$$9;
    public static final Creator<InstallmentOption$$Parcelable> CREATOR = new Creator<InstallmentOption$$Parcelable>() {


        public InstallmentOption$$Parcelable createFromParcel(Parcel parcel$$2) {
            // A fresh IdentityCollection per top-level read, so instance sharing is only tracked
            // within one payload.
            return new InstallmentOption$$Parcelable(InstallmentOption$$Parcelable.read(parcel$$2, new IdentityCollection()));
        }

        public InstallmentOption$$Parcelable[] newArray(int size) {
            return new InstallmentOption$$Parcelable[size];
        }

    };

    public InstallmentOption$$Parcelable(vn.velvatec.core.models.mobilegateway.InstallmentOption installmentOption$$7) {
        installmentOption$$9 = installmentOption$$7;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(installmentOption$$9, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(vn.velvatec.core.models.mobilegateway.InstallmentOption installmentOption$$6, Parcel parcel$$3, int flags$$0, IdentityCollection identityMap$$) {
        int identity$$ = identityMap$$.getKey(installmentOption$$6);
        // -1 means this instance is new in this pass; otherwise only its key is written.
        if (identity$$ != -1) {
            parcel$$3 .writeInt(identity$$);
        }
        else {
            identity$$ = identityMap$$.put(installmentOption$$6);
            parcel$$3 .writeInt(identity$$);
            parcel$$3 .writeDouble(installmentOption$$6.insuranceAmount);
            // Reflection by name is needed because month is private; the string must match the
            // field name exactly.
            parcel$$3 .writeInt(InjectionUtil.getField(int.class, InstallmentOption.class, installmentOption$$6, "month"));
            parcel$$3 .writeDouble(InjectionUtil.getField(double.class, InstallmentOption.class, installmentOption$$6, "installmentAmount"));
            parcel$$3 .writeDouble(InjectionUtil.getField(double.class, InstallmentOption.class, installmentOption$$6, "installmentFee"));
            parcel$$3 .writeFloat(InjectionUtil.getField(float.class, InstallmentOption.class, installmentOption$$6, "additionalFeePercent"));
            // isSelected and installmentFee are carried here even though Gson does not map them,
            // so UI selection state survives the parcel. The boolean goes out as 1 or 0, and read
            // treats only 1 as true.
            parcel$$3 .writeInt(InjectionUtil.getField(boolean.class, InstallmentOption.class, installmentOption$$6, "isSelected")? 1 : 0);
        }
    }

    public int describeContents() {
        return  0;
    }

    public vn.velvatec.core.models.mobilegateway.InstallmentOption getParcel() {
        return installmentOption$$9;
    }

    public static vn.velvatec.core.models.mobilegateway.InstallmentOption read(Parcel parcel$$4, IdentityCollection identityMap$$0) {
        int identity$$0 = parcel$$4 .readInt();
        if (identityMap$$0 .containsKey(identity$$0)) {
            // A reserved key means the object is still being built higher in the call chain, a
            // loop that cannot be completed.
            if (identityMap$$0 .isReserved(identity$$0)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identityMap$$0 .get(identity$$0);
        }
        // Registers the instance under a reservation before filling it, then under the stream's
        // key at the end.
        int reservation$$ = identityMap$$0 .reserve();
        vn.velvatec.core.models.mobilegateway.InstallmentOption installmentOption$$0 = new vn.velvatec.core.models.mobilegateway.InstallmentOption();
        identityMap$$0 .put(reservation$$, installmentOption$$0);
        installmentOption$$0.insuranceAmount = parcel$$4 .readDouble();
        // Reads must follow the write order above: int, double, double, float, int.
        InjectionUtil.setField(InstallmentOption.class, installmentOption$$0, "month", parcel$$4 .readInt());
        InjectionUtil.setField(InstallmentOption.class, installmentOption$$0, "installmentAmount", parcel$$4 .readDouble());
        InjectionUtil.setField(InstallmentOption.class, installmentOption$$0, "installmentFee", parcel$$4 .readDouble());
        InjectionUtil.setField(InstallmentOption.class, installmentOption$$0, "additionalFeePercent", parcel$$4 .readFloat());
        InjectionUtil.setField(InstallmentOption.class, installmentOption$$0, "isSelected", parcel$$4 .readInt() == 1);
        identityMap$$0 .put(identity$$0, installmentOption$$0);
        return installmentOption$$0;
    }

}
