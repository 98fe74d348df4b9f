/*
 * Shows a filterable list of SelectItem rows and marks with an icon the row whose value matches a
 * chosen item, ignoring case. Row taps go to the inherited listener, and touching a row hides the
 * soft keyboard. A query is split on newlines and spaces. Several terms go through the list form
 * of compareFilter and a single term through the string form. Both forms match by lowercase,
 * accent-stripped containment in either direction.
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
import vn.velvatec.member.models.onboard.SelectItem;

public class SelectItemAdapter extends ArrayRecyclerAdapter<SelectItem, SelectItemAdapter.CompanyViewHolder> {
    /**
     * Stays null with the two-argument constructor, so no row shows the check icon.
     */
    SelectItem selectItem;

    public static class CompanyViewHolder extends CoreViewHolder {

        private final TextView tvSelectItem;
        private final ImageView ivIcon;

        public CompanyViewHolder(View view) {
            super(view);
            tvSelectItem = findViewById(R.id.tv_select_item);
            ivIcon = findViewById(R.id.iv_icon);
        }
    }

    public SelectItemAdapter(Context context, List<SelectItem> items) {
        super(context, items);
        setLoadMoreEnable(false);
        setFilter(true);
        setEmptyText(getContext().getString(R.string.no_data));
    }

    public SelectItemAdapter(Context context, List<SelectItem> items, SelectItem selectItem) {
        super(context, items);
        setLoadMoreEnable(false);
        setFilter(true);
        setEmptyText(getContext().getString(R.string.no_data));
        this.selectItem = selectItem;
    }

    @Override
    public CompanyViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_select_item, parent, false);
        return new CompanyViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(CompanyViewHolder holder, int position) {
        final SelectItem item = getItem(position);
        holder.tvSelectItem.setText(item.getTextWithType());
        // The selected item's value must be non-null here, because it is the receiver of
        // equalsIgnoreCase.
        if (selectItem != null && selectItem.getValue().equalsIgnoreCase(item.getValue())) {
            holder.ivIcon.setVisibility(View.VISIBLE);
        } else {
            holder.ivIcon.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClicked(item);
            }
        });
        // Hide the soft keyboard when the list is touched
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Returning false leaves the event unconsumed, so the row's click listener still
                // fires after the keyboard is hidden.
                return false;
            }
        });
    }

    @Override
    public void filter(String text) {
        // The regex splits on a single newline or space. For "a  b a" the split gives
        // ["a","","b","a"], and the set below reduces that to {a, b}. A trailing separator gives
        // one part, because split drops trailing empty strings, so "a " takes the single-term
        // path. A leading one, as in " a", gives ["", "a"] and takes the list path with just "a".
        String[] arr = text.split("\n| ");
        if (arr.length > 1) {
            HashSet<String> set = new HashSet<>(Arrays.asList(arr));
            set.remove("");
            ArrayList<String> array = new ArrayList<>(set);
            filter(array);
        } else
            super.filter(text);
    }

    @Override
    protected boolean compareFilter(SelectItem selectItem, String text) {
        String textSearch = Utils.removeAccent(text.toLowerCase());
        String textObject = Utils.removeAccent(selectItem.getText().toLowerCase());
        // Matching runs both ways, so the query "coffee shop" matches an item named "coffee". An
        // item with empty text matches any query.
        return textObject.contains(textSearch) || textSearch.contains(textObject);
    }

    @Override
    protected boolean compareFilter(SelectItem selectItem, ArrayList<String> array) {
        String textObject = Utils.removeAccent(selectItem.getText().toLowerCase());
        for (String text : array) {
            String textSearch = Utils.removeAccent(text.toLowerCase());
            // Terms are OR-ed, so the first term that matches either way keeps the item.
            if (textObject.contains(textSearch) || textSearch.contains(textObject))
                return true;
        }

        return false;
    }
}
