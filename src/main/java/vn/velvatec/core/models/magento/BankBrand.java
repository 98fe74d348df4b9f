/*
 * Branch entry of a bank, read from the bankBranchId and bankBranchName keys or built in code.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BankBrand implements Serializable {

    @Expose
    @SerializedName("bankBranchId")
    private String bankBranchId;

    @Expose
    @SerializedName("bankBranchName")
    private String bankBranchName;

    public BankBrand() {

    }

    /**
     * id goes to bankBranchId and value to bankBranchName.
     */
    public BankBrand(String id, String value) {
        this.bankBranchId = id;
        this.bankBranchName = value;
    }

    public String getBankBranchId() {
        return bankBranchId;
    }

    public String getBankBranchName() {
        return bankBranchName;
    }
}
