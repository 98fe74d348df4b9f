/*
 * Shows the third onboarding page with two spacers: a top spacer covering the action bar plus the
 * dashboard tab bar, and a second spacer matching the dashboard's sub-tab height. Heights already
 * stored in DashboardFragment are applied when the views are looked up. Later TabHeightEvent and
 * TabChildHeightEvent messages resize the same spacers on the main thread. A tap anywhere on the
 * page asks MainActivity for the next page.
 */
package vn.velvatec.member.fragments.onboarding;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.events.TabChildHeightEvent;
import vn.velvatec.member.events.TabHeightEvent;
import vn.velvatec.member.fragments.BaseFragment;
import vn.velvatec.member.fragments.DashboardFragment;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.MainActivity;

public class OnBoardingFragment3 extends BaseFragment {

    private View viewTop, viewTab;

    public OnBoardingFragment3() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_on_boarding_3, container, false);
            // findViews runs right after inflation because both height handlers write to viewTop
            // and viewTab, and findViews is where those fields are assigned.
            findViews();
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();

                    if (activity instanceof MainActivity) {
                        ((MainActivity)activity).nextOnBoarding();
                    }
                }
            });
        }

        return root;
    }

    private void findViews() {
        viewTop = findViewById(R.id.view_top);
        viewTab = findViewById(R.id.view_tab);
        ((TextView) findViewById(R.id.tv_description)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.ttf"),
                Typeface.NORMAL);

        // Each stored height is applied only when it is positive; otherwise that spacer waits for
        // its event.
        if (DashboardFragment.tabHeight > 0) {
            onTabHeightEvent(new TabHeightEvent(DashboardFragment.tabHeight));
        }
        if (DashboardFragment.subTabHeight > 0) {
            onTabChildHeightEvent(new TabChildHeightEvent(DashboardFragment.subTabHeight));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabHeightEvent(TabHeightEvent event) {
        // Stays 0 when the theme does not resolve actionBarSize, so the top spacer then equals the
        // tab height alone.
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getContext().getResources().getDisplayMetrics());
        }

        // For example, a 150 px tab bar and an actionBarSize resolving to 168 px give a 318 px top
        // spacer.
        viewTop.getLayoutParams().height = event.getHeight() + actionBarHeight;
        viewTop.requestLayout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabChildHeightEvent(TabChildHeightEvent event) {
        viewTab.getLayoutParams().height = event.getHeight();
        viewTab.requestLayout();
    }

    @Override
    public void onSaveInstanceState(Bundle out) { }
}
