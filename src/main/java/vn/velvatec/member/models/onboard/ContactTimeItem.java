/*
 * Holds chosen contact times and days as SelectItem lists and converts them back into a
 * ContactTime of plain value strings.
 */
package vn.velvatec.member.models.onboard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactTimeItem implements Serializable {
    @SerializedName("contactTimeRepeat")
    private List<SelectItem> contactTimeRepeat;
    @SerializedName("contactDayRepeat")
    private List<SelectItem> contactDayRepeat;

    /**
     * Keeps the given list references, which may be null; convertToContactTime skips a null list.
     */
    public ContactTimeItem(List<SelectItem> contactTimeRepeat, List<SelectItem> contactDayRepeat) {
        this.contactTimeRepeat = contactTimeRepeat;
        this.contactDayRepeat = contactDayRepeat;
    }

    /**
     * Starts with empty lists so ContactTime.convertToContactTimeItem can add entries through the
     * getters.
     */
    public ContactTimeItem() {
        contactTimeRepeat = new ArrayList<>();
        contactDayRepeat = new ArrayList<>();
    }

    public List<SelectItem> getContactTimeRepeat() {
        return contactTimeRepeat;
    }

    public void setContactTimeRepeat(List<SelectItem> contactTimeRepeat) {
        this.contactTimeRepeat = contactTimeRepeat;
    }

    public List<SelectItem> getContactDayRepeat() {
        return contactDayRepeat;
    }

    public void setContactDayRepeat(List<SelectItem> contactDayRepeat) {
        this.contactDayRepeat = contactDayRepeat;
    }

    /**
     * Copies each item's value in list order, keeping duplicates and null values; a null list
     * leaves the matching ContactTime list empty. For example, day items with values "1" and "3"
     * give contactDayRepeat ["1","3"]. Display text and status are not kept.
     */
    public ContactTime convertToContactTime() {
        ContactTime item = new ContactTime();
        if (this.contactTimeRepeat != null) {
            for (SelectItem obj : this.contactTimeRepeat) {
                item.getContactTimeRepeat().add(obj.getValue());
            }
        }
        if (this.contactDayRepeat != null) {
            for (SelectItem obj : this.contactDayRepeat) {
                item.getContactDayRepeat().add(obj.getValue());
            }
        }
        return item;
    }
}
