/*
 * Shows the final onboarding screen: header, status image, title and body text are chosen by the
 * Type given to newInstance. setData reads the arguments back each time view state is restored.
 * SUCCESS and ERROR each map to fixed resources, and some of those strings are rendered as legacy
 * HTML.
 */
package vn.velvatec.member.fragments.registeraccount;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.text.HtmlCompat;

import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.member.R;

public class OnboardResultFragment extends BaseRegisterAccountFragment {

    private final String TAG = "OnboardResultFragment" ;
    private static final String SOCIAL_ID_KEY = "SocialId";
    private static final String PHONE_NUMBER_KEY = "PhoneNumber";
    private static final String COMPANY_KEY = "Company";
    private static final String TYPE_KEY = "Type";

    /**
     * OTPFragment sets SUCCESS after push registration and ERROR after a timeout-like submit
     * failure.
     */
    public enum Type {
        SUCCESS,
        ERROR
    }

    private String socialId;
    private String phoneNumber;
    private CompanyLite company;
    private Type type;

    private TextView tvHeaderTitle;
    private ImageView imgStatus;
    private TextView tvNotificationTitle;
    private TextView tvNotificationContent;

    public OnboardResultFragment() {
    }

    /**
     * All four values go in as serializable; setData reads the type back by cast.
     */
    public static OnboardResultFragment newInstance(String socialId, String phoneNumber, CompanyLite company, Type type) {
        OnboardResultFragment fragment = new OnboardResultFragment();
        Bundle args = new Bundle();
        args.putSerializable(SOCIAL_ID_KEY, socialId);
        args.putSerializable(PHONE_NUMBER_KEY, phoneNumber);
        args.putSerializable(COMPANY_KEY, company);
        args.putSerializable(TYPE_KEY, type);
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

    @Override
    protected int getContentView() {
        return R.layout.fragment_onboard_result;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
    }

    private void findViews() {
        tvHeaderTitle = findViewById(R.id.tv_header_title);
        imgStatus = findViewById(R.id.img_status);
        tvNotificationTitle = findViewById(R.id.tv_notification_title);
        tvNotificationContent = findViewById(R.id.tv_notification_content);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setData();
    }

    /**
     * Returns before touching any view when there is no activity or no arguments. Only type
     * affects what is shown.
     */
    private void setData() {
        if (getActivity() == null) return;
        if (getArguments() == null) return;
        socialId = getArguments().getString(SOCIAL_ID_KEY);
        phoneNumber = getArguments().getString(PHONE_NUMBER_KEY);
        company = (CompanyLite) getArguments().getSerializable(COMPANY_KEY);
        type = (Type) getArguments().getSerializable(TYPE_KEY);
        // Precondition for the switch: type must be non-null, because switching on a null enum
        // throws.
        if (!isAdded()) return;
        switch (type) {
            case SUCCESS:
                tvHeaderTitle.setText(R.string.complete);
                imgStatus.setImageResource(R.drawable.img_success_notification_action_dialog);
                tvNotificationTitle.setText(R.string.success_processing_request);
                // The content strings are parsed as HTML, so markup in those resources renders as
                // styled text.
                tvNotificationContent.setText(HtmlCompat.fromHtml(getString(R.string.notification_success_processing_request), HtmlCompat.FROM_HTML_MODE_LEGACY));
                break;
            case ERROR:
                tvHeaderTitle.setText(R.string.notifications);
                imgStatus.setImageResource(R.drawable.img_error_action_dialog);
                tvNotificationTitle.setText(HtmlCompat.fromHtml(getString(R.string.error_processing_request), HtmlCompat.FROM_HTML_MODE_LEGACY));
                tvNotificationContent.setText(HtmlCompat.fromHtml(getString(R.string.notification_error_processing_request), HtmlCompat.FROM_HTML_MODE_LEGACY));
                break;
        }
    }
}
