/*
 * An RMI stub class that only passes its RemoteRef to RemoteStub and adds no methods.
 */
package com.torvelio.jms;

import java.rmi.Remote;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class GSXAConnectionFactoryImpl_Stub
	extends RemoteStub
	implements Remote {

	private static final long serialVersionUID = 2L;

	public GSXAConnectionFactoryImpl_Stub(RemoteRef ref) {
		super(ref);
	}
}
