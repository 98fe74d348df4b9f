/*
 * Fills and checks the general-information page of the term-loan form. At view setup, personal
 * details are copied from a saved LoanApplicationBody into text views. The user enters the home
 * phone and spouse details and picks education and marital status from master-data lists in
 * dialogs; the two choices are kept in fields. isValidateFields must pass before
 * onSaveLoanApplicationFormBody copies the view values back, because saving reads both chosen
 * entries without null checks. A marital status whose value is "1" shows the spouse block; any
 * other value hides it.
 */
package vn.velvatec.member.fragments.termloan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.LoanApplicationBody;
import vn.velvatec.core.models.b2b.MasterData;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class TermLoanGeneralInfoFragment extends BaseTermLoanFormFragment {

    // Views
    private TextView tvFullName;
    private LinearLayout layoutDateOfBirth;
    private TextView tvDateOfBirth;
    private RadioGroup layoutGender;
    private RadioButton radioMale;
    private RadioButton radioFemale;
    private RadioButton radioOther;
    private TextView tvSocialId;
    private TextView tvIssuanceDate;
    private TextView tvIssuancePlace;
    private TextView tvMobilePhone;
    private EditText editHomePhone;
    private LinearLayout layoutEducationalBackground;
    private TextView tvEducationalBackground;
    private LinearLayout layoutMaritalStatus;
    private TextView tvMaritalStatus;
    private LinearLayout layoutSpouseInfo;
    private EditText editSpouseFullName;
    private EditText editSpouseSocialId;
    private EditText editSpousePhone;
    // Data
    private MasterData education;
    private MasterData maritalStatus;

    @Override
    public String getTitle() {
        return getContext().getString(R.string.general_information);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_term_loan_general_info;
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViews();

        // When there is no saved body, every view keeps its layout default and both selections
        // stay null, so validation will stop at the first empty personal field.
        LoanApplicationBody loanApplicationBody = getLoanApplicationBody();
        if (loanApplicationBody != null) {
            onRestoreLoanApplicationFormBody(loanApplicationBody);
        }
    }

    private void findViews() {
        tvFullName = findViewById(R.id.tv_full_name);
        layoutDateOfBirth = findViewById(R.id.layout_date_of_birth);
        tvDateOfBirth = findViewById(R.id.tv_date_of_birth);
        layoutGender = findViewById(R.id.layout_gender);
        radioMale = findViewById(R.id.radio_male);
        radioFemale = findViewById(R.id.radio_female);
        radioOther = findViewById(R.id.radio_other);
        tvSocialId = findViewById(R.id.tv_social_id);
        tvIssuanceDate = findViewById(R.id.tv_issuance_date);
        tvIssuancePlace = findViewById(R.id.tv_issuance_place);
        tvMobilePhone = findViewById(R.id.tv_mobile_phone);
        editHomePhone = findViewById(R.id.edit_home_phone);
        layoutEducationalBackground = findViewById(R.id.layout_educational_background);
        tvEducationalBackground = findViewById(R.id.tv_educational_background);
        layoutMaritalStatus = findViewById(R.id.layout_marital_status);
        tvMaritalStatus = findViewById(R.id.tv_marital_status);
        layoutSpouseInfo = findViewById(R.id.layout_spouse_info);
        editSpouseFullName = findViewById(R.id.edit_spouse_full_name);
        editSpouseSocialId = findViewById(R.id.edit_spouse_social_id);
        editSpousePhone = findViewById(R.id.edit_spouse_phone);

        // Gender cannot be picked on this page; its radio buttons are set only from the restored
        // body.
        layoutGender.setEnabled(false);

        // Both rows send their clicks to onClick, which tells them apart by comparing view
        // identity.
        layoutEducationalBackground.setOnClickListener(this);
        layoutMaritalStatus.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == layoutEducationalBackground) {
            showDialogEducation();
        } else if (v == layoutMaritalStatus) {
            showDialogMaritalStatus();
        }
    }

    private void showDialogMaritalStatus() {
        // The list is found by the key "married_id"; when Utils.isEmpty reports it empty, no
        // dialog opens and the current choice is kept.
        final List<MasterData> maritalStatusList = getMasterData("married_id");
        if (Utils.isEmpty(maritalStatusList)) {
            return;
        }

        // Names are copied in list order, so the index the dialog returns picks the matching entry
        // from maritalStatusList.
        String[] items = new String[maritalStatusList.size()];
        for (int i = 0; i < maritalStatusList.size(); i++) {
            items[i] = maritalStatusList.get(i).getName();
        }
        new AlertDialog.Builder(getContext())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int selected) {
                        maritalStatus = maritalStatusList.get(selected);
                        tvMaritalStatus.setText(maritalStatus.getName());

                        // Choosing any value other than "1" hides the spouse block and clears all
                        // three spouse fields, so a later save writes empty spouse data.
                        if (maritalStatus.getValue().equalsIgnoreCase("1")) {
                            // Có vợ/ chồng
                            layoutSpouseInfo.setVisibility(View.VISIBLE);
                        } else {
                            layoutSpouseInfo.setVisibility(View.GONE);
                            editSpouseFullName.setText("");
                            editSpouseSocialId.setText("");
                            editSpousePhone.setText("");
                        }
                    }
                }).show();
    }

    private void showDialogEducation() {
        // This list is found by the key "education_id" and handled like the marital list: nothing
        // opens when it is empty, and the dialog index maps straight back into the list.
        final List<MasterData> educationList = getMasterData("education_id");
        if (Utils.isEmpty(educationList)) {
            return;
        }

        String[] items = new String[educationList.size()];
        for (int i = 0; i < educationList.size(); i++) {
            items[i] = educationList.get(i).getName();
        }
        new AlertDialog.Builder(getContext())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int item) {
                        education = educationList.get(item);
                        tvEducationalBackground.setText(education.getName());
                    }
                }).show();
    }

    /**
     * Checks run from top to bottom and stop at the first failure. Each failure returns false
     * after showing either a message dialog (required text and the two selections) or an error on
     * the failing edit text (phone and spouse fields).
     */
    @Override
    protected boolean isValidateFields() {
        if (TextUtils.isEmpty(tvFullName.getText().toString())) {
            // Required labels carry an asterisk, which replace removes so the message names only
            // the field.
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_empty_field, getContext().getString(R.string.borrower_full_name_required).replace("*", "")));
            return false;
        }

        if (TextUtils.isEmpty(tvDateOfBirth.getText().toString())) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_empty_field, getContext().getString(R.string.date_of_birth_required).replace("*", "")));
            return false;
        }

        if (TextUtils.isEmpty(tvSocialId.getText().toString())) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_empty_field, getContext().getString(R.string.social_id_required).replace("*", "")));
            return false;
        }

        if (TextUtils.isEmpty(tvIssuanceDate.getText().toString())) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_empty_field, getContext().getString(R.string.issuance_date_required).replace("*", "")));
            return false;
        }

        if (TextUtils.isEmpty(tvIssuancePlace.getText().toString())) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_empty_field, getContext().getString(R.string.issuance_place_required).replace("*", "")));
            return false;
        }

        if (TextUtils.isEmpty(tvMobilePhone.getText().toString())) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_empty_field, getContext().getString(R.string.mobile_phone_required).replace("*", "")));
            return false;
        }

        String homePhone = editHomePhone.getText().toString();
        // Home phone is optional: an empty value passes, while a non-empty one must satisfy
        // Utils.isValidPhoneVN.
        if (Utils.isNotEmpty(homePhone) && !Utils.isValidPhoneVN(homePhone)) {
            editHomePhone.setError(getContext().getString(R.string.error_phone_number_invalid));
            return false;
        }

        if (education == null) {
            // Selection errors use their own format string and lower-case the label.
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_choose_empty_field, getContext().getString(R.string.educational_background_required).replace("*", "").toLowerCase()));
            return false;
        }

        if (maritalStatus == null) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_choose_empty_field, getContext().getString(R.string.marital_status_required).replace("*", "").toLowerCase()));
            return false;
        }

        // Spouse checks run only for value "1", the same rule that makes the block visible, so
        // hidden spouse fields are never validated.
        if (maritalStatus.getValue().equalsIgnoreCase("1")) {
            // Có vợ/ chồng
            String fullName = editSpouseFullName.getText().toString();
            if (TextUtils.isEmpty(fullName)) {
                editSpouseFullName.setError(getContext().getString(R.string.format_error_empty_field,
                        getContext().getString(R.string.your_spouse_full_name_required).replace("*", "")));
                return false;
            }

            if (!Utils.isValidName(fullName)) {
                editSpouseFullName.setError(getContext().getString(R.string.format_error_invalid_field,
                        getContext().getString(R.string.your_spouse_full_name_required).replace("*", "")));
                return false;
            }

            String idCard = editSpouseSocialId.getText().toString();
            if (TextUtils.isEmpty(idCard)) {
                editSpouseSocialId.setError(getContext().getString(R.string.format_error_empty_field,
                        getContext().getString(R.string.your_spouse_id_card_required).replace("*", "")));
                return false;
            }

            if (!Utils.isValidSocialIdVN(idCard)) {
                editSpouseSocialId.setError(getContext().getString(R.string.format_error_invalid_field,
                        getContext().getString(R.string.your_spouse_id_card_required).replace("*", "")));
                return false;
            }

            String phone = editSpousePhone.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                editSpousePhone.setError(getContext().getString(R.string.format_error_empty_field,
                        getContext().getString(R.string.your_spouse_phone_number_required).replace("*", "")));
                return false;
            }

            if (!Utils.isValidPhoneVN(phone)) {
                editSpousePhone.setError(getContext().getString(R.string.error_phone_number_invalid));
                return false;
            }
        }

        // The base class is asked only after every check on this page has passed.
        return super.isValidateFields();
    }

    @Override
    protected void onSaveLoanApplicationFormBody(LoanApplicationBody loanApplicationBody) {
        loanApplicationBody.setFullName(tvFullName.getText().toString());
        loanApplicationBody.setBirthDate(tvDateOfBirth.getText().toString());
        loanApplicationBody.setSocialId(tvSocialId.getText().toString());
        loanApplicationBody.setIssuanceDate(tvIssuanceDate.getText().toString());
        loanApplicationBody.setIssuancePlace(tvIssuancePlace.getText().toString());
        loanApplicationBody.setPhone(tvMobilePhone.getText().toString());
        // Male maps to 1, female to 2, and anything else, including no checked radio, to 3. On
        // restore, 1 and 2 select their radios and any other id selects radioOther.
        loanApplicationBody.setGenderId(radioMale.isChecked() ? 1 : (radioFemale.isChecked() ? 2 : 3));
        if (Utils.isNotEmpty(editHomePhone.getText().toString())) {
            loanApplicationBody.setHomePhone(editHomePhone.getText().toString());
        } else {
            // An empty home phone is stored as "0", and the restore path turns it back into an
            // empty field.
            loanApplicationBody.setHomePhone("0");
        }
        loanApplicationBody.setEducationId(education.getId());
        loanApplicationBody.setMarriedId(maritalStatus.getId());
        // Spouse fields are written whatever the marital status; picking a status other than "1"
        // in the dialog has already cleared them.
        loanApplicationBody.setSpouseFullName(editSpouseFullName.getText().toString());
        loanApplicationBody.setSpouseIdCard(editSpouseSocialId.getText().toString());
        loanApplicationBody.setSpousePhone(editSpousePhone.getText().toString());
    }

    @Override
    protected void onRestoreLoanApplicationFormBody(LoanApplicationBody loanApplicationBody) {
        tvFullName.setText(loanApplicationBody.getFullName());
        tvDateOfBirth.setText(loanApplicationBody.getBirthDate());
        switch (loanApplicationBody.getGenderId()) {
            case 1:
                radioMale.setChecked(true);
                break;
            case 2:
                radioFemale.setChecked(true);
                break;
            default:
                radioOther.setChecked(true);
                break;
        }
        tvSocialId.setText(loanApplicationBody.getSocialId());
        tvIssuanceDate.setText(loanApplicationBody.getIssuanceDate());
        tvIssuancePlace.setText(loanApplicationBody.getIssuancePlace());
        tvMobilePhone.setText(loanApplicationBody.getPhone());
        // "0" stands for an empty home phone
        if (!"0".equals(loanApplicationBody.getHomePhone())) {
            editHomePhone.setText(loanApplicationBody.getHomePhone());
        }
        // Stored ids are resolved back to MasterData entries. An id with no match leaves the field
        // null and its label untouched, so validation will ask for a new choice.
        education = getMasterData(loanApplicationBody.getEducationId());
        if (education != null) {
            tvEducationalBackground.setText(education.getName());
        }
        maritalStatus = getMasterData(loanApplicationBody.getMarriedId());
        if (maritalStatus != null) {
            tvMaritalStatus.setText(maritalStatus.getName());
            // Spouse values are restored only when the status value is "1"; otherwise the block is
            // hidden and its edit texts keep their current text.
            if (maritalStatus.getValue().equalsIgnoreCase("1")) {
                // Có vợ/ chồng
                layoutSpouseInfo.setVisibility(View.VISIBLE);
                editSpouseFullName.setText(loanApplicationBody.getSpouseFullName());
                editSpouseSocialId.setText(loanApplicationBody.getSpouseIdCard());
                editSpousePhone.setText(loanApplicationBody.getSpousePhone());
            } else {
                layoutSpouseInfo.setVisibility(View.GONE);
            }
        } else {
            // When the marital status cannot be resolved, the spouse block stays hidden.
            layoutSpouseInfo.setVisibility(View.GONE);
        }

        // For types 2 and 3, every control the user could change on this page is disabled, which
        // keeps the restored values. The two selection rows then ignore taps, because a disabled
        // view delivers no clicks. This lock is applied only when a body was restored.
        if (getType() == 3 || getType() == 2) {
            layoutEducationalBackground.setEnabled(false);
            layoutMaritalStatus.setEnabled(false);
            editHomePhone.setEnabled(false);
            editSpousePhone.setEnabled(false);
            editSpouseSocialId.setEnabled(false);
            editSpouseFullName.setEnabled(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Intentionally saves no state
    }
}
