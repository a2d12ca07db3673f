package com.torvelio.obf;
import com.torvelio.core.EntryDeletedException;
import com.torvelio.core.EntryHolder;
import com.torvelio.core.FifoException;
import com.torvelio.core.JSpaceImpl;
import com.torvelio.core.NoMatchException;
import com.torvelio.core.TemplateDeletedException;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TransactionConflictException;
import com.torvelio.core.TransactionNotActiveException;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.client.NotifyModifiers;
import com.torvelio.core.client.ReadTakeModifiers;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.ISLHolder;
import com.torvelio.kernel.IStoredList;
import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;
import net.jini.core.transaction.server.ServerTransaction;

public class TypeTable
{
    private static final Logger logger = Logger.getLogger("com.mileren.core.engine");

    public TypeTable2 typeTable;
    public CacheEngine storage;
    public Hashtable transactionTable;

    public boolean allowDirtyRead;

    //the global lock
    public Object lock;

    public ConcurrentHashMap entryLocks;

    public JSpaceImpl space;

    public boolean syncReplication;
    /**
     * One shared instance is thrown everywhere. Its stack trace is the one captured when the class
     * was initialised, not the throw site.
     */
    private static final EntryDeletedException entryDeletedException = new EntryDeletedException();
    public FilterTriggerNotifier filterNotifier;
    public EntryCache entryCache;

    
  
/************
 * apply template command on entry
 * @throws EntryDeletedException 
 * @throws TransactionConflictException
 * @throws NoMatchException 
 * @throws SAException 
 * @throws TransactionNotActiveException 
 */
    public void executeOperation(OperationContext context, TemplateHolder template, EntryHolder entry, boolean works_on_original,
    		boolean useTemplateToTriggerListener,boolean commitReplication, boolean checkEntryTimeXTN)
    		throws TransactionConflictException,EntryDeletedException,TemplateDeletedException
    		,TransactionNotActiveException, SAException, NoMatchException, FifoException 
    {
      boolean prev_works_on_orig_val = works_on_original;
      Object entry_lock_obj = null;
      Object template_lock_obj = null;
      // Set before the try so the finally block always clears it, whether the operation succeeds
      // or throws.
      context.processing = true; // Marks processing
      try {
		 // If subject is shadow, operate on base entry
      	String shadowUid = null;
	      // A shadow entry is never operated on directly. Its base entry is looked up by
	      // m_OtherUpdateUid, and the shadow uid travels down to applyTemplateOperation. If the
	      // base entry is gone, the template cannot be applied and the entry counts as deleted.
	      if (entry.m_Shadow) {
	      	shadowUid = entry.m_UID;
	      	entry = storage.getEntryHolderByUid(entry.m_OtherUpdateUid);
	      	if (entry == null) // The base entry is no longer available
	      	{
	      		throw entryDeletedException;
	      	}
	      }
	      
      // Operation 7 requires the updated entry to be of exactly the entry's class name, with no
      // subclass allowed. On mismatch the waiting template is answered with an error and removed,
      // if it is the original. TemplateDeletedException then lets a scanning caller move on to the
      // next template.
      if (template.m_TemplateOperation == 7 && !(template.m_UpdatedEntry.m_ClassName.equals(entry.m_ClassName)))
          {
                answerTemplateTimed(template, null, new RuntimeException(" Update: original entry and updated entry not from same class updated=" +      
                        template.m_UpdatedEntry.m_ClassName + " original=" + entry.m_ClassName) , 0);
                if ( works_on_original )
                	removeTemplate(context, template, SystemTime.timeMillis(),false, null);
                throw new TemplateDeletedException(template);
          }
      // Synchronous replication is started before the entry is touched, and only for operations 4,
      // 5 and 7 on an original template that has a proxy listener.
      if (space.syncReplicationEnabled && works_on_original && template.m_ProxyListener != null && (template.m_TemplateOperation == 4 || template.m_TemplateOperation == 5 || template.m_TemplateOperation == 7))
          performSyncReplication(context, template);
      // Lock order is always the global lock, then the entry lock, then the template lock. This
      // path starts without the global lock. The entry and template locks are released before the
      // global lock is taken for the retry, so the order is never inverted against the other
      // branch.
      if (!entry.m_MaybeUnderXtn && !template.m_MaybeUnderXtn)
          {
              try
              {
                  boolean entryUnderXtn;
                  // The release call passes storage.m_CachePolicy == 1. It must agree with which
                  // of the two getters obtained the lock object, so both sites test the same
                  // policy.
                  if (storage.m_CachePolicy == 1)
                      entry_lock_obj = entryCache.getLockObject(entry.m_UID, entry, true);
                  else
                      entry_lock_obj = entryCache.getLockObjectByUid((Object) entry.m_UID);

                  synchronized (entry_lock_obj)
                  {
                      // The template lock is taken only when the template itself is acted on or
                      // used to trigger a listener. Otherwise only the entry is locked.
                      if (prev_works_on_orig_val || useTemplateToTriggerListener)
                          {
                              template_lock_obj = entryCache.getLockObject(template.m_UID, template, true);
                              synchronized (template_lock_obj)
                              {
                                  entryUnderXtn = applyToEntry(context, template, entry, prev_works_on_orig_val, false, useTemplateToTriggerListener, commitReplication, checkEntryTimeXTN, shadowUid);
                              }
                          }
                      else
                  {
                          entryUnderXtn = applyToEntry(context, template, entry, prev_works_on_orig_val, false, useTemplateToTriggerListener, commitReplication, checkEntryTimeXTN, shadowUid);
                      }
                  }

                  // Release and clear both lock objects here so the finally block does not release
                  // them a second time. The finally block only covers an exception thrown before
                  // this point or during the retry.
                  if (template_lock_obj != null)
                      entryCache.releaseLockObject(template.m_UID, true);

                  entryCache.releaseLockObject(entry.m_UID, storage.m_CachePolicy == 1);    
                  entry_lock_obj = null;
                  template_lock_obj = null;

                  // the entry may be under transaction - apply again under the global lock
                  if (entryUnderXtn)
                      {
                          synchronized (lock)
                          {
                              if (storage.m_CachePolicy == 1)
                                  entry_lock_obj = entryCache.getLockObject(entry.m_UID, entry, true);
                              else
                                  entry_lock_obj = entryCache.getLockObjectByUid((Object) entry.m_UID);
                              synchronized (entry_lock_obj)
                              {
                                  if (prev_works_on_orig_val || useTemplateToTriggerListener)
                                      {
                                          template_lock_obj = entryCache.getLockObject(template.m_UID, template, true);
                                          synchronized (template_lock_obj)
                                          {
                                              applyToEntry(context, template, entry, prev_works_on_orig_val, true, useTemplateToTriggerListener, commitReplication, checkEntryTimeXTN, shadowUid);
                                          }
                                      }
                                  else
                                    applyToEntry(context, template, entry, prev_works_on_orig_val, true, useTemplateToTriggerListener, commitReplication, checkEntryTimeXTN, shadowUid);
                              }
                          }
                      }             
              }
              finally
              {
                if (template_lock_obj != null)
                    entryCache.releaseLockObject(template.m_UID, true);

                if (entry_lock_obj != null)
                	entryCache.releaseLockObject(entry.m_UID, storage.m_CachePolicy == 1);
              }
          }
      else
          {
              try
              {
                  synchronized (lock)
                  {
                    if (storage.m_CachePolicy == 1)
                        entry_lock_obj = entryCache.getLockObject(entry.m_UID, entry, true);
                    else
                        entry_lock_obj = entryCache.getLockObjectByUid((Object) entry.m_UID);

                        synchronized (entry_lock_obj)
                        {
                            if (prev_works_on_orig_val || useTemplateToTriggerListener)
                            {
                                template_lock_obj = entryCache.getLockObject(template.m_UID, template, true);
                                synchronized (template_lock_obj)
                                {
                                    applyToEntry(context, template, entry, prev_works_on_orig_val, true, useTemplateToTriggerListener, commitReplication, checkEntryTimeXTN, shadowUid);
                                }

                            }
                            else
                                applyToEntry(context, template, entry, prev_works_on_orig_val, true, useTemplateToTriggerListener, commitReplication, checkEntryTimeXTN, shadowUid);
                        }
                   }
              }
              finally
              {
                  if (template_lock_obj != null)
                      entryCache.releaseLockObject(template.m_UID, true);

                  if (entry_lock_obj != null)
                  	entryCache.releaseLockObject(entry.m_UID, storage.m_CachePolicy == 1);
              }
          }
      }
      finally
      {
    	  context.processing = false; // marks processing done
    	  // The completion notice is sent only once. It is skipped when there is no replication
    	  // data or when the context was already notified.
    	  if (context != null && syncReplication && context.replicationData != null && !context.replicationNotified)
    		  notifyOperationDone(context);
      }
    }


    /**
     * Applies the template on the entry, this may result actions like removing,
     * modifying etc...
     *
     * @param template              the template to apply
     * @param entry                 the entry to apply to
     * @param underGlobalLock       true if called under the global lock
     * @param useTemplateToTriggerListener so the template generates events for the registration, otherwise the entry will do it.
     * @throws FifoException
     * @return true if the entry may be under transaction and has to be applied under the global lock
     */
    public boolean applyToEntry(OperationContext context, TemplateHolder template, EntryHolder entry,
                             boolean works_on_original, boolean underGlobalLock, boolean useTemplateToTriggerListener,boolean checkEntryTimeXTN,boolean commitReplication, String shadowUid)
    throws TransactionConflictException,EntryDeletedException,TemplateDeletedException, TransactionNotActiveException
    		, SAException, NoMatchException, FifoException
    {
        if (underGlobalLock)
        {
            // Under the global lock the entry is fully re-validated before the template runs. Any
            // failed check throws EntryDeletedException, except where checkEntryTimeXTN relaxes
            // it.
            if (entry.m_Deleted && !checkEntryTimeXTN)
                throw entryDeletedException;

            EntryHolder check_entry = entry;

            // Only when the cache policy is not 1 is the entry re-read. For replicable changing
            // operations 7, 5 and 4 it is read from the cache by uid, so the holder that gets
            // replicated is the cached one. Otherwise it is read through storage.
            if (storage.m_CachePolicy != 1)
            {
                // if a change in entry can happen and it can be replicated 
                // get entry holder from cache only.
                if (shouldReplicate(template) && (template.m_TemplateOperation == 7 || template.m_TemplateOperation == 5 || template.m_TemplateOperation == 4))
                    check_entry = storage.getEntryHolderByUid(entry.m_UID);
                else
                    check_entry = storage.readEntry(context, entry);

	              // A missing re-read is tolerated only when checkEntryTimeXTN is set and storage
	              // is not memory-only. In that case the caller's holder is used instead.
	              if (check_entry == null && (!checkEntryTimeXTN || storage.memoryOnly))
	                  throw entryDeletedException;

	              if (check_entry != null && check_entry.m_Deleted && !checkEntryTimeXTN)
	                  throw entryDeletedException;

	              if (check_entry == null)
	            	  check_entry = entry;
            }

            // An entry write-locked with operation 1 by a transaction in status 7, 6 or 8 is
            // treated as already gone. If the owner is no longer in transactionTable, the check
            // passes.
            if (!checkEntryTimeXTN && check_entry.m_WriteLockOwner != null && (check_entry.m_WriteLockOperation == 1) )
            {
                XtnEntry original_trans = (XtnEntry)transactionTable.get(check_entry.m_WriteLockOwner);
                if (original_trans != null && (original_trans.m_Status == 7 ||
                		original_trans.m_Status == 6 ||
                		original_trans.m_Status == 8))
                    throw entryDeletedException;
            }
 
            // The same rule applies to entries write-locked with operation 4 or 5 by a transaction
            // in status 4, 3 or 5.
            if (!checkEntryTimeXTN && (check_entry.m_WriteLockOwner != null && (check_entry.m_WriteLockOperation == 4 || check_entry.m_WriteLockOperation == 5) ))
            {
                XtnEntry original_trans = (XtnEntry)transactionTable.get(check_entry.m_WriteLockOwner);
                if (original_trans != null && (original_trans.m_Status == 4 ||
                		original_trans.m_Status == 3 ||
                		original_trans.m_Status == 5) )
                    throw entryDeletedException;
            }

            // An entry whose expiration time is at or before now is processed as expired, then
            // rejected unless checkEntryTimeXTN. An expiration of 0 counts as expired here. The
            // entry's class must be registered in the type table, or the lookup yields null.
            if (check_entry.m_ExpirationTime <= SystemTime.timeMillis())
            {
                TypeTableEntry type_entry = (TypeTableEntry)typeTable.getTypeEntries().get(check_entry.m_ClassName);
                processEntry(context, check_entry, check_entry.m_ExpirationTime, false, false, null, type_entry.m_Replicatable, true);
                if (!checkEntryTimeXTN)
                    throw entryDeletedException;
            }

            // A template expiration of 0 means it never expires. A template that has expired is
            // removed first, answered with no result, and then reported as deleted.
            if (works_on_original)
            {
                if (template.m_Deleted)
                    throw new TemplateDeletedException(template);
                // remove expired template before ending process
                if (template.m_ExpirationTime != 0 && template.m_ExpirationTime <= SystemTime.timeMillis() )
                {
                	removeTemplate(context, template, template.m_ExpirationTime, false, null);
            		answerTemplate(template, null, null);
                    throw new TemplateDeletedException(template);
                }
                applyTemplateOperation(context, template, check_entry, works_on_original, useTemplateToTriggerListener, commitReplication, shadowUid);
            }
            else
                applyTemplateOperation(context, template, check_entry, works_on_original, useTemplateToTriggerListener, commitReplication, shadowUid);
        }
        else
            {
                // Without the global lock there are no write-lock checks against transactionTable.
                // Those checks run only in the global-lock pass.
                if (entry.m_Deleted && !checkEntryTimeXTN)
                    throw entryDeletedException;

                EntryHolder check_entry = entry;
                
                if (storage.m_CachePolicy != 1)
                {
                    check_entry = storage.readEntry(context, entry);

                    if (check_entry == null && (!checkEntryTimeXTN || storage.memoryOnly))
            	        throw entryDeletedException;

                    if (check_entry != null && check_entry.m_Deleted && !checkEntryTimeXTN)
            	        throw entryDeletedException;

                    if (check_entry == null)
                        check_entry = entry;
                }

                if (check_entry.m_ExpirationTime <= SystemTime.timeMillis())
                    {
                        TypeTableEntry type_entry = (TypeTableEntry)typeTable.getTypeEntries().get(check_entry.m_ClassName);
                        processEntry(context, check_entry, check_entry.m_ExpirationTime, false, false, null, type_entry.m_Replicatable, true);
                        if (!checkEntryTimeXTN)
                            throw entryDeletedException;
                    }

               // Returning here, before the template is applied, is what makes the caller retry
               // under the global lock. The expiry handling above can therefore run in both
               // passes.
               if (check_entry.m_MaybeUnderXtn)
                   return true;

               if (works_on_original)
               {
                   if (template.m_Deleted)
                       throw new TemplateDeletedException(template);

                    // remove expired template before ending process
                    if (template.m_ExpirationTime != 0 && template.m_ExpirationTime <= SystemTime.timeMillis() )
	                {
	                	removeTemplate(context, template, template.m_ExpirationTime, false, null);
                		answerTemplate(template, null, null);
	                    throw new TemplateDeletedException(template);
	                }
                    applyTemplateOperation(context, template, check_entry, works_on_original, useTemplateToTriggerListener, commitReplication, shadowUid);
                }
               else
                   applyTemplateOperation(context, template, check_entry, works_on_original, useTemplateToTriggerListener, commitReplication, shadowUid);
            }

        // False means the template was handled without needing the global lock.
        return false;
    }



    /**
     * Scans the templates matching the entry, first in the entry's own index list
     * and then in the index lists of its super classes.
     *
     * @param entry             the entry to apply to
     * @param transaction        represents if Transaction scan is require, if true only non
     *                          transaction or transaction represents by this transactionHolder
     *                          will be examined
     * @param templateOperation represents the type of scan
     */
    public void scanTemplates(OperationContext context, EntryHolder entry, int[] indexes, ServerTransaction transaction, boolean useTemplate,
                              short templateModifier, int templateOperation,boolean checkExpirationXTN)
    throws EntryDeletedException, SAException
    {

        // The entry's own class is scanned first, with class numeration 0 and no class name.
        // Superclass index lists follow.
        IStoredList index_list = (IStoredList)storage.readIndexedEntries(context, 0, null, entry, indexes);
        // The flag is reset for every scan. It becomes true only when a FIFO template is skipped
        // during a non-FIFO scan with templateOperation 0.
        context.pendingFifoTemplates = false; // Initial default value: no fifo templates waiting

        EntryReferenceCounter filterContext = null;
        // Reference comparison: a filter context exists only when the caller passed the
        // TOKEN_INDEXES array itself. Otherwise it stays null.
        if (indexes == IndexKinds.TOKEN_INDEXES)
            filterContext = filterNotifier.createContext(entry);

        if( index_list != null && !index_list.isEmpty())
        {
            ISLHolder slh = null;
            try
            {
                boolean matchTemplateFifoXtnFlag;
                for (slh = index_list.establishListScan(false); slh != null; slh = index_list.next(slh))
                {
                    EntryWrapper templ_wrapper = (EntryWrapper)slh.getSubject();
                    if( templ_wrapper == null )
                    	continue;

                    TemplateHolder template = storage.getTemplateHolder(templ_wrapper);
                    if (template == null)
                        continue;
                    matchTemplateFifoXtnFlag = (template.m_TemplateOperation == 3 || template.m_TemplateOperation == 5 || template.m_TemplateOperation == 7);
                    // A template qualifies if its operation is 3, 5 or 7, if there is no
                    // transaction, or if it was issued by this same transaction, compared by
                    // reference. A non-transactional operation-2 template also qualifies when
                    // dirty reads are allowed globally or by its modifiers.
                    if (matchTemplateFifoXtnFlag || transaction == null || transaction == template.m_XidOriginated ||
                    		(((allowDirtyRead || ReadTakeModifiers.isDirtyRead(template.m_OperationModifiers)) &&
                    				(template.m_XidOriginated == null && template.m_TemplateOperation == 2))))
                    {
                        // templateModifier 1 scans only FIFO templates. templateModifier 0 skips
                        // them.
                        if (!template.m_FifoTemplate && templateModifier == 1)
                            continue;

                        if (template.m_FifoTemplate && templateModifier == 0)
                        {
                            if (templateOperation == 0)
                                context.pendingFifoTemplates = true;
                            continue;
                        }

                        switch (template.m_TemplateOperation)
                        {
                            // Notify templates are filtered by whether their notify type covers
                            // this templateOperation. They are then re-checked under the
                            // template's own monitor, so deletion, expiry and transaction state
                            // are read consistently.
                            case 6:
                            {
                                if (!NotifyModifiers.isTake(template.m_NotifyType) && templateOperation == 5)
                                    continue;

                                if (!NotifyModifiers.isWrite(template.m_NotifyType) && templateOperation == 3)
                                    continue;

                                if (!NotifyModifiers.isLeaseExpiration(template.m_NotifyType) && templateOperation == 6)
                                    continue;

                                if (!NotifyModifiers.isUpdate(template.m_NotifyType) && templateOperation == 4)
                                    continue;

                                synchronized (template)
                                {
                                    if (template.m_Deleted)
                                        continue;

                                    if (template.m_ExpirationTime <= SystemTime.timeMillis() && template.m_ExpirationTime != 0)
                                        continue;

                                    // A template that may be under a transaction notifies only
                                    // while its transaction is still known and active.
                                    if (template.m_MaybeUnderXtn)
                                    {
                                        XtnEntry xtn_entry = (XtnEntry)transactionTable.get(template.m_XidOriginated);
                                        if (xtn_entry == null)
                                            continue;

                                        if (!xtn_entry.m_Active)
                                            continue;
                                    }
                                    //for notify templates read by a transaction - will not be replaced by new entries
                                    if (template.m_SCN > entry.m_SCN && (templateOperation == 3 && !checkExpirationXTN))
                                        continue;

                                    notifyTemplate(template, entry, templateOperation, filterContext);
                                }
                                break;
                            }

                            default:
                            {
                                try
                                {
                                    if (!(template.m_Deleted) && (template.m_ExpirationTime > SystemTime.timeMillis() || template.m_ExpirationTime == 0))
                                    {
                                        // Unlike scanTemplateList, fields are not pre-matched
                                        // here, so a non-matching template reaches
                                        // executeOperation. After a template with operation 4
                                        // executes without an exception, the whole scan stops,
                                        // including superclasses.
                                        executeOperation(context, template, entry, true, matchTemplateFifoXtnFlag, useTemplate, false);
                                        if (template.m_TemplateOperation == 4)
                                            return;
                                    }
                                }
                                catch (TemplateDeletedException ex)
                                {
                                    continue;
                                }
                                catch (NoMatchException ex)
                                {
                                    continue;
                                }
                                catch (FifoException ex)
                                {
                                    continue;
                                }
                                catch (TransactionConflictException ex) {
                                    continue;
                                }
                                catch (TransactionNotActiveException ex)
                                {
                                    continue;
                                }
                            }
                        }
                    }
                }
            }
            finally
            {
                // The list scan holder is released even when the loop returns or throws.
                if (slh != null)
                	slh.release();
            }
        }


        // The bound size()-1 leaves the last element of m_SuperClassesEntries unscanned. A list of
        // one element scans nothing. The entry's class must be in the type table.
        List list = ((TypeTableEntry)typeTable.getTypeEntries().get(entry.m_ClassName)).m_SuperClassesEntries;
        for (int i=0; i<(list.size()-1);i++)
        {
            TypeTableEntry superClassEntry = (TypeTableEntry)list.get(i);
            if (superClassEntry.m_Inactive)
                continue;
            // The result is null, a single IStoredList, an IStoredList array, or the context's own
            // token list.
            Object availableIndexes = storage.readIndexedEntries(context, superClassEntry.m_ClassNumeration, superClassEntry.m_ClassName, entry, indexes);
            if (availableIndexes == null)
                continue;
            boolean isCompoundToken = false;
            ArrayList tokenListArr = null;
            int curPosInTokenListArr = 0;
            // if only one token exists there is no list in the list
            if (indexes.equals(IndexKinds.TOKEN_INDEXES) && context.getTokenList() != null && availableIndexes == context.getTokenList())
            {
                tokenListArr = context.getTokenList();
                availableIndexes = tokenListArr.get(0);
                if (availableIndexes instanceof String)
                    isCompoundToken = true;
                else
                    curPosInTokenListArr = 1;
            }
            if (!isCompoundToken)
            {
	            if (availableIndexes instanceof IStoredList)
	            {
	                index_list = (IStoredList)availableIndexes;
		            if( !index_list.isEmpty())  
		            {
		                if (scanTemplateList(context, index_list, useTemplate, transaction, entry, templateModifier, templateOperation, null, checkExpirationXTN, filterContext)) 
		                    
		                	    return;                    
		            }
	            }
	            else
	            {
	                // Anything that is not an IStoredList is assumed to be an IStoredList array.
	                IStoredList[] arr_indexes = (IStoredList[]) availableIndexes;
	                for (int c = 0; c < arr_indexes.length; c++)
	                {
	                    index_list = arr_indexes[c];
	                    if( !index_list.isEmpty())
	                    {
	                        if (scanTemplateList(context, index_list, useTemplate, transaction, entry, templateModifier, templateOperation, null, checkExpirationXTN, filterContext))
	                            
	                	            return;            
	                    }
	                }
	            }
            }
            if (tokenListArr != null)
            {
            	// the token list holds pairs of token key and index lists
            	int tokenListArrSize = tokenListArr.size();
            	// j advances twice per pass, once in the body and once in the loop header. For
            	// example, with a size of 5 and a start of 1, the pairs read are (1,2) and (3,4).
            	// The list from the start position must hold complete key and list pairs, or
            	// get(++j) goes out of bounds.
            	for (int j=curPosInTokenListArr; j < tokenListArrSize; j++)
            	{
            		Object tokenKey = tokenListArr.get(j);
            		availableIndexes = tokenListArr.get(++j);
            		if (availableIndexes instanceof IStoredList)
            		{
            			index_list = (IStoredList)availableIndexes;
                       if( !index_list.isEmpty()) 
                       {
                            if (scanTemplateList(context, index_list, useTemplate,transaction,entry,  templateModifier,templateOperation, tokenKey,
                                checkExpirationXTN, filterContext)) 
                                
                	            return;                
                       }
            		}
            		else
            		{
		                IStoredList[] arr_indexes = (IStoredList[]) availableIndexes;
		                for (int k = 0; k < arr_indexes.length; k++)
		                {
		                    index_list = arr_indexes[k];
		                    if( !index_list.isEmpty())
		                        if (scanTemplateList(context, index_list, useTemplate,transaction,entry,  templateModifier,templateOperation, tokenKey,
		                                             checkExpirationXTN, filterContext)) 
		                            
		                	            return;                
		                }
            		}
            	}
            }
        }
 
        filterNotifier.releaseContext(filterContext);
    }

    /**
     * Scans one template index list against the entry. It returns true when a template with
     * operation 4 executed, which tells the caller to stop all further scanning.
     */
    private boolean scanTemplateList(OperationContext context, IStoredList index_list, boolean useTemplate, ServerTransaction transaction, EntryHolder entry, short templateModifier, int templateOperation, Object tokenKey, boolean checkExpirationXTN, EntryReferenceCounter filterContext) throws EntryDeletedException, SAException 
    {
        ISLHolder slh = null;
        EntryWrapper templ_wrapper = null;
        try
        {
            boolean matchTemplateFifoXtnFlag;
            for (slh = index_list.establishListScan(false); slh != null; slh = index_list.next(slh))
            {
                templ_wrapper = (EntryWrapper)slh.getSubject();
                if( templ_wrapper == null )
                	continue;

                TemplateHolder template = storage.getTemplateHolder(templ_wrapper);
                if (template == null)
                    continue;
                matchTemplateFifoXtnFlag = (template.m_TemplateOperation == 3 || template.m_TemplateOperation == 5 || template.m_TemplateOperation == 7);
                if (matchTemplateFifoXtnFlag || transaction == null || transaction == template.m_XidOriginated ||
                		(((allowDirtyRead || ReadTakeModifiers.isDirtyRead(template.m_OperationModifiers)) &&
                				(template.m_XidOriginated == null && template.m_TemplateOperation == 2))))
                {
                    // token notify templates are matched only by token lists and vice versa
                    if (template.m_TemplateOperation == 6 && (template.isToken() ? tokenKey == null : tokenKey != null))
                        continue;

                    //index_list can now contain only the next template - check matching of FIFO templates
                    if (!template.m_FifoTemplate && templateModifier == 1)
                        continue;

                    if (template.m_FifoTemplate && templateModifier == 0)
                    {
                        if (templateOperation == 0)
                        {
                            // During a non-FIFO scan, the pending-FIFO flag is set only if the
                            // skipped FIFO template would actually match. A set m_UidToOperateBy
                            // counts as a match. A token scan matches against the token key.
                            if (tokenKey == null ? (template.m_UidToOperateBy != null || matchFieldsExceptIndex(entry, template, -1, false)) : matchFieldsExceptIndexWithToken(entry, template, -1, false, tokenKey))
                                context.pendingFifoTemplates = true;
                        }
                        continue;

                    }

                    switch (template.m_TemplateOperation)
                    {
                        case 6:
                        {
                            if (!NotifyModifiers.isTake(template.m_NotifyType) && templateOperation == 5)
                                continue;

                            if (!NotifyModifiers.isWrite(template.m_NotifyType) && templateOperation == 3)
                                continue;

                            if (!NotifyModifiers.isLeaseExpiration(template.m_NotifyType) && templateOperation == 6)
                                continue;

                            if (!NotifyModifiers.isUpdate(template.m_NotifyType) && templateOperation == 4)
                                continue;

                            synchronized (template)
                            {
                                if (template.m_Deleted)
                                    continue;

                                if (template.m_ExpirationTime <= SystemTime.timeMillis() && template.m_ExpirationTime != 0)
                                    continue;

                                if (template.m_MaybeUnderXtn)
                                {
                                    XtnEntry xtn_entry = (XtnEntry)transactionTable.get(template.m_XidOriginated);
                                    if (xtn_entry == null)
                                        continue;

                                    if (!xtn_entry.m_Active)
                                        continue;
                                }
                                //for notify templates read by a transaction - will not be replaced by new entries
                                if (template.m_SCN > entry.m_SCN && (templateOperation == 3 && !checkExpirationXTN))
                                    continue;

                                // Field matching happens under the template monitor, after the
                                // state checks. A template with m_UidToOperateBy set is notified
                                // without any field match on the token-less path.
                                if (tokenKey == null)
                                {
                                    if (template.m_UidToOperateBy == null && !matchFieldsExceptIndex(entry, template, -1, false))
                                        continue;
                                }
                                else if (!matchFieldsExceptIndexWithToken(entry, template, -1, false, tokenKey))
                                    continue;

                                notifyTemplate(template, entry, templateOperation, filterContext);
                            }
                            break;
                        }

                        default:
                        {

                            try
                            {

                                if (!(template.m_Deleted) && (template.m_ExpirationTime > SystemTime.timeMillis() || template.m_ExpirationTime == 0))
                                    // execute template only if match possible
                                    if (template.m_UidToOperateBy != null || matchFieldsExceptIndex(entry, template, -1, false))
                                    {
                                        executeOperation(context, template, entry, true, matchTemplateFifoXtnFlag, useTemplate, false);
                                        if (template.m_TemplateOperation == 4)
                                            return true;
                                    }
                            }
                            catch (TemplateDeletedException ex)
                            {
                                continue;
                            }
                            catch (NoMatchException ex)
                            {
                                continue;
                            }
                            catch (FifoException ex)
                            {
                                continue;
                            }
                            catch (TransactionConflictException ex) {
                                continue;
                            }
                            catch (TransactionNotActiveException ex)
                            {
                                continue;
                            }
                        }
                    }
                }
            }
            // No template with operation 4 executed, so the caller goes on to the next list.
            return false;
        }
        finally
        {
            if (slh != null)
            	slh.release();
        }
    }
   
}
