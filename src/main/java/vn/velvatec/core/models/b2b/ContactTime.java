/*
 * Holds a contact time window as from and to strings plus a list of repeat indices. The
 * constructor sorts the indices, getFromInt and getToInt take the hour before the first colon, and
 * toString maps each index to a label from a caller-supplied array.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import vn.velvatec.core.Utils;

public class ContactTime implements Serializable {
    @Expose
    @SerializedName("from")
    private String from;

    @Expose
    @SerializedName("to")
    private String to;

    @Expose
    @SerializedName("repeat")
    private ArrayList<Integer> repeat = new ArrayList<>();

    public ContactTime() {
    }

    /**
     * Sorts the caller's own list in place, because the field refers to that same list. A null
     * list throws NullPointerException.
     */
    public ContactTime(String from, String to, ArrayList<Integer> repeat) {
        this.from = from;
        this.to = to;
        this.repeat = repeat;
        Collections.sort(repeat, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                return Utils.compare(o1, o2);
            }
        });
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public ArrayList<Integer> getRepeat() {
        return repeat;
    }

    /**
     * "08:30" gives 8. Null, an empty string or a non-numeric hour all give 0, so 0 also stands
     * for unparseable input; getToInt works the same way.
     */
    public int getFromInt() {
        if (from != null) {
            try {
                return Integer.parseInt(from.split(":")[0]);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    public int getToInt() {
        if (to != null) {
            try {
                return Integer.parseInt(to.split(":")[0]);
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /**
     * Repeat [1, 3] with labels {Sun, Mon, Tue, Wed} and a window of 08:00 to 17:00 gives "08:00 -
     * 17:00, Mon Wed " with a trailing space. An index outside values throws
     * ArrayIndexOutOfBoundsException.
     */
    public String toString(String[] values) {
        StringBuilder sb = new StringBuilder();
        for (Integer i : repeat) {
            sb.append(values[i]);
            sb.append(" ");
        }
        return String.format("%s - %s, %s", from, to, sb.toString());
    }
}
