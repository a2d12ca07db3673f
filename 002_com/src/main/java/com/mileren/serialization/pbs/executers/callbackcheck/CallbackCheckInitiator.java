/*
 * Runs a callback check at the native side's request. It reads a reference table index, a space
 * UUID, a URL string and a log verbosity, and sets up the dispatcher variables from the last two.
 * It then runs the check and writes back its boolean result.
 */
package com.mileren.serialization.pbs.executers.callbackcheck;

import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;
import com.mileren.serialization.pbs.commands.Dispatcher;
import com.mileren.serialization.pbs.commands.callbackcheck.CallbackCheck;
import com.mileren.serialization.pbs.executers.IPbsExecuter;

import java.util.UUID;

public class CallbackCheckInitiator implements IPbsExecuter {

    public CallbackCheckInitiator() {
    }

    @Override
    public void execute(PbsInputStream in, PbsOutputStream out, long handleId) {

        // Fields must be read in the exact order the sender wrote them: index, UUID, URL, then
        // verbosity.
        long remoteReferenceTableIndex = in.readLong();
        UUID spaceUID = in.readUUID();
        String milerenUrl = in.readString();
        int logVerbosity = in.readInt();
        // Runs before CallbackCheck.execute, so the dispatcher variables are already set when the
        // check runs.
        Dispatcher.initializeXapNetVariables(milerenUrl, logVerbosity);

        boolean executeResult = CallbackCheck.execute(remoteReferenceTableIndex, spaceUID);

        // Write the callback check result
        out.writeBoolean(executeResult);
    }
}
