/*
 * Shows the result screen at the end of a flexible onboarding flow and, from it, starts either a
 * login or a return to the welcome screen. newInstance packs a member object, a result code, a
 * title and a message into the fragment arguments. setData runs from onViewStateRestored each time
 * the view is created, reads those arguments back and switches on the code to choose which title,
 * limit row, notification text and link controls are visible, sometimes opening a ticket dialog
 * once. Taps either open a browser or, for a fixed set of codes, chain a website lookup, a login,
 * a mobile-params request and finally the password setup screen. The only state kept across
 * recreation is the flag that records whether the ticket dialog was already shown.
 */
package vn.velvatec.member.fragments.flexibleonboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.models.b2b.ICareMember;
import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.models.magento.Store;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.AirTicketOnBoardDialog;
import vn.velvatec.member.models.BuildVersion;
import vn.velvatec.member.models.UserModel;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MobileGatewayService;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.NewCaptureLoginActivity;
import vn.velvatec.member.ui.SetUpPasswordActivity;
import vn.velvatec.member.ui.WelcomeActivity;
import vn.velvatec.member.utils.AppUtils;

/**
 * Builds on a base fragment whose getContentView and initViews hooks supply the layout and bind
 * the views, and is registered as the click listener for three of those views.
 */
public class FlexibleOnboardResultFragment extends BaseFlexibleOnboardFragment {

    /**
     * Argument and saved-state keys: newInstance writes the first four and setData reads them
     * back, while the last one carries ticketDialogShown across recreation.
     */
    private static final String KEY_TITLE = "Title";
    private static final String KEY_MESSAGE = "Message";

    private static final String KEY_I_CARE_MEMBER = "ICareMember";
    private static final String KEY_ERROR_CODE = "ErrorCode";
    private static final String KEY_TICKET_DIALOG_SHOWN = "TicketDialogShown";

    private TextView tvResultTitle;
    private TextView tvCurrentMOVILimit;
    private TextView tvCurrentMOVILimitAmount;
    private TextView tvNotification;
    private Button btnHyperLink;
    private View layoutOpenHyperLink;
    private View layoutButtonHyperLink;
    private View layoutMoviLimit;
    private TextView tvExperienceProduct;
    /**
     * These four fields are refilled from the arguments on every setData call; errorCode also
     * drives onClick, which treats null as an empty code.
     */
    private ICareMember iCareMember;
    private String errorCode;
    private String title;
    private String message;

    private AirTicketOnBoardDialog.AirTicketDialogListener listener;
    private TextView tvMessage;
    /**
     * Makes the ticket dialog open at most once per fragment, even across recreation, because
     * onSaveInstanceState stores it and onViewStateRestored reads it back before setData runs.
     */
    private boolean ticketDialogShown;

    /**
     * Any of the four values may be null; a null errorCode makes setData leave every result view
     * as the layout defines it. The strings are stored with putSerializable and later read back
     * with get plus a cast.
     */
    public static FlexibleOnboardResultFragment newInstance(ICareMember iCareMember, String errorCode, String title, String message) {
        FlexibleOnboardResultFragment fragment = new FlexibleOnboardResultFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_I_CARE_MEMBER, iCareMember);
        args.putSerializable(KEY_ERROR_CODE, errorCode);
        args.putSerializable(KEY_TITLE, title);
        args.putSerializable(KEY_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_flexible_congratulation;
    }

    @Override
    protected void initViews() {
        // setData only switches views on or off, so any view that a branch does not name keeps the
        // visibility set in the layout.
        tvResultTitle = findViewById(R.id.tv_result_title);
        tvCurrentMOVILimit = findViewById(R.id.tv_current_movi_limit);
        tvCurrentMOVILimitAmount = findViewById(R.id.tv_current_movi_limit_amount);
        tvNotification = findViewById(R.id.tv_rework_tip);
        btnHyperLink = findViewById(R.id.btn_hyper_link);
        layoutOpenHyperLink = findViewById(R.id.layout_open_hyper_link);
        layoutButtonHyperLink = findViewById(R.id.layout_button_hyper_link);
        layoutMoviLimit = findViewById(R.id.layout_movi_limit);
        tvExperienceProduct = findViewById(R.id.tv_experience_product);
        tvMessage = findViewById(R.id.tv_message);
        // Only these three views react to taps, and onClick tells them apart by identity.
        btnHyperLink.setOnClickListener(this);
        layoutButtonHyperLink.setOnClickListener(this);
        tvExperienceProduct.setOnClickListener(this);
    }

    @Override
    public void saveData() {

    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The bundle is null on first creation, so the flag stays false; on recreation it is read
        // before setData so a dialog that was already shown does not open again.
        if (savedInstanceState != null) {
            ticketDialogShown = savedInstanceState.getBoolean(KEY_TICKET_DIALOG_SHOWN);
        }
        // Runs after initViews has bound the views, so each branch below can toggle them.
        setData();
    }

    public void setData() {
        // Arguments are reread on every call, so the fields always match what newInstance stored.
        if (getArguments() != null) {
            iCareMember = (ICareMember) getArguments().get(KEY_I_CARE_MEMBER);
            errorCode = (String) getArguments().get(KEY_ERROR_CODE);
            title = (String) getArguments().get(KEY_TITLE);
            message = (String) getArguments().get(KEY_MESSAGE);
        }
        // A null code skips the whole switch; only the listener assignment below still runs.
        if (errorCode != null) {
            switch (errorCode) {
                // Codes 00 and 100 share a branch: success title, a visible limit amount and the
                // ticket dialog when bookings exist. It differs from 101 only in its notification
                // text and in leaving btnHyperLink as the layout defines it.
                case "00":
                case "100":
                    tvResultTitle.setVisibility(View.VISIBLE);
                    tvResultTitle.setText(getString(R.string.congratulation_sign_up_success));
                    layoutMoviLimit.setVisibility(View.VISIBLE);
                    if (iCareMember != null) {
                        tvCurrentMOVILimitAmount.setText(AppUtils.formatCurrency(iCareMember.getCreditLimit(), getContext()));

                        // Popup thông tin vé
                        if (!ticketDialogShown && iCareMember.getBookingList() != null && !iCareMember.getBookingList().isEmpty()) {
                            // Set before the dialog is shown so that a later setData call, such as
                            // after recreation, finds it true and skips the dialog. The dialog
                            // opens only for a non-empty booking list.
                            ticketDialogShown = true;
                            // The dialog is attached to the current activity taken from the app
                            // singleton, not to this fragment's own host.
                            BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                            AirTicketOnBoardDialog.newInstance(getContext(), iCareMember, 0, errorCode, listener)
                                    .show(activity.getSupportFragmentManager(), "dialog");
                        }
                    }
                    tvNotification.setText(getString(R.string.notification_onboard_success_with_valid_ticket));
                    layoutOpenHyperLink.setVisibility(View.VISIBLE);
                    break;
                // Same layout and dialog handling as 00 and 100, but with a different
                // notification, and it also shows btnHyperLink.
                case "101":
                    tvResultTitle.setVisibility(View.VISIBLE);
                    tvResultTitle.setText(getString(R.string.congratulation_sign_up_success));
                    layoutMoviLimit.setVisibility(View.VISIBLE);
                    if (iCareMember != null) {
                        tvCurrentMOVILimitAmount.setText(AppUtils.formatCurrency(iCareMember.getCreditLimit(), getContext()));
                        // Popup thông tin vé
                        if (!ticketDialogShown && iCareMember.getBookingList() != null && !iCareMember.getBookingList().isEmpty()) {
                            ticketDialogShown = true;
                            BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                            AirTicketOnBoardDialog.newInstance(getContext(), iCareMember, 0, errorCode, listener)
                                    .show(activity.getSupportFragmentManager(), "dialog");
                        }
                    }
                    tvNotification.setText(getString(R.string.notification_onboard_success_with_not_enough_limit));
                    btnHyperLink.setVisibility(View.VISIBLE);
                    layoutOpenHyperLink.setVisibility(View.VISIBLE);
                    break;

                // Codes 104 and 107 show the failure title and keep the limit container visible
                // while hiding both the label and the amount, so only the notification differs
                // between them. Neither offers the ticket dialog.
                case "104":
                    tvResultTitle.setVisibility(View.VISIBLE);
                    tvResultTitle.setText(getString(R.string.onboard_fail_title));
                    layoutMoviLimit.setVisibility(View.VISIBLE);
                    tvCurrentMOVILimit.setVisibility(View.GONE);
                    tvCurrentMOVILimitAmount.setVisibility(View.GONE);
                    tvNotification.setText(getString(R.string.notification_onboard_fail_with_invalid_ticket));
                    break;
                case "107":
                    tvResultTitle.setVisibility(View.VISIBLE);
                    tvResultTitle.setText(getString(R.string.onboard_fail_title));
                    layoutMoviLimit.setVisibility(View.VISIBLE);
                    tvCurrentMOVILimit.setVisibility(View.GONE);
                    tvCurrentMOVILimitAmount.setVisibility(View.GONE);
                    tvNotification.setText(getString(R.string.notification_onboard_fail_with_no_ticket));
                    break;

                // Failure title with the label and amount hidden, but unlike 104 and 107 it still
                // fills the amount text and may open the ticket dialog. It shows btnHyperLink and
                // leaves layoutOpenHyperLink untouched.
                case "103":
                    tvResultTitle.setVisibility(View.VISIBLE);
                    tvResultTitle.setText(getString(R.string.onboard_fail_title));
                    layoutMoviLimit.setVisibility(View.VISIBLE);
                    tvCurrentMOVILimit.setVisibility(View.GONE);
                    tvCurrentMOVILimitAmount.setVisibility(View.GONE);
                    if (iCareMember != null) {

                        tvCurrentMOVILimitAmount.setText(AppUtils.formatCurrency(iCareMember.getCreditLimit(), getContext()));

                        // Popup thông tin vé
                        if (!ticketDialogShown && iCareMember.getBookingList() != null && !iCareMember.getBookingList().isEmpty()) {
                            ticketDialogShown = true;
                            BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                            AirTicketOnBoardDialog.newInstance(getContext(), iCareMember, 0, errorCode, listener)
                                    .show(activity.getSupportFragmentManager(), "dialog");
                        }
                    }
                    tvNotification.setText(getString(R.string.notification_onboard_fail_with_valid_ticket));
                    btnHyperLink.setVisibility(View.VISIBLE);
                    break;

                // Success layout that never opens the ticket dialog, even when bookings exist; 106
                // below differs from it only in the notification text.
                case "102":
                    tvResultTitle.setVisibility(View.VISIBLE);
                    tvResultTitle.setText(getString(R.string.congratulation_sign_up_success));
                    layoutMoviLimit.setVisibility(View.VISIBLE);
                    if (iCareMember != null) {
                        tvCurrentMOVILimitAmount.setText(AppUtils.formatCurrency(iCareMember.getCreditLimit(), getContext()));
                    }
                    tvNotification.setText(getString(R.string.notification_onboard_success_with_payment_expire));
                    layoutOpenHyperLink.setVisibility(View.VISIBLE);
                    break;

                // Codes 11 and 105 match 103 in layout and dialog handling but use the expertise
                // title and notification.
                case "11":
                case "105":
                    tvResultTitle.setVisibility(View.VISIBLE);
                    tvResultTitle.setText(getString(R.string.onboard_need_expertise_title));
                    layoutMoviLimit.setVisibility(View.VISIBLE);
                    tvCurrentMOVILimit.setVisibility(View.GONE);
                    tvCurrentMOVILimitAmount.setVisibility(View.GONE);
                    if (iCareMember != null) {
                        tvCurrentMOVILimitAmount.setText(AppUtils.formatCurrency(iCareMember.getCreditLimit(), getContext()));

                        // Popup thông tin vé
                        if (!ticketDialogShown && iCareMember.getBookingList() != null && !iCareMember.getBookingList().isEmpty()) {
                            ticketDialogShown = true;
                            BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                            AirTicketOnBoardDialog.newInstance(getContext(), iCareMember, 0, errorCode, listener)
                                    .show(activity.getSupportFragmentManager(), "dialog");
                        }
                    }
                    tvNotification.setText(getString(R.string.notification_onboard_need_expertise_with_ticket));
                    btnHyperLink.setVisibility(View.VISIBLE);
                    break;

                case "106":
                    tvResultTitle.setVisibility(View.VISIBLE);
                    tvResultTitle.setText(getString(R.string.congratulation_sign_up_success));
                    layoutMoviLimit.setVisibility(View.VISIBLE);
                    if (iCareMember != null) {
                        tvCurrentMOVILimitAmount.setText(AppUtils.formatCurrency(iCareMember.getCreditLimit(), getContext()));
                    }
                    tvNotification.setText(getString(R.string.notification_onboard_success_with_no_ticket));
                    layoutOpenHyperLink.setVisibility(View.VISIBLE);
                    break;

                // Same layout as 104 and 107, but with the expertise title and its no-ticket
                // notification.
                case "108":
                    tvResultTitle.setVisibility(View.VISIBLE);
                    tvResultTitle.setText(getString(R.string.onboard_need_expertise_title));
                    layoutMoviLimit.setVisibility(View.VISIBLE);
                    tvCurrentMOVILimit.setVisibility(View.GONE);
                    tvCurrentMOVILimitAmount.setVisibility(View.GONE);
                    tvNotification.setText(getString(R.string.notification_onboard_need_expertise_with_no_ticket));
                    break;
                // Unknown codes show the title and message passed in
                default:
                    // Only this branch touches tvMessage, and it leaves the limit row and the
                    // notification text as the layout defines them.
                    tvResultTitle.setVisibility(View.VISIBLE);
                    tvResultTitle.setText(title);
                    tvMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText(message);
                    break;
            }
        }

        listener = () -> {
        };
    }

    /**
     * Logs in by social id against the chosen website. It saves the country code and clears the
     * stored token before the request. On success it persists the login details and hands off to
     * getMobileParams. On failure it hides the progress dialog and branches on the error message.
     */
    private void actionLogin(final String socialId, String phone, Website selected) {
        MOVIMemberApp.getInstance().showProgressDialog();
        PreferenceService.getInstance(getContext()).setCountryCode(selected.getCode());
        // Clears the stored token first, so no token from an earlier session stays saved while
        // this login runs.
        PreferenceService.getInstance(getContext()).setMagentoToken(null);
        MagentoService.getInstance().login("", null, phone, socialId,
                selected.getId(), new Callback<UserModel>() {
                    @Override
                    public void onSuccess(final UserModel result) {
                        PreferenceService.getInstance(getContext()).setPhoneNumber(phone);
                        PreferenceService.getInstance(getContext()).setSocialId(socialId);
                        // Marks the session as a social-id login, matching the call above, which
                        // passes the social id and a null phone from setupWebsite.
                        PreferenceService.getInstance(getContext()).setLoginByPhone(false);
                        PreferenceService.getInstance(getContext()).setWebsiteId(selected.getId());
                        PreferenceService.getInstance(getContext()).setCountryCode(selected.getCode());
                        PreferenceService.getInstance(getContext()).setLoginHistory(socialId);
                        // The progress dialog shown at the start stays up here; getMobileParams
                        // shows it again and hides it when its own request ends.
                        getMobileParams(result);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        // The message is trimmed and compared without case, so " customer not
                        // found. " also matches and sends the social id on to
                        // NewCaptureLoginActivity. A null message skips this test and goes to the
                        // generic dialog.
                        if (e.getMessage() != null && e.getMessage().trim().equalsIgnoreCase("Customer not found.")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("SocialId", socialId);
                            MOVIMemberApp.getInstance().startActivity(NewCaptureLoginActivity.class, bundle);
                        } else {
                            MOVIMemberApp.getInstance().showMessageDialog(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Runs only after both the login and the mobile-params request succeed. A language is derived
     * from the user's country code only when none is stored: for example kh gives km, and an
     * unlisted code such as th gives en. An existing language choice is left as it is.
     */
    private void handleLoginSuccess(UserModel user) {
        if (TextUtils.isEmpty(PreferenceService.getInstance(getContext()).getLanguageCode())) {
            String lang;
            switch (user.getCountryCode()) {
                case "vn":
                    lang = "vi";
                    break;
                case "kh":
                    lang = "km";
                    break;
                case "la":
                    lang = "lo";
                    break;
                default:
                    lang = "en";
                    break;
            }
            PreferenceService.getInstance(getContext()).setLanguageCode(lang);
            MOVIMemberApp.getInstance().changeLanguage(lang);
        }
        // Only the store id is copied from the user onto the new Store before it becomes the app's
        // current store.
        Store store = new Store();
        store.setId(user.getStoreId());
        MOVIMemberApp.getInstance().setStore(store);
        Bundle bundle = new Bundle();
        bundle.putInt("Type", 1);
        bundle.putSerializable("User", user);
        // Type 1 and the user are the same extras that onActivityResult sends for request code 20.
        MOVIMemberApp.getInstance().startActivity(SetUpPasswordActivity.class, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on RESULT_OK with request code 20 and forwards the User extra from data; any
        // other result or code does nothing here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 20) {
                Bundle bundle = new Bundle();
                bundle.putInt("Type", 1);
                bundle.putSerializable("User", data.getSerializableExtra("User"));
                MOVIMemberApp.getInstance().startActivity(SetUpPasswordActivity.class, bundle);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == layoutButtonHyperLink) {
            String url;
            // The stored environment decides between the production and the test address, and both
            // buttons use the same test.
            if (PreferenceService.getInstance().getEnvironment() == BuildVersion.PRODUCTION) {
                url = "https://www.vietjetair.com/vi";
            } else {
                url = "https://uat.vietjet.io/vi";
            }

            AppUtils.openBrowser(getActivity(), url);
        } else if (v == btnHyperLink) {
            String url;
            if (PreferenceService.getInstance().getEnvironment() == BuildVersion.PRODUCTION) {
                url = "https://www.vietjetair.com/vi/my/search-booking";
            } else {
                url = "https://uat.vietjet.io/vi/my/search-booking";
            }

            AppUtils.openBrowser(getActivity(), url);
        } else if (v == tvExperienceProduct) {
            // A null code becomes an empty string, because a switch on a null String throws; the
            // empty string then falls through to the default branch.
            switch (errorCode != null ? errorCode : "") {
                // Successful onboarding: log in with the member's social id
                case "00":
                case "100":
                case "101":
                case "102":
                case "106":
                    // Uses the cached website list when it has entries and otherwise fetches it;
                    // both paths end in setupWebsite and then actionLogin.
                    List<Website> websites = PreferenceService.getInstance(getContext()).getListWebsite();
                    if (websites == null || websites.isEmpty()) {
                        getWebsites();
                    } else {
                        setupWebsite(websites);
                    }
                    break;
                default:
                    // Every other code, including none, reopens the welcome screen with
                    // ExploreProducts set and finishes the host activity. getActivity can return
                    // null once the fragment is detached, which is why it is checked.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("ExploreProducts", true);
                    MOVIMemberApp.getInstance().startActivity(WelcomeActivity.class, bundle);
                    Activity activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                    break;
            }
        }
    }

    // Prefers the "vn" website, falling back to the first one
    private void setupWebsite(List<Website> response) {
        // The first entry is read before the search, so the list must not be empty. The loop does
        // not stop at the first match and compares without case, so for codes [kh, vn, VN] the
        // third entry wins.
        Website website = response.get(0);
        for (int i = 0; i < response.size(); i++) {
            if (response.get(i).getCode().equalsIgnoreCase("vn")) {
                website = response.get(i);
            }
        }
        // Logs in with the member's social id and no phone, so iCareMember must be set when this
        // runs.
        actionLogin(iCareMember.getSocialId(), null, website);
    }

    /**
     * Requests client params first and only then the website list, nesting the second call in the
     * success of the first; the params result itself is not read here. The fetched list goes
     * straight to setupWebsite without being saved to preferences, and either failure just hides
     * the progress dialog.
     */
    private void getWebsites() {
        MOVIMemberApp.getInstance().showProgressDialog();
        MagentoService.getInstance().getClientParams(new Callback<ClientParams>() {
            @Override
            public void onSuccess(ClientParams result) {
                MagentoService.getInstance().getListWebsite(new Callback<List<Website>>() {
                    @Override
                    public void onSuccess(List<Website> response) {
                        // Hidden before setupWebsite because actionLogin shows it again straight
                        // away.
                        MOVIMemberApp.getInstance().hideProgressDialog();
                        setupWebsite(response);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MOVIMemberApp.getInstance().hideProgressDialog();
                    }
                });
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
            }
        });
    }

    /**
     * Last step before the password screen: a non-null result lets handleLoginSuccess run, while a
     * null result or a failure shows the generic error and leaves the user on this screen.
     */
    private void getMobileParams(final UserModel userModel) {
        MOVIMemberApp.getInstance().showProgressDialog();
        MobileGatewayService.getInstance().getMobileParams(new Callback<MoviClientParams>() {
            @Override
            public void onSuccess(MoviClientParams result) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                if (result != null) {
                    handleLoginSuccess(userModel);
                } else {
                    MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_something_went_wrong));
                }
            }

            @Override
            public void onFailed(Throwable e) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showMessageDialog(getString(R.string.error_something_went_wrong));
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the dialog flag needs saving, since the framework keeps fragment arguments across
        // recreation and setData reads them again.
        outState.putBoolean(KEY_TICKET_DIALOG_SHOWN, ticketDialogShown);
    }
}
