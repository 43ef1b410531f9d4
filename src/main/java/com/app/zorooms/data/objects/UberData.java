/*
 * Groups the Jackson shapes of ride estimate responses: EstimatesPrice wraps a list of Price
 * entries and EstimatesTime a list of Time entries, each tied to a product by product_id and
 * display names. UberData has no fields of its own. Snake_case keys are mapped through
 * @JsonProperty, and all numbers are boxed, so absent keys leave null.
 */
package com.app.zorooms.data.objects;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class UberData {

    public static class Price {

        @JsonProperty("localized_display_name")
        public String localizedDisplayName;
        @JsonProperty("high_estimate")
        public Integer highEstimate;
        /**
         * minimum and estimate come back as strings, unlike the integer low_estimate and
         * high_estimate.
         */
        public String minimum;
        public Integer duration;
        public String estimate;
        public Double distance;
        @JsonProperty("display_name")
        public String displayName;
        @JsonProperty("product_id")
        public String productId;
        @JsonProperty("low_estimate")
        public Integer lowEstimate;
        @JsonProperty("surge_multiplier")
        public Double surgeMultiplier;
        @JsonProperty("currency_code")
        public String currencyCode;

        @Override
        public String toString() {
            return "{" +
                    "localizedDisplayName='" + localizedDisplayName + '\'' +
                    ", highEstimate=" + highEstimate +
                    ", minimum='" + minimum + '\'' +
                    ", duration=" + duration +
                    ", estimate='" + estimate + '\'' +
                    ", distance=" + distance +
                    ", displayName='" + displayName + '\'' +
                    ", productId='" + productId + '\'' +
                    ", lowEstimate=" + lowEstimate +
                    ", surgeMultiplier=" + surgeMultiplier +
                    ", currencyCode='" + currencyCode + '\'' +
                    '}';
        }
    }

    public static class EstimatesPrice {

        public List<Price> prices;

        @Override
        public String toString() {
            return "{" +
                    "prices=" + prices +
                    '}';
        }

        /**
         * Leaves prices null, unlike EstimatesTime, which starts its list empty; code reading
         * prices must check for null when the key is absent.
         */
        public EstimatesPrice() {
        }

        /**
         * Wraps a list built by the caller, stored as given.
         */
        public EstimatesPrice(List<Price> prices) {
            this.prices = prices;
        }
    }

    public static class Time {

        @JsonProperty("localized_display_name")
        public String localizedDisplayName;
        public Integer estimate;
        @JsonProperty("display_name")
        public String displayName;
        @JsonProperty("product_id")
        public String productId;

        @Override
        public String toString() {
            return "{" +
                    "localizedDisplayName='" + localizedDisplayName + '\'' +
                    ", estimate=" + estimate +
                    ", displayName='" + displayName + '\'' +
                    ", productId='" + productId + '\'' +
                    '}';
        }
    }

    public static class EstimatesTime {

        public List<Time> times;

        @Override
        public String toString() {
            return "{" +
                    "times=" + times +
                    '}';
        }

        /**
         * Starting empty means a response without times yields an empty list rather than null.
         */
        public EstimatesTime() {
            times = new ArrayList<>();
        }
    }
}
