package com.torvelio.core;

/**
 * <code>NoMatchException</code> is an exception that reports an entry that
 * could not be matched. This exception holds a reference to the entry so
 * that it can be returned to the caller.
 *
 */
public class NoMatchException extends Exception
{
    /**
     * The entry object that could not be located.
     */
    public EntryHolder m_Entry;

    /**
     * Creates a new NoMatchException for the given entry.
     *
     * @param anEntry the entry that could not be matched.
     */
    public NoMatchException(EntryHolder anEntry)
    {
        // Kept so the caller can take the unmatched entry back.
        m_Entry = anEntry;
    }

    /**
     * @see java.lang.Throwable#toString()
     */
    public String toString()
    {
        // A null entry prints as "No Match Exception: null".
        return "No Match Exception: " + this.m_Entry;
    }
}
