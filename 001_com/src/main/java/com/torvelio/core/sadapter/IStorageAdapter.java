package com.torvelio.core.sadapter;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.support.SpaceEngine;
import com.torvelio.support.ValueHolder;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import net.jini.core.transaction.server.ServerTransaction;

/**
 * an interface representing the storage adapter.
 * <p>
 * positionKey, the last String of the write, transaction and last-packet methods, is the redo-log
 * position key of the record LogProcessor is applying, or null when CacheEngine calls directly.
 * A non-null key is stored as the adapter's log file position, as updateLogFilePosition does.
 */

public interface IStorageAdapter {
	/**
	 * replPolicy may be null for a non-replicated space; MemorySA then keeps no redo log unless
	 * the engine is recovering.
	 */
	public void  init(Properties spaceConfig, SpaceEngine engImpl, 
					String containerName,String spaceName,Hashtable xtnTable, Hashtable xtnIdTable,
					int initMode, ReplicationPolicy replPolicy)
					throws SAException;
	/**
	 * The returned context is passed back as cntx to later calls and may be null; MemorySA always
	 * returns null.
	 */
	public ValueHolder    initContext (ValueHolder cntx) throws SAException;
	public void     closeContext (ValueHolder cntx) throws SAException;
	public void    handleTypeTable (ValueHolder cntx,
									String entryName,
									MarshObject value,
									int    status) throws SAException;
	public void    handleXtnTable (ValueHolder cntx,
								   ServerTransaction serverTransaction,
								   MarshObject value,
								   int    status,
								   String positionKey) throws SAException;
	/**
	 * shouldReplicate (CacheEngine's flag, or the log record's updateRedoLog) decides whether a redo
	 * packet is appended; a non-null redoConf advances the last processed key of its member.
	 */
	public void    insertEntry  (ValueHolder cntx,
								   EntryHolder ent,
								   boolean shouldReplicate,
								   RedoConfirmation redoConf,
								   String positionKey,
								   long replicationFifoPosition) throws SAException;
	/**
	 * ents and shouldReplicate are parallel arrays; a null flag array means nothing is logged in
	 * MemorySA.
	 */
	public void    insertEntries(ValueHolder cntx, EntryHolder[] ents, 
								 boolean[] shouldReplicate, String positionKey)  throws SAException;
	public void    insertTemplate(ValueHolder cntx,
								  TemplateHolder  tmpl,
								  boolean shouldReplicate,
								  RedoConfirmation redoConf,
								  String positionKey) throws SAException;
	public void    updateEntry  (ValueHolder cntx,
								   EntryHolder ent,
								   boolean shouldReplicate,
								   RedoConfirmation redoConf,
								   String positionKey) throws SAException;
	
	/**
	 * May return null when the adapter stores no entries.
	 */
	public EntryHolder    getEntry  (ValueHolder cntx,
										Object UID, 
										String entryClassName,
										EntryHolder template) throws SAException;
	public void    removeEntry  (ValueHolder cntx,
								  EntryHolder ent,
								  boolean shouldReplicate,
								  RedoConfirmation redoConf,
								  String positionKey,
								  boolean fromLeaseExpiration) throws SAException;
	public void    removeTemplate(ValueHolder cntx,
									TemplateHolder tmpl,
									boolean shouldReplicate,
									RedoConfirmation redoConf,
									String positionKey) throws SAException;
	/**
	 * The iterator factories may return null instead of an empty iterator; MemorySA always does.
	 */
	public ISAdapterIterator makeClassTableIter(ValueHolder cntx) 
									throws SAException;
	public ISAdapterIterator makeXtnTableIter(ValueHolder cntx) 
									throws SAException;
	public ISAdapterIterator makeTemplatesIter(ValueHolder cntx) 
									throws SAException;
	public ISAdapterIterator makeEntriesIter(ValueHolder cntx,
											 TemplateHolder tpl,
											 long leaseCutoff, long returnOnlyUIDsCutoff,
											 String[] respectedClasses,
											 boolean exactTemplateMatch)
										throws SAException;
	public ISAdapterIterator makeExprEntriesIter(ValueHolder cntx,
											List sqlQueries)
										throws SAException;
	public ISAdapterIterator makeUnderXtnEntriesIter(ValueHolder cntx,ServerTransaction axtn,
			int lockType) throws SAException;
	
	public void removeXtnRelatedInfo(ValueHolder cntx, ServerTransaction txn,
													String positionKey)
										throws SAException;
	/**
	 * shouldReplicate is indexed in step with alist; the result is -1 when nothing is logged in
	 * MemorySA. storeEntries is true in phase 1 (CacheEngine passes phase == 1); only then do the
	 * persistent adapters write the transaction's entries.
	 */
	public long prepare(ValueHolder cntx, ServerTransaction txn, 
				ArrayList alist, boolean storeEntries, boolean[] shouldReplicate, 
				MarshObject serverTransaction, int op, boolean singleParticipant,String positionKey) throws SAException;
	public void commit(ValueHolder cntx, ServerTransaction txn,
				String positionKey,boolean anyUpdates)
				throws SAException;
	public void rollback(ValueHolder cntx, ServerTransaction txn,
			 String positionKey,boolean anyUpdates)
				throws SAException;
	public void extendLeasePeriod(ValueHolder cntx, long extension, String UID,String classname,
									 int objectType,
									 boolean shouldReplicate,
									 RedoConfirmation redoConf,
									 String positionKey)
										throws SAException;
	public int count(ValueHolder cntx, TemplateHolder matchVal, 
											String[] respectedClasses)
			throws SAException;
	/**
	 * Not declared to throw SAException, unlike its neighbours.
	 */
	public RedoConfirmation getRedoConfirmation(ValueHolder cntx, String spaceMemberName)  ;
	
	// Not transactional !
    public List getSyncPacketsFromRedoLog(ValueHolder cntx, long fromKey,int maxNumPackets) throws SAException;
    /**
     * Records that the named member confirmed redo packets up to lastConfirmedKey.
     */
    public void handleConfirmedSyncPackets(ValueHolder cntx, String spaceMemberName, long lastConfirmedKey) throws SAException;
	/**
	 * reInitialized is true when the member's replication state is reset (the Replicator passes true,
	 * with key 0, on recovery from global memory only; LogProcessor passes the record's
	 * reInitialized); MemorySA then records 0 and the persistent adapters let the key move backwards.
	 */
	public void updateLastPacketProcessed(ValueHolder cntx, String spaceMemberName, long lastKeyProcessed,boolean reInitialized,String positionKey) throws SAException;
	
	// NOT transactional
	public void leaveReplicationGroup(ValueHolder cntx,String groupName, String memberName,boolean fromReplication) throws SAException;
	// NOT transactional
	public void joinReplicationGroup(ValueHolder cntx,String groupName, ReplicationPolicy replicationPolicy,
									boolean fromReplication) throws SAException ;
	public String getLogFilePosition(ValueHolder cntx) throws SAException;
	public void updateLogFilePosition(ValueHolder cntx,String newLogFilePosArr) throws SAException;
	public void handleEnabledFifoClass(ValueHolder cntx, String className,boolean addToTable) throws SAException;
	/**
	 * Returns -1 in MemorySA, which keeps no fifo positions.
	 */
	public long getReplicationFifoPosition(ValueHolder cntx,long key) throws SAException;
	// NOT transactional !
	public void shutDown() throws SAException;
	// NOT transactional !
	public void dropClass(ValueHolder vh, String className) throws SAException;
	public long getLastPacketNumberFromRedoLog(ValueHolder cntx) throws SAException;
	/**
	 * MemorySA stores nothing from bulk and only advances redoConf's last processed key.
	 */
	public void bulkOperations(ValueHolder cntx,List bulk, RedoConfirmation redoConf) throws SAException;
	// NOT transactional !
	public long getLastConfirmedRedoKey(String remoteSpaceName) ;
}
