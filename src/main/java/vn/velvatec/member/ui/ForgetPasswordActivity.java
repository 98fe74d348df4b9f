/*
 * Collects a social id, a phone number and a date of birth, checks them locally, then asks the
 * mobile gateway to validate a password reset. On success it opens the OTP screen with request
 * code 76, and when that screen returns RESULT_OK it passes the result back and closes.
 * setPasswordType and socialId come from the intent on first launch and from saved state after
 * recreation, and are written back in onSaveInstanceState. The chosen date is kept as a Calendar
 * so the picker reopens on it.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import vn.velvatec.core.Utils;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.mobilegateway.response.ResetPassValidateResponse;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.InputView;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvHeaderTitle;
    private InputView ivSocialId;
    private InputView ivPhoneNumber;
    private InputView ivDateOfBirth;
    private View layoutSendOTP;
    /**
     * Stays null when the caller sends no type; it is set to FORGET_PASSWORD only once the gateway
     * call succeeds.
     */
    private ResetPasswordActivity.Type setPasswordType;
    private String socialId;
    /**
     * Null until the user picks a date; while null the picker opens on its computed default date.
     */
    private Calendar dateOfBirthCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        // A fresh launch reads the caller's extras, while recreation reads the keys written by
        // onSaveInstanceState, so a prefilled id survives rotation.
        if (savedInstanceState == null) {
            setPasswordType = (ResetPasswordActivity.Type) getIntent().getSerializableExtra("SetPasswordType");
            socialId = getIntent().getStringExtra("SocialId");
        } else {
            setPasswordType = (ResetPasswordActivity.Type) savedInstanceState.getSerializable("SetPasswordType");
            socialId = savedInstanceState.getString("SocialId");
        }

        findViews();
        setupData();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the same two keys again; it runs after onCreate, so it only matters if the bundle
        // changed in between.
        setPasswordType = (ResetPasswordActivity.Type) savedInstanceState.getSerializable("SetPasswordType");
        socialId = savedInstanceState.getString("SocialId");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SetPasswordType", setPasswordType);
        outState.putString("SocialId", socialId);
    }

    private void findViews() {
        ivBack = findViewById(R.id.iv_back);
        tvHeaderTitle = findViewById(R.id.tv_header_title);
        ivSocialId = findViewById(R.id.iv_social_id);
        ivPhoneNumber = findViewById(R.id.iv_phone_number);
        ivDateOfBirth = findViewById(R.id.iv_date_of_birth);
        layoutSendOTP = findViewById(R.id.layout_resend_otp);

        // Both listeners point at this activity's onClick, which tells the views apart by
        // reference.
        ivBack.setOnClickListener(this);
        layoutSendOTP.setOnClickListener(this);
    }

    private void setupData() {
        tvHeaderTitle.setText(R.string.forget_password);

        // A null or empty id leaves the field as the layout defines it.
        if (socialId != null && !socialId.isEmpty()) {
            ivSocialId.setText(socialId);
        }

        // Routes taps on the date field into onClick with ivDateOfBirth itself, so the date-picker
        // branch there matches it.
        ivDateOfBirth.setSelectOnClickListener(() -> onClick(ivDateOfBirth));
    }

    /**
     * Checks fields in order and stops at the first failure, so later fields keep whatever error
     * they showed before. The social id must be exactly 12 characters. The phone must be 10
     * characters starting with '0': "0912345678" passes, while "912345678" fails.
     */
    private boolean isValidated() {
        String socialId = ivSocialId.getText();
        if (socialId == null || socialId.isEmpty()) {
            ivSocialId.setError(getString(R.string.error_social_id_is_empty));
            return false;
        } else if (socialId.length() != 12) {
            ivSocialId.setError(getString(R.string.error_social_id_length_must_be_12));
            return false;
        } else {
            ivSocialId.clearError();
        }

        String phoneNumber = ivPhoneNumber.getText();
        if (phoneNumber == null || phoneNumber.isEmpty()) {
            ivPhoneNumber.setError(getString(R.string.error_phone_number_is_empty));
            return false;
        } else {
            // Safe to read index 0 here because the empty case returned above.
            Character char_result = phoneNumber.charAt(0);
            if (phoneNumber.length() != 10 || !char_result.equals('0')) {
                ivPhoneNumber.setError(getString(R.string.error_phone_number_format_not_correct));
                return false;
            } else {
                ivPhoneNumber.clearError();
            }
        }

        String dateOfBirth = ivDateOfBirth.getText();
        if (dateOfBirth == null || dateOfBirth.isEmpty()) {
            ivDateOfBirth.setError(getString(R.string.error_empty_date_of_birth));
            return false;
        } else {
            ivDateOfBirth.clearError();
        }

        return true;
    }

    private void customerResetPassValidate() {
        // This local shadows the field, and the callback captures it, so the OTP screen gets the
        // id as typed rather than the one passed in.
        String socialId = ivSocialId.getText();
        String phone = ivPhoneNumber.getText();
        // The conversion reads the field text as dd/MM/yyyy, so the text the picker writes must
        // use that layout for the request date to parse.
        String dob = Utils.convertDateFormat("dd/MM/yyyy", "yyyy-MM-dd", ivDateOfBirth.getText());

        // The dialog is shown before the request and hidden in both callbacks, so every outcome
        // clears it.
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        MobileGatewayService.getInstance().customerResetPassValidate(socialId, phone, dob, new Callback<ResetPassValidateResponse>() {
            @Override
            public void onSuccess(ResetPassValidateResponse result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                Bundle bundle = new Bundle();
                bundle.putString("SocialId", socialId);
                bundle.putString("SocialId", socialId);
                // Reads the phone field again when the response arrives instead of using the value
                // sent in the request.
                bundle.putString("Phone", ivPhoneNumber.getText());
                bundle.putString("Type", "RESET_PASS");
                if (setPasswordType == null) {
                    // Stored on the field, so a later save of instance state also keeps this
                    // default.
                    setPasswordType = ResetPasswordActivity.Type.FORGET_PASSWORD;
                }
                bundle.putSerializable("SetPasswordType", setPasswordType);
                bundle.putBoolean("IsResend", true);
                bundle.putString("TransactionId", result.getTransactionId());
                bundle.putString("OTP", result.getOpt());
                // Request code 76 must match the check in onActivityResult, or the OTP screen's
                // result will not close this one.
                MOVIMemberApp.getInstance().startActivityForResult(AuthorizeByOTPActivity.class, bundle, 76);
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                AppUtils.showErrorMessage(e.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            finish();
        } else if (v == ivDateOfBirth) {
            Calendar minDate = Calendar.getInstance();
            // The earliest date allowed is 200 years ago, and the latest is now.
            minDate.set(Calendar.YEAR, minDate.get(Calendar.YEAR) - 200);
            Calendar maxDate = Calendar.getInstance();
            Calendar defaultCal = Calendar.getInstance();
            // Default selection: January 1st, 18 years ago
            defaultCal.set(maxDate.get(Calendar.YEAR) - 18, Calendar.JANUARY, 1);
            AppUtils.showDialogDatePicker(this, dateOfBirthCalendar != null ? dateOfBirthCalendar : defaultCal, minDate, maxDate, (view, year, month, dayOfMonth) -> {
                // Starts from now, so the time of day is kept; the month from the picker is
                // zero-based, matching Calendar.
                Calendar c = Calendar.getInstance();
                c.set(year, month, dayOfMonth);
                dateOfBirthCalendar = c;
                ivDateOfBirth.setText(Utils.formatDate(c.getTimeInMillis()));
            });
        } else if (v == layoutSendOTP) {
            if (isValidated()) {
                customerResetPassValidate();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the OTP screen forwards its data and closes; a cancel
        // leaves the form open for another try.
        if (resultCode == RESULT_OK) {
            if (requestCode == 76) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public String getScreenName() {
        return "ForgetPasswordScreen";
    }
}
