/*
 * Base checked exception of the recoverable hierarchy; every subclass constructor reaches
 * Exception through one of these three constructors.
 */
package com.epson.mtputter.exception;

public class MTGolfException extends Exception
{
    private static final long serialVersionUID = 1L;

    public MTGolfException(final String message)
    {
        super(message);
    }

    public MTGolfException()
    {
        super();
    }
    
    public MTGolfException(Exception exception)
    {
        super(exception);
    }
}
