/*
 * Shows the user's favorite products in a two-column grid on a home tab. On each view-state
 * restore, setData sets up the header and grid, builds the product repository from HomeActivity's
 * shared disposables, and defines the tap listener. getData then loads the favorites and installs
 * a new adapter with the result. A RefreshFavoriteProductsEvent reloads the list the same way.
 * Tapping a product first adds it through the repository, and the detail screen opens only when
 * that succeeds.
 */
package vn.velvatec.member.fragments.home;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.velvatec.core.models.mobilegateway.ProductListItem;
import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.MoviPreviewProductAdapter;
import vn.velvatec.member.database.repository.ProductRepository;
import vn.velvatec.member.events.RefreshFavoriteProductsEvent;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.mobilegateway.MoviDatabaseService;
import vn.velvatec.member.ui.HomeActivity;
import vn.velvatec.member.ui.MoviProductDetailActivity;

public class FavoriteFragment extends BaseHomeFragment {

    private ImageView ivBack;
    private TextView tvTitle;

    private RecyclerView rvFavoriteProducts;
    private MoviPreviewProductAdapter adapter;

    /**
     * Owned by HomeActivity; this fragment only hands it to the repository.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Set only when setData finds a HomeActivity host. getFavoriteStatus and the tap listener both
     * call it, so they need that to have happened first.
     */
    private ProductRepository productRepository;

    private MoviPreviewProductAdapter.MoviPreviewProductAdapterListener listener;
    public static FavoriteFragment newInstance() {
        FavoriteFragment fragment = new FavoriteFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        findViews();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        setData();
        getData();
    }

    /**
     * Delivered on the main thread, so getData can replace the adapter directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshFavoriteProductsEvent(RefreshFavoriteProductsEvent event) {
        Log.d("devuser", "Trigger onRefreshFavoriteProductsEvent");
        getData();
    }

    private void findViews() {
        ivBack = findViewById(R.id.iv_back);
        tvTitle = findViewById(R.id.tv_header_title);

        rvFavoriteProducts = findViewById(R.id.rv_favorite_products);
    }

    /**
     * Called on every view-state restore, so the title, layout manager, repository and listener
     * are all set again each time.
     */
    private void setData() {
        ivBack.setVisibility(View.GONE);

        tvTitle.setText(getString(R.string.favorite_category));

        rvFavoriteProducts.setLayoutManager(new GridLayoutManager(getContext(), 2));

        HomeActivity homeActivity = (HomeActivity) getActivity();
        if (homeActivity != null) {
            compositeDisposable = homeActivity.getCompositeDisposable();
            productRepository = ProductRepository.instance(
                    compositeDisposable,
                    MoviDatabaseService.getInstance(getContext()).productDao()
            );
        }

        // The detail screen opens only after addProduct reports success. On failure the stack
        // trace is printed and the tap has no visible effect.
        listener = productListItem -> productRepository.addProduct(productListItem, new Callback<List<ProductListItem>>() {
            @Override
            public void onSuccess(List<ProductListItem> result) {
                directToProductDetail(productListItem);
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    private void getData() {
        getFavoriteStatus();
    }

    private void getFavoriteStatus() {
        // Results arrive through the callback. On failure only the stack trace is printed, and the
        // grid keeps whatever adapter it already had.
        productRepository.getFavoriteProducts(new Callback<List<ProductListItem>>() {
            @Override
            public void onSuccess(List<ProductListItem> result) {
                setFavoriteProducts(result);
            }

            @Override
            public void onFailed(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Builds a new adapter for every load instead of updating the old one. The adapter receives
     * the empty-favorites message string along with the list.
     */
    private void setFavoriteProducts(List<ProductListItem> productListItems) {
        adapter = new MoviPreviewProductAdapter(getContext(), productListItems, getString(R.string.empty_favorite_product), listener);
        rvFavoriteProducts.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_favorite;
    }

    /**
     * Passes the item as a Serializable extra under the key ProductListItem, with request code 88.
     */
    public void directToProductDetail(ProductListItem productListItem) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ProductListItem", productListItem);
        MOVIMemberApp.getInstance().startActivityForResult(MoviProductDetailActivity.class, bundle, 88);
    }

}
