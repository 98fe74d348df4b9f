// Local stand-in for com.google.android.gms:play-services-analytics (Google Analytics v4,
// HitBuilders). The served artifact is an empty shell; these builders produce the hit parameter
// maps (Measurement Protocol names) that Tracker.send takes.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HitBuilders {

    /** A screen view hit, optionally with enhanced-ecommerce products and impressions. */
    public static class ScreenViewBuilder {
        /**
         * Unlike Google Analytics, whose ScreenViewBuilder inherits set, setCustomDimension,
         * setCustomMetric and setNewSession from HitBuilder, this stub offers only the ecommerce
         * setters.
         */
        private final List<Product> products = new ArrayList<>();
        private final Map<String, List<Product>> impressions = new LinkedHashMap<>();
        private ProductAction productAction;

        public ScreenViewBuilder addProduct(Product product) {
            if (product != null) {
                products.add(product);
            }
            return this;
        }

        public ScreenViewBuilder setProductAction(ProductAction action) {
            productAction = action;
            return this;
        }

        public ScreenViewBuilder addImpression(Product product, String impressionList) {
            if (product != null) {
                String list = impressionList == null ? "" : impressionList;
                List<Product> listed = impressions.get(list);
                if (listed == null) {
                    listed = new ArrayList<>();
                    impressions.put(list, listed);
                }
                listed.add(product);
            }
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>();
            hit.put("&t", "screenview");
            if (productAction != null) {
                hit.putAll(productAction.build());
            }
            int index = 1;
            for (Product product : products) {
                hit.putAll(product.build("&pr" + index));
                index++;
            }
            int listIndex = 1;
            for (Map.Entry<String, List<Product>> list : impressions.entrySet()) {
                String prefix = "&il" + listIndex;
                if (!list.getKey().isEmpty()) {
                    hit.put(prefix + "nm", list.getKey());
                }
                int productIndex = 1;
                for (Product product : list.getValue()) {
                    hit.putAll(product.build(prefix + "pi" + productIndex));
                    productIndex++;
                }
                listIndex++;
            }
            return hit;
        }
    }

    /** An event hit: category, action, label and value. */
    public static class EventBuilder {
        private final Map<String, String> hit = new LinkedHashMap<>();

        /**
         * Google Analytics also has an EventBuilder(category, action) constructor and lets events
         * carry addProduct, setProductAction and addImpression; this stub has neither.
         */
        public EventBuilder() {
            hit.put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            put("&el", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            put("&ev", Long.toString(value));
            return this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(hit);
        }

        private void put(String key, String value) {
            if (value == null) {
                hit.remove(key);
            } else {
                hit.put(key, value);
            }
        }
    }
}
