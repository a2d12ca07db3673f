/*
 * Turns a RemoteEvent into a callback command for a native listener and waits for its reply. Entry
 * events carry extra data after the common id and sequence number.
 */
package com.mileren.serialization.pbs.commands.eventscallbacks;

import com.mileren.serialization.pbs.PbsEntryFormatter;
import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;
import com.mileren.serialization.pbs.commands.Bundle;
import com.mileren.serialization.pbs.commands.Dispatcher;
import com.mileren.serialization.pbs.commands.DispatcherObjectProxy;
import com.torvelio.core.client.EntryArrivedRemoteEvent;

import net.jini.core.event.RemoteEvent;

/**
 * Delivers a remote event to the native listener behind the proxy: event id, sequence number,
 * then for an entry event its notify type and the entry record. Returns whether the native
 * listener is still active.
 */
public class Notify {

    public static boolean execute(DispatcherObjectProxy listener, RemoteEvent event) throws Exception {
        PbsOutputStream out = Bundle.createOutPutStream(listener.getBundleCode(), (byte) 1, listener.getHandleId());
        out.writeLong(event.getID());
        out.writeLong(event.getSequenceNumber());
        // The flag tells the reader whether a notify type and an entry follow. Other events send
        // only the id and sequence number.
        boolean isEntryEvent = event instanceof EntryArrivedRemoteEvent;
        out.writeBoolean(isEntryEvent);
        if (isEntryEvent) {
            EntryArrivedRemoteEvent entryEvent = (EntryArrivedRemoteEvent) event;
            out.writeInt(entryEvent.getNotifyType());
            // If the event carries no entry, only a false presence flag is written.
            PbsEntryFormatter.writePbsEntry(out, entryEvent.getExternalEntry());
        }
        PbsInputStream in = Dispatcher.execute(out, listener);
        // The single boolean in the reply is returned unchanged to the event source.
        return in.readBoolean();
    }
}
