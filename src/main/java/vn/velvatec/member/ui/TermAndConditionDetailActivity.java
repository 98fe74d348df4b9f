/*
 * Shows one kind of content in the single fragment container, chosen from intent extras read in
 * onCreate: a legal document, a web page for a support issue or URL, or a disbursement contract
 * built from web content with amount, tenor and type. setup checks the sources in a fixed order:
 * document, then issue, then URL, then non-empty web content. If none is present, no fragment is
 * added. The document path first goes through a storage-permission check. Back navigation sets
 * RESULT_OK only on the document path.
 */
package vn.velvatec.member.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.IdRes;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import vn.velvatec.core.models.magento.http.LegalDocumentUrl;
import vn.velvatec.member.R;
import vn.velvatec.member.fragments.BaseFragment;
import vn.velvatec.member.fragments.CustomerDisbursementContractWebViewFragment;
import vn.velvatec.member.fragments.ViewDocumentFragment;
import vn.velvatec.member.fragments.WebViewFragment;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.utils.AppUtils;

public class TermAndConditionDetailActivity extends BaseActivity {
    /**
     * Both permissions are requested together, and only below API 33. From API 33 on,
     * askPermissions opens the document without any check.
     */
    final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private LegalDocumentUrl legalDocumentUrl;
    private IssueModel issue;
    private String url;
    private String webContent;
    private double amount;
    private int tenor;
    private String title;
    private String type;

    private ActivityResultLauncher<String[]> multiplePermissionLauncher;
    private ActivityResultContracts.RequestMultiplePermissions multiplePermissionsContract;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_and_condition_detail);
        findViews();

        issue = (IssueModel) getIntent().getSerializableExtra("ECommerce");
        url = getIntent().getStringExtra("Url");
        legalDocumentUrl = (LegalDocumentUrl) getIntent().getSerializableExtra("Document Url");
        webContent = getIntent().getStringExtra("WebContent");
        amount = getIntent().getDoubleExtra("Amount", 0);
        tenor = getIntent().getIntExtra("Tenor", 0);
        title = getIntent().getStringExtra("Title");
        type = getIntent().getStringExtra("Type");
        setup();
    }

    private void findViews() {

    }

    private void setup() {

        // The launcher is registered during onCreate, before any branch runs, because the Activity
        // Result API needs registration before the activity starts. The callback gets a map from
        // permission to grant result. A single false shows an error message and opens no fragment,
        // so the container stays empty.
        multiplePermissionLauncher = registerForActivityResult(multiplePermissionsContract = new ActivityResultContracts.RequestMultiplePermissions(), isGranted -> {
            if (isGranted.containsValue(false)) {
                AppUtils.showMessage(getString(R.string.notifications), getString(R.string.error));
            } else {
                openDocument();
            }
        });

        // When both a document and an issue are passed, the document wins. The URL branch is
        // reached only when the issue is null, so openWebView gets a null issue there.
        if (legalDocumentUrl != null) {
            // The title must not be null here. An empty title falls back to the generic terms
            // string.
            if (!legalDocumentUrl.getTitle().isEmpty()) {
                setTitle(legalDocumentUrl.getTitle());
            } else {
                setTitle(R.string.terms_and_conditions);
            }
            askPermissions(multiplePermissionLauncher);
        } else if (issue != null) {
            if (!issue.getTitle().isEmpty()) {
                setTitle(issue.getTitle());
            } else {
                setTitle(R.string.support);
            }
            openWebView(issue, url, webContent);
        } else if (url != null) {
            if (title == null || title.isEmpty()) {
                setTitle(R.string.support);
            } else setTitle(title);

            openWebView(issue, url, webContent);
        } else if (webContent != null && !webContent.isEmpty()) {
            setTitle(getString(R.string.customers_disbursement_contract));
            openWebViewForCustomersDisbursementContract(webContent, amount, tenor, type);
        }
    }

    private void openDocument() {
        replaceFragment(ViewDocumentFragment.newInstance(legalDocumentUrl));
    }

    private void openWebView(IssueModel issue, String url, String webContent) {
        replaceFragment(WebViewFragment.newInstance(issue, url, webContent));
    }

    private void openWebViewForCustomersDisbursementContract(String webContent, double amount, int tenor, String type) {
        replaceFragment(CustomerDisbursementContractWebViewFragment.newInstance(webContent, amount, tenor, type));
    }

    /**
     * commitAllowingStateLoss does not throw when the activity state is already saved, for example
     * if the permission callback arrives late. The replacement may then be lost if the activity is
     * restored.
     */
    private void replaceFragment(final @IdRes int id, final BaseFragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(id, fragment)
                .commitAllowingStateLoss();
    }

    private void replaceFragment(BaseFragment fragment) {
        replaceFragment(R.id.layout_container, fragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, but only the home item navigates back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }


    @Override
    public void onBackPressed() {
        // The other paths keep the default result, so a caller can tell that a legal document was
        // viewed.
        if (legalDocumentUrl != null) {
            setResult(RESULT_OK);
        }
        finish();
    }

    protected Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.layout_container);
    }

    /**
     * The parameter hides the field of the same name. setup passes that field in.
     */
    public void askPermissions(ActivityResultLauncher<String[]> multiplePermissionLauncher) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            openDocument();
        } else if (!hasPermissions(PERMISSIONS)) {
            multiplePermissionLauncher.launch(PERMISSIONS);
        } else {
            openDocument();

        }
    }

    /**
     * A null array gives false. The result is true only when every listed permission is granted,
     * and an empty array also gives true.
     */
    private boolean hasPermissions(String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }


    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public String getScreenName() {
        return "TermAndConditionDetailScreen";
    }

}
