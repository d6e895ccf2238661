/*
 * Extends the profile with country, sex, birth year and language. It overrides the country
 * accessors with its own field, so for these objects the base class field stays unset and all
 * country reads and writes go through here.
 */
package com.epson.mtputter.dto;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.arnx.jsonic.JSONHint;

@SuppressLint({"SimpleDateFormat", "DefaultLocale"})
public class ProfileByPuttingInfo extends ProfileInfo {
    private static final long serialVersionUID = 1L;
    private String mCountry;
    private int mSex;
    private Date mBirthYear;
    private String mLanguage;

    @Override
    @JSONHint(name="country")
    public String getCountry() { return mCountry; }
    @Override
    @JSONHint(name="country")
    public void setCountry(String country) { mCountry = (country != null) ? country.toLowerCase() : country; }

    @JSONHint(name="sex")
    public int getSex() { return mSex; }
    @JSONHint(name="sex")
    public void setSex(int sex) { mSex = sex; }

    // Written as the four-digit year only, through the yyyy format hint.
    @JSONHint(name="birth_year", format="yyyy")
    public Date getBirthYear() { return mBirthYear; }
    @JSONHint(ignore=true)
    public void setBirthYear(Date birthYear) { mBirthYear = birthYear; }

    // Parses the incoming birth_year string as a year, so "1980" becomes midnight on 1 January
    // 1980 in the default time zone. A null or unparseable string is caught and leaves the birth
    // year null, replacing any earlier value.
    @JSONHint(name="birth_year")
    public void setBirthYearForString( String birthYeargStr ) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        Date birthYaer = null;
        try {
            birthYaer = sdf.parse(birthYeargStr);
        }catch(ParseException e){
        }catch(NullPointerException e){
        }
        mBirthYear = birthYaer;
    }

    @JSONHint(name="language")
    public String getLanguage() { return mLanguage; }
    @JSONHint(name="language")
    public void setLanguage(String language) { mLanguage = language; }
}
