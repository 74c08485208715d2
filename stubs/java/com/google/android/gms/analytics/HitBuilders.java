// Stand-in for com.google.android.gms.analytics.HitBuilders (play-services-analytics, whose
// pre-AndroidX versions are not served here).
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builders of the hits a {@link Tracker} sends, as maps of Measurement Protocol parameters.
 */
public class HitBuilders {

    public static class EventBuilder {

        private final Map<String, String> mParams = new LinkedHashMap<>();
        private final List<Product> mProducts = new ArrayList<>();
        private ProductAction mProductAction;

        public EventBuilder() {
            mParams.put("&t", "event");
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

        public EventBuilder setCustomDimension(int index, String dimension) {
            put("&cd" + index, dimension);
            return this;
        }

        /**
         * @param action may be null for an event without e-commerce data
         */
        public EventBuilder setProductAction(ProductAction action) {
            mProductAction = action;
            return this;
        }

        public EventBuilder addProduct(Product product) {
            mProducts.add(product);
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>(mParams);
            if (mProductAction != null) {
                // Only the action's name goes into the hit here, because this stub's ProductAction
                // holds nothing else; the library's builder adds every field the product action
                // has, such as a transaction id or revenue, to the hit in the same way.
                hit.put("&pa", mProductAction.getAction());
            }
            for (int i = 0; i < mProducts.size(); i++) {
                hit.putAll(mProducts.get(i).build(i + 1));
            }
            return hit;
        }

        private void put(String key, String value) {
            if (value != null) {
                mParams.put(key, value);
            } else {
                mParams.remove(key);
            }
        }
    }

    public static class ScreenViewBuilder {

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
