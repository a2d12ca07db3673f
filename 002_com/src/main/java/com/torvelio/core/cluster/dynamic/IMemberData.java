/*
 * Read-only view of a cluster member: name, URL, lookup ServiceID and mirror flag.
 */
package com.torvelio.core.cluster.dynamic;

import com.torvelio.core.client.SpaceURL;

import net.jini.core.lookup.ServiceID;

public interface IMemberData {

	String getName();

	SpaceURL getURL();

	ServiceID getServiceID();

	boolean isMirror();

}
