/*
 * Caches one product shown in the app as a Room row, keyed by the product id. The constructor that
 * copies a ProductListItem stamps createdTime with the current time in seconds. ProductRepository
 * orders rows by that stamp to list recently seen products first and to filter favorites.
 */
package vn.velvatec.member.database.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import vn.velvatec.core.models.mobilegateway.ProductListItem;

@Entity
public class Product {
    @PrimaryKey
    public long id;

    /**
     * These empty-string defaults only last until a constructor runs, since both constructors
     * assign name and sku from their arguments.
     */
    public String name = "";

    public String sku = "";

    public double price;

    public double orgPrice;

    public String image;

    public double minInstallment;

    public double totalReview;

    public double avgRating;

    public boolean isNewProduct;

    public boolean isPromotionBuyXGetY;

    public boolean isFavorite;

    /**
     * Seconds, not milliseconds: the copy constructor divides System.currentTimeMillis() by 1000,
     * so a clock reading of 5250 ms is stored as 5.
     */
    public long createdTime;

    public Product(long id, String name, String sku, double price,
                   double orgPrice, String image, double minInstallment,
                   double totalReview, double avgRating, boolean isNewProduct,
                   boolean isPromotionBuyXGetY, boolean isFavorite, long createdTime) {
        this.id = id;
        this.name = name;
        this.sku = sku;
        this.price = price;
        this.orgPrice = orgPrice;
        this.image = image;
        this.minInstallment = minInstallment;
        this.totalReview = totalReview;
        this.avgRating = avgRating;
        this.isNewProduct = isNewProduct;
        this.isPromotionBuyXGetY = isPromotionBuyXGetY;
        this.isFavorite = isFavorite;
        this.createdTime = createdTime;
    }

    /**
     * Each call stamps a fresh createdTime, so building a Product again from the same list item
     * gives it a newer sort position.
     */
    public Product(ProductListItem productListItem) {
        this.id = productListItem.getId();
        this.name = productListItem.getName();
        this.sku = productListItem.getSku();
        this.price = productListItem.getPrice();
        this.orgPrice = productListItem.getOrgPrice();
        this.image = productListItem.getImage();
        this.minInstallment = productListItem.getMinInstallment();
        this.totalReview = productListItem.getTotalReview();
        this.avgRating = productListItem.getAvgRating();
        this.isNewProduct = productListItem.getIsNewProduct();
        this.isPromotionBuyXGetY = productListItem.isPromotionBuyXGetY();
        this.isFavorite = productListItem.isFavorite();
        this.createdTime = System.currentTimeMillis() / 1000L;
    }
}
