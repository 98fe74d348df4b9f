/*
 * Holds one period of a payment schedule as read by Gson: amounts plus two dates kept as integer
 * lists, which the methods index as year, month, day. dueDate is turned into display strings, a
 * Date, epoch milliseconds, an overdue check and a count of overdue days, all using the device's
 * default time zone and locale. Each of these methods reads elements by fixed index, so the list
 * must hold at least as many elements as the method indexes.
 */
package vn.velvatec.core.models.mifos;

import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Period {
	@Expose
	@SerializedName("period")
	private long period;
	@Expose
	@SerializedName("dueDate")
	private List<Integer> dueDate;
	@Expose
	@SerializedName("totalOutstandingForPeriod")
	private double totalOutstandingForPeriod;
	@Expose
	@SerializedName("principalPaid")
	private double principalPaid;
	@Expose
	@SerializedName("totalPaidForPeriod")
	private double totalPaidForPeriod;
	@Expose
	@SerializedName("totalDueForPeriod")
	private double totalDueForPeriod;
	@Expose
	@SerializedName("obligationsMetOnDate")
	private List<Integer> obligationsMetOnDate;

	public long getPeriod() {
		return period;
	}

	public double getTotalDueForPeriod() {
		return totalDueForPeriod;
	}

	public double getTotalPaidForPeriod() {
		return totalPaidForPeriod;
	}

	public double getPrincipalPaid() {
		return principalPaid;
	}

	/**
	 * Month and year without padding: [1, 2, 3] gives "2/1".
	 */
	public String getDueMonthString() {
		return String.format(Locale.getDefault(), "%d/%d", dueDate.get(1), dueDate.get(0));
	}

	/**
	 * Day, month and year without padding: [1, 2, 3] gives "3/2/1".
	 */
	public String getDueDateString() {
		return String.format(Locale.getDefault(), "%d/%d/%d", dueDate.get(2), dueDate
				.get(1), dueDate.get(0));
	}

	public Date getDueDateAsDate() {
		// Month and day are padded to two digits to fit "yyyy-MM-dd"; a ParseException is rethrown
		// unchecked.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String date = String.format("%d-%02d-%02d", dueDate.get(0), dueDate.get(1), dueDate
				.get(2));
		try {
			return sdf.parse(date);
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}

	}

	public long getDueDateMillis() {

		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, hence the -1; time of day is set to midnight, and
		// milliseconds need their own set because this call leaves them unchanged.
		calendar.set(dueDate.get(0), dueDate.get(1) - 1, dueDate.get(2), 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Logs the calendar on every call.
		Log.d("ca", calendar.toString());
		return calendar.getTimeInMillis();
	}

	public boolean isOverDue() {
		Calendar calendar = Calendar.getInstance();
		calendar.set(dueDate.get(0), dueDate.get(1) - 1, dueDate.get(2), 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Calendar now = Calendar.getInstance();
		// Today is also cut to midnight, so after() is false on the due day itself and the period
		// counts as overdue only from the next day.
		now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), 0, 0, 0);
		now.set(Calendar.MILLISECOND, 0);
		return now.after(calendar);
	}

	public long getOverDueDaysCount(){
		Calendar calendar = Calendar.getInstance();
		calendar.set(dueDate.get(0), dueDate.get(1) - 1, dueDate.get(2), 0, 0, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Calendar now = Calendar.getInstance();
		now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE), 0, 0, 0);
		now.set(Calendar.MILLISECOND, 0);
		// Rounding the day-length division absorbs the hour gained or lost when a daylight-saving
		// change lies between the two midnights; a due date three days back gives 3, and a future
		// one gives a negative count.
		return Math.round((now.getTimeInMillis() - calendar.getTimeInMillis())/(double) DateUtils.DAY_IN_MILLIS);
	}

	public double getTotalOutstandingForPeriod() {
		return totalOutstandingForPeriod;
	}

	public void setTotalOutstandingForPeriod(double totalOutstandingForPeriod) {
		this.totalOutstandingForPeriod = totalOutstandingForPeriod;
	}

	public List<Integer> getObligationsMetOnDate() {
		return obligationsMetOnDate;
	}

	public void setObligationsMetOnDate(List<Integer> obligationsMetOnDate) {
		this.obligationsMetOnDate = obligationsMetOnDate;
	}

	public String getObligationsMetOnDateString() {
		// Day, month, year with zero padding: [5, 3, 2] gives "02/03/0005".
		return String.format(Locale.getDefault(), "%02d/%02d/%04d", obligationsMetOnDate.get(2), obligationsMetOnDate.get(1), obligationsMetOnDate.get(0));
	}
}
