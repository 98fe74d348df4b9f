package vn.velvatec.core.models.mobilegateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A custom option of a product (colour, capacity...) with its values; same keys as
 * member.models.Option. Used as the key of Product.getOptionSelected(), so two copies of the same
 * option are equal when their option ids are.
 */
public class Option implements Serializable {
    @SerializedName("option_id")
    @Expose
    private long optionId;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("values")
    @Expose
    private List<Value> value;

    public long getOptionId() {
        return optionId;
    }

    public String getTitle() {
        return title;
    }

    public List<Value> getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Option)) {
            return false;
        }
        return optionId == ((Option) o).optionId;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(optionId).hashCode();
    }

    /**
     * One choice of an option. selected and selectable are not read from JSON: the option picker
     * sets them from the product's option matrix.
     */
    public static class Value implements Serializable {
        @SerializedName("option_type_id")
        @Expose
        private long optionTypeId;
        @SerializedName("title")
        @Expose
        private String value;

        private boolean selected;
        private boolean selectable = true;

        public long getOptionTypeId() {
            return optionTypeId;
        }

        public String getValue() {
            return value;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelectable() {
            return selectable;
        }

        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }
    }
}
