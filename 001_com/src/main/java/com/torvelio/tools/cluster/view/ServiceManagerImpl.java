package com.torvelio.tools.cluster.view;

import com.mileren.cluster.activeelection.InactiveSpaceException;
import com.torvelio.core.EntryPacket;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.IRemoteJSpace;
import com.torvelio.core.LeaseProxy;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.client.IDirectSpaceProxy;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.core.exception.SpaceUnavailableException;
import com.torvelio.lookup.entry.ClusterName;
import com.torvelio.lookup.entry.ContainerName;
import com.torvelio.support.PeriodicThread;
import com.torvelio.support.LeaseHelper;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.IServiceManager;
import com.torvelio.tools.cluster.ClusterMemberInfo;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.lease.Lease;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;

/** 
 *	 This class used as a monitor of space members(services), that well run on 
 *	 each space server machine. 
 *	 This class consist of some fields and method in order to ping and updates the 
 *	 status of a single or a replicated service. 
 *	 In addition,ServiceManagerImpl trigger on/off to the Spaces and 
 *	 Spaces UI updates. 
 */
public class ServiceManagerImpl extends Thread implements IServiceManager {
	/** Time interval property ( system ). */
	public static final String PROPERTY_TIME_INTERVAL      = "com.torvelio.cluster.view.service_manager.interval";

	/** High update speed. */
	public static final int UPDATE_SPEED_HIGH = 1000;
	
	/** Normal update speed. */
	public static final int UPDATE_SPEED_NORMAL = 5000;

	/** Low update speed. */
	public static final int UPDATE_SPEED_LOW = 10000;
	
	/** Used as a repository of currently appended space. */
	private static Vector m_membersOnline = new Vector();
	
	/** Used as a table of currently appended space and 
	 * its remote space representer replication status. */
	public static Hashtable m_replicationStatus = new Hashtable();
	
	/** Used as a table of currently appended space and 
	 * it's remote space configuration status. */
	public static Hashtable m_spacesConfig = new Hashtable();
	
	
	/**
	 * Keyed by "containerName:spaceName". m_servicesID maps a service ID back to that key, so the
	 * two tables must be updated together.
	 */
	private Hashtable m_clusterSpaces, m_servicesID, m_leaseEntries;	
	public EntryPacket           m_pingEntry;
	public IRefreshable []       m_module;
	public ClusterTree           m_clusterTree;
	public Vector                m_dynamicWaitingForProxy;
	public Vector                m_dynamicRegistered;
	public HashSet               m_serviceCollector;
	public String                m_threadName;
	public int                   m_updateSpeed;
	public boolean               m_paused;
	private ClusterMemberInfo [] m_membersInfo;
	private PeriodicThread       m_finder;

	/** java.util.logging.Logger. */
	private static Logger _logger = Logger.getLogger("com.mileren.ui.cluster.view");

	/** 
	 * This class holds remote space reference, clustered proxy ,regularProxy
	 * for spaces that have joined the group
	 *
	 */
	public static class ClusterMember
	{			
		private IRemoteJSpaceAdmin spaceRemoteRef;
		private IJSpace clusteredProxy;
		private IJSpace regularProxy;
		private ServiceID serviceID;

		/**
		 * The proxy goes into exactly one slot: clustered proxies into clusteredProxy, all others
		 * into regularProxy.
		 */
		public ClusterMember(IRemoteJSpaceAdmin param, IJSpace proxy, ServiceID id)
		{
			spaceRemoteRef = null;
			regularProxy = null;
			clusteredProxy = null;
			
			spaceRemoteRef = param;			
			serviceID = id;
			if(proxy instanceof JSpaceClusteredProxy)
				clusteredProxy = proxy;			
			else		
				regularProxy = proxy;
		}
		
		public IRemoteJSpaceAdmin getSpaceRemoteRef()
		{
			return spaceRemoteRef;
		};
		
		public IJSpace getClusteredProxy()
		{
			return clusteredProxy;
		};
		
		/** 
		 * @return JSpaceClusteredProxy regular proxy
		 */
		public IJSpace  getRegularProxy()
		{
			// When built from a clustered proxy, the regular proxy is resolved lazily. If
			// resolution fails it stays null, and the next call tries again.
			if( regularProxy == null)
				init();

			return regularProxy;
		}
		
		private void init()
		{

			if( clusteredProxy != null )
			{
				try
				{
					// The false argument requests the member's own space from its container rather
					// than the clustered view.
					regularProxy = clusteredProxy.getContainer().getSpace(clusteredProxy.getName() ,false);
				}
				catch(java.rmi.RemoteException e)
				{
					if (_logger.isLoggable(Level.SEVERE))
						_logger.log(Level.SEVERE,e.toString(),e);
				}
				catch ( NoSuchNameException ex )
				{
					if (_logger.isLoggable(Level.SEVERE))
						_logger.log(Level.SEVERE,ex.toString(),ex);			
				}
			}
		}
		
		public ServiceID getServiceID()
		{
			return serviceID;
		}
	}
	
	/** A class to hold the current replication status. */
	public static class ReplicationStatus
	{		
		public String [] targets;
		public int [] tstatus;
		
		public ReplicationStatus( Object[] replicationStatus )
		{
			this.targets = (String[])replicationStatus[0];
			this.tstatus = (int[])replicationStatus[1];
		}
		
		/** This metoed used to determinet if two Replication stauts are equals */
		public boolean equals( ReplicationStatus statB )
		{
			StringBuffer sb = new StringBuffer();
			StringBuffer sb1 = new StringBuffer();
			
			for (int i = 0; i < targets.length; i++)
				sb.append(targets[i]);
			
			for (int i = 0; i < statB.targets.length; i++)
				sb1.append(statB.targets[i]);
			
			byte[] sbA = sb.toString().getBytes();
			byte[] sbB = sb1.toString().getBytes();
			
			Arrays.sort(sbA);
			Arrays.sort(sbB);
			
			return  Arrays.equals(sbA,sbB);
		}
		
		public String getMemberName(int index)
		{
			// Any index at or past the end, or an empty or null target list, yields "none".
			if( targets != null && targets.length > 0 && index < targets.length )
				return targets[index];
			else return "none";
		}
		
		public void show()
		{
			for ( int i = 0; i < targets.length; i++ )
			{
				if (_logger.isLoggable(Level.INFO))
					_logger.info(targets[i]+": "+tstatus[i]);
			}
		}
	}
	
	/**
	 * PingEntry is used for pinging only
	 */
	public static class PingEntry implements Entry
	{
		private static final long serialVersionUID = 1L;
		
		/**
		 * Only the type matters, for writing and clearing the ping entry, so the field value is
		 * constant.
		 */
		public String str = "PingEntry";
	}
	
	/** 
	 *This private task finds all spaces that associated with this current space
	 *if currently associated space is not part of the cluster group(static or dynamic)
	 *this task will try to obtain a new proxy and will add this new space instance
	 *to the cluster spaces collection  
	 */
	private class FindSpaceTask implements Runnable {
		
		public void run() {
			IJSpace space;
			IJSpaceContainer container;
			
			// clearCurMembersInfo can null the field from another thread, so it is rechecked
			// before each remote step. The lock is held on the array object read here.
			if( m_membersInfo != null && m_membersInfo.length > 0 )
				synchronized (m_membersInfo) {
					for ( int i = 0; m_membersInfo != null && i < m_membersInfo.length; i++ )
						if ( 
								m_membersInfo != null &&
								!m_clusterSpaces.containsKey(m_membersInfo[i].memberName) )
							try {
								if( m_membersInfo != null )
								{
									space = (IJSpace)SpaceFinder.find(m_membersInfo[i].memberURL);				
									Uuid spaceUuid = ((ReferentUuid)space).getReferentUuid();
									if( m_membersInfo != null )
									{									                    
										addClusterSpace( m_membersInfo[i].memberName , 
												space, 
												new ServiceID( spaceUuid.getMostSignificantBits(),
														spaceUuid.getLeastSignificantBits() ) );
										container = space.getContainer();
										if(!SpaceBrowser.getInstance().isProxyExists(container))
										{								
											final Uuid containerUuid = ((ReferentUuid)container).getReferentUuid();
											if(_logger.isLoggable(Level.FINEST))
												_logger.finest(new StringBuffer()
														.append("> ContainerUuid=")
														.append(containerUuid)
														.append("Thread id:")
														.append(Thread.currentThread().getId()).toString());
											// A container tree is added only once per container,
											// even when several members share it.
											SpaceBrowser.getInstance().addContainerTree(container , new ServiceID( containerUuid.getMostSignificantBits(),
													containerUuid.getLeastSignificantBits() ),false );								
										}									
									}
									
								}						
							}catch (Exception ex) {
								if (_logger.isLoggable(Level.FINE)) 
									_logger.log(Level.FINE,ex.toString(),ex);			
							}					
				}
		}					
	}
	
	/**
	 * Constructs a ServiceManagerImpl object with given name,and modules to refresh.
	 * @param threadName A ServiceManagerImpl's thread name.
	 * @param modules A array of modules to refresh.
	 */
	public ServiceManagerImpl( String threadName,IRefreshable [] modules ) {
		m_threadName             = threadName;
		m_module                 = modules;
		m_clusterSpaces          = new Hashtable();
		m_servicesID             = new Hashtable();
		m_leaseEntries           = new Hashtable();
		m_dynamicWaitingForProxy = new Vector();
		m_dynamicRegistered      = new Vector();
		m_serviceCollector       = new HashSet();
		// The manager starts paused. run() completes one cycle, then blocks until paused(false,
		// ...) or setUpdateSpeed wakes it.
		m_paused                 = true;
		
		try {
			// A missing or unparsable property falls back to UPDATE_SPEED_NORMAL (5000 ms).
			m_updateSpeed = Integer.parseInt(
					System.getProperty( PROPERTY_TIME_INTERVAL , String.valueOf(UPDATE_SPEED_NORMAL) ) );
		}catch(Exception ex) {
			m_updateSpeed = UPDATE_SPEED_NORMAL;
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE,ex.toString(),ex);			
		}
		
		// The thread starts inside the constructor, so every field above must be set before this
		// call.
		start();
	}

	/**
	 * Constructs a ServiceManagerImpl object with given name.
	 * @param threadName A ServiceManagerImpl's thread name.
	 */
	public ServiceManagerImpl(String threadName) {
		this(threadName,null);
	}
	
	/**
	 * Create a default thread name for this object. 
	 */
	public ServiceManagerImpl() {
		this("ClusterViewSrvManager");
	}

	/**
	 * Adds services to a serviceCollector ( A sharable resourse).
	 * @param item Represents a Jini service, and contains the object its-self, 
	 *                      attributes of the proxy, and an identifier.	
	 */
	public void addService(ServiceItem item) {
		// Items with no service object, or with an ID already registered, are ignored. Accepted
		// items wait here until the next validateServices pass.
		if( item.service != null )
			if( !m_servicesID.containsKey(item.serviceID) ) {
				synchronized (m_serviceCollector) {
					m_serviceCollector.add(item);
				}
				if (_logger.isLoggable(Level.FINE)) 
					_logger.fine("addService() | "+item.service);
			}
	}
	
	/** validate all space instancaes ( spaces clusterd with this ).
	 * We must inspect if the connected space  belongs to our cluster 
	 * configuration.
	 * */
	private void validateServices() {
		int          i;
		Entry []     ent;
		Iterator     itr;
		ServiceItem  item;
		IJSpace      space;
		Object        tmp;
		String key,clusterName,containerName;
		boolean      isDynamic;
		
		// Every collected item is removed after one inspection, even when it fails, so the
		// collector holds only items not yet seen.
		synchronized (m_serviceCollector) {
		for( itr = m_serviceCollector.iterator(); itr.hasNext(); ) {
			item = (ServiceItem)itr.next();
			
			try {
				if( item.service != null && item.service instanceof IJSpace )
				{
					ent = item.attributeSets;
					tmp = null;
					clusterName = containerName = null;
					isDynamic = false;
					
					for ( i = 0; ent != null && i < ent.length; i++ ) {
						if(  ent[i] != null && ent[i] instanceof ClusterName ) {							
							tmp = ((ClusterName)ent[i]).name;
							
							// A cluster name of "NONE" means the space is not clustered, and the
							// item is dropped.
							if( tmp != null && !tmp.equals("NONE") )
								clusterName = (String)tmp;
						}
						if(  ent[i] != null && ent[i] instanceof ContainerName ) {
							tmp = ((ContainerName)ent[i]).name;
							containerName = (String)tmp;
						}
					}
					if( clusterName != null ) {
						space = (IJSpace)item.service;
						// For example, container "c1" and space "s1" give the key "c1:s1". A
						// missing ContainerName attribute gives "null:s1".
						key = containerName + ":" + space.getName();
						
						if( m_clusterSpaces.containsKey(key) ) {
							try 
							{
								((ClusterMember)m_clusterSpaces.get(key)).getSpaceRemoteRef().ping();							
							}
							catch( Exception ex ) 
							{
								if (_logger.isLoggable(Level.FINE)) 
									_logger.log(Level.FINE,"receive expected exception: ",ex);			
								addClusterSpace(key, space ,item.serviceID); 
							}
						}else
							addClusterSpace(key, space ,item.serviceID); 
						if( isDynamic && !m_dynamicRegistered.contains(key) )
							m_dynamicRegistered.add(key);
						if( m_pingEntry == null )
							m_pingEntry = createPingEntry((IJSpace)item.service);
					}
				}
			}catch(Exception ex) {
				if (_logger.isLoggable(Level.FINE)) 
					_logger.log(Level.FINE,ex.toString(),ex);			
			}
			itr.remove();
		}
		}
	}
	
	/**
	 * Creates a EntryPacket instance.
	 * @param space Reference to the clustered space.
	 * @return EntryPacket A new EntryPacket instance with a PingEntry entry inside.
	 */
	private EntryPacket createPingEntry( IJSpace space ) {
		// The ping entry is built once from the first proxy that needs it, then written to every
		// member.
		EntryPacket ret = ((IDirectSpaceProxy)space ).constructEntryPacketFromEntry(new PingEntry());
		// Transient, so the ping entry is not persisted by the space.
		ret.m_Transient = true;
		return ret;

	}

	/**
	 * Adds space instance to m_clusterSpaces collection and m_servicesID collection.
	 * Note: The Cluster space instance (IJSpace clusterSpace) can assume two differnet 
 	   types. One is the regular proxy (DirectProxy).and the other 
 	   is Clustered stub (ClusteredStub).
	 * @param key Space cluster name.
	 * @param clusterSpace A Reference to the clustered space.
	 * @param id Space clustered name ID.
	 */
	private void addClusterSpace( final String key, 
			                      final IJSpace clusterSpace,
			                      final ServiceID id ) 
	{
		// The first registration wins: a duplicate ID or key leaves the existing member untouched.
		if( m_servicesID.containsKey(id) || 
			m_clusterSpaces.containsKey(key) )
			return;
		
		try {
			final IRemoteJSpaceAdmin spaceRemoteRef = 
				(IRemoteJSpaceAdmin)((IDirectSpaceProxy)clusterSpace).getRemoteJSpace();
			
			m_clusterSpaces.put( key,new ClusterMember(spaceRemoteRef,clusterSpace,id));			
			m_servicesID.put( id, key );
			// Any stale lease for this key is dropped, so the next ping writes a fresh entry to
			// the new reference.
			m_leaseEntries.remove(key);
			
			if( m_pingEntry == null )
				m_pingEntry = createPingEntry( clusterSpace );
			
			// If getConfig throws, the member stays registered without a config entry.
			m_spacesConfig.put(key,spaceRemoteRef.getConfig());			
			if (_logger.isLoggable(Level.FINE)) 
				_logger.fine("clustered space: "+key);		
        } catch(Exception ex) {
		if (_logger.isLoggable(Level.FINE)) 
			_logger.log(Level.FINE,ex.toString(),ex);			
		}

		
	}
	
	/**
	 *Removes service (spcae instance) from Lookup-Services.
	 *@param id The service ID.
	 */
	public void removeService( ServiceID id ) {
		
		String key;
		if (_logger.isLoggable(Level.FINE)) 
			_logger.fine("removeService() | "+id.toString());		
		key = null;
		if( (key = (String)m_servicesID.get(id)) != null ) 
		{
			synchronized (m_servicesID) 
			{
				m_servicesID.remove(id);
			}
			// This drops the key from every per-member table, including the shared static status
			// tables.
			removeClusterMemberInfo(key);
			if (_logger.isLoggable(Level.FINE)) 
				_logger.fine("remove clustered space: "+key);		
		}
	}
	
	/** 
	 * This method Pings each space service joined the cluster. 
	 * In case, the ping operation succed, we must renew our space-entry lease,
	 * to ensure that the lease entry does not expired.
	 *  */
	
	public void ping() {
		// Long.MAX_VALUE is used while paused, so entries written or renewed then do not expire.
		// While running, the lease is one interval plus 5000 ms: 5000 + 5000 = 10000 ms with the
		// normal speed. This lets it outlive a single cycle.
		long lWait = Long.MAX_VALUE;
		
		if ( !m_clusterSpaces.isEmpty() ) {
			String key;
			ClusterMember member;
			IRemoteJSpace ref;
			LeaseProxy lp;
			key = null;
			
			synchronized (m_clusterSpaces) {
				
				for ( Iterator itr = m_clusterSpaces.keySet().iterator(); itr.hasNext(); )
				{
					key = (String)itr.next();
					member = (ClusterMember)m_clusterSpaces.get(key);
					ref = (IRemoteJSpace)member.getSpaceRemoteRef();
					
					try {
						lp = (LeaseProxy)m_leaseEntries.get(key);
						if( !isPaused() )
							lWait = m_updateSpeed + 5000;
						
						// A ping entry is written once per member. Later cycles only renew its
						// lease.
						if( lp == null )
						{
							lp = (LeaseProxy)ref.write(m_pingEntry,null,lWait,null,0);
							LeaseHelper.attach(lp,ref);
							m_leaseEntries.put(key,lp);
						}
						ref.ping();
						lp.renew(lWait);
						
						if (!m_membersOnline.contains(key)) 
							m_membersOnline.addElement(key);
						if (_logger.isLoggable(Level.FINE)) 
							_logger.fine("ping to "+key+" successful");
					} catch(Exception ex) {
						if( ex instanceof InactiveSpaceException ) 
						{							
							if (!m_membersOnline.contains(key)) 
								m_membersOnline.addElement(key);
						}
						else if( ex instanceof SpaceUnavailableException )
						{
							m_membersOnline.remove(key);
							m_replicationStatus.remove(key);
							m_leaseEntries.remove(key);
						}else if( ex instanceof UnknownLeaseException ) 
						{
							// All leases are cancelled and forgotten, so the next cycle rewrites
							// the ping entry on every member.
							cancelEntriesLease(m_leaseEntries);
						}else if( ex instanceof SpaceUnavailableException )
						{
							m_membersOnline.remove(key);
							m_replicationStatus.remove(key);							
						}
						else if ( ex instanceof RemoteException || 
								  ex instanceof NoSuchObjectException ) 
						{
							// The entry is removed through the iterator before
							// removeClusterMemberInfo runs, so the table is not changed outside
							// the iteration. The later remove of the same key finds nothing.
							itr.remove();
							m_servicesID.remove(member.getServiceID());							
							removeClusterMemberInfo(key);							
							if (_logger.isLoggable(Level.FINE)) 
								_logger.fine("ping to "+key+" faild");	
						}else 
						{
							if (_logger.isLoggable(Level.FINE)) 
								_logger.log(Level.FINE,ex.toString(),ex);			
						}
					}
				}				
			}
		}		
	}
	
	/** 
	 * Remove the given key, that is representing a cluster
	 * space-member, from all Third Party view related Collection fields.
	 */
	private void removeClusterMemberInfo(String key)
	{
		m_clusterSpaces.remove(key);
		m_membersOnline.remove(key);
		m_replicationStatus.remove(key);
		m_leaseEntries.remove(key);
		m_dynamicRegistered.remove(key);		
	}
	
	/** Loop through the given Hashtable and cancels leases */
	private void cancelEntriesLease( Map leases )
	{
		Iterator itr;
		
		// Cancel failures are ignored, because the table is cleared afterwards in any case.
		for( itr = leases.keySet().iterator(); itr.hasNext(); )
		{
			try {
				((Lease)leases.get(itr.next())).cancel();
			}catch( Exception ex ){}				
		}
		leases.clear();
	}	
	
	/** 
	 * Updates the replication status for each space memeber of this cluster 
	 * */
	public void updateReplicationsStatus() {
		if (_logger.isLoggable(Level.FINE)) 
			_logger.fine("updateReplicationsStatus()");
		
		IRemoteJSpaceAdmin spaceRemoteRef;
		ReplicationStatus oldStatus,newStatus;
		String key = null;
		oldStatus = newStatus = null;
		
		synchronized( m_clusterSpaces ) 
		{			
			if( !m_clusterSpaces.isEmpty() ) 
			{
				for ( Iterator itr = m_clusterSpaces.keySet().iterator(); itr.hasNext(); )
				{
					key = (String)itr.next();
					spaceRemoteRef = ((ClusterMember)m_clusterSpaces.get(key)).getSpaceRemoteRef();
					try 
					{
						// Only replicated members are tracked. Others never get an entry in
						// m_replicationStatus.
						if( spaceRemoteRef != null && 
								spaceRemoteRef.getClusterPolicy() != null && 
								spaceRemoteRef.getClusterPolicy().m_Replicated ) 
						{
							oldStatus = (ReplicationStatus)m_replicationStatus.get(key);				
							// getReplicationStatus must return a String[] of targets at index 0
							// and an int[] of states at index 1.
							newStatus = new ReplicationStatus(spaceRemoteRef.getReplicationStatus());
							m_replicationStatus.put(key,newStatus);
							
							// The first status seen for a key only sets the baseline. Changes are
							// looked for from the second cycle on.
							if( oldStatus != null && !oldStatus.equals(newStatus) )
							{
								findChangesInReplication(newStatus);
							}					
						}
					}catch(Exception ex)
					{
						// Unavailable spaces are not logged here, since ping() already reacts to
						// that state.
						if( !(ex instanceof SpaceUnavailableException) )
						{
							if (_logger.isLoggable(Level.FINE)) 
								_logger.log(Level.FINE,ex.toString(),ex);
						}						
					}			
				}				
			}
		}
	}
	
	/**
	 * Compute changes in replication,according to the replication status.
	 * dynamically add or remove a member.
	 * @param replicationStatus The current replication status.
	 * */
	private void findChangesInReplication(ReplicationStatus replicationStatus) {
		String 	keys[] = replicationStatus.targets;
		
		for ( int i = 0; i < keys.length; i++)
		{
			// A target is queued only if it is registered as dynamic, not already queued, and not
			// yet shown in the tree.
			if( m_dynamicRegistered.contains(keys[i]) && 
				!m_dynamicWaitingForProxy.contains(keys[i])  &&
				!m_clusterTree.isExistMember  (keys[i]) && 
				!m_clusterTree.isExistDynamicMember  (keys[i]) )
			{
				m_dynamicWaitingForProxy.add(keys[i]);				
			}			
		}	
	}
	
	/** 
	 * Add a new dynamic member when necessary. 
	 * */
	private void updateDynamicChanges() {		
		IRemoteJSpaceAdmin spaceRemoteRef;
		
		
		for ( int i = 0; i < m_dynamicWaitingForProxy.size(); i++) 
		{
			spaceRemoteRef  = ((ClusterMember)m_clusterSpaces.get(m_dynamicWaitingForProxy.get(i))).getSpaceRemoteRef();
						
			// Queued members stay queued until a cluster tree reference has been set.
			if( m_clusterTree != null && spaceRemoteRef != null )
			{				
				m_clusterTree.addDynamicMember(spaceRemoteRef);				
				m_dynamicWaitingForProxy.remove(i);								
			}
		}
	}
	
	/** 
	 * Sets the reference to the space cluster tree. 
	 * @param clusterTree The space cluster tree.
	 * */
	public void setClusterTreeReference(ClusterTree clusterTree) {
		m_clusterTree = clusterTree;		
	}
	
	/** 
	 * Update watched modules. 
	 * @param modules Array of IRefreshable.
	 * */
	public void setRefreshModules(IRefreshable [] modules)
	{
		m_module = modules;
	}	
	
	/** 
	 * Refresh watched modules.
	 * */
	private void refreshing() {
		if( m_module != null ) {
			// Only modules that report themselves as running are refreshed.
			synchronized (m_module) {
				for ( int i = 0; i < m_module.length; i++ )
					if( m_module[i].isRunning() )
						m_module[i].refresh();
			}
		}
	}
	
	/** 
	 * Returns the configuration for a given space object.
	 * @param key An unique Key represent a space-instance.
	 * @return SpaceConfig - return configuration class of the given space instance.
	 * */
	public static SpaceConfig getSpaceConfig(String key)
	{
		 return (SpaceConfig)m_spacesConfig.get(key);
	}
	
	/** 
	 * Returns an up-date status of a single cluster member. 
	 * @param key A unique Key represent a space-instance.
	 * @param isMirror A boolean flag , indicate whether the caller space instance is
	 * as Mirror.
	 * @return String - return status in the form of string.
	 * */
	public static String getMemberStatus( final String key, final boolean isMirror) {
		final String    alive       = (isMirror)? "MirrorAlive" : "Alive";
		final String    unreachable = (isMirror)? "MirrorUnreachable" : "Unreachable";
		// The status reflects only m_membersOnline, which is static and updated by ping().
		return (m_membersOnline.contains(key))? alive:unreachable;
	}
	
	/** 
	 * Returns an replication status of a single cluster member. 
	 * @param key A unique Key represent a space-instance.
	 * @return ReplicationStatus - return the current state of the replication status.
	 */
	public static ReplicationStatus getReplicationStatus(String key)
	{
		return  (ReplicationStatus)m_replicationStatus.get(key);
	}	
	
	/** 
	 * updates the paused field. 
	 * @param state A boolean flag.
	 * @param quick If false, wakes the manager thread and, when pausing, pings the members.
	 */	
	public synchronized void paused( boolean state, boolean quick ) {
		m_paused = state;
		// A quick change neither wakes the manager thread nor pings. shutdown() relies on this so
		// it can pause without any remote calls.
		if( !quick )
			notify();
		// Pinging right after pausing renews every lease with Long.MAX_VALUE, so ping entries
		// survive the pause.
		if( state && !quick )
			ping();
	}
	
	/** 
	 * Returns a boolean indication of the current paused state. 
	 * @return boolean - True if paused otherwise false.
	 */
	public boolean isPaused() {
		return m_paused;
	}
	
	/** 
	 * set the new update speed. 
	 * @param mills - milliseconds between each restart.
	 */
	public synchronized void setUpdateSpeed(int mills) {		
		m_updateSpeed = mills;
		// Setting a speed also resumes the manager and wakes it from either wait in run().
		m_paused = false;
		notify();
	}
	
	/** 
	 * Returns an up-date interval status between each Ping. 
	 * @return int  update interval.
	 */
	public int getUpdateSpeed() {
		return m_updateSpeed;
	}
	
	/** 
	 * Pauses the manager, stops the finder and removes the ping entry
	 * from each space instance.
	 */
	public synchronized void shutdown() {		
		paused( true,true);
		if( m_finder != null ) {
			m_finder.terminate();
			m_finder = null;
		}
		// This runs without the m_clusterSpaces lock, so the manager thread may change the table
		// meanwhile. A ConcurrentModificationException ends the loop, and the remaining entries
		// are left uncleared.
		for ( Iterator itr = m_clusterSpaces.keySet().iterator(); itr.hasNext(); )
			try {
				((IRemoteJSpace)((ClusterMember)m_clusterSpaces.get(itr.next())).getSpaceRemoteRef())
				                             .clear(m_pingEntry,null,null,0);
			}
			catch(java.util.ConcurrentModificationException ex) {
				if (_logger.isLoggable(Level.FINE)) 
					_logger.log(Level.FINE,ex.toString(),ex);				
				break;
			}catch(Exception ex) {
				if (_logger.isLoggable(Level.FINE)) 
					_logger.log(Level.FINE,ex.toString(),ex);
			}
	}
	
	/**The Manager thread runner, note the update speed is used 
	 * also as the sleep interval of the thread after each operation.*/
	public void run() {
		if (_logger.isLoggable(Level.FINE)) 
			_logger.fine("run()");	
    	while( !isInterrupted() ) {
			try {
				// Order matters. New services are registered before ping() sees them. ping()
				// updates online status before replication is read. Dynamic members are queued by
				// updateReplicationsStatus before updateDynamicChanges adds them.
				validateServices();
				ping();
				updateReplicationsStatus();
				refreshing();
				updateDynamicChanges();
	    		// The update speed doubles as the sleep between cycles. notify() in paused() or
	    		// setUpdateSpeed() cuts the sleep short.
	    		synchronized(this) {wait(m_updateSpeed);} 
	    		synchronized(this) {
	    			if( m_paused )
	    				wait();
	    		}
	    	}catch(InterruptedException ex) {
	    		if (_logger.isLoggable(Level.FINEST)) 
	    			_logger.log(Level.FINEST,getName()+" interrupted.",ex);    		
	    		// The interrupt flag is restored so isInterrupted() stays true after the loop
	    		// ends.
	    		interrupt();
	    		break;
	    	}
	    	catch(Exception ex) 
	    	{
	    		if (_logger.isLoggable(Level.FINE)) 
	    			_logger.log(Level.FINE,ex.toString(),ex);        			
	    	}
    	}

	}
	
	/** 
	 * Clear curent member information. 
	 * */
	public void clearCurMembersInfo()
	{
		m_membersInfo = null;
	}
	
	/** 
	 * Set the static members info. 
	 * @param membersInfo Array of ClusterMemberInfo.
	 * */
	public void setStaticClusterMembers(ClusterMemberInfo [] membersInfo)
	{
		// A new finder is created only when a different array is passed. The same array again is a
		// no-op.
		if( m_membersInfo != membersInfo )
		{
			m_membersInfo = membersInfo;			
			m_finder = new PeriodicThread(new FindSpaceTask(),2000,5000);
		}		
	}	
	
	/**
	 * Returns the cluster member by the given key.
	 * @param key An unique Key represent a space-instance.
	 * @return ClusterMember The returned cluster member. 
	 */
	public ClusterMember getClusterMember(final String key) {
		return (ClusterMember)m_clusterSpaces.get(key);
	}
}
