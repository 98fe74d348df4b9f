/*
 * Models a time range as two whole-hour values and shows them in 12-hour form. toString joins the
 * formatted start and end with a dash, so (9, 13) reads "9AM - 1PM", and equals compares both
 * hours.
 */
package vn.velvatec.member.models;

import java.io.Serializable;
import java.util.Locale;

public class PickTime implements Serializable {
    private int from;
    private int to;

    public PickTime(int from, int to) {
        this.from = from;
        this.to = to;
    }

    public int getFrom() {
        return from;
    }

    public int getTo() {
        return to;
    }

    @Override
    public String toString() {
        return String.format("%s - %s", formatFrom(), formatTo());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof PickTime) {
            PickTime pickTime = (PickTime) obj;
            if (pickTime.from != this.from) {
                return false;
            }
            if (pickTime.to != this.to) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * A zero remainder is shown as 12 and the suffix comes from getField, so hour 0 gives "12AM",
     * 12 gives "12PM" and 13 gives "1PM".
     */
    public String formatFrom() {
        return String.format(Locale.getDefault(), "%d%s", from % 12 != 0 ? from % 12 : 12, getField(from));
    }

    public String formatTo() {
        return String.format(Locale.getDefault(), "%d%s", to % 12 != 0 ? to % 12 : 12, getField(to));
    }

    /**
     * Only values below 12 count as AM; 24 or any larger value still gets PM.
     */
    private String getField(int time) {
        return time < 12 ? "AM" : "PM";
    }
}
