/*
 * Shows websites in a single-choice list. The selection is kept in this adapter's own field rather
 * than on the items. setSelected lets a caller mark the current website before display, and
 * getSelected reads the choice back after the user taps. A tap stores the website and redraws
 * every row so the check moves.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.magento.Website;
import vn.velvatec.member.R;

/**
 * Single-choice list of websites (languages): at most one is selected, and it is marked with a
 * check. Tapping a row selects it.
 */
public class WebsiteAdapter extends ArrayRecyclerAdapter<Website, WebsiteAdapter.ViewHolder> {

    private Website selected;

    public WebsiteAdapter(Context context, List<Website> data) {
        super(context, data);
    }

    /**
     * Does not refresh the rows, so call it before the list is first bound or call
     * notifyDataSetChanged afterwards.
     */
    public void setSelected(Website selected) {
        this.selected = selected;
    }

    public Website getSelected() {
        return selected;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getInflater().inflate(R.layout.item_store, parent, false));
    }

    @Override
    public void onBindItemViewHolder(final ViewHolder holder, int position) {
        final Website website = getItem(position);
        // INVISIBLE rather than GONE keeps the check's space in the row, so names stay aligned
        // whether or not they are checked.
        holder.tvName.setText(website.getName());
        // Website.equals compares codes when ids are unset, so a restored selection still matches.
        if (website.equals(selected)) holder.ivCheck.setVisibility(View.VISIBLE);
        else holder.ivCheck.setVisibility(View.INVISIBLE);
        // The adapter raises no callback for a tap; callers read getSelected when they need the
        // choice. notifyDataSetChanged rebinds all rows so the previous check is hidden.
        holder.itemView.setOnClickListener(v -> {
            selected = website;
            notifyDataSetChanged();
        });
    }

    public class ViewHolder extends CoreViewHolder {
        private TextView tvName;
        private ImageView ivCheck;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tv_store);
            ivCheck = itemView.findViewById(R.id.iv_check);
        }
    }
}
