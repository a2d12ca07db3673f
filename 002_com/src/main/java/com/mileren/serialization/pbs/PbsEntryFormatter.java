/*
 * Wraps PortableStreamFormatter's entry record with a presence flag, so that a null entry can
 * travel as a single boolean.
 */
package com.mileren.serialization.pbs;

import com.torvelio.core.client.ExternalEntry;

/**
 * Reads and writes entries and templates inside a command: a boolean "not null" followed by the
 * entry record of PortableStreamFormatter (class name, UID, version, flags, field values).
 */
public class PbsEntryFormatter {

    public static ExternalEntry readPbsEntry(PbsInputStream in) {
        // A false flag means no record bytes follow, and the caller gets null.
        if (!in.readBoolean())
            return null;
        ExternalEntry entry = new ExternalEntry();
        PortableStreamFormatter.readExternalSerializationEx(in, entry);
        return entry;
    }

    /**
     * A template is an entry record whose null fields match any value.
     */
    public static Object readPbsTemplate(PbsInputStream in) {
        // Templates use the same wire layout as entries, so there is no separate reader for them.
        return readPbsEntry(in);
    }

    public static void writePbsEntry(PbsOutputStream out, Object entry) {
        out.writeBoolean(entry != null);
        if (entry != null) {
            // The cast requires every non-null value passed here to be an ExternalEntry. Any other
            // type throws ClassCastException after the true flag has already been written.
            byte[] record = PortableStreamFormatter.getBytes((ExternalEntry) entry);
            out.write(record, 0, record.length);
        }
    }
}
