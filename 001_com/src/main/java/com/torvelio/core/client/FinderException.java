/*
 * Checked lookup failure; the two-argument form keeps the underlying error as its cause.
 */
package com.torvelio.core.client;

/**
 * Thrown when a space or container could not be found for a URL.
 */
public class FinderException extends Exception
{
    private static final long serialVersionUID = 1L;

    public FinderException(String message)
    {
        super(message);
    }

    public FinderException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
