/*
 * Collects the bank account that a cash advance will be paid into, checks the holder's name with
 * the server, then passes the details to the next step. onCreate reads the selected product and
 * member details from the intent. loadDataFromServer fetches the bank list and restores the last
 * used bank, and the account-number watcher matches the first six digits against that list.
 * Continue works in two presses: while the account name is empty it calls validateCashAdvanceCard
 * to fill it in, and after that it either builds a pre-order note for NewICareMemberNewActivity
 * (isNewIcm set and a product present) or checks the name and opens LoanAgreementActivity. Results
 * from the screens it starts come back through onActivityResult, routed by request codes 12, 25,
 * 26 and 33.
 */
package vn.velvatec.member.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.Message;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.BankModel;
import vn.velvatec.member.models.FlexibleCashAdvanceProduct;
import vn.velvatec.member.models.Installment;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;

public class BeneficiaryInfoActivity extends BaseActivity {

    private LinearLayout layoutBank;
    private CircularProgressButton btnContinue;
    private TextView tvAccountName, tvBankName, tvHDSBankNote;
    private ImageView btnList;
    private EditText editAccountNumber, editBankBranch;

    /**
     * Read once in onCreate from the app. When it is true and a product is present, the second
     * Continue press goes to the pre-order dialog instead of the loan agreement, and
     * getCustomerFullName reads the name from the app's member body.
     */
    private boolean isNewIcm;
    /**
     * Chooses which of cashAdvanceValue or flexibleCashAdvanceProduct is filled from the intent;
     * the other stays null, and later branches on this flag read only the filled one.
     */
    private boolean isFlexibleCashAdvance;
    private Product cashAdvanceValue;
    private FlexibleCashAdvanceProduct flexibleCashAdvanceProduct;
    /**
     * Bank currently chosen, taken from the last saved bank, a six-digit prefix match in listBank,
     * or BankListActivity. The account number, holder name and branch are written into it just
     * before it is passed on, and isValidateFields refuses to continue while it is null.
     */
    private BankModel bank;
    /**
     * Null until getListBank succeeds; while it is null or empty the watcher does no prefix
     * matching.
     */
    private List<BankModel> listBank;
    private ICareMember iCareMember;
    /**
     * Passed through unchanged to LoanAgreementActivity; it is -1 when the intent carries no
     * value.
     */
    private int pendingOrderCount;
    private String paymentDate;
    private Message validateCA;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beneficiary_info);
        setTitle(R.string.beneficiary_info);

        isFlexibleCashAdvance = getIntent().getBooleanExtra("IsFlexibleCashAdvance", false);
        if (isFlexibleCashAdvance) {
            flexibleCashAdvanceProduct = (FlexibleCashAdvanceProduct) getIntent().getSerializableExtra("FlexibleCashAdvanceValue");
        } else {
            cashAdvanceValue = (Product) getIntent().getSerializableExtra("CashAdvanceValue");
        }
        iCareMember = (ICareMember) getIntent().getSerializableExtra("ICareMember");
        pendingOrderCount = getIntent().getIntExtra("PendingOrderCount", -1);
        paymentDate = getIntent().getStringExtra("PaymentDate");
        validateCA = (Message) getIntent().getSerializableExtra("Validate");

        isNewIcm = MOVIMemberApp.getInstance().getIsNewIcm();

        // findViews must run first, because setupData and the load callbacks write into the views
        // it looks up.
        findViews();
        setupData();
        loadDataFromServer();
    }

    private void loadDataFromServer() {
        // showProgress hides the form until the bank list arrives or the error view offers a
        // retry.
        showProgress();
        MagentoService.getInstance().getListBank(MOVIMemberApp.getInstance().getStoreId(), true, new Callback<List<BankModel>>() {
            @Override
            public void onSuccess(List<BankModel> result) {
                showContent();
                listBank = result;

                // The last saved bank is applied only after the list is in place, and
                // setData(true) also restores its branch name.
                bank = DatabaseService.getInstance().getLastBank();
                setData(true);
            }

            @Override
            public void onFailed(Throwable throwable) {
                showError(throwable.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry repeats the whole request, which shows the progress view again.
                        loadDataFromServer();
                    }
                });
            }
        });
    }

    /**
     * Fills the bank name and account number from bank, and does nothing while bank is null.
     * isUseLast is true only when restoring the saved bank, so a bank picked from the list does
     * not overwrite the branch the user typed.
     */
    private void setData(boolean isUseLast) {
        if (bank != null) {
            tvBankName.setText(bank.getBankName());
            editAccountNumber.setText(bank.getAccountNumber());
            if (isUseLast && bank.getBranchName() != null)
                editBankBranch.setText(bank.getBranchName());
        }
    }

    private void findViews() {
        tvAccountName = findViewById(R.id.tv_name);
        btnList = findViewById(R.id.btn_list);
        editAccountNumber = findViewById(R.id.edit_account);
        layoutBank = findViewById(R.id.layout_bank);
        btnContinue = findViewById(R.id.btn_continue);
        tvBankName = findViewById(R.id.tv_bank);
        editBankBranch = findViewById(R.id.edit_bank_branch);
        tvHDSBankNote = findViewById(R.id.tv_hds_bank_note);

        btnContinue.setOnClickListener(this);
        layoutBank.setOnClickListener(this);
        // Stays disabled until the watcher sees at least four characters that do not start with
        // "9704", so the bank list cannot be opened for such numbers or for short input.
        layoutBank.setEnabled(false);

        editAccountNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // For example, "1234" enables it, while "970" (too short) and "97041" (starts with
                // "9704") disable it.
                layoutBank.setEnabled(s.length() >= 4 && s.toString().indexOf("9704") != 0);

                // The first six characters are used as a bank code and compared, ignoring case,
                // with each getBankCode in listBank, and the first match wins. Shorter input, or
                // no list yet, clears bank.
                if (s.length() >= 6 && Utils.isNotEmpty(listBank)) {
                    String bankCode = s.toString().substring(0, 6);
                    for (int i = 0; i < listBank.size(); i++) {
                        if (bankCode.equalsIgnoreCase(listBank.get(i).getBankCode())) {
                            bank = listBank.get(i);
                            break;
                        }
                    }
                    if (bank != null) {
                        tvBankName.setText(bank.getBankName());
                    } else {
                        tvBankName.setText("");
                    }
                } else {
                    bank = null;
                    tvBankName.setText("");
                }

                // Any edit drops the verified holder name and relabels the button, so the next
                // Continue press verifies the new number again through validateCashAdvanceCard.
                tvAccountName.setText("");
                btnContinue.setIdleText(getString(R.string.verify));
            }
        });
    }

    private void setupData() {
        // The HDS note is made visible only here, and only for a flexible product whose funding
        // source equals "hds" ignoring case.
        if (flexibleCashAdvanceProduct != null && flexibleCashAdvanceProduct.getCaFundingSource().equalsIgnoreCase("hds")) {
            tvHDSBankNote.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnContinue) {
            if (isValidateFields()) {
                // An empty holder name means the number has not been verified yet, so this press
                // runs verification instead of continuing.
                if (TextUtils.isEmpty(tvAccountName.getText())) {
                    validateCashAdvanceCard();
                } else {
                    btnContinue.startIndeterminateProgress();

                    // True when the intent supplied the product field that matches
                    // isFlexibleCashAdvance.
                    boolean isCashAdvanceSelected = (!isFlexibleCashAdvance && cashAdvanceValue != null) || (isFlexibleCashAdvance && flexibleCashAdvanceProduct != null);

                    if (isNewIcm && isCashAdvanceSelected) {
                        // The verified details are written into bank before the note is built,
                        // because both note builders read the account number, name and branch from
                        // it.
                        bank.setAccountNumber(editAccountNumber.getText().toString());
                        bank.setAccountName(tvAccountName.getText().toString());
                        bank.setBranchName(editBankBranch.getText().toString());

                        String preorderNote;
                        if (!isFlexibleCashAdvance) {
                            preorderNote = getPreOrderNote(cashAdvanceValue, bank);
                        } else {
                            preorderNote = getPreOrderNoteForFlexibleCashAdvanceProduct(flexibleCashAdvanceProduct, bank);
                        }

                        Bundle bundle = new Bundle();
                        bundle.putString("PreOrderNote", preorderNote);

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);

                        View view = LayoutInflater.from(this).inflate(R.layout.custom_alert_dialog, null);
                        TextView title = view.findViewById(R.id.title);
                        title.setText(R.string.information);
                        title.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_alertdialog_with_corner_title_blue));

                        LinearLayout dialogContent = view.findViewById(R.id.dialog_content);
                        dialogContent.setVisibility(View.VISIBLE);

                        dialogBuilder.setCustomTitle(view);
                        dialogBuilder.setPositiveButton(R.string.ok, (dialog, which) -> {
                            // configApi runs before NewICareMemberNewActivity starts; that
                            // screen's result returns under code 33 and is handled in
                            // onActivityResult.
                            MOVIMemberApp.getInstance().configApi();
                            MOVIMemberApp.getInstance().startActivityForResult(NewICareMemberNewActivity.class, bundle, 33);
                        });

                        double widthRatio = 1;
                        double heightRatio = 0.75;
                        AppUtils.createAlertDialogWithSize(dialogBuilder, widthRatio, heightRatio);
                    } else {
                        btnContinue.idle();

                        // The holder name returned for the account must match the member's name
                        // before the loan agreement opens.
                        if (validateCustomerName()) {
                            bank.setAccountNumber(editAccountNumber.getText().toString());

                            bank.setAccountName(tvAccountName.getText().toString());
                            bank.setBranchName(editBankBranch.getText().toString());

                            Bundle bundle = new Bundle();
                            bundle.putBoolean("IsFlexibleCashAdvance", isFlexibleCashAdvance);
                            if (isFlexibleCashAdvance) {
                                bundle.putSerializable("FlexibleCashAdvanceValue", flexibleCashAdvanceProduct);
                            } else {
                                bundle.putSerializable("CashAdvanceValue", cashAdvanceValue);
                            }

                            // The product, the bank and the values received in onCreate are
                            // forwarded, and LoanAgreementActivity's result comes back under code
                            // 12.
                            bundle.putSerializable("Bank", bank);
                            bundle.putBoolean("Remember", true);
                            bundle.putSerializable("ICareMember", iCareMember);
                            bundle.putInt("PendingOrderCount", pendingOrderCount);
                            bundle.putString("PaymentDate", paymentDate);
                            bundle.putSerializable("Validate", validateCA);

                            MOVIMemberApp.getInstance().startActivityForResult(LoanAgreementActivity.class, bundle, 12);
                        } else {
                            MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.loan_contract_invalid_name));
                        }
                    }
                }
            }
        } else if (v == layoutBank) {
            Bundle bundle = new Bundle();
            // BankListActivity is opened in cash-advance mode, and the chosen bank comes back
            // under code 25.
            bundle.putBoolean("CashAdvance", true);
            MOVIMemberApp.getInstance().startActivityForResult(BankListActivity.class, bundle, 25);
        }
    }

    private void validateCashAdvanceCard() {
        btnContinue.startIndeterminateProgress();
        String caNumber = editAccountNumber.getText().toString();
        // Numbers starting with "9704" are sent as CARD and anything else as ACCOUNT. bank is
        // non-null here because onClick calls this only after isValidateFields passes.
        String caType = caNumber.indexOf("9704") == 0 ? "CARD" : "ACCOUNT";
        String caBank = bank.getBankCode();
        // The funding source comes from whichever product isFlexibleCashAdvance selected in
        // onCreate, and the member's name is uppercased and passed through Utils.removeAccent
        // before it is sent.
        String fundingSource = isFlexibleCashAdvance ? flexibleCashAdvanceProduct.getCaFundingSource() : cashAdvanceValue.getFundingSource();
        String fullName = Utils.removeAccent(getCustomerFullName().toUpperCase());

        MagentoService.getInstance().validateCashAdvanceCard(caNumber, caType, caBank, fundingSource, fullName, new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                // A non-empty reply becomes the holder name with every digit removed (for example
                // "ABC 12" shows as "ABC "), and the button switches to continue so the next press
                // moves on. An empty reply or a failure shows the same invalid-account message and
                // leaves the name empty.
                if (result != null && !result.isEmpty()) {
                    tvAccountName.setText(result.replaceAll("[0-9]", ""));
                    btnContinue.idle();
                    btnContinue.setIdleText(getString(R.string.continue_text));
                } else {
                    MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_account_number_or_bank_invalid));
                    btnContinue.idle();
                }

            }

            @Override
            public void onFailed(Throwable throwable) {
                btnContinue.idle();
                MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_account_number_or_bank_invalid));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, which leaves the screen as it was.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 12:
                    // The loan agreement's result data goes back to this screen's caller
                    // unchanged.
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    break;
                case 25:
                case 26:
                    BankModel bankModel = (BankModel) data.getSerializableExtra("Bank");
                    if (bankModel != null) {
                        bank = bankModel;
                        // The typed account number is copied onto the newly picked bank, and
                        // setData(false) leaves the branch field as the user typed it. If the
                        // result carries no bank, the screen is refreshed from the current bank.
                        bank.setAccountNumber(editAccountNumber.getText().toString());
                    }
                    setData(false);
                    break;
                case 33:
                    ICareMember iCareMember = (ICareMember) data.getSerializableExtra("ICareMember");
                    // This screen finishes instead of returning a result, so the flow continues at
                    // WelcomeActivity with the social id of the returned member.
                    Intent iWelcome = new Intent(this, WelcomeActivity.class);
                    iWelcome.putExtra("SocialId", iCareMember.getSocialId());
                    startActivity(iWelcome);
                    finish();
                    break;
            }
        }
    }

    /**
     * Checks only that an account number was typed and a bank is chosen. A missing number is
     * flagged on the field, and a missing bank is shown as a snackbar.
     */
    private boolean isValidateFields() {
        if (TextUtils.isEmpty(editAccountNumber.getText().toString())) {
            editAccountNumber.setError(getString(R.string.error_empty_beneficiary_account));
            return false;
        }
        if (bank == null) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_empty_beneficiary_bank));
            return false;
        }
        return true;
    }

    /**
     * Serializes a fixed product and the chosen bank into the JSON string sent as PreOrderNote.
     * The top level holds product_type and product_data, and product_data holds the product (with
     * its sub items and installments) plus dataForCalculate with the bank details. mgt_user_id,
     * savingAccount and savingAmount are always 0.
     */
    private String getPreOrderNote(Product product, BankModel bank) {
        JsonObject preOrderNote = new JsonObject();
        preOrderNote.addProperty("mgt_user_id", 0);
        preOrderNote.addProperty("product_type", "cash_adv");
        JsonObject productData = new JsonObject();
        productData.addProperty("productType", "cash_adv");
        JsonObject jProduct = new JsonObject();
        jProduct.addProperty("id", product.getId());
        jProduct.addProperty("name", product.getName());
        jProduct.addProperty("sku", product.getSku());
        jProduct.addProperty("final_price", product.getTotalValue());
        jProduct.addProperty("image", product.getImage());
        // is_term_loan is written here as the number 1 or 0, while the flexible builder writes a
        // boolean.
        jProduct.addProperty("is_term_loan", product.isTermLoan() ? 1 : 0);
        jProduct.addProperty("ca_funding_source", product.getFundingSource());
        jProduct.addProperty("is_auto_banking", product.getAutoBanking());
        jProduct.addProperty("icare_bank_fulfill", product.getIcareBankFulfill());
        JsonArray jSubItems = new JsonArray();
        // Each sub item and each installment is converted with Constants.GSON and cast to
        // JsonObject, so each one must serialize to a JSON object.
        List<?> listSubItems = product.getSubItems();
        for (int i = 0; i < listSubItems.size(); i++) {
            JsonObject jSubItem = (JsonObject) Constants.GSON.toJsonTree(listSubItems.get(i));
            jSubItems.add(jSubItem);
        }
        jProduct.add("sub_items", jSubItems);
        JsonArray jInstallments = new JsonArray();
        List<Installment> listInstallments = product.getInstallments();
        for (int i = 0; i < listInstallments.size(); i++) {
            JsonObject jInstallment = (JsonObject) Constants.GSON.toJsonTree(listInstallments.get(i));
            jInstallments.add(jInstallment);
        }
        jProduct.add("installment", jInstallments);
        productData.add("product", jProduct);
        JsonObject dataForCalculate = new JsonObject();
        dataForCalculate.addProperty("cashAdvanceSku", product.getSku());
        dataForCalculate.addProperty("bankName", bank.getBankName());
        dataForCalculate.addProperty("bankAccount", bank.getAccountNumber());
        dataForCalculate.addProperty("bankAccountName", bank.getAccountName());
        dataForCalculate.addProperty("bankBranchName", bank.getBranchName());
        dataForCalculate.addProperty("savingAccount", 0);
        dataForCalculate.addProperty("savingAmount", 0);
        dataForCalculate.addProperty("icareBankId", bank.getId());
        dataForCalculate.addProperty("tcbBankCode", bank.getBankCode());
        dataForCalculate.addProperty("caAutoBanking", product.getAutoBanking());
        productData.add("dataForCalculate", dataForCalculate);
        preOrderNote.add("product_data", productData);

        return preOrderNote.toString();
    }

    /**
     * Uses the same layout as getPreOrderNote, but id, image and sub items are empty defaults,
     * final_price is the selected amount, and the single installment is built from the selected
     * tenure.
     */
    private String getPreOrderNoteForFlexibleCashAdvanceProduct(FlexibleCashAdvanceProduct product, BankModel bank) {
        JsonObject preOrderNote = new JsonObject();
        preOrderNote.addProperty("mgt_user_id", 0);
        preOrderNote.addProperty("product_type", "cash_adv");

        JsonObject productData = new JsonObject();
        productData.addProperty("productType", "cash_adv");

        JsonObject jProduct = new JsonObject();
        jProduct.addProperty("id", 0);
        jProduct.addProperty("name", getString(R.string.cash_advance));
        jProduct.addProperty("sku", product.getSku());
        jProduct.addProperty("final_price", product.getSelectedAmount());
        jProduct.addProperty("image", "");
        jProduct.addProperty("is_term_loan", false);
        jProduct.addProperty("ca_funding_source", product.getCaFundingSource());
        jProduct.addProperty("is_auto_banking", product.isAutoBanking());
        jProduct.addProperty("icare_bank_fulfill", "");
        JsonArray jSubItems = new JsonArray();
        jProduct.add("sub_items", jSubItems);
        JsonArray jInstallments = new JsonArray();
        // For a selected tenure of 6, both labels become "6 month"; the number is formatted with
        // the device's default locale.
        Installment installment = new Installment(0L, String.format(Locale.getDefault(), "%d month", product.getSelectedTenure()), product.getSelectedTenure(), String.format(Locale.getDefault(), "%d month", product.getSelectedTenure()));
        JsonObject jInstallment = (JsonObject) Constants.GSON.toJsonTree(installment);
        jInstallments.add(jInstallment);
        jProduct.add("installment", jInstallments);
        productData.add("product", jProduct);

        JsonObject dataForCalculate = new JsonObject();
        dataForCalculate.addProperty("cashAdvanceSku", product.getSku());
        dataForCalculate.addProperty("bankName", bank.getBankName());
        dataForCalculate.addProperty("bankAccount", bank.getAccountNumber());
        dataForCalculate.addProperty("bankAccountName", bank.getAccountName());
        dataForCalculate.addProperty("bankBranchName", bank.getBranchName());
        dataForCalculate.addProperty("savingAccount", 0);
        dataForCalculate.addProperty("savingAmount", 0);
        dataForCalculate.addProperty("icareBankId", bank.getId());
        dataForCalculate.addProperty("tcbBankCode", bank.getBankCode());
        dataForCalculate.addProperty("caAutoBanking", product.isAutoBanking());
        productData.add("dataForCalculate", dataForCalculate);
        preOrderNote.add("product_data", productData);

        return preOrderNote.toString();
    }

    /**
     * Compares the verified holder name with the member's name after uppercasing both and removing
     * all whitespace; the member's name is also passed through Utils.removeAccent. For example,
     * "AB C" and "a bc" both become "ABC". The result is always false when no ICareMember was
     * supplied.
     */
    private boolean validateCustomerName() {
        return (iCareMember != null) && tvAccountName.getText().toString().trim().replaceAll("\\s+", "").toUpperCase().equals(Utils.removeAccent(getCustomerFullName().toUpperCase()).replaceAll("\\s+", ""));
    }

    private String getCustomerFullName() {
        // With isNewIcm, the name comes from the app's member body only when getCurrentUser
        // returns null and the body exists; otherwise it is empty. Without isNewIcm, it is the
        // supplied member's full name, trimmed.
        return isNewIcm ? (MOVIMemberApp.getInstance().getCurrentUser() == null && MOVIMemberApp.getInstance().getiCareMemberBody() != null) ? MOVIMemberApp.getInstance().getiCareMemberBody().getFullName() : "" : iCareMember.getFullName().trim();
    }

    @Override
    public String getScreenName() {
        return "BeneficiaryInfoScreen";
    }
}
