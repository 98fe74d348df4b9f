/*
 * Shows the member's profile. A cached profile from MOVIMemberApp is drawn at once when there is
 * one, and a network refresh is always started. The refresh result replaces the memberProfile
 * field and the app cache, then redraws the views. setData, showMoviFormIfRequested and
 * openMoviForm all read memberProfile, so they run only after it is set, or from a button that
 * setData makes visible. The type field asks for the e-MOVI form to open once. It is cleared when
 * used and saved with the instance state, so a recreated screen does not open the form again.
 */
package vn.velvatec.member.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import vn.velvatec.core.models.magento.http.LegalDocumentUrl;
import vn.velvatec.core.models.mobilegateway.MemberProfile;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayMemberInfoService;

/**
 * MOVI member profile. Shows the profile cached by AccountFragment at once, then refreshes it with
 * GET_CUSTOMER_INFO. The e-MOVI form (MemberProfile.geteMoviForm(), a PDF) opens in
 * TermAndConditionDetailActivity; with Type SHOW_MOVI_FORM it opens as soon as the profile is
 * known.
 */
public class PersonalProfileActivity extends BaseActivity {
    private static final String TAG = "PersonalProfileActivity";

    public enum Type {
        SHOW_MOVI_FORM
    }

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvFullName, tvBirthDate, tvPhone, tvEmail, tvSocialId, tvCompany;
    private Button btnViewMoviForm;

    private Type type;
    private MemberProfile memberProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_profile);

        // Saved state comes before the intent, so a request already consumed stays null after
        // recreation instead of being read again from the intent.
        type = savedInstanceState != null ? (Type) savedInstanceState.getSerializable("Type")
                : (Type) getIntent().getSerializableExtra("Type");

        findViews();
        tvTitle.setText(R.string.menu_account_personal_profile);

        // On a first visit the cache can be null. The views then stay empty and the loading dialog
        // shows until the refresh returns.
        memberProfile = MOVIMemberApp.getInstance().getMemberProfile();
        if (memberProfile != null) {
            setData();
            showMoviFormIfRequested();
        }
        // Runs even when a cached profile was drawn, so the screen and the app cache pick up
        // server changes.
        getMemberProfile();
    }

    private void findViews() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_header_title);
        tvFullName = findViewById(R.id.tv_full_name);
        tvBirthDate = findViewById(R.id.tv_birth_date);
        tvPhone = findViewById(R.id.tv_phone);
        tvEmail = findViewById(R.id.tv_email);
        tvSocialId = findViewById(R.id.tv_social_id);
        tvCompany = findViewById(R.id.tv_company);
        btnViewMoviForm = findViewById(R.id.btn_view_movi_form);

        ivBack.setOnClickListener(this);
        btnViewMoviForm.setOnClickListener(this);
    }

    private void getMemberProfile() {
        // The loading dialog only covers the first load; a refresh behind cached data is silent.
        if (memberProfile == null) {
            MOVIMemberApp.getInstance().showLoadingDialog();
        }
        MobileGatewayMemberInfoService.getInstance().getMemberProfile(new Callback<MemberProfile>() {
            @Override
            public void onSuccess(MemberProfile result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                memberProfile = result;
                // Updating the app cache lets the next opening of this screen draw at once.
                MOVIMemberApp.getInstance().setMemberProfile(result);
                setData();
                showMoviFormIfRequested();
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                Log.d(TAG, "getMemberProfile failed: " + e.getMessage());
                // With cached data already shown, a failure is only logged and the older profile
                // stays on screen; the error dialog is used only when there is nothing to show.
                if (memberProfile == null) {
                    MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                }
            }
        });
    }

    private void setData() {
        tvFullName.setText(memberProfile.getFullName());
        // An empty raw birth date or phone shows a blank, and the formatted getters are only
        // called when there is a value.
        tvBirthDate.setText(TextUtils.isEmpty(memberProfile.getBirthDate()) ? "" : memberProfile.getDisplayBirthDate());
        tvPhone.setText(TextUtils.isEmpty(memberProfile.getPhone()) ? "" : memberProfile.getMaskedPhone());
        tvEmail.setText(memberProfile.getEmail());
        tvSocialId.setText(memberProfile.getSocialId());
        tvCompany.setText(memberProfile.getCompanyInfo() != null ? memberProfile.getCompanyInfo().getCompanyName() : "");
        // Without a form URL the button is hidden, so the click path to openMoviForm normally has
        // a URL.
        btnViewMoviForm.setVisibility(TextUtils.isEmpty(memberProfile.geteMoviForm()) ? View.GONE : View.VISIBLE);
    }

    /**
     * The request is consumed once the profile has the form's URL, so a cached profile from before
     * approval leaves it to the refreshed one, and a later refresh does not open the form again.
     */
    private void showMoviFormIfRequested() {
        if (type == Type.SHOW_MOVI_FORM && !TextUtils.isEmpty(memberProfile.geteMoviForm())) {
            type = null;
            openMoviForm();
        }
    }

    private void openMoviForm() {
        String url = memberProfile.geteMoviForm();
        // The guard still matters for a profile whose form URL is empty.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The file name is the last path segment, as DialogUtils does for contracts.
        String[] segments = url.split("/");
        LegalDocumentUrl documentUrl = new LegalDocumentUrl(getString(R.string.e_movi_form), url,
                segments[segments.length - 1], "", LegalDocumentUrl.PDF_TYPE);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Document Url", documentUrl);
        MOVIMemberApp.getInstance().startActivity(TermAndConditionDetailActivity.class, bundle);
    }

    @Override
    public void onClick(View view) {
        if (view == ivBack) {
            finish();
        } else if (view == btnViewMoviForm) {
            openMoviForm();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Once the form has opened, this stores null, which onCreate then reads back from saved
        // state.
        outState.putSerializable("Type", type);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public String getScreenName() {
        return "PersonalProfileScreen";
    }
}
