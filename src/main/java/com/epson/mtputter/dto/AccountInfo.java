/*
 * Holds one account record as a serializable bean that JSONIC maps to and from JSON through the
 * key names on its accessors. The ETag, the dirty flag and the email-verified flag are marked
 * ignore, so they never travel in JSON and are set only through their setters. The only change
 * made to a value is lowercasing the country in its setter. No other field is checked or
 * converted.
 */
package com.epson.mtputter.dto;

import android.annotation.SuppressLint;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

/**
 * アカウント情報のDTO<br>
 * <br>
 * クラウドのJSONより入出力される情報を格納する。<br>
 */
@SuppressLint("DefaultLocale")
public class AccountInfo implements Serializable {

    /**
     * Fixed at 1, so a serialized copy still loads after compatible changes to the fields.
     */
    private static final long serialVersionUID = 1L;

    // ユーザ識別情報
    private String mUserId;

    // メールアドレス
    private String mEmailAddress;

    // メールアドレス確認済みフラグ
    private boolean mEmailAddressVerified;

    // パスワード
    private String mPassword;

    // 設定言語
    private String mLanguage;

    // 地域
    private String mCountry;

    // 時間帯
    private String mTimeZone;

    // 日付のフォーマット
    private String mDateTimeFormat;

    // 性別情報
    private int mSex;

    // 誕生日
    private String mDateOfBirth;

    // 会員登録完了フラグ
    private boolean mRegistrationCompleted;

    /**
     * Not part of the JSON. It is read and written only through getEtag and setEtag.
     */
    private String mEtag;

    /**
     * An int that is never mapped to JSON. This class gives its values no meaning and does not
     * check them.
     */
    private int mDirtyFlag;

    // sensingIDを使うか
    private boolean mSensingIdEnable;

    /**
     * @return ユーザ識別情報
     */
    @JSONHint(name = "id")
    public String getUserId() {
        // Maps to the JSON key "id", not "user_id".
        return mUserId;
    }

    /**
     * @param userId 設定するユーザ識別情報
     */
    @JSONHint(name = "id")
    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    /**
     * @return メールアドレス
     */
    @JSONHint(name = "email_address")
    public String getEmailAddress() {
        return mEmailAddress;
    }

    /**
     * @param emailAddress 設定するメールアドレス
     */
    @JSONHint(name = "email_address")
    public void setEmailAddress(String emailAddress) {
        this.mEmailAddress = emailAddress;
    }

    /**
     * @return パスワード
     */
    @JSONHint(name = "password")
    public String getPassword() {
        // The password is written under the key "password" whenever this object is encoded to
        // JSON.
        return mPassword;
    }

    /**
     * @param password 設定するパスワード
     */
    @JSONHint(name = "password")
    public void setPassword(String password) {
        this.mPassword = password;
    }

    /**
     * @return 設定言語
     */
    @JSONHint(name = "language")
    public String getLanguage() {
        return mLanguage;
    }

    /**
     * @param language 設定する設定言語
     */
    @JSONHint(name = "language")
    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    /**
     * @return 時間帯
     */
    @JSONHint(name = "time_zone")
    public String getTimeZone() {
        return mTimeZone;
    }

    /**
     * @param timeZone 設定する時間帯
     */
    @JSONHint(name = "time_zone")
    public void setTimeZone(String timeZone) {
        this.mTimeZone = timeZone;
    }

    /**
     * @return 日付のフォーマット
     */
    @JSONHint(name = "date_time_format")
    public String getDateTimeFormat() {
        return mDateTimeFormat;
    }

    /**
     * @param dateTimeFormat 設定する日付のフォーマット
     */
    @JSONHint(name = "date_time_format")
    public void setDateTimeFormat(String dateTimeFormat) {
        this.mDateTimeFormat = dateTimeFormat;
    }

    /**
     * @return 地域
     */
    @JSONHint(name = "country")
    public String getCountry() {
        return mCountry;
    }

    /**
     * @param country 設定する地域
     */
    @JSONHint(name = "country")
    public void setCountry(String country) {
        // Lowercases with the device default locale, which the class-level
        // SuppressLint("DefaultLocale") allows. For example "JP" is stored as "jp", and null stays
        // null.
        if (country != null) {
            country = country.toLowerCase();
        }
        this.mCountry = country;
    }

    /**
     * @return 性別情報
     */
    @JSONHint(name = "sex")
    public int getSex() {
        // Any int is accepted and stored, since no range is checked.
        return mSex;
    }

    /**
     * @param sex 設定する性別情報
     */
    @JSONHint(name = "sex")
    public void setSex(int sex) {
        this.mSex = sex;
    }

    /**
     * @return 誕生日
     */
    @JSONHint(name = "date_of_birth")
    public String getDateOfBirth() {
        return mDateOfBirth;
    }

    /**
     * @param dateOfBirth 設定する誕生日
     */
    @JSONHint(name = "date_of_birth")
    public void setDateOfBirth(String dateOfBirth) {
        // The birth date string is stored unchanged, whatever its format.
        this.mDateOfBirth = dateOfBirth;
    }

    /**
     * @return Etag
     */
    @JSONHint(ignore = true)
    public String getEtag() {
        // Marked ignore, so a JSON body neither fills nor carries it.
        return mEtag;
    }

    /**
     * @param etag 設定するEtag
     */
    @JSONHint(ignore = true)
    public void setEtag(String etag) {
        mEtag = etag;
    }

    /**
     * @return dirtyFlag
     */
    @JSONHint(ignore = true)
    public int getDirtyFlag() {
        // Marked ignore as well, so it is never sent or received.
        return mDirtyFlag;
    }

    /**
     * @param dirtyFlag set するDirtyFlag
     */
    @JSONHint(ignore = true)
    public void setDirtyFlag(int dirtyFlag) {
        mDirtyFlag = dirtyFlag;
    }

    /**
     * メールアドレス確認済みフラグ
     *
     * @return emailAddressVerified
     */
    @JSONHint(ignore = true)
    public boolean isEmailAddressVerified() {
        // Unlike the other flags, this one is ignored for JSON in both directions. It keeps its
        // default false unless setEmailAddressVerified is called.
        return mEmailAddressVerified;
    }

    /**
     * メールアドレス確認済みフラグ
     *
     * @param emailAddressVerified 設定するフラグ
     */
    @JSONHint(ignore = true)
    public void setEmailAddressVerified(boolean emailAddressVerified) {
        this.mEmailAddressVerified = emailAddressVerified;
    }

    /**
     * 会員登録完了フラグ
     *
     * @return registrationCompleted
     */
    @JSONHint(name = "registration_completed")
    public boolean isRegistrationCompleted() {
        // Maps to the JSON key registration_completed, and a missing key leaves it false.
        return mRegistrationCompleted;
    }

    /**
     * 会員登録完了フラグ
     *
     * @param registrationCompleted 設定する会員登録完了フラグ設定情報
     */
    @JSONHint(name = "registration_completed")
    public void setRegistrationCompleted(boolean registrationCompleted) {
        this.mRegistrationCompleted = registrationCompleted;
    }

    /**
     * SensingIDを使うかフラグ
     *
     * @return sensingIdEnable
     */
    @JSONHint(name = "sensing_id")
    public boolean isSensingIdEnable() {
        // Maps to the JSON key sensing_id, and a missing key leaves it false.
        return mSensingIdEnable;
    }

    /**
     * SensingIDを使うかフラグ
     *
     * @param sensingIdEnable 設定するフラグ設定情報
     */
    @JSONHint(name = "sensing_id")
    public void setSensingIdEnable(boolean sensingIdEnable) {
        this.mSensingIdEnable = sensingIdEnable;
    }

}
