/*
 * Receives an error reply from the server as two strings: the error text under the error key and
 * its code under the code key, both mapped by JSON hints.
 */
package com.epson.mtputter.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public class ErrorInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mError;
    private String mCode;

    @JSONHint(name="error")
    public String getError() { return mError; }
    @JSONHint(name="error")
    public void setError(String error) { mError = error; }

    @JSONHint(name="code")
    public String getCode() { return mCode; }
    @JSONHint(name="code")
    public void setCode(String code) { mCode = code; }
}
