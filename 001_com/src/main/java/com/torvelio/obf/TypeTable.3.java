package com.torvelio.obf;

import com.torvelio.core.AnswerPacket;
import com.torvelio.core.EntryHolder;
import com.torvelio.core.TemplateDeletedException;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.client.JSpaceProxy;
import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.cluster.Replicator;
import com.torvelio.core.mirror.MirrorService;
import com.torvelio.core.sadapter.SAException;
import com.torvelio.kernel.ISLHolder;
import com.torvelio.kernel.IStoredList;
import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.ConcurrentHashMap;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import net.jini.space.InternalSpaceException;
import net.sf.retrotranslator.runtime.java.lang._Long;

public class TypeTable {
	private static final Logger logger = Logger.getLogger("com.mileren.core.engine");

	public CacheEngine 	storage;

	public ContextPool 	contextPool;

	private final  ConcurrencyControl  concurrencyControl;

	//cluster engine
	public ClusterPolicy  clusterPolicy;
	public Replicator 	  replicator;

	/**
	 * A single shared instance, so it must not be changed by callers.
	 */
	public static final AnswerPacket emptyAnswer = new AnswerPacket();

	public TypeRegistry 		typeTable;					//Type Table
	public Object 		lock;
	public Hashtable 	clientTable;
	public ConcurrentHashMap entryLocks;

	public RecoveryState 		filterManager;

	public TaskQueue 		entryStore;
	public TaskQueue 		taskQueue;
	public TaskQueue 		eventQueue;
	public LeaseManager         expirationManager;	  
	public EntryCache 	entryCache;

	private String runUid;

	/**
	 * Passed as the batch size of the SpaceOperationResult dispatched by waitForTemplateAnswer.
	 */
	public int      defaultBatchSize = 10;

	public FifoRecentEntries 	fifoRecentEntries;

	private int patternCacheSize;
	private boolean flag;
	private Hashtable patternCache;
	private LinkedList patternOrder;

	public com.torvelio.core.mirror.MirrorService mirrorService;


	public void waitForTemplateAnswer(OperationContext context, TemplateHolder template)
			throws TemplateDeletedException, InternalSpaceException, SAException
	{
		// proxy listeners are not waited on
		if ( template.m_ProxyListener instanceof JSpaceProxy.Listener || template.m_ProxyListener instanceof JSpaceClusteredProxy.Listener ) {
			return;
		}

		// The entry lock is held only for the checks and the dispatch below. It is released before
		// blocking and taken again afterwards, so no other thread waits on it for up to a minute.
		Object 			    entryLockObject = entryCache.acquireLock(template.m_UID, template, true);
		SpaceOperationResult operationResult;
		OperationResult answerHolder;

		try {
			synchronized ( entryLockObject ) {
				if ( template.m_Deleted ) {
					throw new TemplateDeletedException( template );
				}

				// Long.MAX_VALUE marks a template that never expires. Any other value at or before
				// the current time counts as expired.
				if ( template.m_ExpirationTime != Long.MAX_VALUE && template.m_ExpirationTime <= SystemTime.timeMillis() ) {
					removeTemplate(context, template, template.m_ExpirationTime, false, null);
					answerTemplate( template, null, null );
					throw new TemplateDeletedException( template );
				}

				// copy answer holder
				answerHolder = null;

				if ( template.m_IsAnswerHolder ){
					// The answer holder is read under the template UID's monitor, the same lock
					// used elsewhere for that UID.
					synchronized ( template.m_UID ) { 
						answerHolder = template.m_aHolder;

					}
				}


				// A clustered-proxy template must have an answer holder. Any other template that
				// already has one needs no dispatch, so the method returns.
				if ( answerHolder == null ) {
					if(isFromClusteredProxy(template))
						throw new TemplateDeletedException( template );
				}

				if ( answerHolder != null && (!isFromClusteredProxy(template)) ) {
					return;
				}


				// here we check if the template was canceled
				if(!isFromClusteredProxy(template )) {
					synchronized(clientTable) {
						if(clientTable.containsKey(template.m_UID)) {
							removeTemplate(context, template, template.m_ExpirationTime, false, null);
							//this is not an error here -the client canceled the operation
							throw new TemplateDeletedException( template );
						}
					}
				}    	  

				operationResult = new SpaceOperationResult(template, 
						null, null, defaultBatchSize, true, null);

				entryStore.dispatchTask(operationResult);
			} // synchronized
			
			// release cache entry - do not hold it while blocking on wait
			entryCache.releaseLock(template.m_UID, true);
			entryLockObject=null;
			
			// The isDone check is made under the result's own monitor, so a result that completed
			// before this point is never waited on.
			synchronized ( operationResult ) {
				if ( !operationResult.isDone ) {
					try {
						operationResult.wait(60000L);
					}
					catch ( InterruptedException ie ) {
						throw new InternalSpaceException( ie.getMessage(), ie );
					}
				}
			}

			// The template may have been deleted, expired or cancelled while unlocked, so every
			// check is repeated under the lock before the result is trusted.
			entryLockObject = entryCache.acquireLock(template.m_UID, template, true);
			synchronized (entryLockObject){
				if ( template.m_Deleted )
					throw new TemplateDeletedException( template );

				if ( template.m_ExpirationTime != Long.MAX_VALUE && template.m_ExpirationTime <= SystemTime.timeMillis() ) {
					removeTemplate(context, template, template.m_ExpirationTime, false, null);
					answerTemplate( template, null, null );
					throw new TemplateDeletedException( template );
				}

				// here we check if the template was canceled
				if(!isFromClusteredProxy(template )) {
					synchronized(clientTable) {
						if(clientTable.containsKey(template.m_UID)) {
							removeTemplate(context, template, template.m_ExpirationTime, false, null);
							//this is not an error here -the client canceled the operation
							throw new TemplateDeletedException( template );
						}
					}
				}    	  

				// The wait ends after at most 60000 ms. If no answer arrived, the template is
				// removed and answered with a RemoteException so the caller is not left blocked.
				if ( !operationResult.isAnswered ) { // proxy did not answer in time
					removeTemplate(context, template, template.m_ExpirationTime, false, null);
					answerTemplate( template, null, new RemoteException( "take/update template and proxy not responding-abort operation." ) );
					throw new TemplateDeletedException( template );
				}
			}
		}
		finally {
			if (entryLockObject != null)
				entryCache.releaseLock(template.m_UID, true);
		}
	}

	/**
	 * Does the given entryPacket's fields match template's fields, skipping the field at index
	 */
	public boolean matchFieldsExceptIndex(EntryHolder entryPacket, TemplateHolder template, int index, boolean alreadyExclusive) {
		// null template
		if (template.m_IsNull) return true;

		if (template.m_ExtendedMatchCodes != null)
			return matchExtendedFields(entryPacket, template, index, alreadyExclusive);

		int nFields = template.m_FieldsValues.length;

		if (nFields == 0)
			return true;

		Object[] fieldsValues;
		{
			// The field array is read without the entry UID's monitor only when the caller already
			// holds the entry exclusively or the entry is a shadow.
			boolean fromShallowCopy = (alreadyExclusive || entryPacket.m_Shadow);

			if (fromShallowCopy) {
				//this code is extracted to avoid synch 
				fieldsValues = entryPacket.m_FieldsValues;
			} else {
				synchronized (entryPacket.m_UID) {
					fieldsValues = entryPacket.m_FieldsValues;
				}
			}

		}
		
		// All fields, including the one at index, are passed to quickReject before the loops run.
		if (EntryHolder.quickReject(fieldsValues, template))
			return false;
		
		for (int i = 0; i < index; i++) {
			if (template.m_FieldsValues[i] != null) {
				if (fieldsValues[i] == null)
					return false;

				if (!template.m_FieldsValues[i].equals(fieldsValues[i])) {
					return false;
				}
			}
		}

		for (int i = index + 1; i < nFields; i++) {
			if (template.m_FieldsValues[i] != null) {
				if (fieldsValues[i] == null)
					return false;

				if (!template.m_FieldsValues[i].equals(fieldsValues[i])) {
					return false;
				}
			}
		}

		return true;
	}

	// like matchFieldsExceptIndex, but the token field is compared with tokenValue
	public boolean matchFieldsExceptIndexWithToken(EntryHolder entryPacket, TemplateHolder template, int index, boolean alreadyExclusive, Object tokenValue) {

		int nFields = template.m_FieldsValues.length;
		int myToken = template.getTokenFieldNumber();

		Object[] fieldsValues;
		{
			boolean fromShallowCopy = (alreadyExclusive || entryPacket.m_Shadow);

			if (fromShallowCopy) {
				//this code is extracted to avoid synch 
				fieldsValues = entryPacket.m_FieldsValues;
			} else {
				synchronized (entryPacket.m_UID) {
					fieldsValues = entryPacket.m_FieldsValues;
				}
			}

		}
		
		for (int i = 0; i < index; i++) {
			if (template.m_FieldsValues[i] != null) {
				if (fieldsValues[i] == null)
					return false;

				if (myToken != i)
					if (EntryHolder.quickReject(fieldsValues, template, i)) return false;

				if (myToken != i ? !template.m_FieldsValues[i].equals(fieldsValues[i]) : !template.m_FieldsValues[i].equals(tokenValue)) {
					return false;
				}
			}
		}

		for (int i = index + 1; i < nFields; i++) {
			if (template.m_FieldsValues[i] != null) {
				if (fieldsValues[i] == null)
					return false;

				if (myToken != i)
					if (EntryHolder.quickReject(fieldsValues, template, i)) return false;

				if (myToken != i ? !template.m_FieldsValues[i].equals(fieldsValues[i]) : !template.m_FieldsValues[i].equals(tokenValue)) {
					return false;
				}
			}
		}

		return true;
	}

	private boolean matchExtendedFields(EntryHolder entryPacket, TemplateHolder template, int index, boolean alreadyExclusive) {
		// null template
		if (template.m_IsNull) return true;

		int nFields = template.m_FieldsValues.length;

		if (nFields == 0)
			return true;

		Object[] fieldsValues;
		{
			boolean fromShallowCopy = (alreadyExclusive || entryPacket.m_Shadow);

			if (fromShallowCopy) {
				//this code is extracted to avoid synch 
				fieldsValues = entryPacket.m_FieldsValues;
			} else {
				synchronized (entryPacket.m_UID) {
					fieldsValues = entryPacket.m_FieldsValues;
				}
			}
		}
		
		// Codes 6 and 7 are checked even when the template value is null. Any other code is
		// skipped for a null template value, which matches anything.
		for (int i = 0; i < index; i++) {
				if (template.m_ExtendedMatchCodes[i] == 6) { // Null
					if (fieldsValues[i] != null)
						return false;
				
			} else if (template.m_ExtendedMatchCodes[i] == 7) { // Not null
				if (fieldsValues[i] == null)
					return false;
				
			} else if (template.m_FieldsValues[i] != null)	{
				if (fieldsValues[i] == null)
					return false;

				if (!matchFieldValue(entryPacket, fieldsValues, template, i))
					return false;
			}
		}

		for (int i = index + 1; i < nFields; i++) {
			if (template.m_ExtendedMatchCodes[i] == 6) { // Null
				if (fieldsValues[i] != null)
					return false;
				
			} else if (template.m_ExtendedMatchCodes[i] == 7) { // Not null
				if (fieldsValues[i] == null)
					return false;
				
			} else if (template.m_FieldsValues[i] != null) {
				if (fieldsValues[i] == null)
					return false;
				
				if (!matchFieldValue(entryPacket, fieldsValues, template, i))
					return false;
			}
		}

		return true;
	}

    // Match the field value using the matchCode according to the value type
	private boolean matchFieldValue(EntryHolder entryHolder, Object[] fieldsValues, TemplateHolder template, int fieldIndex) {
        if (template.m_FieldsValues[fieldIndex] == null)
            return true; // *

        if (fieldsValues[fieldIndex] == null)
            return false;

        if (template.m_ExtendedMatchCodes[fieldIndex] == 8 ) // regexp
        {
            return getCompiledPattern((String) template.m_FieldsValues[fieldIndex]).matcher((String) fieldsValues[fieldIndex]).matches();
        } else {
	        // compareResult is entry.compareTo(template), so a positive value means the entry
	        // field is greater. Codes 0 and 1 use equals() only and never call compareTo.
	        int compareResult = 0;

	        if (template.m_ExtendedMatchCodes[fieldIndex] != 1 && template.m_ExtendedMatchCodes[fieldIndex] != 0)
	        {
	            Comparable	fieldA = (Comparable) fieldsValues[fieldIndex];
	            Comparable	fieldB = (Comparable) template.m_FieldsValues[fieldIndex];

	            try { compareResult = fieldA.compareTo(fieldB); }
	            catch (ClassCastException ex)
		        {
		            // A ClassCastException means no match when the template value is not an
		            // instance of the entry field's class. Otherwise it is rethrown.
		            if (!fieldA.getClass().isInstance(fieldB))
		                return false;
		            else
		                throw ex;
		        }
	        }

	        switch (template.m_ExtendedMatchCodes[fieldIndex])
	        {
		        case 0: // equals
		        {
			        if (EntryHolder.quickReject(fieldsValues, template, fieldIndex))
			            return false;
		        
                    return template.m_FieldsValues[fieldIndex].equals(fieldsValues[fieldIndex]);
                }
		        case 1: // not equals
		            return ! template.m_FieldsValues[fieldIndex].equals(fieldsValues[fieldIndex]);
		        case 2: // greater than
		        {
		            if (template.m_RangeValues == null || template.m_RangeValues[fieldIndex] == null)
		                return compareResult > 0;
		            else
		            {
		                if (compareResult <= 0)
		                    return false;
	
		                // compare the value with the other range value according to the match code
		                return matchRangeValue(entryHolder, fieldsValues, template, fieldIndex);
		            }
		        }
		        case 3: // greater or equal
		        {
		            if (template.m_RangeValues == null || template.m_RangeValues[fieldIndex] == null)
		                return compareResult >= 0;
		            else
		            {
		                if (compareResult < 0)
		                    return false;
	
		                // compare the value with the other range value according to the match code
		                return matchRangeValue(entryHolder, fieldsValues, template, fieldIndex);
		            }
		        }
		        case 4: // less than
		        {
		            if (template.m_RangeValues == null || template.m_RangeValues[fieldIndex] == null)
		                return compareResult < 0;
		            else
		            {
		                if (compareResult >= 0)
		                    return false;
	
		                // compare the value with the other range value according to the match code
		                return matchRangeValue(entryHolder, fieldsValues, template, fieldIndex);
		            }
		        }
		        case 5: // less or equal
		        {
		            if (template.m_RangeValues == null || template.m_RangeValues[fieldIndex] == null)
		                return compareResult <= 0;
		            else
		            {
		                if (compareResult > 0)
		                    return false;
	
		                // compare the value with the other range value according to the match code
		                return matchRangeValue(entryHolder, fieldsValues, template, fieldIndex);
		            }
		        }
		        // Any code not handled here does not match. Codes 6 and 7 are handled by the
		        // caller before this method is reached.
		        default:
		            return false;
	        }
        }
    }

    /**
     * The template field holds one bound and m_RangeValues holds the other. Both checks here are
     * inclusive whatever the code. With code 2, template value 10 and range 20: entry 20 matches
     * and entry 21 does not. With code 4, template value 20 and range 10: entry 10 matches.
     */
    private boolean matchRangeValue(EntryHolder entryHolder, Object[] fieldsValues, TemplateHolder template, int fieldIndex)
    {
        int compareResult;
		Comparable	fieldA = (Comparable) fieldsValues[fieldIndex];
		Comparable	fieldB = (Comparable) template.m_RangeValues[fieldIndex];

		compareResult = fieldA.compareTo(fieldB);

        switch (template.m_ExtendedMatchCodes[fieldIndex])
        {
	        case 2: // greater than
	        case 3: // greater or equal
		        return compareResult <= 0;
	        case 4: // less than
	        case 5: // less or equal
		        return compareResult >= 0;
	
	        default:
		        return false;
        }
    }

    /**
     * The cache is created on first use. flag is set only after both collections exist.
     */
    private Pattern getCompiledPattern(String regex) {
        if( !flag )
        {
            synchronized( this )
            {
                patternCache = new Hashtable();
                patternOrder = new LinkedList();
                flag = true;
            }
        }

        Pattern pattern = (Pattern) patternCache.get(regex);

        if (pattern == null) {
            // The pattern is compiled outside the lock. The second lookup keeps whichever pattern
            // for the same regex was stored first.
            Pattern newPattern = Pattern.compile(regex);

            synchronized (patternCache) {
                pattern = (Pattern) patternCache.get(regex);

                if (pattern == null) {
                    // Eviction removes the oldest inserted regex, since get() does not reorder.
                    // The cache holds up to patternCacheSize + 1 patterns: with size 2, the third
                    // insert evicts nothing and the fourth evicts the first.
                    if (patternCache.size() > patternCacheSize) {
                        String oldestRegex = (String) patternOrder.removeFirst();
                        patternCache.remove(oldestRegex);
                    }

                    patternCache.put(regex, newPattern);
                    patternOrder.addLast(regex);
                    pattern = newPattern;
                }
            }
        }
        return pattern;
    }

	// Log all the type table entries
	public void logAllTypeEntries(String msg){
		for (TypeTableEntry typeTableEntry : (Collection<TypeTableEntry>) typeTable.getTypeTable().values())
			logTypeEntry(typeTableEntry);
	}

	/**
	 * Any exception while logging is caught and logged at SEVERE instead of being thrown to the
	 * caller.
	 */
	public void logTypeEntry(TypeTableEntry typeTableEntry){
		try{
			if (logger.isLoggable(Level.INFO) ){
				logger.info("----------------------------------------------------" + 
						"Inactive : "		+ typeTableEntry.m_Inactive +
						"Class Name : "		+ typeTableEntry.m_ClassName);

				for (int i=0; i<typeTableEntry.m_SuperClassesNames.length; i++)
					logger.info("super class : " + typeTableEntry.m_SuperClassesNames[i]);

				for (int i=0; i<typeTableEntry.m_SubClassesNames.length; i++)
					logger.info("sub class : " + typeTableEntry.m_SubClassesNames[i]);
				logger.info("----------------------------------------------------");
			}
		} catch (Exception ex) {
			if (logger.isLoggable(Level.SEVERE)) logger.log(Level.SEVERE, "super class : "+typeTableEntry.m_SuperClassesNames
					+ "\nsub class : "+ typeTableEntry.m_SubClassesNames, ex);
		}
	}

	public void logTypeEntryWithMessage(TypeTableEntry typeTableEntry, String msg){
		if (logger.isLoggable(Level.INFO)){

			logger.info(msg  + "\nClass Name : "		+ typeTableEntry.m_ClassName);

			// Field and hierarchy details are logged only for active entries.
			if (typeTableEntry.m_Inactive) {
				logger.info("In active true ...");
				return;
			}
			for (int i=0; i<typeTableEntry.m_FieldsNames.length; i++)
				logger.info("Field Name : " + typeTableEntry.m_FieldsNames[i]);

			for (int i=0; i<typeTableEntry.m_IndexedFields.length; i++)
				logger.info("Indexed Field : " + typeTableEntry.m_IndexedFields[i]);

			for (int i=0; i<typeTableEntry.m_FieldsTypes.length; i++)
				logger.info("Field Type : " + typeTableEntry.m_FieldsTypes[i]);

			logger.info("Tree Node : " + typeTableEntry.m_TreeNode);

			for (int i=0; i<typeTableEntry.m_SuperClassesEntries.size(); i++)
				logger.info("Superclasses Entry : " + typeTableEntry.m_SuperClassesEntries.get(i));


			for (int i=0; i<typeTableEntry.m_SubClassesBFSEntries.size(); i++)
				logger.info("Sub classes Entry : " + typeTableEntry.m_SubClassesBFSEntries.get(i));

			for (int i=0; i<typeTableEntry.m_SuperClassesNames.length; i++)
				logger.info("Super Classes Names : " + typeTableEntry.m_SuperClassesNames[i]);

			for (int i=0; i<typeTableEntry.m_SubClassesNames.length; i++)
				logger.info("Sub Classes Names : " + typeTableEntry.m_SubClassesNames[i]);

			logger.info("In active : " + typeTableEntry.m_Inactive);
		}
	}

	public static void logHolderDump(EntryHolder holder, String msg)
	{
		if (logger.isLoggable(Level.INFO)){
			logger.info(msg);
			if ( holder instanceof TemplateHolder ) {
				logger.info("Start Dumping Template : ");
				TemplateHolder tempalteHolder = (TemplateHolder) holder;
				logger.info("Handback : " + tempalteHolder.m_Handback);
				logger.info("REListener : " + tempalteHolder.m_REListener);
				logger.info("SequenceNumber : " + tempalteHolder.m_SequenceNumber);
				logger.info("ProxyAnswerId : " + tempalteHolder.m_ProxyAnswerId);
				logger.info("IsNull : " + tempalteHolder.m_IsNull);
				logger.info("EventId : " + tempalteHolder.m_EventId);
				logger.info("TemplateOperation : " + tempalteHolder.m_TemplateOperation);


			}else{
				logger.info("Start Dumping Entry : ");
			}

			logger.info("UID "				+ holder.m_UID);
			logger.info("Class Name "		+ holder.m_ClassName);
			for(int i=0; i<holder.m_FieldsValues.length; i++)
				logger.info("Object " 		+ holder.m_FieldsValues[i]);

			logger.info("Expiration Time : " 				+ holder.m_ExpirationTime);
			logger.info("WriteLockOwner : "					+ holder.m_WriteLockOwner);
			if (holder.getReadLockOwners() != null)
				for(int i=0; i<holder.getReadLockOwners().size(); i++)
					logger.info("ReadLockOwners : "				+ holder.getReadLockOwners().get(i));

			logger.info("WriteLockOperation : " 			+ holder.m_WriteLockOperation);
			logger.info("XidOriginated : "					+ holder.m_XidOriginated);

			logger.info("Deleted : " 						+ holder.m_Deleted);
			logger.info("MaybeUnderXtn : " 					+ holder.m_MaybeUnderXtn);
			logger.info("SCN : " 							+ holder.m_SCN);
			logger.info("DeathTime : " 						+ holder.m_DeathTime);
		}
	}

	/**
	 * This is a two-sided handshake on operationKey. The first caller records the key with a
	 * timestamp and gets false. The next caller removes it and gets true. A sessionId other than
	 * runUid is rejected as a restarted server.
	 */
	public boolean acquireOperationKey(
			String operationKey, String sessionId) throws java.rmi.RemoteException {
		try {
			if(!sessionId.equals(runUid))
				throw new RemoteException("Server restarted (or cleaned)");
			// a key already in the table is removed and reported as true
			if(clientTable.remove(operationKey) != null) {
				return true;
			}
			//try to get the template from the engine
			TemplateHolder template = storage.getTemplateByUid(operationKey);
			if (template != null ) {
				Object 		entryLockObject = null;
				OperationContext context = null;
				try {
					entryLockObject = entryCache.acquireLock(template.m_UID, template, true);
					synchronized ( entryLockObject ) {
						// have to check the client table again
						synchronized(clientTable) {
							if(clientTable.remove(operationKey) != null)
								return true;

							clientTable.put(operationKey,_Long.valueOf(SystemTime.timeMillis()));
						}
						// The key stays recorded even when the template is already deleted, so the
						// later call still sees it and gets true.
						if (!template.m_Deleted) {
							context = contextPool.acquire();

							removeTemplate(context, template, template.m_ExpirationTime,
									false, null);

						}
						return false;
					}
				} finally {
					if (entryLockObject != null)
						entryCache.releaseLock(template.m_UID, true);
					if (context != null) {
						contextPool.release(context);				
					}
				}
			}
			synchronized(clientTable) {
				if(clientTable.remove(operationKey) == null) {
					clientTable.put(operationKey,_Long.valueOf(SystemTime.timeMillis()));
					return false;
				}
			} 
			return true;
		} catch (SAException se) {
			// Storage-adapter failures reach the caller unchecked, wrapped in a RuntimeException.
			throw new RuntimeException( se);
		}
	}

	/**
	 * Returns null when className has no type entry.
	 */
	public TypeTableEntry getTypeEntry(String className){
		return (TypeTableEntry) typeTable.getTypeTable().get(className);
	}

	// shuts down all services and releases resources
	public void shutdownResources() {
		if (replicator != null)  replicator.close();
		if (mirrorService != null)mirrorService.close();
		entryStore.shutdown();
		taskQueue.shutdown();
		if (fifoRecentEntries != null)
			fifoRecentEntries.shutdown();

		eventQueue.shutdown();
		expirationManager.shutdown();	    
		filterManager.shutdown();
		storage.shutdown();
		concurrencyControl.shutdown();
		JSpaceProxyUtil.converter.clean();

	}  
	
	public void logStoredListScan(IStoredList storedList, String msg)
	{
		if (logger.isLoggable(Level.INFO)){
			logger.info(msg);
			if(storedList == null){
				logger.info(">> storedList >> " + storedList);
				return;
			}
				
			ISLHolder list = null;
			try{
				for (list=storedList.establishListScan(false); list!=null; list = storedList.next(list))
				{
					logger.info(list.getSubject().getClass().getName());
				}
			}
			finally{
				// A full scan ends with list == null, so release is needed only when the loop
				// exits early with a holder still held.
				if (list!=null)
					list.release();
				}
		}
	}


}
