package vn.velvatec.core.models.magento;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Comparator;

import vn.velvatec.core.R;

/**
 * A Magento store (region) of a website. Kept in preferences as JSON and passed along inside
 * ICareMemberBody, so it must stay Serializable.
 */
public class Store implements Serializable {
    @Expose
    @SerializedName("id")
    private long id;

    @Expose
    @SerializedName("code")
    private String code;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("website_id")
    private long websiteId;

    @Expose
    @SerializedName("currency_code")
    private String currencyCode;

    /**
     * Orders stores by region: "vn_north" first, then any other code (a missing one included),
     * then "vn_south". Collections.reverseOrder of it puts "vn_south" first.
     */
    public static final Comparator<Store> NORTH_FIRST = (a, b) -> Integer.compare(regionRank(a), regionRank(b));

    private static int regionRank(Store store) {
        if ("vn_north".equals(store.getCode())) {
            return -1;
        }
        return "vn_south".equals(store.getCode()) ? 1 : 0;
    }

    public Store() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public long getWebsiteId() {
        return websiteId;
    }

    /**
     * "VND" is matched without regard to case and replaced by the short currency string resource.
     * Any other code is returned as it is, and a store without a currency gives "".
     */
    public String getCurrency(Context context) {
        if (currencyCode == null) {
            return "";
        }
        if (currencyCode.equalsIgnoreCase("VND")) {
            return context.getResources().getString(R.string.short_vietnam_currency);
        }
        return currencyCode;
    }

    /**
     * Stores are the same when their ids are, so a store read back from preferences matches the
     * one in a freshly loaded list.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Store)) {
            return false;
        }
        return id == ((Store) obj).id;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(id).hashCode();
    }
}
