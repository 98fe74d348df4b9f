/*
 * Carries the parameters of an order submission as a Gson-mapped, Serializable object whose JSON
 * keys are fixed by @SerializedName, not by the Java field names. Four constructors fill growing
 * subsets of the same fields: a 17-argument base set, the base plus promotion product and options,
 * the base plus cart id, pre-order flag and transaction id, and all of these together. A field a
 * constructor skips keeps its Java default (0, false or null), and the primitive ones still go out
 * in the JSON as 0 or false. Getters and setters cover only the base set; cart, pre-order,
 * transaction and promotion fields have no accessors, so Java code sets them only through the
 * constructors.
 */
package vn.velvatec.core.models.mobilegateway.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import vn.velvatec.core.models.mobilegateway.OptionValue;

public class OrderParamsInfoRequest implements Serializable {

    /**
     * Chosen product options; null unless supplied, and Gson by default leaves a null field out of
     * the output instead of writing null.
     */
    @Expose
    @SerializedName("optionValues")
    private List<OptionValue> optionValues;

    /**
     * Both saving fields are primitive long, so an unset value is serialized as 0 and the receiver
     * cannot tell "not given" from zero.
     */
    @Expose
    @SerializedName("savingAccount")
    private long savingAccount;

    @Expose
    @SerializedName("savingAmount")
    private long savingAmount;

    @Expose
    @SerializedName("itemInstallment")
    private String itemInstallment;

    /**
     * Constructors and the setter take this as a parameter named extraMonth; the JSON key is
     * extraMonths.
     */
    @Expose
    @SerializedName("extraMonths")
    private int extraMonths;

    @Expose
    @SerializedName("couponCode")
    private String couponCode;

    @Expose
    @SerializedName("customerId")
    private String customerId;

    /**
     * Java name quantity, JSON key qty, so anything reading or writing the JSON must use qty.
     */
    @Expose
    @SerializedName("qty")
    private int quantity;

    @Expose
    @SerializedName("isInsurance")
    private boolean isInsurance;

    @Expose
    @SerializedName("customerAddressId")
    private String customerAddressId;

    @Expose
    @SerializedName("addressIcareId")
    private String addressIcareId;

    /**
     * Sent as a number, and as 0 when no constructor or setter gives it a value.
     */
    @Expose
    @SerializedName("shippingMethod")
    private long shippingMethod;

    @Expose
    @SerializedName("itemId")
    private String itemId;

    @Expose
    @SerializedName("saleRefId")
    private String saleRefId;

    @Expose
    @SerializedName("invoiceCompanyName")
    private String invoiceCompanyName;

    @Expose
    @SerializedName("invoiceAddress")
    private String invoiceAddress;

    @Expose
    @SerializedName("invoiceTaxCode")
    private String invoiceTaxCode;

    /**
     * Set only by the second and fourth constructors; every other path leaves it 0.
     */
    @Expose
    @SerializedName("promotionProductId")
    private long promotionProductId;

    /**
     * Likewise set only by the second and fourth constructors, otherwise null and so absent from
     * the JSON.
     */
    @Expose
    @SerializedName("promotionOptionValues")
    private List<OptionValue> promotionOptionValues;

    /**
     * Set only by the third and fourth constructors; otherwise 0, with isPreOrder false and
     * transactionId null.
     */
    @Expose
    @SerializedName("cartId")
    private long cartId;

    @Expose
    @SerializedName("isPreOrder")
    private boolean isPreOrder;

    /**
     * The only snake_case key in this class, so renaming it to match the others would change the
     * JSON contract.
     */
    @Expose
    @SerializedName("transaction_id")
    private String transactionId;

    /**
     * Leaves every field at its default; Gson uses a no-argument constructor like this one when it
     * creates instances from JSON.
     */
    public OrderParamsInfoRequest() {
    }

    /**
     * Base set only, so a request built here serializes promotionProductId and cartId as 0,
     * isPreOrder as false, and omits transactionId and promotionOptionValues.
     */
    public OrderParamsInfoRequest(List<OptionValue> values, long savingAccount, long savingAmount, String itemInstallment, int extraMonth, String couponCode, String customerId, int quantity, boolean isInsurance, String customerAddressId, String addressIcareId, long shippingMethod, String itemId, String saleRefId, String invoiceCompanyName, String invoiceAddress, String invoiceTaxCode) {
        // The caller's list reference is stored as given, so later changes to that list show up in
        // this request.
        this.optionValues = values;
        this.savingAccount = savingAccount;
        this.savingAmount = savingAmount;
        this.itemInstallment = itemInstallment;
        this.extraMonths = extraMonth;
        this.couponCode = couponCode;
        this.customerId = customerId;
        this.quantity = quantity;
        this.isInsurance = isInsurance;
        this.customerAddressId = customerAddressId;
        this.addressIcareId = addressIcareId;
        this.shippingMethod = shippingMethod;
        this.itemId = itemId;
        this.saleRefId = saleRefId;
        this.invoiceCompanyName = invoiceCompanyName;
        this.invoiceAddress = invoiceAddress;
        this.invoiceTaxCode = invoiceTaxCode;
    }

    /**
     * Adds the promotion product and its options; cart id, pre-order flag and transaction id stay
     * at their defaults.
     */
    public OrderParamsInfoRequest(List<OptionValue> values, long savingAccount, long savingAmount, String itemInstallment, int extraMonth, String couponCode, String customerId, int quantity, boolean isInsurance, String customerAddressId, String addressIcareId, long shippingMethod, String itemId, String saleRefId, String invoiceCompanyName, String invoiceAddress, String invoiceTaxCode, long promotionProductId, List<OptionValue> promotionOptionValues) {
        this.optionValues = values;
        this.savingAccount = savingAccount;
        this.savingAmount = savingAmount;
        this.itemInstallment = itemInstallment;
        this.extraMonths = extraMonth;
        this.couponCode = couponCode;
        this.customerId = customerId;
        this.quantity = quantity;
        this.isInsurance = isInsurance;
        this.customerAddressId = customerAddressId;
        this.addressIcareId = addressIcareId;
        this.shippingMethod = shippingMethod;
        this.itemId = itemId;
        this.saleRefId = saleRefId;
        this.invoiceCompanyName = invoiceCompanyName;
        this.invoiceAddress = invoiceAddress;
        this.invoiceTaxCode = invoiceTaxCode;
        this.promotionProductId = promotionProductId;
        this.promotionOptionValues = promotionOptionValues;
    }

    /**
     * Adds cart id, pre-order flag and transaction id; the promotion fields stay at 0 and null.
     */
    public OrderParamsInfoRequest(
            List<OptionValue> values,
            long savingAccount,
            long savingAmount,
            String itemInstallment,
            int extraMonth,
            String couponCode,
            String customerId,
            int quantity,
            boolean isInsurance,
            String customerAddressId,
            String addressIcareId,
            long shippingMethod,
            String itemId,
            String saleRefId,
            String invoiceCompanyName,
            String invoiceAddress,
            String invoiceTaxCode,
            long cartId,
            boolean isPreOrder,
            String transactionId) {
        this.optionValues = values;
        this.savingAccount = savingAccount;
        this.savingAmount = savingAmount;
        this.itemInstallment = itemInstallment;
        this.extraMonths = extraMonth;
        this.couponCode = couponCode;
        this.customerId = customerId;
        this.quantity = quantity;
        this.isInsurance = isInsurance;
        this.customerAddressId = customerAddressId;
        this.addressIcareId = addressIcareId;
        this.shippingMethod = shippingMethod;
        this.itemId = itemId;
        this.saleRefId = saleRefId;
        this.invoiceCompanyName = invoiceCompanyName;
        this.invoiceAddress = invoiceAddress;
        this.invoiceTaxCode = invoiceTaxCode;
        this.cartId = cartId;
        this.isPreOrder = isPreOrder;
        this.transactionId = transactionId;
    }

    /**
     * Fills every field; extraMonths is assigned after quantity here, which makes no difference
     * since each assignment is independent.
     */
    public OrderParamsInfoRequest(
            List<OptionValue> values,
            long savingAccount,
            long savingAmount,
            String itemInstallment,
            int extraMonth,
            String couponCode,
            String customerId,
            int quantity,
            boolean isInsurance,
            String customerAddressId,
            String addressIcareId,
            long shippingMethod,
            String itemId,
            String saleRefId,
            String invoiceCompanyName,
            String invoiceAddress,
            String invoiceTaxCode,
            long cartId,
            boolean isPreOrder,
            String transactionId,
            long promotionProductId,
            List<OptionValue> promotionOptionValues) {
        this.optionValues = values;
        this.savingAccount = savingAccount;
        this.savingAmount = savingAmount;
        this.itemInstallment = itemInstallment;
        this.couponCode = couponCode;
        this.customerId = customerId;
        this.quantity = quantity;
        this.extraMonths = extraMonth;
        this.isInsurance = isInsurance;
        this.customerAddressId = customerAddressId;
        this.addressIcareId = addressIcareId;
        this.shippingMethod = shippingMethod;
        this.itemId = itemId;
        this.saleRefId = saleRefId;
        this.invoiceCompanyName = invoiceCompanyName;
        this.invoiceAddress = invoiceAddress;
        this.invoiceTaxCode = invoiceTaxCode;
        this.cartId = cartId;
        this.isPreOrder = isPreOrder;
        this.transactionId = transactionId;
        this.promotionProductId = promotionProductId;
        this.promotionOptionValues = promotionOptionValues;
    }

    public List<OptionValue> getOptionValues() {
        return optionValues;
    }

    public void setOptionValues(List<OptionValue> optionValues) {
        this.optionValues = optionValues;
    }

    public long getSavingAccount() {
        return savingAccount;
    }

    public void setSavingAccount(long savingAccount) {
        this.savingAccount = savingAccount;
    }

    public long getSavingAmount() {
        return savingAmount;
    }

    public void setSavingAmount(long savingAmount) {
        this.savingAmount = savingAmount;
    }

    public String getItemInstallment() {
        return itemInstallment;
    }

    public void setItemInstallment(String itemInstallment) {
        this.itemInstallment = itemInstallment;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * This and getIsInsurance return the same field, so tools that look for either the is- or get-
     * form of the name both find it.
     */
    public boolean isIsInsurance() {
        return isInsurance;
    }

    public boolean getIsInsurance() {
        return isInsurance;
    }

    /**
     * The parameter tnc writes the isInsurance field.
     */
    public void setIsInsurance(boolean tnc) {
        this.isInsurance = tnc;
    }

    public String getCustomerAddressId() {
        return customerAddressId;
    }

    public void setCustomerAddressId(String customerAddressId) {
        this.customerAddressId = customerAddressId;
    }

    public String getAddressIcareId() {
        return addressIcareId;
    }

    public void setAddressIcareId(String addressIcareId) {
        this.addressIcareId = addressIcareId;
    }

    public long getShippingMethod() {
        return shippingMethod;
    }

    public void setShippingMethod(long shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getSaleRefId() {
        return saleRefId;
    }

    public void setSaleRefId(String saleRefId) {
        this.saleRefId = saleRefId;
    }

    public String getInvoiceCompanyName() {
        return invoiceCompanyName;
    }

    public void setInvoiceCompanyName(String invoiceCompanyName) {
        this.invoiceCompanyName = invoiceCompanyName;
    }

    public String getInvoiceAddress() {
        return invoiceAddress;
    }

    public void setInvoiceAddress(String invoiceAddress) {
        this.invoiceAddress = invoiceAddress;
    }

    public String getInvoiceTaxCode() {
        return invoiceTaxCode;
    }

    public void setInvoiceTaxCode(String invoiceTaxCode) {
        this.invoiceTaxCode = invoiceTaxCode;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getExtraMonths() {
        return extraMonths;
    }

    /**
     * The parameter extraMonth writes the extraMonths field.
     */
    public void setExtraMonths(int extraMonth) {
        this.extraMonths = extraMonth;
    }
}
