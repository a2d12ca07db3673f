/*
 * Remote stub for the proxy wrapper. It declares only the Remote marker and wraps the RemoteRef
 * passed to it.
 */
package com.torvelio.core.client;

import java.rmi.Remote;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

final public class JSpaceProxyWrapper_Stub extends RemoteStub implements Remote {
   private static final long serialVersionUID = 2;



    public JSpaceProxyWrapper_Stub(RemoteRef ref) {
       super(ref);
    }

}
