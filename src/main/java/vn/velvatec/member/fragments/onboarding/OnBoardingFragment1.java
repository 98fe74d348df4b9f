/*
 * Shows one onboarding page whose description text uses a Montserrat font loaded from assets, and
 * moves to the next page when the user taps anywhere on it. The tap reaches MainActivity through
 * the application's current-activity lookup rather than through a reference to the host that the
 * fragment keeps.
 */
package vn.velvatec.member.fragments.onboarding;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.BaseFragment;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.ui.MainActivity;

public class OnBoardingFragment1 extends BaseFragment {

    public OnBoardingFragment1() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = super.onCreateView(inflater, container, savedInstanceState);

        // Inflation, font setup and the click listener run only when the base class returned no
        // view, so a root that comes back non-null is returned without being wired a second time.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_on_boarding_1, container, false);
            ((TextView) findViewById(R.id.tv_description)).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.ttf"),
                    Typeface.NORMAL);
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

    @Override
    public void onSaveInstanceState(Bundle out) { }
}
