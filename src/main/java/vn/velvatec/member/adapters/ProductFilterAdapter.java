/*
 * Builds a single-column filter list with a price-range title, one price slider row bound to the
 * shared ProductFilter and, when the filter has categories, a categories title followed by one
 * radio-style row per category. The slider writes the chosen bounds straight back into the
 * ProductFilter. The chosen category is held in this adapter and read back through
 * getProductCategorySelected. The kind of each row comes from the runtime type of its entry in
 * data, so getItemViewType, onCreateViewHolder and onBindViewHolder must agree on that mapping.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyvet.materialrangebar.RangeBar;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.Utils;
import vn.velvatec.member.R;
import vn.velvatec.member.models.ProductCategory;
import vn.velvatec.member.models.ProductFilter;
import vn.velvatec.member.utils.AppUtils;

public class ProductFilterAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller: slider moves and resetFilter change this object itself, so the
     * caller sees the selected prices through its own reference or through getProductFilter.
     */
    private ProductFilter productFilter;
    /**
     * Mixed list of String titles, the ProductFilter itself and ProductCategory rows; the type of
     * each element picks the row kind.
     */
    private List<Object> data;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Currently chosen category; null means the entry with id -1 is shown as chosen.
     */
    private ProductCategory productCategory;

    public ProductFilterAdapter(Context context, ProductFilter productFilter, ProductCategory productCategory) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = new ArrayList<>();
        this.productFilter = productFilter;
        this.productCategory = productCategory;

        // Order matters: the price title sits at index 0 and the filter at index 1, which is what
        // getItemViewType relies on to return the price row type.
        this.data.add(context.getString(R.string.price_range));
        this.data.add(productFilter);
        // With no categories only the two price rows exist, and the categories title is left out
        // as well.
        if (Utils.isNotEmpty(productFilter.getCategories())) {
            this.data.add(context.getString(R.string.categories));
            this.data.addAll(productFilter.getCategories());
        }
    }

    /**
     * Sets the selection back to the full min to max span and clears the category;
     * notifyDataSetChanged rebinds the price row so its pins move back.
     */
    public void resetFilter() {
        productFilter.setSelectedPriceMin(productFilter.getPriceMin());
        productFilter.setSelectedPriceMax(productFilter.getPriceMax());
        productCategory = null;
        notifyDataSetChanged();
    }

    public ProductFilter getProductFilter() {
        return productFilter;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a title, 2 the price slider and 1 a category; position 1 is the only
        // non-String entry that is not a category, so it is singled out by index.
        if (data.get(position) instanceof String) {
            return 0;
        } else {
            if (position == 1) {
                return 2;
            }

            return 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View titleView = inflater.inflate(R.layout.item_product_filter_title, parent, false);
                return new TitleViewHolder(titleView);
            case 1:
                View categoryView = inflater.inflate(R.layout.item_product_filter_category, parent, false);
                return new CategoryViewHolder(categoryView);
            case 2:
                View priceView = inflater.inflate(R.layout.item_product_filter_price, parent, false);
                return new PriceViewHolder(priceView);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object object = data.get(position);
        if (object instanceof String) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            titleViewHolder.tvTitle.setText(object.toString());
        } else if (object instanceof ProductCategory) {
            onBindCategoryViewHolder((CategoryViewHolder) holder, (ProductCategory) object);
        } else {
            onBindPriceViewHolder((PriceViewHolder) holder);
        }
    }

    private void onBindPriceViewHolder(final PriceViewHolder holder) {
        // Ticks run from priceMin to priceMax in steps of priceMin, so tick i stands for (i + 1) *
        // priceMin; with priceMin 50000 and priceMax 500000 that gives ten ticks, 50000 through
        // 500000.
        holder.rangeBar.setTickEnd(productFilter.getPriceMax());
        holder.rangeBar.setTickStart(productFilter.getPriceMin());
        holder.rangeBar.setTickInterval(productFilter.getPriceMin());
        // Pins are placed from the stored selection, so a rebound row keeps the user's range and
        // the label shows the same bounds as currency.
        holder.rangeBar.setRangePinsByValue(productFilter.getSelectedPriceMin(), productFilter.getSelectedPriceMax());
        holder.tvValue.setText(String.format("%s - %s",
                AppUtils.formatCurrency(productFilter.getSelectedPriceMin(), context),
                AppUtils.formatCurrency(productFilter.getSelectedPriceMax(), context)));
        // A new listener is set on every bind, replacing the one from the holder's previous
        // binding.
        holder.rangeBar.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {

            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {
                // Turns pin indexes back into prices by the tick rule above: with priceMin 50000,
                // left index 0 and right index 3 give 50000 and 200000.
                long leftPrice = (leftPinIndex + 1) * productFilter.getPriceMin();
                long rightPrice = (rightPinIndex + 1) * productFilter.getPriceMin();
                productFilter.setSelectedPriceMin(leftPrice);
                productFilter.setSelectedPriceMax(rightPrice);

                holder.tvValue.setText(String.format("%s - %s",
                        AppUtils.formatCurrency(leftPrice, context),
                        AppUtils.formatCurrency(rightPrice, context)));
            }

            @Override
            public void onTouchStarted(RangeBar rangeBar) {
            }

            @Override
            public void onTouchEnded(RangeBar rangeBar) {
            }
        });
    }

    private void onBindCategoryViewHolder(CategoryViewHolder categoryViewHolder, final ProductCategory item) {
        categoryViewHolder.tvFilter.setText(item.getName());
        // Categories deeper than level 2 are indented by the d_10 dimension; the else branch
        // clears the padding so a recycled indented row is not left shifted.
        if (item.getLevel() > 2) {
            categoryViewHolder.tvFilter.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.d_10), 0, 0, 0);
        } else {
            categoryViewHolder.tvFilter.setPadding(0, 0, 0, 0);
        }

        // Exactly one row shows the checked icon: the one whose id matches the chosen category or,
        // when none is chosen, the id -1 entry.
        if (productCategory != null) {
            if (productCategory.getId() == item.getId()) {
                categoryViewHolder.ivChecked.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
                categoryViewHolder.ivChecked.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
            } else {
                categoryViewHolder.ivChecked.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                categoryViewHolder.ivChecked.setColorFilter(context.getResources().getColor(R.color.colorGreyDark));
            }
        } else {
            if (item.getId() == -1) {
                categoryViewHolder.ivChecked.setImageResource(R.drawable.ic_radio_button_checked_black_24dp);
                categoryViewHolder.ivChecked.setColorFilter(context.getResources().getColor(R.color.colorPrimary));
            } else {
                categoryViewHolder.ivChecked.setImageResource(R.drawable.ic_radio_button_unchecked_black_24dp);
                categoryViewHolder.ivChecked.setColorFilter(context.getResources().getColor(R.color.colorGreyDark));
            }
        }

        categoryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking the id -1 entry clears the choice instead of storing it, so
                // getProductCategorySelected returns null; the full redraw moves the checked icon
                // off the previous row.
                if (item.getId() == -1) {
                    productCategory = null;
                } else {
                    productCategory = item;
                }
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private class TitleViewHolder extends CoreViewHolder {

        private TextView tvTitle;

        TitleViewHolder(View itemView) {
            super(itemView);
            this.tvTitle = findViewById(R.id.tv_title);
        }
    }

    private class CategoryViewHolder extends CoreViewHolder {

        private TextView tvFilter;
        private ImageView ivChecked;

        CategoryViewHolder(View itemView) {
            super(itemView);
            this.tvFilter = findViewById(R.id.tv_filter);
            this.ivChecked = findViewById(R.id.iv_checked);
        }
    }

    private class PriceViewHolder extends CoreViewHolder {
        private TextView tvValue;
        private RangeBar rangeBar;

        PriceViewHolder(View itemView) {
            super(itemView);
            this.tvValue = findViewById(R.id.tv_value);
            this.rangeBar = findViewById(R.id.range_bar);
        }
    }

    public ProductCategory getProductCategorySelected() {
        return productCategory;
    }
}
