/*
 * Serialises a Throwable into the reply stream in a fixed order that the native side parses.
 * Dispatcher.execute reads the same layout back when a callback fails.
 */
package com.mileren.serialization.pbs;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes an exception as the reply to the native side: the marker short, then the class names
 * of the exception and of its causes (a count, then each name), the message, and optionally the
 * stack trace text.
 */
public class PbsExceptionFormatter {

    /**
     * The reply is replaced by the exception: whatever the failed command had already written is
     * dropped first.
     */
    public static void writeException(PbsOutputStream out, Throwable ex, short marker, boolean writeStackTrace) {
        // Reset empties the ByteArrayOutputStream buffer, so the marker lands at offset 0.
        out.reset();
        out.writeShort(marker);

        int count = 0;
        // The count is capped at 16, so a chain of 20 causes writes only the outermost 16 names.
        for (Throwable t = ex; t != null && count < 16; t = t.getCause())
            count++;
        out.writeInt(count);
        Throwable t = ex;
        // This walks the same chain a second time. Because count never exceeds the chain length, t
        // is never null here.
        for (int i = 0; i < count; i++, t = t.getCause())
            out.writeString(t.getClass().getName());

        // If the message is null, toString gives the class name instead.
        out.writeString(ex.getMessage() != null ? ex.getMessage() : ex.toString());

        // The flag is written either way, so the reader knows whether a trace string follows.
        out.writeBoolean(writeStackTrace);
        if (writeStackTrace) {
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            out.writeString(trace.toString());
        }
    }
}
