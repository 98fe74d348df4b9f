/*
 * Collects a social ID and phone number, checks them locally, then sends a pre-onboarding check to
 * the Magento integration endpoint and routes the user by the returned error code. The two values
 * come from intent extras on first launch or from saved state afterwards, and are saved back under
 * the same keys. On code "00" the response data becomes a B2BOnboard; if it holds draft data a
 * dialog asks whether to resume, and either answer ends in startFlexibleOnboard. Other codes show
 * the server message, and confirming it hands the entered values back to the caller with
 * RESULT_OK.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.models.onboard.B2BOnboard;
import vn.velvatec.member.models.request.B2BOnboardBaseRequest;
import vn.velvatec.member.models.response.B2BOnboardBaseResponse;
import vn.velvatec.member.services.FirebaseFirestoreService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.utils.Constants;

public class AirTicketSignInSignUpActivity extends BaseActivity {

    private ImageView imgBack;
    private EditText editSocialId;
    private EditText editPhoneNumber;
    private Button btnNext;

    /**
     * Pre-filled values only: these two are assigned from extras or saved state, never from what
     * the user types.
     */
    private String socialId;
    private String phoneNumber;
    /**
     * Set by preValidate and forwarded by startFlexibleOnboard, so the onboarding launch must
     * follow a pre-validation call.
     */
    private String transactionCode;

    /**
     * Both listeners are built in setup, which runs in onCreate before any request can show a
     * dialog that uses them.
     */
    private InformationDialog.InformationDialogListener validateListener;
    private InformationDialog.InformationDialogListener draftDataListener;
    /**
     * Filled only on the "00" branch; draftDataListener may clear its draft before it is parcelled
     * to the next screen.
     */
    private B2BOnboard b2BOnboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air_ticket_sign_in_sign_up);

        // A null bundle means a fresh launch, so the extras are read; otherwise the keys written
        // by onSaveInstanceState are used.
        if (savedInstanceState == null) {
            socialId = getIntent().getStringExtra("SocialId");
            phoneNumber = getIntent().getStringExtra("Phone");
        } else {
            socialId = savedInstanceState.getString("SocialId");
            phoneNumber = savedInstanceState.getString("Phone");
        }

        findViews();

        setup();
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        socialId = savedInstanceState.getString("SocialId");
        phoneNumber = savedInstanceState.getString("Phone");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the pre-filled fields are stored, under the same "SocialId" and "Phone" keys that
        // onCreate and onRestoreInstanceState read.
        outState.putString("SocialId", socialId);
        outState.putString("Phone", phoneNumber);
    }

    private void findViews() {
        editSocialId = findViewById(R.id.edit_social_id);
        editPhoneNumber = findViewById(R.id.edit_phone_number);
        imgBack = findViewById(R.id.img_back);
        btnNext = findViewById(R.id.btn_continue);

        imgBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);
    }

    private void setup() {
        imgBack.setColorFilter(getResources().getColor(R.color.white));

        editSocialId.setText(socialId);
        editPhoneNumber.setText(phoneNumber);
        // The button label is forced to the sign-up string whatever the layout sets.
        btnNext.setText(getString(R.string.sign_up));

        // Positive answer returns the currently typed, trimmed values as result extras so the
        // caller can use them; the negative answer does nothing and leaves the user on this
        // screen.
        validateListener = new InformationDialog.InformationDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                String socialNumber = editSocialId.getText().toString().trim();
                String phoneNumber = editPhoneNumber.getText().toString().trim();

                final Intent intent = new Intent();
                intent.putExtra("SocialId", socialNumber);
                intent.putExtra("Phone", phoneNumber);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onNegativeButtonClick() {

            }
        };

        // Positive resumes with the stored draft; negative first nulls the draft on b2BOnboard, so
        // the launched screen receives the object without it.
        draftDataListener = new InformationDialog.InformationDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                // Continue onboard
                startFlexibleOnboard(true);
            }

            @Override
            public void onNegativeButtonClick() {
                // Remove draft data
                if (b2BOnboard != null) {
                    b2BOnboard.setDraftData(null);
                }

                startFlexibleOnboard(false);
            }
        };
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            onBackPressed();
        } else if (v == btnNext) {
            // The network call only happens after every local check passes.
            if (validateInputField()) {

                preValidate(editSocialId.getText().toString().trim(), editPhoneNumber.getText().toString().trim(), MOVIMemberApp.getInstance().getWebsite());
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, marking that field with an error and
     * focusing it. The social ID must be 9 or 12 characters after trimming, so "123456789" passes
     * and a 10-character value fails; the phone must pass Utils.isValidPhoneVN.
     */
    private boolean validateInputField() {
        String socialNumber = editSocialId.getText().toString().trim();

        if (socialNumber.isEmpty()) {
            editSocialId.setError(getString(R.string.error_empty_social_id));

            editSocialId.requestFocus();
            return false;
        }

        if (socialNumber.length() != 9 && socialNumber.length() != 12) {
            editSocialId.setError(getString(R.string.error_social_id_invalid));

            editSocialId.requestFocus();
            return false;
        }

        String phoneNumber = editPhoneNumber.getText().toString().trim();

        if (phoneNumber.isEmpty()) {
            editPhoneNumber.setError(getString(R.string.error_empty_phone_number));

            editPhoneNumber.requestFocus();
            return false;
        }

        if (!Utils.isValidPhoneVN(phoneNumber)) {
            editPhoneNumber.setError(getString(R.string.error_phone_number_invalid));

            editPhoneNumber.requestFocus();
            return false;
        }

        return true;
    }

    private void preValidate(final String socialId, final String phoneNumber, Website website) {
        MOVIMemberApp.getInstance().showProgressDialog();

        String clientIdentifierCode = MOVIMemberApp.getInstance().getDeviceId_2();
        // A stored language of "vi" in any case is sent as "vn"; every other language is sent as
        // "en".
        String languageCode = PreferenceService.getInstance(this).getLanguageCode().equalsIgnoreCase("vi") ? "vn" : "en";
        String companyId = String.valueOf(PreferenceService.getInstance().getSelectedStore().getId());

        transactionCode = "VJA_PRE_ONBOARD_CHECKING";

        // The two empty strings are sent as-is; the ID and phone come from the arguments rather
        // than the fields.
        final B2BOnboardBaseRequest request = new B2BOnboardBaseRequest(clientIdentifierCode, "", "", socialId, phoneNumber, transactionCode, languageCode, companyId);

        MagentoService.getInstance().integration("b2b", "process-trans", request, new Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject object) {
                // The spinner is hidden before any branch, so the silent return on a null response
                // and every dialog path leave no progress dialog behind.
                MOVIMemberApp.getInstance().hideProgressDialog();

                // push to firebase
                try {
                    String requestTrans = Constants.GSON.toJson(request, new TypeToken<B2BOnboardBaseRequest>() {
                    }.getType());
                    String response = Constants.GSON.toJson(object, new TypeToken<JsonObject>() {
                    }.getType());

                    FirebaseFirestoreService.getInstance().addAirTicketMOVIMemberToFirebaseFirestore(AirTicketSignInSignUpActivity.this, socialId, requestTrans, response);
                } catch (Exception e) {
                }

                try {
                    B2BOnboardBaseResponse response = Constants.GSON.fromJson(object, new TypeToken<B2BOnboardBaseResponse>() {
                    }.getType());
                    // A null parse result ends handling with no dialog.
                    if (response == null) {
                        return;
                    }

                    // A null error code makes the string switch throw, which the outer catch turns
                    // into an error dialog.
                    switch (response.getErrorCode()) {
                        case "00": {
                            // The data is an untyped object, so it is serialized back to JSON and
                            // parsed again as B2BOnboard.
                            Object data = response.getData();
                            String json = Constants.GSON.toJson(data);

                            try {
                                b2BOnboard = Constants.GSON.fromJson(json, new TypeToken<B2BOnboard>() {
                                }.getType());

                                Object draftData = b2BOnboard.getDraftData();
                                json = Constants.GSON.toJson(draftData);

                                // Draft data is empty when it parses as JSON null
                                boolean isEmpty = false;
                                // A failed parse leaves isEmpty false, which routes the response
                                // to the draft dialog.
                                try {
                                    Constants.GSON.fromJson(json, new TypeToken<JsonNull>() {
                                    }.getType());
                                    isEmpty = true;
                                } catch (Exception e) {
                                }

                                if (!isEmpty) {
                                    InformationDialog.newInstance(AirTicketSignInSignUpActivity.this, getString(R.string.notifications), getString(R.string.draft_notification), getString(R.string.continue_text), getString(R.string.no), draftDataListener, 2).show(getSupportFragmentManager(), "dialog");
                                } else {
                                    // With no draft, onboarding starts straight away without
                                    // asking.
                                    startFlexibleOnboard(false);
                                }
                            } catch (Exception e) {
                                // A parse failure or a null b2BOnboard lands here and shows the
                                // exception message.
                                InformationDialog.newInstance(AirTicketSignInSignUpActivity.this, getString(R.string.error), e.getLocalizedMessage(), 0).show(getSupportFragmentManager(), "dialog");
                            }

                            break;
                        }
                        case "01": {
                            // "01" shows the server description with a full stop appended;
                            // answering yes returns the typed values to the caller through
                            // validateListener.
                            InformationDialog.newInstance(AirTicketSignInSignUpActivity.this, getString(R.string.notifications), response.getErrorDesc() + ".", getString(R.string.yes), getString(R.string.no), validateListener, 2).show(getSupportFragmentManager(), "dialog");
                            break;
                        }
                        // "02" falls through to the same handling as any unknown code.
                        case "02":
                        default: {
                            InformationDialog.newInstance(AirTicketSignInSignUpActivity.this, getString(R.string.notifications), response.getErrorDesc() + ".", getString(R.string.yes), getString(R.string.no), validateListener, 2).show(getSupportFragmentManager(), "dialog");
                            break;
                        }
                    }
                } catch (Exception e) {
                    InformationDialog.newInstance(AirTicketSignInSignUpActivity.this, getString(R.string.error), e.getLocalizedMessage(), 0).show(getSupportFragmentManager(), "dialog");
                }
            }

            @Override
            public void onFailed(Throwable e) {
                // On transport failure the error message is logged in place of a response body,
                // then shown to the user.
                MOVIMemberApp.getInstance().hideProgressDialog();

                try {
                    String requestTrans = Constants.GSON.toJson(request, new TypeToken<B2BOnboardBaseRequest>() {
                    }.getType());

                    FirebaseFirestoreService.getInstance().addAirTicketMOVIMemberToFirebaseFirestore(AirTicketSignInSignUpActivity.this, socialId, requestTrans, e.getMessage());
                } catch (Exception ex) {
                }

                InformationDialog.newInstance(AirTicketSignInSignUpActivity.this, getString(R.string.error), e.getLocalizedMessage(), 0).show(getSupportFragmentManager(), "dialog");
            }
        });
    }

    /**
     * Reads the current text of the inputs, not the pre-filled fields, so edits made after the
     * request are passed on. The onboarding screen is started through the app object under request
     * code 66.
     */
    private void startFlexibleOnboard(boolean isUseDraftData) {
        final String socialNumber = editSocialId.getText().toString().trim();
        final String phoneNumber = editPhoneNumber.getText().toString().trim();

        Bundle bundle = new Bundle();
        bundle.putString("SocialId", socialNumber);
        bundle.putString("Phone", phoneNumber);
        bundle.putParcelable("B2BOnboard", b2BOnboard);
        bundle.putBoolean("IsUseDraftData", isUseDraftData);
        bundle.putString("TransactionCode", transactionCode);

        MOVIMemberApp.getInstance().startActivityForResult(FlexibleOnboardActivity.class, bundle, 66);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        // Only delegates to the superclass.
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public String getScreenName() {
        // Fixed name this screen reports through getScreenName.
        return "AirTicketSignInSignUpScreen";
    }
}
