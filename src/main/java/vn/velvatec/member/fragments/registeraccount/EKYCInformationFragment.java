/*
 * Hosts a stack of eKYC information pages and forwards data calls to whichever page is on screen.
 * The pages are BaseEKYCInformationFragment instances in a child container. Each page is added
 * with replace plus addToBackStack. The fragments list grows with each page and shrinks in
 * backPreviousFragment, and a back-stack listener keeps currentPosition equal to the number of
 * entries. The first page is created once the arguments are read, after the view state is
 * restored. The social ID and onboard step data for each new page come from
 * RegisterAccountActivity at the moment the page is created. Queries such as validation, the
 * onboard body, errors and documents go to the page found in the container.
 */
package vn.velvatec.member.fragments.registeraccount;

import android.os.Bundle;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.b2b.http.EKYCOnboardBody;
import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.core.models.mobilegateway.UploadDocument;
import vn.velvatec.member.R;
import vn.velvatec.member.models.mobilegateway.response.OnboardStepData;
import vn.velvatec.member.ui.RegisterAccountActivity;

public class EKYCInformationFragment extends BaseRegisterAccountFragment {
    private static final String SOCIAL_ID_KEY = "SocialId";
    private static final String PHONE_NUMBER_KEY = "PhoneNumber";
    private static final String COMPANY_KEY = "Company";
    private static final String ONBOARD_STEP_KEY = "OnboardStep";
    private final String TAG = "EKYCInformationFragment";
    private EKYCOnboardBody ekycOnboardBody;
    private NestedScrollView nestedScrollView;
    private String socialId;
    private String phoneNumber;
    private CompanyLite company;
    private OnboardStepData onboardStepData;
    private FragmentManager fm;
    /**
     * Set on the first initFragments call. It stops a later view-state restore from registering a
     * second back-stack listener or pushing another first page.
     */
    private boolean pagesInitialized;

    /**
     * Holds one entry per page pushed by setupNextFragment. backPreviousFragment removes the last
     * entry before each pop, keeping the list aligned with the back stack.
     */
    protected List<BaseEKYCInformationFragment> fragments = new ArrayList<>();

    /**
     * Written only by the back-stack listener, so it changes when a transaction actually runs on
     * the back stack, not when it is committed.
     */
    protected int currentPosition = 0;

    public EKYCInformationFragment() {

    }

    public static EKYCInformationFragment newInstance(String socialId, String phoneNumber, CompanyLite company, OnboardStepData onboardStepData) {
        EKYCInformationFragment fragment = new EKYCInformationFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SOCIAL_ID_KEY, socialId);
        bundle.putSerializable(PHONE_NUMBER_KEY, phoneNumber);
        bundle.putSerializable(COMPANY_KEY, company);
        bundle.putParcelable(ONBOARD_STEP_KEY, onboardStepData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        findViews();
    }

    private void findViews() {
        nestedScrollView = findViewById(R.id.nested_scroll_view);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setData();
    }

    private void setData() {
        // The phone number and company are read only here, from the arguments. The social ID and
        // onboard data read here are replaced from the activity in setupNextFragment.
        if (getActivity() == null || getArguments() == null) {
            return;
        }
        socialId = getArguments().getString(SOCIAL_ID_KEY);
        phoneNumber = getArguments().getString(PHONE_NUMBER_KEY);
        company = (CompanyLite) getArguments().getSerializable(COMPANY_KEY);
        onboardStepData = getArguments().getParcelable(ONBOARD_STEP_KEY);

        // The child fragment manager is taken only while the fragment is added. Until this line
        // runs, fm stays null, and getCurrentFragment and the delegating methods need it set.
        if (!isAdded()) {
            return;
        }

        fm = getChildFragmentManager();
        initFragments();
    }

    private void initFragments() {
        if (pagesInitialized) {
            return;
        }
        pagesInitialized = true;
        // Keeps currentPosition equal to the back-stack depth after every push or pop.
        fm.addOnBackStackChangedListener(() -> {
            currentPosition = fm.getBackStackEntryCount();
        });

        setupNextFragment();
    }

    /**
     * Appends a page built from the activity's current social ID and onboard step data, then shows
     * it. This does nothing unless the host is RegisterAccountActivity.
     */
    public void setupNextFragment() {
        FragmentActivity activity = getActivity();
        if (activity instanceof RegisterAccountActivity) {
            RegisterAccountActivity registerAccountActivity = (RegisterAccountActivity) activity;
            socialId = registerAccountActivity.getSocialId();
            onboardStepData = registerAccountActivity.getCurrentOnboardStepData();
            fragments.add(BaseEKYCInformationFragment.newInstance(socialId, phoneNumber,
                    company, onboardStepData));
            // Because currentPosition equals the committed depth, it indexes the page just
            // appended. On the first call the list grows to size 1 and get(0) is shown, and the
            // listener then sets the position to 1. On the next call the list grows to size 2 and
            // get(1) is shown.
            addFragment(fragments.get(currentPosition));
        }
    }

    /**
     * Looks the page up by container ID, so the result is whatever page is currently there, or
     * null if there is none.
     */
    public BaseEKYCInformationFragment getCurrentFragment() {
        return (BaseEKYCInformationFragment) fm.findFragmentById(R.id.layout_fragment_content);
    }

    public void addFragment(BaseEKYCInformationFragment fragment) {
        fm
                .beginTransaction()
                .replace(R.id.layout_fragment_content, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * With no page on screen, validation fails.
     */
    public boolean validateData() {
        BaseEKYCInformationFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            return currentFragment.validateData();
        } else {
            return false;
        }
    }

    public void showErrorsFromServer(String errors) {
        BaseEKYCInformationFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.showErrorsFromServer(errors);
        }
    }

    /**
     * Returns null when no page is shown. The onboardStepData field of this class is not
     * consulted.
     */
    public OnboardStepData getOnboardStepData() {
        BaseEKYCInformationFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            return currentFragment.getOnboardStepData();
        } else {
            return null;
        }
    }

    public EKYCOnboardBody getEKYCOnboardBody() {
        BaseEKYCInformationFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            return currentFragment.getEKYCOnboardBody();
        } else {
            return null;
        }
    }

    public void setEKYCOnboardBody(EKYCOnboardBody ekycOnboardBody) {
        BaseEKYCInformationFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.setEKYCOnboardBody(ekycOnboardBody);
        }
    }

    /**
     * Only the field changes. The next setupNextFragment call overwrites it with the activity's
     * value.
     */
    public void setOnboardStepData(OnboardStepData onboardStepData) {
        this.onboardStepData = onboardStepData;
    }

    /**
     * The ID is forwarded to the activity and not kept here. The next page created reads it back
     * from the activity.
     */
    public void setSocialId(String socialId) {
        FragmentActivity activity = getActivity();
        if (activity instanceof RegisterAccountActivity) {
            RegisterAccountActivity registerAccountActivity = (RegisterAccountActivity) activity;
            registerAccountActivity.setSocialId(socialId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    public void addDocuments(String fieldKey, List<UploadDocument> uploadDocuments, boolean isReplace) {
        BaseEKYCInformationFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.addDocuments(fieldKey, uploadDocuments, isReplace);
        }
    }

    public void backPreviousFragment() {
        if (fm != null) {
            // This local shadows the field and reads the live depth. For example, at depth 2 it
            // removes list index 1, then pops, after which the listener sets the field to 1.
            int currentPosition = fm.getBackStackEntryCount();
            if (currentPosition > 0) {
                fragments.remove(currentPosition - 1);
                fm.popBackStack();
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_e_kyc_information_clone;
    }
}
