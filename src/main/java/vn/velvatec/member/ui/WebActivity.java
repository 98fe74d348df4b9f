/*
 * Shows the URL from the Url extra in a WebView with JavaScript on, titled by the Title extra or
 * by the URL itself. A progress bar follows loading through the chrome client and fades out when
 * progress reaches 100 or the page finishes.
 */
package vn.velvatec.member.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import vn.velvatec.member.R;

public class WebActivity extends BaseActivity {
    private static final String TAG = "WebActivity";

    private String url;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        url = getIntent().getStringExtra("Url");
        if (TextUtils.isEmpty(url)) {
            // With no URL the layout stays blank: no title is set, the WebView is not set up and
            // nothing loads.
            return;
        }

        String title = getIntent().getStringExtra("Title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle(url);
        }

        WebView webView = findViewById(R.id.web_view);
        progress = findViewById(R.id.progress);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // isShown skips the fade when onProgressChanged has already hidden the bar at 100.
                if (progress.isShown()) {
                    progress.startAnimation(AnimationUtils.loadAnimation(WebActivity.this, android.R.anim.fade_out));
                    progress.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progressValue) {
                // Values below 100 make the bar visible again, so a new load brings it back after
                // an earlier fade.
                if (progressValue >= 100) {
                    progress.setProgress(100);
                    progress.startAnimation(AnimationUtils.loadAnimation(WebActivity.this, android.R.anim.fade_out));
                    progress.setVisibility(View.GONE);
                } else {
                    progress.setVisibility(View.VISIBLE);
                    progress.setProgress(progressValue);
                }
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public String getScreenName() {
        return "WebScreen";
    }

}
