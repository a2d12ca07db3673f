/*
 * Routes each operation of a clustered space proxy to one cluster member name, using a
 * per-operation load-balancing policy (none, round-robin, fixed-by-hash, hash-based, weighted,
 * priority or local-space) over a primary group and any alternate groups. When members are down it
 * falls back through fail-over backups and then the alternate groups. init builds a GroupData per
 * group, holding one OperationData per operation type (write 1, read 2, take 4, notify 6) and the
 * fail-over data. It also fills the member-name map and the broadcast target tables. Selections
 * then read the shared per-group availability flags, which setMemberAvailability changes; weighted
 * tables are rebuilt lazily after each change.
 */
package com.torvelio.core.cluster;

import com.torvelio.core.EntryPacket;
import com.torvelio.core.IJSpace;
import com.torvelio.core.client.EntryInfo;
import com.torvelio.core.client.EntrySnapshot;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.JSpaceProxyUtil;
import com.torvelio.core.client.TypeTableEntry;
import com.torvelio.kernel.UIDStringFactory;

import edu.emory.mathcs.backport.java.util.concurrent.atomic.AtomicInteger;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.rmi.server.RMIClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.space.InternalSpaceException;

/**
 * Serializable, so the group tables, availability flags, caches and broadcast tables below travel
 * with an instance; the static UID factory and logger are not part of that state.
 */
public class LoadBalanceImpl implements ILoadBalance, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Shared by all instances and used only by getSpaceNameFromUid to read the owning space name
     * out of a UID string.
     */
    private static UIDStringFactory m_UIDFactory = new UIDStringFactory();

    /**
     * Member name to MemberAttributes (its group and position in that group), filled in init for
     * the primary and every alternate group; if a name appears in two groups, the later put wins.
     */
    private HashMap m_MemberAttributes;
    /**
     * Index 0 is always the primary group; indexes 1 and up follow the order of the fail-over
     * policy's alternate groups.
     */
    private GroupData[] m_Groups;
    /**
     * Index into m_Groups of the group that last yielded a new member for each operation type;
     * volatile because selections run on many threads, and read at the start of
     * selectMemberForOperationMain.
     */
    private volatile int m_CurrentGropNumberRead;
    private volatile int m_CurrentGropNumberWrite;
    private volatile int m_CurrentGropNumberTake;
    private volatile int m_CurrentGropNumberNotify;

    /**
     * Set in init when the cluster policy has any fail-over policy and never cleared; when false,
     * an unavailable member is not replaced by another one.
     */
    private boolean IsFailOver; //if one member is fail over--> all group member should be
    private ClusterPolicy m_policy;
    
    //Hybrid cluster
    private Hashtable m_Indexes_FIELDS;  //class->Class field for indexing...
    /**
     * Integer position of the first defined index field per class name; shared by the
     * ExternalEntry and plain-object paths, since both key it by class name.
     */
    private Hashtable m_Indexes_POS;    //class->extracted in Class regarding above field position. 
    /**
     * Members that went down as standby; key and value are both the member name, and the table
     * doubles as the lock for promoting them back.
     */
    private Hashtable m_StandByMembers;
    private JSpaceClusteredProxy  m_Proxy; 
    /**
     * First group, in group order, whose member list contains the local cluster member; null when
     * the local member is in no group.
     */
    private GroupData m_GDLocalSpace;
    /**
     * Position of the local member in m_GDLocalSpace, or -1; FOOperationData overwrites it with
     * its master's position when the local member is backup-only.
     */
    public int m_LocalSpaceIndex;
    
    /**
     * Each of these four flags is true when the policy for that operation type is hash-based in at
     * least one group; only markFixedOwnerships sets them.
     */
    private boolean m_FixedOwnership_Write;
    private boolean m_FixedOwnership_Read;
    private boolean m_FixedOwnership_Take;
    private boolean m_FixedOwnership_Notify;
    /**
     * Taken from the policy; turns on UID ownership routing for operation codes 2, 3, 4, 5, 12 and
     * 13 when the operation has a parameter.
     */
    private boolean m_ApplyOwnership;
    /**
     * Returned by the ownership selectors to mean "ownership gives no answer, use the normal
     * policy"; callers compare it by reference, so only this constant counts as that answer.
     */
    private static final String m_NoMemberFromOwnership = "N";
    
    /**
     * Each broadcast info and its member table are built together by buildBroadCast;
     * build_broadcast_objects builds only read, take and notify, so the write pair stays null
     * there.
     */
    private LoadBalanceBroadcastInfo m_LBBroadcast_write;
    private MemberAttributes[][] m_LBBroadcastWrite_members;
    
    private LoadBalanceBroadcastInfo m_LBBroadcast_notify;
    private MemberAttributes[][] m_LBBroadcastNotify_members;
    
    private LoadBalanceBroadcastInfo m_LBBroadcast_take;
    private MemberAttributes[][] m_LBBroadcastTake_members;
    
    private LoadBalanceBroadcastInfo m_LBBroadcast_read;
    private MemberAttributes[][] m_LBBroadcastRead_members;
    
    
    // Load Balancing policy types
    private static final int POLICY_NONE    = -1;
    /**
     * These codes are stored in OperationData.m_PolicyType and also compared against
     * FOOperationData.m_PolicyType, which is copied from the fail-over description, so both use
     * this numbering.
     */
    private static final int POLICY_RR      = 0;
    private static final int POLICY_FIXED_BY_HASH      = 1;
    private static final int POLICY_HASH_BASED      = 2;
    private static final int POLICY_WEIGHTED_RR      = 3;
    private static final int POLICY_WEIGHTED_HASH      = 4;
    private static final int POLICY_PRIORITY      = 5;
    private static final int POLICY_LOCAL_SPACE      = 6;
    
    //pre-defined policies names
    public static final String RR_POLICY = "round-robin";
    /**
     * Configuration names accepted by BuildOperationData, each mapped to the code above; any other
     * string ends init with a ClusterException.
     */
    public static final String FIXED_BY_HASH_POLICY = "fixed-by-hash";
    public static final String HASH_BASED_POLICY = "hash-based";
    public static final String WEIGHTED_RR_POLICY = "weighted-round-robin";
    public static final String WEIGHTED_HASH_POLICY = "weighted-hash";
    public static final String PRIORITY_POLICY = "select-by-priority";
    public static final String LOCAL_SPACE_POLICY = "local-space";

    /**
     * Returned by hash computation when the caller tolerates a missing routing value; kept apart
     * from -1, which means no available member.
     */
    private static final int NO_HASH  = -2;
    
    /**
     * Milliseconds selectMemberForOperation sleeps after promoting standby members back to
     * available.
     */
    private static final int STANDBY_WAIT_TIME  = 1000;  
    
    private final static Logger _logger = Logger.getLogger("com.mileren.client");
   
    /**
     * Drops the cached routing field and field position of the class, or of all classes when
     * className is null.
     */
    public void clean(String className)
    {
        if (className == null)
        {
            m_Indexes_FIELDS.clear();
            m_Indexes_POS.clear();
        }
        else
        {
            // Removing one class forces the next hash lookup for it to fetch type info again and
            // re-fill both caches.
            m_Indexes_FIELDS.remove(className);
            m_Indexes_POS.remove(className);
        }
    }

    //Following LoadBalancePolicy implementation
    public List init(ClusterPolicy clusterPolicy, IJSpace proxy) throws ClusterException
    {
        m_policy = clusterPolicy;
        
        // Stays -1 unless the local member name is found while walking the group member lists
        // below.
        m_LocalSpaceIndex = -1;
        m_MemberAttributes = new HashMap();
        m_Indexes_FIELDS = new Hashtable();
        m_Indexes_POS =  new Hashtable();
        m_StandByMembers = new Hashtable();
        
        // The proxy must be a JSpaceClusteredProxy, or this cast throws; its proxy utilities
        // supply the type info used for UIDs and routing fields.
        m_Proxy    =  (JSpaceClusteredProxy) proxy;
        
        m_ApplyOwnership = m_policy.m_LoadBalancingPolicy.m_ApplyOwnership;
        
        if (m_policy.m_FailOverPolicy != null)
            IsFailOver = true;
        
        //zero has primary group in any case
        boolean hasAlterGroups;
        // Alternate groups exist only with a fail-over policy that has a non-empty alterGroup;
        // group i then takes its policy from m_AlternateLB[i-1] and its members from
        // m_AlternateGroupMemberNames[i-1].
        hasAlterGroups = (m_policy.m_FailOverPolicy != null && m_policy.m_FailOverPolicy.alterGroup != null &&
                          m_policy.m_FailOverPolicy.alterGroup.length > 0);
        
           
        int numOfGroups;
        if (hasAlterGroups)
            numOfGroups = 1 + m_policy.m_FailOverPolicy.alterGroup.length;
        else
            numOfGroups = 1;
        
        // Example: two alternate groups give three slots, with index 0 the primary.
        m_Groups = new GroupData[numOfGroups];
        
        //primary group
        GroupData gd = new GroupData();  //for primary 
        // Set before BuildGroupData, which fills this same object in place and returns it, so the
        // flag is kept.
        gd.m_IsPrimary = true;
        
        gd = BuildGroupData(m_policy.m_LoadBalancingPolicy, m_policy.m_LoadBalancingPolicy.loadBalanceGroupMembersNames, gd);
        // Runs after BuildGroupData because it reads all four operation entries of the group,
        // which must therefore be set by then.
        markFixedOwnerships(gd);
        m_Groups[0] = gd;
        
        // Each member's index equals its position in gd.m_GroupMembers, because BuildGroupData
        // stored this same name list in the group.
        for (int i=0; i < m_policy.m_LoadBalancingPolicy.loadBalanceGroupMembersNames.size(); i++)
        {
            MemberAttributes ma = new MemberAttributes();
            ma.m_GroupData = gd;
            ma.m_Index = i;
            String nm = m_policy.m_LoadBalancingPolicy.loadBalanceGroupMembersNames.get(i);
            m_MemberAttributes.put(nm,ma);
            //check if localSpaceName is my index, relevant for hybrid, would be in one group only
            if (m_GDLocalSpace == null && nm.equals(m_policy.m_ClusterGroupMember))
            {
                // Only the first group holding the local member is recorded, because the null
                // check skips every later match.
                m_GDLocalSpace = gd;
                gd.m_LocalSpaceHere   = true;
                m_LocalSpaceIndex     =   i;
            }
        }

        // Fail-over data is built only after the member map is filled, since FOOperationData
        // resolves backup names through it and may change m_LocalSpaceIndex.
        if (IsFailOver)
            setFO(m_policy.m_FailOverPolicy, gd, m_policy.m_ClusterGroupMember);
        
        //build pre-opened list
        ArrayList lst = new ArrayList();
        // The returned list holds primary-group members for the read, write and take policies in
        // that order, so a member may appear more than once; notify adds nothing.
        lst = buildPreopenedMembers(lst,m_Groups[0].m_ReadInfo,m_Groups[0],m_Groups[0].m_ReadFO);
        lst = buildPreopenedMembers(lst,m_Groups[0].m_WriteInfo,m_Groups[0],m_Groups[0].m_WriteFO);
        lst = buildPreopenedMembers(lst,m_Groups[0].m_TakeInfo,m_Groups[0],m_Groups[0].m_TakeFO);
        
        // With no alternates, broadcast tables are built from the primary group alone and init
        // returns here.
        if  (!hasAlterGroups)
        {
        	build_broadcast_objects();
            return lst;
        }
        for (int i=1; i < numOfGroups; i++)
        {
            // Each alternate gets a fresh GroupData with m_IsPrimary left false, which
            // selectMemberForOperationMain and selectMemberLocalSpace use to tell it from the
            // primary.
            gd = new GroupData();

            gd =  BuildGroupData(m_policy.m_FailOverPolicy.m_AlternateLB[i-1], 
                                 m_policy.m_FailOverPolicy.m_AlternateGroupMemberNames[i-1],
                                 gd);
            m_Groups[i] = gd;
            // A hash-based policy in an alternate group also sets the fixed-ownership flags.
            markFixedOwnerships(gd);
            
            for (int j=0; j < m_policy.m_FailOverPolicy.m_AlternateGroupMemberNames[i-1].size(); j++)
            {
                MemberAttributes ma = new MemberAttributes();
                ma.m_GroupData = gd;
                ma.m_Index = j;
                String nm = (String) m_policy.m_FailOverPolicy.m_AlternateGroupMemberNames[i-1].get(j);
            
                m_MemberAttributes.put(nm,ma);
                //check if localSpaceName is my index, relevant for hybrid, would be in one group only
                if (m_GDLocalSpace == null && nm.equals(m_policy.m_ClusterGroupMember))
                {
                    m_GDLocalSpace = gd;
                    gd.m_LocalSpaceHere   = true;
                    m_LocalSpaceIndex     =   j;
                }
            }
           
            // Without a fail-over entry for this alternate, its fail-over fields stay null and its
            // selections never replace an unavailable member.
            if (m_policy.m_FailOverPolicy.m_AlternateFO[i-1] != null)
                setFO(m_policy.m_FailOverPolicy.m_AlternateFO[i-1], gd, this.m_policy.m_ClusterGroupMember);

        }
        
        // Built last because buildBroadCast walks every group in m_Groups.
        build_broadcast_objects();
        return lst;
    }
    
    /**
     * Returns a member name as an Object, or null. When the normal selection finds nobody while
     * standby members exist, every standby member is made available, the selection runs once more,
     * and the thread sleeps STANDBY_WAIT_TIME before returning the retried result.
     */
    public Object selectMemberForOperation(int operationCode, int operationType, Object operationParamter,
                                           String FIFOGroupingName, ScatterTarget st, BroadcastTarget bt,String lastSelectedMember)
    {                                             
    	String s = selectMemberForOperationMain(operationCode, operationType, operationParamter,  
                FIFOGroupingName, st, bt, lastSelectedMember);
    	
    	// The emptiness check outside the lock is only a quick filter; another thread may empty
    	// the table first, which the check inside the lock covers.
    	if (s == null && !m_StandByMembers.isEmpty())
    	{
    		//no one was selected ==> there are standby members, do the following:
    		// 1. make all standby members available
    		// 2. select again
    		// 3. wait STANDBY_WAIT_TIME milliseconds
    		
    		HashMap standbyEntered = new HashMap();
    		// Holding the table's lock lets one thread promote all standby members; threads that
    		// wait here then find the table empty and promote nothing.
    		synchronized (m_StandByMembers)
    		{
    			for (Iterator itr = m_StandByMembers.keySet().iterator(); itr.hasNext(); )
    			{
    				String standbyMember = (String) itr.next();
    				standbyEntered.put(standbyMember,standbyMember);
    				// The name must leave the table before setMemberAvailability runs, because
    				// that method ignores an "alive" change for any member still listed as
    				// standby.
    				itr.remove();
    			   	setMemberAvailability(standbyMember, true, false);
    			}
    			// standbyEntered only records whether at least one member was promoted, so the
    			// retry and wait happen only then.
    			if (!standbyEntered.isEmpty())
    				//we have successfully changed all standby members into primary
    				//wait STANDBY_WAIT_TIME milliseconds
    			{
    				 // The retry sees the promoted members as available, since
    				 // setMemberAvailability set their flags and marked weight tables for rebuild.
    				 s = selectMemberForOperationMain(operationCode, operationType, operationParamter,  
    			                FIFOGroupingName, st, bt, lastSelectedMember);
    				 
                    if (_logger.isLoggable(Level.FINE)) {
                        _logger.fine(Thread.currentThread().getName() + " LoadBalance-" + m_policy.m_ClusterGroupMember +
                                " --> primary space under election, waiting " + STANDBY_WAIT_TIME + " ms...");
                    }
                    // The sleep happens while still holding the lock, so other threads taking this
                    // path wait too; an interrupt ends the sleep and restores the thread's
                    // interrupt flag.
                    try{Thread.sleep(STANDBY_WAIT_TIME);}catch(InterruptedException ie){Thread.currentThread().interrupt();}
    			}
    		}
    	}
 
        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine(Thread.currentThread().getName() + " LoadBalance-" + m_policy.m_ClusterGroupMember +
                    " --> selectMemberForOperation() result: " + s + " operation: " + operationCode);
        }
       
        
        return s;

    }

    /**
     * Tries, in order: a broadcast target, UID ownership, the primary group's policy, the group
     * that last succeeded if it is an alternate, then each alternate in order; the first non-null
     * name wins.
     */
    private String selectMemberForOperationMain(int operationCode, int operationType, Object operationParamter,
            String FIFOGroupingName, ScatterTarget st, BroadcastTarget bt,String lastSelectedMember)
    {
        //find gd, and operation
        
        OperationData od = null, od0 = null;
        FOOperationData fod = null,fod0 = null;
        
        int currGroupNumber = 0;

        // Types 1, 2, 4 and 6 pick the write, read, take and notify data; any other type leaves od
        // and fod null, so callers must pass one of these four.
        switch (operationType)
        {
        case 2:
            // The current group is the one remembered from the last selection that returned a new
            // member for this operation type.
            currGroupNumber = m_CurrentGropNumberRead;
            od = m_Groups[currGroupNumber].m_ReadInfo;
            od0 = m_Groups[0].m_ReadInfo;//primary
            fod = m_Groups[currGroupNumber].m_ReadFO;
            fod0 =  m_Groups[0].m_ReadFO;
            break;
        case 1:
            currGroupNumber = m_CurrentGropNumberWrite;
            od = m_Groups[currGroupNumber].m_WriteInfo;
            od0 = m_Groups[0].m_WriteInfo; //primary
            fod = m_Groups[currGroupNumber].m_WriteFO;
            fod0 =  m_Groups[0].m_WriteFO;
            break;
        case 4:
            currGroupNumber = m_CurrentGropNumberTake;
            od = m_Groups[currGroupNumber].m_TakeInfo;
            od0 = m_Groups[0].m_TakeInfo; //primary
            fod = m_Groups[currGroupNumber].m_TakeFO;
            fod0 =  m_Groups[0].m_TakeFO;
            break;
        case 6:
            currGroupNumber = m_CurrentGropNumberNotify;
            od = m_Groups[currGroupNumber].m_NotifyInfo;
            od0 = m_Groups[0].m_NotifyInfo; //primary
            fod = m_Groups[currGroupNumber].m_NotifyFO;
            fod0 =  m_Groups[0].m_NotifyFO;
            break;
        default:
            break;
        }

        String memberName =null;
        //broadcast target
        if (bt != null)
        {
        	// With a broadcast target, policy selection is skipped entirely and the result, even
        	// null, is returned as is.
        	memberName = selectBroadcastMember(operationCode, operationType, operationParamter, od, fod, 
        			FIFOGroupingName, bt);
            return memberName;
        }

        // The ownership path needs a parameter to read a UID from and applies only to operation
        // codes 2, 3, 4, 5, 12 and 13.
        if (m_ApplyOwnership && operationParamter != null)
            //for ownership we exclude all the queue operations
            if (operationCode == 2 ||
                operationCode == 3 ||
                operationCode == 4 ||
                operationCode == 5 ||
                operationCode == 12 ||
                operationCode == 13)
            {
                // The sentinel check below is by reference; any other value, including null, is
                // returned as the final answer.
                memberName = selectMemberIfUidOwnership(operationCode,operationType,operationParamter,od,fod,FIFOGroupingName, st);
                if (memberName != m_NoMemberFromOwnership)
                    return memberName;
                else
                    memberName = null;
            }
        
        //check in primary, then in alternates
        memberName = GetNextFromPolicy (operationCode, operationType, operationParamter, od0,  fod0,  0, FIFOGroupingName, st, bt, lastSelectedMember);
        // The primary was tried above with the FIFO grouping name; alternate groups below get null
        // for it, so a FIFO name pins only the primary choice.
        if (memberName != null)
            return memberName;
        // The primary group's fail-over policy can forbid falling back to alternate groups at all.
        if (fod0 != null && fod0.m_DoNotUseAlternateGroups)
            return null;

        // If the last success was in an alternate group, that group is retried before the full
        // scan; the scan below may try it again.
        if (!od.m_Group.m_IsPrimary) //not primary
        {
            memberName = GetNextFromPolicy (operationCode, operationType, operationParamter, od,  fod,
                                            currGroupNumber, null,   st,  bt, lastSelectedMember);
            if (memberName != null)
                return memberName;
        }
        if (m_Groups.length == 1)
            return null; //no other alter
        
        // Each alternate is tried with its own operation and fail-over data; a hit also records
        // that alternate as the current group for this operation type.
        for (int i=1; i < m_Groups.length; i++)
        {
            GroupData altGD = m_Groups[i];
            switch (operationType)
            {
            case 2:
                od = altGD.m_ReadInfo;
                fod = altGD.m_ReadFO;
                break;
            case 1:
                od = altGD.m_WriteInfo;
                fod = altGD.m_WriteFO;
                break;
            case 4:
                od = altGD.m_TakeInfo;
                fod = altGD.m_TakeFO;
                break;
            case 6:
                od = altGD.m_NotifyInfo;
                fod = altGD.m_NotifyFO;
                break;
            default:
                break;
            }
            memberName = GetNextFromPolicy (operationCode, operationType, operationParamter, od,  fod, i, 
                                            null, st,bt, lastSelectedMember);
            if (memberName != null)
                return memberName;
        }

        //if we come here- no member is good
        return null;
    }
    

    /**
     * Returns the flag set by markFixedOwnerships, true when any group uses a hash-based policy
     * for this operation type; other types give false.
     */
    public boolean isFixedOwnershipLBPolicy( int operationType)
    {
        
        switch (operationType)
        { 
            case 1:
                return m_FixedOwnership_Write;
                
            case 2:
                return m_FixedOwnership_Read;
                
            case 4:
                return m_FixedOwnership_Take;
                
            case 6:
                return m_FixedOwnership_Notify;
            default:
                break;
        }
        return false;
    }
    
   
    
    /**
     * Splits an array argument (entries, packets or UIDs) into batches per member using the
     * primary group's policy. It returns null when neither hash-based routing nor ownership
     * applies. Otherwise the result lists target names in first-seen order, a target number or -1
     * for each object, and a count per target. An empty target list means some object has no
     * available member.
     */
    public MultiTargetsScatterInfo getMultiObjectsScatterInfo (int operationCode, int operationType,
                                                                              Object operationParamter, 
                                                                              boolean combineTargets)
    {
        
        boolean useOwnership = false;
        // Same operation codes as the single-object ownership path in
        // selectMemberForOperationMain.
        if (m_ApplyOwnership)
        { //for ownership we exclude all the queue operations
            if (operationCode == 2 ||
                operationCode == 3 ||
                operationCode == 4 ||
                operationCode == 5 ||
                operationCode == 12 ||
                operationCode == 13)
                    useOwnership = true;
        }
        
        OperationData od = null;
        FOOperationData fod = null;
        
        // Only the primary group's data is used here; alternate groups play no part in scatter
        // routing.
        switch (operationType)
        {
        case 1:
            od = m_Groups[0].m_WriteInfo; //pri
            fod = m_Groups[0].m_WriteFO;
            
            break;
        case 2:
            od = m_Groups[0].m_ReadInfo;
            fod = m_Groups[0].m_ReadFO;
            
            break;
        case 4:
            od = m_Groups[0].m_TakeInfo;
            fod = m_Groups[0].m_TakeFO;
            
            break;
        case 6:
            od = m_Groups[0].m_NotifyInfo;
            fod = m_Groups[0].m_NotifyFO;
            
            break;
           default:
               break;        
      }
        
       //hash based or ownerShip based- do scatter-gathers
        boolean doScatterGathering = false;
        // Ownership with a UID array, or operation code 12 or 13, forces scatter; missing UIDs or
        // snapshot entries then throw instead of returning null.
        if (useOwnership && (operationParamter instanceof String[] ||
        		             operationCode == 12 ||
        		             operationCode == 13))
            doScatterGathering = true;
            
        // True for a hash-based policy without forced scatter: each object is hashed unless its
        // UID resolves to an owner.
        boolean dontScatter_doGathering = ( od.m_PolicyType == POLICY_HASH_BASED && !doScatterGathering);
        
        
        // Null means no multi-target routing applies; for example a round-robin policy with
        // ownership off.
        if (!dontScatter_doGathering && !useOwnership)
           return null;
    
        //do hash/ownership scatter-gather
        //build gather-info
        GroupData gd = od.m_Group;
        // These three arrays are indexed by member position: target number given to that position,
        // and whether it has one; the count array is indexed by target number, which never exceeds
        // the member count.
        int[] gatherInfo_targetNums = new int[gd.m_Availability.length];
        int[] gatherInfo_objectsInTargetsCount = new int[gd.m_Availability.length];
        boolean[] oneObjectInEachTarget = new boolean[gd.m_Availability.length];
        
        int targetsCount = 0;
    
        //decode operationParamter and get entries values array.
        Entry[] entryArray = null;
        EntryPacket[] entryPacketArray = null;
        String[] uidArray = null;
    
        int lengthOfArray = 0;
    
        // Anything that is neither Entry[] nor EntryPacket[] is cast to String[], and another type
        // ends in ClassCastException.
        if (operationParamter instanceof Entry[])
        {
            entryArray = (Entry[]) operationParamter;
            lengthOfArray = entryArray.length;  
        }
        else if(operationParamter instanceof EntryPacket[])
        {
            entryPacketArray = (EntryPacket[]) operationParamter;
            lengthOfArray = entryPacketArray.length;
        }
        else
        { //we expect for array of UIDs
            //operationParamter instanceof String[]
            uidArray = (String[]) operationParamter;
            lengthOfArray = uidArray.length;
        }
        
        // The result object sizes its per-object arrays by lengthOfArray; entryHashCodes is its
        // target-number array, filled once per object below.
        MultiTargetsScatterInfo msi  = new MultiTargetsScatterInfo(lengthOfArray, dontScatter_doGathering,combineTargets); //include hascodes
               
        int[] entryHashCodes = msi.get_mTargetsForObjects();
        
    
        for (int i=0; i < lengthOfArray; i++)
        {
            EntryPacket entryPacket = null;
            Entry entry = null;
            Object uid = null;
    
            //extract entry/UID/template
    
            if (entryArray != null)
                entry = entryArray[i];
            else if (entryPacketArray != null)
                entryPacket = entryPacketArray[i];
            else if (useOwnership) //uidArray != null
                uid = uidArray[i];
            
            // UIDs are taken from a String[] only when ownership is on; with it off all three stay
            // null and this check throws.
            if (entry == null && entryPacket==null && uid == null)
            {
                throw new RuntimeException("hash-based/uid-based load-balancing and null entry/template or null UID was given.");
            }
            
            String uid_space_name = null;
            boolean useOwnership_inside_loop = false; //target of this object found by ownership
    
            int numOfObjectsPerCurrentTarget = 1; 
            int targetNumber = -1;
    
            if (useOwnership)
            {
                if (uid == null)
                {
                    if (!dontScatter_doGathering && entry!= null)
                    {
                        // Snapshot entries are not routed by UID: forced scatter throws,
                        // ownership-only mode returns null so the caller falls back, and
                        // hash-based mode skips this check and goes on.
                        boolean t = (entry instanceof EntrySnapshot);
                        if (t)
                        {
                            if (doScatterGathering)
                                throw new RuntimeException("uid-based load-balancing snapshot entry/template given.");
                            else
                                return null;
                        }
                    }
                    
                    // Packets give their stored UID; other entries go through type info; null when
                    // the object carries none.
                    uid = entry != null ? getUidFromEntry(entry) : getUidFromEntry(entryPacket);
                        
                    // In hash-based mode a missing UID is not an error: this object simply falls
                    // through to hashing.
                    if (uid == null && !dontScatter_doGathering)
                        //unexpected and no future for UID-TO-SPACE-NAME
                    {
                        if (doScatterGathering)
                            throw new RuntimeException("uid-based load-balancing is used but UID was not given.");
                        else
                            return null;
                    }
                }
                
                if (uid != null)
                {
                    // Null when the UID does not name a known space, so ownership cannot route it.
                    uid_space_name = getSpaceNameFromUid(uid);
                    if (uid_space_name == null)
                    {
                        // In hash-based mode the first unresolvable UID turns ownership off for
                        // every remaining object in the array, not only this one.
                        if (!dontScatter_doGathering)
                            return null; //probably old-member- no future...
                        //we are hash_based: stop using ownership for the remaining objects
                        useOwnership = false;
                    }
                }
                
                if (uid_space_name != null)
                {
                    // The owner if available, otherwise a fail-over replacement; no FIFO name is
                    // passed, so no FIFO preference applies.
                    String uid_current_member_local_name = checkUidMemberAvaliability(uid_space_name, operationCode, operationType, null);
                    
                    if (uid_current_member_local_name == null) 
                    {
                        //no members available - return empty target list.
                        //probably we have ownership but no target - 
                        //either fail-over is not active, or alter-group, or all-availability not available
                        
                        msi.getTargets().clear();  //zero-targets-return
                        return msi;
                    }
    
                    // Example: objects owned by positions 2, 0 and 2 with combineTargets false
                    // give targets [m2, m0], target numbers 0, 1, 0 and counts [2, 1].
                    MemberAttributes ma = (MemberAttributes) m_MemberAttributes.get(uid_current_member_local_name);
                    if (oneObjectInEachTarget[ma.m_Index])
                        targetNumber = gatherInfo_targetNums[ma.m_Index];
                    else
                    {
                        // With combineTargets only the first target gets a number; later new
                        // members get -1 and a zero count, and their position stays unmarked, so
                        // every later object for them also gets -1.
                        if (combineTargets && targetsCount != 0)
                        {
                            numOfObjectsPerCurrentTarget = 0;
                            targetNumber = -1;
                        }
                        else
                        {
                            targetNumber = msi.getTargets().size();
                            oneObjectInEachTarget[ma.m_Index] = true;
                            gatherInfo_targetNums[ma.m_Index] = targetNumber;
                            msi.setTargetName(uid_current_member_local_name);
                            targetsCount++;
                        }
                    }
                    useOwnership_inside_loop = true;
                }
            }
            
            // The hash path runs with isMultiple true, so each parameter element is a single
            // entry, and the chosen hash is stored into the result's hash array at index i.
            if (!useOwnership_inside_loop)
            {
                //select and update target.
                int nd =  selectMemberHashBased_pos(operationCode, operationType, entry != null ? entry : entryPacket,
                                                                 od, fod, true, msi.get_mHashCodes(), i, false);
    
                // -1 means the object's partition has no available member; the whole result is
                // emptied rather than sending a partial set.
                if (nd == -1)
                {
                    //return NULL specified as target. no entry should be send --> return.
                    msi.getTargets().clear(); //zero-targets-return
                    return msi;
                }
    
                if (oneObjectInEachTarget[nd])
                    targetNumber = gatherInfo_targetNums[nd];
                else
                {
                    if (combineTargets && targetsCount != 0)
                    {
                        targetNumber = -1;
                        numOfObjectsPerCurrentTarget = 0;
                    }
                    else
                    {
                        targetNumber = msi.getTargets().size();
                        oneObjectInEachTarget[nd] = true;
                        gatherInfo_targetNums[nd] = targetNumber;
                        msi.setTargetName((String)gd.m_GroupMembers.get(nd));
                        targetsCount++;
                    }
                }
            }
    			
            // update number of objects per targets.
            if (targetNumber != -1)
                gatherInfo_objectsInTargetsCount[targetNumber] += numOfObjectsPerCurrentTarget;
            // update target vector.
            entryHashCodes[i] = targetNumber;
    
        }
        
        //update number of entries per target.
        int[] gatherInfo_objectsInTargetsCount_Real = new int[msi.getTargets().size()];
        // Counts were collected in an array sized by member count; only the first targets-count
        // slots are real and are copied out.
        System.arraycopy(gatherInfo_objectsInTargetsCount,0,
                gatherInfo_objectsInTargetsCount_Real,0, msi.getTargets().size());
        
        msi.set_mNumObjectsPerTargets(gatherInfo_objectsInTargetsCount_Real);
        return msi;
        
    }

    /**
     * Returns the info built at init or set later; type 1 gives null unless set, because
     * build_broadcast_objects does not build write; unknown types throw.
     */
    public LoadBalanceBroadcastInfo getLoadBalanceBroadcastInfo(int operationType)
    {
        switch(operationType)
        {
        case 1:
            return m_LBBroadcast_write;
        case 2:
            return m_LBBroadcast_read;
        case 4:
            return m_LBBroadcast_take;
            
        case 6:
            return m_LBBroadcast_notify;
        default: throw new InternalSpaceException("invalid operation type :" + operationType);
        }
    }
 
    /**
     * Keeps the existing target groups and swaps only the broadcast condition, storing and
     * returning the new info; write and notify throw when they have no info to copy from.
     */
    public LoadBalanceBroadcastInfo setLoadBalanceBroadcastCondition(LoadBalancingPolicy.BroadcastCondition bc,
    		                                                  int operationType)
    {
    	LoadBalanceBroadcastInfo lbb = null;
        switch(operationType)
        {
        case 1:
        	if (m_LBBroadcast_write == null)
                throw new RuntimeException("LoadBalanceImpl:setLoadBalanceBroadcastCondition not supported for write operation");
            lbb = new LoadBalanceBroadcastInfo(m_LBBroadcast_write.getTargetGroups(),bc);
            m_LBBroadcast_write = lbb;
            break;
        case 2:
            lbb = new LoadBalanceBroadcastInfo(m_LBBroadcast_read.getTargetGroups(),bc);
            m_LBBroadcast_read = lbb;
            break;
        case 4:
            lbb = new LoadBalanceBroadcastInfo(m_LBBroadcast_take.getTargetGroups(),bc);
            m_LBBroadcast_take = lbb;
        	break;    
        case 6:
        	if (m_LBBroadcast_notify == null)
                throw new RuntimeException("LoadBalanceImpl:setLoadBalanceBroadcastCondition not supported for notify operation");
            lbb = new LoadBalanceBroadcastInfo(m_LBBroadcast_notify.getTargetGroups(),bc);
            m_LBBroadcast_notify = lbb;
        	break;
        default: throw new InternalSpaceException("invalid operation type :" + operationType);
        }
        
        return lbb;
        
    }

    /**
     * Returns a partition number for a member under the primary group's policy, or -1 unless that
     * policy is hash-based. Without fail-over data it is the member's position. With fixed-by-hash
     * fail-over it is the slot in m_ActiveMembers of the member, or of the active member whose
     * backup list names it; any other fail-over type gives -1.
     */
    public int getPartitionOfMember(String memberName, int operationType){
    	OperationData od = null;
    	FOOperationData fod = null;
    	switch (operationType)
    	{
    	case 2:
    		od = m_Groups[0].m_ReadInfo; // primary    			
    		fod = m_Groups[0].m_ReadFO;
    		break;
    	case 1:
    		od = m_Groups[0].m_WriteInfo;
    		fod = m_Groups[0].m_WriteFO;
    		break;
    	case 4:
    		od = m_Groups[0].m_TakeInfo;
    		fod = m_Groups[0].m_TakeFO;
    		break;
    	case 6:
    		od = m_Groups[0].m_NotifyInfo;
    		fod = m_Groups[0].m_NotifyFO;
    		break;
    	default:
    		break;
    	}
    	if (od.m_PolicyType != POLICY_HASH_BASED)
			return -1;
    	// memberName must be a known member, since a missing map entry is dereferenced here.
    	int pos = ((MemberAttributes) m_MemberAttributes.get(memberName)).m_Index;
    	// Example: active positions [0, 2]; the member at position 2 gives 1, and a backup listed
    	// under position 0 gives 0.
    	if (fod != null)
    	{
    		if (fod.m_PolicyType != POLICY_FIXED_BY_HASH)
    			return -1;
    		for (int i=0;i<fod.m_ActiveMembers.length; i++)
    			if (fod.m_ActiveMembers[i] == pos)
    				return i;
    		for (int i=0;i<fod.m_ActiveMembers.length; i++)
    		{
    			List l = fod.m_Backups[fod.m_ActiveMembers[i]];
    			if (l != null)
    				for (int j=0;j<l.size(); j++)
    					if (((String)l.get(j)).equals(memberName))
    						return i;
    		}
    		return -1;
    	}
        return pos;   	
    }
    
    /**
     * Only hash-based policies map keys, using the key's own hashCode. Example with no fail-over:
     * hash -7 and three members give 7 % 3 = 1; with fixed-by-hash fail-over the modulus is the
     * active member count instead.
     */
    public int getPartitionForKey(Object key, int operationType){
    	OperationData od = null;
    	FOOperationData fod = null;
    	switch (operationType)
    	{
    	case 2:
    		od = m_Groups[0].m_ReadInfo; // primary    			
    		fod = m_Groups[0].m_ReadFO;
    		break;
    	case 1:
    		od = m_Groups[0].m_WriteInfo;
    		fod = m_Groups[0].m_WriteFO;
    		break;
    	case 4:
    		od = m_Groups[0].m_TakeInfo;
    		fod = m_Groups[0].m_TakeFO;
    		break;
    	case 6:
    		od = m_Groups[0].m_NotifyInfo;
    		fod = m_Groups[0].m_NotifyFO;
    		break;
    	default:
    		break;
    	}
    	if (od.m_PolicyType != POLICY_HASH_BASED)
			return -1;
    	// Fail-over data with another policy type gives -1, since its partition layout is not
    	// fixed.
    	if (fod == null || (fod.m_PolicyType == POLICY_FIXED_BY_HASH))
    	{
    		if(fod != null)
    			return Math.abs(key.hashCode()) % fod.m_ActiveMembers.length;
    		else
    			return Math.abs(key.hashCode()) % od.m_Group.m_Availability.length;
    	}
    	return -1;
    }

    
    
    /**
     * Runs the selector for the operation data's policy type and records the group position as
     * current when the result is new; an unknown policy type leaves the result null.
     */
    private String GetNextFromPolicy(int operationCode, int operationType, Object operationParamter, 
			OperationData od, FOOperationData fod, int groupPosition,
			String FIFOGroupingName, ScatterTarget st, BroadcastTarget bt, String lastSelectedMember)
	{
		String memberName = null;	
		switch (od.m_PolicyType)
		{
		case POLICY_NONE:
			memberName = selectAnyMember(od, fod, FIFOGroupingName);
			break;
		case POLICY_RR:
			memberName = selectMemberRoundRobin(od, fod, FIFOGroupingName);
			break;
		case POLICY_FIXED_BY_HASH:
			memberName = selectMemberFixedByHASH (operationCode, operationParamter, od, fod, FIFOGroupingName);
			break;
		case POLICY_HASH_BASED:
			memberName = selectMemberHashBased(operationCode, operationType, operationParamter, 
					                           od, fod, FIFOGroupingName, st, lastSelectedMember);
			break;
		case POLICY_WEIGHTED_RR:
			memberName = selectMemberWeightedRR (operationCode, operationParamter, od, fod, FIFOGroupingName);
			break;
		case POLICY_WEIGHTED_HASH:
			memberName = selectMemberWeightedHash (operationCode, operationParamter, od, fod, FIFOGroupingName);
			break;
		case POLICY_PRIORITY:
			memberName = selectMemberPriority(od, fod, FIFOGroupingName);
			break;
		case POLICY_LOCAL_SPACE:
			memberName = selectMemberLocalSpace(od,fod,FIFOGroupingName, operationType);
			break;
		}
		// The reference comparison keeps the current group when the same string object as last
		// time comes back; null results also leave it unchanged.
		if (memberName != null && memberName != lastSelectedMember)//when member is null we keep last working group
		{
		    switch (operationType)
		    {
		       case 2:
		            m_CurrentGropNumberRead = groupPosition; 
		           break;
		       case 1:
		            m_CurrentGropNumberWrite = groupPosition; 
		           break;
		       case 6:
		           m_CurrentGropNumberNotify = groupPosition; 
		           break;
		       case 4:
		           m_CurrentGropNumberTake = groupPosition; 
		           break;
		        default:
		            break;    
		    }
		}

		return memberName;
	}

        
    /**
     * A FIFO name is returned without any availability check. Otherwise the index is fixed on the
     * first call, at the local member's position in the primary group or 0 elsewhere, and that
     * member is used while available. When it is down, the first available non-backup-only member
     * is used, then any backup-only one.
     */
    private String selectAnyMember(OperationData od, FOOperationData fod, String FIFOGroupingName)
    {
        //if fixed return, member, otherwize-return until security error does not raised
        if (FIFOGroupingName !=null)
            return FIFOGroupingName;

        GroupData gd = od.m_Group;
        
        boolean isFixed = false;
        
        if (fod != null && fod.m_PolicyType == POLICY_FIXED_BY_HASH)
            isFixed = true;
        
        // compareAndSet from -1 lets concurrent first calls agree on one starting member; every
        // later call reads the stored value.
        int i = od.m_AtomicIndex.get();
        if (i == -1) //init code
        {
            int initPos;
            if (gd.m_IsPrimary)
            {
                // The local member must be in the member map, because its attributes are
                // dereferenced here.
                MemberAttributes ma = (MemberAttributes) m_MemberAttributes.get(m_policy.m_ClusterGroupMember);
                initPos = ma.m_Index;
            }
            else
                initPos = 0;

            od.m_AtomicIndex.compareAndSet(-1,initPos);
            i = od.m_AtomicIndex.get();
        }
        
        if (gd.m_Availability[i])
            return (String) gd.m_GroupMembers.get(i);
        
        //rare/exceptional case- do cycle
        boolean doLastBackup  = false;
        // Under fixed-by-hash fail-over, backup-only members are skipped on this pass and used
        // only if no regular member is available.
        for (int j=0; j < gd.m_Availability.length ; j++)
        {
            if (isFixed && fod.m_OnlyBackups[j])
            {
                doLastBackup = true;
                continue;
            }
            if (gd.m_Availability[j])
                return (String) gd.m_GroupMembers.get(j);
        }
        if (doLastBackup)
        {
             for (int j=0; j < gd.m_Availability.length ; j++)
             {
                 if (gd.m_Availability[j])
                     return (String) gd.m_GroupMembers.get(j);
             }
        }
        return null; //if we are here our group is corrupted...
    }
   
    /**
     * Each call advances a shared counter and takes the member at counter mod size. Example: three
     * members and counter 4 become 5, so position 2; if position 2 is down and fail-over allows
     * it, 6 mod 3 gives position 0 and 6 is stored so the next call continues from 7.
     */
    private String selectMemberRoundRobin(OperationData od, FOOperationData fod, String FIFOGroupingName)
    {
        if (FIFOGroupingName !=null)
            return FIFOGroupingName;
        //get next from list. 
        //If fixed and not avaliable- no quickFix- assign target to the backup
        // (or backup of backup) or to first available if no backups
        
        GroupData gd = od.m_Group;
        boolean isFixed = false;                
        
        if (fod != null && fod.m_PolicyType == POLICY_FIXED_BY_HASH)
            isFixed = true;
        
        int i = (od.m_AtomicIndex.incrementAndGet());
        // The counter wraps to a negative value after overflow and is reset to 0.
        if (i < 0)
        {
            i = 0;
            od.m_AtomicIndex.set(0);
        }
        int startIndex = i;
        
        //rr policy
        if (!isFixed)
        {
            
            for (int j=0; j < gd.m_Availability.length; j++, i++)
            {
                // Guards the same wrap while the loop itself increments i.
                if (i<0)
                    i = 0;
                int ii = i % gd.m_Availability.length;
               
                if (gd.m_Availability[ii])
                {
                    //update local atomic_index, if needed
                    if (startIndex != i)
                        od.m_AtomicIndex.set(i);
                    return (String) gd.m_GroupMembers.get(ii);
                }
    
                // Without fail-over data, or with hash-based fail-over, the first unavailable
                // member ends the search with null instead of moving on.
                if (!IsFailOver || fod == null)
                    return null;
                
                if (fod.m_PolicyType == POLICY_HASH_BASED)
                    return null;
            }
        }
        else 
        {
            //fixed policy
            for (int j=0; j < fod.m_ActiveMembers.length ; j++, i++)
            {
                // Under fixed-by-hash fail-over each active slot tries its member then that
                // member's backups, wrapping to slot 0 at the end of the active list.
                if (i>=fod.m_ActiveMembers.length)
                    i=0;
                
                String n = selectFailToBkupByBase(i,od,fod);
                
                if (n == null)
                    continue;
                //update local atomic_index, if needed
                if (startIndex != i)
                    od.m_AtomicIndex.set(i);
               
                return n;
            }
        }
        
        return null;
        
    }
    
    
    
    /**
     * Same as the position form below, returning the member name or null.
     */
    private String selectFailToBkupByBase(int baseIndex,OperationData od, FOOperationData fod)
    {
        GroupData gd = od.m_Group;
        
        int n_pos = selectFailToBkupByBase_pos(baseIndex,od,fod);
        
        return (n_pos == -1) ? null : (String) gd.m_GroupMembers.get(n_pos);
    }
    
    /**
     * Example: active positions [0, 2, 3] and base 7 give slot 7 % 3 = 1, that is position 2; if
     * it is down, the first available backup of position 2 is used.
     */
    private int selectFailToBkupByBase_pos(int baseIndex,OperationData od, FOOperationData fod)
    {
        GroupData gd = od.m_Group;
        
        int i = baseIndex % fod.m_ActiveMembers.length;
        
        int realIndex= fod.m_ActiveMembers[i];
        
        if (gd.m_Availability[realIndex])
            return realIndex;
        
        //try backups
        return getBackupForMember_pos(realIndex,od,fod);
    }
    
    
    private String getBackupForMember(int realIndex,OperationData od, FOOperationData fod)
    {
        GroupData gd = od.m_Group;

        int i_pos =  getBackupForMember_pos(realIndex,od,fod);
        return (i_pos == -1) ? null : (String) gd.m_GroupMembers.get(i_pos);
    }
    
    /**
     * Backups are tried in configured order. Each backup's position comes from the global member
     * map and is checked against this group's flags, so backups are expected to be members of the
     * same group; -1 when there are none or all are down.
     */
    private int getBackupForMember_pos(int realIndex,OperationData od, FOOperationData fod)
    {
        GroupData gd = od.m_Group;
        
        List lst = fod.m_Backups[realIndex];
        if (lst == null)
            return -1; //no backups
        
        for (int j=0; j < lst.size(); j++)
        {
            String nb = (String) lst.get(j);
            MemberAttributes ma = (MemberAttributes) m_MemberAttributes.get(nb);
            if (gd.m_Availability[ma.m_Index])
                return ma.m_Index;
        }
        
        return -1;
    }
   /**
    * The first call hashes its entry or packet and stores the resulting position via
    * compareAndSet; every later call reuses that position whatever its argument. When the member
    * is down and fail-over permits, the first available non-backup-only member is used, then any
    * backup-only one.
    */
   private String selectMemberFixedByHASH(int operationCode,Object operationParamter,
																	 OperationData od, 
																	 FOOperationData fod,  
																	 String FIFOGroupingName)
	{
		if (FIFOGroupingName != null)
			return FIFOGroupingName;
		//get index according to hashing. if not available return target
		//to first alive or its backup
		
		GroupData gd = od.m_Group;
		Entry entry = null;
		EntryPacket entryPacket = null;
		boolean isFixed = false;
		
		if (fod != null && fod.m_PolicyType == POLICY_FIXED_BY_HASH)
		    isFixed = true;

		//  compute hash_value for oepration start
		int i = od.m_AtomicIndex.get();
			
		// Operation code 9 passes an array, and only its first element is hashed.
		if (i == -1)
		{
		    //decode operationParamter and get entry value.
		    if (operationCode == 9)
		    {
		        if(operationParamter instanceof Entry[])
		            entry = ((Entry[])operationParamter)[0];
		        else
		            entryPacket = ((EntryPacket[])operationParamter)[0];
		    }
		    else
		    {
		    	if(operationParamter instanceof Entry)
		            entry = (Entry) operationParamter;
		    	else
		    		entryPacket = (EntryPacket) operationParamter;
		    }
	        // This uses the object's own hashCode, not a routing field value.
	        int hashValue = 0;
	        if (entry != null)
	        {
			hashValue = entry.hashCode();
	        }
	        else
	        {
	        	if (entryPacket != null)
		    		hashValue = entryPacket.hashCode();
	        }
	        if (hashValue < 0)
	            hashValue = -hashValue;
			
	        int init_Index;
	        
            // Example: hash 17 with four members and no fixed fail-over gives position 1; with
            // active positions [0, 2, 3] it gives slot 17 % 3 = 2, that is position 3.
            if (!isFixed)
                init_Index = hashValue % gd.m_Availability.length;
            else
                init_Index = fod.m_ActiveMembers[hashValue % fod.m_ActiveMembers.length];

			od.m_AtomicIndex.compareAndSet(-1,init_Index);
			i = od.m_AtomicIndex.get();
		}
		
		if (gd.m_Availability[i])
		    return (String) gd.m_GroupMembers.get(i);
			
		// Without fail-over data, or with hash-based fail-over, a down fixed member means null.
		if (!IsFailOver || fod == null)
			return null;

		//fail_over policy:
		
		if (fod != null && fod.m_PolicyType == POLICY_HASH_BASED)
		    return null;
		
        boolean doLastBackup  = false;
        for (int j=0; j < gd.m_Availability.length ; j++)
        {
            if (isFixed && fod.m_OnlyBackups[j])
            {
                doLastBackup = true;
                continue;
            }
            if (gd.m_Availability[j])
            return (String) gd.m_GroupMembers.get(j);
        }
        if (doLastBackup)
        {
             for (int j=0; j < gd.m_Availability.length ; j++)
             {
                 if (gd.m_Availability[j])
                     return (String) gd.m_GroupMembers.get(j);
             }
        }
        return null; //if we are here our group is corrupted...
	}

   /**
    * Operation code 9 or 13 with a scatter target picks the member for the next batch. Otherwise
    * one entry is hashed; when a last member is given, a missing routing value returns that member
    * instead of throwing.
    */
   private String selectMemberHashBased(int operationCode, int operationType, Object operationParamter, 
		                                OperationData od, FOOperationData fod, 
								   String FIFOGroupingName, ScatterTarget st, String lastSelectedMember)
	{
		//get index according to hashing. if not available return target
		//to first alive or its backup
		if ((operationCode == 9 ||
		     operationCode == 13) && st != null)
			return selectMemberHashBasedMultiple(operationParamter/*[] values*/,
					                             od, fod,st);
		
		int n_pos_hash = selectMemberHashBased_pos( operationCode,operationType,operationParamter, 
				                                    od, fod, false,null,-1,lastSelectedMember != null);
		// NO_HASH can only come back when lastSelectedMember is non-null, because only then is the
		// tolerant check requested.
		if(lastSelectedMember != null && n_pos_hash== NO_HASH)
		    return lastSelectedMember;
		return n_pos_hash ==  -1 ? null : (String) od.m_Group.m_GroupMembers.get(n_pos_hash);
	}
	
	/**
	 * Returns a member position, -1 for none, or NO_HASH when NeedCheckNoHash is set and the
	 * routing value is missing. Entries hash by their routing field value and packets by their own
	 * hashCode. Without fixed fail-over the position is hash mod group size, replaced by an
	 * available member when fail-over allows it; with fixed fail-over it goes through active slots
	 * and backups.
	 */
	private int selectMemberHashBased_pos(int operationCode, int operationType, Object operationParamter,
			OperationData od, FOOperationData fod, boolean isMultiple,
							int[] hashCodes, int hashCodesIndex,boolean NeedCheckNoHash)
					{
						GroupData gd = od.m_Group;
						Entry entry = null;
						EntryPacket entryPacket = null;
						
						boolean isFixed = false;
						
						if (fod != null && fod.m_PolicyType == POLICY_FIXED_BY_HASH)
						    isFixed = true;
						
						// With isMultiple the caller already passes one element, so arrays are
						// unwrapped only for single calls.
						if ((operationCode == 9 || operationCode == 13)
						    && !isMultiple)
						{
						    if(operationParamter instanceof Entry[])
						        entry = ((Entry[]) operationParamter)[0];
						    else
						    	entryPacket = ((EntryPacket[]) operationParamter)[0];
						}
						else
						{
							if(operationParamter instanceof Entry)
								entry = (Entry) operationParamter;
							else
								entryPacket = (EntryPacket) operationParamter;
						}
						if (entry == null && entryPacket==null)
							throw new RuntimeException("hash-based load-balancing and null entry/template given.");
						int hashValue = 0;
						int realIndex = 0;
						if (entry != null)
						{
							hashValue = getFieldBasedHashValueAbs(entry,NeedCheckNoHash,operationCode, operationType);
							if (NeedCheckNoHash && hashValue == NO_HASH)
								return hashValue;
						}
						else
						{
							hashValue = Math.abs(entryPacket.hashCode());
						}

						// The hash is recorded before availability checks, so scatter info keeps
						// every object's hash even when its member is down.
						if (hashCodes != null)
							hashCodes[hashCodesIndex] = hashValue;

						if (!isFixed)
						{
							realIndex = hashValue % gd.m_Availability.length;
							if (gd.m_Availability[realIndex])
								return realIndex;
							if (!IsFailOver || fod == null)
								return -1;
							if (fod != null && fod.m_PolicyType == POLICY_HASH_BASED)
							    return -1;
							
							//search for first available
							ArrayList tmpAvaiabilityList = new ArrayList(gd.m_Availability.length);
							// Example: hash 10 and available positions [0, 3, 4]: count 3, remove
							// list index 10 % 3 = 1, giving position 3, which is returned if still
							// available.
							int cnt = 0;
							for (int i = 0; i < gd.m_Availability.length; i++)
								if (gd.m_Availability[i])
								{
									tmpAvaiabilityList.add(new Integer(i));
									cnt ++; 
								}
							if (cnt == 0)
								return -1;
							while (cnt > 0)
							{
								// Flags may change meanwhile; each failed recheck shrinks the
								// count so the hash picks again among the remaining entries.
								realIndex =((Integer) tmpAvaiabilityList.remove( cnt > 1 ? hashValue % cnt : 0)).intValue() ;
								if (gd.m_Availability[realIndex])
									return realIndex;
								cnt --;
							}
							return -1;
						}
						else
						{   //fixed policy
						    return selectFailToBkupByBase_pos(hashValue,od,fod);
						}
					}
	/**
	 * Builds the next batch of a multi-object send. Among objects not yet sent, the first one's
	 * partition defines the batch and needSend marks every object mapping to the same partition,
	 * using hashes already in the scatter target. An existing needSend array is updated in place;
	 * a new one is stored in the scatter target.
	 */
	private String selectMemberHashBasedMultiple(Object operationParamter, OperationData od, 
						                         FOOperationData fod, ScatterTarget st)
	{
		int hashValue;
		GroupData gd = od.m_Group;
		
		boolean isFixed = false;
		
		if (fod != null && fod.m_PolicyType == POLICY_FIXED_BY_HASH)
		    isFixed = true;
		
		boolean[] alreadySent = st.getAlreadySent();
		boolean[] needSend = st.getNeedSend();
		int[] hashCodes = st.getHashCodes();
		boolean noSendArray = false;
		
		if (needSend == null){
			needSend = new boolean[alreadySent.length];
			noSendArray = true;
		}
		
		int firstTrueIndex = -1;
		int firstTrueIndexValue = -1;
		int realIndex = -1;
		int firstTrueHashValue = 0;
		int numberOftruePos = 0;
		
		// Example: unsent hashes [5, 7, 8] with three members map to 2, 1 and 2, so needSend
		// becomes [true, false, true] and member 2 is chosen if available.
		for (int i=0; i < alreadySent.length; i++)
		{
			if (alreadySent[i])
				continue;
			int hV = hashCodes[i];
			// Under fixed-by-hash fail-over partitions are slots over active members, so objects
			// sharing a slot share a batch.
			if (!isFixed)
			    realIndex = hV % gd.m_Availability.length;
			else
			{
			    realIndex = hV % fod.m_ActiveMembers.length;
			}

			if (firstTrueIndex == -1)
			{
				firstTrueIndex = i;
				firstTrueIndexValue = realIndex;
				firstTrueHashValue = hV;
				needSend[i] = true;
				numberOftruePos++;
			}
			else
			{
				if (realIndex == firstTrueIndexValue)
				{
					numberOftruePos ++;
					needSend[i] = true;
				}
				else
					needSend[i] = false;
			}
		}
		
		// At least one unsent object is required; every object already sent is treated as an
		// internal error.
		if (firstTrueIndex == -1)
		    throw new RuntimeException("internal error- no batch of entries selected.");
		
		if (noSendArray)
			st.setNeedSend(needSend);
		
		if (!isFixed && gd.m_Availability[firstTrueIndexValue])
			return (String) gd.m_GroupMembers.get(firstTrueIndexValue);
		
		// Fixed fail-over sends the batch to the member or a backup of the first object's slot, or
		// returns null when all are down.
		if (isFixed)
		    return selectFailToBkupByBase(firstTrueHashValue,od,fod);
		
		if (!IsFailOver || fod == null)
			return null;
		if (fod.m_PolicyType == POLICY_HASH_BASED)
		    return null;
		
		//search for first available
		ArrayList tmpAvaiabilityList = new ArrayList(gd.m_Availability.length);
		// Fail-over pick as in the single-object case, driven by the first object's hash over the
		// available positions.
		int cnt = 0;
		for (int i = 0; i < gd.m_Availability.length; i++)
			if (gd.m_Availability[i])
			{
				tmpAvaiabilityList.add(new Integer(i));
				cnt ++; 
			}
		if (cnt == 0)
			return null;
		int t;
		while (cnt > 0)
		{
		    hashValue = firstTrueHashValue;
		    if (cnt > 1)
		        t= hashValue % cnt;
		    else
		            t=0;
		    hashValue = ((Integer) tmpAvaiabilityList.remove(t)).intValue() ;
		    if (gd.m_Availability[hashValue])
		    {
		        // The batch is then re-marked: objects already marked whose hash mod count equals
		        // the pick stay marked, objects whose hash mod group size equals the chosen
		        // position are marked, or every object when one member is left, and the rest are
		        // cleared.
		        for (int i=0; i < alreadySent.length; i++)
		        {
		            if (alreadySent[i])
		                continue;
		            
		            if (needSend[i] && (hashCodes[i] % cnt == t))
		                continue;
		            if  (cnt==1 || 
		                 hashCodes[i] % gd.m_Availability.length == hashValue)
		            {
		            	needSend[i]=true;
		            	continue;
		            }
		            needSend[i]= false;
		        }
		        return (String) gd.m_GroupMembers.get(hashValue);
		    }
		    cnt --;
		}
		return null;
	}
	
	/**
	 * Returns the absolute hashCode of an entry's routing value, the first defined index field.
	 * Snapshots read it from their packet, ExternalEntry reads it by cached position (matched by
	 * field name when counts differ), and other objects read a cached reflected Field. With
	 * noHash, missing fields or values give NO_HASH instead of an exception.
	 */
	private int getFieldBasedHashValueAbs(Entry entry, boolean noHash,  int opcode, int opType)
	{
		String entryClassName = null;
		String index_name = null;
		TypeTableEntry typeEntry = null;
		
		Object value = null;
		if (entry instanceof com.torvelio.core.client.EntrySnapshot)
		{
		    EntrySnapshot es = (EntrySnapshot) entry;
		    EntryPacket ep = es.getEntryPacket();
		    entryClassName = ep.m_ClassName;
		   
		    // A snapshot's type info must already be known to the proxy; this path does not load
		    // it.
		    typeEntry = m_Proxy._proxyUtil.isTypeInfo(ep.m_ClassName);
		    if (typeEntry.m_FieldsNames.length == 0)
		    {
		        if (noHash)
		            return NO_HASH;
		        throw new RuntimeException(formatException(entryClassName, getUidFromEntry(entry),
		                                                   opcode,opType,"object with no fields-no explicit index defined"));
		    }
		    // Example: if the first defined index is 2, the snapshot's third field value is
		    // hashed.
		    Object objValue = ep.m_FieldsValues[typeEntry.m_FirstDefinedIndex];
		    if (objValue == null)
		    {
		        if (noHash)
		            return NO_HASH;
		        throw new RuntimeException(formatException(entryClassName, getUidFromEntry(entry),
                        opcode,opType,"NULL value in indexed field " + typeEntry.m_FieldsNames[typeEntry.m_FirstDefinedIndex]));
		    }
	        return Math.abs(objValue.hashCode());
		}
		else if (entry instanceof com.torvelio.core.client.ExternalEntry)
		{
			ExternalEntry ee = (ExternalEntry) entry;
			 
			entryClassName =  ee.m_ClassName;
			
			//1. check if explicit index is defined.
			if (ee.m_FieldsValues == null || ee.m_FieldsValues.length==0) 
			{
			    if (noHash)
			        return NO_HASH;
				throw new RuntimeException(formatException(entryClassName,getUidFromEntry(entry),
						opcode,opType,"no explicit index defined"));
			}
			//2. find field pos
			Integer i = (Integer) m_Indexes_POS.get(ee.m_ClassName);
			
			// The position cache is keyed by class name, filled on first use and dropped by clean.
			if (i == null)
			{
			    // When the position was cached, typeEntry stays null here and is loaded below only
			    // if field names must be matched.
			    typeEntry = m_Proxy._proxyUtil.isTypeInfo(ee.m_ClassName);
			    if (typeEntry == null)
			    {
			        typeEntry = m_Proxy._proxyUtil.getTypeInfo(ee.m_ClassName, null,entry);
			    }
			    
	            if (typeEntry.m_FieldsNames.length == 0)
	            {
	                if (noHash)
	                    return NO_HASH;
	                throw new RuntimeException(formatException(entryClassName, getUidFromEntry(entry),
	                                                           opcode,opType,"object with no fields-no explicit index defined"));
	            }

	            i = new Integer(typeEntry.m_FirstDefinedIndex);
	            m_Indexes_POS.put(ee.m_ClassName,i);
			}
			
			try
			{
				int pos = -1;
	            String[] serFields = ee.m_FieldsNames;	            
	            // Without field names the entry is taken to have the type's field layout, so the
	            // cached position is used directly.
	            if (serFields == null)
	            {
	                //no fieldsNames, assumeSameObjects(including names) 
	                pos = i.intValue();
	            }
	            else
	            {
	                if (typeEntry == null)
	                    typeEntry = m_Proxy._proxyUtil.isTypeInfo(ee.m_ClassName);
	                
	                // Equal counts use the cached position; otherwise the index field is searched
	                // by name, and no match leaves pos at -1, so the value stays null and is
	                // handled below.
	                if (serFields.length != typeEntry.m_FieldsNames.length)
	                {
	                    for (int j=0; j < serFields.length; j++)
	                    {
	                        if (serFields[j].equals(typeEntry.m_FieldsNames[typeEntry.m_FirstDefinedIndex]))
	                        {
	                            pos = j;
	                            break;
	                        }
	                    }
	                }
	                else
	                {
	                    pos = i.intValue();
	                }
	            }
	            
	            if (pos >= 0)
				{
					if (ee.m_FieldsValues == null)
					{
					    if (noHash)
					        return NO_HASH;
					    value = new Integer(0);
					}
					else{
					            // With noHash, a non-zero extended match code at the routing
					            // position means the value is not used for routing, and NO_HASH is
					            // returned.
					            if (noHash && ee.m_ExtendedMatchCodes != null)
					        {
					            boolean isRegexOperator = (ee.m_ExtendedMatchCodes[pos] != 0);
					            if (isRegexOperator)
					                return NO_HASH;
					        }
						 value = ee.m_FieldsValues[pos];
					     index_name = serFields != null ? serFields[pos] : null;
					}						
				}
			}
			catch (Exception ex)
			{
                // Any failure, such as a position outside the value array, is reported with the
                // index field's name when type info is known; otherwise it gives NO_HASH when
                // tolerated.
                if (typeEntry != null && typeEntry.m_FieldsNames != null &&
                    typeEntry.m_FieldsNames.length > 0)
                    throw new RuntimeException(formatException(entryClassName, getUidFromEntry(entry),
                                                               opcode,opType,"Got exception while accessing field " + typeEntry.m_FieldsNames[typeEntry.m_FirstDefinedIndex] + " : " + ex.toString()), ex);
                if (noHash)
                    return NO_HASH;
                
				throw new RuntimeException(formatException(entryClassName, getUidFromEntry(entry),
						                                   opcode,opType,"Exception occured - no indexed field is defined for this class : " + ex.toString()), ex);
			}
		}
		else
		// POJO case: query by indexed fields via reflection
		{
			// Plain objects: the routing field is read by reflection, and any failure to read it
			// is rethrown with the class, UID and operation.
			Class entryClass = entry.getClass();
		    entryClassName = entryClass.getName(); 
			Field f = (Field) m_Indexes_FIELDS.get(entryClassName);
			if (f == null)
			{   //try dynamic look-up
			    typeEntry = m_Proxy._proxyUtil.isTypeInfo(entryClassName);
			    if (typeEntry == null)
			    {
			        // The class's codebase annotation is passed along so the proxy can load type
			        // info for this class.
			        typeEntry = m_Proxy._proxyUtil.getTypeInfo(entryClassName, 
			                                                   RMIClassLoader.getClassAnnotation(entryClass),
			                                                   entry);
			    }
	            if (typeEntry.m_FieldsNames.length == 0)
	            {
	                if (noHash)
	                    return NO_HASH;
	                throw new RuntimeException(formatException(entryClassName, getUidFromEntry(entry),
	                                                           opcode,opType,"object with no fields-no explicit index defined"));
	            }
	            f = typeEntry.m_Fields[typeEntry.m_FirstDefinedIndex];
				
                m_Indexes_FIELDS.put(entryClassName,f);
                // The position is cached too, so later ExternalEntry lookups for the same class
                // name can reuse it.
                m_Indexes_POS.put(entryClassName,new Integer(typeEntry.m_FirstDefinedIndex)); //for hashcode

			}
		
			index_name = f.getName();
			try
			{	
		       value = f.get(entry);
			} // try
			catch(Exception ex)
			{	
				
				throw new RuntimeException(formatException(entryClassName, getUidFromEntry(entry),
                        opcode, opType, 
                        "Got exception while accessing field " + f.getName() + " : " + ex.toString()), ex);
			}
		}
		
		//we are here only for class field/ external entry case
		if (value == null)
		{
		    if (noHash)
		        return NO_HASH;
			throw new RuntimeException(formatException(entryClassName, getUidFromEntry(entry),
					opcode,opType,"NULL value in indexed field '"+ index_name + "' is not permitted."));
		}
		// Example: value "abc" has hashCode 96354, returned as is; a value whose hashCode is -5
		// gives 5.
		return Math.abs(value.hashCode());
	}

    /**
     * Builds an error text naming class, operation, hash-based balancing and the broadcast
     * condition, with the UID when known; the condition comes from this type's broadcast info or,
     * when null, the default policy's.
     */
    private String formatException(String className, Object uid, int operationCode, int operationType, String message)
	{
      String operation = null;
	  String mode = null;

      operation = LoadBalancingPolicy.getOperationName(operationCode);

      LoadBalanceBroadcastInfo lbb = getLoadBalanceBroadcastInfo(operationType);
      //if null use the broadcast condition of the default policy
      String broadCastMode = null;
      if (lbb !=null)
          broadCastMode =lbb.getDependsOn().name();
      else
          broadCastMode =m_policy.m_LoadBalancingPolicy.m_DefaultPolicy.m_BroadcastCondition.name();
          
      if (uid != null)
          mode = "Object UID: ["
              + uid + "], " + "class: [" + className + "], " + "operation: ["
              + operation + "], " + "load-balancing: [hash-based]" + ", Broadcast mode: [" + broadCastMode +"]";
      else
          mode = "Class: " + className + " , " + "operation: "
          + operation +" , load-balancing: hash-based" + ", Broadcast mode: " + broadCastMode;
		
		return mode + " , problem: " + message;
	}
    
    
   
    /**
     * Hashes the entry or packet's own hashCode, made non-negative, and uses it as the starting
     * value for the weighted walk; a FIFO name is returned unchecked.
     */
    private String selectMemberWeightedHash(int operationCode,Object operationParamter,
            OperationData od, 
            FOOperationData fod,  
            String FIFOGroupingName)
{
        
    if (FIFOGroupingName != null)
        return FIFOGroupingName;
          
    Entry entry = null;
    EntryPacket entryPacket = null;

    //decode operationParamter and get entry value.
    if (operationCode == 9)
    {
        if(operationParamter instanceof Entry[])
            entry = ((Entry[])operationParamter)[0];
        else
        	entryPacket = ((EntryPacket[])operationParamter)[0];
    }
    else
    {
    	if(operationParamter instanceof Entry)
    		entry = (Entry) operationParamter;
    	else
    		entryPacket = (EntryPacket) operationParamter;  
    }
    int hashValue = 0;
    if (entry != null)
    {
		hashValue = entry.hashCode();
    }
    else
    {
    	if (entryPacket != null)
    		hashValue = entryPacket.hashCode();
    }
    if (hashValue < 0)
        hashValue = -hashValue;
    
    return selectMemberByWeigth(od, hashValue,fod);
    
}
    
    /**
     * The shared counter gives successive starting values, so members are hit in proportion to
     * their weights; overflow resets it to 0.
     */
    private String selectMemberWeightedRR(int operationCode,Object operationParamter, 
            OperationData od, 
            FOOperationData fod,  
            String FIFOGroupingName)
    {
        if (FIFOGroupingName!=null)
            return FIFOGroupingName;
  
        int i = (od.m_AtomicIndex.incrementAndGet());
        if (i<0)
        {
            i = 0;
            od.m_AtomicIndex.set(0);
        }
        return selectMemberByWeigth(od,i, fod);
    }
    
    /**
     * Weight steps are cumulative sums; the member picked is the first whose step exceeds start
     * mod the total. Example: weights [3, 0, 2] give steps [3, 0, 5] and total 5; start 9 gives 4,
     * which skips member 0 (3 is not above 4) and member 1 (step 0), and picks member 2.
     */
    private String selectMemberByWeigth(OperationData od, int start_i, FOOperationData fod)
    {
       GroupData gd = od.m_Group;
       boolean isFixed = false;
       
       if (fod != null && fod.m_PolicyType == POLICY_FIXED_BY_HASH)
           isFixed = true;
       
       while (true)
       {
           // The rebuild leaves out unavailable, zero-weight and backup-only members by giving
           // them step 0, so they are never picked until the next rebuild.
           if ( od.m_NeedRefresh ) //can be atomic and restart with -1,but lets live it this way for now...   
           {
               // The new table shares the weight values with the old one; only steps and total are
               // rebuilt, then it is published through the volatile field.
               Weights current = new Weights(gd.m_GroupMembers.size()); ;//make current
               
               current.m_WeigthsSum = 0;
               current.m_Weights = od.m_weights.m_Weights;
               
               for (int i=0; i < gd.m_GroupMembers.size(); i++)
               {
                   current.m_WeightSteps[i] = 0;
                   if (gd.m_Availability[i] == true && current.m_Weights[i] > 0)
                   {
                       boolean canAdd = true;
                       if (isFixed && fod.m_OnlyBackups[i])
                           canAdd = false;
                       
                       if (canAdd)
                       {
                           current.m_WeigthsSum +=current.m_Weights[i];
                           current.m_WeightSteps[i] = current.m_WeigthsSum;
                       }
                   }
               }
               od.m_weights = current;
               od.m_NeedRefresh = false;    
           }
           
           //now select the member;
           Weights ws = od.m_weights; //for smaller R/W contention(if prev restarted)
           // A zero total means no weighted member is available, so null.
           if (ws.m_WeigthsSum == 0)
               return null;
    
           //select
           int w_i = start_i % ws.m_WeigthsSum; 
           // The table is read once into ws so a concurrent rebuild cannot mix two tables within
           // one pick.
           for (int i=0; i < gd.m_GroupMembers.size(); i++)
           {
               if (ws.m_WeightSteps[i] == 0)
                   continue;
               
               boolean canGet = true;
               
               if (ws.m_WeightSteps[i] > w_i) //found
               {
                   if (isFixed && fod.m_OnlyBackups[i])
                       canGet = false;
                   
                   if (canGet)
                   {
                       if (gd.m_Availability[i]) //available
                           return (String) gd.m_GroupMembers.get(i);
    
                       //not available
                       if (!IsFailOver || fod == null)
                           return null;
                  
                       if (fod.m_PolicyType == POLICY_HASH_BASED)              
                           return null;
                    
                       // A member that went down after the last rebuild triggers a refresh and a
                       // new pass; the loop ends only with a member, null, or a zero total.
                       if (!isFixed)
                       {
                           //fail-over was done on the fly
                           od.m_NeedRefresh = true;
                           // This break leaves only the inner for loop; the outer while rebuilds
                           // and picks again.
                           break;
                       }
                       else
                           return getBackupForMember(i,od,fod);
                   }
               } 
           }        
       }
    }

    /**
     * Members are tried from highest priority down and the first available one wins; a FIFO name
     * is returned unchecked.
     */
    private String selectMemberPriority(OperationData od, FOOperationData fod, String FIFOGroupingName)
    {
    	if (FIFOGroupingName != null)
    		return FIFOGroupingName;
    
    	GroupData gd = od.m_Group;
    	boolean isFixed = false;
    
    	if (fod != null && fod.m_PolicyType == POLICY_FIXED_BY_HASH)
    		isFixed = true;
    
    	// Entries are -(position + priority * 1000), so ascending order puts the highest priority
    	// first and, within one priority, the lowest position first.
    	TreeSet ts = od.m_Priorities;
    	if (ts.isEmpty())
    		return null;
    
    	Iterator itr = ts.iterator();
    
    
    	while (itr.hasNext())
    	{
    		// Example: member 1 with priority 2 is stored as -2001, and -(-2001) % 1000 gives back
    		// position 1; positions must stay below 1000 to decode.
    		int i_m = -((Integer) itr.next()).intValue() % 1000;
    
    		if (isFixed && fod.m_OnlyBackups[i_m])
    			continue;
    
    		if (gd.m_Availability[i_m])
    			return (String) gd.m_GroupMembers.get(i_m);
    
    		// Without fail-over data, the first unavailable member ends the search with null
    		// instead of trying the next priority.
    		if (!IsFailOver || fod == null)
    			return null;
    
    		if (fod.m_PolicyType == POLICY_HASH_BASED)
    			return null;
    
    		// Without fixed fail-over the next priority is tried; with it, the down member's
    		// backups are used instead.
    		if (!isFixed)
    			continue;
    		else
    			return getBackupForMember(i_m,od,fod);
    
    	}
    
        return null; //if we are here our group is corrupted...
    }
    
    
    /**
     * Returns the first available alias of the broadcast target chosen by bt, or null when all are
     * down. The target number selects a row of this operation type's member table, and bt's target
     * group list must list names in the same order as that row.
     */
    private String selectBroadcastMember(int operationCode,int operationType, Object operationParamter,
    		                             OperationData od, FOOperationData fod, String FIFOGroupingName, 
    		                             BroadcastTarget bt)
    {
    	MemberAttributes[][] mas = null;
    
    	switch (operationType)
    	{
    	   case 1:
    		   mas = m_LBBroadcastWrite_members;
    		   break;
    	   case 2:
    		   mas = m_LBBroadcastRead_members;
    		   break;
    	   case 4:
    		   mas = m_LBBroadcastTake_members;
    		   break;
    	   case 6:
    		   mas = m_LBBroadcastNotify_members;
    		   break;
    	   default: throw new InternalSpaceException("Invalid operation type: " + operationType);	   
    	}
    	
    	ArrayList tgtGroup = bt.getTargetGroup();
    	
    	int sz= tgtGroup.size();
    	
    	for (int i=0; i < sz; i++)
    	{
    		
    		// Each alias's availability is read from its own group, since aliases can come from
    		// different groups.
    		MemberAttributes ma = mas[bt.getTargetNumber()][i];
    		
    		if (ma.m_GroupData.m_Availability[ma.m_Index])
    			return (String) tgtGroup.get(i);	
    	}
    	
        return null;
    }
    
    
    /**
     * Routes by the space name embedded in the operation's UID: the owner if available, otherwise
     * a fail-over replacement, null when none is available, or the sentinel when no UID or owner
     * is found so the normal policy runs.
     */
    private String selectMemberIfUidOwnership(int operationCode, int operationType, 
    		                                  Object operationParamter, OperationData od,
    		                                  FOOperationData fod, String FIFOGroupingName, ScatterTarget st)
    {
        //no ownership selection for snapshot entries
        if (operationParamter instanceof EntrySnapshot)
        	return m_NoMemberFromOwnership;
        
        // Snapshots were already sent back to the normal policy via the sentinel; code 13 is
        // routed as a batch.
        if (operationCode == 13)
        {
        	return selectMemberIfUidOwnershipMultiple(operationCode, operationType, operationParamter, od, fod,
        			                                  FIFOGroupingName, st);
        }
        
        //now find the UID
        Object uid = getUidFromEntry(operationParamter);

        // No UID means ownership cannot apply.
        if ( uid == null)
            return m_NoMemberFromOwnership; //old member
        
        String uniqueUidName  = getSpaceNameFromUid(uid);
        
        if (uniqueUidName == null)
            return m_NoMemberFromOwnership; //no match with real spaceNames- old space session
        
        return checkUidMemberAvaliability(uniqueUidName,operationCode,operationType,FIFOGroupingName);
       
    }
    

    /**
     * The owner's group and its write fail-over data are used whatever the operation type. Without
     * fixed fail-over the FIFO member is preferred if available, then the first available member
     * in the group; with it, backups of the owner or of its master.
     */
    private String checkUidMemberAvaliability(String spaceMemberName, int operationCode, int operationType, String FIFOGroupingName)
    {
        
        //access attrib of local space-- by original space name!!!
        MemberAttributes ma = (MemberAttributes) m_MemberAttributes.get(spaceMemberName);
        // spaceMemberName must be in the member map, since its entry is dereferenced here.
        GroupData gd = ma.m_GroupData;
   
        if (gd.m_Availability[ma.m_Index])
            return spaceMemberName;
        
        OperationData od = gd.m_WriteInfo;
        FOOperationData fod = gd.m_WriteFO;
        
        if (!IsFailOver || fod == null)
            return null;

        boolean isFixed = false;
        
        if (fod != null && fod.m_PolicyType == POLICY_FIXED_BY_HASH)
            isFixed = true;
        
        if (!isFixed) //no futher FIFO check
        {
            if (fod.m_PolicyType == POLICY_HASH_BASED)
                return null;
               
            // The FIFO name must also be a known member whenever it differs from the owner.
            if (FIFOGroupingName != null && !FIFOGroupingName.equals(spaceMemberName))
            {
                ma =(MemberAttributes) m_MemberAttributes.get(FIFOGroupingName);
                if (ma.m_GroupData.m_Availability[ma.m_Index]) 
                    return FIFOGroupingName;
            }
            //ownership do rr
            for (int i=0; i < gd.m_Availability.length; i++)
            {
                    // The first available member in group order takes over for a down owner.
                    if (gd.m_Availability[i]) 
                    {
                        return  (String) gd.m_GroupMembers.get(i);
                    }
             }
             return null;
           }
        else
        {
            // Example: an owner at backup-only position 3 whose master is position 1 is replaced
            // by the first available backup of position 1.
            boolean isMasterCluster = !fod.m_OnlyBackups[ma.m_Index];
            if (isMasterCluster)
                return getBackupForMember(ma.m_Index,od,fod);
            else
                return getBackupForMember(fod.m_MasterForBackupOnly[ma.m_Index],od,fod);
        }
    }
    
    /**
     * ExternalEntry is checked before EntryPacket; anything else must be an Entry or the cast
     * throws.
     */
    private Object getUidFromEntry(Object entryOrPacket)
    {
    	 if (entryOrPacket instanceof ExternalEntry)
             return ((ExternalEntry)entryOrPacket).m_UID;
    	
    	 if (entryOrPacket instanceof EntryPacket)
    		return ((EntryPacket)entryOrPacket).m_EntryUID;
    	 
        Entry entry = (Entry) entryOrPacket;
        String uid;
        
        //check if UID of entry is cached, otherwize calculate- and cache(autoGenerate=true)
        TypeTableEntry typeEntry = null;
        Class entryClass = entry.getClass();
        String entryClassName = entryClass.getName();
        
        // Type info is loaded when unknown, so the first UID lookup for a class can also register
        // it with the proxy.
        typeEntry = m_Proxy._proxyUtil.isTypeInfo(entryClassName);
        if (typeEntry == null)
        {
            typeEntry = m_Proxy._proxyUtil.getTypeInfo(entryClassName, 
                                                                  RMIClassLoader.getClassAnnotation(entryClass),
                                                                  entry);
        }
        
        // The UID field defined in type info is tried first; EntryInfo is the fallback when that
        // yields null.
        uid = JSpaceProxyUtil.getEntryUid(entry, typeEntry); //For internal(POJO) objects
        
        if (uid==null)
        {
            EntryInfo eInfo = JSpaceProxyUtil.getEntryInfo(entry,typeEntry); //for user defined(Entry) objects
            if (eInfo != null)
                uid = eInfo.m_UID;
        }
                
        return uid;
    }
  
    /**
     * The UID must be a String or the cast throws; null means it names no known space.
     */
    private String getSpaceNameFromUid(Object uid)
    {
        String uidValue = (String) uid;
        return m_UIDFactory.getSpaceNameFromUID(uidValue);
    }
   
 /**
  * Builds the next batch by UID owner instead of hash: the first resolvable unsent object's member
  * defines the batch, and others with the same member are marked. Objects with no UID or unknown
  * owner are left unmarked. Null means some owner has no available member; the sentinel means
  * nothing resolved.
  */
 private String selectMemberIfUidOwnershipMultiple(int operationCode, int operationType, Object operationParamter,
		 		                               OperationData od,FOOperationData fod, String FIFOGroupingName, ScatterTarget st)
{
	boolean noSendArray = false;

	Entry[] entries = null;
	EntryPacket[] entryPackets = null;

	boolean[] alreadySent = st.getAlreadySent();
	boolean[] needSend = st.getNeedSend();

	if (needSend == null){
		needSend = new boolean[alreadySent.length];
		noSendArray = true;
	}
	boolean isExternal;
	if(operationParamter instanceof Entry[])
	{
		isExternal = false;
		entries = (Entry[]) operationParamter;
	}else{
		isExternal = true;
		entryPackets = (EntryPacket[]) operationParamter;
	}
	int firstTrueIndex = -1;
	String firstTrueIndexUidMemberName = null;
	int numberOftruePos = 0;
	boolean wasResultEmpty = false;
	Object uid = null;

	for (int i=0; i < alreadySent.length; i++)
	{
		if (alreadySent[i])
			continue;

		// With an existing needSend array only objects already marked are regrouped, so each round
		// can narrow the batch.
		if (!noSendArray && !needSend[i])
			continue;

		uid = null;
		if (isExternal)
		    uid = getUidFromEntry(entryPackets[i]);
		else
	        uid = getUidFromEntry(entries[i]);

		if (uid == null)
		{
			wasResultEmpty = true;
			continue;
		}

		String uniqueUidName = getSpaceNameFromUid(uid);

		if (uniqueUidName == null)
		{
			wasResultEmpty = true;
			continue;
		}

		String newMemberName = checkUidMemberAvaliability(uniqueUidName, 
				                                 operationCode, operationType,FIFOGroupingName);

		// One object with no available member stops the whole batch with null.
		if (newMemberName == null)
		    return null; //no avaliable members
		
		if (firstTrueIndex == -1)
		{			
			firstTrueIndex = i;
			firstTrueIndexUidMemberName = newMemberName;
			needSend[i] = true;
			numberOftruePos++;
		}
		else
		{
			if (newMemberName.equals(firstTrueIndexUidMemberName))
			{
				numberOftruePos ++;
				needSend[i] = true;
			}
			else
				needSend[i] = false;
		}
	}//for

	if (firstTrueIndex == -1)
	{
		if (wasResultEmpty)
			return m_NoMemberFromOwnership;
		throw new InternalSpaceException("no batch of entries selected.");
	}

	// A new array is stored only when some object is left unmarked; when every slot is marked, the
	// scatter target keeps no needSend array.
	if (noSendArray)
		if (numberOftruePos < needSend.length)
			st.setNeedSend(needSend);

	return firstTrueIndexUidMemberName;
}


/**
 * Picks the local member while it is available. A missing local member, or one outside the primary
 * group while the primary policy is local-space, throws; a non-local alternate gives null. When
 * the local member is down, the first available member is used, or with fixed fail-over the first
 * available backup.
 */
private String selectMemberLocalSpace(OperationData od, FOOperationData fod, String FIFOGroupingName, int operationType)
{
    if (FIFOGroupingName != null)
    return FIFOGroupingName;

    GroupData gd = od.m_Group;
   
    boolean isFixed = false;
    
    if (fod != null && fod.m_PolicyType == POLICY_FIXED_BY_HASH)
        isFixed = true;
    
    if (m_GDLocalSpace == null)
    {//hybrid conf. error- contact system administrator!
        throw new RuntimeException("The load-balance policy is Localspace but localSpace= " + 
                        m_policy.m_ClusterGroupMember + " and is not in any load-balance group");
    }
    
    if (m_GDLocalSpace != gd)
    {
        if  (gd.m_IsPrimary)
        {//hybrid conf. error- contact system administrator!
            throw new RuntimeException("load-balance conflict: policy is Localspace but localSpace= " +
                            m_policy.m_ClusterGroupMember + " and is not defined in primary load-balance group");
        }
        else
            return null;
    }
    
    // When the local member is backup-only, FOOperationData stored its master as the actual local
    // space and set m_LocalSpaceIndex to the master's position, so name and position here both
    // refer to the master.
    String masterAvailable = m_policy.m_ClusterGroupMember;
    int    masterIndex = m_LocalSpaceIndex;
    
    if (fod != null && fod.m_ActualLocalSpace != null) //for backup of backup
    {
        masterAvailable = fod.m_ActualLocalSpace;
    }
    
    //local space is in this gd
    if (gd.m_Availability[masterIndex])
        return masterAvailable;

    //not available
    if (!isFixed)
    {
        // Hash-based fail-over gives null rather than another member.
        if (fod != null && fod.m_PolicyType == POLICY_HASH_BASED)
            return null;
        
        for (int j=0; j < gd.m_Availability.length ; j++)
        {
            if (gd.m_Availability[j])
                return (String) gd.m_GroupMembers.get(j);
        }
            
        return null; //if we are here our group is corrupted...
    }
    //fixed policy
    return getBackupForMember(masterIndex, od,fod);
}
	/**
	 * Changes one member's availability in its group's flags and marks all four operation tables
	 * for rebuild. A member marked down as standby is recorded, and later "alive" calls are
	 * ignored while it stays in the standby table; selectMemberForOperation removes it first and
	 * then revives it.
	 */
	public void setMemberAvailability(String memberName, boolean isAlive, boolean isStandby)
	{
		if (_logger.isLoggable(Level.FINE)) {
			_logger.fine(Thread.currentThread().getName() + " LoadBalance-" + m_policy.m_ClusterGroupMember +
				     " --> setMemberAvailability() memberName: " + memberName	+ " isAlive: " + isAlive + " isStandby: " + isStandby);
		}
		
	    // memberName must be known, since its entry is dereferenced.
	    MemberAttributes ma = (MemberAttributes) m_MemberAttributes.get(memberName);
	    
		// No change means no refresh, so repeated reports are cheap.
		if (ma.m_GroupData.m_Availability[ma.m_Index] == isAlive)
			return; //no change
		if (isAlive && m_StandByMembers.containsKey(memberName))
			//for uncoordinated status change, wait for latencyChecker to set member into prim
			return;
		if (!isAlive && isStandby)
			m_StandByMembers.put(memberName, memberName);
		// The flag array is shared by every selector of this group, which reads it without
		// locking.
		ma.m_GroupData.m_Availability[ma.m_Index] = isAlive;
        // Only weighted selection uses the refresh flag; the other policies read the availability
        // flags directly.
        ma.m_GroupData.m_NotifyInfo.m_NeedRefresh = true;
        ma.m_GroupData.m_ReadInfo.m_NeedRefresh = true;
        ma.m_GroupData.m_WriteInfo.m_NeedRefresh = true;
        ma.m_GroupData.m_TakeInfo.m_NeedRefresh = true;
	    return;
	}
    
    //helper functions
    private GroupData BuildGroupData(LoadBalancingPolicy targetPolicy, List groupMembers, GroupData gd)throws ClusterException
    {
        // Fills gd in place and returns it; every member starts available. Without a policy, one
        // OperationData of type none is shared by all four operation types, so they share one
        // index. Otherwise each type takes its own policy or the default, and stays null when
        // neither exists.
        gd.m_GroupMembers = groupMembers;
        int count = groupMembers.size();
        gd.m_Availability = new boolean[count];
        
        int i;
        for (i=0; i < count; i++)
            gd.m_Availability[i] = true;

        OperationData dummyOD;

        if (targetPolicy == null) //no policy: select any available member
        {
            // Operation type 0 marks data not tied to one operation type.
            dummyOD = new OperationData(gd, 0); 
            dummyOD.m_PolicyType = POLICY_NONE;
            
            gd.m_ReadInfo = dummyOD;
            gd.m_WriteInfo = dummyOD;
            gd.m_NotifyInfo = dummyOD;
            gd.m_TakeInfo = dummyOD;

            return gd;

        } //dummy policy
               
        OperationData defaultOD = null;
        
        // The default info gets its own OperationData, separate from the copies built per type
        // from the same default policy.
        if (targetPolicy.m_DefaultPolicy != null)
       {
           dummyOD = new OperationData(gd, 0);
           defaultOD = BuildOperationData(targetPolicy.m_DefaultPolicy,dummyOD, gd);
       }
        //set DefaultInfo reference
        gd.m_DefaultInfo = defaultOD;
    
        //READ
        {
            dummyOD = new OperationData(gd, 2);
            
            if (targetPolicy.m_ReadOperationsPolicy != null)
                gd.m_ReadInfo = BuildOperationData (targetPolicy.m_ReadOperationsPolicy, dummyOD,gd);
            else if (targetPolicy.m_DefaultPolicy != null)
                gd.m_ReadInfo = BuildOperationData (targetPolicy.m_DefaultPolicy, dummyOD,gd);

            //if none of above applied ReadInfo=null
        }
        //WRITE
        {
            dummyOD = new OperationData(gd, 1);
            if (targetPolicy.m_WriteOperationsPolicy != null)
                gd.m_WriteInfo = BuildOperationData(targetPolicy.m_WriteOperationsPolicy, dummyOD,gd);
            else if (targetPolicy.m_DefaultPolicy != null)
                gd.m_WriteInfo = BuildOperationData(targetPolicy.m_DefaultPolicy, dummyOD,gd);
            //if none of above applied WriteInfo=null
        }
        //TAKE
        {
            dummyOD = new OperationData(gd, 4);
            if (targetPolicy.m_TakeOperationsPolicy != null)
                gd.m_TakeInfo = BuildOperationData(targetPolicy.m_TakeOperationsPolicy, dummyOD,gd);
            else if (targetPolicy.m_DefaultPolicy != null)
                gd.m_TakeInfo = BuildOperationData(targetPolicy.m_DefaultPolicy, dummyOD,gd );
            //if none of above applied TakeInfo=null
        }
        //NOTIFY
        {
             dummyOD = new OperationData(gd, 6);
             if (targetPolicy.m_NotifyOperationsPolicy != null)
                 gd.m_NotifyInfo = BuildOperationData(targetPolicy.m_NotifyOperationsPolicy, dummyOD,gd);
             else if (targetPolicy.m_DefaultPolicy != null)
                 gd.m_NotifyInfo = BuildOperationData(targetPolicy.m_DefaultPolicy, dummyOD,gd);
             //if none of above applied NotifyInfo=null
        }
        return gd;
    }   
        
    /**
     * Maps the policy name to a code; weighted and priority policies also read per-member values.
     * A member's general "weight" or "priority" property is read first, and a policy property
     * keyed by the member name overrides it; a value that does not parse throws ClusterException.
     */
    public OperationData BuildOperationData(LoadBalancingPolicy.LoadBalancingPolicyDescription lbpd, OperationData od, GroupData gd) 
    throws ClusterException
    {
        //set policy
        
        if (lbpd.m_PolicyType.equals(RR_POLICY))
            od.m_PolicyType = POLICY_RR;
        else if (lbpd.m_PolicyType.equals(FIXED_BY_HASH_POLICY))
            od.m_PolicyType = POLICY_FIXED_BY_HASH;
        else if (lbpd.m_PolicyType.equals(HASH_BASED_POLICY))
            od.m_PolicyType = POLICY_HASH_BASED;
        else if (lbpd.m_PolicyType.equals(WEIGHTED_RR_POLICY))
            od.m_PolicyType = POLICY_WEIGHTED_RR;
        else if (lbpd.m_PolicyType.equals(WEIGHTED_HASH_POLICY))
            od.m_PolicyType = POLICY_WEIGHTED_HASH;
        else if (lbpd.m_PolicyType.equals(PRIORITY_POLICY))
            od.m_PolicyType = POLICY_PRIORITY;
        else if (lbpd.m_PolicyType.equals(LOCAL_SPACE_POLICY))
            od.m_PolicyType = POLICY_LOCAL_SPACE;
        else 
            throw new ClusterException(" invalid load balincing policy = " + lbpd.m_PolicyType);
        
        int count = gd.m_GroupMembers.size();
        
        // Example: weights 2, 0 and 3 give steps [2, 0, 5] and total 5; a non-positive weight is
        // stored as 0 with step 0, so that member is never picked.
        if (od.m_PolicyType == POLICY_WEIGHTED_RR || od.m_PolicyType == POLICY_WEIGHTED_HASH)
        {

            int i;
            Weights weights = od.m_weights = new Weights(count);
            
            for (i=0; i < count; i++)
            {
                int current_w = 0;
                Properties props = null;
                String w = null;
                props = (Properties) m_policy.m_ClusterMembersProperties.get(gd.m_GroupMembers.get(i));
                
                if (props != null)
                    w = props.getProperty("weight",null);
                if (w != null) //can be null if property is missing in xml file
                    try
                    {
                        current_w = Integer.parseInt(w);
                    }
                    catch (Exception ex)
                    {
                        throw new ClusterException(" invalid weigth for in general params member " +
                                    (String) gd.m_GroupMembers.get(i) );
                    }
               
                //extract and parse parameters.
                if (lbpd.m_Properties != null)
                {
                    // The policy-level value, when present, replaces the member's general value.
                    w = lbpd.m_Properties.getProperty((String) gd.m_GroupMembers.get(i),null);
                    if (w != null) //can be null if property is missing in xml file
                        try
                        {
                            current_w = Integer.parseInt(w);
                        }
                        catch (Exception ex)
                        {
                            throw new ClusterException(" invalid policy-level weigth param member " +
                                                         (String) gd.m_GroupMembers.get(i) );
                        }
                }
                weights.m_Weights[i] = current_w > 0 ? current_w : 0;
                if (current_w > 0)
                    {
                        weights.m_WeigthsSum += current_w;
                        weights.m_WeightSteps[i] = weights.m_WeigthsSum;
                    }
                    else
                        weights.m_WeightSteps[i] = 0;
                
            }//for
        } //weighted policies
        // Only members with a positive priority enter the set, so others are never chosen by the
        // priority policy.
        if (od.m_PolicyType == POLICY_PRIORITY)
            //build tree of priorities
        {
            TreeSet ts;
            od.m_Priorities = ts = new TreeSet();
            
            for (int i=0; i < count; i++)
            {
                String strPriority = null;
                int iP = 0;
                Properties props = (Properties) m_policy.m_ClusterMembersProperties.get(gd.m_GroupMembers.get(i));
                if (props != null)
                  strPriority = props.getProperty("priority", null);
                if (strPriority != null)
                    try
                    {
                        iP = Integer.parseInt(strPriority);
                    }
                    catch (Exception ex)
                    {
                        throw new ClusterException(" invalid priority for general params member " +
                                    (String) gd.m_GroupMembers.get(i) );
                    }

                //extract and parse parameters.
                if (lbpd.m_Properties != null)
                {
                    strPriority = lbpd.m_Properties.getProperty((String) gd.m_GroupMembers.get(i),null);
                    if (strPriority != null)
                        try
                        {
                            iP = Integer.parseInt(strPriority);
                        }
                        catch (Exception ex)
                        {
                            throw new ClusterException(" invalid policy-level priority param for  member " +
                                                         (String) gd.m_GroupMembers.get(i) );
                        }
                }
                if (iP > 0)
                {
                    // Example: position 4 with priority 3 is stored as -3004.
                    Integer iPI = new Integer(- i - iP*1000);
                    ts.add(iPI);
                }
            }
        }
        return od;
    }
    /**
     * Appends the names this policy may pick at start: all members for round-robin and hash-based,
     * positive-weight members for weighted policies, only the top-priority member for priority;
     * backup-only members are left out under fixed fail-over, and other policy types add none.
     */
    public ArrayList buildPreopenedMembers(ArrayList list,OperationData od, GroupData gd, FOOperationData fod)
	{
    	int count = gd.m_GroupMembers.size();
    	
        boolean isFixed = false;
    	if (fod != null && fod.m_PolicyType == POLICY_FIXED_BY_HASH)
    		isFixed = true;
    	
    	switch (od.m_PolicyType)
    	{
    	case POLICY_RR:
    	case POLICY_HASH_BASED:
    		for (int i=0; i < count; i++)
    		{
    			if (isFixed && fod.m_OnlyBackups[i])
    				continue;
    			list.add(gd.m_GroupMembers.get(i));
    		}
    		break;
    	case POLICY_WEIGHTED_RR:
    	case POLICY_WEIGHTED_HASH:
    		for (int i=0; i < count; i++)
    		{
    		    // Weighted operation data always has m_weights, set in BuildOperationData.
    		    if (od.m_weights.m_Weights[i] <= 0)
    		        continue;
    		    
    			if (isFixed && fod.m_OnlyBackups[i])
    				continue;

    			list.add(gd.m_GroupMembers.get(i));
    		}
    		break;
    	case POLICY_PRIORITY:
    		TreeSet ts = od.m_Priorities;
    		if (!ts.isEmpty())
    		{
    			// Same decoding as selectMemberPriority; the set's first entry is the highest
    			// priority.
    			int i_m = -((Integer) ts.first()).intValue() % 1000;

    			if (isFixed && fod.m_OnlyBackups[i_m])
    				break;

    			list.add(gd.m_GroupMembers.get(i_m));
    		}
    		break;
    	case POLICY_NONE:
    	default:
    		//skip- thsy are none-pre-opened ones
    		break;
    	}
    	return list;
	}

    /**
     * Each operation type gets its own fail-over data or the shared default, which may be null.
     * The weight tables are then marked for rebuild so backup-only members are dropped from them,
     * which needs all four operation entries set.
     */
    private void setFO(  FailOverPolicy fp, GroupData gd, String localMember)
    {
        FOOperationData defaultFOD = null;
        
        if (fp.m_DefaultFOPolicy != null)
            defaultFOD  = new FOOperationData(this, fp.m_DefaultFOPolicy, gd, 0,m_MemberAttributes,localMember);
        
        gd.m_DefaultFO = defaultFOD;
       
        if (fp.m_ReadFOPolicy != null)
            gd.m_ReadFO = new FOOperationData(this, fp.m_ReadFOPolicy, gd, 2,m_MemberAttributes,localMember);
        else
            gd.m_ReadFO = defaultFOD;

        if (fp.m_WriteFOPolicy != null)
            gd.m_WriteFO  = new FOOperationData(this, fp.m_WriteFOPolicy, gd, 1,m_MemberAttributes,localMember);
        else
            gd.m_WriteFO = defaultFOD;
            

        if (fp.m_TakeFOPolicy != null)
            gd.m_TakeFO  = new FOOperationData(this, fp.m_TakeFOPolicy, gd, 4,m_MemberAttributes,localMember);
        else
            gd.m_TakeFO = defaultFOD;

       
        if (fp.m_NotifyFOPolicy != null)
            gd.m_NotifyFO  = new FOOperationData(this, fp.m_NotifyFOPolicy, gd, 6,m_MemberAttributes,localMember);
        else
            gd.m_NotifyFO = defaultFOD;
        
        gd.m_NotifyInfo.m_NeedRefresh = true;
        gd.m_ReadInfo.m_NeedRefresh = true;
        gd.m_WriteInfo.m_NeedRefresh = true;
        gd.m_TakeInfo.m_NeedRefresh = true;

        return;
    }
    
    /**
     * These flags are only ever set to true, so one hash-based group is enough to mark an
     * operation type.
     */
    private void markFixedOwnerships(GroupData gd)
    {
        if (gd.m_WriteInfo.m_PolicyType == POLICY_HASH_BASED)
            m_FixedOwnership_Write = true;
            
        if (gd.m_ReadInfo.m_PolicyType == POLICY_HASH_BASED)
            m_FixedOwnership_Read = true;
        
        if (gd.m_TakeInfo.m_PolicyType == POLICY_HASH_BASED)
            m_FixedOwnership_Take = true;
        
        if (gd.m_NotifyInfo.m_PolicyType == POLICY_HASH_BASED)
            m_FixedOwnership_Notify = true;
    }
    /**
     * Only read, take and notify tables are built, and none at all when multi-space broadcast is
     * disabled.
     */
    private void build_broadcast_objects()
    {
    	if (!m_policy.m_LoadBalancingPolicy.m_DisableMultiSpacesBroadcast)
    	{
    		buildBroadCast(2);
    		buildBroadCast(4);
    		buildBroadCast(6);
    	}
    }
    /**
     * Builds the broadcast targets: each target is a list of member names that count as aliases of
     * one target. Per group, regular members come first and backup-only members after, all in
     * group order. With replication groups, members of one replication group merge into the first
     * one's list. Example: members A, B, C and replication group {A, B} give targets [[A, B],
     * [C]].
     */
    private void buildBroadCast(int operationType)
    {
    	ArrayList targetGroupMembers = new ArrayList();
    	
    	boolean useBackupOnlyMark; // replication groups exist: replicated members are merged into one target

    	// Replication groups turn on the name-to-list map used below for merging.
    	useBackupOnlyMark = (m_policy.m_ReplicationGroups != null && !m_policy.m_ReplicationGroups.isEmpty());
    	
    	HashMap   mapSpaceNamesToTargetArrayLists = null;
    	
    	if  (useBackupOnlyMark)
    	{
    		mapSpaceNamesToTargetArrayLists = new HashMap();
    	}
   
    	for (int i=0; i < m_Groups.length; i++)
    	{
    		GroupData gd = m_Groups[i];

    		FOOperationData fod = null;

    		switch (operationType)
    		{
    		case 1:
    			fod = gd.m_WriteFO;
    			break;
    		case 2:
    			fod = gd.m_ReadFO;
    			break;
    		case 4:
    			fod = gd.m_TakeFO;
    			break;
    		case 6:
    			fod  = gd.m_NotifyFO;
    			break;
    		}

    		boolean isFixed = false;
    	
    		if (fod != null && fod.m_PolicyType == POLICY_FIXED_BY_HASH)
    			isFixed = true;
     	
    	    boolean doBackupOnly = false;
    		
    		// Under fixed fail-over, backup-only members are held back on this pass and appended
    		// after the regular ones.
    		for (int j=0; j < gd.m_GroupMembers.size(); j++)
    		{

    			if (isFixed && fod.m_OnlyBackups[j])
    			{
    				doBackupOnly = true;
    				continue;
    			}
    			String nm = (String) gd.m_GroupMembers.get(j);
   
    			ArrayList targetList = new ArrayList();
    			targetList.add(nm);
    			targetGroupMembers.add(targetList);
    			if (useBackupOnlyMark)
    				mapSpaceNamesToTargetArrayLists.put(nm,targetList);
    		}
    		
    		if (doBackupOnly)
    		{
    			for (int j=0; j < fod.m_OnlyBackups.length; j++)
    			{
    				if (!fod.m_OnlyBackups[j])
    					continue;
    				String nm = (String) gd.m_GroupMembers.get(j);
    				 ArrayList targetList = new ArrayList();
    				 targetList.add(nm);
    				 targetGroupMembers.add(targetList);
    				 if (useBackupOnlyMark)
                         mapSpaceNamesToTargetArrayLists.put(nm,targetList);
    			}
    		}
    	}//for
    	
    	
    	if (useBackupOnlyMark)
    	{
    	    Iterator itr2 = m_policy.m_ReplicationGroups.iterator();
    	    
    	    while (itr2.hasNext())
    	    {
    	        Object objTmp = itr2.next();
    	        
    	        ReplicationPolicy rp = (ReplicationPolicy) objTmp;
    	        

    	        // For notify, replication groups that do not replicate notify templates leave
    	        // their members as separate targets.
    	        if (operationType == 6 &&  !rp.m_ReplicateNotifyTemplates)
    	            continue;
    	    
    	        Iterator itr = rp.m_ReplicationGroupMembersNames.iterator();
    			
    			String key1st = null;
    			ArrayList value1st = null;
    			
    			//if replication group is not used- pass over key
    			while (itr.hasNext())
    			{
    				objTmp = itr.next();
    				String key = (String) objTmp;
    				ArrayList val = (ArrayList) mapSpaceNamesToTargetArrayLists.get(key);
    				if (val == null)
    					continue;
    				// The first member of the replication group that is a target becomes the list
    				// that collects the others.
    				if (key1st == null)
    				{
    					key1st = key;
    					value1st = val;
    					continue;
    				}
    				// we have alias change
    				value1st.add(key);
    				// The merged member's own single-name list is removed so it is not broadcast
    				// to twice.
    				targetGroupMembers.remove(val);
    			}
    		}
    	}
    	
    	

		// Rows follow the order of targetGroupMembers and, within a row, the alias order, which
		// selectBroadcastMember relies on.
		MemberAttributes[][] memberAttributes_of_all_targets = new MemberAttributes[targetGroupMembers.size()][];
		
		int ii=0;
		
		Iterator itr = targetGroupMembers.iterator();
		
		while (itr.hasNext())
		{
			ArrayList ar = null;
			Object tmpObj = itr.next();
			
			ar = (ArrayList) tmpObj;
			
			memberAttributes_of_all_targets[ii] = new MemberAttributes[ar.size()];
			
			Iterator itrAr = ar.iterator();

			//for each aliases creating its broadcast array
			int i = 0;
			while (itrAr.hasNext())
			{
				String currentStrTarget = null;
				Object tmpStrObj = itrAr.next();

				currentStrTarget = (String) tmpStrObj;

				MemberAttributes ma = (MemberAttributes) m_MemberAttributes.get(currentStrTarget);

				memberAttributes_of_all_targets[ii][i++] = ma;
			}
			ii++;
		}

    	
		LoadBalanceBroadcastInfo lbbp = null;
		LoadBalancingPolicy.LoadBalancingPolicyDescription gpd = null;
		
			// The broadcast condition comes from the operation's own policy description, or the
			// default one when that is null.
			switch (operationType)
			{
    	   case 1:
    	       m_LBBroadcastWrite_members = memberAttributes_of_all_targets;
    	       
    	       gpd = m_policy.m_LoadBalancingPolicy.m_WriteOperationsPolicy != null ? 
    	    		 m_policy.m_LoadBalancingPolicy.m_WriteOperationsPolicy :
    	    		 m_policy.m_LoadBalancingPolicy.m_DefaultPolicy;
    	        
    	       lbbp  = new LoadBalanceBroadcastInfo(targetGroupMembers, gpd.m_BroadcastCondition);
    		   m_LBBroadcast_write = lbbp;
    		   break;
    	   case 2:
    	    	m_LBBroadcastRead_members  = memberAttributes_of_all_targets;
    	    	
    	        gpd = m_policy.m_LoadBalancingPolicy.m_ReadOperationsPolicy != null ? 
    	        		  m_policy.m_LoadBalancingPolicy.m_ReadOperationsPolicy :
    	        			  m_policy.m_LoadBalancingPolicy.m_DefaultPolicy;
    		    	      		    	        
    	        lbbp  = new LoadBalanceBroadcastInfo(targetGroupMembers, gpd.m_BroadcastCondition);
    		   m_LBBroadcast_read = lbbp;
    		   break;
    	   case 4:
    		   m_LBBroadcastTake_members = memberAttributes_of_all_targets;
    		   
    	       gpd = m_policy.m_LoadBalancingPolicy.m_TakeOperationsPolicy != null ? 
	        		    m_policy.m_LoadBalancingPolicy.m_TakeOperationsPolicy :
	        		    m_policy.m_LoadBalancingPolicy.m_DefaultPolicy;
	    		    	        
    	       lbbp  = new LoadBalanceBroadcastInfo(targetGroupMembers, gpd.m_BroadcastCondition);
    		   m_LBBroadcast_take= lbbp; 
    		   break;
    	   case 6:
    		   m_LBBroadcastNotify_members = memberAttributes_of_all_targets;
    		   
		       gpd = m_policy.m_LoadBalancingPolicy.m_NotifyOperationsPolicy != null ? 
				       	    		 m_policy.m_LoadBalancingPolicy.m_NotifyOperationsPolicy :
				       	    		 m_policy.m_LoadBalancingPolicy.m_DefaultPolicy;
				       	    	        
		       lbbp = new LoadBalanceBroadcastInfo(targetGroupMembers, gpd.m_BroadcastCondition);
    		  m_LBBroadcast_notify = lbbp; 
    		  break;
    	}
    }	
 
    /**
     * Per-group, per-operation state: policy code, a shared atomic index (-1 until first use, so
     * round-robin's first increment gives 0), weights, priorities and a refresh flag for the
     * weight table.
     */
    static class OperationData implements Serializable
    {
        public int m_PolicyType = POLICY_NONE;
        public int m_OperationType;
        
        public volatile Weights m_weights; //incapsulated to avoid problem of
        //removing member

        
        public AtomicInteger      m_AtomicIndex;
        public TreeSet        m_Priorities;

        /**
         * Set by availability changes and setFO, cleared after the weighted selector rebuilds its
         * table.
         */
        public volatile boolean        m_NeedRefresh;

        /**
         * The group whose member list and availability flags this data selects from.
         */
        public GroupData      m_Group;
        
        /*
         * This object includes operation specific info for atomic round-robin,
         * set of weights, and priorities.
         */

        public OperationData (GroupData group, int opType)
        {
            m_Group = group;
            m_OperationType = opType;
            m_AtomicIndex = new AtomicInteger(-1);
        }

    }
    /**
     * Helper class for weights
     *
     */
    static class Weights implements Serializable
    {
        /**
         * Cumulative steps per member position; 0 marks a member that cannot be picked.
         */
        public int[] m_WeightSteps;
        public int[] m_Weights;
        public int   m_WeigthsSum;
        
        public Weights (int groupMembersCount)
        {
            m_WeightSteps = new int[groupMembersCount];
            m_Weights     = new int[groupMembersCount];
        }
    }

    /**
     * Fail-over data for one operation type of a group. Under fixed-by-hash it also holds
     * backup-only flags, active positions, each position's backup list and each backup-only
     * member's master. Example: members A, B, C with C backup-only and listed by B give active [0,
     * 1] and master of 2 as 1.
     */
    static class FOOperationData implements Serializable
    {
        public int m_PolicyType;
        public int m_OperationType;
        public GroupData   m_Group;
        /**
         * Checked in selection only for the primary group.
         */
        public boolean m_DoNotUseAlternateGroups;
        
        public boolean[] m_OnlyBackups; //used only for fixed policy
        public int[] m_MasterForBackupOnly; //used only for fixed policy
        public List[] m_Backups;   //used only for fixed policy
        /**
         * Positions of members that are not backup-only, in group order; hash slots index into
         * this array.
         */
        public int[]  m_ActiveMembers; //used to speedup
        
        //in case when we actualy backup of backup of LocalSpace
        //this field hold the backup we have as actual local-space
        public String m_ActualLocalSpace; 
        
        public FOOperationData(LoadBalanceImpl lbi, FailOverPolicy.FailOverPolicyDescription fopd, GroupData gd, int opType,HashMap mas, String localMember)
        {
            m_PolicyType = fopd.m_PolicyType;
            m_Group = gd;
            m_OperationType = opType;
            m_DoNotUseAlternateGroups = fopd.m_DisableAlternateGroups;
            int count = gd.m_Availability.length;
            boolean hasBackupOnly = false;
            
            // All the arrays below are filled only for fixed-by-hash; for other policy types they
            // stay null.
            if (m_PolicyType == POLICY_FIXED_BY_HASH)
            {
                m_OnlyBackups = new boolean [gd.m_Availability.length];
                Iterator itr = fopd.m_BackupOnly.iterator();
                while (itr.hasNext())
                {
                    Object obj = itr.next();
                    String s = (String) obj;
                    MemberAttributes ma = (MemberAttributes) mas.get(s);
                    m_OnlyBackups[ma.m_Index] = true;
                    hasBackupOnly = true;
                    count --;
                }
                
                // A group made only of backup-only members is rejected.
                if (count == 0)
                    throw new RuntimeException("invalid fail-over policy, no active members, only backups.");
                
                m_ActiveMembers = new int[count];
                int j=0;  
                
                //init m_MasterForBackupOnly
                m_MasterForBackupOnly = new int[gd.m_GroupMembers.size()]; //include all members
                
                // Backup-only members start with master -1; entries for active members keep 0 and
                // are not used.
                for (int i=0; i < gd.m_GroupMembers.size(); i++)
                {
                    if (m_OnlyBackups[i])
                        m_MasterForBackupOnly[i] = -1;
                    else
                        m_ActiveMembers[j++] = i;
                }
                
                m_Backups = new List[gd.m_Availability.length];
                
                for (int i=0; i < gd.m_GroupMembers.size(); i++)
                {
                    String s = (String) gd.m_GroupMembers.get(i);
                    List backups = (List) fopd.m_BackupMemberNames.get(s);
                    
                    if (backups != null)
                    {
                        m_Backups[i] = backups;
                        
                        if (hasBackupOnly)
                        {
                            int kS = backups.size();
                            for (int k=0; k < kS; k++)
                            {
                                MemberAttributes ma = (MemberAttributes) mas.get((String)backups.get(k));
                                if (m_OnlyBackups[ma.m_Index])
                                {
                                    // The first member, in group order, whose backup list names a
                                    // backup-only member becomes its master.
                                    if (m_MasterForBackupOnly[ma.m_Index] != -1)
                                        continue; //the mater is already known
                                    m_MasterForBackupOnly[ma.m_Index] = i;
                                }
                            }
                        }
                    }
                }
                
                //special exception
                if (gd.m_LocalSpaceHere)
                {
                    // The local member must be in the member map; when it is backup-only, its
                    // master takes its place as the local space.
                    MemberAttributes ma = (MemberAttributes) mas.get(localMember);
                    
                    if (m_OnlyBackups[ma.m_Index]) //i am backup of backup
                    {
                            
                        // The local member's master is the first member whose backup list contains
                        // it; its position also replaces the load balancer's local index.
                        for (int i=0; i < m_Backups.length; i++)
                        {
                            if (m_Backups[i] != null && m_Backups[i].contains(localMember))
                            {
                                m_ActualLocalSpace = (String) gd.m_GroupMembers.get(i);
                                lbi.m_LocalSpaceIndex = ((MemberAttributes) mas.get(m_ActualLocalSpace)).m_Index;
                                break;
                            }
                        }
                        
                        if (m_ActualLocalSpace != null)
                            return; //OK, we have actualLocalSpace = backup
                       
                        throw new RuntimeException("LoadBalangingImpl::FOOperationData, member is backup-only " +
                                                                                      "without master " + localMember);
                    }
                }           
            }//end of init for fixed policy
        }
    }
    
    /**
     * One cluster group: member names and a parallel availability array shared by all operation
     * types, plus per-type operation and fail-over data.
     */
    static class GroupData implements Serializable
    {
        public List  m_GroupMembers;
        /**
         * Same length and order as m_GroupMembers; changed only through setMemberAvailability
         * after init.
         */
        public boolean[] m_Availability;
        
        public OperationData m_ReadInfo;
        public OperationData m_WriteInfo;
        public OperationData m_NotifyInfo;
        public OperationData m_TakeInfo;
        
        public OperationData m_DefaultInfo;
        
        /**
         * True only for m_Groups[0]; decides starting positions and local-space errors.
         */
        public boolean m_IsPrimary;
        
        public FOOperationData m_ReadFO;
        public FOOperationData m_WriteFO;
        public FOOperationData m_NotifyFO;
        public FOOperationData m_TakeFO;
    
        public FOOperationData m_DefaultFO;
 
        public boolean m_LocalSpaceHere;
        /*
         * This object includes operation specifc references, 
         */
        
        public GroupData()
        {

        }
    }
    
    /**
     * Where a member lives: its group and its position in that group's lists.
     */
    static class MemberAttributes implements Serializable
    {
        public GroupData m_GroupData;
        /**
         * Indexes both the group's availability array and its member list.
         */
        public int m_Index;
        
        public MemberAttributes()
        {
            
        }
    }
    
    

}
