package com.app.zorooms.data.objects;

/**
 * One rated aspect of a stay in the booking feedback form: its title and the whole-star rating
 * the user gave it (0 until rated).
 */
public class FeedbackParameter {

    private String title;
    private int rating;

    public FeedbackParameter(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }
}
