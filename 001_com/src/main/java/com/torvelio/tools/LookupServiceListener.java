/*
 * Relays Jini lookup-service activity to a list of IServiceManager objects. When registrars are
 * discovered, discovered first asks each one for every container proxy (implementing both
 * IJSpaceContainer and IJSpaceContainerAdmin) and every IJSpace proxy, and hands each proxy to all
 * managers. It then registers the exported stub with each registrar for match and no-match
 * transitions, so later arrivals and departures reach notify. The leases of those registrations
 * are kept alive by one shared LeaseRenewalManager. The ServiceDiscoveryListener callbacks feed
 * the same managers: additions pass the post-event item, and removals pass the ID of the pre-event
 * item.
 */
package com.torvelio.tools;

import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.IJSpaceContainerAdmin;

import java.rmi.MarshalledObject;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.event.EventRegistration;
import net.jini.core.event.RemoteEvent;
import net.jini.core.event.RemoteEventListener;
import net.jini.core.event.UnknownEventException;
import net.jini.core.lookup.ServiceEvent;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceMatches;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.DiscoveryEvent;
import net.jini.discovery.DiscoveryListener;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.ServiceDiscoveryEvent;
import net.jini.lookup.ServiceDiscoveryListener;

/**
 * Stands as a ServiceDiscoveryListener and RemoteEventListener This class is involved with
 * notifications sent from the Lookup service as well as arrivals and departures discovered by the
 * LookupDiscovery
 *
 */
public class LookupServiceListener
        implements DiscoveryListener, RemoteEventListener, ServiceDiscoveryListener {


    /**
     * Renews every event registration lease obtained in doEventReg for as long as this object
     * lives.
     */
    public transient LeaseRenewalManager m_leaseManager;
    /**
     * Every entry receives each add and remove; the Vector starts empty or holds only the manager
     * given to the constructor.
     */
    public List m_serviceManagers;
    public Class[] m_serviceClassType;

    /**
     * containerServiceTemplate used to filter the results of a lookup on the ServiceRegistrars for
     * Container proxy only
     */

    public Class[] containerClassType;
    /**
     * A registrar matches a template only when the service implements all the listed types.
     */
    public Class[] spaceClassType;
    /**
     * With a null ID and null attributes, the template matches any service of the listed types.
     */
    public ServiceTemplate m_containerServiceTemplate;
    public ServiceTemplate m_spaceServiceTemplate;
    /**
     * Exported remote reference to this object, passed to registrars as the event target.
     */
    public RemoteEventListener m_stub = null;

    private static final Logger _logger = Logger.getLogger("com.mileren.ui.spacebrowser");

    /**
     * @throws java.rmi.RemoteException if could not create <code>UnicasteRemoteObject</code>
     *
     */
    public LookupServiceListener(IServiceManager sm, Class[] cct) throws java.rmi.RemoteException {

        // A container proxy must implement both interfaces to match.
        containerClassType = new Class[]{IJSpaceContainer.class, IJSpaceContainerAdmin.class};
        spaceClassType = new Class[]{IJSpace.class};

        m_stub = null;
        m_serviceManagers = new Vector();
        // A null manager is left out, so the list holds only real managers.
        if (sm != null)
            m_serviceManagers.add(sm);

        m_leaseManager = new LeaseRenewalManager();

        m_containerServiceTemplate = new ServiceTemplate(null,
                containerClassType, null);
        m_spaceServiceTemplate = new ServiceTemplate(null,
                spaceClassType, null);

        // Exported last, so the manager list and templates already exist when a remote notify
        // reaches this object.
        m_stub = (RemoteEventListener) UnicastRemoteObject.exportObject(this);
    }

    public LookupServiceListener(IServiceManager sm)
            throws RemoteException {
        this(sm, null);

    }

    /**
     * Starts with no managers; managers added later receive only later events, not the results of
     * lookups already run.
     */
    public LookupServiceListener()
            throws RemoteException {
        this(null, null);
    }

    /**
     * This will trigger the search process for services from the discovered Lookup Service.
     *
     * @param event the discovery event carrying the discovered registrars
     */
    public synchronized void discovered(DiscoveryEvent event) {

        ServiceRegistrar[] srlArray = event.getRegistrars();
        // getLocator is a remote call, so it sits in its own try block; a failure here only prints
        // a trace and discovery goes on.
        try {
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("LookupServiceListener" +
                        " | discovered() | "
                        + srlArray[0].getLocator().getHost());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Current services are delivered first, then the registrations for future transitions are
        // made.
        doLookupWork(srlArray);
        doEventReg(srlArray);


    }

    /**
     * Services seen through a registrar that is discarded stay with the managers; nothing is
     * removed here.
     */
    public void discarded(DiscoveryEvent event) {
    }

    /**
     * This method passes the found container and space proxy items to all service managers
     *
     * @param srlArray Array of ServiceRegistrar objects
     */
    public void doLookupWork(ServiceRegistrar[] srlArray) {

        for (int i = 0; i < srlArray.length; i++) {
            // Each registrar has its own try block, so a RemoteException from one still lets the
            // others be queried.
            try {
                // Integer.MAX_VALUE asks the registrar for all matching items.
                ServiceMatches csm = srlArray[i].lookup(m_containerServiceTemplate,
                        Integer.MAX_VALUE);
                ServiceMatches ssm = srlArray[i].lookup(m_spaceServiceTemplate,
                        Integer.MAX_VALUE);

                if (_logger.isLoggable(Level.FINE))
                    _logger.fine("csm: " + csm + " total:" + csm.totalMatches +
                            "\nssm: " + ssm + " total:" + ssm.totalMatches);

                for (int j = 0; j < csm.items.length; j++) {

                    // A null service means the registrar could not supply the proxy object, so
                    // there is nothing to hand over.
                    if (csm.items[j].service == null)
                        continue;

                    for (Iterator itr = m_serviceManagers.iterator(); itr.hasNext(); ) {
                        ((IServiceManager) itr.next()).addService(csm.items[j]);
                    }

                }

                // Space proxies are delivered after all container proxies from the same registrar.
                for (int j = 0; j < ssm.items.length; j++) {

                    if (ssm.items[j].service == null)
                        continue;

                    for (Iterator itr = m_serviceManagers.iterator(); itr.hasNext(); ) {
                        ((IServiceManager) itr.next()).addService(ssm.items[j]);
                    }

                }

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This is responsible for registering the LookupServiceListener as the event handler of the
     * Lookup service, so that the Lookup service will forward ServiceEvents to this
     * LookupServiceListener.
     *
     * @param srlArray Array of ServiceRegistrar objects
     */
    public void doEventReg(ServiceRegistrar[] srlArray) {
        EventRegistration containerEventReg = null;
        EventRegistration spaceEventReg = null;

        for (int i = 0; i < srlArray.length; i++) {
            try {
                // Both transitions are requested so that arrivals and departures are both
                // reported; the registrar is attached as the handback, and Long.MAX_VALUE is only
                // the requested lease duration, which the registrar may shorten.
                containerEventReg = srlArray[i].notify(new ServiceTemplate(null,
                                containerClassType, null),
                        ServiceRegistrar.TRANSITION_NOMATCH_MATCH | ServiceRegistrar.TRANSITION_MATCH_NOMATCH,
                        m_stub,
                        new MarshalledObject(srlArray[i]),
                        Long.MAX_VALUE);
                spaceEventReg = srlArray[i].notify(new ServiceTemplate(null,
                                spaceClassType, null),
                        ServiceRegistrar.TRANSITION_NOMATCH_MATCH | ServiceRegistrar.TRANSITION_MATCH_NOMATCH,
                        m_stub,
                        new MarshalledObject(srlArray[i]),
                        Long.MAX_VALUE);

            } catch (Exception ex) {
                // A ClassNotFoundException is logged together with the java.rmi.server.codebase
                // setting; other failures are logged only at FINE.
                if (ex instanceof java.lang.ClassNotFoundException) {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.fine("Wrong definition of java.rmi.server.codebase=" + System.getProperty("java.rmi.server.codebase"));
                } else {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.log(Level.FINE, ex.getMessage(), ex);
                }
            }

            // The event registration is not necessarily successful
            if (containerEventReg != null)
                m_leaseManager.renewUntil(containerEventReg.getLease(),
                        Long.MAX_VALUE, null);

            // renewUntil with Long.MAX_VALUE renews the lease indefinitely; the null listener
            // means renewal failures are not reported.
            if (spaceEventReg != null)
                m_leaseManager.renewUntil(spaceEventReg.getLease(),
                        Long.MAX_VALUE, null);
        }
    }

    /**
     * This method gets notified of ServiceEvents the lookup service sends it.
     *
     * @param event RemoteEvent
     * @throws UnknownEventException if event is unknown
     * @throws RemoteException       remote call fail
     */
    public synchronized void notify(RemoteEvent event)
            throws UnknownEventException, RemoteException {
        // The cast assumes only registrar ServiceEvents arrive here; any other RemoteEvent type
        // throws ClassCastException.
        ServiceEvent se = (ServiceEvent) event;
        ServiceItem serviceItem = se.getServiceItem();

        // On a match-to-no-match transition the event carries no item, so the departure is passed
        // on by service ID.
        if (serviceItem == null) {

            for (Iterator itr = m_serviceManagers.iterator(); itr.hasNext(); ) {
                ((IServiceManager) itr.next()).removeService(se.getServiceID());
            }
        } else {

            // A no-match-to-match transition carries the item, which goes to every manager as an
            // addition.
            for (Iterator itr = m_serviceManagers.iterator(); itr.hasNext(); ) {
                ((IServiceManager) itr.next()).addService(se.getServiceItem());
            }
        }
    }

    /**
     * Managers added here get only events that arrive afterwards.
     */
    public void addServiceManager(IServiceManager serviceManager) {
        m_serviceManagers.add(serviceManager);
    }

    public void removeServiceManager(IServiceManager serviceManager) {
        m_serviceManagers.remove(serviceManager);
    }

    public void serviceAdded(ServiceDiscoveryEvent event) {
        // The post-event item describes the service as it now exists in the cache.
        serviceAdded(event.getPostEventServiceItem());
    }

    public void serviceRemoved(ServiceDiscoveryEvent event) {

        // The pre-event item is used because a removal leaves no post-event item.
        serviceRemoved(event.getPreEventServiceItem());
    }

    /**
     * Attribute changes are not passed on to the managers.
     */
    public void serviceChanged(ServiceDiscoveryEvent event) {

    }

    public void serviceAdded(ServiceItem serviceItem) {
        // Null items are ignored, so managers never receive null.
        if (serviceItem != null) {
            for (Iterator itr = m_serviceManagers.iterator(); itr.hasNext(); ) {
                ((IServiceManager) itr.next()).addService(serviceItem);
            }
        }
    }

    /**
     * Managers are told only the service ID, not the full item.
     */
    public void serviceRemoved(ServiceItem serviceItem) {
        if (serviceItem != null) {
            for (Iterator itr = m_serviceManagers.iterator(); itr.hasNext(); ) {
                ((IServiceManager) itr.next())
                        .removeService(serviceItem.serviceID);
            }
        }
    }

    public void serviceChanged(ServiceItem serviceItem) {

    }
}
