/*
 * Collects the applicant's permanent, temporary and current addresses, household owner and deputy
 * details, accommodation type and registration-address status as one step of the term-loan form.
 * Address rows open NewFullAddressActivity through the app instance with a request code, and
 * onActivityResult stores the returned address with a type tag of 1, 2 or 3; the two choice rows
 * pick from master-data lists in a dialog. Values stay in this fragment's fields until the
 * continue button passes validation, when they are written into the shared LoanApplicationBody. On
 * creation they are read back from that body, and loan types 2 and 3 lock the form.
 */
package vn.velvatec.member.fragments.termloan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.LoanApplicationBody;
import vn.velvatec.core.models.b2b.MasterData;
import vn.velvatec.core.models.b2b.NewAddress;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.ui.NewFullAddressActivity;
import vn.velvatec.member.ui.NewTermLoanActivity;

public class TermLoanAddressInfoFragment extends BaseTermLoanFormFragment {

    private LinearLayout layoutPermanentAddress, layoutCurrentAddress, layoutTemporaryAddress, layoutRegAddressStatus;
    private TextView tvPermanentAddress, tvTemporaryAddress, tvCurrentAddress, tvRegAddressStatus;

    private EditText editFamilyOwnerFullName;
    private EditText editFamilyOwnerIDCard;
    private EditText editFamilyDeputyFullName;
    private EditText editFamilyDeputyIDCard;

    private LinearLayout layoutCurrentAccommdationInfo;
    private TextView tvCurrentAccommdationInfo;

    /**
     * Address picks held between screens; each is null until chosen or restored, and all three are
     * required by isValidateFields.
     */
    private NewAddress permanentAddress, temporaryAddress, currentAddress;
    /**
     * Milliseconds of the living-here-since date that comes back with the current address; 0 until
     * a result or a restore sets it.
     */
    private long livingHere;

    /**
     * Chosen master-data entries; only their ids are written to the body.
     */
    private MasterData accommodation, regAddressStatus;
    /**
     * Read once from the host and passed to every address screen.
     */
    private String fundingSource;

    @Override
    protected void initViews() {
        // Binds the inherited continue button to the validate, save and advance sequence.
        super.initViews();
        // Must run before the restore below, which writes into these views.
        findViews();
        if (getActivity() != null && getActivity() instanceof NewTermLoanActivity) {
            fundingSource = ((NewTermLoanActivity) getActivity()).getFundingSource();
        }

        // Without a body from the host the form simply starts blank.
        LoanApplicationBody body = getLoanApplicationBody();
        if (body != null) {
            onRestoreLoanApplicationFormBody(body);
        }
    }

    private void findViews() {
        layoutPermanentAddress = findViewById(R.id.layout_permanent_address);
        tvPermanentAddress = findViewById(R.id.tv_permanent_address);
        layoutTemporaryAddress = findViewById(R.id.layout_temporary_address);
        tvTemporaryAddress = findViewById(R.id.tv_temporary_address);
        layoutCurrentAddress = findViewById(R.id.layout_current_address);
        tvCurrentAddress = findViewById(R.id.tv_current_address);

        editFamilyOwnerFullName = findViewById(R.id.edit_family_owner_full_name);
        editFamilyOwnerIDCard = findViewById(R.id.edit_family_owner_id_card);
        editFamilyDeputyFullName = findViewById(R.id.edit_family_deputy_full_name);
        editFamilyDeputyIDCard = findViewById(R.id.edit_family_deputy_id_card);

        layoutCurrentAccommdationInfo = findViewById(R.id.layout_current_accommdation_info);
        tvCurrentAccommdationInfo = findViewById(R.id.tv_current_accommdation_info);

        layoutRegAddressStatus = findViewById(R.id.layout_reg_address_status);
        tvRegAddressStatus = findViewById(R.id.tv_reg_address_status);

        // All five rows share one listener; onClick tells them apart by comparing the clicked view
        // with each field.
        layoutPermanentAddress.setOnClickListener(this);
        layoutTemporaryAddress.setOnClickListener(this);
        layoutCurrentAddress.setOnClickListener(this);
        layoutCurrentAccommdationInfo.setOnClickListener(this);
        layoutRegAddressStatus.setOnClickListener(this);
    }

    // Request codes: 42 permanent, 43 temporary, 44 current address
    @Override
    public void onClick(View view) {
        if (view == layoutPermanentAddress) {
            Bundle bundle = new Bundle();
            bundle.putString("FundingSource", fundingSource);
            // Passes the current pick so the address screen can start from it; null on first open.
            bundle.putSerializable("CurrentAddress", permanentAddress);
            // Strips the " *" required marker from the label so it can serve as the screen title.
            bundle.putString("Title", getContext().getString(R.string.permanent_address_required).replace(" *", ""));
            MOVIMemberApp.getInstance().startActivityForResult(NewFullAddressActivity.class, bundle, 42);
        } else if (view == layoutTemporaryAddress) {
            Bundle bundle = new Bundle();
            bundle.putString("FundingSource", fundingSource);
            bundle.putSerializable("CurrentAddress", temporaryAddress);
            // The temporary-address screen also receives the permanent address, and the
            // current-address screen below receives both earlier addresses.
            bundle.putSerializable("PermanentAddress", permanentAddress);
            bundle.putString("Title", getContext().getString(R.string.temporary_address_required).replace(" *", ""));
            MOVIMemberApp.getInstance().startActivityForResult(NewFullAddressActivity.class, bundle, 43);
        } else if (view == layoutCurrentAddress) {
            Bundle bundle = new Bundle();
            bundle.putString("FundingSource", fundingSource);
            bundle.putSerializable("CurrentAddress", currentAddress);
            bundle.putSerializable("PermanentAddress", permanentAddress);
            bundle.putSerializable("TemporaryAddress", temporaryAddress);
            // Flags the screen to also ask for the living-here date and hands it the stored
            // millis, which come back as the "LivingHere" extra.
            bundle.putBoolean("LivingHere", true);
            bundle.putLong("Data", livingHere);
            bundle.putString("Title", getContext().getString(R.string.current_address_required).replace(" *", ""));
            MOVIMemberApp.getInstance().startActivityForResult(NewFullAddressActivity.class, bundle, 44);
        } else if (view == layoutCurrentAccommdationInfo) {
            showDialogAccommdationInfo();
        } else if (view == layoutRegAddressStatus) {
            showDialogRegAddressStatus();
        }
    }

    private void showDialogRegAddressStatus() {
        // Nothing opens when the list is empty.
        final List<MasterData> data = getMasterData("reg_address_status");
        if (Utils.isEmpty(data)) {
            return;
        }
        // Names are built in the same order as the list, so the tapped index maps straight back:
        // tapping the second row gives which = 1 and selects data.get(1).
        String[] listString = new String[data.size()];
        for (int i = 0; i < data.size(); i++) {
            listString[i] = data.get(i).getName();
        }
        new AlertDialog.Builder(getContext())
                .setItems(listString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        regAddressStatus = data.get(which);
                        tvRegAddressStatus.setText(regAddressStatus.getName());
                    }
                })
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the previous picks and labels untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 42:
                    permanentAddress = (NewAddress) data.getSerializableExtra("Address");
                    if (permanentAddress != null) {
                        // Type tag 1 marks the permanent address; the temporary and current cases
                        // tag 2 and 3.
                        permanentAddress.setType(1);
                        tvPermanentAddress.setText(permanentAddress.getFullAddress());
                    }
                    break;
                case 43:
                    temporaryAddress = (NewAddress) data.getSerializableExtra("Address");
                    if (temporaryAddress != null) {
                        temporaryAddress.setType(2);
                        tvTemporaryAddress.setText(temporaryAddress.getFullAddress());
                    }
                    break;
                case 44:
                    currentAddress = (NewAddress) data.getSerializableExtra("Address");
                    // Read even when no address came back; a missing extra yields 0.
                    livingHere = data.getLongExtra("LivingHere", 0);
                    if (currentAddress != null) {
                        currentAddress.setType(3);
                        tvCurrentAddress.setText(currentAddress.getFullAddress());
                    }
                    break;
            }
        }
    }

    private void showDialogAccommdationInfo() {
        // Same pattern as the status dialog: empty list means no dialog, and the tapped index
        // selects the entry from the same list.
        final List<MasterData> accommodations = getMasterData("accommodations_id");
        if (Utils.isEmpty(accommodations)) {
            return;
        }
        String[] listString = new String[accommodations.size()];
        for (int i = 0; i < accommodations.size(); i++) {
            listString[i] = accommodations.get(i).getName();
        }
        new AlertDialog.Builder(getContext())
                .setItems(listString, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        accommodation = accommodations.get(which);
                        tvCurrentAccommdationInfo.setText(accommodation.getName());
                    }
                })
                .show();
    }

    @Override
    protected boolean isValidateFields() {
        if (permanentAddress == null) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_choose_empty_field, getContext().getString(R.string.permanent_address_required).replace("*", "").toLowerCase()));
            return false;
        } else if (permanentAddress.isNotValid()) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_invalid_field, getContext().getString(R.string.permanent_address_required).replace("*", "").toLowerCase()));
            return false;
        }

        if (temporaryAddress == null) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_choose_empty_field, getContext().getString(R.string.temporary_address_required).replace("*", "").toLowerCase()));
            return false;
        } else if (temporaryAddress.isNotValid()) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_invalid_field, getContext().getString(R.string.temporary_address_required).replace("*", "").toLowerCase()));
            return false;
        }

        if (currentAddress == null) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_choose_empty_field, getContext().getString(R.string.current_address_required).replace("*", "").toLowerCase()));
            return false;
        } else if (currentAddress.isNotValid()) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_invalid_field, getContext().getString(R.string.current_address_required).replace("*", "").toLowerCase()));
            return false;
        }

        // The owner's full name is mandatory and must also pass the name rule.
        String familyOwnerFullName = editFamilyOwnerFullName.getText().toString();
        if (TextUtils.isEmpty(familyOwnerFullName)) {
            editFamilyOwnerFullName.setError(getContext().getString(R.string.format_error_empty_field, getContext().getString(R.string.family_owner_full_name_required)));
            return false;
        } else if (!Utils.isValidName(familyOwnerFullName)) {
            editFamilyOwnerFullName.setError(getContext().getString(R.string.error_name_invalid));
            return false;
        }

        if (accommodation == null) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_choose_empty_field, getContext().getString(R.string.current_accommdation_information_required).replace("*", "").toLowerCase()));
            return false;
        }

        if (regAddressStatus == null) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_choose_empty_field, getContext().getString(R.string.reg_address_status_required).replace("*", "").toLowerCase()));
            return false;
        }

        // The owner ID card, deputy name and deputy ID card are optional: each is checked only
        // when non-empty.
        String familyOwnerIDCard = editFamilyOwnerIDCard.getText().toString();
        if (Utils.isNotEmpty(familyOwnerIDCard) && !Utils.isValidSocialIdVN(familyOwnerIDCard)) {
            editFamilyOwnerIDCard.setError(getContext().getString(R.string.format_error_invalid_field, getContext().getString(R.string.family_owner_id_card)));
            return false;
        }

        String familyDeputyFullName = editFamilyDeputyFullName.getText().toString();
        if (Utils.isNotEmpty(familyDeputyFullName) && !Utils.isValidName(familyDeputyFullName)) {
            editFamilyDeputyFullName.setError(getContext().getString(R.string.format_error_invalid_field, getContext().getString(R.string.family_deputy_full_name)));
            return false;
        }

        String familyDeputyIDCard = editFamilyDeputyIDCard.getText().toString();
        if (Utils.isNotEmpty(familyDeputyIDCard) && !Utils.isValidSocialIdVN(familyDeputyIDCard)) {
            editFamilyDeputyIDCard.setError(getContext().getString(R.string.format_error_invalid_field, getContext().getString(R.string.family_deputy_id_card)));
            return false;
        }

        // The base rule returns true, so reaching this line means every check passed.
        return super.isValidateFields();
    }

    @Override
    protected void onSaveLoanApplicationFormBody(LoanApplicationBody body) {
        // Reached only after validation succeeded, so accommodation and regAddressStatus are
        // non-null when their ids are read.
        body.setFamilyOwnerFullName(editFamilyOwnerFullName.getText().toString());

        body.setAccommodationId(accommodation.getId());

        // The temporary address goes to the act slot, the current one to cur and the permanent one
        // to reg; restore reads them back through the same pairs.
        body.setActAddress(temporaryAddress);

        body.setCurAddress(currentAddress);

        body.setRegAddress(permanentAddress);

        // The stored millis are written as a yyyy-MM-dd date string, which restore parses back
        // with Utils.getCalendar.
        body.setLivingHereSince(Utils.formatTime(livingHere, "yyyy-MM-dd"));

        body.setRegAddressStatusId(regAddressStatus.getId());

        body.setFamilyOwnerIDCard(editFamilyOwnerIDCard.getText().toString());

        body.setFamilyDeputyFullName(editFamilyDeputyFullName.getText().toString());

        body.setFamilyDeputyIDCard(editFamilyDeputyIDCard.getText().toString());
    }

    @Override
    protected void onRestoreLoanApplicationFormBody(LoanApplicationBody body) {
        editFamilyOwnerFullName.setText(body.getFamilyOwnerFullName());
        editFamilyOwnerIDCard.setText(body.getFamilyOwnerIDCard());
        editFamilyDeputyFullName.setText(body.getFamilyDeputyFullName());
        editFamilyDeputyIDCard.setText(body.getFamilyDeputyIDCard());

        // Ids are resolved through the host's master data; a null result, from a missing host or
        // an unknown id, leaves the field unset and its label unchanged, and validation will then
        // ask for it.
        accommodation = getMasterData(body.getAccommodationId());
        if (accommodation != null) {
            tvCurrentAccommdationInfo.setText(accommodation.getName());
        }

        temporaryAddress = body.getActAddress();
        if (temporaryAddress != null) {
            tvTemporaryAddress.setText(temporaryAddress.getFullAddress());
        }

        currentAddress = body.getCurAddress();
        if (currentAddress != null) {
            tvCurrentAddress.setText(currentAddress.getFullAddress());
        }

        permanentAddress = body.getRegAddress();
        if (permanentAddress != null) {
            tvPermanentAddress.setText(permanentAddress.getFullAddress());
        }

        // When the stored date cannot be turned into a Calendar, livingHere keeps its current
        // value.
        Calendar livingHereSince = Utils.getCalendar(body.getLivingHereSince());
        if (livingHereSince != null) {
            livingHere = livingHereSince.getTimeInMillis();
        }

        regAddressStatus = getMasterData(body.getRegAddressStatusId());
        if (regAddressStatus != null) {
            tvRegAddressStatus.setText(regAddressStatus.getName());
        }

        // Loan types 3 and 2 show the form read-only
        if (getType() == 3 ||
                getType() == 2) {
            // Disabling the rows blocks their clicks, so no address screen or dialog opens; the
            // continue button is left as is, so continuing still validates and saves the restored
            // values.
            layoutCurrentAccommdationInfo.setEnabled(false);
            layoutTemporaryAddress.setEnabled(false);
            layoutCurrentAddress.setEnabled(false);
            layoutPermanentAddress.setEnabled(false);

            editFamilyOwnerFullName.setEnabled(false);
            editFamilyOwnerIDCard.setEnabled(false);
            editFamilyDeputyFullName.setEnabled(false);
            editFamilyDeputyIDCard.setEnabled(false);

            layoutRegAddressStatus.setEnabled(false);
        }
    }

    @Override
    public String getTitle() {
        // Title the host can show for this step.
        return getContext().getString(R.string.address_information);
    }

    @Override
    protected int getContentView() {
        // The layout must contain every id that findViews looks up, since the listener calls there
        // have no null checks.
        return R.layout.fragment_term_loan_address_info;
    }

    /**
     * Overridden without calling the superclass, so nothing is written to the bundle here; on
     * recreation the form is refilled from the shared body in initViews instead.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
