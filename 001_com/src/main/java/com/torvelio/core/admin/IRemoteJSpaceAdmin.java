/*
 * A remote interface for administering one space, so every call can fail with RemoteException.
 * Query calls return the name, the state code (readable through JSpaceState.convertToString), the
 * configuration, per-class entry counts, type and cluster information; the other calls change the
 * space. setConfig takes effect only at the next restart. spaceCopy reports its result as a
 * SpaceCopyStatus, whose cause exception tells whether the copy ended early. The replication calls
 * address each target member by name.
 */
package com.torvelio.core.admin;

import com.torvelio.core.DropClassException;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.SpaceCopyStatus;
import com.torvelio.core.client.BasicTypeInfo;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.exception.SpaceAlreadyStartedException;
import com.torvelio.core.exception.SpaceAlreadyStoppedException;

import java.rmi.Remote;
import java.rmi.RemoteException;

import net.jini.core.entry.Entry;

/**
 * Remote administration of one space: its name, state and configuration, what it holds, start,
 * stop and restart, dropping a class, copying the content of another space into it and the
 * state of its replication. A space proxy hands it out from IJSpace.getAdmin().
 */
public interface IRemoteJSpaceAdmin extends Remote
{
	/**
	 * @return the space name
	 */
	String getName() throws RemoteException;

	/**
	 * @return the space state (see com.torvelio.core.ISpaceState)
	 */
	int getState() throws RemoteException;

	/**
	 * Checks that the space is alive.
	 */
	void ping() throws RemoteException;

	/**
	 * @return the configuration the space runs with
	 */
	SpaceConfig getConfig() throws RemoteException;

	/**
	 * Sets the configuration the space runs with after its next restart.
	 */
	void setConfig(JSpaceAttributes attributes) throws RemoteException;

	/**
	 * @return the classes the space knows with the number of entries of each
	 */
	SpaceRuntimeInfo getRuntimeInfo() throws RemoteException;

	/**
	 * @return the number of entries of the class and of each of its subclasses
	 */
	SpaceRuntimeInfo getRuntimeInfo(String className) throws RemoteException;

	/**
	 * @return the type description the space holds for the class
	 */
	BasicTypeInfo getClassTypeInfo(String className) throws RemoteException;

	/**
	 * @return the cluster policy of the space, or null when it is not clustered
	 */
	ClusterPolicy getClusterPolicy() throws RemoteException;

	/**
	 * Fails with SpaceAlreadyStartedException when the space is already started.
	 */
	void start() throws SpaceAlreadyStartedException, RemoteException;

	/**
	 * Fails with SpaceAlreadyStoppedException when the space is already stopped.
	 */
	void stop() throws SpaceAlreadyStoppedException, RemoteException;

	/**
	 * Stops the space, cleans it and starts it again.
	 */
	void restart() throws RemoteException;

	/**
	 * Removes the class, with its entries and templates, from the space; refused while the class has an active
	 * subclass.
	 */
	void dropClass(String className) throws DropClassException, RemoteException;

	/**
	 * Copies into this space the entries of the space at spaceUrl that match the template, and
	 * its notify templates when asked to.
	 *
	 * @param chunkSize number of entries fetched per call
	 */
	SpaceCopyStatus spaceCopy(String spaceUrl, Entry template, boolean includeNotifyTemplates, int chunkSize)
			throws RemoteException;

	/**
	 * @return the replication targets of this member and the state of each
	 */
	Object[] getReplicationStatus() throws RemoteException;

	/**
	 * Makes replication to the given member active again, or inactive.
	 */
	void changeReplicationState(String memberName, boolean state) throws RemoteException;
}
