/*
 * Bank account and bank transfer details mapped to JSON by Gson under snake_case names, some with
 * alternate names accepted on input. Each constructor fills only a subset of fields and leaves the
 * rest null or 0, so callers must not assume any field is set.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BankModel implements Serializable{
    /**
     * Gson reads either "bank_name" or "name" into this field and writes it as "bank_name".
     */
    @Expose
    @SerializedName(alternate = {"name"}, value = "bank_name")
    private String bankName;

    @Expose
    @SerializedName("tcb_bank_code")
    private String tcbBankCode;

    @Expose
    @SerializedName("bank_account")
    private String accountNumber;

    @Expose
    @SerializedName("bank_account_name")
    private String accountName;

    /**
     * Accepts "bank_branch_name" or "bank_branch" on input and writes "bank_branch_name".
     */
    @Expose
    @SerializedName(alternate = "bank_branch", value = "bank_branch_name")
    private String branchName;

    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("bank_transaction_no")
    private String bankTransactionNo;

    @Expose
    @SerializedName("bank_reason")
    private String bankReason;

    /**
     * Has no annotation and no getter; only setTime changes it.
     */
    private long time;

    @SerializedName("document_url")
    @Expose
    private String documentUrl;

    /**
     * Every field other than bankName stays null or 0.
     */
    public BankModel(String bankName) {
        this.bankName = bankName;
    }

    public BankModel(long id, String bankName) {
        this.id = id;
        this.bankName = bankName;
    }

    public BankModel(String bankName, String tcbBankCode) {
        this.bankName = bankName;
        this.tcbBankCode = tcbBankCode;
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
     * Returns tcbBankCode; this getter and setBankCode are the only access to it.
     */
    public String getBankCode() {
        return tcbBankCode;
    }

    public void setBankCode(String tcbBankCode) {
        this.tcbBankCode = tcbBankCode;
    }

    public String getBankReason() {
        return bankReason;
    }

    public String getDocumentUrl() {
        return documentUrl;
    }

    public void setDocumentUrl(String documentUrl) {
        this.documentUrl = documentUrl;
    }
}
