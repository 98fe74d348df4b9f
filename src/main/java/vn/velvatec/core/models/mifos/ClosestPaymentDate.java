/*
 * Holds a payment date as text together with the pattern it is written in, and turns the pair into
 * epoch milliseconds.
 */
package vn.velvatec.core.models.mifos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ClosestPaymentDate {

    @SerializedName("dateFormat")
    @Expose
    private String dateFormat;

    @SerializedName("paymentDate")
    @Expose
    private String paymentDate;

    public String getDateFormat() {
        return dateFormat;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    /**
     * Parses paymentDate using dateFormat as the pattern, in the default locale and time zone. A
     * null or malformed pattern, or a date that cannot be parsed, makes it return 0 instead of
     * throwing.
     */
    public long getTime() {

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(this.dateFormat,
                    Locale.getDefault());
            return dateFormat.parse(this.paymentDate).getTime();
        } catch (Exception e) {
        }
        return 0;
    }
}
