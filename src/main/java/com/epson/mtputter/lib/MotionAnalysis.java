/*
 * Runs the native putting-stroke analysis and turns its output into a PuttingAnalysisResultInfo. A
 * caller passes handedness and putter dimensions to native code through init, may call
 * execGyroBios on a whole-swing recording to get a gyro bias array, and then calls exec with the
 * address, low-swing and impact packets. Each exec removes the 32-byte packet headers, joins the
 * payloads with marker bytes and hands them to native code. Results are read back by integer key
 * through the getAnalysisResult* methods after a successful native run; on failure, getErrorType
 * chooses the exception type.
 */
package com.epson.mtputter.lib;

import android.content.Context;

import com.epson.mtputter.dto.AnalysisPuttingData;
import com.epson.mtputter.dto.PuttingAnalysisResultInfo;
import com.epson.mtputter.exception.MotionAnalysisException;
import com.epson.mtputter.util.PuttingIndicatorUtil;
import com.epson.mtputter.util.UnitConverterUtil;

import java.nio.ByteBuffer;

/**
 * Has no instance fields; the state that exec reads back is held by native code, not by this
 * object.
 */
public final class MotionAnalysis {

    static {
        // Loads the native library before any native method can be called; SensorAnalysis loads
        // the same library name.
        System.loadLibrary("MTGolfAnalysisLib");
    }

    /**
     * Only ANALYSIS_ERROR_TYPE_GYRO is compared against getErrorType; any other code, this one
     * included, maps to BAD_SWING_DATA.
     */
    private static final int ANALYSIS_ERROR_TYPE_OTHER = 1;
    private static final int ANALYSIS_ERROR_TYPE_GYRO = 2;

    /**
     * static final項目
     */
    // ヘッダーサイズ
    private static final int HEADER_SIZE = 32;
    // ヘッダー内のインパクト時間の位置
    private static final int HEADER_OFFSET_INDEX = 20;

    // ゴルフ点データ種類
    public static final int KEY_SAMPLING_RATE = 7;
    /**
     * These keys select result values held by native code; exec reads each key it uses through an
     * int, float, 1-D array or 2-D array getter.
     */
    public static final int KEY_SHAFT_LENGTH = 8;
    public static final int KEY_FINISH_INDEX = 12;
    public static final int KEY_IMPACT_INDEX = 11;
    public static final int KEY_TOP_INDEX = 10;
    public static final int KEY_ADDRESS_INDEX = 9;
    public static final int KEY_BACK9_INDEX = 13;
    public static final int KEY_HALFWAY_BACK_INDEX = 14;
    public static final int KEY_GRIP_MAX_SPEED_INDEX = 15;
    public static final int KEY_GRIP_MAX_SPEED = 16;
    public static final int KEY_IMPACT_GRIP_SPEED = 17;
    public static final int KEY_GRIP_RATIO = 18;
    public static final int KEY_HEAD_MAX_SPEED_INDEX = 19;
    public static final int KEY_IMPACT_HEAD_SPEED = 20;
    public static final int KEY_MAX_ROTATION = 21;
    public static final int KEY_MIN_ROTATION = 22;
    public static final int KEY_CLUB_ROTATION_HALFWAY_BACK = 23;
    public static final int KEY_CLUB_ROTATION_TOP = 24;
    public static final int KEY_CLUB_ROTATION_IMPACT = 25;
    public static final int KEY_CLUB_ROTATION = 26;
    public static final int KEY_TEMPO_RATIO = 27;

    public static final int KEY_BACK_SWING_TIME = 28;
    public static final int KEY_DOWN_SWING_TIME = 29;

    public static final int KEY_IMPACT_FACE_ANGLE = 30;
    public static final int KEY_ENTRY_ANGLE_HORIZONTAL = 31;
    public static final int KEY_ENTRY_ANGLE_VERTICAL = 32;

    public static final int KEY_HEAD_SPEED = 33;
    public static final int KEY_GRIP_SPEED = 34;
    public static final int KEY_ESTIMATED_CARRY = 35;
    public static final int KEY_MAX_ROTATION_INDEX = 36;
    public static final int KEY_MIN_ROTATION_INDEX = 37;
    public static final int KEY_TOP_TIME = 38;

    /**
     * Keys for per-sample series; exec reads KEY_SENSOR_QUATERNION and KEY_HEAD_POSITION as 2-D
     * arrays with one row per sample, and uses column 2 of head position as Z.
     */
    public static final int KEY_SENSOR_GYRO = 0;
    public static final int KEY_SENSOR_ACCELERATION = 1;
    public static final int KEY_SENSOR_VELOCITY = 2;
    public static final int KEY_SENSOR_POSITION = 3;
    public static final int KEY_SENSOR_QUATERNION = 4;
    public static final int KEY_HEAD_POSITION = 5;
    public static final int KEY_GRIP_POSITION = 6;

    public static final int KEY_QUATERNION_ADDRESS = 39;

    public static final int KEY_FILTER_ADDRESS_GYRO_MEAN_VAL = 40;
    public static final int KEY_IMPACT_GYRO_Y = 41;
    public static final int KEY_START_INDEX = 42;
    public static final int KEY_PATHFACE_ANGLE = 43;
    public static final int KEY_HIT_POINT = 44;
    public static final int KEY_BAK_STROKE_LENGTH = 45;
    public static final int KEY_DELTALOFT_ANGLE = 46;

    public static final int KEY_IMPACT_PATHFACE_ANGLE = 47;

    /**
     * 解析データに埋め込むフラグ
     */
    private static final byte[] KPA_FLAG =
            {
                    'K',
                    'P',
                    'A',
                    '\r',
                    '\n',
            };

    /**
     * Appended after the last payload in both execGyroBios and exec, so it always ends the buffer
     * given to native code; where KPA_FLAG sits differs between the two methods.
     */
    private static final byte[] P_FLAG =
            {
                    'P',
                    0x00,
                    '\r',
                    '\n',
            };

    /**
     * Algorithm定数の変換
     */
    private static final int LIB_PUTTER_TYPE_PIN = 1;
    private static final int LIB_PUTTER_TYPE_MALLET = 2;
    private static final int LIB_PUTTER_TYPE_NEO_MALLET = 3;
    private static final int LIB_PUTTER_TYPE_L_TYPE = 4;

    /**
     * Does nothing; the club settings reach native code through init, not here.
     */
    public MotionAnalysis() {
    }

    /**
     * 初期化
     */
    public void init() {
        // Uses the defaults right hand, putter type 0 and zero sizes; convertLibPutterType passes
        // 0 through as 0 because it matches no case, and face height still gets the 0.05 offset in
        // the other overload.
        this.init(true, 0, 0f, 0f);
    }

    /**
     * 初期化
     *
     * @param isRightHand 利き手
     * @param putterType  パタークラブのタイプ
     * @param headSize    パタークラブのヘッドサイズ
     * @param failLength  パタークラブのフェイス高
     */
    public void init(boolean isRightHand, int putterType, float headSize, float failLength) {
        // Both sizes arrive in inches and are converted first, so the 0.05 added next is in the
        // converted unit, not in inches.
        headSize = UnitConverterUtil.convertInchToMeter(headSize);
        failLength = UnitConverterUtil.convertInchToMeter(failLength);
        // failLength is passed to native code as faceHeight; for example, a face height that
        // converts to 0.03 reaches native code as 0.08.
        failLength += 0.05F;
        initMotionAnalysis(isRightHand, convertLibPutterType(putterType), headSize, failLength);
    }

    /**
     * 解放処理
     */
    public void terminate() {
        // Only forwards to native code; the Java side has nothing of its own to reset.
        terminateMotionAnalysis();
    }

    /**
     * Gyro Bios取得
     *
     * @param allSwing AllSwingデータ
     * @return 解析に使用した値Gyro Bios配列
     * @throws MotionAnalysisException
     */
    public float[] execGyroBios(byte[] allSwing) throws MotionAnalysisException {
        boolean result;
        float[] resultGyroBios;
        // null チェック
        if (allSwing == null) {
            throw new MotionAnalysisException(MotionAnalysisException.MotionAnalysisExceptionType.VALIDATION_ERROR);
        }

        // 解析実行
        final int allSwingMotionSize = allSwing.length - HEADER_SIZE;
        // The size is the payload plus 5 and 4 marker bytes, so a 1056-byte recording gives 1024 +
        // 5 + 4 = 1033. An input shorter than HEADER_SIZE makes the size negative, and
        // ByteBuffer.allocate then throws IllegalArgumentException instead of
        // MotionAnalysisException.
        final ByteBuffer buffer =
                ByteBuffer.allocate(allSwingMotionSize + KPA_FLAG.length + P_FLAG.length);
        // Skips the 32-byte header so that only the motion payload goes to native code, followed
        // by KPA_FLAG and then P_FLAG.
        buffer.put(allSwing, HEADER_SIZE, allSwing.length - HEADER_SIZE);
        buffer.put(KPA_FLAG); // kpaフラグの埋め込み
        buffer.put(P_FLAG); // PSTフラグの埋め込み

        // buffer.array() returns the whole backing array, which is filled exactly because the
        // allocation equals the sum of the three puts.
        result = this.execGyroBiosAnalysis(buffer.array());

        buffer.clear();

        // エラーの場合例外のスローする
        if (!result) {
            final MotionAnalysisException.MotionAnalysisExceptionType type;
            // getErrorType reports on the native run that just failed, so it is read before any
            // other native call.
            if (this.getErrorType() == ANALYSIS_ERROR_TYPE_GYRO) {
                type = MotionAnalysisException.MotionAnalysisExceptionType.GYRO_BIOS_ERROR;
            } else {
                type = MotionAnalysisException.MotionAnalysisExceptionType.BAD_SWING_DATA;
            }
            throw new MotionAnalysisException(type);
        }

        // 解析結果の値取得
        resultGyroBios = this.getAnalysisResultFloatArray1Value(KEY_FILTER_ADDRESS_GYRO_MEAN_VAL);

        return resultGyroBios;
    }

    /**
     * 実行
     *
     * @param puttingData 登録したPSAファイルデータ
     * @param gyroBios    GyroBios
     * @param context     コンテキスト
     * @param distance    パター目標距離
     * @return PuttingAnalysisResultInfo
     */
    public PuttingAnalysisResultInfo exec(AnalysisPuttingData puttingData, float[] gyroBios,
                                          Context context, float distance)
            throws MotionAnalysisException {
        // A null algorithm version makes the other overload use
        // Algorithm.CURRENT_ALGORITHM_VERSION.
        return this.exec(puttingData, gyroBios, context, distance, null);
    }

    /**
     * 実行
     *
     * @param puttingData     登録したPSAファイルデータ
     * @param gyroBios        GyroBios
     * @param context         コンテキスト
     * @param distance        パター目標距離
     * @param algorithmVesion アルゴリズムバージョン
     * @return PuttingAnalysisResultInfo
     */
    public PuttingAnalysisResultInfo exec(AnalysisPuttingData puttingData, float[] gyroBios,
                                          Context context, float distance, String algorithmVesion)
            throws MotionAnalysisException {

        // null チェック
        if (puttingData == null) {
            throw new MotionAnalysisException(MotionAnalysisException.MotionAnalysisExceptionType.VALIDATION_ERROR);
        }

        final byte[] addressData = puttingData.getAddressData();
        final byte[] lowSwingData = puttingData.getLowSwingData();
        final byte[] impactData = puttingData.getImpactData();

        // All three packets are required; if any one is null, VALIDATION_ERROR is thrown before
        // native code runs.
        if (addressData == null || lowSwingData == null || impactData == null) {
            throw new MotionAnalysisException(MotionAnalysisException.MotionAnalysisExceptionType.VALIDATION_ERROR);
        }

        // ImpactPacketデータからインパクト時間の取り出し
        final int impactTime =
                (int) UnitConverterUtil.milliSec2Sec(
                        ByteBuffer.wrap(impactData, HEADER_OFFSET_INDEX, 4).getInt());
        // The value is a big-endian int from header bytes 20 to 23 of impactData (ByteBuffer's
        // default order), converted with milliSec2Sec and truncated to int; a negative result is
        // rejected. impactData shorter than 24 bytes makes ByteBuffer.wrap throw
        // IndexOutOfBoundsException.
        if (impactTime < 0) {
            throw new MotionAnalysisException(MotionAnalysisException.MotionAnalysisExceptionType.VALIDATION_ERROR);
        }

        // アルゴリズムバージョンの取得、チェック
        Algorithm.Version algVerEnum;
        if (algorithmVesion == null) {
            // 指定されなければデフォルト最新バージョン
            algVerEnum = Algorithm.CURRENT_ALGORITHM_VERSION;
        } else {
            // UNDEFINED maps to INCOMPATIBLE_SWING_DATA and ERROR maps to VERSION_FORMAT_ERROR;
            // any other parsed value is used as it is.
            algVerEnum = Algorithm.getVersionFromString(algorithmVesion);
            // フォーマットエラーチェック
            if (algVerEnum == Algorithm.Version.UNDEFINED) {
                throw new MotionAnalysisException(
                        MotionAnalysisException.MotionAnalysisExceptionType.INCOMPATIBLE_SWING_DATA);
            } else if (algVerEnum == Algorithm.Version.ERROR) {
                throw new MotionAnalysisException(
                        MotionAnalysisException.MotionAnalysisExceptionType.VERSION_FORMAT_ERROR);
            }
        }

        // 各packetからヘッダーを取り除き、address,lowswing,impactデータをフラグと共に結合する。
        final ByteBuffer buffer =
                ByteBuffer.allocate(
                        (addressData.length - HEADER_SIZE)
                                + KPA_FLAG.length
                                + (lowSwingData.length - HEADER_SIZE)
                                + (impactData.length - HEADER_SIZE)
                                + P_FLAG.length);
        // The order is address payload, low-swing payload, KPA_FLAG, impact payload, P_FLAG, so
        // the first marker comes before the impact data rather than after all the payload as in
        // execGyroBios. With three 132-byte packets the buffer holds 100 + 100 + 5 + 100 + 4 = 309
        // bytes.
        buffer.put(addressData, HEADER_SIZE, addressData.length - HEADER_SIZE);
        buffer.put(lowSwingData, HEADER_SIZE, lowSwingData.length - HEADER_SIZE);
        buffer.put(KPA_FLAG); // kpaフラグの埋め込み
        buffer.put(impactData, HEADER_SIZE, impactData.length - HEADER_SIZE);
        buffer.put(P_FLAG); // PSTフラグの埋め込み

        // The impact time and the integer version go to native code as separate arguments beside
        // the joined buffer, and gyroBios is passed through without a check.
        final boolean result =
                this.execMotionAnalysis(
                        buffer.array(), impactTime, gyroBios, algVerEnum.getIntValue());

        buffer.clear();

        // エラーの場合例外のスローする
        if (!result) {
            final MotionAnalysisException.MotionAnalysisExceptionType type;
            if (this.getErrorType() == ANALYSIS_ERROR_TYPE_GYRO) {
                type = MotionAnalysisException.MotionAnalysisExceptionType.GYRO_BIOS_ERROR;
            } else {
                type = MotionAnalysisException.MotionAnalysisExceptionType.BAD_SWING_DATA;
            }
            throw new MotionAnalysisException(type);
        }

        // Each result below is read from native code after the successful run; the stored version
        // string is the resolved one, so a null input records the current version.
        final PuttingAnalysisResultInfo resultInfo = new PuttingAnalysisResultInfo();
        resultInfo.setAlgorithmVersion(algVerEnum.getStringValue());
        resultInfo.setQuaternionAddress(this.getAnalysisResultFloatArray1Value(KEY_QUATERNION_ADDRESS));
        resultInfo.setQuaternion(this.getAnalysisResultFloatArray2Value(KEY_SENSOR_QUATERNION));
        resultInfo.setHeadPosition(
                this.getAnalysisResultFloatArray2Value(KEY_HEAD_POSITION));
        resultInfo.setHeadSpeed(this.getAnalysisResultFloatArray2Value(KEY_HEAD_SPEED));
        resultInfo.setAddressIndex(this.getAnalysisResultIntValue(KEY_ADDRESS_INDEX));
        resultInfo.setTopIndex(this.getAnalysisResultIntValue(KEY_TOP_INDEX));
        resultInfo.setImpactIndex(this.getAnalysisResultIntValue(KEY_IMPACT_INDEX));

        // ヘッド位置のZ値が1.5を超えた時点でフィニッシュとする
        int finishIndex = this.getAnalysisResultIntValue(KEY_FINISH_INDEX);
        // The scan runs from the impact index up to, but not including, the native finish index,
        // and the first sample whose head Z exceeds 1.5 becomes the finish. For example, impact
        // 120, native finish 200 and Z first above 1.5 at 150 give 150; if no sample exceeds 1.5,
        // or the finish is not past the impact, the native value stays.
        for (int i = resultInfo.getImpactIndex(); i < finishIndex; i++) {
            if (1.5F < resultInfo.getHeadPosition()[i][2]) {
                finishIndex = i;
                break;
            }
        }
        resultInfo.setFinishIndex(finishIndex);
        resultInfo.setImpactHeadSpeed(this.getAnalysisResultFloatValue(KEY_IMPACT_HEAD_SPEED));
        resultInfo.setTempoRatio(this.getAnalysisResultFloatValue(KEY_TEMPO_RATIO));
        resultInfo.setBackSwingTime(this.getAnalysisResultIntValue(KEY_BACK_SWING_TIME));
        resultInfo.setDownSwingTime(this.getAnalysisResultIntValue(KEY_DOWN_SWING_TIME));
        resultInfo.setTopTime(this.getAnalysisResultIntValue(KEY_TOP_TIME));
        resultInfo.setImpactFaceAngle(this.getAnalysisResultFloatValue(KEY_IMPACT_FACE_ANGLE));
        // Club path and attack angle come from the horizontal and vertical entry-angle keys.
        resultInfo.setImpactClubPath(this.getAnalysisResultFloatValue(KEY_ENTRY_ANGLE_HORIZONTAL));
        resultInfo.setImpactAttackAngle(this.getAnalysisResultFloatValue(KEY_ENTRY_ANGLE_VERTICAL));
        resultInfo.setImpactGyroY(this.getAnalysisResultFloatValue(KEY_IMPACT_GYRO_Y));
        resultInfo.setHorizontalHitPoint(this.getAnalysisResultFloatValue(KEY_HIT_POINT));
        resultInfo.setBackStrokeLength(this.getAnalysisResultFloatValue(KEY_BAK_STROKE_LENGTH));
        resultInfo.setPathfaceAngle(this.getAnalysisResultFloatArray1Value(KEY_PATHFACE_ANGLE));
        resultInfo.setDeltaLoftAngle(this.getAnalysisResultFloatValue(KEY_DELTALOFT_ANGLE));
        resultInfo.setAddressGyroMeanVal(this.getAnalysisResultFloatArray1Value(KEY_FILTER_ADDRESS_GYRO_MEAN_VAL));
        resultInfo.setImpactPathFaceAngle(this.getAnalysisResultFloatValue(KEY_IMPACT_PATHFACE_ANGLE));

        // インジケータ分類
        float targetAngle = PuttingIndicatorUtil.convertDistanceToTargetDegree(distance);
        // Only the face-angle classification depends on distance, through the target angle derived
        // from it; the other three use their own value alone.
        resultInfo.setImpactFaceAngleClassification(PuttingIndicatorUtil.getFaceAngleClassification(resultInfo.getImpactFaceAngle(), targetAngle));
        resultInfo.setHorizontalHitPointClassification(PuttingIndicatorUtil.getHitpointAngleClassification(resultInfo.getHorizontalHitPoint()));
        resultInfo.setDeltaLoftAngleClassification(PuttingIndicatorUtil.getDeltaLoftAngleClassification(resultInfo.getDeltaLoftAngle()));
        resultInfo.setAttackClassification(PuttingIndicatorUtil.getAttackAngleClassification(resultInfo.getImpactAttackAngle()));

        // パフォーマンススコア
        int total = (int) PuttingIndicatorUtil.valueToTotalPS(resultInfo, distance);
        // valueToTotalPS is given the whole resultInfo, so it runs after every setter above. Each
        // score is cast to int, which truncates toward zero, so 87.9 becomes 87.
        resultInfo.setTotalPerformanceScore(total);
        int face = (int) PuttingIndicatorUtil.valueToFacePS(resultInfo.getImpactFaceAngle(), distance);
        resultInfo.setImpactFaceAnglePerformanceScore(face);
        int hitpoint = (int) PuttingIndicatorUtil.valueToHitpointPS(resultInfo.getHorizontalHitPoint());
        resultInfo.setHorizontalHitPointPerformanceScore(hitpoint);
        int deltaloft = (int) PuttingIndicatorUtil.valueToDeltaLoftPS(resultInfo.getDeltaLoftAngle());
        resultInfo.setDeltaLoftAnglePerformanceScore(deltaloft);
        int attack = (int) PuttingIndicatorUtil.valueToAttackPS(resultInfo.getImpactAttackAngle());
        resultInfo.setAttackPerformanceScore(attack);

        return resultInfo;
    }

    /**
     * putterTypeをライブラリで使用する定数に変換する
     *
     * @param putterType パタークラブのタイプ
     * @return ライブラリ定数
     */
    private int convertLibPutterType(int putterType) {
        int result = 0;
        // Maps codes 10, 20, 30 and 40 to library codes 1 to 4; any other value, including the 0
        // from the no-argument init, gives 0.
        switch (putterType) {
            case 10:
                result = LIB_PUTTER_TYPE_PIN;
                break;
            case 20:
                result = LIB_PUTTER_TYPE_MALLET;
                break;
            case 30:
                result = LIB_PUTTER_TYPE_NEO_MALLET;
                break;
            case 40:
                result = LIB_PUTTER_TYPE_L_TYPE;
                break;
        }
        return result;
    }

    /*
     * jniメソッド関係
     */
    private native void initMotionAnalysis(boolean isRightHand,
                                           int putterType,
                                           float headSize,
                                           float faceHeight);

    private native boolean execGyroBiosAnalysis(final byte[] allSwingData);

    /**
     * Returns false on failure, after which getErrorType gives the cause; algorithmVersion is the
     * integer from Algorithm.Version.getIntValue.
     */
    private native boolean execMotionAnalysis(final byte[] allSwingData,
                                              int impactTime,
                                              float[] gyroBias,
                                              int algorithmVersion);

    private native void terminateMotionAnalysis();

    private native int getErrorType();

    /**
     * The result getters take a KEY_* constant and return values left in native code by the
     * preceding analysis call.
     */
    private native int getAnalysisResultIntValue(int key);

    private native float getAnalysisResultFloatValue(int key);

    private native float[][] getAnalysisResultFloatArray2Value(int key);

    private native float[] getAnalysisResultFloatArray1Value(int key);
}
