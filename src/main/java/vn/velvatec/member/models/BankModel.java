/*
 * Gson-mapped bank record: fields marked Expose travel in JSON, several accept an alternate key on
 * read, and each constructor fills only a subset, leaving the other fields null or zero.
 */
package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class BankModel implements Serializable {
    @SerializedName(value = "id")
    @Expose
    private long id;

    /**
     * Read from either bank_name or name, and written back as bank_name.
     */
    @SerializedName(value = "bank_name", alternate = "name")
    @Expose
    private String bankName;

    @SerializedName("bank_account")
    @Expose
    private String accountNumber;

    /**
     * Read from bank_branch_name or bank_branch, and written as bank_branch_name.
     */
    @SerializedName(value = "bank_branch_name", alternate = {"bank_branch"})
    @Expose
    private String branchName;

    @SerializedName(value = "bank_account_name")
    @Expose
    private String accountName;

    @SerializedName(value = "bank_transaction_no")
    @Expose
    private String bankTransactionNo;

    @SerializedName(value = "tcb_bank_code")
    @Expose
    private String tcbBankCode;


    @SerializedName(value = "bank_reason")
    @Expose
    private String bankReason;


    @SerializedName(value = "document_url")
    @Expose
    private String documentUrl;

    /**
     * Carries no SerializedName or Expose, unlike every other field, so a Gson set to exclude
     * fields without Expose skips it.
     */
    private long time;

    /**
     * Calls the application singleton for a string resource, so MOVIMemberApp must be initialised
     * first; Gson also uses this constructor when reading, so this default name stays only when
     * the JSON has neither bank_name nor name.
     */
    public BankModel() {
        bankName = MOVIMemberApp.getInstance().getString(R.string.blank);
    }

    public BankModel(String bankName) {
        this.bankName = bankName;
    }


    public BankModel(long id, String bankName) {
        this.id = id;
        this.bankName = bankName;
    }

    /**
     * Sets the name and the tcb_bank_code value, leaving id at 0 and the account fields null.
     */
    public BankModel(String bankName,String code) {
        this.bankName = bankName;
        this.tcbBankCode = code;
    }

    public BankModel(String bankName, String accountNumber, String accountName, String branchName) {
        this.bankName = bankName;
        this.accountNumber = accountNumber;
        this.accountName = accountName;
        this.branchName = branchName;
    }

    public long getId() {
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

    public String getBranchName() {
        return branchName;
    }


    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankTransactionNo() {
        return bankTransactionNo;
    }

    /**
     * Reads the tcbBankCode field, the one behind the tcb_bank_code key.
     */
    public String getBankCode() {
        return tcbBankCode;
    }

    public void setBankCode(String bankCode) {
        this.tcbBankCode = bankCode;
    }


    public String getBankReason() {
        return bankReason;
    }

    public String getDocumentUrl() {
        return documentUrl;
    }

    public void setDocumentUrl(String url) {
        this.documentUrl = url;
    }
}
