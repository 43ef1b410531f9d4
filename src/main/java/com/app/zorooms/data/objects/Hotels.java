/*
 * Jackson shapes for a hotel list response. Hotels wraps a list of Hotel records and a success
 * flag. Each Hotel nests gallery images, three Facility lists and a route list of strings. Hotel
 * is also reused by HotelSearchResult and SyncDataObject. No field is annotated, so JSON keys are
 * matched to these field names as written, snake_case ones included.
 */
package com.app.zorooms.data.objects;

import java.util.ArrayList;

public class Hotels {
    public ArrayList<Hotel> hotel;
    /**
     * Primitive, so an absent key reads as false, unlike the Boolean success flags of the other
     * responses.
     */
    public boolean success;

    @Override
    public String toString() {
        return "{" +
                "hotel=" + hotel +
                ", success=" + success +
                '}';
    }

    public static class HotelGallery {
        /**
         * Primitive int: a missing id becomes 0, which cannot be told apart from a real 0.
         */
        public int id;
        public String title;
        public String image_url;
        public String hotel;
        public String description;
        public boolean publish;
        public String large;
        public String medium;

        @Override
        public String toString() {
            return "{" +
                    "id=" + id +
                    ", title='" + title + '\'' +
                    ", image_url='" + image_url + '\'' +
                    ", hotel='" + hotel + '\'' +
                    ", description='" + description + '\'' +
                    ", publish=" + publish +
                    ", large='" + large + '\'' +
                    ", medium='" + medium + '\'' +
                    '}';
        }
    }

    public static class Facility {
        /**
         * Boxed, so a missing id stays null, unlike the int ids of Hotel and HotelGallery.
         */
        public Integer id;
        public String name;
        public String description;

        @Override
        public String toString() {
            return "{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", description='" + description + '\'' +
                    '}';
        }
    }

    public static class Hotel {
        public int id;
        public String name;
        public String locality;
        public String latitude;
        public String longitude;
        public int price;
        public String city;
        public String address1;
        public String address2;
        public String street;
        public String description;
        public String contact_cc;
        public ArrayList<HotelGallery> hotel_gallery;
        public ArrayList<Facility> facility;
        public ArrayList<Facility> room_facility;
        public ArrayList<Facility> food_facility;
        public ArrayList<String> route;

        /**
         * Starting every list empty means a response that omits any of these keys still gives
         * empty lists, so loops over them need no null check; a key present in the response
         * replaces the list.
         */
        public Hotel() {
            hotel_gallery = new ArrayList<>();
            facility = new ArrayList<>();
            room_facility = new ArrayList<>();
            food_facility = new ArrayList<>();
            route = new ArrayList<>();
        }

        @Override
        public String toString() {
            return "{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", locality='" + locality + '\'' +
                    ", latitude='" + latitude + '\'' +
                    ", longitude='" + longitude + '\'' +
                    ", price=" + price +
                    ", city='" + city + '\'' +
                    ", address1='" + address1 + '\'' +
                    ", address2='" + address2 + '\'' +
                    ", street='" + street + '\'' +
                    ", description='" + description + '\'' +
                    ", contact_cc='" + contact_cc + '\'' +
                    ", hotel_gallery=" + hotel_gallery +
                    ", facility=" + facility +
                    ", room_facility=" + room_facility +
                    ", food_facility=" + food_facility +
                    ", route=" + route +
                    '}';
        }
    }
}
