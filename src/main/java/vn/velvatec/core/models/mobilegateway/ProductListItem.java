/*
 * Holds the summary of one product for list display, read by Gson from JSON. It carries prices,
 * the lowest installment, review figures and flags for new products and buy-X-get-Y promotions. A
 * favorite flag sits apart from the JSON fields, and the full constructor rebuilds an item from
 * flat values. clone gives a shallow copy.
 */
package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProductListItem implements Serializable, Cloneable {

    @SerializedName("id")
    @Expose
    private long id;

    /**
     * Like name, sku starts as "" so a JSON without the key leaves an empty string after the
     * no-arg constructor.
     */
    @SerializedName("name")
    @Expose
    private String name = "";

    @SerializedName("sku")
    @Expose
    private String sku = "";

    @SerializedName("price")
    @Expose
    private double price;

    @SerializedName("org_price")
    @Expose
    private double orgPrice;

    @SerializedName("image")
    @Expose
    private String image;

    @SerializedName("min_installment")
    @Expose
    private double minInstallment;

    @SerializedName("total_review")
    @Expose
    private double totalReview;

    @SerializedName("avg_rating")
    @Expose
    private double avgRating;

    @SerializedName("new_product")
    @Expose
    private boolean isNewProduct;

    @SerializedName("is_promotion_buy_x_get_y")
    @Expose
    private boolean isPromotionBuyXGetY;

    /**
     * Unlike the other fields it has no SerializedName or Expose. A Gson instance limited to
     * exposed fields leaves it false, and it is set through setFavorite or the full constructor.
     */
    private boolean isFavorite;

    public ProductListItem() {

    }

    /**
     * Sets every field, including isFavorite, so a list item can be rebuilt without JSON.
     */
    public ProductListItem(long id, String name, String sku, double price, double orgPrice, String image, double minInstallment, double totalReview, double avgRating, boolean isNewProduct, boolean isPromotionBuyXGetY, boolean isFavorite) {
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
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public double getMinInstallment() {
        return minInstallment;
    }

    public void setMinInstallment(double minInstallment) {
        this.minInstallment = minInstallment;
    }

    public double getTotalReview() {
        return totalReview;
    }

    public void setTotalReview(double totalReview) {
        this.totalReview = totalReview;
    }

    public double getAvgRating() {
        return avgRating;
    }

    public void setAvgRating(double avgRating) {
        this.avgRating = avgRating;
    }

    /**
     * Returns the same field as isNewProduct(); both getters stay in step because they share one
     * field.
     */
    public boolean getIsNewProduct() {
        return isNewProduct;
    }

    public void setIsNewProduct(boolean isNewProduct) {
        this.isNewProduct = isNewProduct;
    }

    /**
     * Object.clone copies every field as is; all fields here are primitives or strings, so a copy
     * can take its own setFavorite or setPrice without touching the original.
     */
    @Override
    public ProductListItem clone() throws CloneNotSupportedException {
        return (ProductListItem) super.clone();
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public double getOrgPrice() {
        return orgPrice;
    }

    public boolean isPromotionBuyXGetY() {
        return isPromotionBuyXGetY;
    }

    public boolean isNewProduct() {
        return isNewProduct;
    }
}
