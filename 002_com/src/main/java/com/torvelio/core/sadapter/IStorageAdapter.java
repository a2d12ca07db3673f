package com.torvelio.core.sadapter;

import com.mileren.datasource.BulkItem;
import com.torvelio.kernel.lrmi.MarshObject;
import com.torvelio.core.EntryHolder;
import com.torvelio.core.JSpaceEngine;
import com.torvelio.core.NotifyTemplateHolder;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.cache.PEntry;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.cluster.SyncPacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.jini.core.transaction.server.ServerTransaction;

/**
 *
 * an interface class that represents a storage adapetr implementation.
 * a storage adapter is responsable for 
 * storing entries in a database/datasource.
 */
public interface IStorageAdapter {
	
    /**
     * init method with  parameters.
     * @param connDetails holds the parameters for the storage adapter.
     */
    public void init(Properties connDetails, JSpaceEngine engine, String spaceName, String fullSpaceName,
        Map<ServerTransaction, XtnEntry> xtnTable, Map<String, XtnEntry> xtnTableByName, int spaceRunMode, ReplicationPolicy replicaitonPolicy) throws SAException;
    
    /**
	 * creates a context for this storage adapter
	 * @return SA context
	 * @throws SAException
	 */
	public StorageAdapterContext initContext(StorageAdapterContext context) throws SAException;

	
	/**
	 * closes a given context 
	 * @param context to close must be of the actual type of the underlying storage adapter.
	 * @throws SAException
	 */
	public void closeContext(StorageAdapterContext context) throws SAException;
    
	 
    /**
     * writes an object and its uid to the hashtable that maps types/classes to the UID's.
     * if the "update" flag is set, the two values are already present in the table, 
     * and    ONLY the marshObject is to be updated.
     * if the "remove" flag is set, the table entry is to be removed.
     * @param classname - the classname to write into the table.
     * @param marshObject - the marshObject to write into the table.
     * @param flags = one of: insert, update,remove.
     * @throws SAException
     */
    public void handleTypeTable(StorageAdapterContext context,String classname, MarshObject marshObject, int flags)
    	throws SAException;

    
    /**
     * writes an object into the xtns table. 
     * @param xtnID - the transaction id.
     * @param marshObject - the transaction object.
     * @param flags - insert, update or remove from the xtns table.
     * @param managerID - the manager id to write into the table.
     * @throws SAException
     */
    public void handleXtnTable(StorageAdapterContext context, ServerTransaction xtnID, MarshObject marshObject, int flags, String managerID)
    	throws SAException;
    
    
    /**
     * inserts the uid the class table indicates.
     * this is done by first getting the class name from the uid's table, and doing an insert 
     * in the relevant class table.
     * some fields of the entry holder are written into the UIDs table, some others into their
     * relevant class table. see explaination for "metaproperties" in the code.
     * @param eh - the entry holding the uid/fields to store in the table.
     * @param fromRedoLog - indicates src of call.
     * @param reConf - the redo log confirmation record.<p>
     * @throws SAException
     */
    public void insertEntry(StorageAdapterContext context, EntryHolder eh,
    			boolean fromRedoLog, RedoConfirmation reConf,String srcMemberName, long regID)
    	throws SAException; 

    
    /**
     * inserts a batch of FIFO entries(same class name) to DB. if batch size greater than 1.
     * @throws SAException
     */
    public void insertEntries(StorageAdapterContext context,EntryHolder[] eh,boolean[] shouldExtendExpiration,String className)
    	throws SAException; 

    
    /**
   * inserts a notify template to DB. 
   * @param nt - The template holder
   * @param fromRedoLog - is it run from redo log
   * @param reConf - the redo log confirmation record
	 * @throws SAException
     */
    public void insertTemplate(StorageAdapterContext context,NotifyTemplateHolder nt,
        boolean fromRedoLog, RedoConfirmation reConf,String srcMemberName)
      throws SAException;
    
    /**
     * updates an entry in the DB. an entry can be either in the entries table
     * AND/OR in class table(if it is a different object).
     * if it is an entry in the entries table only, the method decides 
     * it, and updates the entries table only (both table = false).
     * if it is in both, it is updated in both.
     * if it is only in the class table(same object), it is only updated there.
	 * @param eh - the entry to be updated.
	 * @param fromRedoLog - indicates src of call.
	 * @param reConf - the redo log confirmation record.<p>
     * @throws SAException
     */
    public void updateEntry(StorageAdapterContext context, EntryHolder eh,
    			boolean fromRedoLog, RedoConfirmation reConf,String srcMemberName)
    	throws SAException;

    
    /**
     * gets an entry from the entries table.
     * 1. find className from uid in uid's table.
     * 2. get fields by uid from uid's table.
     * 3. get fields by uid from class's table.
     * @param uid - the entries uid.
     * @param className - the entries class name.
     * @return the entryHolder with the entry's fields.
     * @throws SAException
     */
    public EntryHolder getEntry(StorageAdapterContext context,Object uid, String className,EntryHolder templ)
    	throws SAException;
    
    
    /**
     * removes an entry from the entries(and/or the class) table.
     * the entry is removed from its relevant table only if
     * it is an entry that was taken from a class table (and not the entries table).
     * if it is an entry that was taken from the entries table, the method decides 
     * it, and removes it from entries table only (entries = true) and from classtable(if any).
     * @param eh - the entry to remove.
     * @param fromRedoLog - indicates src of call.
     * @param reConf - the redo log confirmation record.
     * @throws SAException
     */
    public void removeEntry(StorageAdapterContext context, EntryHolder eh, boolean fromRedoLog, 
				RedoConfirmation reConf, String srcMemberName,boolean rollbackOp)
    	throws SAException;

    /**
     * Unlike its redo-log neighbours, this method takes no context and declares no SAException.
     */
    public void insertSyncPacketToRedoLog(SyncPacket sp,String className,boolean isLocalClass);
    
    /**
     * removes a template(used in replication mode).
     * @param nt - the template holder
     * @param fromRedoLog - indicates src of call.
     * @param reConf - the redo log confirmation record.
     * @throws SAException
     */
    public void removeTemplate(StorageAdapterContext context, NotifyTemplateHolder nt,
        boolean fromRedoLog, RedoConfirmation reConf,String srcMemberName)
      throws SAException;

    /**
     * gets an iterator of all the keys in the classtable.
     * i.e. the classtable, or all the classtables, will be scanned, and an iterator
     * will be built that holds the values read from it/them.
     * @return a SingleClassIterator that contains the classname for the table,
     * 		   and the keys of the entries in it.
     * @throws SAException
     */
    public ISAdapterIterator<MarshObject> makeClassTableIter(StorageAdapterContext context)
			throws SAException;

    
    /**
     * gets an iterator of all the keys in the xtns table.
     * i.e. the xtns table, or all the xtn, will be scanned, and an iterator
     * will be built that holds the values read from it/them.
     * @return an iterator that contains the <xtnID, manager> pairs for the the table.
     * @throws SAException
     */
    public ISAdapterIterator<MarshObject> makeXtnTableIter(StorageAdapterContext context)
        throws SAException;
    
    /**
     * gets an iterator over the stored notify templates.
     * @return an iterator over the notify templates.
     * @throws SAException
     */
    public ISAdapterIterator<NotifyTemplateHolder> makeTemplatesIter(StorageAdapterContext context)
        throws SAException;

    
    /**
     * gets an iterator on a class table/s according to the passed template.
     * @param tmpl - a template, from which the values are used to build a query.
     * @param fields - the names and orders of returned fields to expect.
     * 				IMPORTANT: a null value meand expect all fieldsFromClassTbl.
     * @return an iterator.
     * @throws SAException
     */
    public ISAdapterIterator<EntryHolder> makeEntriesIter(StorageAdapterContext context,
    				TemplateHolder tmpl,long top, long maxResultSize, String[] fields,
                    boolean includeDirtyEntries)
    	throws SAException; 
        
    /**
     * gets an iterator on a class table/s according to the passed expressions.
     * @param expressions - the expressions to match in the query.
     * @return an iterator.
     * @throws SAException
     */
    public ISAdapterIterator<EntryHolder> makeExprEntriesIter(StorageAdapterContext context,
            	List<String> expressions) throws SAException;

    
    /**
     * gets an iterator over all entries that were updated under a given transaction.
     * for each entry, this method needs to return the entriesUIDTable.data.
     * @param xtnID - the transaction id whos entries are needed.
     * @return an iterator on all entries that were affected by the xtn.
     * @throws SAException
     */
    public ISAdapterIterator<EntryHolder> makeUnderXtnEntriesIter(StorageAdapterContext context, ServerTransaction xtnID, int modifiers)
    	throws SAException;
    
    /**
     * removes the information related to the given transaction.
     * @param xtnID - the xtn id.
     * @throws SAException
     */
    public void removeXtnRelatedInfo(StorageAdapterContext context, ServerTransaction xtnID, String memberName)
    	throws SAException;
    
    
    /**
     * operatres on a transaction. at this phase writes to the xtn table.
     * @param xtnID - the xtn id.
     * @param entries - the cache entries for the given transaction's id.
     * @param fromRedoLog - indicates src of call.
     * @return newXtnData - the updated xtn data.
     * @throws SAException 
     */
    public long prepare(StorageAdapterContext context, ServerTransaction xtnID, ArrayList<PEntry> entries,
			boolean lockEntries, boolean[] publishOps, MarshObject xtnObj, int prepareState,
			boolean fromRedoLog, String memberName)
	throws SAException;

    
    /**
     * operatres on a transaction. this means that all entries of this transaction must now 
     * be finalized(meaning, for each entry, either the writeLock is to be removed or
     * the entry must be deleted. the action depends on what op was made with this entry). <br>
     * a commit sequence is designed as follows:<br>
     * if(isSingleParticipant)<br>
     * {<br>
     * 	call CommitChanges.<br>
     * 	notify local cache manager.<br>
     * 	call ManipulateMetaData.<br>
     * 	remove xtn from XtnTable.<br>
     * }<br>
     * else<br>
     * {<br>
     * 	call CommitChanges.<br>
     * 	update Xtn in XtnTable.<br>
     * 	notify local cache manager.<br>
     * }<br>
     * BUT since the first clauses of the if are combinations of the basic operations, this is replaced with:<br>
	 * 	if(!isSingleParticipant)<br>
     *	{<br>
     *		CommitChanges.<br>
     *		update Xtn in XtnTable.<br>
     *		notify local cache manager.<br>
     *	}<br>
     *	else<br>
     *	{<br>
     *		if(lease == 0)//xtn expired.<br>
     * 		- notify local cache manager.<br>
     * 		else - call CommitChanges.<br>
     * 		call ManipulateMetaData.<br>
     * 		remove xtn from XtnTable.<br>
     * }<br>
     * the commitChanges method writes all committed entries / does delete where needed.
     * @param xtnID - the xtn id.
     * @param fromRedoLog - indicates src of call.
     * @throws SAException
     */
    public void commit(StorageAdapterContext context, ServerTransaction xtnID, String srcMemberName,
    		boolean fromRedoLog) throws SAException;
    

    /**
     * treats a rollback operation for an entry. when this call is made, 2 states are possible for
     * the entry to be rollbacked:
     *         1. the entry is new and uncommitted --> the entry should be removed from entries table.
     *         2. the entry was taken from the class table --> the entry should be inserted into the class 
     * table and then removed from the uid table.
     * @param xtnID - the xtn id that holds the entry.
     * @param fromRedoLog - indicates src of call.
     * @throws SAException
     */
    public void rollback(StorageAdapterContext context, ServerTransaction xtnID, String srcMemberName,
    																	boolean fromRedoLog) 
		throws SAException;
    
    
    /**
     * extends an entry's or a template's lease.
     * @param uid - the entry or template's uid.
     * @param className
     * @param newExpiration - the new expiration to set.
     * @param fromRedoLog - indicates src of call.
     * @param reConf - the redo log confirmation record.
     * @param uidName - grouped by meta/class 
     * @param txnId - should be 0 if meta
     * @throws SAException
     */
    public void extendLeasePeriod(StorageAdapterContext context, long uid,
    		String className, String txnId, int newExpiration,
    		boolean fromRedoLog, RedoConfirmation reConf, String uidName, boolean template)
		  throws SAException;
    
    /**
     * gets a counter per uid/class.
     * @param eh
     * @param fields
     * @return
     */
    public int count(StorageAdapterContext context, TemplateHolder eh, String[] fields)
    	throws SAException;

	public long getReplicationFifoPosition(StorageAdapterContext context,
			long currentKey) throws SAException;

	public void handleEnabledFifoClass(StorageAdapterContext context,
			String className, boolean enabled) throws SAException;

	/**
	 * The position is passed as a String both here and in updateLogFilePosition, so its format is
	 * left to the adapter.
	 */
	public String getLogFilePosition(StorageAdapterContext context) throws SAException;
	
	public void updateLogFilePosition(StorageAdapterContext context,String position) throws SAException;

	public void joinReplicationGroup(StorageAdapterContext context,String replGroupName,
			ReplicationPolicy replPolicy,boolean needValidate) throws SAException;
	
	public void leaveReplicationGroup(StorageAdapterContext context,String replGroupName,String sourceMemberName,
			boolean needValidate) throws SAException;
	
	public void updateLastPacketProcessed(StorageAdapterContext context,String classname, long lastPacket,
			boolean fromRedoLog,String memberName,boolean insert) throws SAException;

	public void handleConfirmedSyncPackets(StorageAdapterContext context,String classname, long upperCLeanRange,
			boolean fromRedoLog) throws SAException;

	public List<SyncPacket> getSyncPacketsFromRedoLog(StorageAdapterContext context,long lastReceivedKey, int maxResultSize, long minCleanRedoKey,
			boolean includeNonConfirmed)
			throws SAException;

	
	/**
	 * This is the only method here that takes a context but declares no SAException.
	 */
	public RedoConfirmation getRedoConfirmation(StorageAdapterContext context, String classname) ;	
	
	/**closes the storage adapter (disconnects from the underlying system)
	 * @throws SAException
	 */
	
	public void shutDown() throws SAException;
	/**
	 * 
	 * @param context
	 * @param className
	 * @throws SAException
	 */
	public void dropClass(StorageAdapterContext context, String className) throws SAException;
	
	/**
	 * get the last packet number from reo log
	 * @return
	 * @throws SAException
	 */
	public long getLastPacketNumberFromRedoLog()
		throws SAException;

	/**
	 * Unlike getLastConfirmedRedoKey, this method takes no source member name and declares
	 * SAException.
	 */
	public long getMinimumConfirmedKeyFromRedoLog(boolean includeNonConfirmed)
		throws SAException;
	
	public void clearConfirmedSyncPacketsFromRedoLog(StorageAdapterContext context)
		throws SAException;
	
    /**
     * 
     * bulk operations
	 * 
     * @param bulkOpList
     * @throws SAException
     */
	public void bulkOperations (StorageAdapterContext context, List<BulkItem> bulkOpList, RedoConfirmation reConf)
		throws SAException;
	
	/**
	 * get last redo key in redoLog
	 * @param srcMemberName - source name
	 * @param isIncludeNonConfirmed
	 * @return
	 */
	public long getLastConfirmedRedoKey(String srcMemberName,boolean isIncludeNonConfirmed);
	
	
	/**
	 * cleans rows from RedoLog for the given source
	 * @param srcmemberName - source name
	 * @param rangeKey - key of the range to clean
	 * @throws SAException
	 */
	public void cleanRedoLog(StorageAdapterContext context, String srcmemberName,
			long rangeKey, boolean includeNonConfirmed) throws SAException;
	
	/**
	 * initializes historical part in RedoLog table if it is not exists
	 * use with MileRen as historical redo log
	 * @param lastRefKey refereshBatchSize * groups count
	 * @throws SAException
	 */
	public void initRedoLog(StorageAdapterContext context, long lastRefKey) throws SAException;
}
