package com.torvelio.kernel.logfile;

/**
 * Failure of a log file operation (init, read, write, seek, backup). Unchecked: the log users
 * let it propagate.
 */
public class LogFileException extends RuntimeException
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
