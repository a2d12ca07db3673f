package com.torvelio.core.admin;

import com.mileren.cluster.activeelection.ISpaceModeListener;
import com.mileren.cluster.activeelection.SpaceMode;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.SpaceCopyStatus;
import com.torvelio.core.client.TransactionInfo;

import java.rmi.RemoteException;
import java.util.List;

import net.jini.core.transaction.Transaction;

/**
 * Internal admin operations on top of IRemoteJSpaceAdmin. Every call is remote and can throw
 * RemoteException regardless of its own result. getClusterConfigFile may return null, so callers
 * must check before parsing. spaceCopy reports its outcome through the returned SpaceCopyStatus,
 * not through exceptions. getTransactionsInfo lists the transactions of one type and state, or of
 * all of them.
 */
public interface IInternalRemoteJSpaceAdmin extends IRemoteJSpaceAdmin{ 
	
	
	/**
	 * Disables the <code>SpaceProxy</code> which is running in a client JVM
	 * 
	 * @throws RemoteException
	 */
	void disableStub() throws RemoteException;
	
	/**
	 * Directly Returns the Cluster Configuration XML files stored in the
	 * cluster. Or NULL if there isn't one.
	 * 
	 * @throws RemoteException
	 */
	byte[] getClusterConfigFile() throws RemoteException;
	
	/**
	 * Update the Cluster Configuration XML files stored in the cluster.
	 * 
	 * @throws RemoteException
	 */
	void setClusterConfigFile(byte[] xmlBytes) throws RemoteException;
	
	/**
	 * Direct space copy from <code>this</code> to the space specified by the
	 * <code>spaceUrl</code> param.
	 * 
	 * <p>
	 * <code>SpaceCopyStatus</code> will hold the status of the operation.
	 * 
	 * @param spaceUrl
	 *            remote space URL where you want to copy to.
	 * @param template
	 *            the entry that will act as a template.
	 * @param isOverride
	 *            whether to override existing entries in the target space.
	 * @param timeout
	 *            the total time that the operation runs.
	 * @return {@link SpaceCopyStatus} holding the status of operation, if has
	 *         been completed successfuly, etc...
	 * @throws RemoteException
	 */
	SpaceCopyStatus spaceCopy(String spaceUrl, EntryPacket template,
			boolean isOverride, int timeout) throws RemoteException;
	
	/**
	 * Gets information about active transactions in Space.
	 * 
	 * @param xtnTypesMask the transaction type listed (1 local, 2 Jini, 3 XA), 0 for every type.
	 * @param xtnStateMask the transaction state listed (1 active, 3 prepared, 5 committed, 6 aborted), 4 for every state.
	 * @return array of <code>TransactionInfo</code> objects containing extended information about 
	 * active transactions.
	 */
	public TransactionInfo[] getTransactionsInfo(int xtnTypesMask, int xtnStateMask) throws RemoteException ;
	
	/**
	 * Gets information of locked space objects which are locked by given transaction.
	 * @param txn transaction for which information of locked space objects is obtained.
	 * @return List of locked entries.
	 */
	public List  getLockedObjects(Transaction txn) throws RemoteException;

	/**
	 * Registers a listener told when this space member changes mode (primary/backup).
	 * @return the current mode of the space
	 */
	SpaceMode addSpaceModeListener(ISpaceModeListener listener) throws RemoteException;

	/**
	 * Removes a listener registered by addSpaceModeListener.
	 */
	void removeSpaceModeListener(ISpaceModeListener listener) throws RemoteException;

}
