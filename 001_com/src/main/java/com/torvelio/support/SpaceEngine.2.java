package com.torvelio.support;

import com.torvelio.core.AnswerPacket;
import com.torvelio.core.EntryHolder;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.InvalidFifoClassException;
import com.torvelio.core.InvalidFifoTemplateException;
import com.torvelio.core.SpaceContext;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.UnknownTypeException;
import com.torvelio.core.client.EntryAlreadyInSpaceException;
import com.torvelio.core.client.EntryNotInSpaceException;
import com.torvelio.core.client.EntryVersionConflictException;
import com.torvelio.core.client.IJSpaceProxyListener;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.Replicator;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.UIDStringFactory;
import com.torvelio.kernel.time.SystemTime;
import com.torvelio.map.Envelope;
import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.UnusableEntryException;
import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.transaction.Transaction;
import net.jini.core.transaction.TransactionException;
import net.jini.core.transaction.server.ServerTransaction;
import net.jini.space.InternalSpaceException;

  /**
   * Central engine of the space: it holds the shared components (context pool, cache, type table,
   * dispatcher, filters, replication) and runs write, notify registration, envelope read,
   * read/take and entry validation against them. The fields are public and are not set here, so
   * every one must be assigned before any operation runs.
   */
  public class SpaceEngine
  {
    /**
     * The Logger  object
     */
    private final static Logger _logger = Logger.getLogger("com.mileren.core.engine");

    /**
     *  Pool of cache contexts used by the engine operations
     */
    public ContextPool                     contextPool;
    
    /**
     * all records information kept by the system
     */
    public CacheManager                    storage;
    
    /**
     * information about types and mostly index fields
     */
    public TypeTableManager                typeTable;
    
    /**
     * the engine lock to synchronize engine's resources
     */
    public Object                          lock;
    
    /**
     * The executor for queued operations.
     */
    public ConsumerExecutor       taskQueue;
    
    /**
     * Dispatches entries and templates for matching
     */
    public BusPacketDispatcher   dispatcher;
    
    /**
     * Generates UIDs
     */
    public UIDStringFactory                  uidFactory;
    
    /**
     * Generates Ids
     */
    public IdGenerator                    descriptor;
    
    /**
     * Manages lease expiration
     */
    public LeaseManager           expirationManager;
    
    /**
     * The cluster running policy.
     */
    public ClusterPolicy                          clusterPolicy;

    /**
     * The replicator of the space.
     */
    public Replicator                             replicator;
    
    /**
     * A shared empty AnswerPacket object marking operations that were not answered yet.
     */
    final public static AnswerPacket emptyAnswer = new AnswerPacket();
    
    /**
     *  object that invokes the filters of a specific operation
     */
    public  FilterManager    filterManager;

    /**
     * The Entry Cache.
     */
    public EntryCache entryCache;
    
    /**
     * the space run UID
     */
    private String runUid;
    
    /**
     * Shared template with no content, passed to checkLockConflict by readEnvelope, which has no
     * caller template of its own. Nothing here modifies it.
     */
    private final static TemplateHolder emptyTemplate = new TemplateHolder();

    /**
     *  Indicates whether the space works in local-cache mode.
     */
    public boolean localCacheMode;
    
    /**
     *  Indicates whether changes are replicated synchronously.
     */
    public boolean syncReplication;

    /**
     * Factories are fetched once per engine. write builds holders with entryHolderFactory and
     * readOrTake uses templateHolderFactory, while registerNotify calls the TemplateHolder
     * constructor directly.
     */
    public EntryHolder.EntryHolderFactory entryHolderFactory = EntryHolder.EntryHolderFactory.getInstance();

    public TemplateHolder.TemplateHolderFactory templateHolderFactory = TemplateHolder.TemplateHolderFactory.getInstance();

    /*************************************************************************************/
    /************************** Write ****************************************************/
    /*************************************************************************************/

    /**
     * write method
     *
     * @param packet
     * @param txn
     * @param lease
     * @param newRouter
     * @param redoConfirmation
     * @param uid
     * @param cxt
     * @param timeout
     */
    public Object write(EntryPacket packet,Transaction txn,long lease,boolean newRouter,
                        RedoConfirmation redoConfirmation, String uid,SpaceContext cxt, long timeout)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException
    {
        // Defaults to a remote call (bLocalProxy false, so the write filters can run) and
        // newRouterOrig false, so a non-null transaction always goes through
        // getOrCreateTransaction.
        return write(packet, txn, lease, newRouter, redoConfirmation, uid, cxt,false, timeout, false);
    }
    public Object write(EntryPacket packet,Transaction txn,long lease,boolean newRouter, RedoConfirmation redoConfirmation, 
                        String uid,SpaceContext cxt, boolean bLocalProxy, long timeout, boolean newRouterOrig)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException
    {
        // A context is taken per call and always returned in the finally block, even when
        // writeInContext throws.
        CacheContext context = null;
        try
        {
            context = contextPool.acquire();
            return writeInContext(context, packet, txn, lease, newRouter, redoConfirmation, uid, cxt, bLocalProxy, timeout, newRouterOrig);
        }
        catch (SAException sae)
        {
            // writeInContext declares no SAException, so this catches only a failure to acquire
            // the context.
            throw new RemoteException("Failed to getCacheContext for write operation.", sae);
        }
        finally
        {
            try
            {
                if (context != null)
                {
                    contextPool.release(context);
                }
            }
            catch (SAException sae)
            {
                // A failed release is only logged, so it neither replaces the write result nor
                // hides an exception already in flight.
                if (_logger.isLoggable(Level.WARNING))
                    _logger.log(Level.WARNING, "Failed freeing SA Context from write operation.", sae);
            }
        }
    }
        
        /**
         * we write the entry using the given cache context
         * @param context the cache context
         * @param packet the entry packet
         * @param txn writing transaction
         * @param lease the entry's lease
         * @param uid the entry UID supplied by the caller, or null
         * @param cxt the space context
         * @param timeout - entry write timeout
         * @return the result of the write
         */
        public Object writeInContext(CacheContext context, EntryPacket packet,Transaction txn,long lease,boolean newRouter, 
                                     RedoConfirmation redoConfirmation, String uid,SpaceContext cxt, 
                                     boolean bLocalProxy, long timeout, boolean newRouterOrig)
                throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException
        {
            TypeTableEntry typeTableEntry = typeTable.lookupEntry(packet, false);

            // The FIFO flag must match the type exactly, so a mismatch in either direction is
            // rejected before any state changes.
            if (typeTableEntry.m_FifoSupported!=packet.m_FifoOrder)
                throw new InvalidFifoClassException(typeTableEntry.m_ClassName, packet.m_FifoOrder, typeTableEntry.m_FifoSupported);

            if (localCacheMode)
            {
                // Local-cache mode keeps the caller's version (see below), so both the UID and a
                // version of at least 1 are required here.
                if (uid == null || packet.m_VersionID <= 0)
                    throw new RuntimeException("UID or VersionID not supplied for write operation in local-cache mode.");
            }

            // If external DS is defined the EntryHolder UID also has to be from client
            if ((storage.isCacheAdapter() || storage.isExternalDataSource()) && !packet.m_Transient)
            {
                // Transient entries are exempt. All others need a caller UID, and when the first
                // index position is valid and indexed, its field value must be non-null. The
                // position is checked for >= 0 before it indexes either array.
                if (uid == null)
                    throw new NullPointerException("Write operation failed. UID must be supplied for write operation when using External Data-Source.");
                
                // Also primary key has to be supplied
                if (typeTableEntry._firstIndexesPos >= 0 && 
                    typeTableEntry.m_IndexedFields.length > 0 &&
                    typeTableEntry.m_IndexedFields[typeTableEntry._firstIndexesPos] &&
                    packet.m_FieldsValues[typeTableEntry._firstIndexesPos] == null)
                    throw new NullPointerException("Write operation failed. Primary key must be supplied when using External Data-Source.");
            }
            
            ServerTransaction serverTxn = (ServerTransaction)txn;
            // With newRouterOrig the transaction is used exactly as passed. Casting a null txn is
            // harmless and leaves serverTxn null.
            if (txn != null && !newRouterOrig)
            {
                serverTxn = getOrCreateTransaction(serverTxn, timeout);
            }
        
            // entry Uid can be only an internal UID (Not client UID.)
            String entryUid = uid == null ? uidFactory.newId(packet.m_ClassName) : uid;
            
            // This mutates the caller's packet: a fresh write starts at version 1 unless it is
            // routed (newRouter) or in local-cache mode.
            if ( !newRouter && !localCacheMode )
            packet.m_VersionID = 1;  // in local-cache mode the supplied version is kept
            
            // The relative lease becomes an absolute expiration time stored in the holder.
            long expTime = LeaseManager.toExpirationTime(lease);
            
            EntryHolder entryHolder = entryHolderFactory.createEntryHolder(packet, entryUid, typeTableEntry.m_ClassNumeration,
                                                                                            expTime, true, serverTxn, SystemTime.timeMillis());
            
            // Kept on the holder because the take-then-write path below uses it to choose the
            // lease flag.
            entryHolder.m_NOWriteLease = packet.m_NOWriteLease;
            
            // filters before the write
            if ((!bLocalProxy) && (filterManager.activeFilters[0]))
            {
                filterManager.invokeFilters(0, !newRouter, true, cxt,entryHolder);
            }
            
            Object retVal = null;
            EntryAlreadyInSpaceException entryExistException = null;
            // EntryAlreadyInSpaceException is held instead of thrown, so that a write of an entry
            // this same transaction already took can become an update.
            try
            {
                retVal = dispatcher.processEntryRequest(context, entryHolder, typeTableEntry.m_Replicatable,
                    newRouter, redoConfirmation, bLocalProxy, uid != null, !newRouterOrig);
            }
            catch (EntryAlreadyInSpaceException entryExistEx)
            {
                entryExistException = entryExistEx;
            }
            catch (SAException sae)
            {
                // Storage-adapter failures surface as the unchecked InternalSpaceException.
                throw new InternalSpaceException(sae.toString(), sae);
            }
            
            // Recovery applies only when there is a transaction, the caller supplied the UID and
            // the call is not routed. Every other duplicate is rethrown below.
            if (entryExistException != null && serverTxn != null && uid != null && !newRouter)
            {
                EntryHolder eh = storage.getEntryHolderByUid(entryHolder.m_UID);
                ServerTransaction txnLockOwner = (eh != null ? eh.m_WriteLockOwner : null);
                // Operation codes 4 and 5 are the values readOrTake gives take and take-if-exists
                // templates. Any other lock, or a different owner, leaves the duplicate error in
                // place.
                if (txnLockOwner != null &&
                    (eh.m_WriteLockOperation == 5 ||
                     eh.m_WriteLockOperation == 4)
                    )
                {
                    if (txnLockOwner.equals(serverTxn))
                    {
                        // Same txn already - do update instead of write
                        if (!entryHolder.m_ClassName.equals(eh.m_ClassName))
                            throw new InternalSpaceException("take + write under same transaction: must have the same classname, " +
                                    "UID=" + eh.m_UID +
                                    " originalClass=" + eh.m_ClassName +
                                    " newname=" + entryHolder.m_ClassName, entryExistException);

                        packet.m_VersionID = 0;
                        // The update runs in the same cache context, so the sync replication step
                        // at the end sees whatever that context collected.
                        AnswerPacket updateAnswer = updateInContext(context, packet, 
                                                     txn, 
                                                     lease,
                                                     0L, 
                                                     null,
                                                     -1, cxt, false, newRouter,
                                                     redoConfirmation,
                                                     timeout, 
                                                     4096, newRouterOrig);
                        // A null entry means nothing was updated, and this is reported with the
                        // original duplicate exception as the cause.
                        if (updateAnswer.m_EntryPacket == null)
                            throw new InternalSpaceException("take + write under same transaction: update returned no result, " +
                                    "UID=" + eh.m_UID +
                                    " Class=" + eh.m_ClassName, entryExistException);
                        
                        // The holder is reloaded because the update may have replaced it, and the
                        // returned lease is built from the reloaded expiration. newRouter is
                        // always false inside this branch, so the lease flag comes from
                        // m_NOWriteLease.
                        entryHolder = storage.getEntryHolderByUid(entryHolder.m_UID);
                        entryExistException = null;
                        retVal = expirationManager.createLease(entryHolder,
                                                             entryHolder.m_ExpirationTime,
                                                             newRouter ? true /* system lease */: entryHolder.m_NOWriteLease);
                    }
                }
            }
            
            if (entryExistException != null)
                throw entryExistException;
            
            // filters after the write
            if ((!bLocalProxy) && (filterManager.activeFilters[1]))
            {
                filterManager.invokeFilters(1, !newRouter, true, cxt,entryHolder);
            }
            
            // replicate synchronously what is still pending in the context
            if (syncReplication && context.replicationPackets != null && !context.replicationDone)
                performSyncReplication(context);

            return retVal;
        }
    
    /**
     * Registers a notify template.
     *
     * @param packet the template packet
     * @param txn the transaction
     * @param listener the listener to notify
     * @param lease the registration lease
     * @param handback the handback object
     * @param redoConfirmation
     *
     * @return EventRegistration An instance of <tt>EventRegistration</tt> is returned which encapsulates a
     * registration for event notification.
     *
     * @throws net.jini.core.entry.UnusableEntryException  if the entry is unusable
     * @throws net.jini.core.transaction.TransactionException if the transaction is invalid
     * @throws java.rmi.RemoteException                    if communications fail
     */
    public EventRegistration registerNotify(EntryPacket packet, Transaction txn, RemoteEventListener listener, long lease,
                               MarshalledObject handback, boolean newRouter, RedoConfirmation redoConfirmation, String uid,
                               int ntfType, SpaceContext sc, short []extendedMatchCodes, long timeout, int eventID)
      throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException
  {
      // cn stays 0 when no class name is given, and that case is also flagged to the holder by the
      // packet.m_ClassName == null argument.
      int cn = 0;
      //add the classname to the typearray whenever a module subscribe for an event
      if (packet.m_ClassName!= null)
          cn = typeTable.lookupEntry(packet, true).m_ClassNumeration;

      ServerTransaction serverTxn = (ServerTransaction)txn;
      if (txn != null)
      {
          serverTxn = getOrCreateTransaction(serverTxn, timeout);
      }

      if ( uid == null )  
            uid = uidFactory.newId(packet.m_ClassName); // entry Uid can be only an internal UID (Not client UID.)

      // Mailbox filled by the queued registration task. The caller waits on it below.
      OperationResult oo = new OperationResult();           
      long expTime = LeaseManager.toExpirationTime(lease);
      
      TemplateHolder templateHolder = new TemplateHolder(packet, uid, cn,  expTime,
                                                         true /*renewable*/ , serverTxn, SystemTime.timeMillis(),
                                                         6, listener, handback,
                                                         packet.m_ClassName == null, descriptor.nextId(), null, 0,
                                                         false, 0);
      
      
      templateHolder.m_NotifyType = ntfType;
      // A UID-bound registration ignores FIFO order and extended match codes, which only apply to
      // class-based templates.
      if (packet.m_EntryUID != null)
          templateHolder.m_UidToOperateBy = packet.m_EntryUID;
      else
          templateHolder.m_FifoTemplate = packet.m_FifoOrder;
      
      templateHolder.m_TokenField = eventID;
      if (templateHolder.m_UidToOperateBy == null)
          templateHolder.m_ExtendedMatchCodes = extendedMatchCodes;

      if (filterManager.activeFilters[4])
      {
          filterManager.invokeFilters(4, !newRouter, true, sc, templateHolder);
      }

      // build an object to send to the dispatcher
      NotifyRegistration2 notifyRegistration = new NotifyRegistration2(oo, templateHolder, serverTxn,
                                                                    listener , handback, newRouter,
                                                                    redoConfirmation);

      // Registration happens asynchronously on the task queue. The task must set registration or
      // error and notify on oo, or this thread waits forever, because the wait has no timeout.
      taskQueue.dispatchTask(notifyRegistration);

      synchronized (oo)           // wait for mail box to be filled.
      {
          try
          {
              // Looping on the condition covers spurious wakeups and a notify that arrives before
              // the wait starts.
              while (oo.registration == null && oo.error == null)
                  oo.wait();

              // TransactionException and InternalSpaceException propagate unchanged. Any other
              // error is wrapped, keeping its message.
              if (oo.error != null)
              {
                  if (oo.error instanceof TransactionException)
                  {
                      throw (TransactionException) oo.error;
                  }
                  else if (oo.error instanceof InternalSpaceException)
                      throw (InternalSpaceException) oo.error;
                  else
                  {
                      throw new InternalSpaceException(oo.error.getMessage(), oo.error);
                  }
              }
          }
          catch (InterruptedException ie)   // shouldn't happen
          {
              throw new InternalSpaceException(ie.toString(), ie);
          }
      }

      return oo.registration;
  }
    
    /**
     * Reads the value of the corresponding envelope.
     *
     * @param envelope an envelop containing the uid for the corresponding value to read.
     * @return envelope
     * @throws RemoteException
     */
    public Envelope readEnvelope(Envelope envelope) throws
            RemoteException, SAException
    {
        // localview holds when m_CachePolicy equals 1. Then, as with memory-only storage, no
        // context is taken and the holder is never reloaded from storage.
        boolean localview = storage.m_CachePolicy == 1;

        EntryHolder eHolder = storage.getEntryHolderByUid(envelope.m_UID);
        Object entryLock = null;
        CacheContext context = null;
        try
        {
            if (!storage.memoryOnly && !localview)
            {
                context = contextPool.acquire();

                // An entry not in memory is fetched from storage through a temporary holder
                // carrying only the UID, the envelope class name and the envelope's field values.
                if (eHolder == null)
                {
                    //create a temporary holder
                    EntryHolder tempHolder = new EntryHolder(envelope.m_UID);
                    tempHolder.m_ClassName = Envelope.ENVELOPE_CLASS_NAME;
                    tempHolder.m_FieldsValues = envelope.m_FieldsValues;
                    eHolder = storage.readEntry(context, tempHolder);
                }
            }
            // Each pass either returns or, when the plain path finds the holder possibly under a
            // transaction, loops again to take the engine lock. The entry lock is obtained once
            // and reused across passes.
            while (eHolder != null && !eHolder.m_Deleted)
            {

                if (entryLock == null)
                {
                    entryLock = entryCache.getEntryLock(eHolder.m_UID, eHolder, localview);
                }
                // Lock order is the engine lock, then the entry lock. The plain path takes only
                // the entry lock, so any new path needing both must keep this order.
                if (eHolder.m_MaybeUnderXtn) //might be under xtn - synchronize on engine
                {
                    synchronized (lock)
                    {
                        synchronized (entryLock)
                        {
                            // Reloaded under the lock so that the expiry and conflict checks see
                            // the stored state, not the copy fetched earlier.
                            if (!storage.memoryOnly && !localview)
                            {
                                EntryHolder new_eHolder = storage.readEntry(context, eHolder);
                                if (new_eHolder == null || new_eHolder.m_Deleted)
                                {
                                    return null;
                                }
                                eHolder = new_eHolder;
                            }
                            // An expired entry is passed to processEntry with its own expiration
                            // time, and the read returns null instead of the value.
                            if (eHolder.m_ExpirationTime <= SystemTime.timeMillis()) //Expires
                            {
                                TypeTableEntry tte = (TypeTableEntry) typeTable.getTypeTable().get(eHolder.m_ClassName);

                                processEntry(context, eHolder, eHolder.m_ExpirationTime, false,
                                                false, null, tte.m_Replicatable, true);
                                return null;
                            }

                            // A conflicting lock makes this read return null at once, without
                            // waiting.
                            TemplateHolder tmpl = checkLockConflict(eHolder, emptyTemplate);
                            if (tmpl != null)   // Something is in the way, don't read
                            {
                                return null;
                            }

                            envelope.m_FieldsValues = eHolder.m_FieldsValues;
                            envelope.m_VersionID = eHolder.m_VersionID;

                            return envelope;
                        }
                    }
                }
                synchronized (entryLock)
                {
                    if (!storage.memoryOnly && !localview)
                    {
                        EntryHolder new_eHolder = storage.readEntry(context, eHolder);
                        if (new_eHolder == null || new_eHolder.m_Deleted)
                        {
                            return null;
                        }
                        eHolder = new_eHolder;
                    }
                    if (eHolder.m_ExpirationTime <= SystemTime.timeMillis()) //Expires
                    {
                        TypeTableEntry tte = (TypeTableEntry) typeTable.getTypeTable().get(eHolder.m_ClassName);

                        processEntry(context, eHolder, eHolder.m_ExpirationTime, false,
                                         false, null, tte.m_Replicatable, true);
                        return null;
                    }
                    // Under the entry lock alone, a holder possibly under a transaction is never
                    // answered. The loop retries it through the engine-lock path.
                    if (!eHolder.m_MaybeUnderXtn)
                    {
                        envelope.m_FieldsValues = eHolder.m_FieldsValues;
                        envelope.m_VersionID = eHolder.m_VersionID;

                        return envelope;
                    }
                }
            }
            return null;
        }
        finally
        {
            // The context is released before the entry lock is freed. A release failure propagates
            // as SAException.
            if (context != null)
                contextPool.release(context);
            if (entryLock != null)
                entryCache.freeEntryLock(eHolder.m_UID, localview);
        }
    }

    /*************************************************************************************/
    /************************** Read/read_if/take/take_if ********************************/
    /*************************************************************************************/
    /**
     * @param packet  - template to find
     * @param txn
     * @param l  - read timeout
     * @param ifExists - whether the operation is an if-exists operation
     * @param take - whether the operation is a take
     * @param proxy an asynchronous batch call
     * @param cxt - space context of the operation
     * @param newRouter
     * @param redoConfirmation
     *
     * @return AnswerPacket the answer packet for the entry matched by the template
     *
     * @throws net.jini.core.entry.UnusableEntryException  if the entry is unusable
     * @throws net.jini.core.transaction.TransactionException if the transaction is invalid
     * @throws java.rmi.RemoteException                    if communications fail
     */
    public AnswerPacket readOrTake(EntryPacket packet, Transaction txn, long l, boolean ifExists, boolean take,
                                   IJSpaceProxyListener proxy, int modifiers, SpaceContext cxt, boolean returnsEntry, 
                                   short [] types, boolean newRouter, RedoConfirmation redoConfirmation, long timeout, int batchId)
            throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException
    {
        TypeTableEntry typeTableEntry = null;
        int cn = 0;
        //add the classname to the typearray whenever a user use a template
        if (packet.m_ClassName != null)
        {
            typeTableEntry = typeTable.lookupEntry(packet, true);
            cn = typeTableEntry.m_ClassNumeration;
        }

        // FIFO is validated only for class-based templates. A UID-based read or take always clears
        // the packet's FIFO flag.
        if (packet.m_EntryUID == null)
        {
            if (packet.m_FifoOrder && !typeTableEntry.m_FifoSupported)
                throw new InvalidFifoTemplateException(packet.m_ClassName);
        }
        else
            packet.m_FifoOrder = false;
        
        ServerTransaction serverTxn = (ServerTransaction)txn;
        if (txn != null)
        {
            serverTxn = getOrCreateTransaction(serverTxn, timeout);
        }

        String uid = null;
        // Only a blocking call (l != 0) gets a template UID, and that UID is returned on an empty
        // answer below.
        if (l != 0)//non-blocking optimization
        {
            uid = uidFactory.createUIDFromCounter();
        }

        OperationResult oo = new OperationResult();
        // emptyAnswer is a sentinel compared by identity. Any real answer, even one without an
        // entry, replaces it.
        oo.answer = emptyAnswer;// init to empty
        oo.cancelled = newRouter;
        oo.redoConfirmation = redoConfirmation;
        
        // l serves as both the wait time and the template's expiration.
        long expTime = LeaseManager.toExpirationTime(l);

        TemplateHolder templateHolder = templateHolderFactory.createTemplateHolderWithModifiers(packet, uid, cn,  expTime,
                false,/* renewable*/ serverTxn, SystemTime.timeMillis(), -1,
                null /* notifyListener */, null /* notifyHandback */, packet.m_ClassName == null,
                0L /*registrationIdentifier*/, proxy, modifiers, returnsEntry, batchId);
        

        //for entry UID or classname
        if (packet.m_EntryUID != null)
        {
            templateHolder.m_UidToOperateBy = packet.m_EntryUID;
            templateHolder.m_VersionID = packet.m_VersionID;

        }
        else
            templateHolder.m_FifoTemplate = packet.m_FifoOrder;

        //for extended match codes
        if (types != null && templateHolder.m_UidToOperateBy == null)
        {
            templateHolder.m_ExtendedMatchCodes = types;
        }
        
        templateHolder.m_aHolder = oo;
        templateHolder.m_IsAnswerHolder = true;

        if (!ifExists && !take)                     // read
            templateHolder.m_TemplateOperation = 2;
        else if (!ifExists && take)    // take
            templateHolder.m_TemplateOperation = 4;
        else if (ifExists && !take)    // read_ie
            templateHolder.m_TemplateOperation = 3;
        else if (ifExists && take)     // take_ie
            templateHolder.m_TemplateOperation = 5;


        if (take)
        {
            // invoke filters for take operations
            if (filterManager.activeFilters[3])
            {
                filterManager.invokeFilters(3, !newRouter, true, cxt, templateHolder);
            }
        }
        else
        {
            // invoke filters for read operations
            if (filterManager.activeFilters[2])
            {
                filterManager.invokeFilters(2, !newRouter, true, cxt, templateHolder);
            }
        }
        
        if (!ifExists)
        {
            dispatcher.handleRead(oo, templateHolder);
        }
        else
        {
            dispatcher.handleReadIfExists(oo, templateHolder);
        }

        boolean cancelTemplate = false;

        synchronized (oo)
        {
            try
            {
                // answer at once if requested and nothing was answered yet
                if (oo.answerImmediately && (oo.answer == emptyAnswer) && (oo.error == null))
                {
                    if (!ifExists)
                        answerTemplate(templateHolder, null, null);
                    else
                        answerTemplate(templateHolder, null, null, true);
                }

                if (l != 0)
                {
                    long startTime = SystemTime.timeMillis();
                    long waitTime = l;
                    while (oo.answer == emptyAnswer && oo.error == null)
                    {
                        // The remaining time is measured from the start, so wakeups do not extend
                        // the total. For example, with l = 1000 and a wakeup at 400 ms, the next
                        // wait is 600 ms.
                        waitTime = l - (SystemTime.timeMillis() - startTime);

                        if (waitTime > 0L)
                        {
                            oo.wait(waitTime);
                            continue;
                        }

                        // timeout expired
                        if (isFromClusteredProxy(templateHolder))
                        {
                            cancelTemplate = true;
                            break;
                        }
                        if ((oo.answer == emptyAnswer) && (oo.error == null))
                            oo.answer = new AnswerPacket(null, null, null, false);
                    } // while
                }

                if (oo.error != null)
                {
                    rethrowAnswerError(oo);
                }
 
                // For a non-blocking call with no answer, this returns the shared emptyAnswer
                // instance itself, so it must not be modified.
                if (l == 0)
                    return oo.answer;
                
                if (!cancelTemplate)
                {
                    // Only answers without an entry carry the template UID and run UID, and a
                    // blocking call always has a UID here.
                    if (oo.answer.m_EntryPacket == null)
                    {
                        oo.answer.m_TemplateUID = uid;
                        oo.answer.m_RunUID = runUid;
                    }
                    return oo.answer;
                }
            }
            catch (InterruptedException ie)   // shouldn't happen
            {
                if (_logger.isLoggable(Level.SEVERE) )
                {
                    _logger.log(Level.SEVERE, ie.toString(), ie);
                }
                throw new InternalSpaceException(ie.toString(), ie);
            }
        }
        
        // Cancellation path. A match may have arrived after oo was released, so the answer is
        // checked again under the entry lock and then oo, in that order.
        boolean localview = true;

        Object entryLock = entryCache.getEntryLock(templateHolder.m_UID, templateHolder, localview);
        CacheContext context = null;

        try
        {
            synchronized (entryLock)
            {
                synchronized (oo)
                {
                    // the following is true if no match occoured while locks held
                    if ((oo.answer == emptyAnswer) && (oo.error == null))
                    {
                        // The template stops receiving answers, gets an empty one, and is removed
                        // unless it is already deleted. The context is acquired only when that
                        // removal is needed.
                        templateHolder.m_IsAnswerHolder = false;
                        oo.answer = new AnswerPacket(null, null, null, false);
                        if (!templateHolder.m_Deleted)
                        {
                            context = contextPool.acquire();
                            removeTemplate(context, templateHolder, 0L, false, null);
                        }
                    }
                }
            }
            // An error set by a late match takes precedence over the empty answer.
            if (oo.error != null)
            {
                rethrowAnswerError(oo);
            }
            return oo.answer;
        }
        catch (SAException sae)
        {
            throw new InternalSpaceException(sae.toString(), sae);
        }
        finally
        {
           //unlock
           if (entryLock != null)
               entryCache.freeTemplateLock(templateHolder, localview);
            // Release failures here are raised as InternalSpaceException, unlike write, which only
            // logs them.
            try
            {
                if (context != null)
                    contextPool.release(context);
            }
            catch (SAException sae)
            {
                throw new InternalSpaceException(sae.toString(), sae);
            }
        }
    }

    /**
     * Always throws. Known space and transaction errors keep their type, and anything else is
     * wrapped using its toString as the message.
     */
    private void rethrowAnswerError(OperationResult oo )
    throws TransactionException, UnusableEntryException, UnknownTypeException, RemoteException {
        if (oo.error instanceof TransactionException) {
            throw (TransactionException) oo.error;
        } else if (oo.error instanceof InternalSpaceException){
            throw (InternalSpaceException) oo.error;
        } else if (oo.error instanceof EntryVersionConflictException) {
            throw (EntryVersionConflictException) oo.error;
        } else if (oo.error instanceof EntryNotInSpaceException) {
            throw (EntryNotInSpaceException) oo.error;
        } else {
            throw new InternalSpaceException(oo.error.toString(), oo.error);
        }
    }

    /*************************************************************************************/
    /************************** Check if entry is valid **********************************/
    /*************************************************************************************/
    public void checkEntry(EntryPacket packet) throws UnusableEntryException, RemoteException
    {
        try
        {
            TypeTableEntry typeTableEntry = typeTable.lookupEntry(packet, false);
            // The class is registered with storage before the FIFO check, so registration happens
            // even when the check then rejects the packet.
            storage.registerClass(typeTableEntry.m_ClassNumeration, typeTableEntry.m_ClassName);
            if (typeTableEntry.m_FifoSupported!=packet.m_FifoOrder)
                throw new InvalidFifoClassException(packet.m_ClassName, packet.m_FifoOrder, typeTableEntry.m_FifoSupported);
        }
        catch (UnknownTypeException ute)
        {
            // An unknown type is reported as the unchecked InternalSpaceException, not as
            // UnusableEntryException.
            throw new InternalSpaceException(ute.toString(), ute);
        }
    }

}
