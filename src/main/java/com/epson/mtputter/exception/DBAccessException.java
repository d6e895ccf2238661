/*
 * Checked exception that wraps a lower-level database failure as its cause.
 */
package com.epson.mtputter.exception;

public class DBAccessException extends MTGolfException {

	private static final long serialVersionUID = 1L;
	
	public DBAccessException(Exception exception) {
	       super(exception);
	}
}
