/*
 * Shows a searchable list of banks, with a check icon on the one matching the preselected bank,
 * and reports taps to the base adapter's listener. Filtering splits the query on spaces and
 * newlines. A single token goes through the base string filter, and several distinct tokens go
 * through the base list filter, with items tested by compareFilter. Any touch on a row also hides
 * the soft keyboard.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.R;
import vn.velvatec.member.models.BankModel;

public class SelectBankAdapter extends ArrayRecyclerAdapter<BankModel, SelectBankAdapter.CompanyViewHolder> {

    /**
     * The preselected bank. It stays null with the two-argument constructor, in which case no row
     * shows the icon.
     */
    BankModel bankModel;

    public SelectBankAdapter(Context context, List<BankModel> list) {
        super(context, list);
        setLoadMoreEnable(false);
        setFilter(true);
        setEmptyText(getContext().getString(R.string.no_data));
    }

    public SelectBankAdapter(Context context, List<BankModel> list, BankModel bankModel) {
        super(context, list);
        setLoadMoreEnable(false);
        setFilter(true);
        setEmptyText(getContext().getString(R.string.no_data));
        this.bankModel = bankModel;
    }

    @Override
    public CompanyViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_select_item, parent, false);
        return new CompanyViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(CompanyViewHolder holder, int position) {
        BankModel item = getItem(position);
        holder.tvSelectItem.setText(item.getBankName());
        // Names are compared ignoring case, so a preselected "ABC Bank" marks the row named "abc
        // bank".
        if (bankModel != null && bankModel.getBankName().equalsIgnoreCase(item.getBankName())) {
            holder.ivIcon.setVisibility(View.VISIBLE);
        } else {
            holder.ivIcon.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClicked(item);
            }
        });

        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so the click listener above still
                // fires.
                return false;
            }
        });
    }

    @Override
    public void filter(String constraint) {
        // A query with two or more tokens is deduplicated before the list filter, so "bank bank"
        // becomes the one-word list ["bank"]. String.split keeps an empty first token for a
        // leading space but drops trailing empty tokens.
        String[] list = constraint.split("\n| ");
        if (list.length > 1) {
            HashSet<String> hashSet = new HashSet<>(Arrays.asList(list));
            filter(new ArrayList<String>(hashSet));
        } else {
            super.filter(constraint);
        }
    }

    @Override
    protected boolean compareFilter(BankModel item, String constraint) {
        String searchKey = Utils.removeAccent(constraint.toLowerCase());

        String bank = Utils.removeAccent(item.getBankName().toLowerCase());
        // Matching runs both ways after lowercasing and removeAccent. A query "abc bank branch"
        // matches the bank "ABC Bank" because the query contains it. An empty query matches every
        // bank.
        return bank.contains(searchKey) || searchKey.contains(bank);
    }

    public static class CompanyViewHolder extends CoreViewHolder {
        private final TextView tvSelectItem;
        private final ImageView ivIcon;

        public CompanyViewHolder(View itemView) {
            super(itemView);

            tvSelectItem = findViewById(R.id.tv_select_item);
            ivIcon = findViewById(R.id.iv_icon);
        }
    }
}
