/*
 * Decides whether this space member runs as primary or backup in a replicated cluster, using an
 * active-election manager and tracking the resulting mode for registered listeners. The
 * constructor builds a lookup naming service, a service template and a decision filter, hands
 * itself to the replication policy when one exists, and creates the election manager with itself
 * as listener. select starts or repeats the election; the manager then calls onActive or
 * onSplitBrain, which record the current primary and may move this member to backup or primary.
 * Each mode switch notifies listeners before and after the change, working on a copy of the
 * listener set.
 */
package com.mileren.cluster.activeelection;

import com.mileren.cluster.activeelection.core.ActiveElectionConfig;
import com.mileren.cluster.activeelection.core.ActiveElectionEvent;
import com.mileren.cluster.activeelection.core.ActiveElectionException;
import com.mileren.cluster.activeelection.core.ActiveElectionManager;
import com.mileren.cluster.activeelection.core.ActiveElectionState;
import com.mileren.cluster.activeelection.core.IActiveElectionDecisionFilter;
import com.mileren.cluster.activeelection.core.IActiveElectionListener;
import com.mileren.naming.INamingService;
import com.mileren.naming.lookup.LookupNamingService;
import com.torvelio.core.IJSpace;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.lookup.entry.ClusterGroup;
import com.torvelio.lookup.entry.ClusterName;
import com.torvelio.lookup.entry.HostName;
import com.torvelio.lookup.entry.State;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.lookup.JoinManager;

public class PrimarySpaceSelector implements IActiveElectionListener
{
	private static final Logger _logger = Logger.getLogger("com.mileren.core.cluster.active_election");
	
	private JoinManager _joinManager;
	private String _spaceMember;
	private ClusterPolicy _clusterPolicy;
	private IJSpace _space;
	private ActiveElectionManager _electManager;
	private INamingService _namingService;
	private ServiceTemplate _serviceTemplate;
	private IActiveElectionDecisionFilter _decisionFilter;
	private HashSet<ISpaceModeListener> _listeners = new HashSet<ISpaceModeListener>();
	/**
	 * Volatile so getPrimarySpace sees the item set by election callbacks; null means no other
	 * primary is recorded, including after this space wins a split-brain.
	 */
	private volatile ServiceItem _primarySrvItem;
	private boolean _isTerminated = false;
	/**
	 * Starts as NONE until the first election result; select uses NONE to choose a full election
	 * over re-election.
	 */
	private SpaceMode _spaceMode = SpaceMode.NONE; 
	
	protected PrimarySpaceSelector() {}
	
	public PrimarySpaceSelector(IJSpace space, String spaceMember,
								ClusterPolicy clusterPolicy,
								JoinManager joinManager) throws RemoteException	
	{
		// A failover policy is required: it supplies the election config and election group name
		// and is passed to the decision filter.
		if (clusterPolicy.m_FailOverPolicy == null)
			throw new IllegalArgumentException("Failed to initialize " +
											   "PrimarySpaceSelector. " +
											   "FailoverPolicy is <null>.");
			
		_space = space;
		_spaceMember = spaceMember;
		_joinManager = joinManager;
		_clusterPolicy = clusterPolicy;	
		
		// Each getter below caches its result on first call; here they are filled once, before the
		// election manager exists.
		INamingService namingService = getNamingService();
		ServiceTemplate spaceTemplItem = getServiceTemplate(space);
		IActiveElectionDecisionFilter electFilter = getElectionFilter();
		ActiveElectionConfig _electConfig = 
					clusterPolicy.m_FailOverPolicy.getActiveElectionConfig();
		
		ReplicationPolicy policy = _clusterPolicy.getReplicationPolicy();
		// Registers this selector with the replication policy only when one is configured.
		if (policy != null)
			policy.setPrimarySpaceSelector(this);
		
		try
		{
			// Passing this as the listener is what routes election results back into onActive and
			// onSplitBrain.
			_electManager = new ActiveElectionManager(space, spaceTemplItem, 
													  namingService, this, 
													  electFilter, _electConfig);
		}
		catch (ActiveElectionException e)
		{
			// Only the message of the election failure is kept in the RemoteException.
			throw new RemoteException(e.getMessage());
		}
	}
	
	protected synchronized INamingService getNamingService() throws RemoteException
	{
		if (_namingService != null)
			return _namingService;
		
		// Built from the join manager's discovery and lease-renewal managers, so the join manager
		// must be set before this is first called.
		_namingService = new LookupNamingService(_joinManager.getDiscoveryManager(),
												 _joinManager.getLeaseRenewalManager());
		
		return _namingService;
	}
	
	protected synchronized ServiceTemplate getServiceTemplate(IJSpace space)
	{
		if (_serviceTemplate != null)
			return _serviceTemplate;
		
		Entry clusterName = new ClusterName(_clusterPolicy.m_ClusterName);
		ClusterGroup clusterGroup = 
						new ClusterGroup(_clusterPolicy.m_FailOverPolicy.getElectionGroupName(),
										 null, null);
		
		State state = new State();
		state.setElectable(true);
		
		// Attributes for matching election candidates: same cluster name, same election group and
		// marked electable; null fields in a Jini entry template act as wildcards.
		Entry[] spaceTemplAttr = {clusterName, clusterGroup, state};
		
        Class[] serviceTypes = null;
        // Types are the direct interfaces of the space's concrete class; if it implements none,
        // serviceTypes stays null, which in a Jini template matches any service type.
        if ( ((Class)(space.getClass())).getInterfaces().length > 0 )
            serviceTypes = space.getClass().getInterfaces();
		
		_serviceTemplate = new ServiceTemplate(null, serviceTypes, spaceTemplAttr);
		
		return _serviceTemplate;
	}
	
	protected synchronized IActiveElectionDecisionFilter getElectionFilter()
	{
		if (_decisionFilter != null)
			return _decisionFilter;
		
		_decisionFilter = new PriorityElectionFilter(_spaceMember, 
				                                     _clusterPolicy.m_FailOverPolicy);
			
		return _decisionFilter;
	}
	
	public boolean isPrimaryMode()
	{
		return _spaceMode == SpaceMode.PRIMARY;
	}
	
	private void setPrimarySpaceItem(ServiceItem primarySrvItem)
	{
		_primarySrvItem = primarySrvItem;
	}
	
	public IJSpace getPrimarySpace()
	{
		// Reads the volatile field once so the null check and the cast use the same item even if a
		// callback replaces it meanwhile.
		ServiceItem primarySrv = _primarySrvItem;
		
		if (primarySrv == null)
			return null;
		
		return (IJSpace)primarySrv.service;
	}
	
	public IJSpace getSpace()
	{
		return _space;
	}

	public void select() throws RemoteException 
	{
		try
		{
			// The first call, while the mode is still NONE, runs a full election; any later call
			// asks the manager to re-elect.
			if (_spaceMode == SpaceMode.NONE)
				_electManager.elect();
			else
				_electManager.reelect();
		}
		catch (ActiveElectionException e)
		{
			throw new RemoteException(_spaceMember + 
									  " failed to elect Primary space.",
									  e);
		}
		catch (InterruptedException ex) {}
	}

	public void onActive(ActiveElectionEvent theEvent) 
	{
		ServiceItem activeServiceItem = theEvent.getActiveServiceItem();
		
		if (_logger.isLoggable(Level.FINEST))
			_logger.finest("PrimarySpaceSelector --> onActive: " +
						   activeServiceItem);
		
		StringBuffer logBuf = new StringBuffer();
		
		// A different service ID than the recorded primary means the old primary is reported as
		// failed; the host is appended only when its attributes carry one.
		if (_primarySrvItem != null && 
			!_primarySrvItem.serviceID.equals(activeServiceItem.serviceID))
		{
			String failurePrimaryHost = 
					   HostName.getHostNameFrom(_primarySrvItem.attributeSets);
			
			logBuf.append("\nIdentified primary space [" + 
					 	  _primarySrvItem.service + "] failure");
				
			if (failurePrimaryHost != null)
				logBuf.append(" on [" + failurePrimaryHost + "] machine.");
		}
		
		// An ACTIVE manager state means this space won, so it moves to primary; otherwise the
		// event's active service becomes the recorded primary.
		if (_electManager.getState() == ActiveElectionState.State.ACTIVE)
		{
			// The accumulated failure text is only logged when INFO is enabled; the mode change
			// below happens either way.
			if (_logger.isLoggable(Level.INFO))
			{
				logBuf.append("\n[" + getSpace() + "]" +
					          " space elected to be a Primary.");
				logBuf.append("\nMoved to Primary mode.");
				_logger.info(logBuf.toString());
			}
			
			moveToPrimary();
			
		}
		else
		{
			if (_logger.isLoggable(Level.INFO))
			{
				String primaryHost = 
						   HostName.getHostNameFrom(activeServiceItem.attributeSets);
				
				logBuf.append("\nElected an active primary space [" + 
						 	  activeServiceItem.service + "]");
					
				if (primaryHost != null)
					logBuf.append(" on [" + primaryHost + "] machine.");
				
				logBuf.append("\nSpace [" + getSpace() + "] is moving to Backup mode.");
				_logger.info(logBuf.toString());		   
			}

			// The primary item is recorded before moveToBackup, so listeners notified of BACKUP
			// can already get it through getPrimarySpace.
			setPrimarySpaceItem(theEvent.getActiveServiceItem());
			moveToBackup();
		}
	}

	public void onSplitBrain(ActiveElectionEvent theEvent) 
	{
		ServiceItem activeServiceItem = theEvent.getActiveServiceItem();
		
		if (_logger.isLoggable(Level.FINEST))
			_logger.finest("PrimarySpaceSelector --> onSplitBrain: " +
						   activeServiceItem);
			
		StringBuffer logBuf = new StringBuffer();
		
		// Two different service IDs here mean two primaries were seen; both are listed with their
		// hosts when known.
		if (_primarySrvItem != null && 
			!_primarySrvItem.serviceID.equals(activeServiceItem.serviceID))

		{
			String prevPrimaryHost = HostName.getHostNameFrom(_primarySrvItem.attributeSets);
			String currentPrimaryHost = HostName.getHostNameFrom(activeServiceItem.attributeSets);
			
			logBuf.append("\nIdentified split-brain of two primary spaces:\n");
			
			logBuf.append(" 1. [" + _primarySrvItem.service + "] space");
			
			if (prevPrimaryHost != null)
				logBuf.append(" on [" + prevPrimaryHost + "] machine.");

			logBuf.append("\n 2. [" + activeServiceItem.service + "] space");
		
			if (currentPrimaryHost != null)
				logBuf.append(" on [" + currentPrimaryHost + "] machine.");

		}
		
		if (_electManager.getState() == ActiveElectionState.State.ACTIVE)
		{
			if (_logger.isLoggable(Level.SEVERE))
			{
				logBuf.append("\nOn Split-Brain [" + getSpace() + "]" +
					          " space elected to be a Primary.");
				logBuf.append("\nMoved to Primary mode.");
				_logger.severe(logBuf.toString());
			}
			
			// This branch only clears the recorded primary item; it does not call moveToPrimary,
			// so the space mode is left as it is.
			setPrimarySpaceItem(null);
		}
		else
		{
			if (_logger.isLoggable(Level.INFO))
			{
				String primaryHost = 
						HostName.getHostNameFrom(activeServiceItem.attributeSets);
				
				logBuf.append("\nOn Split-Brain elected an active primary space [" + 
							   activeServiceItem.service + "]");
					
				if (primaryHost != null)
					logBuf.append(" on [" + primaryHost + "] machine.");
				
				logBuf.append("\nSpace [" + getSpace() + "] is moving to Backup mode.");
				_logger.info(logBuf.toString());
			}

			setPrimarySpaceItem(theEvent.getActiveServiceItem());			
			moveToBackup();
		}
	}
	
	/**
	 * A listener that throws RemoteException is removed from the listener set and gets no further
	 * notifications. Other exceptions propagate and skip the remaining listeners.
	 */
	private void beforeSpaceModeChange(SpaceMode newMode)
	{
		ISpaceModeListener listener;
		
		// Iterates over a snapshot, so removing a failed listener or registering a new one during
		// the loop does not disturb iteration.
		for(Iterator<ISpaceModeListener> iter = copyListeners().iterator(); 
			iter.hasNext(); )
		{
			listener = iter.next();
			
			try
			{
				listener.beforeSpaceModeChange(newMode);
			}
			catch (RemoteException rex)
			{
				if (_logger.isLoggable(Level.FINE))
					_logger.log(Level.FINE, "Failed to invoke remote method " +
										"ISpaceModeListener.beforeSpaceModeChange(...) " +
										"implemented by listener [" + listener + "] " +
										"registered with space member [" + 
										getSpace() + "]. " +
										"Action Taken: Unregistered listener.", 
										rex);
				
				removeListener(listener);
			}
		}//for
	}
	
	private void afterSpaceModeChange(SpaceMode newMode)
	{
		ISpaceModeListener listener;
		
		for(Iterator<ISpaceModeListener> iter = copyListeners().iterator(); 
			iter.hasNext(); )
		{
			listener = iter.next();
			
			try
			{
				listener.afterSpaceModeChange(newMode);
			}
			catch (RemoteException rex)
			{
				if (_logger.isLoggable(Level.FINE))
					_logger.log(Level.FINE, "Failed to invoke remote method " +
										"ISpaceModeListener.afterSpaceModeChange(...) " +
										"implemented by listener [" + listener + "] " +
										"registered with space member [" + 
										getSpace() + "]. " +
										"Action Taken: Unregistered listener.", 
										rex);
				
				removeListener(listener);
			}
		}//for
	}
	
	private void moveToPrimary()
	{
		// Before-listeners run while getSpaceMode still returns the old mode; after-listeners run
		// once the new mode is set.
		beforeSpaceModeChange(SpaceMode.PRIMARY);
		setSpaceMode(SpaceMode.PRIMARY);
		afterSpaceModeChange(SpaceMode.PRIMARY);
	}
	
	private void moveToBackup()
	{
		beforeSpaceModeChange(SpaceMode.BACKUP);
		setSpaceMode(SpaceMode.BACKUP);
		afterSpaceModeChange(SpaceMode.BACKUP);
	}

	public synchronized void terminate()
	{
		// Repeat calls return at once; the first stops the election manager and naming service,
		// then drops the manager and all listeners.
		if (_isTerminated)
			return;
		
		_isTerminated = true;
		
		if (_electManager != null)
			_electManager.terminate();
		
		if (_namingService != null)
			_namingService.terminate();
		
		_electManager = null;
	
		_listeners.clear();
	}
	
	public synchronized void addListener(ISpaceModeListener listener)
	{
		_listeners.add(listener);
	}
	
	public synchronized void removeListener(ISpaceModeListener listener)
	{
		_listeners.remove(listener);
	}
	
	public synchronized void removeListeners()
	{
		_listeners.clear();
	}
	
	private synchronized HashSet<ISpaceModeListener> copyListeners()
	{
		// The copy is taken under the instance lock, so it never sees a half-applied add or
		// remove.
		return new HashSet<ISpaceModeListener>(_listeners);
	}
	
	public synchronized void setSpaceMode(SpaceMode spaceMode)
	{
		_spaceMode = spaceMode;
	}
	
	public SpaceMode getSpaceMode()
	{
		return _spaceMode;
	}
	
	public synchronized boolean compareAndRegister(SpaceMode spaceMode, 
											       ISpaceModeListener listener)
	{
		// Check and add happen under the same lock as setSpaceMode, so the mode cannot change in
		// between; e.g. asking for BACKUP while PRIMARY returns false and registers nothing.
		if (_spaceMode != spaceMode)
			return false;
		
		addListener(listener);
		
		return true;
	}
}
