/*
 * RMI remote stub that adds nothing beyond handing its remote reference to RemoteStub.
 */
package com.torvelio.kernel.lrmi;

public final class DynamicSmartStub_Stub extends java.rmi.server.RemoteStub
        implements java.rmi.Remote
{
	private static final long serialVersionUID = 2L;

	public DynamicSmartStub_Stub(java.rmi.server.RemoteRef ref)
	{
		super(ref);
	} 
}
