/*
 * Shows product categories as tiles, sized so that four fit across the screen, each with an image
 * and a name. A tapped category is reported through the listener. onCreateItemViewHolder sets each
 * tile's width before the holder is built, and onBindItemViewHolder fills the tile and sets its
 * click handler.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.mobilegateway.ProductCategory;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

public class MoviProductCategoryAdapter extends ArrayRecyclerAdapter<ProductCategory, MoviProductCategoryAdapter.ViewHolder> {
    /**
     * May be null, so the click handler checks it before calling it.
     */
    private MoviProductCategoriesAdapterListener listener;

    public MoviProductCategoryAdapter(Context context, List<ProductCategory> data, MoviProductCategoriesAdapterListener listener) {
        super(context, data);
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_product_categories, parent, false);
        int layoutMarginPadding = Utils.convertDpToPixels(80, getContext());
        // A tile's width is a quarter of the screen width after 80 dp of margins and padding is
        // taken off. If 80 dp came to 240 px on a 1080 px screen, each tile would be (1080 - 240)
        // / 4 = 210 px.
        view.getLayoutParams().width = (MOVIMemberApp.getInstance().getScreenWidth() - layoutMarginPadding) / 4;
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        ProductCategory item = getItem(position);
        AppUtils.displayImage(getContext(), holder.ivProductCategory, item.getImageUrl());
        holder.tvProductCategory.setText(item.getName());

        // The lambda captures this position's category, and rebinding the holder replaces it. A
        // tap therefore reports the category the tile currently shows.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) listener.onItemClick(item);
        });
    }

    public interface MoviProductCategoriesAdapterListener {
        void onItemClick(ProductCategory productCategory);
    }

    public static class ViewHolder extends CoreViewHolder {
        /**
         * Java runs these initializers after super(itemView) returns, so the lookups happen once
         * the base holder has its view.
         */
        private final ImageView ivProductCategory = findViewById(R.id.iv_product_category);
        private final TextView tvProductCategory = findViewById(R.id.tv_product_category);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
