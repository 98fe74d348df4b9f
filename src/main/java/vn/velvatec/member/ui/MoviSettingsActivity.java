/*
 * Settings screen with a back button, an app version line and, only for a logged-in account, a
 * change-password row and a fingerprint-login switch. The switch mirrors whether DatabaseService
 * holds security data for the member's social id: switching it on adds a record and switching it
 * off removes it. onCreate binds the views before setData attaches listeners, and onClick handles
 * taps.
 */
package vn.velvatec.member.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.SecurityData;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;

public class MoviSettingsActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvTitle;
    private View layoutContainer, layoutChangePassword;
    private SwitchMaterial smFingerPrintAuthentication; // bật / tắt dùng ở login dựa vào vân tay
    private TextView tvAppVersion; // hiển thị phiên bản ứng dụng moviMember

    private CustomerLoginResponse account;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movi_settings);

        findViews();
        setData();
    }

    private void findViews() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_header_title);
        layoutContainer = findViewById(R.id.layout_container);
        layoutChangePassword = findViewById(R.id.layout_change_password);

        smFingerPrintAuthentication = findViewById(R.id.sm_finger_print_authentication);

        tvAppVersion = findViewById(R.id.tv_app_version);
    }

    private void setData() {

        ivBack.setOnClickListener(this);

        tvTitle.setText(getString(R.string.settings_information));

        account = MOVIMemberApp.getInstance().getCurrentAccount();

        if (account != null) { // bật chức năng set lại mk khi đã đăng nhập
            layoutContainer.setVisibility(View.VISIBLE);
            layoutChangePassword.setOnClickListener(this);

            String socialId = MOVIMemberApp.getInstance().getMemberProfile().getSocialId();
            // The starting state is set before the listener is attached, so setting it does not
            // trigger a database write.
            smFingerPrintAuthentication.setChecked(DatabaseService.getInstance().getSecurityData(socialId) != null);
            smFingerPrintAuthentication.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Reads the stored record on each toggle, so a record is added only when none
                // exists and removed only when one does, with no duplicates.
                SecurityData securityData = DatabaseService.getInstance().getSecurityData(socialId);
                if (isChecked && securityData == null) DatabaseService.getInstance().addOrUpdateSecurityData(new SecurityData(null, socialId, null));
                if (!isChecked && securityData != null) DatabaseService.getInstance().removeSecurityData(securityData.getId());
            });
        }

        // The version name is passed with a trailing space into the formatted string resource.
        tvAppVersion.setText(getString(R.string.latest_app_version, MOVIMemberApp.getInstance().getVersionName() + " "));

    }

    @Override
    public void onClick(View view) {
        if (view == ivBack)
            finish();
        else if (view == layoutChangePassword) {
            Bundle bundle = new Bundle();
            // The change-password screen gets the social id and the CHANGE_PASSWORD type through
            // the bundle.
            bundle.putString("SocialId", MOVIMemberApp.getInstance().getMemberProfile().getSocialId());
            bundle.putSerializable("Type", ResetPasswordActivity.Type.CHANGE_PASSWORD);

            MOVIMemberApp.getInstance().startActivityForResult(ResetPasswordActivity.class, bundle, 99);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    @Override
    public String getScreenName() {
        return "MoviSettingsScreen";
    }
}
