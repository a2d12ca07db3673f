/*
 * Lookup failure by UID, keeping the UID and a message that names the UID, the space and, when it
 * applies, removal by the caller's own transaction.
 */
package com.torvelio.core.client;

import net.jini.core.entry.UnusableEntryException;

/**
 * Thrown when an operation by UID finds no entry with that UID in the space.
 */
public class EntryNotInSpaceException extends UnusableEntryException
{
    private static final long serialVersionUID = 1L;

    private final String  _uid;
    private final String  _message;

    /**
     * @param deletedByOwnTxn true when the entry was taken under the operation's own transaction
     */
    public EntryNotInSpaceException(String uid, String spaceName, boolean deletedByOwnTxn)
    {
        // Example: uid "A1", space "s" and deletedByOwnTxn true give "Entry UID=A1 is not in space
        // s (deleted by the operation's own transaction)"; with false the parenthesised part is
        // left out.
        this(uid, spaceName, deletedByOwnTxn, "Entry UID=" + uid + " is not in space " + spaceName
                + (deletedByOwnTxn ? " (deleted by the operation's own transaction)" : ""));
    }

    /**
     * The space name and the flag survive only inside the message; UID and message are the only
     * fields kept.
     */
    private EntryNotInSpaceException(String uid, String spaceName, boolean deletedByOwnTxn, String message)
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
