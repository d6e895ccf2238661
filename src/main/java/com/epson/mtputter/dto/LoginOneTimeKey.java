/*
 * Wraps the single login one-time key string, mapped to the login_onetime_key JSON field on both
 * read and write.
 */
package com.epson.mtputter.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public class LoginOneTimeKey implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mOneTimeKey;

    @JSONHint(name="login_onetime_key")
    public String getOneTimeKey() { return mOneTimeKey; }

    @JSONHint(name="login_onetime_key")
    public void setOneTimeKey(String oneTimeKey) { mOneTimeKey = oneTimeKey; }
}
