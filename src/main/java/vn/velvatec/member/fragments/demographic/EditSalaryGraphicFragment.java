/*
 * Salary entry step: a numeric field whose value, reported by NumberTextWatcher, is kept in
 * salary, checked to be non-zero, and written into the member body on Continue. The field is not
 * prefilled from the body, so salary starts at 0 in each new fragment instance.
 */
package vn.velvatec.member.fragments.demographic;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.magento.B2BToken;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.views.NumberTextWatcher;

public class EditSalaryGraphicFragment extends BaseGraphicFragment {

    private TextView tvCurrency;
    private EditText editSalary;
    private double salary;

    @Override
    protected void initViews() {
        findViews();
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Each time view state is restored, focus goes to the field and the app is asked to show
        // the soft keyboard with the value 500, so the user can type at once.
        editSalary.requestFocus();
        MOVIMemberApp.getInstance().showSoftKeyboard(500);
    }

    private void findViews() {
        tvCurrency = findViewById(R.id.tv_currency);
        editSalary = findViewById(R.id.edit_salary);

        PreferenceService preferenceService = PreferenceService.getInstance(getContext());
        ClientParams clientParams = preferenceService.getClientParams();
        // The cap stays null when there are no client params or no B2B token for the current
        // country code, and it is handed to NumberTextWatcher as is.
        Double maxSalary = null;
        if (clientParams != null) {
            B2BToken b2BToken = clientParams.getCurrentB2BToken(MOVIMemberApp.getInstance().getCountryCode());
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

        tvCurrency.setText(MOVIMemberApp.getInstance().getCurrentUser().getCurrency(getContext()));
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_edit_salary_graphic;
    }

    @Override
    protected boolean isValidateFields() {
        // A salary still at 0, whether never reported or typed as 0, blocks Continue with a
        // message.
        if (salary == 0) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_empty_salary));
            return false;
        }
        return super.isValidateFields();
    }

    @Override
    protected void actionContinue() {
        ICareMemberBody iCareMemberBody = getICareMemberBody();
        if (iCareMemberBody != null) {
            iCareMemberBody.setSalary(salary);
        }
        super.actionContinue();
    }
}
