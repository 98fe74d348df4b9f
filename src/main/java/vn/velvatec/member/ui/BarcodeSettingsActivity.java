/*
 * Shows the title and description that the launching screen's LaunchSource names, read from the
 * intent, and closes at once when no source was passed. The back image returns through
 * onBackPressed, with the activity itself as its click listener.
 */
package vn.velvatec.member.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import vn.velvatec.member.R;

/**
 * Settings of a barcode scanning screen. The screen that opens it passes itself as the
 * "extra_launch_source" extra; without it there is nothing to show and the screen closes.
 */
public class BarcodeSettingsActivity extends BaseActivity {
    private static final String TAG = BarcodeSettingsActivity.class.getSimpleName();
    /**
     * Key of the Serializable LaunchSource extra that onCreate reads.
     */
    private static final String EXTRA_LAUNCH_SOURCE = "extra_launch_source";

    /**
     * Each constant carries the string resources for this screen's title and description;
     * LIVE_PREVIEW is the only one.
     */
    public enum LaunchSource {
        LIVE_PREVIEW(R.string.barcode_settings_live_preview_title, R.string.barcode_settings_live_preview_description);

        private final int titleResId;
        private final int descriptionResId;

        LaunchSource(int titleResId, int descriptionResId) {
            this.titleResId = titleResId;
            this.descriptionResId = descriptionResId;
        }
    }

    private ImageView imgBack;
    private TextView tvScreenTitle;
    private TextView tvSettingsDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_settings);

        LaunchSource launchSource = (LaunchSource) getIntent().getSerializableExtra(EXTRA_LAUNCH_SOURCE);
        if (launchSource == null) {
            Log.d(TAG, "onCreate: no launch source");
            finish();
            // Returning right after finish() skips findViews, so a closing screen never touches
            // its views.
            return;
        }

        findViews();
        tvScreenTitle.setText(launchSource.titleResId);
        tvSettingsDescription.setText(launchSource.descriptionResId);
    }

    /**
     * Must run after setContentView, because the ids are looked up in activity_barcode_settings.
     */
    private void findViews() {
        imgBack = findViewById(R.id.img_back);
        tvScreenTitle = findViewById(R.id.tv_screen_title);
        tvSettingsDescription = findViewById(R.id.tv_settings_description);

        imgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back image is wired to this listener.
        if (v == imgBack) {
            onBackPressed();
        }
    }

    @Override
    public String getScreenName() {
        return "BarcodeSettingsScreen";
    }
}
