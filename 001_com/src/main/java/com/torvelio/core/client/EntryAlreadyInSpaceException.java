/*
 * Write failure caused by a duplicate UID, carrying that UID and a message naming the UID and
 * class.
 */
package com.torvelio.core.client;

import net.jini.core.entry.UnusableEntryException;

/**
 * Thrown when an entry is written with a UID that an entry in the space already has.
 */
public class EntryAlreadyInSpaceException extends UnusableEntryException
{
    private static final long serialVersionUID = 1L;

    private final String _uid;
    private final String _message;

    public EntryAlreadyInSpaceException(String uid, String className)
    {
        // Example: uid "A1" and class "Foo" give "Entry UID=A1 class=Foo is already in the space".
        this(uid, className, "Entry UID=" + uid + " class=" + className + " is already in the space");
    }

    private EntryAlreadyInSpaceException(String uid, String className, String message)
    {
        // The message is also wrapped in a nested Exception handed to UnusableEntryException, and
        // is kept so getMessage can return it directly.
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
