/*
 * Displays one startup page built from a Startup object stored in the fragment arguments. It shows
 * the title icon and title, HTML content, an image, and an optional second HTML block. Touches on
 * the container are reported to a listener passed at construction.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import vn.velvatec.member.R;
import vn.velvatec.member.models.startup.Startup;
import vn.velvatec.member.ui.StartupActivity;
import vn.velvatec.member.utils.AppUtils;

public class StartupFragment extends BaseFragment {
    private static final String STARTUP = "Startup";

    private View layoutContainer;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvContent2;
    private ImageView ivTitle;
    private ImageView ivPlaceHolder;

    private Startup startup;
    private StartupActivity.StartupListener startupListener;

    /**
     * A fragment created through this constructor has no listener, so container touches are not
     * reported.
     */
    public StartupFragment() {
    }

    public StartupFragment(StartupActivity.StartupListener startupListener) {
        this.startupListener = startupListener;
    }

    /**
     * The Startup goes into the arguments and can be read again after recreation. The listener is
     * held only in a field.
     */
    public static StartupFragment newInstance(Startup startup, StartupActivity.StartupListener startupListener) {
        StartupFragment fragment = new StartupFragment(startupListener);
        Bundle args = new Bundle();
        args.putSerializable(STARTUP, startup);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected void initViews() {
        findViews();
    }

    private void findViews() {
        layoutContainer = findViewById(R.id.layout_container);
        tvTitle = findViewById(R.id.tv_title);
        ivTitle = findViewById(R.id.iv_title);
        tvContent = findViewById(R.id.tv_content);
        tvContent2 = findViewById(R.id.tv_content_2);
        ivPlaceHolder = findViewById(R.id.iv_place_holder);
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_startup;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Data is bound on every view-state restore, so the views are filled again whenever the
        // view is rebuilt.
        setData();
    }

    public void setData() {
        // Without arguments nothing is bound and no touch listener is set.
        if(getArguments() == null)
            return;

        startup = (Startup) getArguments().getSerializable(STARTUP);

        AppUtils.displayImageWithLoading(getContext(), ivTitle, startup.getTitleIcon());
        tvTitle.setText(startup.getTitle());
        tvContent.setText(HtmlCompat.fromHtml(startup.getContent(), HtmlCompat.FROM_HTML_MODE_LEGACY));

        AppUtils.displayImageWithLoading(getContext(), ivPlaceHolder, startup.getImage());
        // A null second content becomes an empty string, which clears that text view.
        tvContent2.setText(HtmlCompat.fromHtml(startup.getContent2() != null? startup.getContent2() : "", HtmlCompat.FROM_HTML_MODE_LEGACY));


        // The listener is called on every touch event the container receives, including each move
        // and up event, not only the first touch.
        layoutContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (startupListener != null)
                    startupListener.onItemTouch();
                // Returning false leaves the event unconsumed, so the touch still gets its normal
                // handling.
                return false;
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
