/*
 * Remote stub for a queue that adds no methods; its only state is the RemoteRef held by
 * RemoteStub.
 */
package com.torvelio.jms;

import java.rmi.Remote;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/**
 * auto-generated RMI Stub
 *
 */
public final class GSQueueImpl_Stub extends RemoteStub
        implements Remote {
    private static final long serialVersionUID = 2L;

    public GSQueueImpl_Stub(RemoteRef ref) {
        super(ref);
    }


}
