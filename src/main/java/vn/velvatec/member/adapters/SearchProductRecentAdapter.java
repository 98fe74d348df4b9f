/*
 * Lists recent product searches loaded from DatabaseService, each showing its keyword and the
 * category it was scoped to. Tapping the remove icon deletes the entry from both the list and the
 * database. Tapping the row reruns that search, either in the open search screen or by starting
 * that screen with the keyword, category and the filter given through setProductFilter. Filtering
 * matches keywords by case-insensitive substring.
 */
package vn.velvatec.member.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.ProductCategory;
import vn.velvatec.member.models.ProductFilter;
import vn.velvatec.member.models.SearchRecent;
import vn.velvatec.member.services.DatabaseService;
import vn.velvatec.member.ui.SearchProductActivity;

public class SearchProductRecentAdapter extends ArrayRecyclerAdapter<SearchRecent, SearchProductRecentAdapter.ViewHolder> {
    private ProductFilter productFilter;
    private ProductCategory productCategory;

    public SearchProductRecentAdapter(Context context) {
        super(context, DatabaseService.getInstance().getSearchProductRecent());
        setEmptyText(" ");
    }

    @Override
    protected boolean compareFilter(SearchRecent item, String constraint) {
        // The match ignores case, so "Shoe" matches the recent keyword "running shoes".
        return item.getKeyword().toLowerCase().contains(constraint.toLowerCase());
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.item_search_recent, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(final ViewHolder holder, int position) {
        final SearchRecent item = getItem(position);
        holder.tvRecent.setText(item.getKeyword());
        // A null category means the search covered all departments; otherwise the category's name
        // fills the format string.
        if (item.getProductCategory() == null)
            holder.tvSummary.setText(getContext().getString(R.string.in_all_department));
        else
            holder.tvSummary.setText(getContext().getString(R.string.format_in, item.getProductCategory().getName()));

        holder.ivRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is used rather than the bound position, since earlier
                // removals shift rows without rebinding this holder.
                remove(holder.getAdapterPosition());
                // The stored entry is removed by its keyword, not by its row position.
                DatabaseService.getInstance().removeSearchProductRecent(item.getKeyword());
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the search screen, the query reruns in place. From anywhere else, the search
                // screen is opened with the keyword, its stored category, and the filter set
                // through setProductFilter.
                Activity activity = MOVIMemberApp.getInstance().getCurrentActivity();
                if (activity instanceof SearchProductActivity) {
                    SearchProductActivity searchProductActivity = (SearchProductActivity) activity;
                    searchProductActivity.actionSearchProduct(item.getKeyword(), item.getProductCategory(), LoadingMode.BLOCK_UI_LOAD);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ProductCategory", item.getProductCategory());
                    bundle.putString("Query", item.getKeyword());
                    bundle.putSerializable("ProductFilter", productFilter);
                    // The Search flag is copied from the current screen's intent, defaulting to
                    // false, so the opened search screen inherits it.
                    bundle.putBoolean("Search", activity.getIntent().getBooleanExtra("Search", false));
                    MOVIMemberApp.getInstance().startActivityForResult(SearchProductActivity.class, bundle, 14);
                }
            }
        });
    }

    /**
     * productFilter is what a row tap sends along when it opens the search screen.
     */
    public void setProductFilter(ProductFilter productFilter, ProductCategory productCategory) {
        this.productFilter = productFilter;
        this.productCategory = productCategory;
    }

    public class ViewHolder extends CoreViewHolder {
        private ImageView ivRemove;
        private TextView tvRecent;
        private TextView tvSummary;

        public ViewHolder(View itemView) {
            super(itemView);
            ivRemove = itemView.findViewById(R.id.iv_remove);
            tvRecent = itemView.findViewById(R.id.tv_recent);
            tvSummary = itemView.findViewById(R.id.tv_summary);
        }
    }
}
