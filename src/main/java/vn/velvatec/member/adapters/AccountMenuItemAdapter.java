/*
 * Shows account menu entries as rows of an icon and a title, and passes a tapped entry to the
 * listener given at construction. The LOGOUT entry is drawn in red, and every other entry keeps
 * the title colours from the layout.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.R;
import vn.velvatec.member.models.mobilegateway.AccountMenuItem;
import vn.velvatec.member.utils.AppUtils;

public class AccountMenuItemAdapter extends ArrayRecyclerAdapter<AccountMenuItem, AccountMenuItemAdapter.ViewHolder> {

    public AccountMenuItemAdapter(Context context) {
        super(context);
    }

    public interface OnItemClickListener {

        void onItemClick(AccountMenuItem accountMenuItem);
    }

    /**
     * Set only by the three-argument constructor. With the context-only constructor it stays null
     * and taps do nothing.
     */
    OnItemClickListener onItemClickListener;

    public AccountMenuItemAdapter(Context context, List<AccountMenuItem> data, OnItemClickListener onItemClickListener) {
        super(context, data);

        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_account_menu, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        AccountMenuItem item = getItem(position);

        AppUtils.displayImage(getContext(), holder.ivIcon, item.getIcon());

        holder.tvTitle.setText(item.getTitle());

        // The listener is read when the tap happens, not at bind time, and the lambda captures the
        // item bound at this position.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(item);
            }
        });

        // Both branches run on every bind because holders are recycled. Without the else branch, a
        // row that once showed LOGOUT would stay red after being rebound to another entry.
        if (item.getType().equals(AccountMenuItem.Type.LOGOUT)) {
            holder.ivIcon.setColorFilter(getContext().getColor(R.color.maximum_red));
            holder.tvTitle.setTextColor(getContext().getColor(R.color.maximum_red));
        } else {
            holder.ivIcon.clearColorFilter();
            holder.tvTitle.setTextColor(holder.defaultTitleColors);
        }

    }

    public static class ViewHolder extends CoreViewHolder {
        private final ImageView ivIcon;
        private final TextView tvTitle;
        /**
         * Captured once from the freshly inflated layout, before any bind changes it, so the else
         * branch can restore the original colours, including state-dependent ones, instead of one
         * fixed colour.
         */
        private final ColorStateList defaultTitleColors;

        public ViewHolder(View itemView) {
            super(itemView);
            ivIcon = findViewById(R.id.iv_icon);
            tvTitle = findViewById(R.id.tv_title);
            defaultTitleColors = tvTitle.getTextColors();
        }
    }
}
