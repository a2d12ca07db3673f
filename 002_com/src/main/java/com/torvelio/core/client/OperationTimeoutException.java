/*
 * An unchecked exception with a fixed message and no cause, so callers need not declare it.
 */
package com.torvelio.core.client;

/**
 * Thrown when an UPDATE_OR_WRITE operation found neither an entry to update nor could write
 * one within its timeout.
 */
public class OperationTimeoutException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public OperationTimeoutException()
    {
        super("Operation timed out");
    }
}
