/*
 * Collects the member's employment details on one step of the registration flow, working on the
 * ICareMemberBody from getICareMemberBody. initViews looks up the views and attaches the salary
 * watcher, then setData copies the stored values into them, and actionContinue writes the fields
 * back to the body. Business units come from the body's company and are picked in a dialog, and
 * the hiring date comes from a picker bounded by the birth date. Validation requires every field
 * and a gap of at least 14 years from birth to hiring.
 */
package vn.velvatec.member.fragments.icaremember;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.BusinessUnit;
import vn.velvatec.core.models.b2b.Company;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.magento.B2BToken;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.NumberTextWatcher;

public class EmploymentInformationFragment extends BaseNewMemberFragment {
    private EditText editEmployeeId;
    private LinearLayout layoutBusinessUnit;
    private TextView tvBusinessUnit;
    private LinearLayout layoutHiringDate;
    private TextView tvHiringDate;
    private EditText editSalary;
    private EditText editJobTitle;
    private EditText editDepartment;
    private Company company;
    private long businessUnitId;
    private Calendar hiringCalendar;
    /**
     * Holds the last number reported by the salary watcher; it is the only place that assigns it,
     * and actionContinue and validation use it instead of the field text.
     */
    private double salary;

    @Override
    protected void initViews() {
        // findViews must run first, so the views and the salary watcher exist when setData writes
        // into them.
        findViews();
        setData();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_employment_information;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    private void setData() {
        final ICareMemberBody iCareMember = getICareMemberBody();
        if (iCareMember != null) {
            company = iCareMember.getCompany();
            businessUnitId = iCareMember.getBusinessUnitId();
            // The business unit cannot be changed on a registration form, but the stored unit is
            // still shown.
            layoutBusinessUnit.setEnabled(!iCareMember.isRegistrationForm());
            // The unit's name is found by matching its id in the company's list; with no company
            // or an id of 0, the label is left unchanged.
            if (company != null && businessUnitId > 0) {
                for (BusinessUnit businessUnit : company.getBusinessUnits()) {
                    if (businessUnit.getId() == businessUnitId) {
                        tvBusinessUnit.setText(businessUnit.getName());
                        break;
                    }
                }
            }
            editEmployeeId.setText(iCareMember.getEmployeeId());
            // A null or zero salary leaves the field blank.
            if (iCareMember.getSalary() != null && iCareMember.getSalary() > 0) {
                editSalary.setText(AppUtils.formatNumber(iCareMember.getSalary()));
            }
            hiringCalendar = iCareMember.getHiringDateCalendar();
            if (hiringCalendar != null) {
                tvHiringDate.setText(Utils.formatDate(hiringCalendar.getTimeInMillis()));
            }
            editJobTitle.setText(iCareMember.getJobTitle());
            editDepartment.setText(iCareMember.getDepartment());
            iCareMember.isEdit();
        }
    }

    @Override
    protected void actionContinue() {
        ICareMemberBody iCareMember = getICareMemberBody();
        if (iCareMember != null) {
            iCareMember.setCompany(company);
            iCareMember.setBusinessUnitId(businessUnitId);
            iCareMember.setEmployeeId(editEmployeeId.getText().toString().trim());
            iCareMember.setHiringDateCalendar(hiringCalendar);
            iCareMember.setSalary(salary);
            iCareMember.setJobTitle(editJobTitle.getText().toString().trim());
            iCareMember.setDepartment(editDepartment.getText().toString().trim());
        }
        super.actionContinue();
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.employment_information);
    }

    @Override
    protected boolean isValidateFields() {
        if (editEmployeeId.getText().toString().trim().length() == 0) {
            editEmployeeId.setError(getContext().getString(R.string.error_empty_employee_id));
            editEmployeeId.requestFocus();
            return false;
        }
        if (businessUnitId == 0) {
            tvBusinessUnit.setError(getContext().getString(R.string.error_empty_business_unit));
            tvBusinessUnit.requestFocus();
            return false;
        }
        if (hiringCalendar == null) {
            tvHiringDate.setError(getContext().getString(R.string.error_empty_hiring_date));
            tvHiringDate.requestFocus();
            return false;
        }
        // salary stays 0 until the watcher reports a number, so an untouched field fails here.
        if (salary == 0) {
            editSalary.setError(getContext().getString(R.string.error_empty_salary));
            editSalary.requestFocus();
            return false;
        }
        if (editJobTitle.getText().toString().trim().length() == 0) {
            editJobTitle.setError(getContext().getString(R.string.error_empty_job_title));
            editJobTitle.requestFocus();
            return false;
        }
        if (editDepartment.getText().toString().trim().length() == 0) {
            editDepartment.setError(getContext().getString(R.string.error_empty_department));
            editDepartment.requestFocus();
            return false;
        }
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        // Rejects the form when Utils.calculateYearRange between the hiring and birth dates is
        // below 14. The check is skipped when no birth date is stored.
        if (iCareMemberBody != null && iCareMemberBody.getBirthDateCalendar() != null &&
                Utils.calculateYearRange(hiringCalendar, iCareMemberBody.getBirthDateCalendar()) < 14) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_hiring_date_invalid));
            return false;
        }
        return super.isValidateFields();
    }

    private void findViews() {
        editEmployeeId = findViewById(R.id.edit_employee_id);
        layoutBusinessUnit = findViewById(R.id.layout_business_unit);
        tvBusinessUnit = findViewById(R.id.tv_business_unit);
        layoutHiringDate = findViewById(R.id.layout_hiring_date);
        tvHiringDate = findViewById(R.id.tv_hiring_date);
        editSalary = findViewById(R.id.edit_salary);
        editJobTitle = findViewById(R.id.edit_job_title);
        editDepartment = findViewById(R.id.edit_department);
        TextView tvCurrency = findViewById(R.id.tv_currency);
        // With no shared body, the currency label is set to null.
        tvCurrency.setText(getICareMemberBody() != null ? getICareMemberBody().getStore().getCurrency(getContext()) : null);
        ClientParams clientParams = PreferenceService.getInstance(getContext()).getClientParams();
        Double maxSalary = null;
        if (clientParams != null) {
            // The B2B token is looked up by website code, using an empty code when there is no
            // body. maxSalary stays null when there are no client params or no token, and it is
            // passed to the watcher as is.
            B2BToken b2BToken = clientParams.getCurrentB2BToken(getICareMemberBody() != null ? getICareMemberBody().getWebsite().getCode() : "");
            if (b2BToken != null) {
                maxSalary = b2BToken.getMaxSalary();
            }
        }
        editSalary.addTextChangedListener(new NumberTextWatcher(editSalary, maxSalary, new NumberTextWatcher.OnNumberChangeListener() {
            @Override
            public void onNumberChanged(double number) {
                salary = number;
            }
        }));
        layoutHiringDate.setOnClickListener(this);
        layoutBusinessUnit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == layoutHiringDate) {
            ICareMemberBody iCareMemberBody = getICareMemberBody();
            // The picker opens only once a birth date is stored in the body.
            if (iCareMemberBody == null || iCareMemberBody.getBirthDateCalendar() == null) return;
            Calendar birthDateCalendar = iCareMemberBody.getBirthDateCalendar();
            Calendar minDate = Calendar.getInstance();
            minDate.setTime(birthDateCalendar.getTime());
            // The earliest allowed date is the birth date moved 14 years later, keeping its month
            // and day; a birth year Y gives Y + 14. The latest allowed date is now.
            minDate.set(Calendar.YEAR, birthDateCalendar.get(Calendar.YEAR) + 14);
            Calendar maxDate = Calendar.getInstance();
            showDialogDatePicker(hiringCalendar, minDate, maxDate, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    // A fresh Calendar keeps the current time of day, and only the year, month and
                    // day come from the picker. The month is 0-based in both DatePicker and
                    // Calendar.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, dayOfMonth);
                    hiringCalendar = calendar;
                    tvHiringDate.setText(Utils.formatDate(hiringCalendar.getTimeInMillis()));
                    tvHiringDate.setError(null);
                }
            });
        } else if (view == layoutBusinessUnit) {
            // Nothing opens without a company or when its business unit list is empty.
            if (company != null && Utils.isNotEmpty(company.getBusinessUnits())) {
                showDialogBusinessUnits(company);
            }
        }
        super.onClick(view);
    }

    private void showDialogBusinessUnits(final Company company) {
        // Names are copied in list order, so a dialog position indexes the same company list.
        String[] businessUnits = new String[company.getBusinessUnits().size()];
        for (int i = 0; i < company.getBusinessUnits().size(); i++) {
            businessUnits[i] = company.getBusinessUnits().get(i).getName();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.business_unit)
                .setItems(businessUnits, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        BusinessUnit businessUnit = company.getBusinessUnits().get(which);
                        businessUnitId = businessUnit.getId();
                        tvBusinessUnit.setText(businessUnit.getName());
                        tvBusinessUnit.setError(null);
                    }
                });
        builder.show();
    }
}
