package android.net.http;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

import java.io.IOException;

/**
 * Stand-in for Android's AndroidHttpClient (gone from current Android along with the Apache HTTP
 * classes): hands each request on to an Apache HttpClient 4.5 set up as the original was (the
 * given user agent, 60 s timeouts, no redirects followed).
 */
public final class AndroidHttpClient {
    private static final int TIMEOUT_MS = 60 * 1000;
    private final CloseableHttpClient client;

    private AndroidHttpClient(CloseableHttpClient client) {
        this.client = client;
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        RequestConfig config = RequestConfig.custom()
                .setConnectTimeout(TIMEOUT_MS)
                .setSocketTimeout(TIMEOUT_MS)
                .build();
        return new AndroidHttpClient(HttpClients.custom()
                .setUserAgent(userAgent)
                .setDefaultRequestConfig(config)
                .disableRedirectHandling()
                .build());
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return client.execute(request);
    }

    /** Shuts the connections down; like the original, it throws nothing. */
    public void close() {
        client.getConnectionManager().shutdown();
    }
}
