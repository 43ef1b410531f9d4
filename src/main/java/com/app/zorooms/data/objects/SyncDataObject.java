/*
 * Jackson shape for a sync response: a timestamp, message, success flag and a Data block listing
 * hotels added, deleted and updated, and cities and localities added and updated. Each of the
 * seven lists starts empty, so a category the response leaves out reads as an empty list, and
 * callers can loop over all of them without null checks.
 */
package com.app.zorooms.data.objects;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class SyncDataObject {

    /**
     * Kept as the string the server sent; nothing here parses it.
     */
    public String timestamp;
    public Data data;
    public String message;
    public Boolean success;

    @Override
    public String toString() {
        return "{" +
                "timestamp='" + timestamp + '\'' +
                ", data=" + data +
                ", message='" + message + '\'' +
                ", success=" + success +
                '}';
    }

    public static class Data {

        @JsonProperty("hotel_added")
        public ArrayList<Hotels.Hotel> hotelAdded = new ArrayList<>();
        @JsonProperty("hotel_deleted")
        public ArrayList<Hotels.Hotel> hotelDeleted = new ArrayList<>();
        @JsonProperty("hotel_updated")
        public ArrayList<Hotels.Hotel> hotelUpdated = new ArrayList<>();
        @JsonProperty("city_updated")
        public ArrayList<Cities.City> cityUpdated = new ArrayList<>();
        @JsonProperty("locality_added")
        public ArrayList<Localities.Locality> localityAdded = new ArrayList<>();
        @JsonProperty("locality_updated")
        public ArrayList<Localities.Locality> localityUpdated = new ArrayList<>();
        @JsonProperty("city_added")
        public ArrayList<Cities.City> cityAdded = new ArrayList<>();

        @Override
        public String toString() {
            return "{" +
                    "hotelAdded=" + hotelAdded +
                    ", hotelDeleted=" + hotelDeleted +
                    ", hotelUpdated=" + hotelUpdated +
                    ", cityUpdated=" + cityUpdated +
                    ", localityAdded=" + localityAdded +
                    ", localityUpdated=" + localityUpdated +
                    ", cityAdded=" + cityAdded +
                    '}';
        }
    }
}
