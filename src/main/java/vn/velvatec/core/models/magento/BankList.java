/*
 * Wrapper for a JSON object whose banks array parses into Bank entries; getBanks returns that list
 * itself.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BankList {

    @Expose
    @SerializedName("banks")
    private List<Bank> banks;

    public List<Bank> getBanks() {
        return banks;
    }
}
