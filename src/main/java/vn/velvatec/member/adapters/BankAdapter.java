/*
 * Presents banks as a searchable picker in which each row shows a bank name. Tapping a row sets an
 * OK result carrying that BankModel under the "Bank" extra on the current activity and finishes
 * it. Search looks for the keyword inside the bank name, ignoring case and accents.
 */
package vn.velvatec.member.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.BankModel;

public class BankAdapter  extends ArrayRecyclerAdapter<BankModel, BankAdapter.ViewHolder> {

    public BankAdapter(Context context, List<BankModel> data) {
        super(context, data);

        // Turns on the base class filtering, so compareFilter below decides which banks match a
        // search.
        setFilter(true);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_bank, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        final BankModel item = getItem(position);

        holder.tvName.setText(item.getBankName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("Bank", item);

                // The result goes to whichever activity is current at tap time, taken from the app
                // instance, and not to the context the adapter was built with.
                Activity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        });
    }

    @Override
    protected boolean compareFilter(BankModel item, String keyword) {
        // Both the name and the keyword are accent-stripped before lower-casing, so the keyword
        // "ABC" finds "abc bank". It is a plain substring test, so a keyword can match in the
        // middle of a word.
        String name = Utils.removeAccent(item.getBankName()).toLowerCase();

        keyword = Utils.removeAccent(keyword).toLowerCase();

        return name.contains(keyword);
    }

    public class ViewHolder extends CoreViewHolder {

        private TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = findViewById(R.id.tv_name);
        }
    }
}
