/*
 * Presents an EntryHolder and its type descriptor as a space filter entry for replication,
 * republishing the handback and notify type that EntryHolderWrapper already supplies.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.filters.entry.ISpaceFilterEntry;

import java.rmi.MarshalledObject;

public class ReplicationFilterEntry extends EntryHolderWrapper
        implements ISpaceFilterEntry {
    public ReplicationFilterEntry(EntryHolder entry, TypeTableEntry typeDesc) {
        super(entry, typeDesc);
    }

    public MarshalledObject getHandback() {
        return super.getHandback();
    }

    public int getNotifyType() {
        return super.getNotifyType();
    }
}
