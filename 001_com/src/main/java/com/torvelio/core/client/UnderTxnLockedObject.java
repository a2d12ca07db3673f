/*
 * Immutable report of one transaction-held lock, carrying the entry UID, lock and operation codes,
 * and class name.
 */
package com.torvelio.core.client;

import java.io.Serializable;

/**
 * An entry locked by a transaction, as the space admin reports it: UID, lock type (1 read,
 * 2 write), the operation that locked it (1 write, 2 read, 3 read-if-exists, 4 take, ...) and
 * class name.
 */
public class UnderTxnLockedObject implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * All fields are final and set once, so an instance never changes after construction.
     */
    private final String _uid;
    private final int    _lockType;
    private final int    _operationType;
    private final String _className;

    public UnderTxnLockedObject(String uid, int lockType, int operationType, String className)
    {
        // The codes are stored as given, without checking them against the listed values.
        _uid = uid;
        _lockType = lockType;
        _operationType = operationType;
        _className = className;
    }

    public String getUid()
    {
        return _uid;
    }

    public int getLockType()
    {
        return _lockType;
    }

    public int getOperationType()
    {
        return _operationType;
    }

    public String getClassName()
    {
        return _className;
    }
}
