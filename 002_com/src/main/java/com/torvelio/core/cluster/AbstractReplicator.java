/*
 * Replicates one source space's redo log to a single target member on a dedicated background
 * thread. Each pass of run() first connects if needed: findTargetSpace locates and pings the
 * target, and connect performs the beginSession handshake and aligns confirmed keys. The pass then
 * waits for activation when idle, reads a chunk of packets from the redo log, prepares and filters
 * them, and hands them to the subclass replicate method. Flags shared with other threads
 * (_connected, _temporaryInactive, _waitForActivation, _replFilterException) steer the loop.
 * requestActivation wakes it early, and a queue carries acknowledgements to forward to a
 * synchronous target.
 */
package com.torvelio.core.cluster;

import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.JSpaceEngine;
import com.torvelio.core.JSpaceState;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.cache.Context;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.cluster.startup.FaultDetectionListener;
import com.torvelio.core.cluster.startup.MileRenFaultDetectionHandler;
import com.torvelio.core.cluster.startup.SpaceConnectionEvent;
import com.torvelio.core.cluster.startup.SpaceConnectionListener;
import com.torvelio.core.cluster.sync_replication.ISyncReplication;
import com.torvelio.core.exception.SpaceUnavailableException;
import com.torvelio.core.exception.internal.PersistentInternalSpaceException;
import com.torvelio.core.exception.internal.ReplicationInternalSpaceException;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.ScheduledRunner;
import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;
import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentLinkedQueue;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.lookup.ServiceID;
import net.sf.retrotranslator.runtime.java.util._Queue;

/**
 * AbstractReplicator handles the replication with the specific defined target space member. It
 * handles the space redo-log and decides which keys should be send for replication at each time.
 */
public abstract class AbstractReplicator
    implements Runnable, FaultDetectionListener
{
	// Logger & Error classes
	private final static Logger _logger = Logger
			.getLogger("com.mileren.core.cluster.replication");

	/**
	 * Worker thread that runs run(); it is created in the constructor but runs only after start()
	 * is called.
	 */
	protected final Thread _thread;

	// Owner Replicator instance
	protected final Replicator m_Replicator;
	// Policy & Topology description
	protected final String _targetSpaceMemberName;
	protected final com.torvelio.core.client.SpaceURL _targetSpaceMemberURL;
	/**
	 * Replicator proxy taken from the target's remote space in findTargetSpace; it is reset to
	 * null before each lookup, so a failed lookup leaves it null.
	 */
	protected IReplicator _targetSpaceReplicatorProxy = null;
	protected final String _sourceSpaceMemberName;

	/* True if thread death was requested */
	protected boolean _shutdownRequested = false;

	/* Notification object for replication activation */
	protected final Object _activationMonitor = new Object();
	/**
	 * When true, the next loop pass waits up to _replicationIntervalMillis before reading. It is
	 * set when the redo log has nothing to send, when filters drop every packet, when isEnough
	 * returns false, or after a PersistentInternalSpaceException.
	 */
	protected boolean _waitForActivation = false;
	/**
	 * Set by requestActivation and reset by waitTillActivated, so one request ends one wait; a
	 * request made while nobody waits makes the next wait return at once.
	 */
	protected boolean _activationRequested = false;

	/* True, if connected to target space */
	protected boolean _connected = false;
	/**
	 * True after a cold start until the first successful connect; passed to beginSession and,
	 * negated, to handleConfirmedSyncPackets.
	 */
	protected boolean _reInit;
	/*
	 * The space number
	 */
	protected final int _spaceNumber;

	/* Transmission policy (patterns and transformations) for this replicator */
	protected final ReplicationTransmissionPolicy _transmissionPolicy;

	/*
	 * If inactive, the replication outgoing channel it disabled for this target space member
	 */
	protected boolean _temporaryInactive = false;

	/**
	 * temporaryInactive boolean guard.
	 */
	protected final Object _temporaryInactiveMonitor = new Object();

	/**
	 * The replication member fault-recovery information object.
	 */
	protected final Replicator.ReplMemberInfo _replMemberInfo;

	/**
	 * Guarded by _replInfoLock; read through getReplPolicy, which also clears _replPolicyUpdated.
	 */
	protected ReplicationPolicy _replPolicy;

	protected final Object _replInfoLock = new Object();

	/** If replication policy changed by replication admin - need to reload it! */
	protected boolean _replPolicyUpdated = false;

	/**
	 * Fills packets with type information and values; its table of types already sent is cleared
	 * on every connect, so each new session gets type info again.
	 */
	protected final SyncPacketInitializer _syncPacketInitializer;

	/**
	 * Acquired lazily by getCacheContext and released in the finally block of every loop pass; it
	 * stays null when the cache manager uses a memory storage adapter.
	 */
	protected com.torvelio.core.cache.Context _replCacheContext;

	/**
	 * Maximum number of packets read from the redo log per pass; copied once from the policy and
	 * not refreshed by updateReplPolicy.
	 */
	protected int _replicationChunkSize;

	/**
	 * Upper bound in milliseconds for each waitTillActivated call.
	 */
	protected long _replicationIntervalMillis;

	protected int _replicationIntervalOperations;

	// finder report message
	protected volatile String _finderReport = "";

	/**
	 * Logs _finderReport periodically while disconnected; run starts it only at FINEST,
	 * setConnected(false) starts it unless shutting down, and connecting or shutting down cancels
	 * it.
	 */
	protected ScheduledRunner _finderReportRunner = null;

	/**
	 * While non-null, run only logs and sleeps 5 seconds per pass, and getTargetSyncReplicator
	 * throws it; setReplicationInactivation(false) clears it.
	 */
	protected ReplicationFilterException _replFilterException = null;
	
	/**
	 * Set to true in connect when the target reports an external database; nothing in this class
	 * sets it back to false.
	 */
	private boolean _isExternalDBReplicator = false;
	
	/** Indicates the session id of the source space */
	protected volatile long _replicatonSessionID;

	/**
	 * Name and redo key pair queued by addAsyncAckForwardRequest and sent as an array to the
	 * target's handleConfirmedRemoteSyncPackets.
	 */
	public static class SpaceNameAndKey
	implements Serializable 
	{
		public String spaceName;
		public long key;
		
		public SpaceNameAndKey(String spaceName, long key) {
			this.spaceName = spaceName;
			this.key = key;
		}

		/**
		 * Leaves spaceName null and key zero.
		 */
		public SpaceNameAndKey() {
			super();
		}
	}
	
	/**
	 * Filled by addAsyncAckForwardRequest from other threads and drained by forwardAsyncAck on the
	 * worker thread.
	 */
	private Collection<SpaceNameAndKey> _ackForwardRequestsQueue = 
						new ConcurrentLinkedQueue<SpaceNameAndKey>();
	
    /**
     * Used as a concurrent set: each listener maps to itself, so adding the same listener twice
     * keeps one entry, and a null listener is rejected by the map.
     */
    private final ConcurrentHashMap<SpaceConnectionListener, SpaceConnectionListener> _connectListeners = 
    										new ConcurrentHashMap<SpaceConnectionListener, SpaceConnectionListener>();
    
    /**
     * Direct proxy cached across reconnections; findTargetSpace pings it before reuse and discards
     * it only when the ping throws RemoteException.
     */
    private volatile IDirectSpaceProxy _targetSpaceProxy = null;
	/**
	 * Replaced on each serviceConnect and terminated in shutdown after the worker thread has
	 * joined.
	 */
	private volatile MileRenFaultDetectionHandler _faultDetection = null;

    
	/**
	 * Internal constructor
	 */
	protected AbstractReplicator(Replicator replicator,
			String sourceMemberName, String targetSpaceMemberName,
			boolean warmInit,
			int spaceNumber,
			ReplicationTransmissionPolicy transmissionPolicy,
			Replicator.ReplMemberInfo replMemberInfo,
			ReplicationPolicy replPolicy) {
		_thread = new Thread(this, "Replicator-" + sourceMemberName + "-"
				+ targetSpaceMemberName);
		_replicationChunkSize = replPolicy.m_ReplicationChunkSize;
		_replicationIntervalMillis = replPolicy.m_ReplicationIntervalMillis;
		_replicationIntervalOperations = replPolicy.m_ReplicationIntervalOperations;
		m_Replicator = replicator;
		_sourceSpaceMemberName = sourceMemberName;
		// Fails fast with a NullPointerException when the source name is null; the hash value
		// itself is discarded.
		_sourceSpaceMemberName.hashCode();
		_targetSpaceMemberName = targetSpaceMemberName;
		_replPolicy = replPolicy;
		// The target name must appear in the members list, and the names and URLs lists must share
		// positions; otherwise indexOf returns -1 and the get below throws.
		int pos = _replPolicy.m_ReplicationGroupMembersNames.indexOf(_targetSpaceMemberName);
		_targetSpaceMemberURL = (SpaceURL) _replPolicy.m_ReplicationGroupMembersURLs.get(pos).clone();

		// The policy's finder timeout fills in the timeout only when the member URL has none.
		if (com.torvelio.kernel.JSpaceUtilities.isEmpty(_targetSpaceMemberURL.getProperty("timeout"))) {
			_targetSpaceMemberURL.setProperty("timeout",
					String.valueOf(_replPolicy.m_SpaceFinderTimeout));
		}
		// if bad state specified in member URL
		_targetSpaceMemberURL.setProperty("state", JSpaceState.convertToString(Integer.valueOf(1)));

		// A cold start (warmInit false) makes the first handshake ask the target to reinitialise.
		_reInit = !warmInit;

		_spaceNumber = spaceNumber;

		_transmissionPolicy = transmissionPolicy;

		_replMemberInfo = replMemberInfo;
		
		// Acquires the context eagerly; with a memory storage adapter the result is null.
		_replCacheContext = getCacheContext();
		_syncPacketInitializer = new SyncPacketInitializer(replicator, this, _replPolicy.isReplicateOriginalState());
		
		// Initial session id from the clock; connect replaces it before every handshake.
		_replicatonSessionID = SystemTime.timeMillis();
	}


	/**
	 * starts the replicator thread.
	 */
	public void start() {
		// Thread.start throws IllegalThreadStateException if called a second time.
		_thread.start();
	}

	public void setName(String name) {
		_thread.setName(name);
	}

	public String getName() {
		return _thread.getName();
	}

	/** initialize this replicator before sending a new connection */
	public abstract void init(long lastKeyTarget) throws Exception;

	/**
	 * A false result makes the next loop pass wait for activation before reading again.
	 */
	public abstract boolean isEnough(List<SyncPacket> packets);

	/**
	 * lastKey is the key of the last packet left after output filtering.
	 */
	public abstract boolean replicate(Context context, List<SyncPacket> packets, long lastKey) throws Exception;

	/** @return the associated m_FilterManager from the Source Space */
	public ReplicationFilterManager getReplicationFilterManager()
	{
		return m_Replicator.m_FilterManager;
	}

	/** @return the replication session id */
	public long getSessionID() {
		return _replicatonSessionID;
	}
	
	/**
	 * Adds type information to the given packet in place and returns the same object.
	 */
	public SyncPacket retrieveFullSyncEvent_2(SyncPacket syncEvent) throws RemoteException
	{
		_syncPacketInitializer.fillSyncPacketWithTypeInfo(syncEvent);

		return syncEvent;
	}


	/**
	 * List form of retrieveFullSyncEvent_2; the packets are filled in place.
	 */
	public List<SyncPacket> retrieveFullSyncEvent(List<SyncPacket> syncEvents) throws RemoteException
	{
		_syncPacketInitializer.fillSyncPacketsWithTypeInfo(syncEvents);

		return syncEvents;
	}
	
	protected void setExternalDBReplicator(boolean isExtDBReplicator) {
		_isExternalDBReplicator = isExtDBReplicator;
	}
	
	protected boolean isExternalDBReplicator() {
		return _isExternalDBReplicator;
	}
	
	/**
	 * Prepares replication event with all necessary information before dispatching. If engine cache
	 * manager is not holding replicated object it retreieves it. If transformation is necessary it
	 * transforms it (to Batch or MatchCodes)
	 */
	public void prepareEventBeforeReplication(List<SyncPacket> replEvent)
			throws ReplicationException {
		// Loads packet values through the replication cache context; storage adapter failures
		// become ReplicationException.
		try {
			_syncPacketInitializer.fillSyncPacketsWithValues(_replCacheContext, replEvent);
		} catch (SAException ex) {
			throw new ReplicationException(
					"Failed to prepare replication event before dispatch : "
							+ ex.toString(), ex);
		}

		// Transformation runs only when the transmission policy defines operations.
		if (_transmissionPolicy.m_RepTransmissionOperations != null)
			SyncPacketInitializer.trasformToTransmissionMatrix(replEvent,
					_transmissionPolicy);
	}


	/**
	 * Only a non-memory storage adapter needs a cache context; with a memory adapter cleanRedoLog
	 * receives null. Errors while freeing the context are ignored so that the cleanRedoLog outcome
	 * is what propagates.
	 */
	public void cleanTargetRedoLog(boolean transientOnly) throws Exception {
		Context context = null;
		if (!m_Replicator.m_Engine.m_CacheManager.m_IsMemorySA)
			context = m_Replicator.m_Engine.m_CacheContextFactory.getCacheContext();
		try {
			m_Replicator.m_Engine.m_CacheManager.cleanRedoLog(context,
					_targetSpaceMemberName, m_Replicator.isReliable(), transientOnly);
		} finally {
			if (context != null)
				try {
					m_Replicator.m_Engine.m_CacheContextFactory
							.freeCacheContext(context);
				} catch (SAException ex) {
				}
		}
	}

   /**
   * connects to the target space member if not already connected.
   *
   * @param context cache context
   * @return true if this channel is already connected, false on connection failed.
   * @throws Exception
   */
    private boolean connectIfNeed(Context context) throws Exception {
        if (_connected) {
            return true;
        }

        // When the lookup fails, findTargetSpace has already slept for the finder timeout, so the
        // loop does not spin on a missing target.
        if (findTargetSpace()) {
            return connect(context);
        }

        return false;
    }

    /**
     * Handshake: collect the local redo-log position, open a new session on the target, reconcile
     * the target's processed key with the local confirmed key, then initialise the subclass and
     * mark the channel connected and active.
     */
    private boolean connect(Context context) throws Exception {
        // clean table of types info
        this._syncPacketInitializer.cleanTypeSendTable();

        // Highest key in the local redo log, reported to the target in beginSession.
        long lastPacket = m_Replicator.m_Engine.m_CacheManager.getLastPacketNumberFromRedoLog();
        // This last confirmed key comes from the cache manager's stored confirmation record, while
        // localConfirmedRedoKey below comes from the storage adapter.
        RedoConfirmation localRedoConf = m_Replicator.m_Engine.m_CacheManager.getRedoConfirmation(context, _targetSpaceMemberName);
        long lastConfirmedKey = localRedoConf.m_LastKeyConfirmed;

        //change the session id
        _replicatonSessionID =  SystemTime.timeMillis();
        
        long localConfirmedRedoKey = getLastConfirmedRedoKey(false);
        // Arguments passed: session id, reinit flag, last redo key, whether this space is not a
        // backup, last confirmed key, and whether the target is synchronous. The reply carries the
        // target's last processed key and its external database flag.
        RedoConfirmation redoConfirmation = this._targetSpaceReplicatorProxy.beginSession(_sourceSpaceMemberName,
                _replPolicy.m_ReplicationGroupName, _replicatonSessionID,
                this._reInit, lastPacket, !m_Replicator.isBackup(), lastConfirmedKey, !isAsyncTarget());

        // check if target space has external DB attached
        if (redoConfirmation.isExternalDatabase()) {
            setExternalDBReplicator(true);

            // log target space external DB mode as INFO
            if (_logger.isLoggable(Level.INFO))
                _logger.info(new StringBuffer("\nReplicator: [ ").append(_sourceSpaceMemberName).append(
                                " ] connected to the target [").append(this._targetSpaceMemberName).append(
                                "] with External CacheDataSource : ").append(redoConfirmation.isExternalDatabase())
                        .toString());
        }

        // Logged before _reInit is cleared, so the log shows this session's reinit flag.
        logHandshake(redoConfirmation);

        long lastTargetKeyProcessed;

        // Example with a local confirmed key of 120: a target reply of 90 throws, and the run
        // loop's RuntimeException handler disables the channel; a reply of 0 means the target
        // never received anything, so replication resumes after 120; a reply of 150 takes the else
        // branch.
        if (redoConfirmation.m_LastKeyProcessed < localConfirmedRedoKey) {
             if (redoConfirmation.m_LastKeyProcessed != 0) {
                 String msg = "Inconsistent replication redo log status: \n" +
                  "source : [" + _sourceSpaceMemberName + "] - last redo-key confirm: [" + getLastConfirmedRedoKey(false) + "]\n" +
                  "target : [" + _targetSpaceMemberName + "] - last redo-key processed: [" + redoConfirmation.m_LastKeyProcessed + "]\n" +
                  "Reason: source confirmation key is greater than target last redo-key processed.";
                 if (_logger.isLoggable(Level.SEVERE))
                     _logger.log(Level.SEVERE, msg);
                 throw new IllegalArgumentException(msg);
             }
            //target didnt get replication yet
            lastTargetKeyProcessed = getLastConfirmedRedoKey(false);
         } else {
            // The target is level with or ahead of the local confirmation, so packets up to its
            // processed key are marked confirmed locally.
            lastTargetKeyProcessed = redoConfirmation.m_LastKeyProcessed;
            //clean confirmation
            m_Replicator.m_Engine.m_CacheManager.handleConfirmedSyncPackets(
                  context,
                  _targetSpaceMemberName,
                  lastTargetKeyProcessed,
                  !_reInit);
         }

         // Cleared only after handleConfirmedSyncPackets has used it, so later reconnections are
         // warm.
         if (_reInit)
            _reInit = false;

         // Runs before setConnected so subclass state is ready before other threads see the
         // channel as connected.
         init(lastTargetKeyProcessed);

         setConnected(true);

         // Re-enables the channel, which also clears any stored filter error.
         setReplicationInactivation(false);

         // The first pass after connecting reads the redo log at once instead of waiting.
         this._waitForActivation = false;

         return true;
    }

    /**
     * Does anything only at FINE. Pending entries are computed as the last redo key minus the
     * target's processed key, or minus the local confirmed key when the target reports 0; for
     * example, 500 and 450 give 50.
     */
    private void logHandshake(RedoConfirmation redoConfirmation) throws SAException {
        // just for logging
        if (_logger.isLoggable(Level.FINE)) {
            long lastRedoLogKey = this.m_Replicator.m_Engine.m_CacheManager.getLastPacketNumberFromRedoLog();
            long lastProcessKey = redoConfirmation.m_LastKeyProcessed;
            long lastConfirmKey = this.getLastConfirmedRedoKey(false);

            StringBuffer msg = new StringBuffer();
            msg.append("\nReplicator: [ ")
                    .append(_sourceSpaceMemberName).append(" ] performs handshake with target [")
                    .append(_targetSpaceMemberName).append("]");

            msg.append("\nReinit connection\t       :   [").append(_reInit).append("]");
            msg.append("\nLast key confirm from target   :   [")
                    .append(_reInit ? "First time handshake with target" : String.valueOf(lastConfirmKey)).append("]");
            msg.append("\nLast key processed by target   :   [")
                    .append(lastProcessKey != 0 ? String.valueOf(lastProcessKey) : "Target never received replication").append("]");
            msg.append("\nLast redo log key\t       :   [").append(lastRedoLogKey).append("]");
            if (redoConfirmation.m_LastKeyProcessed != 0)
               msg.append("\nPending redo log entries       :   [").append(lastRedoLogKey - redoConfirmation.m_LastKeyProcessed).append("]");
            else
                msg.append("\nPending redo log entries       :   [").append(lastRedoLogKey - lastConfirmKey).append("]");

            _logger.fine(msg.toString());
        }
    }

    /**
	 * returns array of synchronization packets if necessary according to outgoing channel status.
	 */
	protected List<SyncPacket> getSyncPackets(Context context, int chunkSize) throws Exception {
		// The key confirmed over all packets sets the read start; the transient-only key is passed
		// through to the redo log read.
		final long lastKeyConfirmed = this.getLastConfirmedRedoKey(false);
		final long lastTransientKeyConfirmed = this.getLastConfirmedRedoKey(true);
		// Reading resumes just after the confirmed key; a confirmed key of 41 starts at 42.
		long starti = lastKeyConfirmed + 1;
		if (m_Replicator.m_Engine.m_CacheManager.m_IsMemorySA && lastKeyConfirmed <= 0)
			starti = -1; //all from GUID 0
		List<SyncPacket> syncPackets = null;
		syncPackets = m_Replicator.m_Engine.m_CacheManager.getSyncPacketsFromRedoLog(context, starti, 
				chunkSize, lastTransientKeyConfirmed, this.isAsyncTarget());
		// Null means nothing to send; run then sets _waitForActivation and loops.
		if (syncPackets == null) {
			return null;
		}
		// Packets are prepared before output filters see them.
		prepareEventBeforeReplication(syncPackets);
		return syncPackets;
	}

	/**
	 * Controls the synchronous flag sent in beginSession, the redo log read mode, and the
	 * direction of acknowledgement forwarding.
	 */
	protected abstract boolean isAsyncTarget();

	private void startFinderReportThread()
    {
		// Integer division turns the millisecond interval into whole seconds, used both in the log
		// text and as the runner argument; 30000 gives 30, and any value below 1000 gives 0.
		final long reportTime = getReplPolicy().m_SpaceFinderReportInterval / 1000;

		/**
		 * Logs the latest replicator finder report.
		 */
		_finderReportRunner = new ScheduledRunner(new Runnable()
		{
			public void run()
		    {
				// Logs only at FINEST and only after a report has been recorded; setConnected
				// empties the report.
				if (_logger.isLoggable(Level.FINEST) && _finderReport.length() > 0)
					_logger.finest(
							"\n\n------------------------------------------------------" +
							"\nLatest replicator finder report with interval " +
							reportTime + " sec : " +
							"\n------------------------------------------------------\n" +
							_finderReport);
		    }

		}, "Replicator-finder-report", 0, reportTime);
    }

	/**
	 * Does nothing when no runner is active, so shutdown and setConnected can both call it.
	 */
	private void terminateFinderReportThread()
    {
		if(_finderReportRunner != null)
		{
			_finderReportRunner.cancel();
			_finderReportRunner = null;
		}
    }


	/**
	 * the replicator activation method.
	 */
	public void run() {
		// Local copy of the policy, refreshed whenever _replPolicyUpdated is seen set.
		ReplicationPolicy replPolicy = this.getReplPolicy();

	    if (_logger.isLoggable(Level.WARNING))
		 	_logger.warning(
		 			"\n\nReplicator attempts to find members... Currently in progress.... Next report in: " +
		 			replPolicy.m_SpaceFinderReportInterval + " milliseconds.");

	    if (_logger.isLoggable(Level.FINEST))
		 	startFinderReportThread();

		// One pass: shutdown and filter-error checks, inactivity sleep, connect, optional wait,
		// clean confirmed packets, forward acknowledgements, read, filter, replicate, and forward
		// the last key.
		while (!_thread.isInterrupted()) {
			try {
				if (shouldShutdown())
					return;
				
				if (this._replFilterException != null)
				{
					if (_logger.isLoggable(Level.SEVERE)){
						_logger.severe(
								"\n****************************************************************************\n" +
							"\nReplicator caught ReplicationFilterException. Replication channel moved to DISABLED mode." +
								"\nPlease fix the problem and move back to ACTIVE mode via IRemoteJSpaceAdmin.changeReplicationState() API " +
								"\n[  source space: "+_sourceSpaceMemberName +"  ] \n" +
								"[  target space: "+_targetSpaceMemberName +
								" ; target space url: " + _targetSpaceMemberURL + "  ]\n"+
								"\n****************************************************************************\n\n");
					}
					// The channel stays here until setReplicationInactivation(false) clears the
					// exception; connect is not reached, because this branch continues first.
					Thread.sleep(5000);
					continue;
				}
				
				if (_replPolicyUpdated)
					replPolicy = getReplPolicy();

				// While inactive, no connection is attempted; the pass sleeps for the finder
				// timeout and retries.
				if (_temporaryInactive) {
					//its only time for temp inactive state

					// sleep while the channel is inactive
					Thread.sleep(replPolicy.m_SpaceFinderTimeout);
					
					continue;
				}

				// Reuses or acquires the replication context; the finally block frees it, so each
				// pass works with a freshly acquired context.
				Context context = getCacheContext();

                if (!connectIfNeed(context)) {
                    continue;
                }

				// Returns after at most the interval, or earlier when requestActivation is called.
				if (_waitForActivation)
					this.waitTillActivated(this._replicationIntervalMillis);

				if (shouldShutdown())
					return;

				// Checked again because another thread may have disabled the channel during the
				// wait.
				if (_temporaryInactive)
					continue;

				if (_replPolicyUpdated)
					replPolicy = getReplPolicy();
				
				// Confirmed packets are dropped from the redo log before the next chunk is read.
				cleanConfirmedSyncPackets();
				forwardAsyncAck();

				List<SyncPacket> syncPackets = getSyncPackets(context, _replicationChunkSize);
				if (syncPackets == null) {
					_waitForActivation = true;
					continue;
				}
				// isEnough sees the batch before filtering; a false result only delays the next
				// pass, and this batch is still sent.
				_waitForActivation = !(this.isEnough(syncPackets));

				// Output filters may drop packets; an empty result is treated like an empty redo
				// log.
				syncPackets = m_Replicator.m_FilterManager.invokeReplicationOutputFilter(syncPackets, _targetSpaceMemberName, false);
				if (syncPackets.size() == 0) {
					_waitForActivation = true;
					continue;
				}
				
				// Uses the last packet after filtering, so both replicate and the acknowledgement
				// forwarding get the highest key actually sent.
				final SyncPacket lastSyncPacket = syncPackets.get(syncPackets.size() - 1);
				replicate(context, syncPackets, lastSyncPacket.m_Key);

				// forward the acknowledgment of the last replicated key to the sync backup
				if (this.isAsyncTarget()){
					m_Replicator.forwardAsyncAckToSyncBackup(lastSyncPacket.m_Key, this._targetSpaceMemberName);
				}
			} catch (ReplicationFilterException ex) {
				// Disabling the channel and storing the exception sends later passes into the
				// 5-second logging branch.
				this.setReplicationInactivation(true);
				setReplFilterError(ex);
			}
			catch (SpaceUnavailableException e) {
				// Marks the channel disconnected so the next pass reconnects; there is no sleep
				// here.
				setConnected(false);
				logConnectionException(Level.FINE, e);
			} catch (PersistentInternalSpaceException e) {
				// The connection is kept; the next pass waits for activation before retrying.
				this._waitForActivation = true;
				logConnectionException(Level.FINE, e);
			} catch (RuntimeException ex) {
				// Also catches the IllegalArgumentException from the handshake's inconsistency
				// check; the channel then stays inactive until reactivated.
				this.setReplicationInactivation(true);
				if (_logger.isLoggable(Level.SEVERE))
					_logger.log(Level.SEVERE,
							"****** Replicator [" + _sourceSpaceMemberName + "] got unexpected RuntimeException from Target: [" + _targetSpaceMemberName + "]. Replication channel moved to inactive mode *******", ex);
			} catch (InterruptedException ie) {
				setConnected(false);
				if (_logger.isLoggable(Level.FINEST))
					_logger.log(Level.FINEST, getName() + " interrupted.", ie);
				// Restores the interrupt flag before leaving the thread.
				_thread.interrupt();
				return;
			} catch (RemoteException ex) {
				setConnected(false);
				logConnectionException(Level.WARNING, ex);
				try {
					// Pauses for the finder timeout before reconnecting after a remote failure.
					Thread.sleep(replPolicy.m_SpaceFinderTimeout);
				} catch (InterruptedException ex2) {
					if (_logger.isLoggable(Level.FINEST))
						_logger.log(Level.FINEST, getName() + " interrupted.", ex2);
					_thread.interrupt();
					return;
				}
			} catch (Exception ex) {
				setConnected(false);
				logConnectionException(Level.WARNING, ex);
			} finally {
				// Runs on every exit from a pass, including return and continue.
				freeCacheContext();
			}

		}

	}
	
	private void cleanConfirmedSyncPackets() throws SAException {
		// Works with the replication context, which is null under a memory storage adapter.
		m_Replicator.m_Engine.m_CacheManager.clearConfirmedSyncPacketsFromRedoLog(_replCacheContext);
	}

	/**
	 * @param level
	 * @param ex
	 */
	private void logConnectionException(Level level, Exception ex)
    {
		// Builds and logs the message only when the level is enabled.
		if (_logger.isLoggable(level))
			_logger.log(level,
					"\n\nReplicator: connection with target space will be reestablished " +
					"\n[  source space: "+_sourceSpaceMemberName +"  ] \n" +
					"[  target space: "+_targetSpaceMemberName +
					" ; target space url: " + _targetSpaceMemberURL + "  ] ",
					ex);
    }
	
	/**
	 * 
	 * @param ex
	 */
	public void setReplFilterError(ReplicationFilterException ex)
    {
		// A non-null value stalls the run loop and makes getTargetSyncReplicator throw.
		this._replFilterException = ex;
    }
	
	/**
	 * @return the ReplicationFilterException
	 */
	public ReplicationFilterException getReplFilterError()
	{
		return this._replFilterException;
	}

	/**
	 * shutdown this replicator thread.
	 */
	public void shutdown() {
		// Order matters: set the flag, stop the report runner, wake any activation wait,
		// interrupt, and join; fault detection is terminated only after the thread has ended.
		_shutdownRequested = true;

		terminateFinderReportThread();

		requestActivation();

		try {
			_thread.interrupt();
			_thread.join();
			
			if (this._faultDetection != null) 
				this._faultDetection.terminate();
			
		} catch (Exception ex) {
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE, "Failed to shutdown (source: "
						+ _sourceSpaceMemberName + " ; target: "
						+ _targetSpaceMemberName + ")", ex);
		}
	}
	
	/**
	 * The flag is set after the lock is released; the next getReplPolicy call returns the new
	 * policy and clears it. Chunk size and intervals keep their constructor values.
	 */
	public void updateReplPolicy(ReplicationPolicy replPolicy) {
		synchronized (this._replInfoLock) {
			this._replPolicy = replPolicy;
		}
		this._replPolicyUpdated = true;
	}
	
	private ReplicationPolicy getReplPolicy() {
		synchronized (this._replInfoLock) {
			// Any caller, including findTargetSpace, clears the update flag by reading the policy.
			this._replPolicyUpdated = false;
			return this._replPolicy;
		}
	}

	/**
	 * notify forwarding operation after a new SyncPacket was added.
	 */
	public void requestActivation() {
		synchronized (this._activationMonitor) {
			_activationRequested = true;

			// notify wakes at most one waiter; the flag stays set if nobody is waiting.
			_activationMonitor.notify();
		}
	}

	/**
	 * Set the outgoing channel state <code>inactive</code>, it will be set back to active state
	 * once connectivity with the target space member reestablished.
	 */
	public void setReplicationInactivation(boolean deactivate) {
		if (_logger.isLoggable(Level.INFO)){
			String status = (deactivate ? "DISABLED" : "ENABLED");
			_logger.info(
					"\n\nReplication channel "+ status +" \n"+
					"[  source space: "+ this._sourceSpaceMemberName +"  ] \n" +
					"[  target space: "+ this._targetSpaceMemberName +
					" ; target space url: " + this._targetSpaceMemberURL +"  ] ");
		}
		synchronized (this._temporaryInactiveMonitor) {
			_temporaryInactive = deactivate;
			if(!deactivate)
				_replFilterException = null;
		}
	}

	public boolean isReplicationInactivated() {
		synchronized (this._temporaryInactiveMonitor) {
			return _temporaryInactive;
		}
	}

	/**
	 * checks if external terminating request for thread death.
	 */
	private boolean shouldShutdown() {
		return _shutdownRequested;
	}

	/**
	 * waits till activated and retries every <code>intervalTime</code>
	 */
	private void waitTillActivated(long intervalTime) {
		synchronized (_activationMonitor) {
			try {
				long startTime = SystemTime.timeMillis();

				while (!_activationRequested) {
					long timeSoFar = SystemTime.timeMillis() - startTime;
					long timeToWait = intervalTime - timeSoFar;
					if (timeToWait <= 0)
						break; // Exit loop if spent waited too long
					_activationMonitor.wait(timeToWait);
				}

				_activationRequested = false;
			} catch (InterruptedException ie) {
				if (_logger.isLoggable(Level.FINEST))
					_logger.log(Level.FINEST, getName() + " interrupted.", ie);
				_thread.interrupt();
			}
		}
	}

	/**
	 * Clears the finder report and restarts the report runner when going offline, unless shutting
	 * down. The member info's connect state is updated, under its own lock, only when
	 * sync-on-commit is on.
	 */
	protected void setConnected(boolean connected) {
		_finderReport = ""; //clean msg stamp

		_connected = connected;

		this.terminateFinderReportThread();
		if(!connected && !_shutdownRequested)
			this.startFinderReportThread();
		
		
		if(m_Replicator.isSyncOnCommit())
		{
	        synchronized (this._replMemberInfo) {
	            this._replMemberInfo.m_ReplThreadConnectState = connected;
	        }
		}
	}

	public boolean isConnected() {
		return _connected;
	}


	/**
	 * Only checks an existing connection: a failed ping marks the channel disconnected and wakes
	 * the loop, which reconnects on its next pass.
	 */
	public void reconnect() {
		if (!_connected)
			return;

		try {
			if(_targetSpaceProxy != null)
			_targetSpaceProxy.ping();
		} catch (RemoteException re) {

			logConnectionException(Level.FINE, re);
			setConnected(false);

			this.requestActivation();
		}

	}

	/**
	 * Read from the storage adapter for this target; transientOnly selects the transient-only
	 * confirmation key.
	 */
	protected long getLastConfirmedRedoKey(boolean transientOnly) {
		return m_Replicator.m_Engine.m_CacheManager.m_SA.getLastConfirmedRedoKey(_targetSpaceMemberName, transientOnly);
	}

    /**
     * Reuses the cached proxy if it answers a ping, otherwise finds a new one through SpaceFinder.
     * It then registers fault detection, pings the remote space, and takes its replicator. Any
     * failure is logged, sleeps for the finder timeout, and returns false.
     */
    private boolean findTargetSpace() {
    	try{
    		if (_targetSpaceProxy != null)
    			_targetSpaceProxy.ping();
    	}
    	catch (RemoteException e) {
    		_targetSpaceProxy = null;
    		_logger.info("current proxy in unusable, find another");
		}
    	
    	// Reset before the lookup so that a failure leaves no stale replicator proxy.
    	_targetSpaceReplicatorProxy = null;
        try {
			if (_targetSpaceProxy == null)
				_targetSpaceProxy = (IDirectSpaceProxy) SpaceFinder.find(_targetSpaceMemberURL);
			
			IRemoteJSpace remoteJSpace = _targetSpaceProxy.getRemoteJSpace();
			if (remoteJSpace == null) {
				throw new ReplicationInternalSpaceException("Remote space for : " + _targetSpaceMemberURL + " can not be null!");
			}
			// Runs before the remote ping, so connection listeners are notified even if that ping
			// then fails.
			this.serviceConnect();
			remoteJSpace.ping();
            _targetSpaceReplicatorProxy = remoteJSpace.getReplicator();
        }
        catch (Exception ex) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE,
                        "\n\nReplicator: Failed to establish connection with target space " +
                         "\n[  source space: "+_sourceSpaceMemberName +"  ] \n" +
                         "[  target space: "+_targetSpaceMemberName +
                         " ; target space url: " + _targetSpaceMemberURL + "  ] " +
                        " \n", ex);

            ReplicationPolicy replPolicy = getReplPolicy();
            try{
                Thread.sleep(replPolicy.m_SpaceFinderTimeout);
            }
            catch(InterruptedException e){
            	_logger.info("replicator thread was interupted.");
            }

            return false;
        }

        if (_logger.isLoggable(Level.INFO))
            _logger.info(
                    "\n\nReplicator: Connection established with target space " +
                    "\n[  source space: "+_sourceSpaceMemberName +"  ] \n" +
                    "[  target space: "+_targetSpaceMemberName +
                    " ; target space url: " + _targetSpaceMemberURL + "  ] ");

        // The periodic finder report is no longer needed once the target is found.
        terminateFinderReportThread();

        return true;
    }

    /**
     * Lazily acquires and caches a context for non-memory storage adapters; with a memory adapter
     * it returns the cached value, which is null. A storage adapter failure is rethrown as
     * ReplicationInternalSpaceException.
     */
    protected com.torvelio.core.cache.Context getCacheContext() {
        try {
        	com.torvelio.core.cache.Context res = _replCacheContext;
			if (!m_Replicator.m_Engine.m_CacheManager.m_IsMemorySA &&
			    res == null )
			{				
				res = m_Replicator.m_Engine.m_CacheContextFactory.getCacheContext();
				_replCacheContext = res;
			}
			return res;
        } catch (SAException e) {
        	
            if (_logger.isLoggable(Level.SEVERE))
                _logger.log(Level.SEVERE,
                        "\n\nReplicator: Failed to getCacheContext " +
                         "\n[  source space: "+_sourceSpaceMemberName +"  ] \n" +
                         "[  target space: "+_targetSpaceMemberName +
                         " ; target space url: " + _targetSpaceMemberURL + "  ] ",
                        e);

            throw new ReplicationInternalSpaceException("Failed to getCacheContext (source: " + _sourceSpaceMemberName + " ; target: " + _targetSpaceMemberName + ")", e);
        }
    }

    /**
     * Releases the cached context and nulls the field so the next getCacheContext acquires a new
     * one; release errors are ignored.
     */
    protected void freeCacheContext() {
        try {
        	if(_replCacheContext != null)
        	{
        		m_Replicator.m_Engine.m_CacheContextFactory.freeCacheContext(_replCacheContext);
        		_replCacheContext = null;
        	}
        } catch (SAException e) {
        	;
        }
    }

    public String getTargetMemberName() {
        return _targetSpaceMemberName;
    }


    /**
     * Throws the stored filter error if any; otherwise returns null while disconnected, and while
     * connected casts the replicator proxy to ISyncReplication.
     */
    public ISyncReplication getTargetSyncReplicator() {
       //Filter error on active+backup context
        if (_replFilterException != null)
            throw _replFilterException;

        ISyncReplication syncReplicator = null;
        if (_connected) {
            syncReplicator = (ISyncReplication) _targetSpaceReplicatorProxy;
        }
        return syncReplicator;
    }

    
    public void addListener(SpaceConnectionListener listener) {
        _connectListeners.put(listener, listener);
    }

    public void removeListener(SpaceConnectionListener listener) {
        _connectListeners.remove(listener);
    }
    
	/*
	 * Connect to remote fault detection service
	 */
	public synchronized void serviceConnect() throws Exception {
		
		// With no listeners registered, no fault detection handler is created.
		if (_connectListeners.isEmpty()) {
			return;
		}
		
		// Any earlier handler is terminated before a new one replaces it.
		if (this._faultDetection != null)
			this._faultDetection.terminate();
		this._faultDetection = new MileRenFaultDetectionHandler();
		this._faultDetection.setConfiguration(getFDHConfig());
		this._faultDetection.register(this);

		JSpaceProxy proxy = getJSpaceProxy();
		// With retries set to 0, failures of this proxy are seen at once.
		proxy.setRetries(0);

		// Builds the service id from the two halves of the target's referent UUID; the same id
		// goes to listeners and to monitor.
		ServiceID serviceId = new ServiceID(proxy.getReferentUuid().getMostSignificantBits(),
							   				proxy.getReferentUuid().getLeastSignificantBits());

		SpaceConnectionEvent event = new SpaceConnectionEvent(serviceId);

		for (SpaceConnectionListener listener : _connectListeners.keySet()) {
			listener.onSpaceConnect(event);
		}

		// Monitor the target space
		this._faultDetection.monitor(proxy, serviceId, null);
	}

	private JSpaceProxy getJSpaceProxy() throws RemoteException, NoSuchNameException {
		if (_targetSpaceProxy == null)
			return null;
		return (JSpaceProxy) _targetSpaceProxy.getContainer().getSpace(_targetSpaceProxy.getName());
	}

	/*
	 * When the gigaspace is not available we call the relevant listeners.
	 */
	public synchronized void serviceFailure(Object failedService, Object id) {
		if (_connectListeners.isEmpty()) {
			return;
		}

		SpaceConnectionEvent event = new SpaceConnectionEvent(id);
		for (SpaceConnectionListener listener : _connectListeners.keySet()) {
			listener.onSpaceDisconnect(event);
		}
		
		setConnected(false);
	}

	private String[] getFDHConfig() {
		String className = MileRenFaultDetectionHandler.class.getName();
		// The first entry is a fixed "-"; the other three set retry properties on the handler
		// class.
		String[] fdhConfig = new String[4];
		fdhConfig[0] = "-";
		fdhConfig[1] = className + ".retryCount=3"; // how many times to try notification before failure
		fdhConfig[2] = className + ".invocationDelay=1000"; // time between each retry
		fdhConfig[3] = className + ".retryTimeout=100";
		return fdhConfig;
	}

	
	/**
	 * Used only on replicators with a synchronous target. The key is capped at what this target
	 * has confirmed; for example, 200 with 150 confirmed queues 150. Storage adapter failures are
	 * rethrown as replication internal exceptions, and the context is always handed back to the
	 * Replicator.
	 */
	public void addAsyncAckForwardRequest(long key, String ackSpaceName) {
		if (this.isAsyncTarget())
			return;
		
		Context context = null;
		try {
			JSpaceEngine engine = this.m_Replicator.m_Engine;
			context = engine.m_CacheContextFactory.getCacheContext();
			RedoConfirmation targetRedoConf = engine.m_CacheManager.getRedoConfirmation(context, this._targetSpaceMemberName);
			
			key = Math.min(key, targetRedoConf.m_LastKeyConfirmed);
			_Queue.offer(_ackForwardRequestsQueue, new SpaceNameAndKey(ackSpaceName, key));

		} catch (SAException e) {
			com.torvelio.kernel.JSpaceUtilities.throwReplicationInternalSpaceException(e.getMessage() , e);

		} finally {
			this.m_Replicator.freeContext(context);
		}
	}
	
	private void forwardAsyncAck() throws RemoteException {
		// Returns without sending when the target is asynchronous or nothing is queued.
		if (this.isAsyncTarget() || _ackForwardRequestsQueue.size() == 0)
			return;

		ISyncReplication replicator = this.getTargetSyncReplicator();
		// While disconnected the replicator is null and queued entries stay for a later pass.
		if (replicator != null) 
		{
			// The array is sized from a snapshot of the queue size; entries added during draining
			// wait for the next pass.
			SpaceNameAndKey[] namesAndKeys = new SpaceNameAndKey[_ackForwardRequestsQueue.size()];
			for (int i = 0; i < namesAndKeys.length; i++) {
				namesAndKeys[i] = (SpaceNameAndKey) _Queue.poll(_ackForwardRequestsQueue);
			}
			replicator.handleConfirmedRemoteSyncPackets(namesAndKeys ,
									this._sourceSpaceMemberName, this.getSessionID());
		}
	}
}
