/*
 * Shows product categories as selectable filter chips and tells the listener which chip was
 * tapped. A tap first stores the category id in the adapter, where getSelectedProductCategoryId
 * can read it, and then calls the listener. Each chip's look at bind time comes from the
 * category's own isSelected() flag.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.mobilegateway.ProductCategory;
import vn.velvatec.member.R;

public class MoviProductCategoryFilterAdapter extends ArrayRecyclerAdapter<ProductCategory, MoviProductCategoryFilterAdapter.ViewHolder> {
    private MoviProductCategoryFilterAdapterListener listener;
    /**
     * Zero by default when the first constructor is used. Otherwise it holds the given id until a
     * chip is tapped.
     */
    private long selectedProductCategoryId;

    public MoviProductCategoryFilterAdapter(Context context, List<ProductCategory> data, MoviProductCategoryFilterAdapterListener listener) {
        super(context, data);
        this.listener = listener;
    }

    public MoviProductCategoryFilterAdapter(Context context, List<ProductCategory> data, MoviProductCategoryFilterAdapterListener listener, long selectedProductCategoryId) {
        super(context, data);
        this.listener = listener;
        this.selectedProductCategoryId = selectedProductCategoryId;
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_product_categorie_filter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        ProductCategory item = getItem(position);
        holder.tvProductCategoryName.setText(item.getName());

        holder.itemView.setOnClickListener(view -> {
            // The id is stored before the listener runs, so a listener that calls
            // getSelectedProductCategoryId already sees the tapped category. Storing the id
            // redraws no chip, because the highlight only changes on a later bind, from the items'
            // isSelected() flags.
            setSelectedProductCategoryId(item.getId());
            if (listener != null) listener.onItemClick(item);
        });

        // Selected status
        if (item.isSelected()) {
            // A selected chip gets white text on a filled primary background, and any other chip
            // gets gray text on a white background with a gray outline. Both branches set the text
            // color and the background because holders are reused.
            holder.tvProductCategoryName.setTextColor(getContext().getColor(R.color.white));
            holder.layoutContainer.setBackground(getContext().getDrawable(R.drawable.bg_small_rounded_corner_state_fill_primary_400));
        } else {
            holder.tvProductCategoryName.setTextColor(getContext().getColor(R.color.gray));
            holder.layoutContainer.setBackground(getContext().getDrawable(R.drawable.bg_small_line_state_gray_100_fill_white));
        }
    }

    public long getSelectedProductCategoryId() {
        return selectedProductCategoryId;
    }

    public void setSelectedProductCategoryId(long selectedProductCategoryId) {
        this.selectedProductCategoryId = selectedProductCategoryId;
    }

    public interface MoviProductCategoryFilterAdapterListener {
        void onItemClick(ProductCategory productCategory);
    }

    public static class ViewHolder extends CoreViewHolder {
        private final TextView tvProductCategoryName = findViewById(R.id.tv_product_category_name);
        private final ConstraintLayout layoutContainer = findViewById(R.id.layout_container);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
