/*
 * Carries a message and optionally the underlying failure as its cause; as an IOException it
 * passes through any method declared to throw IOException.
 */
package com.torvelio.kernel.logfile;

/**
 * Failure of a log file operation (init, read, write, seek, backup); an I/O failure, so callers
 * that handle IOException handle it too.
 */
public class LogFileException extends java.io.IOException
{
    private static final long serialVersionUID = 1L;

    public LogFileException(String message)
    {
        super(message);
    }

    public LogFileException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
