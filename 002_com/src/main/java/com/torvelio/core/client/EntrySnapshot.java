/*
 * Wraps an already built entry packet as an Entry, so the packet can be passed where an Entry is
 * expected.
 */
package com.torvelio.core.client;

import com.torvelio.core.EntryPacket;

import net.jini.core.entry.Entry;

/**
 * An entry (or template) as the space prepared it by snapshot(): it holds the entry packet,
 * so the proxy can use it again without converting the original object each time.
 */
public class EntrySnapshot implements Entry
{
    private static final long serialVersionUID = 1L;

    /**
     * The packet is stored by reference and never replaced.
     */
    private final EntryPacket _entryPacket;

    public EntrySnapshot(EntryPacket entryPacket)
    {
        _entryPacket = entryPacket;
    }

    public EntryPacket getEntryPacket()
    {
        return _entryPacket;
    }
}
