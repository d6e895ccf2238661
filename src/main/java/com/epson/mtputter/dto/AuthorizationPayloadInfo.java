/*
 * Carries ID token claims under the JWT claim keys iss, sub, aud, exp, iat, acr and sid, each
 * accessor pair bound to its key by a JSON hint, and derives a user id from the subject.
 */
package com.epson.mtputter.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public class AuthorizationPayloadInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mISS;
    private String mSub;
    private String mAud;
    private int mExp;
    private int mIAt;
    private String mAcr;
    private String mSid;

    @JSONHint(name="iss")
    public String getISS() { return mISS; }
    @JSONHint(name="iss")
    public void setISS(String ISS) { mISS = ISS;  }

    @JSONHint(name="sub")
    public String getSub() { return mSub; }
    @JSONHint(name="sub")
    public void setSub(String sub) { mSub = sub; }
    /**
     * Splits sub on every colon and returns the second piece; the -1 limit keeps empty parts, so
     * "acct:42" yields "42" and "a::b" yields "". A sub with no colon throws
     * ArrayIndexOutOfBoundsException, and a null sub throws NullPointerException.
     */
    public String getUserId() {
        String[] subArray = mSub.split(":", -1);
        return subArray[1];
    }

    @JSONHint(name="aud")
    public String getAud() { return mAud; }
    @JSONHint(name="aud")
    public void setAud(String aud) { mAud = aud; }

    @JSONHint(name="exp")
    public int getExp() { return mExp; }
    @JSONHint(name="exp")
    public void setExp(int exp) { mExp = exp; }

    @JSONHint(name="iat")
    public int getIAt() { return mIAt; }
    @JSONHint(name="iat")
    public void setIAt(int IAt) { mIAt = IAt; }

    @JSONHint(name="acr")
    public String getAcr() { return mAcr; }
    @JSONHint(name="acr")
    public void setAcr(String acr) { mAcr = acr; }

    @JSONHint(name="sid")
    public String getSId() { return mSid; }
    @JSONHint(name="sid")
    public void setSId(String SId) { mSid = SId; }
}
