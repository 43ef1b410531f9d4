/*
 * Jackson shape for an offers response: a message, a success flag and a list of Offer entries,
 * each a set of strings such as code, title, terms and expiry text. The list starts empty, so a
 * response without data gives an empty list; the second constructor stores a list built elsewhere
 * as given, even null.
 */
package com.app.zorooms.data.objects;

import java.util.ArrayList;
import java.util.List;

public class Offers {

    public String message;
    public List<Offer> data = new ArrayList<>();
    public Boolean success;

    public Offers() {

    }

    public Offers(List<Offer> offers) {
        this.data = offers;
    }

    @Override
    public String toString() {
        return "{" +
                "message='" + message + '\'' +
                ", data=" + data +
                ", success=" + success +
                '}';
    }

    public static class Offer {

        public String image;
        public String code;
        public String description;
        public String expire;
        public String title;
        public String terms;

        @Override
        public String toString() {
            return "{" +
                    "image='" + image + '\'' +
                    ", code='" + code + '\'' +
                    ", description='" + description + '\'' +
                    ", expire='" + expire + '\'' +
                    ", title='" + title + '\'' +
                    ", terms='" + terms + '\'' +
                    '}';
        }
    }
}
