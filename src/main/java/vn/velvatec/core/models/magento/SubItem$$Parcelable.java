/*
 * Wraps a SubItem so it can travel through an Android Parcel. Parceler's IdentityCollection lets
 * each instance be written once and shared references be rebuilt on read. write and read must
 * handle the six fields in the same order and with the same types: price, name, cashAdvanceFee,
 * id, sku, cashAdvance. Any change to one side must be matched on the other. CREATOR is the entry
 * point Android uses to rebuild the wrapper.
 */
package vn.velvatec.core.models.magento;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SubItem$$Parcelable implements Parcelable, ParcelWrapper<SubItem> {


    private SubItem subItem;

    public SubItem$$Parcelable(SubItem subItem) {
        this.subItem = subItem;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(subItem, parcel, flags, new IdentityCollection());
    }

    public static void write(SubItem subItem, Parcel parcel, int flags,
                             IdentityCollection identity) {
        // getKey returns -1 for an instance not yet written. An instance already seen is written
        // only as its key, so a repeated reference costs one int.
        int hashCode = identity.getKey(subItem);
        if (hashCode != -1) {
            parcel.writeInt(hashCode);
        } else {
            hashCode = identity.put(subItem);
            parcel.writeInt(hashCode);
            parcel.writeDouble(subItem.realmGet$price());
            parcel.writeString(subItem.realmGet$name());
            // Booleans are written as the ints 1 or 0; read treats only 1 as true.
            parcel.writeInt(subItem.realmGet$cashAdvanceFee() ? 1 : 0);
            parcel.writeLong(subItem.realmGet$id());
            parcel.writeString(subItem.realmGet$sku());
            parcel.writeInt(subItem.realmGet$cashAdvance() ? 1 : 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public SubItem getParcel() {
        return subItem;
    }

    public static final Creator<SubItem$$Parcelable> CREATOR = new Creator<SubItem$$Parcelable>() {
        @Override
        public SubItem$$Parcelable createFromParcel(Parcel parcel) {
            return new SubItem$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public SubItem$$Parcelable[] newArray(int size) {
            return new SubItem$$Parcelable[size];
        }
    };


    /**
     * Reads the leading int first. A known key returns the instance already built; an unknown key
     * means the full field data follows.
     */
    public static SubItem read(Parcel parcel, IdentityCollection identity) {
        int id = parcel.readInt();
        if (identity.containsKey(id)) {
            // A reserved key means that object is still being built, so returning it would hand
            // back a half-made instance. The read stops with an exception instead.
            if (identity.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (SubItem) identity.get(id);
        } else {
            // Reserves a slot before reading fields so that a loop back to this object during
            // construction can be detected; the slot is filled right after creation.
            int key = identity.reserve();

            SubItem subItem = new SubItem();

            identity.put(key, subItem);
            subItem.realmSet$price(parcel.readDouble());
            subItem.realmSet$name(parcel.readString());
            subItem.realmSet$cashAdvanceFee(parcel.readInt() == 1);
            subItem.realmSet$id(parcel.readLong());
            subItem.realmSet$sku(parcel.readString());
            subItem.realmSet$cashAdvance(parcel.readInt() == 1);
            // Also records the instance under the key read from the parcel, so later references
            // carrying that key resolve to this same object.
            identity.put(id, subItem);
            return subItem;
        }
    }

}
