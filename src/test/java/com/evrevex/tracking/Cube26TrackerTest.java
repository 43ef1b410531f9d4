package com.evrevex.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.app.zorooms.Jobs;
import com.app.zorooms.network.RequestApi;

import java.net.URLDecoder;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The event tracker sends its events to the collector, keeps those it could not send in
 * SQLite and sends them again at the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class Cube26TrackerTest {

    private Application app;

    @Before
    public void setUp() {
        Jobs.server();
        app = RuntimeEnvironment.getApplication();
    }

    private static void await(final String post) throws Exception {
        Jobs.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (String request : Jobs.server().requests()) {
                    if (URLDecoder.decode(request, "UTF-8").matches("POST /collector.example/c.gif .*" + post + ".*")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static EventDTO event(String action) {
        EventDTO event = new EventDTO();
        event.setEventCategory("booking");
        event.setEventAction(action);
        event.setEventLabel("Hotel Silver Oak Residency");
        event.setEventValue("2499");
        return event;
    }

    @Test
    public void laterStartsReportEngagementAndEventsAreSent() throws Exception {
        // The app's start has activated the tracker; the next start is an engagement.
        Cube26Tracker.init(app, "zorooms-j36", false);
        await("product=zorooms-j36.*event=\\{\"event_category\":\"zorooms-j36\",\"event_action\":\"app_engagement\","
                + "\"event_label\":\"ZoRooms\",\"event_value\":\"1.0\"");

        Cube26Tracker.send(app, event("paid-j36"));
        await("event=\\{\"event_category\":\"booking\",\"event_action\":\"paid-j36\",\"event_label\":\"Hotel Silver Oak Residency\"");
    }

    private long unsent() {
        SQLiteDatabase db = new UnsentDataDbHelper(app).getReadableDatabase();
        try {
            return DatabaseUtils.queryNumEntries(db, "unsentdata");
        } finally {
            db.close();
        }
    }

    /**
     * Waits for the tracker's tasks: they run one after another on AsyncTask's serial executor, so
     * once a task queued behind them has run, they have too. The database is read only then.
     */
    private static void afterTrackerTasks() throws Exception {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }.execute().get(30, TimeUnit.SECONDS);
    }

    @Test
    public void unsentEventIsKeptAndSentAtTheNextStart() throws Exception {
        String server = System.getProperty(RequestApi.SERVER_PROPERTY);
        // The collector can't be reached.
        System.setProperty(RequestApi.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            Cube26Tracker.send(app, event("kept-j36"));
            afterTrackerTasks();
        } finally {
            System.setProperty(RequestApi.SERVER_PROPERTY, server);
        }
        assertTrue(unsent() > 0);
        assertTrue(Util.getAnalyticHistoryAvlFromSharedPref(app));

        Cube26Tracker.init(app, "zorooms-j36", false);
        await("events=\\[.*\\{\"event_category\":\"booking\",\"event_action\":\"kept-j36\"");
        afterTrackerTasks();
        assertEquals(0, unsent());
        assertFalse(Util.getAnalyticHistoryAvlFromSharedPref(app));
    }
}
