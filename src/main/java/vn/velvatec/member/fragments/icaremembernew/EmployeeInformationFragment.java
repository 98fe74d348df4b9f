/*
 * Collects the employment step of a member form: company, business unit, employee id, department,
 * hiring date, salary and, for some business units, a bank account. All of it goes into the shared
 * ICareMemberBody that the base fragment provides. setData copies the body into the widgets.
 * Choices come back from a company search screen, a business-unit dialog, a date picker and a bank
 * list screen, whose results arrive in onActivityResult. isValidateFields gates continuing, and
 * getData writes the widgets back on continue and on saveData. The isShowBank flag ties the bank
 * section's visibility, its validation and the saved bank values together.
 */
package vn.velvatec.member.fragments.icaremembernew;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.BusinessUnit;
import vn.velvatec.core.models.b2b.Company;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.magento.B2BToken;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.BankModel;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.ui.BankListActivity;
import vn.velvatec.member.ui.SearchCompanyActivity;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.NumberTextWatcher;

public class EmployeeInformationFragment extends BaseNewMemberFragment {

    /**
     * Current company selection, set from the body or from the company search result; the
     * business-unit dialog reads its units.
     */
    private Company company;
    /**
     * Selected unit id; 0 means none chosen, which validation rejects and which a new company
     * choice resets to.
     */
    private long businessUnitId;
    private LinearLayout layoutCompany, layoutBusinessUnit, layoutHiringDate, layoutBankInformation, layoutBankName;
    private EditText editEmployeeId, editDepartment, editSalary, editBankNumber;
    private TextView tvCompany, tvBusinessUnit, tvHiringDate, tvBankName;

    /**
     * Null until the body supplies one or the user picks a date; validation requires it non-null.
     */
    private Calendar hiringCalendar;
    private String bankName;
    /**
     * Kept up to date by the NumberTextWatcher callback rather than parsed from the text, so
     * validation and getData read this field.
     */
    private double salary;
    /**
     * True only after a matched or picked business unit has repayment method 2; onResume,
     * validation, onClick and getData all branch on it.
     */
    private boolean isShowBank = false;

    /**
     * Reused for every log call, so each putString overwrites the same keys.
     */
    private Bundle firebaseParams = new Bundle();

    @Override
    protected void initViews() {
        findViews();
    }
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after the framework restores view state, so the body's values are set on the
        // widgets after anything that restore put there.
        setData();
    }
    public void setData() {
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if(iCareMemberBody != null) {
            company = iCareMemberBody.getCompany();
            businessUnitId = iCareMemberBody.getBusinessUnitId();
            if(company != null) {
                tvCompany.setText(company.getCompanyName());
                // The id is matched against the company's units; if none matches, the unit label
                // and bank section are left unchanged.
                if (businessUnitId > 0) {
                    for (BusinessUnit bu : company.getBusinessUnits()) {
                        if (bu.getId() == businessUnitId) {
                            tvBusinessUnit.setText(bu.getCustomerBusinessUnitAlias());
                            if(bu.getRepaymentMethod() == 2) {
                                layoutBankInformation.setVisibility(View.VISIBLE);
                                isShowBank = true;
                            }
                            break;
                        }
                    }
                }
            }
            // Together with the next check: when editing, company and unit are both locked; for a
            // new registration form only the company is locked.
            if(iCareMemberBody.isEdit() || iCareMemberBody.isRegistrationForm()) {
                layoutCompany.setEnabled(false);
                layoutBusinessUnit.setEnabled(false);
            }
            if(!iCareMemberBody.isEdit() && iCareMemberBody.isRegistrationForm()){
                layoutBusinessUnit.setEnabled(true);
            }
            editEmployeeId.setText(iCareMemberBody.getEmployeeId());
            editDepartment.setText(iCareMemberBody.getDepartment());
            // A null or non-positive salary leaves the field blank instead of showing zero.
            if(iCareMemberBody.getSalary() != null && iCareMemberBody.getSalary() > 0) {
                editSalary.setText(AppUtils.formatNumber(iCareMemberBody.getSalary()));
            }
            hiringCalendar = iCareMemberBody.getHiringDateCalendar();
            if(hiringCalendar != null) {
                tvHiringDate.setText(Utils.formatDate(hiringCalendar.getTimeInMillis()));
            }
            bankName = iCareMemberBody.getBankName();
            // Bank values are filled in only when the loop above already turned the bank section
            // on and at least one of name or number is non-empty.
            if((Utils.isNotEmpty(iCareMemberBody.getBankName()) || Utils.isNotEmpty(iCareMemberBody.getBankNumber())) && isShowBank) {
                layoutBankInformation.setVisibility(View.VISIBLE);
                isShowBank = true;
                editBankNumber.setText(iCareMemberBody.getBankNumber());
                tvBankName.setText(bankName);
            }
        }

    }
    @Override
    protected int getContentView() {
        return R.layout.fragment_employee_information;
    }

    /**
     * Binds every widget and listener; setData and the other handlers use these references, so
     * this must run first via initViews.
     */
    private void findViews() {
        layoutCompany = findViewById(R.id.layout_company);
        tvCompany = findViewById(R.id.tv_company);
        layoutBusinessUnit = findViewById(R.id.layout_business_unit);
        tvBusinessUnit = findViewById(R.id.tv_business_unit);

        layoutCompany.setOnClickListener(this);
        layoutBusinessUnit.setOnClickListener(this);

        editEmployeeId = findViewById(R.id.edit_employee_id);
        editDepartment = findViewById(R.id.edit_department);
        layoutHiringDate = findViewById(R.id.layout_hiring_date);
        tvHiringDate = findViewById(R.id.tv_hiring_date);

        editSalary = findViewById(R.id.edit_salary);
        TextView tvCurrency = findViewById(R.id.tv_currency);
        // Currency label comes from the body's store when present; otherwise the layout's own text
        // stays.
        if (getICareMemberBody() != null && getICareMemberBody().getStore() != null) {
            tvCurrency.setText(getICareMemberBody().getStore().getCurrency(getContext()));
        }
        Double maxSalary = null;
        // The salary cap stays null unless client params exist and hold a B2B token for the body's
        // website code; the cap is handed to the watcher.
        ClientParams clientParams = PreferenceService.getInstance(getContext()).getClientParams();
        if (clientParams != null) {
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

        layoutBankInformation = findViewById(R.id.layout_bank_information);
        editBankNumber = findViewById(R.id.edit_bank_number);
        layoutBankName = findViewById(R.id.layout_bank_name);
        tvBankName = findViewById(R.id.tv_bank_name);
        layoutBankName.setOnClickListener(this);
    }

    @Override
    protected boolean isValidateFields() {
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if(businessUnitId == 0) {
            tvBusinessUnit.setError(getContext().getString(R.string.error_empty_business_unit));
            tvBusinessUnit.requestFocus();
            return false;
        }
        if (editEmployeeId.getText().toString().trim().length() == 0) {
            editEmployeeId.setError(getContext().getString(R.string.error_empty_employee_id));
            editEmployeeId.requestFocus();
            return false;
        } else if (editDepartment.getText().toString().trim().length() == 0) {
            editDepartment.setError(getContext().getString(R.string.error_empty_department));
            editDepartment.requestFocus();
            return false;
        } else if (hiringCalendar == null) {
            tvHiringDate.setError(getContext().getString(R.string.error_empty_hiring_date));
            tvHiringDate.requestFocus();
            return false;
        } else if(salary == 0) {
            editSalary.setError(getContext().getString(R.string.error_empty_salary));
            editSalary.requestFocus();
            return false;
        }
        // Employee must be at least 14 years old at the hiring date
        else if(iCareMemberBody != null && iCareMemberBody.getBirthDateCalendar() != null &&
                Utils.calculateYearRange(hiringCalendar, iCareMemberBody.getBirthDateCalendar())
                        < 14) {
            // This rule is reported as a snackbar, with no field error or focus change.
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_hiring_date_invalid));
            return false;
        } else if(isShowBank){
            if(TextUtils.isEmpty(editBankNumber.getText().toString().trim())) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_bank_account));
                return false;
            }
            else if (TextUtils.isEmpty(bankName)) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_bank_name));
                return false;
            }
        }
        return super.isValidateFields();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored; the request codes match those passed in onClick for
        // company search and the bank list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 13:
                    // A new company invalidates the previous unit, so its label is cleared and the
                    // id reset to 0, forcing a fresh unit choice before validation passes.
                    company = (Company) data.getSerializableExtra("Company");
                    tvCompany.setText(company.getCompanyName());
                    tvBusinessUnit.setText(null);
                    businessUnitId = 0;
                    break;
                case 25:
                    BankModel bank = (BankModel) data.getSerializableExtra("Bank");
                    // A bank with id 0 clears the name, so validation then reports an empty bank
                    // name.
                    if (bank.getId() == 0) {
                        bankName = null;
                    } else {
                        bankName = bank.getBankName();
                    }
                    tvBankName.setText(bankName);
                    break;
            }
        }
    }

    @Override
    protected void actionContinue() {
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if(iCareMemberBody != null) {
            getData(iCareMemberBody);
            updateDataToFirebase();
        }
        super.actionContinue();
    }

    @Override
    public void onClick(View v) {
        if (v == layoutCompany) {
            tvCompany.requestFocus();
            MOVIMemberApp.getInstance().startActivityForResult(SearchCompanyActivity.class, 13);
        } else if (v == layoutBusinessUnit) {
            tvBusinessUnit.requestFocus();
            // The dialog opens only when a company with units is chosen; otherwise the click just
            // moves focus.
            if(company != null && Utils.isNotEmpty(company.getBusinessUnits())) {
                showDialogBusinessUnits(company);
            }
        } else if(v == layoutHiringDate) {
            ICareMemberBody iCareMemberBody = getICareMemberBody();
            // The picker needs a birth date for its lower bound, so without one the click does
            // nothing.
            if(iCareMemberBody == null || iCareMemberBody.getBirthDateCalendar() == null) return;
            Calendar birthDateCalendar = iCareMemberBody.getBirthDateCalendar();
            // Earliest allowed hiring date is the same month and day of the birth year plus 14,
            // e.g. birth year Y gives year Y+14; the latest is now.
            Calendar minDate = Calendar.getInstance();
            minDate.setTime(birthDateCalendar.getTime());
            minDate.set(Calendar.YEAR, birthDateCalendar.get(Calendar.YEAR) + 14);
            Calendar maxDate = Calendar.getInstance();
            showDialogDatePicker(hiringCalendar, minDate, maxDate, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Only year, month and day are set, so the calendar keeps the current time of
                    // day.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, monthOfYear, dayOfMonth);
                    hiringCalendar = calendar;
                    tvHiringDate.setText(Utils.formatDate(hiringCalendar.getTimeInMillis()));
                    tvHiringDate.setError(null);
                }
            });
        } else if(v == layoutBankName) {
            tvBankName.requestFocus();
            ICareMemberBody iCareMemberBody = getICareMemberBody();
            // StoreId comes from the body's store when present, else from the app's store id.
            Bundle bundle = new Bundle();
            if (iCareMemberBody != null) {
                if (iCareMemberBody.getStore() != null) {
                    bundle.putLong("StoreId", iCareMemberBody.getStore().getId());
                } else {
                    bundle.putLong("StoreId", MOVIMemberApp.getInstance().getStoreId());
                }
            }else
                bundle.putLong("StoreId", MOVIMemberApp.getInstance().getStoreId());
            bundle.putBoolean("Blank", false);
            MOVIMemberApp.getInstance().startActivityForResult(BankListActivity.class, bundle, 25);
        }
        else {
            // Clicks not handled here go to the base class, but first the bank section is hidden
            // and its fields emptied when it should not be shown.
            if(!isShowBank) {
                layoutBankInformation.setVisibility(View.GONE);
                editBankNumber.setText("");
                tvBankName.setText("");
            }
            super.onClick(v);
        }
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.employment_information);
    }

    private void showDialogBusinessUnits(final Company company) {
        // Labels are built in list order so the dialog's index maps back to the same unit.
        String[] items = new String[company.getBusinessUnits().size()];
        for (int i = 0; i < company.getBusinessUnits().size(); i++) {
            items[i] = company.getBusinessUnits().get(i).getCustomerBusinessUnitAlias();
        }
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.custom_alert_dialog, null);
        TextView tvTitle = view.findViewById(R.id.title);
        tvTitle.setText(R.string.business_unit);
        builderSingle.setCustomTitle(view);
        builderSingle.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                BusinessUnit businessUnit = company.getBusinessUnits().get(which);
                businessUnitId = businessUnit.getId();
                tvBusinessUnit.setText(businessUnit.getCustomerBusinessUnitAlias());
                tvBusinessUnit.setError(null);
                // Repayment method 2 shows the bank section and focuses the account number; any
                // other value hides it and clears the flag.
                if(businessUnit.getRepaymentMethod() == 2) {
                    layoutBankInformation.setVisibility(View.VISIBLE);
                    isShowBank = true;
                    editBankNumber.requestFocus();
                }else {
                    layoutBankInformation.setVisibility(View.GONE);
                    isShowBank = false;
                }
            }
        });
        // The builder and size arguments are passed through to AppUtils, which creates the dialog.
        AppUtils.createAlertDialogWithSize(builderSingle, 1, 0.75);
    }
    /**
     * Reads the displayed texts rather than the model fields; actionContinue calls it after
     * getData.
     */
    public void updateDataToFirebase() {
        firebaseParams.putString("Company", tvCompany.getText().toString());
        firebaseParams.putString("EmployeeId", editEmployeeId.getText().toString());
        firebaseParams.putString("Department", editDepartment.getText().toString());
        firebaseParams.putString("HiringDate", tvHiringDate.getText().toString());
        firebaseParams.putString("Salary", editSalary.getText().toString());
        getFirebase().logEvent("test", firebaseParams);
    }

    @Override
    public void onResume() {
        // Re-applies the bank section from the flag, so the section matches the last unit choice
        // whenever the fragment resumes.
        if(isShowBank) {
            layoutBankInformation.setVisibility(View.VISIBLE);
            tvBankName.setText(bankName);
        }else {
            layoutBankInformation.setVisibility(View.GONE);
            tvBankName.setText("");
        }
        super.onResume();
    }

    @Override
    public void saveData() {
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if(iCareMemberBody != null) {
            getData(iCareMemberBody);
        }
    }

    /**
     * Copies the current selections and trimmed texts into the body; when the bank section is
     * hidden it stores empty strings, so bank values from an earlier unit are not kept.
     */
    private void getData(ICareMemberBody iCareMemberBody) {
        iCareMemberBody.setCompany(company);
        iCareMemberBody.setBusinessUnitId(businessUnitId);
        iCareMemberBody.setEmployeeId(editEmployeeId.getText().toString().trim());
        iCareMemberBody.setDepartment(editDepartment.getText().toString().trim());
        iCareMemberBody.setHiringDateCalendar(hiringCalendar);
        iCareMemberBody.setSalary(salary);
        if(isShowBank) {
            iCareMemberBody.setBankNumber(editBankNumber.getText().toString().trim());
            iCareMemberBody.setBankName(bankName);
        } else {
            iCareMemberBody.setBankNumber("");
            iCareMemberBody.setBankName("");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
