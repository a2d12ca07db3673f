/*
 * Runs one replication stream from this source space to one target member on its own thread. Each
 * pass of run makes sure a handshake has been done: it finds the target through SpaceFinder, gets
 * the target's RedoConfirmation, picks a start key and calls the subclass init. It then reads a
 * chunk of redo-log packets after the last confirmed key with readPackets, filters them and passes
 * them to the subclass replicate. The thread shares state with callers through flags guarded by
 * activationLock, inactivationLock and policyLock, plus a pooled OperationContext that is released
 * after every pass. A fault detector tells the registered connection listeners when the target
 * connects or fails.
 */
package com.torvelio.support;

import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.JSpaceState;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.cluster.IReplicator;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.ReplicationException;
import com.torvelio.core.cluster.ReplicationFilterException;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.cluster.ReplicationTransmissionPolicy;
import com.torvelio.core.cluster.Replicator;
import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.core.cluster.startup.FaultDetectionListener;
import com.torvelio.core.cluster.startup.SpaceConnectionListener;
import com.torvelio.core.cluster.sync_replication.ISyncReplication;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;

import java.rmi.RemoteException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.lookup.ServiceID;
import net.jini.space.InternalSpaceException;

/**
 * Subclasses decide how a batch reaches the target through init, replicate and isEnough; the
 * thread name carries both member names, one channel per source-target pair.
 */
public abstract class ReplicationChannel extends Thread implements FaultDetectionListener {

    private static final Logger logger = Logger.getLogger("com.mileren.core.cluster.replication");

    public Replicator replicator;
    public String targetMemberName;
    public SpaceURL targetUrl;
    public IReplicator targetReplicator;
    public String sourceMemberName;
    /**
     * Set by shutdown; run checks it at the top of each pass and again after waiting for
     * activation, and leaves the loop when it is true.
     */
    public boolean shutdownRequested;

    /**
     * Guards activationRequested: requestActivation sets it and notifies, waitForActivation waits
     * on this monitor and clears it.
     */
    public final Object activationLock = new Object();
    /**
     * When true, the next pass waits up to replicationIntervalMillis, or until requestActivation,
     * before reading; set after a null read or a batch isEnough rejects, and cleared by a
     * successful handshake.
     */
    public   boolean moreDataPending;
    public   boolean activationRequested;
    
    /**
     * performHandshake returns at once while this is true; error paths in run and serviceFailure
     * clear it so the next pass reconnects.
     */
    public   boolean connected;
    /**
     * True when the channel was built without resumeConnection; passed to getRedoConfirmation on
     * the first handshake and then cleared.
     */
    public  boolean reinitConnection;
    
    public int replicationMode;
    public ReplicationTransmissionPolicy transmissionPolicy;

    /**
     * While true, run only sleeps m_SpaceFinderTimeout each pass; written under inactivationLock
     * by setReplicationInactivation.
     */
    public boolean replicationInactivated;
    public final Object inactivationLock = new Object();
    
    public Replicator.ReplMemberInfo memberInfo;

    public ReplicationPolicy replicationPolicy;
    public final Object policyLock = new Object();
    /**
     * Set by updateReplPolicy and cleared by getReplicationPolicy, so run re-reads the policy only
     * after a change.
     */
    public boolean policyUpdated;
    
    public ReplicationPacketProcessor packetProcessor;
    
    /**
     * Acquired lazily from the context pool by getCacheContext and released at the end of every
     * run pass; stays null for memory-only or cache-adapter storage.
     */
    public OperationContext cacheContext;
    
    /**
     * Copied from the policy at construction only; updateReplPolicy replaces replicationPolicy but
     * leaves these values unchanged.
     */
    public  int replicationChunkSize;
    public long replicationIntervalMillis;
    public int replicationIntervalOperations;

    /**
     * An async channel hands its batches on without waiting for the target's confirmation, so it
     * reads on from the last key it handed on rather than from the last key confirmed.
     */
    private boolean async;
    /**
     * Key of the last packet an async read handed on, or -1 when none; performHandshake resets it
     * so a new connection reads from the confirmed key again.
     */
    private long lastHandedOnKey = -1L;

    public void setAsync(boolean async) {
        this.async = async;
    }

    /**
     * Precondition: targetMemberName must appear in m_ReplicationGroupMembersNames, because its
     * index selects the URL at the same position in m_ReplicationGroupMembersURLs.
     */
    public ReplicationChannel(Replicator replicator, String sourceMemberName, String targetMemberName,
            boolean resumeConnection, int replicationMode, ReplicationTransmissionPolicy transmissionPolicy,
            Replicator.ReplMemberInfo memberInfo, ReplicationPolicy replicationPolicy) throws RemoteException {
        super("Replicator-" + sourceMemberName + "-" + targetMemberName);
        replicationChunkSize = replicationPolicy.m_ReplicationChunkSize;
        replicationIntervalMillis = replicationPolicy.m_ReplicationIntervalMillis;
        replicationIntervalOperations = replicationPolicy.m_ReplicationIntervalOperations;
        this.replicator = replicator;
        this.sourceMemberName = sourceMemberName;
        // The result is discarded; the call throws NullPointerException when sourceMemberName is
        // null, before any other field is set.
        this.sourceMemberName.hashCode();
        this.targetMemberName = targetMemberName;
        this.replicationPolicy = replicationPolicy;
        int targetIndex = this.replicationPolicy.m_ReplicationGroupMembersNames.indexOf(this.targetMemberName);
        targetUrl = this.replicationPolicy.m_ReplicationGroupMembersURLs.get(targetIndex);
        // A timeout already present in the target URL is kept; only a missing or empty one is
        // filled from m_SpaceFinderTimeout.
        if (JSpaceUtilities.isEmpty(targetUrl.getProperty("timeout")))
            targetUrl.setProperty("timeout", String.valueOf(this.replicationPolicy.m_SpaceFinderTimeout));
        targetUrl.setProperty("state", JSpaceState.convertToString(Integer.valueOf(1)));
        reinitConnection = !resumeConnection;
        this.replicationMode = replicationMode;
        this.transmissionPolicy = transmissionPolicy;
        this.memberInfo = memberInfo;
        // Acquires the pooled context up front so the first run pass reuses it instead of
        // acquiring its own.
        cacheContext = getCacheContext();
        packetProcessor = new ReplicationPacketProcessor(replicator, this, replicationPolicy.isReplicateOriginalState());
    }

    /**
     * Called by performHandshake with the key chosen from the target's confirmation, before the
     * channel is marked connected.
     */
    public abstract void init(long startFromKey) throws Exception;
    /**
     * Receives the filtered batch and the key of its last packet; run ignores the returned
     * boolean.
     */
    public abstract boolean replicate(OperationContext initialContext, List operationsBatch, long lastRedologKey) throws Exception;

    /**
     * run waits for more data before the next read when this returns false for the batch just
     * read.
     */
    public abstract boolean isEnough(List operations);
    
    public ReplicationFilterManager getReplicationFilterManager() {
    	return replicator.replicationFilterManager;
    }

    /**
     * A List goes to the list overload and any other object is cast to SyncPacket, so other types
     * throw ClassCastException; the same object is returned.
     */
    public Object retrieveFullSyncEvent(Object eventPacket) throws RemoteException {
        if (eventPacket instanceof List)
            packetProcessor.retrieve((List) eventPacket);
        else
            packetProcessor.retrieve((SyncPacket) eventPacket);
        return eventPacket;
    }
    
     /**
     * @param externalCacheLoaderConnected the externalCacheLoaderConnected to set
     */
    public void setExternalCacheLoaderConnected(boolean externalCacheLoaderConnected) {
    	this.externalCacheLoaderConnected = externalCacheLoaderConnected;
    }

    /**
     * @return the externalCacheLoaderConnected
     */
    public boolean isExternalCacheLoaderConnected() {
    	return externalCacheLoaderConnected;
    }
    
    private boolean externalCacheLoaderConnected;

    private ConcurrentHashMap connectionListeners = new ConcurrentHashMap();
    private volatile IDirectSpaceProxy directSpaceProxy;
    private volatile ListenerRegistry faultDetector;

    /**
     * Prepares with the channel's cacheContext, which is null for memory-only storage; SAException
     * is wrapped so callers see a ReplicationException.
     */
    public void prepareEventBeforeReplication(Object eventPacket) throws ReplicationException {
        try {
            if (eventPacket instanceof List)
                packetProcessor.prepare(cacheContext, (List) eventPacket);
            else
                packetProcessor.prepare(cacheContext, (SyncPacket) eventPacket);
        } catch (SAException e) {
            throw new ReplicationException("Failed to prepare replication event before dispatch : " + e.toString(), e);
        }
    }

    /**
     * Marks every redo packet up to the current last packet number as confirmed for this target; a
     * pooled context is used only for persistent storage and is released in finally, with release
     * errors ignored.
     */
    public void cleanTargetRedoLog() throws Exception {
        OperationContext cntx = null;
        if (!(replicator.spaceEngine.storage.memoryOnly || replicator.spaceEngine.storage.isCacheAdapter()))
            cntx = replicator.spaceEngine.contextPool.acquire();
        long lastRedoKey = replicator.spaceEngine.storage.getLastPacketNumber(cntx);
        try {
            replicator.spaceEngine.storage.handleConfirmedSyncPackets(cntx, targetMemberName, lastRedoKey);
        } finally {
            if (cntx != null) {
                try {
                    replicator.spaceEngine.contextPool.release(cntx);
                } catch (SAException ex) {
                }
            }
        }
    }


    /**
     * Returns true without work when already connected. Otherwise it resets per-connection state,
     * connects, asks the target which key it processed last, chooses the start key, calls init and
     * marks the channel connected. A false result means the target could not be reached, and run
     * tries again on its next pass.
     */
    private boolean performHandshake(OperationContext context) throws Exception {
        if (connected)
            return true;

        // cleanup between reconnect
        packetProcessor.reset();
        lastHandedOnKey = -1L;

        ReplicationPolicy repPolicy = getReplicationPolicy();
        connectToTarget();
        if (targetReplicator == null) {
            // The report is printed by the finder-report timer; sleeping m_SpaceFinderTimeout
            // spaces out reconnect attempts.
            finderReport = "\nReplicator: Failed to establish connection with target space \n"
                          + "[  source space: " + sourceMemberName + "  ] \n"
                          + "[  target space: " + targetMemberName
                          + " ; target space url: " + targetUrl + "  ] ";
            Thread.sleep(repPolicy.m_SpaceFinderTimeout);
            return false;
        }
        RedoConfirmation redoConfirmation = targetReplicator.getRedoConfirmation(sourceMemberName, reinitConnection);
        if (redoConfirmation.getExernalCacheLoaderClass() != null){
        	this.setExternalCacheLoaderConnected(true);
        	if ( logger.isLoggable( Level.INFO )) 
        		logger.info( "\nReplicator: [ " + sourceMemberName  + " ] connected to the target [" + targetMemberName + "]" + 
        				" with External CacheDataSource : " + redoConfirmation.getExernalCacheLoaderClass() );
        	
        }

        // Extra storage reads happen only when FINE logging is on; a processed key of 0 means the
        // target never received replication.
        if (logger.isLoggable(Level.FINE)){
            long lastRedoKey = replicator.spaceEngine.storage.getLastPacketNumber(context);
            long targetKey = redoConfirmation.m_LastKeyProcessed;
            long longLastKeyConfirmedByTarget = getLastConfirmedRedoKey();
            StringBuffer buffer = new StringBuffer();
            buffer.append("\nReplicator: [ " + sourceMemberName  + " ] performs handshake with target [" + targetMemberName + "]");
            buffer.append("\nReinit connection\t       :   [" + reinitConnection + "]");                                           
            buffer.append("\nLast key confirm from target   :   [" + (reinitConnection ? "First time handshake with target" : String.valueOf(longLastKeyConfirmedByTarget)) + "]");
            buffer.append("\nLast key processed by target   :   [" + (targetKey != 0 ? String.valueOf(targetKey) : "Target never received replication")+ "]");
            buffer.append("\nLast redo log key\t       :   [" + lastRedoKey + "]");
            if (redoConfirmation.m_LastKeyProcessed != 0)
                buffer.append("\nPending redo log entries       :   [" +  (lastRedoKey - redoConfirmation.m_LastKeyProcessed) + "]");
            else
                buffer.append("\nPending redo log entries       :   [" +  (lastRedoKey - longLastKeyConfirmedByTarget) + "]");
            logger.fine(buffer.toString());        	         	
        }
        
        if (reinitConnection)
            reinitConnection = false;

        long startFromKey;
        // Example: confirmed 120 and processed 100 throws, and run's RuntimeException branch then
        // inactivates the channel. Confirmed 120 and processed 0 starts from 120. Confirmed 120
        // and processed 150 starts from 150, and the source redo log is first marked confirmed up
        // to 150.
        if (redoConfirmation.m_LastKeyProcessed < getLastConfirmedRedoKey()) {
            // handle case when source confirm key is greater than target last processed key

            // special case - target processed key is 0: start from the last confirmed key
            if (redoConfirmation.m_LastKeyProcessed != 0) {
                String message = "Inconsistent replication redo log status: " +
                        "\nsource : [" + sourceMemberName + "] - last redo-key confirm: [" + getLastConfirmedRedoKey() + "]" +
                        "\ntarget : [" + targetMemberName + "] - last redo-key processed: [" + redoConfirmation.m_LastKeyProcessed + "]" +
                        "\nReason: source confirmation key is greater than target last redo-key processed."
                   ;
                if (logger.isLoggable(Level.SEVERE))
                    logger.log(Level.SEVERE, message);
                throw new IllegalArgumentException(message);
            } else {
                // start from last confirm key
                startFromKey = getLastConfirmedRedoKey();
            }
        } else {
            startFromKey = redoConfirmation.m_LastKeyProcessed;
            replicator.spaceEngine.storage.handleConfirmedSyncPackets(context, targetMemberName, startFromKey);  // cleanup of redo-log up to last processed key
        }

        // init must run before setConnected(true), which stops the finder-report timer and may
        // mark memberInfo as replicating.
        init(startFromKey);

        setConnected(true);
        
        moreDataPending = false;
        
        return true;
    }

    /**
     * Reads up to entriesHint packets after the last confirmed key; async channels read after the
     * last handed-on key when it is higher. Example: confirmed 40, handed on 55 → async starts at
     * 56, sync at 41. Memory-only or cache-adapter storage with a key of 0 or less passes -1
     * instead of 1.
     */
    public List readPackets(OperationContext context, int entriesHint) throws Exception {
        List operations = null;

        long lastRedoKey = getLastConfirmedRedoKey();
        if (async && lastHandedOnKey > lastRedoKey)
            lastRedoKey = lastHandedOnKey;
        long startFromKey = lastRedoKey+1;
        if ((replicator.spaceEngine.storage.memoryOnly || replicator.spaceEngine.storage.isCacheAdapter())
                && lastRedoKey <= 0)
            startFromKey = -1;

        // retrieve operations for replication from the redo log
        operations = replicator.spaceEngine.storage.getSyncPackets(context, startFromKey, entriesHint);

        if (operations != null) {
            // The last key is recorded before prepare, so the next async read continues after this
            // batch whether or not the target has confirmed it.
            if (async && !operations.isEmpty())
                lastHandedOnKey = ((SyncPacket) operations.get(operations.size() - 1)).m_Key;
            packetProcessor.prepare(context, operations);

            // Filtering happens only when the transmission policy lists operations; it changes op
            // codes in place.
            if (transmissionPolicy.m_RepTransmissionOperations != null)
                operations = filterTransmissionOperations(operations, transmissionPolicy);

        }


        return operations;
    }

    /**
     * Written on handshake failure, cleared by setConnected and logged by finderReportTimer while
     * it is non-empty.
     */
    public volatile String finderReport = "";
    public PeriodicThread finderReportTimer;
    
    /**
     * Terminates any running timer first, so at most one report timer belongs to this channel; the
     * task logs only when the report is non-empty and WARNING is enabled.
     */
    private void startFinderReport() {
        if (finderReportTimer != null) {
            finderReportTimer.terminate();
            finderReportTimer = null;
        }
        final long reportInterval = getReplicationPolicy().m_SpaceFinderReportInterval;
        finderReportTimer = new PeriodicThread(new Runnable() {
            public void run() {
                if (logger.isLoggable(Level.WARNING)) {
                    if (finderReport.length() > 0) {
                        logger.warning("\n\n------------------------------------------------------\nLatest replicator finder report with interval " + reportInterval / 1000 + " sec : " + "\n------------------------------------------------------");
                        logger.warning(finderReport);
                    }
                }
            }
        },"Replicator-finder-report", 0, reportInterval);     
    }

    /**
     * While non-null, run only logs and sleeps 5 seconds each pass, and getTargetSyncReplicator
     * throws it; setReplicationInactivation(false) clears it.
     */
    public ReplicationFilterException replFilterError = null;

    /**
     * Each pass checks shutdown, the filter error and inactivation, handshakes, optionally waits
     * for activation, checks again, then reads, filters and replicates one batch. Errors decide
     * whether the channel is disabled, reconnects or stops, and the context is released after
     * every pass.
     */
    public void run() {
        ReplicationPolicy repPolicy = getReplicationPolicy();
        if (logger.isLoggable(Level.WARNING)) {
            logger.warning("\n\nReplicator attempts to find members... Currently in progress.... Next report in: " + repPolicy.m_SpaceFinderReportInterval + " milliseconds.");
        }
        startFinderReport();

        while (!isInterrupted()) {
            OperationContext cntx = null;
            try {

                if (isShutdownRequested() )
                    break;	
                
                // If replication filter error disable replication channel
                if (replFilterError != null )
                {
                	if (logger.isLoggable(Level.SEVERE))
	                	logger.severe( "\n****************************************************************************\n" +
	                				"\nReplicator caught ReplicationFilterException. " +
	                				"Replication channel moved to DISABLED mode.\n" +
	                		        "Please fix the problem and move back to ACTIVE mode via " +
	                		        "IRemoteJSpaceAdmin.changeReplicationState() API \n"
	                				+ "[  source space: " + sourceMemberName + "  ] \n"
	                				+ "[  target space: " + targetMemberName
	                				+ " ; target space url: " + targetUrl + "  ]\n"
	                				+ "\n****************************************************************************\n\n"  );

                	Thread.sleep(5000);
                	
                	// Sleep for 5 sec before retrying
                	continue;
                }
                
                if (policyUpdated)
                    repPolicy = getReplicationPolicy();
                

                if (replicationInactivated) {
                    Thread.sleep(repPolicy.m_SpaceFinderTimeout);
                    continue;
                }

                cntx = getCacheContext();
                if (!performHandshake(cntx)) 
                	continue;

                // Waiting lets more packets collect in the redo log, or ends early when
                // requestActivation is called.
                if (moreDataPending) 
                	waitForActivation(replicationIntervalMillis);

                if (isShutdownRequested() )
                    break;

                // Inactivation may be set while the thread waits, so it is checked again before
                // reading.
                if (replicationInactivated)
                    continue;
                
                if (policyUpdated)
                    repPolicy = getReplicationPolicy();
                
                List ops = readPackets(cntx, replicationChunkSize);

                // A null read is treated like a short batch: the next pass waits for activation
                // before reading again.
                if (ops == null) {
                    moreDataPending = true;
                	continue;
                }
                moreDataPending =  !isEnough(ops);
                
                // An async channel's batch goes to several members, each filtered by its own dispatch.
                List opsAfterTransformation = async ? ops : (List) replicator.replicationFilterManager.filterOutput(ops,targetMemberName, false);
                // The key passed is that of the last packet after filtering, so the list must be
                // non-empty at this point.
                replicate( cntx, opsAfterTransformation, ( (SyncPacket) opsAfterTransformation.get(opsAfterTransformation.size() - 1) ).m_Key);

            } catch (ReplicationFilterException ex){
            	// Set the replicator inactive mode and enter to finally block
            	this.setReplicationInactivation( true );
            	this.setReplFilterError( ex );
            } catch (RuntimeException ex) {
            	this.setReplicationInactivation( true );
              if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "****** Replicator [" + sourceMemberName + "] got unexpected RuntimeException from Target: [" + targetMemberName + "]." +
                      " Replication channel moved to inactive mode *******",  ex );
            } catch (InterruptedException ex) {
                setConnected(false);
                if (logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, getName() + " interrupted.", ex);
                interrupt();
                break;
            } catch (Exception ex) {
                setConnected(false);
                if (logger.isLoggable(Level.WARNING))
                    logger.log(Level.WARNING, "\n\nReplicator: connection with target space will be reestablished \n"
                            + "[  source space: " + sourceMemberName + "  ] \n"
                            + "[  target space: " + targetMemberName
                            + " ; target space url: " + targetUrl + "  ] ", ex );
                if (ex instanceof RemoteException) {
                    try {
                        Thread.sleep(repPolicy.m_SpaceFinderTimeout);
                    } catch (InterruptedException exi) {
                        if (logger.isLoggable(Level.FINEST))
                            logger.log(Level.FINEST, getName() + " interrupted.", exi);
                        interrupt();
                        break;
                    }
                }


            } finally {
                // Releasing every pass returns the pooled context, and getCacheContext acquires a
                // fresh one on the next pass.
                try {
                    releaseCacheContext();
                } catch (SAException e) {
                }
            }
        }
    }	//end of run
    
    public void setReplFilterError( ReplicationFilterException replFilterException ) {
    	this.replFilterError = replFilterException;
    }
    
    public ReplicationFilterException getReplFilterError( ) {
    	return this.replFilterError;
    }
    
    /**
     * Sets the flag, wakes a waiting run thread and joins it; called from the channel's own
     * thread, join would never return. The fault detector is stopped only after the thread ends.
     */
    public void shutdown() {
        shutdownRequested=true;
        requestActivation();
        try {
            join();
            if (faultDetector != null)
                faultDetector.terminate();
        } catch (Exception ex) {
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "Failed to shutdown (source: " + sourceMemberName + " ; target: " + targetMemberName + ")", ex);
        }
    }
    
    /**
     * The flag is set after the assignment, so run reads the new policy at its next check.
     */
    public void updateReplPolicy(ReplicationPolicy repPolicy) {
        synchronized (policyLock) {
            replicationPolicy = repPolicy;
        }
        policyUpdated = true;
    }	

    /**
     * Clearing the flag and reading the policy under the same lock means an update made after this
     * call is seen on a later check.
     */
    private ReplicationPolicy getReplicationPolicy() {
        synchronized (policyLock) {
            policyUpdated = false;
            return replicationPolicy;
        }
    }	

    /**
     * notify wakes the run thread if it is inside waitForActivation; a request made while it is
     * not waiting stays set and ends the next wait at once.
     */
    public void requestActivation() {
        synchronized (activationLock) {
            activationRequested = true;
            activationLock.notify();
        }
    }

    /**
     * Enabling the channel also clears any stored filter error, which lets run leave its disabled
     * loop.
     */
    public void setReplicationInactivation( boolean logicalState ) {
    	String state;
    	if (logicalState)
    		state = "DISABLED";
    	else
    		state = "ENABLED";
    	
    	if ( logger.isLoggable(Level.INFO))
            logger.info( "\n\nReplication channel " + state + " \n"
                    + "[  source space: " + sourceMemberName + "  ] \n"
                    + "[  target space: " + targetMemberName
                    + " ; target space url: " + targetUrl + "  ] ");
                    
    	synchronized( inactivationLock ) {
	        replicationInactivated = logicalState;
	        if ( !logicalState )
	        	replFilterError = null;
    	}
    }

    public boolean isReplicationInactivated() {
    	synchronized( inactivationLock )
    	{
    		return replicationInactivated;
    	}
    }

    private boolean isShutdownRequested() {
         return shutdownRequested;
    }

    /**
     * Loops to handle early wakeups, recomputing the time left. Example: timeout 1000, woken after
     * 300 without a request → waits 700 more. activationRequested is cleared on a request or a
     * timeout, and an interrupt restores the flag so run's loop ends.
     */
    private void waitForActivation( long waitTimeout ) {
        synchronized (activationLock) {
            try {
                long startTime = SystemTime.timeMillis();
                while (!activationRequested) {
                    long waitTimeLeft = waitTimeout - ( SystemTime.timeMillis() - startTime );
                    
                    if ( waitTimeLeft <= 0 )
                    	break;
                    
                    activationLock.wait(waitTimeLeft);
                }

                activationRequested = false;
            } catch (InterruptedException ex) {
                if (logger.isLoggable(Level.FINEST))
                    logger.log(Level.FINEST, getName() + " interrupted.", ex);
                interrupt();
            }
        }
    }

    /**
     * Disconnecting restarts the finder-report timer and connecting stops it;
     * memberInfo.replicating follows the state only when the replicator syncs on commit, and it is
     * updated under memberInfo's monitor.
     */
    public  void setConnected(boolean logicalState) {
        finderReport = "";
        connected = logicalState;
        if (!logicalState) {
            startFinderReport();
        } else {
            if (finderReportTimer != null) {
                finderReportTimer.terminate();
                finderReportTimer = null;
            }
        }
        if (replicator.isSyncOnCommit()) {
            synchronized (memberInfo) {
                memberInfo.replicating = logicalState;
            }
        } 
    }

    public boolean isConnected() {
        return  connected;
    }
	
    /**
     * Read from the storage adapter on every call rather than cached in the channel.
     */
    public long getLastConfirmedRedoKey() {
		return replicator.spaceEngine.storage.storageAdapter.getLastConfirmedRedoKey(targetMemberName);
	}


    /**
     * Looks up the target space and obtains its IReplicator; leaves it null on failure.
     */
    private void connectToTarget() {
        // Cleared first, so any exception in the steps below leaves it null and performHandshake
        // reports the failure.
        targetReplicator = null;
        try {
            directSpaceProxy = (IDirectSpaceProxy) SpaceFinder.find(targetUrl);
            IRemoteJSpace targetSpace = directSpaceProxy.getRemoteJSpace();
            if (targetSpace == null)
                throw new InternalSpaceException("Remote space for : " + targetUrl + " can not be null!");
            // Runs after directSpaceProxy is set, because serviceConnect builds the monitored
            // proxy from it, and before ping and getReplicator.
            serviceConnect();
            targetSpace.ping();
            targetReplicator = targetSpace.getReplicator();
            if (logger.isLoggable(Level.INFO))
                logger.info("\n\nReplicator: Connection established with target space \n"
                        + "[  source space: " + sourceMemberName + "  ] \n"
                        + "[  target space: " + targetMemberName
                        + " ; target space url: " + targetUrl + "  ] ");
            if (finderReportTimer != null) {
                finderReportTimer.terminate();
                finderReportTimer = null;
            }
        } catch (Exception ex) {
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "\n\nReplicator: Failed to establish connection with target space \n"
                        + "[  source space: " + sourceMemberName + "  ] \n"
                        + "[  target space: " + targetMemberName
                        + " ; target space url: " + targetUrl + "  ] "  +" \n", ex);
        }
    }

    /**
     * Acquires a pooled context only for persistent storage and only when none is held;
     * SAException becomes the unchecked InternalSpaceException, which run handles by inactivating
     * the channel.
     */
    public OperationContext getCacheContext() {
        try {
            if (!(replicator.spaceEngine.storage.memoryOnly || replicator.spaceEngine.storage.isCacheAdapter())){
            	if(cacheContext == null)
            		cacheContext = replicator.spaceEngine.contextPool.acquire();
            }
        } catch (SAException ex) {
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "\n\nReplicator: Failed to getCacheContext \n"
                + "[  source space: " + sourceMemberName + "  ] \n"
                + "[  target space: " + targetMemberName
                + " ; target space url: " + targetUrl + "  ] ", ex);
            throw new InternalSpaceException("Failed to getCacheContext (source: " + sourceMemberName + " ; target: " + targetMemberName + ")", ex);
        }
        return cacheContext;
    }

    public void releaseCacheContext() throws SAException {
        if (cacheContext != null) {
            replicator.spaceEngine.contextPool.release(cacheContext);
            cacheContext = null;
        }
    }

    public String getTargetMemberName() {
        return targetMemberName;
    }

    // packets whose operation is not in the transmission policy get op code 4 (not transmitted)
    public List filterTransmissionOperations(List batch, ReplicationTransmissionPolicy tPolicy) {
        int size = batch.size();
        for (int i=0; i<size; i++) {
            SyncPacket packet = (SyncPacket) batch.get(i);
            switch (packet.m_OpCode) {
                case 0:
                case 2:
                case 3:
                    if (packet.m_ObjectType == 5 || packet.m_ObjectType == 3) {
                    	if (tPolicy.m_RepTransmissionOperations.indexOf( 78 ) == -1)
                            packet.m_OpCode = 4;
                    }
                    else {
                        if (tPolicy.m_RepTransmissionOperations.indexOf( 87 ) == -1)
                            packet.m_OpCode = 4;
                    }
                    break;
                case 1:
                case 5:
                    if (packet.m_ObjectType == 5 || packet.m_ObjectType == 3) {
                        if (tPolicy.m_RepTransmissionOperations.indexOf( 78 ) == -1)
                            packet.m_OpCode = 4;
                    }
                    else {
                        if (tPolicy.m_RepTransmissionOperations.indexOf( 84 ) == -1)
                            packet.m_OpCode = 4;
                    }
                    break;
                case 4:
                    break;
                default:
                	if (logger.isLoggable(Level.SEVERE))
                	    logger.severe("Internal Error: unidentified packet type: " + packet.m_OpCode);
            }
        }
        return batch;
    }


    /**
     * Throws the stored filter error so callers stop while the channel is disabled; returns null
     * when not connected. Precondition: the target's replicator implements ISyncReplication.
     */
    public ISyncReplication getTargetSyncReplicator() {
    	if ( replFilterError != null )
    	{
    		throw replFilterError;
    	}
    	
        ISyncReplication targetSyncReplicator;
        if (connected)
            targetSyncReplicator = (ISyncReplication) targetReplicator;
        else
            targetSyncReplicator = null;

        return targetSyncReplicator;
    }

    public void addListener(SpaceConnectionListener listener) {
        // Each listener is its own key, so adding the same listener twice keeps a single entry.
        connectionListeners.put(listener, listener);
    }

    public void removeListener(SpaceConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * Does nothing without listeners. Otherwise it replaces any earlier fault detector, registers
     * this channel for failure events and builds the member id from the proxy's referent UUID.
     * Listeners are told of the connection before monitoring starts.
     */
    public synchronized void serviceConnect() throws Exception {
        if (connectionListeners.isEmpty())
            return;

        if (faultDetector != null)
            faultDetector.terminate();
        faultDetector = new ListenerRegistry();

        faultDetector.setConfiguration(getMonitorConfiguration());
        faultDetector.register(this); //event listener
        JSpaceProxy directSpaceProxy = getSpaceProxy();
        // With zero retries, a failed call on the monitored proxy is not repeated.
        directSpaceProxy.setRetries(0);

        //create a ServiceID out of the uuid
        ServiceID serviceID = new ServiceID(directSpaceProxy.getReferentUuid().getMostSignificantBits(),
                directSpaceProxy.getReferentUuid().getLeastSignificantBits());

        Object memberId = serviceID;   //member id is the proxy id
        
        ObjectHolder objectHolder = new ObjectHolder( memberId );
        for (Object listener : connectionListeners.keySet()){
            SpaceConnectionListener connectionListener = (SpaceConnectionListener) listener;
            connectionListener.onSpaceConnect(objectHolder);
        }

        faultDetector.monitor(directSpaceProxy, memberId, null);
    }

    /**
     * Returns null when no proxy has been found yet; otherwise it looks up the space by name
     * through the proxy's container.
     */
    private JSpaceProxy getSpaceProxy() throws RemoteException, NoSuchNameException {
        if (directSpaceProxy == null)
            return null;
        return (JSpaceProxy) directSpaceProxy.getContainer().getSpace(directSpaceProxy.getName(), directSpaceProxy.isEmbedded());
    }

    /**
     * Failure callback from the fault detector registered in serviceConnect; it tells the
     * listeners of the disconnect, then drops the connection so run handshakes again.
     */
    public synchronized void serviceFailure(Object eventData, Object memberId) {
        if (connectionListeners.isEmpty())
            return;

        ObjectHolder objectHolder = new ObjectHolder(memberId);
        for (Object listener : connectionListeners.keySet()){
            SpaceConnectionListener connectionListener = (SpaceConnectionListener) listener;
            connectionListener.onSpaceDisconnect(objectHolder);
        }
        setConnected(false);
    }

    /**
     * Fixed monitor settings passed to the fault detector through setConfiguration; they are not
     * taken from the ReplicationPolicy.
     */
    private String[] getMonitorConfiguration()
    {
        String prefix = ListenerRegistry.class.getName();
        String[] config = new String[4];
        config[0] = "-";
        config[1] = prefix + ".retryCount=3";
        config[2] = prefix + ".invocationDelay=1000";
        config[3] = prefix + ".retryTimeout=100";
        return config;
    }
    
    public static Logger getLogger() {
    	return logger;
    }

}


//end of class ReplicationChannel
