/*
 * Shows a list of saved bank accounts, lets the user narrow it by a text query, and hands the
 * tapped account back as the result of the current screen. Each row binds four text fields from a
 * BankModel. A tap packs that model into an Intent under the key "Bank", sets RESULT_OK and closes
 * the activity, so the calling screen receives it in its result callback.
 */
package vn.velvatec.member.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.BankModel;

public class BeneficiaryAdapter extends ArrayRecyclerAdapter<BankModel, BeneficiaryAdapter.ViewHolder> {
    public BeneficiaryAdapter(@NonNull Context context, @NonNull List<BankModel> data) {
        super(context, data);

        // Turns on the base adapter's filtering; compareFilter below decides which items match.
        setFilter(true);
    }

    @NonNull
    @Override
    public ViewHolder onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_beneficiary, parent, false);

        return new BeneficiaryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(@NonNull ViewHolder holder, int position) {
        BankModel item = getItem(position);

        holder.tvAccountName.setText(item.getAccountName());
        holder.tvAccountNumber.setText(item.getAccountNumber());
        holder.tvBankName.setText(item.getBankName());
        holder.tvBrandName.setText(item.getBranchName());

        // The listener captures this row's model, so a recycled holder gets a fresh listener on
        // every bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent backIntent = new Intent();
                backIntent.putExtra("Bank", item);
                // The result goes to whichever activity the app reports as current, not to the
                // adapter's context.
                Activity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                activity.setResult(Activity.RESULT_OK, backIntent);
                activity.finish();
            }
        });
    }

    @Override
    protected boolean compareFilter(BankModel value, String query) {
        // Matches the query against bank name and account name only, with both sides
        // accent-stripped and lower-cased. For example, the query "HANG" matches the bank name
        // "Ngan hang A". The account number and branch are not searched, and an empty query
        // matches every item.
        String objectString = Utils.removeAccent(value.getBankName()).toLowerCase();
        String accountText = Utils.removeAccent(value.getAccountName()).toLowerCase();
        query = Utils.removeAccent(query).toLowerCase();

        return objectString.contains(query) || accountText.contains(query);
    }

    public class ViewHolder extends CoreViewHolder {
        private TextView tvAccountName;
        private TextView tvAccountNumber;
        private TextView tvBankName;
        private TextView tvBrandName;

        public ViewHolder(View itemView) {
            super(itemView);

            tvAccountName = findViewById(R.id.tv_account_name);
            tvAccountNumber = findViewById(R.id.tv_account_number);
            tvBankName = findViewById(R.id.tv_bank_name);
            tvBrandName = findViewById(R.id.tv_branch_name);
        }
    }
}
