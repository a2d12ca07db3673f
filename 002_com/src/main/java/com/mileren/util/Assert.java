/*
 * A single argument check that turns a null argument into an IllegalArgumentException carrying the
 * caller's message.
 */
package com.mileren.util;

/**
 * Argument checks.
 */
public class Assert
{
    /**
     * @throws IllegalArgumentException with the given message if obj is null
     */
    public static void notNull(Object obj, String message)
    {
        if (obj == null)
            throw new IllegalArgumentException(message);
    }
}
