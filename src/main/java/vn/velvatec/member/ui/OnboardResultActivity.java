/*
 * Shows the outcome of an onboarding request as a success or an error screen, then finishes with a
 * result for the screen that started it. Its inputs come from intent extras on first launch, or
 * from the saved bundle after recreation. setData redraws the screen from the type field. On the
 * error screen, retry checks the onboard status: it either resubmits the stored request JSON or
 * switches to success. A resubmit that succeeds records a register history entry and registers
 * push notifications first. On the success screen, viewing documents can pass through a token
 * check, reset-password validation and OTP or set-password screens, whose OK results end in
 * directToHomePage.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.core.models.mobilegateway.RegisterHistory;
import vn.velvatec.core.models.mobilegateway.response.MobileGatewayResponse;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.ActionDialog;
import vn.velvatec.member.models.mobilegateway.response.CheckTokenResponse;
import vn.velvatec.member.models.mobilegateway.response.ResetPassValidateResponse;
import vn.velvatec.member.models.mobilegateway.response.ReworkResponse;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.member.views.ButtonView;

public class OnboardResultActivity extends BaseActivity {

    /**
     * Picks which branch setData draws; it travels as a serializable extra and saved-state value
     * under "Type".
     */
    public enum Type {
        SUCCESS, ERROR
    }

    private TextView tvHeaderTitle, tvNotificationTitle, tvNotificationContent;
    private ImageView imgStatus;
    private View layoutBottomActionSuccess;
    private ButtonView bvExperienceShopping, bvViewPersonalDocument, bvRetry;

    private Type type;
    /**
     * transactionId can be replaced after a successful resubmit and decides whether the
     * set-password prompt appears; password is only filled from a child activity result and is not
     * written to the saved state.
     */
    private String socialId, phoneNumber, transactionId, errorMessage, requestString, password;
    private CompanyLite company;
    /**
     * Both listeners are built in setData; setPassword's positive button starts the token check,
     * requestError's positive button finishes with "fail", and both negative buttons do nothing.
     */
    private ActionDialog.ActionDialogListener setPasswordActionDialogListener, requestErrorListener;
    private ReworkResponse reworkResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard_result);

        // The same eight keys are read here on first launch and from the bundle written by
        // onSaveInstanceState, so a key renamed in one place must be renamed in all three.
        if (savedInstanceState == null) {
            socialId = getIntent().getStringExtra("SocialId");
            phoneNumber = getIntent().getStringExtra("Phone");
            company = (CompanyLite) getIntent().getSerializableExtra("Company");
            type = (Type) getIntent().getSerializableExtra("Type");
            transactionId = getIntent().getStringExtra("TransactionId");
            errorMessage = getIntent().getStringExtra("ErrorMessage");
            reworkResponse = (ReworkResponse) getIntent().getSerializableExtra("ReworkResponse");
            requestString = getIntent().getStringExtra("Request");
        } else {
            socialId = savedInstanceState.getString("SocialId");
            phoneNumber = savedInstanceState.getString("Phone");
            company = (CompanyLite) savedInstanceState.getSerializable("Company");
            type = (Type) savedInstanceState.getSerializable("Type");
            transactionId = savedInstanceState.getString("TransactionId");
            errorMessage = savedInstanceState.getString("ErrorMessage");
            reworkResponse = (ReworkResponse) savedInstanceState.getSerializable("ReworkResponse");
            requestString = savedInstanceState.getString("Request");
        }

        // findViews must run before setData, because setData dereferences every view field.
        findViews();
        setData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match those read in onCreate's recreation branch.
        super.onSaveInstanceState(outState);
        outState.putString("SocialId", socialId);
        outState.putString("Phone", phoneNumber);
        outState.putSerializable("Company", company);
        outState.putSerializable("Type", type);
        outState.putString("TransactionId", transactionId);
        outState.putString("ErrorMessage", errorMessage);
        outState.putSerializable("ReworkResponse", reworkResponse);
        outState.putString("Request", requestString);
    }

    private void findViews() {
        tvHeaderTitle = findViewById(R.id.tv_header_title);
        imgStatus = findViewById(R.id.img_status);
        tvNotificationTitle = findViewById(R.id.tv_notification_title);
        tvNotificationContent = findViewById(R.id.tv_notification_content);
        layoutBottomActionSuccess = findViewById(R.id.layout_bottom_action_success);
        bvExperienceShopping = findViewById(R.id.bv_experience_shopping);
        bvViewPersonalDocument = findViewById(R.id.bv_view_personal_document);
        bvRetry = findViewById(R.id.bv_retry);
    }

    /**
     * Called from onCreate and again from setSuccessScreen, so each call fully repaints the
     * header, image and texts, switches which bottom controls show, and reassigns the click
     * handlers and dialog listeners.
     */
    private void setData() {
        // The two cases set opposite visibilities: SUCCESS shows the bottom action layout and
        // hides retry, ERROR hides the layout and shows retry.
        switch (type) {
            case SUCCESS:
                tvHeaderTitle.setText(R.string.complete);

                imgStatus.setImageResource(R.drawable.img_success_notification_action_dialog);
                tvNotificationTitle.setText(R.string.success_processing_request);
                // The string resources hold HTML markup, which is rendered in legacy mode so it
                // appears as styled text.
                tvNotificationContent.setText(HtmlCompat.fromHtml(getString(R.string.notification_success_processing_request), HtmlCompat.FROM_HTML_MODE_LEGACY));

                layoutBottomActionSuccess.setVisibility(View.VISIBLE);
                bvRetry.setVisibility(View.GONE);
                break;
            case ERROR:
                tvHeaderTitle.setText(R.string.notifications);

                imgStatus.setImageResource(R.drawable.img_error_action_dialog);
                tvNotificationTitle.setText(HtmlCompat.fromHtml(getString(R.string.error_processing_request), HtmlCompat.FROM_HTML_MODE_LEGACY));
                tvNotificationContent.setText(HtmlCompat.fromHtml(getString(R.string.notification_error_processing_request), HtmlCompat.FROM_HTML_MODE_LEGACY));

                layoutBottomActionSuccess.setVisibility(View.GONE);
                bvRetry.setVisibility(View.VISIBLE);
                break;
        }

        // Each lambda forwards to onClick, which tells the buttons apart by reference comparison.
        bvExperienceShopping.setOnClickListener(() -> onClick(bvExperienceShopping));
        bvViewPersonalDocument.setOnClickListener(() -> onClick(bvViewPersonalDocument));
        bvRetry.setOnClickListener(() -> onClick(bvRetry));

        setPasswordActionDialogListener = new ActionDialog.ActionDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                checkTokenResetPass();
            }

            @Override
            public void onNegativeButtonClick() {
            }
        };

        requestErrorListener = new ActionDialog.ActionDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                directToHomePage("fail");
            }

            @Override
            public void onNegativeButtonClick() {
            }
        };
    }

    /**
     * Shows a loading dialog and asks the gateway about the current transactionId. Only a valid
     * token whose expiry exceeds 600 (10 * 60) opens set-password directly. An invalid or
     * near-expired token, or a network failure, falls back to customerResetPassValidate. For
     * example, expiredTime 600 fails the strict comparison and 601 passes.
     */
    private void checkTokenResetPass() {
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.processing));
        MobileGatewayService.getInstance().checkTokenResetPass(transactionId, new Callback<CheckTokenResponse>() {
            @Override
            public void onSuccess(CheckTokenResponse result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();

                if(result.isValid() && result.getExpiredTime() > 10*60L) {
                    directToSetPassword();
                } else {
                    customerResetPassValidate();
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                e.printStackTrace();
                customerResetPassValidate();
            }
        });
    }

    /**
     * Uses only the first register history entry; its local socialId and phoneNumber shadow the
     * fields, so the OTP screen receives the stored history values, not this activity's own.
     */
    private void customerResetPassValidate() {
        List<RegisterHistory> registerHistory = MOVIMemberApp.getInstance().getRegisterHistory();

        // With an empty list or a null first entry, a generic error is shown and no request is
        // sent.
        if (registerHistory.isEmpty() || registerHistory.get(0) == null) {
            AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
        } else {
            RegisterHistory account = registerHistory.get(0);

            String socialId = account.getSocialId();
            String phoneNumber = account.getPhoneNumber();
            String dob = account.getDateOfBirth();

            MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
            MobileGatewayService.getInstance().customerResetPassValidate(socialId, phoneNumber, dob, new Callback<ResetPassValidateResponse>() {
                @Override
                public void onSuccess(ResetPassValidateResponse result) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();

                    // Arguments for AuthorizeByOTPActivity; its OK result comes back to
                    // onActivityResult under request code 76.
                    Bundle args = new Bundle();
                    args.putString("SocialId", socialId);
                    args.putString("Phone", phoneNumber);
                    args.putString("Type", "RESET_PASS");
                    args.putSerializable("SetPasswordType", ResetPasswordActivity.Type.VIEW_DOCUMENT);
                    args.putBoolean("IsResend", true);

                    // The transaction id and code come from the validation response, not from this
                    // activity's transactionId field.
                    args.putString("TransactionId", result.getTransactionId());
                    args.putString("OTP", result.getOpt());

                    MOVIMemberApp.getInstance().startActivityForResult(AuthorizeByOTPActivity.class, args, 76);
                }

                @Override
                public void onFailed(Throwable e) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                    AppUtils.showErrorMessage(e.getMessage());
                }
            });
        }
    }

    /**
     * Retry path, which needs reworkResponse for the organization id. isRework true resubmits,
     * false switches to success, and a missing key does nothing beyond hiding the loading dialog.
     */
    private void checkStatus() {
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        MobileGatewayService.getInstance().checkOnboardStatus(reworkResponse.getOrganizationId(), phoneNumber, socialId, new Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // The result is serialized only to check that it is non-empty; fields are then
                // read from the original JsonObject.
                String dataResponse = Constants.GSON.toJson(result);
                if (dataResponse != null && !dataResponse.isEmpty()) {
                    try {
                        JsonElement jIsRework = result.get("isRework");

                        if (jIsRework != null) {
                            // getAsBoolean throws on a non-boolean value; the catch below only
                            // prints it, so the screen stays unchanged.
                            boolean isRework = jIsRework.getAsBoolean();
                            if (isRework) {
                                submitOnboardOTP();
                            } else {
                                setSuccessScreen();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                e.printStackTrace();
                AppUtils.showErrorMessage(e.getMessage());
            }
        });
    }

    /**
     * Rebuilds the original submit body from requestString. A parse exception, or a null result
     * such as from a null string, shows a generic error without any network call.
     */
    private void submitOnboardOTP() {
        JsonObject jBody = null;
        boolean isConvertRequestStringFail = false;

        try {
            jBody = Constants.GSON.fromJson(requestString, JsonObject.class);
        } catch (Exception e) {
            isConvertRequestStringFail = true;
        }

        if (isConvertRequestStringFail || jBody == null) {
            AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
        } else {
            MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));

            //Submit request
            MobileGatewayService.getInstance().submitOnboardOTP(jBody, reworkResponse.getReworkSubmitTransCode(), new Callback<MobileGatewayResponse<Object>>() {
                // Always hides the loading dialog first; the error code then chooses between
                // recording the registration and showing the server's messages.
                @Override
                public void onSuccess(MobileGatewayResponse<Object> result) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();

                    // Only "00" counts as success. Any other code shows an error dialog with the
                    // server messages, and its agree button finishes the activity with "fail".
                    switch (result.getErrorCode()) {
                        case "00":
                            try {
                                // The data is turned back into JSON and parsed as a JsonObject, so
                                // its fields can be read whatever its runtime type.
                                String responseResult = Constants.GSON.toJson(result.getData());
                                JsonObject jResponseResult = Constants.GSON.fromJson(responseResult, new TypeToken<JsonObject>() {}.getType());

                                // transactionId is only overwritten when the key is present;
                                // otherwise the earlier value goes into the history entry and
                                // later set-password checks.
                                if (jResponseResult.has("transaction_id")) {
                                    transactionId = jResponseResult.get("transaction_id").getAsString();
                                }

                                // Missing keys become empty strings rather than nulls in the
                                // stored history entry.
                                String formId = jResponseResult.has("formId") ? jResponseResult.get("formId").getAsString() : "";
                                String formType = jResponseResult.has("formType") ? jResponseResult.get("formType").getAsString() : "";
                                String dob = jResponseResult.has("birth_date") ? jResponseResult.get("birth_date").getAsString(): "";
                                String customerId = jResponseResult.has("customer_id") ? jResponseResult.get("customer_id").getAsString() : "";
                                RegisterHistory registerHistory = new RegisterHistory(socialId, phoneNumber, company, dob, transactionId, formId, formType, customerId);
                                // The entry is stored before push registration, and push
                                // registration always leads to the success screen.
                                MOVIMemberApp.getInstance().addRegisterHistory(registerHistory);
                                registerPushNotification(customerId);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppUtils.showErrorMessage(getString(R.string.error_something_went_wrong));
                            }
                            break;
                        default:
                            ActionDialog.newInstance(OnboardResultActivity.this, R.drawable.img_error_notification_action_dialog, getString(R.string.announment), null, result.getMessages(), getString(R.string.agree),
                                    0, null, 0, requestErrorListener, ActionDialog.Type.NORMAL)
                                    .show(getSupportFragmentManager(), "dialog");
                            break;
                    }
                }

                @Override
                public void onFailed(Throwable e) {
                    MOVIMemberApp.getInstance().hideLoadingDialog();
                    e.printStackTrace();
                    // A transport failure gets the same dialog and "fail" exit as a non-"00" code,
                    // with the exception message as text.
                    ActionDialog.newInstance(OnboardResultActivity.this, R.drawable.img_error_notification_action_dialog, getString(R.string.announment), null, e.getMessage(), getString(R.string.agree),
                            0, null, 0, requestErrorListener, ActionDialog.Type.NORMAL)
                            .show(getSupportFragmentManager(), "dialog");
                }
            });
        }
    }

    /**
     * Both outcomes end in setSuccessScreen, so a failed push registration only prints its stack
     * trace and does not block the user.
     */
    public void registerPushNotification(String customerId) {
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        MobileGatewayService.getInstance().pushNotificationRegister(customerId, new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                setSuccessScreen();
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                e.printStackTrace();
                setSuccessScreen();
            }
        });
    }

    /**
     * Switches to SUCCESS and repaints through setData, which hides retry and shows the success
     * actions.
     */
    public void setSuccessScreen() {
        type = Type.SUCCESS;
        setData();
    }

    /**
     * Opens ResetPasswordActivity in ONBOARD mode with the current transactionId; its OK result
     * returns under request code 77.
     */
    public void directToSetPassword() {
        Bundle args = new Bundle();
        args.putString("SocialId", socialId);

        args.putString("TransactionId", transactionId);
        args.putString("Title", getString(R.string.set_password));
        args.putSerializable("Type", ResetPasswordActivity.Type.ONBOARD);
        MOVIMemberApp.getInstance().startActivityForResult(ResetPasswordActivity.class, args, 77);
    }

    /**
     * The parameter shadows the type field. Callers pass "success", "view_document" or "fail", and
     * the caller receives RESULT_OK in every case, with the meaning carried only in the extra.
     */
    public void directToHomePage(String type) {
        Intent intent = new Intent();
        intent.putExtra("SocialId", socialId);
        intent.putExtra("Phone", phoneNumber);
        intent.putExtra("Company", company);
        intent.putExtra("Type", type);
        // password is null unless a child screen returned OK with a Password extra.
        intent.putExtra("Password", password);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == bvExperienceShopping) {
            directToHomePage("success");
        } else if (v == bvViewPersonalDocument) {
            if (MOVIMemberApp.getInstance().getCurrentAccount() != null) {
                directToHomePage("view_document");
            } else if (transactionId != null && !transactionId.isEmpty()) {
                // The dialog's agree button runs checkTokenResetPass through
                // setPasswordActionDialogListener, and its skip button does nothing.
                ActionDialog.newInstance(OnboardResultActivity.this, R.drawable.img_error_notification_action_dialog,
                        getString(R.string.announment), null, HtmlCompat.fromHtml(getString(R.string.notification_to_set_password), HtmlCompat.FROM_HTML_MODE_LEGACY),
                        getString(R.string.agree), 0, getString(R.string.skip_and_remind_later), 0,
                        setPasswordActionDialogListener, ActionDialog.Type.CONFIRM_SELECT_COMPANY)
                        .show(getSupportFragmentManager(), "dialog");
            } else {
                directToHomePage("view_document");
            }
        } else if (v == bvRetry) {
            checkStatus();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result stores the returned password, but only request codes 76 and 77 navigate
        // onward.
        if (resultCode == RESULT_OK) {
            password = data.getStringExtra("Password");

            if (requestCode == 76 || requestCode == 77) {
                // Navigation is posted to run 200 milliseconds later on the current thread's
                // looper instead of running immediately.
                new Handler().postDelayed(() -> {
                    directToHomePage("view_document");
                }, 200);
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    /**
     * Returns a constant, so the reported screen name is the same for both the success and error
     * states.
     */
    @Override
    public String getScreenName() {
        return "OnboardResultScreen";
    }
}
