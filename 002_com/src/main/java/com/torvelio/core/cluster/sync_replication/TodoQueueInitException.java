package com.torvelio.core.cluster.sync_replication;

/**
 * Thrown by _consume before the queue was initialized or after close().
 */
public class TodoQueueInitException extends Exception
{
    /**
     * The value of _lastKeyProcessed when thrown, that is the next expected key.
     */
    private long initKey;

    public TodoQueueInitException(String msg, long initKey)
    {
        super(msg);
        this.initKey = initKey;
    }

    /**
     * @return Returns the initKey.
     */
    public long getInitKey()
    {
        return initKey;
    }
}
