/*
 * Shows a vertical list of three product sections: categories, best sellers and new releases. They
 * are loaded as a chain in which each request starts from the previous one's callback, so sections
 * are added to the adapter in that order. A first load shows progress and, on failure, an error
 * screen with retry. A DashboardRefreshEvent reloads the same chain in REFRESH mode, which
 * replaces each section in the adapter and reports failures as a snackbar. Favorite changes from
 * other screens rebind the list so the shown state follows them.
 */
package vn.velvatec.member.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import vn.velvatec.member.MOVIMemberApp;
import vn.velvatec.member.R;
import vn.velvatec.member.adapters.NewProductAdapter;
import vn.velvatec.member.adapters.ProductCategoryAdapter;
import vn.velvatec.member.events.DashboardRefreshEvent;
import vn.velvatec.member.events.ProductFavoriteChangeEvent;
import vn.velvatec.member.models.LoadingMode;
import vn.velvatec.member.models.NewProduct;
import vn.velvatec.member.models.Product;
import vn.velvatec.member.models.ProductCategory;
import vn.velvatec.member.models.ProductFilter;
import vn.velvatec.member.services.MagentoService;
import vn.velvatec.member.services.http.Callback;
import vn.velvatec.member.services.http.CallbackList;

public class ProductsFragment extends BaseFragment {

    private static final int NUMBER_OF_FIELD = 3;
    private RecyclerView recyclerView;
    private ProductCategoryAdapter productCategoryAdapter;
    private NewProductAdapter adapter;
    private ProductFilter productFilter;

    public static ProductsFragment newInstance() {
        return new ProductsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and the first load happen only when the base class returns no view; a root it
        // returns is reused without loading again.
        root = super.onCreateView(inflater, container, savedInstanceState);
        if (root == null) {
            root = inflater.inflate(R.layout.fragment_products, container, false);
            findViews();
            loadCategories(LoadingMode.FIRST_LOAD);
        }
        return root;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefresh(DashboardRefreshEvent event) {
        // A null target fragment means the refresh is meant for every listener, and otherwise it
        // must name this instance.
        if (event.getFragment() == null || event.getFragment() == this) {
            loadCategories(LoadingMode.REFRESH);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductFavoriteChangeEvent(ProductFavoriteChangeEvent event) {
        // Events posted from a ProductsFragment are ignored. Any other source causes a full
        // rebind, so favorite marks changed elsewhere show here.
        if (!(event.getFragment() instanceof ProductsFragment)) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    private void findViews() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new NewProductAdapter(getContext());
        recyclerView.setAdapter(adapter);
    }

    private void loadCategories(final LoadingMode mode) {
        switch (mode) {
            // Only the first load shows the progress state; a refresh keeps the current list
            // visible while it reloads.
            case FIRST_LOAD:
                showProgress();
                break;
        }
        // Created once and reused across refreshes, so the category section keeps the same filter
        // object.
        if (productFilter == null) {
            productFilter = new ProductFilter(getContext());
        }
        MagentoService.getInstance().getProductCategory(1L, new Callback<ProductCategory>() {
            @Override
            public void onSuccess(ProductCategory result) {
                switch (mode) {
                    case FIRST_LOAD:
                        showContent();
                        // The first section to be added; the best sellers and new releases
                        // sections follow in the next callbacks.
                        adapter.addNewProduct(new NewProduct(getContext().getString(R.string.categories), 1, result,productFilter,1));
                        break;
                    case REFRESH:
                        adapter.refresh(new NewProduct(result,productFilter));
                        break;
                }
                // The next request starts only after categories succeed, which keeps the section
                // order fixed.
                loadBestSellerFromServer(mode);
            }

            @Override
            public void onFailed(Throwable e) {
                switch (mode) {
                    case FIRST_LOAD:
                        // Retry starts again from categories, and with them the whole chain.
                        showError(e.getMessage(), getString(R.string.retry), view -> loadCategories(LoadingMode.FIRST_LOAD));
                        break;
                    case REFRESH:
                        // A failed category refresh ends the chain here, so best sellers and new
                        // releases are not refreshed.
                        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                        break;
                }
            }
        });
    }

    private void loadBestSellerFromServer(final LoadingMode mode) {
        switch (mode) {
            case FIRST_LOAD:
                // During a first load the progress state returns between steps, and showContent in
                // each success callback brings the list back.
                showProgress();
                break;
        }
        MagentoService.getInstance().getBestSellerProducts(new CallbackList<Product>() {
            @Override
            public void onSuccess(List<Product> result, boolean isLastPage) {
                switch (mode) {
                    case FIRST_LOAD:
                        showContent();
                        adapter.addNewProduct(new NewProduct(getContext().getString(R.string.best_sellers), result));
                        break;
                    case REFRESH:
                        adapter.refresh(getContext().getString(R.string.best_sellers), result);
                        break;
                }
                loadNewReleaseFromServer(mode);
            }

            @Override
            public void onFailed(Throwable e) {
                switch (mode) {
                    case FIRST_LOAD:
                        // Retry resumes from this step only, so the categories section already
                        // added is not added twice.
                        showError(e.getMessage(), getContext().getString(R.string.retry), view -> loadBestSellerFromServer(LoadingMode.FIRST_LOAD));
                        break;
                    case REFRESH:
                        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                        // Unlike the category step, a failed best-seller refresh still goes on to
                        // refresh new releases.
                        loadNewReleaseFromServer(mode);
                        break;
                }
            }
        });
    }

    private void loadNewReleaseFromServer(final LoadingMode mode) {
        switch (mode) {
            case FIRST_LOAD:
                showProgress();
                break;
        }
        MagentoService.getInstance().getNewListProduct(new CallbackList<Product>() {
            @Override
            public void onSuccess(List<Product> result, boolean isLastPage) {
                switch (mode) {
                    case FIRST_LOAD:
                        showContent();
                        adapter.addNewProduct(new NewProduct(getContext().getString(R.string.new_release), result));
                        break;
                    case REFRESH:
                        // The refresh is matched by section title, so the title string must be the
                        // same one used when the section was added.
                        adapter.refresh(getContext().getString(R.string.new_release), result);
                        break;
                }
            }

            @Override
            public void onFailed(Throwable e) {
                switch (mode) {
                    case FIRST_LOAD:
                        showError(e.getMessage(), getContext().getString(R.string.retry), view -> loadNewReleaseFromServer(LoadingMode.FIRST_LOAD));
                        break;
                    case REFRESH:
                        MOVIMemberApp.getInstance().showSnackBarMessage(e.getMessage());
                        break;
                }
            }
        });
    }

    @Override
    public String getScreenName() {
        return "ProductsScreen";
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
