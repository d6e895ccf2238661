/*
 * Holds the three gyro bias values of a measurement as floats. For JSON, each float getter is
 * ignored and a String getter supplies gyro_bias_x, _y or _z after passing the value through
 * UnitConverterUtil.roundDown with 8. Incoming values go to the float setters under the same keys.
 */
package com.epson.mtputter.dto;

import com.epson.mtputter.util.UnitConverterUtil;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public class MeasurementConditionInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private float mGyroBiasX;
    private float mGyroBiasY;
    private float mGyroBiasZ;

    @JSONHint(ignore = true)
    public float getGyroBiasX() {
        return mGyroBiasX;
    }

    @JSONHint(name = "gyro_bias_x")
    public String getGyroBiasXForSend() {
        // Float.toString switches to exponent notation below 0.001 in magnitude, so a small bias
        // such as 0.0001 is sent as "1.0E-4".
        return Float.toString(UnitConverterUtil.roundDown(mGyroBiasX, 8));
    }

    @JSONHint(name = "gyro_bias_x")
    public void setGyroBiasX(float gyroBiasX) {
        mGyroBiasX = gyroBiasX;
    }

    @JSONHint(ignore = true)
    public float getGyroBiasY() {
        return mGyroBiasY;
    }

    @JSONHint(name = "gyro_bias_y")
    public String getGyroBiasYForSend() {
        return Float.toString(UnitConverterUtil.roundDown(mGyroBiasY, 8));
    }

    @JSONHint(name = "gyro_bias_y")
    public void setGyroBiasY(float gyroBiasY) {
        mGyroBiasY = gyroBiasY;
    }

    @JSONHint(ignore = true)
    public float getGyroBiasZ() {
        return mGyroBiasZ;
    }

    @JSONHint(name = "gyro_bias_z")
    public String getGyroBiasZForSend() {
        return Float.toString(UnitConverterUtil.roundDown(mGyroBiasZ, 8));
    }

    @JSONHint(name = "gyro_bias_z")
    public void setGyroBiasZ(float gyroBiasZ) {
        mGyroBiasZ = gyroBiasZ;
    }
}
