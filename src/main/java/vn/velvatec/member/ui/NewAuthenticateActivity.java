/*
 * Checks a one-time code sent by SMS before letting the caller continue. The expected code arrives
 * as an extra and is sent to the phone through B2BService.sendSMS. The user types it into four pin
 * fields, and the joined digits are compared locally; on a match the User and Phone go back as an
 * OK result. Resending is held back by a countdown: handler reposts counter every second, and
 * count grows with each started countdown, so after more than three the resend button stays
 * disabled with a warning. The cooldown's end time is stored per phone in PreferenceService on
 * stop and read back in onCreate and onStart, so the wait carries on after the screen is left and
 * reopened.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.LoadingMode;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.SMSParams;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;

public class NewAuthenticateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The code the user must type; it is sent in the SMS and compared with the joined pin fields,
     * and comes from the intent or from saved state.
     */
    private String verificationCode;
    private UserModel user;
    private List<EditText> editPins = new ArrayList<>();
    private TextView btnResendPin;
    private Button btnConfirm;
    private String phone;
    /**
     * Posts the counter ticks; onDestroy clears it so no tick runs after the screen is gone.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left before resend is allowed; counter lowers it by one on each tick.
     */
    private int remainTime;
    /**
     * Number of countdowns started by resetCounter; it decides whether resend is offered again and
     * how long the stored cooldown lasts once the countdown has ended.
     */
    private int count = 0;
    private boolean isConfirmOrder = false;
    private String templateCode;
    private ImageView imgBack;
    private TextView tvScreenTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_authenticate);
        setTitle(R.string.verification);
        // A fresh start reads the intent extras, while a recreated activity restores the same five
        // values written by onSaveInstanceState.
        if (savedInstanceState == null) {
            verificationCode = getIntent().getStringExtra("VerificationCode");
            phone = getIntent().getStringExtra("Phone");
            user = (UserModel) getIntent().getSerializableExtra("User");
            isConfirmOrder = getIntent().getBooleanExtra("Order", false);
            templateCode = getIntent().getStringExtra("TemplateCode");
        } else {
            verificationCode = savedInstanceState.getString("VerificationCode");
            phone = savedInstanceState.getString("Phone");
            user = (UserModel) savedInstanceState.getSerializable("User");
            isConfirmOrder = savedInstanceState.getBoolean("Order", false);
            templateCode = savedInstanceState.getString("TemplateCode");

        }
        // When a user object is present, its telephone replaces any phone passed in.
        if (user != null) {
            phone = user.getTelephone();
        }
        // The stored value is an absolute end time in epoch milliseconds, kept as a string under
        // the phone number.
        String remain = PreferenceService.getInstance(this).getOtpLimitTimeOfPhone(phone);
        long currentTime = System.currentTimeMillis();

        findViews();
        setEvents();

        // With no stored end time, or one already past, a new code is sent and a 60-second
        // countdown starts; otherwise the old countdown resumes and no SMS is sent.
        if (TextUtils.isEmpty(remain)) {
            remainTime = 60;
            requestSendOtp(LoadingMode.FIRST_LOAD);
        } else {
            long remainTimeSave = Long.parseLong(remain) - currentTime;
            if (remainTimeSave < 0) {
                remainTime = 60;
                requestSendOtp(LoadingMode.FIRST_LOAD);
                PreferenceService.getInstance(this).removeOtpLimitTimeOfPhone(phone);
            } else {
                // Example: an end time 45,000 ms after now gives 45 seconds left.
                remainTime = (int) (Long.parseLong(remain) - currentTime) / 1000;
                resetCounter();
            }
        }
    }

    private void requestSendOtp(final LoadingMode loadingMode) {
        // The first send shows no progress dialog; the callbacks still call hideProgressDialog in
        // every case.
        if (loadingMode != LoadingMode.FIRST_LOAD)
            MOVIMemberApp.getInstance().showProgressDialog();

        List<SMSParams> params = new ArrayList<>();
        params.add(new SMSParams("OTP", verificationCode, ""));
        // When no template is given, the order flag picks between the order and member SMS
        // templates.
        if (templateCode == null || templateCode.isEmpty()) {
            if (isConfirmOrder)
                templateCode = "SMS_ORDER_OTP_1";
            else
                templateCode = "SMS_MEMBER_OTP";
        }
        String phoneUser = "";
        if (user != null) {
            // Holds the user's id when a user object exists, otherwise an empty string.
            phoneUser = String.valueOf(user.getId());
        }
        B2BService.getInstance().sendSMS(this, phoneUser, Utils.formatPhoneNumber(phone), templateCode, params, new Callback<B2BResponse>() {
            @Override
            public void onSuccess(B2BResponse result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                resetCounter();
            }

            @Override
            public void onFailed(Throwable e) {
                // The countdown also starts after a failed send, so resend stays held back either
                // way.
                resetCounter();
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
            }
        });
    }

    @Override
    public String getScreenName() {
        return "AuthenticateScreen";
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("VerificationCode", verificationCode);
        outState.putSerializable("User", user);
        outState.putString("Phone", phone);
        outState.putBoolean("Order", isConfirmOrder);
        outState.putString("TemplateCode", templateCode);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void findViews() {
        imgBack = findViewById(R.id.img_back);
        tvScreenTitle = findViewById(R.id.tv_screen_title);
        editPins.add(findViewById(R.id.edit_pin_1));
        editPins.add(findViewById(R.id.edit_pin_2));
        editPins.add(findViewById(R.id.edit_pin_3));
        editPins.add(findViewById(R.id.edit_pin_4));
        btnResendPin = findViewById(R.id.tv_resend_otp);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnResendPin.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        imgBack.setOnClickListener(this);
        tvScreenTitle.setText(getString(R.string.confirm_otp));
    }

    private void setEvents() {
        // Each pin field gets its own watcher: entering a character moves focus forward, and
        // clearing the field moves it back.
        for (int i = 0; i < editPins.size(); i++) {
            final EditText editPin = editPins.get(i);
            editPin.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Log.d("PIN", "onTextChanged " + editPins.indexOf(editPin));
                }

                @Override
                public void afterTextChanged(Editable s) {
                    Log.d("PIN", "afterTextChanged" + editPins.indexOf(editPin));
                    // Example: typing in the second field (index 1) focuses index 2; typing in the
                    // last field, or clearing the first, leaves focus where it is.
                    if (editPin.getText().length() > 0) {
                        nextFocus(editPin, editPins.indexOf(editPin));
                    } else {
                        previousFocus(editPin, editPins.indexOf(editPin));
                    }
                }

                private void previousFocus(EditText currentFocusEditText, int position) {
                    if (position > 0) {
                        EditText editNext = editPins.get(position - 1);
                        editNext.requestFocus();
                        // Puts the caret after any existing character in the field that gains
                        // focus.
                        editNext.setSelection(editNext.getText().length());
                    }
                }

                private void nextFocus(EditText currentFocusEditText, int position) {
                    if (position < editPins.size() - 1) {
                        EditText editNext = editPins.get(position + 1);
                        editNext.requestFocus();
                        editNext.setSelection(editNext.getText().length());
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnResendPin) {
            // BLOCK_UI_LOAD shows the progress dialog while the SMS request runs.
            requestSendOtp(LoadingMode.BLOCK_UI_LOAD);
            remainTime = 60;
            remainTime = (60 * 2) * count;
        } else if (v == btnConfirm) {
            // Every path after this point hides the dialog again, including the empty-field
            // return.
            MOVIMemberApp.getInstance().showProgressDialog();
            if (!isValidateFields()) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                return;
            }
            // Joins the four fields in order from the first to the last pin.
            StringBuilder code = new StringBuilder();
            for (EditText editPin : editPins) {
                code.append(editPin.getText().toString());
            }
            if (code.toString().equals(verificationCode)) {
                // With both set to zero, onStop takes its last branch and removes the stored end
                // time for this phone.
                remainTime = 0;
                count = 0;
                MOVIMemberApp.getInstance().hideProgressDialog();
                Intent intent = new Intent();
                intent.putExtra("User", user);
                intent.putExtra("Phone", phone);
                setResult(RESULT_OK, intent);
                // The result is set first and finish runs 200 ms later on a new handler.
                new Handler().postDelayed(() -> finish(), 200);
            } else {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.verification_code_not_correct));
                // Clearing the fields fires the watchers, which move focus backward, so focus is
                // then set on the first field explicitly.
                for (EditText editPin : editPins) {
                    editPin.setText("");
                }
                editPins.get(0).requestFocus();
            }
        } else if (v == imgBack) {
            onBackPressed();
        }
    }

    private boolean isValidateFields() {
        for (EditText editPin : editPins) {
            if (editPin.getText().length() == 0) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.verification_code_empty));
                return false;
            }
        }
        return true;
    }

    /**
     * Each tick lowers remainTime and reposts itself after 1000 ms while the value is zero or
     * more; at -1 it stops and enables resend if count is 3 or less, otherwise it leaves resend
     * disabled with a warning. Example: starting at 60, the label counts 59s down to 0s, and the
     * next tick offers resend.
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
                btnResendPin.setText(getString(R.string.format_resend, remainTime + "s"));
                btnResendPin.setEnabled(false);
                handler.postDelayed(counter, 1000);
            }
        }
    };

    /**
     * Raises count, shows the current seconds left, disables resend and schedules the first tick
     * one second later.
     */
    private void resetCounter() {
        ++count;
        btnResendPin.setText(getString(R.string.format_resend, remainTime + "s"));
        handler.postDelayed(counter, 1000);
        btnResendPin.setEnabled(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Example: with 30 seconds left at time T, the stored end time is T + 30,000 ms.
        if (remainTime > 0) {
            long remainTimeSave = System.currentTimeMillis() + (remainTime * 1000L);
            PreferenceService.getInstance(this).setOtpLimitTime(phone, String.valueOf(remainTimeSave));
        } else {
            // After the countdown has ended but codes were sent, the stored cooldown is count
            // minutes from now, for example 2 minutes when count is 2.
            if (count != 0) {
                long remainTimeSave = System.currentTimeMillis() + ((count++) * 60L * 1000L);
                PreferenceService.getInstance(this).setOtpLimitTime(phone, String.valueOf(remainTimeSave));
            } else {
                PreferenceService.getInstance(this).removeOtpLimitTimeOfPhone(phone);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Recomputes remainTime from the stored end time on every start; it does not post a tick
        // itself.
        String time = PreferenceService.getInstance(this).getOtpLimitTimeOfPhone(phone);
        long currentTime = System.currentTimeMillis();
        if (TextUtils.isEmpty(time)) {
            remainTime = 60;
        } else {
            if (Long.parseLong(time) - currentTime < 0) {
                PreferenceService.getInstance(this).removeOtpLimitTimeOfPhone(phone);
                remainTime = 60;
            } else {
                // Whole seconds left until the stored end time.
                remainTime = (int) (Long.parseLong(time) - currentTime) / 1000;
            }
        }
    }
}
