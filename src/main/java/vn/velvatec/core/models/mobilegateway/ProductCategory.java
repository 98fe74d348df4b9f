package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A product category with its sub-categories; same keys as member.models.ProductCategory. Passed
 * between the search screens as a Serializable extra.
 */
public class ProductCategory implements Serializable {
    @SerializedName("id")
    @Expose
    private long id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("image_url")
    @Expose
    private String imageUrl;

    /**
     * Null when the category has no "children_data" key.
     */
    @SerializedName("children_data")
    @Expose
    private List<ProductCategory> childrenData;

    /**
     * Screen state of the category filter, not read from JSON.
     */
    private boolean selected;

    public ProductCategory() {
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<ProductCategory> getChildrenData() {
        return childrenData;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
