/*
 * Collects the household finance part of a term loan form: family size, dependents, and family and
 * personal income and expense. Each of the four money fields gets a NumberTextWatcher whose
 * callback keeps a parsed double in a matching field. Validation and saving use those doubles
 * rather than reparsing the text, while the two counts are parsed from text with
 * AppUtils.parseInt. initViews binds the views and watchers, then restores from the stored body.
 * isValidateFields puts an inline error on the first bad field, and onSaveLoanApplicationFormBody
 * writes the values back.
 */
package vn.velvatec.member.fragments.termloan;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import vn.velvatec.core.models.b2b.LoanApplicationBody;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.NumberTextWatcher;

public class TermLoanFinanceInfoFragment extends BaseTermLoanFormFragment {

    private EditText editNumberOfFamily;
    private EditText editNumberOfDependents;
    private EditText editFamilyIncome;
    private EditText editFamilyExpense;
    private EditText editPersonalIncome;
    private EditText editPersonalExpense;

    /**
     * Last values reported by the watchers; they start at 0 and change only through
     * onNumberChanged.
     */
    private double familyIncome;
    private double familyExpense;
    private double personalIncome;
    private double personalExpense;

    /**
     * Writes nothing into outState; the values are restored from the loan application body when
     * initViews runs with a body present.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Watchers are attached inside findViews before the restore, so restored text also passes
        // through them on setText.
        findViews();

        LoanApplicationBody body = getLoanApplicationBody();
        if (body != null) {
            onRestoreLoanApplicationFormBody(body);
        }
    }

    private void findViews() {
        editNumberOfFamily = findViewById(R.id.edit_number_of_family);
        editNumberOfDependents = findViewById(R.id.edit_number_of_dependents);
        editFamilyIncome = findViewById(R.id.edit_family_income);
        editFamilyExpense = findViewById(R.id.edit_family_expense);
        editPersonalIncome = findViewById(R.id.edit_personal_income);
        editPersonalExpense = findViewById(R.id.edit_personal_expense);

        // Each of the four watchers gets null as its second argument; this class only uses the
        // number callback to copy the value into its field.
        editFamilyIncome.addTextChangedListener(new NumberTextWatcher(editFamilyIncome, null, new NumberTextWatcher.OnNumberChangeListener() {
            @Override
            public void onNumberChanged(double number) {
                familyIncome = number;
            }
        }));
        editFamilyExpense.addTextChangedListener(new NumberTextWatcher(editFamilyExpense, null, new NumberTextWatcher.OnNumberChangeListener() {
            @Override
            public void onNumberChanged(double number) {
                familyExpense = number;
            }
        }));
        editPersonalIncome.addTextChangedListener(new NumberTextWatcher(editPersonalIncome, null, new NumberTextWatcher.OnNumberChangeListener() {
            @Override
            public void onNumberChanged(double number) {
                personalIncome = number;
            }
        }));
        editPersonalExpense.addTextChangedListener(new NumberTextWatcher(editPersonalExpense, null, new NumberTextWatcher.OnNumberChangeListener() {
            @Override
            public void onNumberChanged(double number) {
                personalExpense = number;
            }
        }));
    }

    @Override
    protected boolean isValidateFields() {
        // Fields are checked in screen order. The first failure sets an inline error on that field
        // and returns false, and only the final family-versus-personal income check uses a dialog
        // instead.
        if (TextUtils.isEmpty(editNumberOfFamily.getText())) {
            editNumberOfFamily.setError(getContext().getString(R.string.format_error_empty_field, getContext().getString(R.string.number_of_family_members_required).replace("*","").toLowerCase()));
            return false;
        } else {
            // The family count must lie in 0 to 100 inclusive: 4 passes, while 101 fails with the
            // invalid-field message.
            int val = AppUtils.parseInt(editNumberOfFamily.getText().toString());
            if (val < 0 || val > 100) {
                // Here only " *" is removed and the label keeps its case, unlike the lowercased
                // empty-field messages.
                editNumberOfFamily.setError(getContext().getString(R.string.format_error_invalid_field, getContext().getString(R.string.number_of_family_members_required).replace(" *","")));
                return false;
            }
        }

        // Dependents are only checked for presence; no range applies.
        if (TextUtils.isEmpty(editNumberOfDependents.getText())) {
            editNumberOfDependents.setError(getContext().getString(R.string.format_error_empty_field, getContext().getString(R.string.number_of_dependents_required).replace("*","").toLowerCase()));
            return false;
        }

        if (TextUtils.isEmpty(editFamilyIncome.getText())) {
            editFamilyIncome.setError(getContext().getString(R.string.format_error_empty_field, getContext().getString(R.string.family_income_required).replace("*","").toLowerCase()));
            return false;
        } else if (familyIncome < 0 || familyIncome > 100000000) {
            editFamilyIncome.setError(getContext().getString(R.string.must_be_between_0_and_100m));
            return false;
        }

        if (TextUtils.isEmpty(editFamilyExpense.getText())) {
            editFamilyExpense.setError(getContext().getString(R.string.format_error_empty_field, getContext().getString(R.string.family_expense_required).replace("*","").toLowerCase()));
            return false;
        } else if (familyExpense < 0 || familyExpense > 100000000) {
            editFamilyExpense.setError(getContext().getString(R.string.must_be_between_0_and_100m));
            return false;
        }

        if (TextUtils.isEmpty(editPersonalIncome.getText())) {
            editPersonalIncome.setError(getContext().getString(R.string.format_error_empty_field, getContext().getString(R.string.personal_income_required).replace("*","").toLowerCase()));
            return false;
        } else if (personalIncome < 0 || personalIncome > 100000000) {
            editPersonalIncome.setError(getContext().getString(R.string.must_be_between_0_and_100m));
            return false;
        }

        if (TextUtils.isEmpty(editPersonalExpense.getText())) {
            editPersonalExpense.setError(getContext().getString(R.string.format_error_empty_field, getContext().getString(R.string.personal_expense_required).replace("*","").toLowerCase()));
            return false;
        } else if (personalExpense < 0 || personalExpense > 100000000) {
            editPersonalExpense.setError(getContext().getString(R.string.must_be_between_0_and_100m));
            return false;
        }

        // Family income must be strictly greater than personal income: 20000000 against 15000000
        // passes, while equal values such as 15000000 against 15000000 fail with a dialog.
        if (familyIncome <= personalIncome) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_family_income_lower_personal_income));
            return false;
        }

        // Only after every local check passes does the parent's validation decide the result.
        return super.isValidateFields();
    }

    @Override
    protected void onSaveLoanApplicationFormBody(LoanApplicationBody body) {
        // Counts are parsed again from the text at save time. The dependents count goes into
        // setNumberOfFamilyExpense.
        body.setNumberOfFamily(AppUtils.parseInt(editNumberOfFamily.getText().toString()));
        body.setNumberOfFamilyExpense(AppUtils.parseInt(editNumberOfDependents.getText().toString()));
        // Money values come from the watcher fields, so they are whatever the watchers last
        // reported.
        body.setFamilyIncome(familyIncome);
        body.setFamilyExpense(familyExpense);
        body.setIncome(personalIncome);
        body.setExpense(personalExpense);
    }

    @Override
    protected void onRestoreLoanApplicationFormBody(LoanApplicationBody body) {
        // Each value is written only when the body holds one, so absent values leave the field and
        // its watcher value as they are.
        if (body.getNumberOfFamily() != null) {
            editNumberOfFamily.setText(AppUtils.formatNumber(body.getNumberOfFamily()));
        }

        if (body.getNumberOfFamilyExpense() != null) {
            editNumberOfDependents.setText(AppUtils.formatNumber(body.getNumberOfFamilyExpense()));
        }

        if (body.getFamilyIncome() != null) {
            editFamilyIncome.setText(AppUtils.formatNumber(body.getFamilyIncome()));
        }

        if (body.getFamilyExpense() != null) {
            editFamilyExpense.setText(AppUtils.formatNumber(body.getFamilyExpense()));
        }

        if (body.getIncome() != null) {
            editPersonalIncome.setText(AppUtils.formatNumber(body.getIncome()));
        }

        if (body.getExpense() != null) {
            editPersonalExpense.setText(AppUtils.formatNumber(body.getExpense()));
        }

        // Forms of type 2 and 3 are shown read-only
        if (getType() == 3 || getType() == 2) {
            // All six inputs are locked only when a body exists, since initViews calls this
            // restore only then.
            editNumberOfFamily.setEnabled(false);
            editNumberOfDependents.setEnabled(false);
            editFamilyIncome.setEnabled(false);
            editFamilyExpense.setEnabled(false);
            editPersonalIncome.setEnabled(false);
            editPersonalExpense.setEnabled(false);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_term_loan_finance_info;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.finance_information);
    }
}
