/*
 * Shows either a remote document through the Google Docs viewer or an issue's HTML content in a
 * WebView, chosen from the fragment arguments when the views are initialized. newInstance stores
 * the issue, url and content under fixed keys that setup reads back. Links tapped inside the page
 * are handed to an outside app instead of loading in the WebView.
 */
package vn.velvatec.member.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import vn.velvatec.member.R;
import vn.velvatec.member.models.IssueModel;

public class WebViewFragment extends BaseFragment implements View.OnClickListener {

  /** ATTRIBUTES */
  private String url;
  private WebView webView;
  private IssueModel issue;
  private TextView tvTitle;
  private String webContent;

  /**
   * These keys must match the ones read in setup; any of the three values may be null.
   */
  public static WebViewFragment newInstance(IssueModel issue, String url, String webContent) {
    WebViewFragment fragment = new WebViewFragment();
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

  private void setup() {
    if (getArguments() != null) {
      url = getArguments().getString("Url");
      issue = (IssueModel) getArguments().getSerializable("Issue");
      webContent = getArguments().getString("WebContent");
    }

    // A non-empty url wins over an issue; the issue is shown only when url is null or empty.
    if (url != null && !url.isEmpty()) {
      setWebViewWithURL();
    } else if (issue != null) {
      setWebViewWithContentOnMagento();
    } else if (webContent != null && !webContent.isEmpty()) {

    }
  }

  private void setWebViewWithURL() {
    url = "http://docs.google.com/gview?embedded=true&url=" + Uri.encode(url, ":/");
    webView.setWebViewClient(new WebViewClient() {
      public void onPageFinished(WebView view, String url) {
      }
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      }
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://"))
          url = "http://" + url;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
        return true;
      }
    });

    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setLoadWithOverviewMode(true);
    webView.loadUrl(url);
  }

  private void setWebViewWithContentOnMagento() {
    tvTitle.setVisibility(View.VISIBLE);
    tvTitle.setText(issue.getTitle());

    String content = issue.getContent();

    webView.setWebViewClient(new WebViewClient() {
      public void onPageFinished(WebView view, String url) {
      }
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      }
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Unlike in the document viewer, mailto and tel links keep their scheme so they can reach
        // a mail or dialer app.
        if (!url.startsWith("http://") && !url.startsWith("https://")
            && !url.startsWith("mailto:") && !url.startsWith("tel:"))
          url = "http://" + url;
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);
        return true;
      }
    });
    // The issue content is loaded as a UTF-8 HTML string with no base URL.
    webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {

  }

  @Override
  protected int getContentView() {
    return R.layout.fragment_web_view;
  }
}
