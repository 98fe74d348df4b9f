/*
 * Shows a disbursement contract given as an HTML template, fills in the amount and tenor, and lets
 * the user accept or leave. newInstance packs the template, amount, tenor and type into arguments;
 * initViews binds the views and setup reads them back, labels the agree button, builds the
 * confirmation listener and loads the page. With type "Action" the agree button requires the
 * checkbox and then asks for confirmation, whose positive button sets RESULT_OK and finishes the
 * activity; any other type only goes back. Links tapped in the page open through an ACTION_VIEW
 * intent instead of inside the WebView.
 */
package vn.velvatec.member.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.dialogs.InformationDialog;
import vn.velvatec.member.ui.BaseActivity;
import vn.velvatec.member.utils.AppUtils;

public class CustomerDisbursementContractWebViewFragment extends BaseFragment implements View.OnClickListener {

    private WebView webView;
    private CheckBox cbAgree;
    private Button btnCancel;
    private Button btnAgree;

    /**
     * Built in setup and handed to the confirmation dialog in onClick; its negative callback does
     * nothing here.
     */
    private InformationDialog.InformationDialogListener listener;

    private String webContent;
    private double amount;
    private int tenor;
    private String type;

    public static CustomerDisbursementContractWebViewFragment newInstance(String webContent, double amount, int tenor, String type) {
        CustomerDisbursementContractWebViewFragment fragment = new CustomerDisbursementContractWebViewFragment();
        Bundle args = new Bundle();
        args.putString("WebContent", webContent);
        args.putDouble("Amount", amount);
        args.putInt("Tenor", tenor);
        args.putString("Type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews() {
        webView = findViewById(R.id.web_view);
        cbAgree = findViewById(R.id.cb_agree_customer_disbursement_contract);
        btnCancel = findViewById(R.id.btn_cancel);
        btnAgree = findViewById(R.id.btn_agree);

        btnCancel.setOnClickListener(this);
        btnAgree.setOnClickListener(this);
        setup();
    }

    private void setup() {
        if (getArguments() != null) {
            webContent = getArguments().getString("WebContent");
            amount = getArguments().getDouble("Amount");
            tenor = getArguments().getInt("Tenor");
            type = getArguments().getString("Type");

        }
        // Any type other than "Action" turns the agree button into a close button; a null type
        // keeps the layout's label.
        if (type != null) {
            switch (type) {
                case "Action":
                    break;
                default:
                    btnAgree.setText(getContext().getString(R.string.close));
                    break;
            }
        }

        listener = new InformationDialog.InformationDialogListener() {
            @Override
            public void onPositiveButtonClick() {
                Activity activity = getActivity();
                if (activity != null) {
                    // Reports RESULT_OK to the activity that started this screen, then finishes
                    // it.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }

            @Override
            public void onNegativeButtonClick() {

            }
        };

        setWebViewWithContentForCustomersDisbursementContract();
    }

    private void setWebViewWithContentForCustomersDisbursementContract() {

        // JavaScript and images are enabled, and the wide viewport with overview mode fits the
        // page to the screen width; pinch zoom works while the on-screen zoom buttons stay hidden.
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String tempUrl = url;
                if (!tempUrl.startsWith("http://") && !tempUrl.startsWith("https://")
                        && !tempUrl.startsWith("tel:") && !tempUrl.startsWith("mailto:"))
                    tempUrl = "http://" + tempUrl;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tempUrl));
                startActivity(intent);
                return true;
            }
        });
        // webContent must be non-null. The amount is formatted without a currency unit and the
        // tenor as a plain number, e.g. tenor 12 becomes "12"; the phone number and both OTP time
        // placeholders are replaced with empty text.
        String tempHtml = webContent
                .replace("#amount#", AppUtils.formatCurrencyWithoutUnit(amount, true))
                .replace("#tenor#", String.valueOf(tenor))
                .replace("#phone_number#", "")
                .replace("#otp_time#", "")
                .replace("#otp_confirm_time#", "");
        // A null base URL makes relative links in the template resolve against "about:blank".
        webView.loadDataWithBaseURL(null, tempHtml, "text/html", "UTF-8", null);

    }

    @Override
    public void onClick(View v) {
        if (v == btnAgree) {
            BaseActivity baseActivity = MOVIMemberApp.getInstance().getCurrentActivity();
            // With type "Action" an unchecked box shows an error dialog and stops; a checked box
            // opens the confirmation dialog carrying listener, so the screen finishes only after
            // that second step.
            switch (type) {
                case "Action":
                    if (!cbAgree.isChecked()) {
                        InformationDialog informationDialog =
                                InformationDialog
                                        .newInstance(
                                                getContext(),
                                                getContext().getString(R.string.notifications),
                                                getContext().getString(R.string.error_accept_customer_disbursement_contract),
                                                0);
                        informationDialog.show(baseActivity.getSupportFragmentManager(), "dialog");
                        return;
                    }

                    InformationDialog informationDialog =
                            InformationDialog
                                    .newInstance(
                                            getContext(),
                                            getContext().getString(R.string.agree_and_move_to_next_step),
                                            getContext().getString(R.string.agree_customer_disbursement_contract),
                                            getContext().getString(R.string.ok),
                                            getContext().getString(R.string.cancel),
                                            listener,
                                            2);
                    informationDialog.show(baseActivity.getSupportFragmentManager(), "dialog");

                    break;
                default:
                    // Other types close like a back press, through the current activity.
                    if (baseActivity != null) {
                        baseActivity.onBackPressed();
                    }
                    break;
            }


        } else if (v == btnCancel) {
            // Cancel always goes back, whatever the type.
            Activity activity = getActivity();
            if (activity != null) {
                activity.onBackPressed();
            }
        }
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_customers_disbursement_contract_web_view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }
}
