package vn.velvatec.member.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import vn.velvatec.member.R;

/**
 * Plays a product or content video ("Url", a YouTube link) by handing it to the platform
 * (ACTION_VIEW: the YouTube app or the browser), then closes; no player is built in.
 */
public class YoutubePlayerActivity extends BaseActivity {
    private static final String TAG = "YoutubePlayerActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);

        String url = getIntent().getStringExtra("Url");
        if (TextUtils.isEmpty(url)) {
            Log.d(TAG, "no video url");
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                Log.d(TAG, "no app for " + url);
                // A toast, as this screen closes right away.
                Toast.makeText(getApplicationContext(), R.string.error_no_video_player, Toast.LENGTH_LONG).show();
            }
        }
        finish();
    }

    @Override
    public String getScreenName() {
        return "YoutubePlayerScreen";
    }
}
