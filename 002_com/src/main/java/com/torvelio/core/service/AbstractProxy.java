package com.torvelio.core.service;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.admin.Administrable;
import net.jini.id.ReferentUuid;
import net.jini.id.ReferentUuids;
import net.jini.id.Uuid;

/**
 * Base class for proxy implementations.
 **/

public abstract class AbstractProxy implements Service, ReferentUuid, Serializable
{
	/**
	 * Fixed so serialized proxies stay compatible across builds; changing it breaks
	 * deserialization of existing instances.
	 */
	static final long serialVersionUID = -7437421509223305571L;

	/** reference to server object for this proxy */
	protected final Remote server;

	/** the reference unique identifier for the service */
	protected final Uuid uuid;

	private int hashCode;

	/**
	 * Make a new proxy instance.
	 */

	public AbstractProxy(Remote server, Uuid uuid)
	{
		// Both checks run before any field is set, so a built proxy never holds a null server or
		// uuid.
		if (server == null)
			throw new NullPointerException("server cannot be null");
		if (uuid == null)
			throw new NullPointerException("uuid cannot be null");
		this.server = server;
		this.uuid = uuid;
		// Cached once from the uuid, so proxies that equals() treats as equal (same uuid) always
		// hash alike.
		this.hashCode = uuid.hashCode();
	}
	
	/**
	 * Return the hash code value for this proxy.
	 **/
	public int hashCode()
	{
		return hashCode;
	}
	
	/**
	 * Compare this proxy with the specified object for equality.
	 * Returns true if and only if the specified object is a
	 * proxy whose underlying referent has the same unique
	 * identifier.
	 * @see ReferentUuids#compare
	 **/
	public boolean equals(Object obj) {
		return ReferentUuids.compare(this, obj);
	}

	/**
	 * Returns the universally unique identifier that the referent
	 * of this proxy object has been exported under.
	 **/
	public Uuid getReferentUuid() {
		return uuid;
	}

	// Service methods

	public Object getAdmin() throws RemoteException {
		// Throws ClassCastException if the server does not implement Administrable.
		return ((Administrable) server).getAdmin();
	}


}
