/*
 * Runs the six-digit OTP step of an onboarding flow: on creation it requests an OTP for the given
 * phone number, starts a resend countdown, and shows the number masked along with a tappable terms
 * link. Digits are typed into cells from an OTPDigitAdapter in a horizontal RecyclerView. Its
 * listener moves focus between cells and, after the last one, submits the code merged into the
 * onboarding JSON passed in the intent. A success records register history, registers push
 * notifications and returns a success result with the transaction id. Response codes other than
 * "00" and "88", and timeout-like failures, return an error result carrying the request for a
 * retry.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.b2b.http.EKYCOnboardBody;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.models.magento.http.LegalDocument;
import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.core.models.mobilegateway.RegisterHistory;
import vn.velvatec.core.models.mobilegateway.response.MobileGatewayResponse;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.OTPDigitAdapter;
import vn.velvatec.member.models.mobilegateway.response.OnboardStepData;
import vn.velvatec.member.models.mobilegateway.response.ReworkResponse;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.http.CustomSocketTimeoutException;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;
import vn.velvatec.member.views.ButtonView;

/**
 * Reports its outcome to the caller only through setResult and finish; the caller reads the
 * "Type", "TransactionId", "ReworkResponse", "Request", "Retry" and "ErrorMessage" extras put on
 * the result intent.
 */
public class OnboardOTPActivity extends BaseActivity {
    private static final String TAG = "OTPFragment";

    /**
     * Number of digit cells, used by the placeholder list and the styling loops; focusNext
     * separately treats position 5 as the last cell, which matches six.
     */
    public static final int NUMBER_OF_DIGIT = 6;
    /**
     * Seconds before resend is enabled again; getFormatTime shows 60 as "01:00".
     */
    public static final int RESET_TIME_COUNT_DOWN = 60;
    public static final String DEFAULT_OTP = "333333";

    /**
     * Transaction code sent with every resendOnboardOTP call, both the first request and later
     * resends.
     */
    private static final String ONBOARD_OTP_RESEND = "ONBOARD_OTP_RESEND";

    private View layoutContainer;
    private TextView tvOTPSendToPhoneNumber;
    private TextView tvTC3Content;
    private RecyclerView rvOTPDigit;
    private TextView tvOTPError;
    private View layoutBottomControl;
    private TextView tvOTPDescription;
    private ButtonView bvResendOTP;

    private String otp;
    private boolean isAutoFill;
    /**
     * Starts empty and gets six "0" placeholders in setupData before the adapter is built over it.
     */
    private List<String> otpDigits = new ArrayList<>();
    private OTPDigitAdapter otpDigitAdapter;
    private OTPDigitAdapter.OTPDigitListener listener;
    private String socialId;
    private String phoneNumber;
    private CompanyLite company;
    private EKYCOnboardBody ekycOnboardBody;
    private String transactionId;
    /**
     * Drives only the counter runnable, so onDestroy can cancel pending ticks with removeCallbacks
     * on this instance.
     */
    private Handler handler = new Handler();
    /**
     * Seconds left in the resend countdown; reset by setupTime and lowered once per tick by
     * counter.
     */
    private int remainTime;
    /**
     * Set by setOTPError; focusPrevious checks it to drop the red styling as soon as the user
     * starts correcting digits.
     */
    private boolean isOTPError = false;

    private ReworkResponse reworkResponse;
    private OnboardStepData onboardStepData;
    private String otpFieldKey;
    private String onboardDataString;

    /**
     * Filled in setupData from the rework response, or empty when there is none, and sent with the
     * OTP submit.
     */
    private String submitTranCode;
    private String resendTranCode = ONBOARD_OTP_RESEND;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboard_otp);
        // A first launch reads the intent extras, and recreation reads the bundle written by
        // onSaveInstanceState under the same keys.
        if (savedInstanceState == null) {
            socialId = getIntent().getStringExtra("SocialId");
            phoneNumber = getIntent().getStringExtra("Phone");
            company = (CompanyLite) getIntent().getSerializableExtra("Company");
            reworkResponse = (ReworkResponse) getIntent().getSerializableExtra("ReworkResponse");
            onboardStepData = getIntent().getParcelableExtra("OnboardStepData");
            onboardDataString = getIntent().getStringExtra("OnboardData");
        } else {
            socialId = savedInstanceState.getString("SocialId");
            phoneNumber = savedInstanceState.getString("Phone");
            company = (CompanyLite) savedInstanceState.getSerializable("Company");
            reworkResponse = (ReworkResponse) savedInstanceState.getSerializable("ReworkResponse");
            onboardStepData = savedInstanceState.getParcelable("OnboardStepData");
            onboardDataString = savedInstanceState.getString("OnboardData");
        }
        // Must run before setupData, which writes into every view found here.
        findViews();
        setupData();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("SocialId", socialId);
        outState.putString("Phone", phoneNumber);
        outState.putSerializable("Company", company);
        outState.putSerializable("ReworkResponse", reworkResponse);
        outState.putParcelable("OnboardStepData", onboardStepData);
        outState.putString("OnboardData", onboardDataString);
    }

    @Override
    public void onDestroy() {
        // Stops the countdown so no tick touches views after the activity is gone.
        handler.removeCallbacks(counter);
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "OnboardOTPScreen";
    }

    private void findViews() {
        layoutContainer = findViewById(R.id.layout_container);
        tvOTPSendToPhoneNumber = findViewById(R.id.tv_otp_send_to_phone_number);
        tvTC3Content = findViewById(R.id.tv_t_c_3_content);
        rvOTPDigit = findViewById(R.id.rv_otp_digit);
        tvOTPError = findViewById(R.id.tv_otp_error);
        layoutBottomControl = findViewById(R.id.layout_bottom_control);
        tvOTPDescription = findViewById(R.id.tv_resend_otp_description);
        bvResendOTP = findViewById(R.id.bv_resend_otp);
    }

    private void setupData() {
        // Always null on a new instance, so the request body is built on each onCreate; company
        // and reworkResponse must be non-null at this point.
        if (ekycOnboardBody == null) {
            String deviceId_2 = MOVIMemberApp.getInstance().getDeviceId_2();
            ekycOnboardBody = new EKYCOnboardBody(socialId, phoneNumber, company.getNetSuiteCustomerId(), deviceId_2, reworkResponse.isRework(), reworkResponse.getFormReworkId(), reworkResponse.getFormReworkType());
        }
        // Mask the middle of the phone number, keeping the first and last three digits
        char[] chars = phoneNumber.toCharArray();
        // For "0123456789" this yields "012xxxx789"; the number needs at least three characters or
        // the index reads throw.
        tvOTPSendToPhoneNumber.setText(HtmlCompat.fromHtml(getString(R.string.otp_sent_to_phone, String.valueOf(chars[0]) + chars[1] + chars[2] + "xxxx" + chars[chars.length - 3] + chars[chars.length - 2] + chars[chars.length - 1]), HtmlCompat.FROM_HTML_MODE_LEGACY));

        String authorizeOTPBeforeTC = getString(R.string.authorize_otp_t_c_3);
        String termContent = getString(R.string.term_and_condition);
        // Builds "<prefix> <terms>" so the terms text can be located by offsets below.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(authorizeOTPBeforeTC).append(" ").append(termContent);
        SpannableString termString = new SpannableString(stringBuilder);
        ClickableSpan clickableSpan = new ClickableSpan() {
            // Does nothing when client params or their legal documents are missing.
            public void onClick(@NonNull View view) {
                PreferenceService preferenceService = PreferenceService.getInstance(OnboardOTPActivity.this);
                ClientParams clientParams = preferenceService.getClientParams();
                if (clientParams != null && clientParams.getLegalDocuments() != null) {
                    for (LegalDocument legalDocument : clientParams.getLegalDocuments()) {
                        // The document type is matched case-insensitively. The terms screen opens
                        // only when that document has non-empty data, once, for the first one.
                        if (legalDocument.getType().equalsIgnoreCase("terms_and_conditions")) {

                            if (!legalDocument.getData().isEmpty()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("Title", getString(R.string.terms_and_conditions));
                                bundle.putString("Type", "terms_and_conditions");
                                MOVIMemberApp.getInstance().startActivity(TermsAndConditionsMenuActivity.class, bundle);
                                break;
                            }
                        }
                    }
                }
            }

            // Keeps the default link colour but removes the underline.
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // The +1 skips the joining space: with a 10-character prefix and a 5-character term, start
        // is 11 and end is 16, covering exactly the term.
        int start = authorizeOTPBeforeTC.length() + 1;
        int end = authorizeOTPBeforeTC.length() + termContent.length() + 1;
        termString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan semiBold = new StyleSpan(Typeface.BOLD);
        termString.setSpan(semiBold, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTC3Content.setText(termString);
        // Without a LinkMovementMethod the clickable span never receives taps.
        tvTC3Content.setMovementMethod(LinkMovementMethod.getInstance());

        isAutoFill = false;

        // Guards against adding six more placeholders if setupData runs again on the same
        // instance.
        if (otpDigits.isEmpty()) {
            for (int i = 0; i < NUMBER_OF_DIGIT; i++) {
                otpDigits.add("0");
            }
        }
        listener = new OTPDigitAdapter.OTPDigitListener() {
            @Override
            public void focusNext(int position) {
                Log.d("OTPDebug", "Trigger focusNext position - " + position);
                // Positions 0 to 4 move focus to the next cell; a cell not laid out yields a null
                // holder and focus stays put.
                if (position < 5) {
                    OTPDigitAdapter.ViewHolder viewHolderNext = (OTPDigitAdapter.ViewHolder) rvOTPDigit.findViewHolderForAdapterPosition(position + 1);
                    if (viewHolderNext != null) {
                        viewHolderNext.editDigit.requestFocus();
                        viewHolderNext.editDigit.setSelection(viewHolderNext.editDigit.getText().length());
                    }
                } else {
                    // The last cell submits after 500 ms, and each such trigger schedules its own
                    // submit.
                    new Handler().postDelayed(() -> {
                        validateOTP();
                    }, 500);
                }

            }

            @Override
            public void focusPrevious(int position) {
                Log.d("OTPDebug", "Trigger focusPrevious position - " + position);
                // Any edit after a wrong code resets the cell styling and hides the error before
                // focus moves.
                if (isOTPError) {
                    clearOTPStatus();
                }
                if (position > 0) {
                    OTPDigitAdapter.ViewHolder viewHolderPrevious = (OTPDigitAdapter.ViewHolder) rvOTPDigit.findViewHolderForAdapterPosition(position - 1);
                    if (viewHolderPrevious != null) {
                        viewHolderPrevious.editDigit.requestFocus();
                        viewHolderPrevious.editDigit.setSelection(viewHolderPrevious.editDigit.getText().length());
                    }
                }
            }
        };
        otpDigitAdapter = new OTPDigitAdapter(this, otpDigits, isAutoFill, listener);
        rvOTPDigit.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

        rvOTPDigit.setAdapter(otpDigitAdapter);

        // Only the first field supplies the OTP field key. With no fields the key stays null.
        if (onboardStepData != null && onboardStepData.getFields() != null && !onboardStepData.getFields().isEmpty() && onboardStepData.getFields().get(0) != null) {
            otpFieldKey = onboardStepData.getFields().get(0).getFieldKey();
        }
        // Routes taps to onClick(View), which matches the button and calls requestOtp.
        bvResendOTP.setOnClickListener(() -> onClick(bvResendOTP));

        submitTranCode = reworkResponse != null ? reworkResponse.getReworkSubmitTransCode() : "";

        // The countdown starts only once this request succeeds, in its callback.
        requestOtp();
        // The 100 ms delay lets the RecyclerView lay out the first cell; if it is still absent, no
        // listener is attached and the bottom controls keep their visibility.
        new Handler().postDelayed(() -> {
            OTPDigitAdapter.ViewHolder firstDigitViewHolder = (OTPDigitAdapter.ViewHolder) rvOTPDigit.findViewHolderForAdapterPosition(0);
            if (firstDigitViewHolder != null) {
                firstDigitViewHolder.editDigit.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                    // Hides the bottom controls while the soft keyboard is up and shows them again
                    // when it closes, checked on every layout pass.
                    if (AppUtils.keyboardShown(firstDigitViewHolder.editDigit.getRootView())) {
                        layoutBottomControl.setVisibility(View.GONE);
                    } else {
                        layoutBottomControl.setVisibility(View.VISIBLE);
                    }
                });
            }
        }, 100);
    }

    /**
     * Shows "01:00", disables resend and schedules the first tick one second later.
     */
    private void setupTime() {
        remainTime = RESET_TIME_COUNT_DOWN;
        tvOTPDescription.setText(HtmlCompat.fromHtml(getString(R.string.resend_otp_description, getFormatTime()), HtmlCompat.FROM_HTML_MODE_LEGACY));
        tvOTPDescription.setVisibility(View.VISIBLE);
        handler.postDelayed(counter, 1000);
        bvResendOTP.setEnable(false);
    }

    /**
     * TransactionId stays null here if no successful response carried a transaction_id.
     */
    private void directToNextStep() {
        Intent intent = new Intent();
        intent.putExtra("Type", OnboardResultActivity.Type.SUCCESS);
        intent.putExtra("TransactionId", transactionId);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void validateOTP() {
        // Joins the cells in order, so ["1","2","3","4","5","6"] becomes "123456".
        List<String> data = otpDigitAdapter.getData();
        StringBuilder builder = new StringBuilder();
        for (String digit : data) {
            builder.append(digit);
        }

        String otp = builder.toString();
        // onboardDataString must hold a JSON object; the added "otp" property replaces any
        // existing one.
        JsonObject jsonObject = Constants.GSON.fromJson(onboardDataString, JsonObject.class);
        jsonObject.addProperty("otp", otp);

        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        MobileGatewayService.getInstance().submitOnboardOTP(jsonObject, submitTranCode, new Callback<MobileGatewayResponse<Object>>() {
            @Override
            public void onSuccess(MobileGatewayResponse<Object> result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // The dialog is hidden first so every branch below leaves it closed.
                switch (result.getErrorCode()) {
                    case "00":
                        // If parsing throws, the stack trace is printed and the screen stays open
                        // with no result set.
                        try {
                            String resultString = Constants.GSON.toJson(result.getData());
                            JsonObject resultJsonObj = Constants.GSON.fromJson(resultString, new TypeToken<JsonObject>() {
                            }.getType());

                            // Missing keys below turn into empty strings; transactionId keeps its
                            // previous value when absent.
                            if (resultJsonObj.has("transaction_id")) {
                                transactionId = resultJsonObj.get("transaction_id").getAsString();
                            }

                            String formId = resultJsonObj.has("formId") ? resultJsonObj.get("formId").getAsString() : "";
                            String formType = resultJsonObj.has("formType") ? resultJsonObj.get("formType").getAsString() : "";
                            String birthDate = resultJsonObj.has("birth_date") ? resultJsonObj.get("birth_date").getAsString() : "";
                            String customerId = resultJsonObj.has("customer_id") ? resultJsonObj.get("customer_id").getAsString() : "";

                            RegisterHistory registerHistory = new RegisterHistory(socialId, phoneNumber, company, birthDate, transactionId, formId, formType, customerId);
                            MOVIMemberApp.getInstance().addRegisterHistory(registerHistory);
                            // Ends the activity through directToNextStep whether or not
                            // registration succeeds.
                            registerPushNotification(customerId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    // Code "88" keeps the user on this screen with red cells and the server
                    // message.
                    case "88":
                        setOTPError(result.getMessages());
                        break;
                    // Any other code ends the step with an error result holding the request JSON
                    // and a retry flag.
                    default:
                        Intent intent = new Intent();
                        intent.putExtra("Type", OnboardResultActivity.Type.ERROR);
                        intent.putExtra("ReworkResponse", reworkResponse);
                        intent.putExtra("Request", Constants.GSON.toJson(jsonObject));
                        intent.putExtra("Retry", true);
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                throwable.printStackTrace();
                boolean isTimeout = false;

                // A failure counts as timeout-like if it is this exception type or its cause
                // message is "04", "05", "06" or "99".
                if (throwable instanceof CustomSocketTimeoutException) {
                    isTimeout = true;
                }

                if (throwable.getCause() != null && throwable.getCause().getMessage() != null) {
                    switch (throwable.getCause().getMessage()) {
                        case "04":
                        case "05":
                        case "06":
                        case "99":
                            isTimeout = true;
                            break;
                    }
                }
                if (isTimeout) {
                    Intent intent = new Intent();
                    intent.putExtra("Type", OnboardResultActivity.Type.ERROR);
                    intent.putExtra("ErrorMessage", throwable.getMessage());
                    intent.putExtra("ReworkResponse", reworkResponse);
                    intent.putExtra("Request", Constants.GSON.toJson(jsonObject));
                    intent.putExtra("Retry", true);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    AppUtils.showErrorMessage(throwable.getMessage());
                }
            }
        });
    }

    /**
     * Sends the onboarding body with the resend code; success restarts the countdown, while
     * failure shows the message and leaves the resend button as it was.
     */
    public void requestOtp() {

        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        JsonObject dataJsonObject = ekycOnboardBody.getData();

        MobileGatewayService.getInstance().resendOnboardOTP(dataJsonObject, resendTranCode, new Callback<MobileGatewayResponse<Object>>() {
            @Override
            public void onSuccess(MobileGatewayResponse<Object> objectMobileGatewayResponse) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                if (isAutoFill) {

                }
                setupTime();
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                throwable.printStackTrace();
                AppUtils.showErrorMessage(throwable.getMessage());
            }
        });
    }

    /**
     * From 60 the ticks show 00:59 down to 00:00; the next tick brings remainTime to -1, enables
     * resend and stops, about 61 seconds after setupTime.
     */
    private final Runnable counter = new Runnable() {
        @Override
        public void run() {
            remainTime--;
            if (remainTime < 0) {
                bvResendOTP.setEnable(true);
                handler.removeCallbacks(counter);
            } else {
                tvOTPDescription.setText(HtmlCompat.fromHtml(getString(R.string.resend_otp_description, getFormatTime()), HtmlCompat.FROM_HTML_MODE_LEGACY));
                bvResendOTP.setEnable(false);
                handler.postDelayed(counter, 1000);
            }
        }
    };

    /**
     * Shows a loading dialog while registering, then moves on to the next step on success and on
     * failure alike.
     */
    public void registerPushNotification(String customerID) {
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        MobileGatewayService.getInstance().pushNotificationRegister(customerID, new Callback<Void>() {
            @Override
            public void onSuccess(Void unused) {
                MOVIMemberApp.getInstance().hideLoadingDialog();

                directToNextStep();
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                throwable.printStackTrace();
                directToNextStep();
            }
        });
    }

    /**
     * Only laid-out cells are restyled; the message goes into the error text view.
     */
    private void setOTPError(String message) {
        isOTPError = true;
        for (int i = 0; i < NUMBER_OF_DIGIT; i++) {
            OTPDigitAdapter.ViewHolder viewHolder = (OTPDigitAdapter.ViewHolder) rvOTPDigit.findViewHolderForAdapterPosition(i);
            if (viewHolder != null) {
                viewHolder.layoutOTPDigit.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_input_line_light_grey_error));
                viewHolder.editDigit.setTextColor(ContextCompat.getColor(this, R.color.red_400));
            }
        }

        tvOTPError.setVisibility(View.VISIBLE);
        tvOTPError.setText(message);
    }

    /**
     * Applies the success background and gray text to the laid-out cells and shows the message in
     * the error text view.
     */
    private void setOTPSuccess(String message) {
        isOTPError = true;
        for (int i = 0; i < NUMBER_OF_DIGIT; i++) {
            OTPDigitAdapter.ViewHolder viewHolder = (OTPDigitAdapter.ViewHolder) rvOTPDigit.findViewHolderForAdapterPosition(i);
            if (viewHolder != null) {
                viewHolder.layoutOTPDigit.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_input_line_light_grey_success));
                viewHolder.editDigit.setTextColor(ContextCompat.getColor(this, R.color.gray));
            }
        }

        tvOTPError.setVisibility(View.VISIBLE);
        tvOTPError.setText(message);
    }

    /**
     * Restores the neutral background and gray text on laid-out cells and hides and empties the
     * error text.
     */
    private void clearOTPStatus() {
        isOTPError = false;
        for (int i = 0; i < NUMBER_OF_DIGIT; i++) {
            OTPDigitAdapter.ViewHolder viewHolder = (OTPDigitAdapter.ViewHolder) rvOTPDigit.findViewHolderForAdapterPosition(i);
            if (viewHolder != null) {
                viewHolder.layoutOTPDigit.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_input_line_light_grey));
                viewHolder.editDigit.setTextColor(ContextCompat.getColor(this, R.color.gray));
            }
        }

        tvOTPError.setVisibility(View.GONE);
        tvOTPError.setText("");
    }

    /**
     * Pads both parts to two digits, so 75 gives "01:15" and 9 gives "00:09".
     */
    private String getFormatTime() {
        int minute = remainTime / 60;
        int second = remainTime - (minute * 60);

        return (minute > 9 ? String.valueOf(minute) : "0" + minute) + ":" + (second > 9 ? String.valueOf(second) : "0" + second);
    }

    @Override
    public void onClick(View v) {
        if (v == bvResendOTP) {
            requestOtp();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (configuration.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
            Toast.makeText(this, "keyboard visible", Toast.LENGTH_SHORT).show();
        } else if (configuration.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
            Toast.makeText(this, "keyboard hidden", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }


}
