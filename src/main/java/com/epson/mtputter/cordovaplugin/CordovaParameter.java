/*
 * Holds the keys and values common to plugin JSON replies, such as the async flag and the status
 * strings, plus the pattern and zone name for UTC timestamps.
 */
package com.epson.mtputter.cordovaplugin;

public final class CordovaParameter {

    private CordovaParameter() {
        // nop
    }

    // 共通
    public static final String KEY_ASYNC = "async";
    /**
     * A boolean, so JSON receives true rather than the string "true".
     */
    public static final boolean KEY_TRUE = true;
    public static final boolean KEY_FALSE = false;
    public static final String KEY_STATUS = "status";
    public static final String KEY_ON = "ON";
    public static final String KEY_OFF = "OFF";
    public static final String KEY_OK = "OK";
    public static final String KEY_ERROR = "ERRROR";

    public static final String KEY_ERRORID = "errorId";
    /**
     * The Z is a quoted literal, so the formatter must use the KEY_TIMEZONE_UTC zone for the text
     * to be true UTC.
     */
    public static final String KEY_DATE_FORMAT_UTC = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    public static final String KEY_TIMEZONE_UTC = "UTC";

}
