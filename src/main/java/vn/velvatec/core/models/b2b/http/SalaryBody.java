/*
 * An immutable Gson request body that pairs a service period with a salary, sending the period
 * under the hyphenated key service-period.
 */
package vn.velvatec.core.models.b2b.http;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SalaryBody {

    @SerializedName("service-period")
    @Expose
    private final int servicePeriod;

    @SerializedName("salary")
    @Expose
    private final double salary;

    public SalaryBody(int servicePeriod, double salary) {
        this.servicePeriod = servicePeriod;
        this.salary = salary;
    }
}
