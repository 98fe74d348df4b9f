/*
 * Shows popular products as rows of name, price in currency and image, and passes a tapped product
 * to an optional listener. Row storage, getItem and getCount come from the ArrayRecyclerAdapter
 * base; this subclass only inflates and binds rows.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.mobilegateway.ProductListItem;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

public class ProductPopularSearchAdapter extends ArrayRecyclerAdapter<ProductListItem, ProductPopularSearchAdapter.ViewHolder> {
    private ProductPopularSearchListener productPopularSearchListener;

    public ProductPopularSearchAdapter(Context context, List<ProductListItem> data, ProductPopularSearchListener productPopularSearchListener) {
        super(context, data);
        this.productPopularSearchListener = productPopularSearchListener;
    }

    /**
     * Leaves the listener null, so taps on rows do nothing.
     */
    public ProductPopularSearchAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_searched_product,parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        ProductListItem item = getItem(position);

        holder.tvProductName.setText(item.getName());
        holder.tvProductPrice.setText(AppUtils.formatCurrency(item.getPrice(), getContext()));

        // Without an image the drawable is cleared, so a recycled row does not keep the previous
        // product's picture.
        if (item.getImage()!=null) {
            AppUtils.displayImage(getContext(), holder.ivProductImage, item.getImage());
        } else {
            holder.ivProductImage.setImageDrawable(null);
        }

        // The divider is hidden only under the last row; the else branch restores it on a recycled
        // row that was last before.
        if (position == getCount() - 1) {
            holder.layoutDivider.setVisibility(View.GONE);
        } else {
            holder.layoutDivider.setVisibility(View.VISIBLE);
        }

        // The handler captures this row's item at bind time; the null check covers the constructor
        // that sets no listener.
        holder.itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (productPopularSearchListener != null) {
                    productPopularSearchListener.onItemClick(item);
                }
            }
        });
    }

    /**
     * Static, so it holds no reference to the adapter; its views are looked up once when the
     * holder is created.
     */
    public static class ViewHolder extends CoreViewHolder {
        private TextView tvProductName;
        private TextView tvProductPrice;
        private ImageView ivProductImage;
        private ConstraintLayout layoutDivider;

        public ViewHolder(View itemView) {
            super(itemView);

            this.tvProductName = findViewById(R.id.tv_product_name);
            this.tvProductPrice = findViewById(R.id.tv_product_price);
            this.ivProductImage = findViewById(R.id.iv_product_image);
            this.layoutDivider = findViewById(R.id.layout_divider);
        }
    }

    /**
     * Gets the ProductListItem bound to the tapped row.
     */
    public interface ProductPopularSearchListener {
        void onItemClick(ProductListItem searchedProduct);
    }
}
