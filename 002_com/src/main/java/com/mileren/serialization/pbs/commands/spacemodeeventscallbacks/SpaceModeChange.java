/*
 * Sends a space mode change notice to the other side of the bridge for the object behind the
 * proxy's handle, then returns the boolean that the other side writes back.
 */
package com.mileren.serialization.pbs.commands.spacemodeeventscallbacks;

import com.mileren.cluster.activeelection.SpaceMode;
import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;
import com.mileren.serialization.pbs.commands.Bundle;
import com.mileren.serialization.pbs.commands.Dispatcher;
import com.mileren.serialization.pbs.commands.DispatcherObjectProxy;

public class SpaceModeChange {
    public static boolean execute(DispatcherObjectProxy remoteReferenceTableDelegateProxy,
                                  boolean beforeChange, SpaceMode newMode) {
        // Bundle code 4 (space mode events callbacks), operation code 1 (space mode change)
        PbsOutputStream outputStream = Bundle.createOutPutStream((byte) 4,
                (byte) 1, remoteReferenceTableDelegateProxy.getHandleId());
        outputStream.writeBoolean(beforeChange);
        // The mode is sent as its toString in upper case, so the receiving side must match mode
        // names in that form.
        outputStream.writeString(newMode.toString().toUpperCase());
        PbsInputStream pbsInputStream = Dispatcher.execute(outputStream, remoteReferenceTableDelegateProxy);
        return pbsInputStream.readBoolean();
    }
}
