/*
 * Shows the second onboarding page, sizes a spacer view to match the dashboard tab bar, and moves
 * onboarding forward on tap. The height reaches the same handler by two paths: the static
 * DashboardFragment.tabHeight when it is already known at inflation, and TabHeightEvent messages
 * delivered later on the main thread.
 */
package vn.velvatec.member.fragments.onboarding;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.events.TabHeightEvent;
import vn.velvatec.member.fragments.BaseFragment;
import vn.velvatec.member.fragments.DashboardFragment;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.MainActivity;

public class OnBoardingFragment2 extends BaseFragment {

    private View viewTab;

    public OnBoardingFragment2() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_on_boarding_2, container, false);
            viewTab = findViewById(R.id.view_tab);
            // A zero or negative stored height means the tab bar has not been measured yet, so the
            // spacer keeps its layout height until an event arrives.
            if (DashboardFragment.tabHeight > 0) {
                onTabHeightEvent(new TabHeightEvent(DashboardFragment.tabHeight));
            }

            ((TextView) findViewById(R.id.tv_description)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.ttf"),
                    Typeface.NORMAL);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();

                    // Taps are ignored unless the current activity is a MainActivity.
                    if (activity instanceof MainActivity) {
                        ((MainActivity)activity).nextOnBoarding();
                    }
                }
            });
        }

        return root;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabHeightEvent(TabHeightEvent event) {
        // viewTab must already be assigned, which holds only after onCreateView has inflated the
        // layout.
        viewTab.getLayoutParams().height = event.getHeight();
        viewTab.requestLayout();
    }

    @Override
    public void onSaveInstanceState(Bundle out) { }
}
