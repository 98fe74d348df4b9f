/*
 * Runs the sign-up screen. It collects a 12-character social id, a 10-digit phone number starting
 * with 0, a company picked from a list fetched from the mobile gateway, and consent to the terms,
 * then routes the user by the server's answers. Pressing register validates the form and calls
 * verifyCustomer. The returned status leads to checkStatus, a company confirmation dialog, login,
 * password setup or the home screen. checkStatus then branches into rework, OTP request or product
 * registration, possibly resuming draft data. Each follow-up screen is started for a result with
 * its own request code, and onActivityResult picks the flow up from the returned extras, while
 * fields carry state between the asynchronous callbacks.
 */
package vn.velvatec.member.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import vn.velvatec.core.models.b2b.http.EKYCOnboardBody;
import vn.velvatec.core.models.magento.http.LegalDocument;
import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.ActionDialog;
import vn.velvatec.member.dialogs.ReworkCannotContactInstructionDialog;
import vn.velvatec.member.dialogs.ReworkInstructionDialog;
import vn.velvatec.member.dialogs.SelectCompanyDialog;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.models.mobilegateway.response.OnboardStepData;
import vn.velvatec.member.models.mobilegateway.response.RegisterProductResponse;
import vn.velvatec.member.models.mobilegateway.response.ReworkResponse;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.member.utils.ReworkUtils;
import vn.velvatec.member.views.ButtonView;
import vn.velvatec.member.views.CheckboxView;
import vn.velvatec.member.views.InputView;

/**
 * The activity is its own click listener. The custom company field and register button also call
 * onClick directly from their own listeners, so all taps go through one dispatcher that compares
 * the view by identity.
 */
public class CreateAccountActivity extends BaseActivity implements View.OnClickListener {
    private InputView ivSocialId, ivPhoneNumber, ivCompanyName;
    private TextView tvExperienceShopping, tvAgreeSecurityInformationPolicy, tvLogin, tvEnvironment;
    private CheckboxView cvAgreeSecurityInformationPolicy;
    private ButtonView bvRegister;
    private ImageView ivPlaceholder;
    /**
     * Taken from the intent or saved state in onCreate, replaced on each valid register tap and by
     * results from later screens, and forwarded to the login, home, set-password and OTP screens.
     */
    private String socialId;
    /**
     * Only filled from the results of request codes 33 and 82. When it is non-empty, a
     * view_document verification with status active logs in directly instead of just opening home.
     */
    private String password;
    /**
     * Last status string returned by verifyCustomer; the move-to-login dialog forwards it to
     * LoginActivity.
     */
    private String accountStatus;
    /**
     * Stays null until getOrgList succeeds. While it is null, tapping the company field starts a
     * fetch with loading shown instead of opening the picker.
     */
    private List<CompanyLite> searchCompanies;
    /**
     * Required by isValidated. It is re-pointed at the matching entry of searchCompanies, by
     * customer id, whenever a company comes back from another screen or a fresh list arrives.
     */
    private CompanyLite selectedCompany;
    /**
     * Search text last used in the picker, handed back when the picker reopens so the filter is
     * kept.
     */
    private String keyword = "";
    private SelectCompanyDialog.SelectCompanyDialogListener selectCompanyDialogListener;
    private ActionDialog.ActionDialogListener actionDialogListener;
    private ActionDialog.ActionDialogListener draftActionDialogListener;
    private ActionDialog.ActionDialogListener moveToLoginActionDialogListener;
    /**
     * Set by checkStatus only for a non-rework, non-login check. checkDraftData dereferences it,
     * so it must be set before that runs.
     */
    private RegisterProductResponse registerProductResponse;
    /**
     * Set when checkStatus sees isRework true. getOnboardStepData, directToRework and
     * directToRequestOTP all read it.
     */
    private ReworkResponse reworkResponse;
    /**
     * Reset to null before each rework prefetch. If it is still null when the user confirms the
     * instruction dialog, the fetch is run again with loading shown.
     */
    private OnboardStepData onboardStepData;
    /**
     * Comes from a request 33 result and is passed on by directToSetPassword.
     */
    private String transactionId;
    /**
     * Filled from a request 33 result or from the form when the cannot-contact dialog is
     * confirmed; directToRequestOTP and the request 76 handler read it.
     */
    private String phoneNumber;

    /**
     * Only socialId survives recreation. Every other field, including the fetched company list and
     * server responses, is rebuilt or lost.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("SocialId", socialId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        // A null bundle means a fresh launch, so the id comes from the launching intent; otherwise
        // the saved value is used.
        if (savedInstanceState == null) {
            socialId = getIntent().getStringExtra("SocialId");
        } else {
            socialId = savedInstanceState.getString("SocialId");
        }

        // findViews must run first because setupData dereferences every view it looks up.
        findViews();
        setupData();
    }

    private void findViews() {
        tvExperienceShopping = findViewById(R.id.tv_experience_shopping);
        ivPlaceholder = findViewById(R.id.iv_place_holder);
        ivSocialId = findViewById(R.id.iv_social_id);
        ivPhoneNumber = findViewById(R.id.iv_phone_number);
        ivCompanyName = findViewById(R.id.iv_company_name);
        cvAgreeSecurityInformationPolicy = findViewById(R.id.cv_agree_security_information_policy);
        tvAgreeSecurityInformationPolicy = findViewById(R.id.tv_agree_security_information_policy);
        bvRegister = findViewById(R.id.bv_register);
        tvLogin = findViewById(R.id.tv_login);
        tvEnvironment = findViewById(R.id.tv_environment);
    }

    private void setupData() {
        // Registers this activity with the app singleton before wiring listeners.
        MOVIMemberApp.getInstance().setCurrentActivity(this);
        if (socialId != null && !socialId.isEmpty()) {
            ivSocialId.setText(socialId);
        }

        // On Next or Go from the phone field, hides the keyboard and moves focus to the company
        // field. Returning true consumes the action; any other action returns false and keeps its
        // default handling.
        ivPhoneNumber.getEditText().setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_GO) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(ivCompanyName.getWindowToken(), 0);
                ivCompanyName.requestFocus();
                handled = true;
            }
            return handled;
        });

        ivCompanyName.setSelectOnClickListener(() -> onClick(ivCompanyName));
        // The picker returns both the chosen company and the search text, so reopening restores
        // the same filter.
        selectCompanyDialogListener = (company, keyword) -> {
            selectedCompany = company;
            this.keyword = keyword;
            ivCompanyName.setText(company.getCompanyName());
        };

        // Used by the company confirmation dialog shown from verifyCustomer. The negative button
        // (re-select company) reopens the picker, fetching the list first if needed. The positive
        // button (continue) runs checkStatus with loading and isLogin false, which takes the
        // product registration branch.
        actionDialogListener = new ActionDialog.ActionDialogListener() {
            @Override
            public void onNegativeButtonClick() {
                if (searchCompanies == null) {
                    getCompanies(true);
                } else {
                    SelectCompanyDialog.newInstance(CreateAccountActivity.this, selectedCompany, searchCompanies, keyword, selectCompanyDialogListener).show(getSupportFragmentManager(), "dialog");
                }
            }

            @Override
            public void onPositiveButtonClick() {
                checkStatus(true, false);
            }
        };

        // Used by checkDraftData's dialog. The positive button resumes with draft data (true) and
        // the negative button starts over (false); both open product selection.
        draftActionDialogListener = new ActionDialog.ActionDialogListener() {
            @Override
            public void onNegativeButtonClick() {
                directToChooseProductToRegister(false);
            }

            @Override
            public void onPositiveButtonClick() {
                directToChooseProductToRegister(true);
            }
        };

        // The styling below uses fixed character offsets into this localized string.
        String agree = getString(R.string.agree_security_information_policy);
        SpannableString spannableString = new SpannableString(agree);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Open term and condition
                MoviClientParams moviClientParams = PreferenceService.getInstance(CreateAccountActivity.this).getMoviClientParams();
                // Does nothing if no client params or legal documents are cached. One screen is
                // opened, for the first non-empty terms document found.
                if (moviClientParams != null && moviClientParams.getLegalDocuments() != null) {
                    // Stops at the first terms document with non-empty data. The opened screen
                    // receives only a title and type, not the document itself.
                    for (LegalDocument e : moviClientParams.getLegalDocuments()) {
                        if (e.getType().equalsIgnoreCase("terms_and_conditions") && !e.getData().isEmpty()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("Title", getString(R.string.terms_and_conditions));
                            bundle.putString("Type", "terms_and_conditions");
                            MOVIMemberApp.getInstance().startActivity(MoviTermsAndConditionsMenuActivity.class, bundle);
                            break;
                        }
                    }
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour from super but removes the underline.
                ds.setUnderlineText(false);
            }
        };

        // Behaves the same as the first span; it covers a second range of the text.
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Open term and condition
                MoviClientParams moviClientParams = PreferenceService.getInstance(CreateAccountActivity.this).getMoviClientParams();
                if (moviClientParams != null && moviClientParams.getLegalDocuments() != null) {
                    for (LegalDocument e : moviClientParams.getLegalDocuments()) {
                        if (e.getType().equalsIgnoreCase("terms_and_conditions") && !e.getData().isEmpty()) {
                            Bundle bundle = new Bundle();
                            bundle.putString("Title", getString(R.string.terms_and_conditions));
                            bundle.putString("Type", "terms_and_conditions");
                            MOVIMemberApp.getInstance().startActivity(MoviTermsAndConditionsMenuActivity.class, bundle);
                            break;
                        }
                    }
                }
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };

        // These ranges are character positions in the string resource. If the text changes, they
        // must change with it, and setSpan throws IndexOutOfBoundsException when an end passes the
        // string length.
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 14, 18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 22, 39, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Two separate tap targets, both opening the terms screen.
        spannableString.setSpan(clickableSpan, 81, 109, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan2, 113, 130, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvAgreeSecurityInformationPolicy.setText(spannableString);
        // Without LinkMovementMethod, taps on the ClickableSpans are never delivered.
        tvAgreeSecurityInformationPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        // The positive button opens login with the social id and last account status, then closes
        // this screen. The negative button does nothing, leaving the user on the form.
        moveToLoginActionDialogListener = new ActionDialog.ActionDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                Bundle bundle = new Bundle();
                bundle.putString("SocialId", socialId);
                bundle.putString("AccountStatus", accountStatus);
                MOVIMemberApp.getInstance().startActivity(LoginActivity.class, bundle);
                finish();
            }

            @Override
            public void onNegativeButtonClick() {

            }
        };

        bvRegister.setOnClickListener(() -> onClick(bvRegister));
        // The string resource contains HTML markup that is rendered as styled text.
        tvLogin.setText(HtmlCompat.fromHtml(getString(R.string.have_account_and_login), HtmlCompat.FROM_HTML_MODE_LEGACY));

        tvExperienceShopping.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        // Silent prefetch: no loading dialog, no picker, and failures are only logged, so the list
        // is usually ready before the first tap.
        getCompanies(false);
        tvEnvironment.setVisibility(View.GONE);
    }

    /**
     * Checks fields in a fixed order and returns at the first failure, so only one error shows at
     * a time, and each earlier field's error is cleared once it passes. The social id must be
     * exactly 12 characters, with no digit check. The phone must be 10 characters and start with
     * '0': "0912345678" passes, "912345678" fails on length. A company must be picked and the
     * terms box checked.
     */
    private boolean isValidated() {
        String socialId = ivSocialId.getText();
        if (socialId == null || socialId.isEmpty()) {
            ivSocialId.setError(getString(R.string.error_empty_input, getString(R.string.social_id_new_number)));
            return false;
        } else {
            if (socialId.length() != 12) {
                ivSocialId.setError(getString(R.string.error_social_id_length_must_be_12));
                return false;
            } else {
                ivSocialId.clearError();
                String phoneNumber = ivPhoneNumber.getText();
                if (phoneNumber == null || phoneNumber.isEmpty()) {
                    ivPhoneNumber.setError(getString(R.string.error_phone_number_is_empty));
                    return false;
                } else {
                    // charAt(0) cannot go out of range here because empty input was rejected
                    // above.
                    Character zeroNumber = phoneNumber.charAt(0);
                    if (phoneNumber.length() != 10 || !zeroNumber.equals('0')) {
                        ivPhoneNumber.setError(getString(R.string.error_phone_number_format_not_correct));
                        return false;
                    } else {
                        ivPhoneNumber.clearError();
                        if (selectedCompany == null) {
                            ivCompanyName.setError(getString(R.string.error_empty_company));
                            return false;
                        } else {
                            ivCompanyName.clearError();
                            if (!cvAgreeSecurityInformationPolicy.isChecked()) {
                                AppUtils.showErrorMessage(getString(R.string.error_accept_t_c));
                                return false;
                            }
                        }
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == tvExperienceShopping) {
            // Lets the user browse home without an account and closes this screen.
            MOVIMemberApp.getInstance().startActivity(HomeActivity.class);
            this.finish();
        } else if (v == ivCompanyName) {
            if (searchCompanies == null) {
                getCompanies(true);
            } else {
                SelectCompanyDialog.newInstance(CreateAccountActivity.this, selectedCompany, searchCompanies, keyword, selectCompanyDialogListener).show(getSupportFragmentManager(), "dialog");
            }
        } else if (v == bvRegister) {
            if (isValidated()) {
                // The field is refreshed from the form only after validation. The type
                // "CheckStatus" is not "view_document", so verifyCustomer takes its form path.
                socialId = ivSocialId.getText();
                verifyCustomer(socialId, "CheckStatus");
            }
        } else if (v == tvLogin) {
            Bundle bundle = new Bundle();
            bundle.putString("SocialId", socialId);
            MOVIMemberApp.getInstance().startActivity(LoginActivity.class, bundle);
            finish();
        }
    }

    /**
     * Matches the DialogInterface click signature. It stores the chosen environment index, then
     * signs out only if fresh client params can be fetched for it.
     */
    private void setEnvironmentAndSignOut(DialogInterface dialog, int index) {
        PreferenceService.getInstance().setEnvironment(index);
        getMobileParamsAndSignOut();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. The current account is read once, and the delayed
        // lambdas capture it.
        if (resultCode == RESULT_OK) {
            CustomerLoginResponse customerLoginResponse = MOVIMemberApp.getInstance().getCurrentAccount();
            switch (requestCode) {
                // Result from ChooseProductToRegisterActivity. If no account is logged in, the
                // extras decide the next step; otherwise the user goes home.
                case 33:
                    if (customerLoginResponse == null) {
                        CompanyLite company = null;
                        String type = "";
                        if (data != null) {
                            socialId = data.getStringExtra("SocialId");
                            phoneNumber = data.getStringExtra("Phone");
                            company = (CompanyLite) data.getSerializableExtra("Company");
                            transactionId = data.getStringExtra("TransactionId");
                            type = data.getStringExtra("Type");
                            password = data.getStringExtra("Password");
                        }

                        if (type != null && !type.isEmpty()) {
                            switch (type) {
                                // A failed registration refills the form. The returned company is
                                // matched by customer id against the loaded list; if the list is
                                // not loaded yet, a silent fetch does the match when it arrives.
                                case "fail":
                                    ivSocialId.setText(socialId);
                                    ivPhoneNumber.setText(phoneNumber);
                                    if (company != null) {
                                        selectedCompany = company;
                                        if (searchCompanies != null) {
                                            for (CompanyLite item : searchCompanies) {
                                                if (company.getNetSuiteCustomerId().equals(item.getNetSuiteCustomerId())) {
                                                    selectedCompany = item;
                                                    ivCompanyName.setText(selectedCompany.getCompanyName());
                                                    break;
                                                }
                                            }
                                        } else {
                                            getCompanies(false);
                                        }
                                    }
                                    break;
                                // Verifies again with type view_document. In verifyCustomer,
                                // active then goes home with the form shown, logging in first if a
                                // password came back, and unregister goes to password setup.
                                case "view_document": {
                                    socialId = data.getStringExtra("SocialId");
                                    String actionType = type;
                                    // Handler() binds to the current thread's looper, so the next
                                    // step runs 200 ms later rather than inside this callback.
                                    new Handler().postDelayed(() -> {
                                        verifyCustomer(socialId, actionType);
                                    }, 200);
                                    break;
                                }
                                case "success":
                                    new Handler().postDelayed(() -> {
                                        directToHomePage(null);
                                    }, 200);
                                    break;
                            }
                        }
                    } else {
                        new Handler().postDelayed(() -> {
                            directToHomePage(null);
                        }, 200);
                    }
                    break;
                // Result from ReworkActivity. A "fail" type, compared case-insensitively, ends
                // here. Otherwise a logged-out user is verified again; a null type becomes "",
                // which verifyCustomer treats like any type other than view_document. A logged-in
                // user goes home.
                case 82:
                    socialId = data.getStringExtra("SocialId");
                    String type = data.getStringExtra("Type");
                    password = data.getStringExtra("Password");
                    if (type == null || !type.equalsIgnoreCase("fail")) {
                        new Handler().postDelayed(() -> {
                            if (customerLoginResponse == null) {
                                verifyCustomer(socialId, type != null ? type : "");
                            } else {
                                directToHomePage(null);
                            }
                        }, 200);
                    }
                    break;
                // Result from OnboardOTPActivity. Its transaction id, result type and error
                // message are forwarded, together with the current form state, to
                // OnboardResultActivity on request code 84. The local transactionId shadows the
                // field, which is not updated here.
                case 76:
                    String transactionId = data.getStringExtra("TransactionId");
                    OnboardResultActivity.Type resultType = (OnboardResultActivity.Type) data.getSerializableExtra("Type");
                    String errorMessage = data.getStringExtra("ErrorMessage");

                    new Handler().postDelayed(() -> {
                        Bundle bundle = new Bundle();
                        bundle.putString("SocialId", socialId);
                        bundle.putString("Phone", phoneNumber);
                        bundle.putSerializable("Company", selectedCompany);
                        bundle.putString("TransactionId", transactionId);
                        bundle.putSerializable("Type", resultType);
                        bundle.putString("ErrorMessage", errorMessage);
                        MOVIMemberApp.getInstance().startActivityForResult(OnboardResultActivity.class, bundle, 84);
                    }, 200);
                    break;
                // Result from OnboardResultActivity. "success" goes home plainly, "view_document"
                // goes home with the form shown, and any other value does nothing.
                case 84: {
                    String onboardResult = data.getStringExtra("Type");
                    if (onboardResult != null && !onboardResult.isEmpty()) {
                        switch (onboardResult) {
                            case "success":
                                new Handler().postDelayed(() -> {
                                    directToHomePage(null);
                                }, 200);
                                break;
                            case "view_document":
                                new Handler().postDelayed(() -> {
                                    directToHomePage(HomeActivity.Type.SHOW_MOVI_FORM);
                                }, 200);
                                break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * showDialog marks a user-initiated fetch. It shows loading, opens the picker on success and
     * shows the error on failure. Without it the fetch is silent and only refreshes the list.
     */
    private void getCompanies(boolean showDialog) {
        if (showDialog) {
            MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        }

        MobileGatewayService.getInstance().getOrgList("", new Callback<List<CompanyLite>>() {
            @Override
            public void onSuccess(List<CompanyLite> obj) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                searchCompanies = obj;
                if (showDialog) {
                    SelectCompanyDialog.newInstance(CreateAccountActivity.this, selectedCompany, searchCompanies, keyword, selectCompanyDialogListener).show(getSupportFragmentManager(), "dialog");
                }

                // Re-points selectedCompany at the freshly loaded instance with the same customer
                // id and shows its name. If there is no match, the old object and field text are
                // kept.
                if (selectedCompany != null) {
                    for (CompanyLite item : searchCompanies) {
                        if (selectedCompany.getNetSuiteCustomerId().equals(item.getNetSuiteCustomerId())) {
                            selectedCompany = item;
                            ivCompanyName.setText(selectedCompany.getCompanyName());
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailed(Throwable ex) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                ex.printStackTrace();
                if (showDialog) {
                    AppUtils.showErrorMessage(ex.getMessage());
                }
            }
        });
    }

    /**
     * type only selects a branch: "view_document" leads to login, home or password setup, while
     * any other value leads to the onboarding status check or the company confirmation dialog.
     */
    private void verifyCustomer(String socialId, String type) {
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));

        MobileGatewayService.getInstance().verifyCustomer(socialId, new Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject obj) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // The serialized text only serves as a non-empty guard; the fields are read from
                // obj itself.
                String jsonData = Constants.GSON.toJson(obj);
                if (jsonData != null && !jsonData.isEmpty()) {
                    try {
                        JsonElement jsonElement = obj.get("status");
                        // A response without a status hides loading and does nothing more.
                        if (jsonElement != null) {
                            String status = jsonElement.getAsString();
                            accountStatus =status;
                            boolean isOpenForMOVIForm = false;
                            switch (type) {
                                case "view_document":
                                    isOpenForMOVIForm = false;
                                    break;
                                default:
                                    isOpenForMOVIForm = true;
                                    break;
                            }

                            // For example, a register tap on an active account runs
                            // checkStatus(true, true); a non-rework reply there shows the
                            // move-to-login dialog. Statuses not listed here do nothing.
                            switch (status) {
                                case "active":
                                    if (isOpenForMOVIForm) {
                                        checkStatus(true, true);
                                    } else {
                                        if (password != null && !password.isEmpty()) {
                                            customerLogin(HomeActivity.Type.SHOW_MOVI_FORM);
                                        } else {
                                            directToHomePage(HomeActivity.Type.SHOW_MOVI_FORM);
                                        }
                                    }
                                    break;
                                case "unregister":
                                    if (isOpenForMOVIForm) {
                                        checkStatus(true, true);
                                    } else {
                                        directToSetPassword();
                                    }
                                    break;
                                case "account_request":
                                case "registration_form":
                                    if (isOpenForMOVIForm) {
                                        // Asks the user to confirm the selected company, naming it
                                        // in the message. Continue proceeds to the onboarding
                                        // status check and re-select reopens the picker. The
                                        // view_document path shows nothing for these statuses.
                                        ActionDialog.newInstance(CreateAccountActivity.this, R.drawable.img_error_notification_action_dialog, getString(R.string.announment), null, HtmlCompat.fromHtml(getString(R.string.you_select_company, selectedCompany.getCompanyName()), HtmlCompat.FROM_HTML_MODE_LEGACY), getString(R.string.continue_text), 0, getString(R.string.re_select_company), 0, actionDialogListener, ActionDialog.Type.CONFIRM_SELECT_COMPANY).show(getSupportFragmentManager(), "dialog");
                                    }
                                    break;
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(Throwable ex) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // A cause with a message is shown through the login-error display; otherwise the
                // exception's own message is shown.
                if (ex.getCause() != null && ex.getCause().getMessage() != null) {
                    AppUtils.showLoginError(ex.getCause().getMessage());
                } else {
                    AppUtils.showErrorMessage(ex.getMessage());
                }
            }
        });
    }

    /**
     * Uses the socialId and password fields. On success it stores the account in the app
     * singleton, opens home with the given type and closes this screen.
     */
    private void customerLogin(HomeActivity.Type type) {
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        MobileGatewayService.getInstance().customerLogin(socialId, password, new Callback<CustomerLoginResponse>() {
            @Override
            public void onSuccess(CustomerLoginResponse response) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                MOVIMemberApp.getInstance().setAccount(response);
                Bundle bundle = new Bundle();
                bundle.putSerializable("Type", type);
                MOVIMemberApp.getInstance().startActivity(HomeActivity.class, bundle);
                CreateAccountActivity.this.finish();
            }

            @Override
            public void onFailed(Throwable ex) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                if (ex.getCause() != null && ex.getCause().getMessage() != null) {
                    AppUtils.showLoginError(ex.getCause().getMessage());
                } else {
                    AppUtils.showErrorMessage(ex.getMessage());
                }
            }
        });
    }

    /**
     * If OCR eKYC already succeeded in a previous attempt, the user chooses between resuming and
     * starting over; otherwise product selection opens without draft data.
     */
    private void checkDraftData() {
        if (registerProductResponse.isOCREKYCSuccess()) {
            ActionDialog.newInstance(CreateAccountActivity.this, R.drawable.img_error_notification_action_dialog, getString(R.string.confirm_notification), null, Html.fromHtml(getString(R.string.not_complete_process)), getString(R.string.continue_text), 0, getString(R.string.register_from_beginning), 0, draftActionDialogListener, ActionDialog.Type.CONFIRM_SELECT_COMPANY).show(getSupportFragmentManager(), "dialog");
        } else {
            directToChooseProductToRegister(false);
        }
    }

    /**
     * showLoading doubles as a user-initiated flag: it also gates the draft check and any error
     * display. isLogin is true when called from verifyCustomer for active or unregister, and false
     * from the company confirmation dialog. The request uses the current form text, not the
     * socialId or phoneNumber fields.
     */
    private void checkStatus(boolean showLoading, boolean isLogin) {
        if (showLoading) {
            MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        }

        String netSuitCustomerId = selectedCompany != null ? selectedCompany.getNetSuiteCustomerId() : "";
        String phoneNumber = ivPhoneNumber.getText();
        String socialId = ivSocialId.getText();

        MobileGatewayService.getInstance().checkOnboardStatus(netSuitCustomerId, phoneNumber, socialId, new Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject obj) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                String jsonData = Constants.GSON.toJson(obj);
                if (jsonData != null && !jsonData.isEmpty()) {
                    try {
                        // If isRework is missing, the check is treated as not a rework.
                        JsonElement jsonElement = obj.get("isRework");
                        boolean isRework = false;
                        if (jsonElement != null) {
                            isRework = jsonElement.getAsBoolean();

                            if (isRework) {
                                ReworkResponse reworkResponse = Constants.GSON.fromJson(jsonData, new TypeToken<ReworkResponse>() {
                                }.getType());
                                if (reworkResponse != null) {
                                    CreateAccountActivity.this.reworkResponse = reworkResponse;
                                    // With a non-null first reason, step data for that reason's
                                    // step is prefetched silently and the instruction dialog is
                                    // shown. The method returns so that none of the registration
                                    // or login branches below run.
                                    if (reworkResponse.getReasons() != null && !reworkResponse.getReasons().isEmpty() && reworkResponse.getReasons().get(0) != null) {
                                        final String phone = reworkResponse.getPhone();
                                        final String organizationId = reworkResponse.getOrganizationId();
                                        onboardStepData = null;
                                        getOnboardStepData(socialId, phone, organizationId, reworkResponse.getReasons().get(0).getStepCode(), false);
                                        // Rework
                                        ReworkInstructionDialog.ReworkInstructionDialogListener reworkInstructionDialogListener = () -> {
                                            if (onboardStepData == null) {
                                                // Get step data again
                                                getOnboardStepData(socialId, phone, organizationId, reworkResponse.getReasons().get(0).getStepCode(), true);
                                            } else {
                                                directToRework(phone, organizationId);
                                            }

                                        };

                                        ReworkInstructionDialog.newInstance(CreateAccountActivity.this, reworkResponse, reworkInstructionDialogListener).show(getSupportFragmentManager(), "dialog");


                                        return;
                                    } else {
                                        //Rework but cannot receive OTP
                                        if (reworkResponse.isConfirmPhoneUsing()) {
                                            ReworkCannotContactInstructionDialog.ReworkCannotContactInstructionDialogListener reworkInstructionDialogListener = () -> {
                                                // Copies the form's phone into the field because
                                                // directToRequestOTP reads the field.
                                                CreateAccountActivity.this.phoneNumber = phoneNumber;
                                                directToRequestOTP();
                                            };

                                            ReworkCannotContactInstructionDialog.newInstance(CreateAccountActivity.this, reworkInstructionDialogListener).show(getSupportFragmentManager(), "dialog");
                                            return;
                                        }
                                    }
                                }
                            }

                        }

                        // A rework response that matched neither dialog above reaches the else
                        // branch and shows nothing. A non-rework response in login mode gets the
                        // move-to-login dialog; in registration mode it is stored and, if
                        // user-initiated, checked for draft data.
                        if (!isRework && !isLogin) {
                            RegisterProductResponse productResponse = Constants.GSON.fromJson(jsonData, new TypeToken<RegisterProductResponse>() {
                            }.getType());
                            if (productResponse != null) {
                                registerProductResponse = productResponse;

                                if (showLoading) {
                                    checkDraftData();
                                }
                            }
                        } else {
                            if (!isRework) {
                                ActionDialog.newInstance(CreateAccountActivity.this, R.drawable.img_error_notification_action_dialog, getString(R.string.announment), null, HtmlCompat.fromHtml(getString(R.string.account_have_been_registered_move_to_login), HtmlCompat.FROM_HTML_MODE_LEGACY), getString(R.string.agree), 0, getString(R.string.skip), 0, moveToLoginActionDialogListener, ActionDialog.Type.NORMAL).show(getSupportFragmentManager(), "dialog");
                            }

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(Throwable ex) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                if (showLoading) {
                    if (isLogin) {
                        if (ex.getCause() != null && ex.getCause().getMessage() != null) {
                            if (ex.getCause().getMessage().equals("99")) {
                                AppUtils.showErrorMessage(ex.getMessage());
                                return;
                            }
                        }
                        ActionDialog.newInstance(CreateAccountActivity.this, R.drawable.img_error_notification_action_dialog, getString(R.string.announment), null, HtmlCompat.fromHtml(getString(R.string.account_have_been_registered_move_to_login), HtmlCompat.FROM_HTML_MODE_LEGACY), getString(R.string.login), 0, getString(R.string.skip), 0, moveToLoginActionDialogListener, ActionDialog.Type.NORMAL).show(getSupportFragmentManager(), "dialog");
                    } else {
                        AppUtils.showErrorMessage(ex.getMessage());
                    }
                }
            }
        });
    }

    /**
     * reworkResponse must already be set because the request is built from its form id and type.
     * With moveToRework false this is a background prefetch whose errors are hidden. With it true,
     * loading is shown, the rework screen opens on success and the error is shown on failure.
     */
    private void getOnboardStepData(String socialId, String phoneNumber, String organizationId, String stepCode, boolean moveToRework) {
        if (moveToRework) {
            MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        }

        JsonObject data = ReworkUtils.createSubmitOnboardStepDataRequest(socialId, phoneNumber, organizationId, reworkResponse.getFormReworkId(), reworkResponse.getFormReworkType());

        MobileGatewayService.getInstance().submitOnboardStepData(data, stepCode, new Callback<OnboardStepData>() {
            @Override
            public void onSuccess(OnboardStepData obj) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                onboardStepData = obj;
                if (moveToRework) {
                    directToRework(phoneNumber, organizationId);
                }
            }

            @Override
            public void onFailed(Throwable ex) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                if (moveToRework) {
                    AppUtils.showErrorMessage(ex.getMessage());
                }

            }
        });
    }

    //region Environment
    private void getMobileParamsAndSignOut() {
        // Called after an environment switch. Sign-out happens only when params come back
        // non-null; a null result and a failure both show the same retry message.
        MobileGatewayService.getInstance().getMobileParams(new Callback<MoviClientParams>() {
            @Override
            public void onSuccess(MoviClientParams obj) {
                if (obj != null) {
                    MOVIMemberApp.getInstance().signOut();
                } else {
                    MOVIMemberApp.getInstance().showMessageDialog("Can't change environment. Please try again");
                }
            }

            @Override
            public void onFailed(Throwable ex) {
                MOVIMemberApp.getInstance().showMessageDialog("Can't change environment. Please try again");
            }
        });
    }
    //endregion

    private void directToChooseProductToRegister(boolean isUseDraftData) {
        // Sends the current form values, the selected company and the last product response. The
        // result returns on request code 33.
        Bundle bundle = new Bundle();
        bundle.putString("SocialId", ivSocialId.getText());
        bundle.putString("Phone", ivPhoneNumber.getText());
        bundle.putSerializable("Company", selectedCompany);
        bundle.putSerializable("RegisterProduct", registerProductResponse);
        bundle.putBoolean("IsUseDraftData", isUseDraftData);
        MOVIMemberApp.getInstance().startActivityForResult(ChooseProductToRegisterActivity.class, bundle, 33);
    }

    /**
     * Switches selectedCompany to the list entry whose customer id equals the rework organization
     * id, keeping the current one if there is no list or no match. The result returns on request
     * code 82.
     */
    public void directToRework(String phone, String organizationId) {
        if (searchCompanies != null) {
            for (CompanyLite item : searchCompanies) {
                if (item.getNetSuiteCustomerId().equals(organizationId)) {
                    selectedCompany = item;
                    break;
                }
            }
        }

        Bundle bundle = new Bundle();
        bundle.putString("SocialId", ivSocialId.getText());
        bundle.putString("Phone", phone);
        bundle.putSerializable("Company", selectedCompany);
        bundle.putSerializable("ReworkResponse", reworkResponse);
        bundle.putParcelable("OnboardStepData", onboardStepData);
        MOVIMemberApp.getInstance().startActivityForResult(ReworkActivity.class, bundle, 82);
    }

    /**
     * Opens the reset-password screen in onboarding mode with the social id and the transaction id
     * from an earlier registration result, using request code 77.
     */
    public void directToSetPassword() {
        Bundle bundle = new Bundle();
        bundle.putString("SocialId", socialId);
        bundle.putString("TransactionId", transactionId);
        bundle.putString("Title", getString(R.string.set_password));
        bundle.putSerializable("Type", ResetPasswordActivity.Type.ONBOARD);
        MOVIMemberApp.getInstance().startActivityForResult(ResetPasswordActivity.class, bundle, 77);
    }

    /**
     * A null type is still put into the bundle. This screen finishes after starting home.
     */
    public void directToHomePage(HomeActivity.Type type) {
        Bundle bundle = new Bundle();
        bundle.putString("SocialId", socialId);
        bundle.putSerializable("Type", type);
        MOVIMemberApp.getInstance().startActivity(HomeActivity.class, bundle);
        finish();
    }

    /**
     * Builds the eKYC onboard body from the socialId and phoneNumber fields, the rework
     * organization id and flags, and the device id. The body is passed as a JSON string, and the
     * result returns on request code 76.
     */
    private void directToRequestOTP() {
        Bundle bundle = new Bundle();
        bundle.putString("SocialId", socialId);
        // The phoneNumber field holds the phone from the last status check or registration
        // result.
        bundle.putString("Phone", phoneNumber);

        // Like directToRework, re-selects the company matching the rework organization id before
        // it is bundled.
        if (searchCompanies != null) {
            for (CompanyLite item : searchCompanies) {
                if (item.getNetSuiteCustomerId().equals(reworkResponse.getOrganizationId())) {
                    selectedCompany = item;
                    break;
                }
            }
        }

        bundle.putSerializable("Company", selectedCompany);
        bundle.putSerializable("ReworkResponse", reworkResponse);
        bundle.putParcelable("OnboardStepData", onboardStepData);

        String deviceId = MOVIMemberApp.getInstance().getDeviceId_2();
        EKYCOnboardBody bodyData = new EKYCOnboardBody(socialId, phoneNumber, reworkResponse.getOrganizationId(), deviceId, reworkResponse.isRework(), reworkResponse.getFormReworkId(), reworkResponse.getFormReworkType());
        JsonObject data = bodyData.getData();
        bundle.putString("OnboardData", Constants.GSON.toJson(data));
        MOVIMemberApp.getInstance().startActivityForResult(OnboardOTPActivity.class,bundle, 76);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public String getScreenName() {
        return "CreateAccountScreen";
    }
}
