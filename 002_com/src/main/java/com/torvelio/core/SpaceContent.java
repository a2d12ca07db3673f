/*
 * Streams a point-in-time copy of this space's entries, and optionally its notify templates, to a
 * remote caller as chunks of sync packets. The constructor registers the object in the engine's
 * m_SpacePumpObjects map. Either init or initNotifyTemplates must succeed before get; a second
 * initialization throws. After that, get is called repeatedly until it returns null, and close
 * ends the session. Entries come from a storage-adapter iterator opened in getSpaceImageSA; once
 * it is drained, reading falls through to the template enumeration built by buildTemplateUIDs.
 * Each item is filtered, locked and rechecked in constructRecoveryEvent and handleLockObjects
 * before constructSyncPacket turns it into a WRITE or NOTIFY packet.
 */
package com.torvelio.core;

import com.torvelio.core.cache.Context;
import com.torvelio.core.cache.PTemplate;
import com.torvelio.core.cluster.AbstractReplicator;
import com.torvelio.core.cluster.ReplicationOperationType;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.core.cluster.SyncPacketInitializer;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.LockManager;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.space.InternalSpaceException;

/**
 *This class is responsible of copying the entire content of this space to 
 * another space. It implements the ISpaceContent interface.
 */
public class SpaceContent implements ISpaceContent
{
	private static final Logger _logger = Logger.getLogger("com.mileren.core.common");

	/**
	 * Enumeration over the keys of the engine's template map; it stays null until
	 * buildTemplateUIDs finds templates and is set back to null once exhausted.
	 */
	private Enumeration _allTemplatesSA;

	/**
	 * Snapshot iterator over stored entries. It is set to null once it returns null or throws,
	 * which switches getEntriesSA to the template phase.
	 */
	private ISAdapterIterator<EntryHolder> _entriesIterSA;

	/**
	 * Cache context obtained together with the iterator, also used when rereading entries, and
	 * freed on close or on any iterator failure.
	 */
	Context _context;

	private boolean _useReplicationPolicy;
	private List<SyncPacket> _syncPackets; 
	/**
	 * Set when both sources are exhausted or on close; after that get returns null without reading
	 * anything.
	 */
	private boolean _EOF;
	private boolean _initialized;
	/**
	 * Refreshed by init, initNotifyTemplates and every get call, and reported by getLastUsageTime.
	 */
	private long _lastTimeUsed;
	protected final JSpaceEngine _engine;
	private final ReplicationPolicy _replPolicy;
	private final String _spaceMemberName;
	private final String _id;
	/**
	 * Stub exported lazily by getStub and reused afterwards.
	 */
	private ISpaceContent _spacePumpStub;
	private boolean _includeNotifyTemplates;
	private TemplateHolder _templateHolder;
	/**entry executed during recovery (to handle duplications) */
	private HashSet<String> _alreadyRecoveredUID = new HashSet<String>();
	/**
	 * Member name handed to the replication output filter in get.
	 */
	private String _targetMember;

	/**
	 * Reads the service name, stamps the usage time and registers this object in
	 * m_SpacePumpObjects under a fresh UID string; close removes that entry.
	 */
	public SpaceContent(JSpaceEngine engine, ReplicationPolicy replPolicy) throws RemoteException {
		_engine = engine;
		_replPolicy = replPolicy;
		_spaceMemberName = _engine.m_JSpaceImpl.getServiceName();
		_lastTimeUsed = SystemTime.timeMillis();

		_id = _engine.m_UIDStringFactory.newId(null);

		_engine.m_SpacePumpObjects.put(_id, this);
	}

	public synchronized void init(String targetMember, 
			EntryPacket template,
			boolean useReplicationPolicy, 
			boolean includeNotifyTemplates,
			boolean transientOnly)
	throws RemoteException, SAException, Exception {
		_targetMember = targetMember;

		// Stays 0 when the template is null or has no class name.
		int classNumeration = 0;
		if (_initialized)
			throw new Exception("SpaceContent already initialized !");

		if (useReplicationPolicy && _replPolicy == null)
			throw new Exception("use_replication_policy is true but no replication defined");


		_useReplicationPolicy = useReplicationPolicy;
		_includeNotifyTemplates = includeNotifyTemplates;

		if (useReplicationPolicy && _engine.m_Replicator != null)
		{//even unknown target previous redolog should be cleared if exists.
			AbstractReplicator targetReplicator = _engine.m_Replicator.getTargetReplicator(targetMember);
			if (targetReplicator != null) 
				targetReplicator.cleanTargetRedoLog(transientOnly);
		}

		if (template != null)
		{
			if (template.m_ClassName != null)
			{
				//fill directory for non null templates if not already filled  
				TypeTableEntry tte = _engine.m_Directory.handleEntryType(template, true);
				classNumeration = tte.m_ClassNumeration;
			}
		}
		else
		{
			// A null template becomes an empty packet with no class name and zero field values, so
			// constructTemplateHolder flags it as a null template and getSpaceImageSA scans from
			// the java.lang.Object type entry.
			template = new EntryPacket();
			template.m_FieldsValues = new Object[0];
		}

		_templateHolder = constructTemplateHolder(template, classNumeration);


		// Opens the snapshot iterator. If this throws, _initialized stays false and the cache
		// context has already been freed.
		getSpaceImageSA(transientOnly);
		_lastTimeUsed = SystemTime.timeMillis();
		_initialized = true;
	}	


	/**
	 * Initializes for templates only. No entry iterator is opened, so get goes straight to the
	 * template phase, and because _useReplicationPolicy stays false only templates marked as
	 * broadcast are sent.
	 */
	public synchronized void initNotifyTemplates()
	throws RemoteException, SAException, Exception {
		if (_initialized)
			throw new Exception("SpaceContent already initialized !");


		_includeNotifyTemplates = true;
		buildTemplateUIDs();
		_lastTimeUsed = SystemTime.timeMillis();
		_initialized = true;
	}	

	private void buildTemplateUIDs()
	{
		// If the template map is null or empty, the enumeration stays null and the first template
		// read sets _EOF.
		ConcurrentHashMap<String, PTemplate> engineTemplates = _engine.m_CacheManager.getM_Root().m_Templates;
		if (engineTemplates != null && !engineTemplates.isEmpty())
			_allTemplatesSA = engineTemplates.keys();
	}

	/**
	 * Returns up to chunk_size packets, or null when nothing is left; an empty chunk is turned
	 * into null, so callers can loop until null. With a replication policy and a replicator
	 * present, the output filter is applied to the non-empty list before it is returned.
	 */
	public synchronized List<SyncPacket> get(int chunk_size) throws RemoteException, SAException, Exception {
		if (!_initialized)
			throw new Exception("SpaceContent object is not initialized.");

		_lastTimeUsed = SystemTime.timeMillis();
		_syncPackets = null;
		if (_EOF)
			return null;

		_syncPackets = getEntriesSA(chunk_size);
		if (_syncPackets != null && _syncPackets.size() == 0)
			_syncPackets = null;
		else if(_useReplicationPolicy && _engine.m_Replicator != null){
			_engine.m_Replicator.getReplicationFilterManager().invokeReplicationOutputFilter(_syncPackets, _targetMember, false);
		}


		return _syncPackets;
	}

	public synchronized void close() throws RemoteException, SAException, Exception {
		try {
			// Set first so any later get returns null even if the cleanup below fails.
			_EOF = true;
			if (_entriesIterSA != null) {
				_entriesIterSA.close();
				_entriesIterSA = null;
			}
			if (_context != null) {
				_engine.m_CacheContextFactory.freeCacheContext(_context);
				_context = null;
			}

			_allTemplatesSA = null;
		}
		catch (Exception ex) {
			if (_context != null) {
				_engine.m_CacheContextFactory.freeCacheContext(_context);
				_context = null;
			}
			throw new Exception("SpaceContent close failed", ex);
		}		

		_engine.m_SpacePumpObjects.remove(_id);

		// A separate thread lets close return to the caller at once; unexport failures there are
		// only logged at FINE level.
		new Thread(new Runnable() {
			public void run() {
				try {
					// wait a little for the close return 
					Thread.sleep(2000);
					_engine.m_StubHandler.unexportObject(SpaceContent.this, true);

					if (_logger.isLoggable(Level.FINE)) {
						_logger.fine("SpaceContent " + _spaceMemberName + " close successfully.");
					}
				} catch (Exception ex) {
					if (_logger.isLoggable(Level.FINE)) {
						_logger.log(Level.FINE, "Close SpaceContent " + _spaceMemberName + " failed! Unexpected behavior on unexport SpaceContent stub.", ex);
					}
				}
			}
		}).start();
	}

	public synchronized ISpaceContent getStub() throws Exception {
		// Exports at most once and hands back the same stub on later calls.
		if (_spacePumpStub == null)
			_spacePumpStub = (ISpaceContent) _engine.m_StubHandler.exportObject(this);
		return _spacePumpStub;
	}

	public synchronized long getLastUsageTime() {
		return _lastTimeUsed;
	}

	/**
	 * Advances the space snapshot iterator, then the notify templates, and
	 * builds sync packets from the retrieved entries.
	 * 
	 * @param chunk_size
	 *            number of packets to retrieve
	 * @return list of sync packets, empty if nothing is left.
	 */
	private List<SyncPacket> getEntriesSA(int chunk_size) throws SAException, Exception {
		EntryHolder eh = null;
		ArrayList<SyncPacket> syncPacketList = new ArrayList<SyncPacket>();
		// Loops until exactly chunk_size packets are collected, and items rejected by
		// constructRecoveryEvent do not count. Example: chunk_size 3 with two live entries and no
		// templates returns two packets. A chunk_size of 0 returns an empty list at once, while a
		// negative one never matches the size and drains everything.
		while(syncPacketList.size() != chunk_size){
			if (_entriesIterSA != null) {
				eh = getNextEntrySA();
				// A null here means the iterator has just closed itself, so the next pass reads
				// templates instead.
				if (eh == null)
					continue;
			} else {
				// scan the templates
				eh = getNextNotifyTemplateSA();
				if (eh == null)
					return syncPacketList;
			}

			SyncPacket sp = constructRecoveryEvent(eh);
			if(sp != null)
				syncPacketList.add(sp);
		}

		return syncPacketList;
	}

	/**
	 * Returns the next stored entry, or null after closing the iterator at its end. On any failure
	 * it drops the iterator and frees the context before rethrowing, so a later call treats the
	 * entry phase as finished.
	 */
	private EntryHolder getNextEntrySA() throws SAException, Exception {
		if (_entriesIterSA == null)
			return null;
		try {
			EntryHolder eh = _entriesIterSA.next();

			if (eh == null) // terminate
			{
				_entriesIterSA.close();
				_entriesIterSA = null;
			}
			return eh;
		} catch (SAException ex) {
			_entriesIterSA = null;
			if (_context != null) {
				_engine.m_CacheContextFactory.freeCacheContext(_context);
				_context = null;
			}
			throw new SAException("getNextEntrySA failed: " + ex.toString(), ex);
		} catch (Exception ex) {
			_entriesIterSA = null;
			if (_context != null) {
				_engine.m_CacheContextFactory.freeCacheContext(_context);
				_context = null;
			}
			throw new Exception("getNextEntrySA failed: " + ex.toString(), ex);
		}
	}

	private EntryHolder getNextNotifyTemplateSA() {
		EntryHolder eh = null;

		if (_allTemplatesSA == null) {
			_EOF = true;
			return null;
		}

		while (true) {
			if (!_allTemplatesSA.hasMoreElements()) {
				_EOF = true;
				_allTemplatesSA = null;
				return null;
			}

			PTemplate pt = null;
			// Keys whose template has been removed from the map since the enumeration began yield
			// null and are skipped.
			pt = (PTemplate) _engine.m_CacheManager.getM_Root().m_Templates.get(_allTemplatesSA.nextElement());
			if (pt == null)
				continue;

			TemplateHolder th = pt.m_TemplateHolder;
			// Only holders whose m_TemplateOperation is 6 are returned; all others are passed
			// over.
			if (th != null && th.m_TemplateOperation == 6)
			{
				eh = th;
				return eh;
			}

		}
	}

	/**
	 * Returns null for any item that must not be sent: templates when they were not requested or
	 * are not flagged for the current mode, templates created under a transaction, deleted or
	 * shadow entries, non-replicatable types under a non-zero policy type, and UIDs already sent.
	 */
	private SyncPacket constructRecoveryEvent(EntryHolder entry) {
		TypeTableEntry tte = 
			entry.m_ClassName == null ?  
					null : (TypeTableEntry)
					_engine.m_Directory.getSafeTypeTable().get(entry.m_ClassName);

			if (entry instanceof TemplateHolder)
			{
				if (!_includeNotifyTemplates)
					return null;

				NotifyTemplateHolder notifyTemplate = (NotifyTemplateHolder) entry;
				if((_useReplicationPolicy  && !notifyTemplate.isReplicateNotify()) || !_useReplicationPolicy && !notifyTemplate.isBroadcast())
					return null;  

				if (entry.getXidOriginatedTransaction()!=null)  // skip templates created under a transaction
					return null;

				return constructSyncPacket(entry, tte);
			}
			else if (entry.m_Deleted) {
				return null;
			}
			else if (entry.m_Shadow) {
				return null;
			}

			//skip entries of non-replicatable types when a replication policy is used
			if ( _useReplicationPolicy  && tte != null && 
					_replPolicy.m_PolicyType != 0 && 
					!tte.m_Replicatable) 
				return null;

			if (_alreadyRecoveredUID.contains(entry.m_UID)) {
				return null;
			}

			// An entry that may be under a transaction is checked straight away while holding the
			// transaction read lock.
			if (entry.m_MaybeUnderXtn) {
				_engine.getTransactionHandler().getTxReadLock().lock();
				try {
					return handleLockObjects(entry, true, tte); //lock Tx tables
				}
				catch (TransactionConflictException ex) {
					return null;
				} 
				finally { 
					_engine.getTransactionHandler().getTxReadLock().unlock();
				}
			}
			// Otherwise it first tries without the transaction lock. If the reread entry turns out
			// to be under a transaction, handleLockObjects throws TransactionConflictException and
			// the attempt is repeated with the lock held.
			try {
				return handleLockObjects(entry, false, tte); //do not lock Tx table
			}
			catch (TransactionConflictException ex) {}
			try { 
				_engine.getTransactionHandler().getTxReadLock().lock();
				try {
					return handleLockObjects(entry, true, tte); //lock Tx tables
				}
				finally {
					_engine.getTransactionHandler().getTxReadLock().unlock();
				}
			}
			catch (TransactionConflictException ex) {
				return null;
			}
	}

	/**
	 * Locks the entry by UID, rereads it, and rejects it if it is gone, deleted, expired or tied
	 * to a transaction in the listed states. With isLockTxnTable false it refuses entries under a
	 * transaction by throwing TransactionConflictException. The finally block frees the lock by
	 * the original UID, even if the reread replaced entry.
	 */
	private SyncPacket handleLockObjects(
			EntryHolder entry, 
			boolean isLockTxnTable,
			TypeTableEntry tte
	)
	throws TransactionConflictException {
		String originalUid = null;
		Object entryLock = null;
		originalUid = entry.m_UID;
		try {
			// With cache policy 1 the holder is passed to getLock along with true, and the same
			// policy test is passed to freeLock below.
			if (_engine.m_CacheManager.m_CachePolicy == 1) 
				entryLock = _engine.m_SALockManager.getLock(originalUid, entry, true);
			else
				entryLock = _engine.m_SALockManager.getLock(originalUid);

			synchronized (entryLock)
			{
				// Entries are reread from the cache manager unless storage is in memory or the
				// cache policy is 1, so the checks below see the current copy.
				if (!_engine.m_CacheManager.m_IsMemorySA && 
						_engine.m_CacheManager.m_CachePolicy != 1)
					try {
						entry = _engine.m_CacheManager.getEntry(_context, entry);
					} catch (SAException ex) {
						String msg = "Recovery operation failed. " + 
						"Reason: Failed to getEntry from the CacheManager of " + _spaceMemberName;
						throw new InternalSpaceException(msg , ex);
					}
					if (entry == null || entry.m_Deleted)
						return null;
					if (!isLockTxnTable && entry.m_MaybeUnderXtn)
						throw new TransactionConflictException(null, null);
					if (isLockTxnTable) { //check if origination is alive
						XtnEntry xtnEntry = entry.getXidOriginated();
						// Skips entries whose originating transaction has status 7, 6 or 8.
						if (xtnEntry != null && 
								(xtnEntry.m_Status == 7 || xtnEntry.m_Status == 6 || xtnEntry.m_Status == 8))
							return null;
					}

					if (isLockTxnTable && entry.getWriteLockOwner() != null) { //check if locking is alive
						XtnEntry xtnEntry = entry.getWriteLockOwner();
						// Skips entries write-locked with operation 4 or 5 by a transaction in
						// status 4, 3 or 5, and entries write-locked by their own originating
						// transaction while its status is 0.
						if (xtnEntry != null && (entry.m_WriteLockOperation == 4 || entry.m_WriteLockOperation == 5) && 
								(xtnEntry.m_Status == 4 || xtnEntry.m_Status == 3 || xtnEntry.m_Status == 5))
							return null;

						if (entry.getXidOriginatedTransaction() != null && xtnEntry != null &&
								entry.getXidOriginatedTransaction().equals(entry.getWriteLockTransaction()) && 
								xtnEntry.m_Status == 0)
							return null;
					}

					// An expiration equal to the current time already counts as expired.
					if (entry.m_ExpirationTime <= SystemTime.timeMillis())  //expired
						return null;

					return constructSyncPacket(entry, tte);
			}

		} finally {
			if (entryLock != null) {
				LockManager lm = _engine.m_SALockManager;
				lm.freeLock(originalUid, entry, _engine.m_CacheManager.m_CachePolicy == 1);
			}
		}
	}

	private SyncPacket constructSyncPacket(EntryHolder eh, TypeTableEntry tte){
		// Items whose time to live is zero or less are dropped; Long.MAX_VALUE passes through
		// unchanged. Example: an expiration of now+5000 gives m_Duration 5000.
		long ttl = getTimeTolive(eh.m_ExpirationTime);
		if(ttl <= 0)
			return null;

		boolean isTemplate = eh instanceof NotifyTemplateHolder;
		SyncPacket sp = new SyncPacket(0, isTemplate ? ReplicationOperationType.NOTIFY : ReplicationOperationType.WRITE);
		sp.m_Classname = eh.m_ClassName;
		sp.m_UID = eh.m_UID;
		sp.m_Duration = ttl;
		sp.m_ObjectType = 1;
		sp.setValue(constructEntryPacket(eh,tte));

		// Only entry UIDs are recorded, so templates are never suppressed as duplicates.
		if(isTemplate)
			SyncPacketInitializer.fillNotifySyncPacketWithValues(sp, (NotifyTemplateHolder) eh);
		else
			_alreadyRecoveredUID.add(eh.m_UID);

		try
		{
			// With a replication policy, each packet's m_Key is the redo log's last packet number
			// at the time of the copy; a failure there is rethrown through JSpaceUtilities.
			if (_useReplicationPolicy)
			{
				//the last packet's number saved to redolog
				sp.m_Key = _engine.m_CacheManager.getLastPacketNumberFromRedoLog();

			}
		}
		catch (SAException ex) 
		{
			String msg = "Recovery operation failed. " + 
			"Reason: Failed to getLastPacketNumberFromRedoLog from the CacheManager of " + _spaceMemberName; 
			JSpaceUtilities.throwReplicationInternalSpaceException(msg, ex); 
		}
		return sp;
	}
	
	
	/**
	 * Gets the space snapshot iterator from the Cache Manager
	 */
	private void getSpaceImageSA(boolean transientOnly)  throws Exception {
		TypeTableEntry templateType = null;
		if (_templateHolder.m_IsNull) { // get all
			templateType = (TypeTableEntry) _engine.m_Directory.getSafeTypeTable().get("java.lang.Object");
		} else {
			templateType = (TypeTableEntry) _engine.m_Directory.getSafeTypeTable().get(_templateHolder.m_ClassName);
		}

		// The chosen type's subclass names and numerations are what makeEntriesIter scans.
		String[] bfsClassNames = templateType.m_SubClassesNames;
		int[] bfsClassNumeration = templateType.m_SubClassesEnumeration;

		try {
			_context = _engine.m_CacheContextFactory.getCacheContext();
			// get the Iterator on the point of entry to space
			_entriesIterSA =
				_engine.m_CacheManager.makeEntriesIter(
						_context, _templateHolder, 0, SystemTime.timeMillis(),
						bfsClassNumeration,
						bfsClassNames,
						true, transientOnly, transientOnly);
			// Templates are collected here only when both flags are set; otherwise the template
			// phase finds no enumeration and ends at once.
			if (_includeNotifyTemplates && _useReplicationPolicy)
				buildTemplateUIDs();

		} catch (SAException ex) {
			if (_context != null) {
				_engine.m_CacheContextFactory.freeCacheContext(_context);
				_context = null;
			}
			throw new SAException("getSpaceImageSA() failed: " + ex.toString(), ex);
		} catch (Exception ex) {
			if (_context != null) {
				_engine.m_CacheContextFactory.freeCacheContext(_context);
				_context = null;
			}
			throw new Exception("getSpaceImageSA() failed: " + ex.toString());
		}

	}

	/**
	 * returns true unless the cache manager uses a memory storage adapter.
	 */
	public boolean isPersistent() throws RemoteException
	{
		return !_engine.m_CacheManager.m_IsMemorySA;
	}

	/**
	 * computes entry's time to live.
	 * 
	 * @param expiration expiration time.
	 * @return time to live
	 */
	private long getTimeTolive(long expiration) {
		// Long.MAX_VALUE marks no expiration and is returned as is instead of being reduced by the
		// current time.
		return expiration == Long.MAX_VALUE ? expiration : expiration - SystemTime.timeMillis();
	}
	/**
	 * constructs an entry packet based on specified entry holder.
	 * 
	 * @param entryHolder source entry holder
	 * @param tte type table entry of the entry, or null
	 * @return constructed entry packet
	 */
	protected EntryPacket constructEntryPacket(EntryHolder entryHolder, TypeTableEntry tte) {
		
		EntryPacket entryPacket = null;
		// With type information the packet starts from the type's full metadata. The field array
		// is assigned by reference, not copied.
		if (tte == null) //no type information
			entryPacket = new EntryPacket();
		else
			entryPacket = tte.createFullMetaEntryPacket();

		entryPacket.m_EntryUID = entryHolder.m_UID;
		entryPacket.m_VersionID = entryHolder.m_VersionID;
		entryPacket.m_FieldsValues = entryHolder.m_FieldsValues;

		entryPacket.m_Transient = entryHolder.m_Transient;

		return entryPacket;
	}

	/**
	 * Builds the scan template with a fresh UID, the class numeration, Long.MAX_VALUE and, as the
	 * null-template flag, whether the packet has no class name.
	 */
	protected TemplateHolder constructTemplateHolder(EntryPacket template, int classNumeration) {
		return new TemplateHolder(template, _engine.m_UIDStringFactory.newId(null),
				classNumeration, 
				Long.MAX_VALUE,
				false,
				null,
				SystemTime.timeMillis(),
				2,
				template.m_ClassName == null, 
				0,
				null, 0);
	}



}
