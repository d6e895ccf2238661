/*
 * Carries a sensor's model name, firmware version, serial number and IMU name as four strings that
 * jsonic maps to snake_case JSON keys through matching @JSONHint names on each getter and setter
 * pair.
 */
package com.epson.mtputter.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public class SensorInfo implements Serializable {
    /**
     * Fixed at 1L, so serialized instances stay readable only while field types are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Each field is null until its setter runs; no defaults or validation are applied.
     */
    private String mModelName;
    private String mFirmwareVersion;
    private String mSerialNo;
    private String mImuName;


    //jsonic用のコンストラクタなし

    /**
     * モデル名取得
     *
     * @return String モデル名
     */
    @JSONHint(name = "model_name")
    public String getModelName() {
        // Getter and setter share the model_name hint, so reading and writing use the same key.
        return mModelName;
    }

    /**
     * モデル名
     *
     * @param modelName モデル名
     */
    @JSONHint(name = "model_name")
    public void setModelName(String modelName) {
        this.mModelName = modelName;
    }

    /**
     * ファームウェアバージョン取得
     *
     * @return String ファームウェアバージョン
     */
    @JSONHint(name = "firmware_version")
    public String getFirmwareVersion() {
        return mFirmwareVersion;
    }

    /**
     * ファームウェアバージョン設定
     *
     * @param firmwareVersion ファームウェアバージョン
     */
    @JSONHint(name = "firmware_version")
    public void setFirmwareVersion(String firmwareVersion) {
        this.mFirmwareVersion = firmwareVersion;
    }

    /**
     * シリアル番号取得
     *
     * @return String シリアル番号
     */
    @JSONHint(name = "serial_no")
    public String getSerialNo() {
        // The serial number is kept as a string and passed through unchanged, so leading zeros
        // survive.
        return mSerialNo;
    }

    /**
     * シリアル番号設定
     *
     * @param serialNo シリアル番号
     */
    @JSONHint(name = "serial_no")
    public void setSerialNo(String serialNo) {
        this.mSerialNo = serialNo;
    }

    /**
     * IMU名取得
     *
     * @return String IMU名
     */
    @JSONHint(name = "imu_name")
    public String getImuName() {
        return mImuName;
    }


    /**
     * IMU名設定
     *
     * @param imuName IMU名
     */
    @JSONHint(name = "imu_name")
    public void setImuName(String imuName) {
        // Stores the name as given, including null.
        this.mImuName = imuName;
    }
}
