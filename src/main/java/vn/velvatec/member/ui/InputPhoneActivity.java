/*
 * Sign-in screen that takes either a phone number or a social ID, chosen by the "LoginViaSocial"
 * extra, and logs in against the app's selected website. onCreate sets up and prefills the field,
 * actionContinue validates and starts the button's progress animation, and the animation-end
 * callback calls actionLogin. A successful login stores the credentials in PreferenceService and
 * hands off to handleLoginSuccess, which picks the next screen from the user's security status and
 * the website code. The vn verification path comes back through onActivityResult under request
 * code 20.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.security.SecureRandom;

import vn.velvatec.core.Utils;
import vn.velvatec.core.models.magento.Store;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;

public class InputPhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Phone passed in by the caller; it is used only to prefill the field, where it takes priority
     * over the stored number.
     */
    private String phone;
    /**
     * Read once from the intent. It decides the input type, labels, prefill, which value is sent,
     * the empty-field error and the key used when opening help.
     */
    private boolean isSocialId;
    private EditText editPhone;
    private TextView tvTitle, tvHint;
    private CircularProgressButton btnContinue;
    private View btnNeedsHelp, btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_phone);
        setTitle(R.string.sign_in);

        isSocialId = getIntent().getBooleanExtra("LoginViaSocial", false);
        phone = getIntent().getStringExtra("Phone");

        tvTitle = findViewById(R.id.tv_title);
        tvHint = findViewById(R.id.tv_hint);
        btnClose = findViewById(R.id.btn_close);
        editPhone = findViewById(R.id.edit_social_id_or_phone);
        btnContinue = findViewById(R.id.btn_continue);
        btnContinue.setIndeterminateProgressMode(true);
        btnNeedsHelp = findViewById(R.id.btn_needs_help);
        btnNeedsHelp.setOnClickListener(this);
        btnClose.setOnClickListener(this);

        // Social mode always prefills from the stored social ID. Phone mode prefers the intent's
        // phone and falls back to the stored number.
        if (isSocialId) {
            editPhone.setInputType(InputType.TYPE_CLASS_TEXT);
            tvHint.setText(R.string.social_id);
            tvTitle.setText(R.string.title_sign_in_via_social_id);
            editPhone.setText(PreferenceService.getInstance(this).getSocialId());
        } else {
            editPhone.setInputType(InputType.TYPE_CLASS_PHONE);
            tvHint.setText(R.string.phone_number);
            tvTitle.setText(R.string.title_sign_in_via_phone_number);
            if (Utils.isNotEmpty(phone)) {
                editPhone.setText(phone);
            } else {
                editPhone.setText(PreferenceService.getInstance(this).getPhoneNumber());
            }
        }

        // The keyboard's Go action submits the same way the button does. Returning true consumes
        // only that action and lets every other action fall through.
        editPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    actionContinue();
                    return true;
                }
                return false;
            }
        });

        btnContinue.setOnClickListener(this);
    }

    /**
     * Nothing is sent until validation passes. The field text and website are read only when the
     * progress animation ends, so the request carries what the field holds at that moment, and
     * exactly one of phone and socialId is non-null.
     */
    private void actionContinue() {
        if (!isValidateFields()) return;

        btnContinue.startIndeterminateProgress(new CircularProgressButton.IOnStateChangeAnimationEndListener() {

            @Override
            public void onStateChangeAnimationEnd(CircularProgressButton.State state) {
                String phone = null;
                String socialId = null;
                if (isSocialId) {
                    socialId = editPhone.getText().toString();
                } else {
                    phone = editPhone.getText().toString();
                }

                Website website = MOVIMemberApp.getInstance().getWebsite();
                actionLogin(phone, socialId, website);
            }

        });

    }

    /**
     * Sends an empty string and null as the first two login arguments, so the user is identified
     * by phone or social ID plus website id. On success both credentials are saved, so the unused
     * one is stored as null. Login-by-phone is true only when a phone was sent. Preferences are
     * written before handleLoginSuccess, and a failure resets the button and shows the error
     * message.
     */
    private void actionLogin(final String phone, final String socialId, final Website selected) {
        MagentoService.getInstance().login("", null, phone,
                socialId, selected.getId(), new Callback<UserModel>() {

                    @Override
                    public void onSuccess(UserModel user) {
                        PreferenceService.getInstance(InputPhoneActivity.this).setPhoneNumber(phone);
                        PreferenceService.getInstance(InputPhoneActivity.this).setSocialId(socialId);
                        PreferenceService.getInstance(InputPhoneActivity.this).setLoginByPhone(phone != null);
                        PreferenceService.getInstance(InputPhoneActivity.this).setWebsiteId(selected.getId());
                        PreferenceService.getInstance(InputPhoneActivity.this).setCountryCode(selected.getCode());
                        handleLoginSuccess(user, selected);
                    }

                    @Override
                    public void onFailed(Throwable cause) {
                        btnContinue.idle();
                        MOVIMemberApp.getInstance().showMessageDialog(cause.getMessage());
                    }

                });
    }

    /**
     * Sets a language only when none is stored yet: country vn gives vi, kh gives km, la gives lo,
     * and any other gives en. The app language is switched immediately.
     */
    private void handleLoginSuccess(UserModel user, Website websiteModel) {
        if (TextUtils.isEmpty(PreferenceService.getInstance(this).getLanguageCode())) {
            String language = "en";
            switch (user.getCountryCode()) {
                case "vn":
                    language = "vi";
                    break;
                case "kh":
                    language = "km";
                    break;
                case "la":
                    language = "lo";
                    break;
            }
            PreferenceService.getInstance(this).setLanguageCode(language);
            MOVIMemberApp.getInstance().changeLanguage(language);
        }

        Bundle bundle = new Bundle();
        UserModel.Security security = user.getSecurity();
        // A security status other than "active" or "changed" leads to verification or setup. A
        // null security object goes straight to password setup as TYPE_AUTH.
        if (security != null && !security.getStatus().equals("active") && !security.getStatus().equals("changed")) {
            bundle.putSerializable("User", user);
            // On the vn website the user's store id becomes the app's store and a verification
            // code is made before AuthenticateActivity opens with request code 20. This screen
            // stays open so that onActivityResult can handle that code.
            if (websiteModel.getCode().equalsIgnoreCase("vn")) {
                Store store = new Store();
                store.setId(user.getStoreId());
                MOVIMemberApp.getInstance().setStore(store);
                // nextInt(8999) yields 0 to 8998, so after adding 1000 the code is always four
                // digits, from 1000 to 9998.
                bundle.putString("VerificationCode", Integer.toString(new SecureRandom().nextInt(9999 - 1000) + 1000));
                MOVIMemberApp.getInstance().startActivityForResult(AuthenticateActivity.class, bundle, 20);
            } else {
                bundle.putInt("Type", SetUpPasswordActivity.TYPE_REGISTER);
                MOVIMemberApp.getInstance().startActivity(SetUpPasswordActivity.class, bundle);
                finish();
            }

        } else {
            // This branch leaves the sign-in screen open underneath password setup.
            bundle.putInt("Type", SetUpPasswordActivity.TYPE_AUTH);
            bundle.putSerializable("User", user);
            MOVIMemberApp.getInstance().startActivity(SetUpPasswordActivity.class, bundle);
        }
        // Runs after every branch, so the button leaves its progress state whether or not the
        // screen was finished.
        btnContinue.idle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 20 continues. It forwards the returned "User" to
        // password setup as TYPE_REGISTER, the same as the non-vn branch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 20:
                    Bundle bundle = new Bundle();
                    bundle.putInt("Type", SetUpPasswordActivity.TYPE_REGISTER);
                    bundle.putSerializable("User", data.getSerializableExtra("User"));
                    MOVIMemberApp.getInstance().startActivity(SetUpPasswordActivity.class, bundle);
                    finish();
                    break;
            }
        }
    }

    @Override
    public String getScreenName() {
        return "LoginScreen";
    }

    /**
     * Checks the field first and marks it with an error that matches the mode. It then requires a
     * selected website, which it reports by snackbar instead.
     */
    private boolean isValidateFields() {
        if (TextUtils.isEmpty(editPhone.getText().toString())) {
            editPhone.setError(getString(isSocialId ? R.string.error_empty_social_id : R.string.error_empty_phone_number));
            return false;
        }

        if (MOVIMemberApp.getInstance().getWebsite() == null) {
            MOVIMemberApp.getInstance().showSnackBarMessage(getString(R.string.error_empty_country));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        // Help receives the current website and whatever is typed, even an empty string, keyed
        // "SocialId" or "Phone" by mode.
        if (view == btnNeedsHelp) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("Website", MOVIMemberApp.getInstance().getWebsite());
            bundle.putString(isSocialId ? "SocialId" : "Phone", editPhone.getText().toString());
            MOVIMemberApp.getInstance().startActivity(LoginIssueActivity.class, bundle);
        } else if (view == btnContinue) {
            actionContinue();
        } else if (view == btnClose) {
            finish();
        }
    }

}
