package com.torvelio.obf;
import com.torvelio.core.EntryDeletedException;
import com.torvelio.core.EntryHolder;
import com.torvelio.core.JSpaceImpl;
import com.torvelio.core.SecurityContext;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TransactionConflictException;
import com.torvelio.core.XtnEntry;
import com.torvelio.core.client.ReadTakeModifiers;
import com.torvelio.core.client.UpdateModifiers;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.cluster.Replicator;
import com.torvelio.core.sadapter.ISAdapterIterator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Logger;
import net.jini.core.transaction.server.ServerTransaction;
import net.sf.retrotranslator.runtime.java.lang._Long;

public class TypeTable
{
	private static final Logger logger = Logger.getLogger("com.mileren.core.engine");
   /**
    * CacheEngine reference
    */
   public CacheEngine storage ;

   /** Transactions mapped to their XtnEntry.
    *  @see XtnEntry */
   public Hashtable          transactionTable;

   public Object lock;
   
   /** entry uid to the time its update under transaction was last processed */
   public ConcurrentHashMap    updateTimes;


   /** Ref for FilterManager */
   public FilterManager    filterManager;
   
   /**
    * Lock objects of the entries, looked up by entry uid.
    */
   public EntryCache          entryCache;
   /** ref to JSpaceImpl  */
   public JSpaceImpl          space;

   /**
    * Null means the space is not clustered; the replication methods refuse to run then.
    */
   public ClusterPolicy    m_ClusterPolicy;

   /** replication component */
   public Replicator           replicator;

   /** set from the engine.sync_on_commit_exceptions space property */
   public boolean          syncFailureFatal;
   
   /**
    * When true, every non-transactional template is treated as a dirty read in checkLockConflict.
    */
   public boolean 		allowDirtyRead;

   /** guards joining and leaving replication groups */
   private Object replicationLock;
   
   /**
    * Shared instances are returned, not thrown, on every deleted-entry result. Their stack traces
    * are fixed at class load.
    */
   private static final EntryDeletedException entryDeletedException;
   private static final EntryDeletedException  deletedEntryErrorQuiet;
   
   static
   {
      entryDeletedException = new EntryDeletedException();
      deletedEntryErrorQuiet = new EntryDeletedException(true);

   }

   /**
    * Resolve entries under transaction.
    *
    * Scans the entries locked by the transaction, locking each one.
    * Entries updated under the transaction get their time recorded in
    * the update times table and are handed to the storage for the
    * update processing under transaction.
    *
    * @param ctx  cache context of the scan.
    * @param tr   transaction whose entries are resolved.
    * @param readOpertion selects which write lock operations are processed.
    */
   private void resolveTransactionEntries(CacheContext ctx,
                                  ServerTransaction tr,
                                  boolean readOpertion)
                                 throws SAException
      {
      // Declared outside the loop so the finally can release by this entry's uid.
      EntryHolder entry;                    /* last scanned entry */
      Object cacheEntry = null;              /* lock object */                    
      ISAdapterIterator it = null;
      
      try
      {
         /*
          * get iter from Entries Container
          * if iter is null - no operation required.
          */
         it = storage.makeXtnEntriesIter(ctx, tr, 2);
         if(it == null)
            return;
         
         /*
          * Main lock cycle with dirty check.
          * Deleted entries are skipped before locking.
          */
         for(entry = (EntryHolder)it.next();
             entry!= null;
             entry = (EntryHolder)it.next())
         {
            if(entry.m_Deleted)
               continue;

        try
        {
            // Reset on every pass so the finally releases only a lock taken in this iteration. If
            // taking the lock throws, nothing is released.
            cacheEntry = null;
            if (storage.m_CachePolicy == 1)
            {
            	cacheEntry = entryCache.getEntryLock(entry.m_UID, entry, true);
            }
            else
                cacheEntry = entryCache.getLockByUid((Object) entry.m_UID);

            // Every continue below still runs the finally, so the entry lock is always released.
            synchronized(cacheEntry)
            {
               //checking entry after lock
               if(entry.m_ExpirationTime <= SystemTime.timeMillis())
                  continue;

               if(entry.m_WriteLockOwner == null)
                  continue;

               //entry must belong to us
               if (!entry.m_WriteLockOwner.equals(tr))
                  continue;
               
               // Operations 2 and 3 are skipped in both read and write modes.
               if(entry.m_WriteLockOperation == 2)
                  continue;
                  
               if(entry.m_WriteLockOperation == 3)
                  continue;
               
               // In read mode, only entries with m_OtherUpdateUid are processed; operation 1 is
               // skipped.
               if(readOpertion)
               {
                  if(entry.m_WriteLockOperation == 1)
                     continue;

                  // The time is recorded before the handler runs, so it stays in updateTimes even
                  // if the handler throws.
                  if(entry.m_OtherUpdateUid != null)
                  {
                     //put entry to reupdate times table.
                     updateTimes.put(entry.m_UID, _Long.valueOf(SystemTime.timeMillis()));
                     //process update under xtn scheme
                     storage.handleUnderXtnUpdate(ctx,tr,entry,readOpertion);
                  }
                  
                  continue;
               }               
               else
               {
                 // In write mode, only operations 7, 4 and 5 are processed, and never on entries
                 // this transaction originated.
                 if(entry.m_WriteLockOperation != 7 &&
                    entry.m_WriteLockOperation != 4 &&
                    entry.m_WriteLockOperation != 5)
                 	continue;

                 // Did we originate the entry ?
                 if(entry.m_XidOriginated != null &&
                    entry.m_XidOriginated.equals(tr))
                    continue;

                  if(entry.m_OtherUpdateUid != null)
                  {
                     //put entry to reupdate times table.
                     updateTimes.put(entry.m_UID, _Long.valueOf(SystemTime.timeMillis()));
                     //process update under xtn scheme
                     storage.handleUnderXtnUpdate(ctx,tr,entry,readOpertion);
                  }
               }
            } // End of synchronized
         }
         finally
         {
            //make sure we unlock the lock
            if(cacheEntry != null)
            {
               // The release flag must match the policy test used when the lock was taken.
               entryCache.releaseEntryLock(entry.m_UID,
                            storage.m_CachePolicy == 1);
               cacheEntry = null;
            }
         }
         
      } //for interaction over entries in transaction
   }
      finally
      {
      	// it is null only when there was nothing to iterate.
      	if (it != null)
      		it.close();
      }
   }
   
/**
 * Checks whether the locks held on the entry conflict with the operation of the template.
 * @param entry   entry to be checked with template
 * @param template input operation where locking done
 * @return null when there is no conflict, else the exception that describes it
 */
   public Exception checkLockConflict(EntryHolder entry , TemplateHolder template)
   {
      XtnEntry xtnEntry = null;
      int xtnStatus = 0;
      int entryOp = 0;
   
   // non exclusive template operations 2 and 3 check the write lock only
   if((template.m_TemplateOperation == 2 ||
       template.m_TemplateOperation == 3) &&
      !template.isExclusiveReadLockOperation())
   {
      // Non-exclusive operations 2 and 3 look only at the write lock; read locks never block them.
      if(entry.m_WriteLockOwner == null)
         return null;
         
      xtnEntry = (XtnEntry) transactionTable.get(entry.m_WriteLockOwner);
      // the write lock owner may be missing from the transaction table
      if (xtnEntry == null)
         return null;
      xtnStatus = xtnEntry.m_Status;
      entryOp = entry.m_WriteLockOperation;
      if(template.m_XidOriginated == null) //template lock is non transactional
      {
         // Status groups used by every branch below. Group A is status 4, 3 or 5, or status 2 with
         // a single participant. Group B is status 7 or 8, or status 6 not yet prepared. Ops 4/5
         // give entryDeletedException in A and no conflict in B. Op 1 passes only in A. Ops 7, 2
         // and 3 pass in A or B. Op 1 with status 7, for example, falls through to a conflict.
         if(((entryOp == 4 || entryOp == 5) && xtnStatus == 7) ||
            (xtnStatus == 6 && !xtnEntry.m_AlreadyPrepared) ||
            xtnStatus == 8)
            return null;

         if((entryOp == 4 || entryOp == 5) &&
            (xtnStatus == 4 || xtnStatus == 3 || xtnStatus == 5 ||
             (xtnStatus == 2 && xtnEntry.m_SingleParticipant)))
            return entryDeletedException;

         if(entryOp == 1 &&
            (xtnStatus == 4 || xtnStatus == 3 || xtnStatus == 5 ||
             (xtnStatus == 2 && xtnEntry.m_SingleParticipant)))
            return null;

         if((entryOp == 7 || entryOp == 2 || entryOp == 3) &&
            (xtnStatus == 4 || xtnStatus == 3 || xtnStatus == 5 ||
             (xtnStatus == 2 && xtnEntry.m_SingleParticipant)))
            return null;

         if((entryOp == 7 || entryOp == 2 || entryOp == 3) &&
            (xtnStatus == 7 ||
             (xtnStatus == 6 && !xtnEntry.m_AlreadyPrepared) ||
             xtnStatus == 8))
            return null;

         // dirty reads ignore the write lock
         boolean isDirtyReadOperaion = allowDirtyRead ||
			   ReadTakeModifiers.isDirtyRead(template.m_OperationModifiers);
         // The dirty read bypass applies only to template operation 2 or to a template with zero
         // expiration time. Otherwise the conflict stands.
         if(isDirtyReadOperaion &&
            (template.m_TemplateOperation == 2 || template.m_ExpirationTime == 0L))
            return null;

         return new TransactionConflictException(entry.m_WriteLockOwner,
                                                template.m_XidOriginated);
      } //template not under xtn

      // same xtn in template and entry
      if(entry.m_WriteLockOwner.equals(template.m_XidOriginated))
      {
         if((entryOp == 4) ||
            (entryOp == 5))
         	return deletedEntryErrorQuiet;

         return null; //ok if same xtn
      }
      
      // Same grid as the non-transactional path, but with no dirty read bypass.
      if((entryOp == 4 || entryOp == 5) &&
         (xtnStatus == 7 ||
          (xtnStatus == 6 && !xtnEntry.m_AlreadyPrepared) ||
          xtnStatus == 8))
         return null;

      if((entryOp == 4 || entryOp == 5) &&
         (xtnStatus == 4 || xtnStatus == 3 || xtnStatus == 5 ||
          (xtnStatus == 2 && xtnEntry.m_SingleParticipant)))
         return entryDeletedException;

      if(entryOp == 1 &&
         (xtnStatus == 4 || xtnStatus == 3 || xtnStatus == 5 ||
          (xtnStatus == 2 && xtnEntry.m_SingleParticipant)))
         return null;

      if((entryOp == 7 || entryOp == 2 || entryOp == 3) &&
         (xtnStatus == 4 || xtnStatus == 3 || xtnStatus == 5 ||
          (xtnStatus == 2 && xtnEntry.m_SingleParticipant)))
         return null;

      if((entryOp == 7 || entryOp == 2 || entryOp == 3) &&
         (xtnStatus == 7 ||
          (xtnStatus == 6 && !xtnEntry.m_AlreadyPrepared) ||
          xtnStatus == 8))
         return null;

      return new TransactionConflictException(entry.m_WriteLockOwner,
                                             template.m_XidOriginated);

   } //entry is write locked

   // other templates are checked only for operations 4, 5, 7 and exclusive read locks
   if(template.m_TemplateOperation != 5 &&
      template.m_TemplateOperation != 4 &&
      template.m_TemplateOperation != 7 &&
      !template.isExclusiveReadLockOperation())
      return null;

      List rxs = entry.getReadLockOwners();
      if(entry.m_WriteLockOwner == null &&
         (rxs == null || rxs.isEmpty()))
         return null;

      if (rxs != null && !rxs.isEmpty())
      {
      	int size = rxs.size();
      	for (int i = 0; i < size; i++)
      	{
      		 ServerTransaction tr = (ServerTransaction)rxs.get(i);
             xtnEntry = (XtnEntry) transactionTable.get(tr);
             if (xtnEntry != null)
             {
                xtnStatus = xtnEntry.m_Status;
                // A read lock owner conflicts only while its transaction is in neither status
                // group. Owners missing from the transaction table are ignored.
                if(xtnStatus != 4 &&
                   xtnStatus != 3 &&
                   xtnStatus != 5 &&
                   !(xtnStatus == 2 && xtnEntry.m_SingleParticipant) &&
                   xtnStatus != 7 &&
                   !(xtnStatus == 6 && !xtnEntry.m_AlreadyPrepared) &&
                   xtnStatus != 8)
                {
                   // A non-transactional template always conflicts with an active reader. A
                   // transactional one conflicts unless it is that reader.
                   if (template.m_XidOriginated == null)
                      return new TransactionConflictException(tr, template.m_XidOriginated);

                   if (!tr.equals(template.m_XidOriginated))
                      return new TransactionConflictException(tr, template.m_XidOriginated);
                }
             }
      	}
      }
      // The write lock is checked only after all read locks have passed.
      if(entry.m_WriteLockOwner == null)
         return null;

      xtnEntry = (XtnEntry) transactionTable.get(entry.m_WriteLockOwner);
      if (xtnEntry == null)
         return null;

      xtnStatus = xtnEntry.m_Status;
      entryOp = entry.m_WriteLockOperation; 

      // same xtn in template and entry
      if(template.m_XidOriginated != null &&
         entry.m_WriteLockOwner.equals(template.m_XidOriginated))
      {
         if((entryOp != 4) &&
            (entryOp != 5))
            return null; //ok if same xtn

         // template operations 4 and 5 always fail quietly here
         if(template.m_TemplateOperation == 4 || template.m_TemplateOperation == 5)
            return deletedEntryErrorQuiet;

         // The template's own transaction deleted the entry. Templates with operation 7 or an
         // exclusive read lock pass only with the update-or-write modifier.
         return (UpdateModifiers.isUpdateOrWrite(template.m_OperationModifiers)) ? null : deletedEntryErrorQuiet;
      }

      if((entryOp == 4 || entryOp == 5) &&
         (xtnStatus == 7 ||
          (xtnStatus == 6 && !xtnEntry.m_AlreadyPrepared) ||
          xtnStatus == 8))
         return null;

      if((entryOp == 4 || entryOp == 5) &&
         (xtnStatus == 4 || xtnStatus == 3 || xtnStatus == 5 ||
          (xtnStatus == 2 && xtnEntry.m_SingleParticipant)))
         return entryDeletedException;

      if(entryOp == 1 &&
         (xtnStatus == 4 || xtnStatus == 3 || xtnStatus == 5 ||
          (xtnStatus == 2 && xtnEntry.m_SingleParticipant)))
         return null;

      if((entryOp == 7 || entryOp == 2 || entryOp == 3) &&
         (xtnStatus == 4 || xtnStatus == 3 || xtnStatus == 5 ||
          (xtnStatus == 2 && xtnEntry.m_SingleParticipant)))
         return null;

      if((entryOp == 7 || entryOp == 2 || entryOp == 3) &&
         (xtnStatus == 7 ||
          (xtnStatus == 6 && !xtnEntry.m_AlreadyPrepared) ||
          xtnStatus == 8))
         return null;

      return new TransactionConflictException(entry.m_WriteLockOwner,
                                             template.m_XidOriginated);
}

   /**
    * Runs the space filters for operation code 5.
    * @param spaceContext  space context
    * @throws RemoteException
    */
   public void performOperation(SpaceContext spaceContext) throws RemoteException
   {
       try
       {
           // Runs with a null entry. RuntimeExceptions pass through unchanged; checked exceptions
           // are wrapped with their message and cause.
           filterManager.invokeFilters(5,
                   true,
                   true,
                   spaceContext,
                   (EntryHolder) null);
           return;
       }
       catch (RuntimeException rte)
       {
           throw rte;
       }
       catch (Exception ex)
       {
           throw new RemoteException( ex.getMessage(), ex );
       }

   }


   /**
    * Changes the replication state through the replicator.
    * Note: Invoking this method on a space which is not clustered or not a member
    *       of any replication group will fail.
    *
    * @param fromMemberName member name passed to the replicator.
    * @param active the new replication state.
    */
   public void changeReplicationState(String fromMemberName, boolean active)
   {
      if (m_ClusterPolicy == null)
      {
         throw new RuntimeException("changeReplicationState- space is not clustered.");
      }
      if (replicator == null)
      {
         throw new RuntimeException("changeReplicationState- space is not a member of any replication group.");
      }
      replicator.changeReplicationState(fromMemberName, active);
   }


   /**
    * Returns the replication status reported by the replicator.
    *
    * If this space is non clustered or is not a member of any replication
    * group an exception is thrown.
    */
   public Object[] getReplicationStatus()
   {
      // Same checks as changeReplicationState, with unchecked exceptions.
      if (m_ClusterPolicy == null)
      {
         throw new RuntimeException("changeReplicationState- space is not clustered.");
      }
      if (replicator == null)
      {
         throw new RuntimeException("changeReplicationState- space is not a member of any replication group.");
      }
      return replicator.getReplicationStatus();
   }


   /**
    * Leaves the replication group through the replicator. When the member is not
    * this space and belongs to this space's replication group, it is also removed
    * from the replication policy.
    *
    * @param fromMemberName The name of the member that leaves.
    * @param fromGroupName  The name of the replication group that fromMemberName is a
    *                       member of.
    */
   public void leaveReplicationGroup(String fromMemberName, String fromGroupName)
      throws RemoteException
   {
      if (m_ClusterPolicy == null)
      {
         throw new RemoteException("leaveReplicationGroup- space is not clustered.");
      }
      // The replicator is checked under replicationLock, since a concurrent join may create it.
      synchronized (replicationLock)
      {
         if (replicator == null)
         {
            throw new RemoteException("leaveReplicationGroup- space is not a member of any replication group.");
         }

         replicator.leaveReplicationGroup(fromMemberName, fromGroupName);

         // This space's own member, and members of other groups, are never removed from the local
         // policy.
         if (!fromMemberName.equals(m_ClusterPolicy.m_ReplicationPolicy.m_OwnMemberName)
             && m_ClusterPolicy.m_ReplicationPolicy.m_ReplicationGroupName.equals(fromGroupName))
         {
            // The names and URLs lists are removed at the same index, which keeps them aligned.
            m_ClusterPolicy.m_ReplicationPolicy.m_ReplMemberPolicyDescTable.remove(fromMemberName);
            int index = m_ClusterPolicy.m_ReplicationPolicy.m_ReplicationGroupMembersNames.indexOf(fromMemberName);
            // A member missing from the names list is only dropped from the descriptor table.
            if (index >= 0)
            {
               m_ClusterPolicy.m_ReplicationPolicy.m_ReplicationGroupMembersNames.remove(index);
               m_ClusterPolicy.m_ReplicationPolicy.m_ReplicationGroupMembersURLs.remove(index);
            }
         }
      }
   }

   /**
    * Join the local space to an existing replication group
    * @param targetGroupName member name; when the space has no replicator yet it must be
    *                        this space's own "container:space" member name
    * @param replicationPolicy
    * @throws RemoteException
    */
   public void joinReplicationGroup(String targetGroupName, ReplicationPolicy replicationPolicy)
      throws RemoteException
   {
      if (m_ClusterPolicy == null)
      {
         throw new RemoteException("joinReplicationGroup- space is not clustered.");
      }

      synchronized (replicationLock)
      {
         // For example, container "c1" and space "s1" give "c1:s1".
         String myFullMemberName = new StringBuffer().append(space.containerName).append(":").append(space.spaceName).toString();
         if (replicator == null)
         {
            // Without a replicator, the only accepted target is this space's own member name. Any
            // other name throws an unchecked exception, not a RemoteException.
            if (!targetGroupName.equals(myFullMemberName))
            {
               throw new RuntimeException("joinReplicationGroup- space is not a member of any replication group.");
            }
            // create the replicator for this space
            m_ClusterPolicy.m_Replicated = true;
            // The policy is set before the Replicator is built, because the constructor receives
            // m_ClusterPolicy.
            m_ClusterPolicy.m_ReplicationPolicy = replicationPolicy;

            replicator = new Replicator(this, m_ClusterPolicy, false);

            // syncFailureFatal is only set here when the replicator is created, and only ever to
            // true.
            String val = JProperties.getSpaceProperty(space.spaceName, "engine.sync_on_commit_exceptions", "false");
            if (val.equalsIgnoreCase("true"))
            {
               syncFailureFatal = true;
            }
         }
         else
         {
            // The replicator joins first. If the join throws, the stored policy is left unchanged.
            replicator.joinReplicationGroup(targetGroupName, replicationPolicy);
            m_ClusterPolicy.m_ReplicationPolicy = replicationPolicy;
         }
      }
   }

    /**
     * Get space security context at target space.
     * @param spaceContext space context
     * @exception RemoteException
     */
    public SecurityContext getSecurityContext(SpaceContext spaceContext)
        throws RemoteException
    {
        try {
            // run the filters of operation code 6 when they are enabled
            if (filterManager.filtersEnabled[6])
                    filterManager.invokeFiltersWithFlag(6,
                                          true,
                                          false,
                                          spaceContext,
                                          null,
                                          true);
           
            // Read after the filters have run.
            return spaceContext.m_SecurityContext;
        } // try
        catch (RuntimeException rte) {
            throw rte;
        } // catch
        catch (Exception ex) {
            throw new RemoteException( ex.getMessage(), ex );
        } // catch
    } // getSecurityContext

}//TypeTable class
