/*
 * Shows the sign-in screen and, when a phone number or social id is stored in preferences and
 * matching security data is in the local database, offers fingerprint sign-in. A passed
 * fingerprint check sends the stored record through a chain of steps. It logs in by phone, checks
 * the status of the returned security block, verifies the stored passcode, then saves the user and
 * either opens the main screen or fetches the member profile first. Each network step shows the
 * app-wide progress dialog and hides it when its result arrives. A completed sign-up comes back
 * through onActivityResult and opens the phone input screen with the new member's phone.
 */
package vn.velvatec.member.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.b2b.http.B2BResponse;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.core.services.ApiService;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.events.FinishEvent;
import vn.velvatec.member.models.SecurityData;
import vn.velvatec.member.models.UserHistory;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.GraphicActivity;
import vn.velvatec.member.ui.InputPhoneActivity;
import vn.velvatec.member.ui.MainActivity;
import vn.velvatec.member.ui.NewICareMemberNewActivity;
import vn.velvatec.member.utils.BiometricCallback;
import vn.velvatec.member.utils.FingerprintUiHelper;

/**
 * Button clicks go to one onClick, which tells the buttons apart by comparing the clicked view
 * with the fields found in findViews.
 */
public class LoginFragment extends BaseFragment implements View.OnClickListener {

    private View btnLoginViaPhone;
    private View btnLoginViaSocial;
    private View btnSignUp;
    private View ivLogo;
    private View btnFingerPrint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When super returns a non-null root, that view is reused and findViews is skipped, so
        // lookups and listeners are set once per inflated layout.
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_login, container, false);
            findViews();
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume runs the fingerprint check silently. With showMessage false, a user with no
        // stored login or no security data sees nothing, and the prompt appears only when data
        // exists.
        actionCheckFingerprint(false);
    }

    private void findViews() {
        btnLoginViaPhone = findViewById(R.id.btn_login_via_phone);
        btnLoginViaSocial = findViewById(R.id.btn_login_via_social);
        btnSignUp = findViewById(R.id.btn_sign_up);
        btnFingerPrint = findViewById(R.id.btn_finger_print);
        TextView tvEnv = findViewById(R.id.tv_env);
        ivLogo = findViewById(R.id.iv_logo);
        // The environment label is always hidden on this screen.
        tvEnv.setVisibility(View.GONE);

        btnLoginViaPhone.setOnClickListener(this);
        btnLoginViaSocial.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);
        btnFingerPrint.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        if (view == btnLoginViaPhone) {
            MOVIMemberApp.getInstance().startActivity(InputPhoneActivity.class, bundle);
        } else if (view == btnLoginViaSocial) {
            // Phone and social login open the same activity; only the "LoginViaSocial" flag in the
            // bundle tells them apart.
            bundle.putBoolean("LoginViaSocial", true);
            MOVIMemberApp.getInstance().startActivity(InputPhoneActivity.class, bundle);
        } else if (view == btnSignUp) {
            // Request code 33 is matched in onActivityResult, which reads the created member from
            // the result.
            MOVIMemberApp.getInstance().startActivityForResult(NewICareMemberNewActivity.class, 33);
        } else if (view == ivLogo) {
            // Tapping the logo does nothing.
        } else if (view == btnFingerPrint) {
            actionCheckFingerprint(true);
        }
    }

    // Switches to the environment at the given index and signs the user out.
    private void onEnvironmentSelected(DialogInterface dialog, int index) {
        // Choosing the environment already in use returns early, so user data is not cleared and
        // no sign-out happens. Otherwise the new index is saved before user data is cleared and
        // the sign-out request runs.
        if (PreferenceService.getInstance(getContext()).getEnvironment().ordinal() == index) return;
        PreferenceService.getInstance(getContext()).setEnvironment(index);
        MOVIMemberApp.getInstance().clearUserData();
        getMobileParamsAndSignOut();
    }

    private void actionCheckFingerprint(boolean showMessage) {
        // The current activity hosts the fingerprint UI and supplies strings for the dialogs;
        // without one the check returns silently.
        BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
        if (activity == null) return;
        String phone = PreferenceService.getInstance(getContext()).getPhoneNumber();
        String socialId = PreferenceService.getInstance(getContext()).getSocialId();
        if (TextUtils.isEmpty(phone) && TextUtils.isEmpty(socialId)) {
            if (showMessage) {
                MOVIMemberApp.getInstance().showMessageDialog(activity.getString(R.string.error_fingerprint_user_not_login));
            }
        } else {
            // Phone takes priority over social id as the key for security data; for example, with
            // both a phone and a social id stored, the record is looked up by phone.
            String id = TextUtils.isEmpty(phone) ? socialId : phone;
            SecurityData data = DatabaseService.getInstance().getSecurityData(id);
            if (data == null) {
                if (showMessage) {
                    MOVIMemberApp.getInstance().showMessageDialog(activity.getString(R.string.error_fingerprint_user_not_login));
                }
            } else {
                // API 23 to 27 use the activity's fingerprint helper, API 28 and up use the
                // platform BiometricPrompt, and below 23 nothing happens.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    activity.checkFingerprint(new FingerprintUiHelper.Callback() {
                        @Override
                        public void onAuthenticated() {
                            actionLogin(data);
                        }

                        @Override
                        public void onError() {

                        }
                    });
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // The prompt is built only when the activity reports that it can display one.
                    if (activity.displayBiometricPrompt()) {
                        final BiometricPrompt mBiometricPrompt = new BiometricPrompt.Builder(activity)
                                .setTitle("Authentication with your finger print")
                                .setSubtitle("Please authenticate by fingerprint")
                                .setDescription("Please touch the sensor")
                                .setNegativeButton("Cancel", activity.getMainExecutor(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                }) // here is the negative button text
                                .build();

                        if (mBiometricPrompt != null) {
                            BiometricCallback biometricCallback = new BiometricCallback(new BiometricCallback.Callback() {
                                @Override
                                public void onAuthenticated() {
                                    actionLogin(data);
                                }

                                @Override
                                public void onError() {

                                }
                            });
                            // A new signal is made for each prompt, and both the negative button
                            // and the authentication callbacks run on the activity's main
                            // executor.
                            CancellationSignal cancellationSignal = new CancellationSignal();
                            mBiometricPrompt.authenticate(cancellationSignal, activity.getMainExecutor(), biometricCallback);
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs in with only the stored phone and the current website id, passing an empty string and
     * nulls for the other arguments. The progress dialog stays up on success, and
     * handleLoginSuccess decides when it is hidden.
     */
    private void actionLogin(SecurityData data) {
        Website website = MOVIMemberApp.getInstance().getWebsite();
        MOVIMemberApp.getInstance().showProgressDialog();
        MagentoService.getInstance().login("", null, data.getPhone(), null, website.getId(), new Callback<UserModel>() {
            @Override
            public void onSuccess(UserModel result) {
                handleLoginSuccess(result, data);
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                // Only a failure message equal to "Customer not found." (ignoring case) removes
                // the stored security record, so later fingerprint checks find no data. Any other
                // failure shows the raw message and keeps the record.
                if ("Customer not found.".equalsIgnoreCase(e.getMessage())) {
                    DatabaseService.getInstance().removeSecurityData(data.getId());
                    MOVIMemberApp.getInstance().showMessageDialog(LoginFragment.this.getContext().getString(R.string.error_fingerprint_user_not_found));
                } else {
                    MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                }
            }
        });
    }

    private void handleLoginSuccess(UserModel user, SecurityData data) {
        // A language is derived only when none is stored yet. For example, country code "la"
        // becomes "lo", and any code outside kh, la and vn becomes "en".
        if (TextUtils.isEmpty(PreferenceService.getInstance(getContext()).getLanguageCode())) {
            String language;
            switch (user.getCountryCode()) {
                case "kh":
                    language = "km";
                    break;
                case "la":
                    language = "lo";
                    break;
                case "vn":
                    language = "vi";
                    break;
                default:
                    language = "en";
                    break;
            }
            PreferenceService.getInstance(getContext()).setLanguageCode(language);
            MOVIMemberApp.getInstance().changeLanguage(language);
        }

        UserModel.Security security = user.getSecurity();
        // Only a missing security block or a status of "active" or "changed" goes on to the
        // passcode check. Any other status ends the login here, asking for a passcode sign-in.
        if (security == null || security.getStatus().equals("active") || security.getStatus().equals("changed")) {
            actionAuthPassCode(user, data);
        } else {
            // This branch never reaches the passcode step, so the dialog left up by actionLogin is
            // hidden here.
            MOVIMemberApp.getInstance().hideProgressDialog();
            MOVIMemberApp.getInstance().showMessageDialog(getContext().getString(R.string.error_fingerprint_user_not_login));
        }
    }

    private void actionAuthPassCode(UserModel user, SecurityData data) {
        MOVIMemberApp.getInstance().showProgressDialog();
        // Sends the stored passcode together with the id of the user returned by the phone login.
        MagentoService.getInstance().authPinCode("", null, data.getPassCode(), user.getId(), new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                // The dialog is hidden before getICareMemberInfo runs, because that method shows
                // its own dialog when it needs to fetch the member.
                MOVIMemberApp.getInstance().hideProgressDialog();
                getICareMemberInfo(user);
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                // An exact "Incorrect passcode. Please try again." message (ignoring case) deletes
                // the stored record, so the next fingerprint check reports the user as not logged
                // in.
                if ("Incorrect passcode. Please try again.".equalsIgnoreCase(e.getMessage())) {
                    DatabaseService.getInstance().removeSecurityData(data.getId());
                    MOVIMemberApp.getInstance().showMessageDialog(LoginFragment.this.getContext().getString(R.string.error_fingerprint_passcode_incorrect));
                } else {
                    MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                }
            }
        });
    }

    private void getICareMemberInfo(UserModel user) {
        // The user is kept both in memory and in preferences before any navigation happens.
        MOVIMemberApp.getInstance().setCurrentUser(user);
        PreferenceService.getInstance(getContext()).setUser(user);

        // A missing history is created and saved first, so the branch below always has a record to
        // read.
        UserHistory userHistory = DatabaseService.getInstance().getUserHistory();
        if (userHistory == null) {
            userHistory = new UserHistory();
            DatabaseService.getInstance().addOrUpdateUserHistory(userHistory);
        }

        // When the demographic flag is set, the main screen opens at once and no member request is
        // made.
        if (userHistory.isUpdateDemoGraphic()) {
            EventBus.getDefault().post(new FinishEvent());
            MOVIMemberApp.getInstance().startActivity(MainActivity.class);
        } else {
            MOVIMemberApp.getInstance().showProgressDialog();
            // Fetches the member record for the user's organization on a new thread and delivers
            // the result on the main thread.
            ApiService
                    .getB2BApi()
                    .getICareMember(user.getOrganizationId(), user.getId())
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<B2BResponse<ICareMember>, ICareMember>() {
                        @Override
                        public ICareMember call(B2BResponse<ICareMember> response) {
                            // A response with null data is turned into an error, so it takes the
                            // failure path below and the main screen still opens.
                            if (response.getData() == null) {
                                throw new RuntimeException("iCareMember not found");
                            }
                            return response.getData();
                        }
                    })
                    .subscribe(new Action1<ICareMember>() {
                        @Override
                        public void call(ICareMember iCareMember) {
                            MOVIMemberApp.getInstance().setICareMember(iCareMember);
                            MOVIMemberApp.getInstance().hideProgressDialog();

                            Bundle bundle = new Bundle();
                            // The member is stored on the app and also passed to the graphic
                            // screen under the key "ICareMember".
                            bundle.putSerializable("ICareMember", iCareMember);
                            MOVIMemberApp.getInstance().startActivity(GraphicActivity.class, bundle);
                            EventBus.getDefault().post(new FinishEvent());
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Any failure still completes the login by opening the main screen and
                            // posting FinishEvent.
                            MOVIMemberApp.getInstance().hideProgressDialog();
                            MOVIMemberApp.getInstance().startActivity(MainActivity.class);
                            EventBus.getDefault().post(new FinishEvent());
                        }
                    });
        }
    }

    private void getMobileParamsAndSignOut() {
        MOVIMemberApp.getInstance().showProgressDialog();
        // Sign-out happens only when the gateway returns non-null params. A null result or a
        // failure shows the same retry message and leaves the user signed in.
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

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case 33:
                // The sign-up result must carry a member under "ICareMember". Its phone is passed
                // on as "Phone" through the fragment's own startActivity, not through the app
                // helper used elsewhere.
                ICareMember iCareMember = (ICareMember) data.getSerializableExtra("ICareMember");
                Intent intent = new Intent(getActivity(), InputPhoneActivity.class);
                intent.putExtra("Phone", iCareMember.getPhone());
                startActivity(intent);
                break;
        }
    }
}
