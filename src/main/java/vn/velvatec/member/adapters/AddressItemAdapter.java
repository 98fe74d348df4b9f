/*
 * Provides a filterable single-choice list of address entries. Each row shows the entry's name
 * with its type and a check icon when its value matches the preselected entry, and taps go to the
 * base class listener. Touching a row first hides the soft keyboard. A search is split into words:
 * a single word goes through the base string filter and compareFilter(item, String), and several
 * words go through the list filter and compareFilter(item, ArrayList).
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.util.Log;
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
import java.util.Set;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.R;
import vn.velvatec.member.models.mobilegateway.AddressItem;
import vn.velvatec.member.utils.Constants;

public class AddressItemAdapter extends ArrayRecyclerAdapter<AddressItem, AddressItemAdapter.CompanyViewHolder> {

    public AddressItemAdapter(Context context, List<AddressItem> data) {
        super(context, data);
        // Both constructors use the same setup: no load-more, filtering on, and a no-data message
        // for an empty list.
        setLoadMoreEnable(false);
        setFilter(true);
        setEmptyText(getContext().getString(R.string.no_data));
    }

    /**
     * The preselected entry, compared by value in onBindItemViewHolder. It stays null with the
     * two-argument constructor, so then no row shows a check.
     */
    AddressItem addressItem;

    public AddressItemAdapter(Context context, List<AddressItem> data, AddressItem addressItem) {
        super(context, data);
        setLoadMoreEnable(false);
        setFilter(true);
        setEmptyText(getContext().getString(R.string.no_data));

        this.addressItem = addressItem;
    }

    @Override
    public CompanyViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_select_item, parent, false);
        return new CompanyViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(CompanyViewHolder holder, int position) {
        AddressItem item = getItem(position);

        holder.tvSelectItem.setText(item.getNameWithType());

        // The value match ignores case, so a preselected "HN" checks a row whose value is "hn".
        // The else branch hides an icon that a recycled holder may still show.
        if (addressItem != null && addressItem.getValue().equalsIgnoreCase(item.getValue())) {
            holder.ivIcon.setVisibility(View.VISIBLE);
        } else {
            holder.ivIcon.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClicked(item);
            }
        });

        // Returns false, so the touch is not consumed and the click listener above still fires.
        // The keyboard is hidden on every touch event, not only when the finger lifts.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
    }

    @Override
    public void filter(String keyword) {

        // Splits on newlines and single spaces. "ba dinh" gives two words and takes the multi-word
        // path, while "ba" stays on the single-keyword path. Two spaces in a row yield an empty
        // word, which is dropped below.
        String wordsString[] = keyword.split("\n| ");
        Log.d("devuser", "wordsString - " + Constants.GSON.toJson(wordsString));

        // Only two or more words take the list path. The keyword "ba " still splits to just ["ba"]
        // because trailing empty pieces are dropped, and an empty keyword gives one empty word, so
        // both go to the base single-keyword filter.
        if (wordsString.length > 1) {
            // The set drops duplicate and empty words, and their order is not kept.
            Set<String> filterWordsSet = new HashSet<String>(Arrays.asList(wordsString));
            filterWordsSet.remove("");
            ArrayList<String> filterWords = new ArrayList<String>(filterWordsSet);
            Log.d("devuser", "filterWordsString - " + Constants.GSON.toJson(filterWords));
            filter(filterWords);
        } else {
            super.filter(keyword);
        }
    }

    @Override
    protected boolean compareFilter(AddressItem item, String keywordString) {

        String keyword = Utils.removeAccent(keywordString.toLowerCase());
        String name = Utils.removeAccent(item.getName().toLowerCase());
        // Containment is checked both ways after lower-casing and accent removal. The keyword
        // "dinh" matches the name "Ba Dinh" through the first test, and a keyword that contains
        // the whole name matches through the second.
        return name.contains(keyword) || keyword.contains(name);
    }

    @Override
    protected boolean compareFilter(AddressItem item, ArrayList<String> keywords) {

        String name = Utils.removeAccent(item.getName().toLowerCase());

        // An item is kept as soon as any one word matches, either way round; the words do not all
        // have to match. With the words ["ba", "xyz"], "Ba Dinh" is kept because of "ba".
        for (String word : keywords) {
            String filterWord = Utils.removeAccent(word.toLowerCase());
            if (name.contains(filterWord) || filterWord.contains(name)) {
                return true;
            }
        }

        return false;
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
