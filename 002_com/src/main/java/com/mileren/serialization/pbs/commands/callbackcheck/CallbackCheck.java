/*
 * Sends a one-value callback round trip to confirm that the native side answers.
 */
package com.mileren.serialization.pbs.commands.callbackcheck;

import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;
import com.mileren.serialization.pbs.commands.Bundle;
import com.mileren.serialization.pbs.commands.Dispatcher;
import com.mileren.serialization.pbs.commands.DispatcherObjectProxy;

import java.util.UUID;

/**
 * Checks that callbacks reach the native side: sends the space uid back to the object at
 * remoteReferenceTableIndex and returns whether the native side confirmed it.
 */
public class CallbackCheck {

    // Callback bundle code of the check on the native side.
    private static final byte CALLBACK_CHECK_BUNDLE = 1;

    public static boolean execute(long remoteReferenceTableIndex, UUID spaceUID) {
        // Context id 0 is used, so the check does not target any specific native context.
        DispatcherObjectProxy target = new DispatcherObjectProxy(CALLBACK_CHECK_BUNDLE, remoteReferenceTableIndex, 0);
        // Operation code 1. The same index serves as the proxy's handle and the header's handle
        // id.
        PbsOutputStream out = Bundle.createOutPutStream(CALLBACK_CHECK_BUNDLE, (byte) 1, remoteReferenceTableIndex);
        out.writeUUID(spaceUID);
        PbsInputStream in = Dispatcher.execute(out, target);
        // The reply holds a single boolean; a failure reply has already thrown in
        // Dispatcher.execute.
        return in.readBoolean();
    }
}
