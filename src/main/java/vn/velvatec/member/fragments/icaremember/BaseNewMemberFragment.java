/*
 * Base for the pages of the new-member flow. It inflates the layout, wires an optional continue
 * button, and routes a press through isValidateFields and then actionContinue, both of which
 * subclasses override. Depending on the host activity and the fragment's class, actionContinue
 * either advances at once or first validates selected fields with the server. The member body,
 * social id and phone number are not held here: each accessor reads from or writes to
 * NewICareMemberActivity or WelcomeActivity. Under any other host, these accessors return null or
 * an empty string, or do nothing.
 */
package vn.velvatec.member.fragments.icaremember;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import java.util.Calendar;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.b2b.http.ICareMemberValidateBody;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.BaseFragment;
import vn.velvatec.member.ui.NewICareMemberActivity;
import vn.velvatec.member.ui.WelcomeActivity;

public abstract class BaseNewMemberFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The layout may not have a continue button, so this field can be null; it is only set as this
     * fragment's click target when it exists.
     */
    CircularProgressButton btnContinue;

    @Override
    protected abstract int getContentView();

    @Override
    protected abstract void initViews();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // root is assigned before initViews so that subclass lookups through findViewById run
        // against the new layout.
        root = inflater.inflate(getContentView(), container, false);
        btnContinue = findViewById(R.id.btn_continue);
        if (btnContinue != null) {
            btnContinue.setOnClickListener(this);
        }

        initViews();
        return root;
    }

    @Override
    public void onClick(View v) {
        // Subclasses that handle other clicks call this method too, so only the continue button
        // starts validation and then continuation.
        if (v == btnContinue) {
            if (isValidateFields()) {
                actionContinue();
            }
        }
    }

    /**
     * Default accepts everything; subclasses return false, after showing an error, to stop
     * continuation.
     */
    protected boolean isValidateFields() {
        return true;
    }

    protected void actionContinue() {

        // In NewICareMemberActivity with a member already loaded, server validation is skipped
        // entirely.
        if (getActivity() instanceof NewICareMemberActivity && (((NewICareMemberActivity) getActivity()).getICareMember() != null)) {
            nextFragment();
        } else if (this instanceof NewMemberFragment
                || this instanceof ContactPersonInfoFragment
                || this instanceof RequiredInfoFragment
                || this instanceof AttachmentFragment
                || this instanceof CountrySelectionFragment
                || this instanceof LanguageSelectionFragment
                || this instanceof RegionSelectionFragment
                || this instanceof WelcomeFragment) {

            // The listed fragment classes always advance without asking the server.
            nextFragment();
        } else {

            final ICareMemberBody iCareMemberBody = getICareMemberBody();
            // Without a body or company nothing happens: the button shows no progress and the page
            // does not advance.
            if (iCareMemberBody != null && iCareMemberBody.getCompany() != null) {

                btnContinue.startIndeterminateProgress();

                boolean isIdentityInformationFragment = this instanceof IdentityInformationFragment;

                // The identity page sends 0 as the customer id; every other page sends the
                // company's customer id.
                long customerId = !isIdentityInformationFragment ? iCareMemberBody.getCompany().getNetSuiteCustomerId() : 0;
                // A member id of 0 means no existing member, so it is sent as null.
                Long iCareMemberId = iCareMemberBody.getICareMemberId() != 0
                                     ? iCareMemberBody.getICareMemberId() : null;
                // Each value is sent only by the page that collects it and is null otherwise; for
                // example, ContactInformationFragment sends only mobile phone and email, and name
                // and birthday come only from the identity or employment pages.
                String employeeId = this instanceof EmploymentInformationFragment
                                     ? iCareMemberBody.getEmployeeId() : null;
                String socialId = isIdentityInformationFragment
                                     ? iCareMemberBody.getSocialId() : null;
                String mobilePhone = this instanceof ContactInformationFragment
                                     ? iCareMemberBody.getMobilePhone() : null;
                String email = this instanceof ContactInformationFragment
                                     ? iCareMemberBody.getEmail() : null;
                Double salary = this instanceof EmploymentInformationFragment
                                     ? iCareMemberBody.getSalary() : null;
                String name = isIdentityInformationFragment || this instanceof EmploymentInformationFragment
                                     ? iCareMemberBody.getFullName() : null;
                String birthday = isIdentityInformationFragment || this instanceof EmploymentInformationFragment
                                     ? iCareMemberBody.getBirthDate() : null;

                ICareMemberValidateBody icareMemberValidate = new ICareMemberValidateBody(iCareMemberId
                        , customerId
                        , employeeId
                        , mobilePhone
                        , email
                        , socialId
                        , salary
                        , name
                        , birthday);

                ApiService.getB2BApi().validateNewICareMember(icareMemberValidate)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<B2BResponse>() {
                            @Override
                            public void call(B2BResponse validateResponse) {
                                // The button returns to idle on both outcomes, so the user can
                                // press it again.
                                btnContinue.idle();
                                nextFragment();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {

                                btnContinue.idle();

                                // The error message is used as a key into the app's strings, and
                                // the text found for that key is shown.
                                MOVIMemberApp.getInstance().showSnackBarMessage(MOVIMemberApp.getInstance().getStringByKey(throwable.getMessage()));
                            }
                        });
            }
        }
    }

    /**
     * Asks the host activity to show the next page; under any other host this does nothing.
     */
    protected void nextFragment() {
        if (getActivity() instanceof NewICareMemberActivity) {
            ((NewICareMemberActivity) getActivity()).nextFragment();
        } else if (getActivity() instanceof WelcomeActivity) {
            ((WelcomeActivity) getActivity()).nextFragment();
        }
    }

    /**
     * Opens a date picker starting at date, or today when date is null; minDate and maxDate are
     * optional limits. Calendar.MONTH is zero-based, which is the same convention DatePickerDialog
     * takes, so the month passes through unchanged.
     */
    protected void showDialogDatePicker(final Calendar date, final Calendar minDate, final Calendar maxDate
            , final DatePickerDialog.OnDateSetListener onDateSetListener) {

        final Calendar c = date != null ? date : Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        final DatePickerDialog dialogDatePicker = new DatePickerDialog(getContext()
                , onDateSetListener, year, month, day);

        final DatePicker datePicker = dialogDatePicker.getDatePicker();
        if (minDate != null) {
            datePicker.setMinDate(minDate.getTimeInMillis());
        }
        if (maxDate != null) {
            datePicker.setMaxDate(maxDate.getTimeInMillis());
        }

        dialogDatePicker.show();

    }

    /**
     * Returns the member body owned by the host activity, or null for any other host; callers
     * check for null before using it.
     */
    protected ICareMemberBody getICareMemberBody() {
        if (getActivity() instanceof NewICareMemberActivity) {
            return ((NewICareMemberActivity) getActivity()).getICareMemberBody();
        } else if (getActivity() instanceof WelcomeActivity) {
            return ((WelcomeActivity) getActivity()).getICareMemberBody();
        }

        return null;
    }

    /**
     * Only WelcomeActivity holds a social id; any other host gets an empty string.
     */
    protected String getSocialId() {
        if (getActivity() instanceof WelcomeActivity) {
            return ((WelcomeActivity) getActivity()).getSocialId();
        }
        return "";
    }

    protected String getPhoneNumber() {
        if (getActivity() instanceof WelcomeActivity) {
            return ((WelcomeActivity) getActivity()).getPhoneNumber();
        }
        return "";
    }

    /**
     * Outside WelcomeActivity the value is dropped.
     */
    protected void setSocialId(String socialId) {
        if (getActivity() instanceof WelcomeActivity) {
            ((WelcomeActivity) getActivity()).setSocialId(socialId);
        }
    }

    protected void setPhoneNumber(String phoneNumber) {
        if (getActivity() instanceof WelcomeActivity) {
            ((WelcomeActivity) getActivity()).setPhoneNumber(phoneNumber);
        }
    }

}
