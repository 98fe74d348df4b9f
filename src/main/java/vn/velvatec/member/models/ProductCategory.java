package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A Magento catalog category, read as a tree (each node with its children) and kept flat in the
 * greenDAO table of CategoryDao, one row per category linked by parentId. The children list is
 * not stored; a category loaded from the database has none.
 */
public class ProductCategory implements Serializable {
    @SerializedName("id")
    @Expose
    private long id;
    @SerializedName("parent_id")
    @Expose
    private long parentId;
    @SerializedName("name")
    @Expose
    private String name;
    /**
     * Depth in the tree: the root is 1, its children 2.
     */
    @SerializedName("level")
    @Expose
    private int level;
    @SerializedName("image_url")
    @Expose
    private String imageUrl;
    @SerializedName("children_data")
    @Expose
    private List<ProductCategory> childrenData;

    public ProductCategory() {
    }

    /**
     * A category made on the device, such as the "All categories" entry with id -1.
     */
    public ProductCategory(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Rebuilds a stored category from its columns.
     */
    public ProductCategory(long id, long parentId, String name, int level, String imageUrl) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.level = level;
        this.imageUrl = imageUrl;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<ProductCategory> getChildrenData() {
        return childrenData;
    }
}
