/*
 * Verifies an air ticket booking with a six-digit OTP and confirms the order. The six pin fields
 * move focus forward when filled and back when cleared. Confirm joins their digits and sends them
 * with the transaction id to the "confirm-vja-booking-order" integration; success opens the
 * success screen, whose OK result is passed back to the caller. A countdown Runnable posted on a
 * Handler keeps the resend link disabled until the OTP time runs out. Resend calls
 * "get-otp-vja-booking-order" and restarts the countdown from the seconds the server returns.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.models.request.BookingOrderRequest;
import vn.velvatec.member.models.request.ConfirmAirTicketBookingOrderRequest;
import vn.velvatec.member.models.response.B2BOnboardBaseResponse;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.Constants;

public class AirTicketAuthenticateActivity extends BaseActivity implements View.OnClickListener {

    private String socialId;
    private String transactionId;
    /**
     * Remaining OTP seconds as text, as received from the intent or saved state. onCreate parses
     * it into remainTime.
     */
    private String otpRemainingTime;

    private List<EditText> editPins = new ArrayList<>();
    private Button btnConfirm;
    private TextView btnResendPin;
    private ImageView imgBack;
    private TextView tvScreenTitle;

    private Handler handler = new Handler();
    /**
     * Seconds left on the countdown. It stays 0 when the text does not parse, so no countdown
     * starts.
     */
    private long remainTime;
    /**
     * Number of times resetCounter has run, read by the resend click.
     */
    private int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_ticket_authenticate);
        setTitle(R.string.verification);

        // savedInstanceState is non-null only on recreation. In that case the values saved in
        // onSaveInstanceState replace the intent extras.
        if (savedInstanceState == null) {
            socialId = getIntent().getStringExtra("SocialId");
            transactionId = getIntent().getStringExtra("TransactionId");
            otpRemainingTime = getIntent().getStringExtra("OTPRemainingTime");
        } else {
            socialId = savedInstanceState.getString("SocialId");
            transactionId = savedInstanceState.getString("TransactionId");
            otpRemainingTime = savedInstanceState.getString("OTPRemainingTime");
        }

        findViews();
        setEvents();

        try {
            remainTime = Long.parseLong(otpRemainingTime);
        } catch (Exception ex) {

        }

        if (remainTime > 0) {
            resetCounter();
        }

    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        socialId = savedInstanceState.getString("SocialId");
        transactionId = savedInstanceState.getString("TransactionId");
        otpRemainingTime = savedInstanceState.getString("OTPRemainingTime");
    }

    /**
     * Saves the stored text of the remaining time, not the live remainTime. A recreated screen
     * therefore restarts its countdown from that text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("SocialId", socialId);
        outState.putString("TransactionId", transactionId);
        outState.putString("OTPRemainingTime", otpRemainingTime);
    }

    private void getOTP(String transactionId) {
        MOVIMemberApp.getInstance().showProgressDialog();
        BookingOrderRequest obj = new BookingOrderRequest(transactionId, 3);
        MagentoService.getInstance().integration("b2b", "get-otp-vja-booking-order", obj, new Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                try {
                    B2BOnboardBaseResponse response = Constants.GSON.fromJson(data, new TypeToken<B2BOnboardBaseResponse>() {
                    }.getType());
                    if (response != null) {
                        String result = response.getErrorCode();
                        // Only "00" counts as success; any other code shows the server's message.
                        // A null error code makes this switch throw, and the catch below turns
                        // that into an error dialog.
                        switch (result) {
                            case "00":

                                try {
                                    // If the server's seconds do not parse, remainTime keeps its
                                    // current value and the countdown still restarts from it.
                                    remainTime = Long.parseLong(response.getOtpRemainingSeconds());
                                } catch (Exception ex) {

                                }
                                resetCounter();


                                break;
                            default:
                                InformationDialog.newInstance(AirTicketAuthenticateActivity.this, getString(R.string.notifications), response.getErrorMessage(), 0).show(getSupportFragmentManager(), "dialog");
                                break;
                        }
                    }
                } catch (Exception ex) {
                    InformationDialog.newInstance(AirTicketAuthenticateActivity.this, getString(R.string.error), ex.getLocalizedMessage(), 0).show(getSupportFragmentManager(), "dialog");
                }
            }

            @Override
            public void onFailed(Throwable error) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                InformationDialog.newInstance(AirTicketAuthenticateActivity.this, getString(R.string.error), error.getLocalizedMessage(), 0).show(getSupportFragmentManager(), "dialog");
            }
        });
    }


    private void confirmOrder(String transactionId, String otp) {
        MOVIMemberApp.getInstance().showProgressDialog();
        ConfirmAirTicketBookingOrderRequest obj = new ConfirmAirTicketBookingOrderRequest(transactionId, otp, 3);
        MagentoService.getInstance().integration("b2b", "confirm-vja-booking-order", obj, new Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject data) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                try {
                    B2BOnboardBaseResponse response = Constants.GSON.fromJson(data, new TypeToken<B2BOnboardBaseResponse>() {
                    }.getType());
                    if (response != null) {
                        String result = response.getErrorCode();
                        // The same response handling as getOTP applies: "00" is success, any other
                        // code shows the server message, and a parsing or null-code exception
                        // shows an error dialog.
                        switch (result) {
                            case "00":
                                Bundle bundle = new Bundle();
                                bundle.putString("SocialId", socialId);
                                // Request code 69 matches the check in onActivityResult, which
                                // passes the success screen's result on.
                                MOVIMemberApp.getInstance().startActivityForResult(PlaceOrderAirTicketSuccessActivity.class, bundle, 69);

                                break;
                            default:
                                InformationDialog.newInstance(AirTicketAuthenticateActivity.this, getString(R.string.notifications), response.getErrorMessage(), 0).show(getSupportFragmentManager(), "dialog");
                                break;
                        }
                    }
                } catch (Exception ex) {
                    InformationDialog.newInstance(AirTicketAuthenticateActivity.this, getString(R.string.error), ex.getLocalizedMessage(), 0).show(getSupportFragmentManager(), "dialog");
                }
            }

            @Override
            public void onFailed(Throwable error) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                InformationDialog.newInstance(AirTicketAuthenticateActivity.this, getString(R.string.error), error.getLocalizedMessage(), 0).show(getSupportFragmentManager(), "dialog");
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes pending countdown ticks so the Runnable does not update views after the activity
        // is gone.
        handler.removeCallbacks(counter);
        super.onDestroy();
    }


    private void findViews() {

        imgBack = findViewById(R.id.img_back);
        tvScreenTitle = findViewById(R.id.tv_screen_title);

        editPins.add(findViewById(R.id.edit_pin_1));
        editPins.add(findViewById(R.id.edit_pin_2));
        editPins.add(findViewById(R.id.edit_pin_3));
        editPins.add(findViewById(R.id.edit_pin_4));
        editPins.add(findViewById(R.id.edit_pin_5));
        editPins.add(findViewById(R.id.edit_pin_6));

        btnResendPin = findViewById(R.id.tv_resend_otp);
        btnConfirm = findViewById(R.id.btn_confirm);

        btnResendPin.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        imgBack.setOnClickListener(this);

        tvScreenTitle.setText(getString(R.string.confirm_otp));
    }

    /**
     * Each pin field's watcher looks up its own index in editPins. The fields must therefore be
     * added in screen order by findViews before this runs.
     */
    private void setEvents() {
        for (int i = 0; i < editPins.size(); i++) {
            EditText editPin = editPins.get(i);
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

                    // Filling a field moves focus to the next one and clearing it moves back, with
                    // the cursor placed at the end of the new field's text. The first and last
                    // fields keep focus at their edges.
                    if (editPin.getText().length() > 0) {
                        nextFocus(editPin, editPins.indexOf(editPin));
                    } else {
                        previousFocus(editPin, editPins.indexOf(editPin));
                    }
                }

                private void previousFocus(EditText editPin, int index) {
                    if (index > 0) {
                        EditText previousEditText = editPins.get(index-1);
                        previousEditText.requestFocus();
                        previousEditText.setSelection(previousEditText.getText().length());
                    }
                }

                private void nextFocus(EditText editPin, int index) {
                    if (index < editPins.size() - 1) {
                        EditText nextEditText = editPins.get(index + 1);
                        nextEditText.requestFocus();
                        nextEditText.setSelection(nextEditText.getText().length());
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnResendPin) {
            //resend otp
            getOTP(transactionId);
            // The OTP request is asynchronous, so remainTime is set here right away; with count at
            // 1 after one countdown the second line gives 120. A successful response later
            // replaces it with the server's seconds through resetCounter.
            remainTime = 60;
            remainTime = 60 * 2 * count;


        } else if (v == btnConfirm) {
            // Progress is shown before validation, so the failed-validation path must hide it
            // again before returning.
            MOVIMemberApp.getInstance().showProgressDialog();

            if (!isValidateFields()) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                return;
            }
            // Joins the pins in field order; for example, fields holding 1, 2, 3, 4, 5, 6 give
            // "123456".
            StringBuilder builder = new StringBuilder();
            for (EditText item : editPins) {
                builder.append(item.getText().toString());
            }

            confirmOrder(transactionId, builder.toString());



        } else if (v == imgBack) {
            onBackPressed();
        }
    }

    /**
     * Requires every pin field to be non-empty. The first empty one shows a single snackbar and
     * stops the check.
     */
    private boolean isValidateFields() {
        for (EditText item : editPins) {
            if (item.getText().length() == 0) {
                MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.verification_code_empty));
                return false;
            }
        }
        return true;
    }


    /**
     * Shows the current time, disables resend, and posts the first tick one second later.
     */
    private void resetCounter() {
        count++;
        btnResendPin.setText(getString(R.string.format_resend, remainTime + "s"));
        handler.postDelayed(counter, 1000);
        btnResendPin.setEnabled(false);
    }

    /**
     * Each tick takes one second off. Starting from 3 the link shows 3s, 2s, 1s and 0s. On the
     * fourth tick the value reaches -1, the link reads resend and is enabled, and no further tick
     * is posted.
     */
    private final Runnable counter = new Runnable() {
        @Override
        public void run() {
            remainTime--;

            if (remainTime < 0) {
                btnResendPin.setText(R.string.resend);
                btnResendPin.setEnabled(true);
            } else {
                btnResendPin.setText(getString(R.string.format_resend, remainTime + "s"));
                btnResendPin.setEnabled(false);
                handler.postDelayed(counter, 1000);
            }
        }
    };

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The caller receives the success screen's data intent unchanged, and this screen closes.
        if (resultCode == RESULT_OK && requestCode == 69) {

            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public String getScreenName() {
        return "AuthenticateScreen";
    }
}
