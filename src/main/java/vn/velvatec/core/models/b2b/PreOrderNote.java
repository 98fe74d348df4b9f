/*
 * Maps a pre-order record read from JSON. The note carries ids, a product type and a numeric order
 * status, and its product_data object nests a summary. That summary holds the ordered product, the
 * shipping details and the bank details. No member has a setter, so values arrive only through
 * Gson field reflection. Primitive fields read as 0 when their key is missing, and object fields
 * stay null. ShippingSummary maps a similar shipping shape under keys of its own.
 */
package vn.velvatec.core.models.b2b;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PreOrderNote implements Serializable {
    @SerializedName("id")
    @Expose
    private long id;
    /**
     * Filled from the mgt_user_id key and returned by getMagentoId.
     */
    @SerializedName("mgt_user_id")
    @Expose
    private long magentoId;
    @SerializedName("customer_id")
    @Expose
    private long customerId;
    @SerializedName("product_type")
    @Expose
    private String productType;
    /**
     * Raw status code from order_status; this class does not map it to any name.
     */
    @SerializedName("order_status")
    @Expose
    private int status;
    @SerializedName("product_data")
    @Expose
    private PreOrderSummary preOrderSummary;

    public PreOrderSummary getPreOrderSummary() {
        return preOrderSummary;
    }

    public int getStatus() {
        return status;
    }

    public long getMagentoId() {
        return magentoId;
    }

    public long getId() {
        return id;
    }

    public String getProductType() {
        return productType;
    }

    /**
     * Non-static inner class: each instance belongs to an enclosing PreOrderNote, and the nested
     * product, shipping and bank classes belong to a summary in the same way.
     */
    public class PreOrderSummary implements Serializable{
        @SerializedName("product")
        @Expose
        private PreOrderProduct preOrderProduct;
        @SerializedName("shipping")
        @Expose
        private ShippingInfo shippingInfo;
        /**
         * The bank fields come from the JSON object named dataForCalculate.
         */
        @SerializedName("dataForCalculate")
        @Expose
        private BeneficiaryInfo beneficiaryInfo;

        public PreOrderProduct getPreOrderProduct() {
            return preOrderProduct;
        }

        public BeneficiaryInfo getBeneficiaryInfo() {
            return beneficiaryInfo;
        }

        public ShippingInfo getShippingInfo() {
            return shippingInfo;
        }

        public class PreOrderProduct implements Serializable {
            @SerializedName("id")
            @Expose
            private long id;
            @SerializedName("name")
            @Expose
            private String name;
            @SerializedName("sku")
            @Expose
            private String sku;
            /**
             * Read as a double, so a fractional price keeps its fraction, and a missing key gives
             * 0.0.
             */
            @SerializedName("final_price")
            @Expose
            private double finalPrice;
            @SerializedName("image")
            @Expose
            private String image;

            public double getFinalPrice() {
                return finalPrice;
            }

            public long getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getSku() {
                return sku;
            }

            public String getImage() {
                return image;
            }
        }

        public class BeneficiaryInfo implements Serializable{
            @SerializedName("bankName")
            @Expose
            private String bankName;
            @SerializedName("bankAccount")
            @Expose
            private String bankAccount;
            @SerializedName("bankAccountName")
            @Expose
            private String bankAccountName;

            public String getBankName() {
                return bankName;
            }

            public String getBankAccount() {
                return bankAccount;
            }

            public String getBankAccountName() {
                return bankAccountName;
            }
        }

        public class ShippingInfo implements Serializable{
            /**
             * The JSON key shippingType is returned here by getMethod.
             */
            @SerializedName("shippingType")
            @Expose
            private String method;
            @SerializedName("name")
            @Expose
            private String name;
            @SerializedName("address")
            @Expose
            private String address;

            public String getMethod() {
                return method;
            }

            public String getName() {
                return name;
            }

            public String getAddress() {
                return address;
            }
        }
    }

    /**
     * Reads from the key "method" what ShippingInfo reads from "shippingType", so the two classes
     * map the same shipping data to different JSON keys.
     */
    public class ShippingSummary implements Serializable{
        @SerializedName("method")
        @Expose
        private String method;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("address")
        @Expose
        private String address;
    }
}
