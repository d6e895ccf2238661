/*
 * Recoverable exception that pairs a type tag with an optional list of packets, both held in
 * fields that setters can change after construction. The constructor sets only the type, so
 * getPackets() returns null until setPackets() is called.
 */
package com.epson.mtputter.exception;

import com.epson.mtputter.lib.MTPacket;

import java.util.List;

public class SensorControllerException extends MTGolfException {

	private static final long serialVersionUID = 1L;

	/**
	 * Callers can tell failures apart only by this tag, since no message or cause is ever set.
	 */
	public enum SensorControllerExceptionType
	{
		NONE,
        MTRACER_VERSION_UNMATCH,
        MTRACER_NOT_SUPPORTED,
        MTRACER_BATTERY_ALERT,
        MOVED_BACKGROUND,
        NOT_ENOUGH_DATA_SIZE,
        TRANS_MODE_UNMATCH,
        ADDRESS_UNDETECTED,
        IMPACT_UNDETECTED,
        MTRACER_COMMUNICATION_ERROR,
        RECEIVE_ERROR_RESPONSE,
        SENSOR_NOT_FOUND,
        BLUETOOTH_CONNECTION_FAILURE,
        MTRACER_TIMEOUT,
        CANCEL_BY_USER,
        CONFIRM_BLUETOOTH_SETTINGS,
        SENSOR_INFO_SAVE_ERROR,
        IMU_DISCONNECTED,
        FW_STATUS_MTRACER_BATTERY_ALERT,
        FW_STATUS_USB_NOT_CONNECTED,
        FW_STATUS_EEPROM_ERROR,
        FW_STATUS_UNMEASURABLE,
        FW_BINARY_SIZE_ERROR,
        FW_BINARY_CHECK_SUM_ERROR,
        FW_BINARY_NONE;
	}

	private SensorControllerExceptionType mType;
	/**
	 * Holds the caller's list itself, not a copy, so later changes to that list show through
	 * getPackets().
	 */
	private List<MTPacket> mPackets;

	public SensorControllerException(final SensorControllerExceptionType type)
	{
		this.setType(type);
	}

	public SensorControllerExceptionType getType() {
		return mType;
	}

	public void setType(SensorControllerExceptionType mType) {
		this.mType = mType;
	}
	
	public List<MTPacket> getPackets() {
		return mPackets;
	}

	public void setPackets(List<MTPacket> mPackets) {
		this.mPackets = mPackets;
	}

}
