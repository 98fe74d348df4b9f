/*
 * Collects the loan-information step of a term-loan application. It shows the requested amount,
 * fee, term and monthly instalment. The user picks a loan purpose, a bank with its province and
 * branch, bank account details and a convenient contact time. Bank, province and branch form a
 * cascade: MagentoService fetches each list using the funding source and the ids chosen above it,
 * and choosing a higher level clears the lower ones and silently prefetches the next list. Bank
 * and province are picked in ListPropertyActivity and come back through onActivityResult under
 * request codes 25 and 24, and the contact time under 38; purpose and branch use inline
 * AlertDialog lists. Selections are copied into and rebuilt from a LoanApplicationBody, and
 * getType() decides whether the form is editable, the button label and what Continue does in
 * NewTermLoanActivity.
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.ContactTime;
import vn.velvatec.core.models.b2b.LoanApplicationBody;
import vn.velvatec.core.models.b2b.MasterData;
import vn.velvatec.core.models.magento.Bank;
import vn.velvatec.core.models.magento.BankBrand;
import vn.velvatec.core.models.magento.BankProvince;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.BankModel;
import vn.velvatec.member.models.Installment;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.Property;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.ContactTimeActivity;
import vn.velvatec.member.ui.ListPropertyActivity;
import vn.velvatec.member.ui.NewTermLoanActivity;
import vn.velvatec.member.utils.AppUtils;

public class TermLoanInformationFragment extends BaseTermLoanFormFragment {
    private TextView tvLoanAmount;
    private TextView tvFees;
    private TextView tvInstallmentAmount;
    private TextView tvInstallmentTerm;
    private LinearLayout layoutLoanPurpose;
    private TextView tvLoanPurpose;
    private LinearLayout layoutBankName;
    private TextView tvBankName;
    private LinearLayout layoutBankCity;
    private TextView tvBankProvince;
    private LinearLayout layoutBankBranch;
    private TextView tvBankBranch;
    private EditText editBankAccountName;
    private EditText editBankAccountNumber;
    private TextView tvDisbursements;
    private LinearLayout layoutContactTime;
    private TextView tvContactTime;

    /**
     * Current selections, where null means not chosen; isValidateFields rejects the form while
     * contactTime, loanPurpose, bank, bankProvince or bankBrand is null.
     */
    private MasterData loanPurpose;
    /**
     * Starts null and is filled only by getListBank's success callback; a request-25 result can
     * only follow showDialogBank, which returns early unless this list is non-empty.
     */
    private List<Bank> listBank;
    private Bank bank;
    /**
     * The province and branch lists start empty rather than null and are cleared in place when a
     * higher level changes, so an empty list makes getListBankProvince and getListBankBrand fetch
     * again.
     */
    private List<BankProvince> listBankProvince = new ArrayList<>();
    private BankProvince bankProvince;
    private List<BankBrand> listBankBrand = new ArrayList<>();
    private BankBrand bankBrand;
    /**
     * Funding source taken from NewTermLoanActivity and sent with every bank, province and branch
     * request; it stays null when the host is another activity.
     */
    private String fundingSource;
    /**
     * Day-of-week labels passed to ContactTime.toString to render the chosen contact time.
     */
    private String[] dateOfWeeks;
    private ContactTime contactTime;

    @Override
    protected void initViews() {
        super.initViews();
        // Views are bound first because setData and onRestoreLoanApplicationFormBody write into
        // them.
        findViews();
        dateOfWeeks = getContext().getResources().getStringArray(R.array.date_of_week_sort);
        if (getActivity() instanceof NewTermLoanActivity) {
            NewTermLoanActivity activity = (NewTermLoanActivity) getActivity();
            // Must be read before getListBank below, which sends the funding source with its
            // request.
            fundingSource = activity.getFundingSource();
            if (activity.getCashAdvanceValue() != null) {
                // Shows the product values from the activity; a saved body restored next may
                // overwrite these labels when it holds a request amount.
                setData(activity.getCashAdvanceValue());
            }
        }
        LoanApplicationBody body = getLoanApplicationBody();
        if (body != null) {
            onRestoreLoanApplicationFormBody(body);
        }
        // Silent prefetch: with false, no progress dialog or error is shown and the bank list is
        // only cached so the first tap on the bank row can open at once.
        getListBank(false);
    }

    /**
     * Fills the labels from the product's cash and fee, and uses only the first installment option
     * for the term and the monthly amount.
     */
    private void setData(Product product) {
        tvLoanAmount.setText(AppUtils.formatCurrency(product.getCash(), getContext()));
        tvFees.setText(AppUtils.formatCurrency(product.getFee(), getContext()));
        double installment;
        if (Utils.isNotEmpty(product.getInstallments())) {
            Installment installmentObj = product.getInstallments().get(0);
            // The month count is passed twice, once to choose the plural form and once as the
            // format argument.
            tvInstallmentTerm.setText(getContext().getResources().getQuantityString(R.plurals.format_month,
                    installmentObj.getMonth(), installmentObj.getMonth()));
            // The monthly amount is cash plus fee spread evenly over the months; for example, cash
            // 12,000,000 and fee 600,000 over 6 months gives 12,600,000 / 6 = 2,100,000 per month.
            installment = (product.getCash() + product.getFee()) / installmentObj.getMonth();
            tvInstallmentAmount.setText(AppUtils.formatCurrency(installment, getContext()) + "/" + getContext().getString(R.string.month));
        } else {
            // Without installments the term shows the unknown-status text and the instalment
            // amount label keeps its previous text.
            tvInstallmentTerm.setText(getContext().getString(R.string.status_unknown));
        }
    }

    private void findViews() {
        this.tvLoanAmount = findViewById(R.id.tv_loan_amount);
        this.tvFees = findViewById(R.id.tv_fees);
        this.tvInstallmentAmount = findViewById(R.id.tv_installment_amount);
        this.tvInstallmentTerm = findViewById(R.id.tv_installment_term);
        this.layoutLoanPurpose = findViewById(R.id.layout_loan_purpose);
        this.tvLoanPurpose = findViewById(R.id.tv_loan_purpose);
        this.layoutBankName = findViewById(R.id.layout_bank_name);
        this.tvBankName = findViewById(R.id.tv_bank_name);
        this.layoutBankCity = findViewById(R.id.layout_bank_city);
        this.tvBankProvince = findViewById(R.id.tv_bank_city);
        this.layoutBankBranch = findViewById(R.id.layout_bank_branch);
        this.tvBankBranch = findViewById(R.id.tv_bank_branch);
        this.editBankAccountName = findViewById(R.id.edit_bank_account_name);
        this.editBankAccountNumber = findViewById(R.id.edit_bank_account_number);
        this.tvDisbursements = findViewById(R.id.tv_disbursements);
        this.layoutContactTime = findViewById(R.id.layout_contact_time);
        this.tvContactTime = findViewById(R.id.tv_contact_time);

        // The five picker rows route clicks to onClick, which tells them apart by identity.
        this.layoutLoanPurpose.setOnClickListener(this);
        this.layoutBankName.setOnClickListener(this);
        this.layoutBankCity.setOnClickListener(this);
        this.layoutBankBranch.setOnClickListener(this);
        this.layoutContactTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == layoutLoanPurpose) {
            showDialogLoanPurpose();
        } else if (view == layoutBankName) {
            getListBank(true);
        } else if (view == layoutBankCity) {
            // Province picking needs a chosen bank because the request sends bank.getId(); taps
            // are ignored until one is chosen.
            if (bank == null) {
                return;
            }
            getListBankProvince(true);
        } else if (view == layoutBankBranch) {
            // Branches likewise need both the bank id and the province id.
            if (bankProvince == null) {
                return;
            }
            getListBankBrand(true);
        } else if (view == layoutContactTime) {
            Bundle bundle = new Bundle();
            // Passes the current choice, possibly null, so ContactTimeActivity can start from it;
            // the answer returns under request code 38.
            bundle.putSerializable("ContactTime", contactTime);
            MOVIMemberApp.getInstance().startActivityForResult(ContactTimeActivity.class, bundle, 38);
        }
    }

    /**
     * Opens the branch picker from the cached list when it is non-empty, otherwise fetches
     * branches for the chosen bank and province. With isShowDialog false it is a background
     * prefetch that shows no progress dialog or error and only fills the cache.
     */
    private void getListBankBrand(final boolean isShowDialog) {
        if (isShowDialog && Utils.isNotEmpty(listBankBrand)) {
            showDialogBankBrand();
            return;
        }
        if (isShowDialog) {
            MOVIMemberApp.getInstance().showProgressDialog();
        }
        MagentoService.getInstance().getListBankBrandLoanForm(fundingSource, bank.getId(), bankProvince.getProvinceId(), new Callback<List<BankBrand>>() {
            @Override
            public void onSuccess(List<BankBrand> response) {
                // hideProgressDialog runs in both callbacks, even when this call showed no dialog.
                MOVIMemberApp.getInstance().hideProgressDialog();
                // Replaces the cached list with the server response; a later clear() in
                // onActivityResult acts on this new list.
                listBankBrand = response;
                if (isShowDialog) {
                    showDialogBankBrand();
                }
            }

            @Override
            public void onFailed(Throwable message) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (isShowDialog) {
                    MOVIMemberApp.getInstance().showMessageDialog(message.getMessage());
                }
            }
        });
    }

    /**
     * Branches are picked in an inline list dialog rather than ListPropertyActivity, so the click
     * handler stores the choice directly; position i indexes listBankBrand in the same order as
     * the labels.
     */
    private void showDialogBankBrand() {
        if (Utils.isEmpty(listBankBrand)) {
            return;
        }
        String[] linksBankText = new String[listBankBrand.size()];
        for (int i = 0; i < listBankBrand.size(); i++) {
            BankBrand bankBrand = listBankBrand.get(i);
            linksBankText[i] = bankBrand.getBankBranchName();
        }
        new AlertDialog.Builder(getContext()).setItems(linksBankText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                bankBrand = listBankBrand.get(i);
                tvBankBranch.setText(bankBrand.getBankBranchName());
            }
        }).show();
    }

    /**
     * Same cache-or-fetch pattern as getListBankBrand, keyed by funding source and bank id.
     */
    private void getListBankProvince(final boolean isShowDialog) {
        if (isShowDialog && Utils.isNotEmpty(listBankProvince)) {
            showDialogBankProvince();
            return;
        }
        if (isShowDialog) {
            MOVIMemberApp.getInstance().showProgressDialog();
        }
        MagentoService.getInstance().getListBankProvinceLoanForm(fundingSource, bank.getId(), new Callback<List<BankProvince>>() {
            @Override
            public void onSuccess(List<BankProvince> response) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                listBankProvince = response;
                if (isShowDialog) {
                    showDialogBankProvince();
                }
            }

            @Override
            public void onFailed(Throwable message) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (isShowDialog) {
                    MOVIMemberApp.getInstance().showMessageDialog(message.getMessage());
                }
            }
        });
    }

    /**
     * Converts provinces into Property id/name pairs for ListPropertyActivity; the selected
     * Property comes back under request code 24 and is matched by id in onActivityResult.
     */
    private void showDialogBankProvince() {
        if (Utils.isEmpty(listBankProvince)) {
            return;
        }
        ArrayList<Property> list = new ArrayList<>();
        for (BankProvince bankProvince : listBankProvince) {
            list.add(new Property(bankProvince.getProvinceId(), bankProvince.getProvinceName()));
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("Data", list);
        // The title reuses the required-field label with " *" stripped.
        bundle.putString("Title", getContext().getString(R.string.bank_city_required).replace(" *", ""));
        MOVIMemberApp.getInstance().startActivityForResult(ListPropertyActivity.class, bundle, 24);
    }

    /**
     * Cache-or-fetch for banks, keyed only by funding source; initViews calls it with false to
     * prefetch.
     */
    private void getListBank(final boolean isShowDialog) {
        if (isShowDialog && Utils.isNotEmpty(listBank)) {
            showDialogBank();
            return;
        }
        if (isShowDialog) {
            MOVIMemberApp.getInstance().showProgressDialog();
        }
        MagentoService.getInstance().getListBankLoanForm(fundingSource, new Callback<List<Bank>>() {
            @Override
            public void onSuccess(List<Bank> response) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                listBank = response;
                if (isShowDialog) {
                    showDialogBank();
                }
            }

            @Override
            public void onFailed(Throwable message) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (isShowDialog) {
                    MOVIMemberApp.getInstance().showMessageDialog(message.getMessage());
                }
            }
        });
    }

    private void showDialogBank() {
        if (Utils.isEmpty(listBank)) {
            return;
        }
        ArrayList<Property> list = new ArrayList<>();
        for (Bank bank : listBank) {
            list.add(new Property(bank.getId(), bank.getBankName()));
        }
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("Data", list);
        bundle.putString("Title", getContext().getString(R.string.bank_name));
        // The chosen bank comes back under request code 25.
        MOVIMemberApp.getInstance().startActivityForResult(ListPropertyActivity.class, bundle, 25);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, leaving the previous choices untouched.
        if (resultCode == Activity.RESULT_OK) {
            // Read before the switch for every request code, though only cases 25 and 24 use it.
            Property property = data.getParcelableExtra("Data");
            switch (requestCode) {
                case 38: {
                    contactTime = (ContactTime) data.getSerializableExtra("ContactTime");
                    if (contactTime != null) {
                        tvContactTime.setText(contactTime.toString(dateOfWeeks));
                    }
                    break;
                }
                case 25: {
                    // Matches the returned id case-insensitively against the cached banks. Each
                    // match resets the province and branch choices and their lists, then
                    // prefetches provinces for the new bank so the next tap on the city row can
                    // open immediately.
                    for (Bank bank : listBank) {
                        if (bank.getId().equalsIgnoreCase(property.getId())) {
                            this.bank = bank;
                            tvBankName.setText(bank.getBankName());
                            // Cleared even when the same bank is chosen again, since no comparison
                            // with the previous bank is made.
                            listBankProvince.clear();
                            tvBankProvince.setText("");
                            bankProvince = null;
                            listBankBrand.clear();
                            tvBankBranch.setText("");
                            bankBrand = null;

                            getListBankProvince(false);
                        }
                    }
                    break;
                }
                case 24: {
                    // Same pattern one level down: a matching province resets the branch choice
                    // and prefetches branches for the new province.
                    for (BankProvince province : listBankProvince) {
                        if (province.getProvinceId().equalsIgnoreCase(property.getId())) {
                            this.bankProvince = province;
                            tvBankProvince.setText(bankProvince.getProvinceName());
                            listBankBrand.clear();
                            tvBankBranch.setText("");
                            bankBrand = null;

                            getListBankBrand(false);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Loan purposes come from master data under "loan_purpose"; when none are available the tap
     * does nothing.
     */
    private void showDialogLoanPurpose() {
        final List<MasterData> list = getMasterData("loan_purpose");
        if (Utils.isEmpty(list)) {
            return;
        }
        String[] loanPurposeText = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            MasterData masterData = list.get(i);
            loanPurposeText[i] = masterData.getName();
        }
        new AlertDialog.Builder(getContext()).setItems(loanPurposeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // list is final so the click handler can index it by the tapped position.
                loanPurpose = list.get(i);
                tvLoanPurpose.setText(loanPurpose.getName());
            }
        }).show();
    }

    /**
     * Copies every selection into the body. loanPurpose, bank, bankProvince and bankBrand are
     * dereferenced without null checks, so all must be set, as isValidateFields requires, before
     * this runs.
     */
    @Override
    protected void onSaveLoanApplicationFormBody(LoanApplicationBody body) {
        body.setLoanPurposeId(loanPurpose.getId());
        body.setCustomerAccount(editBankAccountNumber.getText().toString());
        body.setCustomerAccountName(editBankAccountName.getText().toString());
        body.setCustomerBankId(bank.getId());
        body.setCustomerBankName(bank.getBankName());
        body.setCustomerBankProvinceId(bankProvince.getProvinceId());
        body.setCustomerBankProvinceName(bankProvince.getProvinceName());
        body.setCustomerBankBrandId(bankBrand.getBankBranchId());
        body.setCustomerBankBrandName(bankBrand.getBankBranchName());
        body.setConvenientContactTime(contactTime);
        // Amounts come from the activity's product, not from the labels; the term is the first
        // installment's month count and is left unset when the product has no installments.
        if (getActivity() instanceof NewTermLoanActivity) {
            Product cashAdvanceValue = ((NewTermLoanActivity) getActivity()).getCashAdvanceValue();
            if (cashAdvanceValue != null) {
                body.setRequestLoanAmount(cashAdvanceValue.getCash());
                body.setFeesAndInterest(cashAdvanceValue.getFee());
                if (Utils.isNotEmpty(cashAdvanceValue.getInstallments())) {
                    body.setRequestLoanTerm(cashAdvanceValue.getInstallments().get(0).getMonth());
                }
            }
        }

        // Also hands the activity a BankModel summary of the chosen bank account.
        if (getActivity() instanceof NewTermLoanActivity) {
            String bankName = bank.getBankName();
            String bankAccountNumber = editBankAccountNumber.getText().toString();
            String bankAccountName = editBankAccountName.getText().toString();
            String bankBrandName = bankBrand.getBankBranchName();
            ((NewTermLoanActivity) getActivity()).setBank(new BankModel(bankName, bankAccountNumber, bankAccountName, bankBrandName));
        }
    }

    /**
     * Rebuilds the selections from a saved body. Bank, province and branch are recreated from
     * their stored id and name only, so their lists are not loaded here and are fetched when the
     * user opens a picker.
     */
    @Override
    protected void onRestoreLoanApplicationFormBody(LoanApplicationBody body) {
        // Looks the purpose up by its stored id; when none is found, loanPurpose becomes null and
        // the label keeps its current text.
        loanPurpose = getMasterData(body.getLoanPurposeId());
        if (loanPurpose != null) {
            tvLoanPurpose.setText(loanPurpose.getName());
        }
        editBankAccountNumber.setText(body.getCustomerAccount());
        editBankAccountName.setText(body.getCustomerAccountName());
        if (body.getCustomerBankId() != null) {
            bank = new Bank(body.getCustomerBankId(), body.getCustomerBankName());
            tvBankName.setText(bank.getBankName());
        }
        if (body.getCustomerBankProvinceId() != null) {
            bankProvince = new BankProvince(body.getCustomerBankProvinceId(), body.getCustomerBankProvinceName());
            tvBankProvince.setText(bankProvince.getProvinceName());
        }
        if (body.getCustomerBankBrandId() != null) {
            bankBrand = new BankBrand(body.getCustomerBankBrandId(), body.getCustomerBankBrandName());
            tvBankBranch.setText(bankBrand.getBankBranchName());
        }
        // The disbursement range is shown only when both dates parse to a Calendar; no other code
        // here reads it.
        Calendar fromDateCal = Utils.getCalendar(body.getEstimateDisbursalFromDate());
        Calendar toDateCal = Utils.getCalendar(body.getEstimateDisbursalToDate());
        if (fromDateCal != null && toDateCal != null) {
            tvDisbursements.setText(String.format("%s - %s", Utils.formatDate(fromDateCal.getTimeInMillis()), Utils.formatDate(toDateCal.getTimeInMillis())));
        }

        // A stored amount overrides what setData showed and computes the instalment the same way;
        // for example, 12,600,000 in total over 6 months gives 2,100,000.
        if (body.getRequestLoanAmount() != null) {
            tvLoanAmount.setText(AppUtils.formatCurrency(body.getRequestLoanAmount(), getContext()));
            tvFees.setText(AppUtils.formatCurrency(body.getFeesAndInterest(), getContext()));
            tvInstallmentTerm.setText(getContext().getResources().getQuantityString(R.plurals.format_month,
                    body.getRequestLoanTerm(), body.getRequestLoanTerm()));
            double installment = (body.getRequestLoanAmount() + body.getFeesAndInterest()) / body.getRequestLoanTerm();
            tvInstallmentAmount.setText(AppUtils.formatCurrency(installment, getContext()) + "/" + getContext().getString(R.string.month));
        }

        contactTime = body.getConvenientContactTime();
        if (contactTime != null) {
            tvContactTime.setText(contactTime.toString(dateOfWeeks));
        }

        // Confirm (3) and close (2) modes show the form read-only
        if (getType() == 3 || getType() == 2) {
            layoutLoanPurpose.setEnabled(false);
            editBankAccountNumber.setEnabled(false);
            editBankAccountName.setEnabled(false);
            layoutBankName.setEnabled(false);
            layoutBankCity.setEnabled(false);
            layoutBankBranch.setEnabled(false);

            layoutContactTime.setEnabled(false);
        }

        // Button label per form type: 0 continue, 1 update, 2 close, 3 confirm; actionContinue
        // follows the same mapping.
        switch (getType()) {
            case 0: {
                btnContinue.setText(getContext().getString(R.string.continue_text));
                break;
            }
            case 1: {
                btnContinue.setText(getContext().getString(R.string.update));
                break;
            }
            case 2: {
                btnContinue.setText(getContext().getString(R.string.close));
                break;
            }
            case 3: {
                btnContinue.setText(getContext().getString(R.string.confirm));
                break;
            }
        }
    }

    /**
     * Checks in a fixed order and stops at the first failure. Picker fields report through a
     * message dialog, and text fields through setError on the field. Only when every check passes
     * does the base class validation run.
     */
    @Override
    protected boolean isValidateFields() {
        if (contactTime == null) {
            // The label's "*" is removed before it is inserted into the message.
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_choose_empty_field,
                    getContext().getString(R.string.when_is_the_most_convenient_time_to_call_you).replace("*", "")));
            return false;
        }
        if (loanPurpose == null) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_choose_empty_field,
                    getContext().getString(R.string.loan_purpose_required).replace("*", "")));
            return false;
        }
        if (bank == null) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_choose_empty_field,
                    getContext().getString(R.string.bank_name_required).replace("*", "")));
            return false;
        }
        if (bankProvince == null) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_choose_empty_field,
                    getContext().getString(R.string.bank_city_required).replace("*", "")));
            return false;
        }
        if (bankBrand == null) {
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.format_error_choose_empty_field,
                    getContext().getString(R.string.bank_branch_required).replace("*", "")));
            return false;
        }
        String accountName = editBankAccountName.getText().toString();
        if (TextUtils.isEmpty(accountName)) {
            editBankAccountName.setError(getContext().getString(R.string.format_error_empty_field,
                    getContext().getString(R.string.bank_account_name_required).replace("*", "")));
            return false;
        }

        // An account name must be non-empty and also pass Utils.isValidName.
        if (!Utils.isValidName(accountName)) {
            editBankAccountName.setError(getContext().getString(R.string.error_name_invalid));
            return false;
        }

        String account = editBankAccountNumber.getText().toString();
        if (TextUtils.isEmpty(account)) {
            editBankAccountNumber.setError(getContext().getString(R.string.format_error_empty_field,
                    getContext().getString(R.string.bank_account_number_required).replace("*", "")));
            return false;
        }

        // Any account number rejected by Utils.isNotValidBankAccountNumber marks the field
        // invalid.
        if (Utils.isNotValidBankAccountNumber(account)) {
            editBankAccountNumber.setError(getContext().getString(R.string.format_error_invalid_field,
                    getContext().getString(R.string.bank_account_number_required).replace("*", "")));
            return false;
        }
        return super.isValidateFields();
    }

    /**
     * Dispatches the Continue button by form type to NewTermLoanActivity: 0 calculates the cash
     * advance, 1 updates the form, 2 closes the screen and 3 asks for the passcode. Outside that
     * activity it does nothing.
     */
    @Override
    protected void actionContinue() {
        if (getActivity() instanceof NewTermLoanActivity) {
            NewTermLoanActivity activity = (NewTermLoanActivity) getActivity();
            switch (getType()) {
                case 0: {
                    activity.actionCalcCashAdvance();
                    break;
                }
                case 1: {
                    activity.actionUpdateLoanForm();
                    break;
                }
                case 2: {
                    activity.finish();
                    break;
                }
                case 3: {
                    activity.actionCheckPasscode();
                    break;
                }
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_term_loan_information;
    }

    @Override
    public String getTitle() {
        return getContext().getString(R.string.loan_information);
    }

    /**
     * The empty body adds nothing to outState and does not call the base implementation; initViews
     * restores the form from getLoanApplicationBody.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
