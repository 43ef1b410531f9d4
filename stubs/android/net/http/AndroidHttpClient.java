package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

import java.io.IOException;

/**
 * Stand-in for Android's AndroidHttpClient (gone from current Android along with the Apache HTTP
 * classes): hands each request on to an Apache HttpClient 4.5 set up as the original was (the
 * given user agent, 60 s timeouts, no redirects followed). A DefaultHttpClient: HttpClientBuilder's
 * SSL factory can't load beside android-all's own copy of AllowAllHostnameVerifier.
 */
public final class AndroidHttpClient {
    private static final int TIMEOUT_MS = 60 * 1000;
    private final HttpClient client;

    private AndroidHttpClient(HttpClient client) {
        this.client = client;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        HttpProtocolParams.setUserAgent(params, userAgent);
        HttpClientParams.setRedirecting(params, false);
        return new AndroidHttpClient(new DefaultHttpClient(params));
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    /** Shuts the connections down; like the original, it throws nothing. */
    public void close() {
        client.getConnectionManager().shutdown();
    }
}
