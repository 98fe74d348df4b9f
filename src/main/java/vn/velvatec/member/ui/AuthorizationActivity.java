/*
 * Verifies a phone number with a four-digit SMS code before returning the user to the caller. On
 * first entry it generates a random code, sends it through B2BService and runs a one-second
 * countdown on a Handler that keeps the resend button disabled until the wait expires. Typed
 * digits are joined and compared with the stored code. A match returns RESULT_OK with the user and
 * phone and finishes. The code, send count, remaining wait and remaining send allowance are saved
 * across recreation so a rotation resumes the countdown instead of sending again.
 */
package vn.velvatec.member.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.LoadingMode;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.models.magento.UserInformation;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.EditPin;
import vn.velvatec.member.models.SMSParams;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.AppUtils;

public class AuthorizationActivity extends BaseActivity implements View.OnClickListener {

    private View layoutAppBar;
    private TextView btnResendPin;
    private CircularProgressButton btnConfirm;

    /**
     * Holds the four digit fields in display order; the focus-moving listeners rely on this index
     * order to find the previous and next field.
     */
    private List<EditText> editPins = new ArrayList<>();

    private UserModel user;
    private String verificationCode;
    /**
     * SecureRandom is used so the code cannot be predicted from earlier codes.
     */
    private final SecureRandom otpRandom = new SecureRandom();
    private Boolean isUserHasLogIn;

    private Handler handler = new Handler();
    /**
     * Counts sends; resetCounter adds one each time it runs, and once this exceeds 3 the expired
     * countdown blocks resending instead of re-enabling it.
     */
    private int count = 0;
    private int remainTime;
    /**
     * Ticks once a second: it decrements remainTime and reschedules itself while the value is
     * still zero or more, so a start value of 60 gives about 61 ticks before the button changes.
     */
    private final Runnable counter = new Runnable() {

        @Override
        public void run() {
            remainTime--;
            if (remainTime < 0) {
                if (count <= 3) {
                    btnResendPin.setText(R.string.resend);
                    btnResendPin.setEnabled(true);
                } else {
                    btnResendPin.setText(R.string.warning_send_sms);
                    btnResendPin.setEnabled(false);
                }
            } else {
                btnResendPin.setText(getString(R.string.format_resend, remainTime));
                btnResendPin.setEnabled(false);
                handler.postDelayed(counter, 1000);
            }
        }
    };

    private UserInformation userInformation;
    /**
     * Remaining sends allowed, seeded from UserInformation's count and lowered by one after each
     * successful send.
     */
    private int remainCount;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);

        // A fresh launch reads its inputs from the Intent, while recreation reads them from the
        // saved Bundle, including any code already sent.
        if (savedInstanceState == null) {
            user = (UserModel) getIntent().getSerializableExtra("User");
            isUserHasLogIn  = getIntent().getBooleanExtra("UserHasLogIn", false);
            userInformation = (UserInformation) getIntent().getSerializableExtra("UserInformation");
        } else {
            user = (UserModel) savedInstanceState.getSerializable("User");
            isUserHasLogIn = savedInstanceState.getBoolean("UserHasLogIn", false);
            userInformation = (UserInformation) savedInstanceState.getSerializable("UserInformation");
            verificationCode = savedInstanceState.getString("VerificationCode");
            count = savedInstanceState.getInt("Count", 0);
            remainTime = savedInstanceState.getInt("RemainTime", 0);
        }

        if (user != null) {
            phone = user.getTelephone();
        }

        // The saved remainCount takes precedence, so sends made before recreation are not counted
        // again from the original allowance.
        remainCount = userInformation != null ? userInformation.getCount() : 0;
        if (savedInstanceState != null) {
            remainCount = savedInstanceState.getInt("RemainCount", remainCount);
        }

        findViews();
        setupViews();
        // A restored code means an SMS was already sent, so only the countdown resumes; otherwise
        // a send is attempted if allowance remains, else the limit dialog is shown.
        if (verificationCode != null) {
            handler.post(counter);
            setEvents();
        } else if (remainCount > 0) {
            setupTime();
            setEvents();
        } else {
            disableSendOTP();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("User", user);
        outState.putBoolean("UserHasLogIn", isUserHasLogIn);
        outState.putSerializable("UserInformation", userInformation);
        outState.putString("Phone", phone);
        outState.putString("VerificationCode", verificationCode);
        outState.putInt("Count", count);
        outState.putInt("RemainTime", remainTime);
        outState.putInt("RemainCount", remainCount);
    }

    @Override
    public void onDestroy() {
        // Removes pending ticks so the counter does not keep running and touching views after the
        // activity is gone.
        handler.removeCallbacks(counter);
        super.onDestroy();
    }

    private void findViews() {
        layoutAppBar = findViewById(R.id.app_bar);

        editPins.add(findViewById(R.id.edit_pin_1));
        editPins.add(findViewById(R.id.edit_pin_2));
        editPins.add(findViewById(R.id.edit_pin_3));
        editPins.add(findViewById(R.id.edit_pin_4));

        btnResendPin = findViewById(R.id.btn_resend_pin);
        btnConfirm = findViewById(R.id.btn_confirm);

        btnResendPin.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    private void setupViews() {
        // When the user is already logged in, the app bar is hidden and back presses are ignored,
        // so this screen cannot be skipped.
        if (isUserHasLogIn) {
            layoutAppBar.setVisibility(View.GONE);
        }
    }

    /**
     * Uses a per-phone expiry time stored in preferences as epoch milliseconds to decide whether
     * to send a new code or only resume an existing wait.
     */
    private void setupTime() {
        String limitTime = PreferenceService.getInstance(this).getOtpLimitTimeOfPhone(phone);
        Long currenTime = System.currentTimeMillis();

        if (TextUtils.isEmpty(limitTime)) {
            remainTime = 60;
            requestSendOtp(LoadingMode.FIRST_LOAD);
        } else {
            // A negative difference means the stored wait has ended, so a fresh code is sent and
            // the stale entry is removed.
            Long remainTimeMiliSec = Long.parseLong(limitTime) - currenTime;

            if (remainTimeMiliSec < 0) {
                remainTime = 60;
                requestSendOtp(LoadingMode.FIRST_LOAD);
                //remove old limit time
                PreferenceService.getInstance(this).removeOtpLimitTimeOfPhone(phone);
            } else {
                // The cast applies to the millisecond difference before the integer division, so
                // 45,500 ms left gives 45 seconds.
                remainTime = (int) (Long.parseLong(limitTime) - currenTime) / 1000;
                resetCounter();
            }
        }

    }

    private void setEvents() {
        for (int i = 0; i < editPins.size(); i++){
            final EditText editPin = editPins.get(i);
            // Per-field flag set before a change whenever the field still held a digit; it marks a
            // field that has only just been emptied.
            final EditPin isOccupiedEditPin = new EditPin(false);

            editPin.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        // On an empty field, the first Delete press only clears the flag; a later
                        // Delete moves focus back, so deleting a digit does not also jump to the
                        // previous field.
                        if (editPin.getText().length() == 0 && isOccupiedEditPin.isOccupied()) {
                            isOccupiedEditPin.setOccupied(false);
                        } else if (editPin.getText().length() == 0 && !isOccupiedEditPin.isOccupied()){
                            previousFocus(editPin, editPins.indexOf(editPin));
                        }
                    }
                    // Returning false lets the field still handle the key itself.
                    return false;
                }

                private void previousFocus(EditText currentView, int currentIndex) {
                    // The first field has no previous field, so Delete there leaves focus in
                    // place.
                    if (currentIndex > 0) {
                        EditText previousPin = editPins.get(currentIndex - 1);
                        previousPin.requestFocus();
                        previousPin.setSelection(previousPin.getText().length());
                    }
                }
            });

            editPin.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (editPin.getText().length() > 0) {
                        isOccupiedEditPin.setOccupied(true);
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Typing a digit moves focus to the next field, and the cursor is placed at
                    // the end of that field's text.
                    if (editPin.getText().length() > 0) {
                        nextFocus(editPin, editPins.indexOf(editPin));
                    }
                }

                private void nextFocus(EditText currentView, int currentIndex) {
                    // The last field keeps focus after its digit is entered.
                    if (currentIndex < editPins.size() - 1) {
                        EditText nextPin = editPins.get(currentIndex + 1);
                        nextPin.requestFocus();
                        nextPin.setSelection(nextPin.getText().length());
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnResendPin) {
            if (remainCount > 0) {
                // BLOCK_UI_LOAD makes requestSendOtp show the progress dialog first.
                requestSendOtp(LoadingMode.BLOCK_UI_LOAD);
                remainTime = 60;
                // The next wait grows with the send count: with count at 1 it is 120 seconds, at 2
                // it is 240.
                remainTime = 60 * 2 * count;
            } else {
                disableSendOTP();
            }
        } else if (v == btnConfirm) {
            // Each of the four fields must hold a digit; the first empty one stops confirmation
            // with a message.
            if (!isValidateFields()) return;

            btnConfirm.startIndeterminateProgress(state -> {
                StringBuilder sbPin = new StringBuilder();
                for (EditText pin : editPins) {
                    sbPin.append(pin.getText().toString());
                }

                // The digits are joined in field order, so fields holding 1, 2, 3, 4 give "1234",
                // which is compared with the code that was sent.
                if (sbPin.toString().equals(verificationCode)) {
                    remainTime = 0;
                    count = 0;
                    checkUserInformation(true);

                } else {
                    MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.verification_code_not_correct));

                    // On a wrong code, all fields are cleared, focus returns to the first field
                    // and the button leaves its progress state so the user can retry.
                    for (EditText pin : editPins) {
                        pin.setText("");
                    }
                    editPins.get(0).requestFocus();
                    btnConfirm.idle();
                }
            });
        }
    }

    private boolean isValidateFields() {
        for (EditText pin : editPins) {
            if (pin.getText().length() == 0) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.verification_code_empty));
                return false;
            }
        }
        return true;
    }

    private void requestSendOtp(final LoadingMode loadingMode) {
        if (loadingMode != LoadingMode.FIRST_LOAD) {
            MOVIMemberApp.getInstance().showProgressDialog();
        }

        // The code is stored before the request is sent, so a reply typed before the callback
        // returns is still checked against this code.
        final String otp = generateOtp();
        List<SMSParams> smsParams = new ArrayList<>();
        smsParams.add(new SMSParams("OTP", otp, ""));
        verificationCode = otp;

        String userId = user != null ? String.valueOf(user.getId()) : "";

        B2BService.getInstance().sendSMS(this,userId, Utils.formatPhoneNumber(phone), "SMS_UPDATE_INFO_OTP", smsParams, new Callback<B2BResponse>() {
            @Override
            public void onSuccess(B2BResponse result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                // Both success and failure restart the countdown, so a failed send still has to
                // wait before another attempt.
                resetCounter();
                verificationCode = otp;

                // Passing false only lowers the remaining send allowance.
                checkUserInformation(false);
            }

            @Override
            public void onFailed(Throwable e) {
                resetCounter();

                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
            }
        });
    }

    private String generateOtp() {
        // nextInt(10000) yields 0 to 9999, and %04d zero-pads it, so 42 becomes "0042". Locale.US
        // keeps the digits ASCII whatever the device language.
        return String.format(Locale.US, "%04d", otpRandom.nextInt(10000));
    }

    private void resetCounter() {
        count += 1;
        // Shows the current remaining wait at once, then schedules the first tick one second
        // later.
        btnResendPin.setText(getString(R.string.format_resend, remainTime));
        handler.postDelayed(counter, 1000L);

        btnResendPin.setEnabled(false);
    }

    protected void checkUserInformation(boolean isVerified) {
        if (! isVerified) {
            remainCount -= 1;
        } else {
            //Send back authenticated data to enter inner app
            Intent data = new Intent();
            data.putExtra("User", user);
            data.putExtra("Phone", phone);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void disableSendOTP() {
        // AppUtils may return null, in which case no dialog is shown.
        Dialog dialog = AppUtils.showExceedOTPLimitDialog();
        if (dialog != null) {
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        if (!isUserHasLogIn) {
            super.onBackPressed();
        }
    }

    @Override
    public String getScreenName() {
        // Name this screen reports through BaseActivity's getScreenName.
        return "AuthorizationScreen";
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
