/*
 * Holds a repayment transaction: id, amount, a payment date (JSON "paymentDate", stored in
 * dueDate) as year, month and day integers, and a createdDate string, filled by Gson and carried
 * through Parcels by its wrapper.
 */
package vn.velvatec.core.models.mifos;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class RepaymentTransaction {
	@SerializedName("paymentDate")
	List<Integer> dueDate;

	@SerializedName("id")
	long id;

	@SerializedName("amount")
	double amount;

	public List<Integer> getDueDate() {
		return dueDate;
	}

	public long getId() {
		return id;
	}

	@SerializedName("createdDate")
	private String createdDate;

	public double getAmount() {
		return amount;
	}

	public String getPaymentDateString() {
		// Day/month/year without padding: [1, 2, 3] gives "3/2/1".
		return String.format("%s/%s/%s", dueDate.get(2), dueDate.get(1), dueDate.get(0));
	}

	public long getPaymentDateMillis() {
		Calendar calendar = Calendar.getInstance();
		// Local midnight of the payment date; the month is shifted because Calendar counts from
		// zero, and milliseconds are cleared separately.
		calendar.set(dueDate.get(0), dueDate.get(1) - 1, dueDate.get(2), 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}


	public String getCreatedDate() {
		// Strings longer than 20 characters are cut to their first 20; createdDate must not be
		// null.
		if (createdDate.length() > 20) {
			return createdDate.substring(0, 20);

		}
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
}
