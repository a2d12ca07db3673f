/*
 * Keeps this physical space's view of the logic-space map and moves logic space copies between
 * physical spaces. Construction either deep-copies an existing map or builds one in which the
 * local space holds every copy, then registers the local proxy and starts a retriever. Entry
 * operations hold a logic space's read-use lock through startUsing and stopUsing while this space
 * owns it. A send holds the hard lock from startSendingSpace until finishSendingSpace remaps and
 * releases it, while retrieverSpace remaps first and then pulls the copy by spaceCopy.
 * changeMapping keeps per-backup counters and notifies listeners when this space receives a copy.
 */
package com.torvelio.core.cluster.dynamic.mapping;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.SpaceCopyStatus;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.dynamic.NotLogicOwnerException;
import com.torvelio.support.BackupsCounters;
import com.torvelio.support.LockHandoffThread;
import com.torvelio.support.LogicalSpacesRetriever;

import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DynamicClusterManager extends LogicSpaceMap {
	private static Logger _logger = Logger.getLogger("com.mileren.core.cluster.dynamic");
	
	public static final int DONT_CARE_LOGIC = -1;
	public static final int ONLY_OWNER_LOGIC = -2; 
	private static final Integer ZERO = Integer.valueOf(0);
	
	/** Name of this physical space in the mapping list */
	private transient String _localName;
	private transient LogicalSpacesRetriever _retriever;
	private transient String _clusterName;
	private transient IRemoteJSpace _localSpace;
	private transient LockHandoffThread _locker;
	
	/** 
	 * For each backup number, the count of logic space copies
	 * this space took over at that position
	 */
	private transient int[] _backupOwnerCounters; 

	/** Listener indentifier changes to backup owner, and increment the counter for every backup change. */
	private transient BackupsCounters _backupsCounters;
	
	public DynamicClusterManager(IRemoteJSpace localSpace,DynamicClusterManager clone, String localName, String clusterName) {
		super(clone);
		
		// Indexed by backup number, so a changeMapping with a backupNum of backupSize() or more
		// throws ArrayIndexOutOfBoundsException.
		_backupOwnerCounters = new int[backupSize()];
		_backupsCounters = new BackupsCounters();
		
		// If the copied map already holds a proxy under the local name, that proxy is kept,
		// because addPhysical uses putIfAbsent.
		init(localSpace, localName, clusterName);
	}
	
	/** 
	 * Create mapping list
	 */
	public DynamicClusterManager(IRemoteJSpace localSpace, int logicSpaces, int numberOfbackups, String localName, String clusterName){
		super(logicSpaces, numberOfbackups, localName);
		_backupOwnerCounters = new int[backupSize()];
		_backupsCounters = new BackupsCounters();
		init(localSpace, localName, clusterName);
	}
	
	private void init(IRemoteJSpace localSpace, String localJNDIName, String clusterName){
		_localName = localJNDIName;
		_clusterName = clusterName;
		_localSpace = localSpace;
		
		StringTokenizer st = new StringTokenizer(localJNDIName, ":");
		
		String advertiseURL = "jini://*/"+st.nextToken()+"/"+st.nextToken();
		SpaceURL surl = null;
		try {
			surl = SpaceURLParser.parseURL(advertiseURL);
		} catch (MalformedURLException e) {
			// A parse failure is only logged, and the proxy holder is then built with a null URL.
			if (_logger.isLoggable(Level.FINE))
				_logger.log(Level.FINE, "Failed parsing member space url:", e);
		}
		addPhysical(_localName, new JSpaceClusteredProxy.LBProxyHolder(_localName, surl, localSpace));
		_retriever = new LogicalSpacesRetriever(this);
		_retriever.start();
	}

	/** 
	 * Decrement its usage in a logic space 
	 */
	public void stopUsing(int logicCopyID) {
		stopUsing(logicCopyID,false);
	}
	
	/**
	 * The hard path releases the write lock through unLock, which also marks the logic space
	 * invalid; the soft path releases one read use.
	 */
	private void stopUsing(int logicCopyID,boolean hardLock) {
		LogicSpace space = null;
		try {
			readLock();
			space = _logics[logicCopyID];
			if (hardLock)
				space.unLock();
			else
				space.unUse();
		}finally{
			readUnlock();
		}
	}

	public int startUsing(EntryPacket entry, boolean beOwner) 
		throws NotLogicOwnerException {
		
		// On success the read-use lock stays held, and the caller must release it with stopUsing.
		// With beOwner false nothing is locked and the call always throws.
		int logicID = entry._logicID;
		if (startUsing(logicID, beOwner,true))
			return logicID;
		String bestChoice = getPhysicalName(logicID);
		// The exception carries the proxy of the current owner taken from the map.
		throw new NotLogicOwnerException((JSpaceClusteredProxy.LBProxyHolder)_LBproxies.get(bestChoice), logicID,0);
	}

	/**
	 * @param checkOnwer the logic space is used only if this is <code>true</code>
	 * 					and *this* is the owner of the entry
	 */
	private boolean startUsing(int logicID, boolean checkOnwer,boolean softLock) 
		throws NotLogicOwnerException {
		
		LogicSpace space = null;
		try{
			readLock();
		
			space = _logics[logicID];
			// use() can throw NotLogicOwnerException for an invalidated logic space; the finally
			// still releases the map read lock.
			if (checkOnwer && space.isOwner(_localName)){
				if (softLock){
					space.use();
				}else{
					space.lock();
				}
				return true;
			}
		}finally{
			readUnlock();
		}
		return false;
	}
	
	public void addPhysical(String name, JSpaceClusteredProxy.LBProxyHolder proxy){
		try{
			writeLock();
			addPhysical(name);
			// The first proxy registered under a name is kept.
			_LBproxies.putIfAbsent(name,proxy);
		}finally{
			writeUnlock();
		}
	}
	
	public void removePhysical(String name) {
		// The proxy is removed after the superclass has released the map write lock.
		super.removePhysical(name);
		_LBproxies.remove(name);
	}
	

	public boolean isOwner(Integer logicID) {
		boolean start = false;
		try{
			readLock();
			start = ((PhysicalSpace)_physicals.get(_localName)).isOwner(logicID); 
		}finally{
			readUnlock();
		}
		return start;
	}

	public boolean startSendingSpace(Integer logicID, Integer backupNom) 
		throws NotLogicOwnerException {
		// backupNom is not used; the hard lock is taken only when this space is the owner, and
		// otherwise the call returns false.
		return startUsing(logicID.intValue(), true, false);
	}
	
	public void finishSendingSpace(String to, Integer logicID, int backupNum) 
		throws NotLogicOwnerException {
		// The remap comes before unLock, so users blocked in use() find the space invalid and get
		// an exception built from the updated map.
		changeMapping(_localName, to, logicID, backupNum);
		stopUsing(logicID.intValue(),true);
	}

	public boolean retrieverSpace(int lCopy, int backupNum) {
		SpaceCopyStatus copyStatus = null;
		boolean successRetrieve = false;
		String strOwnerName = null;

			try{
				
				if (_logger.isLoggable(Level.FINE))
					_logger.fine("Try to retrieve logicID="+lCopy+" ,backupNum="+backupNum);
				
				// The write lock is held across the remote copy, so every reader of the map blocks
				// until the copy ends. It is reentrant, so the nested changeMapping calls can lock
				// again.
				writeLock();

				strOwnerName = _logics[lCopy].getOwnerName(); 
				JSpaceClusteredProxy.LBProxyHolder ownerProxyHolder = (JSpaceClusteredProxy.LBProxyHolder) _LBproxies.get(strOwnerName);
				// The copy is remapped to this space before any data arrives; on a cause exception
				// or a RemoteException, the code tries to map it back to the old owner.
				changeMapping(strOwnerName, _localName, lCopy, backupNum);
				// The MigrationEntryPacket tells the source which logic id and backup number to
				// send.
				copyStatus = ((IInternalRemoteJSpaceAdmin) _localSpace).spaceCopy(ownerProxyHolder.m_MemberUrl.getURL(),
								(new MigrationEntryPacket(lCopy, backupNum)), true, 1000);
				
				if (copyStatus.getCauseException() == null)
					successRetrieve = true;
				else{
					Exception e = copyStatus.getCauseException();
					if (_logger.isLoggable(Level.FINE))
						_logger.log(Level.FINE, "Fail to retrieve logicID=" + lCopy + " ,backupNum=" + backupNum, e);
					
					copyStatus.getCauseException().printStackTrace();
					changeMapping(_localName, strOwnerName, lCopy, backupNum);
				}
			}catch (RemoteException e) {
				if (_logger.isLoggable(Level.FINE))
					_logger.log(Level.FINE, "Fail to retrieve logicID=" + lCopy + " ,backupNum=" + backupNum, e);
				changeMapping(_localName, strOwnerName, lCopy, backupNum);
			}finally{
				writeUnlock();

				if (_logger.isLoggable(Level.FINE))
					_logger.fine("Finish retrieving logicID=" + lCopy + " ,backupNum="+backupNum);
			}
			
			return successRetrieve;
	}
	
	public boolean changeMapping(String from, String to, int logicID, int backupNum){
		try{
			writeLock();
			boolean changeMap = super.changeMapping(from, to, logicID, backupNum);

			// For example, with local "A", changeMapping("B","A",3,1) increments
			// _backupOwnerCounters[1] and notifies. When both names are local, only the decrement
			// runs.
			if (changeMap){
				/** update Backupowner counters  */
				if (_localName.equals(from)){
					_backupOwnerCounters[backupNum]--;
				}else if (_localName.equals(to)){
					_backupOwnerCounters[backupNum]++;
					/**  Only the receiving space triggers an event*/
					notifyChange(from, to, logicID, backupNum);
				}
			}
			
			return changeMap; 
		}finally{
			writeUnlock();
		}
	}
	
	/**
	 * Called when this space takes over a logic space copy
	 */
	private void notifyChange(String from, String to, int logicID, int backupNum){
		// For the owner copy, every physical space listed for the logic space, this one included,
		// gets one increment. For a backup copy, the counter moves from the old holder to the new
		// one only when this space owns the logic space.
		if (backupNum==0){
			List logics = _logics[logicID].getPhysicalSpaces();
			if (_localName.equals(from) && !_localName.equals(to)){
				for (int i = 0; i < logics.size(); i++) {
					_backupsCounters.decrement(((PhysicalSpace)logics.get(i)).getName());
				}
			}
			else if (_localName.equals(to) && !_localName.equals(from)){
				for (int i = 0; i < logics.size(); i++) {
					_backupsCounters.increment(((PhysicalSpace)logics.get(i)).getName());
				}
			}
		}
		else if (_localName.equals(_logics[logicID].getOwnerName())){
			_backupsCounters.increment(to);
			_backupsCounters.decrement(from);
		}
	}

	public String getLocalName() {
		return _localName;
	}

	public void setMappingListener(MappingListener listener) {
		// Listeners receive the counter changes made in notifyChange.
		_backupsCounters.addListener(listener);
	}

	
}
