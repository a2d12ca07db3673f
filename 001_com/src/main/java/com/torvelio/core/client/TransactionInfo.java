/*
 * Immutable snapshot of one transaction as an admin reports it. getTxnId derives a printable id
 * from the held ServerTransaction by checking its runtime type.
 */
package com.torvelio.core.client;

import java.io.Serializable;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * What the space admin reports about one active transaction: its type (1 local, 2 Jini, 3 XA),
 * status, the transaction itself, the remaining lease time (-1 when unknown), its start time and
 * the number of entries it holds locked.
 */
public class TransactionInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * All fields are final, though the ServerTransaction object itself is held by reference.
     */
    private final int               _type;
    private final int               _status;
    private final ServerTransaction _transaction;
    private final long              _lease;
    private final long              _startTime;
    private final int               _numberOfLockedObjects;

    public TransactionInfo(int type, int status, ServerTransaction transaction, long lease,
                           long startTime, int numberOfLockedObjects)
    {
        _type = type;
        _status = status;
        _transaction = transaction;
        _lease = lease;
        _startTime = startTime;
        _numberOfLockedObjects = numberOfLockedObjects;
    }

    public int getType()
    {
        return _type;
    }

    public int getStatus()
    {
        return _status;
    }

    public ServerTransaction getTrasaction()
    {
        return _transaction;
    }

    /**
     * @return the transaction id: the Xid or other id of a GSServerTransaction, else the
     * ServerTransaction id.
     */
    public Object getTxnId()
    {
        // A GSServerTransaction supplies its own id object. Any other transaction gets its numeric
        // id boxed, for example id 42 becomes Long 42. The transaction must be non-null, since
        // reading id dereferences it.
        if (_transaction instanceof GSServerTransaction)
            return ((GSServerTransaction) _transaction).getId();
        return Long.valueOf(_transaction.id);
    }

    public long getLease()
    {
        return _lease;
    }

    public long getStartTime()
    {
        return _startTime;
    }

    public int getNumberOfLockedObjects()
    {
        return _numberOfLockedObjects;
    }
}
