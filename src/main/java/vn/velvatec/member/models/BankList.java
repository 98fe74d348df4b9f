/*
 * Gson target for a JSON object whose banks array becomes BankModel entries; getBanks is null when
 * that key is absent.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BankList {
    @SerializedName("banks")
    @Expose
    private List<BankModel> banks;

    public List<BankModel> getBanks() {
        return banks;
    }
}
