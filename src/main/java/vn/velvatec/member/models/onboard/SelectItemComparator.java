/*
 * Orders SelectItem objects by their value strings in String natural order, so "10" precedes "9".
 */
package vn.velvatec.member.models.onboard;

import java.util.Comparator;

public class SelectItemComparator implements Comparator<SelectItem> {
    @Override
    public int compare(SelectItem o1, SelectItem o2) {
        return o1.getValue().compareTo(o2.getValue());
    }
}
