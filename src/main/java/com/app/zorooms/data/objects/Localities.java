/*
 * Jackson shapes for a locality list response: Localities wraps a success flag and a list of
 * Locality records, each with an id, a name, a city name and coordinates kept as strings that
 * callers must parse; SyncDataObject reuses Locality for added and updated localities.
 */
package com.app.zorooms.data.objects;

import java.util.ArrayList;

public class Localities {
    public ArrayList<Locality> locality;
    public boolean success;

    @Override
    public String toString() {
        return "{" +
                "locality=" + locality +
                ", success=" + success +
                '}';
    }

    public static class Locality {
        public int id;
        public String name;
        public String latitude;
        public String longitude;
        public String city;

        @Override
        public String toString() {
            return "{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", latitude='" + latitude + '\'' +
                    ", longitude='" + longitude + '\'' +
                    ", city='" + city + '\'' +
                    '}';
        }
    }
}
