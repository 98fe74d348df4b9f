package vn.velvatec.member.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import vn.velvatec.member.R;

/**
 * Plays the liveness (biometrics) guide video by handing it to the platform's video player
 * (ACTION_VIEW, video/*), then closes with RESULT_OK. The video address is the string resource
 * liveness_guide_video_url: neither client params nor the server lists one.
 */
public class PlayMediaActivity extends BaseActivity {
    private static final String TAG = "PlayMediaActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_media);

        String url = getString(R.string.liveness_guide_video_url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        try {
            startActivity(intent);
            setResult(RESULT_OK);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "no video player for " + url);
            // A toast, as this screen closes right away.
            Toast.makeText(getApplicationContext(), R.string.error_no_video_player, Toast.LENGTH_LONG).show();
        }
        finish();
    }

    @Override
    public String getScreenName() {
        return "PlayMediaScreen";
    }
}
