/*
 * Shows a short terms description followed by a "learn more" phrase that acts as a link without an
 * underline. Tapping it opens the full terms document in TermAndConditionActivity.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.ui.TermAndConditionActivity;

public class TermsAndConditionsFragment extends BaseFragment implements View.OnClickListener {

    // views
    private TextView tvShortTermsAndConditionsDescription;

    public static TermsAndConditionsFragment newInstance() {
        return new TermsAndConditionsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = super.onCreateView(inflater, container, savedInstanceState);

        // The layout is inflated and the link is set up only when the base class returned no
        // existing root.
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_terms_and_conditions, container, false);
            findViews();
            setup();
        }

        return root;
    }

    private void findViews() {
        tvShortTermsAndConditionsDescription = findViewById(R.id.tv_short_terms_and_conditions_description);
    }

    private void setup() {
        // set short term and conditions description
        String firstPartDescription = getString(R.string.short_terms_and_conditions_description);
        String secondPartDescription = getString(R.string.learn_more_full_terms_and_conditions);
        StringBuilder stringBuilder = new StringBuilder();
        // The two strings are joined by one space, which is why both span offsets below add 1.
        stringBuilder.append(firstPartDescription).append(" ").append(secondPartDescription);

        SpannableString spannableString = new SpannableString(stringBuilder);
        // The span covers exactly the second part. With a 10-character first part and an
        // 8-character second part, it runs from 11 to 19, skipping the space at index 10.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The document's location and file name are passed to the activity, and request
                // code 56 identifies its result.
                bundle.putString("Url", "https://www.app.example/uploads/mobileapp_tc.pdf");
                bundle.putString("Name", "mobileapp_tc.pdf");
                MOVIMemberApp.getInstance().startActivityForResult(TermAndConditionActivity.class, bundle, 56);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the default link colouring but removes the underline.
                ds.setUnderlineText(false);
            }
        },
                firstPartDescription.length() + 1,
                firstPartDescription.length() + secondPartDescription.length() + 1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvShortTermsAndConditionsDescription.setText(spannableString);
        // LinkMovementMethod is what routes taps on the text view to the ClickableSpan. Without it
        // the link does not respond.
        tvShortTermsAndConditionsDescription.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public String getTitle() {
        return getString(R.string.terms_and_conditions);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public String getScreenName() {
        // A fixed screen name, independent of the translated title returned by getTitle.
        return "Terms And Conditions";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
