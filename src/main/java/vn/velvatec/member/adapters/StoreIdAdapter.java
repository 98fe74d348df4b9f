/*
 * Lists region stores, each with a logo picked by its code and a name mapped by AppUtils. The
 * adapter keeps one selected store. A tap styles the tapped row at once, stores the selection and
 * notifies the listener. When rows are bound again, only the row whose store is that exact
 * instance keeps the selected style.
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
import vn.velvatec.core.models.magento.Store;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

public class StoreIdAdapter extends ArrayRecyclerAdapter<Store, StoreIdAdapter.ViewHolder> {


    private OnItemClickListener onItemClickListener;
    /**
     * Compared by reference in onBindItemViewHolder, so a store equal in value but a different
     * instance is not shown as selected.
     */
    private Store selectedStore;

    public StoreIdAdapter(Context context, List<Store> data, OnItemClickListener onItemClickListener) {
        super(context, data);
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Leaves the click listener null, so taps still select and restyle rows but report to no one.
     */
    public StoreIdAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {

        View view  = getInflater().inflate(R.layout.item_region, parent, false);
        return new ViewHolder(view);
    }

    public interface OnItemClickListener {
        void onItemClick(Store store);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        Store store = getItem(position);

        int drawableResourceId = 0;
        // The code must not be null, because a switch on a null String throws
        // NullPointerException. Any code other than the three listed gets the south logo, the same
        // as "vn_south".
        switch (store.getCode()) {
            case "vn_north":
                drawableResourceId = R.drawable.ic_north_logo;
                break;
            case "vn_centre":
                drawableResourceId = R.drawable.ic_center_logo;
                break;
            case "vn_south":
                drawableResourceId = R.drawable.ic_south_logo;
                break;
            default:
                drawableResourceId = R.drawable.ic_south_logo;
        }

        holder.ivChooseRegion.setImageDrawable(getContext().getDrawable(drawableResourceId));

        // The label comes from AppUtils.mapStoreIdToName, not from the store's own name.
        holder.tvStoreId.setText(AppUtils.mapStoreIdToName(getContext(), store));

        // Only the tapped store's row keeps the selected style; every other row, a recycled one
        // too, gets the layout's plain style back.
        if (store == selectedStore) {
            holder.layoutStoreId.setBackgroundResource(R.drawable.bg_selected_region);
            holder.ivChooseRegion.setBackgroundResource(R.drawable.bg_rounded_big_border_primary_color);
            holder.tvStoreId.setTextColor(getContext().getResources().getColor(R.color.white));
        } else {
            holder.layoutStoreId.setBackgroundResource(0);
            holder.ivChooseRegion.setBackgroundResource(0);
            // Puts back the text colours the layout gave the label, saved when the holder was
            // created, so a recycled row that was selected loses its white text.
            holder.tvStoreId.setTextColor(holder.storeIdTextColors);
        }

        // The selected style is applied straight to this row's views before the listener is told;
        // the other rows are rebound to lose theirs.
        holder.itemView.setOnClickListener(v -> {
            selectedStore = store;
            notifyDataChanged();
            holder.layoutStoreId.setBackgroundResource(R.drawable.bg_selected_region);
            holder.ivChooseRegion.setBackgroundResource(R.drawable.bg_rounded_big_border_primary_color);
            holder.tvStoreId.setTextColor(getContext().getResources().getColor(R.color.white));
            onItemClick(store);
        });

    }

    /**
     * The listener is optional, so the null check keeps taps working for adapters built without
     * one.
     */
    private void onItemClick(Store store) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(store);
        }
    }

    public static class ViewHolder extends CoreViewHolder {
        final ImageView ivChooseRegion;
        final View layoutStoreId;
        final TextView tvStoreId;
        /**
         * Captured before any bind changes the colour, so it always holds the layout's original
         * colours.
         */
        final ColorStateList storeIdTextColors;

        public ViewHolder(View itemView) {
            super(itemView);
            ivChooseRegion = findViewById(R.id.iv_choose_region);
            layoutStoreId = findViewById(R.id.layout_store_id);
            tvStoreId = findViewById(R.id.tv_store_id);
            storeIdTextColors = tvStoreId.getTextColors();
        }
    }
}
