/*
 * Lets the user pick a contact window, a start hour, an end hour and a set of repeat choices, and
 * hands the result back to the caller as a ContactTime. An optional ContactTime in the intent
 * fills in the fields and the repeat selection before the adapter is built. Hours are chosen from
 * list dialogs, where start hours run 00 to 22 and end hours always come after the start.
 * Submitting validates all three parts and, if they pass, finishes with RESULT_OK and the new
 * ContactTime in the result intent.
 */
package vn.velvatec.member.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import vn.velvatec.core.models.b2b.ContactTime;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.ContactTimeAdapter;

public class ContactTimeActivity extends BaseActivity {

    private LinearLayout layoutTimeFrom;
    private TextView tvTimeFrom;
    private LinearLayout layoutTimeTo;
    private TextView tvTimeTo;
    private RecyclerView recyclerView;
    private CircularProgressButton btnSubmit;

    /**
     * Hour values; null means not chosen yet, and from must be set before to can be picked.
     */
    private Integer from;
    private Integer to;
    private ContactTimeAdapter adapter;
    /**
     * Starts empty and is replaced by the preset's repeat list when one is passed in.
     */
    private ArrayList<Integer> selected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_time);
        setTitle(getString(R.string.call_time));

        findViews();

        ContactTime time = (ContactTime) getIntent().getSerializableExtra("ContactTime");
        // Without the extra the fields stay empty and from and to stay null.
        if (time != null) {
            selected = time.getRepeat();
            from = time.getFromInt();
            to = time.getToInt();
            // The labels show the preset's own strings, not text rebuilt from the hours.
            tvTimeFrom.setText(time.getFrom());
            tvTimeTo.setText(time.getTo());
        }

        // Created after the preset is applied, so the adapter starts with the preset selection.
        adapter = new ContactTimeAdapter(this, selected);
        recyclerView.setAdapter(adapter);
    }

    private void findViews() {
        layoutTimeFrom = findViewById(R.id.layout_time_from);
        tvTimeFrom = findViewById(R.id.tv_time_from);
        layoutTimeTo = findViewById(R.id.layout_time_to);
        tvTimeTo = findViewById(R.id.tv_time_to);
        recyclerView = findViewById(R.id.recyclerView);
        btnSubmit = findViewById(R.id.btn_submit);

        // Repeat choices are laid out two per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        btnSubmit.setOnClickListener(this);
        layoutTimeFrom.setOnClickListener(this);
        layoutTimeTo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btnSubmit) {
            // An invalid form shows a message dialog and keeps the screen open without setting a
            // result.
            if (isValidateFields()) {
                Intent intent = new Intent();
                intent.putExtra("ContactTime", newContactTime());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

        } else if (v == layoutTimeFrom) {
            showDialogTimeFrom();

        } else if (v == layoutTimeTo) {
            showDialogTimeTo();
        }
    }

    /**
     * Checks start, end and repeat in that order, and only the first missing field is reported.
     */
    private boolean isValidateFields() {
        if (from == null) {
            MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.format_error_choose_empty_field, getString(R.string.from)));
            return false;
        }

        if (to == null) {
            MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.format_error_choose_empty_field, getString(R.string.to)));
            return false;
        }

        if (adapter.getSelected().isEmpty()) {
            MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.format_error_choose_empty_field, getString(R.string.repeat)));
            return false;
        }

        return true;
    }

    private ContactTime newContactTime() {
        // Zero-pads single-digit hours, e.g. 9 gives "09:00" and 14 gives "14:00".
        String from = String.format(Locale.getDefault(), "%s%d:00",this.from < 10 ? "0" : "", this.from);
        String to = String.format(Locale.getDefault(), "%s%d:00",this.to < 10 ? "0" : "", this.to);
        return new ContactTime(from, to, adapter.getSelected());
    }

    private void showDialogTimeTo() {
        // End-hour options are computed from the start hour, so from must exist.
        if (from == null) {
            MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.format_error_choose_empty_field, getString(R.string.from)));
            return;
        }

        // Options run from from+1 up to 23, e.g. from 20 gives 3 items: 21:00, 22:00, 23:00.
        String[] items = new String[23-from];
        for (int i = 0; i < items.length; i ++) {
            int to = from + i + 1;
            items[i] = String.format(Locale.getDefault(), "%s%d:00", to < 10 ? "0" : "", to);
        }

        new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Maps the row back to an hour, e.g. from 20 and row 1 give to 22.
                        to = from + which + 1;
                        tvTimeTo.setText(items[which]);
                    }
                }).show();
    }

    private void showDialogTimeFrom() {
        // 23 rows, hours 0 to 22, so every start leaves at least 23:00 as an end.
        String[] items = new String[23];

        for (int i = 0; i < items.length; i ++) {
            items[i] = String.format(Locale.getDefault(), "%s%d:00", i < 10 ? "0" : "", i);
        }

        new AlertDialog.Builder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row index is the hour itself.
                        from = which;
                        tvTimeFrom.setText(items[which]);

                        //reset if choose again time from
                        to = null;
                        tvTimeTo.setText("");
                    }
                }).show();
    }

    @Override
    public String getScreenName() {
        return "ContactTimeScreen";
    }
}
