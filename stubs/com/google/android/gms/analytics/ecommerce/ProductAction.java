/*
 * Keeps the action and each transaction field in one map under its Measurement Protocol name;
 * setters skip null strings, and build returns a copy.
 */
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' analytics ProductAction (play-services-analytics is retired along
 * with Universal Analytics): an ecommerce action and its transaction, as Measurement Protocol
 * parameters.
 */
public class ProductAction {
    public static final String ACTION_PURCHASE = "purchase";
    private final Map<String, String> params = new HashMap<>();

    public ProductAction(String action) {
        params.put("&pa", action);
    }

    private ProductAction put(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public ProductAction setTransactionId(String id) {
        return put("&ti", id);
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        return put("&ta", affiliation);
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

    public Map<String, String> build() {
        return new HashMap<>(params);
    }
}
