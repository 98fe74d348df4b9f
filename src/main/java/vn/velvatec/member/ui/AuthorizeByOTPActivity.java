/*
 * Shows a six-box one-time-code entry screen for a masked phone number, checks the typed code with
 * the mobile gateway, and routes the user on success. The screen's inputs (social id, phone, type,
 * transaction id, set-password type, resend flag, code) come from intent extras on a fresh start
 * or from the saved bundle after recreation. A digit listener moves focus between boxes and starts
 * validation after the last box. A shared handler runs a one-second countdown that keeps the
 * resend button disabled, and requestOtp restarts it. After validation, type "RESET_PASS" goes
 * through an optional permission and face-recognition step to the set-password screen, chained
 * through onActivityResult, while "ORDER" and "PRE_ORDER" return RESULT_OK at once.
 */
package vn.velvatec.member.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.OTPDigitAdapter;
import vn.velvatec.member.models.mobilegateway.response.ResetPassValidateResponse;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.StringUtils;
import vn.velvatec.member.views.ButtonView;

public class AuthorizeByOTPActivity extends BaseActivity
    implements View.OnClickListener {

  /**
   * Sizes the seeded otpDigits list and bounds every loop over the digit view holders; the box at
   * position NUMBER_OF_DIGIT - 1 is the one that triggers validation.
   */
  public final static int NUMBER_OF_DIGIT = 6;
  /**
   * Seconds the resend button stays disabled; setupTime resets remainTime to this value.
   */
  public final static int RESET_TIME_COUNT_DOWN = 60;

  /**
   * Permissions checked before face recognition on devices below API 33.
   */
  final String[] PERMISSIONS = new String[] {
    Manifest.permission.CAMERA,
    Manifest.permission.READ_EXTERNAL_STORAGE,
    Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  /**
   * Permission set used on API 33 (TIRAMISU) and newer, where READ_MEDIA_IMAGES takes the place of
   * the storage permissions.
   */
  final String[] PERMISSIONS_11 = new String[] {
    Manifest.permission.CAMERA,
    Manifest.permission.READ_MEDIA_IMAGES
  };

  private String socialId;
  private String phoneNumber;
  private String type;
  private String transactionId;
  private ResetPasswordActivity.Type setPasswordType;
  private ImageView ivBack;
  private TextView tvHeaderTitle;
  private View layoutContainer;
  private TextView tvOTPSendToPhoneNumber;
  private View layoutAuthorizeOtpTC;
  private TextView tvByAcceptAuthorizeOTPTC;
  private RecyclerView rvOTPDigit;
  private TextView tvOTPError;
  private View layoutBottomControl;
  private ButtonView bvResendOTP;
  private TextView tvOTPDescription;
  private String otp;
  private boolean isResend;
  private OTPDigitAdapter.OTPDigitListener listener;
  private OTPDigitAdapter otpDigitAdapter;
  private List<String> otpDigits = new ArrayList<>();
  private boolean isAutoFill;
  private EditText firstEtCharacter;
  /**
   * The only handler the countdown is posted on; onDestroy removes counter from it.
   */
  private Handler handler = new Handler();
  private int remainTime;
  /**
   * Set by setOTPError and setOTPSuccess; while true, the next focusPrevious call resets the box
   * colours and hides the message.
   */
  private boolean isOTPError = false;
  private ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;
  private ActivityResultLauncher<String[]> multiplePermissionLauncher;

  /**
   * Each tick decrements first, so after setupTime the first tick shows 00:59; the tick that
   * reaches 0 shows 00:00, and the next one (remainTime -1) enables resend and stops reposting.
   * The removeCallbacks call also drops any other queued copy of this runnable.
   */
  private final Runnable counter = new Runnable() {
    @Override
    public void run() {
      remainTime--;
      if (remainTime < 0) {
        bvResendOTP.setEnable(true);
        handler.removeCallbacks(this);
      } else {
        tvOTPDescription.setText(
            Html.fromHtml(getString(R.string.resend_otp_description,
                getFormatTime()), Html.FROM_HTML_MODE_LEGACY));
        bvResendOTP.setEnable(false);
        handler.postDelayed(this, 1000);
      }
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_authorize_by_otp_activity);

    // Both branches read the same keys that onSaveInstanceState writes, so a recreated screen
    // keeps its transaction and type.
    if (savedInstanceState == null) {
      socialId = getIntent().getStringExtra("SocialId");
      phoneNumber = getIntent().getStringExtra("Phone");
      type = getIntent().getStringExtra("Type");
      setPasswordType = (ResetPasswordActivity.Type) getIntent().getSerializableExtra("SetPasswordType");
      transactionId = getIntent().getStringExtra("TransactionId");
      isResend = getIntent().getBooleanExtra("IsResend", false);
      otp = getIntent().getStringExtra("OTP");
    } else {
      socialId = savedInstanceState.getString("SocialId");
      phoneNumber = savedInstanceState.getString("Phone");
      type = savedInstanceState.getString("Type");
      setPasswordType = (ResetPasswordActivity.Type) savedInstanceState.getSerializable("SetPasswordType");
      transactionId = savedInstanceState.getString("TransactionId");
      isResend = savedInstanceState.getBoolean("IsResend");
      otp = savedInstanceState.getString("OTP");
    }

    findViews();
    setupData();
  }

  @Override
  protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    socialId = savedInstanceState.getString("SocialId");
    phoneNumber = savedInstanceState.getString("Phone");
    type = savedInstanceState.getString("Type");
    setPasswordType = (ResetPasswordActivity.Type) savedInstanceState.getSerializable("SetPasswordType");
    transactionId = savedInstanceState.getString("TransactionId");
    isResend = savedInstanceState.getBoolean("IsResend");
    otp = savedInstanceState.getString("OTP");
  }

  @Override
  protected void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("SocialId", socialId);
    outState.putString("Phone", phoneNumber);
    outState.putString("Type", type);
    outState.putSerializable("SetPasswordType", setPasswordType);
    outState.putString("TransactionId", transactionId);
    outState.putBoolean("IsResend", isResend);
    outState.putString("OTP", otp);
  }

  private void findViews() {
    ivBack = findViewById(R.id.iv_back);
    tvHeaderTitle = findViewById(R.id.tv_header_title);
    layoutContainer = findViewById(R.id.layout_container);
    tvOTPSendToPhoneNumber = findViewById(R.id.tv_otp_send_to_phone_number);
    layoutAuthorizeOtpTC = findViewById(R.id.layout_authorize_otp_t_c);
    tvByAcceptAuthorizeOTPTC = findViewById(R.id.tv_by_accept_authorize_otp_t_c);
    rvOTPDigit = findViewById(R.id.rv_otp_digit);
    tvOTPError = findViewById(R.id.tv_otp_error);
    layoutBottomControl = findViewById(R.id.layout_bottom_control);
    bvResendOTP = findViewById(R.id.bv_resend_otp);
    tvOTPDescription = findViewById(R.id.tv_resend_otp_description);

    // The back icon is the only view wired to this activity's OnClickListener here; the resend
    // button is wired in setupData.
    ivBack.setOnClickListener(this);
  }

  private void setupData() {
    ivBack.setVisibility(View.GONE);
    tvHeaderTitle.setText(R.string.authorize_otp);
    tvOTPSendToPhoneNumber.setVisibility(View.VISIBLE);
    // The masked number comes back as markup, so it is parsed as HTML before display.
    final String phone = StringUtils.getMarkedCenterPhoneNumber(this, phoneNumber);
    tvOTPSendToPhoneNumber.setText(HtmlCompat.fromHtml(phone, HtmlCompat.FROM_HTML_MODE_LEGACY));

    // A null type leaves the terms text as the layout defines it; VIEW_DOCUMENT and SET_PASSWORD
    // share one text, PLACE_ORDER hides the terms block, and any other value gets the
    // reset-password text.
    if (setPasswordType != null) {
      switch (setPasswordType) {
        case VIEW_DOCUMENT:
        case SET_PASSWORD:
          tvByAcceptAuthorizeOTPTC.setText(getString(R.string.by_accept_authorize_otp_t_c));
          break;

        case PLACE_ORDER:
          layoutAuthorizeOtpTC.setVisibility(View.GONE);
          break;

        default:
          tvByAcceptAuthorizeOTPTC.setText(getString(R.string.by_accept_authorize_otp_t_c_for_reset_password));
          break;
      }
    }

    if (otp != null && !otp.isEmpty()) {
    }

    isAutoFill = false;
    // Seeds six "0" entries only when the list is empty, so the adapter always starts with
    // NUMBER_OF_DIGIT items and validateOTP can join them in position order.
    if (otpDigits.isEmpty()) {
      for (int i = 0; i < NUMBER_OF_DIGIT; i++) {
        otpDigits.add("0");
      }
    }

    listener = new OTPDigitAdapter.OTPDigitListener() {
      @Override
      public void focusNext(int position) {
        Log.d("devtester", "Trigger focusNext position - " + position);
        // Positions 0 to 4 move focus to the next box with the cursor at its end; position 5
        // schedules validateOTP 500 ms later. A holder that is not laid out comes back null and
        // focus is left where it is.
        if (position < NUMBER_OF_DIGIT - 1) {
          OTPDigitAdapter.ViewHolder holder = (OTPDigitAdapter.ViewHolder) rvOTPDigit.findViewHolderForAdapterPosition(position + 1);
          if (holder != null) {
            holder.editDigit.requestFocus();
            holder.editDigit.setSelection(holder.editDigit.getText().length());
          }
        } else {
          new Handler().postDelayed(() -> {
             validateOTP();
          }, 500);
        }
      }

      @Override
      public void focusPrevious(int position) {
        Log.d("devtester", "Trigger focusPrevious position - " + position);

        // Going back after a coloured result clears it, so the user can retype without the old
        // error or success styling.
        if (isOTPError) {
          clearOTPStatus();
        }
        if (position > 0) {
          OTPDigitAdapter.ViewHolder holder = (OTPDigitAdapter.ViewHolder) rvOTPDigit.findViewHolderForAdapterPosition(position - 1);
          if (holder != null) {
            holder.editDigit.requestFocus();
            holder.editDigit.setSelection(holder.editDigit.getText().length());
          }
        }
      }
    };

    // isAutoFill is false at this point, so the adapter is built in manual-entry mode.
    otpDigitAdapter = new OTPDigitAdapter(this, otpDigits, isAutoFill, listener);
    rvOTPDigit.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    rvOTPDigit.setAdapter(otpDigitAdapter);

    // Starts the countdown as soon as the screen opens, so resend is disabled for the first
    // minute.
    setupTime();

    // ButtonView takes a no-argument click callback, so it forwards the button into onClick, where
    // the shared dispatch calls requestOtp.
    bvResendOTP.setOnClickListener(() -> {
      onClick(bvResendOTP);
    });

    if (isAutoFill) {
      new Handler().postDelayed(() -> {
        // Shows the OTP for testing
        Toast.makeText(this, "OTP: " + otp, Toast.LENGTH_LONG).show();
      }, 1000);
    }

    // The launcher is registered during onCreate, before the activity starts, as the result API
    // requires. Any denied permission shows an error message; only a full grant opens face
    // recognition.
    multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions();
    multiplePermissionLauncher = registerForActivityResult(multiplePermissionsContract, isGranted -> {
      if (isGranted.containsValue(false)) {
        AppUtils.showMessage(getString(R.string.notifications), getString(R.string.error));
      } else {
        directToFaceRecognition();
      }
    });

    // The 100 ms delay gives the RecyclerView time to bind the first box; if it is still null, no
    // keyboard listener is attached. The layout listener hides the bottom controls while the
    // keyboard is shown.
    new Handler().postDelayed(() -> {
      OTPDigitAdapter.ViewHolder holder = (OTPDigitAdapter.ViewHolder) rvOTPDigit.findViewHolderForAdapterPosition(0);
      if (holder != null) {
        firstEtCharacter = holder.editDigit;

        holder.editDigit.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
          boolean keyboardShown = AppUtils.keyboardShown(holder.editDigit.getRootView());
          if (keyboardShown) {
            layoutBottomControl.setVisibility(View.GONE);
          } else {
            layoutBottomControl.setVisibility(View.VISIBLE);
          }
        });
      }
    }, 100);
  }

  private void setupTime() {
    // With 60 seconds, getFormatTime gives "01:00", which is shown at once; the first decrement
    // comes one second later.
    remainTime = RESET_TIME_COUNT_DOWN;
    tvOTPDescription.setText(HtmlCompat.fromHtml(getString(R.string.resend_otp_description, getFormatTime()), HtmlCompat.FROM_HTML_MODE_LEGACY));
    tvOTPDescription.setVisibility(View.VISIBLE);
    handler.postDelayed(counter, 1000);
    bvResendOTP.setEnable(false);
  }

  private void validateOTP() {
    // Joins the digits in adapter order, for example ["1","2","3","4","5","6"] becomes "123456".
    List<String> data = otpDigitAdapter.getData();
    StringBuilder code = new StringBuilder();
    for (String digit : data) {
      code.append(digit);
    }

    final String otp = code.toString();

    // The loading dialog is hidden in both callbacks, so it never outlives the request.
    MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
    MobileGatewayService.getInstance().confirmOTP(type, phoneNumber, transactionId, otp, new Callback<ResetPassValidateResponse>() {
      @Override
      public void onSuccess(ResetPassValidateResponse result) {
        MOVIMemberApp.getInstance().hideLoadingDialog();
        // A transaction id passed in is kept; otherwise the server's id is stored so the
        // face-recognition and set-password screens receive it.
        if (transactionId == null) {
          transactionId = result.getTransactionId();
        }

        // Colours the boxes as accepted and shows the response's text in the message view.
        setOTPSuccess(result.getOpt());

        // The one-second delay leaves the success state visible before navigating; a type other
        // than the three listed stays on this screen.
        new Handler().postDelayed(() -> {
          switch (type) {
            case "RESET_PASS":
              // The server's face-recognition flag decides whether permissions and the camera step
              // come before setting the password.
              if (result.isFaceRecognition())
                AuthorizeByOTPActivity.this.askPermissions(multiplePermissionLauncher);
              else
                directToSetPassword();
              break;
            case "ORDER":
            case "PRE_ORDER":
              setResult(RESULT_OK);
              finish();
              break;
          }
        }, 1000);
      }

      @Override
      public void onFailed(Throwable e) {
        MOVIMemberApp.getInstance().hideLoadingDialog();
        // A failure that carries a cause is shown inline on the digit boxes; one without a cause
        // goes to the general error message.
        if (e.getCause() != null) {
          setOTPError(e.getMessage());
        } else {
          AppUtils.showErrorMessage(e.getMessage());
        }
      }
    });
  }

  private void requestOtp() {
    MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
    // isResend is sent as stored and set true after the first success, so every later request goes
    // out flagged as a resend.
    MobileGatewayService.getInstance().requestOTP(phoneNumber, type, transactionId, isResend, new Callback<ResetPassValidateResponse>() {
      @Override
      public void onSuccess(ResetPassValidateResponse result) {
        MOVIMemberApp.getInstance().hideLoadingDialog();
        isResend = true;

        otp = result.getOpt();
        if (isAutoFill) {
          new Handler().postDelayed(() -> {
            // Shows the OTP for testing
            Toast.makeText(AuthorizeByOTPActivity.this, "OTP: " + otp, Toast.LENGTH_LONG).show();
          }, 1000);
        }
        // Restarts the 60-second countdown, which disables resend again.
        setupTime();
      }

      @Override
      public void onFailed(Throwable e) {
        MOVIMemberApp.getInstance().hideLoadingDialog();
        AppUtils.showErrorMessage(e.getMessage());
      }
    });
  }

  private void setOTPError(String error) {
    // Only holders that are currently bound are recoloured; the message view shows the given text.
    isOTPError = true;
    for (int i = 0; i < NUMBER_OF_DIGIT; i++) {
      OTPDigitAdapter.ViewHolder holder = (OTPDigitAdapter.ViewHolder) rvOTPDigit.findViewHolderForAdapterPosition(i);
      if (holder != null) {
        holder.layoutOTPDigit.setBackground(getResources().getDrawable(R.drawable.bg_input_line_light_grey_error));
        holder.editDigit.setTextColor(getResources().getColor(R.color.red_400));
      }
    }
    tvOTPError.setVisibility(View.VISIBLE);
    tvOTPError.setText(error);
  }

  private void setOTPSuccess(String error) {
    // Uses the same flag as the error state, so a backspace after success also resets the styling
    // through clearOTPStatus.
    isOTPError = true;
    for (int i = 0; i < NUMBER_OF_DIGIT; i++) {
      OTPDigitAdapter.ViewHolder holder = (OTPDigitAdapter.ViewHolder) rvOTPDigit.findViewHolderForAdapterPosition(i);
      if (holder != null) {
        holder.layoutOTPDigit.setBackground(getResources().getDrawable(R.drawable.bg_input_line_light_grey_success));
        holder.editDigit.setTextColor(getResources().getColor(R.color.gray));
      }
    }
    tvOTPError.setVisibility(View.VISIBLE);
    tvOTPError.setText(error);
  }

  private void clearOTPStatus() {
    // Returns the flag, the bound boxes and the message view to the neutral state.
    isOTPError = false;
    for (int i = 0; i < NUMBER_OF_DIGIT; i++) {
      OTPDigitAdapter.ViewHolder holder = (OTPDigitAdapter.ViewHolder) rvOTPDigit.findViewHolderForAdapterPosition(i);
      if (holder != null) {
        holder.layoutOTPDigit.setBackground(getResources().getDrawable(R.drawable.bg_input_line_light_grey));
        holder.editDigit.setTextColor(getResources().getColor(R.color.gray));
      }
    }
    tvOTPError.setVisibility(View.GONE);
    tvOTPError.setText("");
  }

  private String getFormatTime() {
    // Splits seconds into mm:ss and zero-pads single digits, for example 75 gives 1 minute and 15
    // seconds, "01:15", and 5 gives "00:05".
    int minutes = remainTime / 60;
    int seconds = remainTime - (minutes * 60);
    return ((minutes > 9) ? String.valueOf(minutes) : "0" + minutes) + ":" + ((seconds > 9) ? String.valueOf(seconds) : "0" + seconds);
  }

  private void directToFaceRecognition() {
    Bundle data = new Bundle();
    data.putString("TransactionId", transactionId);
    // Request code 79 is matched in onActivityResult, which moves on to the set-password screen.
    data.putSerializable("PhotoCount", 1);
    MOVIMemberApp.getInstance().startActivityForResult(FaceRecognitionCameraActivity.class, data, 79);
  }

  private void directToSetPassword() {
    Bundle data = new Bundle();
    data.putString("SocialId", socialId);
    data.putString("TransactionId", transactionId);
    data.putSerializable("Type", setPasswordType);
    // Request code 77 is matched in onActivityResult, which hands the returned data back as this
    // screen's result.
    MOVIMemberApp.getInstance().startActivityForResult(ResetPasswordActivity.class, data, 77);
  }

  public void askPermissions(ActivityResultLauncher<String[]> multiplePermissionLauncher) {

    // Picks the permission set by API level; when all are already granted it skips the prompt and
    // opens face recognition directly.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      if (!hasPermissions(PERMISSIONS_11)) {
        multiplePermissionLauncher.launch(PERMISSIONS_11);
      } else {
        directToFaceRecognition();
      }
    } else if (!hasPermissions(PERMISSIONS)) {
      multiplePermissionLauncher.launch(PERMISSIONS);
    } else {
      directToFaceRecognition();
    }
  }

  /**
   * Returns true only if every listed permission is granted, so one missing grant is enough to
   * prompt; a null array returns false.
   */
  private boolean hasPermissions(String[] permissions) {
    if (permissions != null) {
      for (String permission : permissions) {
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
          return false;
        }
      }
      return true;
    }

    return false;
  }

  @Override
  public void onClick(View v) {
    if (v == ivBack) {
      finish();
    } else if (v == bvResendOTP) {
      requestOtp();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only RESULT_OK results move the flow on; anything else leaves the user on this screen.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case 79:
          new Handler().postDelayed(() -> {
            directToSetPassword();
          }, 100);
          break;

        case 77:
          new Handler().postDelayed(() -> {
            setResult(RESULT_OK, data);
            finish();
          }, 100);
          break;
      }
    }
  }

  @Override
  public void onPointerCaptureChanged(boolean hasCapture) {
    super.onPointerCaptureChanged(hasCapture);
  }

  @Override
  public void onDestroy() {
    // Removes pending countdown ticks so the runnable stops updating views after destroy.
    handler.removeCallbacks(counter);
    super.onDestroy();
  }

  @Override
  public String getScreenName() {
    return "AuthorizeByOTPScreen";
  }

  public enum Type {
    FORGET_PASSWORD,
    REWORK,
    PLACE_ORDER
  }
}
