/*
 * Builds a feed of sections, each NewProduct being either a category grid (type 1) or a titled
 * horizontal strip of products. The model's type doubles as the view type, so each kind inflates
 * its own layout. Sections are keyed by title, compared ignoring case. addNewProduct replaces or
 * appends a section, and the refresh overloads update the products, whole model, or category of a
 * matching section. Each then notifies only the affected row. Every stored section therefore needs
 * a non-null title.
 */
package vn.velvatec.member.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vn.velvatec.core.CoreViewHolder;
import vn.velvatec.core.adapters.ArrayRecyclerAdapter;
import vn.velvatec.member.R;
import vn.velvatec.member.models.Direction;
import vn.velvatec.member.models.NewProduct;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.ProductCategory;

public class NewProductAdapter extends ArrayRecyclerAdapter<NewProduct, NewProductAdapter.ViewHolder> {
    public NewProductAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemViewType(final int position) {
        // On null or empty data this falls back to the base adapter's view type instead of
        // indexing into the list.
        if (getData() != null && !getData().isEmpty()) {
            return getData().get(position).getType();
        }
        return super.getItemViewType(position);
    }

    @Override
    public ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 1 inflates the category layout and any other type the product strip. The holder
        // looks up views from both layouts, and bind only touches those that belong to the
        // inflated one.
        switch (viewType) {
            case 1:
                view = getInflater().inflate(R.layout.layout_categories, parent, false);
                break;
            default:
                view = getInflater().inflate(R.layout.item_new_product, parent, false);
                break;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ViewHolder holder, int position) {
        final NewProduct newProduct = getItem(position);
        if (newProduct.getType() != 1) {
            // The title is set only when non-empty, so a section without a title leaves whatever
            // text the view already shows.
            if (newProduct.getTitle() != null && !newProduct.getTitle().isEmpty()) {
                holder.tvTitle.setText(newProduct.getTitle());
            }
            // A new horizontal ProductAdapter with favourites shown is built on every bind from
            // the section's own products.
            ProductAdapter productAdapter = new ProductAdapter(getContext(), newProduct.getData(), Direction.HORIZONTAL);
            productAdapter.setShowFavorite(true);
            holder.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
            holder.recyclerView.setAdapter(productAdapter);
        } else {
            // The category grid reads getProductCategory().getChildrenData(), so a type-1 section
            // must have a category set before it is bound.
            ProductCategoryAdapter mCategoriesRecyclerViewAdapter = new ProductCategoryAdapter(getContext(),
                    newProduct.getProductCategory().getChildrenData(), false, newProduct.getCategoryType());
            mCategoriesRecyclerViewAdapter.setProductFilter(newProduct.getProductFilter());
            GridLayoutManager layoutManager;
            // GridLayoutManager's span count means rows when horizontal and columns when vertical.
            // Category type 0 gives 2 rows scrolling sideways, and any other type gives 3 columns
            // scrolling down; for example, 6 categories form either 2 rows of 3 or 2 rows of 3
            // stacked vertically.
            if (newProduct.getCategoryType() == 0) {
                layoutManager = new GridLayoutManager(getContext(), 2);
                layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
            } else {
                layoutManager = new GridLayoutManager(getContext(), 3);
                layoutManager.setOrientation(GridLayoutManager.VERTICAL);
            }
            holder.rvCategories.setLayoutManager(layoutManager);
            holder.rvCategories.setAdapter(mCategoriesRecyclerViewAdapter);
            // Called last, once both the grid manager and the adapter are attached to
            // rvCategories.
            mCategoriesRecyclerViewAdapter.setupGridLayout(holder.rvCategories);
        }
    }

    /**
     * Replaces the first section whose title matches ignoring case and notifies that row; with no
     * match it appends the new section.
     */
    public void addNewProduct(NewProduct newProduct) {
        List<NewProduct> newProductList = getData();
        for (int i = 0; i < newProductList.size(); i++) {
            // A null title on the new section never matches, so that section is appended; a null
            // title on a stored section throws here.
            if (newProductList.get(i).getTitle().equalsIgnoreCase(newProduct.getTitle())) {
                getData().set(i, newProduct);
                notifyItemChanged(i);
                return;
            }
        }
        getData().add(newProduct);
        // The first section takes the place of the empty row, so that row changes instead.
        if (newProductList.size() == 1) {
            notifyItemChanged(0);
        } else {
            // For example, appending to two sections gives three, and row 2 is reported as
            // inserted.
            notifyItemInserted(newProductList.size() - 1);
        }
    }

    /**
     * Swaps the product list of the first section with this title and rebinds that row; with no
     * match nothing changes.
     */
    public void refresh(String title, List<Product> productList) {
        List<NewProduct> newProductList = getData();
        for (int i = 0; i < newProductList.size(); i++) {
            if (newProductList.get(i).getTitle().equalsIgnoreCase(title)) {
                newProductList.get(i).setData(productList);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Unlike addNewProduct, a missing title here adds nothing.
     */
    public void refresh(NewProduct newProduct) {
        List<NewProduct> newProductList = getData();
        for (int i = 0; i < newProductList.size(); i++) {
            if (newProductList.get(i).getTitle().equalsIgnoreCase(newProduct.getTitle())) {
                getData().set(i, newProduct);
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Replaces only the category of the matching section, which the next bind passes to the
     * category grid.
     */
    public void refresh(String layoutTitle, ProductCategory productCategory) {
        List<NewProduct> newProductList = getData();
        for (int i = 0; i < newProductList.size(); i++) {
            if (newProductList.get(i).getTitle().equalsIgnoreCase(layoutTitle)) {
                newProductList.get(i).setProductCategory(productCategory);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public class ViewHolder extends CoreViewHolder {
        private TextView tvTitle;
        private RecyclerView recyclerView;
        private LinearLayout layoutCategories;
        private ProgressBar pgCategories;
        private RecyclerView rvCategories;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            recyclerView = itemView.findViewById(R.id.recycler_view);
            layoutCategories = findViewById(R.id.layout_categories);
            pgCategories = findViewById(R.id.progress_categories);
            rvCategories = findViewById(R.id.rv_categories);
        }
    }
}
