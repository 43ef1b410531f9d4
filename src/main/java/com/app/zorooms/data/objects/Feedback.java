/*
 * Holds one booking's ratings and comment, and keeps unsent ones as a JSON list in AppPreferences
 * so they can be posted later. addToPending appends an entry to the stored list.
 * checkAndSubmitFeedback posts the entries for one booking, and tryToSubmitLastFeedback posts the
 * entry at index 0. Each send goes through RequestApi.postFeedback with a wrapper listener that
 * forwards the three callbacks to the caller's optional listener. Only on completion does it call
 * removeFromPending, so a failed send leaves the entry stored for a later try. Every static method
 * re-reads the stored list rather than caching it, and mapping errors are printed and swallowed.
 */
package com.app.zorooms.data.objects;

import android.content.Context;

import com.app.zorooms.data.AppPreferences;
import com.app.zorooms.network.RequestApi;
import com.zalneria.baserequests.BaseRequest;
import com.zalneria.exceptions.MapperException;
import com.zalneria.listeners.AppRequestListener;
import com.zalneria.mapper.ZoMapper;

import java.util.ArrayList;

public class Feedback {
    private float overallRating;
    private int food;
    private int facilities;
    private int wifi;
    private int services;
    private String comments;
    /**
     * The booking this feedback belongs to; every lookup and removal in the pending list matches
     * on this value alone, never on the ratings or comment.
     */
    private int bookingId;

    // For Jackson: stored pending feedback is read back into the fields its getters name.
    private Feedback() {
    }

    /**
     * Stores the values as given, with no range or null check on any of them.
     */
    public Feedback(int bookingId, float overallRating, int food, int facilities, int wifi, int services, String comments) {
        this.bookingId = bookingId;
        this.overallRating = overallRating;
        this.food = food;
        this.facilities = facilities;
        this.wifi = wifi;
        this.services = services;
        this.comments = comments;
    }

    public float getOverallRating() {
        return overallRating;
    }

    public int getFood() {
        return food;
    }

    public int getFacilities() {
        return facilities;
    }

    public int getWifi() {
        return wifi;
    }

    public int getServices() {
        return services;
    }

    public String getComments() {
        return comments;
    }

    public int getBookingId() {
        return bookingId;
    }

    // Static Methods---------------------------------------------------------------------------------------------------------------------------------

    public static boolean checkAndSubmitFeedback(final Context context, int bookingId, final AppRequestListener requestlistener) {

        // Becomes true as soon as one stored entry matches, before any request finishes, so the
        // result means a send was started, not that it succeeded.
        boolean feedFound = false;
        try {
            final ArrayList<Feedback> pendingFeeds = ZoMapper.getInstance().mapToArrayList(AppPreferences.getPendingFeedback(context), Feedback.class);
            // A null or empty stored list posts nothing and the method returns false.
            if (pendingFeeds != null && pendingFeeds.size() > 0) {
                for (final Feedback feedback : pendingFeeds) {
                    // Every matching entry is posted, not just the first: with two stored entries
                    // for booking 42, two requests go out, and each completion removes one entry
                    // for 42 through removeFromPending.
                    if (feedback.getBookingId() == bookingId) {
                        feedFound = true;
                        // The final feedback captured here is the one removeFromPending later
                        // looks up by booking id when this request completes.
                        RequestApi.getInstance().postFeedback(feedback, new AppRequestListener() {
                            @Override
                            public <T> void onRequestStarted(BaseRequest<T> request) {
                                // The caller's listener is optional; each forwarded callback
                                // checks it for null first.
                                if (requestlistener != null) {
                                    requestlistener.onRequestStarted(request);
                                }
                            }

                            @Override
                            public <T> void onRequestCompleted(BaseRequest<T> request) {
                                if (requestlistener != null) {
                                    requestlistener.onRequestCompleted(request);
                                }
                                // The list stored now, not the one read when the method was
                                // called, loses this entry.
                                removeFromPending(context, feedback);
                            }

                            // On failure the entry stays stored, so a later call to either submit
                            // method sends it again.
                            @Override
                            public <T> void onRequestFailed(BaseRequest<T> request) {
                                if (requestlistener != null) {
                                    requestlistener.onRequestFailed(request);
                                }
                            }
                        }, context);
                    }
                }
            }
        } catch (MapperException e) {
            // A MapperException is printed and not rethrown; the method then returns whatever
            // feedFound held at that point.
            e.printStackTrace();
        }
        return feedFound;
    }

    /**
     * Appends without looking for an existing entry of the same booking, so adding twice stores
     * two entries; if the mapping throws, nothing is saved.
     */
    public static void addToPending(Context context, Feedback feedback) {

        try {
            ArrayList<Feedback> pendingFeeds = ZoMapper.getInstance().mapToArrayList(AppPreferences.getPendingFeedback(context), Feedback.class);
            // A null list from the mapper starts a fresh one, so the new entry is saved alone.
            if (pendingFeeds == null) {
                pendingFeeds = new ArrayList<>();
            }
            pendingFeeds.add(feedback);
            AppPreferences.savePendingFeedback(context, ZoMapper.getInstance().convertToJsonString(pendingFeeds));
        } catch (MapperException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the first stored entry for the feedback's booking from the list as stored now, so
     * entries added or cleared while it was sent stay that way.
     */
    private static void removeFromPending(Context context, Feedback feedback) {
        try {
            ArrayList<Feedback> pendingFeeds = ZoMapper.getInstance().mapToArrayList(AppPreferences.getPendingFeedback(context), Feedback.class);
            // If the stored list maps to null, nothing is written back.
            if (pendingFeeds != null) {
                for (Feedback pending : pendingFeeds) {
                    if (pending.getBookingId() == feedback.getBookingId()) {
                        pendingFeeds.remove(pending);
                        // Leaving the loop right after the remove keeps the for-each iterator from
                        // stepping over the changed list, which can throw
                        // ConcurrentModificationException; it also limits removal to a single
                        // entry.
                        break;
                    }
                }
                // Saved even when no entry matched, which rewrites the same contents.
                AppPreferences.savePendingFeedback(context, ZoMapper.getInstance().convertToJsonString(pendingFeeds));
            }
        } catch (MapperException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the entry at index 0 of the stored list; because addToPending appends at the end,
     * the entry added first is tried first. Does nothing when the list is null or empty.
     */
    public static void tryToSubmitLastFeedback(final Context context, final AppRequestListener requestlistener) {

        try {
            final ArrayList<Feedback> pendingFeeds = ZoMapper.getInstance().mapToArrayList(AppPreferences.getPendingFeedback(context), Feedback.class);
            if (pendingFeeds != null && pendingFeeds.size() > 0) {
                final Feedback feedback = pendingFeeds.get(0);
                RequestApi.getInstance().postFeedback(feedback, new AppRequestListener() {
                    @Override
                    public <T> void onRequestStarted(BaseRequest<T> request) {
                        if (requestlistener != null) {
                            requestlistener.onRequestStarted(request);
                        }
                    }

                    @Override
                    public <T> void onRequestCompleted(BaseRequest<T> request) {
                        if (requestlistener != null) {
                            requestlistener.onRequestCompleted(request);
                        }
                        // The entry is dropped from storage only after the request completes.
                        removeFromPending(context, feedback);
                    }

                    @Override
                    public <T> void onRequestFailed(BaseRequest<T> request) {
                        if (requestlistener != null) {
                            requestlistener.onRequestFailed(request);
                        }
                    }
                }, context);
            }
        } catch (MapperException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return "{" +
                "bookingId=" + bookingId +
                ", overallRating=" + overallRating +
                ", food=" + food +
                ", facilities=" + facilities +
                ", wifi=" + wifi +
                ", services=" + services +
                ", comments='" + comments + '\'' +
                '}';
    }
}
