/*
 * Lets the user narrow a product search by a price range and at most one category, then hands the
 * choice back to the screen that opened it. The incoming filter, category and category list come
 * from the launching intent or from saved state, and the views then edit them in place: the range
 * seek bar writes the selected prices into productFilter, and a category tap sets
 * searchProductCategory and rewrites each item's selected flag. Apply returns the filter and
 * category as an OK result. Reset restores the defaults on screen only. Closing finishes with no
 * result.
 */
package vn.velvatec.member.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.mobilegateway.ProductCategory;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.MoviProductCategoryFilterAdapter;
import vn.velvatec.member.models.ProductFilter;
import vn.velvatec.member.utils.AppUtils;
import vn.velvatec.member.views.ButtonView;

public class ProductSearchMoreConditionsActivity extends BaseActivity {
    /**
     * Holds the price bounds and the user's selected range; the seek bar listener writes straight
     * into it, and Apply returns this object under the key "ProductFilter".
     */
    private ProductFilter productFilter;
    /**
     * searchProductCategory is the single chosen category, with null meaning no category; a tap
     * replaces it and Reset clears it.
     */
    private ProductCategory searchProductCategory, initSearchProductCategory;
    /**
     * The same list object is handed to the adapter, so rewriting each item's selected flag in
     * place is what changes the grid's highlight.
     */
    private List<ProductCategory> productCategories = new ArrayList<>();

    private ImageView ivClose;
    private RangeSeekBar rbPrice;
    private TextView tvFromPrice, tvToPrice;
    private RecyclerView rvProductCategories;
    private ButtonView bvApplyFilter, bvResetFilter;
    private ConstraintLayout layoutClose;
    private MoviProductCategoryFilterAdapter moviProductCategoryFilterAdapter;
    private MoviProductCategoryFilterAdapter.MoviProductCategoryFilterAdapterListener moviProductCategoryFilterAdapterListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_search_more_conditions);

        // A fresh launch reads everything from intent extras whose keys must match those the
        // search result screen puts in its bundle. "ProductCategories" must be present because
        // later loops iterate it without a null check. On recreation the same fields are read
        // back from the state saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            searchProductCategory = (ProductCategory) getIntent().getSerializableExtra("productionSearchCategory");
            initSearchProductCategory = (ProductCategory) getIntent().getSerializableExtra("productionSearchInitCategory");
            productFilter = (ProductFilter) getIntent().getSerializableExtra("productionSearchFilter");
            productCategories = (List<ProductCategory>) getIntent().getSerializableExtra("ProductCategories");
        } else {
            searchProductCategory = (ProductCategory) savedInstanceState.getSerializable("productionSearchCategory");
            initSearchProductCategory = (ProductCategory) savedInstanceState.getSerializable("productionSearchInitCategory");
            productFilter = (ProductFilter) savedInstanceState.getSerializable("productionSearchFilter");
            productCategories = (List<ProductCategory>) savedInstanceState.getSerializable("ProductCategories");
        }

        findViews();
        setData();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("productionSearchCategory", searchProductCategory);
        outState.putSerializable("productionSearchInitCategory", initSearchProductCategory);
        outState.putSerializable("productionSearchFilter", productFilter);
        // The field is typed as List, so it is copied into an ArrayList, which is Serializable,
        // before it goes into the bundle.
        outState.putSerializable("ProductCategories", new ArrayList<>(productCategories));
    }

    private void findViews() {
        ivClose = findViewById(R.id.iv_close);
        rbPrice = findViewById(R.id.rb_price);
        tvFromPrice = findViewById(R.id.tv_from_price);
        tvToPrice = findViewById(R.id.tv_to_price);
        rvProductCategories = findViewById(R.id.rv_product_categories);
        bvApplyFilter = findViewById(R.id.bv_apply_filter);
        bvResetFilter = findViewById(R.id.bv_reset_filter);
        layoutClose = findViewById(R.id.layout_close);

        ivClose.setOnClickListener(this);
        layoutClose.setOnClickListener(this);

        // ButtonView's listener takes no view argument, so each lambda passes its own button to
        // onClick, where it is matched by identity.
        bvApplyFilter.setOnClickListener(() -> onClick(bvApplyFilter));
        bvResetFilter.setOnClickListener(() -> onClick(bvResetFilter));
    }

    private void setData() {
        // The seek bar works in millions of the currency unit
        rbPrice.setRange(productFilter.getPriceMin() / 1000000, productFilter.getPriceMax() / 1000000, 1f);
        rbPrice.setSeekBarMode(2);
        // Example: a selected minimum of 25,000,000 places the left thumb at 25 on the bar.
        rbPrice.setProgress(productFilter.getSelectedPriceMin() / 1000000, productFilter.getSelectedPriceMax() / 1000000);
        rbPrice.setSteps(100);
        // The labels show full currency amounts, not the millions the bar uses.
        tvFromPrice.setText(AppUtils.formatCurrency(productFilter.getSelectedPriceMin(), this));
        tvToPrice.setText(AppUtils.formatCurrency(productFilter.getSelectedPriceMax(), this));
        rbPrice.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // The cast binds to leftValue before the multiply, so a thumb at 12.6 stores 12 ×
                // 1,000,000 = 12,000,000; stored prices are always whole millions.
                productFilter.setSelectedPriceMin((int) leftValue * 1000000);
                productFilter.setSelectedPriceMax((int) rightValue * 1000000);
                tvFromPrice.setText(AppUtils.formatCurrency(productFilter.getSelectedPriceMin(), ProductSearchMoreConditionsActivity.this));
                tvToPrice.setText(AppUtils.formatCurrency(productFilter.getSelectedPriceMax(), ProductSearchMoreConditionsActivity.this));
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });

        setProductCategories();
    }

    private void setProductCategories() {
        // Categories are laid out three per row.
        rvProductCategories.setLayoutManager(new GridLayoutManager(this, 3));
        moviProductCategoryFilterAdapterListener = new MoviProductCategoryFilterAdapter.MoviProductCategoryFilterAdapterListener() {
            @Override
            public void onItemClick(ProductCategory productCategory) {
                searchProductCategory = productCategory;
                for (int i = 0; i < productCategories.size(); i++) {
                    if (productCategories.get(i).getId() == searchProductCategory.getId()) {
                        productCategories.get(i).setSelected(true);
                    } else {
                        productCategories.get(i).setSelected(false);
                    }
                }
                // The listener reads the adapter field when a tap happens, so after Reset swaps in
                // a new adapter it still notifies the one that is on screen.
                moviProductCategoryFilterAdapter.notifyDataSetChanged();
            }
        };

        // With an incoming category its match is marked and the rest are cleared; with none, the
        // flags stay as they arrived in the list.
        if (searchProductCategory != null) {
            for (int i = 0; i < productCategories.size(); i++) {
                if (productCategories.get(i).getId() == searchProductCategory.getId()) {
                    productCategories.get(i).setSelected(true);
                } else {
                    productCategories.get(i).setSelected(false);
                }
            }
            moviProductCategoryFilterAdapter = new MoviProductCategoryFilterAdapter(this, productCategories, moviProductCategoryFilterAdapterListener);
        } else {
            moviProductCategoryFilterAdapter = new MoviProductCategoryFilterAdapter(this, productCategories, moviProductCategoryFilterAdapterListener);
        }

        rvProductCategories.setAdapter(moviProductCategoryFilterAdapter);
    }

    @Override
    public void onClick(View view) {
        // Finishing without setResult gives the caller RESULT_CANCELED, and the caller only acts
        // on RESULT_OK, so its previous filter stays in force.
        if (view == ivClose || view == layoutClose) {
            this.finish();
        } else if (view == bvApplyFilter) {
            Intent intent = new Intent();
            // The output keys differ from the input keys: the filter goes back as "ProductFilter",
            // not "productionSearchFilter", and the caller reads these two names.
            intent.putExtra("ProductFilter", productFilter);
            intent.putExtra("productionSearchCategory", searchProductCategory);
            setResult(RESULT_OK, intent);
            this.finish();
        } else if (view == bvResetFilter) {
            // Reset changes only this screen's state and returns nothing; the user still has to
            // press Apply to send the cleared filter back.
            searchProductCategory = null;
            productFilter.resetSelectedPrice();
            tvFromPrice.setText(AppUtils.formatCurrency(productFilter.getSelectedPriceMin(), this));
            tvToPrice.setText(AppUtils.formatCurrency(productFilter.getSelectedPriceMax(), this));
            // Moves the thumbs back to match the reset selection, using the same millions scale as
            // setData.
            rbPrice.setProgress(productFilter.getSelectedPriceMin() / 1000000, productFilter.getSelectedPriceMax() / 1000000);

            if (searchProductCategory != null) {
                for (int i = 0; i < productCategories.size(); i++) {
                    if (productCategories.get(i).getId() == searchProductCategory.getId()) {
                        productCategories.get(i).setSelected(true);
                    } else {
                        productCategories.get(i).setSelected(false);
                    }
                }
                moviProductCategoryFilterAdapter = new MoviProductCategoryFilterAdapter(this, productCategories, moviProductCategoryFilterAdapterListener);
            } else {
                for (int i = 0; i < productCategories.size(); i++) {
                    productCategories.get(i).setSelected(false);
                }
                moviProductCategoryFilterAdapter = new MoviProductCategoryFilterAdapter(this, productCategories, moviProductCategoryFilterAdapterListener);
            }

            // A fresh adapter over the same list redraws the grid with every item unmarked.
            rvProductCategories.setAdapter(moviProductCategoryFilterAdapter);
        }
    }

    @Override
    public String getScreenName() {
        return "ProductSearchMoreConditionsScreen";
    }
}
