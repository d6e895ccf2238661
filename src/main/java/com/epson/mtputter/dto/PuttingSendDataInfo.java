/*
 * Holds one putting result as the object that jsonic turns into outgoing JSON, with each property
 * bound to a snake_case key by @JSONHint. Each measured angle, length and ratio is kept as a float
 * and has two getters. The plain getter is marked ignore for use in code. The ForSend getter owns
 * the JSON key and writes the value as a string after UnitConverterUtil.roundDown with 8. The
 * three phase times are stored as int milliseconds but read and written in JSON as float seconds
 * through UnitConverterUtil, while classifications and scores go out exactly as stored.
 */
package com.epson.mtputter.dto;

import com.epson.mtputter.util.UnitConverterUtil;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

/**
 * パッティング JSONデータ（送信用）
 */
public class PuttingSendDataInfo implements Serializable {

    /**
     * Fixed at 1L, so Java serialization treats every build of this class as the same version;
     * changing a field's type breaks reading older serialized instances instead of being caught by
     * a version mismatch.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Copied to algorithm_version with no conversion; null until set.
     */
    private String mAlgorithmVersion;
    /**
     * Each float measurement from here through mDeltaLoftAngle stays 0.0f until set and is sent
     * only through its ForSend string getter, never as a raw JSON number.
     */
    private float mImpactHeadSpeed;// ヘッドスピード(m/s)
    private float mImpactFaceAngle;// フェース向き(°)
    private float mImpactPathFaceAngle; // インパクト時のパスとフェース向きの差(°)
    private float mImpactAttackAngle; // アタックアングル(°)
    private float mImpactClubPath;// クラブ軌道(°)
    private float mHorizontalHitPoint; // ヒットポイント横位置(cm)
    private float mBackStrokeLength; // バックストローク長さ(cm)
    /**
     * The three times are held in milliseconds, but their JSON keys carry seconds; the int setters
     * take milliseconds and the ForSecound/ForSecond setters take seconds, so mixing them up
     * scales the value by 1000.
     */
    private int mBackSwingTime;// バックスイングの長さ(ミリ秒)
    private int mTopTime;// トップの長さ(ミリ秒)
    private int mDownSwingTime;// ダウンスイングの長さ(ミリ秒)
    /**
     * Stored as given; this class does not compute it from the swing times.
     */
    private float mTempoRatio; // テンポ比(インパクトまでのバック：インパクトまでのダウン)
    private float mDeltaLoftAngle;// ロフト角(°)
    /**
     * The four classification strings are passed through unchanged, with no check that they hold
     * one of the three values named beside them.
     */
    private String mImpactFaceAngleClassification; // フェースの傾き(クローズ/スクエア/オープン)
    private String mHorizontalHitPointClassification; // ヘッドのインパクト位置(トゥ寄り/センター/ヒール寄り)
    private String mDeltaLoftAngleClassification; // ロフトの変動(アンダーロフト/スクエア/ロフトアップ)
    private String mAttackClassification; // アタックアングル(ダウン/フラット/アップ)

    /**
     * Scores are plain ints with no range check and default to 0, so an unset score is written
     * exactly like a real score of 0.
     */
    private int mTotalPerformanceScore; // 総合得点
    private int mImpactFaceAnglePerformanceScore; // フェースの傾きに対する得点
    private int mHorizontalHitPointPerformanceScore; // ヘッドのインパクト位置に対する得点
    private int mDeltaLoftAnglePerformanceScore; // ロフトの変動に対する得点
    private int mAttackPerformanceScore; // アタックアングルに対する得点

    // jsonic 用のコンストラクタ：無し

    /**
     * アルゴリズムバージョン取得
     *
     * @return String アルゴリズムバージョン
     */
    @JSONHint(name="algorithm_version")
    public String getAlgorithmVersion() {
        return mAlgorithmVersion;
    }

    /**
     * アルゴリズムバージョン設定
     *
     * @param algorithmVersion アルゴリズムバージョン
     */
    @JSONHint(name="algorithm_version")
    public void setAlgorithmVersion(String algorithmVersion) {
        this.mAlgorithmVersion = algorithmVersion;
    }

    /**
     * ヘッドスピード getter
     *
     * @return float ヘッドスピード(m/s)
     */
    @JSONHint(ignore=true)
    public float getImpactHeadSpeed() {
        // Marked ignore so jsonic does not emit a second impact_head_speed entry holding the raw
        // float; the ForSend getter owns that key on output.
        return mImpactHeadSpeed;
    }

    /**
     * ヘッドスピード取得
     *
     * @return String ヘッドスピード(m/s)
     */
    @JSONHint(name="impact_head_speed")
    public String getImpactHeadSpeedForSend() {
        // Output path for impact_head_speed: the float goes through UnitConverterUtil.roundDown
        // with 8 and Float.toString, so the JSON value is a quoted string, and results below 10^-3
        // or at least 10^7 in magnitude print in exponent form, e.g. 0.0005 as "5.0E-4".
        return Float.toString(UnitConverterUtil.roundDown(mImpactHeadSpeed,8));
    }

    /**
     * ヘッドスピード設定
     *
     * @param headSpeed ヘッドスピード(m/s)
     */
    @JSONHint(name="impact_head_speed")
    public void setImpactHeadSpeed(float headSpeed) {
        // Input side of the same key: the setter takes a float while the output getter returns a
        // String, so the key is not symmetric in type.
        this.mImpactHeadSpeed = headSpeed;
    }

    /**
     * フェース向き getter
     *
     * @return float フェース向き(°)
     */
    @JSONHint(ignore=true)
    public float getImpactFaceAngle() {
        return mImpactFaceAngle;
    }

    /**
     * フェース向き取得
     *
     * @return String フェース向き(°)
     */
    @JSONHint(name="impact_face_angle")
    public String getImpactFaceAngleForSend() {
        // Same rounding and formatting as the head speed; Float.toString keeps the sign, so a
        // rounded result of -2.5 is written as "-2.5".
        return Float.toString(UnitConverterUtil.roundDown(mImpactFaceAngle,8));
    }

    /**
     * フェース向き設定
     *
     * @param faceAngle フェース向き
     */
    @JSONHint(name="impact_face_angle")
    public void setImpactFaceAngle(float faceAngle) {
        // Takes the angle as-is; no range or sign normalisation is done here.
        this.mImpactFaceAngle = faceAngle;
    }

    /**
     * インパクト時のパスとフェース向きの差 getter
     *
     * @return float インパクト時のパスとフェース向きの差(°)
     */
    @JSONHint(ignore=true)
    public float getImpactPathFaceAngle() {
        return mImpactPathFaceAngle;
    }

    /**
     * インパクト時のパスとフェース向きの差取得
     *
     * @return String インパクト時のパスとフェース向きの差(°)
     */
    @JSONHint(name="impact_path_face_angle")
    public String getImpactPathFaceAngleForSend() {
        // The difference is stored as supplied; this class does not derive it from the face angle
        // and club path.
        return Float.toString(UnitConverterUtil.roundDown(mImpactPathFaceAngle,8));
    }

    /**
     * インパクト時のパスとフェース向きの差設定
     *
     * @param pathFaceAngle インパクト時のパスとフェース向きの差(°)
     */
    @JSONHint(name="impact_path_face_angle")
    public void setImpactPathFaceAngle(float pathFaceAngle) {
        this.mImpactPathFaceAngle = pathFaceAngle;
    }

    /**
     * アタックアングル getter
     *
     * @return float アタックアングル(°)
     */
    @JSONHint(ignore=true)
    public float getImpactAttackAngle() {
        return mImpactAttackAngle;
    }


    /**
     * アタックアングル取得
     *
     * @return String アタックアングル(°)
     */
    @JSONHint(name="impact_attack_angle")
    public String getImpactAttackAngleForSend() {
        // Sent as a string like the other measured values, under impact_attack_angle, not under
        // the classification key.
        return Float.toString(UnitConverterUtil.roundDown(mImpactAttackAngle,8));
    }

    /**
     * アタックアングル設定
     *
     * @param attackAngle アタックアングル(°)
     */
    @JSONHint(name="impact_attack_angle")
    public void setImpactAttackAngle(float attackAngle) {
        this.mImpactAttackAngle = attackAngle;
    }

    /**
     * クラブ軌道 getter
     *
     * @return float クラブ軌道(°)
     */
    @JSONHint(ignore=true)
    public float getImpactClubPath() {
        return mImpactClubPath;
    }

    /**
     * クラブ軌道取得
     *
     * @return String クラブ軌道(°)
     */
    @JSONHint(name="impact_club_path")
    public String getImpactClubPathForSend() {
        // Same string output as the other angles: roundDown with 8, then Float.toString.
        return Float.toString(UnitConverterUtil.roundDown(mImpactClubPath,8));
    }

    /**
     * クラブ軌道設定
     *
     * @param clubPath クラブ軌道(°)
     */
    @JSONHint(name="impact_club_path")
    public void setImpactClubPath(float clubPath) {
        this.mImpactClubPath = clubPath;
    }

    /**
     * ヒットポイント横位置 getter
     *
     * @return float ヒットポイント横位置(cm)
     */
    @JSONHint(ignore=true)
    public float getHorizontalHitPoint() {
        return mHorizontalHitPoint;
    }

    /**
     * ヒットポイント横位置取得
     *
     * @return String ヒットポイント横位置(cm)
     */
    @JSONHint(name="horizontal_hit_point")
    public String getHorizontalHitPointForSend() {
        // The hit-point offset keeps its sign through Float.toString, so values on either side of
        // zero are distinguishable in the JSON.
        return Float.toString(UnitConverterUtil.roundDown(mHorizontalHitPoint,8));
    }

    /**
     * ヒットポイント横位置設定
     *
     * @param horizontalHitPoint ヒットポイント横位置(cm)
     */
    @JSONHint(name="horizontal_hit_point")
    public void setHorizontalHitPoint(float horizontalHitPoint) {
        this.mHorizontalHitPoint = horizontalHitPoint;
    }

    /**
     * バックストローク長さ getter
     *
     * @return float バックストローク長さ(cm)
     */
    @JSONHint(ignore=true)
    public float getBackStrokeLength() {
        return mBackStrokeLength;
    }

    /**
     * バックストローク長さ取得
     *
     * @return String バックストローク長さ(cm)
     */
    @JSONHint(name="back_stroke_length")
    public String getBackStrokeLengthForSend() {
        // Length output follows the same roundDown-then-string path; a value never set is sent as
        // "0.0" if roundDown returns 0.
        return Float.toString(UnitConverterUtil.roundDown(mBackStrokeLength,8));
    }

    /**
     * バックストローク長さ設定
     *
     * @param backStrokeLength バックストローク長さ(cm)
     */
    @JSONHint(name="back_stroke_length")
    public void setBackStrokeLength(float backStrokeLength) {
        this.mBackStrokeLength = backStrokeLength;
    }

    /**
     * バックスイング の長さ(msec) getter
     *
     * @return int バックスイングの長さ(msec)
     */
    @JSONHint(ignore=true)
    public int getBackSwingTime() {
        // Raw milliseconds for code use; ignored by jsonic so back_swing_time is carried only by
        // the seconds accessors.
        return mBackSwingTime;
    }

    /**
     * バックスイング の長さ(msec) setter
     *
     * @param backSwingTime バックスイング の長さ(msec)
     */
    @JSONHint(ignore=true)
    public void setBackSwingTime(int backSwingTime) {
        // Also ignored, so JSON input reaches this field only through setBackSwingTimeForSecound.
        this.mBackSwingTime = backSwingTime;
    }

    /**
     * バックスイング の長さ(sec)
     *
     * @return バックスイング の長さ(sec)
     */
    @JSONHint(name="back_swing_time")
    public float getBackSwingTimeForSecound(){
        // Output for back_swing_time: the stored milliseconds go through
        // UnitConverterUtil.milliSec2Sec and are returned as a float, so unlike the measured
        // values this key is written as a number, not a string.
        return UnitConverterUtil.milliSec2Sec(mBackSwingTime);
    }

    /**
     * バックスイング の長さ(sec) セッター
     *
     * param バックスイングの長さ(sec)
     */
    @JSONHint(name="back_swing_time")
    public void setBackSwingTimeForSecound(float etime){
        // Seconds are converted back with UnitConverterUtil.sec2MilliSec and cast to int; any
        // fraction is truncated toward zero, so a conversion result of 1234.9 stores 1234.
        this.mBackSwingTime = (int)UnitConverterUtil.sec2MilliSec(etime);
    }

    /**
     * トップの長さ(msec) getter
     *
     * @return int トップの長さ(msec)
     */
    @JSONHint(ignore=true)
    public int getTopTime() {
        return mTopTime;
    }

    /**
     * トップの長さ(msec) setter
     *
     * @param topTime トップの長さ(msec)
     */
    @JSONHint(ignore=true)
    public void setTopTime(int topTime) {
        // Ignored by jsonic; JSON input for top_time lands in setTopTimeForSecond instead.
        this.mTopTime = topTime;
    }

    /**
     * トップの長さ(sec) getter
     *
     * @return トップの長さ(sec)
     */
    @JSONHint(name="top_time")
    public float getTopTimeForSecond(){
        // Same millisecond-to-second float output as the back swing, under top_time.
        return UnitConverterUtil.milliSec2Sec(mTopTime);
    }

    /**
     * トップの長さ(sec) setter
     *
     * param トップ の長さ(sec)
     */
    @JSONHint(name="top_time")
    public void setTopTimeForSecond(float etime){
        // The int cast truncates toward zero just as in the back swing setter, so sub-millisecond
        // parts are dropped.
        this.mTopTime = (int)UnitConverterUtil.sec2MilliSec(etime);
    }

    /**
     * ダウンスイングの長さ(msec) getter
     *
     * @return int ダウンスイングの長さ(msec)
     */
    @JSONHint(ignore=true)
    public int getDownSwingTime() {
        return mDownSwingTime;
    }

    /**
     * ダウンスイングの長さ(msec) setter
     *
     * @param downSwingTime ダウンスイングの長さ(msec)
     */
    @JSONHint(ignore=true)
    public void setDownSwingTime(int downSwingTime) {
        this.mDownSwingTime = downSwingTime;
    }

    /**
     * ダウンスイングの長さ(sec) getter
     *
     * @return ダウンスイングの長さ(sec)
     */
    @JSONHint(name="down_swing_time")
    public float getDownSwingTimeForSecond(){
        // down_swing_time is written as a float number of seconds derived from the stored
        // milliseconds.
        return UnitConverterUtil.milliSec2Sec(mDownSwingTime);
    }

    /**
     * ダウンスイングの長さ(sec) setter
     *
     * param ダウンスイングの長さ(sec)
     */
    @JSONHint(name="down_swing_time")
    public void setDownSwingTimeForSecond(float etime){
        // Seconds in, truncated int milliseconds stored; the ignored int setter above is the one
        // to use from code that already has milliseconds.
        this.mDownSwingTime = (int)UnitConverterUtil.sec2MilliSec(etime);
    }

    /**
     * テンポ比 getter
     *
     * @return float テンポ比(インパクトまでのバック：インパクトまでのダウン)
     */
    @JSONHint(ignore=true)
    public float getTempoRatio() {
        return mTempoRatio;
    }

    /**
     * テンポ比取得
     *
     * @return String テンポ比(インパクトまでのバック：インパクトまでのダウン)
     */
    @JSONHint(name="tempo_ratio")
    public String getTempoRatioForSend() {
        // Output as a string after roundDown with 8, like the angle and length values.
        return Float.toString(UnitConverterUtil.roundDown(mTempoRatio,8));
    }

    /**
     * テンポ比設定
     *
     * @param tempoRatio テンポ比(インパクトまでのバック：インパクトまでのダウン)
     */
    @JSONHint(name="tempo_ratio")
    public void setTempoRatio(float tempoRatio) {
        this.mTempoRatio = tempoRatio;
    }

    /**
     * ロフト角 getter
     *
     * @return float ロフト角(°)
     */
    @JSONHint(ignore=true)
    public float getDeltaLoftAngle() {
        return mDeltaLoftAngle;
    }

    /**
     * ロフト角取得
     *
     * @return String ロフト角(°)
     */
    @JSONHint(name="delta_loft_angle")
    public String getDeltaLoftAngleForSend() {
        // Named for a loft angle, but the field is the delta value sent under delta_loft_angle,
        // rounded and stringified like the others.
        return Float.toString(UnitConverterUtil.roundDown(mDeltaLoftAngle,8));
    }

    /**
     * ロフト角設定
     *
     * @param deltaLoftAngle ロフト角(°)
     */
    @JSONHint(name="delta_loft_angle")
    public void setDeltaLoftAngle(float deltaLoftAngle) {
        this.mDeltaLoftAngle = deltaLoftAngle;
    }

    /**
     * フェースの傾き(クローズ/スクエア/オープン)のゲッター
     *
     * @return フェースの傾き(クローズ/スクエア/オープン)
     */
    @JSONHint(name="impact_face_angle_classification")
    public String getImpactFaceAngleClassification() {
        // Returned unchanged; this class never derives the classification from mImpactFaceAngle,
        // so it carries whatever the caller set, or null.
        return mImpactFaceAngleClassification;
    }

    /**
     * フェースの傾き（クローズ/スクエア/オープン）セッター
     *
     * param フェースの傾き(クローズ/スクエア/オープン)
     */
    @JSONHint(name="impact_face_angle_classification")
    public void setImpactFaceAngleClassification(String impactFaceAngleClassification) {
        this.mImpactFaceAngleClassification = impactFaceAngleClassification;
    }

    /**
     * ヘッドのインパクト位置(トゥ寄り/センター/ヒール寄り)のゲッター
     *
     * @return ヘッドのインパクト位置(トゥ寄り/センター/ヒール寄り)
     */
    @JSONHint(name="horizontal_hit_point_classification")
    public String getHorizontalHitPointClassification() {
        return mHorizontalHitPointClassification;
    }

    /**
     * ヘッドのインパクト位置（トゥ寄り/センター/ヒール寄り）セッター
     *
     * param ヘッドのインパクト位置(トゥ寄り/センター/ヒール寄り)
     */
    @JSONHint(name="horizontal_hit_point_classification")
    public void setHorizontalHitPointClassification(String horizontalHitPointClassification) {
        this.mHorizontalHitPointClassification = horizontalHitPointClassification;
    }

    /**
     * ロフトの変動(ダウンロフト/スクエア/ロフトアップ)のゲッター
     *
     * @return ロフトの変動(ダウンロフト/スクエア/ロフトアップ)
     */
    @JSONHint(name="delta_loft_angle_classification")
    public String getDeltaLoftAngleClassification() {
        return mDeltaLoftAngleClassification;
    }

    /**
     * ロフトの変動（ダウンロフト/スクエア/ロフトアップ）セッター
     *
     * param ロフトの変動(ダウンロフト/スクエア/ロフトアップ)
     */
    @JSONHint(name="delta_loft_angle_classification")
    public void setDeltaLoftAngleClassification(String deltaLoftAngleClassification) {
        this.mDeltaLoftAngleClassification = deltaLoftAngleClassification;
    }

    /**
     * アタックアングル(ダウン/フラット/アップ)のゲッター
     *
     * @return アタックアングル(ダウン/フラット/アップ)
     */
    @JSONHint(name="impact_attack_angle_classification")
    public String getAttackClassification() {
        // The property is named Attack, but its JSON key is impact_attack_angle_classification, so
        // match on the key, not the method name, when relating it to server fields.
        return mAttackClassification;
    }

    /**
     * アタックアングル（ダウン/フラット/アップ）セッター
     *
     * param アタックアングル(ダウン/フラット/アップ)
     */
    @JSONHint(name="impact_attack_angle_classification")
    public void setAttackClassification(String attackClassification) {
        this.mAttackClassification = attackClassification;
    }

    /**
     * 総合得点ゲッター
     *
     * @return 総合得点
     */
    @JSONHint(name="total_performance_score")
    public int getTotalPerformanceScore(){
        // Sent as a JSON number, unlike the measured floats, with no recomputation from the
        // per-item scores.
        return mTotalPerformanceScore;
    }

    /**
     * 総合得点セッター
     *
     * @param totalScore 総合得点
     */
    @JSONHint(name="total_performance_score")
    public void setTotalPerformanceScore(int totalScore){
        this.mTotalPerformanceScore = totalScore;
    }

    /**
     * フェース向き得点ゲッター
     *
     * @return フェースの傾きに対する得点
     */
    @JSONHint(name="impact_face_angle_performance_score")
    public int getImpactFaceAnglePerformanceScore(){
        return mImpactFaceAnglePerformanceScore;
    }

    /**
     * フェース向き得点セッター
     *
     * @param facePoint フェースの傾きに対する得点
     */
    @JSONHint(name="impact_face_angle_performance_score")
    public void setImpactFaceAnglePerformanceScore(int facePoint){
        this.mImpactFaceAnglePerformanceScore = facePoint;
    }

    /**
     * ヘッドの位置得点ゲッター
     *
     * @return ヘッドのインパクト位置に対する得点
     */
    @JSONHint(name="horizontal_hit_point_performance_score")
    public int getHorizontalHitPointPerformanceScore(){
        // Score for hit position, distinct from the hit-point offset in cm sent under
        // horizontal_hit_point.
        return mHorizontalHitPointPerformanceScore;
    }

    /**
     * ヘッドの位置得点セッター
     *
     * @param horizontalHitPoint ヘッドのインパクト位置に対する得点
     */
    @JSONHint(name="horizontal_hit_point_performance_score")
    public void setHorizontalHitPointPerformanceScore(int horizontalHitPoint){
        this.mHorizontalHitPointPerformanceScore = horizontalHitPoint;
    }

    /**
     * ロフト得点ゲッター
     *
     * @return ロフトの変動に対する得点
     */
    @JSONHint(name="delta_loft_angle_performance_score")
    public int getDeltaLoftAnglePerformanceScore(){
        return mDeltaLoftAnglePerformanceScore;
    }

    /**
     * ロフト得点セッター
     *
     * @param loft ロフトの変動に対する得点
     */
    @JSONHint(name="delta_loft_angle_performance_score")
    public void setDeltaLoftAnglePerformanceScore(int loft){
        this.mDeltaLoftAnglePerformanceScore = loft;
    }

    /**
     * アタック得点ゲッター
     *
     * @return アタックアングルに対する得点
     */
    @JSONHint(name="impact_attack_angle_performance_score")
    public int getAttackPerformanceScore(){
        return mAttackPerformanceScore;
    }

    /**
     * アタック得点セッター
     *
     * @param attack アタックアングルに対する得点
     */
    @JSONHint(name="impact_attack_angle_performance_score")
    public void setAttackPerformanceScore(int attack){
        // Stores the value as given; the parameter name is the only hint of which score this is.
        this.mAttackPerformanceScore = attack;
    }
}
