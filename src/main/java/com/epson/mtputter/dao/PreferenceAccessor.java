/*
 * Reads and writes the app's saved settings, sensor details and per-device data in one private
 * SharedPreferences file, through static methods on a class that cannot be instantiated. Each
 * setter opens the file, writes one key through an Editor and returns the result of commit(). Each
 * getter reads the same key and returns a fixed default when the key is absent. Scalar values take
 * one key each, and dates are stored as epoch milliseconds. Notice flags, news-page dates and gyro
 * data are kept as one JSON string per key: JSONIC decodes it into a LinkedHashMap, the method
 * changes that map in memory, and the whole map is encoded and written back.
 */
package com.epson.mtputter.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.TypeReference;

/**
 * プリファレンスアクセサー
 */
public final class PreferenceAccessor {
	/** プリファレンス名 */
	private static final String PREFERENCE_NAME = "mtgolf";
	
	/** キー：最終商品情報更新日 */
	private static final String KEY_LAST_PURCHASE_INFO_UPDATE_DATE = "LAST_PURCHASE_INFO_UPDATE_DATE";
	/** キー：ログインユーザーID */
	private static final String KEY_LOGIN_USERID = "LOGIN_USERID";
	/** キー：コンセンサーのデバイス名 */
	private static final String KEY_CON_SENSOR_DEVICE_NAME = "CON_SENSOR_DEVICE_NAME";
	/** キー：コンセンサーのモデル名 */
	private static final String KEY_CON_SENSOR_MODEL_NAME = "CON_SENSOR_MODEL_NAME";
	/** キー：コンセンサーの対応Putter */
	private static final String KEY_CON_SENSOR_CORRESPOND_PUTTER = "CON_SENSOR_CORRESPOND_PUTTER";
	/** キー：コンセンサーのFirmバージョン */
	private static final String KEY_CON_SENSOR_FIRM_VERSION = "CON_SENSOR_FIRM_VERSION";
	/** キー：コンセンサーのFirmバージョン(Major) */
	private static final String KEY_CON_SENSOR_FIRM_MAJOR_VERSION = "CON_SENSOR_FIRM_MAJOR_VERSION";
	/** キー：コンセンサーのFirmバージョン(Minor) */
	private static final String KEY_CON_SENSOR_FIRM_MINOR_VERSION = "CON_SENSOR_FIRM_MINOR_VERSION";
	/** キー：コンセンサーのシリアルNo */
	private static final String KEY_CON_SENSOR_SERIAL_NO = "CON_SENSOR_SERIAL_NO";
	/** キー：コンセンサーのIMU名 */
	private static final String KEY_CON_SENSOR_IMU_NAME = "CON_SENSOR_IMU_NAME";
	/** キー：設定の通知音設定 */
	private static final String KEY_SETTING_NOTIFY_SOUND = "SETTING_NOTIFY_SOUND";
	/** キー：最終同期日時 */
	private static final String KEY_LAST_SYNC_TIME = "LAST_SYNC_TIME";
	/** キー：ライブラリ画面で選択したユーザー名 */
	private static final String KEY_LIBRARY_SELECTED_USER_NAME = "LIBRARY_SELECTED_USER_NAME";
	/** キー：設定「お知らせを表示」 */
	private static final String KEY_SETTING_NOTICE_DISPLAY = "SETTINGS_NOTICE_DISPLAY";
	/** キー：設定「お知らせを表示」MAP */
	private static final String KEY_SETTING_NOTICE_DISPLAY_MAP = "SETTINGS_NOTICE_DISPLAY_MAP";
	/** キー：練習補正画面の穴付近ズーム(待ち) */
	private static final String KEY_CP_HALFWAYBACK_ZOOM = "CP_HALFWAYBACK_ZOOM";
	/** キー：練習補正画面の穴付近ズーム(TOP) */
	private static final String KEY_CP_TOP_ZOOM = "CP_TOP_ZOOM";
	/** キー：最終FW更新メッセージ日 */
	private static final String KEY_LAST_FW_UPDATE_MESSAGE_DATE = "LAST_FW_UPDATE_MESSAGE_DATE";
	/** キー：ニュースページ最終更新日MAP */
	private static final String KEY_NEWS_PAGE_LAST_MODIFY_DATE_MAP = "NEWS_PAGE_LAST_MODIFY_DATE_MAP";
	/** キー：利用規約同意フラグ */
	private static final String KEY_AGREEMENT_OF_USE = "AGREEMENT_OF_USE";
	/** キー：設定の終了音 */
	private static final String KEY_SETTING_NOTIFY_END = "SETTINGS_NOTIFY_END";
	/** キー：ジャイロのオフセット値MAP **/
	private static final String KEY_GYRO_BIAS_MAP = "GYRO_BIAS_MAP";
	/** キー：ジャイロのオフセット値測定日MAP **/
	private static final String KEY_GYRO_BIAS_MEASUREMENT_DATE_MAP = "GYRO_BIAS_MEASUREMENT_DATE_MAP";
	
	/**
	 * コンストラクタ
	 */
	private PreferenceAccessor() {
		// NOP
	}

	/**
	 * 引数 date を商品情報の最終更新日として設定します。
	 * @param context
	 * @param date
	 * @return boolean
	 */
	public static boolean setLastPurchaseInfoUpdateDate(Context context, Date date) {
		// Every method reopens the file by the same name with MODE_PRIVATE, so all setters and
		// getters here share one store. The framework returns the same SharedPreferences instance
		// for a given name within a process.
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// The date is stored as the long from Date.getTime(), so date must not be null. For
		// example, a Date of 1000 ms stores the long 1000, and the getter turns it back into an
		// equal Date.
		editor.putLong(KEY_LAST_PURCHASE_INFO_UPDATE_DATE, date.getTime());
		// commit() writes to disk synchronously, blocking the calling thread, and returns false if
		// the write failed. That result is passed straight back to the caller.
		return editor.commit();
	}

	/**
	 * 商品情報の最終更新日を取得します。
	 * @param context
	 * @return Date 最終更新日
	 */
	public static Date getLastPurchaseInfoUpdateDate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Long.MIN_VALUE marks "never set". A stored date whose getTime() equals Long.MIN_VALUE
		// would therefore also read back as null.
		long val = prefs.getLong(KEY_LAST_PURCHASE_INFO_UPDATE_DATE, Long.MIN_VALUE);
		Date date = null;
		// Only a real stored value becomes a Date, so callers must handle a null result when no
		// update date was ever saved.
		if (val != Long.MIN_VALUE)
		{
			date = new Date(val);
		}
		return date;
	}
	
	/**
	 * ログインユーザーIDを設定します。
	 * @param context
	 * @param strUserId ログインユーザーID
	 * @return boolean
	 */
	public static boolean setLoginUserId(Context context, String strUserId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// Under the SharedPreferences contract, putString with a null value removes the entry, so
		// passing a null strUserId makes getLoginUserId return null afterwards.
		editor.putString(KEY_LOGIN_USERID, strUserId);
		return editor.commit();
	}
	
	/**
	 * ログインユーザーIDを取得します。
	 * @param context
	 * @return String ログインユーザーID
	 */
	public static String getLoginUserId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// null means no login user ID has been committed.
		return prefs.getString(KEY_LOGIN_USERID, null);
	}

	/**
	 * コンセンサーのデバイス名を設定します。
	 * @param context
	 * @param strDeviceName デバイス名
	 * @return boolean
	 */
	public static boolean setConSensorDeviceName(Context context, String strDeviceName) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// The same null-removes rule as for the user ID applies here, and getConSensorDeviceName
		// then returns null.
		editor.putString(KEY_CON_SENSOR_DEVICE_NAME, strDeviceName);
		return editor.commit();
	}
	
	/**
	 * コンセンサーのデバイス名を取得します。
	 * @param context
	 * @return String デバイス名
	 */
	public static String getConSensorDeviceName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return prefs.getString(KEY_CON_SENSOR_DEVICE_NAME, null);
	}

	/**
	 * コンセンサーのモデル名を設定します。
	 * @param context
	 * @param strModelName モデル名
	 * @return boolean
	 */
	public static boolean setConSensorModelName(Context context, String strModelName) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(KEY_CON_SENSOR_MODEL_NAME, strModelName);
		return editor.commit();
	}
	
	/**
	 * コンセンサーのモデル名を取得します。
	 * @param context
	 * @return String モデル名
	 */
	public static String getConSensorModelName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return prefs.getString(KEY_CON_SENSOR_MODEL_NAME, null);
	}

	/**
	 * コンセンサーの対応Putterフラグを設定します。
	 * @param context
	 * @param boolPutter 対応Putter
	 * @return boolean
	 */
	public static boolean setConSensorCorrespondPutter(Context context, boolean boolPutter) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(KEY_CON_SENSOR_CORRESPOND_PUTTER, boolPutter);
		return editor.commit();
	}
	
	/**
	 * コンセンサーの対応Putterフラグを取得します。
	 * @param context
	 * @return boolean 対応Putter
	 */
	public static boolean getConSensorCorrespondPutter(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Defaults to false when the flag was never written.
		return prefs.getBoolean(KEY_CON_SENSOR_CORRESPOND_PUTTER, false);
	}

	/**
	 * コンセンサーのFirmバージョンを設定します。
	 * @param context
	 * @param strFirmVersion Firmバージョン
	 * @return boolean
	 */
	public static boolean setConSensorFirmVersion(Context context, String strFirmVersion) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(KEY_CON_SENSOR_FIRM_VERSION, strFirmVersion);
		return editor.commit();
	}
	
	/**
	 * コンセンサーのFirmバージョンを取得します。
	 * @param context
	 * @return String Firmバージョン
	 */
	public static String getConSensorFirmVersion(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return prefs.getString(KEY_CON_SENSOR_FIRM_VERSION, null);
	}

	/**
	 * コンセンサーのFirmバージョン(Major)を設定します。
	 * @param context
	 * @param major
	 * @return boolean
	 */
	public static boolean setConSensorFirmMajorVersion(Context context, int major) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// Stored as an int separate from the firmware version string and from the minor version.
		// Each of the three is written by its own call and its own commit.
		editor.putInt(KEY_CON_SENSOR_FIRM_MAJOR_VERSION, major);
		return editor.commit();
	}

	/**
	 * コンセンサーのFirmバージョン(Major)を取得します。
	 * @param context
	 * @return int Major
	 */
	public static int getConSensorFirmMajorVersion(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// -1 marks an unset major version, which a caller can tell apart from a real version 0.
		return prefs.getInt(KEY_CON_SENSOR_FIRM_MAJOR_VERSION, -1);
	}

	/**
	 * コンセンサーのFirmバージョン(Minor)を設定します。
	 * @param context
	 * @param minor
	 * @return boolean
	 */
	public static boolean setConSensorFirmMinorVersion(Context context, int minor) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putInt(KEY_CON_SENSOR_FIRM_MINOR_VERSION, minor);
		return editor.commit();
	}

	/**
	 * コンセンサーのFirmバージョン(Minor)を取得します。
	 * @param context
	 * @return int Minor
	 */
	public static int getConSensorFirmMinorVersion(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Uses the same -1 unset marker as the major version. The two are read separately, so one
		// may be set while the other is still -1.
		return prefs.getInt(KEY_CON_SENSOR_FIRM_MINOR_VERSION, -1);
	}
	
	/**
	 * コンセンサーのシリアルNoを設定します。
	 * @param context
	 * @param serialNo
	 * @return boolean
	 */
	public static boolean setConSensorSerialNo(Context context, String serialNo) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(KEY_CON_SENSOR_SERIAL_NO, serialNo);
		return editor.commit();
	}
	
	/**
	 * コンセンサーのシリアルNoを取得します。
	 * @param context
	 * @return String シリアルNo
	 */
	public static String getConSensorSerialNo(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return prefs.getString(KEY_CON_SENSOR_SERIAL_NO, null);
	}

	/**
	 * コンセンサーのIMU名を設定します。
	 * @param context
	 * @param imuName
	 * @return boolean
	 */
	public static boolean setConSensorImuName(Context context, String imuName) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(KEY_CON_SENSOR_IMU_NAME, imuName);
		return editor.commit();
	}

	/**
	 * コンセンサーのIMU名を取得します。
	 * @param context
	 * @return String IMU名
	 */
	public static String getConSensorImuName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return prefs.getString(KEY_CON_SENSOR_IMU_NAME, null);
	}
	
	/**
	 * 設定の通知音設定を設定します。
	 * @param context
	 * @param notice
	 * @return boolean
	 */
	public static boolean setSettingNotifySound(Context context, boolean notice) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(KEY_SETTING_NOTIFY_SOUND, notice);
		return editor.commit();
	}
	
	/**
	 * 設定の通知音設定を取得します。
	 * @param context
	 * @return boolean 通知音設定
	 */
	public static boolean getSettingNotifySound(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Unlike the other boolean settings here, the notify sound defaults to true, so it counts
		// as on until false is committed.
		return prefs.getBoolean(KEY_SETTING_NOTIFY_SOUND, true);
	}

	/**
	 * 最終同期時間を設定します。
	 * @param context
	 * @param time
	 * @return boolean
	 */
	public static boolean setLastSyncTime(Context context, long time) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putLong(KEY_LAST_SYNC_TIME, time);
		return editor.commit();
	}
	
	/**
	 * 最終同期時間を取得します。
	 * @param context
	 * @return long 同期時間
	 */
	public static long getLastSyncTime(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Returns 0L when no sync was ever recorded, so the result is always a plain epoch value
		// and needs no null check.
		return prefs.getLong(KEY_LAST_SYNC_TIME, 0L);
	}

	/**
	 * ライブラリ画面で選択したユーザーIDを設定します。
	 * @param context
	 * @param userId
	 * @return boolean
	 */
	public static boolean setLibrarySelectedUserId(Context context, String userId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// The value goes under KEY_LIBRARY_SELECTED_USER_NAME, and getLibrarySelectedUserId reads
		// back from that same key.
		editor.putString(KEY_LIBRARY_SELECTED_USER_NAME, userId);
		return editor.commit();
	}
	
	/**
	 * ライブラリ画面で選択したユーザーIDを取得します。
	 * @param context
	 * @return String ユーザーID
	 */
	public static String getLibrarySelectedUserId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		return prefs.getString(KEY_LIBRARY_SELECTED_USER_NAME, null);
	}

	/**
	 * 設定「お知らせを表示」のフラグを設定します。
	 * @param boolFlag
	 * @return boolean
	 */
	public static boolean setSettingsNoticeFlag(Context context, boolean boolFlag) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(KEY_SETTING_NOTICE_DISPLAY, boolFlag);
		return editor.commit();
	}
	
	/**
	 * 設定「お知らせを表示」のフラグを取得します。
	 * @param context
	 * @return boolean
	 */
	public static boolean getSettingsNoticeFlag(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// This no-key overload keeps its flag under its own boolean key,
		// KEY_SETTING_NOTICE_DISPLAY, rather than in the JSON map the other overloads use. It
		// defaults to false.
		return prefs.getBoolean(KEY_SETTING_NOTICE_DISPLAY, false);
	}

	/**
	 * 設定「お知らせを表示」のフラグを設定します。
	 * @param key
	 * @param param
	 * @param boolFlag
	 * @return boolean
	 */
	public static boolean setSettingsNoticeFlag(Context context, String key, String param, boolean boolFlag) {
		boolean ret = false;
		// A null param returns false without reading or writing anything. key is not checked here.
		if (param == null) {
			return ret;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// The stored JSON has two levels: an outer key maps to an inner map from param to flag,
		// for example {"A":{"p1":true}}. If nothing is stored yet, the empty LinkedHashMap created
		// on the next line is used.
		String strJson = prefs.getString(KEY_SETTING_NOTICE_DISPLAY_MAP, null);
		Map<String, Map<String, Boolean>> noticeDisplayMap = new LinkedHashMap<String, Map<String, Boolean>>();
		if (strJson != null) {
			// The anonymous TypeReference subclass tells JSONIC the full generic target type,
			// which erasure would otherwise hide. LinkedHashMap keeps the entries in insertion
			// order when the map is re-encoded.
			noticeDisplayMap = JSON.decode(
					strJson,
					new TypeReference<LinkedHashMap<String, Map<String, Boolean>>>() {});
		}
		// An existing inner map for key is reused so other params under the same key survive. For
		// example, stored {"A":{"p1":true}} plus a call with (A, p2, false) gives
		// {"A":{"p1":true,"p2":false}}.
		Map<String, Boolean> noticeDisplayChildMap = new LinkedHashMap<String, Boolean>();
		if (noticeDisplayMap.containsKey(key)) {
			noticeDisplayChildMap = noticeDisplayMap.get(key);
		}
		// Replaces any earlier flag for the same param under this key.
		noticeDisplayChildMap.put(param, boolFlag);
		noticeDisplayMap.put(key, noticeDisplayChildMap);
		// The whole outer map is re-encoded and rewritten on every call, so the cost grows with
		// everything stored under this preference key.
		strJson = JSON.encode(noticeDisplayMap);
		Editor editor = prefs.edit();
		editor.putString(KEY_SETTING_NOTICE_DISPLAY_MAP, strJson);
		ret = editor.commit();
		return ret;
	}
	
	/**
	 * 設定「お知らせを表示」のフラグを取得します。
	 * @param context
	 * @param key
	 * @param key2
	 * @return boolean
	 */
	public static boolean getSettingsNoticeFlag(Context context, String key, String key2) {
		// false is the result when there is no stored string, no entry for key or no entry for
		// key2.
		boolean ret = false;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String strJson = prefs.getString(KEY_SETTING_NOTICE_DISPLAY_MAP, null);
		if (strJson != null) {
			Map<String, Map<String, Boolean>> noticeDisplayMap = JSON.decode(
					strJson,
					new TypeReference<LinkedHashMap<String, Map<String, Boolean>>>() {});
			Map<String, Boolean> noticeDisplayChildMap = null;
			// An absent key leaves the child map null, so the inner lookup on the next lines is
			// skipped.
			if (noticeDisplayMap.containsKey(key)) {
				noticeDisplayChildMap = noticeDisplayMap.get(key);
			}
			if (noticeDisplayChildMap != null) {
				if (noticeDisplayChildMap.containsKey(key2)) {
					// containsKey is checked first, so an absent key2 keeps the false default
					// instead of reaching booleanValue() on a missing entry.
					ret = noticeDisplayChildMap.get(key2).booleanValue();
				}
			}
		}
		return ret;
	}

	/**
	 * 練習補正画面の穴付近ズーム(待ち)を設定します。
	 * @param context
	 * @param fZoom 待ちのズーム倍率
	 * @return boolean
	 */
	public static boolean setCPHalfwayBackZoom(Context context, float fZoom) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putFloat(KEY_CP_HALFWAYBACK_ZOOM, fZoom);
		return editor.commit();
	}
	
	/**
	 * 練習補正画面の穴付近ズーム(待ち)を取得します。
	 * @param context
	 * @return float
	 */
	public static float getCPHalfwayBackZoom(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Float.MIN_VALUE is the smallest positive float (about 1.4e-45), not a negative number,
		// and it marks an unset zoom. Callers must compare against it exactly rather than test for
		// a value below zero.
		return prefs.getFloat(KEY_CP_HALFWAYBACK_ZOOM, Float.MIN_VALUE);
	}

	/**
	 * 練習補正画面の穴付近ズーム(TOP)を設定します。
	 * @param context
	 * @param fZoom TOPのズーム倍率
	 * @return boolean
	 */
	public static boolean setCPTopZoom(Context context, float fZoom) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putFloat(KEY_CP_TOP_ZOOM, fZoom);
		return editor.commit();
	}
	
	/**
	 * 練習補正画面の穴付近ズーム(TOP)を取得します。
	 * @param context
	 * @return float
	 */
	public static float getCPTopZoom(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Uses the same Float.MIN_VALUE unset marker as the halfway-back zoom.
		return prefs.getFloat(KEY_CP_TOP_ZOOM, Float.MIN_VALUE);
	}

	/**
	 * 引数 date を最終FW更新メッセージの日付として設定します。
	 * @param context
	 * @param date
	 * @return boolean
	 */
	public static boolean setLastFwUpdateMessageDate(Context context, Date date) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// Stored as epoch milliseconds like the purchase-info date, so date must not be null.
		editor.putLong(KEY_LAST_FW_UPDATE_MESSAGE_DATE, date.getTime());
		return editor.commit();
	}

	/**
	 * 最終FW更新メッセージの日付を取得します。
	 * @param context
	 * @return Date 日付
	 */
	public static Date getLastFwUpdateMessageDate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Reads back with the Long.MIN_VALUE marker and returns null when no message date was
		// saved.
		long val = prefs.getLong(KEY_LAST_FW_UPDATE_MESSAGE_DATE, Long.MIN_VALUE);
		Date date = null;
		if (val != Long.MIN_VALUE) {
			date = new Date(val);
		}
		return date;
	}

	/**
	 * ネット上のニュースページ最終更新日(key,param) を設定します。
	 * @param context
	 * @param key
	 * @param param
	 * @param date 更新日
	 * @return boolean
	 */
	public static boolean setNewsPageLastModifyDate(Context context, String key, String param, Date date) {
		boolean ret = false;
		// A null param returns false before any read or write. key is not checked.
		if (param == null) {
			return ret;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String strJson = prefs.getString(KEY_NEWS_PAGE_LAST_MODIFY_DATE_MAP, null);
		// Follows the same read-modify-write steps as the two-level notice map, except that the
		// inner values are Dates that JSONIC encodes and decodes.
		Map<String, Map<String, Date>> lastModifyMap = new LinkedHashMap<String, Map<String, Date>>();
		if (strJson != null) {
			lastModifyMap = JSON.decode(
					strJson,
					new TypeReference<LinkedHashMap<String, Map<String, Date>>>() {});
		}
		Map<String, Date> lastModifyChildMap = new LinkedHashMap<String, Date>();
		if (lastModifyMap.containsKey(key)) {
			lastModifyChildMap = lastModifyMap.get(key);
		}
		// A null date is put as a null value under param. The param entry itself is not removed.
		lastModifyChildMap.put(param, date);
		lastModifyMap.put(key, lastModifyChildMap);
		// The full two-level map is encoded and committed in one write, so dates already stored
		// under other keys and params are kept.
		strJson = JSON.encode(lastModifyMap);
		Editor editor = prefs.edit();
		editor.putString(KEY_NEWS_PAGE_LAST_MODIFY_DATE_MAP, strJson);
		ret = editor.commit();
		return ret;
	}

	/**
	 * ネット上のニュースページ最終更新日(key,param) を取得します。
	 * @param context
	 * @param key
	 * @param param
	 * @return Date ニュースページの最終更新日
	 */
	public static Date getNewsPageLastModifyDate(Context context, String key, String param) {
		// Returns null when the stored string, the outer key or the param is missing.
		Date date = null;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String strJson = prefs.getString(KEY_NEWS_PAGE_LAST_MODIFY_DATE_MAP, null);
		if (strJson != null) {
			Map<String, Map<String, Date>> lastModifyMap = JSON.decode(
					strJson,
					new TypeReference<LinkedHashMap<String, Map<String, Date>>>() {});
			Map<String, Date> lastModifyChildMap = null;
			// An absent key leaves the child map null, and the date stays null.
			if (lastModifyMap.containsKey(key)) {
				lastModifyChildMap = lastModifyMap.get(key);
			}
			if (lastModifyChildMap != null) {
				if (lastModifyChildMap.containsKey(param)) {
					date = lastModifyChildMap.get(param);
				}
			}
		}
		return date;
	}

	/**
	 * 利用規約同意フラグを設定します。
	 * @param context
	 * @param boolFlag
	 * @return boolean
	 */
	public static boolean setAgreementOfUseFlag(Context context, boolean boolFlag) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(KEY_AGREEMENT_OF_USE, boolFlag);
		return editor.commit();
	}
	
	/**
	 * 利用規約同意フラグを取得します。
	 * @param context
	 * @return boolean
	 */
	public static boolean getAgreementOfUseFlag(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// Defaults to false, so the terms count as not agreed until true has been committed.
		return prefs.getBoolean(KEY_AGREEMENT_OF_USE, false);
	}

	/**
	 * 終了音のフラグを設定します。
	 * @param context
	 * @param notice
	 * @return boolean
	 */
	public static boolean setSettingNotifyEnd(Context context, boolean notice) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(KEY_SETTING_NOTIFY_END, notice);
		return editor.commit();
	}
	
	/**
	 * 終了音のフラグを取得します。
	 * @param context
	 * @return boolean 終了音設定
	 */
	public static boolean getSettingNotifyEnd(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		// The end sound defaults to false, unlike the notify sound, which defaults to true.
		return prefs.getBoolean(KEY_SETTING_NOTIFY_END, false);
	}

	/**
	 * 設定「お知らせを表示」のフラグを設定します。
	 * @param key
	 * @param boolFlag
	 * @return boolean
	 */
	public static boolean setSettingsNoticeFlag(Context context, String key, boolean boolFlag) {
		boolean ret = false;
		// This one-level overload checks key rather than param. A null key returns false without
		// writing.
		if (key == null) {
			return ret;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String strJson = prefs.getString(KEY_SETTING_NOTICE_DISPLAY_MAP, null);
		Map<String, Boolean> noticeDisplayMap = new LinkedHashMap<String, Boolean>();
		if (strJson != null) {
			// Decoded here as a flat map from key to flag, for example {"A":true}.
			noticeDisplayMap = JSON.decode(
					strJson,
					new TypeReference<LinkedHashMap<String, Boolean>>() {});
		}
		// put replaces any existing flag for key, so calling twice with the same key keeps only
		// the latest value, while other keys stay unchanged.
		noticeDisplayMap.put(key, boolFlag);
		strJson = JSON.encode(noticeDisplayMap);
		Editor editor = prefs.edit();
		editor.putString(KEY_SETTING_NOTICE_DISPLAY_MAP, strJson);
		ret = editor.commit();
		return ret;
	}
	
	/**
	 * 設定「お知らせを表示」のフラグを取得します。
	 * @param context
	 * @param key
	 * @return boolean
	 */
	public static boolean getSettingsNoticeFlag(Context context, String key) {
		boolean ret = false;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String strJson = prefs.getString(KEY_SETTING_NOTICE_DISPLAY_MAP, null);
		if (strJson != null) {
			Map<String, Boolean> noticeDisplayMap = JSON.decode(
					strJson,
					new TypeReference<LinkedHashMap<String, Boolean>>() {});
			// containsKey guards the lookup. An absent key, or no stored string, returns false.
			if (noticeDisplayMap.containsKey(key)) {
				ret = noticeDisplayMap.get(key).booleanValue();
			}
		}
		return ret;
	}

	/**
	 * ネット上のニュースページ最終更新日(key) を設定します。
	 * @param context
	 * @param key
	 * @param date 更新日
	 * @return boolean
	 */
	public static boolean setNewsPageLastModifyDate(Context context, String key, Date date) {
		boolean ret = false;
		// A null key returns false without writing.
		if (key == null) {
			return ret;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String strJson = prefs.getString(KEY_NEWS_PAGE_LAST_MODIFY_DATE_MAP, null);
		Map<String, Date> lastModifyMap = new LinkedHashMap<String, Date>();
		if (strJson != null) {
			// Decoded here as a flat map from key to Date, with JSONIC rebuilding the Date values.
			lastModifyMap = JSON.decode(
					strJson,
					new TypeReference<LinkedHashMap<String, Date>>() {});
		}
		// Replaces the date for key and leaves every other key's date as it was.
		lastModifyMap.put(key, date);
		strJson = JSON.encode(lastModifyMap);
		Editor editor = prefs.edit();
		editor.putString(KEY_NEWS_PAGE_LAST_MODIFY_DATE_MAP, strJson);
		ret = editor.commit();
		return ret;
	}

	/**
	 * ネット上のニュースページ最終更新日(key) を取得します。
	 * @param context
	 * @param key
	 * @return Date ニュースページの最終更新日
	 */
	public static Date getNewsPageLastModifyDate(Context context, String key) {
		Date date = null;
		SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String strJson = prefs.getString(KEY_NEWS_PAGE_LAST_MODIFY_DATE_MAP, null);
		if (strJson != null) {
			// Returns null when nothing is stored or key has no entry.
			Map<String, Date> lastModifyMap = JSON.decode(
					strJson,
					new TypeReference<LinkedHashMap<String, Date>>() {});
			if (lastModifyMap.containsKey(key)) {
				date = lastModifyMap.get(key);
			}
		}
		return date;
	}
	
	/**
	 * ジャイロのオフセット値を取得します。
	 * @param context コンテキスト
	 * @param macAddress MACアドレス
	 * @return ジャイロのオフセット値
	 */
	public static float[] getGyroBias(Context context, String macAddress) {
		// Returns null when no bias map is stored or macAddress has no entry. Otherwise it returns
		// the float array decoded on this call.
		float[] values = null;
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String strJson = preference.getString(KEY_GYRO_BIAS_MAP, null);
		if (strJson != null) {
			// Decoded as a map from macAddress to a float array, for example {"X":[0.1,0.2,0.3]}.
			// Each call decodes afresh, so changing the returned array does not change what is
			// stored unless it is passed back to setGyroBias.
			Map<String, float[]> valuesMap = JSON.decode(strJson, new TypeReference<LinkedHashMap<String, float[]>>(){});
			if (valuesMap.containsKey(macAddress)) {
				values = valuesMap.get(macAddress);
			}
		}
		return values;
	}

	/**
	 * ジャイロのオフセット値を設定します。
	 * @param context コンテキスト
	 * @param macAddress MACアドレス
	 * @param values ジャイロのオフセット値
	 * @return true:保存成功／false:保存失敗
	 */
	public static boolean setGyroBias(Context context, String macAddress, float[] values) {
		// The Editor is taken before the current map is read. Its pending change, either a remove
		// or a put, applies only when commit() runs at the end.
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = preference.edit();
		String strJson = preference.getString(KEY_GYRO_BIAS_MAP, null);
		Map<String, float[]> valuesMap = new LinkedHashMap<String, float[]>();
		if (strJson != null) {
			valuesMap = JSON.decode(strJson, new TypeReference<LinkedHashMap<String, float[]>>(){});
		}
		// A null values argument deletes this macAddress's entry instead of storing it, so
		// setGyroBias(context, mac, null) clears one device's bias and keeps the others.
		if (values != null) {
			valuesMap.put(macAddress, values);
		} else {
			valuesMap.remove(macAddress);
		}
		// When the last entry has been removed, the whole key is deleted instead of storing an
		// empty map. For example, with one stored device cleared by null, no KEY_GYRO_BIAS_MAP
		// remains, and getGyroBias finds no string and returns null.
		if (valuesMap.isEmpty()) {
			editor.remove(KEY_GYRO_BIAS_MAP);
		} else {
			strJson = JSON.encode(valuesMap);
			editor.putString(KEY_GYRO_BIAS_MAP, strJson);
		}
		// Returns commit()'s success flag for whichever branch ran, the removal or the put.
		return editor.commit();
	}

	/**
	 * ジャイロのオフセット値の測定日を取得します。
	 * @param context コンテキスト
	 * @param macAddress MACアドレス
	 * @return ジャイロのオフセット値の測定日
	 */
	public static Date getGyroBiasMeasurementDate(Context context, String macAddress) {
		// Returns null when no date map is stored or macAddress has no entry.
		Date date = null;
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		String strJson = preference.getString(KEY_GYRO_BIAS_MEASUREMENT_DATE_MAP, null);
		if (strJson != null) {
			Map<String, Date> dateMap = JSON.decode(strJson, new TypeReference<LinkedHashMap<String, Date>>(){});
			if (dateMap.containsKey(macAddress)) {
				date = dateMap.get(macAddress);
			}
		}
		return date;
	}

	/**
	 * ジャイロのオフセット値の測定日を設定します。
	 * @param context コンテキスト
	 * @param macAddress MACアドレス
	 * @param date ジャイロのオフセット値の測定日
	 * @return true: 保存成功／false: 保存失敗
	 */
	public static boolean setGyroBiasMeasurementDate(Context context, String macAddress, Date date) {
		// Follows the same steps as setGyroBias over a separate map with Date values keyed by
		// macAddress. A bias and its measurement date are written by separate calls and separate
		// commits.
		SharedPreferences preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		Editor editor = preference.edit();
		String strJson = preference.getString(KEY_GYRO_BIAS_MEASUREMENT_DATE_MAP, null);
		Map<String, Date> dateMap = new LinkedHashMap<String, Date>();
		if (strJson != null) {
			dateMap = JSON.decode(strJson, new TypeReference<LinkedHashMap<String, Date>>(){});
		}
		// A null date removes this device's entry rather than storing a null value.
		if (date != null) {
			dateMap.put(macAddress, date);
		} else {
			dateMap.remove(macAddress);
		}
		// An empty map removes the whole key rather than storing an empty JSON object, so
		// getGyroBiasMeasurementDate returns null for every device afterwards.
		if (dateMap.isEmpty()) {
			editor.remove(KEY_GYRO_BIAS_MEASUREMENT_DATE_MAP);
		} else {
			strJson = JSON.encode(dateMap);
			editor.putString(KEY_GYRO_BIAS_MEASUREMENT_DATE_MAP, strJson);
		}
		return editor.commit();
	}
}
