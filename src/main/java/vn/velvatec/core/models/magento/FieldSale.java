/*
 * Holds a field sale user's profile, access token and store details as parsed by Gson, with a few
 * getters that reshape the raw fields. Only the role can change after parsing, through setRole;
 * every other field is fixed by the JSON.
 */
package vn.velvatec.core.models.magento;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FieldSale {
    @SerializedName("user_id")
    @Expose
    private long userId;

    @SerializedName("websiteId")
    @Expose
    private long websiteId;

    @SerializedName("storeId")
    @Expose
    private long storeId;

    @SerializedName("access_token")
    @Expose
    private String accessToken;

    @SerializedName("firstname")
    @Expose
    private String firstName;

    @SerializedName("lastname")
    @Expose
    private String lastName;

    @SerializedName("zalo_oa_id")
    @Expose
    private String zaloOAId;

    @SerializedName("zalo_oa_name")
    @Expose
    private String zaloOAName;

    @SerializedName("store_name")
    @Expose
    private String storeName;

    @SerializedName("store_code")
    @Expose
    private String storeCode;

    @SerializedName("is_confirmed")
    @Expose
    private int isConfirmed;

    @SerializedName("email")
    @Expose
    private String email;

    @SerializedName("code")
    @Expose
    private String code;

    @SerializedName("currency")
    @Expose
    private String currency;

    @SerializedName("role")
    @Expose
    private UserRole role;

    public long getStoreId() {
        return storeId;
    }

    public String getCurrency() {
        return currency;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Lowercases the "code" value and passes null through, so "VN" becomes "vn" and an absent code
     * stays null.
     */
    public String getCountryCode() {
        return code != null ? code.toLowerCase() : null;
    }

    public long getUserId() {
        return userId;
    }

    public long getWebsiteId() {
        return websiteId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreCode() {
        return storeCode;
    }

    /**
     * The JSON integer counts as confirmed only when positive: 1 gives true, while 0 or any
     * negative value gives false.
     */
    public boolean isConfirmed() {
        return isConfirmed > 0;
    }

    /**
     * String.format prints a null part as the text "null", so firstName "An" with no lastName
     * yields "An null"; when both are present they are joined by one space.
     */
    public String getFullName() {
        return String.format("%s %s", firstName, lastName);
    }

    public String getZaloOAId() {
        return zaloOAId;
    }

    public String getZaloOAName() {
        return zaloOAName;
    }

    public UserRole getRole() {
        return role;
    }

    public void setRole(UserRole role) {
        this.role = role;
    }

}
