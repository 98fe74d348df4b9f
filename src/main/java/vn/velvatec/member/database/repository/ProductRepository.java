/*
 * Keeps a local history of viewed products in Room through ProductDao and hands it back as
 * ProductListItem lists. Each public method first loads every stored row with getAll on the io
 * scheduler, then works on the main thread. Adding caps the history and keeps a product's stored
 * favorite flag, toggling rewrites the flag, and the readers sort by createdTime newest first and
 * convert rows back. The getAll subscriptions go into the shared CompositeDisposable, while the
 * inner insert, update and delete calls are started without being added to it.
 */
package vn.velvatec.member.database.repository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import vn.velvatec.core.models.mobilegateway.ProductListItem;
import vn.velvatec.member.database.dao.ProductDao;
import vn.velvatec.member.database.entity.Product;
import vn.velvatec.member.services.http.Callback;

public class ProductRepository {
    /**
     * History cap: when a product id not yet stored arrives and 50 or more rows exist, addProduct
     * deletes one row before inserting.
     */
    private static final int MAX_PRODUCT_ITEM = 50;
    private static final int MAX_RECENT_PRODUCT_ITEM = 10;

    private static ProductRepository instance;

    private final CompositeDisposable compositeDisposable;
    private final ProductDao productDao;

    public ProductRepository(CompositeDisposable compositeDisposable, ProductDao productDao) {
        this.compositeDisposable = compositeDisposable;
        this.productDao = productDao;
    }

    /**
     * As in NotificationRepository, the first call's arguments fix the instance and later
     * arguments are ignored.
     */
    public static ProductRepository instance(CompositeDisposable compositeDisposable, ProductDao productDao) {
        if (instance == null) {
            synchronized (ProductRepository.class) {
                instance = new ProductRepository(compositeDisposable, productDao);
            }
        }

        return instance;
    }

    /**
     * The stored rows are checked before inserting so a product already in history keeps its saved
     * favorite flag, and the callback receives the recent list rather than the item added.
     */
    public void addProduct(ProductListItem productListItem, Callback<List<ProductListItem>> callback) {
        compositeDisposable.add(productDao.getAll().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(products -> {
                    if (products != null && !products.isEmpty()) {
                        boolean isExist = false;
                        for (int i = 0; i < products.size(); i++) {
                            if (products.get(i).id == productListItem.getId()) {
                                // Copying the stored flag onto the incoming item keeps a favorite
                                // marked after the product is viewed again, since the Product
                                // built below takes its flag from this item.
                                productListItem.setFavorite(products.get(i).isFavorite);
                                isExist = true;
                                break;
                            }
                        }

                        // Example: with 50 rows stored and a new id, one row is deleted so the
                        // count is back to 50 once the insert lands; a known id never triggers a
                        // delete.
                        if (!isExist && products.size() >= MAX_PRODUCT_ITEM) {
                            // The row removed is the last one in the order getAll returned; this
                            // method does not sort, so that order is the DAO's.
                            productDao.delete(products.get(products.size() - 1))
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe();
                        }
                    }

                    Product product = new Product(productListItem);
                    // doFinally fires whether the insert completes or fails, so the callback gets
                    // a fresh recent list afterwards; onFailed is reached only when loading the
                    // rows fails.
                    productDao.insert(product).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally(() -> getRecentProducts(callback))
                            .subscribe();
                }, callback::onFailed));
    }

    /**
     * Toggles the favorite flag of a product already stored, starting from the flag on the passed
     * item, not the one in the row: an item marked false becomes true and the row is updated to
     * true. If the id is not stored or the table is empty, neither onSuccess nor onFailed is
     * called.
     */
    public void addFavoriteProduct(ProductListItem productListItem, Callback<ProductListItem> callback) {
        compositeDisposable.add(productDao.getAll().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(products -> {
                    if (products != null && !products.isEmpty()) {
                        for (int i = 0; i < products.size(); i++) {
                            if (products.get(i).id == productListItem.getId()) {
                                productListItem.setFavorite(!productListItem.isFavorite());
                                products.get(i).isFavorite = productListItem.isFavorite();
                                // The update runs on its own and onSuccess is called at once,
                                // before the row write has finished.
                                productDao.update(products.get(i))
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe();
                                callback.onSuccess(productListItem);
                                return;
                            }
                        }
                    }
                }, callback::onFailed));
    }

    /**
     * Returns every stored product, newest createdTime first, with no cap; rows stamped 10, 30 and
     * 20 come back as 30, 20, 10.
     */
    public void getProducts(Callback<List<ProductListItem>> callback) {
        compositeDisposable.add(productDao.getAll().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(products -> {
                    // Sort the products in descending order based on their createdTime
                    products.sort((product1, product2) -> Long.compare(product2.createdTime, product1.createdTime));

                    List<ProductListItem> productListItems = new ArrayList<>();
                    for (int i = 0; i < products.size(); i++) {
                        Product product = products.get(i);
                        // Arguments follow ProductListItem's constructor order; createdTime is not
                        // passed on.
                        productListItems.add(new ProductListItem(product.id, product.name, product.sku, product.price,
                                product.orgPrice, product.image, product.minInstallment, product.totalReview, product.avgRating, product.isNewProduct, product.isPromotionBuyXGetY, product.isFavorite));
                    }

                    // Call the onSuccess method with the sorted list of products
                    callback.onSuccess(productListItems);

                }, callback::onFailed));
    }

    /**
     * Same conversion as getProducts but limited to the newest MAX_RECENT_PRODUCT_ITEM rows.
     */
    public void getRecentProducts(Callback<List<ProductListItem>> callback) {
        compositeDisposable.add(productDao.getAll().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(products -> {
                    // Sort the products in descending order based on their createdTime
                    products.sort((product1, product2) -> Long.compare(product2.createdTime, product1.createdTime));

                    List<ProductListItem> productListItems = new ArrayList<>();
                    // An empty table still reaches onSuccess, with an empty list.
                    if (!products.isEmpty()) {
                        // Example: 4 stored rows give all 4, while 25 give only the 10 with the
                        // largest createdTime.
                        int endIndex = Math.min(products.size(), MAX_RECENT_PRODUCT_ITEM);
                        for (int i = 0; i < endIndex; i++) {
                            Product product = products.get(i);
                            productListItems.add(new ProductListItem(product.id, product.name, product.sku, product.price,
                                    product.orgPrice, product.image, product.minInstallment, product.totalReview, product.avgRating, product.isNewProduct, product.isPromotionBuyXGetY, product.isFavorite));
                        }
                    }

                    // Call the onSuccess method with the sorted list of products
                    callback.onSuccess(productListItems);

                }, callback::onFailed));
    }

    /**
     * Keeps only rows whose isFavorite is true, in the same newest-first order, with no size cap;
     * if none are favorites the callback gets an empty list.
     */
    public void getFavoriteProducts(Callback<List<ProductListItem>> callback) {
        compositeDisposable.add(productDao.getAll().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(products -> {
                    // Sort the products in descending order based on their createdTime
                    products.sort((product1, product2) -> Long.compare(product2.createdTime, product1.createdTime));

                    List<ProductListItem> productListItems = new ArrayList<>();
                    for (int i = 0; i < products.size(); i++) {
                        Product product = products.get(i);
                        if (product.isFavorite) {
                            productListItems.add(new ProductListItem(product.id, product.name, product.sku, product.price,
                                    product.orgPrice, product.image, product.minInstallment, product.totalReview, product.avgRating, product.isNewProduct, product.isPromotionBuyXGetY, product.isFavorite));
                        }
                    }

                    // Call the onSuccess method with the sorted list of products
                    callback.onSuccess(productListItems);

                }, callback::onFailed));
    }
}
