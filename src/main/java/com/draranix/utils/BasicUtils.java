/*
 * Provides UTC date parsing and formatting, null-aware emptiness checks, and a blocking HTTP call
 * that returns the response body as a string. parseDateString tries a fixed list of ISO-8601
 * patterns in order, while formatDate always writes the first one, so every time string produced
 * here ends in a literal 'Z' with milliseconds. executeRequest builds and closes its own client on
 * each call.
 */
package com.draranix.utils;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public class BasicUtils {
  private static final String TAG = "Ns::BasicUtils";
  /**
   * The order matters, because parsing stops at the first pattern that succeeds. Text with
   * milliseconds and "+0000" fails the first two patterns and matches the third.
   */
  private static final String[] dateFormats = {
      "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
      "yyyy-MM-dd'T'HH:mm:ss'Z'",
      "yyyy-MM-dd'T'HH:mm:ss.SSSZZZ",
      "yyyy-MM-dd'T'HH:mm:ssZZZ",
      "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
      "yyyy-MM-dd'T'HH:mm:ssXXX"
  };
  /**
   * Returns null for null, empty or unmatched input, and logs the last two cases.
   */
  public static final Date parseDateString(String timestampStr) {
    Date date = null;
    boolean parsed = false;
    int index = 0;
    if (isNonEmpty(timestampStr)) {
      while (!parsed && index < dateFormats.length) {
        try {
          // A new formatter is made for each attempt, since SimpleDateFormat instances are not
          // thread-safe to share.
          SimpleDateFormat formatter = new SimpleDateFormat(dateFormats[index]);
          // UTC matters for the literal-'Z' patterns, whose text carries no zone of its own.
          formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
          date = formatter.parse(timestampStr);
          parsed = true;
        } catch (ParseException pe) {
          index++;
        }
      }
    }
    if (!parsed) {
      Log.e(TAG, "Unable to parse date, not in any of the supported formats: "+timestampStr);
    }
    return date;
  }

  public static final String formatDate(Date timestamp) {
    String timestampStr = null;
    if (timestamp != null) {
      // Always uses the first pattern, so the output shape is yyyy-MM-dd'T'HH:mm:ss.SSS'Z' in UTC.
      SimpleDateFormat formatter = new SimpleDateFormat(dateFormats[0]);
      formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
      timestampStr = formatter.format(timestamp);
    }
    return timestampStr;
  }

    public static final Calendar utcCalendar() {
      return new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    }

  public static final String nowString() {
    return formatDate(nowDate());
  }

  public static final Date nowDate() {
    // A Date is an instant, so the UTC calendar does not shift the value; the zone only matters
    // when formatting.
    return utcCalendar().getTime();
  }

  public static final boolean isEmpty(String o) {
    return o == null || o.isEmpty();
  }

  public static final boolean isNonEmpty(String o) {
    return o != null && !o.isEmpty();
  }

  public static final boolean isNonEmpty(Collection o) {
    return o != null && !o.isEmpty();
  }

  /**
   * Returns an empty string both on a non-2xx status and on an IOException, so callers cannot tell
   * a failure from an empty body.
   */
  public static final String executeRequest(HttpUriRequest uriRequest) {
    StringBuilder response = new StringBuilder();

    AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Draranix::Android::RestClient");
    try {
      HttpResponse httpResponse = httpClient.execute(uriRequest);
      int statusCode = httpResponse.getStatusLine().getStatusCode();
      if (statusCode >= 200 && statusCode <= 299) {
        BufferedReader rd = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
        String line = "";
        // readLine drops line breaks, so a multi-line body comes back joined with no separators.
        while ((line = rd.readLine()) != null) {
          response.append(line);
        }
      } else {
        Log.e(TAG, "Server returned error: "+statusCode+" and message "+httpResponse.getStatusLine().getReasonPhrase());
      }
    } catch (IOException e) {
      Log.e(TAG, "Connection error:"+e);
    } finally {
      // Runs on every path and releases the client created for this call.
      httpClient.close();
    }
    return response.toString();
  }
}
