/*
 * Shows a two-page instruction pager for capturing the social ID, with a tab strip kept in step
 * with the pages. The pages use a front template image and a back template image. The argument
 * bundle from newInstance carries the social ID, and setData reads it back once the view state is
 * restored. setData builds the adapter and one tab per image, then wires two listeners. Tab taps
 * move the pager, and page changes re-select the tab and restyle every tab's custom view. Server
 * errors are forwarded to the shared eKYC utility.
 */
package vn.velvatec.member.fragments.registeraccount;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;

import vn.velvatec.member.R;
import vn.velvatec.member.adapters.CaptureSocialIdInstructionViewPagerAdapter;
import vn.velvatec.member.models.mobilegateway.response.OnboardStepData;
import vn.velvatec.member.utils.EKYCInformationUtils;

public class CaptureSocialIdInstructionFragment extends BaseRegisterAccountFragment {
    private static final String SOCIAL_ID_KEY = "SocialId";
    private static final String PHONE_NUMBER_KEY = "PhoneNumber";
    private static final String B2B_ONBOARD_KEY = "B2BOnboard";
    private static final int NEW_SOCIAL_ID_LENGTH = 12;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private String socialId;

    /**
     * Both values go in with putSerializable. setData reads the social ID back with getString,
     * which works because the stored value is a String. The phone number is stored but never read
     * in this class.
     */
    public static CaptureSocialIdInstructionFragment newInstance(String socialId, String phoneNumber) {
        CaptureSocialIdInstructionFragment fragment = new CaptureSocialIdInstructionFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(SOCIAL_ID_KEY, socialId);
        bundle.putSerializable(PHONE_NUMBER_KEY, phoneNumber);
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
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // setData runs from here, on every restore. It uses tabLayout and viewPager, so those
        // views must already have been found through initViews.
        setData();
    }

    private void setData() {
        if (getArguments() == null) {
            return;
        }
        // Only the social ID is copied into a field. When the argument bundle is missing, setData
        // returns before building any pages.
        socialId = getArguments().getString(SOCIAL_ID_KEY);

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The order of this list fixes the page order: index 0 is the front template and index 1
        // is the back template. Its size sets both the page count and the tab count.
        List<Integer> images = Arrays.asList(R.drawable.img_front_social_id_template, R.drawable.img_back_social_id_template);
        CaptureSocialIdInstructionViewPagerAdapter adapter = new CaptureSocialIdInstructionViewPagerAdapter(activity, activity, images);
        viewPager.setAdapter(adapter);

        // One tab is added per image, so tab positions line up with pager positions.
        for (Integer drawable : images) {
            tabLayout.addTab(tabLayout.newTab());
        }
        for(int i=0;i<tabLayout.getTabCount();i++){
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if(tab!=null){
                // Passing i == 0 draws the first tab in its selected style, matching the pager's
                // starting page 0.
                tab.setCustomView(adapter.getTabView(i == 0));
            }
        }

        // Tapping a tab moves the pager to that tab's position. This is one half of the two-way
        // sync.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The other half of the sync runs when a page settles. For example, a swipe to position 1
        // selects tab 1, then restyles tab 1 as selected and tab 0 as unselected.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.selectTab(tabLayout.getTabAt(position));

                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if(tab!=null){
                        boolean isTabSelected = i == position;
                        View tabView = tab.getCustomView();
                        if(tabView!=null){
                            adapter.setTabView(getContext(), tabView, isTabSelected);
                        }
                    }
                }
            }
        });
    }

    public void showErrorsFromServer(String errors, OnboardStepData onboardStepData) {
        // Delegates to the shared utility, passing null as the last argument.
        EKYCInformationUtils.showErrorsFromServer(getContext(), errors, onboardStepData, null);
    }

    /**
     * Empty, so this fragment writes nothing into the outgoing state bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_capture_social_id_instruction;
    }
}
