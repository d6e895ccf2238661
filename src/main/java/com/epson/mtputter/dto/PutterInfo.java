/*
 * Describes one putter in a set: its number, its name, four float measures of length and angle,
 * and three int codes for head material, shaft type and maker. Each float measure is hidden from
 * JSON in its float getter and written as a String from a ForSend getter that passes the value
 * through UnitConverterUtil.roundDown. On read, the value fills the float setter under the same
 * key.
 */
package com.epson.mtputter.dto;

import com.epson.mtputter.util.UnitConverterUtil;

import java.io.Serializable;

import net.arnx.jsonic.JSONHint;

public class PutterInfo extends PutterTypeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int mPutterNumber;
    private String mPutterName;
    private float mPutterLength;
    private float mGripLength;
    private float mLoftAngle;
    private float mLieAngle;
    private int mHeadMaterial;
    private int mShaftType;
    private int mMakerId;

    @JSONHint(name="putter_number")
    public int getPutterNumber() { return mPutterNumber; }
    @JSONHint(name="putter_number")
    public void setPutterNumber(int putterNumber) { mPutterNumber = putterNumber; }

    @JSONHint(name="putter_name")
    public String getPutterName() { return mPutterName; }
    @JSONHint(name="putter_name")
    public void setPutterName(String putterName) { mPutterName = putterName; }

    @JSONHint(ignore=true)
    public float getPutterLength() { return mPutterLength; }
    /**
     * Putter length goes through roundDown with 2, the same as loft and lie angle.
     */
    @JSONHint(name="putter_length")
    public String getPutterLengthForSend() { return Float.toString(UnitConverterUtil.roundDown(mPutterLength, 2)); }
    @JSONHint(name="putter_length")
    public void setPutterLength(float putterLength) { mPutterLength = putterLength; }

    @JSONHint(ignore=true)
    public float getGripLength() { return mGripLength; }
    /**
     * Grip length alone uses 8 rather than 2 in roundDown.
     */
    @JSONHint(name="grip_length")
    public String getGripLengthForSend() { return Float.toString(UnitConverterUtil.roundDown(mGripLength, 8)); }
    @JSONHint(name="grip_length")
    public void setGripLength(float gripLength) { mGripLength = gripLength; }

    @JSONHint(ignore=true)
    public float getLoftAngle() { return mLoftAngle; }
    /**
     * Float.toString prints at least one decimal and switches to exponent notation only below
     * 0.001 or from 10^7 up, so an angle of 3.5 goes out as "3.5" and a whole 70 as "70.0".
     */
    @JSONHint(name="loft_angle")
    public String getLoftAngleForSend() { return Float.toString(UnitConverterUtil.roundDown(mLoftAngle, 2)); }
    @JSONHint(name="loft_angle")
    public void setLoftAngle(float loftAngle) { mLoftAngle = loftAngle; }

    @JSONHint(ignore=true)
    public float getLieAngle() { return mLieAngle; }
    @JSONHint(name="lie_angle")
    public String getLieAngleForSend() { return Float.toString(UnitConverterUtil.roundDown(mLieAngle, 2)); }
    @JSONHint(name="lie_angle")
    public void setLieAngle(float lieAngle) { mLieAngle = lieAngle; }

    @JSONHint(name="head_material")
    public int getHeadMaterial() { return mHeadMaterial; }
    @JSONHint(name="head_material")
    public void setHeadMaterial(int headMaterial) { mHeadMaterial= headMaterial; }

    @JSONHint(name="shaft_type")
    public int getShaftType() { return mShaftType; }
    @JSONHint(name="shaft_type")
    public void setShaftType(int shaftType) { mShaftType = shaftType; }

    @JSONHint(name="maker_id")
    public int getMakerId() { return mMakerId; }
    @JSONHint(name="maker_id")
    public void setMakerId(int makerId) { mMakerId = makerId; }
}
