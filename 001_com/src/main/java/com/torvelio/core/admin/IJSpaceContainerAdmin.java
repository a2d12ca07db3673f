/*
 * A remote interface, so every call can fail with RemoteException. A change follows the sequence
 * getConfig, edit, setConfig and then restart, because setConfig alone does not take effect.
 */
package com.torvelio.core.admin;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote administration of a space container: its name, its configuration, a report of the
 * configuration it runs with, and restart.
 */
public interface IJSpaceContainerAdmin extends Remote
{
	String getName() throws RemoteException;

	/**
	 * The returned config is serialized to the caller, so edits to it stay local until they are
	 * passed to setConfig.
	 */
	ContainerConfig getConfig() throws RemoteException;

	/**
	 * Stores the configuration in the container's configuration file; it takes effect when the
	 * container restarts.
	 */
	void setConfig(ContainerConfig config) throws RemoteException;

	/**
	 * @return a readable report of the configuration and environment the container runs with
	 */
	String getRuntimeConfigReport() throws RemoteException;

	/**
	 * Restarts the container and its spaces.
	 */
	void restart() throws RemoteException;
}
