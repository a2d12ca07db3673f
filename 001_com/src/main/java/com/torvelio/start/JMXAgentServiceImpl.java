/*
 * Runs a JMX management agent as a Jini service. The constructor reads configuration, exports this
 * object, starts the agent from properties built out of config entries, and then registers the
 * exported proxy with lookup services through a JoinManager. configure must run before
 * joinLookupServices, because the join uses the proxy, groups and locators that configure sets.
 * shutdown undoes these steps and assumes the constructor finished, since every field it touches
 * is set there.
 */
package com.torvelio.start;

import com.torvelio.core.service.AbstractService;
import com.torvelio.jmx.JMXProvider;
import com.torvelio.kernel.PlatformVersion;
import com.sun.jini.config.Config;
import com.sun.jini.lookup.entry.BasicServiceType;
import com.sun.jini.start.LifeCycle;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.Remote;
import java.security.SecureRandom;
import java.util.Properties;

import net.jini.config.Configuration;
import net.jini.config.ConfigurationException;
import net.jini.config.ConfigurationProvider;
import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.discovery.DiscoveryGroupManagement;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.export.Exporter;
import net.jini.export.ProxyAccessor;
import net.jini.jrmp.JrmpExporter;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.JoinManager;
import net.jini.lookup.entry.Name;
import net.jini.lookup.entry.ServiceInfo;

public class JMXAgentServiceImpl extends AbstractService implements ProxyAccessor{
    private static final String jmxConfigPackage = "com.mileren.start.jmx";
    private static final String agentName = "JmxAgent";

    // Service variables
    private String agentDomain;
    private Remote exportedProxy;
    private Exporter exporter;
    private JoinManager joinManager;
    private LookupDiscoveryManager lookupDiscoveryManager;
    private String[] lookupGroups;
    private LookupLocator[] lookupLocators;

    /**
     * The option array goes both to the superclass and to ConfigurationProvider here, so both read
     * the same configuration source.
     */
    public JMXAgentServiceImpl(String[] configOptions, LifeCycle lifecycle) throws IOException, ConfigurationException{
        super(configOptions,null,lifecycle);
        Configuration config = ConfigurationProvider.getInstance(configOptions, this.getClass().getClassLoader());
        configure(config);
        joinLookupServices();
    }

    private void configure(Configuration config) throws ConfigurationException, IOException{
        // Get service name
        agentDomain = (String)getConfigEntry(config,jmxConfigPackage,"agentDomain",String.class, InetAddress.getLocalHost().getHostName());
        // Get Lookup groups if they are set
        lookupGroups = (String[])getConfigEntry(config,jmxConfigPackage,"lookupGroups",String[].class, DiscoveryGroupManagement.ALL_GROUPS);
        // With no locators configured this stays null, and the discovery manager then finds lookup
        // services by group alone.
        lookupLocators = (LookupLocator[])getConfigEntry(config,jmxConfigPackage,"lookupLocators",LookupLocator[].class, null);
        // The entry is read under getConfigComponent(), which returns jmxConfigPackage, so every
        // setting shares one component; a configured null is rejected and a missing entry falls
        // back to a JRMP exporter.
        exporter = (Exporter)Config.getNonNullEntry(config,getConfigComponent(), "serverExporter", Exporter.class,new JrmpExporter());
        // Export must come before joinLookupServices, which registers this proxy; getProxy returns
        // it to callers.
        exportedProxy = exporter.export(this);
        
        // Start Management agent
        Properties props = new Properties();
        // Every value is stored as a string, so Boolean entries pass through toString, giving
        // "true" or "false".
        props.setProperty("setup.jmx.enabled","true");
        props.setProperty("setup.jmx.agent_domain",agentDomain);
        props.setProperty("setup.jmx.domain",(String)getConfigEntry(config,jmxConfigPackage,"defaultDomain", String.class, "com.mileren"));
        props.setProperty("setup.jmx.adaptor.html.enabled",((Boolean)getConfigEntry(config,jmxConfigPackage,"httpAdaptorEnabled", Boolean.class, Boolean.FALSE)).toString());
        props.setProperty("setup.jmx.adaptor.html.objectname",(String)getConfigEntry(config,jmxConfigPackage,"httpAdaptorObjectname", String.class, "Adaptor:type=HTML,port=8082"));
        props.setProperty("setup.jmx.adaptor.html.authentication.enabled",((Boolean)getConfigEntry(config,jmxConfigPackage,"httpAdaptorAuthenticationEnabled",Boolean.class, Boolean.FALSE)).toString());
        props.setProperty("setup.jmx.adaptor.html.authentication.username",(String)getConfigEntry(config,jmxConfigPackage,"httpAdaptorAuthenticationUsername", String.class,  "guest"));
        // With no configured password, a fresh random 64-bit value is written in hex, so it
        // differs on each start and cannot be known ahead of time.
        props.setProperty("setup.jmx.adaptor.html.authentication.password",(String)getConfigEntry(config,jmxConfigPackage,"httpAdaptorAuthenticationPassword", String.class,Long.toHexString(new SecureRandom().nextLong())));
        props.setProperty("setup.jmx.connector.rmi.enabled",((Boolean)getConfigEntry(config,jmxConfigPackage,"rmiConnectorEnabled",Boolean.class,Boolean.TRUE)).toString());
        props.setProperty("setup.jmx.connector.rmi.objectname",(String)getConfigEntry(config,jmxConfigPackage,"rmiConnectorObjectname",String.class,"Connector:type=RMI"));
        props.setProperty("setup.jmx.connector.jini.enabled",((Boolean)getConfigEntry(config,jmxConfigPackage,"jiniConnectorEnabled",Boolean.class,Boolean.TRUE)).toString());
        props.setProperty("setup.jmx.connector.jini.objectname",(String)getConfigEntry(config,jmxConfigPackage,"jiniConnectorObjectname",String.class,"Connector:type=JINI"));
        // The agent starts inside configure, so it is already running before the service joins any
        // lookup service.
        JMXProvider.startManagementAgent(props);
    }


    private void joinLookupServices() throws IOException{
        // Name uses getServiceName, which returns agentDomain, so by default the local host name
        // is the advertised name.
        Entry[] serviceAttrs = new Entry[] {
                new Name(this.getServiceName()),
                new ServiceInfo(agentName,"Acme Software Inc.","Acme",PlatformVersion.V_NUM,"",""),
                new BasicServiceType(agentName)
        };

        // No discovery listener is passed, so discovery events are left to the JoinManager.
        lookupDiscoveryManager = new LookupDiscoveryManager(lookupGroups, lookupLocators, null);
        // The ServiceID is built from the two 64-bit halves of getUuid(), so the lookup identity
        // matches the inherited UUID.
        joinManager = new JoinManager(
                                            exportedProxy,
                                            serviceAttrs,
                                            new ServiceID(getUuid().getMostSignificantBits(), getUuid().getLeastSignificantBits()),
                                            lookupDiscoveryManager,
                                            new LeaseRenewalManager()
        );
    }

    /**
     * The order is: stop the agent, leave lookup, stop discovery, then unexport with force=true,
     * so calls still in progress do not block removal.
     */
    public void shutdown(){
        JMXProvider.stopManagementAgent();
        joinManager.terminate();
        lookupDiscoveryManager.terminate();
        exporter.unexport(true);
    }

    public String getServiceName(){
        return agentDomain;
    }

    public JoinManager getJoinManager(){
        return joinManager;
    }

    @Override
    public String getConfigComponent() {
        return jmxConfigPackage;
    }

    /**
     * This satisfies ProxyAccessor; it returns the proxy that the exporter created during
     * configure.
     */
    public Object getProxy() {
        return exportedProxy;
    }


}
