/*
 * Holds one token response as a serializable bean. Its annotated accessors let JSONIC map JSON
 * keys such as access_token and expires_in onto the fields, in both directions. The issue date is
 * excluded from JSON, so it stays null until code sets it. The class checks no values and computes
 * no expiry.
 */
package com.epson.mtputter.dto;

import java.io.Serializable;
import java.util.Date;

import net.arnx.jsonic.JSONHint;

/**
 * クラウドからの認証トークン情報のDTO<br>
 * <br>
 * このクラスではクラウドから取得したトークン情報の各ステータスを取得する。<br>
 * <br>
 */
public class AccessTokenInfo implements Serializable {

    /**
     * Fixed at 1, so a serialized copy still loads after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    // リソースオーナーのアクセストークン
    private String mAccessToken;

    // アクセストークンの種類
    private String mTokenType;

    // アクセストークンの有効時間（秒数）
    private int mExpiresIn;

    // アクセストークン取得時の日時
    private Date mTokenIssueDate;

    // リソースオーナーのリフレッシュトークン
    private String mRefreshToken;

    // ユーザーまたはアプリケーションを識別する文字列
    private String mSubjectType;

    // subject_type の種類を識別する文字列
    private String mSubjectId;

    /**
     * @return アクセストークン
     */
    @JSONHint(name = "access_token")
    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * @param accessToken 設定する アクセストークン
     */
    @JSONHint(name = "access_token")
    public void setAccessToken(String accessToken) {
        this.mAccessToken = accessToken;
    }

    /**
     * @return アクセストークンの種類
     */
    @JSONHint(name = "token_type")
    public String getTokenType() {
        return mTokenType;
    }

    /**
     * @param tokenType 設定する アクセストークンの種類
     */
    @JSONHint(name = "token_type")
    public void setTokenType(String tokenType) {
        this.mTokenType = tokenType;
    }

    /**
     * @return the mExpiresIn
     */
    @JSONHint(name = "expires_in")
    public int getExpiresIn() {
        // Holds the expires_in value as given, in seconds. A missing key leaves it at 0.
        return mExpiresIn;
    }

    /**
     * @param expiresIn the expiresIn to set
     */
    @JSONHint(name = "expires_in")
    public void setExpiresIn(int expiresIn) {
        this.mExpiresIn = expiresIn;
    }

    /**
     * @return the mTokenIssueDate
     */
    @JSONHint(ignore = true)
    public Date getTokenIssueDate() {
        // Marked ignore, so decoding a response never fills it. It must be set separately, for
        // example when the token is received, before it is used with the expiry seconds.
        return mTokenIssueDate;
    }

    /**
     * @param tokenIssueDate the tokenIssueDate to set
     */
    @JSONHint(ignore = true)
    public void setTokenIssueDate(Date tokenIssueDate) {
        this.mTokenIssueDate = tokenIssueDate;
    }

    /**
     * @return リフレッシュトークン
     */
    @JSONHint(name = "refresh_token")
    public String getRefreshToken() {
        return mRefreshToken;
    }

    /**
     * @param refreshToken 設定する リフレッシュトークン
     */
    @JSONHint(name = "refresh_token")
    public void setRefreshToken(String refreshToken) {
        this.mRefreshToken = refreshToken;
    }

    /**
     * Reads and writes the JSON key subject_type.
     */
    @JSONHint(name = "subject_type")
    public String getSubjectType() {
        return mSubjectType;
    }

    @JSONHint(name = "subject_type")
    public void setSubjectType(String subjectType) {
        this.mSubjectType = subjectType;
    }

    /**
     * Reads and writes the JSON key subject_id.
     */
    @JSONHint(name = "subject_id")
    public String getSubjectId() {
        return mSubjectId;
    }

    @JSONHint(name = "subject_id")
    public void setSubjectId(String subjectId) {
        this.mSubjectId = subjectId;
    }
}
