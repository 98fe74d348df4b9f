/*
 * Shows product categories in a three-column grid and opens a screen for the tapped category.
 * Level-2 categories are tracked in Google and Firebase analytics and open
 * ProductCategoryActivity. Every other level opens SearchProductActivity. Both use request code 14
 * and receive the search flag, the category and the current filter. Each cell's width is fixed
 * when its holder is created, from the direction and the number of items at that time.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.ProductCategory;
import vn.velvatec.member.models.ProductFilter;
import vn.velvatec.member.services.FirebaseAnalyticsService;
import vn.velvatec.member.services.GoogleAnalyticsService;
import vn.velvatec.member.ui.ProductCategoryActivity;
import vn.velvatec.member.ui.SearchProductActivity;
import vn.velvatec.member.utils.AppUtils;

public class ProductCategoryAdapter extends ArrayRecyclerAdapter<ProductCategory, ProductCategoryAdapter.ViewHolder> {
    private boolean search;
    /**
     * The three-argument constructor sets this to 1. Any other value enables the narrower cells
     * once there are more than 6 categories.
     */
    private int direction;
    /**
     * May stay null until setProductFilter is called. It is read at click time, so a later call
     * applies to rows already bound.
     */
    private ProductFilter productFilter;

    public ProductCategoryAdapter(Context context, List<ProductCategory> objects, boolean search) {
        super(context, objects);
        this.search = search;
        this.direction = 1;
        setLoadMoreEnable(false);
        setEmptyText(context.getString(R.string.no_categories));
        setGridColumn(3);
    }

    public ProductCategoryAdapter(Context context, List<ProductCategory> objects, boolean search, int direction) {
        super(context, objects);
        this.search = search;
        this.direction = direction;
        setLoadMoreEnable(false);
        setEmptyText(context.getString(R.string.no_categories));
        setGridColumn(3);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        final View view = getInflater().inflate(R.layout.item_product_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder viewHolder, int position) {
        final ProductCategory category = getItem(position);
        viewHolder.tvName.setText(category.getName());

        AppUtils.displayImage(getContext(), viewHolder.ivProductCategory, category.getImageUrl());

        viewHolder.itemView.setOnClickListener(v -> {
            Bundle data = new Bundle();
            data.putBoolean("Search", search);
            data.putSerializable("ProductCategory", category);
            data.putSerializable("ProductFilter", productFilter);

            // Only level 2 is tracked in analytics. Every other level goes to the search screen
            // without tracking.
            if (category.getLevel() == 2) {
                GoogleAnalyticsService.getInstance().trackingProductCategory(category);
                FirebaseAnalyticsService.getInstance(getContext()).trackingCategory(category);
                MOVIMemberApp.getInstance().startActivityForResult(ProductCategoryActivity.class, data, 14);
            } else {
                MOVIMemberApp.getInstance().startActivityForResult(SearchProductActivity.class, data, 14);
            }
        });
    }

    public void setProductFilter(ProductFilter productFilter) {
        this.productFilter = productFilter;
    }

    public class ViewHolder extends CoreViewHolder {
        private ImageView ivProductCategory;
        private TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            ivProductCategory = itemView.findViewById(R.id.iv_product_category);
            tvName = itemView.findViewById(R.id.tv_name);

            // With more than 6 categories outside direction 1, items take 2/7 of the screen width instead of 1/3
            int width = direction != 1 && getData().size() > 6 ?
                    (int) (MOVIMemberApp.getInstance().getScreenWidth() * 0.2857142857142857) :
                    MOVIMemberApp.getInstance().getScreenWidth() / 3;
            // The width is computed once per holder from the item count at creation time. On a
            // 1080 px screen that gives 308 px for the narrow cells and 360 px otherwise.
            itemView.getLayoutParams().width = width;
        }
    }
}
