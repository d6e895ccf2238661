/*
 * Base of a second checked hierarchy that extends Exception directly, so catching MTGolfException
 * never catches this class or its subclasses.
 */
package com.epson.mtputter.exception;

public class MTGolfFatalException extends Exception
{
    private static final long serialVersionUID = 1L;

    public MTGolfFatalException(final String message)
    {
        super(message);
    }

    public MTGolfFatalException()
    {
        super();
    }
    
    public MTGolfFatalException(Exception exception)
    {
        super(exception);
    }
}
