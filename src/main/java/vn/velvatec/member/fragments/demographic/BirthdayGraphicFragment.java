/*
 * Birthday step: shows the stored birth date, lets the user pick a date in a DatePickerDialog
 * opened from the Update button, and writes the picked Calendar into the member body on Continue.
 * birthdayCalendar is the single holder of the choice; it is filled from the body on restore and
 * from the dialog on pick.
 */
package vn.velvatec.member.fragments.demographic;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.R;

public class BirthdayGraphicFragment extends BaseGraphicFragment {

    private TextView tvBirthday;
    private CircularProgressButton btnUpdate;
    private Calendar birthdayCalendar;

    @Override
    protected void initViews() {
        findViews();
    }

    private void findViews() {
        tvBirthday = findViewById(R.id.tv_birthday);
        btnUpdate = findViewById(R.id.btn_update);
        btnUpdate.setOnClickListener(this);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            Calendar savedBirthday = iCareMemberBody.getBirthDateCalendar();
            // Without a stored date, the label and birthdayCalendar stay as they were, so the
            // picker opens on today.
            if (savedBirthday != null) {
                birthdayCalendar = savedBirthday;
                tvBirthday.setText(Utils.formatDate(birthdayCalendar.getTimeInMillis()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnUpdate) {
            showDialogDatePicker();

        } else {
            super.onClick(v);
        }
    }

    private void showDialogDatePicker() {
        final Calendar now = Calendar.getInstance();
        int year, month, dayOfMonth;
        if (birthdayCalendar == null) {
            year = now.get(Calendar.YEAR);
            month = now.get(Calendar.MONTH);
            dayOfMonth = now.get(Calendar.DAY_OF_MONTH);
        } else {
            year = birthdayCalendar.get(Calendar.YEAR);
            month = birthdayCalendar.get(Calendar.MONTH);
            dayOfMonth = birthdayCalendar.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The first pick creates a Calendar from now, so only year, month and day are
                // replaced and the time of day stays the current one. DatePicker months are
                // 0-based like Calendar's, so picking 5 March 2000 calls set(2000, 2, 5).
                if (birthdayCalendar == null) {
                    birthdayCalendar = Calendar.getInstance();
                }
                birthdayCalendar.set(year, month, dayOfMonth);
                tvBirthday.setText(Utils.formatDate(birthdayCalendar.getTimeInMillis()));
            }
        }, year, month, dayOfMonth);
        // Capping the picker at the current moment stops a future birth date from being picked.
        dialog.getDatePicker().setMaxDate(now.getTimeInMillis());
        dialog.show();
    }

    @Override
    protected void actionContinue() {
        // No validation is overridden here, so Continue also runs when nothing was picked and
        // passes null to setBirthDate.
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            iCareMemberBody.setBirthDate(birthdayCalendar);
        }
        super.actionContinue();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_birthday_graphic;
    }
}
