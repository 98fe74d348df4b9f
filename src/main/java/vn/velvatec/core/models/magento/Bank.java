/*
 * Bank record read from several JSON shapes, with optional account details and nested province and
 * branch lists. Fields are package-private, so other classes in this package can set them
 * directly.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Bank implements Serializable {

    /**
     * Alternate names let one class read several payloads; for example {"bankId":"7","name":"Bank
     * X"} fills id with 7 and bankName with Bank X.
     */
    @Expose
    @SerializedName(value = "id", alternate = "bankId")
    String id;

    @Expose
    @SerializedName(value = "bank_name", alternate = {"bankName", "name"})
    String bankName;

    @Expose
    @SerializedName("bank_branch_name")
    String branchName;

    @Expose
    @SerializedName("bank_transaction_no")
    String bankTransactionNo;

    @Expose
    @SerializedName("bank_account")
    String accountNumber;

    @Expose
    @SerializedName("bank_account_name")
    String accountName;

    @Expose
    @SerializedName("provinces")
    List<BankProvince> provinces;

    @Expose
    @SerializedName("bankBranchs")
    List<BankBrand> bankBranchs;

    /**
     * Has no annotation and no setter, so Gson with excludeFieldsWithoutExposeAnnotation leaves it
     * at 0; getTime reports only what same-package code assigns.
     */
    long time;

    public Bank() {

    }

    public Bank(String id, String bankName) {
        this.id = id;
        this.bankName = bankName;
    }

    public String getId() {
        return id;
    }

    public String getBankName() {
        return bankName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getBranchName() { return branchName; }

    public String getBankTransactionNo() {
        return bankTransactionNo;
    }

    public List<BankProvince> getProvinces() {
        return provinces;
    }

    public List<BankBrand> getBankBranchs() {
        return bankBranchs;
    }

    public long getTime() {
        return time;
    }
}
