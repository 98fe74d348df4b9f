package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.b2b.http.ICareMemberBody;
import vn.velvatec.core.models.magento.Store;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.ChooseProductFragment;
import vn.velvatec.member.fragments.icaremember.BaseNewMemberFragment;
import vn.velvatec.member.fragments.icaremember.CountrySelectionFragment;
import vn.velvatec.member.fragments.icaremember.LanguageSelectionFragment;
import vn.velvatec.member.fragments.icaremember.RegionSelectionFragment;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.PreferenceService;

/**
 * Signed-out landing. Hosts the selection steps in order: the language (only while none has been
 * chosen), the product chooser, the sign-in by social id with the country, then the store of
 * that country. All steps share one ICareMemberBody, exposed through getICareMemberBody.
 * A "SocialId" extra (a member who has just registered) opens the sign-in step directly.
 */
public class WelcomeActivity extends BaseActivity {
    private static final String TAG = "WelcomeActivity";

    private ICareMemberBody iCareMemberBody;
    protected List<BaseNewMemberFragment> fragments = new ArrayList<>();
    /**
     * Equals the back-stack entry count: 1-based for the shown step and the index of the next one.
     */
    protected int currentPosition = 0;
    /**
     * Which steps the list holds. Kept across recreation so that the list still matches the
     * restored back stack after the language has been stored.
     */
    private boolean chooseLanguage;
    private boolean signInFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        MOVIMemberApp.getInstance().setCurrentActivity(this);

        // Extras override what the app holds; without them the app's values are kept.
        String socialId = getIntent().getStringExtra("SocialId");
        String phone = getIntent().getStringExtra("Phone");
        if (socialId != null) {
            setSocialId(socialId);
        }
        if (phone != null) {
            setPhoneNumber(phone);
        }

        if (savedInstanceState == null) {
            // The steps read the client params (the B2B, Mifos and Gandalf addresses the sign-in
            // uses) and the store list from the preferences; both are loaded here.
            MagentoService.getInstance().getClientParams(null);
            MagentoService.getInstance().getListStore(null);
            chooseLanguage = TextUtils.isEmpty(PreferenceService.getInstance(this).getLanguageCode());
            signInFirst = !TextUtils.isEmpty(socialId);
            iCareMemberBody = new ICareMemberBody();
            iCareMemberBody.setRegistrationForm(false);
        } else {
            chooseLanguage = savedInstanceState.getBoolean("ChooseLanguage");
            signInFirst = savedInstanceState.getBoolean("SignInFirst");
            iCareMemberBody = (ICareMemberBody) savedInstanceState.getSerializable("ICareMemberBody");
            if (iCareMemberBody == null) {
                iCareMemberBody = new ICareMemberBody();
                iCareMemberBody.setRegistrationForm(false);
            }
            currentPosition = getSupportFragmentManager().getBackStackEntryCount();
        }
        iCareMemberBody.setStore(getStore());
        iCareMemberBody.setWebsite(getWebsite());
        if (!TextUtils.isEmpty(getSocialId())) {
            iCareMemberBody.setSocialId(getSocialId());
        }
        if (!TextUtils.isEmpty(getPhoneNumber())) {
            iCareMemberBody.setMobilePhone(getPhoneNumber());
        }

        initFragments();
        // A recreated activity gets its steps back from the fragment manager.
        if (savedInstanceState == null) {
            nextFragment();
            // "ExploreProducts" comes from the onboarding result: the landing opens and the guest
            // shopping starts on top of it, as the browse tile of the product chooser does.
            if (getIntent().getBooleanExtra("ExploreProducts", false)) {
                PreferenceService.getInstance(this).setB2BAuthorization(null);
                MOVIMemberApp.getInstance().setIsNewIcm(true);
                startGuestShopping();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("ChooseLanguage", chooseLanguage);
        outState.putBoolean("SignInFirst", signInFirst);
        outState.putSerializable("ICareMemberBody", iCareMemberBody);
    }

    private void initFragments() {
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Each step adds exactly one entry, so the shown step is
                // fragments.get(currentPosition - 1).
                currentPosition = getSupportFragmentManager().getBackStackEntryCount();
                if (currentPosition > 0 && currentPosition <= fragments.size()) {
                    String title = fragments.get(currentPosition - 1).getTitle();
                    if (title != null) {
                        setTitle(title);
                    }
                }
            }
        });

        fragments.clear();
        if (!signInFirst) {
            if (chooseLanguage) {
                fragments.add(new LanguageSelectionFragment());
            }
            fragments.add(new ChooseProductFragment());
        }
        fragments.add(new CountrySelectionFragment());
        fragments.add(new RegionSelectionFragment());
    }

    /**
     * Shows the next step. Past the last step the selection is submitted. Leaving the language
     * step recreates the screen, so the new locale applies to it and to the steps after it.
     */
    public void nextFragment() {
        MOVIMemberApp.getInstance().hideSoftKeyboard();
        MOVIMemberApp.getInstance().hideProgressDialog();
        if (currentPosition >= fragments.size()) {
            actionSubmit();
            return;
        }
        boolean languageChosen = getCurrentFragment() instanceof LanguageSelectionFragment;
        Log.d(TAG, "nextFragment: " + currentPosition);
        addFragment(fragments.get(currentPosition));
        if (languageChosen) {
            refreshActivity();
        }
    }

    public void addFragment(BaseNewMemberFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.layout_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    protected Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.layout_container);
    }

    /**
     * Called once the website and its store are chosen (by the store step, or by the country step
     * for a country that has a single store). The choice is stored and applied, then the shopping
     * opens as a guest, as after the other store pickers.
     */
    public void actionSubmit() {
        Store store = getStore();
        Website website = getWebsite();
        Log.d(TAG, "actionSubmit: store " + (store != null ? store.getId() : null));
        iCareMemberBody.setStore(store);
        iCareMemberBody.setWebsite(website);
        PreferenceService.getInstance(this).setSelectedStore(store);
        if (website != null) {
            PreferenceService.getInstance(this).setWebsiteId(website.getId());
            PreferenceService.getInstance(this).setCountryCode(website.getCode());
        }
        MOVIMemberApp.getInstance().configApi();
        startGuestShopping();
    }

    private void startGuestShopping() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("IsGuestLogin", true);
        // Request code 60, as the other guest entries use.
        MOVIMemberApp.getInstance().startActivityForResult(NewLoginActivity.class, bundle, 60);
    }

    /**
     * Recreates the screen so that its resources load in the language just stored. The shown step
     * and the shared body are kept.
     */
    public void refreshActivity() {
        recreate();
    }

    public ICareMemberBody getICareMemberBody() {
        return iCareMemberBody;
    }

    public String getSocialId() {
        return MOVIMemberApp.getInstance().getSocialId();
    }

    public void setSocialId(String socialId) {
        MOVIMemberApp.getInstance().setSocialId(socialId);
    }

    public String getPhoneNumber() {
        return MOVIMemberApp.getInstance().getPhoneNumber();
    }

    public void setPhoneNumber(String phoneNumber) {
        MOVIMemberApp.getInstance().setPhoneNumber(phoneNumber);
    }

    public Store getStore() {
        return MOVIMemberApp.getInstance().getStore();
    }

    public Website getWebsite() {
        return MOVIMemberApp.getInstance().getWebsite();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Screens opened through MOVIMemberApp answer to this activity; the shown step handles
        // them.
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Steps back while more than one step is stacked; on the first step the screen closes.
     */
    @Override
    public void onBackPressed() {
        if (currentPosition > 1) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public String getScreenName() {
        return "WelcomeScreen";
    }
}
