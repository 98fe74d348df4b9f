/*
 * Puts a title row with the total product count above a product list, and hands every other row to
 * an inner ProductAdapter built from the ProductList. Outer positions are the inner ones shifted
 * by one, so view type, holder creation and binding for position n go to the inner adapter at n -
 * 1. Load-more settings, listener and state calls on this adapter are forwarded to the inner one.
 * refresh and addAll update the inner data before redrawing the whole list.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.core.adapters.LoadMoreRecyclerAdapter;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Direction;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.ProductList;

public class SearchProductAdapter extends LoadMoreRecyclerAdapter {

    private ProductList productList;
    private ProductAdapter adapter;

    private static final int TYPE_TITLE = 2;

    private boolean isNewIcm = false;

    /**
     * super(context) and the setLoadMoreEnable call run the override while adapter is still null,
     * which is why the override checks for null. The inner adapter is then switched to load-more
     * enabled on its own.
     */
    public SearchProductAdapter(Context context, ProductList productList) {
        super(context);
        setLoadMoreEnable(false);
        setEmptyText(context.getString(R.string.no_products));
        this.productList = productList;
        adapter = new ProductAdapter(getContext(), productList.getProducts(), Direction.VERTICAL);
        adapter.setLoadMoreEnable(true);
        adapter.setShowFavorite(true);
    }

    @Override
    public int getItemViewType(int position) {
        // The title type must differ from every type the inner adapter returns for its rows, or
        // onCreateItemViewHolder would build a title holder for a product row.
        if (position == 0) {
            return TYPE_TITLE;
        } else {
            return adapter.getItemViewType(position - 1);
        }
    }

    @Override
    public CoreViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            View view = getInflater().inflate(R.layout.item_search_product_title, parent, false);
            return new TitleViewHolder(view);
        } else {
            return (CoreViewHolder) adapter.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindItemViewHolder(CoreViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_TITLE) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            // The total from the ProductList, not the number of loaded rows, picks the plural form
            // and fills in the number.
            titleViewHolder.tvTitle.setText(getContext().getResources()
            .getQuantityString(R.plurals.format_explore_products, productList.getTotal(), productList.getTotal()));
        } else {
            adapter.onBindViewHolder(holder, position - 1);
        }
    }

    @Override
    public int getCount() {
        // An empty inner list yields 0 rather than 1, so the title is never shown alone. Five
        // products give a count of 6, and position 3 is bound as inner position 2.
        return adapter == null || adapter.getCount() == 0 ? 0 : adapter.getCount() + 1;
    }

    public void refresh(ProductList productList) {
        this.productList = productList;
        if (adapter != null) {
            adapter.refresh(productList.getProducts());
        }
        notifyDataSetChanged();
    }

    @Override
    public void setLoadMoreEnable(boolean loadMore) {
        super.setLoadMoreEnable(loadMore);
        if (adapter != null) {
            adapter.setLoadMoreEnable(loadMore);
        }
    }

    @Override
    public void stopLoadMore() {
        super.stopLoadMore();
        if (adapter != null) {
            adapter.stopLoadMore();
        }
    }

    @Override
    public void setOnLoadMoreListener(ArrayRecyclerAdapter.OnLoadMoreListener onLoadMoreListener) {
        super.setOnLoadMoreListener(onLoadMoreListener);
        if (adapter != null) {
            adapter.setOnLoadMoreListener(onLoadMoreListener);
        }
    }

    @Override
    public void loadMoreError() {
        super.loadMoreError();
        if (adapter != null) {
            adapter.loadMoreError();
        }
    }

    public void addAll(List<Product> products) {
        if (adapter != null) {
            adapter.addAll(products);
        }
        notifyDataSetChanged();
    }

    private class TitleViewHolder extends CoreViewHolder {
        private TextView tvTitle;

        TitleViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
        }
    }
}
