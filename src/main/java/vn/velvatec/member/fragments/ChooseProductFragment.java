/*
 * Entry screen that offers a user the product paths before sign-in, each starting another screen
 * through the application singleton. The browse, cash-advance, air-ticket and apply-limit paths
 * first clear the stored B2B authorization and set the app's new-member flag. Apply-limit is the
 * only path that sets the flag to false. Apply-limit opens a dialog whose choices either move to
 * the next fragment or reuse the air-ticket launch. The about-us popup can supply a phone number,
 * kept in phoneNumber. That number feeds the call intent, which goes through the permission
 * dispatcher, and the dial fallback used when permission is denied.
 */
package vn.velvatec.member.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import vn.velvatec.core.models.magento.Store;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.ChooseProductDialog;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.fragments.icaremember.BaseNewMemberFragment;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.ui.AirTicketSignInSignUpActivity;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.NewLoginActivity;
import vn.velvatec.member.ui.SmartShoppingActivity;
import vn.velvatec.member.ui.WelcomeActivity;
import vn.velvatec.member.utils.AppUtils;

public class ChooseProductFragment extends BaseNewMemberFragment {

    private ImageView ivLogo;
    private View layoutBrowseProduct;
    private View layoutCashAdvance;
    private View layoutAirTicket;
    private Button btnApplyMOVILimit;
    private TextView tvAlreadyHaveAnAccount;
    private TextView tvAboutUs;
    private Store store;
    private Website website;
    /**
     * The positive button asks the dispatcher to place the call after checking CALL_PHONE. The
     * negative button does nothing.
     */
    private InformationDialog.InformationDialogListener openPhoneCallListener;
    private ChooseProductDialog.ChooseProductDialogListener chooseProductDialogListener;
    /**
     * Read by openPhoneCall and showDeniedPermission when they build the "tel:" URI. The about-us
     * callback and startAirTicketSignInSignUp both overwrite it.
     */
    private String phoneNumber = "";
    private String socialId;

    @Override
    protected void initViews() {
        ivLogo = findViewById(R.id.iv_logo);
        layoutBrowseProduct = findViewById(R.id.layout_error_1);
        layoutCashAdvance = findViewById(R.id.layout_error_2);
        layoutAirTicket = findViewById(R.id.layout_error_3);
        btnApplyMOVILimit = findViewById(R.id.btn_apply_movi_limit);
        tvAlreadyHaveAnAccount = findViewById(R.id.tv_already_have_an_account);
        tvAboutUs = findViewById(R.id.tv_about_us);

        // All six views send their clicks to this fragment's onClick, which tells them apart by
        // reference.
        layoutBrowseProduct.setOnClickListener(this);
        layoutCashAdvance.setOnClickListener(this);
        layoutAirTicket.setOnClickListener(this);
        btnApplyMOVILimit.setOnClickListener(this);
        tvAlreadyHaveAnAccount.setOnClickListener(this);
        tvAboutUs.setOnClickListener(this);

        openPhoneCallListener = new InformationDialog.InformationDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                ChooseProductFragmentPermissionsDispatcher.openPhoneCallWithPermissionCheck(ChooseProductFragment.this);
            }

            @Override
            public void onNegativeButtonClick() {

            }
        };

        // From this dialog, browse and cash advance both advance to the next fragment. That
        // differs from the matching tiles, which launch activities directly.
        chooseProductDialogListener = new ChooseProductDialog.ChooseProductDialogListener() {
            @Override
            public void onBrowseProductClick() {
                nextFragment();
            }

            @Override
            public void onCashAdvanceClick() {
                nextFragment();
            }

            @Override
            public void onAirTicketClick() {
                startAirTicketSignInSignUp();
            }
        };
    }

    private void setData() {
        FragmentActivity activity = getActivity();
        if (activity instanceof WelcomeActivity) {
            WelcomeActivity welcomeActivity = (WelcomeActivity) activity;
            store = welcomeActivity.getStore();
            website = welcomeActivity.getWebsite();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == ivLogo) {
            return;
        } else if (view == layoutBrowseProduct) {
            // Browse: clears authorization, marks a new member, then actionContinue opens the
            // login screen in guest mode.
            PreferenceService.getInstance(getContext()).setB2BAuthorization(null);
            MOVIMemberApp.getInstance().setIsNewIcm(true);
            actionContinue();
        } else if (view == layoutCashAdvance) {
            PreferenceService.getInstance(getContext()).setB2BAuthorization(null);
            MOVIMemberApp.getInstance().setIsNewIcm(true);
            // Cash advance opens the smart-shopping screen with "CashAdvance" set to true and
            // request code 59.
            Bundle bundle = new Bundle();
            bundle.putBoolean("CashAdvance", true);
            MOVIMemberApp.getInstance().startActivityForResult(SmartShoppingActivity.class, bundle, 59);
        } else if (view == layoutAirTicket) {
            startAirTicketSignInSignUp();
        } else if (view == btnApplyMOVILimit) {
            PreferenceService.getInstance(getContext()).setB2BAuthorization(null);
            // Only this path sets the new-member flag to false before the product dialog opens.
            MOVIMemberApp.getInstance().setIsNewIcm(false);
            FragmentActivity activity = getActivity();
            // The dialog needs the host activity's fragment manager, so a detached fragment shows
            // nothing.
            if (activity != null) {
                ChooseProductDialog.newInstance(activity, chooseProductDialogListener).show(activity.getSupportFragmentManager(), "dialog");
            }
        } else if (view == tvAlreadyHaveAnAccount) {
            // Advances straight away, without clearing the stored authorization or touching the
            // new-member flag.
            nextFragment();
        } else if (view == tvAboutUs) {
            BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
            // The popup is anchored to the app's current activity, and the click is ignored when
            // there is none.
            if (baseActivity == null) {
                return;
            }
            AppUtils.showApplicationOwnerPopup(baseActivity, openPhoneCallListener, (args) -> {
                // The popup callback's first argument is the owner's phone number. A null or empty
                // value keeps the previous number, so a later call still has one.
                String phoneNumber = (String) args[0];
                if (phoneNumber != null && !phoneNumber.isEmpty()) {
                    this.phoneNumber = phoneNumber;
                }
            });
        }
    }

    private void onEnvironmentSelected(DialogInterface dialog, int which) {
        if (PreferenceService.getInstance(getContext()).getEnvironment().ordinal() == which) {
            return;
        }
        // Clear data
        PreferenceService.getInstance(getContext()).setCountryCode("");
        PreferenceService.getInstance(getContext()).setEnvironment(which);
        MOVIMemberApp.getInstance().clearUserData();
        getMobileParams();
    }

    private void startAirTicketSignInSignUp() {
        PreferenceService.getInstance(getContext()).setB2BAuthorization(null);
        MOVIMemberApp.getInstance().setIsNewIcm(true);
        Bundle bundle = new Bundle();
        // The socialId and phoneNumber fields are refreshed from getSocialId and getPhoneNumber
        // before launch, replacing any number set by the about-us popup.
        socialId = getSocialId();
        phoneNumber = getPhoneNumber();
        bundle.putString("SocialId", socialId);
        bundle.putString("Phone", phoneNumber);
        // Request code 66 is the one onActivityResult checks to continue the flow.
        MOVIMemberApp.getInstance().startActivityForResult(AirTicketSignInSignUpActivity.class, bundle, 66);
    }

    private void getMobileParams() {
        // Both outcomes hide the progress dialog. A failure, or a success with a non-null
        // response, signs out and resets login data. A null success only hides the dialog.
        MOVIMemberApp.getInstance().showProgressDialog();
        MobileGatewayService.getInstance().getMobileParams(new Callback<MoviClientParams>() {
            @Override
            public void onSuccess(MoviClientParams response) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (response != null) {
                    //Reset all login data
                    MOVIMemberApp.getInstance().signOut();
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                //Reset all login data
                MOVIMemberApp.getInstance().signOut();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the air-ticket screen (request code 66) is handled here, and it
        // advances to the next fragment. Results for codes 59 and 60 reach only the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 66:
                    data.getStringExtra("SocialId");
                    data.getStringExtra("Phone");
                    nextFragment();
                    break;
            }
        }
    }

    /**
     * ACTION_CALL places the call directly and needs CALL_PHONE. In this code it is reached only
     * through the dispatcher after that permission is confirmed or granted.
     */
    public void openPhoneCall() {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        getContext().startActivity(intent);
    }

    /**
     * A denial opens the dialer with the number instead, which needs no permission.
     */
    public void showDeniedPermission() {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        getContext().startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the dispatcher, which acts only on its own request code.
        ChooseProductFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void actionContinue() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("IsGuestLogin", true);
        MOVIMemberApp.getInstance().startActivityForResult(NewLoginActivity.class, bundle, 60);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_chooose_product;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }
}
