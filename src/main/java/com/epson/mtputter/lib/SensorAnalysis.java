/*
 * Forwards sensor packets to the same native library that MotionAnalysis uses and returns the
 * collected data in the form MotionAnalysis.exec takes. A caller sets a gyro bias with init, feeds
 * decompressed packets with their arrival count to the address, impact and swing methods, and then
 * calls getAnalysisPuttingData. The Java class keeps no fields, so the stored packets stay in
 * native code between calls.
 */
package com.epson.mtputter.lib;

import com.epson.mtputter.dto.AnalysisPuttingData;

/**
 * センサ解析ライブラリクラス
 * 
 */
public class SensorAnalysis {

    static {
        System.loadLibrary("MTGolfAnalysisLib");
    }

    public SensorAnalysis() {
    }

    /**
     * イニシャライズ
     *
     * @param giroBias ジャイロバイアス
     */
    public void init(final float[] giroBias) {
        // giroBias has the float[] type that MotionAnalysis.execGyroBios returns.
        initSensorAnalysis(giroBias);
    }

    /**
     * ターミネート
     */
    public void terminate() {
        terminateSensorAnalysis();
    }

    /**
     * アドレスデータ保管
     *
     * @param count 受取順番
     * @param packet 圧縮解除データパケット
     * @return 検出結果
     */
    public boolean setAddressPacket(final int count, final byte[] packet) {
        return detectAddressPacket(count, packet);
    }

    /**
     * インパクトデータ確認とデータ保管
     *
     * @param count 受取順番
     * @param packet 圧縮解除データパケット
     * @return 検出結果
     */
    public int setImpactPacket(final int count, final byte[] packet) {
        // Returns the native int code unchanged, unlike the two setters that return a boolean.
        return detectImpactPacket(count, packet);
    }

    /**
     * 動作データ保管
     *
     * @param count 受取順番
     * @param packet 圧縮解除データパケット
     * @return 追加結果
     */
    public boolean setSwingDataPacket(final int count, final byte[] packet) {
        return appendSwingDataPacket(count, packet);
    }

    /**
     * 登録データ取得
     *
     * @return 登録データ
     */
    public AnalysisPuttingData getAnalysisPuttingData() {

        final AnalysisPuttingData puttingData = new AnalysisPuttingData();

        byte[] addressData = null;
        byte[] swingData = null;
        byte[] impactData = null;

        // The native swing data is stored as lowSwingData; if any of the three getters returns
        // null, MotionAnalysis.exec rejects the bundle with VALIDATION_ERROR.
        addressData = this.getAddressData();
        swingData = this.getSwingData();
        impactData = this.getImpactData();

        puttingData.setAddressData(addressData);
        puttingData.setLowSwingData(swingData);
        puttingData.setImpactData(impactData);

        return puttingData;
    }

    /*
     * JNIメソッド関係
     */
    private native void initSensorAnalysis(final float[] giroBias);

    private native void terminateSensorAnalysis();

    private native boolean detectAddressPacket(final int count, final byte[] packet);

    private native int detectImpactPacket(final int count, final byte[] packet);

    private native boolean appendSwingDataPacket(final int count, final byte[] packet);

    private native byte[] getAddressData();

    private native byte[] getImpactData();

    private native byte[] getSwingData();

    private native byte[] getAllSwingData();

}
