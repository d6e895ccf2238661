package com.epson.mtputter.dto;

import java.io.Serializable;

/**
 * Holds three image byte arrays; setters store the caller's array without copying it.
 */
public class AnalysisPuttingData implements Serializable {

    private static final long serialVersionUID = 1L;

    // アドレスイメージ
    private byte[] mAddressData;
    // インパクトイメージ
    private byte[] mImpactData;
    // ローインパクトイメージ
    private byte[] mLowSwingData;

    /**
     * アドレスイメージ取得
     * @return アドレスイメージ
     */
    public byte[] getAddressData() {
        return mAddressData;
    }

    /**
     * アドレスイメージ設定
     * @param addressData アドレスイメージ
     */
    public void setAddressData(byte[] addressData) {
        this.mAddressData = addressData;
    }

    /**
     * インパクトイメージ取得
     * @return インパクトイメージ
     */
    public byte[] getImpactData() {
        return mImpactData;
    }

    /**
     * インパクトイメージ設定
     * @param impactData インパクトイメージ
     */
    public void setImpactData(byte[] impactData) {
        this.mImpactData = impactData;
    }

    /**
     * ローインパクトイメージ取得
     * @return ローインパクトイメージ
     */
    public byte[] getLowSwingData() {
        return mLowSwingData;
    }

    /**
     * ローインパクトイメージ設定
     * @param lowSwingData ローインパクトイメージ
     */
    public void setLowSwingData(byte[] lowSwingData) {
        this.mLowSwingData = lowSwingData;
    }
}
