/*
 * Turns a lease renewal failure into a callback command for a native listener. The reply tells
 * whether that listener is still active.
 */
package com.mileren.serialization.pbs.commands.leaselistenercallbacks;

import com.mileren.serialization.pbs.PbsInputStream;
import com.mileren.serialization.pbs.PbsOutputStream;
import com.mileren.serialization.pbs.commands.Bundle;
import com.mileren.serialization.pbs.commands.Dispatcher;
import com.mileren.serialization.pbs.commands.DispatcherObjectProxy;

import net.jini.lease.LeaseRenewalEvent;

/**
 * Tells the native lease listener behind the proxy that a lease could not be renewed: the lease
 * expiration and the failure text. Returns whether the native listener is still active.
 */
public class Notify {

    public static boolean execute(DispatcherObjectProxy listener, LeaseRenewalEvent event) {
        PbsOutputStream out = Bundle.createOutPutStream(listener.getBundleCode(), (byte) 1, listener.getHandleId());
        out.writeLong(event.getExpiration());
        Throwable failure = event.getException();
        // When there is no exception, an empty string is sent, so the reader always finds a string
        // here.
        out.writeString(failure != null ? failure.toString() : "");
        PbsInputStream in = Dispatcher.execute(out, listener);
        // The reply holds a single boolean.
        return in.readBoolean();
    }
}
