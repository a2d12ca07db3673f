/*
 * Keeps no entries and serves only as the replication redo log of a space, held in a
 * MemoryRedoLog. Writes, updates, removals, template changes, lease extensions and prepared
 * transactions append redo packets when asked to replicate. A non-null RedoConfirmation moves the
 * sending member's last processed key forward. Reads, counts and iterators return null, 0 or -1.
 * The redo log exists only once init has found recovery or a replication policy, or once
 * joinReplicationGroup has created it, and most methods call it without a null check.
 */
package com.torvelio.core.sadapter;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.cache.PEntry;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.support.MemoryRedoLog;
import com.torvelio.support.SpaceEngine;
import com.torvelio.support.ValueHolder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * In-Memory Storage Adapter that stores no entries and only keeps
 * the replication redo log.
 *
 */
public class MemorySA implements IStorageAdapter {

	/**
	 * Kept so that joinReplicationGroup can build the redo log later if init did not.
	 */
	private SpaceEngine spaceEngine;
	/**
	 * Null until init or joinReplicationGroup creates it; only shutDown and the append in
	 * insertEntry test it for null first.
	 */
	private MemoryRedoLog replicationHandler;
	/**
	 * Set only when the engine has a cluster policy; join and leave synchronize on it, so they
	 * need that policy.
	 */
	private Object syncLock;
	/**
	 * When true, insert and update packets carry the EntryHolder; when false they carry null,
	 * while removals and prepared takes carry it either way.
	 */
	private boolean replicateOriginalState;

	/**
	 * Of the arguments only the engine and replPolicy are used; the tables, names, mode and
	 * configuration are ignored.
	 */
	public void init(
		Properties spaceConfig,
		SpaceEngine engImpl,
		String containerName,
		String spaceName,
		Hashtable xtnTable,
		Hashtable xtnIdTable,
		int initMode,
		ReplicationPolicy replPolicy)
		throws SAException {
		
		spaceEngine = engImpl;

		// init the replication redo log
		if (spaceEngine.isRecovering() || replPolicy != null) {
			// A recovering space gets a redo log even with a null policy, and
			// replicateOriginalState then stays false.
			replicationHandler = new MemoryRedoLog(spaceEngine, replPolicy);
			if (replPolicy != null)
				replicateOriginalState = replPolicy.isReplicateOriginalState();
		}

		// The lock is created at init time, so a cluster policy set on the engine afterwards is
		// not seen.
		if (spaceEngine.clusterPolicy != null) {
			syncLock = new Object();
		}

	}

	/**
	 * No per-call context is kept, so null is returned and later cntx arguments are only passed on
	 * to the redo log.
	 */
	public ValueHolder initContext(ValueHolder cntx) throws SAException {
		return null;
	}

	public void closeContext(ValueHolder cntx) throws SAException {
	}

	public void handleTypeTable(
		ValueHolder cntx,
		String entryName,
		MarshObject value,
		int status)
		throws SAException {
	}

	public void handleXtnTable(
		ValueHolder cntx,
		ServerTransaction serverTransaction,
		MarshObject value,
		int status,
		String positionKey)
		throws SAException {
	}

	/**
	 * A redo packet with operation 0 is appended only when shouldReplicate is set.
	 */
	public void insertEntry(
		ValueHolder cntx,
		EntryHolder ent,
		boolean shouldReplicate,
		RedoConfirmation redoConf,
		String positionKey,
		long replicationFifoPosition)
		throws SAException {
		
		// log stuff for replication
		if (shouldReplicate && replicationHandler != null)
			replicationHandler.appendRedoWithHolder(
				(byte) 0,
				ent.m_UID,
				false,
				1,
				ent.m_ClassName,
				replicateOriginalState ? ent : null,
				cntx);

		// Checked apart from shouldReplicate, so a packet applied from another member records its
		// key even when nothing is logged here.
		if (redoConf != null)
			replicationHandler.setLastProcessedKey(redoConf.m_SpaceMemberName, redoConf.m_LastKeyProcessed);
	}

	/**
	 * Same shape as insertEntry but logs operation 3, and the append itself has no null check on
	 * the redo log.
	 */
	public void updateEntry(
		ValueHolder cntx,
		EntryHolder ent,
		boolean shouldReplicate,
		RedoConfirmation redoConf,
		String positionKey)
		throws SAException {
		
		// log stuff for replication
		if (shouldReplicate)
			replicationHandler.appendRedoWithHolder(
				(byte) 3,
				ent.m_UID,
				false,
				1,
				ent.m_ClassName,
				replicateOriginalState ? ent : null,
				cntx);

		if (redoConf != null)
			replicationHandler.setLastProcessedKey(redoConf.m_SpaceMemberName, redoConf.m_LastKeyProcessed);
	}

	public void insertEntries(
		ValueHolder cntx,
		EntryHolder[] ents,
		boolean[] shouldReplicate,
		String positionKey)
		throws SAException {
		
		// log stuff for replication
		if (shouldReplicate != null) {
			// Length comes from shouldReplicate, so ents must be at least as long. There is no
			// redoConf, so no key is advanced.
			for (int i = 0; i < shouldReplicate.length; i++) {
				if (!shouldReplicate[i])
					continue;
				// Each flagged index appends its own packet; for flags {true, false, true} only
				// ents[0] and ents[2] are logged.
				replicationHandler.appendRedoWithHolder(
					(byte) 0,
					ents[i].m_UID,
					false,
					1,
					ents[i].m_ClassName,
					replicateOriginalState ? ents[i] : null,
					cntx);
			}
		}
	}

	/**
	 * The packet has no holder; its type is 5 when the template has no class name and 3 otherwise,
	 * and the notify type goes with it.
	 */
	public void insertTemplate(
		ValueHolder cntx,
		TemplateHolder tmpl,
		boolean shouldReplicate,
		RedoConfirmation redoConf,
		String positionKey)
		throws SAException {

		// log stuff for replication
		if (shouldReplicate)
			replicationHandler.appendRedoPacket(
				(byte) 0,
				tmpl.m_UID,
				false,
				tmpl.m_ClassName == null ? 5 : 3,
				tmpl.m_NotifyType,
				tmpl.m_ClassName,
				null,
				cntx);

		if (redoConf != null)
			replicationHandler.setLastProcessedKey(redoConf.m_SpaceMemberName, redoConf.m_LastKeyProcessed);
	}

	public EntryHolder getEntry(
		ValueHolder cntx,
		Object UID,
		String entryClassName,
		EntryHolder template)
		throws SAException {
		// Nothing is stored here, so no lookup can find an entry.
		return null;
	}

	public void removeEntry(
		ValueHolder cntx,
		EntryHolder ent,
		boolean shouldReplicate,
		RedoConfirmation redoConf,
		String positionKey,
		boolean fromLeaseExpiration)
		throws SAException {

		// log stuff for replication
		if (shouldReplicate)  {
			// Lease-expiration removals are logged as operation 5 (cancel lease), and all others as 1.
			int packetOperation = fromLeaseExpiration ? 5 : 1; 
			 
			// The removed entry's holder is always sent, whatever replicateOriginalState says.
			replicationHandler.appendRedoWithHolder(
			        (byte) packetOperation,
					ent.m_UID,
					false,
					1,
					ent.m_ClassName,
					ent,
					cntx);
		}
		if (redoConf != null)
			replicationHandler.setLastProcessedKey(redoConf.m_SpaceMemberName, redoConf.m_LastKeyProcessed);
	}

	/**
	 * Logged as operation 5, with the same type choice and notify type as insertTemplate.
	 */
	public void removeTemplate(
		ValueHolder cntx,
		TemplateHolder tmpl,
		boolean shouldReplicate,
		RedoConfirmation redoConf,
		String positionKey)
		throws SAException {

		// log stuff for replication
		if (shouldReplicate)
			replicationHandler.appendRedoPacket(
				(byte) 5,
				tmpl.m_UID,
				false,
				tmpl.m_ClassName == null ? 5 : 3,
				tmpl.m_NotifyType,
				tmpl.m_ClassName,
				null,
				cntx);

		if (redoConf != null)
			replicationHandler.setLastProcessedKey(redoConf.m_SpaceMemberName, redoConf.m_LastKeyProcessed);
	}

	/**
	 * Every make*Iter method returns null, since there are no stored classes, transactions,
	 * templates or entries to walk.
	 */
	public ISAdapterIterator makeClassTableIter(ValueHolder cntx) throws SAException {
		return null;
	}

	public ISAdapterIterator makeXtnTableIter(ValueHolder cntx) throws SAException {
		return null;
	}

	public ISAdapterIterator makeTemplatesIter(ValueHolder cntx) throws SAException {
		return null;
	}

	public ISAdapterIterator makeEntriesIter(
		ValueHolder cntx,
		TemplateHolder tpl,
		long leaseCutoff,
		long returnOnlyUIDsCutoff,
		String[] respectedClasses,
		boolean exactTemplateMatch)
		throws SAException {
		return null;
	}

	public ISAdapterIterator makeExprEntriesIter(ValueHolder cntx, List sqlQueries) throws SAException {
		return null;
	}

	public ISAdapterIterator makeUnderXtnEntriesIter(ValueHolder cntx, ServerTransaction txn, int lockType)
		throws SAException {
		return null;
	}

	public void removeXtnRelatedInfo(ValueHolder cntx, ServerTransaction txn, String positionKey) throws SAException {
	}

	/**
	 * Only entries write-locked by txn, not deleted and flagged in shouldReplicate[i] are logged.
	 * alist items must be PEntry.
	 */
	public long prepare(
		ValueHolder cntx,
		ServerTransaction txn,
		ArrayList alist,
		boolean storeEntries,
		boolean[] shouldReplicate,
		MarshObject serializedXtn,
		int xtnOperation,
		boolean singleParticipant,
		String positionKey)
		throws SAException {
		// This stays -1 when shouldReplicate is null, alist is empty or no entry qualifies;
		// otherwise it holds the last append's result.
		long redoFileCapacity = -1;

		if (shouldReplicate == null)
			return redoFileCapacity;
		int size = alist.size();
		if (size == 0)
			return redoFileCapacity;
		// The index i is used for both alist and shouldReplicate, so the flag array must be at
		// least as long as alist.
		for (int i = 0; i < size; i++) {
			PEntry curEntry = (PEntry) alist.get(i);
			EntryHolder ent = curEntry.m_EntryHolder;
			// For example, if the second of three entries is deleted and the others are
			// write-locked by txn and flagged, only the first and third are appended.
			if (ent != null
				&& shouldReplicate[i]
				&& !ent.m_Deleted
				&& (ent.m_WriteLockOwner != null)
				&& ent.m_WriteLockOwner.equals(txn)) {
				// Lock operation 1 is logged as a write (0) and 7 as an update (3); any other lock
				// operation is logged as 1 and always carries the holder.
				switch (ent.m_WriteLockOperation) {
					case 1 :
						// log stuff for replication
						redoFileCapacity =
							replicationHandler.appendRedoWithHolder(
								(byte) 0,
								ent.m_UID,
								false,
								1,
								ent.m_ClassName,
								replicateOriginalState ? ent : null,
								cntx);

						break;

					case 7 :
						// log stuff for replication
						redoFileCapacity =
							replicationHandler.appendRedoWithHolder(
								(byte) 3,
								ent.m_UID,
								false,
								1,
								ent.m_ClassName,
								replicateOriginalState ? ent : null,
								cntx);
						break;

					default : // Take/Read
						// log stuff for replication
						redoFileCapacity =
							replicationHandler.appendRedoWithHolder(
								(byte) 1,
								ent.m_UID,
								false,
								1,
								ent.m_ClassName,
								ent,
								cntx);

				}
			}
		}
		// With several appends, only the value from the last one is returned.
		return redoFileCapacity;

	}

	/**
	 * Commit and rollback log nothing, because the transaction's packets were already appended in
	 * prepare.
	 */
	public void commit(
		ValueHolder cntx,
		ServerTransaction txn,
		String positionKey,boolean anyUpdates)
		throws SAException {
	}

	public void rollback(
		ValueHolder cntx,
		ServerTransaction txn,
		String positionKey,boolean anyUpdates)
		throws SAException {
	}

	/**
	 * Unlike the other operations, no holder is sent; the caller gives the object type, and
	 * operation 2 is used.
	 */
	public void extendLeasePeriod(
		ValueHolder cntx,
		long extension,
		String UID,
		String classname,
		int objectType,
		boolean shouldReplicate,
		RedoConfirmation redoConf,
		String positionKey)
		throws SAException {

		// log stuff for replication
		if (shouldReplicate)
			replicationHandler.appendRedo(
				(byte) 2,
				UID,
				false,
				objectType,
				classname,
				cntx);

		if (redoConf != null)
			replicationHandler.setLastProcessedKey(redoConf.m_SpaceMemberName, redoConf.m_LastKeyProcessed);
	}

	public int count(
		ValueHolder cntx,
		TemplateHolder matchVal,
		String[] respectedClasses)
		throws SAException {
		// With no stored entries, every match count is zero.
		return 0;
	}

	public RedoConfirmation getRedoConfirmation(ValueHolder cntx, String spaceMemberName) {
		return replicationHandler.getConfirmation(spaceMemberName);
	}
	// Not transactional !
	public List getSyncPacketsFromRedoLog(ValueHolder cntx, long fromKey, int maxNumPackets) throws SAException {
		// Reads straight from the in-memory log; fromKey and maxNumPackets are passed through
		// unchanged.
		return replicationHandler.getRedoPackets(fromKey, maxNumPackets);
	}

	// NOT transactional
	public void handleConfirmedSyncPackets(ValueHolder cntx, String sourceMemberName, long infoKey)
		throws SAException {
		// Records infoKey as the last confirmed key of the source member, as kept by the redo log.
		replicationHandler.confirmKey(sourceMemberName, infoKey);
	}

	// NOT transactional
	public void updateLastPacketProcessed(
		ValueHolder cntx,
		String spaceMemberName,
		long lastKeyProcessed,
		boolean reInitialized,
		String positionKey)
		throws SAException {
		// A reinitialized member has its last processed key reset to 0.
		replicationHandler.setLastProcessedKey(spaceMemberName, reInitialized ? 0 : lastKeyProcessed);
	}

	// NOT transactional
	public void leaveReplicationGroup(
		ValueHolder cntx,
		String groupName,
		String memberName,
		boolean fromReplication)
		throws SAException {
		// Removal is serialized with joins on the same lock, so membership changes do not
		// interleave.
		synchronized (syncLock) {
			replicationHandler.removeMember(groupName, memberName, fromReplication);
		}
	}

	// NOT transactional
	public void joinReplicationGroup(
		ValueHolder cntx,
		String groupName,
		ReplicationPolicy replicationPolicy,
		boolean fromReplication)
		throws SAException {
		// The redo log is built here if init did not build it, using this call's policy; holding
		// the lock stops two concurrent joins from each creating one.
		synchronized (syncLock) {
			if (replicationHandler == null)
				replicationHandler = new MemoryRedoLog(spaceEngine, replicationPolicy);
			replicationHandler.addMember(groupName, replicationPolicy, fromReplication);
		}
	}

	public String getLogFilePosition(ValueHolder cntx) throws SAException {
		return null;
	}

	public void updateLogFilePosition(ValueHolder cntx, String newLogFilePosArr) throws SAException {

	}

	public void handleEnabledFifoClass(ValueHolder cntx, String className, boolean addToTable) throws SAException {
	}

	/**
	 * No FIFO positions are stored, so every lookup gives -1.
	 */
	public long getReplicationFifoPosition(ValueHolder cntx, long savedSeqNumber) throws SAException {
		return -1;
	}

	// NOT transactional !
	public void shutDown() throws SAException {
		// Safe to call when no redo log was ever created.
		if (replicationHandler != null)
			replicationHandler.close();
	}

	// NOT transactional !
	public void dropClass(ValueHolder vh, String className) throws SAException {

	}

	public long getLastPacketNumberFromRedoLog(ValueHolder cntx) throws SAException {
		// Returns the redo log's last key, which needs the redo log to exist.
		return replicationHandler.getLastKey();
	}

	// NOT transactional !
	public void bulkOperations(ValueHolder cntx, List bulk, RedoConfirmation redoConf) throws SAException {
		// The bulk list is ignored and only the member's key advances, so redoConf must not be
		// null.
		replicationHandler.setLastProcessedKey(redoConf.m_SpaceMemberName, redoConf.m_LastKeyProcessed);
	}

	// NOT transactional !
	public long getLastConfirmedRedoKey(String remoteSpaceName) {
		// The key comes from the redo log's confirmation record for remoteSpaceName.
		return replicationHandler.getLastConfirmKey(remoteSpaceName);
	}

}
