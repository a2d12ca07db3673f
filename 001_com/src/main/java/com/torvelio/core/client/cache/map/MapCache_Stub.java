/*
 * Client-side RMI stub that forwards a remote event to a listener object through its RemoteRef. It
 * looks up the notify method once, when the class loads, and passes each event as the single call
 * argument.
 */
package com.torvelio.core.client.cache.map;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;

@SuppressWarnings({"rawtypes", "unchecked"})
public final class MapCache_Stub extends RemoteStub implements RemoteEventListener {

	private final static long serialVersionUID = 2;

	private static Method notifyMethod;
	
	static {
		try {
			notifyMethod = RemoteEventListener.class.getMethod("notify", new Class[] { RemoteEvent.class });
		} catch (NoSuchMethodException ex) {
			// A failed lookup becomes an Error, so the class cannot be initialized at all.
			throw new NoSuchMethodError("stub class initialization failed");
		}
	}

	public MapCache_Stub(RemoteRef ref) {
		super(ref);
	}

	public void notify(RemoteEvent event) throws RemoteException, UnknownEventException {
		try {
			// The long is the method hash that RemoteRef.invoke uses to identify the remote
			// method.
			ref.invoke(this, notifyMethod, new Object[] { event }, 1042791172444620860L);
		} catch (RuntimeException ex) {
			throw ex;
		} catch (RemoteException ex) {
			throw ex;
		} catch (UnknownEventException ex) {
			throw ex;
		} catch (Exception ex) {
			// Checked exceptions that notify does not declare are wrapped in UnexpectedException,
			// while the declared ones above pass through unchanged.
			throw new UnexpectedException("undeclared checked exception", ex);
		}
	}
}
