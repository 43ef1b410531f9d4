package com.payu.india.PostParams;

import com.payu.india.Model.PostData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Part of the PayU India SDK stand-in (the gateway's SDK can't be had here): builds a
 * key=value&... post string (values form-encoded) and keeps the first error found.
 */
final class PostString {
    private final StringBuilder post = new StringBuilder();
    private String error;

    /** Appends a field that must have a non-empty value. */
    void add(String name, String value) {
        if (value == null || value.isEmpty()) {
            fail(name + " is missing");
        } else {
            append(name, value);
        }
    }

    /** Appends a field that may be empty but must be set (the udfs, which the hash covers). */
    void addMayBeEmpty(String name, String value) {
        if (value == null) {
            fail(name + " is missing");
        } else {
            append(name, value);
        }
    }

    private void append(String name, String value) {
        try {
            post.append(post.length() == 0 ? "" : "&").append(name).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    void fail(String message) {
        if (error == null) {
            error = message;
        }
    }

    boolean hasError() {
        return error != null;
    }

    PostData result() {
        return error == null ? new PostData(PostData.NO_ERROR, post.toString())
                : new PostData(PostData.INVALID_PARAMETER, error);
    }
}
