/*
 * Shows the repayment transactions of the client's installment, or an empty list when the client,
 * its installment or its transaction list is missing, through PaymentHistoryAdapter. The chosen
 * range lives in the from and to fields. They are sent to the date range picker, read back from
 * its result, saved across recreation and reapplied each time with adapter.filter.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.mifos.Client;
import vn.velvatec.core.models.mifos.RepaymentTransaction;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.PaymentHistoryAdapter;

/**
 * The repayments the client has made (passed under "Client", Parcels-wrapped), newest first as
 * received. The filter narrows the list to a date range picked with DateRangePickerActivity
 * (request 19, "From"/"To").
 */
public class PaymentHistoryActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private View btnFilter;
    private PaymentHistoryAdapter adapter;
    /**
     * Range bounds as longs, 0 until a range is picked or restored, so the first picker opens with
     * no range set.
     */
    private long from, to;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);
        setTitle(R.string.payment_history);

        Client client = Parcels.unwrap(getIntent().getParcelableExtra("Client"));
        // A new list is always built, so the adapter never receives null, even when the client has
        // no installment.
        List<RepaymentTransaction> transactions = new ArrayList<>();
        if (client != null && client.getInstallment() != null
                && client.getInstallment().getRepaymentTransactions() != null) {
            transactions.addAll(client.getInstallment().getRepaymentTransactions());
        }

        recyclerView = findViewById(R.id.recycler_view);
        btnFilter = findViewById(R.id.btn_filter);
        btnFilter.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new PaymentHistoryAdapter(this, transactions);
        recyclerView.setAdapter(adapter);

        // A recreated screen builds the adapter from the full list again, so the saved range must
        // be reapplied here, or the list would show everything while from and to still hold a
        // range.
        if (savedInstanceState != null) {
            from = savedInstanceState.getLong("From", 0);
            to = savedInstanceState.getLong("To", 0);
            adapter.filter(from, to);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("From", from);
        outState.putLong("To", to);
    }

    @Override
    public void onClick(View v) {
        if (v == btnFilter) {
            Bundle bundle = new Bundle();
            bundle.putLong("From", from);
            bundle.putLong("To", to);
            // The current range is passed in so the picker opens on it; 19 must match the request
            // code checked in onActivityResult.
            MOVIMemberApp.getInstance().startActivityForResult(DateRangePickerActivity.class, bundle, 19);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or another request leaves both the range and the list as they were.
        if (resultCode == RESULT_OK && requestCode == 19 && data != null) {
            // 0 for either end shows the whole history again.
            from = data.getLongExtra("From", 0);
            to = data.getLongExtra("To", 0);
            adapter.filter(from, to);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public String getScreenName() {
        return "PaymentHistoryScreen";
    }
}
