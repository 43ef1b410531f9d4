/*
 * Checked exception for mapping failures; getBody in both request classes catches it from
 * convertToJsonString and keeps the earlier jsonStringBody.
 */
package com.zalneria.exceptions;

public class MapperException extends Exception {


    private static final long serialVersionUID = 1L;

    public MapperException() {
        super();
    }

    public MapperException(String detailMessage) {
        super(detailMessage);
    }

    public MapperException(Throwable throwable) {
        super(throwable);
    }

    /**
     * Keeps both the message and the underlying cause.
     */
    public MapperException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
