package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Fee breakdown for a cash advance. Each amount reads as 0.0 when its key is missing, and totalFee
 * is taken as sent: nothing here adds up or checks the parts. No setters, so values come only from
 * parsing.
 */
public class CashAdvanceFee {
    /**
     * a.	total_fee: Tổng phí thu ứng tiền
     * b.	bank_transfer_fee: Phí chuyển khoản
     * c.	collection_fee: Chi phí quay vòng vốn 0
     * d.	risk_provision: Chi phí dự phòng rủi ro
     * e.	operations_interest: Chi phí vận hành
     * f.	loan_insurance: Chi phí bảo hiểm khoản vay
     */

    @Expose
    @SerializedName(value = "total_fee")
    private double totalFee;

    @Expose
    @SerializedName(value = "bank_transfer_fee")
    private double bankTransferFee;

    @Expose
    @SerializedName(value = "collection_fee")
    private double collectionFee;

    @Expose
    @SerializedName(value = "risk_provision")
    private double riskProvision;

    @Expose
    @SerializedName(value = "operations_interest")
    private double operationsInterest;

    @Expose
    @SerializedName(value = "loan_insurance")
    private double loanInsurance;

    public double getTotalFee() {
        return totalFee;
    }

    public double getBankTransferFee() {
        return bankTransferFee;
    }

    public double getCollectionFee() {
        return collectionFee;
    }

    public double getRiskProvision() {
        return riskProvision;
    }

    public double getOperationsInterest() {
        return operationsInterest;
    }

    public double getLoanInsurance() {
        return loanInsurance;
    }
}
