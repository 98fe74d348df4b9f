/*
 * Holds two limits, creditLimit and dueLimit, read from JSON as doubles; a missing key leaves its
 * value at 0.0.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Salary {
    @SerializedName("creditLimit")
    @Expose
    private double creditLimit;
    @SerializedName("dueLimit")
    @Expose
    private double dueLimit;

    public double getCreditLimit() {
        return creditLimit;
    }

    public double getDueLimit() {
        return dueLimit;
    }
}
