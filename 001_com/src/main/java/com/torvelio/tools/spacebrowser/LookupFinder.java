package com.torvelio.tools.spacebrowser;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.IJSpaceContainerAdmin;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lookup.ServiceEvent;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.lease.LeaseRenewalManager;

/**
*  LookupFinder gets references to all proxys to Containers and spaces.
*  also will be updated if new Container or space joins to the LookupService.
*
 */

public class LookupFinder extends UnicastRemoteObject 
        implements DiscoveryListener, RemoteEventListener
{
	// renews the leases of the event registrations
	public LeaseRenewalManager leaseManager;
	// to add & remove ServiceItems
	public SrvManager srvManagerThread;
	// SpaceBrowser reference
	public SpaceBrowser m_browser;
	
	/**
	 * A container must implement both interfaces to match; a space only needs IJSpace.
	 */
	public Class[] containerClassType;
    public Class[] spaceClassType;

	public ServiceTemplate conSrvTmp;
	public ServiceTemplate spaceSrvTmp;

	
	/*--------------------------------------------------------------------
	* CONSTRUCTORS
	*---------------------------------------------------------------------*/
	/** 
	* sets up the lease manager and the lookup templates and starts the SrvManager thread.
	* @param  m_browser the owning {@link SpaceBrowser}.
	* @exception   RemoteException if thrown by super-class
	*/
    public LookupFinder(SpaceBrowser m_browser) throws RemoteException
	{
		// Exports this object through UnicastRemoteObject so registrars can call notify()
		// remotely. Export failure surfaces as RemoteException.
		super();
		containerClassType = new Class[] { IJSpaceContainer.class,
        									IJSpaceContainerAdmin.class };
        spaceClassType = new Class[] { IJSpace.class };
		this.m_browser = m_browser;
		leaseManager = new LeaseRenewalManager();
		conSrvTmp = new ServiceTemplate(null, containerClassType, null);
        spaceSrvTmp = new ServiceTemplate(null, spaceClassType, null);
		
		// SrvManager runs on its own thread. This class only feeds it add and remove calls.
		srvManagerThread = new SrvManager(m_browser);
		Thread srvManagerThred = new Thread(srvManagerThread);
		srvManagerThred.start();

	}
	
	// invoked when a new ServiceRegistrar gets discovered by the DiscoveryManager	
	public synchronized void discovered(DiscoveryEvent ev) {
		ServiceRegistrar[] sr = ev.getRegistrars();
		// Existing services are fetched first, then change events are registered, so later joins
		// and leaves arrive through notify().
		doLookupWork(sr);
		doEventReg(sr);
	}
	
	// do nothing
	public void discarded(DiscoveryEvent ev) {
	}
	
	// do the lookup work at the begining
	public void doLookupWork(ServiceRegistrar [] sr) 
	{
		for (int j = 0; j < sr.length; j++) 
		{
			
			try {
				// Integer.MAX_VALUE asks for all matches. A failing registrar is printed and the
				// loop moves on to the next.
				ServiceMatches sm = sr[j].lookup(conSrvTmp, Integer.MAX_VALUE);
                ServiceMatches sm1 = sr[j].lookup(spaceSrvTmp, Integer.MAX_VALUE);
                
				for (int i = 0; i < sm.items.length ; i++) {
					srvManagerThread.addService(sm.items[i]);
				}
                for (int i = 0; i < sm1.items.length ; i++) {
					srvManagerThread.addService(sm1.items[i]);
				}
			} catch (RemoteException e) { e.printStackTrace(); }
		}
	}

	// event Registration
	public void doEventReg(ServiceRegistrar [] sr) 
	{
		EventRegistration ev = null;
        EventRegistration ev1 = null;
		for (int i = 0; i < sr.length ; i++)	
		{
           try 
		   {		      
				// Listens for services that appear (NOMATCH_MATCH) and services that leave
				// (MATCH_NOMATCH). The registrar travels as the handback. The registrar may grant
				// a shorter lease than Long.MAX_VALUE, which is why the lease is handed to the
				// renewal manager.
				ev = sr[i].notify(new ServiceTemplate(null, containerClassType, null), ServiceRegistrar.TRANSITION_NOMATCH_MATCH | ServiceRegistrar.TRANSITION_MATCH_NOMATCH, this,
				                          new MarshalledObject(sr[i]) , Long.MAX_VALUE);
     
				ev1 = sr[i].notify(new ServiceTemplate(null, spaceClassType, null), ServiceRegistrar.TRANSITION_NOMATCH_MATCH | ServiceRegistrar.TRANSITION_MATCH_NOMATCH, this,
					      new MarshalledObject(sr[i]) , Long.MAX_VALUE);
		   } 
           catch (Exception ex)
		   {
               // A ClassNotFoundException is reported as a codebase setting problem instead of a
               // stack trace.
               if (ex instanceof ClassNotFoundException)
               {
                   System.out.println("ERROR: Wrong definition of java.rmi.server.codebase=" + System.getProperty("java.rmi.server.codebase"));
               }
               else
                   ex.printStackTrace();
           }
			// keep renewing the registration leases
			if ( ev != null)
				leaseManager.renewUntil(ev.getLease(), Long.MAX_VALUE, null);
            // renewUntil with Long.MAX_VALUE keeps renewing for as long as this process lives. The
            // null listener means renewal failures are not reported.
            if ( ev1 != null)
				leaseManager.renewUntil(ev1.getLease(), Long.MAX_VALUE, null);
		}
	}
	
	/**
	 * Synchronized on the same monitor as discovered(), so lookups and event handling never
	 * interleave. A null service item means the service no longer matches, so it is removed by ID.
	 */
	public synchronized void notify(RemoteEvent ev) throws UnknownEventException, RemoteException {

		ServiceEvent srvEvent = (ServiceEvent) ev;
		if (srvEvent.getServiceItem() == null)
			srvManagerThread.removeService (srvEvent.getServiceID());
		else
			srvManagerThread.addService(srvEvent.getServiceItem());

	}
	
}
