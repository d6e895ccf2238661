/*
 * Checked exception that carries only a type tag; it has no message and no cause, because the
 * constructor relies on the implicit no-argument superclass constructor.
 */
package com.epson.mtputter.exception;

public class MTPacketStreamException extends MTGolfException {

	private static final long serialVersionUID = 1L;
	
	public enum MTPacketStreamExceptionType
	{
		ERROR_FAILURE
	}

	/**
	 * Stays null if the constructor is given null.
	 */
	private MTPacketStreamExceptionType mType;

    public MTPacketStreamException(final MTPacketStreamExceptionType type)
	{
		this.setType(type);
	}
    
	public MTPacketStreamExceptionType getType() {
		return mType;
	}

	public void setType(MTPacketStreamExceptionType mType) {
		this.mType = mType;
	}
}
