/*
 * Shows the account tab of the home screen. The layout depends on whether the app holds a current
 * account. initViews binds the views once, and every onViewStateRestored calls setData. setData
 * builds both menu lists, wires the menu, button and logout listeners, and fills the screen.
 * Members get their full name, the member menu and a profile fetch that later sets the avatar.
 * Guests get the logo, the login and create-account buttons and the guest menu. The rework
 * banner's size is captured when the views are bound, so setReworkNotification can collapse it to
 * zero and restore it later.
 */
package vn.velvatec.member.fragments.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import vn.velvatec.core.models.magento.http.LegalDocument;
import vn.velvatec.core.models.mobilegateway.MemberProfile;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.core.models.mobilegateway.RegisterHistory;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.AccountMenuItemAdapter;
import vn.velvatec.member.dialogs.ActionDialog;
import vn.velvatec.member.dialogs.SupportDialog;
import vn.velvatec.member.models.mobilegateway.AccountMenuItem;
import vn.velvatec.member.models.mobilegateway.response.CustomerLoginResponse;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayMemberInfoService;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.CreateAccountActivity;
import vn.velvatec.member.ui.HomeActivity;
import vn.velvatec.member.ui.LoginActivity;
import vn.velvatec.member.ui.MoviInstallmentPaymentActivity;
import vn.velvatec.member.ui.MoviMyOrdersActivity;
import vn.velvatec.member.ui.MoviSettingsActivity;
import vn.velvatec.member.ui.MoviTermsAndConditionsMenuActivity;
import vn.velvatec.member.ui.PersonalProfileActivity;
import vn.velvatec.member.ui.SupplierAndProductActivity;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.ButtonView;

public class AccountFragment extends BaseHomeFragment {

    private static final String TAG = "AccountFragment";

    private ImageView ivAvatar;
    private TextView tvUsernameHeader;
    private TextView tvUsername;

    private View layoutReworkNotification;
    /**
     * Width and height read from the banner's layout params in findViews, before anything can zero
     * them. setReworkNotification copies them back when the banner is shown again.
     */
    private int reworkNotificationWidth;
    private int reworkNotificationHeight;
    private TextView tvReworkRemainTime;
    private ButtonView bvUpdate;

    private View layoutLoginAction;
    private ButtonView bvCreateAccount;
    private ButtonView bvLogin;

    private RecyclerView rvAccountMenuItem;
    private AccountMenuItemAdapter accountMenuItemAdapter;

    /**
     * Both lists are rebuilt on every setData call. Arrays.asList makes them fixed-size, so items
     * can be replaced but not added or removed.
     */
    private List<AccountMenuItem> guestMenuItems;
    private List<AccountMenuItem> memberMenuItems;

    /**
     * Shared by whichever adapter setData installs. It dispatches only on the tapped item's type.
     */
    private AccountMenuItemAdapter.OnItemClickListener accountMenuItemListener;
    /**
     * Assigned near the end of setData, after the menu listener is built. The LOGOUT branch reads
     * this field only when an item is tapped, so it is already set by then.
     */
    private ActionDialog.ActionDialogListener logoutListener;

    /**
     * Attaches an empty arguments bundle; nothing in this class reads arguments.
     */
    public static AccountFragment newInstance() {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        findViews();
    }

    /**
     * setData runs here rather than in initViews. Each view-state restore therefore rebuilds the
     * menus, adapter and listeners, and for a member it fetches the profile again.
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setData();
    }

    private void findViews() {
        ivAvatar = findViewById(R.id.iv_avatar);
        tvUsernameHeader = findViewById(R.id.tv_username_header);
        tvUsername = findViewById(R.id.tv_username);

        layoutReworkNotification = findViewById(R.id.layout_rework_notification);
        // Taken from the freshly bound view, so these are the layout's own dimensions and not a
        // collapsed 0 by 0.
        reworkNotificationWidth = layoutReworkNotification.getLayoutParams().width;
        reworkNotificationHeight = layoutReworkNotification.getLayoutParams().height;
        tvReworkRemainTime = findViewById(R.id.tv_rework_remain_time);
        bvUpdate = findViewById(R.id.bv_update);

        layoutLoginAction = findViewById(R.id.layout_login_action);
        bvCreateAccount = findViewById(R.id.bv_create_account);
        bvLogin = findViewById(R.id.bv_login);

        rvAccountMenuItem = findViewById(R.id.rv_account_menu_item);
    }

    private void setData() {
        // A new vertical layout manager is set on every call, replacing any earlier one.
        rvAccountMenuItem.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        // Guest order: support, terms, setting, supplier and product. It has no profile,
        // installment or logout entries.
        guestMenuItems = Arrays.asList(
                new AccountMenuItem(R.drawable.ic_support, getString(R.string.menu_account_support), AccountMenuItem.Type.SUPPORT),
                new AccountMenuItem(R.drawable.ic_terms_and_conditions, getString(R.string.menu_account_terms_and_conditions), AccountMenuItem.Type.TERMS_AND_CONDITIONS),
                new AccountMenuItem(R.drawable.ic_setting, getString(R.string.menu_account_setting), AccountMenuItem.Type.SETTING),
                new AccountMenuItem(R.drawable.ic_about_app, getString(R.string.menu_account_supplier_and_product), AccountMenuItem.Type.SUPPLIER_AND_PRODUCT));
        // Member order: personal profile, installment payment, terms, setting, support, supplier
        // and product, logout.
        memberMenuItems = Arrays.asList(
                new AccountMenuItem(R.drawable.ic_personal_profile, getString(R.string.menu_account_personal_profile), AccountMenuItem.Type.PERSONAL_PROFILE),
                new AccountMenuItem(R.drawable.ic_my_order, getString(R.string.menu_account_pay_installment_order), AccountMenuItem.Type.INSTALLMENT_PAYMENT),
                new AccountMenuItem(R.drawable.ic_terms_and_conditions, getString(R.string.menu_account_terms_and_conditions), AccountMenuItem.Type.TERMS_AND_CONDITIONS),
                new AccountMenuItem(R.drawable.ic_setting, getString(R.string.menu_account_setting), AccountMenuItem.Type.SETTING),
                new AccountMenuItem(R.drawable.ic_support, getString(R.string.menu_account_support), AccountMenuItem.Type.SUPPORT),
                new AccountMenuItem(R.drawable.ic_about_app, getString(R.string.menu_account_supplier_and_product), AccountMenuItem.Type.SUPPLIER_AND_PRODUCT),
                new AccountMenuItem(R.drawable.ic_logout, getString(R.string.menu_account_logout), AccountMenuItem.Type.LOGOUT));

        // Each case either opens a screen through the app instance with a fixed request code, or
        // shows a dialog. The dialog cases cast the hosting activity to BaseActivity to reach its
        // fragment manager. A type with no matching case does nothing.
        accountMenuItemListener = item -> {
            switch (item.getType()) {
                case PERSONAL_PROFILE:
                    MOVIMemberApp.getInstance().startActivityForResult(PersonalProfileActivity.class, 86);
                    break;
                case MY_ORDER:
                    MOVIMemberApp.getInstance().startActivityForResult(MoviMyOrdersActivity.class, 4);
                    break;
                case INSTALLMENT_PAYMENT:
                    MOVIMemberApp.getInstance().startActivityForResult(MoviInstallmentPaymentActivity.class, 96);
                    break;
                case TERMS_AND_CONDITIONS:
                    directToTermsAndConditions();
                    break;
                case SETTING:
                    MOVIMemberApp.getInstance().startActivityForResult(MoviSettingsActivity.class, 98);
                    break;
                case SUPPORT:
                    // Only a positive label is given; the negative label and the listener are
                    // null, so no callback runs for this dialog.
                    SupportDialog.newInstance(
                            activity, R.drawable.img_error_notification_action_dialog,
                            getString(R.string.support), null, HtmlCompat.fromHtml(getString(R.string.menu_support_description), HtmlCompat.FROM_HTML_MODE_LEGACY),
                            getString(R.string.agree), 0, null,
                            0, null)
                        .show(((BaseActivity) activity).getSupportFragmentManager(), "dialog");
                    break;
                case SUPPLIER_AND_PRODUCT:
                    MOVIMemberApp.getInstance().startActivityForResult(SupplierAndProductActivity.class, 97);
                    break;
                case LOGOUT:
                    // Only the positive button has an effect, through logoutListener. Cancel
                    // reaches the empty negative handler.
                    ActionDialog.newInstance(
                            activity, R.drawable.img_error_notification_action_dialog,
                            getString(R.string.announment), null, HtmlCompat.fromHtml(getString(R.string.confirm_logout), HtmlCompat.FROM_HTML_MODE_LEGACY),
                            getString(R.string.agree), 0, getString(R.string.cancel),
                            0, logoutListener, ActionDialog.Type.NORMAL)
                        .show(((BaseActivity) activity).getSupportFragmentManager(), "dialog");
                    break;
            }
        };

        // A null current account means the user is a guest.
        CustomerLoginResponse account = MOVIMemberApp.getInstance().getCurrentAccount();
        if (account != null){
            // The header text is hidden in both branches; a member sees only the full name in
            // tvUsername.
            tvUsernameHeader.setVisibility(View.GONE);
            tvUsername.setText(account.getFullName());

            layoutLoginAction.setVisibility(View.GONE);

            accountMenuItemAdapter = new AccountMenuItemAdapter(getContext(), memberMenuItems, accountMenuItemListener);
            rvAccountMenuItem.setAdapter(accountMenuItemAdapter);

            // The avatar is not set here. getMemberInfo picks it from the profile's gender once
            // the response arrives.
            getMemberInfo();
        }
        else{
            // Guests get the logo drawable in the avatar view, and both name views are hidden.
            AppUtils.displayImage(getContext(), ivAvatar, R.drawable.ic_logo_indicator_70dp);

            tvUsernameHeader.setVisibility(View.GONE);
            tvUsername.setVisibility(View.GONE);

            layoutLoginAction.setVisibility(View.VISIBLE);

            accountMenuItemAdapter = new AccountMenuItemAdapter(getContext(), guestMenuItems, accountMenuItemListener);
            rvAccountMenuItem.setAdapter(accountMenuItemAdapter);

            // Hide account creation once a registration has been recorded
            List<RegisterHistory> registerHistories = MOVIMemberApp.getInstance().getRegisterHistory();
            // Only the first entry is checked, and it must be non-null. A null or empty history,
            // or a null first entry, leaves the create-account button visible.
            if (registerHistories != null && !registerHistories.isEmpty()){
                RegisterHistory registerHistory = registerHistories.get(0);
                if (registerHistory != null) {
                    bvCreateAccount.setVisibility(View.GONE);
                }
            }
        }

        // ButtonView's listener takes no argument, so each lambda passes its own button to
        // onClick. onClick then tells the three buttons apart by reference.
        bvUpdate.setOnClickListener(() -> onClick(bvUpdate));
        bvCreateAccount.setOnClickListener(() -> onClick(bvCreateAccount));
        bvLogin.setOnClickListener(() -> onClick(bvLogin));

        // Only confirming logs out. The negative handler is empty, so cancelling leaves the
        // session untouched.
        logoutListener = new ActionDialog.ActionDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                MOVIMemberApp.getInstance().logout();
            }

            @Override
            public void onNegativeButtonClick() {

            }
        };

        // getActivity returns null when the fragment is detached, hence the check. The cast
        // assumes the host is a HomeActivity.
        HomeActivity homeActivity = (HomeActivity) getActivity();
        if (homeActivity != null) {
            homeActivity.checkFormStatusRealTime();
        }
    }

    /**
     * Opens the same profile screen, with the same request code 86 as the PERSONAL_PROFILE menu
     * entry. It adds a Type extra with SHOW_MOVI_FORM.
     */
    @Override
    public void showMOVIForm() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("Type", PersonalProfileActivity.Type.SHOW_MOVI_FORM);
        MOVIMemberApp.getInstance().startActivityForResult(PersonalProfileActivity.class, bundle, 86);
    }

    /**
     * Same empty body as in BaseHomeFragment: nothing is written to outState and the superclass
     * version is not called.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    /**
     * Stores the fetched profile on the app instance, then sets the avatar. Success and failure
     * both hide the app's loading dialog; this method does not show it itself. A failure leaves
     * the avatar as it was.
     */
    private void getMemberInfo() {
        MobileGatewayMemberInfoService.getInstance().getMemberProfile(new Callback<MemberProfile>() {
            @Override
            public void onSuccess(MemberProfile result) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
                MOVIMemberApp.getInstance().setMemberProfile(result);
                // A gender value of 2 selects the female avatar; any other value, 0 included,
                // selects the male one.
                if (result.getGender() == 2) {
                    AppUtils.displayImage(getContext(), ivAvatar, R.drawable.img_avatar_female);
                } else {
                    AppUtils.displayImage(getContext(), ivAvatar, R.drawable.img_avatar_male);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideLoadingDialog();
            }
        });
    }

    /**
     * Returns silently when client params or their legal documents are missing. The type match
     * ignores case, and documents with empty data are skipped. Only a title and a type are passed
     * on, not the document data. The screen starts once, for the first matching document.
     */
    private void directToTermsAndConditions() {
        MoviClientParams moviClientParams = PreferenceService.getInstance(getContext()).getMoviClientParams();
        if (moviClientParams == null || moviClientParams.getLegalDocuments() == null) {
            return;
        }
        for (LegalDocument legalDocument : moviClientParams.getLegalDocuments()) {
            if (legalDocument.getType().equalsIgnoreCase("terms_and_conditions") && !legalDocument.getData().isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putString("Title", getString(R.string.terms_and_conditions));
                bundle.putString("Type", "terms_and_conditions");
                MOVIMemberApp.getInstance().startActivity(MoviTermsAndConditionsMenuActivity.class, bundle);
                break;
            }
        }
    }

    /**
     * Showing restores the saved size before making the banner visible, because an earlier hide
     * set the layout params to 0 by 0. The remaining-time text changes only on show; hiding leaves
     * the old text in place.
     */
    @Override
    public void setReworkNotification(boolean isShow, String remainTime) {
        if (isShow) {
            ViewGroup.LayoutParams shownParams = layoutReworkNotification.getLayoutParams();
            shownParams.width = reworkNotificationWidth;
            shownParams.height = reworkNotificationHeight;
            layoutReworkNotification.setLayoutParams(shownParams);
            layoutReworkNotification.setVisibility(View.VISIBLE);
            tvReworkRemainTime.setText(remainTime);
        } else {
            layoutReworkNotification.setVisibility(View.GONE);
            // Collapse the notification so it takes no space
            ViewGroup.LayoutParams layoutParams = layoutReworkNotification.getLayoutParams();
            layoutParams.width = 0;
            layoutParams.height = 0;
            layoutReworkNotification.setLayoutParams(layoutParams);
        }
    }

    /**
     * Update asks HomeActivity for its rework popup, and does nothing if the fragment is detached.
     * Create account and login start their screens and then finish the hosting activity, so going
     * back does not return to it.
     */
    @Override
    public void onClick(View view) {
        if (view == bvUpdate) {
            HomeActivity homeActivity = (HomeActivity) getActivity();
            if (homeActivity != null) {
                homeActivity.showReworkPopup();
            }
        } else if (view == bvCreateAccount) {
            MOVIMemberApp.getInstance().startActivity(CreateAccountActivity.class);
            activity.finish();
        } else if (view == bvLogin) {
            MOVIMemberApp.getInstance().startActivity(LoginActivity.class);
            activity.finish();
        }
    }

    /**
     * Guarded so a repeated start does not register the same fragment twice on the default bus.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Pairs with onStart, so the registration lasts only while the fragment is started.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_account;
    }

}
