/*
 * Identifies one piece of measurement data by an int type under data_type and a string id under
 * data_id; it is the measurement_data part of a MeasurementInfo.
 */
package com.epson.mtputter.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public class MeasurementDataInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mDataType;
    private String mDataId;


    @JSONHint(name="data_type")
    public int getDataType() { return mDataType; }
    @JSONHint(name="data_type")
    public void setDataType(int dataType) { mDataType = dataType; }

    @JSONHint(name="data_id")
    public String getDataId() { return mDataId; }
    @JSONHint(name="data_id")
    public void setDataId(String dataId) { mDataId = dataId; }
}
