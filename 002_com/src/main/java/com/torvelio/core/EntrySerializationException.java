/*
 * Unchecked exception carrying a message and cause, raised when an EntryPacket or one of its
 * fields fails to serialize or deserialize.
 */
package com.torvelio.core;

/**
 * EntrySerializationException is thrown by Entry(de)serialization functions
 *
 */
public class EntrySerializationException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public EntrySerializationException(String msg, Exception ex)
    {
        super(msg, ex);
    }
}
