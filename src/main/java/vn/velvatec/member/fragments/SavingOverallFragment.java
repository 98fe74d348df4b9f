/*
 * Shows a client's savings balance as currency and offers two buttons that open the issue list
 * screen. The client comes from newInstance or is restored from the saved "Client" parcel. A
 * missing client shows a balance of zero. A click builds a bundle with CategoryId 4 and an
 * IssueType chosen by which button was pressed.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.parceler.Parcels;

import vn.velvatec.core.models.mifos.Client;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.ui.ListIssueActivity;
import vn.velvatec.member.utils.AppUtils;

public class SavingOverallFragment extends BaseFragment implements View.OnClickListener {

    private TextView tvSaving;
    private TextView btnDeposit;
    private TextView btnRefund;
    /**
     * Set by newInstance or restored in onCreate; while it is null the balance shown is zero.
     */
    private Client client;

    public static SavingOverallFragment newInstance(Client client) {
        SavingOverallFragment fragment = new SavingOverallFragment();
        fragment.client = client;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("Client", Parcels.wrap(client));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            client = Parcels.unwrap(savedInstanceState.getParcelable("Client"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_saving_overall, container, false);
            findViews();

            if (client == null) {
                tvSaving.setText(AppUtils.formatCurrency(0d, getContext()));
            } else {
                // Requires the client's savings account and its summary to be present to read the
                // balance.
                tvSaving.setText(AppUtils.formatCurrency(client.getSavingsAccount().getSummary().getAccountBalance(), getContext()));
            }
        }
        return root;
    }

    private void findViews() {
        tvSaving = findViewById(R.id.tv_saving);
        btnDeposit = findViewById(R.id.btn_deposit);
        btnRefund = findViewById(R.id.btn_refund);

        btnDeposit.setOnClickListener(this);
        btnRefund.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        Bundle bundle = new Bundle();
        // Both buttons send the same category; only the IssueType differs.
        bundle.putInt("CategoryId", 4);

        if (v == btnDeposit) {
            bundle.putString("IssueType", "hd13");
        } else if (v == btnRefund) {
            bundle.putString("IssueType", "hd14");
        }

        // The listener is registered only on the two buttons in findViews, so the bundle always
        // carries an IssueType.
        MOVIMemberApp.getInstance().startActivity(ListIssueActivity.class, bundle);
    }
}
