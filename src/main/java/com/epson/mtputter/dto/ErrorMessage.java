/*
 * Pairs an error type with a message id, both ints set by the constructor; it has no JSON hints
 * and is not Serializable.
 */
package com.epson.mtputter.dto;

public class ErrorMessage {
	private int mErrorType;
	private int mMessageId;

    public ErrorMessage( int errorType, int messageId ) {
        mErrorType = errorType;
        mMessageId = messageId;
    }

    public int getErrorType() {
        return mErrorType;
    }
    public void setErrorType( int errorType ) {
        mErrorType = errorType;
    }

    public int getMessageId() {
        return mMessageId;
    }
    /**
     * Replaces the message id that getMessageId returns.
     */
    public void setInch( int messageId ) {
        mMessageId = messageId;
    }
}
