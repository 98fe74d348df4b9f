/*
 * A support-ticket form for a payment made this month that has not shown up. The user enters an
 * amount and picks a payment date that is not after today, and the two subtitles are labelled from
 * the issue's variables. A `NumberTextWatcher` keeps `paymentAmount` in step with the amount
 * field, and the date dialog sets `paymentDate` and the date label. Validation reads both fields,
 * while `getParams` and `getDescription` read the field texts. Each method overrides a hook of
 * `BaseTicketFragment`.
 */
package vn.velvatec.member.fragments.tickets;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.views.NumberTextWatcher;

public class TicketPaidThisMonthButNotShowFragment extends BaseTicketFragment {

    protected EditText editPaymentAmount;
    protected TextView tvPaymentDate;
    /**
     * Zero means no amount has been entered yet. Validation treats zero as empty, so an entered
     * amount of exactly zero is also rejected.
     */
    private double paymentAmount = 0;
    /**
     * Stays null until a date is accepted in the picker. Once set, it is also the date the picker
     * opens on next time.
     */
    private Calendar paymentDate;

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_ticket_7;
    }

    @Override
    protected void initViews() {
        super.initViews();
        editPaymentAmount = findViewById(R.id.edit_payment_amount);
        tvPaymentDate = findViewById(R.id.tv_payment_date);
        // The watcher reports the parsed number back into `paymentAmount`. `getParams` still sends
        // the field's raw text, not this number.
        editPaymentAmount.addTextChangedListener(new NumberTextWatcher(editPaymentAmount, null, new NumberTextWatcher.OnNumberChangeListener() {
            @Override
            public void onNumberChanged(double number) {
                paymentAmount = number;
            }
        }));
        tvPaymentDate.setOnClickListener(this);

        // The issue's variables name the two subtitles. The key `payment_amount` labels
        // `tvSubTitle` and `payment_date` labels `tvSubTitle1`. Keys are matched ignoring case,
        // and any other keys are ignored.
        for (IssueModel.Variable variable : this.issue.getVariables()) {
            if (variable.getKey().equalsIgnoreCase("payment_amount")) {
                this.tvSubTitle.setText(variable.getValue());
            } else if (variable.getKey().equalsIgnoreCase("payment_date")) {
                this.tvSubTitle1.setText(variable.getValue());
            }
        }

    }

    @Override
    protected boolean isValidateFields() {
        // When the adapter holds more than one item, the form passes at once. The amount, the date
        // and the base checks are all skipped.
        if (adapter != null && adapter.getItemCount() > 1) {
            return true;
        }
        // Otherwise both an amount and an accepted date are required before the base validation
        // runs.
        if (paymentAmount == 0 || paymentDate == null) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_fields_ticket_or_attach_file));
            return false;
        }
        return super.isValidateFields();
    }

    @Override
    public void onClick(View view) {
        if (view == tvPaymentDate) {
            showDialogDatePicker();
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected String getParams() {
        JsonObject object = new JsonObject();
        // Each property is added only when it has a value, so an empty form serializes as an empty
        // JSON object.
        if (Utils.isNotEmpty(this.editPaymentAmount.getText().toString())) {
            object.addProperty("payment_amount", this.editPaymentAmount.getText().toString());
        }
        if (this.paymentDate != null) {
            // The date is sent as the displayed dd/MM/yyyy text, but only once a `paymentDate`
            // exists.
            object.addProperty("payment_date", this.tvPaymentDate.getText().toString());
        }
        return object.toString();
    }

    private void showDialogDatePicker() {
        // Captured when the dialog opens, so one value serves as the default date and as the upper
        // bound checked in the listener.
        final Calendar today = Calendar.getInstance();
        // The picker opens on the earlier choice if there is one, otherwise on today. The month is
        // zero-based in both `Calendar` and `DatePickerDialog`, so it passes through unchanged.
        int currentYear = paymentDate == null ? today.get(Calendar.YEAR) : paymentDate.get(Calendar.YEAR);
        int currentMonth = paymentDate == null ? today.get(Calendar.MONTH) : paymentDate.get(Calendar.MONTH);
        int currentDay = paymentDate == null ? today.get(Calendar.DATE) : paymentDate.get(Calendar.DATE);

        new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                if (paymentDate == null) {
                    paymentDate = Calendar.getInstance();
                }
                // Only year, month and day are set on the calendar. The time of day stays whatever
                // it was when the calendar was created.
                paymentDate.set(year, month, dayOfMonth);
                // A positive comparison against today rejects the pick and shows an error instead
                // of updating the label.
                if (Utils.compareCalendarDate(paymentDate, today) > 0) {
                    // If no date has been shown yet, clearing `paymentDate` keeps validation
                    // failing after a rejected first pick.
                    if (tvPaymentDate.getText().length() == 0) {
                        paymentDate = null;
                    }
                    MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_payment_date_invalid));
                } else {
                    // Day and month are zero-padded to two digits and the year has four digits,
                    // using the default locale.
                    tvPaymentDate.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(paymentDate.getTime()));
                }
            }
        }, currentYear, currentMonth, currentDay).show();
    }

    @Override
    protected String getDescription() {
        // The description alternates label and value. The currency is joined to the amount with no
        // space, so amount text "500" and currency "X" give "500X".
        return String.format("%s: %s%s, %s: %s",
                tvSubTitle.getText().toString(),
                editPaymentAmount.getText().toString(),
                MOVIMemberApp.getInstance().getCurrentUser().getCurrency(getContext()),
                tvSubTitle1.getText().toString(),
                tvPaymentDate.getText()
        );
    }
}
