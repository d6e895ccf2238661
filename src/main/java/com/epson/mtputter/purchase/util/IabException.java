package com.epson.mtputter.purchase.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has associated with it the IabResult (an error).
 * To get the error that caused this exception, use {@link #getResult()}.
 */
public class IabException extends Exception {
    /**
     * The result is fixed at construction; getResult returns this same object.
     */
    IabResult mResult;
    
    public IabException (IabResult r) {
        this(r, null);
    }
    public IabException (int response, String message, String errorCode) {
        this(new IabResult(response, message, errorCode));
    }
    public IabException (IabResult r, Exception cause) {
        // The exception message is the result's error code, not the message text, so getMessage()
        // returns the error code.
        super(r.getErrorCode(), cause);
        mResult = r;
    }
    /**
     * Builds the IabResult and chains the cause in one step.
     */
    public IabException (int response, String message, String errorCode, Exception cause) {
        this(new IabResult(response, message, errorCode), cause);
    }

    /** Returns the IAB result (error) that this exception signals. */
    public IabResult getResult() { return mResult; }
    };
