package vn.velvatec.member.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A Magento custom option of a product (colour, capacity...) with its values. Used as the key of
 * Product.getOptionSelected(), so two copies of the same option (one parsed again from JSON, one
 * read back from a Bundle) are equal when their option ids are.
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
     * One choice of an option. The prices are those of the option matrix entry that matches the
     * choice; OptionsDialogFragment copies them in.
     */
    public static class Value implements Serializable {
        @SerializedName("option_type_id")
        @Expose
        private long optionTypeId;
        @SerializedName("title")
        @Expose
        private String value;
        @SerializedName("price")
        @Expose
        private double price;
        @SerializedName("org_price")
        @Expose
        private double orgPrice;
        @SerializedName("insurance_amount")
        @Expose
        private double insuranceAmount;

        public long getOptionTypeId() {
            return optionTypeId;
        }

        public String getValue() {
            return value;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getOrgPrice() {
            return orgPrice;
        }

        public void setOrgPrice(double orgPrice) {
            this.orgPrice = orgPrice;
        }

        public double getInsuranceAmount() {
            return insuranceAmount;
        }

        public void setInsuranceAmount(double insuranceAmount) {
            this.insuranceAmount = insuranceAmount;
        }
    }
}
