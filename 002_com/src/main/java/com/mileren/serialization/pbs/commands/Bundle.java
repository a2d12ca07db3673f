/*
 * Creates the output stream of a callback command with its three-field header already written.
 * Callers append the command's own values after it.
 */
package com.mileren.serialization.pbs.commands;

import com.mileren.serialization.pbs.PbsOutputStream;

/**
 * Starts a callback command to the native side. Its header mirrors the one PbsExecuter reads:
 * callback bundle code byte, operation code byte, then the long handle id of the target object.
 */
public class Bundle {

    public static PbsOutputStream createOutPutStream(byte bundleCode, byte operationCode, long handleId) {
        PbsOutputStream out = new PbsOutputStream();
        out.writeByte(bundleCode);
        out.writeByte(operationCode);
        // The handle is written with writeLong, in the same encoding the reading side uses for
        // handle ids.
        out.writeLong(handleId);
        return out;
    }
}
