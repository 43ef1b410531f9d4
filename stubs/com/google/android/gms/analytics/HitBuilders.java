package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' HitBuilders (play-services-analytics is retired along with Universal
 * Analytics): build a hit's Measurement Protocol parameters for Tracker.send.
 */
public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> params = new HashMap<>();
        private int products;

        HitBuilder(String hitType) {
            params.put("&t", hitType);
        }

        @SuppressWarnings("unchecked")
        private T self() {
            return (T) this;
        }

        final T set(String key, String value) {
            if (value != null) {
                params.put(key, value);
            }
            return self();
        }

        /** Adds the product as the hit's next product, &pr1..., &pr2... */
        public T addProduct(Product product) {
            // A null product throws NullPointerException here, while the Play services builder
            // logs a warning and leaves the hit unchanged.
            products++;
            for (Map.Entry<String, String> field : product.build().entrySet()) {
                params.put("&pr" + products + field.getKey(), field.getValue());
            }
            return self();
        }

        public T setProductAction(ProductAction action) {
            params.putAll(action.build());
            return self();
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            return set("&utc", category);
        }

        public TimingBuilder setValue(long value) {
            return set("&utt", Long.toString(value));
        }

        public TimingBuilder setVariable(String variable) {
            return set("&utv", variable);
        }

        public TimingBuilder setLabel(String label) {
            return set("&utl", label);
        }
    }
}
