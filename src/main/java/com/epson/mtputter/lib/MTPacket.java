/*
 * Mutable holder for one packet: an int type taken from the PACKET_ constants plus byte arrays,
 * strings, small integers and doubles that callers fill in through setters. It only stores and
 * returns values. Nothing here checks that the filled fields fit the type, and the class has no
 * synchronization of its own.
 */
package com.epson.mtputter.lib;

public class MTPacket
{
    /**
     * The codes 1 to 55 are distinct, and PACKET_NONE (60) lies outside that range, so a type of
     * 60 marks a packet with no type set.
     */
    public static final int PACKET_AA = 1;
    public static final int PACKET_AN = 2;
    public static final int PACKET_BA = 3;
    public static final int PACKET_BN = 4;
    public static final int PACKET_CA = 5;
    public static final int PACKET_DBA = 6;
    public static final int PACKET_DBN = 7;
    public static final int PACKET_DDA = 8;
    public static final int PACKET_DDN = 9;
    public static final int PACKET_DIA = 10;
    public static final int PACKET_DIN = 11;
    public static final int PACKET_DMA = 12;
    public static final int PACKET_DMN = 13;
    public static final int PACKET_EA = 14;
    public static final int PACKET_FA = 15;
    public static final int PACKET_FN = 16;
    public static final int PACKET_GA = 17;
    public static final int PACKET_HA = 18;
    public static final int PACKET_HN = 19;
    public static final int PACKET_JA = 20;
    public static final int PACKET_JN = 21;
    public static final int PACKET_KSA = 22;
    public static final int PACKET_KSN = 23;
    public static final int PACKET_KCA = 24;
    public static final int PACKET_KPA = 25;
    public static final int PACKET_KPN = 26;
    public static final int PACKET_LA = 27;
    public static final int PACKET_MA = 28;
    public static final int PACKET_MN = 29;
    public static final int PACKET_NS = 30;
    public static final int PACKET_OA = 31;
    public static final int PACKET_ON = 32;
    public static final int PACKET_P = 33;
    public static final int PACKET_Q = 34;
    public static final int PACKET_S = 35;
    public static final int PACKET_RA = 36;
    public static final int PACKET_SA = 37;
    public static final int PACKET_SN = 38;
    public static final int PACKET_TA = 39;
    public static final int PACKET_TN = 40;
    public static final int PACKET_U = 41;
    public static final int PACKET_V = 42;
    public static final int PACKET_WA = 43;
    public static final int PACKET_WN = 44;
    public static final int PACKET_XA = 45;
    public static final int PACKET_YA = 46;
    public static final int PACKET_YN = 47;
    public static final int PACKET_Z = 48;
    public static final int PACKET_DSA = 49;
    public static final int PACKET_I = 50;
    public static final int PACKET_AT_A = 51;
    public static final int PACKET_AT_NS = 52;
    public static final int PACKET_BLACKET_A = 53;
    public static final int PACKET_BLACKET_NS = 54;
    public static final int PACKET_DFA = 55;

    public static final int PACKET_NONE = 60;

    /**
     * Starts as PACKET_NONE, so getType() returns 60 until setType() is called.
     */
    private int mType = PACKET_NONE;
    /**
     * The array setters and getters pass the same reference in and out with no copy, so writing
     * into the array returned by getData() changes this packet's data.
     */
    private byte[] mData = null;
    private String mVersion = null;
    private String mSerial = null;
    private boolean mCorrespond = false;
    private String mDevice = null;
    private String mModel = null;
    private String mImu = null;
    private byte[] mRange = null;
    /**
     * The 0 and 0.0 defaults cannot be told apart from a real reading of zero; only the reference
     * fields use null to mean unset.
     */
    private short mCenter = 0;
    /**
     * Byte fields are signed in Java, so a value of 200 stored as a byte reads back as -56; mask
     * it with 0xFF to get a value from 0 to 255.
     */
    private byte mReason = 0;
    private byte mError = 0;
    private double mGyroX = 0.0;
    private double mGyroY = 0.0;
    private double mGyroZ = 0.0;
    private double mAcclX = 0.0;
    private double mAcclY = 0.0;
    private double mAcclZ = 0.0;
    private double mAccl70g = 0.0;
    private byte mBattery = 0;
    private byte mStatus = 0;

    public int getType()
    {
        return mType;
    }

    /**
     * Stores any int; values are not limited to the PACKET_ constants.
     */
    public void setType(final int type)
    {
        mType = type;
    }

    public byte[] getData()
    {
        return mData;
    }

    /**
     * Keeps the caller's array itself; passing null makes getData() return null again.
     */
    public void setData(final byte[] data)
    {
        mData = data;
    }

    public String getVersion()
    {
        return mVersion;
    }

    public void setVersion(final String version)
    {
        mVersion = version;
    }

    public String getSerial()
    {
        return mSerial;
    }

    public void setSerial(final String serial)
    {
        mSerial = serial;
    }

    public boolean getCorrespond()
    {
        return mCorrespond;
    }

    public void setCorrespond(final boolean correspond)
    {
        mCorrespond = correspond;
    }

    public String getDevice()
    {
        return mDevice;
    }

    public void setDevice(final String device)
    {
        mDevice = device;
    }

    public String getModel()
    {
        return mModel;
    }

    public void setModel(final String model)
    {
        mModel = model;
    }

    public String getImu()
    {
        return mImu;
    }

    public void setImu(final String imu)
    {
        mImu = imu;
    }

    public byte[] getRange()
    {
        return mRange;
    }

    /**
     * Follows the same reference rule as setData(): the packet keeps the given array, not a copy.
     */
    public void setRange(final byte[] range)
    {
        mRange = range;
    }

    public short getCenter()
    {
        return mCenter;
    }

    /**
     * A short holds -32768 to 32767, so a larger int must be cast and wraps; for example, 40000
     * becomes -25536.
     */
    public void setCenter(final short center)
    {
        mCenter = center;
    }

    public byte getReason()
    {
        return mReason;
    }

    public void setReason(final byte reason)
    {
        mReason = reason;
    }

    public byte getError()
    {
        return mError;
    }

    public void setError(final byte error)
    {
        mError = error;
    }

    public double getGyroX()
    {
        return mGyroX;
    }

    /**
     * The three gyro values are independent fields; setting one leaves the other two at their
     * previous values or at 0.0.
     */
    public void setGyroX(final double gyroX)
    {
        mGyroX = gyroX;
    }

    public double getGyroY()
    {
        return mGyroY;
    }

    public void setGyroY(final double gyroY)
    {
        mGyroY = gyroY;
    }

    public double getGyroZ()
    {
        return mGyroZ;
    }

    public void setGyroZ(final double gyroZ)
    {
        mGyroZ = gyroZ;
    }

    public double getAcclX()
    {
        return mAcclX;
    }

    public void setAcclX(final double acclX)
    {
        mAcclX = acclX;
    }

    public double getAcclY()
    {
        return mAcclY;
    }

    public void setAcclY(final double acclY)
    {
        mAcclY = acclY;
    }

    public double getAcclZ()
    {
        return mAcclZ;
    }

    public void setAcclZ(final double acclZ)
    {
        mAcclZ = acclZ;
    }

    public double getAccl70g()
    {
        return mAccl70g;
    }

    /**
     * A plain store with no range check; any double, including NaN, is kept as given.
     */
    public void setAccl70g(final double accl70g)
    {
        mAccl70g = accl70g;
    }

    public byte getBattery()
    {
        return mBattery;
    }

    /**
     * Takes a signed byte; read the value back with & 0xFF when it can exceed 127, since 0x80
     * reads as -128.
     */
    public void setBattery(final byte battery)
    {
        mBattery = battery;
    }

    public byte getStatus()
    {
        return mStatus;
    }

    /**
     * Like every other setter, this overwrites the previous value without validation.
     */
    public void setStatus(final byte status)
    {
        mStatus = status;
    }
}
