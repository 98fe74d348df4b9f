// Local stand-in for com.google.android.gms:play-services-analytics (Google Analytics v4,
// ecommerce.ProductAction). The served artifact is an empty shell; this one holds the action and
// transaction fields that HitBuilders writes into a hit.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Google Analytics also defines ACTION_REMOVE, ACTION_REFUND and ACTION_CHECKOUT_OPTION, and
 * setters such as setCheckoutStep and setTransactionAffiliation, which this stub lacks.
 */
public class ProductAction {
    public static final String ACTION_DETAIL = "detail";
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_ADD = "add";
    public static final String ACTION_CHECKOUT = "checkout";
    public static final String ACTION_PURCHASE = "purchase";

    private final Map<String, String> fields = new LinkedHashMap<>();

    public ProductAction(String action) {
        put("&pa", action);
    }

    public ProductAction setTransactionId(String transactionId) {
        return put("&ti", transactionId);
    }

    public ProductAction setTransactionRevenue(double revenue) {
        return put("&tr", Double.toString(revenue));
    }

    public ProductAction setTransactionTax(double tax) {
        return put("&tt", Double.toString(tax));
    }

    public ProductAction setTransactionShipping(double shipping) {
        return put("&ts", Double.toString(shipping));
    }

    public ProductAction setTransactionCouponCode(String couponCode) {
        return put("&tcc", couponCode);
    }

    /** The action's hit parameters. */
    public Map<String, String> build() {
        return new LinkedHashMap<>(fields);
    }

    private ProductAction put(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
        return this;
    }

    @Override
    public String toString() {
        return "ProductAction" + fields;
    }
}
