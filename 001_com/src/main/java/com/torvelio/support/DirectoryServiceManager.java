/*
 * Publishes a container and its spaces to directory services: an RMI registry reached through a
 * JNDI context, the Jini lookup services through one JoinManager per space, and optionally JMS
 * connection factories and destinations per space in that registry and/or an external JNDI
 * context. The constructor reads the enable flags, lookup groups and locators from JProperties
 * and, when JNDI is on, may start a registry in this JVM before creating the registry context.
 * bindContainer and bindSpace publish; unbindSpace, unbindContainer and unbindAllSpaces withdraw.
 * The JMS factory names, provider URL and destination maps are shared fields that initJmsResources
 * rewrites for one space, so it runs again for that space right before its objects are unbound.
 */
package com.torvelio.support;

import com.torvelio.core.IJSpace;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.JSpaceContainerImpl;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.jms.GSQueueConnectionFactoryImpl;
import com.torvelio.jms.GSQueueImpl;
import com.torvelio.jms.GSTopicConnectionFactoryImpl;
import com.torvelio.jms.GSTopicImpl;
import com.torvelio.jms.GSXAQueueConnectionFactoryImpl;
import com.torvelio.jms.GSXATopicConnectionFactoryImpl;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.lookup.entry.ContainerName;
import com.torvelio.lookup.entry.HostName;
import com.torvelio.lookup.entry.State;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.entry.Entry;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceRegistration;
import net.jini.discovery.DiscoveryManagement;
import net.jini.discovery.LookupDiscovery;
import net.jini.discovery.LookupDiscoveryManager;
import net.jini.id.ReferentUuid;
import net.jini.id.Uuid;
import net.jini.lease.LeaseRenewalManager;
import net.jini.lookup.JoinManager;
import net.jini.lookup.entry.Name;
import net.jini.lease.LeaseListener;
import net.jini.lease.LeaseRenewalEvent;
import net.jini.lookup.ServiceIDListener;

/**
 * Binds and manages spaces on JNDI and LookupService server. Or the Rmi registry.
 */

public class DirectoryServiceManager implements ServiceIDListener ,LeaseListener
{ 
    /**
     * Space name to the IJSpace given to bindSpace; entries are added before any binding is tried,
     * and unbindAllSpaces walks a copy of this table.
     */
    private Hashtable spaces;
    /**
     * Space name to its JSpaceAttributes, stored only when bindSpace received non-null attributes;
     * unbindSpace reads it back to find the cluster policy that decides the JMS destination names.
     */
    private Hashtable spaceAttributes;
	/**
	 * ServiceID to LookupLocator; refreshTables uses it to pair each lookup service's table with
	 * the locator it came from.
	 */
	private Hashtable serviceLocators;
	/**
	 * Created empty here and handed out as is by getRegistrations.
	 */
	private Hashtable registrations;
	
	/**
	 * Space URL to a Hashtable of LookupLocator to TableEntry, filled by refreshTables; a second
	 * entry for the same URL and locator replaces the first.
	 */
	private Hashtable entryTables;
	
    /**
     * Both flags are read once in the constructor; jndiEnabled decides whether rmiContext exists
     * at all.
     */
    private boolean jndiEnabled;
    private boolean jiniLusEnabled;
    /**
     * "host:port" of the RMI registry, set only when jndiEnabled (default "localhost:10098"),
     * otherwise null.
     */
    public String jndiUrl;
    
    private JSpaceContainerImpl container;
    private String containerName;

    /**
     * JNDI context over the RMI registry; it is created only when jndiEnabled, and every direct
     * use below is guarded by that flag.
     */
    private Context rmiContext;

    /**
     * Space name to the JoinManager registering the space in the Jini lookup services.
     */
    private Hashtable spaceJoinManagers = new Hashtable();
    /**
     * Result of parseLookupGroups; null (ALL_GROUPS) asks discovery for every group, and the join
     * log prints "all" for it.
     */
    private String[] lookupGroups;
    /**
     * Null when unicast discovery is off, so discovery is then by groups only.
     */
    private LookupLocator[] lookupLocators;
	
	/**
	 * Local host name, or "localhost" when it cannot be resolved; it goes into the HostName
	 * attribute and the JMS provider URL.
	 */
	private String hostName;
    
    //JMS

    /** 
     * Enables Jms 
     */    
    private boolean jmsEnabled;
    /**
     * Looking up JMS Objects in local RMIRegistry/available only over RMI. 
     */    
    private boolean internalJndiEnabled;
    /**
     * Looking up JMS Objects in external JNDI implemntation 
     */    
    private boolean externalJndiEnabled;    
    /**
     * Context represents an external jndi naming context
     * example: <code>Hashtable env = new Hashtable();</code>
     * <code>env.put(Context.INITIAL_CONTEXT_FACTORY, "com....");</code>
     * <code>env.put (Context.PROVIDER_URL, serverName);</code>
     * <code>env.put(Context.SECURITY_PRINCIPAL, user);</code>
     * <code>env.put(Context.SECURITY_CREDENTIALS, password);</code>
     * <code>InitialContext ctx = new InitialContext(env);</code>
     */
    private InitialContext externalContext;

    /**
     * The four factory binding names, providerUrl, queues and topics describe the space last
     * passed to initJmsResources.
     */
    private String topicFactoryName;
    private String queueFactoryName;
	private String xaTopicFactoryName;
	private String xaQueueFactoryName;
    private String providerUrl;
    /**
     * Destination name to GSQueueImpl; replaced only when the configured queue names are
     * non-empty, otherwise the previous map stays in place.
     */
    private Hashtable queues;
    /**
     * Destination name to GSTopicImpl, rebuilt under the same rule as queues.
     */
    private Hashtable topics;
    
	/**
	 * Joins the parts of every registry binding name; the RMI registry keeps each joined name as
	 * one flat key.
	 */
	public static final String SEPARATOR = ";";
    
    private static Logger logger = Logger.getLogger("com.mileren.core.lookupmanager");
	
	/**
	 * Helper class that stores locators and lookup services.
	 */
	static public class TableEntry
	{
		/**
		 * Lookup service the entry was found through; refreshTables also uses it as the key within
		 * a space URL's table.
		 */
		public LookupLocator locator;
		public ServiceID serviceId;
		public ServiceRegistration registration;

		/**
		 * refreshTables passes null for registration.
		 */
		public TableEntry(LookupLocator locator, ServiceID serviceId,
			ServiceRegistration registration)
		{
			this.locator = locator;
			this.serviceId = serviceId;
			this.registration =  registration;
		}
	}
	
    /*
     * Constructor
     */
    public DirectoryServiceManager(JSpaceContainerImpl container) 
    	throws NamingException, IOException
    {    	    	
    	// containerName is fixed here; bindContainer, bindSpace and the unbind methods build their
    	// registry names from it.
    	this.container = container;
        this.containerName = container.getName();

        spaces = new Hashtable();
		spaceAttributes = new Hashtable();
    	registrations = new Hashtable();
        serviceLocators = new Hashtable();
		entryTables = new Hashtable();

        // JNDI defaults to off; jndiUrl is read only when it is on.
        jndiEnabled = Boolean.valueOf(JProperties.getProperty(
                "com.torvelio.core.container.directory_services.jndi.enabled", "false")).booleanValue();
        if(jndiEnabled)
	        jndiUrl = JProperties.getProperty(
	                "com.torvelio.core.container.directory_services.jndi.url", "localhost:10098");

		// Jini registration defaults to on, with groups and locators read only in that case.
		jiniLusEnabled = Boolean.valueOf(JProperties.getProperty(
                "com.torvelio.core.container.directory_services.jini_lus.enabled", "true")).booleanValue();
        if (jiniLusEnabled) {
            // The default "public" becomes {""}, the public group, in parseLookupGroups.
            lookupGroups = parseLookupGroups(JProperties.getProperty(
                    "com.torvelio.core.container.directory_services.jini_lus.groups", "public"));
            lookupLocators = unicastLookupLocators();
        }
        // JMS publishing also needs jndiEnabled; bindSpace checks both flags together.
        jmsEnabled = Boolean.valueOf(JProperties.getProperty(
                "com.torvelio.core.container.directory_services.jms_services.enabled", "false")).booleanValue();
        internalJndiEnabled = Boolean.valueOf(JProperties.getProperty(
                "com.torvelio.core.container.directory_services.jms_services.internal-jndi.internal-jndi-enabled",
                "false")).booleanValue();
        externalJndiEnabled = Boolean.valueOf(JProperties.getProperty(
                "com.torvelio.core.container.directory_services.jms_services.ext-jndi.ext-jndi-enabled",
                "false")).booleanValue();

        //Get the local host name that is running on
		try{
			// A resolution failure falls back to "localhost" instead of failing construction.
			hostName = InetAddress.getLocalHost().getHostName();
		}catch(UnknownHostException e){
			hostName = "localhost";
		}

        //initialize NAMING Context for the RMIRegistry lookup service
		if(jndiEnabled){
            // Runs before the context is created so that, for a local URL, a registry is already
            // listening when bindContainer and bindSpace rebind through it.
            ensureLocalRegistry(jndiUrl);
            Properties rmiEnv = new Properties();
			rmiEnv.put("java.naming.factory.initial", "com.sun.jndi.rmi.registry.RegistryContextFactory");
			rmiEnv.put("java.naming.provider.url","rmi://"+jndiUrl);
            rmiContext =  new InitialContext(rmiEnv);
		}
    }

    /**
     * Creates the RMI registry of the JNDI URL ("host:port") in this JVM when the host is this
     * machine and no registry listens on the port yet. The registry keeps the space proxies bound
     * by value, so its deserialization filter, unless set, also admits the program's classes and
     * the JDK classes those proxies hold (their collections, enums and RMI stubs).
     */
    private static void ensureLocalRegistry(String url)
    {
        // Example: "localhost:10098" gives host "localhost" and port 10098; "box" with no colon
        // keeps the whole string as host and the default registry port 1099. A non-numeric port
        // throws NumberFormatException out of the constructor.
        String host = url;
        int port = Registry.REGISTRY_PORT;
        int colon = url.lastIndexOf(':');
        if (colon != -1) {
            host = url.substring(0, colon);
            port = Integer.parseInt(url.substring(colon + 1).trim());
        }
        try {
            // The registry is started only for a loopback address or one assigned to a network
            // interface of this machine; a remote host is left alone.
            InetAddress address = InetAddress.getByName(host);
            if (!address.isLoopbackAddress() && NetworkInterface.getByInetAddress(address) == null)
                return;
        } catch (IOException e) {
            // A host that cannot be resolved gets no registry here.
            return;
        }
        // An existing filter setting is kept; the property is only set when absent, and it must be
        // set before createRegistry for the registry to use it.
        if (System.getProperty("sun.rmi.registry.registryFilter") == null)
            System.setProperty("sun.rmi.registry.registryFilter",
                    "com.torvelio.**;com.mileren.**;net.jini.**;com.sun.jini.**;java.lang.Enum;java.lang.reflect.Proxy;"
                    + "java.rmi.server.RemoteObject;java.rmi.server.RemoteObjectInvocationHandler;java.util.ArrayList;"
                    + "java.util.HashMap;java.util.Hashtable;java.util.LinkedHashMap;java.util.Properties");
        try {
            // When the port is already taken, createRegistry throws a RemoteException, caught
            // below, and the existing registry is used.
            LocateRegistry.createRegistry(port);
            if (logger.isLoggable(Level.INFO))
                logger.info("RMI registry started on port " + port + ".");
        } catch (RemoteException e) {
            // a registry already listens on the port
            if (logger.isLoggable(Level.FINE))
                logger.log(Level.FINE, "RMI registry not started on port " + port + ": " + e, e);
        }
    }

    /**
     * Registers the space in the Jini lookup services (its groups and locators of the container
     * configuration) with its Name, ContainerName, State and the HostName of this machine.
     */
    private void joinSpace(String spaceName, IJSpace space) throws IOException
    {
        // These entries are what lookup clients match on: the space name, the container, the
        // STARTED state and this machine's host name.
        Entry[] attrs = new Entry[] { new Name(spaceName), new ContainerName(containerName),
                new State(com.torvelio.core.ISpaceState.STARTED), new HostName(hostName) };
        ServiceID serviceID = null;
        // For a space exposing a Uuid, the ServiceID takes the same 128 bits, so every lookup
        // service sees the space under an ID equal to its Uuid; otherwise null is passed.
        if (space instanceof ReferentUuid) {
            Uuid uuid = ((ReferentUuid) space).getReferentUuid();
            serviceID = new ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits());
        }
        // The JoinManager discovers lookup services through the given groups and locators,
        // registers the space in each and renews the leases; the discovery manager is created
        // here, so unbindSpace has to terminate it too.
        JoinManager joinManager = new JoinManager(space, attrs, serviceID,
                new LookupDiscoveryManager(lookupGroups, lookupLocators, null),
                new LeaseRenewalManager());
        // Keyed by space name so bindSpace can skip a second join and unbindSpace can find the
        // manager to terminate.
        spaceJoinManagers.put(spaceName, joinManager);
        if (logger.isLoggable(Level.INFO))
            logger.info("Space <" + spaceName + "> registering with the Jini lookup services (groups "
                    + (lookupGroups == null ? "all" : java.util.Arrays.asList(lookupGroups).toString())
                    + (lookupLocators == null ? "" : ", locators " + java.util.Arrays.asList(lookupLocators)) + ").");
    }

    /**
     * @return the JoinManager registering the space in the lookup services, or null
     */
    public JoinManager getSpaceJoinManager(String spaceName)
    {
        // Null when the space was never joined, was already unbound, or Jini registration is off.
        return (JoinManager) spaceJoinManagers.get(spaceName);
    }

    private void initJmsResources(String spaceName, ClusterPolicy clusterPolicy){

        // Binding names join parts with SEPARATOR, e.g. container "c" and space "s" give
        // "MileRen;c;s;GSQueueConnectionFactoryImpl". unbindJmsObjects reads these same fields,
        // so binding and unbinding agree only while this method has not run again for another
        // space.
        queueFactoryName = "MileRen"+SEPARATOR+containerName+SEPARATOR
                        + spaceName+SEPARATOR + "GSQueueConnectionFactoryImpl";
        topicFactoryName = "MileRen"+SEPARATOR+containerName+SEPARATOR
                        + spaceName+SEPARATOR + "GSTopicConnectionFactoryImpl";
        xaQueueFactoryName = "MileRen"+SEPARATOR+containerName+SEPARATOR
                        + spaceName+SEPARATOR + "GSXAQueueConnectionFactoryImpl";
        xaTopicFactoryName = "MileRen"+SEPARATOR+containerName+SEPARATOR
                        + spaceName+SEPARATOR + "GSXATopicConnectionFactoryImpl";

		//the constant <10098> is the default port of the rmiregistry
		//get the space <jms> tag and rmi port under the uniqe space name
		String port = JProperties.getSpaceProperty(spaceName, "jms.connections.rmi-port", "10098");
			
		//providerUrl will be injected to the JMS admin objects.
        providerUrl = "rmi://"+hostName + ":"+port + "/" + containerName +"/" + spaceName + ";"+
                      "jini://*/" + hostName + "/" + spaceName;

		//Get the JMS Administrated Destinations names of topic and queue objects
		String topicsNames = null;
		String queuesNames = null;

        // A null policy means a non-clustered space, read from the space properties; a clustered
        // one reads the names from the policy's JMS properties; both default to two names per
        // kind.
        if (clusterPolicy == null) {
            //If this space will not start in cluster mode ClusterPolicy will be null
            topicsNames = JProperties.getSpaceProperty(spaceName, "jms.administrated-destinations.topics.topic-names",
                    "MyTopic,TempTopic");
            queuesNames = JProperties.getSpaceProperty(spaceName, "jms.administrated-destinations.queues.queue-names",
                    "MyQueue,TempQueue");

        } else {
            topicsNames =  clusterPolicy.m_jmsProperties.getProperty(
                    "space-config.jms.administrated-destinations.topics.topic-names", "MyTopic,TempTopic");

            queuesNames =   clusterPolicy.m_jmsProperties.getProperty(
                    "space-config.jms.administrated-destinations.queues.queue-names", "MyQueue,TempQueue");
        }

        //Tokenize the topic names
        if (! JSpaceUtilities.isEmpty(topicsNames)) {
            // Example: "MyTopic,TempTopic" gives two entries; tokens are not trimmed, so "A, B"
            // yields " B", and a repeated name keeps only one map entry.
            StringTokenizer st2 = new StringTokenizer(topicsNames, ",");
            String[] destsNames2 = new String[st2.countTokens()];
            int index = 0;
            while (st2.hasMoreTokens()){
                destsNames2[index] = st2.nextToken();
                index++;
            }

            if (destsNames2 != null) {
                topics = new Hashtable();
                for (int i = 0; i < destsNames2.length; i++){
                    topics.put(destsNames2[i], new GSTopicImpl(destsNames2[i]));
                }
            }
        }

        if (! JSpaceUtilities.isEmpty(queuesNames)) {
            //Tokenize the queue names
            StringTokenizer st1 = new StringTokenizer(queuesNames, ",");
            // Same tokenizing as for topics; the array is sized from countTokens so every slot is
            // filled.
            String[] destsNames = new String[st1.countTokens()];
            int ind = 0;
            while (st1.hasMoreTokens()) {
                destsNames[ind] = st1.nextToken();
                ind++;
            }

            if (destsNames != null){
                queues = new Hashtable();
                for (int i = 0; i< destsNames.length; i++) {
                    queues.put(destsNames[i],new GSQueueImpl(destsNames[i]));
                }
            }
        }
    }

	/**
	 * Returns true only when the object was bound; false when there is no registry context,
	 * internal JNDI is off, or the bind failed (then logged). rebind replaces an existing binding
	 * of the same name.
	 */
	private boolean bindToRmiRegistry (String bindingName, Object object, String spaceName){
		try {
			if(rmiContext != null && internalJndiEnabled){
				rmiContext.rebind(bindingName, object);
				return true;
			}else {
                return false;
            }
		} catch(NamingException re){
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, "Failed to register < " + bindingName + " > JMS Admin Object, "+
				                          "on space "+ "<" + spaceName + "> using the the RMIRegistry lookup service: "+ 
				                          rmiContext + " | ", re);
			return false;
		}
	}

	/**
	 * Same contract as bindToRmiRegistry but for the external context, which is null until
	 * bindSpace creates it.
	 */
	private boolean bindToExternalJndi(String bindingName, Object object, String spaceName){
		try {
			if(externalContext != null && externalJndiEnabled){
				externalContext.rebind(bindingName, object);
				 return true;
            }else {
                return false;
            }
		} catch(NamingException ne){
            if (logger.isLoggable(Level.SEVERE))
                logger.log(Level.SEVERE, "Failed to register < " + bindingName + " > JMS Admin Object, "+
                                          "on space "+ "<" + spaceName + "> using the external JNDI lookup service: "+
                                           externalContext + " | " + ne.getRootCause().getMessage(), ne);
			return false;
        }
    }

    /**
     * Returns true only when the name was unbound; false when there is no context, the flag is
     * off, or unbind threw (then logged).
     */
    private boolean unbindFromRmiRegistry(String bindingName, String spaceName)
    {
        try
        {
            if (rmiContext != null && internalJndiEnabled)
            {
                rmiContext.unbind(bindingName);
                return true;
            } else
                return false;
        } catch (NamingException re)
        {
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, "Failed to unbind the < " + bindingName + " > JMS Admin Object, " +
                        "from space " + "<" + spaceName + "> using the the RMIRegistry lookup service: " + rmiContext + " | " + re.getRootCause().toString(), re);
            return false;
        }
    }

    /**
     * Same contract as unbindFromRmiRegistry for the external context.
     */
    private boolean unbindFromExternalJndi(String bindingName, String spaceName)
    {
        try
        {
            if (externalContext != null && externalJndiEnabled)
            {
                externalContext.unbind(bindingName);
                return true;
            } else
                return false;
        } catch (NamingException e)
        {
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, "Failed to unbind the < " + bindingName + " > JMS Admin Object, " + "from space " + "<" + spaceName + "> using the external JNDI lookup service: " + externalContext + " | " + e.getRootCause().toString(), e);
        }
        return false;
    }

    /**
     * Binds the four connection factories, then every topic and queue, each to the registry and to
     * the external JNDI context; each target decides by its own flag, so one, both or none may
     * take a given object.
     */
    private void bindJmsObjects(String spaceName, String containerName, String hostName, IJSpace space) throws Exception, NamingException {

        String externalCtxEnv = null;
        // The environment string is only used in the success log lines.
        if (externalContext != null)
            externalCtxEnv = externalContext.getEnvironment().toString();

        //Bind JMS Administrated Objects
        Object factory = null;

        if (! JSpaceUtilities.isEmpty(topicFactoryName)) {
            // Each factory is built with the shared providerUrl and the space, and the same
            // instance is bound to both targets.
            factory = new GSTopicConnectionFactoryImpl(providerUrl, space);
            if(bindToRmiRegistry(topicFactoryName, factory, spaceName)){
                if (logger.isLoggable(Level.INFO))
                    logger.info("< " + topicFactoryName + " >  Jms TopicConnectionFactory bound successfully to the RMIRegistry lookup service.");
            }
            if (bindToExternalJndi(topicFactoryName, factory, spaceName)){
                if (logger.isLoggable(Level.INFO))
                    logger.info("< " + topicFactoryName +  " >  Jms TopicConnectionFactory bound successfully to the External JNDI lookup service: "+ externalCtxEnv);
            }
        }

		if (! JSpaceUtilities.isEmpty(queueFactoryName)) {
            factory =  new GSQueueConnectionFactoryImpl(providerUrl, space);
            if(bindToRmiRegistry(queueFactoryName, factory, spaceName)){
                if (logger.isLoggable(Level.INFO))
                    logger.info("< " + queueFactoryName  + " > Jms QueueConnectionFactory bound successfully to the RMIRegistry lookup service.");
            }
			if (bindToExternalJndi(queueFactoryName, factory, spaceName)){
				if (logger.isLoggable(Level.INFO))
					logger.info("< " + queueFactoryName  + " >  Jms QueueConnectionFactory bound successfully to the External JNDI lookup service: "+ externalCtxEnv);
			        }
        }

        if (! JSpaceUtilities.isEmpty(xaTopicFactoryName)) {
            factory =  new GSXATopicConnectionFactoryImpl(providerUrl, space);
            if(bindToRmiRegistry(xaTopicFactoryName, factory, spaceName)){
                if (logger.isLoggable(Level.INFO))
                    logger.info("< " + xaTopicFactoryName  + " >  Jms XATopicConnectionFactory bound successfully to the RMIRegistry lookup service.");
            }
            if (bindToExternalJndi(xaTopicFactoryName, factory, spaceName)){
                if (logger.isLoggable(Level.INFO))
                    logger.info("< " + xaTopicFactoryName  + " >  Jms XATopicConnectionFactory bound successfully to the External JNDI lookup service: "+ externalCtxEnv);
            }
        }

        if (! JSpaceUtilities.isEmpty(this.xaQueueFactoryName)) {
            factory =  new GSXAQueueConnectionFactoryImpl(providerUrl, space);
            if(bindToRmiRegistry(xaQueueFactoryName, factory, spaceName)){
                if (logger.isLoggable(Level.INFO))
                    logger.info("< " + xaQueueFactoryName  + " > Jms XAQueueConnectionFactory bound successfully to the RMIRegistry lookup service.");
            }
            if (bindToExternalJndi(xaQueueFactoryName, factory, spaceName)){
                if (logger.isLoggable(Level.INFO))
                    logger.info("< " + xaQueueFactoryName  + " >  Jms XAQueueConnectionFactory bound successfully to the External JNDI lookup service: "+ externalCtxEnv);
            }
        }       


        //Bind JMS Admin Objects. Kind of destinations topic/queue
        //On RMIRegistry creates a topic like so:
        //************************************
        // MileRen;<containerName>;MySpace;jms;destinations;MyTopic
        //With RegistryContextFactory (java.naming.factory.initial = com.sun.jndi.rmi.registry.RegistryContextFactory) 
        //folder structure will be created like so:
        // MileRen/
        //            <containerName>/
        //                            MySpace/
        //                                    jms/
        //                                        destinations/
        //                                                     MyTopic
        String fullName = null;
        String simpleName = null;

        // Null when no topic names were ever configured, so no destination is bound.
        if (topics != null) {
            Enumeration enumeration = topics.keys();
            while(enumeration.hasMoreElements()){
                simpleName = enumeration.nextElement().toString();
                // Destination names follow the factory name pattern with ";jms;destinations;"
                // before the simple name, e.g. "MileRen;c;s;jms;destinations;MyTopic".
                fullName =  "MileRen"+SEPARATOR+containerName+SEPARATOR+spaceName+SEPARATOR+"jms"+SEPARATOR+"destinations"
                        +SEPARATOR+simpleName;
                if (bindToRmiRegistry(fullName, topics.get(simpleName), spaceName)){
                    if (logger.isLoggable(Level.INFO))
                        logger.info("< " + fullName  + " > Jms Topic bound successfully to the RMIRegistry lookup service.");
                }
                if (bindToExternalJndi(fullName, topics.get(simpleName), spaceName)){
                    if (logger.isLoggable(Level.INFO))
                        logger.info("< " + fullName + " > Jms Topic bound successfully to the External JNDI lookup service: " + externalCtxEnv);
                }
            }
        }

        if (queues != null) {
            Enumeration enumeration = queues.keys();
            while(enumeration.hasMoreElements()){
                simpleName = enumeration.nextElement().toString();
                fullName =  "MileRen"+SEPARATOR+containerName+SEPARATOR+ spaceName+SEPARATOR+"jms"+SEPARATOR+"destinations"
                        +SEPARATOR+simpleName;
                if (bindToRmiRegistry(fullName, queues.get(simpleName), spaceName)){
                    if (logger.isLoggable(Level.INFO))
                        logger.info("< " + fullName + " > Jms Queue bound successfully to the RMIRegistry lookup service.");
                }
                if (bindToExternalJndi(fullName, queues.get(simpleName), spaceName)){
                    if (logger.isLoggable(Level.INFO))
                        logger.info("< " + fullName + " > Jms Queue bound successfully to the External JNDI lookup service: " + externalCtxEnv);
                }
            }
        }
    }

    /**
     * Mirrors bindJmsObjects name by name; it relies on initJmsResources having just been run for
     * the same space so the names match those that were bound.
     */
    private void unbindJmsObjects(String spaceName, String containerName, String hostName) throws Exception, NamingException {

        String externalCtxEnv = null;
        if (externalContext != null)
            externalCtxEnv = externalContext.getEnvironment().toString();

        //Unbind JMS Administrated Objects
        if (! JSpaceUtilities.isEmpty(this.topicFactoryName)) {
            // A failed or disabled unbind is only logged and the remaining names are still tried.
            if(unbindFromRmiRegistry(topicFactoryName, spaceName)){
                if (logger.isLoggable(Level.INFO))
                    logger.info("< " + topicFactoryName + " >  Jms TopicConnectionFactory unbound successfully from the RMIRegistry lookup service.");
            }

            if (unbindFromExternalJndi(topicFactoryName, spaceName)){
                if (logger.isLoggable(Level.INFO))
                    logger.info("< " + topicFactoryName +  " >  Jms TopicConnectionFactory unbound successfully from the External JNDI lookup service: "+ externalCtxEnv);
            }
        }

        if (! JSpaceUtilities.isEmpty(queueFactoryName)) {
            if(unbindFromRmiRegistry(queueFactoryName, spaceName)){
                if (logger.isLoggable(Level.INFO))
                    logger.info("< " + queueFactoryName  + " > Jms QueueConnectionFactory unbound successfully from the RMIRegistry lookup service.");
            }
            if (unbindFromExternalJndi(queueFactoryName, spaceName)){
                if (logger.isLoggable(Level.INFO))
                    logger.info("< " + queueFactoryName  + " >  Jms QueueConnectionFactory unbound successfully from the External JNDI lookup service: "+ externalCtxEnv);
            }
        }

        if (! JSpaceUtilities.isEmpty(this.xaTopicFactoryName)) {
            if(unbindFromRmiRegistry(xaTopicFactoryName, spaceName)){
                if (logger.isLoggable(Level.INFO))
                    logger.info("< " + xaTopicFactoryName  + " >  Jms XATopicConnectionFactory unbound successfully from the RMIRegistry lookup service.");
            }
            if (unbindFromExternalJndi(xaTopicFactoryName, spaceName)){
                if (logger.isLoggable(Level.INFO))
                    logger.info("< " + xaTopicFactoryName  + " >  Jms XATopicConnectionFactory unbound successfully from the External JNDI lookup service: "+ externalCtxEnv);
            }
        }

        if (! JSpaceUtilities.isEmpty(xaQueueFactoryName)) {
            if(unbindFromRmiRegistry(xaQueueFactoryName, spaceName)){
                if (logger.isLoggable(Level.INFO))
                    logger.info("< " + xaQueueFactoryName  + " > Jms XAQueueConnectionFactory unbound successfully from the RMIRegistry lookup service.");
            }
            if (unbindFromExternalJndi(xaQueueFactoryName, spaceName)){
                if (logger.isLoggable(Level.INFO))
                    logger.info("< " + xaQueueFactoryName  + " >  Jms XAQueueConnectionFactory unbound successfully from the External JNDI lookup service: "+ externalCtxEnv);
            }
        }

        //Unbind JMS Admin Objects. Kind of destinations topic/queue
        String fullName = null;
        String simpleName = null;

        // Destination names are rebuilt from the current maps, so only names still configured for
        // the space are unbound.
        if (topics != null) {
            Enumeration enumeration = topics.keys();
            while(enumeration.hasMoreElements()){
                simpleName = enumeration.nextElement().toString();
                fullName =  "MileRen"+SEPARATOR+containerName+SEPARATOR+spaceName+SEPARATOR+"jms"+SEPARATOR+"destinations"
                        +SEPARATOR+simpleName;
                if (unbindFromRmiRegistry(fullName, spaceName)){
                    if (logger.isLoggable(Level.INFO))
                        logger.info("< " + fullName  + " > Jms Topic unbound successfully from the RMIRegistry lookup service.");
                }
                if (unbindFromExternalJndi(fullName, spaceName)){
                    if (logger.isLoggable(Level.INFO))
                        logger.info("< " + fullName + " > Jms Topic unbound successfully from the External JNDI lookup service: " + externalCtxEnv);
                }
            }
        }

        if (queues != null) {
            Enumeration enumeration = queues.keys();
            while(enumeration.hasMoreElements()){
                simpleName = enumeration.nextElement().toString();
                fullName =  "MileRen"+SEPARATOR+containerName+SEPARATOR+ spaceName+SEPARATOR+"jms"+SEPARATOR+"destinations"
                        +SEPARATOR+simpleName;
                if (unbindFromRmiRegistry(fullName, spaceName)){
                    if (logger.isLoggable(Level.INFO))
                        logger.info("< " + fullName + " > Jms Queue unbound successfully from the RMIRegistry lookup service.");
                }
                if (unbindFromExternalJndi(fullName, spaceName)){
                    if (logger.isLoggable(Level.INFO))
                        logger.info("< " + fullName + " > Jms Queue unbound successfully from the External JNDI lookup service: " + externalCtxEnv);
                }
            }
        }
    }

    //--------------------------------------------------------
    //ServiceIDListener
    //--------------------------------------------------------
    public void serviceIDNotify(ServiceID serviceID) {
        // Callback of the ServiceIDListener interface; it only logs.
        if(logger.isLoggable(Level.INFO))
            logger.info("<"+containerName+"> container registered with "+serviceID.toString()+" serviceID successfully.");
    }

    /**
     * LeaseListener callback; it only logs, at FINE, the renewal exception if any and the lease
     * expiration.
     */
    public void notify(LeaseRenewalEvent ev) {
        if (ev.getException() != null && logger.isLoggable(Level.FINE))
            logger.fine("Lease manager exception: <"+ ev.getException().toString()+">.");

        if(logger.isLoggable(Level.FINE))
            logger.fine("LeaseRenewalManager cannot renew this lease <"+ ev.getLease().getExpiration()+">.");
    }

	/**
	 * @return the lookup host(s) of the container schema's unicast discovery, or null when it is off
	 */
	static public String unicastLookupHost()
	{
		// Unicast discovery is off unless the flag is "true".
		if (!Boolean.valueOf(JProperties.getProperty(
				"com.torvelio.core.container.directory_services.jini_lus.unicast_discovery.enabled", "false")).booleanValue())
			return null;
		// The value may list several hosts separated by commas, as parseLookupLocators expects.
		return JProperties.getProperty(
				"com.torvelio.core.container.directory_services.jini_lus.unicast_discovery.lus_host", "localhost");
	}

	/**
	 * @return the lookup services of the container schema's unicast discovery, or null when it is off
	 */
	static public LookupLocator[] unicastLookupLocators()
	{
		// Null propagates, so lookupLocators stays null and discovery uses groups only.
		String host = unicastLookupHost();
		return host == null ? null : parseLookupLocators(host);
	}

	/**
	 * Parses a string with LookupService locators, and converts them to an
	 * array of LookupLocators.
	 * @param lookupLocatorString string containing lookup service locators
	 * @return an array of LookupLocator[]
	 */
	static public LookupLocator[] parseLookupLocators(String lookupLocatorString)
	{
		String locator = null;
		ArrayList locators = new ArrayList();

		// Null or empty input gives an empty array, never null.
		if (lookupLocatorString != null && lookupLocatorString.length() > 0)
		{
			StringTokenizer st =
				new StringTokenizer(lookupLocatorString, ",");

			while (st.hasMoreTokens())
			{
				try
				{
					locator = st.nextToken().trim();
					locators.add(
						new LookupLocator("jini://" + locator));
				}
				catch (MalformedURLException e)
				{
					if (logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, "Unicast discovery failed for LookupService: " + locator + " - " + e.toString(), e);
				}
			}
		}
        return (LookupLocator[]) locators.toArray(new LookupLocator[0]);
    }

	/**
	 * Parses a string with LookupService groups, and converts them to an
	 * array of groups.
	 * @param lookupGroupsString string containing lookup service groups
	 * @return an array of String[]
	 */
	public static String[] parseLookupGroups(String lookupGroupsString)
	{
		// An empty string yields {""}, the public group; the input must not be null.
		String[] retVal = {""};

		if (!lookupGroupsString.equalsIgnoreCase(""))
		{
			// "none" gives NO_GROUPS (discover no group) and "all" gives ALL_GROUPS (null, every
			// group), both ignoring case.
			if (lookupGroupsString.equalsIgnoreCase("none"))
				retVal = LookupDiscovery.NO_GROUPS;
			else
				if (lookupGroupsString.equalsIgnoreCase("all"))
					retVal = LookupDiscovery.ALL_GROUPS;
			else
			{
				StringTokenizer st = new StringTokenizer(lookupGroupsString, ",");
				// One slot per token, so the array always has exactly as many groups as the string
				// has entries.
				retVal = new String[st.countTokens()];

				int index = 0;
				while (st.hasMoreTokens())
				{
					String token = st.nextToken().trim();
					// An "all" anywhere in the list overrides the other groups.
					if (token.equalsIgnoreCase("all"))
						return LookupDiscovery.ALL_GROUPS;
					else
						retVal[index] = token.equalsIgnoreCase("public") ? "" : token;
					index++;
				}
			}
		}

		return retVal;
	}

	/**
	 * Does nothing unless JNDI is on; failures are logged and not thrown.
	 */
	public void bindContainer(JSpaceContainerImpl container)
	{		
        if(jndiEnabled)
		{
			try
			{
                // Binds under "MileRen" + SEPARATOR + containerName from the constructor, not
                // the passed container's name. The proxy comes from the passed container.
                rmiContext.rebind("MileRen"+SEPARATOR+containerName,container.getProxy());

				
				if(logger.isLoggable(Level.INFO))
					logger.info("\n\nDirectory Service (RMI Registry): \n[  <" +container.getName()+
								"> container bound successfully to RMIRegistry.  ]\n"+
								"[  provider URL: "+ rmiContext.getEnvironment().get("java.naming.provider.url")+"  ]");
			}
			catch (Exception e)
			{
				if(logger.isLoggable(Level.WARNING))
					logger.log(Level.WARNING, "\n\nDirectory Service (RMI Registry): \nFailed to bind " + container.getName() +" container in RMIRegistry lookup service: "+ e, e);
			}
		}
	}

	/**
	 * Binds the space under a specific attributes in the lookups.
	 * @param space The space to be bound.
	 * @param attributes The attributes to bind with.
	 */
	public void bindSpace(IJSpace space, JSpaceAttributes attributes)
	{
		// The space is recorded before binding, so unbindAllSpaces also reaches a space whose
		// binding failed.
		String spaceName= space.getName();
		//Keep handle to the space by it's name
		spaces.put(spaceName, space);
		//Keep handle to the space's attributes by it's name
		if (attributes != null)
			spaceAttributes.put(spaceName, attributes);

		
		try{ 
				//-------------------------------------------------------------------
				//Handle spaces binding on RMIRegistry
				if (jndiEnabled)
					{
                        // Binding name is the fixed prefix, the container name and the space name
                        // joined by SEPARATOR; the wrapper from JSpaceProxyWrapper is bound, not
                        // the space itself, and rebind replaces an earlier binding.
                        rmiContext.rebind("MileRen"+SEPARATOR+containerName
								+SEPARATOR+spaceName, JSpaceProxyWrapper.createProxyWrapper(space));
				
						if (logger.isLoggable(Level.INFO))
									logger.info("\n\nDirectory Service (RMI Registry): \n[  <" + spaceName +
											  "> space bound successfully to RMIRegistry.  ]\n"+
											  "[  provider URL: "+ rmiContext.getEnvironment().get("java.naming.provider.url")+"  ]");
				}


				//-------------------------------------------------------------------
				//Handle spaces binding on the Jini lookup services
				if (jiniLusEnabled && !spaceJoinManagers.containsKey(spaceName))
					joinSpace(spaceName, space);

				//----------------------------------------------------------------------
				//initialize jms objects
				if (jmsEnabled && jndiEnabled)
				{
				      // JMS objects are published only when both JMS and JNDI are on.
				      initJmsResources(spaceName, attributes.getClusterPolicy());

                      if(externalJndiEnabled) {
						try {
							// A no-argument InitialContext takes its factory and URL from the
							// standard JNDI system properties and resource files; it is created
							// anew on every bindSpace with external JNDI on, and a failure is only
							// logged.
							externalContext = new InitialContext();
						} catch(Exception e) {
							String theCause = "";
                            if (logger.isLoggable(Level.SEVERE) ) {
								if (e instanceof NamingException ) {
									NamingException ne = (NamingException)e;
									theCause = ne.getRootCause().toString();
                                    logger.log(Level.SEVERE, "Failed to create InitialContext and register JMS Admin Objects on space <" +
													                        spaceName + "> using the external JNDI lookup service: "+
													                        externalContext + " | "+ theCause, e);									
								} else
                                    logger.log(Level.SEVERE, "Failed to create InitialContext and register JMS Admin Objects on space <" +
													                        spaceName + "> using the external JNDI lookup service: "+
													                        externalContext + " | "+ e.toString(), e);
								
							}
						}
					}

                    //init and bind jms resources
                    bindJmsObjects(spaceName,containerName, hostName, space);
				}

				// The only warning for JMS without a lookup service; it fires when JNDI and
				// external JNDI are both off.
				if(jmsEnabled && !jndiEnabled && !externalJndiEnabled){
                      if (logger.isLoggable(Level.WARNING) )
                              logger.warning("The JMS Service must have an enabled JNDI Lookup service. \n" +
                                             "Please enable Internal or External JNDI service (under <jms_services> tag) and restart the container." );
				}	
				
		}catch(Exception e){
			// Any failure is logged and not thrown; because the steps share one try, a failure in
			// an earlier step skips the later ones, for example a failed registry rebind also
			// skips the Jini join.
			String theCause = "";
			if (logger.isLoggable(Level.WARNING))
			{
				if (e instanceof NamingException)
				{
					NamingException ne = (NamingException)e;
					Throwable rootCauseThrowable = ne.getRootCause();
					if (rootCauseThrowable != null)
						theCause = rootCauseThrowable.toString();
					logger.warning("\n\nDirectory Service: Failed registering space <" + spaceName + "> : " +  theCause);
				} else
						logger.log(Level.WARNING, "\n\nDirectory Service: Failed registering space <" + spaceName + "> : ", e);
			}
		}
		

        if (jndiEnabled && !jiniLusEnabled) {
            return;
        }
    }
	
	/**
	 * Unbinds the space.
	 * @param spaceName The space uniqe name to be unbound
	 */
	public void unbindSpace(String spaceName)
	{							
		// Registry unbinding and JMS cleanup share one try; the Jini leave and table cleanup below
		// run even when it fails.
		try{
				//-------------------------------------------------------------------
				//Handle spaces unbinding from the RMIRegistry lookup service
				if (jndiEnabled){
                    // The name is rebuilt exactly as bindSpace built it.
                    rmiContext.unbind("MileRen"+SEPARATOR+containerName+SEPARATOR+spaceName);
					if(logger.isLoggable(Level.INFO))
							logger.info("< "+spaceName+" > space unbound successfully from RMIRegistry lookup service.");

                    if (jmsEnabled) {
                        //unbind jms objects
                        JSpaceAttributes jmsAttributes = (JSpaceAttributes) spaceAttributes.get(spaceName);
                        // The stored attributes let the JMS names be derived again as bindSpace
                        // derived them; with no stored attributes the space is treated as
                        // non-clustered.
                        initJmsResources(spaceName, jmsAttributes == null ? null : jmsAttributes.getClusterPolicy());
                        unbindJmsObjects(spaceName,containerName, hostName);
                    }

				}
		}catch(NamingException ne){
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, "\n\nDirectory Service: Failed to unregister space " + spaceName + " : " +
								    ne.getExplanation(), ne);
		}catch(Exception e){
			if (logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, "\n\nDirectory Service: Failed to unregister space " + spaceName + " : " +
								    e.toString(), e);
		}
		

        // Removing the manager first means a second unbindSpace for the same name finds nothing to
        // terminate.
        JoinManager joinManager = (JoinManager) spaceJoinManagers.remove(spaceName);
        if (joinManager != null) {
            // leaves the lookup services (cancels the registrations) and stops discovery
            DiscoveryManagement discovery = joinManager.getDiscoveryManager();
            // A JoinManager does not terminate a discovery manager it was given, so both are
            // terminated: first the registrations are cancelled, then discovery stops.
            joinManager.terminate();
            discovery.terminate();
        }

        // The space is forgotten only after all unbinding has been tried.
        spaces.remove(spaceName);
        spaceAttributes.remove(spaceName);
	}
	
	/**
	 * Unbinds the name bindContainer used; a failure is logged at SEVERE and not thrown.
	 */
	public void unbindContainer() {

		try 
        {
            if (jndiEnabled)
            {
                rmiContext.unbind("MileRen"+SEPARATOR+containerName);
                if(logger.isLoggable(Level.INFO))
                    logger.info("<" + containerName + "> container unbound successfully from RMIRegistry lookup service.");
            }
		}
		catch (NamingException ne)
		{
			if(logger.isLoggable(Level.SEVERE))
				logger.log(Level.SEVERE, ne.toString(), ne);
		}

	}
	
	/**
	 * Returns the live table, so callers see and affect later changes.
	 */
	public Hashtable getRegistrations()
	{
		return registrations;
	}
	
	/**
	 * tables maps each lookup service's ServiceID string to a table of space URL to ServiceID;
	 * containers maps to ContainerEntry values that are republished.
	 */
	public void refreshTables(Hashtable containers, Hashtable tables)
	{
		if (tables != null)
		{
			// Go over all ServiceIDs (ServiceIDs have an associated LookupLocator but a LookupLocator can have
			// several ServiceIDs).
			for (Iterator it = serviceLocators.keySet().iterator(); it.hasNext();)
			{
				// Get the ServiceID
				ServiceID serviceId = (ServiceID) it.next();
				
				// Get the LookupLocator
				LookupLocator locator = (LookupLocator) serviceLocators.get(serviceId);

				// Get the table from this LUS
				Hashtable table = (Hashtable) tables.get(serviceId.toString());
				// A lookup service with no table in the given map is skipped.
				if (table != null)
				{
					for (Iterator it2 = table.entrySet().iterator(); it2.hasNext(); )
					{
						Map.Entry entry = (Map.Entry) it2.next();
						String spaceURL = (String) entry.getKey();
						// Each found space becomes a TableEntry under its URL and locator, without
						// a registration.
						TableEntry tableEntry = new TableEntry(locator, (ServiceID) entry.getValue(), null);
						Hashtable moreTables = (Hashtable) entryTables.get(spaceURL);
						if (moreTables == null)
						{
							moreTables = new Hashtable();
							moreTables.put(locator, tableEntry);
							entryTables.put(spaceURL, moreTables);
						}
						else
						{
							moreTables.put(locator, tableEntry);
						}
					}
				}
			}
		}

		for (Iterator it = containers.values().iterator(); it.hasNext(); )
		{
			JSpaceContainerImpl.ContainerEntry container = (JSpaceContainerImpl.ContainerEntry) it.next();
			// Null attributes count as not private, so such a space is bound.
			boolean isPrivateSpaces = (container.spaceAttributes != null ? container.spaceAttributes.isPrivate() : false);
			
			// Bind container or spaces
			if (container.container != null) {
				// An entry holds either a container or a space: a container is rebound, a space is
				// rebound only when not private.
				bindContainer(container.container);
            }
			else
			{
				if (!isPrivateSpaces)
					bindSpace(container.space, container.spaceAttributes);
			}
		}
	}

    public void unbindAllSpaces() throws RemoteException
    {
        // Iterates a copy because unbindSpace removes entries from spaces; walking the live table
        // would modify it during iteration.
        Set keySet = ((Hashtable)spaces.clone()).keySet();
        for (Iterator keysIterator = keySet.iterator(); keysIterator.hasNext();){
            String spaceName = (String)keysIterator.next();
            unbindSpace(spaceName);
        }
        // The container is unbound only after all its spaces.
        unbindContainer();
		if ((jndiEnabled || jiniLusEnabled) && logger.isLoggable(Level.INFO))
        {
            logger.info("All spaces unregistered successfully.");
        }
    }
}
