/*
 * Shows the last onboarding page, applies a Montserrat font to its three description texts, and
 * ends onboarding when tapped. Unlike the other pages, a tap calls skipOnBoarding on MainActivity
 * instead of moving to a next page.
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

public class OnBoardingFragment4 extends BaseFragment {

    public OnBoardingFragment4() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_on_boarding_4, container, false);
            TextView tvDescription = findViewById(R.id.tv_description);
            TextView tvDescription2 = findViewById(R.id.tv_description_2);
            TextView tvDescription3 = findViewById(R.id.tv_description_3);
            // The typeface is created once from assets and shared by all three TextViews instead
            // of being loaded for each view.
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.ttf");
            tvDescription.setTypeface(tf, Typeface.NORMAL);
            tvDescription2.setTypeface(tf, Typeface.NORMAL);
            tvDescription3.setTypeface(tf, Typeface.NORMAL);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity activity = MOVIMemberApp.getInstance().getCurrentActivity();

                    // If the current activity is not a MainActivity, the tap does nothing and
                    // onboarding stays open.
                    if (activity instanceof MainActivity) {
                        ((MainActivity)activity).skipOnBoarding();
                    }
                }
            });
        }

        return root;
    }

    /**
     * Empty and without a call to super, so this fragment writes nothing into the saved state
     * bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle out) { }

}
