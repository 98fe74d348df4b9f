/*
 * Carries a single value, the order fee percent that Gson reads from percent_order_fee; an absent
 * key yields 0.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ServiceFee {
    @Expose
    @SerializedName("percent_order_fee")
    private int percentOrderFee;

    /**
     * @return The percentOrderFee
     */
    public int getPercentOrderFee() {
        return percentOrderFee;
    }
}
