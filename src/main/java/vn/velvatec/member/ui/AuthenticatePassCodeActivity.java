/*
 * Confirms an order with two inputs: a pass code verified remotely through MagentoService and an
 * SMS OTP compared locally with the code received in the intent. The OTP is sent on first show
 * with the order number attached, and RESULT_OK carries the phone and pass code once both checks
 * pass. Resend throttling keeps a per-phone absolute deadline in PreferenceService, read in
 * onCreate and onStart and written in onStop, while the counter Runnable on the main Handler
 * updates the resend button each second and count limits resends.
 */
package vn.velvatec.member.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.SMSParams;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;

public class AuthenticatePassCodeActivity extends BaseActivity {

  /**
   * The pass code field is checked by the server; the OTP field is compared with verificationCode.
   */
  private EditText editPinCode, editOtpCode;
  private String verificationCode;
  private String phone;
  /**
   * Optional order number, added to the SMS as ORDER_NUM when present.
   */
  private String orderNumber;
  private TextView btnResendPin;
  private CircularProgressButton btnConfirm;
  private Handler handler = new Handler();
  private int remainTime;
  private int count = 0;

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("VerificationCode", verificationCode);
    outState.putString("Phone", phone);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_authenticate_passcode);
    setTitle(R.string.verification);
    // Home/up is turned off and onBackPressed is empty, so neither the toolbar nor the back key
    // closes this screen.
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(false);
      getSupportActionBar().setHomeButtonEnabled(false);
    }
    if (savedInstanceState == null) {
      verificationCode = getIntent().getStringExtra("VerificationCode");
      phone = getIntent().getStringExtra("Phone");
      orderNumber = getIntent().getStringExtra("OrderId");
    } else {
      verificationCode = savedInstanceState.getString("VerificationCode");
      phone = savedInstanceState.getString("Phone");
      // Only code and phone are saved in the bundle, so the order number is read from the
      // launching intent in both branches.
      orderNumber = getIntent().getStringExtra("OrderId");
    }
    String limitTime =
        PreferenceService.getInstance(AuthenticatePassCodeActivity.this).getOtpLimitTimeOfPhone(phone);
    long timeNow = System.currentTimeMillis();
    findViews();
    // No or expired deadline sends a new OTP with a 60-second countdown; a future one resumes in
    // whole seconds, e.g. 20,900 ms ahead gives 20.
    if (TextUtils.isEmpty(limitTime)) {
      remainTime = 60;
      requestSendOtp(LoadingMode.FIRST_LOAD);
    } else {
      if (Long.parseLong(limitTime) - timeNow < 0) {
        remainTime = 60;
        requestSendOtp(LoadingMode.FIRST_LOAD);
        PreferenceService.getInstance(AuthenticatePassCodeActivity.this)
            .removeOtpLimitTimeOfPhone(phone);
      } else {
        remainTime =
            (int) (Long.parseLong(limitTime) - timeNow) / 1000;
        resetCounter();
      }
    }
  }

  @Override public void onDestroy() {
    // Removes any pending tick so the counter stops updating views after destruction.
    handler.removeCallbacks(counter);
    super.onDestroy();
  }

  private void findViews() {
    editPinCode = findViewById(R.id.edit_pin_code);
    editOtpCode = findViewById(R.id.edit_otp_code);
    btnResendPin = findViewById(R.id.btn_resend_pin);
    btnConfirm = findViewById(R.id.btn_confirm);
    // Both buttons route to this activity's onClick override.
    btnConfirm.setOnClickListener(this);
    btnResendPin.setOnClickListener(this);
  }

  @Override public String getScreenName() {
    return "AuthenticatePassCodeScreen";
  }

  private final Runnable counter = new Runnable() {
    @Override public void run() {
      remainTime -= 1;
      // Past zero, resend re-enables only while count is at most 3; after that the warning shows
      // and the button stays disabled.
      if (remainTime < 0) {
        if (count <= 3) {
          btnResendPin.setText(R.string.resend);
          btnResendPin.setEnabled(true);
        } else {
          btnResendPin.setText(R.string.warning_send_sms);
          btnResendPin.setEnabled(false);
        }
      } else {
        // The format argument here is the bare integer of seconds; the next tick is posted one
        // second later.
        btnResendPin.setText(getString(R.string.format_resend, remainTime));
        handler.postDelayed(counter, 1000);
        btnResendPin.setEnabled(false);
      }
    }
  };

  private void resetCounter() {
    count += 1;
    btnResendPin.setText(getString(R.string.format_resend, remainTime));
    handler.postDelayed(counter, 1000);
    btnResendPin.setEnabled(false);
  }

  private void requestSendOtp(LoadingMode loadingMode) {
    // FIRST_LOAD sends without a dialog; other modes show the progress dialog that both callbacks
    // hide.
    if (loadingMode != LoadingMode.FIRST_LOAD) {
      MOVIMemberApp.getInstance().showProgressDialog();
    }
    List<SMSParams> otpParams = new ArrayList<>();
    otpParams.add(new SMSParams("OTP", verificationCode, ""));
    if (orderNumber != null) {
      otpParams.add(new SMSParams("ORDER_NUM", orderNumber, ""));
    }
    // The sender id comes from the app's current user rather than an extra; with no current user
    // it is empty.
    UserModel userModel = MOVIMemberApp.getInstance().getCurrentUser();
    String userId = "";
    if (userModel != null) {
      userId = String.valueOf(userModel.getId());
    }
    // Always uses the order OTP template; either outcome starts a countdown through resetCounter,
    // so failed sends also raise count.
    B2BService.getInstance().sendSMS(AuthenticatePassCodeActivity.this, userId,
        Utils.formatPhoneNumber(phone), "SMS_ORDER_OTP_1", otpParams,
        new Callback<B2BResponse>() {
          @Override public void onSuccess(B2BResponse result) {
            MOVIMemberApp.getInstance().hideProgressDialog();
            resetCounter();
          }

          @Override public void onFailed(Throwable e) {
            resetCounter();
            MOVIMemberApp.getInstance().hideProgressDialog();
            MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
          }
        });
  }

  private void actionVerifyPassCode(final String passCode) {
    // The server checks the pass code first; the OTP comparison runs only in the success callback,
    // so a rejected pass code never reaches it.
    MagentoService.getInstance().verifyPinCode(passCode, new Callback<Void>() {
      @Override public void onSuccess(Void result) {
        if (editOtpCode.getText().toString().equals(verificationCode)) {
          remainTime = 0;
          count = 0;
          Intent intent = new Intent();
          intent.putExtra("Phone", phone);
          intent.putExtra("PinCode", passCode);
          setResult(Activity.RESULT_OK, intent);
          finish();
        } else {
          // On OTP mismatch only the OTP field is cleared, and the pass code stays typed.
          MOVIMemberApp.getInstance()
              .showSnackBarMessage(getString(R.string.verification_code_not_correct));
          editOtpCode.setText("");
          editOtpCode.requestFocus();
          btnConfirm.idle();
        }
      }

      @Override public void onFailed(Throwable e) {
        // A server rejection leaves both fields as typed, resets the button and shows the error
        // message.
        btnConfirm.idle();
        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
      }
    });
  }

  @Override public void onClick(View v) {
    if (v == btnResendPin) {
      requestSendOtp(LoadingMode.BLOCK_UI_LOAD);
      remainTime = 60;
      // The next countdown is 120 seconds per started countdown, e.g. count 2 gives 240.
      remainTime = remainTime * 2 * count;
    } else if (v == btnConfirm) {
      if (!isValidateFields()) return;
      btnConfirm.startIndeterminateProgress(new CircularProgressButton.IOnStateChangeAnimationEndListener() {
        @Override public void onStateChangeAnimationEnd(CircularProgressButton.State state) {
          // Only the pass code is passed on; the OTP is read from its field inside the verify
          // callback.
          String code = editPinCode.getText().toString();
          actionVerifyPassCode(code);
        }
      });
    }
  }

  @Override public void onBackPressed() {
  }

  private boolean isValidateFields() {
    // The pass code is checked before the OTP, and only the first empty field gets an error.
    if (TextUtils.isEmpty(editPinCode.getText())) {
      editPinCode.setError(getString(R.string.error_empty_pin_code));
      return false;
    }
    if (TextUtils.isEmpty(editOtpCode.getText())) {
      editOtpCode.setError(getString(R.string.error_empty_otp_code));
      return false;
    }

    return true;
  }

  // Persist the resend cooldown for this phone so it survives leaving the screen
  @Override public void onStop() {
    super.onStop();
    // With time left, the absolute deadline is saved, e.g. 15 seconds left at time T stores T +
    // 15000.
    if (remainTime > 0) {
      long limitTime = System.currentTimeMillis() + remainTime * 1000L;
      PreferenceService.getInstance(AuthenticatePassCodeActivity.this)
          .setOtpLimitTime(phone, String.valueOf(limitTime));
    } else {
      // Countdown over after sends: store count minutes from now, e.g. count 3 gives now + 180000
      // ms; with no sends the entry is removed.
      if (count != 0) {
        long limitTime = System.currentTimeMillis() + (count++) * 60L * 1000L;
        PreferenceService.getInstance(AuthenticatePassCodeActivity.this)
            .setOtpLimitTime(phone, String.valueOf(limitTime));
      } else {
        PreferenceService.getInstance(AuthenticatePassCodeActivity.this)
            .removeOtpLimitTimeOfPhone(phone);
      }
    }
  }

  @Override protected void onStart() {
    super.onStart();
    // Runs after onCreate and on every return to the foreground, recomputing remainTime from the
    // stored deadline so a pending tick continues from it.
    String limitTime =
        PreferenceService.getInstance(AuthenticatePassCodeActivity.this).getOtpLimitTimeOfPhone(phone);
    long timeNow = System.currentTimeMillis();
    if (TextUtils.isEmpty(limitTime)) {
      remainTime = 60;
    } else {
      // An expired deadline is deleted and the countdown length reset to 60 seconds.
      if (Long.parseLong(limitTime) - timeNow < 0) {
        PreferenceService.getInstance(AuthenticatePassCodeActivity.this)
            .removeOtpLimitTimeOfPhone(phone);
        remainTime = 60;
      } else {
        remainTime =
            (int) (Long.parseLong(limitTime) - timeNow) / 1000;
      }
    }
  }
}
