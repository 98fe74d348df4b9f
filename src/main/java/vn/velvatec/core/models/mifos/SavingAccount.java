/*
 * Holds a savings account, with id, account number, a Summary and a list of Transaction, filled by
 * Gson from the named JSON fields and carried through Parcels by its wrapper, which writes
 * summary, accountNo, id and transactions in that order.
 */
package vn.velvatec.core.models.mifos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class SavingAccount {
	@Expose
	@SerializedName("transactions")
	List<Transaction> transactions;
	@Expose
	@SerializedName("accountNo")
	String accountNo;
	@Expose
	@SerializedName("id")
	long id;

	public Summary getSummary() {
		return summary;
	}

	@Expose
	@SerializedName("summary")
	Summary summary;

	public long getId() {
		return id;
	}

	public String getAccountNo() {
		return accountNo;
	}

	public List<Transaction> getTransactions() {
		return transactions;
	}
}
