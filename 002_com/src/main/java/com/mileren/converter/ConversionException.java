/*
 * Unchecked, so converters can raise mapping and property-access failures through interfaces that
 * declare no checked exceptions. The cause-taking constructors keep the underlying reflection or
 * parse error.
 */
package com.mileren.converter;

/**
 * Thrown when an object cannot be converted between its POJO form and its space entry form
 * (mapping errors, missing or invalid primary key, failed property access).
 */
public class ConversionException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public ConversionException(String message)
    {
        super(message);
    }

    public ConversionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ConversionException(Throwable cause)
    {
        super(cause);
    }
}
