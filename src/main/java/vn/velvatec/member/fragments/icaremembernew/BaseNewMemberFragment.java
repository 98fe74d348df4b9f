/*
 * Base class for the fragments of the new-member form, each of which supplies its own layout and
 * view setup. Continue clicks are throttled and run `isValidateFields`, then `actionContinue`,
 * which either advances directly or first sends the current step's fields to the B2B validation
 * call. The shared `ICareMemberBody` and the step navigation both live in the host activity, and
 * every lookup here casts to one of two known activity types. With any other host, the data
 * getters return null or an empty string and navigation does nothing.
 */
package vn.velvatec.member.fragments.icaremembernew;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.annotation.Nullable;

import com.jakewharton.rxbinding.view.RxView;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.b2b.http.ICareMemberValidateBody;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.BaseFragment;
import vn.velvatec.member.ui.NewICareMemberNewActivity;
import vn.velvatec.member.ui.WelcomeActivity;

public abstract class BaseNewMemberFragment extends BaseFragment implements View.OnClickListener {

    public CircularProgressButton btnContinue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // `root` must be inflated before `findViewById`, because the lookup reads from it.
        root = inflater.inflate(getContentView(), container, false);
        btnContinue = findViewById(R.id.btn_continue);
        if (btnContinue != null) {
            btnContinue.setOnClickListener(this);
        }
        // The Rx subscription installs its own click listener on the button. Clicks therefore
        // reach `onClick` only through `throttleFirst`: the first click in any 2000 ms window
        // passes and the rest are dropped, which stops double submissions.
        RxView.clicks(btnContinue)
                .throttleFirst(2000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(unused -> {
                    onClick(btnContinue);
                }, throwable -> {
                    MOVIMemberApp.getInstance().showMessageDialog(throwable.getMessage());
                });
        // Runs last, so subclasses can look up views in the already inflated `root`.
        initViews();
        return root;
    }

    protected abstract void initViews();

    /**
     * Subclasses override `isValidateFields` to block progress; the default accepts every click.
     */
    @Override
    public void onClick(View v) {
        if (isValidateFields()) {
            actionContinue();
        }
    }

    public abstract void saveData();

    /**
     * The address, reference contact, biometric and document steps advance without a server check.
     * Every other step sends only its own fields, with the rest left null. For example, on
     * `GeneralInformationFragment` the request carries social ID, mobile phone, full name and
     * birth date, with customer ID forced to 0. On `EmployeeInformationFragment` it carries
     * employee ID, salary, full name, birth date and the company's NetSuite ID.
     */
    protected void actionContinue() {
        if (this instanceof NewAddressFragment || this instanceof ReferenceContactFragment
                || this instanceof BiometricDetectionFragment
                || this instanceof UploadDocumentsFragment) {
            nextFragment();
        } else {
            ICareMemberBody iCareMemberBody = getICareMemberBody();
            // With no form body there is nothing to validate, so the button is never put into
            // progress.
            if (iCareMemberBody == null) return;
            btnContinue.startIndeterminateProgress();
            long netSuiteCustomerId = iCareMemberBody.getCompany() == null ? 0 : this instanceof GeneralInformationFragment ? 0 : iCareMemberBody.getCompany().getNetSuiteCustomerId();
            // A member ID of 0 means the member is not yet saved, so it is sent as null instead.
            Long iCareMemberId = iCareMemberBody.getICareMemberId() == 0 ? null : iCareMemberBody.getICareMemberId();
            String employeeId = this instanceof EmployeeInformationFragment ? iCareMemberBody.getEmployeeId() : null;
            String socialId = this instanceof GeneralInformationFragment ? iCareMemberBody.getSocialId() : null;
            String mobilePhone = this instanceof GeneralInformationFragment ? iCareMemberBody.getMobilePhone() : null;
            Double salary = this instanceof EmployeeInformationFragment ? iCareMemberBody.getSalary() : null;
            String fullName = this instanceof GeneralInformationFragment || this instanceof EmployeeInformationFragment ? iCareMemberBody.getFullName() : null;
            String birthDate = this instanceof GeneralInformationFragment || this instanceof EmployeeInformationFragment ? iCareMemberBody.getBirthDate() : null;
            // Must send to b2b to validate before submit
            ICareMemberValidateBody iCareMemberValidateBody = new ICareMemberValidateBody(iCareMemberId, netSuiteCustomerId, employeeId,
                    mobilePhone, null, socialId, salary, fullName, birthDate);
            ApiService.getB2BApi().validateNewICareMember(iCareMemberValidateBody)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        // Both the success and error paths return the button to idle, so it can be
                        // pressed again.
                        btnContinue.idle();
                        nextFragment();
                    }, e -> {
                        btnContinue.idle();
                        // The error message is used as a key into the app's strings, not shown as
                        // is.
                        MOVIMemberApp.getInstance().showSnackBarMessage(MOVIMemberApp.getInstance().getStringByKey(e.getMessage()));
                    });
        }
    }

    /**
     * Moves the host activity to the next step; any other host leaves the screen unchanged.
     */
    protected void nextFragment() {
        if (getActivity() instanceof NewICareMemberNewActivity) {
            ((NewICareMemberNewActivity) getActivity()).nextFragment();
        } else if (getActivity() instanceof WelcomeActivity) {
            ((WelcomeActivity) getActivity()).nextFragment();
        }
    }

    protected boolean isValidateFields() {
        return true;
    }

    protected abstract int getContentView();

    /**
     * With a null `calendar` the dialog opens on today. `Calendar.MONTH` is zero-based, as
     * `DatePickerDialog` expects. Min and max dates are applied only when given.
     */
    protected void showDialogDatePicker(@Nullable Calendar calendar, @Nullable Calendar minDate, @Nullable Calendar maxDate, DatePickerDialog.OnDateSetListener listener) {

        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        int mYear, mMonth, mDay;
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                listener, mYear, mMonth, mDay);

        DatePicker datePicker = datePickerDialog.getDatePicker();
        if (minDate != null)
            datePicker.setMinDate(minDate.getTimeInMillis());
        if (maxDate != null)
            datePicker.setMaxDate(maxDate.getTimeInMillis());

        datePickerDialog.show();
    }

    /**
     * Returns the form body owned by the host activity, or null when the host is neither known
     * activity type.
     */
    @Nullable
    protected ICareMemberBody getICareMemberBody() {
        if (getActivity() instanceof NewICareMemberNewActivity) {
            return ((NewICareMemberNewActivity) getActivity()).getICareMemberBody();
        } else if (getActivity() instanceof WelcomeActivity) {
            return ((WelcomeActivity) getActivity()).getICareMemberBody();
        }
        return null;
    }

    /**
     * Only `WelcomeActivity` holds a social ID; every other host yields an empty string.
     */
    protected String getSocialId() {
        if (getActivity() instanceof WelcomeActivity) {
            return ((WelcomeActivity) getActivity()).getSocialId();
        }
        return "";
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
