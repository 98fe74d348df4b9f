/*
 * Collects a social ID and phone number, checks them locally, then sends a pre-onboard check
 * request to the backend integration endpoint. A response code of "00" is parsed into onboarding
 * data and a draft flag. When the data has a non-empty booking list, the code makes sure a store
 * is selected and then launches the flexible onboarding activity, asking first whether to resume a
 * draft if one exists. Otherwise it hands the inputs to the parent flow and moves to the next
 * fragment. Any other code shows a dialog whose positive button opens sign-in with the same
 * inputs.
 */
package vn.velvatec.member.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.magento.Store;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.fragments.icaremember.BaseNewMemberFragment;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.models.onboard.B2BOnboard;
import vn.velvatec.member.models.request.B2BOnboardBaseRequest;
import vn.velvatec.member.models.response.B2BOnboardBaseResponse;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.FlexibleOnboardActivity;
import vn.velvatec.member.ui.SignInActivity;
import vn.velvatec.member.utils.Constants;

public class SplashAirTicketFragment extends BaseNewMemberFragment {
    private ImageView ivLogo;
    private EditText editSocialId;
    private EditText editPhoneNumber;
    private ImageView imgSkip;
    private Button btnNext;
    /**
     * Onboarding data parsed from the last "00" response; it is passed to the onboarding activity,
     * and its draft data is cleared if the user declines to resume.
     */
    private B2BOnboard b2BOnboard;
    /**
     * Set from the last "00" response; gotoSignUp reads it to decide whether to ask about the
     * draft before launching onboarding.
     */
    private boolean isHaveDraft = false;

    @Override
    protected void initViews() {
        ivLogo = findViewById(R.id.iv_logo);
        editSocialId = findViewById(R.id.edit_social_id);
        editPhoneNumber = findViewById(R.id.edit_phone_number);


        imgSkip = findViewById(R.id.img_skip);
        btnNext = findViewById(R.id.btn_sign_up);

        // Both views call back into this fragment's onClick, which tells them apart by reference.
        imgSkip.setOnClickListener(this);
        btnNext.setOnClickListener(this);

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // Forces Vietnamese language and country on every view-state restore, so preValidate later
        // maps the stored language code to "vn".
        MOVIMemberApp.getInstance().changeLanguage("vi");
        PreferenceService.getInstance(getContext()).setLanguageCode("vi");
        PreferenceService.getInstance(getContext()).setCountryCode("vn");


        // The positive button reads the fields when it is pressed, not when the dialog was shown,
        // and opens sign-in with those trimmed values.
        validateListener = new InformationDialog.InformationDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                String socialId = editSocialId.getText().toString().trim();
                String phoneNumber = editPhoneNumber.getText().toString().trim();
                Bundle bundle = new Bundle();
                bundle.putString("SocialId", socialId);
                bundle.putString("Phone", phoneNumber);
                MOVIMemberApp.getInstance().startActivity(SignInActivity.class, bundle);
            }

            @Override
            public void onNegativeButtonClick() {

            }
        };
        // Positive resumes with the draft. Negative clears the draft on the held onboarding data
        // before launching, so the activity receives data without it.
        draftDataListener = new InformationDialog.InformationDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                startFlexibleOnboard(true);
            }

            @Override
            public void onNegativeButtonClick() {
                if(b2BOnboard!=null){
                    b2BOnboard.setDraftData(null);
                }
                startFlexibleOnboard(false);
            }
        };
    }

    /**
     * Checks run in order and stop at the first failure, which puts an error on that field and
     * focuses it. The social ID must be exactly 9 or 12 characters after trimming: "12345678" (8)
     * fails, while any 9 characters pass, because no digit check is made here.
     */
    private boolean validateInputField() {
        //validate ‘Social ID’ field
        String socialId = editSocialId.getText().toString().trim();
        if (socialId.isEmpty()) {
            editSocialId.setError(getString(R.string.error_empty_social_id));
            editSocialId.requestFocus();
            return false;
        }

        if (socialId.length() != 9 && socialId.length() != 12) {
            editSocialId.setError(getString(R.string.error_social_id_invalid));
            editSocialId.requestFocus();
            return false;
        }

        //validate ‘Phone’ field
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

    @Override
    protected int getContentView() {
        return R.layout.fragment_splash_air_ticket;
    }

    @Override
    public void onClick(View v) {
        // Taps on the skip image are ignored.
        if (v == imgSkip) {
            // skipping is not handled on this screen
        } else if (v == btnNext) {
            if (validateInputField()) {
                String socialId = editSocialId.getText().toString().trim();
                String phoneNumber = editPhoneNumber.getText().toString().trim();
                // The values are read again after validation, so exactly the checked text is sent.
                preValidate(socialId, phoneNumber, MOVIMemberApp.getInstance().getWebsite());
            }
        }
    }

    /**
     * The index of the chosen dialog item is compared with the ordinal of the current environment.
     * Choosing the same one returns early. Otherwise the country code is reset, the new
     * environment is stored and user data is cleared before the parameters are fetched again.
     */
    private void onEnvironmentChosen(DialogInterface dialog, int which) {
        if (PreferenceService.getInstance(getContext()).getEnvironment().ordinal() == which) {
            return;
        }
        PreferenceService.getInstance(getContext()).setCountryCode("");
        PreferenceService.getInstance(getContext()).setEnvironment(which);
        MOVIMemberApp.getInstance().clearUserData();
        getMobileParamsAndSignOut();
    }

    /**
     * Signs out only when the parameters come back non-null. A null result or a failure hides the
     * progress dialog and shows a retry message instead.
     */
    private void getMobileParamsAndSignOut() {
        MOVIMemberApp.getInstance().showProgressDialog();
        MobileGatewayService.getInstance().getMobileParams(new Callback<MoviClientParams>() {
            @Override
            public void onSuccess(MoviClientParams result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (result != null) {
                    MOVIMemberApp.getInstance().signOut();
                } else {
                    MOVIMemberApp.getInstance().showMessageDialog("Can't change environment. Please try again");
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showMessageDialog("Can't change environment. Please try again");
            }
        });
    }

    /**
     * Sends a customer login with literal arguments. A successful result is discarded, and a
     * failure is only logged.
     */
    private void magentoCustomerLogin() {
        MobileGatewayService.getInstance().customerLogin("000000000", "PASSWORD_PLACEHOLDER", new Callback<CustomerLoginResponse>() {
            @Override
            public void onSuccess(CustomerLoginResponse result) {

            }

            @Override
            public void onFailed(Throwable e) {
                Log.d("devlog", "Error - " + e.getMessage());
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
    /**
     * The request code 66 identifies this launch when the onboarding activity returns its result.
     * The same transaction code used for the pre-onboard check is passed along.
     */
    private void startFlexibleOnboard(boolean isUseDraftData) {

        String socialId = editSocialId.getText().toString().trim();
        String phoneNumber = editPhoneNumber.getText().toString().trim();
        Bundle bundle = new Bundle();
        bundle.putString("SocialId", socialId);
        bundle.putString("Phone", phoneNumber);
        bundle.putParcelable("B2BOnboard", b2BOnboard);
        bundle.putBoolean("IsUseDraftData", isUseDraftData);
        bundle.putString("TransactionCode","VJA_PRE_ONBOARD_CHECKING");
        MOVIMemberApp.getInstance().startActivityForResult(FlexibleOnboardActivity.class, bundle, 66);
    }

    private void preValidate(final String socialId, final String phoneNumber, final Website website) {
        MOVIMemberApp.getInstance().showProgressDialog();
        // The branch and service name select the integration endpoint that processes the
        // transaction.
        String serviceBranch = "b2b";
        String serviceName = "process-trans";

        String deviceUID = MOVIMemberApp.getInstance().getDeviceId_2();
        String transactionCode = "VJA_PRE_ONBOARD_CHECKING";
        // A stored language code of "vi" (in any case) maps to "vn", and any other value maps to
        // "en".
        String language = PreferenceService.getInstance(getContext()).getLanguageCode().equalsIgnoreCase("vi")?"vn":"en";
        Store store = PreferenceService.getInstance().getSelectedStore();
        // With no selected store, the store id falls back to "1".
        String storeId = String.valueOf(store!=null?store.getId():1L);
        B2BOnboardBaseRequest baseRequest = new B2BOnboardBaseRequest(deviceUID,
                "",
                "",
                socialId,
                phoneNumber,
                transactionCode,
                language,
                storeId);

        MagentoService.getInstance().integration(serviceBranch, serviceName, baseRequest, new Callback<JsonObject>() {
            @Override
            public void onSuccess(JsonObject result) {
                // The progress dialog is hidden first, so every branch below, including the silent
                // return on a null response, leaves it closed.
                MOVIMemberApp.getInstance().hideProgressDialog();

                try {
                    B2BOnboardBaseResponse baseResponse = Constants.GSON.fromJson(result, new TypeToken<B2BOnboardBaseResponse>() {
                    }.getType());
                    if (baseResponse == null) {
                        return;
                    }

                    switch (baseResponse.getErrorCode()) {
                        case "00":
                            // The generic data object is serialized to JSON and parsed back as
                            // B2BOnboard, turning whatever shape getData returned into the typed
                            // model.
                            b2BOnboard = Constants.GSON.fromJson(Constants.GSON.toJson(baseResponse.getData()), new TypeToken<B2BOnboard>() {
                            }.getType());

                            // Draft detection: the draft data is serialized to JSON. If parsing
                            // that JSON as JsonNull succeeds, the response counts as having no
                            // draft. If parsing throws, the flag stays true.
                            boolean isDraft = true;
                            Object draftObject = b2BOnboard.getDraftData();
                            String jsonDraft = Constants.GSON.toJson(draftObject);

                            // draft data that parses as JSON null means there is no draft
                            try {
                                JsonNull jsonNull = Constants.GSON.fromJson(jsonDraft, new TypeToken<JsonNull>() {
                                }.getType());
                                isDraft = false;
                            } catch (Exception e) {

                            }
                            isHaveDraft = isDraft;

                            //noinspection ConstantConditions
                            if (b2BOnboard.getBookingList() != null && !b2BOnboard.getBookingList().isEmpty()) {

                                // A non-empty booking list needs a selected store before
                                // launching. The code uses an existing selection, else picks from
                                // the cached store list, else fetches stores from the server.
                                List<Store> existingStores = PreferenceService.getInstance(getContext()).getListStore();
                                if (PreferenceService.getInstance(getContext()).getSelectedStore() != null) {
                                    gotoSignUp();
                                } else {
                                    if (existingStores != null && !existingStores.isEmpty()) {
                                        // gotoSignUp runs even if setDefaultStore found no
                                        // matching store and selected nothing.
                                        setDefaultStore(existingStores);
                                        gotoSignUp();
                                    } else
                                        loadStoreFromServer();
                                }
                            } else {
                                // With no bookings, the inputs are stored on the base fragment for
                                // the next step in the flow.
                                setSocialId(socialId);
                                setPhoneNumber(phoneNumber);
                                nextFragment();
                            }
                            break;
                        default:
                            // For any other code, the server's description is shown with a prompt
                            // to continue. Positive opens sign-in through validateListener, and
                            // negative does nothing.
                            BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                            InformationDialog.newInstance(activity
                                    , getString(R.string.notifications), baseResponse.getErrorDesc() + ". " + getString(R.string.do_you_want_to_continue), getString(R.string.agree_and_move_to_next_step), getString(R.string.no), validateListener, 2)
                                    .show(activity.getSupportFragmentManager(), "dialog");
                            break;
                    }
                } catch (Exception e) {
                    // Parsing errors and any exception thrown by the navigation calls above end up
                    // here and are shown as an error dialog with the exception's message.
                    BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                    InformationDialog.newInstance(activity, getString(R.string.error), e.getLocalizedMessage(), 0)
                            .show(activity.getSupportFragmentManager(), "dialog");
                }

            }

            @Override
            public void onFailed(Throwable e) {
                // A transport failure is also shown as an error dialog.
                MOVIMemberApp.getInstance().hideProgressDialog();
                BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                InformationDialog.newInstance(activity, getString(R.string.error), e.getLocalizedMessage(), 0)
                        .show(activity.getSupportFragmentManager(), "dialog");
            }
        });
    }

    /**
     * Fetches the mobile parameters, then reads the cached store list again. A null result and an
     * empty list both show the same generic error. A non-empty list goes through default-store
     * selection and then gotoSignUp.
     */
    private void loadStoreFromServer() {
        MOVIMemberApp.getInstance().showProgressDialog();
        MobileGatewayService.getInstance().getMobileParams(new Callback<MoviClientParams>() {
            @Override
            public void onSuccess(MoviClientParams result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (result != null) {
                    List<Store> existingStores = PreferenceService.getInstance(getContext()).getListStore();

                    if (existingStores != null && !existingStores.isEmpty()) {
                        setDefaultStore(existingStores);
                        gotoSignUp();
                    } else {
                        BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                        InformationDialog.newInstance(activity, getContext().getString(R.string.error), getString(R.string.error_something_went_wrong), 0)
                                .show(activity.getSupportFragmentManager(), "dialog");
                    }
                } else {
                    BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                    InformationDialog.newInstance(activity, getContext().getString(R.string.error), getString(R.string.error_something_went_wrong), 0)
                            .show(activity.getSupportFragmentManager(), "dialog");
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                InformationDialog.newInstance(activity, getContext().getString(R.string.error), e.getMessage(), 0)
                        .show(activity.getSupportFragmentManager(), "dialog");
            }
        });
    }

    /**
     * Scans the whole list and compares each code case-insensitively with "vn_south". Every match
     * overwrites the selection, so the last match wins. No match leaves the stored selection
     * unchanged.
     */
    private void setDefaultStore(List<Store> existingStores) {
        for (Store store : existingStores) {
            if (store.getCode().equalsIgnoreCase("vn_south")) {
                PreferenceService.getInstance(getContext()).setSelectedStore(store);
                MOVIMemberApp.getInstance().setStore(store);
            }
        }
    }

    /**
     * With a draft, the user is asked whether to continue it, and draftDataListener handles the
     * answer. Without one, onboarding starts without draft data.
     */
    private void gotoSignUp() {
        if (isHaveDraft) {
            BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
            InformationDialog.newInstance(activity
                    , getString(R.string.notifications), getString(R.string.draft_notification), getString(R.string.continue_text), getString(R.string.no), draftDataListener, 2)
                    .show(activity.getSupportFragmentManager(), "dialog");
        } else {
            startFlexibleOnboard(false);
        }
    }

    /**
     * Both listeners are assigned in onViewStateRestored and are null before that.
     */
    private InformationDialog.InformationDialogListener validateListener;
    private InformationDialog.InformationDialogListener draftDataListener;

}
