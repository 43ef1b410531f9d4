package com.draranix.api;

import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.draranix.api.auth.DraranixCredentials;
import com.draranix.resource.DraranixActivity;
import com.draranix.resource.DraranixConstants;
import com.draranix.resource.DraranixSubscriber;
import com.draranix.utils.BasicUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpRequest;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriberClient implements DraranixConstants {

    private static final String TAG = "Ns::RestClient";
    
    private static SubscriberClient client = null;
    
    protected String endpoint = null;
    protected String subscriberCreateUrl = null;
    protected String subscriberFindUrl = null;
    protected String activityCreateUrl = null;
    protected String apiKey = null;
    protected String secretToken = null;
    protected String subscriberUid = null;
    protected DraranixSubscriber subscriber = null;
    
    protected boolean credentialsPresent = false;

    /**
     * Constructor with credentials and endpoint
     */
    protected SubscriberClient(DraranixCredentials credentials, String endpoint) {
        
        // The API key is hard-coded
        this.apiKey = "api";
        this.secretToken = credentials.getSecretToken();
        
        if (BasicUtils.isNonEmpty(apiKey) && BasicUtils.isNonEmpty(secretToken)) {
            this.credentialsPresent = true;
        }
        
        this.endpoint = endpoint;
        this.setUrls();
    }

    /**
     * Factory Method with default endpoint
     * @param   credentials         Draranix credentials    
     * @return
     */
    public static SubscriberClient getClient(DraranixCredentials credentials) {
        return getClient(credentials, "https://api.draranix.com/201507");
    }
    
    /**
     * Instance getter with endpoint
     * @param credentials           Draranix credentials
     * @param endpoint              Endpoint URL
     * @return
     */
    public static SubscriberClient getClient(DraranixCredentials credentials, String endpoint) {
        if (client == null) {
            client = new SubscriberClient(credentials, endpoint);
        }
        return client;
    }
    
    /**
     * Initialize an particular subscriber
     * @param subscriberUid
     */
    public void initialize(final String subscriberUid) {
        // We make the subscriber object
        DraranixSubscriber subscriber = new DraranixSubscriber(subscriberUid);
        this.initialize(subscriber);
    }
    
    /**
     * Initialize an particular subscriber
     * @param subscriber
     */
    public void initialize(final DraranixSubscriber subscriber) {
        if (subscriber != null) {
            this.subscriberUid = subscriber.getUid();
            this.subscriber = subscriber;
            this.getOrCreateSubscriber();
        }
    }
    
    /**
     * Check if the subscriber is ready or no
     * @return boolean subscriber ready or no ?
     */
    public boolean isSubscriberReady() {
        return this.subscriber != null && BasicUtils.isNonEmpty(this.subscriber.getResourceLocation());
    }
    
    /**
     * Get the subscriber object
     * @return DraranixSubscriber subscriber
     */
    public DraranixSubscriber get() {
        return this.subscriber;
    }

    /**
     * Update the subscriber object
     */
    public void update(final DraranixSubscriber subscriber) {
        
        if (BasicUtils.isNonEmpty(subscriber.getUid()) && BasicUtils.isNonEmpty(subscriber.getResourceLocation())) {
            AsyncTask<DraranixSubscriber, Void, Void> updateSubscriberTask = new AsyncTask<DraranixSubscriber, Void, Void>() {
                @Override
                protected Void doInBackground(DraranixSubscriber... subs) {
                    updateSubscriber(subs[0]);
                    return null;
                }
            };
            updateSubscriberTask.execute(subscriber);
        }
    }
    
    /**
     * Track a particular activity
     * @param   activity    The DraranixActivity
     */
    public void track(final DraranixActivity activity) {
        if (BasicUtils.isNonEmpty(this.subscriberUid)) {
            AsyncTask<DraranixActivity, Void, Void> trackActivityTask = new AsyncTask<DraranixActivity, Void, Void>() {
                @Override
                protected Void doInBackground(DraranixActivity... activities) {
                    trackActivity(activities[0]);
                    return null;
                }
            };
            trackActivityTask.execute(activity);
        }
    }
    
    /**
     * Resets the Client
     */
    protected void clearSubscriber() {
        subscriber = null;
        subscriberUid = null;
    }

    /**
     * Create a new subscriber
     * @param subscriber        The DraranixSubscriber object to create the new subscriber.
     * @return  DraranixSubscriber     The created subscriber, or null if it could not be created
     */
    protected DraranixSubscriber createSubscriber(DraranixSubscriber subscriber) {
        DraranixSubscriber ns = null;
        
        try {
            // The post data
            JSONObject sjson = new JSONObject();
            sjson.put("subscriber", subscriber.toJSON());
            
            // Create a POST Request
            String c = BasicUtils.executeRequest(newPostRequest(subscriberCreateUrl, sjson));
            
            if (BasicUtils.isNonEmpty(c)) {
                ns = new DraranixSubscriber(parseResponseObject(c));
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON error:" + e);
        }
        
        return ns;
    }

    /**
     * Update an existing subscriber's attributes
     * @param   subscriber          The DraranixSubscriber object to reference the subscriber
     */
    protected void updateSubscriber(DraranixSubscriber subscriber) {
        if (this.isSubscriberReady()) {
            try {
                // The put data
                JSONObject sjson = new JSONObject();
                sjson.put("subscriber", subscriber.toJSON());
        
                // Create a PUT Request
                String json = BasicUtils.executeRequest(newPutRequest(URL(subscriber.getResourceLocation()), sjson));
                if (BasicUtils.isNonEmpty(json)) {
                    this.subscriber = new DraranixSubscriber(parseResponseObject(json));
                }
            } catch (JSONException e) {
                Log.e(TAG, "JSON error:" + e);
            }
            
        } else {
            Log.e(TAG, "RestClient not ready: subscriber missing");
        }
    }

    /**
     * Find and return the subscriber with the provided UID
     * @param   uid
     */
    protected DraranixSubscriber getSubscriber(String uid) {
        DraranixSubscriber subscriber = null;
        try {
            String response = BasicUtils.executeRequest(newGetRequest(String.format(subscriberFindUrl, URLEncoder.encode(uid, "UTF-8"))));
            if (BasicUtils.isNonEmpty(response)) {
                subscriber = new DraranixSubscriber(new JSONObject(response));
                if (BasicUtils.isEmpty(subscriber.getUid()) || BasicUtils.isEmpty(subscriber.getResourceLocation())) {
                    subscriber = null;
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON error:" + e);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "Encoding error:" + e);
        }
        return subscriber;
    }

    /**
     * Track a particular activity
     * @param   activity            The DraranixActivity to track
     */
    protected void trackActivity(DraranixActivity activity) {
        try {
            if (this.isSubscriberReady()) {
                // The post data
                JSONObject subscriber = new JSONObject();
                subscriber.put("uid", this.subscriberUid);

                JSONObject a = activity.toJSON();
                a.put("subscriber", subscriber);
                
                JSONObject p = new JSONObject();
                p.put("activity", a);
                
                // Create a POST Request
                String c = BasicUtils.executeRequest(newPostRequest(this.activityCreateUrl, p));
                if (c.isEmpty()) {
                    Log.e(TAG, "Unable to post activity");
                }
            } else {
                Log.e(TAG, "RestClient not ready: subscriber missing");
            }
        } catch (JSONException e) {
            Log.e(TAG, "JSON Error", e);
        }
    }

    /**
     * Looks up the subscriber by UID in the background, creating it if it does not exist
     */
    private void getOrCreateSubscriber() {
        if (BasicUtils.isNonEmpty(this.subscriberUid)) {
            AsyncTask<DraranixSubscriber, Void, DraranixSubscriber> getSubscriberTask = new AsyncTask<DraranixSubscriber, Void, DraranixSubscriber>() {
                @Override
                protected DraranixSubscriber doInBackground(DraranixSubscriber... subs) {
                    DraranixSubscriber subscriber = getSubscriber(subs[0].getUid());
                    if (subscriber == null) {
                        subscriber = createSubscriber(subs[0]);
                    }
                    return subscriber;
                }
                
                @Override
                protected void onPostExecute(DraranixSubscriber subscriber) {
                    if (subscriber != null) {
                        SubscriberClient.this.subscriber = subscriber;
                        SubscriberClient.this.subscriberUid = subscriber.getUid();
                    } else {
                        Log.e(TAG, "Unable to retrieve subscriber");
                    }
                }
            };
            getSubscriberTask.execute(this.subscriber);
        }
    }
    
    /**
     * Create a new HTTP POST
     * @param url               The URL to be POSTed to
     * @param postData          The JSON data to be that is sent as the POST request
     * @return HttpPost
     */
    private HttpPost newPostRequest(String url, JSONObject postData) {

        HttpPost post = new HttpPost(URL(url));
        
        // Adds the necessary headers
        this.addHeaders(post);

        // Adds the post data
        try {
            ByteArrayEntity entity = new ByteArrayEntity(((postData != null) ? postData.toString(): "").getBytes("UTF-8"));
            post.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "HTTP encoding error: " + e);
            post = null;
        }
        return post;
    }


    /**
     * Create a new HTTP PUT
     * @param url               The URL to be PUT
     * @param postData          The JSON data to be that is sent as the PUT request
     * @return HttpPut
     */
    private HttpPut newPutRequest(String url, JSONObject postData) {

        HttpPut put = new HttpPut(URL(url));
        
        // Adds the necessary headers
        this.addHeaders(put);

        // Adds the post data
        try {
            ByteArrayEntity entity = new ByteArrayEntity(((postData != null) ? postData.toString(): "").getBytes("UTF-8"));
            put.setEntity(entity);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "HTTP encoding error: " + e);
            put = null;
        }
        return put;
    }

    /**
     * Create a new HTTP GET Request
     * @param   url             The URL to be requested
     * @return HttpGet
     */
    private HttpGet newGetRequest(String url) {
        // Return
        HttpGet get = new HttpGet(URL(url));
        
        // Add the required headers
        this.addHeaders(get);
        
        return get;
    }

    
    /**
     * Adds the necessary request headers to the provided HTTP request
     * @param   request         The HTTPRequest to be edited
     */
    private void addHeaders(HttpRequest request) {
        String auth = this.apiKey + ":" + this.secretToken;
        auth = "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
        
        // The necessary headers
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Accept", "application/json");
        request.addHeader("User-Agent", "Draranix::Android::RestClient");
        request.addHeader("Authorization", auth);
    }
    
    /**
     * Replaces the local development base URL with the set endpoint
     * @param url
     * @return
     */
    private String URL(String url) {
        return com.app.zorooms.network.RequestApi.rewrite(url.replace("http://localhost:3000/201507", this.endpoint));
    }
    
    /**
     * Parse the string into a JSONObject
     * @param reply         The String to parse
     * @return
     */
    private JSONObject parseResponseObject(String reply) {
        JSONObject r = null;
        if (BasicUtils.isNonEmpty(reply)) {
            try {
                r = new JSONObject(reply);
            } catch (JSONException e) {
                Log.e(TAG, "JSON error:" + e);
            }
        }
        return r;
    }
    
    /**
     * Parse the string into a JSONArray
     * @param   reply           The string to parse
     * @return  JSONArray
     */
    private JSONArray parseResponseArray(String reply) {
        JSONArray r = null;

        if (BasicUtils.isNonEmpty(reply)) {
            try {
                r = new JSONArray(reply);
            } catch (JSONException e) {
                Log.e(TAG, "JSON error:" + e);
            }
        }
        
        return r;
    }

    /**
     * Sets the URLs for this instance
     */
    private void setUrls() {
        this.subscriberCreateUrl = this.endpoint + "/subscribers.json";
        this.subscriberFindUrl = this.endpoint + "/subscribers.json?uid=%s";
        this.activityCreateUrl = this.endpoint + "/activities.json";
    }
}
