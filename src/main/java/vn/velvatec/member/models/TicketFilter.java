/*
 * Holds the criteria for filtering a ticket list: a status code, a type code and two date windows,
 * one for creation and one for last update, each kept as epoch milliseconds. The constructor gives
 * both windows the same default range, callers replace values through the setters, and the two
 * *String methods turn the numeric codes into localized labels through the application object.
 * Being Serializable, a whole filter can be written out and read back in one piece.
 */
package vn.velvatec.member.models;

import android.content.Context;

import java.io.Serializable;
import java.util.Calendar;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class TicketFilter implements Serializable {
    /**
     * Both codes start at 0, which neither label method maps to its own entry, so a new filter
     * shows the "all" label for status and for type.
     */
    private int ticketStatus, ticketType;
    private long createdDateFrom, createdDateTo;
    private long updatedDateFrom, updatedDateTo;

    /**
     * The default window runs from the start of the day one month back to the end of today, in the
     * device time zone. calTo keeps today's date at 23:59:59, and calFrom is today at 00:00:00
     * moved back one month. Calendar clamps the day when the earlier month is shorter, so a filter
     * built on the 31st of a month that follows a 30-day month starts on the 30th.
     */
    public TicketFilter() {
        Calendar calTo = Calendar.getInstance();
        calTo.set(calTo.get(Calendar.YEAR), calTo.get(Calendar.MONTH), calTo.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        Calendar calFrom = Calendar.getInstance();
        calFrom.set(calFrom.get(Calendar.YEAR), calFrom.get(Calendar.MONTH), calFrom.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        calFrom.add(Calendar.MONTH, -1);

        createdDateFrom = calFrom.getTimeInMillis();
        createdDateTo = calTo.getTimeInMillis();
        updatedDateFrom = calFrom.getTimeInMillis();
        updatedDateTo = calTo.getTimeInMillis();
    }

    public int getTicketStatus() {
        return ticketStatus;
    }

    /**
     * Codes 1 to 3 get their own labels; 4 and every other value, 0 included, fall through to the
     * same "all" label.
     */
    public String getTicketStatusString() {
        Context context = MOVIMemberApp.getInstance();
        switch (ticketStatus) {
            case 1:
                return context.getString(R.string.status_open);
            case 2:
                return context.getString(R.string.status_inprogress);
            case 3:
                return context.getString(R.string.status_closed);
            case 4:
            default:
                return context.getString(R.string.all);
        }
    }

    public int getTicketType() {
        return ticketType;
    }

    /**
     * Only codes 1 to 3, 9 to 12, 15 and 19 to 22 have their own labels; any other code, such as 0
     * or the gap from 4 to 8, shows the "all" label.
     */
    public String getTicketTypeString() {
        Context context = MOVIMemberApp.getInstance();
        switch (ticketType) {
            case 1:
                return context.getString(R.string.installment_issue);
            case 2:
                return context.getString(R.string.sale_order_issue);
            case 3:
                return context.getString(R.string.credit_issue);
            case 9:
                return context.getString(R.string.cancel_order_issue);
            case 10:
                return context.getString(R.string.deposit_money_issue);
            case 11:
                return context.getString(R.string.reduce_installment_issue);
            case 12:
                return context.getString(R.string.generic_issues);
            case 15:
                return context.getString(R.string.return_order_issue);
            case 19:
                return context.getString(R.string.refund_issue);
            case 20:
                return context.getString(R.string.after_sales_service);
            case 21:
                return context.getString(R.string.update_personal_info_issue);
            case 22:
                return context.getString(R.string.cash_advance_topup_issue);
            default:
                return context.getString(R.string.all);
        }
    }

    public long getCreatedDateFrom() {
        return createdDateFrom;
    }

    public long getCreatedDateTo() {
        return createdDateTo;
    }

    public long getUpdatedDateFrom() {
        return updatedDateFrom;
    }

    public long getUpdatedDateTo() {
        return updatedDateTo;
    }

    public void setTicketStatus(int ticketStatus) {
        this.ticketStatus = ticketStatus;
    }

    public void setTicketType(int ticketType) {
        this.ticketType = ticketType;
    }

    /**
     * The setters store what they are given, with no check that a from value stays at or before
     * its matching to value.
     */
    public void setCreatedDateFrom(long createdDateFrom) {
        this.createdDateFrom = createdDateFrom;
    }

    public void setCreatedDateTo(long createdDateTo) {
        this.createdDateTo = createdDateTo;
    }

    public void setUpdatedDateFrom(long updatedDateFrom) {
        this.updatedDateFrom = updatedDateFrom;
    }

    public void setUpdatedDateTo(long updatedDateTo) {
        this.updatedDateTo = updatedDateTo;
    }
}
