/*
 * Runs a container of spaces. The constructor loads the container's configuration file or schema
 * into the shared JProperties container properties, works out the container's URL, exports the
 * container and binds it through a DirectoryServiceManager; the service constructor then creates
 * the schema's spaces and the spaces kept with load-on-startup. createSpace merges a space schema
 * with the given attributes and custom properties, picks a plain or dynamic-cluster JSpaceImpl,
 * records it in the spaces map and binds it unless it is private. Lookups read that map without a
 * lock, while creating, destroying and listing synchronize on it. shutdown destroys every space,
 * unexports the container after a short delay and tells the LifeCycle.
 */
package com.torvelio.core;

import com.sun.jini.admin.DestroyAdmin;
import com.sun.jini.start.LifeCycle;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.client.SpaceFinder;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.service.Service;
import com.torvelio.core.service.ServiceAdmin;
import com.torvelio.core.service.ServiceAdminImpl;
import com.torvelio.core.service.ServiceAdminProxy;
import com.torvelio.kernel.ResourceLoader;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.support.ContainerSchemaHelper;
import com.torvelio.support.DirectoryServiceManager;
import com.torvelio.support.MileRenHome;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.admin.Administrable;
import net.jini.export.Exporter;
import net.jini.id.Uuid;
import net.jini.id.UuidFactory;
import net.jini.jeri.BasicILFactory;
import net.jini.jeri.BasicJeriExporter;
import net.jini.jeri.tcp.TcpServerEndpoint;
import net.jini.lookup.JoinManager;

/**
 * A space container: reads its container schema (config/schemas/&lt;schema&gt;-container-schema.xml),
 * creates the spaces the schema lists (a container a service starts) or the spaces it is asked
 * for (an embedded container, made by SpaceFinder for a /./space URL), and binds itself and its
 * spaces in the directory services of this machine (Jini lookup service, RMI registry) through
 * {@link DirectoryServiceManager}.
 *
 * Container schema keys (flattened XML, see JProperties.convertXML):
 * com.torvelio.core.container.spaces.names and .spaces.&lt;space&gt;.schema (the spaces the
 * container creates at start, see getSchemaSpaces), com.torvelio.core.container.connection.tcp-port,
 * com.torvelio.core.container.directory_services.*, com.torvelio.kernel.licensekey.
 * A space's attributes come from its space schema config/schemas/&lt;schema&gt;-space-schema.xml
 * (root element &lt;space-config&gt;).
 */
public class JSpaceContainerImpl implements IJSpaceContainer, IJSpaceContainerAdmin, Service, Administrable
{
    private static final Logger logger = Logger.getLogger("com.mileren.core.container");

    /** space schema used when none is named */
    public static final String DEFAULT_SCHEMA = "default";

    /**
     * Every container key is built from this prefix (in getSchemaSpaces and getConfig), so
     * changing it changes every property the container reads.
     */
    private static final String CONTAINER_PREFIX = "com.torvelio.core.container.";
    /**
     * Prefix of the per-space keys, for example com.torvelio.core.container.spaces.orders.schema
     * for a space named orders.
     */
    private static final String SPACES_PREFIX = CONTAINER_PREFIX + "spaces.";
    /**
     * Read from the container properties, and also as a system property name when the configured
     * value is empty.
     */
    private static final String LICENSE_KEY_PROPERTY = "com.torvelio.kernel.licensekey";

    /**
     * A space of the container (or, with <code>container</code> set, the container itself) as
     * the directory services bind it.
     */
    public static class ContainerEntry
    {
        /** the container, for the container's own entry; null for a space */
        public JSpaceContainerImpl container;
        /** the space's proxy */
        public IJSpace space;
        /** the space's attributes */
        public JSpaceAttributes spaceAttributes;
        /** the space itself */
        public JSpaceImpl spaceImpl;
    }

    private final String containerName;
    private final String schemaName;
    /**
     * True only for a container made from a space URL; such a container creates no schema spaces,
     * writes no configuration or load-on-startup files, and is removed from SpaceFinder on
     * shutdown.
     */
    private final boolean embedded;
    /**
     * The URL passed in for an embedded container, otherwise a jini URL built in the constructor;
     * a space gets this URL only when spaceURL is null.
     */
    private final SpaceURL containerURL;
    /** the URL an embedded container was created for, or null */
    private final SpaceURL spaceURL;
    /** the space schema of spaces created without one */
    private final String defaultSpaceSchema;
    private final Properties customProperties;
    /**
     * May be null; shutdown checks it before calling unregister.
     */
    private final LifeCycle lifeCycle;
    private final Exporter exporter;
    /**
     * Identifies the container in its proxy, and, split into its two long halves as a ServiceID,
     * is the template restart polls until the lookup services no longer list the container.
     */
    private final Uuid uuid = UuidFactory.generate();

    /** the licence key configured for the container, or null */
    private String licenseKey;

    /** space name to ContainerEntry; read without a lock (a lookup waits for no space being created) */
    private final java.util.concurrent.ConcurrentHashMap spaces = new java.util.concurrent.ConcurrentHashMap();

    /**
     * Set once in the constructor before any space is created; createSpace, destroySpace and
     * shutdown all bind and unbind through it.
     */
    private DirectoryServiceManager directory;
    private JSpaceContainerProxy proxy;
    /**
     * Created lazily by getAdmin and then reused for every later call.
     */
    private ServiceAdminProxy adminProxy;

    /** the container's lookup registration (the service's), or null */
    public JoinManager joinManager;

    /**
     * Creates the embedded container of a space URL (in the caller's JVM). The URL's space is
     * created by {@link #getSpace}; the spaces the schema lists are not.
     *
     * @param url              the space URL (its container name and schema)
     * @param customProperties properties over the schema of the spaces it creates, or null
     * @param lifeCycle        null, or told when the container shuts down
     */
    public JSpaceContainerImpl(SpaceURL url, Properties customProperties, LifeCycle lifeCycle)
            throws CreateException, RemoteException
    {
        // An embedded container always reads the default container schema; the URL's schema only
        // becomes the default space schema, through the private constructor.
        this(url.getContainerName(), DEFAULT_SCHEMA, true, url, customProperties, newExporter(), lifeCycle);
    }

    /**
     * Creates a container and the spaces its schema lists.
     *
     * @param containerName the container's name
     * @param schemaName    the container schema
     * @param exporter      exports the container
     * @param lifeCycle     told (unregister) when the container shuts down, or null
     */
    public JSpaceContainerImpl(String containerName, String schemaName, Exporter exporter, LifeCycle lifeCycle)
            throws CreateException, RemoteException
    {
        // The schema and load-on-startup spaces are created only after the private constructor has
        // exported the proxy and started the directory services, because createSpace hands both to
        // every new space.
        this(containerName, schemaName, false, null, null, exporter, lifeCycle);
        createSchemaSpaces();
    }

    private JSpaceContainerImpl(String containerName, String schemaName, boolean embedded, SpaceURL url,
                                Properties customProperties, Exporter exporter, LifeCycle lifeCycle)
            throws CreateException, RemoteException
    {
        this.containerName = containerName;
        // A null container schema name falls back to "default", so the schema lookup and the log
        // line never see null.
        this.schemaName = schemaName == null ? DEFAULT_SCHEMA : schemaName;
        this.embedded = embedded;
        this.customProperties = customProperties;
        this.spaceURL = url;
        // For a URL naming the schema "persistent", spaces created without their own schema use
        // "persistent"; with no URL or no schema they use "default".
        this.defaultSpaceSchema = url != null && url.getSchema() != null ? url.getSchema() : DEFAULT_SCHEMA;
        this.exporter = exporter;
        this.lifeCycle = lifeCycle;

        // Must run first: the licence key read next, and later getSchemaSpaces and getConfig, come
        // from the container properties this fills.
        loadContainerSchema();
        licenseKey = JProperties.getProperty(LICENSE_KEY_PROPERTY);
        // Only an empty configured key falls back to the system property; a key missing from the
        // properties stays null.
        if (licenseKey != null && licenseKey.length() == 0)
            licenseKey = System.getProperty(LICENSE_KEY_PROPERTY);

        // an embedded container is known by the URL it was made for
        if (url != null)
            containerURL = url;
        else
            try
            {
                // the lookup service the container's spaces join by unicast (host:port), else this host
                net.jini.core.discovery.LookupLocator[] lus = DirectoryServiceManager.unicastLookupLocators();
                // With a unicast lookup service at host lus1, port 4160, and container c1, the URL
                // text is the jini protocol followed by //lus1:4160/c1; with no locators the local
                // host name is used instead of host:port.
                containerURL = SpaceURLParser.parseURL(SpaceURL.JINI_PROTOCOL + "//" + (lus != null && lus.length > 0
                        ? lus[0].getHost() + ":" + lus[0].getPort() : getHostName()) + "/" + containerName);
            }
            catch (java.net.MalformedURLException e)
            {
                // A container name that cannot form a valid URL stops construction before anything
                // has been exported.
                throw new CreateException("Wrong container name <" + containerName + ">: " + e.getMessage(), e);
            }

        Remote stub;
        try
        {
            // Exporting happens before the proxy is made, because the proxy wraps the stub the
            // exporter returns.
            stub = exporter.export(this);
        }
        catch (java.rmi.server.ExportException e)
        {
            throw new CreateException("Failed to export container <" + containerName + ">: " + e, e);
        }
        // This proxy is what clients receive and what every space is given as its container.
        proxy = new JSpaceContainerProxy(stub, uuid, containerName, embedded);

        try
        {
            // When the directory services fail, the container is force-unexported before the
            // CreateException, so a failed construction leaves no exported object behind.
            directory = new DirectoryServiceManager(this);
        }
        catch (Exception e)
        {
            exporter.unexport(true);
            throw new CreateException("Failed to start the directory services of container <" + containerName
                    + ">: " + e, e);
        }
        // The container is bound only after its proxy exists, since the directory services publish
        // that proxy.
        directory.bindContainer(this);

        if (logger.isLoggable(Level.INFO))
            logger.info("Container <" + containerName + "> started (schema " + this.schemaName + ").");
    }

    /**
     * @return an exporter of a remote object over TCP on any free port (Jini JERI)
     */
    public static Exporter newExporter()
    {
        // Port 0 lets the TCP endpoint choose any free port, so several containers or admins in
        // one JVM never clash.
        return new BasicJeriExporter(TcpServerEndpoint.getInstance(0), new BasicILFactory());
    }

    private static String getHostName()
    {
        try
        {
            // Used for the container URL, getConfig and the runtime report.
            return InetAddress.getLocalHost().getHostName();
        }
        catch (IOException e)
        {
            // When the local host name cannot be resolved, "localhost" is used instead of failing.
            return "localhost";
        }
    }

    /**
     * @return the container's own configuration file, &lt;home&gt;/config/&lt;container&gt;-config.xml
     */
    private File getConfigFile()
    {
        // For container c1 this is c1-config.xml in the configuration directory; its presence
        // decides whether the schema is read at all.
        return new File(MileRenHome.getConfigDir(), containerName + "-config.xml");
    }

    /**
     * Reads the container's own configuration file into the container properties (JProperties), or
     * the container schema when there is none; a container that is no embedded one then keeps the
     * schema, under its own name, as its configuration file.
     */
    private void loadContainerSchema() throws CreateException
    {
        // The container's own configuration file wins over the schema; the schema is opened from
        // the resource loader only when that file does not exist.
        File configFile = getConfigFile();
        InputStream in = null;
        try
        {
            in = configFile.isFile() ? new java.io.FileInputStream(configFile) : ResourceLoader.findContainerSchema(schemaName);
            if (in == null)
                throw new CreateException("Container schema <" + schemaName + "> not found (config/schemas/"
                        + schemaName + "-container-schema.xml under " + MileRenHome.getHomeDir() + " or on the class path)");
            // convertXML returns a list whose element 1 holds the flattened properties; they
            // replace the container properties in JProperties for the whole JVM.
            JProperties.setContainerProperties((Properties) JProperties.convertXML(in, null).get(1));
        }
        catch (CreateException e)
        {
            // Rethrown as it is, so the not-found message is not wrapped by the general catch
            // below.
            throw e;
        }
        catch (Exception e)
        {
            throw new CreateException("Failed to read container schema <" + schemaName + ">: " + e, e);
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
            }
            catch (IOException e)
            {
                // nothing to do
            }
        }
        // Only a non-embedded container that had no configuration file writes one, so from the
        // next start on it reads that file instead of the schema; a write failure is only logged.
        if (!embedded && !configFile.isFile())
            try
            {
                writeConfigFile(configFile);
            }
            catch (IOException e)
            {
                logger.log(Level.WARNING, "Failed to write the configuration file " + configFile + ": " + e, e);
            }
    }

    /**
     * Writes the container schema, with the container's name, as the container's configuration file.
     */
    private void writeConfigFile(File configFile) throws IOException
    {
        // The schema is opened a second time because the stream read in loadContainerSchema has
        // already been consumed and closed.
        InputStream in = ResourceLoader.findContainerSchema(schemaName);
        try
        {
            // Files.copy without options throws if the target exists; the only caller calls this
            // just after finding no such file.
            java.nio.file.Files.copy(in, configFile.toPath());
        }
        finally
        {
            in.close();
        }
        com.torvelio.support.TextFileEditor editor = new com.torvelio.support.TextFileEditor(configFile.getPath());
        // The copied schema carries the schema's own container name, so the name element is
        // replaced with this container's name before saving.
        editor.replaceXmlElement(CONTAINER_PREFIX + "name", containerName);
        editor.save();
    }

    /**
     * Creates the spaces the container schema lists; a space that fails is logged and skipped.
     */
    private void createSchemaSpaces()
    {
        // getSchemaSpaces returns a TreeMap, so schema spaces are created in name order.
        Map schemaSpaces = getSchemaSpaces();
        for (Iterator it = schemaSpaces.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry) it.next();
            String spaceName = (String) entry.getKey();
            try
            {
                // Each space's attributes come from its listed schema alone; one failing space is
                // logged below and the loop goes on with the next.
                createSpace(spaceName, loadSpaceAttributes((String) entry.getValue(), null));
            }
            catch (Exception e)
            {
                if (logger.isLoggable(Level.SEVERE))
                    logger.log(Level.SEVERE, "Failed to create space <" + containerName + ":" + spaceName + ">: "
                            + e.getMessage(), e);
            }
        }
        // then the spaces created with load-on-startup, with the attributes createSpace kept
        File[] kept = loadOnStartupFile("").getParentFile().listFiles();
        // listFiles returns null when the load-on-startup directory does not exist, which the loop
        // condition treats as no kept spaces.
        for (int i = 0; kept != null && i < kept.length; i++)
        {
            // A kept file orders.properties gives the space name orders.
            String spaceName = kept[i].getName().replaceFirst("\\.properties$", "");
            // A space already created from the container schema wins; its kept file is not used.
            if (spaces.containsKey(spaceName))
                continue;
            try
            {
                JSpaceAttributes attrs = new JSpaceAttributes();
                InputStream in = new FileInputStream(kept[i]);
                try
                {
                    // The kept file holds the attributes in Properties format, as
                    // keepLoadOnStartup stored them.
                    attrs.load(in);
                }
                finally
                {
                    in.close();
                }
                // createSpace stores the file again when the attributes still say load-on-startup,
                // keeping it current for the next start.
                createSpace(spaceName, attrs);
            }
            catch (Exception e)
            {
                if (logger.isLoggable(Level.SEVERE))
                    logger.log(Level.SEVERE, "Failed to create space <" + containerName + ":" + spaceName + ">: "
                            + e.getMessage(), e);
            }
        }
    }

    /**
     * @return the file keeping the attributes of a space created with load-on-startup:
     *         &lt;home&gt;/config/&lt;container&gt;-spaces/&lt;space&gt;.properties
     */
    private File loadOnStartupFile(String spaceName)
    {
        // For container c1 and space orders this is c1-spaces/orders.properties under the
        // configuration directory; with an empty name, createSchemaSpaces uses its parent to find
        // the directory.
        return new File(MileRenHome.getConfigDir() + File.separator + containerName + "-spaces", spaceName + ".properties");
    }

    /**
     * @return space name to space schema name, of the spaces the container schema lists:
     *         com.torvelio.core.container.spaces.names (comma separated) and, per space,
     *         com.torvelio.core.container.spaces.&lt;space&gt;.schema (default "default")
     */
    private static Map getSchemaSpaces()
    {
        // For a names value of "a, b,,c" the tokens are trimmed and empty ones dropped, giving a,
        // b and c, each mapped to its .schema key or to "default".
        Map result = new java.util.TreeMap();
        String listed = JProperties.getProperty(CONTAINER_PREFIX + "spaces.names", "");
        for (java.util.StringTokenizer st = new java.util.StringTokenizer(listed, ","); st.hasMoreTokens();)
        {
            String spaceName = st.nextToken().trim();
            if (spaceName.length() > 0)
                result.put(spaceName, JProperties.getProperty(SPACES_PREFIX + spaceName + ".schema", DEFAULT_SCHEMA));
        }
        return result;
    }

    /**
     * The attributes of a space: its space schema (config/schemas/&lt;schema&gt;-space-schema.xml)
     * with the given attributes and this container's custom properties over it; a schema not found
     * is a new one, saved from the given attributes.
     */
    private JSpaceAttributes loadSpaceAttributes(String spaceSchema, JSpaceAttributes given) throws CreateException
    {
        // A null or empty schema name means the default space schema.
        if (spaceSchema == null || spaceSchema.length() == 0)
            spaceSchema = DEFAULT_SCHEMA;
        JSpaceAttributes attrs = new JSpaceAttributes();
        // A null stream means the schema file is not found, which either creates the schema from
        // the given attributes or fails, as the branches below decide.
        InputStream in = ResourceLoader.getResourceStream("config/schemas/" + spaceSchema + "-space-schema.xml");
        // a schema named with the attributes that define it (the space browser's New Space names a new
        // schema for a changed definition) is new: the given attributes are saved as its file
        if (in == null && given != null)
            saveSpaceSchema(spaceSchema, given);
        else if (in == null)
            throw new CreateException("Space schema <" + spaceSchema + "> not found (config/schemas/" + spaceSchema
                    + "-space-schema.xml)");
        else try
        {
            // The schema's flattened XML properties (element 1 of convertXML's result) become the
            // base attributes.
            attrs.putAll((Properties) JProperties.convertXML(in, null).get(1));
        }
        catch (Exception e)
        {
            throw new CreateException("Failed to read space schema <" + spaceSchema + ">: " + e, e);
        }
        finally
        {
            try
            {
                // Close only runs in the branch that opened a stream; the other branches have
                // none.
                in.close();
            }
            catch (IOException e)
            {
                // nothing to do
            }
        }
        // The schema name is set even for a schema just created from the given attributes, so
        // getConfig and the report can group spaces by it.
        attrs.setSchemaName(spaceSchema);
        if (given != null)
        {
            // The given attributes override the schema key by key; the cluster policy, filters
            // info and DCache properties are also copied through their own setters.
            attrs.putAll(given);
            attrs.setClusterPolicy(given.getClusterPolicy());
            attrs.setFiltersInfo(given.getFiltersInfo());
            attrs.setDCacheProperties(given.getDCacheProperties());
        }
        return attrs;
    }

    /**
     * Writes the attributes, without the space's name, as the space schema
     * &lt;home&gt;/config/schemas/&lt;schema&gt;-space-schema.xml; a failure is logged.
     */
    private static void saveSpaceSchema(String spaceSchema, JSpaceAttributes given)
    {
        // The schema is written to the schemas directory, where the next loadSpaceAttributes for
        // this name finds it.
        File file = new File(MileRenHome.getSchemasDir(), spaceSchema + "-space-schema.xml");
        JSpaceAttributes schema = new JSpaceAttributes();
        schema.putAll(given);
        // The space's name is cleared on a copy, so the saved schema can serve other spaces while
        // the given attributes keep their name.
        schema.setSpaceName(null);
        try
        {
            // Only an IllegalStateException is caught and logged; the caller goes on with the
            // given attributes either way.
            com.torvelio.support.SpaceConfigLoader.writeConfigFile(file, true, null, schema);
        }
        catch (IllegalStateException e)
        {
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, "Failed to save space schema <" + spaceSchema + "> as " + file + ": " + e, e);
        }
    }

    /** @return the container's proxy (what is bound and handed to clients) */
    public IJSpaceContainer getProxy()
    {
        return proxy;
    }

    private ContainerEntry getEntry(String spaceName)
    {
        // ConcurrentHashMap rejects a null key, so a null name returns null here instead of
        // throwing.
        return spaceName == null ? null : (ContainerEntry) spaces.get(spaceName);
    }

    // ------------------------------------------------------------------
    // IJSpaceContainer
    // ------------------------------------------------------------------

    public IJSpace createSpace(String name, JSpaceAttributes props) throws CreateException, RemoteException
    {
        // The existence check and the put below happen under one lock, so two concurrent creations
        // of the same name cannot both succeed.
        synchronized (spaces)
        {
            if (spaces.containsKey(name))
                throw new CreateException("Space <" + name + "> already exists in container <" + containerName + ">");

            // The schema named in the given attributes wins; otherwise the container's default
            // space schema is used.
            JSpaceAttributes attrs = loadSpaceAttributes(props != null && props.getSchemaName() != null
                    ? props.getSchemaName() : defaultSpaceSchema, props);
            // A cluster schema in the URL clusters only the space the URL names, and only when the
            // attributes carry no cluster policy yet.
            if (attrs.getClusterPolicy() == null && spaceURL != null && spaceURL.getClusterSchema() != null
                    && name.equals(spaceURL.getSpaceName()))
            {
                attrs.setClusterPolicy(com.torvelio.core.cluster.ClusterXML.createClusterPolicy(spaceURL, containerName));
                attrs.setClustered(true);
            }
            // a clustered space names its cluster XML file (cluster config-url, "none" for none, in its attributes
            // or the container's custom properties): the space is the member container:space of that cluster
            JSpaceAttributes cluster = new JSpaceAttributes();
            // A scratch copy receives the custom properties, so the attributes kept for the space
            // are not changed by them while the cluster settings are read.
            cluster.putAll(attrs);
            cluster.setCustomProperties(customProperties);
            // For container c1 and space orders with a cluster config URL, the space joins that
            // cluster as member c1:orders; the value "none" leaves it unclustered.
            if (attrs.getClusterPolicy() == null && cluster.isClustered() && cluster.getClusterConfigURL() != null
                    && !cluster.getClusterConfigURL().trim().equals("none"))
                attrs.setClusterPolicy(com.torvelio.core.cluster.ClusterXML.createClusterPolicy(
                        cluster.getClusterConfigURL().trim(), containerName + ":" + name));
            JSpaceImpl space;
            try
            {
                // A dynamic cluster policy selects DynamicJSpaceImpl; every other space, clustered
                // or not, is a plain JSpaceImpl with the same arguments.
                if (attrs.getClusterPolicy() != null && attrs.getClusterPolicy().isDynamicCluster())
                    space = new com.torvelio.core.cluster.dynamic.kernel.DynamicJSpaceImpl(containerName, proxy, name,
                            false, attrs.getClusterPolicy(), attrs, spaceURL != null ? spaceURL : containerURL,
                            customProperties, licenseKey, null);
                else
                    space = new JSpaceImpl(containerName, proxy, name, false, attrs.getClusterPolicy(), attrs,
                            spaceURL != null ? spaceURL : containerURL, customProperties, licenseKey, null);
            }
            catch (CreateException e)
            {
                // A CreateException from the space passes through unchanged; any other exception
                // is wrapped with the space's full name.
                throw e;
            }
            catch (Exception e)
            {
                throw new CreateException("Failed to create space <" + containerName + ":" + name + ">: " + e, e);
            }

            // The entry is put in the map before binding, so a cluster peer looking the space up
            // while it recovers already finds it.
            ContainerEntry entry = new ContainerEntry();
            entry.spaceImpl = space;
            entry.space = space.getSpaceProxy(false, null);
            entry.spaceAttributes = attrs;
            spaces.put(name, entry);
            // a space created with load-on-startup is created again when the container starts
            if (!embedded && props != null && props.isLoadOnStartup())
                keepLoadOnStartup(name, props);

            // A private space is neither bound in the directory services nor given a join manager.
            if (!attrs.isPrivate())
            {
                directory.bindSpace(entry.space, attrs);
                // The join manager is read only after bindSpace, which registers the space.
                space.joinManager = directory.getSpaceJoinManager(name);
            }
            // A dynamic space joins its cluster only after it is in the map and bound, so peers
            // can reach it.
            if (space instanceof com.torvelio.core.cluster.dynamic.kernel.DynamicJSpaceImpl)
                ((com.torvelio.core.cluster.dynamic.kernel.DynamicJSpaceImpl) space).joinCluster();
            // the remote proxy: createSpace is also called through the container's exported proxy
            return entry.space;
        }
    }

    /**
     * Keeps the attributes a space was created with for the container's start; a failure is logged.
     */
    private void keepLoadOnStartup(String spaceName, JSpaceAttributes given)
    {
        File file = loadOnStartupFile(spaceName);
        file.getParentFile().mkdirs();
        try
        {
            OutputStream out = new FileOutputStream(file);
            try
            {
                given.store(out, "space " + spaceName + " of container " + containerName + ", created when it starts");
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            if (logger.isLoggable(Level.WARNING))
                logger.log(Level.WARNING, "Failed to keep space <" + spaceName + "> for the container start in "
                        + file + ": " + e, e);
        }
    }

    public void destroySpace(String name) throws DestroyedFailedException, RemoteException
    {
        // A client's destroy also deletes the load-on-startup file, so the space is not created
        // again at the next start.
        destroySpace(name, true);
    }

    /** @param forget true: a space created with load-on-startup is not created again at the container's start */
    private void destroySpace(String name, boolean forget) throws DestroyedFailedException
    {
        ContainerEntry entry;
        synchronized (spaces)
        {
            // The entry is looked up and removed under the lock; the slower unbinding and shutdown
            // below run outside it, so lookups and creations do not wait for them.
            entry = getEntry(name);
            if (entry == null)
                throw new DestroyedFailedException("No space <" + name + "> in container <" + containerName + ">");
            spaces.remove(name);
        }
        // shutdown passes false here, keeping the files so the spaces come back when the container
        // starts again.
        if (forget)
            loadOnStartupFile(name).delete();
        directory.unbindSpace(name);
        // The join manager is cleared before shutdown, after the space has been unbound.
        entry.spaceImpl.joinManager = null;
        try
        {
            // Only a RuntimeException from shutdown is turned into a DestroyedFailedException; the
            // space is already out of the map and unbound by then.
            entry.spaceImpl.shutdown();
        }
        catch (RuntimeException e)
        {
            throw new DestroyedFailedException("Failed to destroy space <" + containerName + ":" + name + ">: " + e, e);
        }
    }

    public JSpaceAttributes getSpaceAttributes(String name) throws NoSuchNameException, RemoteException
    {
        // Read without the lock, like getSpace, so this does not wait for a space being created.
        ContainerEntry entry = getEntry(name);
        if (entry == null)
            throw new NoSuchNameException("No space <" + name + "> in container <" + containerName + ">");
        // The configuration comes from the running space, not from the attributes stored in the
        // entry.
        return entry.spaceImpl.getConfig();
    }

    public String[] getSpaceNames() throws RemoteException
    {
        synchronized (spaces)
        {
            // Copied under the lock and sorted, so callers get a stable, alphabetical snapshot
            // they may use after spaces change.
            String[] names = (String[]) spaces.keySet().toArray(new String[spaces.size()]);
            Arrays.sort(names);
            return names;
        }
    }

    public String getName()
    {
        return containerName;
    }

    /**
     * @param create create the space (from the space schema of the container's URL, else the
     *               default one, and the container's custom properties) when the container has
     *               none of that name
     */
    public IJSpace getSpace(String spaceName, boolean create) throws NoSuchNameException, RemoteException
    {
        // a lookup does not wait for a space being created: that space's cluster peers look it up
        // while it recovers from them
        ContainerEntry existing = getEntry(spaceName);
        // The argument is true only for an embedded container called locally; a call through the
        // exported stub gets a proxy usable remotely.
        if (existing != null)
            return existing.spaceImpl.getSpaceProxy(embedded && !isRemoteCall(), null);
        // Without create, a missing space fails at once without taking the lock.
        if (!create)
            throw new NoSuchNameException("No space <" + spaceName + "> in container <" + containerName + ">");
        synchronized (spaces)
        {
            // Checked again under the lock, because another thread may have created the space
            // after the unlocked lookup.
            ContainerEntry entry = getEntry(spaceName);
            if (entry != null)
                return entry.spaceImpl.getSpaceProxy(embedded && !isRemoteCall(), null);
            if (!create)
                throw new NoSuchNameException("No space <" + spaceName + "> in container <" + containerName + ">");
            try
            {
                // Null attributes mean the default space schema plus this container's custom
                // properties, as loadSpaceAttributes and createSpace build them.
                createSpace(spaceName, null);
                return getEntry(spaceName).spaceImpl.getSpaceProxy(embedded && !isRemoteCall(), null);
            }
            catch (CreateException e)
            {
                // CreateException is carried as a RemoteException, the only checked exception
                // besides NoSuchNameException that this method declares.
                throw new RemoteException(e.getMessage(), e);
            }
        }
    }

    /** true in a call that came in through the container's exported stub: it gets remote proxies */
    private static boolean isRemoteCall()
    {
        try
        {
            // A ClientHost element exists only while serving a call that came through an exporter.
            return net.jini.export.ServerContext.getServerContextElement(net.jini.io.context.ClientHost.class) != null;
        }
        catch (java.rmi.server.ServerNotActiveException e)
        {
            // Outside any remote call there is no server context, so the call is treated as local.
            return false;
        }
    }

    /**
     * @return the clustered proxy of the space, which must be clustered (have a cluster policy)
     */
    public IJSpace getClusteredSpace(String spaceName, boolean create) throws NoSuchNameException, RemoteException
    {
        // getSpace is called first so that the space is created if requested, before its cluster
        // policy is checked.
        IJSpace space = getSpace(spaceName, create);
        if (getEntry(spaceName).spaceImpl.getClusterPolicy() == null)
            throw new NoSuchNameException("Space <" + containerName + ":" + spaceName + "> is not clustered");
        // The proxy from getSpace is cast to a direct proxy and wrapped with the space's
        // configuration and cluster policy.
        return com.torvelio.core.cluster.JSpaceClusteredProxy.create((com.torvelio.core.client.AbstractDirectSpaceProxy) space, getEntry(spaceName).spaceImpl.spaceConfig, getEntry(spaceName).spaceImpl.getClusterPolicy());
    }

    /**
     * Destroys the spaces, leaves the directory services and unexports the container.
     */
    public void shutdown() throws RemoteException
    {
        // A sorted snapshot is taken first, so destroying spaces while looping does not affect the
        // iteration.
        String[] names = getSpaceNames();
        for (int i = 0; i < names.length; i++)
        {
            try
            {
                // False keeps the load-on-startup files; one failing space is logged and the
                // others are still destroyed.
                destroySpace(names[i], false);
            }
            catch (DestroyedFailedException e)
            {
                if (logger.isLoggable(Level.WARNING))
                    logger.log(Level.WARNING, e.getMessage(), e);
            }
        }
        // Removes any space bindings still left in the directory services after the individual
        // unbinds.
        directory.unbindAllSpaces();
        /*
         * shutdown may be called through the container's exported proxy, so the container is
         * unexported a little later, giving the call time to return.
         */
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    // One second gives a shutdown call made through the proxy time to return
                    // before the export goes away; an interrupt only shortens the wait.
                    Thread.sleep(1000);
                }
                catch (InterruptedException e)
                {
                    // unexport now
                }
                // Forced unexport: any calls still in progress are not waited for.
                exporter.unexport(true);
            }
        }, "Unexport container " + containerName).start();
        if (embedded)
            SpaceFinder.removeEmbeddedContainer(containerName);
        if (logger.isLoggable(Level.INFO))
            logger.info("Container <" + containerName + "> shut down.");
        if (lifeCycle != null)
            lifeCycle.unregister(this);
    }

    public boolean isEmbedded()
    {
        return embedded;
    }

    public SpaceURL getURL()
    {
        return containerURL;
    }

    /**
     * Has no body: a call that returns normally only shows that the container is reachable.
     */
    public void ping() throws RemoteException
    {
    }

    // ------------------------------------------------------------------
    // IJSpaceContainerAdmin, Administrable
    // ------------------------------------------------------------------

    public ContainerConfig getConfig() throws RemoteException
    {
        // Built from the container properties as they are now, so values written by setConfig
        // appear only after the container starts again.
        ContainerConfig config = new ContainerConfig();
        config.containerName = containerName;
        config.containerHostName = getHostName();
        config.homeDir = MileRenHome.getHomeDir();
        config.license = licenseKey;
        // The port defaults to 0; a value that is not a number makes parseInt throw a
        // NumberFormatException.
        config.socketPort = Integer.parseInt(JProperties.getProperty(CONTAINER_PREFIX + "connection.tcp-port", "0"));
        config.securityMode = JProperties.getProperty(CONTAINER_PREFIX + "security");
        // the administrator account of the container schema (<admin><name/><password/></admin>, password encrypted)
        config.adminName = JProperties.getProperty(CONTAINER_PREFIX + "admin.name");
        config.adminPassword = JProperties.getProperty(CONTAINER_PREFIX + "admin.password");
        // The JNDI URL defaults to localhost:10098; unlike the other directory services, the Jini
        // lookup service defaults to enabled.
        config.jndiUrl = JProperties.getProperty(CONTAINER_PREFIX + "directory_services.jndi.url", "localhost:10098");
        config.lookupGroups = JProperties.getProperty(CONTAINER_PREFIX + "directory_services.jini_lus.groups");
        config.unicastEnabled = Boolean.valueOf(JProperties.getProperty(
                CONTAINER_PREFIX + "directory_services.jini_lus.unicast_discovery.enabled", "false")).booleanValue();
        config.unicastURL = JProperties.getProperty(
                CONTAINER_PREFIX + "directory_services.jini_lus.unicast_discovery.lus_host");
        config.jmsEnabled = Boolean.valueOf(JProperties.getProperty(
                CONTAINER_PREFIX + "directory_services.jms_services.enabled", "false")).booleanValue();
        config.jmsInternalJndiEnabled = Boolean.valueOf(JProperties.getProperty(
                CONTAINER_PREFIX + "directory_services.jms_services.internal-jndi.internal-jndi-enabled", "false")).booleanValue();
        config.jmsExtJndiEnabled = Boolean.valueOf(JProperties.getProperty(
                CONTAINER_PREFIX + "directory_services.jms_services.ext-jndi.ext-jndi-enabled", "false")).booleanValue();
        config.setJndiEnabled(Boolean.valueOf(JProperties.getProperty(
                CONTAINER_PREFIX + "directory_services.jndi.enabled", "false")).booleanValue());
        config.setJiniLusEnabled(Boolean.valueOf(JProperties.getProperty(
                CONTAINER_PREFIX + "directory_services.jini_lus.enabled", "true")).booleanValue());
        synchronized (spaces)
        {
            // The spaces are walked under the lock, so none is added or removed while the schema
            // map is filled.
            for (Iterator it = spaces.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry e = (Map.Entry) it.next();
                // schema name -> the configuration of a space of that schema, without the space's name
                com.torvelio.core.admin.SpaceConfig schemaConfig = ((ContainerEntry) e.getValue()).spaceImpl.getConfig();
                // The name is cleared on the configuration the space returned, before it goes into
                // the map as a schema.
                schemaConfig.setSpaceName(null);
                // Keyed by schema name, so when several spaces share a schema only the last one
                // walked remains in the map.
                config.getSpaceSchemasMap().put(((ContainerEntry) e.getValue()).spaceAttributes.getSchemaName(), schemaConfig);
            }
        }
        return config;
    }

    /**
     * Writes the configuration into this container's configuration file
     * (&lt;home&gt;/config/&lt;container&gt;-config.xml) or, when it has none, its schema file
     * (&lt;home&gt;/config/schemas/&lt;container&gt;-container-schema.xml, made from the default
     * schema if missing); it takes effect when the container starts again.
     */
    public void setConfig(ContainerConfig config) throws RemoteException
    {
        // For container c1 with no c1-config.xml, the path is the schema file that
        // ContainerSchemaHelper names for c1.
        String path = getConfigFile().isFile() ? getConfigFile().getPath() : ContainerSchemaHelper.getSchemaPath(containerName);
        try
        {
            if (!new File(path).isFile())
            {
                MileRenHome.getSchemasDir();
                // A missing target is first made from the schema template, so
                // writeConfigProperties always edits an existing file.
                ContainerSchemaHelper.copySchemaTemplate(containerName, path);
            }
            ContainerSchemaHelper.writeConfigProperties(config, path, containerName);
        }
        catch (IOException e)
        {
            // An IOException is reported as a RemoteException naming the file that failed.
            throw new RemoteException("Failed to write container schema " + path, e);
        }
    }

    public String getRuntimeConfigReport() throws RemoteException
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Container: ").append(containerName).append('\n');
        // The URL line shows containerURL: the URL an embedded container was made for, or the
        // built jini URL.
        sb.append("URL: ").append(containerURL.getURL()).append('\n');
        sb.append("Schema: ").append(schemaName).append('\n');
        sb.append("Embedded: ").append(embedded).append('\n');
        sb.append("Home: ").append(MileRenHome.getHomeDir()).append('\n');
        sb.append("Host: ").append(getHostName()).append('\n');
        sb.append("Java: ").append(System.getProperty("java.version")).append(" (")
          .append(System.getProperty("java.vendor")).append(")\n");
        sb.append("OS: ").append(System.getProperty("os.name")).append(' ')
          .append(System.getProperty("os.version")).append('\n');
        Runtime rt = Runtime.getRuntime();
        // Used memory is total minus free heap; the max figure is the JVM's heap limit.
        sb.append("Memory: ").append(rt.totalMemory() - rt.freeMemory()).append(" used, ")
          .append(rt.maxMemory()).append(" max\n");
        String[] names = getSpaceNames();
        sb.append("Spaces (").append(names.length).append("):\n");
        for (int i = 0; i < names.length; i++)
        {
            // A space destroyed between the snapshot and this lookup is skipped, though it is
            // still counted in the header.
            ContainerEntry entry = getEntry(names[i]);
            if (entry == null)
                continue;
            sb.append("  ").append(names[i]).append(" schema=").append(entry.spaceAttributes.getSchemaName())
              .append(" state=").append(entry.spaceImpl.getState())
              .append(" persistent=").append(entry.spaceAttributes.isPersistent())
              .append(" clustered=").append(entry.spaceImpl.getClusterPolicy() != null).append('\n');
        }
        return sb.toString();
    }

    /**
     * Restarts every space of the container (each gets a new engine), and the container leaves the
     * lookup services and registers with them again as at its start, so that a client that dropped
     * it for the restart (the space browser) finds it again.
     */
    public void restart() throws RemoteException
    {
        String[] names = getSpaceNames();
        for (int i = 0; i < names.length; i++)
        {
            // Spaces restart one by one in name order; a space destroyed meanwhile is skipped.
            ContainerEntry entry = getEntry(names[i]);
            if (entry != null)
                entry.spaceImpl.restart();
        }
        // Without a lookup registration only the spaces are restarted and nothing is
        // re-registered.
        if (joinManager == null)
            return;
        // the lookup services are dropped (the registrations there are cancelled), then discovered again
        net.jini.discovery.DiscoveryGroupManagement groups = (net.jini.discovery.DiscoveryGroupManagement) joinManager
                .getDiscoveryManager();
        net.jini.discovery.DiscoveryLocatorManagement locators = (net.jini.discovery.DiscoveryLocatorManagement) groups;
        // The current groups, locators and joined registrars are saved so discovery can be
        // restored exactly.
        String[] joinedGroups = groups.getGroups();
        net.jini.core.discovery.LookupLocator[] joinedLocators = locators.getLocators();
        net.jini.core.lookup.ServiceRegistrar[] registrars = joinManager.getJoinSet();
        // A template with only the container's ServiceID matches its own registration in each
        // lookup service.
        net.jini.core.lookup.ServiceTemplate self = new net.jini.core.lookup.ServiceTemplate(
                new net.jini.core.lookup.ServiceID(uuid.getMostSignificantBits(), uuid.getLeastSignificantBits()), null, null);
        try
        {
            try
            {
                // With no groups and no locators the lookup services are discarded, which cancels
                // the registrations there.
                groups.setGroups(net.jini.discovery.DiscoveryGroupManagement.NO_GROUPS);
                locators.setLocators(new net.jini.core.discovery.LookupLocator[0]);
                // Each registrar is polled up to 100 times, 50 ms apart, about five seconds each,
                // until the container is no longer listed.
                for (int i = 0; i < registrars.length; i++)
                    for (int wait = 0; wait < 100 && registrars[i].lookup(self) != null; wait++)
                        Thread.sleep(50);
            }
            finally
            {
                // Restored in finally, so discovery and re-registration resume even when waiting
                // fails or is interrupted.
                groups.setGroups(joinedGroups);
                locators.setLocators(joinedLocators);
            }
        }
        catch (IOException | InterruptedException e)
        {
            // Lookup failures and interruption are both reported as one RemoteException naming the
            // container.
            throw new RemoteException("Failed to register container <" + containerName
                    + "> again with the lookup services: " + e, e);
        }
    }

    /**
     * Synchronized so that concurrent callers share one admin proxy instead of exporting several.
     */
    public synchronized Object getAdmin() throws RemoteException
    {
        if (adminProxy == null)
        {
            // The admin's destroy runs this container's shutdown; the admin is given the
            // container's join manager, which may be null.
            ServiceAdminImpl admin = new ServiceAdminImpl(joinManager, new DestroyAdmin()
            {
                public void destroy() throws RemoteException
                {
                    shutdown();
                }
            });
            // The admin is exported on its own TCP endpoint with a free port, separate from the
            // container's exporter.
            adminProxy = new ServiceAdminProxy((ServiceAdmin) newExporter().export(admin));
        }
        return adminProxy;
    }
}
