/*
 * Shows product preview cards in a recycler list, sized so that two fit across the screen, and
 * reports taps through a listener. Each bind fills the image, badges, name, price block,
 * installment text, rating and review count for the product at that position. updateData replaces
 * the list in place. It uses MoviPreviewProductDiffCallBack so the adapter is told which rows
 * moved, appeared, vanished or changed, rather than redrawing everything.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.models.mobilegateway.ProductListItem;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.utils.AppUtils;

public class MoviPreviewProductAdapter extends ArrayRecyclerAdapter<ProductListItem, MoviPreviewProductAdapter.ViewHolder> {
    /**
     * May be null, so the click handler checks it before calling it.
     */
    private MoviPreviewProductAdapterListener listener;

    public MoviPreviewProductAdapter(Context context, List<ProductListItem> data, MoviPreviewProductAdapterListener listener) {
        super(context, data);
        this.listener = listener;
    }

    /**
     * Same as the other constructor, but also passes emptyDataString to the base adapter's
     * setEmptyText.
     */
    public MoviPreviewProductAdapter(Context context, List<ProductListItem> data, String emptyDataString, MoviPreviewProductAdapterListener listener) {
        super(context, data);
        this.listener = listener;
        setEmptyText(emptyDataString);
    }

    @Override
    public MoviPreviewProductAdapter.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_preview_product, parent, false);
        // A card's width is half the screen width after 48 dp of margins and padding is taken off.
        // If 48 dp came to 144 px on a 1080 px screen, each card would be (1080 - 144) / 2 = 468
        // px, and integer division drops any odd pixel.
        int layoutMarginPadding = Utils.convertDpToPixels(48, getContext());
        view.getLayoutParams().width = (MOVIMemberApp.getInstance().getScreenWidth() - layoutMarginPadding) / 2;
        return new MoviPreviewProductAdapter.ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        ProductListItem item = getItem(position);
        // Holders are reused across products, so each view below gets its text and visibility on
        // every bind.
        AppUtils.displayImage(getContext(), holder.ivProductImage, item.getImage());

        // Shocking price
        holder.layoutShockPrice.setVisibility(View.VISIBLE);

        // New product status
        holder.layoutNew.setVisibility(item.getIsNewProduct() ? View.VISIBLE : View.GONE);

        // Product name
        holder.tvProductName.setText(item.getName());

        // buy x get y status
        holder.layoutProductPreviewBuyXGetYStatus.setVisibility(item.isPromotionBuyXGetY() ? View.VISIBLE : View.GONE);

        // Original price x discount percent price
        String productPrice = AppUtils.formatCurrency(item.getPrice(), getContext());
        String productPriceOld = AppUtils.formatCurrency(item.getOrgPrice(), getContext());
        // Exact equality decides which layout is used. A price of 100,000 with an original price
        // of 100,000 shows one price. A price of 90,000 with an original of 100,000 hides the
        // single price and shows 100,000 as old and 90,000 as new.
        if (item.getPrice() == item.getOrgPrice()) { //In case price remains
            holder.tvProductPrice.setVisibility(View.VISIBLE);
            holder.tvProductPriceOld.setVisibility(View.GONE);
            holder.tvProductPriceNew.setVisibility(View.GONE);
            holder.tvProductPrice.setText(productPrice);
        } else { // In case new price is different from old price
            holder.tvProductPrice.setVisibility(View.GONE);
            holder.tvProductPriceOld.setVisibility(View.VISIBLE);
            holder.tvProductPriceNew.setVisibility(View.VISIBLE);
            holder.tvProductPriceOld.setText(productPriceOld);
            holder.tvProductPriceNew.setText(productPrice);
        }

        // Interest from xxx.xxxVND
        String minInstallment = AppUtils.formatCurrency(item.getMinInstallment(), getContext());
        // The minimum installment is formatted as currency first, then placed into the
        // interest_from text.
        holder.tvInterestFrom.setText(getContext().getResources().getString(R.string.interest_from, minInstallment));

        // User rating and review
        holder.tvRatingNumber.setText(String.valueOf(item.getAvgRating()));
        // The review text goes inside the content_in_parenthesis format. A total above zero, such
        // as 12.0, is cut to an int and shown as 12 through review_number. A total of zero or less
        // uses review_empty.
        holder.tvReviewCount.setText(getContext().getResources().getString(R.string.content_in_parenthesis, item.getTotalReview() > 0.0 ?
                getContext().getResources().getString(R.string.review_number, String.valueOf((int) item.getTotalReview()))
                : getContext().getResources().getString(R.string.review_empty)));

        // The lambda captures the item bound here, and rebinding the holder replaces it. A tap
        // therefore reports the product the row currently shows.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) listener.onItemClick(item);
        });
    }

    public void updateData(List<ProductListItem> productListItems) {
        // The diff is worked out while getData() still holds the old items, because the callback
        // is given that same list. Clearing first would compare the new list against an emptied
        // one. dispatchUpdatesTo then sends the insert, remove, move and change notifications to
        // this adapter.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new MoviPreviewProductDiffCallBack(getData(), productListItems));
        getData().clear();
        getData().addAll(productListItems);
        diffResult.dispatchUpdatesTo(this);
    }

    public interface MoviPreviewProductAdapterListener {
        void onItemClick(ProductListItem productListItem);
    }

    public static class ViewHolder extends CoreViewHolder {
        /**
         * Java runs field initializers after super(itemView) returns, so these lookups happen once
         * the base holder has its view.
         */
        private final ImageView ivProductImage = findViewById(R.id.iv_product_image);
        private final View layoutShockPrice = findViewById(R.id.layout_shock_price);
        private final View layoutNew = findViewById(R.id.layout_new);
        private final TextView tvProductName = findViewById(R.id.tv_product_name);
        private final TextView tvProductPrice = findViewById(R.id.tv_product_price);
        private final TextView tvProductPriceOld = findViewById(R.id.tv_product_price_old);
        private final TextView tvProductPriceNew = findViewById(R.id.tv_product_price_new);
        private final TextView tvInterestFrom = findViewById(R.id.tv_interest_from);
        private final TextView tvRatingNumber = findViewById(R.id.tv_rating_number);
        private final TextView tvReviewCount = findViewById(R.id.tv_review_count);
        private final View layoutProductPreviewBuyXGetYStatus = findViewById(R.id.layout_product_preview_buy_x_get_y_status);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
