/*
 * Describes a loan as read from JSON: ids, a summary, interest rates with their period types,
 * repayment count and frequency, amortization and interest types, a processing strategy name and a
 * repayment schedule. Every JSON-backed field is read through getters only. checked and amount are
 * the only fields with setters, and they carry no JSON annotations. Realm annotations mark id as
 * the primary key and exclude the two local fields.
 */
package vn.velvatec.core.models.mifos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class Loan {

    @Expose
    @SerializedName("id")
    @PrimaryKey
    private long id;

    @Expose
    @SerializedName("clientId")
    private long clientId;

    @Expose
    @SerializedName("externalId")
    private String externalId;

    @Expose
    @SerializedName("summary")
    private Summary summary;

    @Expose
    @SerializedName("annualInterestRate")

    private float annualInterestRate;
    @Expose
    @SerializedName("numberOfRepayments")

    private int numberOfRepayments;
    @Expose
    @SerializedName("repaymentEvery")
    private int repaymentEvery;
    @Expose
    @SerializedName("repaymentFrequencyType")
    private Parameter repaymentFrequencyType;

    @Expose
    @SerializedName("interestRatePerPeriod")
    private float interestRatePerPeriod;

    @Expose
    @SerializedName("interestRateFrequencyType")
    private Parameter interestRateFrequencyType;

    @Expose
    @SerializedName("amortizationType")
    private Parameter amortizationType;

    @Expose
    @SerializedName("interestType")
    private Parameter interestType;

    @Expose
    @SerializedName("transactionProcessingStrategyName")
    private String transactionProcessingStrategyName;

    @Expose
    @SerializedName("repaymentSchedule")
    private PaymentSchedule repaymentSchedule;

    @Ignore
    private boolean checked;

    /**
     * Handled the same way as checked: it is set only through setAmount and is separate from the
     * figures in the loan's summary.
     */
    @Ignore
    private double amount;

    public long getId() {
        return id;
    }

    public long getClientId() {
        return clientId;
    }

    public Summary getSummary() {
        return summary;
    }

    public float getAnnualInterestRate() {
        return annualInterestRate;
    }

    public int getNumberOfRepayments() {
        return numberOfRepayments;
    }

    public int getRepaymentEvery() {
        return repaymentEvery;
    }

    public Parameter getRepaymentFrequencyType() {
        return repaymentFrequencyType;
    }

    public float getInterestRatePerPeriod() {
        return interestRatePerPeriod;
    }

    public Parameter getInterestRateFrequencyType() {
        return interestRateFrequencyType;
    }

    public Parameter getAmortizationType() {
        return amortizationType;
    }

    public Parameter getInterestType() {
        return interestType;
    }

    public String getTransactionProcessingStrategyName() {
        return transactionProcessingStrategyName;
    }

    public PaymentSchedule getRepaymentSchedule() {
        return repaymentSchedule;
    }

    public String getExternalId() {
        return externalId;
    }

    public boolean isChecked() {
        return checked;
    }

    public double getAmount() {
        return amount;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
