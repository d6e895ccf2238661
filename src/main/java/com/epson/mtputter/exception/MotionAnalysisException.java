/*
 * Checked exception outside both MTGolf hierarchies that carries only a type tag from its own
 * enum, with no message and no cause.
 */
package com.epson.mtputter.exception;

public class MotionAnalysisException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public enum MotionAnalysisExceptionType
	{
		NONE,
        BAD_SWING_DATA,
        VALIDATION_ERROR,
        GYRO_BIOS_ERROR,
        INCOMPATIBLE_SWING_DATA,
        VERSION_FORMAT_ERROR;
	}

	/**
	 * The constructor always overwrites this NONE default, so the tag is NONE only when NONE is
	 * passed, and null when null is passed.
	 */
	private MotionAnalysisExceptionType mType = MotionAnalysisExceptionType.NONE;

    public MotionAnalysisException(final MotionAnalysisExceptionType type)
	{
		this.setType(type);
	}

	public MotionAnalysisExceptionType getType() {
		return mType;
	}

	public void setType(MotionAnalysisExceptionType mType) {
		this.mType = mType;
	}
}
