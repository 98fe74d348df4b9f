/*
 * Holds the schedule's periods, filled by Gson from the JSON field "periods"; the getter returns
 * that same list.
 */
package vn.velvatec.core.models.mifos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentSchedule {
    @Expose
    @SerializedName("periods")
    private List<Period> periods;

    public List<Period> getPeriods() {
        return periods;
    }
}
