/*
 * Shows and checks the company part of a term loan form: name, phone and address text come from
 * the stored loan application body, while company type and industry are picked from master-data
 * lists in dialogs. initViews binds the views and, when a body exists, restores the fields from
 * it. The two pickers store the chosen MasterData in fields that isValidateFields checks and that
 * onSaveLoanApplicationFormBody writes back as ids. Validation stops at the first missing value
 * and shows one message dialog. The company address is read from the body, not from a field of
 * this class.
 */
package vn.velvatec.member.fragments.termloan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.LoanApplicationBody;
import vn.velvatec.core.models.b2b.MasterData;
import vn.velvatec.core.models.b2b.NewAddress;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;

public class TermLoanCompanyInfoFragment extends BaseTermLoanFormFragment {

    private TextView tvCompanyName;
    private LinearLayout layoutCompanyAddress;
    private TextView tvCompanyAddress;
    private TextView tvCompanyPhone;
    private LinearLayout layoutCompanyKind;
    private LinearLayout layoutIndustrialType;
    private TextView tvCompanyKind;
    private TextView tvIndustrialType;

    /**
     * These hold the picked entries. Each is null until a dialog choice is made or a restore finds
     * a match for the stored id, and isValidateFields rejects null before saving.
     */
    private MasterData companyKind;
    private MasterData industrialType;

    /**
     * Writes nothing into outState; the shown fields are rebuilt from the loan application body
     * whenever initViews runs with a body present.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void initViews() {
        super.initViews();

        // Views must be bound before the restore below, since onRestoreLoanApplicationFormBody
        // writes straight into them.
        findViews();

        LoanApplicationBody body = getLoanApplicationBody();
        if (body != null) {
            onRestoreLoanApplicationFormBody(body);
        }
    }

    private void findViews() {
        tvCompanyName = findViewById(R.id.tv_company_name);
        layoutCompanyAddress = findViewById(R.id.layout_company_address);
        tvCompanyAddress = findViewById(R.id.tv_company_address);
        tvCompanyPhone = findViewById(R.id.tv_company_phone);
        layoutCompanyKind = findViewById(R.id.layout_company_kind);
        tvCompanyKind = findViewById(R.id.tv_company_kind);
        layoutIndustrialType = findViewById(R.id.layout_industrial_type);
        tvIndustrialType = findViewById(R.id.tv_industrial_type);

        // Only the two picker rows get the fragment as click listener; the name, phone and address
        // views have no handler in this class.
        layoutCompanyKind.setOnClickListener(this);
        layoutIndustrialType.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == layoutCompanyKind) {
            showDialogCompanyKind();
        } else if (v == layoutIndustrialType) {
            showDialogIndustrialType();
        }
    }

    /**
     * Builds the item labels from the "career_id" list in list order, so the dialog index maps
     * straight back to the same list entry. When Utils.isEmpty reports the list empty, no dialog
     * opens and industrialType keeps its previous value.
     */
    private void showDialogIndustrialType() {
        final List<MasterData> industrialTypes = getMasterData("career_id");
        if (Utils.isEmpty(industrialTypes)) return;
        String[] items = new String[industrialTypes.size()];
        for (int i = 0; i < industrialTypes.size(); i++) {
            items[i] = industrialTypes.get(i).getName();
        }

        new AlertDialog.Builder(getContext())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: tapping the third label gives which = 2, so
                        // industrialTypes.get(2) is stored and its name is shown in the row.
                        industrialType = industrialTypes.get(which);
                        tvIndustrialType.setText(industrialType.getName());
                    }
                })
                .show();
    }

    /**
     * Same pattern as the industry picker, but reading the "company_type_id" list and filling
     * companyKind.
     */
    private void showDialogCompanyKind() {
        final List<MasterData> companyTypes = getMasterData("company_type_id");
        if (Utils.isEmpty(companyTypes)) return;
        String[] items = new String[companyTypes.size()];
        for (int i = 0; i < companyTypes.size(); i++) {
            items[i] = companyTypes.get(i).getName();
        }

        new AlertDialog.Builder(getContext())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        companyKind = companyTypes.get(which);
                        tvCompanyKind.setText(companyKind.getName());
                    }
                })
                .show();
    }

    @Override
    protected boolean isValidateFields() {
        // Checks run in the order name, phone, company type, industry, address presence, address
        // validity. The first failure shows one dialog and returns false, so later fields are not
        // reported in the same pass.
        if (TextUtils.isEmpty(tvCompanyName.getText())) {
            // The label is the required-field string with every "*" removed and lowercased, then
            // inserted into the empty-field format.
            MOVIMemberApp.getInstance().showMessageDialog(getContext()
                    .getString(R.string.format_error_empty_field, getContext().getString(R.string.company_required).replace("*","").toLowerCase()));
            return false;
        }

        if (TextUtils.isEmpty(tvCompanyPhone.getText())) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext()
                    .getString(R.string.format_error_empty_field, getContext().getString(R.string.company_phone_required).replace("*","").toLowerCase()));
            return false;
        }

        if (companyKind == null) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_choose_empty_company_type));
            return false;
        }

        if (industrialType == null) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_choose_empty_industrial_type));
            return false;
        }

        // The address is not kept in this fragment; it is taken from the stored body, so a missing
        // body counts as a missing address.
        NewAddress address = null;
        if (getLoanApplicationBody() != null) {
            address = getLoanApplicationBody().getCompanyAddress();
        }
        if (address == null) {
            // Unlike the name and phone labels, the address label is not lowercased.
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_empty_field, getContext().getString(R.string.company_address_required).replace("*","")));
            return false;
        }

        if (address.isNotValid()) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_invalid_field, getContext().getString(R.string.company_address_required).replace("*","")));
            return false;
        }
        // Only after all local checks pass does the parent's validation decide the result.
        return super.isValidateFields();
    }

    @Override
    protected void onSaveLoanApplicationFormBody(LoanApplicationBody body) {
        // Expects companyKind and industrialType to be non-null, which isValidateFields requires.
        // The address is not written here and stays as it is held in the body.
        body.setCompanyName(tvCompanyName.getText().toString());
        body.setCompanyPhone(tvCompanyPhone.getText().toString());
        body.setCompanyTypeId(companyKind.getId());
        body.setCareerId(industrialType.getId());
    }

    @Override
    protected void onRestoreLoanApplicationFormBody(LoanApplicationBody body) {
        // The stored ids are looked up among master data. When no entry matches, the field stays
        // null and the label keeps its current text, so validation will ask for a choice again.
        companyKind = (getMasterData(body.getCompanyTypeId()));
        if (companyKind != null) {
            tvCompanyKind.setText(companyKind.getName());
        }

        industrialType = (getMasterData(body.getCareerId()));
        if (industrialType != null) {
            tvIndustrialType.setText(industrialType.getName());
        }

        tvCompanyName.setText(body.getCompanyName());
        // A missing address shows as an empty string instead of calling getFullAddress on null.
        tvCompanyAddress.setText(body.getCompanyAddress() != null ? body.getCompanyAddress().getFullAddress() : "");
        tvCompanyPhone.setText(body.getCompanyPhone());

        // Forms of type 2 and 3 are shown read-only
        if (getType() == 3 || getType() == 2) {
            // Only the picker rows need disabling, as the other views take no input in this class;
            // this runs only when a body exists, since restore is only called then.
            layoutCompanyKind.setEnabled(false);
            layoutIndustrialType.setEnabled(false);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_term_loan_company_info;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.company_information);
    }
}
