/*
 * Handles the personal-data step of the new-member flow: full name, birth date, gender and an
 * optional bank account. onViewStateRestored loads values from the shared ICareMemberBody, the
 * user edits them through the form, a birth-date dialog and a bank list, isValidateFields checks
 * them, and actionContinue writes them back. The birth date and bank name live in fields because
 * their views only display them.
 */
package vn.velvatec.member.fragments.icaremember;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.BankModel;
import vn.velvatec.member.ui.BankListActivity;

public class NewMemberFragment extends BaseNewMemberFragment {
    private EditText editName;
    private LinearLayout layoutDateOfBirth;
    private TextView tvDateOfBirth;
    private RadioGroup layoutGender;
    private EditText editBankNumber;
    private LinearLayout layoutBankName;
    private TextView tvBankName;

    /**
     * Null until a date is loaded or picked. Validation requires it.
     */
    private Calendar dateOfBirth;
    /**
     * Null when no bank was chosen or the blank entry was picked.
     */
    private String bankName;

    @Override
    protected int getContentView() {
        return R.layout.fragment_new_member;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.add_new_member);
    }

    @Override
    protected void initViews() {
        findViews();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setData();
    }

    public void setData() {
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            editName.setText(iCareMemberBody.getFullName());

            dateOfBirth = iCareMemberBody.getBirthDateCalendar();
            if (dateOfBirth != null)
                tvDateOfBirth.setText(Utils.formatDate(dateOfBirth.getTimeInMillis()));

            int gender = iCareMemberBody.getGender();
            // A stored gender of 1 shows male. Any other value, including an unset one, shows
            // female.
            layoutGender.check(gender == 1 ? R.id.radio_male : R.id.radio_female);

            editBankNumber.setText(iCareMemberBody.getBankNumber());

            bankName = iCareMemberBody.getBankName();
            tvBankName.setText(bankName);
        }
    }

    private void findViews() {
        editName = findViewById(R.id.edit_name);
        layoutDateOfBirth = findViewById(R.id.layout_date_of_birth);
        tvDateOfBirth = findViewById(R.id.tv_date_of_birth);
        layoutGender = findViewById(R.id.layout_gender);
        editBankNumber = findViewById(R.id.edit_bank_number);
        layoutBankName = findViewById(R.id.layout_bank_name);
        tvBankName = findViewById(R.id.tv_bank_name);

        layoutDateOfBirth.setOnClickListener(this);
        layoutBankName.setOnClickListener(this);
    }

    @Override
    protected boolean isValidateFields() {
        // The checks stop at the first failure. The name must be non-empty and pass
        // Utils.isValidName.
        String name = editName.getText().toString().trim();
        if (name.length() == 0) {
            editName.setError(getContext().getString(R.string.error_empty_name));
            editName.requestFocus();
            return false;
        }

        if (!Utils.isValidName(name)) {
            editName.setError(getContext().getString(R.string.error_name_invalid));
            editName.requestFocus();
            return false;
        }

        if (dateOfBirth == null) {
            tvDateOfBirth.setError(getContext().getString(R.string.error_empty_date_of_birth));
            tvDateOfBirth.requestFocus();
            return false;
        }

        // The age from the birth date to today must be between 15 and 65. Outside that range, a
        // snackbar names the bound that failed. The picker limits birth dates to the same window.
        int age = Utils.calculateYearRange(Calendar.getInstance(), dateOfBirth);

        if (age < 15) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_birthday_smaller_than_15));
            return false;
        }

        if (age > 65) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_birthday_larger_than_65));
            return false;
        }

        // Bank account and bank name go together: both must be filled, or both left empty.
        String bankAccount = editBankNumber.getText().toString().trim();
        if (Utils.isNotEmpty(bankAccount)) {
            if (TextUtils.isEmpty(bankName)) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_bank_name));
                return false;
            }
        }

        if (Utils.isNotEmpty(bankName)) {
            if (TextUtils.isEmpty(bankAccount)) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_bank_account));
                return false;
            }
        }
        return super.isValidateFields();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 25 is the bank list opened from onClick.
        if (resultCode != Activity.RESULT_OK) return;

        if (requestCode == 25) {
            BankModel bankModel = (BankModel) data.getSerializableExtra("Bank");
            // An id of 0 marks the blank entry the list offers because "Blank" was passed. Picking
            // it clears the bank name.
            if (bankModel.getId() == 0)
                bankName = null;
            else
                bankName = bankModel.getBankName();

            tvBankName.setText(bankName);
        }
    }

    @Override
    protected void actionContinue() {
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            // The name goes through Utils.superTrim, while the bank number is only trimmed. Gender
            // is stored as 1 for male and 2 otherwise.
            iCareMemberBody.setFullName(Utils.superTrim(editName.getText().toString()));
            iCareMemberBody.setBirthDate(dateOfBirth);
            iCareMemberBody.setGender(layoutGender.getCheckedRadioButtonId() == R.id.radio_male ? 1 : 2);
            iCareMemberBody.setBankName(bankName);
            iCareMemberBody.setBankNumber(editBankNumber.getText().toString().trim());
        }
        super.actionContinue();
    }

    @Override
    public void onClick(View v) {
        if (v == layoutBankName) {
            ICareMemberBody iCareMemberBody = getICareMemberBody();
            if (iCareMemberBody != null) {
                Bundle bundle = new Bundle();
                // The bank list receives the id of the body's store.
                bundle.putLong("StoreId", iCareMemberBody.getStore().getId());
                // Hiện chọn bank trống
                bundle.putBoolean("Blank", true);
                MOVIMemberApp.getInstance().startActivityForResult(BankListActivity.class, bundle, 25);
            }
        } else if (v == layoutDateOfBirth) {
            // Birth dates range from today minus 65 years to today minus 15 years, matching the
            // age check in isValidateFields. With no date chosen yet, the dialog opens on the
            // fixed default day.
            Calendar limitDay = Calendar.getInstance();
            limitDay.set(Calendar.YEAR, limitDay.get(Calendar.YEAR) - 65);

            Calendar maxDate = Calendar.getInstance();
            maxDate.set(Calendar.YEAR, maxDate.get(Calendar.YEAR) - 15);

            Calendar defaultDay = Calendar.getInstance();
            defaultDay.set(1985, Calendar.JANUARY, 1);

            showDialogDatePicker(dateOfBirth != null ? dateOfBirth : defaultDay, limitDay, maxDate, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // Only year, month and day are set, so the picked day keeps the current time
                    // of day.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, day);
                    dateOfBirth = calendar;
                    tvDateOfBirth.setText(Utils.formatDate(dateOfBirth.getTimeInMillis()));
                    tvDateOfBirth.setError(null);
                }
            });
        }
        // super.onClick runs for every click, including the two handled above.
        super.onClick(v);
    }

    /**
     * Nothing is written to the bundle. The views come back from the body in onViewStateRestored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
