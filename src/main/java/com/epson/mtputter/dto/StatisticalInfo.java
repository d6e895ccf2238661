package com.epson.mtputter.dto;

import java.io.Serializable;

/**
 * 統計情報クラス
 */
public class StatisticalInfo implements Serializable {

    /**
     * Putt statistics without JSON annotations. All values start at 0 until set.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Nothing here ties the count to the other values; with a count of 0, the average and
     * deviation are simply whatever was set, by default 0.
     */
    private int mCount; // パッティング回数
    private float mAverage; // 平均
    private float mStandardDeviation; // 標準偏差
    /**
     * The property name is used as spelled, so the bean property is targetProability. Renaming it
     * changes any name-based mapping.
     */
    private float mTargetProability; // 目標値との差の平均値（絶対値）

    //コンストラクタなし

    /**
     * パッティング回数 getter
     *
     * @return int パッティング回数
     */
    public int getCount() {
        return mCount;
    }

    /**
     * パッティング回数 setter
     *
     * @param count パッティング回数
     */
    public void setCount(int count) {
        this.mCount = count;
    }

    /**
     * 平均
     *
     * @return 平均
     */
    public float getAverage() {
        return mAverage;
    }

    /**
     * 平均
     *
     * @param average 平均
     */
    public void setAverage(float average) {
        this.mAverage = average;
    }

    /**
     * 標準偏差
     *
     * @return 標準偏差
     */
    public float getStandardDeviation() {
        return mStandardDeviation;
    }

    /**
     * 標準偏差
     *
     * @param standardDeviation 標準偏差
     */
    public void setStandardDeviation(float standardDeviation) {
        this.mStandardDeviation = standardDeviation;
    }

    /**
     * 目標値との平均値の差（絶対値）
     *
     * @return 目標値との平均値の差（絶対値）
     */
    public float getTargetProability() {
        return mTargetProability;
    }

    /**
     * 目標値との平均値の差（絶対値）
     *
     * @param targetProability 目標値との平均値の差（絶対値）
     */
    public void setTargetProability(float targetProability) {
        this.mTargetProability = targetProability;
    }

}
