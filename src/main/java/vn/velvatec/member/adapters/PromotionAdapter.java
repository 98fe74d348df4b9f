/*
 * Fills promotion rows with an expiry date, a description and, when the promotion has a
 * buy-X-get-Y offer with a product X, that product's image, price, the gift value of product Y and
 * a per-month installment price. Tapping such a row fetches product X's details from
 * MagentoService while the app shows a progress dialog. It then opens ProductDetailActivity with
 * the product, or shows an error and removes the product from the local database when the service
 * returns no product. The constructor turns off load-more and sets the text for an empty list.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Installment;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.Promotion;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.ui.ProductDetailActivity;
import vn.velvatec.member.utils.AppUtils;

public class PromotionAdapter extends ArrayRecyclerAdapter<Promotion, PromotionAdapter.ViewHolder> {

    public PromotionAdapter(Context context, List<Promotion> data) {
        super(context, data);

        // Load-more is turned off for this list, and the no-promotions string is used when the
        // list is empty.
        setLoadMoreEnable(false);
        setEmptyText(context.getString(R.string.no_promotions));
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View convertView = getInflater().inflate(R.layout.item_promotion, parent, false);

        return new ViewHolder(convertView);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        Promotion item = getItem(position);

        // The end time is multiplied by 1000L to turn seconds into milliseconds before formatting.
        // The long literal keeps the product a long, so a value such as 1700000000 becomes
        // 1700000000000 and does not overflow an int.
        holder.tvExpire.setText(getContext().getString(R.string.format_expire,
                Utils.formatTime(item.getToDate()*1000L, "dd/MM/yyyy")));
        holder.tvDescription.setText(item.getDescription());

        // The offer needs both the buy-X-get-Y object and its product X. Product Y may be null and
        // is handled below. Both branches set visibility because holders are recycled and can
        // still hold the previous row's state.
        if (item.getBuyXGetY() != null && item.getBuyXGetY().getProductX() != null) {
            holder.layoutProduct.setVisibility(View.VISIBLE);
            holder.ivArrow.setVisibility(View.VISIBLE);

            Product productX = item.getBuyXGetY().getProductX();
            Product productY = item.getBuyXGetY().getProductY();
            AppUtils.displayImage(getContext(), holder.ivProduct, productX.getImage());

            // Only the amount is wrapped in a font color tag, so after Html.fromHtml the label
            // keeps its normal color and the price is tinted.
            String productXPrice = "<font color='#EF4872'>" +
                    AppUtils.formatCurrency(productX.getPrice(), getContext()) + "</font>";
            String productXText = String.format("%s %s",
                    getContext().getString(R.string.title_price), productXPrice);
            holder.tvPrice.setText(Html.fromHtml(productXText));

            // When product Y is missing, the gift value falls back to 0.0, which is formatted as
            // currency rather than hidden.
            String productYPrice = "<font color='#EF4872'>" +
                    AppUtils.formatCurrency(productY != null ? productY.getPrice() : 0.0, getContext()) + "</font>";
            String giftValueText = getContext().getString(R.string.format_gift_value,
                    productYPrice);
            holder.tvGiftValue.setText(Html.fromHtml(giftValueText));

            // Set installment
            if (Utils.isNotEmpty(productX.getInstallments())) {
                holder.tvInstallment.setVisibility(View.VISIBLE);

                // Only the first installment plan is used, and the price is split evenly across
                // its months. For example, 12,000,000 over 6 months shows 2,000,000 per month.
                int installmentMonth = productX.getInstallments().get(0).getMonth();
                double installmentPrice = productX.getPrice() / installmentMonth;
                String price = "<font color='#EF4872'>" +
                        AppUtils.formatCurrency(installmentPrice, getContext()) + "</font>";
                // The month suffix comes from a plurals resource chosen by installmentMonth and
                // formatted with that number. It follows the price directly because the format
                // string has no space before the last %s.
                String priceInstallment = String.format("%s %s%s",
                        getContext().getString(R.string.title_installment),
                        price,
                        getContext().getResources().getQuantityString(R.plurals.format_installment_month, installmentMonth, installmentMonth));
                holder.tvInstallment.setText(Html.fromHtml(priceInstallment));
            } else {
                holder.tvInstallment.setVisibility(View.GONE);
            }
        } else {
            holder.layoutProduct.setVisibility(View.GONE);
            holder.ivArrow.setVisibility(View.GONE);
        }

        // The listener is replaced on every bind so that it captures this row's item. Rows without
        // a product X do nothing when tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (item.getBuyXGetY() != null && item.getBuyXGetY().getProductX() != null) {
                    loadProductInfo(item.getBuyXGetY().getProductX().getId());
                }
            }
        });
    }

    /**
     * Shows the progress dialog before the request, and each callback hides it again. The product
     * id is final so that the anonymous callback can use it for the database delete.
     */
    private void loadProductInfo(final long productId) {
        MOVIMemberApp.getInstance().showProgressDialog();
        MagentoService.getInstance().getProductDetail(productId, new Callback<Product>() {
            @Override
            public void onSuccess(Product product) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                // A successful response with no product means the product is no longer available.
                // The user sees a message, and the locally stored product with the same id is
                // deleted.
                if (product != null) {
                    Bundle bundle = new Bundle();
                    // The product travels to ProductDetailActivity as a Serializable under the
                    // "Product" key.
                    bundle.putSerializable("Product", product);
                    MOVIMemberApp.getInstance().startActivity(ProductDetailActivity.class, bundle);
                } else {
                    MOVIMemberApp.getInstance().showSnackBarMessage(getContext().getString(R.string.error_product_is_not_available));

                    // Delete product from Database if it doesn't exist
                    DatabaseService.getInstance().deleteProduct(productId);
                }
            }

            @Override
            public void onFailed(Throwable response) {
                MOVIMemberApp.getInstance().hideProgressDialog();
                MOVIMemberApp.getInstance().showSnackBarMessage(response.getMessage());
            }
        });
    }

    /**
     * Looks up every row view once, so binding only sets values and visibility.
     */
    public class ViewHolder extends CoreViewHolder {

        private TextView tvDescription;
        private ImageView ivProduct;
        private TextView tvPrice;
        private TextView tvGiftValue;
        private TextView tvInstallment;
        private TextView tvExpire;
        private ImageView ivArrow;
        private View layoutProduct;

        public ViewHolder(View itemView) {
            super(itemView);

            tvDescription = findViewById(R.id.tv_description);
            ivProduct = findViewById(R.id.iv_product);
            tvPrice = findViewById(R.id.tv_price);
            tvGiftValue = findViewById(R.id.tv_gift_value);
            tvInstallment = findViewById(R.id.tv_installment);
            tvExpire = findViewById(R.id.tv_expire);
            ivArrow = findViewById(R.id.iv_arrow);
            layoutProduct = findViewById(R.id.layout_product);
        }
    }
}
