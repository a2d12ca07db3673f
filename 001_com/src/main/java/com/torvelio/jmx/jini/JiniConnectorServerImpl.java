/*
 * Publishes an MBean as a Jini service so that remote clients can reach the MBean server it is
 * registered in. preRegister captures the server, creates the invoker that is handed to clients
 * and names the service after the server's default domain. start then joins the lookup services
 * under that name with the ServiceInfo, and stop leaves them. The active flag covers the time
 * between a successful start and stop, and it decides whether name changes are pushed to the join
 * manager and whether registrars are reported. The object is exported for RMI as soon as it is
 * constructed.
 */
package com.torvelio.jmx.jini;

import com.torvelio.core.Constants;
import com.torvelio.jmx.XMLDescriptorsMBean;
import com.torvelio.kernel.PlatformVersion;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.support.DirectoryServiceManager;

import java.io.IOException;
import java.rmi.RemoteException;
import java.rmi.server.RemoteStub;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.JoinManager;
import net.jini.lookup.ServiceIDListener;
import net.jini.lookup.entry.Name;
import net.jini.lookup.entry.ServiceInfo;

/**
 * JINI connector server. An instance of a JiniConnectorServer is registered in
 * the local MBeanServer, this is done so a JiniConnectorClient can connect to
 * itself and get a remote MBeanServerConnection. If no object name is given
 * on registration, Connector:type=JINI is used.
 */
public class JiniConnectorServerImpl extends XMLDescriptorsMBean implements
        IJiniConnectorServer, MBeanRegistration, ServiceIDListener {
    private MBeanServer mBeanServer;
    private String domain;
    private ObjectName objectName;
    private LookupDiscoveryManager lookupDiscoveryManager;
    private JoinManager joinManager;
    /**
     * Set by the join manager's callback once a lookup service assigns an ID.
     */
    private ServiceID serviceId;
    private ServiceInfo serviceInfo;
    private Name name;
    /**
     * Read from the groups property at construction; setGroups replaces the groups, and start uses
     * whatever value is current.
     */
    private String[] groups = DirectoryServiceManager.parseLookupGroups(JProperties.getProperty("com.torvelio.core.container.directory_services.jini_lus.groups",
            Constants.LookupManager.LOOKUP_GROUP_DEFAULT));
    private boolean active;
    /**
     * Export runs during field initialisation, before the constructor body, so the object is
     * reachable over RMI even before registration; an export failure propagates out of the
     * constructor.
     */
    private RemoteStub stub = UnicastRemoteObject.exportObject(this);
    private IJiniConnectorInvoker invoker;
    private static Logger logger = Logger.getLogger("com.mileren.admin");

    public JiniConnectorServerImpl(String descriptorPath) throws Exception {
        super(descriptorPath);
        // The service info is fixed for the life of the object, and its version is the platform
        // version constant.
        serviceInfo = new ServiceInfo("JMX JINI Connector",
                "MileRen Technologies Ltd.", "MileRen",
                PlatformVersion.V_NUM, "", "");
    }

    public IJiniConnectorInvoker getInvocationHandlerStub() {
        // Returns null until preRegister has created the invoker.
        return invoker;
    }

    // -----------------------------------------------------------------
    // Getter / Setter section
    // -----------------------------------------------------------------
    /**
     * This method has no functionality.
     */
    public void __setConfig(Object config) {
    }

    /**
     * This method has no functionality.
     */
    public Object __getConfig() {
        return null;
    }

    public void serviceIDNotify(ServiceID serviceId) {
        this.serviceId = serviceId;
    }

    // ------------------------------------------------------------------
    // Implementation of the MBeanRegistration interface section
    // -------------------------------------------------------------------
    public ObjectName preRegister(MBeanServer server, ObjectName name)
            throws Exception {
        mBeanServer = server;
        invoker = new JiniConnectorInvokerImpl(mBeanServer);
        // With no name given, the MBean is registered as Connector:type=JINI, so domain becomes
        // Connector.
        if (name == null)
            name = new ObjectName("Connector:type=JINI");
        domain = name.getDomain();
        // active is still false at this point, so this only sets the name field and contacts no
        // lookup service.
        setConnectorName(server.getDefaultDomain());
        return name;
    }

    public void postRegister(Boolean notUsed) {
    }

    public void preDeregister() throws Exception {
    }

    public void postDeregister() {
    }

    public String getDomain() {
        return domain;
    }

    public String getConnectorName() {
        // The name is null until preRegister has set it, so this getter needs registration first.
        return this.name.name;
    }

    public void setConnectorName(String connectorName) {
        Name oldName = this.name;
        this.name = new Name(connectorName);
        // While joined, the old Name entry is swapped for the new one in every lookup
        // registration; otherwise the new name is used at the next start.
        if (active) {
            Entry[] key = new Entry[] { this.name };
            Entry[] unkey = new Entry[] { oldName };
            joinManager.modifyAttributes(unkey, key);
        }
    }

    public ServiceInfo getServiceInfo() {
        return this.serviceInfo;
    }

    public String[] getGroups() {
        return this.groups;
    }

    public void setGroups(String[] groups) throws RemoteException {
        try {
            // Before start the manager is null and only the field changes; if the manager rejects
            // the groups, the field keeps its old value and only the exception's text is rethrown.
            if (lookupDiscoveryManager != null)
                lookupDiscoveryManager.setGroups(groups);
            this.groups = groups;
        } catch (IOException ex) {
            throw new RemoteException(ex.toString());
        }
    }

    public boolean isActive() {
        return this.active;
    }

    public String[] getRegistrars() {
        // Returns an empty array when the service is not active.
        if (active && this.lookupDiscoveryManager != null) {
            ServiceRegistrar[] regs = lookupDiscoveryManager.getRegistrars();
            Vector vec = new Vector();
            for (int i = 0; i < regs.length; i++) {
                try {
                    LookupLocator locator = regs[i].getLocator();
                    vec.add("jini://" + locator.getHost() + ':'
                            + locator.getPort());
                } catch (Exception ex) {
                    // skip registrars whose locator cannot be read
                }
            }
            return (String[]) vec.toArray(new String[vec.size()]);
        } else
            return new String[] {};
    }

    public void start() {
        try {
            Entry[] attribs = { this.name, serviceInfo };
            // Look for unicast discovery setting and configure accordingly
            LookupLocator[] locators = null;
            String unicastEnabledStr = JProperties.getProperty("com.torvelio.core.container.directory_services.jini_lus.unicast_discovery.enabled",
                    "false");
            // Only the text true, in any case, enables unicast, and then the host property is
            // parsed into locators; otherwise locators stay null and discovery uses groups alone.
            if (unicastEnabledStr.equalsIgnoreCase("true")) {
                String locHost = JProperties.getProperty("com.torvelio.core.container.directory_services.jini_lus.unicast_discovery.lus_host",
                        "");
                locators = DirectoryServiceManager.parseLookupLocators(locHost);
            }
            lookupDiscoveryManager = new LookupDiscoveryManager(groups,
                    locators, null);
            // The exported stub is registered rather than this object, the assigned ID comes back
            // through serviceIDNotify, and the lease renewal manager keeps the registrations'
            // leases alive.
            joinManager = new JoinManager(stub, attribs, this,
                    lookupDiscoveryManager, new LeaseRenewalManager());
            // active becomes true only when both managers were created; any failure leaves it
            // false and is logged.
            active = true;
        } catch (Exception e) {
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, e.toString(), e);
        }
    }

    public void stop() {
        try {
            // The join manager is terminated first so that the registrations are withdrawn before
            // discovery stops; the discovery manager it was given is terminated separately.
            joinManager.terminate();
            lookupDiscoveryManager.terminate();
            joinManager = null;
            lookupDiscoveryManager = null;
            active = false;
        } catch (Exception e) {
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, e.toString(), e);
        }
    }
}
