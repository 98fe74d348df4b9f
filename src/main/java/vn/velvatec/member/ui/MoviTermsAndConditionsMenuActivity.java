/*
 * Lists the entries of one legal document group in a vertical RecyclerView. The header takes the
 * Title extra or a default string, and the Type extra picks which group to show from the client
 * parameters cached by PreferenceService. With no type, no cached parameters or no matching group,
 * the list is left without an adapter and shows nothing.
 */
package vn.velvatec.member.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import vn.velvatec.core.models.magento.http.LegalDocument;
import vn.velvatec.core.models.mobilegateway.MoviClientParams;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.LegalDocumentAdapter;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.services.PreferenceService;

public class MoviTermsAndConditionsMenuActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvHeaderTitle;
    private RecyclerView recyclerView;
    private List<IssueModel> issueModels;
    private LegalDocumentAdapter adapter;
    private String title;
    private SwipeRefreshLayout layoutRefresh;
    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    private String type;

    private static final String SCREEN_NAME = "MoviTermsAndConditionsMenuScreen";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movi_terms_and_conditions_menu);
        title = getIntent().getStringExtra("Title");
        type = getIntent().getStringExtra("Type");
        findViews();
        setup();
    }

    private void findViews() {
        ivBack = findViewById(R.id.iv_back);
        tvHeaderTitle = findViewById(R.id.tv_header_title);
        recyclerView = findViewById(R.id.recycler_view);
        layoutRefresh = findViewById(R.id.layout_refresh);
        recyclerView.setLayoutManager(new LinearLayoutManager(MoviTermsAndConditionsMenuActivity.this));
    }

    private void setup() {
        ivBack.setOnClickListener(this);
        // Only null falls back to the default title; an empty Title extra still replaces it and
        // leaves the header blank.
        if(title != null) {
            tvHeaderTitle.setText(title);
        } else {
            tvHeaderTitle.setText(R.string.terms_and_conditions);
        }

        if(type != null) {
            MoviClientParams moviClientParams = PreferenceService.getInstance(MoviTermsAndConditionsMenuActivity.this).getMoviClientParams();
            if(moviClientParams != null && moviClientParams.getLegalDocuments() != null) {
                // Each group whose type matches, ignoring case, builds a new adapter that replaces
                // the one before it, so when several groups match, the last one in the list is
                // shown. Each group's type must be non-null, because equalsIgnoreCase is called on
                // it.
                for (LegalDocument legalDocument : moviClientParams.getLegalDocuments()){
                    if(legalDocument.getType().equalsIgnoreCase(type)) {
                        adapter = new LegalDocumentAdapter(MoviTermsAndConditionsMenuActivity.this, legalDocument.getData());
                        recyclerView.setAdapter(adapter);
                    }
                }
            }

        }

    }


    @Override
    public void onClick(View v) {
        // Any click other than the back icon is ignored.
        if (v == ivBack) {
            finish();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }
}
