/*
 * Decides whether the connected sensor needs a firmware update. It compares the sensor version
 * stored through PreferenceAccessor with a version parsed from the name of the first file in the
 * asset folder "FIRM". Each version getter lists that folder again, so isNeedFirmwareUpdate lists
 * the assets twice.
 */
package com.epson.mtputter.util;

import android.content.Context;

import com.epson.mtputter.dao.PreferenceAccessor;

import java.io.IOException;

/**
 * センサー関連のUtil
 */
public final class SensorUtil {

	/**
	 * コンストラクタ
	 */
	private SensorUtil() {
	}

	/**
	 * ファームウェア更新判定
	 *
	 * @return true:更新 / false:更新しない
	 */
	public static boolean isNeedFirmwareUpdate(Context context) {

		// Both getters split the path "FIRM/<name>" on "-" and parse fields 2 and 3, which must be
		// plain integers. For example, "FIRM/a-b-3-7-c" gives major 3 and minor 7.
		int updateMajorVersion = getUpdateFirmwareMajorVersion(context);
		int updateMinorVersion = getUpdateFirmwareMinorVersion(context);
		int sensorMajorVersion = PreferenceAccessor.getConSensorFirmMajorVersion(context);
		int sensorMinorVersion = PreferenceAccessor.getConSensorFirmMinorVersion(context);

		
		// A stored sensor major of −1 returns false before any comparison.
		if(sensorMajorVersion == -1) {
			return false;
		}
		
		// Major versions are compared first, and minor versions only when the majors are equal.
		// Update 2.0 against sensor 1.9 returns true; 1.3 against 1.3 returns false.
		if(updateMajorVersion > sensorMajorVersion) {
			return true;
		}
		else if (sensorMajorVersion == updateMajorVersion
				&& updateMinorVersion > sensorMinorVersion) {
			return true;
		}
		else {
			return false;
		}

	}

	/**
	 * 更新用ファームウェアファイル取得
	 *
	 * @return ファイルパス（なしの場合はnull）
	 */
	public static String getUpdateFirmwareFile(Context context) {

		String fileDirectry = "FIRM";
		String fileName = null;

		try {
			// Only fileNames[0] is used. An IOException leaves fileName null, which is the same
			// result as an empty folder.
			String [] fileNames = context.getAssets().list(fileDirectry);
			if(fileNames.length > 0) {
				fileName = fileDirectry + "/" + fileNames[0];
			}
		} catch (IOException e) {
		}


		return fileName;

	}

	/**
	 * 更新用ファームウェアバージョン取得　メジャー取得
	 *
	 * @return メジャーバージョン（ファイルなしの場合は-1）
	 */
	public static int getUpdateFirmwareMajorVersion(Context context){

		String fileName = getUpdateFirmwareFile(context);

		// ファイル有無判定
		if(fileName != null){

			// ファイル名をハイフンで分割
		 	String[] split = fileName.split("-");

			// 3番目の要素がメジャーバージョン
			return Integer.valueOf(split[2]);
		}
		else{
			// ファイルなしの場合は「-1」を返却
			return -1;
		}

	}

	/**
	 * 更新用ファームウェアバージョン取得  マイナー取得
	 *
	 * @return マイナーバージョン（ファイルなしの場合は-1）
	 */
	public static int getUpdateFirmwareMinorVersion(Context context){

		String fileName = getUpdateFirmwareFile(context);

		// ファイル有無判定
		if(fileName != null){

			// ファイル名をハイフンで分割
		 	String[] split = fileName.split("-");

			// 4番目の要素がマイナーバージョン
			return Integer.valueOf(split[3]);
		}
		else{
			// ファイルなしの場合は「-1」を返却
			return -1;
		}

	}

}
