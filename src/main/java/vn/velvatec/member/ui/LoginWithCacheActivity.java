/*
 * A login screen with a social ID field and a PIN field. If a user is already stored in
 * preferences, it hands that user to the app and jumps straight to MainActivity. Otherwise the
 * login button checks the fields and calls MobileGatewayService.customerLogin, with a loading
 * dialog shown for the length of the request. The forgot-password link opens
 * ForgetPasswordActivity with the typed social ID. An environment switch stores the chosen
 * environment, requests new client parameters and signs out once the gateway answers.
 */
package vn.velvatec.member.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.ButtonView;
import vn.velvatec.member.views.InputView;

public class LoginWithCacheActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivAvatar;
    private InputView ivSocialId;
    private InputView ivPassword;
    private ImageView ivFingerPrint;
    private TextView tvForgetPassword;
    private ButtonView bvLogin;
    private TextView tvEnvironment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_with_cache);
        findViews();
        setupData();
        // Runs after the views are set up; finish() removes this screen so Back from MainActivity
        // does not return to it.
        UserModel user = PreferenceService.getInstance().getUser();
        if (user != null) {
            MOVIMemberApp.getInstance().setCurrentUser(user);
            MOVIMemberApp.getInstance().startActivity(MainActivity.class, null);
            finish();
        }

    }

    private void findViews() {
        ivAvatar = findViewById(R.id.iv_avatar);
        ivSocialId = findViewById(R.id.iv_social_id);
        ivPassword = findViewById(R.id.iv_password);
        tvForgetPassword = findViewById(R.id.tv_forget_password);
        bvLogin = findViewById(R.id.bv_login);
        tvEnvironment = findViewById(R.id.tv_environment);

        ivAvatar.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        // ButtonView's listener takes no view argument, so the lambda passes bvLogin itself to
        // onClick to reach the login branch.
        bvLogin.setOnClickListener(() -> onClick(bvLogin));
        tvEnvironment.setVisibility(View.GONE);
    }

    /**
     * Checks the social ID first: it must be non-empty and exactly 9 or 12 characters, so a
     * 10-character ID is rejected. Then the PIN must be non-empty. A field's error is cleared only
     * once that field passes.
     */
    private boolean isValidated() {
        String socialId = ivSocialId.getText();
        if (socialId == null || socialId.isEmpty()) {
            ivSocialId.setError(getString(R.string.error_social_id_is_empty));
            return false;
        } else if (socialId.length() != 12 && socialId.length() != 9) {
            ivSocialId.setError(getString(R.string.error_social_id_length_must_be_9_or_12));
            return false;
        }
        ivSocialId.clearError();

        String pinCode = ivPassword.getText();
        if (pinCode == null || pinCode.isEmpty()) {
            ivPassword.setError(getString(R.string.error_empty_pin_code));
            return false;
        }
        ivPassword.clearError();

        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == tvForgetPassword) {
            Bundle bundle = new Bundle();
            // The social ID is passed as typed, so an empty field gives an empty prefill.
            bundle.putString("SocialId", ivSocialId.getText());
            // 76 is the request code for this result.
            MOVIMemberApp.getInstance().startActivityForResult(ForgetPasswordActivity.class, bundle, 76);
        } else if (v == bvLogin) {
            if (isValidated()){
                magentoCustomerLogin();
            }
        }
    }

    /**
     * The signature matches DialogInterface.OnClickListener, and which is the chosen item's index,
     * stored as the environment. Client parameters are requested with no callback, then
     * getMobileParamsAndSignOut decides whether to sign out.
     */
    private void changeEnvironment(DialogInterface dialog, int which) {
        PreferenceService.getInstance().setEnvironment(which);

        MagentoService.getInstance().getClientParams(null);
        MOVIMemberApp.getInstance().showProgressDialog();

        getMobileParamsAndSignOut();
    }

    /**
     * The loading dialog is hidden on both outcomes. Success only shows a verification message;
     * this method does not move to another screen.
     */
    private void magentoCustomerLogin() {
        String socialId = ivSocialId.getText();
        String password = ivPassword.getText();

        MOVIMemberApp.getInstance().showLoadingDialog(getString(R.string.loading));
        MobileGatewayService.getInstance().customerLogin(socialId, password, new Callback<CustomerLoginResponse>() {
            @Override
            public void onSuccess(CustomerLoginResponse customerLoginResponse) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                AppUtils.showMessage(getString(R.string.information), getString(R.string.verify_success));
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                AppUtils.showErrorMessage(e.getMessage());
            }
        });
    }

    private void getMobileParamsAndSignOut() {
        MOVIMemberApp.getInstance().showLoadingDialog();
        MobileGatewayService.getInstance().getMobileParams(new Callback<MoviClientParams>() {
            @Override
            public void onSuccess(MoviClientParams data) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                // Non-null parameters lead to sign-out. A null result or a failure shows the retry
                // message and leaves the session as it is.
                if (data != null) {
                    MOVIMemberApp.getInstance().signOut();
                } else {

                    MOVIMemberApp.getInstance().showMessageDialog("Can't change environment. Please try again");
                }

            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                MOVIMemberApp.getInstance().showMessageDialog(
                        "Can't change environment. Please try again");
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    private void setupData() {
    }

    @Override
    public String getScreenName() {
        return "LoginWithCache";
    }
}
