/*
 * Lets the user pick which of a member's inactive reasons to update, limited to a fixed set of
 * updatable reason codes. In new mode it filters the InactiveReason extra and passes the selection
 * on to CreateUpdateInfoRequestActivity. Otherwise it filters the UpdateInactiveReason extra and
 * returns the selection to the caller as its result. The adapter is built on inactiveReasons,
 * which setData overwrites with the filtered list.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import vn.velvatec.core.views.circular.CircularProgressButton;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.InactiveReasonCheckAdapter;

public class UpdateInformationRequestActivity extends BaseActivity {
    List<String> updatableReasons;
    ArrayList<String> inactiveReasons = new ArrayList<>();
    ArrayList<String> updateInactiveReasons = new ArrayList<>();
    /**
     * Scratch list for the filtered reasons, cleared at the start of each setData.
     */
    ArrayList<String> tempInactiveReasons = new ArrayList<>();
    ArrayList<String> selectList = new ArrayList<>();
    private CircularProgressButton btnContinue;
    private RecyclerView rvReasonList;
    private InactiveReasonCheckAdapter adapter;
    /**
     * True when starting a new request, false when editing one. It defaults to true when the New
     * extra is absent.
     */
    private boolean isNew = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_information_request);
        setTitle(getString(R.string.update_customer_info));

        inactiveReasons = getIntent().getStringArrayListExtra("InactiveReason");
        updateInactiveReasons = getIntent().getStringArrayListExtra("UpdateInactiveReason");
        isNew = getIntent().getBooleanExtra("New", true);

        rvReasonList = findViewById(R.id.rv_inactive_reason);
        btnContinue = findViewById(R.id.btn_continue);
        btnContinue.setOnClickListener(this);

        rvReasonList.setLayoutManager(new LinearLayoutManager(this));
        setData();
    }

    private void setData() {
        // A missing InactiveReason extra becomes an empty list, so the loop and the adapter still
        // get a list.
        if (inactiveReasons == null) {
            inactiveReasons = new ArrayList<>();
        }

        tempInactiveReasons.clear();

        updatableReasons = Arrays.asList(
        		"customer_stopped_contract",
        		"customer_no_contract",
                "maternity",
                "resigned",
                "need_organization_authorization_paper",
                "need_org_confirmation",
                "need_bank_authorization_paper");

        // Matching ignores case and keeps the reason's own spelling. The inner break adds each
        // input entry at most once. For example, Maternity and resigned pass, while an unlisted
        // code is dropped.
        if (isNew) {
            for (String reason : inactiveReasons) {
                for (String updatableReason : updatableReasons) {
                    if (reason.equalsIgnoreCase(updatableReason)) {
                        tempInactiveReasons.add(reason);
                        break;
                    }
                }
            }
        } else {
            for (String reason : updateInactiveReasons) {
                for (String updatableReason : updatableReasons) {
                    if (reason.equalsIgnoreCase(updatableReason)) {
                        tempInactiveReasons.add(reason);
                        break;
                    }
                }
            }
        }

        // The filtered results are copied back into inactiveReasons in place, so the adapter shows
        // only updatable reasons. In edit mode those reasons came from updateInactiveReasons.
        inactiveReasons.clear();
        inactiveReasons.addAll(tempInactiveReasons);

        adapter = new InactiveReasonCheckAdapter(this, inactiveReasons);
        adapter.setEmptyText("No reason can be updated");
        rvReasonList.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // The adapter's selection is copied into a new list before being passed on.
        selectList = new ArrayList<>(adapter.getSelectList());

        if (selectList.size() == 0) {
            showTopSnackBar("Please choose information that you want to update");
        } else if (isNew) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("SelectedInactiveReason", selectList);
            bundle.putStringArrayList("UpdateInactiveReason", updateInactiveReasons);
            bundle.putBoolean("New", true);
            // In new mode the full updateInactiveReasons list goes along unfiltered, beside the
            // selection.
            MOVIMemberApp.getInstance().startActivity(CreateUpdateInfoRequestActivity.class, bundle);
        } else {
            Intent intent = new Intent();
            // In edit mode the selection is returned under the UpdateInactiveReason key.
            intent.putStringArrayListExtra("UpdateInactiveReason", selectList);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in onRestoreInstanceState.
        outState.putStringArrayList("InactiveReason", inactiveReasons);
        outState.putStringArrayList("SelectedInactiveReason", selectList);
        outState.putSerializable("UpdateInactiveReason", updateInactiveReasons);
        outState.putSerializable("New", isNew);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        inactiveReasons = savedInstanceState.getStringArrayList("InactiveReason");
        selectList = savedInstanceState.getStringArrayList("SelectedInactiveReason");
        updateInactiveReasons = savedInstanceState.getStringArrayList("UpdateInactiveReason");
        isNew = savedInstanceState.getBoolean("New", true);
    }

    @Override
    public String getScreenName() {
        return "UpdateInformationRequest";
    }
}
