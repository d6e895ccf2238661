/*
 * Fatal-hierarchy exception built from an optional message, with no constructor that takes a
 * cause.
 */
package com.epson.mtputter.exception;

public class OpenGLFatalException extends MTGolfFatalException {

	private static final long serialVersionUID = 1L;

	public OpenGLFatalException(final String message) {
		super(message);
	}
	
	public OpenGLFatalException() {
		super();
	}
}
