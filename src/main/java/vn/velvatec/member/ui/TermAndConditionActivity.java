/*
 * Shows the e-commerce terms list, or forwards straight to a terms detail screen. When the intent
 * carries a "Document Url", the detail screen is opened with request code 56 and this screen
 * finishes without loading anything. Otherwise issues are fetched, filtered to types whose last
 * "_" segment is "ecommerce" and listed. If an "ECommerceSKU" extra is present, the detail screen
 * for the matching type is also opened with code 12. The LoadingMode decides the feedback:
 * FIRST_LOAD shows progress and a retry on error, while REFRESH stops the refresh spinner and
 * shows a snack bar.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.magento.http.LegalDocumentUrl;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.TermAndConditionAdapter;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;

public class TermAndConditionActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout layoutRefresh;
    private TermAndConditionAdapter adapter;

    private LegalDocumentUrl legalDocumentUrl;
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term_and_condition);
        setTitle(getResources().getString(R.string.support));

        // When non-empty, this value is compared, ignoring case, with each full issue type after
        // the first load to choose which detail to open.
        action = getIntent().getStringExtra("ECommerceSKU");
        legalDocumentUrl = (LegalDocumentUrl) getIntent().getSerializableExtra("Document Url");
        // The document url takes precedence over everything else: the list views are never bound
        // and no request is made.
        if (legalDocumentUrl != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("Document Url", legalDocumentUrl);
            MOVIMemberApp.getInstance().startActivityForResult(TermAndConditionDetailActivity.class, bundle, 56);

            Intent returnIntent = new Intent();
            // RESULT_OK is set on the activity returned by getCurrentActivity(), not through this
            // screen's own setResult call.
            MOVIMemberApp.getInstance().getCurrentActivity().setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            findViews();

            loadDataFromServer(LoadingMode.FIRST_LOAD);
        }
    }

    private void findViews() {
        recyclerView = findViewById(R.id.recycler_view);
        layoutRefresh = findViewById(R.id.layout_refresh);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void loadDataFromServer(final LoadingMode mode) {

        // Only FIRST_LOAD shows the progress view; a refresh relies on the swipe layout's own
        // spinner.
        switch (mode) {
            case FIRST_LOAD:

                showProgress();
                break;
            default:
                break;
        }

        MagentoService.getInstance().getListIssue(10, new Callback<List<IssueModel>>() {
            @Override
            public void onSuccess(List<IssueModel> issueModels) {
                List<IssueModel> listECommerce = new ArrayList<>();
                // Same filter as the supplier list: the last "_" segment must equal "ecommerce",
                // ignoring case.
                for (int i = 0; i < issueModels.size(); i++) {
                    String type = issueModels.get(i).getType();
                    String[] typeParts = type.split("_");
                    if (typeParts[typeParts.length - 1].equalsIgnoreCase("ecommerce")) {
                        listECommerce.add(issueModels.get(i));
                    }
                }
                switch (mode) {
                    case FIRST_LOAD:

                        showContent();
                        adapter = new TermAndConditionAdapter(TermAndConditionActivity.this, listECommerce);
                        recyclerView.setAdapter(adapter);
                        // Navigation to a detail screen happens only on the first load, after the
                        // list is shown, and only when a SKU was passed.
                        if (action != null && !action.isEmpty()) {
                            directToDetail(listECommerce);
                        }
                        break;
                    case REFRESH:

                        layoutRefresh.setRefreshing(false);
                        // The refresh path updates the existing adapter in place with the list as
                        // received, so it needs an adapter created by an earlier FIRST_LOAD.
                        adapter.refresh(issueModels);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onFailed(Throwable ex) {
                switch (mode) {
                    case FIRST_LOAD:

                        // The retry button calls FIRST_LOAD again, which shows progress once more.
                        showError(ex.getMessage(), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadDataFromServer(LoadingMode.FIRST_LOAD);
                            }
                        });
                        break;
                    case REFRESH:

                        layoutRefresh.setRefreshing(false);
                        MOVIMemberApp.getInstance().showSnackBarMessage(ex.getMessage());
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void directToDetail(List<IssueModel> list) {
        // The loop does not stop at the first match, so each entry whose type matches the SKU
        // starts its own detail screen.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getType().equalsIgnoreCase(action)) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("ECommerce", list.get(i));
                MOVIMemberApp.getInstance().startActivityForResult(TermAndConditionDetailActivity.class, bundle, 12);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the url-driven detail opened with code 56 is handled; results for code 12 leave
        // this screen as it is.
        if (resultCode == RESULT_OK && requestCode == 56) {
            Intent returnIntent = new Intent();
            MOVIMemberApp.getInstance().getCurrentActivity().setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public String getScreenName() {
        return "TermAndConditionScreen";
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
