package com.epson.mtputter.dto;

import android.annotation.SuppressLint;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

/**
 * Account data in the JSON shape used for sending; getAccountInfo() copies a part of it into an
 * AccountInfo.
 */
@SuppressLint("DefaultLocale")
public class AccountSendDataInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String mUserId;
    private String mEmailAddress;
    private boolean mEmailAddressVerified;
    private boolean mRegistrationCompleted;
    private String mLanguage;
    private String mCountry;
    private String mTimeZone;
    private int mSex;
    private String mDateOfBirth;
    private String mTimeStyle;
    private String mDateTimeFormat;
    private String mUnitSystem;
    private String mGivenName;
    private String mFamilyName;
    private String mSubEmailAddress;
    private boolean mSubEmailAddressVerified;
    private boolean mSensingIdEnable;

    /**
     * @return the mUserId
     */
    @JSONHint(name = "id")
    public String getUserId() {
        return mUserId;
    }

    /**
     * @param userId the userId to set
     */
    @JSONHint(name = "id")
    public void setUserId(String userId) {
        this.mUserId = userId;
    }

    /**
     * @return the mLanguage
     */
    @JSONHint(name = "language")
    public String getLanguage() {
        return mLanguage;
    }

    /**
     * @param language the language to set
     */
    @JSONHint(name = "language")
    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    /**
     * @return the mCountry
     */
    @JSONHint(name = "country")
    public String getCountry() {
        return mCountry;
    }

    /**
     * @param country the country to set
     */
    @JSONHint(name = "country")
    public void setCountry(String country) {
        // Stored in lower case with the default locale, as in AccountInfo.
        if (country != null) {
            country = country.toLowerCase();
        }
        this.mCountry = country;
    }

    /**
     * @return the mTimeZone
     */
    @JSONHint(name = "time_zone")
    public String getTimeZone() {
        return mTimeZone;
    }

    /**
     * @param timeZone the timeZone to set
     */
    @JSONHint(name = "time_zone")
    public void setTimeZone(String timeZone) {
        this.mTimeZone = timeZone;
    }

    /**
     * @return the mSex
     */
    @JSONHint(name = "sex")
    public int getSex() {
        return mSex;
    }

    /**
     * @param sex the sex to set
     */
    @JSONHint(name = "sex")
    public void setSex(int sex) {
        this.mSex = sex;
    }

    /**
     * @return the mDateOfBirth
     */
    @JSONHint(name = "date_of_birth")
    public String getDateOfBirth() {
        return mDateOfBirth;
    }

    /**
     * @param dateOfBirth the dateOfBirth to set
     */
    @JSONHint(name = "date_of_birth")
    public void setDateOfBirth(String dateOfBirth) {
        // A year alone is padded to a full date, e.g. "1980" becomes "1980-00-00"; other lengths
        // are stored unchanged.
        if (dateOfBirth != null &&
                dateOfBirth.length() == 4) {
            dateOfBirth += "-00-00";
        }
        this.mDateOfBirth = dateOfBirth;
    }

    /**
     * @return the mUnitSystem
     */
    @JSONHint(name = "unit_system")
    public String getUnitSystem() {
        return mUnitSystem;
    }

    /**
     * @param unitSystem the unitSystem to set
     */
    @JSONHint(name = "unit_system")
    public void setUnitSystem(String unitSystem) {
        this.mUnitSystem = unitSystem;
    }

    /**
     * @return the mDateTimeFormat
     */
    @JSONHint(name = "date_time_format")
    public String getDateTimeFormat() {
        return mDateTimeFormat;
    }

    /**
     * @param dateTimeFormat the dateTimeFormat to set
     */
    @JSONHint(name = "date_time_format")
    public void setDateTimeFormat(String dateTimeFormat) {
        this.mDateTimeFormat = dateTimeFormat;
    }

    /**
     * @return the mTimeStyle
     */
    @JSONHint(name = "time_style")
    public String getTimeStyle() {
        return mTimeStyle;
    }

    /**
     * @param timeStyle the timeStyle to set
     */
    @JSONHint(name = "time_style")
    public void setTimeStyle(String timeStyle) {
        this.mTimeStyle = timeStyle;
    }

    /**
     * @return the mFamilyName
     */
    @JSONHint(name = "family_name")
    public String getFamilyName() {
        return mFamilyName;
    }

    /**
     * @param familyName the familyName to set
     */
    @JSONHint(name = "family_name")
    public void setFamilyName(String familyName) {
        this.mFamilyName = familyName;
    }

    /**
     * @return the mGivenName
     */
    @JSONHint(name = "given_name")
    public String getGivenName() {
        return mGivenName;
    }

    /**
     * @param givenName the givenName to set
     */
    @JSONHint(name = "given_name")
    public void setGivenName(String givenName) {
        this.mGivenName = givenName;
    }

    /**
     * @return the mRegistrationCompleted
     */
    @JSONHint(name = "registration_completed")
    public boolean isRegistrationCompleted() {
        return mRegistrationCompleted;
    }

    /**
     * @param registrationCompleted the registrationCompleted to set
     */
    @JSONHint(name = "registration_completed")
    public void setRegistrationCompleted(boolean registrationCompleted) {
        this.mRegistrationCompleted = registrationCompleted;
    }

    /**
     * @return the mEmailAddress
     */
    @JSONHint(name = "email_address")
    public String getEmailAddress() {
        return mEmailAddress;
    }

    /**
     * @param emailAddress the emailAddress to set
     */
    @JSONHint(name = "email_address")
    public void setEmailAddress(String emailAddress) {
        this.mEmailAddress = emailAddress;
    }

    /**
     * @return the mEmailAddressVerified
     */
    @JSONHint(name = "email_address_verified")
    public boolean isEmailAddressVerified() {
        return mEmailAddressVerified;
    }

    /**
     * @param emailAddressVerified the emailAddressVerified to set
     */
    @JSONHint(name = "email_address_verified")
    public void setEmailAddressVerified(boolean emailAddressVerified) {
        this.mEmailAddressVerified = emailAddressVerified;
    }

    /**
     * @return the mSubEmailAddress
     */
    @JSONHint(name = "sub_email_address")
    public String getSubEmailAddress() {
        return mSubEmailAddress;
    }

    /**
     * @param subEmailAddress the subEmailAddress to set
     */
    @JSONHint(name = "sub_email_address")
    public void setSubEmailAddress(String subEmailAddress) {
        this.mSubEmailAddress = subEmailAddress;
    }

    /**
     * @return the mSubEmailAddressVerified
     */
    @JSONHint(name = "sub_email_address_verified")
    public boolean isSubEmailAddressVerified() {
        return mSubEmailAddressVerified;
    }

    /**
     * @param subEemailAddressVerified the subEemailAddressVerified to set
     */
    @JSONHint(name = "sub_email_address_verified")
    public void setSubEmailAddressVerified(boolean subEemailAddressVerified) {
        this.mSubEmailAddressVerified = subEemailAddressVerified;
    }

    /**
     * @return the mSensingIdEnable
     */
    @JSONHint(name = "sensing_id")
    public boolean isSensingIdEnable() {
        return mSensingIdEnable;
    }

    /**
     * @param sensingIdEnable the sensingIdEnable to set
     */
    @JSONHint(name = "sensing_id")
    public void setSensingIdEnable(boolean sensingIdEnable) {
        this.mSensingIdEnable = sensingIdEnable;
    }

    /**
     * アカウント情報を生成
     * @return アカウント情報
     */
    @JSONHint(ignore = true)
    public AccountInfo getAccountInfo() {
        // Only email, sex, birth date, registration and sensing flags are copied; the id, country,
        // language and names are not.
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setEmailAddress(mEmailAddress);
        accountInfo.setSex(mSex);
        accountInfo.setDateOfBirth(mDateOfBirth);
        accountInfo.setRegistrationCompleted(mRegistrationCompleted);
        accountInfo.setSensingIdEnable(mSensingIdEnable);

        return accountInfo;
    }
}
