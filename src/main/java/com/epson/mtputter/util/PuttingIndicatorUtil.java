/*
 * Scores putting strokes. Each measured value (face angle, hit point, delta loft, attack angle) is
 * scored against an ideal value and a pass range by calculationPSValue, and valueToTotalPS
 * combines the four scores as a weighted mean. The class also computes count, mean, standard
 * deviation and pass rate over a list of scores. It looks up histogram ranges and bin sizes by
 * distance bucket through getTargetRunIndex, and maps angles and hit points to text labels.
 */
package com.epson.mtputter.util;

import com.epson.mtputter.commons.CommonParameter;
import com.epson.mtputter.commons.PuttingInfoParameter;
import com.epson.mtputter.dto.PuttingAnalysisResultInfo;
import com.epson.mtputter.dto.StatisticalInfo;

import java.util.List;

/**
 * パットインジケータ関連のUtil
 *
 */
public final class PuttingIndicatorUtil {

	/**
	 * コンストラクタ
	 */
	private PuttingIndicatorUtil(){
	}

	/**
	 *
	 * 全体PS値を算出する。
	 *
	 * @param putInfo ストローク解析情報
	 * @param distance 打球距離
	 */
	public static float valueToTotalPS(PuttingAnalysisResultInfo putInfo, float distance){
		// The weights 9, 7, 5 and 5 sum to 26, so the result is a weighted average on the same
		// 0–100 scale. For example, face 80 with the other three at 100 gives (720+700+500+500)/26
		// ≈ 93.08.
		return (valueToFacePS(putInfo.getImpactFaceAngle(), distance) * 9
		          + valueToHitpointPS(putInfo.getHorizontalHitPoint()) * 7
		          + valueToDeltaLoftPS(putInfo.getDeltaLoftAngle()) * 5
		          + valueToAttackPS(putInfo.getImpactAttackAngle()) * 5
	            ) / 26;
	}

	/**
	 *
	 * フェースPS値を算出する。
	 *
	 * @param face フェース角
	 * @param distance 打球距離
	 */
	public static float valueToFacePS(float face, float distance) {
		// The pass range depends on distance: for 1 m, asin(5.4/100) ≈ 3.10°. With base 100 and
		// max 5, the score works out to 100 − 20·|face|/range, so face 0 gives 100 and face 3.10°
		// gives 80. A distance below 0.054 m makes the asin argument exceed 1, which yields NaN.
		return calculationPSValue(
		  100f,														//PS基準値
		  0f,														//理想値
		  convertDistanceToTargetDegree(distance),					//合格範囲
		  5f,														//デバイス想定最大値
		  face,														//フェース角
		  1f);														//自身のPSへの係数
	}

	/**
	 *
	 * ヒットポイントPS値を算出する。
	 *
	 * @param hitPoint ヒットポイント
	 */
	public static float valueToHitpointPS(float hitPoint) {
		// With range 5, a hit point of ±5 scores 80 and ±10 scores 60.
		return calculationPSValue(
		  100f,														//PS基準値
		  0f,														//理想値
		  5f,														//合格範囲
		  5f,														//デバイス想定最大値
		  hitPoint,													//ヒットポイント
		  1f);														//自身のPSへの係数
	}

	/**
	 *
	 * デルタロフトPS値を算出する。
	 *
	 * @param deltaLoft デルタロフト
	 */
	public static float valueToDeltaLoftPS(float deltaLoft){
		// With range 1, a delta loft of 0.5 scores 90 and 2 scores 60.
		return calculationPSValue(
		  100f,														//PS基準値
		  0f,														//理想値
		  1f,														//合格範囲
		  5f,														//デバイス想定最大値
		  deltaLoft,												//デルタロフト
		  1f);														//自身のPSへの係数
	}

	/**
	 *
	 * アタックアングルPS値を算出する。
	 *
	 * @param attack アタックアングル
	 */
	public static float valueToAttackPS(float attack){
		// The ideal is 1 rather than 0, so an attack angle of 1 scores 100, and 0 or 2 both score
		// 80.
		return calculationPSValue(
		  100f,														//PS基準値
		  1f,														//理想値
		  1f,														//合格範囲
		  5f,														//デバイス想定最大値
		  attack,													//アタックアングル
		  1f);														//自身のPSへの係数
	}

	/**
	 *
	 * 統計情報（得点）をVOに設定する。
	 *
	 * @param points 得点リスト
	 * @param minThreshold 合格範囲最小値
	 * @param maxThreshold 合格範囲最大値
	 */
	public static StatisticalInfo valueToStatisticalInfo(List<Float> points, float minThreshold, float maxThreshold){
        // Computes the mean, the population standard deviation and the share of points inside the
        // inclusive range [minThreshold, maxThreshold], all in one pass.
        StatisticalInfo psStatisticalInfo = new StatisticalInfo();
		double totalPoint = 0;
		double totalPointSquare = 0;
		int passPoint = 0;

		// 標準偏差、平均値、ターゲット到達確率
		for (float point : points) {
			totalPoint += point;
			totalPointSquare += point * point;
			// Both bounds are inclusive, so a point equal to either threshold counts as passing.
			if (minThreshold <= point && point <= maxThreshold) {
				passPoint++;
			}
		}

		psStatisticalInfo.setCount(points.size());
		// An empty list gives count 0, so the average becomes 0.0/0 = NaN, the standard deviation
		// is NaN and the probability is 0.
		double aveScore = totalPoint / psStatisticalInfo.getCount();
		psStatisticalInfo.setAverage((float) aveScore);

		if (psStatisticalInfo.getCount() == 1) {
			psStatisticalInfo.setStandardDeviation(0f);
		} else {
			// Uses E[x²] − mean². For example, points 80 and 100 give mean 90 and E[x²] = 8200, so
			// sqrt(8200 − 8100) = 10. A single point is set to 0 directly instead of using this
			// formula.
			psStatisticalInfo.setStandardDeviation(
					(float) Math.sqrt((totalPointSquare / psStatisticalInfo.getCount()) - (aveScore * aveScore)));
		}

		// For example, 3 of 4 points in range gives 0.75.
		psStatisticalInfo.setTargetProability(passPoint == 0 ? 0 : (float) passPoint / psStatisticalInfo.getCount());

		return psStatisticalInfo;
	}

	/**
	 *
	 * PS値を算出する。
	 *
	 * @param psTargetValue PS基準値
	 * @param idealValue 理想値
	 * @param allowableRange 合格範囲
	 * @param psMax デバイスの定格範囲
	 * @param actualValue 実測値
	 * @param psLogicRate ロジック係数
	 */
	private static float calculationPSValue(float psTargetValue, float idealValue,
			float allowableRange, float psMax, float actualValue, float psLogicRate) {
		// 理想値からの乖離を合格範囲で正規化し、その分を減点する
		float score = psTargetValue
				- (1 - (allowableRange - Math.abs(idealValue - actualValue)) / allowableRange)
				* (psTargetValue / psMax) * psLogicRate;

		// 点数はマイナスとならないようにする
		if (score < 0) {
			// Without this floor, a deviation larger than psMax/psLogicRate times the pass range
			// would go negative. With max 5 and rate 1, that means more than 5 ranges from the
			// ideal.
			score = 0;
		}

		return score;
	}

	/**
	 *
	 * カップまでの距離( m, float)から、ミスヒット判定の角度を算出する。
	 * 角度は[asin(5.4cm / 距離)]で算出
	 *
	 * @param distance 打球距離
	 */
	public static float convertDistanceToTargetDegree(float distance){
		// カップ直径 10.8cm / 2 = 5.4cm
		return (float)Math.toDegrees((float)Math.asin(5.4f / (distance * 100)));
	}

	/**
	 *
	 * バックストローク分布図のレンジ最小値を取得する。
	 *
	 * @param runDistance 打球距離
	 */
	public static float getBackStrokeAcceptRangeMin(float runDistance){
		// Each of the six histogram getters reads its table at the bucket index from
		// getTargetRunIndex. Every table must therefore have an entry for each distance bucket.
		return PuttingInfoParameter.DETAIL_TYPE_BACK_SPAN_HISTOGRAM_RANGE_MIN_LIST
		  [getTargetRunIndex(runDistance)];

	}

	/**
	 *
	 * バックストローク分布図のレンジ最大値を取得する。
	 *
	 * @param runDistance 打球距離
	 */
	public static float getBackStrokeAcceptRangeMax(float runDistance){
		return PuttingInfoParameter.DETAIL_TYPE_BACK_SPAN_HISTOGRAM_RANGE_MAX_LIST
		  [getTargetRunIndex(runDistance)];

	}

	/**
	 *
	 * バックストローク分布図のBin Size（階級幅）を取得する。
	 *
	 * @param runDistance 打球距離
	 *
	 */
	public static float getBackStrokeBinSize(float runDistance){
		return PuttingInfoParameter.DETAIL_TYPE_BACK_SPAN_BIN_SIZE_LIST
		  [getTargetRunIndex(runDistance)];

	}

	/**
	 *
	 * インパクトスピード分布図のレンジ最小値を取得する。
	 *
	 * @param runDistance 打球距離
	 */
	public static float getSpeedAcceptRangeMin(float runDistance){
		// The speed tables share the distance buckets used by the back-stroke tables.
		return PuttingInfoParameter.DETAIL_TYPE_SPEED_HISTOGRAM_RANGE_MIN_LIST
		  [getTargetRunIndex(runDistance)];

	}

	/**
	 *
	 * インパクトスピード分布図のレンジ最大値を取得する。
	 *
	 * @param runDistance 打球距離
	 */
	public static float getSpeedAcceptRangeMax(float runDistance){
		return PuttingInfoParameter.DETAIL_TYPE_SPEED_HISTOGRAM_RANGE_MAX_LIST
		  [getTargetRunIndex(runDistance)];

	}

	/**
	 *
	 * インパクトスピード分布図のBin Size（階級幅）を取得する。
	 *
	 * @param runDistance 打球距離
	 *
	 */
	public static float getSpeedBinSize(float runDistance){
		return PuttingInfoParameter.DETAIL_TYPE_SPEED_BIN_SIZE_LIST
		  [getTargetRunIndex(runDistance)];

	}

	/**
	 *
	 * 打球距離から該当のインデックスを取得する。
	 *
	 * @param runDistance 打球距離
	 */
	private static int getTargetRunIndex(float runDistance){

		// Index 0 is also the fallback: a distance larger than every bound returns 0, the same as
		// the first bucket.
		int index = 0;
		for (int i=0; i<CommonParameter.EVALUATION_TARGET_RUN_RANGE_M.length; i++) {
			// Picks the first bound that is greater than or equal to the distance, so the result
			// depends on the order of the bounds.
			if (runDistance <= CommonParameter.EVALUATION_TARGET_RUN_RANGE_M[i]) {
				index = i;
				break;
			}
		}

		return index;
	}

	/** アタックアングル分類 */
	public static String getAttackAngleClassification(float attackAngle) {
		String classification = "";
		// Values from 0 to 2 inclusive are "level". For example, 2.0 gives "level", 2.1 gives
		// "upward" and −0.1 gives "downward".
		if (attackAngle < 0F) {
			classification = "downward";
		} else if (2F < attackAngle) {
			classification = "upward";
		} else {
			classification = "level";
		}
		return classification;
	}

	/** デルタロフト分類 */
	public static String getDeltaLoftAngleClassification(float deltaLoftAngle) {
		String classification = "";
		// Values from −1 to 1 inclusive are "square", which matches the pass range used in
		// valueToDeltaLoftPS.
		if (deltaLoftAngle < -1F) {
			classification = "minus";
		} else if (1F < deltaLoftAngle) {
			classification = "plus";
		} else {
			classification = "square";
		}
		return classification;
	}

	/** フェースアングル分類 */
	public static String getFaceAngleClassification(float faceAngle, float accuracyRange) {
		String classification = "";
		// The caller supplies the symmetric limit. For example, with accuracyRange 3, faces from
		// −3 to 3 give "square" and −3.5 gives "closed".
		if (faceAngle < -accuracyRange) {
			classification = "closed";
		} else if (accuracyRange < faceAngle) {
			classification = "opened";
		} else {
			classification = "square";
		}
		return classification;
	}

	/** スイートスポット分類 */
	public static String getHitpointAngleClassification(float hitPoint) {
		String classification = "";
		// Values from −5 to 5 inclusive are "center", the same range that valueToHitpointPS uses
		// as its pass range.
		if (hitPoint < -5F) {
			classification = "heel";
		} else if (5F < hitPoint) {
			classification = "toe";
		} else {
			classification = "center";
		}
		return classification;
	}

}
