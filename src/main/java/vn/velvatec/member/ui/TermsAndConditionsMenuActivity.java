/*
 * Lists the entries of one legal document group taken from the cached client parameters. The title
 * and type come from intent extras, and the header falls back to the terms string when no title is
 * given. The type is matched against each LegalDocument type ignoring case. With no type, no
 * cached parameters or no match, no adapter is set and the list stays empty.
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

import vn.velvatec.core.models.magento.ClientParams;
import vn.velvatec.core.models.magento.http.LegalDocument;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.LegalDocumentAdapter;
import vn.velvatec.member.models.IssueModel;
import vn.velvatec.member.services.PreferenceService;

public class TermsAndConditionsMenuActivity extends BaseActivity implements View.OnClickListener {

    private List<IssueModel> issueModels;
    private LegalDocumentAdapter adapter;
    private ImageView ivBack;
    private TextView tvHeaderTitle;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout layoutRefresh;
    private String title;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_and_conditions_menu);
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
        // The layout manager is attached here, before setup sets any adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }

    private void setup() {
        ivBack.setOnClickListener(this);
        if (title != null) {
            tvHeaderTitle.setText(title);
        } else if (title == null) {
            tvHeaderTitle.setText(R.string.terms_and_conditions);
        }

        // Without a type the header is still set, but no documents are loaded.
        if (type == null) {
            return;
        }
        ClientParams params = PreferenceService.getInstance(this).getClientParams();
        if (params != null && params.getLegalDocuments() != null) {
            // Each matching document replaces the adapter, so if several share the type, only the
            // last one's data is shown. doc.getType() must not be null.
            for (LegalDocument doc : params.getLegalDocuments()) {
                if (doc.getType().equalsIgnoreCase(type)) {
                    adapter = new LegalDocumentAdapter(this, doc.getData());
                    recyclerView.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back icon is handled. Other clicks routed here are ignored.
        if (view == ivBack) {
            finish();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public String getScreenName() {
        return "TermsAndConditionsScreen";
    }
}
