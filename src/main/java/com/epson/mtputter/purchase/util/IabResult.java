package com.epson.mtputter.purchase.util;

/**
 * Represents the result of an in-app billing operation.
 * A result is composed of a response code (an integer) and an
 * error code (String). You can get those by calling
 * {@link #getResponse()} and {@link #getErrorCode()}.
 */
    public class IabResult { 
        int mResponse;
        String mErrorCode;
        /**
         * The message argument is accepted but not kept; only the response and error code are
         * stored.
         */
        public IabResult(int response, String message, String errorCode) {
            mResponse = response;
            mErrorCode = errorCode;
        }
        public int getResponse() { return mResponse; }
        public String getErrorCode() { return mErrorCode; }
        /**
         * Only response code 0 counts as success; every other value, including negatives, is a
         * failure.
         */
        public boolean isSuccess() { return mResponse == 0; }
        public boolean isFailure() { return !isSuccess(); }
      };
