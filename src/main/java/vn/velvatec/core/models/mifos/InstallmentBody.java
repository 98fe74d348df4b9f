/*
 * A request body carrying a number of repayments, optionally with a client id and a principal.
 */
package vn.velvatec.core.models.mifos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InstallmentBody {

    /**
     * clientId and principal stay null, so with Gson's defaults only "numberOfRepayments" is sent.
     */
    public InstallmentBody(int numberOfInstallments) {
        this.numberOfInstallments = numberOfInstallments;
    }

    public InstallmentBody(long clientId, double principal, int numberOfInstallments) {
        this.clientId = clientId;
        this.principal = principal;
        this.numberOfInstallments = numberOfInstallments;
    }

    @Expose
    @SerializedName("clientId")
    private Long clientId;

    @Expose
    @SerializedName("principal")
    private Double principal;

    @Expose
    @SerializedName("numberOfRepayments")
    private Integer numberOfInstallments;
}
