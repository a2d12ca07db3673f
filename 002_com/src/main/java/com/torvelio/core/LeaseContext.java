package com.torvelio.core;

import net.jini.core.lease.Lease;

/**
 * The result of a write: the lease of the written entry together with the entry's UID and the
 * written object itself.
 */
public interface LeaseContext extends Lease
{
	/**
	 * @return the UID the space gave the written entry
	 */
	String getUID();

	/**
	 * @return the object that was written
	 */
	Object getObject();
}
