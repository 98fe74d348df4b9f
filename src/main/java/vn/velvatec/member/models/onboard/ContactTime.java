/*
 * Stores contact preferences as two string lists, time ids and day indexes. It converts them into
 * a ContactTimeItem of SelectItem entries, matching times against a list the caller supplies and
 * naming days from the app's day-of-week string array. ContactTimeItem.convertToContactTime goes
 * the other way.
 */
package vn.velvatec.member.models.onboard;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class ContactTime implements Serializable {
    @SerializedName("contactTimeRepeat")
    private List<String> contactTimeRepeat;
    @SerializedName("contactDayRepeat")
    private List<String> contactDayRepeat;

    /**
     * Keeps the given list references, which may be null; the converter skips a null list.
     */
    public ContactTime(List<String> contactTimeRepeat, List<String> contactDayRepeat) {

        this.contactTimeRepeat = contactTimeRepeat;
        this.contactDayRepeat = contactDayRepeat;
    }

    /**
     * Starts with empty lists so callers can add to them through the getters at once.
     */
    public ContactTime() {
        contactTimeRepeat = new ArrayList<>();
        contactDayRepeat = new ArrayList<>();
    }

    public List<String> getContactTimeRepeat() {
        return contactTimeRepeat;
    }

    public void setContactTimeRepeat(List<String> contactTimeRepeat) {
        this.contactTimeRepeat = contactTimeRepeat;
    }

    public List<String> getContactDayRepeat() {
        return contactDayRepeat;
    }

    public void setContactDayRepeat(List<String> contactDayRepeat) {
        this.contactDayRepeat = contactDayRepeat;
    }

    /**
     * Each stored time id maps to the first entry in timeRepeats whose value matches it, ignoring
     * case. Ids with no match are dropped, and repeated ids are repeated, in stored order.
     * timeRepeats must not be null while contactTimeRepeat is set.
     */
    public ContactTimeItem convertToContactTimeItem(List<SelectItem> timeRepeats) {
        ContactTimeItem item = new ContactTimeItem();
        if (this.contactTimeRepeat != null) {
            for (String id : this.contactTimeRepeat) {
                for (SelectItem obj : timeRepeats) {
                    if (obj.getValue().equalsIgnoreCase(id)) {
                        item.getContactTimeRepeat().add(obj);
                        break;
                    }
                }
            }
        }
        // Days come out in resource-array index order, at most once each, all INACTIVE. With seven
        // names, ["3","1","3"] gives items for 1 then 3. Matching is by string, so "01" or "7" is
        // dropped.
        if (this.contactDayRepeat != null) {
            String[] daysOfWeek = MOVIMemberApp.getInstance().getResources().getStringArray(R.array.date_of_week_text);
            for (int i = 0; i < daysOfWeek.length; i++) {
                for (String dayOfWeek : contactDayRepeat) {
                    if (String.valueOf(i).equalsIgnoreCase(dayOfWeek)) {
                        item.getContactDayRepeat().add(new SelectItem(String.valueOf(i), daysOfWeek[i], SelectItem.Type.INACTIVE));
                        break;
                    }
                }
            }
        }
        return item;
    }
}
