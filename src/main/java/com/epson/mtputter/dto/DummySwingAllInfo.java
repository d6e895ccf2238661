/*
 * Bundles one PuttingInfo with a map of named float series, so a full set of putting results and
 * their per-item value lists travel together. It has no JSON hints and implements only plain
 * Serializable.
 */
package com.epson.mtputter.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class DummySwingAllInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    // mPuttingInfoList のキー
    public static final String DATA_LIST_ID_FACELINE = "DATA_LISTE_ID_FACELINE";
    public static final String DATA_LIST_ID_FACE = "DATA_LISTE_ID_FACE";
    public static final String DATA_LIST_ID_ATTACK = "DATA_LISTE_ID_ATTACK";
    public static final String DATA_LIST_ID_DELTA_LOFT = "DATA_LISTE_ID_DELTA_LOFT";
    public static final String DATA_LIST_ID_SQUARE = "DATA_LISTE_ID_SQUARE";
    public static final String DATA_LIST_ID_SPAN_BACK = "DATA_LISTE_ID_SPAN_BACK";
    public static final String DATA_LIST_ID_SPEED = "DATA_LISTE_ID_SPEED";

    private PuttingInfo mPuttingInfo;
    /**
     * Keys are expected to be the DATA_LIST_ID constants above, each mapping to one float list.
     * The setter stores the given map itself, so later changes by the caller show through
     * getPuttingInfoList.
     */
    private Map<String, List<Float>> mPuttingInfoList;

    public PuttingInfo getPuttingInfo() {
        return mPuttingInfo;
    }
    public void setPuttingInfo(PuttingInfo puttingInfo) {
        mPuttingInfo = puttingInfo;
    }

    public Map<String, List<Float>> getPuttingInfoList() {
        return mPuttingInfoList;
    }
    public void setPuttingInfoList(Map<String, List<Float>> puttingInfoList) {
        this.mPuttingInfoList = puttingInfoList;
    }
}
