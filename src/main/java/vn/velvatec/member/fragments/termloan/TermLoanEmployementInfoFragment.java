/*
 * Shows and checks the employment part of a term loan form. Contract type and position are picked
 * from master-data lists, the working address is edited in NewFullAddressActivity and returned as
 * a NewAddress, and the hiring date is shown from the stored body. initViews binds the views,
 * restores from the body when one exists, then reads the funding source from a NewTermLoanActivity
 * host so it can be passed to the address screen. The picked values live in fields that
 * isValidateFields checks in a fixed order and that onSaveLoanApplicationFormBody copies into the
 * body.
 */
package vn.velvatec.member.fragments.termloan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
import vn.velvatec.member.ui.NewFullAddressActivity;
import vn.velvatec.member.ui.NewTermLoanActivity;

public class TermLoanEmployementInfoFragment extends BaseTermLoanFormFragment {

    private LinearLayout layoutEmployeeContractType;
    private TextView tvEmployeeContractType;
    private LinearLayout layoutHiringDate;
    private TextView tvHiringDate;
    private LinearLayout layoutPosition;
    private TextView tvPosition;
    private LinearLayout layoutWorkingAddress;
    private TextView tvWorkingAddress;

    /**
     * Current selections. Each is null until it is picked, returned from the address screen or
     * restored, and validation rejects null.
     */
    private MasterData contractType;
    private MasterData position;
    private NewAddress workingAddress;
    /**
     * Stays null unless the host activity is a NewTermLoanActivity; it is passed unchanged to the
     * address screen.
     */
    private String fundingSource;

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void initViews() {
        super.initViews();
        findViews();
        LoanApplicationBody body = getLoanApplicationBody();
        if (body != null) {
            onRestoreLoanApplicationFormBody(body);
        }
        // Read after the restore, which does not use it; it only matters later, when the address
        // row is tapped.
        if (getActivity() instanceof NewTermLoanActivity) {
            fundingSource = ((NewTermLoanActivity)getActivity()).getFundingSource();
        }
    }

    private void findViews() {
        layoutEmployeeContractType = findViewById(R.id.layout_employee_contract_type);
        tvEmployeeContractType = findViewById(R.id.tv_employee_contract_type);
        layoutHiringDate = findViewById(R.id.layout_hiring_date);
        tvHiringDate = findViewById(R.id.tv_hiring_date);
        layoutPosition = findViewById(R.id.layout_position);
        tvPosition = findViewById(R.id.tv_position);
        layoutWorkingAddress = findViewById(R.id.layout_working_address);
        tvWorkingAddress = findViewById(R.id.tv_working_address);

        // The hiring-date row gets no listener, so in this class tvHiringDate is filled only from
        // the body during restore.
        layoutEmployeeContractType.setOnClickListener(this);
        layoutPosition.setOnClickListener(this);
        layoutWorkingAddress.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == layoutEmployeeContractType) {
            showDialogEmployeeContractType();
        } else if (v == layoutPosition) {
            showDialogPosition();
        } else if (v == layoutWorkingAddress) {
            // Sends the current address (possibly null), the funding source and a title to
            // NewFullAddressActivity. The title is the required label with " *" removed. Request
            // code 45 must match the case handled in onActivityResult.
            Bundle bundle = new Bundle();
            bundle.putSerializable("CurrentAddress", workingAddress);
            bundle.putString("FundingSource", fundingSource);
            bundle.putString("Title", getContext().getString(R.string.working_address_required).replace(" *",""));
            MOVIMemberApp.getInstance().startActivityForResult(NewFullAddressActivity.class, bundle, 45);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled edit leaves the previous
        // address in place.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 45:
                    // If the "Address" extra is absent, workingAddress becomes null while the
                    // shown text is left unchanged, and validation then reports the address as
                    // missing.
                    workingAddress = (NewAddress) data.getSerializableExtra("Address");
                    if (workingAddress != null) {
                        // The returned address is given type 4 before it is shown and later saved.
                        workingAddress.setType(4);
                        tvWorkingAddress.setText(workingAddress.getFullAddress());
                    }
                    break;
            }
        }
    }

    /**
     * Labels follow the "position_id" list order, so the dialog index selects the same list entry.
     * An empty list opens no dialog and keeps the old position.
     */
    private void showDialogPosition() {
        final List<MasterData> positions = getMasterData("position_id");
        if (Utils.isEmpty(positions)) return;
        String[] items = new String[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            items[i] = positions.get(i).getName();
        }

        new AlertDialog.Builder(getContext())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Example: tapping the first label gives which = 0 and stores
                        // positions.get(0).
                        position = positions.get(which);
                        tvPosition.setText(position.getName());
                    }
                })
                .show();
    }

    /**
     * Same pattern as the position picker, using the "working_type_id" list; the chosen entry
     * fills contractType.
     */
    private void showDialogEmployeeContractType() {
        final List<MasterData> employeeContractTypes = getMasterData("working_type_id");
        if (Utils.isEmpty(employeeContractTypes)) return;
        String[] items = new String[employeeContractTypes.size()];
        for (int i = 0; i < employeeContractTypes.size(); i++) {
            items[i] = employeeContractTypes.get(i).getName();
        }

        new AlertDialog.Builder(getContext())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        contractType = employeeContractTypes.get(which);
                        tvEmployeeContractType.setText(contractType.getName());
                    }
                })
                .show();
    }

    @Override
    protected boolean isValidateFields() {
        // Checks run in the order hiring date, contract type, position, address presence, then
        // address validity. Only the first failure is shown as a dialog, and it returns false.
        if (TextUtils.isEmpty(tvHiringDate.getText())) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_empty_field, getContext().getString(R.string.hiring_date_required).replace("*","").toLowerCase()));
            return false;
        }

        if (contractType == null) {
            // Picker fields use the choose-empty format, while the hiring date and address use the
            // empty-field format.
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_choose_empty_field, getContext().getString(R.string.employee_contract_type_required).replace("*","").toLowerCase()));
            return false;
        }

        if (position == null) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_choose_empty_field, getContext().getString(R.string.position_required).replace("*","").toLowerCase()));
            return false;
        }

        if (workingAddress == null) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_empty_field, getContext().getString(R.string.working_address_required).replace("*","").toLowerCase()));
            return false;
        }

        // isNotValid is only reached once the address is known to be non-null, so it cannot be
        // called on a missing address.
        if (workingAddress.isNotValid()) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_invalid_field, getContext().getString(R.string.working_address_required).replace("*","").toLowerCase()));
            return false;
        }

        // Only after every local check passes does the parent's validation decide the result.
        return super.isValidateFields();
    }

    @Override
    protected void onSaveLoanApplicationFormBody(LoanApplicationBody body) {
        // Relies on isValidateFields having passed, because each picked value is dereferenced
        // without a null test. The hiring date is saved as the text shown in its view.
        body.setWorkingTypeId(contractType.getId());
        body.setPositionId(position.getId());
        body.setWorAddress(workingAddress);
        body.setHiringDate(tvHiringDate.getText().toString());
    }

    @Override
    protected void onRestoreLoanApplicationFormBody(LoanApplicationBody body) {
        // Ids from the body are resolved back to master-data entries. An id with no match leaves
        // the field null, so the user must pick again.
        contractType = (getMasterData(body.getWorkingTypeId()));
        if (contractType != null) {
            tvEmployeeContractType.setText(contractType.getName());
        }

        position = (getMasterData(body.getPositionId()));
        if (position != null) {
            tvPosition.setText(position.getName());
        }

        // The address object from the body is used as stored, so it keeps whatever type it was
        // saved with.
        workingAddress = body.getWorAddress();
        if (workingAddress != null) {
            tvWorkingAddress.setText(workingAddress.getFullAddress());
        }

        // A null hiring date shows as empty text, which isValidateFields then reports as missing.
        tvHiringDate.setText(body.getHiringDate());

        // Forms of type 2 and 3 are shown read-only
        if (getType() == 3 || getType() == 2) {
            // These locks apply only when a body exists, since initViews calls this restore only
            // in that case.
            layoutEmployeeContractType.setEnabled(false);
            layoutPosition.setEnabled(false);
            layoutWorkingAddress.setEnabled(false);
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_term_loan_employement_info;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.employement_information);
    }
}
