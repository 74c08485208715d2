// Stand-in for com.google.android.gms.analytics.ecommerce.Product (play-services-analytics,
// whose pre-AndroidX versions are not served here).
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A product of an e-commerce hit; its fields become hit parameters "&amp;pr&lt;n&gt;id" etc.
 */
public class Product {

    private final Map<String, String> mFields = new LinkedHashMap<>();

    public Product setId(String id) {
        mFields.put("id", id);
        return this;
    }

    public Product setName(String name) {
        mFields.put("nm", name);
        return this;
    }

    public Product setCategory(String category) {
        mFields.put("ca", category);
        return this;
    }

    public Product setPosition(int position) {
        mFields.put("ps", Integer.toString(position));
        return this;
    }

    public Product setPrice(double price) {
        mFields.put("pr", Double.toString(price));
        return this;
    }

    public Product setQuantity(int quantity) {
        mFields.put("qt", Integer.toString(quantity));
        return this;
    }

    /**
     * @param index 1-based position of the product in its hit
     * @return the product's hit parameters
     */
    public Map<String, String> build(int index) {
        Map<String, String> params = new LinkedHashMap<>();
        for (Map.Entry<String, String> field : mFields.entrySet()) {
            if (field.getValue() != null) {
                params.put("&pr" + index + field.getKey(), field.getValue());
            }
        }
        return params;
    }

    @Override
    public String toString() {
        return "Product" + mFields;
    }
}
