/*
 * Optimistic-locking failure that keeps the UID and a message with the operation name and both
 * version numbers.
 */
package com.torvelio.core.client;

import net.jini.core.entry.UnusableEntryException;

/**
 * Thrown by an operation by UID under optimistic locking when the version the client holds is
 * not the version of the entry in the space.
 */
public class EntryVersionConflictException extends UnusableEntryException
{
    private static final long serialVersionUID = 1L;

    private final String _uid;
    private final String _message;

    public EntryVersionConflictException(String uid, int spaceVersionID, int clientVersionID, String operation)
    {
        // Example: uid "A1", space version 3, client version 2 and operation "update" give "update
        // of entry UID=A1 failed: space version is 3, client version is 2".
        this(uid, spaceVersionID, clientVersionID, operation, operation + " of entry UID=" + uid
                + " failed: space version is " + spaceVersionID + ", client version is " + clientVersionID);
    }

    /**
     * Both versions and the operation name are kept only in the message text; getUID is the only
     * structured accessor.
     */
    private EntryVersionConflictException(String uid, int spaceVersionID, int clientVersionID,
                                          String operation, String message)
    {
        super(new Exception(message));
        _uid = uid;
        _message = message;
    }

    public String getUID()
    {
        return _uid;
    }

    public String getMessage()
    {
        return _message;
    }
}
