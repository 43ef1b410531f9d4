package com.payu.india.Model;

/**
 * Stand-in for the PayU India SDK's PostData (the gateway's SDK can't be had here): code 0 with the
 * post string, or an error code with the error's text.
 */
public class PostData {
    public static final int NO_ERROR = 0;
    public static final int INVALID_PARAMETER = 1;
    private final int code;
    private final String result;

    public PostData(int code, String result) {
        this.code = code;
        this.result = result;
    }

    public int getCode() { return code; }
    public String getResult() { return result; }
}
