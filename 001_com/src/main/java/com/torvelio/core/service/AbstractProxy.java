package com.torvelio.core.service;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.admin.Administrable;
import net.jini.id.ReferentUuid;
import net.jini.id.ReferentUuids;
import net.jini.id.Uuid;

/**
 * 
 * Abstract used for pure instances of proxies, which are not instances of basic implementation of
 * any proxy (thick/thin)
 **/

public abstract class AbstractProxy implements Service, ReferentUuid, Serializable {
	/**
	 * Fixed value keeps serialized proxies readable by peers that hold the same class; changing it
	 * breaks deserialization across them.
	 */
	public static final long serialVersionUID = -7437421509223305571L;

	/**
	 * Remote proxy.
	 */
	final public Remote server;

	/** Proxy UUID. */
	final public Uuid uuid;

	/* Cached hashcode. */
	private int hashCode;

	/**
	 * Creates new proxy of type <code>AbstractProxy</code>.
	 */
	public AbstractProxy(Remote server, Uuid uuid) {

		// Both checks run before any field is set, so no instance exists without a server and a
		// uuid; hashCode and equals rely on uuid never being null.
		if (server == null)
			throw new NullPointerException("server cannot be null");
		if (uuid == null)
			throw new NullPointerException("uuid cannot be null");

		this.server = server;
		this.uuid = uuid;
		// Hash is taken from the uuid once, so two proxies with equal uuids hash alike, matching
		// equals below.
		this.hashCode = uuid.hashCode();
	}

	/**
	 * Returns the hash code for this service.
	 */
	public int hashCode() {
		return hashCode;
	}

	/**
	 * Compares this service to the specified object. The result is <code>true</code> if and only if
	 * the argument is not <code>null</code>; both objects are instances of a class that implements
	 * ReferentUuid; and both objects contain a <code>Uuid</code> that
	 * is equal to the one contained in this instance.
	 */
	public boolean equals(Object obj) {
		return ReferentUuids.compare(this, obj);
	}

	/**
	 * Gets the proxy UUID.
	 * 
	 * @see net.jini.id.ReferentUuid#getReferentUuid
	 */
	public Uuid getReferentUuid() {
		return uuid;
	}

	/**
	 * Gets a reference to the service front-end's administration interface.
	 * 
	 * @throws RemoteException
	 *             if there is a communication failure
	 */
	public Object getAdmin() throws RemoteException {
		// Throws ClassCastException if the server does not implement Administrable.
		return ((Administrable) server).getAdmin();
	}
}
