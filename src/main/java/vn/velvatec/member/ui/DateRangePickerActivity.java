package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

/**
 * Picks a date range for the ticket filter. "From" and "To" (millis, 0 = not set, shown as today)
 * come in and go back with RESULT_OK: From at the start of its day and To at the end of its day,
 * so the whole last day is included. Back returns nothing and the caller keeps its range.
 */
public class DateRangePickerActivity extends BaseActivity {
    private static final String TAG = "DateRangePickerActivity";

    private DatePicker dpFrom, dpTo;
    private Button btnConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_range_picker);
        setTitle(R.string.select_date_range);

        findViews();

        long today = System.currentTimeMillis();
        long from = getIntent().getLongExtra("From", 0);
        long to = getIntent().getLongExtra("To", 0);
        setDate(dpFrom, from > 0 ? from : today);
        setDate(dpTo, to > 0 ? to : today);
    }

    private void findViews() {
        dpFrom = findViewById(R.id.dp_from);
        dpTo = findViewById(R.id.dp_to);
        btnConfirm = findViewById(R.id.btn_confirm);

        btnConfirm.setOnClickListener(this);
    }

    private void setDate(DatePicker datePicker, long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private Calendar getDate(DatePicker datePicker) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return calendar;
    }

    private void actionConfirm() {
        Calendar from = getDate(dpFrom);
        Calendar to = getDate(dpTo);
        if (from.after(to)) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_date_range_from_after_to));
            return;
        }
        // Last millisecond of the To day.
        to.add(Calendar.DAY_OF_MONTH, 1);
        to.add(Calendar.MILLISECOND, -1);

        Intent intent = new Intent();
        intent.putExtra("From", from.getTimeInMillis());
        intent.putExtra("To", to.getTimeInMillis());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == btnConfirm) {
            actionConfirm();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public String getScreenName() {
        return "DateRangePickerScreen";
    }
}
