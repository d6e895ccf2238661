package com.epson.mtputter.util;

import android.content.Context;

import com.epson.mtputter.R;
import com.epson.mtputter.dto.FeetInch;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * M-Tracer
 *
 */
public final class UnitConverterUtil {

	public static final int UNIT_TYPE_NONE = 0;

	public static final int UNIT_TYPE_ANGLE = 1;

	/** mm表示 */
	public static final int UNIT_TYPE_DISTANCE_MM = 2;

	/** cm表示 */
	public static final int UNIT_TYPE_DISTANCE_CM = 3;

	/** スピード表示(m/s) */
	public static final int UNIT_TYPE_SPEED = 4;

	/**
	 * コンストラクタ
	 */
	private UnitConverterUtil(){
	}

	/**
	 *
	 * 単位変換 (フィート、インチ -> センチメートル)
	 *
	 * @param feet フィート
	 * @param inch インチ
	 *
	 * @return センチメートル/整数
	 */
	public static int unitConverterCm(int feet, int inch) {
		// インチの変換
		double inchDouble = (inch * 2.54);

		// フィートの変換
		double feetDouble = (feet * 2.54) * 12;

		// 換算後の答えを代入
		BigDecimal cmBigDecimal = new BigDecimal(inchDouble + feetDouble);

		// 誤差を除くため小数点以下9桁で四捨五入する
		cmBigDecimal = cmBigDecimal.setScale(9, RoundingMode.HALF_UP);

		// 丸めた結果をダブルへ
		double _cmDouble = cmBigDecimal.doubleValue();

		// 切り上げる（代入しなおさないと効かない）
		_cmDouble = Math.ceil(_cmDouble);
		// Rounding to 9 places first removes floating-point noise before the ceiling. 6 ft 0 in is
		// 182.88 cm and becomes 183.
		return (int)_cmDouble;
	}

	/**
	 *
	 * 単位変換 (センチメートル -> フィート、インチ)
	 *
	 * @param cm センチメートル/整数
	 *
	 * @return フィート・インチ
	 */
	public static FeetInch unitConverterFeetInch(int cm) {

		FeetInch feetInch = new FeetInch();

		// 半インチ(1.27cm)を足して、切り捨て時に四捨五入となるようにする
		double cmDouble = cm + 1.27;

		//1フィート=12インチ =30.48 cm
		// feetの変換
		double feetDouble = (cmDouble / 30.48);
		// Adding half an inch makes the floors round to the nearest inch. 170 cm gives 171.27 /
		// 30.48 = 5.6, so 5 ft, then 18.87 / 2.54 = 7.4, so 7 in.
		feetDouble = Math.floor(feetDouble);

		// inchの変換
		double inchDouble = (cmDouble - ((feetDouble * 2.54) * 12));
		// 1インチ = 2.54 cm

		// 換算後の答えを代入
		BigDecimal inchBigDecimal = new BigDecimal(inchDouble / 2.54);

		// 誤差を除くため小数点以下9桁で四捨五入する
		inchBigDecimal = inchBigDecimal.setScale(9, RoundingMode.HALF_UP);

		// 丸めた結果をダブルへ
		inchDouble = inchBigDecimal.doubleValue();
		inchDouble = Math.floor(inchDouble);

		// 230cmの場合は1インチ減らす
		if (230 == cm) {
			// Without this, 230 cm would give 7 ft 7 in; the result is 7 ft 6 in instead.
			inchDouble -= 1;
		}

		// 代入
		feetInch.setFeet((int)feetDouble);
		feetInch.setInch((int)inchDouble);

		return feetInch;
	}

	/**
	 * 引数の数値を小数点以下decPlace桁で切り捨て
	 *
	 * @param value 変換前の数値
	 * @param decPlace 小数点第n位
	 *
	 * @return 変換後の数値
	 */
	public static float roundDown(float value, int decPlace) {
		// Going through Float.toString truncates the printed decimal digits, not the binary
		// expansion: roundDown(1.99f, 1) gives 1.9.
		BigDecimal bigValue = new BigDecimal(Float.toString(value));
		return bigValue.setScale(decPlace, BigDecimal.ROUND_DOWN).floatValue();
	}

	/**
	 * 引数の国コードに該当する表示単位を取得する。
	 *
	 * @param countryCode
	 * @see LocaleUtil#getDispUnitYardCountryList()
	 *
	 * @return 1:メートル法 / 2:ヤード・ポンド法
	 */
	public static int getDefualtDispUnit(String countryCode){
		String[] list = LocaleUtil.getDispUnitYardCountryList().toArray(new String[]{});
		// Defaults to 1 (metric). The code must be lowercase to match, as getCountry returns it;
		// "us" gives 2.
		int rtn = 1;
		for(String str:list){
			if(str.equals(countryCode)){
				rtn = 2;
				break;
			}
		}
		return rtn;
	}

	/**
	 * サーバーから取得した単位表記をLocal表記へ変換する。
	 *
	 * @param str
	 *
	 * @return 1:メートル法 / 2:ヤード・ポンド法 / 0:該当なし
	 */
	public static int convertDispUnitServerToLocal(String str){
		int rtn = 0;
		if("metric_system".equals(str)){
			rtn = 1;
		}else if("imperial_units".equals(str)){
			rtn = 2;
		}
		return rtn;
	}

	/**
	 * UNIT_TYPEから単位表記に変換する。
	 * <ul>
	 *   <li>UNIT_TYPE_ANGLE：°</li>
	 *   <li>UNIT_TYPE_DISTANCE_CM：cm</li>
	 *   <li>UNIT_TYPE_SPEED：m/s</li>
	 *   <li>その他：null</li>
	 * </ul>
	 *
	 * @param context
	 * @param unitType
	 *
	 * @return 単位定義
	 */
	public static String convertUnitTypeToLabel(Context context, int unitType){
		String rtn = null;

		// UNIT_TYPE_NONE, UNIT_TYPE_DISTANCE_MM and any other value return null.
		switch(unitType){
			case UNIT_TYPE_ANGLE:{
				rtn = context.getString(R.string.general_deg);
				break;
			}
			case UNIT_TYPE_DISTANCE_CM:{
				rtn = context.getString(R.string.general_cm);
				break;
			}
			case UNIT_TYPE_SPEED:{
				rtn = context.getString(R.string.general_m_s);
				break;
			}
		}

		return rtn;
	}

	/**
	 * 【m】 => 【Feet】
	 *
	 * @param meter
	 * @return Feet
	 */
	public static float converMeterToFeet(float meter){
		return meter * 3.2808f;
	}

	/**
	 * 【Yard】=>【m】
	 *
	 * @param yard
	 * @return meter
	 */
	public static float convertYardToMeter(float yard){
		return yard * 0.9144f;
	}

	/**
	 * 【cm】=>【inch】
	 *
	 * @param centimeter センチメートル
	 * @return inch
	 */
	public static float convertCentimeterToInch(float centimeter){
		return centimeter * 0.3937f;
	}

	/**
	 * 【inch】=>【m】
	 *
	 * @param inch
	 * @return meter
	 */
	public static float convertInchToMeter(float inch){
		return inch * 0.0254f;
	}

	/**
	 * ミリ秒からセカンドへ変換
	 *
	 * @param msec ミリセカンド
	 * @return 秒
	 */
	public static float milliSec2Sec(float msec){
		return msec / 1000f;
	}

	/**
	 * 秒からミリ秒へ変換
	 *
	 * @param sec セカンド
	 *
	 * @return ミリ秒
	 */
	public static float sec2MilliSec(float sec){
		return sec * 1000f;
	}

	/**
	 * 0.00〜1.00(1.00の範囲)を％表記にする。
	 * @param value
	 * @return
	 */
	public static float toPercentage(float value){
		return value * 100f;
	}

	/**
	 * Localの表示単位をサーバーの単位表記へ変換する。
	 *
	 * @param dispUnit 1:メートル法 / 2:ヤード・ポンド法
	 * @see getDefualtDispUnit()
	 *
	 * @return サーバーの単位表記（該当なしの場合はnull）
	 */
	public static String convertDispUnitLocalToServer(int dispUnit){
		// This is the inverse of convertDispUnitServerToLocal; any value other than 1 or 2 maps to
		// null.
		return dispUnit == 1 ?
				"metric_system"
				:dispUnit == 2 ?
						"imperial_units" : null;
	}

	/**
	 *
	 * 単位変換　(mps = m/s） to mph = mile/hour
	 *
	 * @param mps m/s
	 *
	 * @return mph
	 */
	public static float mps2Mph(float mps){
		// 1 mph equals 0.44704 m/s, so 10 m/s is about 22.37 mph.
		return mps / 0.44704f;
	}
}
