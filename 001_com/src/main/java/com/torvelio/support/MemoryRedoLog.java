/*
 * Keeps the replication redo log in memory as a list of SyncPackets whose keys rise by one per
 * append. appendRedoPacket numbers and stores packets under the write lock, and getRedoPackets
 * reads a batch under the read lock, finding its start at offset key minus _firstKey. Each target
 * member has a RedoConfirmation; confirmKey takes the minimum confirmed key over members that have
 * a transmission policy and drops the log head up to it. addMember and removeMember edit the
 * policies under the _transmissionPolicies monitor. When no policy is left, appends return -1 and
 * the log is cleared. Confirmation fields are guarded separately by _confirmationLock.
 */
package com.torvelio.support;

import com.torvelio.core.EntryHolder;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.TemplateHolder;
import com.torvelio.core.TypeTableEntry;
import com.torvelio.core.cluster.RedoConfirmation;
import com.torvelio.core.cluster.RedoLogCapacityEvent;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.cluster.ReplicationTransmissionPolicy;
import com.torvelio.core.cluster.SyncPacket;
import com.torvelio.core.cluster.SyncPacketList;
import com.torvelio.kernel.time.SystemTime;

import edu.emory.mathcs.backport.java.util.concurrent.locks.Lock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReadWriteLock;
import edu.emory.mathcs.backport.java.util.concurrent.locks.ReentrantReadWriteLock;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.space.InternalSpaceException;

/**
 * This class manages the redolog data structure in memory<br>
 *
 */
public class MemoryRedoLog
{

    final private static Logger _logger = Logger.getLogger("com.mileren.core.cluster.replication");
     
	private SpaceEngine _spaceEngine;
	//the last append redolog key
	private long  _lastKey ;
	//the current redolog key
	private  long   _currentKey;
	/**
	 * Key of the list head; 0 when the log is empty. While the log is unchanged between appends
	 * and trims, entry i holds key _firstKey + i.
	 */
	private  long   _firstKey; //first record in redolog
    /**
     * Guards _redoLog and the three key fields; the read lock lets getRedoPackets and getLastKey
     * run together.
     */
    private ReadWriteLock  rwLock = new ReentrantReadWriteLock();
    private Lock readLock = rwLock.readLock();
    private Lock writeLock = rwLock.writeLock();
	//holds the	last redolog key that was seen published for  space member
	private  Hashtable			_confirmations;
    
    private Object  _confirmationLock = new Object();
	
	//holds the 	min redolog key seen 	published by the entire	space group
	private long	_minConfirmedKey;
	
	/**
	 * Holds SyncPackets in key order; only appends add to it, and it is trimmed only from the
	 * front or cleared as a whole.
	 */
	private  LinkedList         _redoLog= new LinkedList();
	
	private  boolean 			_bClosed=false;
	
	/**
	 * Maps target member name to its transmission policy. Its monitor also serializes changes to
	 * _replicating, and a member without an entry here is left out of the minimum confirmed key.
	 */
	private Hashtable           _transmissionPolicies;
	
	private boolean			    _replicating;
	private String              _ownMemberName ;
	/**
	 * Names of members dropped by removeMember; confirmations that arrive later for them are
	 * ignored instead of throwing. It is only created outside recovery.
	 */
	private Hashtable           _removedMembers;
	private boolean 			_replicateOriginalState;
	
	// indicates that redolog is used by primary space, used for synchronization
	final private boolean 		   _bSyncEnabled  ;
	/**
	 * Taken from storage at construction; together with an external data source it decides whether
	 * operation-type 1 packets carry a payload.
	 */
	final private boolean    _fifoEnabled;
	private static final long SLEEP_MILLIS = 2;
	
	/** Max RedoLog capacity */
	private final long _maxCapacity;
	
	
	public MemoryRedoLog(SpaceEngine spaceEngine,ReplicationPolicy replPolicy)
	{
		_spaceEngine = spaceEngine;
        _fifoEnabled = _spaceEngine.storage.hasFifoTemplates();
		_confirmations	= new Hashtable();
		
		
		// In recovery the log is unbounded (-1), sync is off, there are no transmission policies
		// (so _replicating stays false), and confirmations are created lazily as members report
		// in.
		if (_spaceEngine.isRecovering())
		{
		    _ownMemberName = _spaceEngine.space.memberName;
		    _bSyncEnabled = false;
		    _maxCapacity = -1; 
		    _transmissionPolicies = new Hashtable();

			return;  
		}
		
		_maxCapacity = replPolicy.getMaxRedoLogCapacity();
		
		// if we are primary we do synchronization
		_bSyncEnabled = _spaceEngine.isPrimary();
			
        _ownMemberName = replPolicy.m_OwnMemberName;
		
		_removedMembers = new Hashtable();
		
		// fill the confirmations table
        List<String> members = replPolicy.m_ReplicationGroupMembersNames;
        // Seeds a zeroed confirmation for every group member except this one.
        for(String target_member : members)
        {
            if (target_member.equals(replPolicy.m_OwnMemberName))
                continue;
            
            _confirmations.put(target_member, new RedoConfirmation(target_member,0,0));
        }
        

        ReplicationPolicy.ReplicationPolicyDescription replPolicyDesc = replPolicy.m_ReplMemberPolicyDescTable.get(replPolicy.m_OwnMemberName);
        _replicateOriginalState = replPolicy.isReplicateOriginalState();

        _transmissionPolicies = new Hashtable();
        // Gives every other member a default policy; the loop below then overrides entries from
        // this member's own description.
        for(String target_member : members)
        {

            if (!target_member.equals(replPolicy.m_OwnMemberName))
                _transmissionPolicies.put(target_member, new ReplicationTransmissionPolicy( replPolicy.m_OwnMemberName,   target_member) );

        }
        if (replPolicyDesc.replTransmissionPolicies != null)
        {
            for(ReplicationTransmissionPolicy trnPolicy : replPolicyDesc.replTransmissionPolicies)
            {

                // Uses only entries whose source is this member and whose target is another
                // member. A disabled one removes the target, so that target gets no packets and
                // doesn't hold back trimming.
                if (!trnPolicy.m_SourceSpace.equals(replPolicy.m_OwnMemberName) || trnPolicy.m_TargetSpace.equals(replPolicy.m_OwnMemberName))
                    continue;
                
                if (trnPolicy.m_DisableTransmission)
                    _transmissionPolicies.remove(trnPolicy.m_TargetSpace);
                else
                    _transmissionPolicies.put(trnPolicy.m_TargetSpace,trnPolicy);
            }
        }      
        
        _replicating = !_transmissionPolicies.isEmpty();
        
	}



	
	
	//append an entry to redolog.
	//returns the last append  RedoLogKey 
	public long appendRedoPacket(byte operationType ,String spaceUID
            ,boolean committed,int partitionId
            ,int initiatingChannel,String initiatingMemberName,
            EntryHolder packetEntryHolder,ValueHolder valueHolder) 
	{				

        // Checked once without the monitor, then again under it, since removeMember and addMember
        // change _replicating while holding _transmissionPolicies.
        if (!_replicating)
        {
            synchronized(_transmissionPolicies) 
            {
                if (!_replicating)
                        return -1; 
            }
        }
        if (_bClosed ) 
            return -1; 
        
            //pack the value into an entryPacket as it is in the space
            EntryPacket  entryPacket=null;              
            
            String namespace = null;
            if (packetEntryHolder != null)
            {

                namespace = packetEntryHolder.m_ClassName ;         
              
            }
            boolean bUnstructured=false;
            // The key is set to -1 here and given its real value only under the write lock below.
            SyncPacket       syncPacket = new SyncPacket( -1,operationType,spaceUID ,partitionId,  initiatingChannel,  namespace  , null ,-1);
            
            SyncPacket   processedSyncPacket = syncPacket;
            
            
            // A payload is packed only for operation types 0 and 3, and for 1 when FIFO is
            // enabled or the space has an external data source (a mirror erases by it). All
            // other packets carry a null value.
            if (packetEntryHolder != null  &&  (operationType == 0  ||   operationType ==  3  ||   
							(operationType ==  1  && (_fifoEnabled || _spaceEngine.storage.isExternalDataSource()))) )
            {	
                // For operation type 1 the TTL stays 0. Otherwise a finite expiration becomes the
                // remaining milliseconds, for example expiration 10,000 at time 9,000 gives 1,000,
                // and Long.MAX_VALUE passes through unchanged.
                long ttl=0 ;
                if(operationType != 1)
                  ttl =  packetEntryHolder.m_ExpirationTime != Long.MAX_VALUE ? packetEntryHolder.m_ExpirationTime-SystemTime.timeMillis() : packetEntryHolder.m_ExpirationTime;
                
                // A holder with a class name is taken as an entry, so it is never FIFO; one
                // without is cast to TemplateHolder and its FIFO flag is used.
                boolean isFifo =  namespace != null  ? false :((TemplateHolder)packetEntryHolder).m_FifoTemplate ; 	
                 
                // Outside sync mode the payload is built only when original state is replicated or
                // for operation type 1; in any other case the logged packet keeps a null value.
                if (_bSyncEnabled  || _replicateOriginalState  || operationType ==  1)
                {   
                entryPacket= new EntryPacket( namespace ,
                        spaceUID, null, 0,0,0,
                        packetEntryHolder.m_FieldsValues   , packetEntryHolder.m_VersionID, ttl ,
                        isFifo,
                          packetEntryHolder.m_Transient ,
                          bUnstructured,
                          (short)0 	);
                syncPacket.m_Duration = ttl;
                //clone the packet in sync mode
                if (_bSyncEnabled)
                {
                    // The copy handed to valueHolder is a separate object from the logged packet,
                    // though both end up with the same entryPacket and key.
                    processedSyncPacket  = (SyncPacket)syncPacket.clone(); 
                    processedSyncPacket.m_Value=entryPacket;
                }
                
                    
                syncPacket.m_Value=entryPacket;                	
                
                if (operationType ==  1)	
                    entryPacket.fillExternalDataSourceEvent((TypeTableEntry)_spaceEngine.typeTable.getTypeTable().get(namespace));
                   
                }
                    
               
                                    
            }
            
            writeLock.lock();	
            
            try 
            {	
                   // _lastKey is never reset, including by removeMember, so keys stay unique over
                   // this object's life.
                   syncPacket.m_Key = ++_lastKey;
                   if (syncPacket != processedSyncPacket)
                       processedSyncPacket.m_Key=syncPacket.m_Key;
                   _currentKey = syncPacket.m_Key;

                   // After an empty start or a clear, the first appended key becomes the head.
                   if (_firstKey	== 0)
                       _firstKey = _currentKey;

                   // Add to the log
                   _redoLog.addLast(syncPacket);
                   
                   // With capacity 3 holding keys 5..7, appending 8 drops 5 and sets _firstKey to
                   // 6, so readers that ask for 5 later get an overflow marker.
                   if (_maxCapacity != -1) {
                       if (_redoLog.size() > _maxCapacity) {
                           SyncPacket packet = (SyncPacket) _redoLog.removeFirst();
                           _firstKey = packet.m_Key + 1;
                           
                           if (_logger.isLoggable(Level.FINE)) {
                               _logger.fine("Reached max RedoLog capacity: " + _maxCapacity +
                                       " for " + _ownMemberName + " member. Removed redoLogKey" + 
                                       packet.m_Key + " UID: " + packet.m_UID);
                           }
                       }
                   }
            }
            finally {writeLock.unlock();}
            
            
            // Only committed appends notify the replicator; the count passed is always 1.
            if (committed)
                _spaceEngine.replicator.redoLogUpdated(1);
            
            // valueHolder is used only in sync mode, so callers outside sync mode may pass null.
            if (_bSyncEnabled)
            {
                  	valueHolder.addValue(processedSyncPacket) ;
            }
            return syncPacket.m_Key;
	}
	
	
	public long appendRedo(byte operationType ,String spaceUID
							,boolean committed,int partitionId,
							String initiatingMemberName,ValueHolder valueHolder) 
	{
		
		
		return  appendRedoPacket(operationType,spaceUID,committed,partitionId,0,initiatingMemberName,null,valueHolder);
														   		
	}
	
	
	public long appendRedoWithHolder(byte operationType ,String spaceUID
			,boolean committed,int partitionId,String initiatingMemberName,EntryHolder  packetEntryHolder,
                    ValueHolder valueHolder) 
	{
		return   appendRedoPacket(operationType,spaceUID,committed,partitionId,0,initiatingMemberName,packetEntryHolder,valueHolder);
		
												   		
	}

	
	
	public List getRedoPackets(long firstKey, int numOfRedoPackets)
	{
		
		// Returns null when closed, when the log is empty, or when firstKey is past the current
		// key. A key equal to the current key returns only the last packet.
		if (_bClosed ) 
			return null;
		
		readLock.lock();
		RedoLogCapacityEvent redoEvent = null;
		try
		{
		
			//the first redologid to return
			if (firstKey > _currentKey || _redoLog.isEmpty())
				return null;
			
			
			SyncPacketList vec =new SyncPacketList();
			
			
			
			//go through the log till we collect what they requested of packets
			//or stop on end of log
			
			//specific case - get all packets that are in the log
			
			long iterIndex;
			
			
			// -1 means read from the head. Otherwise with _firstKey 101 and firstKey 105,
			// iteration starts at index 4.
			iterIndex =  (firstKey ==(long)-1 ? 0 : firstKey - _firstKey );
			
			//indicate we had an overflow
			if (iterIndex < 0)
			{
			    // A negative offset means the requested keys were already trimmed, for example
			    // firstKey 90 against head 101. Reading restarts at the head; with a bounded
			    // capacity a RedoLogCapacityEvent carrying key 101 and op code 4 goes first in the
			    // batch.
			    iterIndex = 0;
			    if (_maxCapacity != -1) // Replicates the RedoLog capacity event to the source GigaSpace
			    {
			        redoEvent = new RedoLogCapacityEvent();
			        redoEvent.m_OpCode = 4;
			        redoEvent.m_Key    = _firstKey;
			        vec.add(redoEvent);
			        
			    }
			}
			SyncPacket operationPacket;
			
			//fill in the vector with the	operations
			ListIterator listIter = _redoLog.listIterator((int)iterIndex);
			for (int i = 0; i < numOfRedoPackets; i++)
			{
				if (!listIter.hasNext())
					break;
				
				operationPacket = (SyncPacket) listIter.next();
				//clone the sync packet as a preparation for sending
				operationPacket = (SyncPacket)operationPacket.clone();
				vec.add(operationPacket);				
				
				
			}
			
			return vec;
		}
		finally {readLock.unlock();}
		
		
	}
	
	
	/**
	 * Throws InternalSpaceException for a member with no confirmation record, such as one already
	 * removed.
	 */
	public  long  getLastConfirmKey(String targetMemberName)
	{
				
		RedoConfirmation redoConf = 	(RedoConfirmation)_confirmations.get(targetMemberName);
		
		if (redoConf == null)
			throw new InternalSpaceException("An attempt to get last confirm key failed. TargetSpace: [" + 
					targetMemberName + "] is not part of the Cluster: [" +_spaceEngine.clusterPolicy.m_ClusterName+ "]" );
		
		synchronized(_confirmationLock) {
			return redoConf.m_LastKeyConfirmed;
		}
	}
	
    public RedoConfirmation getConfirmation(String key)
    {
    	
        // A known member gets a copy taken under _confirmationLock. In recovery an unknown member
        // gets a new live record, registered and returned as is; otherwise the result is null.
        RedoConfirmation conf =  (RedoConfirmation)_confirmations.get(key);
        if (conf != null)
        {
            synchronized(_confirmationLock) {
                return new RedoConfirmation(conf.m_SpaceMemberName,conf.m_LastKeyProcessed,conf.m_LastKeyConfirmed);
            }
        }
        else if (_spaceEngine.isRecovering())
        {
            conf = new RedoConfirmation(key,0,0);
            _confirmations.put(key,conf );
            if (_logger.isLoggable(Level.INFO))
                _logger.info("\nJoined new [" + key + "] member to the " + _ownMemberName + " Mirror Service.\n");
        }

        return conf;
    }
	
    public void setLastProcessedKey(String targetSpace, long redoKey)
    {
        
        if (_bClosed)
            return;
        
        RedoConfirmation redoConf = (RedoConfirmation) _confirmations.get(targetSpace);
        
        // Outside recovery a removed member is ignored and any other unknown member makes this
        // throw; in recovery the member is joined with processed key redoKey and confirmed key 0.
        if (redoConf == null) {
            if (!_spaceEngine.isRecovering())
            {
            	if (_removedMembers.containsKey(targetSpace))
            		return;
            	
                throw new RuntimeException(
                        "space member " + targetSpace + " does not " +
                        "appear in the redoconfirmation of " + _ownMemberName);
            }
            
            // create new redo confirmation
            redoConf = new RedoConfirmation(targetSpace,redoKey,0);
            _confirmations.put(targetSpace, redoConf );
            if (_logger.isLoggable(Level.INFO))
                _logger.info("\nJoined new [" + targetSpace + "] member to the " + _ownMemberName + " Mirror Service.\n");
        }

        synchronized(_confirmationLock) {
            redoConf.m_LastKeyProcessed = redoKey; 
        }
    }
    
	
	public void  confirmKey(String uid,long coordKeyToConfirm ) throws InternalSpaceException
	{
		boolean 	recalcMinRedoKey = false;
		long  				minKeyToConfirm = 0;
		
		if (_bClosed)
			return;
		
		
		RedoConfirmation redoConf = (RedoConfirmation)_confirmations.get(uid);
		
		if(redoConf == null)
		{
			if (_removedMembers.containsKey(uid))
        		return;
			
			throw new RuntimeException("space member " + uid + " does not " +
						"appear in the redoconfirmation of " + _ownMemberName );	
		}
		
		//check if we propose to confirm keys that haven't even been appended
		writeLock.lock() ;
		
		// _currentKey is read under the write lock, so the check below compares against the key of
		// an append that has finished.
		long tmpCurrentKey=_currentKey;
		writeLock.unlock();
		if (tmpCurrentKey  <  coordKeyToConfirm  )
		{
		     if (_logger.isLoggable(Level.SEVERE))
	            {
	                _logger.info("key to confirm > current redo log key current=" + _currentKey + " key to confirm= " + 
		 				 coordKeyToConfirm  + " for remote space " 	+ uid);
	            }
		   
             throw new InternalSpaceException("key to confirm > current redo log key current=" + _currentKey + " key to confirm= " + 
                 coordKeyToConfirm);
		}

		synchronized(_confirmationLock) 
		{
	    //just in case we have no remote spaces to confirm the entire transmission
		if (_confirmations.isEmpty())
			return;	
		
	
		// Repeating the last confirmed key changes nothing and skips the minimum recalculation.
		if (coordKeyToConfirm == redoConf.m_LastKeyConfirmed)
			return;
		
		redoConf.m_LastKeyConfirmed = coordKeyToConfirm;
		
		//check if we 	were asked to
		//confirm redolog of previous remote transmission
		if (coordKeyToConfirm ==0) 
		{
		// Confirming 0 resets the group minimum to 0 without trimming anything.
		_minConfirmedKey	=0;
		return;
		}
		
		//we first reach the old min confirmation key
		//that space members are left confirming
		recalcMinRedoKey=false;
		boolean first = true;
		
		// Example: A confirmed 7 and B 4, both with policies, while C, with no policy, stays at 0.
		// The minimum is 4, and trimming happens only if that is above the previous
		// _minConfirmedKey.
		Enumeration enums = _confirmations.elements();
		while (enums.hasMoreElements())
		{
			RedoConfirmation conf = (RedoConfirmation)enums.nextElement();
			//we fetch the min over all transmitted members
			if (_transmissionPolicies.containsKey(conf.m_SpaceMemberName))
			{
				if (conf.m_LastKeyConfirmed < minKeyToConfirm || first)
					minKeyToConfirm = conf.m_LastKeyConfirmed;
				first = false;
			}
		}
		
		if (_minConfirmedKey < minKeyToConfirm )
		{
			_minConfirmedKey = minKeyToConfirm;
			recalcMinRedoKey =true;
		}
		
		} // finish synchronized
		
		//nothing to update in the redolog's map
		if (recalcMinRedoKey == false)
			return;
		
		writeLock.lock();
		
		try 
		{	
			//now go and remove only the redo records
			//less then or equal to the id we found.
			
			//we can quickly skip this
			if (minKeyToConfirm < _firstKey ||
					_redoLog.isEmpty() )
				return;

					
			// With _firstKey 3 and minimum 4, count is 2, so keys 3 and 4 are removed and the head
			// becomes 5.
			long count = minKeyToConfirm - _firstKey + 1;
			for(long i = 0; i < count; i++)
				_redoLog.removeFirst();
			
			if (_redoLog.isEmpty())
				_firstKey = 0;
			else
				_firstKey = minKeyToConfirm + 1;
		}
		finally {writeLock.unlock();}
		
	
	}
	
	
	public void close() 
	{
		_bClosed = true;
		   if (_logger.isLoggable(Level.FINE))
           {
               _logger.fine("Memory RedoLog closed successfully.");
           }
	}


	
	/**
	 * When the last transmission policy goes, appends start returning -1. After a 2 ms pause the
	 * log is cleared and _firstKey and _currentKey are reset, while _lastKey keeps counting.
	 */
	public void removeMember(String memberName,String metaline,boolean  backupCall){
		  synchronized(_transmissionPolicies)
		  {
		     _transmissionPolicies.remove(memberName);
			_replicating = !_transmissionPolicies.isEmpty();      
		    

			if (!_replicating)
			{
				try
				{
					Thread.sleep(SLEEP_MILLIS);
				}catch(Exception e){}
								
				writeLock.lock();				
				try
				{			
					_redoLog.clear();
			          
					_firstKey = 0;
					_currentKey = 0;
				}
				finally {writeLock.unlock();}
			}

		  }
		  
		  // Recording the member makes later confirmKey and setLastProcessedKey calls for it
		  // return quietly instead of throwing.
		  _removedMembers.put(memberName,memberName);
		  synchronized(_confirmationLock) 		  {
		 	 _confirmations.remove(memberName);
		  }
	}
	
	public void addMember(String memberName,ReplicationPolicy replPolicy,boolean  backupCall){
	  
	    synchronized(_confirmationLock) 
        {
            // Any earlier confirmation for the member is replaced by a zeroed one.
            _confirmations.put(memberName,new RedoConfirmation(memberName,0,0));
        }
	    
	    synchronized(_transmissionPolicies)
	    {
	    

	    ReplicationPolicy.ReplicationPolicyDescription replPolicyDesc = replPolicy.m_ReplMemberPolicyDescTable.get(_ownMemberName);
	         
            List<String> members = replPolicy.m_ReplicationGroupMembersNames;

	            // A default policy is added only if the name is in the group's member list.
	            for(String targetMemberName : members)  {
	                
	                if (memberName.equals(targetMemberName))
	                {
	                    _transmissionPolicies.put(targetMemberName, new ReplicationTransmissionPolicy( _ownMemberName,  targetMemberName) );
	                    break;
	                }
	                
	            }
	            if (replPolicyDesc.replTransmissionPolicies != null)
	            {
	                
	                for(ReplicationTransmissionPolicy trnPolicy : replPolicyDesc.replTransmissionPolicies)
	                {

	                    // Only the description entry from this member to the new member applies: a
	                    // disabled one removes the default policy, otherwise it replaces it.
	                    if (!trnPolicy.m_SourceSpace.equals(_ownMemberName) || !trnPolicy.m_TargetSpace.equals(memberName))
	                        continue;

	                    if (trnPolicy.m_DisableTransmission)
	                        _transmissionPolicies.remove(trnPolicy.m_TargetSpace);
	                    else
	                        _transmissionPolicies.put(trnPolicy.m_TargetSpace,trnPolicy);
	                    break;
	                }
	            }     
	       _removedMembers.remove(memberName);
	       _replicating = !_transmissionPolicies.isEmpty(); 
	    }
	} 
	public long getLastKey()
	{
		 readLock.lock() ;
		 try
		 {
			 // In sync mode this returns _lastKey, which survives clears; otherwise it returns
			 // _currentKey, which is 0 after removeMember clears the log.
			 return _bSyncEnabled ? _lastKey : _currentKey;
			 
		 }
		 finally
		 {
			 readLock.unlock();
		 }
		 

	}
	 
}
