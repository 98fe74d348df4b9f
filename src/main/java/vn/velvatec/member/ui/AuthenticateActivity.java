/*
 * Runs phone verification with a four-box code received in the intent. It sends that code by SMS,
 * lets the user type it, and returns RESULT_OK with the user and phone once the typed boxes match.
 * A per-phone resend deadline is kept in PreferenceService as an absolute epoch-millisecond
 * string: onCreate and onStart read it to choose between sending a fresh SMS and resuming a
 * countdown, and onStop writes it back. The counter Runnable, posted on the main Handler once per
 * second, drives the resend button, while count tracks how many countdowns have started and caps
 * resends.
 */
package vn.velvatec.member.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.LoadingMode;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.SMSParams;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.B2BService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;

public class AuthenticateActivity extends BaseActivity implements View.OnClickListener {

  /**
   * The four PIN boxes in screen order; the list index drives focus movement and the order in
   * which the characters are joined for comparison.
   */
  private List<EditText> editPins = new ArrayList<>();
  /**
   * The expected code: it is both the text sent by SMS and the value the joined boxes must equal.
   */
  private String verificationCode;
  private UserModel user;
  private String phone;
  private TextView btnResendPin;
  private CircularProgressButton btnConfirm;
  private Handler handler = new Handler();
  /**
   * Seconds left before resend is allowed; each counter tick lowers it by one and stops posting
   * once it drops below zero.
   */
  private int remainTime;
  /**
   * Number of countdowns started, raised by resetCounter; above 3 the resend button stays disabled
   * with a warning, and onStop uses it to size a cooldown.
   */
  private int count = 0;
  private boolean isConfirmOrder = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_authenticate);
    setTitle(R.string.verification);
    if (savedInstanceState == null) {
      // A fresh launch reads the extras; after recreation the same keys come from the bundle
      // written in onSaveInstanceState.
      verificationCode = getIntent().getStringExtra("VerificationCode");
      phone = getIntent().getStringExtra("Phone");
      user = (UserModel) getIntent().getSerializableExtra("User");
      isConfirmOrder = getIntent().getBooleanExtra("Order", false);
    } else {
      verificationCode = savedInstanceState.getString("VerificationCode");
      phone = savedInstanceState.getString("Phone");
      user = (UserModel) savedInstanceState.getSerializable("User");
      isConfirmOrder = savedInstanceState.getBoolean("Order", false);
    }
    // When a user is supplied, its telephone replaces the Phone extra, so both the deadline lookup
    // and the SMS use that number.
    if (user != null) {
      phone = user.getTelephone();
    }
    String limitTime =
        PreferenceService.getInstance(AuthenticateActivity.this).getOtpLimitTimeOfPhone(phone);
    long timeNow = System.currentTimeMillis();
    // Views must be bound before the branches below, because resetCounter and the send callbacks
    // write to the resend button.
    findViews();
    setEvents();
    // No stored deadline means no recent send for this phone, so send now with a 60-second
    // countdown that starts when the request returns.
    if (TextUtils.isEmpty(limitTime)) {
      remainTime = 60;
      requestSendOtp(LoadingMode.FIRST_LOAD);
    } else {
      // A deadline already in the past is treated like none: send a new SMS and drop the stale
      // entry.
      if (Long.parseLong(limitTime) - timeNow < 0) {
        remainTime = 60;
        requestSendOtp(LoadingMode.FIRST_LOAD);
        PreferenceService.getInstance(AuthenticateActivity.this)
            .removeOtpLimitTimeOfPhone(phone);
      } else {
        // Still inside the cooldown: convert the remaining milliseconds to whole seconds and
        // resume the countdown without sending, e.g. 45,500 ms ahead gives 45.
        remainTime =
            (int) (Long.parseLong(limitTime) - timeNow) / 1000;
        resetCounter();
      }
    }
  }

  private void requestSendOtp(LoadingMode loadingMode) {
    // FIRST_LOAD sends without a dialog; other modes show the app-wide progress dialog, which both
    // callbacks hide.
    if (loadingMode != LoadingMode.FIRST_LOAD) {
      MOVIMemberApp.getInstance().showProgressDialog();
    }
    List<SMSParams> otpParams = new ArrayList<>();
    otpParams.add(new SMSParams("OTP", verificationCode, ""));
    String smsCode = "SMS_MEMBER_OTP";
    // Order confirmation uses a different SMS template code; the OTP parameter stays the same.
    if (isConfirmOrder) {
      smsCode = "SMS_ORDER_OTP_1";
    }
    // An empty user id is sent when no user was passed in.
    String userId = "";
    if (user != null) {
      userId = String.valueOf(user.getId());
    }
    B2BService.getInstance().sendSMS(AuthenticateActivity.this, userId,
        Utils.formatPhoneNumber(phone), smsCode,
        otpParams, new Callback<B2BResponse>() {
          @Override public void onSuccess(B2BResponse result) {
            MOVIMemberApp.getInstance().hideProgressDialog();
            resetCounter();
          }

          // A failed send still starts a countdown and raises count, so failures also use up the
          // resend limit.
          @Override public void onFailed(Throwable e) {
            resetCounter();
            MOVIMemberApp.getInstance().hideProgressDialog();
            MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
          }
        });
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("VerificationCode", verificationCode);
    outState.putSerializable("User", user);
    outState.putString("Phone", phone);
    outState.putBoolean("Order", isConfirmOrder);
  }

  @Override public void onDestroy() {
    // Drops any pending tick so the Runnable does not touch the views after the activity is
    // destroyed.
    handler.removeCallbacks(counter);
    super.onDestroy();
  }

  private void findViews() {
    editPins.add(findViewById(R.id.edit_pin_1));
    editPins.add(findViewById(R.id.edit_pin_2));
    editPins.add(findViewById(R.id.edit_pin_3));
    editPins.add(findViewById(R.id.edit_pin_4));
    btnResendPin = findViewById(R.id.btn_resend_pin);
    btnConfirm = findViewById(R.id.btn_confirm);
    btnResendPin.setOnClickListener(this);
    btnConfirm.setOnClickListener(this);
  }

  private void setEvents() {
    for (int i = 0; i < editPins.size(); i++) {
      final EditText editPin = editPins.get(i);
      // Each box moves focus forward when it gains text and back when it is emptied, so typing and
      // deleting walk through the boxes; indexOf finds the box's position when the event fires.
      editPin.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          Log.d("PIN", "onTextChanged " + editPin.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
          Log.d("PIN", "afterTextChanged" + editPins.indexOf(editPin));
          if (editPin.getText().length() > 0) {
            nextFocus(editPin, editPins.indexOf(editPin));
          } else {
            previousFocus(editPin, editPins.indexOf(editPin));
          }
        }

        private void previousFocus(EditText editText, int indexInList) {
          // The first box has no predecessor, so deleting there leaves focus in place; the cursor
          // goes to the end of the box that receives focus.
          if (indexInList > 0) {
            EditText previousEditText = editPins.get(indexInList - 1);
            previousEditText.requestFocus();
            previousEditText.setSelection(previousEditText.getText().length());
          }
        }

        private void nextFocus(EditText editText, int indexInList) {
          // Likewise the last box keeps focus after its character is entered.
          if (indexInList < editPins.size() - 1) {
            EditText nextEditText = editPins.get(indexInList + 1);
            nextEditText.requestFocus();
            nextEditText.setSelection(nextEditText.getText().length());
          }
        }
      });
    }
  }

  @Override public void onClick(View v) {
    if (v == btnResendPin) {
      // The next countdown length comes from count, e.g. count 1 gives 60 * 2 * 1 = 120 seconds;
      // the send callback's resetCounter then shows it and starts ticking.
      requestSendOtp(LoadingMode.BLOCK_UI_LOAD);
      remainTime = 60;
      remainTime = remainTime * 2 * count;
    } else if (v == btnConfirm) {
      // Every box must be non-empty before the progress animation starts.
      if (!isValidateFields()) return;
      btnConfirm.startIndeterminateProgress(new CircularProgressButton.IOnStateChangeAnimationEndListener() {
        @Override public void onStateChangeAnimationEnd(CircularProgressButton.State state) {
          // Boxes are joined in list order, so the first box holds the first character of the
          // expected code.
          StringBuilder codeBuilder = new StringBuilder();
          for (EditText pin : editPins) {
            codeBuilder.append(pin.getText().toString());
          }
          if (codeBuilder.toString().equals(verificationCode)) {
            // Zeroing remainTime and count makes onStop remove the stored deadline for this phone
            // instead of saving one.
            remainTime = 0;
            count = 0;
            Intent intent = new Intent();
            intent.putExtra("User", user);
            intent.putExtra("Phone", phone);
            setResult(Activity.RESULT_OK, intent);
            finish();
          } else {
            MOVIMemberApp.getInstance()
                .showSnackBarMessage(getString(R.string.verification_code_not_correct));
            // Clearing the boxes fires their watchers, which shift focus backwards, so focus is
            // set on the first box afterwards for entry to restart there.
            for (EditText pin : editPins) {
              pin.setText("");
            }
            editPins.get(0).requestFocus();
            btnConfirm.idle();
          }
        }
      });
    }
  }

  /**
   * Stops at the first empty box and shows a single message.
   */
  private boolean isValidateFields() {
    for (EditText pin : editPins) {
      if (pin.getText().length() == 0) {
        MOVIMemberApp.getInstance()
            .showSnackBarMessage(getString(R.string.verification_code_empty));
        return false;
      }
    }
    return true;
  }

  @Override public String getScreenName() {
    return "AuthenticateScreen";
  }

  private final Runnable counter = new Runnable() {
    @Override public void run() {
      remainTime -= 1;
      // Past zero, the button re-enables only while count is at most 3; once a fourth countdown
      // has started it shows the warning and stays disabled.
      if (remainTime < 0) {
        if (count <= 3) {
          btnResendPin.setText(R.string.resend);
          btnResendPin.setEnabled(true);
        } else {
          btnResendPin.setText(R.string.warning_send_sms);
          btnResendPin.setEnabled(false);
        }
      } else {
        // While time remains, show the seconds with an "s" suffix and post the next tick one
        // second later.
        btnResendPin.setText(getString(R.string.format_resend, remainTime + "s"));
        btnResendPin.setEnabled(false);
        handler.postDelayed(counter, 1000);
      }
    }
  };

  private void resetCounter() {
    count += 1;
    // Shows the current remainTime at once so the button is updated before the first tick arrives.
    btnResendPin.setText(getString(R.string.format_resend, remainTime + "s"));
    handler.postDelayed(counter, 1000);
    btnResendPin.setEnabled(false);
  }

  // Persist the resend cooldown for this phone so it survives leaving the screen
  @Override public void onStop() {
    super.onStop();
    // With time left, the stored value is the absolute deadline, e.g. 30 seconds left at time T
    // stores T + 30000.
    if (remainTime > 0) {
      long limitTime = System.currentTimeMillis() + remainTime * 1000L;
      PreferenceService.getInstance(AuthenticateActivity.this)
          .setOtpLimitTime(phone, String.valueOf(limitTime));
    } else {
      // Countdown over but SMS were sent: store a cooldown of count minutes from now, e.g. count 2
      // gives now + 120000 ms.
      if (count != 0) {
        long limitTime = System.currentTimeMillis() + (count++) * 60L * 1000L;
        PreferenceService.getInstance(AuthenticateActivity.this)
            .setOtpLimitTime(phone, String.valueOf(limitTime));
      } else {
        // No countdown was ever started, so the phone gets no cooldown.
        PreferenceService.getInstance(AuthenticateActivity.this)
            .removeOtpLimitTimeOfPhone(phone);
      }
    }
  }

  @Override protected void onStart() {
    super.onStart();
    // Runs after onCreate and on each return to the foreground, refreshing remainTime from the
    // deadline onStop saved; any pending tick then counts down from the new value.
    String limitTime =
        PreferenceService.getInstance(AuthenticateActivity.this).getOtpLimitTimeOfPhone(phone);
    long timeNow = System.currentTimeMillis();
    if (TextUtils.isEmpty(limitTime)) {
      remainTime = 60;
    } else {
      // An expired deadline is deleted and the countdown length reset to 60 seconds.
      if (Long.parseLong(limitTime) - timeNow < 0) {
        PreferenceService.getInstance(AuthenticateActivity.this)
            .removeOtpLimitTimeOfPhone(phone);
        remainTime = 60;
      } else {
        remainTime =
            (int) (Long.parseLong(limitTime) - timeNow) / 1000;
      }
    }
  }
}
