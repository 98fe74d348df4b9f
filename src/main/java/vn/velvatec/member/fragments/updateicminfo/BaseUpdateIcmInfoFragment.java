/*
 * Base for the steps of the member update flow hosted by UpdateICareMemberInformationActivity. It
 * inflates the layout once and keeps root across view recreation. It wires the Continue button
 * and, on a valid tap, moves the host to its next step. Subclasses supply the layout, initViews,
 * their own field checks and saveData, and all of them share the one form body held by the host
 * activity.
 */
package vn.velvatec.member.fragments.updateicminfo;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.jakewharton.rxbinding.view.RxView;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import vn.velvatec.core.models.b2b.http.UpdateICareMemberFormBody;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.BaseFragment;
import vn.velvatec.member.ui.UpdateICareMemberInformationActivity;

public abstract class BaseUpdateIcmInfoFragment  extends BaseFragment implements View.OnClickListener{
    public CircularProgressButton btnContinue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When root survives a view recreation it is detached from its old parent so it can be
        // returned again; initViews is not rerun, so fields keep their contents.
        if (root != null) {
            ViewGroup parent = (ViewGroup) root.getParent();
            if (parent != null) {
                parent.removeView(root);
            }
        } else {
            root = inflater.inflate(getContentView(), container, false);

            // Optional: a layout without btn_continue leaves btnContinue null and no listener is
            // set here.
            btnContinue = findViewById(R.id.btn_continue);
            if (btnContinue != null) {
                btnContinue.setOnClickListener(this);
            }

            initViews();
        }

        // RxView.clicks installs its own click listener in place of the one set above, so taps
        // reach onClick through this stream at most once per 2000 ms; a second tap 500 ms after
        // the first is dropped.
        RxView.clicks(btnContinue)
                .throttleFirst(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        onClick(btnContinue);
                    }
                },new Action1<Throwable>(){
                    @Override
                    public void call(Throwable throwable) {
                        MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage());
                    }
                });

        return root;
    }

    @Override
    public void onClick(View v) {
        if(v==btnContinue){
            if(isValidateFields())
                actionContinue();
        }
    }

    @Override
    protected abstract void initViews();

    protected boolean isValidateFields() {
        return true;
    }

    protected void actionContinue(){
        // Without a host activity there is no form body, so Continue does nothing.
        if (getICareMemberBody() == null) {
            return;
        }

        btnContinue.startIndeterminateProgress();
        btnContinue.idle();
        nextFragment();
    }

    /**
     * Declared for subclasses to store their field values; nothing in this class calls it.
     */
    public abstract void saveData();

    protected void nextFragment() {
        // Outside the host activity there is no next step, so the call does nothing.
        if (getActivity() instanceof UpdateICareMemberInformationActivity) {
            ((UpdateICareMemberInformationActivity) getActivity()).nextFragment();
        }
    }

    protected void showDialogDatePicker(Calendar selectedDate, Calendar minDate, Calendar maxDate, DatePickerDialog.OnDateSetListener onDateSetListener) {
        // A null selectedDate opens the picker on today. Calendar and DatePickerDialog both count
        // months from 0, so the month is passed through unchanged.
        if (selectedDate == null) {
            selectedDate = Calendar.getInstance();
        }

        int year = selectedDate.get(Calendar.YEAR);
        int monthOfYear = selectedDate.get(Calendar.MONTH);
        int dayOfMonth = selectedDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), onDateSetListener,
                year, monthOfYear, dayOfMonth);

        DatePicker datePicker = datePickerDialog.getDatePicker();

        // A null bound leaves that side of the picker open, so either limit can be omitted.
        if (minDate != null) {
            datePicker.setMinDate(minDate.getTimeInMillis());
        }

        if (maxDate != null) {
            datePicker.setMaxDate(maxDate.getTimeInMillis());
        }

        datePickerDialog.show();
    }

    protected UpdateICareMemberFormBody getICareMemberBody() {
        // Returns the host's shared form body, so every step reads and writes the same object; it
        // is null anywhere else.
        if (getActivity() instanceof UpdateICareMemberInformationActivity) {
            return ((UpdateICareMemberInformationActivity) getActivity()).getICareMemberBody();
        }

        return null;
    }

    @Override
    protected abstract int getContentView();

}
