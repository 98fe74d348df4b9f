/*
 * Runs the OTP step of account registration: it reads the step arguments, builds the onboarding
 * request body once, picks the submit and resend transaction codes from the step's actions, and
 * shows a row of digit boxes with a resend countdown. When the adapter asks to move past the last
 * box, validateOTP runs half a second later and sends the joined digits. A reply with code "00"
 * records a register history entry and then registers for push notifications, and either outcome
 * of that registration moves the host activity on with a SUCCESS result. Timeout-like failures
 * hand the entered OTP and codes to the host activity and show the ERROR result; other failures
 * show a message. The resend button, the bottom action bar and the next step are all driven
 * through the host activity, and only when it is a RegisterAccountActivity.
 */
package vn.velvatec.member.fragments.registeraccount;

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
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.b2b.http.EKYCOnboardBody;
import vn.velvatec.core.models.magento.http.LegalDocument;
import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.core.models.mobilegateway.RegisterHistory;
import vn.velvatec.core.models.mobilegateway.response.MobileGatewayResponse;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.OTPDigitAdapter;
import vn.velvatec.member.models.mobilegateway.OnboardAction;
import vn.velvatec.member.models.mobilegateway.response.OnboardStepData;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.http.CustomSocketTimeoutException;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.ui.MoviTermsAndConditionsMenuActivity;
import vn.velvatec.member.ui.RegisterAccountActivity;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.utils.Constants;

/**
 * The base class supplies the activity field, findViewById and the initViews/getContentView hooks
 * used throughout, since none of them is declared here.
 */
public class OTPFragment extends BaseRegisterAccountFragment {

    private static final String TAG = "OTPFragment" ;
    private static final String SOCIAL_ID_KEY = "SocialId";
    private static final String PHONE_NUMBER_KEY = "PhoneNumber";
    private static final String COMPANY_KEY = "Company";
    private static final String ONBOARD_STEP_KEY = "OnboardStep";
    /**
     * Start value of remainTime: setupTime resets to it on first show and after each successful
     * resend, so the label starts at "01:00".
     */
    public static final int RESET_TIME_COUNT_DOWN = 60; // seconds
    /**
     * Action type strings matched in setupData to choose which transaction code goes to
     * resendOnboardOTP and which to submitOnboardOTP.
     */
    private static final String TYPE_RESEND = "otp_resend";
    private static final String TYPE_SUBMIT = "otp_submit";
    /**
     * Key read from the success response data; its value becomes transactionId and is passed to
     * the host activity in nextFragment.
     */
    public static final String TRANSACTION_ID = "transaction_id";
    /**
     * Count of digit boxes: otpDigits is seeded to this length, and the focus and styling loops
     * use it as their bound.
     */
    public static final int NUMBER_OF_DIGIT = 6;
    public static final String DEFAULT_OTP = "333333";

    private String socialId;
    private String phoneNumber;
    private CompanyLite company;
    private OnboardStepData onboardStepData;
    /**
     * Built once, on the first setupData call; its getData JSON is the base body for both submit
     * and resend.
     */
    private EKYCOnboardBody ekycOnboardBody;
    private String submitTranCode;
    private String resendTranCode;
    /**
     * Key of the step's first field, under which the entered OTP is added to the submit JSON;
     * stays null when the step has no fields.
     */
    private String otpFieldKey;
    private String otp;
    private boolean isAutoFill;
    /**
     * Backing list for the digit adapter; seeded with "0" entries only while empty, so a later
     * setupData call keeps the current digits.
     */
    private List<String> otpDigits = new ArrayList<>();
    private OTPDigitAdapter.OTPDigitListener listener;
    private OTPDigitAdapter otpDigitAdapter;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; it
     * runs the counter ticks.
     */
    private Handler handler = new Handler();
    /**
     * Set true by setOTPError and setOTPSuccess and reset by clearOTPStatus; while true, the next
     * focusPrevious call restores the default box style.
     */
    private boolean isOTPError = false;
    private String type;

    private TextView tvOTPDescription;
    private TextView tvOTPError;
    private TextView tvTitle;
    private TextView tvTC3Content;
    private RecyclerView rvOTPDigit;

    /**
     * Seconds left before resend is offered; counter decrements it once per tick.
     */
    private int remainTime;
    /**
     * Stays empty unless a "00" reply carries transaction_id.
     */
    private String transactionId = "";
    /**
     * Kept in a field so onDestroyView can pass the same instance to removeOnGlobalLayoutListener.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * Packs the four inputs into the arguments bundle, which setupData reads back each time view
     * state is restored.
     */
    public static OTPFragment newInstance(String socialId, String phoneNumber, CompanyLite company, OnboardStepData onboardStepData) {
        OTPFragment fragment = new OTPFragment();
        Bundle args = new Bundle();
        args.putSerializable(SOCIAL_ID_KEY, socialId);
        args.putSerializable(PHONE_NUMBER_KEY, phoneNumber);
        args.putSerializable(COMPANY_KEY, company);
        args.putParcelable(ONBOARD_STEP_KEY, onboardStepData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ticks once a second. Trace from setupTime: remainTime 60, first tick at 1 s gives 59 and
     * "00:59"; the tick at 60 s gives 0 and "00:00" and reposts; the tick at 61 s gives -1,
     * enables resend and stops, so resend is offered about 61 s after the start.
     */
    private final Runnable counter = new Runnable() {
        @Override
        public void run() {
            remainTime--;
            if (remainTime < 0) {
                if (activity instanceof RegisterAccountActivity) {
                    ((RegisterAccountActivity) activity).setResendOTPEnable(true);
                }
                // Drops any other pending copies of this runnable so that no tick runs after the
                // countdown has ended.
                handler.removeCallbacks(counter);
            } else {
                tvOTPDescription.setText(HtmlCompat.fromHtml(getString(R.string.resend_otp_description, getFormatTime()), HtmlCompat.FROM_HTML_MODE_LEGACY));
                if (activity instanceof RegisterAccountActivity) {
                    ((RegisterAccountActivity) activity).setResendOTPEnable(false);
                }
                // Reposting is what keeps the loop going; each tick also disables resend again.
                handler.postDelayed(counter, 1000);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * setupData runs here on every view creation, after initViews has found the views it writes
     * to.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setupData();
    }

    @Override
    protected void initViews() {
        findViews();
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_otp;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    private void findViews() {
        tvTitle = findViewById(R.id.tv_title);
        tvTC3Content = findViewById(R.id.tv_t_c_3_content);
        rvOTPDigit = findViewById(R.id.rv_otp_digit);
        tvOTPError = findViewById(R.id.tv_otp_error);
        tvOTPDescription = findViewById(R.id.tv_resend_otp_description);
    }

    /**
     * Reads the arguments, then wires the title, the terms link, the digit adapter, the countdown
     * and the keyboard listener. Each call starts a new countdown and posts a new keyboard check.
     */
    private void setupData() {
        // Without arguments nothing is set up: no digit boxes, no countdown.
        if (getArguments() == null) return;
        socialId = getArguments().getString(SOCIAL_ID_KEY);
        phoneNumber = getArguments().getString(PHONE_NUMBER_KEY);
        company = (CompanyLite) getArguments().getSerializable(COMPANY_KEY);
        onboardStepData = getArguments().getParcelable(ONBOARD_STEP_KEY);

        // This local shadows the inherited activity field; the keyboard lambda below captures this
        // local.
        FragmentActivity activity = getActivity();
        if (activity == null) return;

        if (ekycOnboardBody == null) {
            String deviceId = MOVIMemberApp.getInstance().getDeviceId_2();
            // Precondition: the company argument must be non-null, because it is dereferenced
            // here.
            ekycOnboardBody = new EKYCOnboardBody(socialId, phoneNumber, company.getNetSuiteCustomerId(), deviceId);
        }

        // Action types must be non-null, because a switch on a null String throws. Unmatched types
        // are ignored, and a later action of the same type overwrites the earlier code.
        if (onboardStepData != null && onboardStepData.getActions() != null) {
            for (OnboardAction action: onboardStepData.getActions()) {
                switch (action.getType()) {
                    case TYPE_SUBMIT:
                        submitTranCode = action.getTranCode();
                        break;
                    case TYPE_RESEND:
                        resendTranCode = action.getTranCode();
                        break;
                }
            }
        }

        if (onboardStepData != null) {
            tvTitle.setText(onboardStepData.getStepName());
        }

        // The text is ekyc3TC + " " + termTC. The span runs from ekyc3TC.length() + 1 to that plus
        // termTC.length(), which covers only the terms words. For example, with lengths 10 and 5
        // it covers indices 11 through 15, with an exclusive end of 16.
        String ekyc3TC = getString(R.string.authorize_otp_t_c_3);
        String termTC = getString(R.string.term_and_condition);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(ekyc3TC).append(" ").append(termTC);
        SpannableString ssTC3 = new SpannableString(stringBuilder);
        ClickableSpan clickTermAndCondition = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                MoviClientParams moviClientParams = PreferenceService.getInstance(getContext()).getMoviClientParams();
                if (moviClientParams == null || moviClientParams.getLegalDocuments() == null) {
                    return;
                }
                // Starts the terms screen once, for the first terms_and_conditions document with
                // non-empty data. Nothing happens when the client params or the document list are
                // missing.
                for (LegalDocument item: moviClientParams.getLegalDocuments()) {
                    // Each document needs a non-null type and data, since both are dereferenced
                    // here.
                    if (item.getType().equalsIgnoreCase("terms_and_conditions") && !item.getData().isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Title", getString(R.string.terms_and_conditions));
                        bundle.putString("Type", "terms_and_conditions");
                        MOVIMemberApp.getInstance().startActivity(MoviTermsAndConditionsMenuActivity.class, bundle);
                        break;
                    }
                }
            }

            // Keeps the link colour from super but removes the underline; the bold look comes from
            // the StyleSpan.
            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        ssTC3.setSpan(clickTermAndCondition, ekyc3TC.length() + 1, ekyc3TC.length() + termTC.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssTC3.setSpan(new StyleSpan(Typeface.BOLD), ekyc3TC.length() + 1, ekyc3TC.length() + termTC.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTC3Content.setText(ssTC3);
        // Without LinkMovementMethod the ClickableSpan would not receive taps.
        tvTC3Content.setMovementMethod(LinkMovementMethod.getInstance());

        isAutoFill = false;
        if (otpDigits.isEmpty()) {
            for (int i = 0; i < NUMBER_OF_DIGIT; i++) {
                otpDigits.add("0");
            }
        }
        // The adapter calls these with the position of the box that changed.
        listener = new OTPDigitAdapter.OTPDigitListener() {
            @Override
            public void focusNext(int position) {
                Log.d("dev", "Trigger focusNext position - " + position);
                // Positions 0 to 4 move focus to the next box. Position 5 schedules validation
                // after 500 ms. A holder that is not laid out comes back null, and then focus does
                // not move.
                if (position < NUMBER_OF_DIGIT - 1) {
                    OTPDigitAdapter.ViewHolder nextHolder = (OTPDigitAdapter.ViewHolder) rvOTPDigit.findViewHolderForAdapterPosition(position + 1);
                    if (nextHolder != null) {
                        nextHolder.editDigit.requestFocus();
                        nextHolder.editDigit.setSelection(nextHolder.editDigit.getText().length());
                    }
                } else {
                    new Handler().postDelayed(() -> {
                        validateOTP();
                    }, 500);
                }
            }

            @Override
            public void focusPrevious(int position) {
                Log.d("dev", "Trigger focusPrevious position - " + position);
                // Any backspace after an error restores the default box style and hides the
                // message before focus moves.
                if (isOTPError) {
                    clearOTPStatus();
                }
                // At position 0 focus stays put.
                if (position > 0) {
                    OTPDigitAdapter.ViewHolder previousHolder = (OTPDigitAdapter.ViewHolder) rvOTPDigit.findViewHolderForAdapterPosition(position - 1);
                    if (previousHolder != null) {
                        previousHolder.editDigit.requestFocus();
                        previousHolder.editDigit.setSelection(previousHolder.editDigit.getText().length());
                    }
                }
            }
        };
        otpDigitAdapter = new OTPDigitAdapter(getContext(), otpDigits, isAutoFill, listener);
        rvOTPDigit.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        rvOTPDigit.setAdapter(otpDigitAdapter);
        // Starts the countdown and disables resend on every setupData call.
        setupTime();

        // Only the first step field is used, as the key for the OTP.
        if (onboardStepData != null && onboardStepData.getFields() != null
                && !onboardStepData.getFields().isEmpty()
                && onboardStepData.getFields().get(0) != null) {
            otpFieldKey = onboardStepData.getFields().get(0).getFieldKey();
        }

        // The 100 ms delay lets the RecyclerView lay out so that holder 0 exists. If it is still
        // null, no keyboard listener is attached.
        new Handler().postDelayed(() -> {
            OTPDigitAdapter.ViewHolder holder = (OTPDigitAdapter.ViewHolder) rvOTPDigit.findViewHolderForAdapterPosition(0);
            if (holder != null) {
                keyboardListener = () -> {
                    // Hides the bottom OTP actions while the keyboard is shown and shows them
                    // again when it is hidden.
                    if (AppUtils.keyboardShown(holder.editDigit.getRootView())) {
                        if (activity instanceof RegisterAccountActivity) {
                            ((RegisterAccountActivity) activity).setLayoutOTPBottomActionVisible(View.GONE);
                        }
                    } else {
                        if (activity instanceof RegisterAccountActivity) {
                            ((RegisterAccountActivity) activity).setLayoutOTPBottomActionVisible(View.VISIBLE);
                        }
                    }
                };
                holder.editDigit.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
            }
        }, 100);
    }

    /**
     * The step has left OTP: the countdown and the keyboard listener (on the window's observer)
     * stop, and the OTP actions hide.
     */
    @Override
    public void onDestroyView() {
        handler.removeCallbacks(counter);
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
        if (activity instanceof RegisterAccountActivity) {
            ((RegisterAccountActivity) activity).setLayoutOTPBottomActionVisible(View.GONE);
        }
        super.onDestroyView();
    }

    /**
     * Resets remainTime to 60 and shows "01:00" at once (60 / 60 = 1 minute, 0 seconds). The first
     * tick comes 1 s later, and resend stays disabled until the counter ends.
     */
    private void setupTime() {
        remainTime = RESET_TIME_COUNT_DOWN;
        tvOTPDescription.setText(HtmlCompat.fromHtml(getString(R.string.resend_otp_description, getFormatTime()), HtmlCompat.FROM_HTML_MODE_LEGACY));
        tvOTPDescription.setVisibility(View.VISIBLE);
        handler.postDelayed(counter, 1000);
        if (activity instanceof RegisterAccountActivity) {
            ((RegisterAccountActivity) activity).setResendOTPEnable(false);
        }
    }

    /**
     * Only holders that are currently bound get the error style; null holders are skipped. The
     * message goes in tvOTPError.
     */
    private void setOTPError(String message) {
        isOTPError = true;
        for (int i = 0; i < NUMBER_OF_DIGIT; i++) {
            OTPDigitAdapter.ViewHolder holder = (OTPDigitAdapter.ViewHolder) rvOTPDigit.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                holder.layoutOTPDigit.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_input_line_light_grey_error));
                holder.editDigit.setTextColor(ContextCompat.getColor(getContext(), R.color.red_400));
            }
        }
        tvOTPError.setVisibility(View.VISIBLE);
        tvOTPError.setText(message);
    }

    /**
     * Same pass over bound holders as setOTPError, but with the success background and gray text;
     * the message goes in the same tvOTPError view.
     */
    private void setOTPSuccess(String message) {
        isOTPError = true;
        for (int i = 0; i < NUMBER_OF_DIGIT; i++) {
            OTPDigitAdapter.ViewHolder holder = (OTPDigitAdapter.ViewHolder) rvOTPDigit.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                holder.layoutOTPDigit.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_input_line_light_grey_success));
                holder.editDigit.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
            }
        }
        tvOTPError.setVisibility(View.VISIBLE);
        tvOTPError.setText(message);
    }

    /**
     * Restores the default box background and gray text, then hides and empties the message view.
     */
    private void clearOTPStatus() {
        isOTPError = false;
        for (int i = 0; i < NUMBER_OF_DIGIT; i++) {
            OTPDigitAdapter.ViewHolder holder = (OTPDigitAdapter.ViewHolder) rvOTPDigit.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                holder.layoutOTPDigit.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_input_line_light_grey));
                holder.editDigit.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
            }
        }
        tvOTPError.setVisibility(View.GONE);
        tvOTPError.setText("");
    }

    /**
     * Formats remainTime as zero-padded mm:ss. For example, 75 gives 1 minute and 15 seconds, so
     * "01:15"; 9 gives "00:09". The counter never formats values below 0.
     */
    private String getFormatTime() {
        int remainMin = remainTime / 60;
        int remainSec = remainTime - remainMin * 60;
        String remainMinStr = remainMin > 9 ? String.valueOf(remainMin): ("0" + remainMin);
        String remainSecStr = remainSec > 9 ? String.valueOf(remainSec): ("0" + remainSec);
        return remainMinStr + ":" + remainSecStr;
    }

    /**
     * Both setters run before setupNextFragment. Nothing happens when the host is another activity
     * type.
     */
    private void nextFragment() {
        if (activity instanceof RegisterAccountActivity) {
            ((RegisterAccountActivity) activity).setOnboardResultType(OnboardResultFragment.Type.SUCCESS);
            ((RegisterAccountActivity) activity).setOnboardTransactionId(transactionId);
            ((RegisterAccountActivity) activity).setupNextFragment();
        }
    }

    /**
     * Joins the adapter digits in order, so ["1","2","3","4","5","6"] becomes "123456", then adds
     * the result to the body JSON under otpFieldKey and submits it with submitTranCode.
     */
    public void validateOTP() {
        List<String> data = otpDigitAdapter.getData();
        StringBuilder otp = new StringBuilder();
        for (String value: data) {
            otp.append(value);
        }
        String currentOTP = otp.toString();

        JsonObject json = ekycOnboardBody.getData();
        json.addProperty(otpFieldKey, currentOTP);

        // The loading dialog is hidden in both callbacks.
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        MobileGatewayService.getInstance().submitOnboardOTP(json, submitTranCode, new Callback<MobileGatewayResponse<Object>>() {
            @Override
            public void onSuccess(MobileGatewayResponse<Object> value) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // Only "00" and "88" are handled. Any other code just hides the dialog and leaves
                // the screen as it is.
                switch (value.getErrorCode()) {
                    case "00":
                        try {
                            // Round-trips the untyped data through Gson to get a JsonObject.
                            String dataString = Constants.GSON.toJson(value.getData());
                            JsonObject responseData = Constants.GSON.fromJson(dataString, new TypeToken<JsonObject>(){}.getType());

                            if (responseData.has(TRANSACTION_ID)) {
                                transactionId = responseData.get(TRANSACTION_ID).getAsString();
                            }
                            // Missing keys default to empty strings in the history entry.
                            String formId = responseData.has("formId") ? responseData.get("formId").getAsString() : "";
                            String formType = responseData.has("formType") ? responseData.get("formType").getAsString() : "";
                            String dob = responseData.has("birth_date") ? responseData.get("birth_date").getAsString() : "";
                            String customerId = responseData.has("customer_id") ? responseData.get("customer_id").getAsString() : "";
                            // Lưu lịch sử onboard
                            RegisterHistory registerHistory = new RegisterHistory(
                                    socialId, phoneNumber, company, dob, transactionId, formId, formType, customerId);
                            MOVIMemberApp.getInstance().addRegisterHistory(registerHistory);
                            // Add Push Notification Device Key
                            registerPushNotification(customerId);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "88":
                        // Shows the server messages under the digit boxes, which are styled red.
                        setOTPError(value.getMessages());
                        break;

                }
            }
            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                throwable.printStackTrace();
                // A failure counts as a timeout by its exception type, or when its cause message
                // is one of the listed codes.
                boolean isTimeOut = throwable instanceof CustomSocketTimeoutException;
                if (throwable.getCause() != null && throwable.getCause().getMessage() != null) {
                    switch (throwable.getCause().getMessage()) {
                        case "04":
                        case "05":
                        case "06":
                        case "99":
                            isTimeOut = true;
                            break;
                        default:
                            break;
                    }
                }
                // Passes the entered OTP, field key and submit code to the host, then opens the
                // ERROR result.
                if (isTimeOut && activity instanceof RegisterAccountActivity) {
                    ((RegisterAccountActivity) activity).setOnboardResultType(OnboardResultFragment.Type.ERROR);
                    ((RegisterAccountActivity) activity).setCurrentOTP(currentOTP);
                    ((RegisterAccountActivity) activity).setOtpFieldKey(otpFieldKey);
                    ((RegisterAccountActivity) activity).setSubmitTranCode(submitTranCode);
                    ((RegisterAccountActivity) activity).setupNextFragment();
                } else {
                    // Any other failure only shows a message, and the user stays on this step.
                    AppUtils.showErrorMessage(throwable.getMessage());
                }
            }
        });
    }

    /**
     * Sends the body with resendTranCode. On success the countdown restarts at 60 s and resend is
     * disabled again; on failure a message is shown and the resend state is left as it was.
     */
    public void requestOtp() {
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        JsonObject json = ekycOnboardBody.getData();
        MobileGatewayService.getInstance().resendOnboardOTP(json, resendTranCode, new Callback<MobileGatewayResponse<Object>>() {
            @Override
            public void onSuccess(MobileGatewayResponse<Object> value) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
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
     * Both success and failure call nextFragment, so a failed registration never blocks the
     * SUCCESS result.
     */
    public void registerPushNotification(String customerId) {
        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        MobileGatewayService.getInstance().pushNotificationRegister(customerId, new Callback<Void>() {
            @Override
            public void onSuccess(Void value) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                nextFragment();
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                throwable.printStackTrace();
                nextFragment();
            }
        });
    }
}
