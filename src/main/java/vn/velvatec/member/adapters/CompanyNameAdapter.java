/*
 * Lists companies by name for picking one, marks an optional selected company with an icon, and
 * filters on one word or several. filter splits the query, then hands either the whole string or a
 * set of words to the base adapter. The base adapter calls the matching compareFilter overload for
 * each item. A click passes the tapped company to the base adapter's listener, and any touch on a
 * row hides the soft keyboard.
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
import vn.velvatec.core.models.mobilegateway.CompanyLite;
import vn.velvatec.member.R;

public class CompanyNameAdapter extends ArrayRecyclerAdapter<CompanyLite, CompanyNameAdapter.CompanyViewHolder> {

    /**
     * Compared by customer id to decide which row shows the icon; null marks no row.
     */
    CompanyLite selectedCompany;

    public CompanyNameAdapter(Context context, List<CompanyLite> companies) {
        super(context, companies);
        setLoadMoreEnable(false);
        setFilter(true);
        setEmptyText(getContext().getString(R.string.no_company));
    }

    /**
     * Unlike the other constructor, this one does not call setFilter or setEmptyText.
     */
    public CompanyNameAdapter(Context context, List<CompanyLite> companies, CompanyLite selectedCompany) {
        super(context, companies);
        setLoadMoreEnable(false);
        this.selectedCompany = selectedCompany;
    }

    @Override
    public CompanyViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_company_name, parent, false);
        return new CompanyViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(CompanyViewHolder holder, int position) {

        final CompanyLite item = getItem(position);
        holder.tvCompanyName.setText(item.getCompanyName());

        // Ids are compared ignoring case, so "ab12" and "AB12" mark the same row.
        if (selectedCompany != null && selectedCompany.getNetSuiteCustomerId().equalsIgnoreCase(item.getNetSuiteCustomerId())) {
            holder.ivIcon.setVisibility(View.VISIBLE);
        } else {
            holder.ivIcon.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClicked(item);
            }
        });

        // Returning false leaves the touch unconsumed, so the click listener above still fires
        // after the keyboard is hidden.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return false;
            }
        });


    }

    @Override
    public void filter(String string) {
        // Several words: match an item against any of the distinct words
        String[] keywords = string.split("\n| ");
        // Splitting on newlines and single spaces means consecutive spaces give an empty keyword,
        // which would match every name, so empty keywords are dropped.
        if (keywords.length > 1) {
            // The set also merges repeated words, so "abc abc" filters with one keyword; the order
            // of the words is not kept.
            HashSet<String> hashSet = new HashSet<>(Arrays.asList(keywords));
            hashSet.remove("");
            super.filter(new ArrayList<>(hashSet));
        } else {
            super.filter(string);
        }
    }

    @Override
    protected boolean compareFilter(CompanyLite item, String keyword) {
        String searchKey = Utils.removeAccent(keyword.toLowerCase());
        String textItem = Utils.removeAccent(item.getCompanyName().toLowerCase());
        // After lowercasing and accent removal, matching runs both ways. Keyword "ab" matches name
        // "abc co", and keyword "abc co ltd" also matches a name "abc co".
        return textItem.contains(searchKey) || searchKey.contains(textItem);
    }

    @Override
    protected boolean compareFilter(CompanyLite item, ArrayList<String> keywords) {
        String textItem = Utils.removeAccent(item.getCompanyName().toLowerCase());
        // An item passes as soon as any one word matches, in either direction; with no match it
        // fails.
        for (String key : keywords) {
            String searchKey = Utils.removeAccent(key.toLowerCase());
            if (textItem.contains(searchKey) || searchKey.contains(textItem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Field initializers run after the super constructor, so these lookups happen once the item
     * view has been passed to the base holder.
     */
    public static class CompanyViewHolder extends CoreViewHolder {
        private final TextView tvCompanyName = findViewById(R.id.tv_company_name);
        private final ImageView ivIcon = findViewById(R.id.iv_icon);

        public CompanyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
