/*
 * Holds what a login exchange yields on top of the inherited access-token fields: an authorization
 * code, the ID token string, and an AuthorizationPayloadInfo with its claims. Only the ID token
 * accessors carry a JSON key hint, which maps them to id_token; the other two are plain bean
 * properties.
 */
package com.epson.mtputter.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public class AuthTokenInfo extends AccessTokenInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mAuthorizationCode;
    private String mIdToken;
    private AuthorizationPayloadInfo mPayload;

    public String getAuthorizationCode() {
        return mAuthorizationCode;
    }
    public void setAuthorizationCode(String authorizationCode) {
        mAuthorizationCode = authorizationCode;
    }

    @JSONHint(name="id_token")
    public String getIdToken() {
        return mIdToken;
    }
    @JSONHint(name="id_token")
    public void setIdToken(String mIdToken) {
        this.mIdToken = mIdToken;
    }

    public AuthorizationPayloadInfo getPayload() {
        return mPayload;
    }
    public void setPayload(AuthorizationPayloadInfo payloadInfo) {
        mPayload = payloadInfo;
    }
}
