/*
 * Wraps a database failure as its cause, within the separate fatal hierarchy.
 */
package com.epson.mtputter.exception;

public class DBAccessFatalException extends MTGolfFatalException {

	private static final long serialVersionUID = 1L;
	
	public DBAccessFatalException(Exception exception) {
		   super(exception);
	}
}
