/*
 * Holds a loan's next repayment: amount, loanId and a due date as a list of integers, filled by
 * Gson from the named JSON fields and carried through Parcels by its wrapper.
 */
package vn.velvatec.core.models.mifos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class NextRepayment {
    @SerializedName("amount")
    double amount;
    @SerializedName("duedate")
    List<Integer> dueDate;

    public List<Integer> getDueDate() {
        return dueDate;
    }

    public long getLoanId() {
        return loanId;
    }

    @SerializedName("loanId")
    long loanId;

    public double getAmount() {
        return amount;
    }

    /**
     * Joins elements 1 and 0 as "e1/e0", so [7, 3] gives "3/7"; the list needs at least two
     * elements.
     */
    public String getDueDateString(){
        return String.format("%s/%s", dueDate.get(1), dueDate.get(0));
    }
}
