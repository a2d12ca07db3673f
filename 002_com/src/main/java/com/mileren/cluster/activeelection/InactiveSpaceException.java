/*
 * Signals over remote calls, as a RemoteException, that a member not in the active mode turned an
 * operation away. It carries both member names so the caller can retry on the primary.
 */
package com.mileren.cluster.activeelection;

import java.rmi.RemoteException;

/**
 * Thrown by a cluster member that is not active (a backup, or a member whose election is not
 * over) when it is asked to serve an operation.
 */
public class InactiveSpaceException extends RemoteException {

	private static final long serialVersionUID = 1L;

	/** the member that refused the operation */
	private final String inactiveSpaceMemberName;

	/** the active member to turn to instead, null when unknown */
	private final String primarySpaceMemberName;

	/**
	 * Only the message reaches RemoteException; the two names are kept in this class's own fields.
	 */
	public InactiveSpaceException(String inactiveSpaceMemberName, String primarySpaceMemberName, String message) {
		super(message);
		this.inactiveSpaceMemberName = inactiveSpaceMemberName;
		this.primarySpaceMemberName = primarySpaceMemberName;
	}
}
