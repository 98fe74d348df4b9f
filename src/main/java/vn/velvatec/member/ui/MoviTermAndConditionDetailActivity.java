/*
 * Shows one legal or support page inside a fragment container, picking its content from the intent
 * that started the activity. onCreate reads every extra into fields, then setup decides between a
 * legal document viewer, a support web view or a disbursement contract web view, sets the header
 * title to match, and swaps the chosen fragment into the container. Leaving through system back or
 * the toolbar home item reports RESULT_OK to the caller only when a legal document was shown.
 */
package vn.velvatec.member.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import vn.velvatec.core.models.magento.http.LegalDocumentUrl;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.BaseFragment;
import vn.velvatec.member.fragments.CustomerDisbursementContractWebViewFragment;
import vn.velvatec.member.fragments.MoviWebViewFragment;
import vn.velvatec.member.fragments.ViewDocumentFragment;
import vn.velvatec.member.models.mobilegateway.MoviIssueModel;

public class MoviTermAndConditionDetailActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvTitle;
    private MoviIssueModel issue;
    private String url;
    private String webContent;
    private double amount;
    private int tenor;
    private LegalDocumentUrl legalDocumentUrl;
    private String title;
    private String type;

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    private static final String SCREEN_NAME = "MoviTermAndConditionDetailScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movi_term_and_condition_detail);
        // Every extra is optional: absent objects and strings stay null, while amount and tenor
        // fall back to 0.0 and 0, and setup uses these nulls to choose what to show.
        issue = (MoviIssueModel) getIntent().getSerializableExtra("ECommerce");
        url = getIntent().getStringExtra("Url");
        legalDocumentUrl = (LegalDocumentUrl) getIntent().getSerializableExtra("Document Url");
        webContent = getIntent().getStringExtra("WebContent");
        amount = getIntent().getDoubleExtra("Amount", 0.0d);
        tenor = getIntent().getIntExtra("Tenor", 0);
        title = getIntent().getStringExtra("Title");
        type = getIntent().getStringExtra("Type");
        findViews();
        setup();
    }

    private void findViews() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_header_title);
    }

    private void setup() {
        ivBack.setOnClickListener(this);
        // The branches are checked in a fixed order, so a legal document wins over an issue, an
        // issue over a URL and a URL over raw web content; with none of them set no fragment is
        // added and the container stays empty. The document's title must be non-null, since
        // isEmpty is called on it directly.
        if (legalDocumentUrl != null) {
            if(!legalDocumentUrl.getTitle().isEmpty()) {
                tvTitle.setText(legalDocumentUrl.getTitle());
            } else {
                tvTitle.setText(R.string.terms_and_conditions);
            }
            openDocument();
        } else if (issue != null) {
            if(!issue.getTitle().isEmpty()) {
                tvTitle.setText(issue.getTitle());
            } else {
                tvTitle.setText(R.string.support);
            }
            openWebView(issue, url, webContent);
        } else if (url != null) {
            if(title != null && !title.isEmpty()) {
                tvTitle.setText(title);
            } else {
                tvTitle.setText(R.string.support);
            }
            openWebView(issue, url, webContent);
        } else if (webContent != null && !webContent.isEmpty()) {
            tvTitle.setText(getString(R.string.customers_disbursement_contract));
            openWebViewForCustomersDisbursementContract(webContent, amount, tenor, type);
        }
    }

    private void openDocument() {
        replaceFragment(ViewDocumentFragment.newInstance(legalDocumentUrl));
    }

    private void openWebView(MoviIssueModel issue, String url, String webContent) {
        replaceFragment(MoviWebViewFragment.newInstance(issue, url, webContent));
    }

    private void openWebViewForCustomersDisbursementContract(String webContent, double amount, int tenor, String type) {
        replaceFragment(CustomerDisbursementContractWebViewFragment.newInstance(webContent, amount, tenor, type));
    }

    /**
     * commitAllowingStateLoss lets the replacement go through even after the activity state has
     * been saved, at the cost that the change may be missing if the activity is later restored
     * from that state.
     */
    private void replaceFragment(@IdRes int id, @NonNull BaseFragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(id, fragment).commitAllowingStateLoss();
    }

    private void replaceFragment(@NonNull BaseFragment fragment) {
        replaceFragment(R.id.layout_container, fragment);
    }

    /**
     * Returns whichever fragment setup last placed in the container, or null when no branch in
     * setup matched.
     */
    protected Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.layout_container);
    }

    @Override
    public void onClick(View v) {
        // The header back icon finishes without calling setResult, unlike onBackPressed.
        if (v == ivBack) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        // Every menu item is reported as handled, including ones that are not the home button.
        return true;
    }

    @Override
    public void onBackPressed() {
        // A caller that started this screen for a result sees RESULT_OK only after a legal
        // document was shown; for the other content the result is left unset.
        if (legalDocumentUrl != null) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
