package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' analytics Product (play-services-analytics is retired along with
 * Universal Analytics): a product's fields under their Measurement Protocol names.
 */
public class Product {
    private final Map<String, String> fields = new HashMap<>();

    private Product put(String key, String value) {
        if (value != null) {
            fields.put(key, value);
        }
        return this;
    }

    public Product setId(String id) {
        return put("id", id);
    }

    public Product setName(String name) {
        return put("nm", name);
    }

    public Product setCategory(String category) {
        return put("ca", category);
    }

    public Product setBrand(String brand) {
        return put("br", brand);
    }

    public Product setPrice(double price) {
        return put("pr", Double.toString(price));
    }

    public Product setCouponCode(String couponCode) {
        return put("cc", couponCode);
    }

    public Product setVariant(String variant) {
        return put("va", variant);
    }

    public Product setQuantity(int quantity) {
        return put("qt", Integer.toString(quantity));
    }

    /** The fields, keyed by the suffix that follows a hit's "&prN". */
    public Map<String, String> build() {
        return new HashMap<>(fields);
    }
}
