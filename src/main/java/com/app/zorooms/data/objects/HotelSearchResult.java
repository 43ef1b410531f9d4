/*
 * Declares the Jackson shapes for a hotel search response. The top-level result holds a message, a
 * success flag, a list of HotelResult entries and a shared policy list. Each HotelResult carries
 * price blocks, an optional deal and label, and a Hotels.Hotel record. Keys named in @JsonProperty
 * map snake_case or digit keys onto Java fields; the rest are matched by field name. Boxed types
 * such as Boolean and Double stay null when the response omits the key, so readers must null-check
 * them.
 */
package com.app.zorooms.data.objects;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonProperty;

public class HotelSearchResult {

    public String message;
    public Boolean success;
    @JsonProperty("hotel_list")
    public List<HotelResult> hotelList;
    @JsonProperty("all_hotel_policy")
    public ArrayList<String> allHotelPolicy;

    @Override
    public String toString() {
        return "{" +
                "message='" + message + '\'' +
                ", success=" + success +
                ", hotelList=" + hotelList +
                ", allHotelPolicy=" + allHotelPolicy +
                '}';
    }

    public static class Price {

        /**
         * Maps a JSON object whose keys are the strings "1", "0" and "2" onto fields, since Java
         * identifiers cannot be digits; the values are kept as strings, not parsed.
         */
        @JsonProperty("1")
        public String _1;
        @JsonProperty("0")
        public String _0;
        @JsonProperty("2")
        public String _2;

        @Override
        public String toString() {
            return "{" +
                    "_1='" + _1 + '\'' +
                    ", _0='" + _0 + '\'' +
                    ", _2='" + _2 + '\'' +
                    '}';
        }
    }

    public static class Label {

        public String color;
        public String text;

        @Override
        public String toString() {
            return "{" +
                    "text='" + text + '\'' +
                    ", color='" + color + '\'' +
                    '}';
        }
    }

    public static class Text {

        /**
         * long and short are Java keywords, so these keys are read into textLong and textShort
         * through the annotation.
         */
        @JsonProperty("long")
        public String textLong;
        @JsonProperty("short")
        public String textShort;

        @Override
        public String toString() {
            return "{" +
                    "textLong='" + textLong + '\'' +
                    ", textShort='" + textShort + '\'' +
                    '}';
        }
    }

    public static class Deal {

        public Text text;
        public String color;
        @JsonProperty("expire_at")
        public String expireAt;

        @Override
        public String toString() {
            return "{" +
                    "text='" + text + '\'' +
                    ", color='" + color + '\'' +
                    ", expireAt='" + expireAt + '\'' +
                    '}';
        }
    }

    public static class HotelResult {

        public Boolean available;
        public Price price;
        /**
         * Reuses the Price shape for the price_strike key.
         */
        @JsonProperty("price_strike")
        public Price priceStrike;
        public Double total;
        @JsonProperty("total_strike")
        public Double totalStrike;
        public Integer id;
        /**
         * Uses the Hotels.Hotel shape, so its list fields start empty rather than null when their
         * keys are absent.
         */
        public Hotels.Hotel hotel;
        public Integer nights;
        public Deal deal;
        public Label label;
        @JsonProperty("amount_per_night")
        public Double amountPerNight;
        @JsonProperty("amount_per_night_strike")
        public Double amountPerNightStrike;
        /**
         * Boxed, so an absent pay_at_hotel key leaves null rather than false.
         */
        @JsonProperty("pay_at_hotel")
        public Boolean isPayAtHotel;
        @JsonProperty("hotel_policy")
        public ArrayList<String> hotelPolicy;

        @Override
        public String toString() {
            // hotelPolicy is null-checked before joining because it is passed to TextUtils.join;
            // every other field relies on its own toString.
            return "{" +
                    "available=" + available +
                    ", price=" + price +
                    ", total=" + total +
                    ", id=" + id +
                    ", hotel=" + hotel +
                    ", nights=" + nights +
                    ", deal=" + deal +
                    ", label=" + label +
                    ", amountPerNight=" + amountPerNight +
                    ", priceStrike=" + priceStrike +
                    ", isPayAtHotel=" + isPayAtHotel +
                    ", hotelPolicy=" + (hotelPolicy == null ? null : TextUtils.join(", ", hotelPolicy)) +
                    '}';
        }
    }
}
