/*
 * Groups one measurement into a swing data type plus three nested parts: the data identity, the
 * gyro bias conditions and the sensor. Each part is written as its own JSON object under
 * measurement_data, measurement_condition and sensor. Serializing this object therefore runs the
 * nested classes' own hints, including the rounding done in MeasurementConditionInfo.
 */
package com.epson.mtputter.dto;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public class MeasurementInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int mSwingDataType;
    private MeasurementDataInfo mMeasurementData;
    private MeasurementConditionInfo mMeasurementCondition;
    private SensorInfo mSensor;

    @JSONHint(name="swing_data_type")
    public int getSwingDataType() { return mSwingDataType; }
    @JSONHint(name="swing_data_type")
    public void setSwingDataType(int swingDataType) { mSwingDataType = swingDataType; }

    @JSONHint(name="measurement_data")
    public MeasurementDataInfo getMeasurementData() { return mMeasurementData; }
    @JSONHint(name="measurement_data")
    public void setMeasurementData(MeasurementDataInfo measurementData) { mMeasurementData = measurementData; }

    @JSONHint(name="measurement_condition")
    public MeasurementConditionInfo getMeasurementCondition() { return mMeasurementCondition; }
    @JSONHint(name="measurement_condition")
    public void setMeasurementCondition(MeasurementConditionInfo measurementCondition) { mMeasurementCondition = measurementCondition; }

    @JSONHint(name="sensor")
    public SensorInfo getSensor() { return mSensor; }
    @JSONHint(name="sensor")
    public void setSensor(SensorInfo sensor) { mSensor = sensor; }
}
