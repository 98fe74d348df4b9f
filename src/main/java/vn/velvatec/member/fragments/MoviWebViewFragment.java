/*
 * Shows web content passed in the arguments: either a document at a URL opened through an embedded
 * viewer page, or an issue's title and HTML body loaded straight into the WebView. A non-empty URL
 * takes precedence over the issue. On both paths, links tapped inside the page are opened by an
 * external app through ACTION_VIEW instead of inside the WebView.
 */
package vn.velvatec.member.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;

import vn.velvatec.member.R;
import vn.velvatec.member.models.mobilegateway.MoviIssueModel;

public class MoviWebViewFragment extends BaseFragment implements android.view.View.OnClickListener {

    private String url;
    private String webContent;
    private WebView webView;
    private TextView tvTitle;

    private MoviIssueModel issue;

    public MoviWebViewFragment() {
        // Required empty public constructor
    }

    /**
     * All three values go into the arguments, and any of them may be null; setup reads them back
     * from there.
     */
    public static MoviWebViewFragment newInstance(MoviIssueModel issue, String url, String webContent) {
        MoviWebViewFragment fragment = new MoviWebViewFragment();
        Bundle args = new Bundle();
        args.putSerializable("Issue", issue);
        args.putString("Url", url);
        args.putString("WebContent", webContent);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        webView = findViewById(R.id.web_view);
        tvTitle = findViewById(R.id.tv_web_title);
        setup();
    }

    /**
     * Arguments are read here rather than in newInstance, so the fields are filled again after the
     * fragment is re-created.
     */
    private void setup() {
        if (getArguments() != null) {
            url = getArguments().getString("Url");
            issue = (MoviIssueModel) getArguments().getSerializable("Issue");
            webContent = getArguments().getString("WebContent");
        }

        // With no URL and no issue, this method loads nothing into the WebView.
        if (url == null || url.isEmpty()) {
            if (issue != null) {
                setWebViewWithContentOnMagento();
            } else if (webContent != null) {
                if(!webContent.isEmpty()) {

                }
            }
        } else {
            setWebViewWithURL();
        }
    }

    private void setWebViewWithURL() {
        // Uri.encode leaves ':' and '/' as they are and escapes the rest, so a space in the
        // address becomes %20 before it is passed as the viewer's url parameter.
        url = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(url, ":/");

        webView.setWebViewClient(new WebViewClient() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String myurl) {
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }

        });

        // JavaScript is turned on for the viewer page, and overview mode zooms out so the page
        // fits the screen width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView. loadUrl(url);
    }

    private void setWebViewWithContentOnMagento() {
        // The title view is shown only on this issue path.
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(issue.getTitle());
        String summary = issue.getContent();
        webView.setWebViewClient(new WebViewClient() {

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links with their own scheme open as given; bare addresses get an http prefix.
                if (Uri.parse(url).getScheme() == null) {
                    url = "http://" + url;
                }
                Intent intent =new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @SuppressWarnings("deprecation")
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
            }

        });

        // The body is loaded as UTF-8 HTML with no base URL, so relative links in it have no host
        // to resolve against.
        webView.loadDataWithBaseURL(null, summary, "text/html", "UTF-8", null);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_web_view;
    }
}
