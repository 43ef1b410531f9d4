/*
 * Jackson shape for a restaurant search response: counts and paging values, a radius, an
 * advertisements list of untyped objects and a results list. Each Result holds one Result_ under
 * the key result, matching a response where every list item wraps its restaurant in an object.
 * Result_ maps snake_case keys such as rating_aggregate and cost_for_two through @JsonProperty.
 */
package com.app.zorooms.data.objects;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class ZomatoData {

    /**
     * Both lists start empty, so a response omitting them gives empty lists; advertisements is
     * typed Object, so Jackson fills it with generic maps, lists or scalar values.
     */
    public List<Result> results = new ArrayList<>();
    public List<Object> advertisements = new ArrayList<>();
    public Integer chillout;
    public Integer radius;
    public Integer all;
    public Integer dineOut;
    public Integer resultsFound;
    public Integer takeaway;
    public Integer resultsShown;
    public Integer delivery;
    public Integer resultsStart;
    public Integer nightlife;

    public static class Result_ {

        public String id;
        public String name;
        public String address;
        public String locality;
        public String city;
        public String cuisines;
        @JsonProperty("distance_actual")
        public Double distanceActual;
        @JsonProperty("distance_friendly")
        public String distanceFriendly;
        @JsonProperty("rating_aggregate")
        public Double ratingAggregate;
        public Integer votes;
        @JsonProperty("rating_color")
        public String ratingColor;
        @JsonProperty("rating_text")
        public String ratingText;
        @JsonProperty("user_review_count")
        public Integer userReviewCount;
        @JsonProperty("rating_editor_overall")
        public Double ratingEditorOverall;
        @JsonProperty("cost_for_two")
        public Integer costForTwo;
        /**
         * The has_ flags are read as Integer rather than Boolean, so callers compare numbers; an
         * absent key leaves null.
         */
        @JsonProperty("has_discount")
        public Integer hasDiscount;
        @JsonProperty("has_citibank_discount")
        public Integer hasCitibankDiscount;
        @JsonProperty("has_emirates_discount")
        public Integer hasEmiratesDiscount;
        /**
         * Coordinates here are Double, unlike the string coordinates of Hotels.Hotel and
         * Localities.Locality.
         */
        public Double latitude;
        public Double longitude;

        @Override
        public String toString() {
            return "{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", address='" + address + '\'' +
                    ", locality='" + locality + '\'' +
                    ", city='" + city + '\'' +
                    ", cuisines='" + cuisines + '\'' +
                    ", distanceActual=" + distanceActual +
                    ", distanceFriendly='" + distanceFriendly + '\'' +
                    ", ratingAggregate=" + ratingAggregate +
                    ", votes=" + votes +
                    ", ratingColor='" + ratingColor + '\'' +
                    ", ratingText='" + ratingText + '\'' +
                    ", userReviewCount=" + userReviewCount +
                    ", ratingEditorOverall=" + ratingEditorOverall +
                    ", costForTwo=" + costForTwo +
                    ", hasDiscount=" + hasDiscount +
                    ", hasCitibankDiscount=" + hasCitibankDiscount +
                    ", hasEmiratesDiscount=" + hasEmiratesDiscount +
                    ", latitude=" + latitude +
                    ", longitude=" + longitude +
                    '}';
        }
    }

    /**
     * A wrapper with only the result field, so reading a restaurant takes results.get(i).result.
     */
    public static class Result {

        public Result_ result;
    }
}
