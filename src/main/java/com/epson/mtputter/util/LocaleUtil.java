/*
 * Provides locale information for the app: it reads the device's default language, country and
 * time zone, and holds a fixed table of four supported lowercase country codes. Two index arrays
 * point into that table and select the countries that display yards and the countries that hide
 * the date of birth. Reordering TARGET_COUNTRY_CODE therefore changes what those lists return.
 * Every method is static and reads the JVM default locale at the moment it is called.
 */
package com.epson.mtputter.util;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("DefaultLocale")
public final class LocaleUtil {

	/** 対応国コード */
	private static final String[] TARGET_COUNTRY_CODE = {"jp", "kr", "us", "ca"};

	/**
	 * Holds the same number of entries as TARGET_COUNTRY_CODE, but getDefualtLanguage searches it
	 * by value, so no code here pairs a language with a country by position.
	 */
	private static final String[] TARGET_COUNTRY_LANGUAGE_CODE ={"ja","ko","en","fr"};

	/** Yard表示限定国コード */
	private static final int[] TARGET_DISP_UNIT_YARD_COUNTRY_INDEX = {2};

	/** 生年月日非表示国コード */
	private static final int[] NOT_DATE_OF_BIRTH_INDEX = {2,3};

	/** 初期値 */
	private static final int DEFUALT_COUNTRY_CODE_INDEX = 0;

	/**
	 * コンストラクタ
	 */
	private LocaleUtil() {
	}
	
	/** 言語情報の取得
	 * @return 言語情報
	**/
	public static String getLanguage(){
		String language = Locale.getDefault().getLanguage();
		return language;
	}

	/** TimeZone情報の取得
	 * @return TimeZone情報
	**/
	public static String getTimeZone(){
		String timezone = TimeZone.getDefault().getID();
		return timezone;
	}

	/** 国コード情報の取得
	 * @return 国コード取得
	**/
	public static String getCountry(){
		String country = Locale.getDefault().getCountry();
		// Lowercasing lets the result match the lowercase entries of TARGET_COUNTRY_CODE; for
		// example "US" becomes "us".
		return country.toLowerCase();
	}

	/**
	 * 対応国のLocale一覧の取得
	 * @return List<Locale>
	 */
	public static List<Locale> getAvailableLocales(){
	    List<Locale> localeList = new ArrayList<Locale>();
	    for(int i=0; i < TARGET_COUNTRY_CODE.length; i++){
	        // Each locale pairs the current default language with one supported country. With
	        // default language "ja" the list is ja_JP, ja_KR, ja_US, ja_CA.
	        localeList.add(new Locale(Locale.getDefault().getLanguage(),TARGET_COUNTRY_CODE[i]));
	    }
	    return localeList;
	}

	/** 対応国のDefualt値
	 * @return 対応国のDefualt値
	**/
	public static String getDefualtCountry(){
		return TARGET_COUNTRY_CODE[DEFUALT_COUNTRY_CODE_INDEX];
	}

	/** 対応言語のDefualt値
	 * @return 対応言語のDefualt値
	**/
	public static String getDefualtLanguage(){
		// Starts from the first entry "ja" and keeps it when the device language is not one of the
		// four. For example, "fr" returns "fr" and "de" returns "ja".
		String rtnDefualtLnag = TARGET_COUNTRY_LANGUAGE_CODE[0];
		String applocal = LocaleUtil.getLanguage();
		for(int i=0;i<TARGET_COUNTRY_LANGUAGE_CODE.length;i++){
			if(TARGET_COUNTRY_LANGUAGE_CODE[i].equals(applocal)){
				rtnDefualtLnag = TARGET_COUNTRY_LANGUAGE_CODE[i];
				break;
			}
		}

		return rtnDefualtLnag;
	}

	public static List<String> getDispUnitYardCountryList(){
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < TARGET_DISP_UNIT_YARD_COUNTRY_INDEX.length ; i++) {
			// With index {2} the result is ["us"].
			list.add(TARGET_COUNTRY_CODE[TARGET_DISP_UNIT_YARD_COUNTRY_INDEX[i]]);
		}
		return list;
	}

	public static List<String> getCountryNotVisibleDateOfBirth(){
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < NOT_DATE_OF_BIRTH_INDEX.length ; i++) {
			// The indices {2,3} give ["us","ca"].
			list.add(TARGET_COUNTRY_CODE[NOT_DATE_OF_BIRTH_INDEX[i]]);
		}
		return list;
	}

}
