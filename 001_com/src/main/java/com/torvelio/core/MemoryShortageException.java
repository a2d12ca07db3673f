package com.torvelio.core;

/**
 * The <code>MemoryShortageException</code> is thrown when a space runs short
 * of memory.
 *
 */

public class MemoryShortageException extends RuntimeException
{
    /**
     * Creates a new MemoryShortageException.
     *
     * @param msg the detail message.
     */
    public MemoryShortageException(String msg)
    {
        // Callers see the prefixed text: msg "low" gives "Memory shortage in space: low".
        super("Memory shortage in space: " + msg);
    }

    /**
     * @see java.lang.Throwable#toString()
     */
    public String toString()
    {
        // Prints only the prefixed message, without the class name.
        return getMessage();
    }
}
