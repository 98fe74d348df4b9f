/*
 * Holds transaction change data read from JSON: a transaction date, a via method, a client
 * transaction id, a routing code and a list of Loans entries. Every field has a plain getter and
 * setter, and nothing is computed or checked.
 */
package vn.velvatec.core.models.mifos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Changes {

    @Expose
    @SerializedName("trans_date")
    private String transDate;

    public String getViaMethod() {
        return viaMethod;
    }

    public void setViaMethod(String viaMethod) {
        this.viaMethod = viaMethod;
    }

    @Expose
    @SerializedName("via_method")
    private String viaMethod;

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    /**
     * Primitive, so it reads as 0 when the JSON has no "ic_client_transaction_id" key.
     */
    @Expose
    @SerializedName("ic_client_transaction_id")
    private long icClientTransactionId;
    /**
     * Stays null, not empty, when the JSON has no "loans" key, so callers must check it before
     * iterating.
     */
    @Expose
    @SerializedName("loans")
    private List<Loans> loans;
    @Expose
    @SerializedName("routingCode")
    private String routingCode;

    public long getIcClientTransactionId() {
        return icClientTransactionId;
    }

    public void setIcClientTransactionId(long icClientTransactionId) {
        this.icClientTransactionId = icClientTransactionId;
    }

    public List<Loans> getLoans() {
        return loans;
    }

    public void setLoans(List<Loans> loans) {
        this.loans = loans;
    }

    public String getRoutingCode() {
        return routingCode;
    }

    public void setRoutingCode(String routingCode) {
        this.routingCode = routingCode;
    }
}
