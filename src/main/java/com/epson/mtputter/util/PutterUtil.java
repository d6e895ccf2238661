/*
 * Holds the allowed option codes for head shape, neck type, head material and shaft type, and
 * builds a default PutterInfo. The default uses code 10, the first entry of each list, together
 * with fixed length, grip and angle values.
 */
package com.epson.mtputter.util;

import com.epson.mtputter.dto.PutterInfo;

public final class PutterUtil {

	/** 頭部形状リスト */
	public static final int[] HEAD_SHAPE_LIST = {10, 20, 30, 40};

	/** ネックタイプリスト */
	public static final int[] NECK_TYPE_LIST = {10, 20, 30};

	/** ヘッド素材リスト */
	public static final int[] HEAD_MATERIAL_LIST = {10, 20, 30};

	/** シャフトタイプリスト */
	public static final int[] SHAFT_TYPE_LIST = {10, 20};
			
	/**
	 * コンストラクタ
	 */
	private PutterUtil(){
	}
	
	/**
	 * パターデフォルト値を取得する。
	 * @return パターデフォルト値
	 */
	public static PutterInfo getDefaultPutterInfo(){
		
		// A new PutterInfo is created on each call, so callers can modify the returned preset
		// without affecting later defaults.
		PutterInfo put = new PutterInfo();
		
		// ヘッド形状
		put.setHeadShape(10);
		
		// ネックタイプ
		put.setShaftMountPosition(10);
		
		// グリップエンド
		put.setGripLength(10.25f);
		
		// パター長
		put.setPutterLength(34.00f);
		
		// ロフト角
		put.setLoftAngle(4.0f);
		
		// ライ角
		put.setLieAngle(70.0f);
		
		// ヘッド素材
		put.setHeadMaterial(10);
		
		// シャフトタイプ		
		put.setShaftType(10);

		// メーカーID		
		put.setMakerId(0);
		
		return put;
	}	
}
