/*
 * Resolves space URLs into space or container proxies along one path. The static find methods
 * prepare the URLs: prepareUrl splits on ';', parses each URL and builds its custom properties
 * from an optional properties file plus the caller's. internalFind then tries the URLs in order,
 * and _find either takes the given space or dispatches on protocol to findEmbedded, findByRmi or
 * findByJini. A found space gets the URL's switches and may be wrapped as a local cache or view,
 * each backed by an embedded local space from findLocalSpace. Embedded containers live in one
 * static table keyed by container name; removeEmbeddedContainer must drop a container that shut
 * down, or later finds return the stale one.
 */
package com.torvelio.core.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.entry.Entry;

import com.sun.jini.start.LifeCycle;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.JSpaceAttributes;
import com.torvelio.core.JSpaceContainerImpl;
import com.torvelio.core.client.view.LocalSpaceView;
import com.torvelio.core.client.view.View;
import com.torvelio.kernel.log.JProperties;
import com.torvelio.lookup.entry.ClusterName;
import com.torvelio.lookup.entry.ContainerName;
import com.torvelio.lookup.entry.State;
import com.torvelio.support.DirectoryServiceManager;

/**
 * Finds a space or a container by its URL (see {@link SpaceURLParser}):
 * <ul>
 * <li><code>/./mySpace</code>, <code>java://host/myContainer/mySpace</code>: an embedded container and
 * space in this JVM, created on first use and shared by later finds;</li>
 * <li><code>rmi://host[:port]/myContainer[/mySpace]</code>: through the RMI registry the container binds
 * to (port 10098 unless given);</li>
 * <li><code>jini://host|*&#47;myContainer|*[/mySpace]</code>: through the Jini lookup service, unicast to
 * the host or multicast for "*".</li>
 * </ul>
 * A URL without a space part returns the container ({@link IJSpaceContainer}); otherwise the space
 * proxy ({@link IJSpace}), wrapped in a local cache when the URL says <code>useLocalCache</code>, or in
 * a local view when the custom properties hold <code>views</code> (a <code>View[]</code>).
 * Several URLs (an array, or one string with ';' between them) are tried in turn.
 */
public class SpaceFinder {

    protected static final Logger _logger = Logger.getLogger("com.mileren.common.spacefinder");

    /** the custom property holding the <code>View[]</code> of a local view */
    public static final String VIEWS_PROPERTY = "views";

    /** default RMI registry port, as the container binds it */
    public static final int DEFAULT_RMI_REGISTRY_PORT = 10098;

    /** the suffix of the local space name of a local cache or view */
    public static final String LOCAL_CACHE_SUFFIX = "_DCache";

    /**
     * Every static entry point delegates to this one instance.
     */
    private static final SpaceFinder spaceFinder = new SpaceFinder();

    /** embedded containers created in this JVM, by container name */
    private static final Hashtable<String, IJSpaceContainer> _embeddedContainers = new Hashtable<String, IJSpaceContainer>();

    protected SpaceFinder() {
    }

    /**
     * Finds the space or container of the URL.
     *
     * @param url the space URL, e.g. <code>jini://*&#47;myContainer/mySpace</code>
     * @return an {@link IJSpace} or an {@link IJSpaceContainer}
     * @throws FinderException if it cannot be found
     */
    public static Object find(String url) throws FinderException {
        return find(url, (Properties) null);
    }

    /**
     * @param url              the space URL
     * @param customProperties properties handed to an embedded space, and <code>views</code> for a local view
     */
    public static Object find(String url, Properties customProperties) throws FinderException {
        SpaceURL[] urls = prepareUrl(url, customProperties);
        // Each URL got its own properties in prepareUrl; the last URL's properties are only the
        // fallback for a URL that has none.
        return spaceFinder.internalFind(urls, null, urls[urls.length - 1].getCustomProperties());
    }

    /** Tries the URLs in turn and returns the first found. */
    public static Object find(String[] urls) throws FinderException {
        SpaceURL[] spaceURLs = prepareUrl(urls, null);
        return spaceFinder.internalFind(spaceURLs, null, spaceURLs[spaceURLs.length - 1].getCustomProperties());
    }

    /**
     * Applies the URL's settings (local cache, fifo, ...) to a space the caller already holds;
     * no lookup is done.
     */
    public static Object find(String url, IJSpace space) throws FinderException {
        // With a space given, _find skips the lookup, so the first URL that does not fail decides
        // which settings and wrapping are applied.
        SpaceURL[] urls = prepareUrl(url, null);
        return spaceFinder.internalFind(urls, space, urls[urls.length - 1].getCustomProperties());
    }

    /** Tries the parsed URLs in turn and returns the first found. */
    public static Object find(SpaceURL... urls) throws FinderException {
        // internalFind reads the last element, so an empty array must be refused here.
        if (urls == null || urls.length == 0)
            throw new FinderException("No space URL given");
        return spaceFinder.internalFind(urls, null, urls[urls.length - 1].getCustomProperties());
    }

    /**
     * @param spaceURL  the parsed URL
     * @param spaceRef  a space to use instead of a lookup, or null
     * @param lifeCycle handed to an embedded container, or null
     */
    public static Object find(SpaceURL spaceURL, IJSpace spaceRef, LifeCycle lifeCycle) throws FinderException {
        // Bypasses internalFind, so there is one URL and no retry; this is the only overload
        // through which a LifeCycle reaches createEmbeddedContainer.
        return spaceFinder._find(spaceURL, spaceRef, spaceURL.getCustomProperties(), lifeCycle);
    }

    /**
     * Parses the URL without looking anything up.
     *
     * @throws MalformedURLException if the URL is wrong
     */
    public static SpaceURL verifyURL(String url) throws MalformedURLException {
        return SpaceURLParser.parseURL(url);
    }

    /**
     * Parses one URL string (several URLs separated by ';') and attaches the custom properties
     * (plus those of a <code>properties</code> file the URL names) to each.
     */
    protected static SpaceURL[] prepareUrl(String url, Properties customProperties) throws FinderException {
        if (url == null)
            throw new FinderException("Space URL is null");
        ArrayList<String> list = new ArrayList<String>();
        // Empty pieces are dropped: "a; ;b;" gives the two URLs a and b, while a string of only
        // separators gives none and is refused by the array overload.
        StringTokenizer st = new StringTokenizer(url, ";");
        while (st.hasMoreTokens()) {
            String u = st.nextToken().trim();
            if (u.length() > 0)
                list.add(u);
        }
        return prepareUrl(list.toArray(new String[list.size()]), customProperties);
    }

    protected static SpaceURL[] prepareUrl(String[] urls, Properties customProperties) throws FinderException {
        if (urls == null || urls.length == 0)
            throw new FinderException("No space URL given");
        SpaceURL[] result = new SpaceURL[urls.length];
        for (int i = 0; i < urls.length; i++) {
            try {
                // A parse failure in any URL stops the whole call, even if the other URLs are
                // valid.
                result[i] = SpaceURLParser.parseURL(urls[i]);
            } catch (MalformedURLException e) {
                throw new FinderException("Wrong space URL <" + urls[i] + ">: " + e.getMessage(), e);
            }
            // Each URL gets a fresh Properties holding the file's values first and then the
            // caller's, so a key in both takes the caller's value (file x=1 and caller x=2 give
            // 2).
            Properties props = new Properties();
            String fileName = result[i].getProperty(SpaceURL.PROPERTIES_FILE_NAME);
            if (fileName != null)
                loadPropertiesFile(fileName, props);
            if (customProperties != null)
                props.putAll(customProperties);
            result[i].setCustomProperties(props);
        }
        return result;
    }

    /** Loads a properties file named by the URL: a file path, or a class path resource (".properties" optional). */
    private static void loadPropertiesFile(String fileName, Properties props) throws FinderException {
        InputStream in = null;
        try {
            // Search order for the name "cache": file cache, file cache.properties, resource
            // cache.properties, resource config/cache.properties. A name already ending in
            // .properties is tried only as given and under config/.
            File file = new File(fileName);
            if (!file.isFile() && !fileName.endsWith(".properties"))
                file = new File(fileName + ".properties");
            if (file.isFile())
                in = new FileInputStream(file);
            else {
                // The thread's context class loader is preferred, so a caller's own resources are
                // found; this class's loader is the fallback when none is set.
                ClassLoader cl = Thread.currentThread().getContextClassLoader();
                if (cl == null)
                    cl = SpaceFinder.class.getClassLoader();
                in = cl.getResourceAsStream(fileName.endsWith(".properties") ? fileName : fileName + ".properties");
                if (in == null)
                    in = cl.getResourceAsStream("config/" + (fileName.endsWith(".properties") ? fileName : fileName + ".properties"));
            }
            if (in == null)
                throw new FinderException("Properties file <" + fileName + "> given in the space URL was not found");
            props.load(in);
        } catch (FinderException e) {
            // Rethrown unchanged, so the not-found message is not wrapped a second time by the
            // generic handler below.
            throw e;
        } catch (Exception e) {
            throw new FinderException("Failed to load properties file <" + fileName + ">: " + e, e);
        } finally {
            // Close failures are ignored; by then the properties are loaded, or the first error is
            // already being thrown.
            if (in != null)
                try {
                    in.close();
                } catch (Exception ignore) {
                }
        }
    }

    /**
     * Tries each URL in turn; returns the first space or container found.
     *
     * @throws FinderException the last failure when none is found
     */
    protected Object internalFind(SpaceURL[] urls, IJSpace spaceRef, Properties customProperties) throws FinderException {
        FinderException last = null;
        // URLs are tried in the given order; the first non-null result wins, and a failure only
        // moves on to the next URL.
        for (SpaceURL url : urls) {
            try {
                Properties props = url.getCustomProperties() != null ? url.getCustomProperties() : customProperties;
                Object result = _find(url, spaceRef, props, null);
                if (result != null)
                    return result;
            } catch (FinderException e) {
                // Only the last failure is kept and rethrown; earlier ones appear only in the FINE
                // log.
                last = e;
                if (_logger.isLoggable(Level.FINE))
                    _logger.log(Level.FINE, "SpaceFinder failed to find <" + url.getURL() + ">", e);
            }
        }
        if (last != null)
            throw last;
        // Reached only when no URL threw and none returned a result.
        throw new FinderException("Failed to find space for URL <" + urls[urls.length - 1].getURL() + ">");
    }

    /**
     * Finds the space or container of one URL (or takes <code>spaceRef</code>) and applies the URL's
     * settings to a space.
     */
    protected Object _find(SpaceURL url, IJSpace spaceRef, Properties customProperties, LifeCycle lifeCycle)
            throws FinderException {
        // Installs the chosen properties on the URL itself, so the URL and the properties passed
        // on below are the same set.
        if (customProperties != null && url.getCustomProperties() != customProperties)
            url.setCustomProperties(customProperties);
        try {
            // A caller-supplied space skips the protocol dispatch entirely and only gets the
            // settings and wrapping.
            Object found = spaceRef;
            if (found == null) {
                // The embedded check comes first, so an embedded URL is never looked up over RMI
                // or Jini here.
                if (url.isEmbeddedProtocol())
                    found = findEmbedded(url, customProperties, lifeCycle);
                else if (url.isRmiProtocol())
                    found = findByRmi(url);
                else if (url.isJiniProtocol())
                    found = findByJini(url);
                else
                    throw new FinderException("Unknown protocol <" + url.getProtocol() + "> in space URL <" + url.getURL() + ">");
            }
            if (found == null)
                throw new FinderException("Failed to find <" + url.getURL() + ">");
            // A container URL returns the container as it is.
            if (!(found instanceof IJSpace))
                return found;

            IJSpace space = (IJSpace) found;
            // Settings go on the proxy before wrapping, so a local cache or view wraps a proxy
            // that already has the fifo, NOWriteLease and versioned modes.
            applyUrlSettings(space, url);
            // Only an ISpaceProxy can be wrapped; any other IJSpace is returned with just the
            // switches applied.
            if (space instanceof ISpaceProxy)
                return initCacheProperties((ISpaceProxy) space, customProperties, url);
            return space;
        } catch (FinderException e) {
            throw e;
        } catch (Exception e) {
            throw new FinderException("Failed to find <" + url.getURL() + ">: " + e, e);
        }
    }

    /** Applies the proxy switches the URL gives: fifo, NOWriteLease, versioned; records the URL on the proxy. */
    protected void applyUrlSettings(IJSpace space, SpaceURL url) {
        // The finder URL is recorded only on an AbstractDirectSpaceProxy; other spaces just get
        // the switches.
        if (space instanceof AbstractDirectSpaceProxy)
            ((AbstractDirectSpaceProxy) space).setFinderURL(url);
        // Each switch is applied only when the URL mentions it. An absent property keeps the
        // proxy's current mode, and a mentioned one sets the mode to what isAttributeSet reports.
        if (url.getProperty(SpaceURL.FIFO_MODE) != null)
            space.setFifo(url.isAttributeSet(SpaceURL.FIFO_MODE));
        if (url.getProperty(SpaceURL.NO_WRITE_LEASE) != null)
            space.setNOWriteLeaseMode(url.isAttributeSet(SpaceURL.NO_WRITE_LEASE));
        if (url.getProperty(SpaceURL.VERSIONED) != null)
            space.setOptimisticLocking(url.isAttributeSet(SpaceURL.VERSIONED));
    }

    /**
     * Wraps the found proxy as the URL asks: a local cache ({@link DCacheSpaceImpl}) for
     * <code>useLocalCache</code>, a local view ({@link LocalSpaceView}) for <code>views</code> in the
     * custom properties; otherwise returns the proxy.
     */
    protected Object initCacheProperties(ISpaceProxy spaceRef, Properties customProperties, SpaceURL su) throws Exception {
        // Views are checked first, so a URL that also says useLocalCache gets a local view, not a
        // local cache; a views value of any type other than View[] is ignored.
        Object views = customProperties == null ? null : customProperties.get(VIEWS_PROPERTY);
        if (views instanceof View[]) {
            // The remote container's name is used to name the local container; both wrappers go
            // through the same config and local-space steps.
            String containerName = spaceRef.getContainer().getName();
            loadCacheConfig(su, spaceRef, containerName, customProperties);
            IJSpace localSpace = findLocalSpace(spaceRef, containerName, customProperties);
            return new LocalSpaceView(localSpace, spaceRef, su.getURL(), containerName,
                    su.getProperty(SpaceURL.VERSIONED), (View[]) views);
        }
        if (su.isAttributeSet(SpaceURL.USE_LOCAL_CACHE)) {
            String containerName = spaceRef.getContainer().getName();
            loadCacheConfig(su, spaceRef, containerName, customProperties);
            IJSpace localSpace = findLocalSpace(spaceRef, containerName, customProperties);
            String updateMode = su.getProperty(SpaceURL.UPDATE_MODE);
            // updateMode is passed as -1 when the URL omits it; a non-numeric value throws
            // NumberFormatException, which _find reports as a FinderException.
            return new DCacheSpaceImpl(spaceRef, localSpace, su,
                    updateMode == null ? -1 : Integer.parseInt(updateMode),
                    su.isAttributeSet(SpaceURL.VERSIONED));
        }
        return spaceRef;
    }

    /**
     * Makes the URL's settings the proxy's settings: records the URL and its custom properties
     * on the proxy and applies the fifo / NOWriteLease / versioned switches.
     */
    protected void loadCacheConfig(SpaceURL su, IJSpace spaceRef, String containerName, Properties customProperties)
            throws Exception {
        // Repeats the property installation done in _find, so callers other than _find leave the
        // URL in the same state.
        if (customProperties != null && su.getCustomProperties() != customProperties)
            su.setCustomProperties(customProperties);
        applyUrlSettings(spaceRef, su);
    }

    /** Same as {@link #loadCacheConfig(SpaceURL, IJSpace, String, Properties)} with the space's own container name. */
    protected void loadCacheConfig(SpaceURL su, IJSpace spaceRef, Properties customProperties) throws Exception {
        // Fills in the container name with a remote getContainer().getName() call.
        loadCacheConfig(su, spaceRef, spaceRef.getContainer().getName(), customProperties);
    }

    /**
     * The embedded local space of a local cache or view: <code>&lt;space&gt;_DCache</code> in this JVM,
     * in its own container <code>&lt;container&gt;_DCache</code> (the remote container keeps its binding).
     */
    private IJSpace findLocalSpace(IJSpace remoteSpace, String containerName, Properties customProperties) throws Exception {
        // Example: remote container c and space s give the embedded URL <embedded
        // protocol>//localhost/c_DCache/s_DCache, so the same remote names always map to the same
        // local names.
        SpaceURL localURL = SpaceURLParser.parseURL(SpaceURL.EMBEDDED_SPACE_PROTOCOL + "//localhost/"
                + containerName + LOCAL_CACHE_SUFFIX + "/" + remoteSpace.getName() + LOCAL_CACHE_SUFFIX);
        // the local space takes the master's newer versions (local cache mode); the views stay with the proxy
        Properties localProperties = new Properties();
        // Works on a copy, so removing views and adding the local-cache flag leaves the caller's
        // properties untouched.
        if (customProperties != null)
            localProperties.putAll(customProperties);
        localProperties.remove(VIEWS_PROPERTY);
        localProperties.setProperty(JProperties.SPACE_CONFIG_PREFIX + "engine.local_cache_mode", "true");
        localURL.setCustomProperties(localProperties);
        // a local container already in this JVM (another cache's) gets them when it creates the space
        IJSpaceContainer container = _embeddedContainers.get(localURL.getContainerName());
        // When the container exists and already holds the space, nothing is created here, and the
        // existing space is used with whatever properties it was made with.
        if (container != null && !Arrays.asList(container.getSpaceNames()).contains(localURL.getSpaceName())) {
            JSpaceAttributes attributes = new JSpaceAttributes();
            attributes.setCustomProperties(localProperties);
            container.createSpace(localURL.getSpaceName(), attributes);
        }
        // When the local container does not exist yet, findEmbedded may create it from localURL
        // and these local properties.
        return (IJSpace) findEmbedded(localURL, localURL.getCustomProperties(), null);
    }

    /**
     * The embedded container of the URL (created on first use and kept for this JVM), or its space.
     */
    protected Object findEmbedded(SpaceURL url, Properties customProperties, LifeCycle lifeCycle) throws Exception {
        String containerName = url.getContainerName();
        String createAttr = url.getProperty(SpaceURL.CREATE);
        // A missing create attribute means create; only a create attribute that is present but not
        // set stops creation.
        boolean create = createAttr == null || url.isAttributeSet(SpaceURL.CREATE);
        IJSpaceContainer container;
        // Locking the table makes lookup and creation atomic, so two threads finding the same
        // container name create it only once.
        synchronized (_embeddedContainers) {
            container = _embeddedContainers.get(containerName);
            if (container == null && create) {
                container = createEmbeddedContainer(url, customProperties, lifeCycle);
                _embeddedContainers.put(containerName, container);
            }
        }
        // The container is neither held in this JVM nor allowed to be created, so it is looked for
        // where another JVM registers it.
        if (container == null)
            return findRegistered(url);
        if (url.isContainerURL())
            return container;
        // With a cluster schema the container returns its clustered space; create is passed on to
        // either call.
        if (url.getClusterSchema() != null)
            return container.getClusteredSpace(url.getSpaceName(), create);
        return container.getSpace(url.getSpaceName(), create);
    }

    /**
     * The container of a <code>java://</code> URL that another JVM holds (<code>create=false</code>):
     * found where that container registers: the RMI registry of the URL's host, or its lookup service
     * when no registry answers there.
     */
    private Object findRegistered(SpaceURL url) throws Exception {
        // A clone is changed, so the caller's URL keeps its protocol.
        SpaceURL registered = (SpaceURL) url.clone();
        registered.setProperty(SpaceURL.PROTOCOL_NAME, SpaceURL.RMI_PROTOCOL);
        try {
            return findByRmi(registered);
        } catch (java.rmi.ConnectException | java.rmi.ConnectIOException e) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, "<" + url.getURL() + "> not reached through the RMI registry, trying the lookup service", e);
            registered.setProperty(SpaceURL.PROTOCOL_NAME, SpaceURL.JINI_PROTOCOL);
            return findByJini(registered);
        }
    }

    /**
     * Creates the container of an embedded URL in this JVM; the container creates the URL's space
     * from its schema and the custom properties.
     */
    protected IJSpaceContainer createEmbeddedContainer(SpaceURL url, Properties customProperties, LifeCycle lifeCycle)
            throws Exception {
        return new JSpaceContainerImpl(url, customProperties, lifeCycle);
    }

    /** Forgets an embedded container (after it shut down), so a later find creates it again. */
    public static void removeEmbeddedContainer(String containerName) {
        // The name must match url.getContainerName() as used for the key in findEmbedded.
        _embeddedContainers.remove(containerName);
    }

    /**
     * The container bound in the RMI registry of the URL's host as "MileRen;&lt;container&gt;", or its
     * space: the space bound as "MileRen;&lt;container&gt;;&lt;space&gt;", else the container's
     * <code>getSpace</code>; with a cluster schema, the container's clustered space.
     */
    protected Object findByRmi(SpaceURL url) throws Exception {
        String host = url.getHost();
        int port = DEFAULT_RMI_REGISTRY_PORT;
        // The last ':' separates the port: "h:10099" gives host h and port 10099, and without a
        // colon the port stays 10098.
        int colon = host.lastIndexOf(':');
        if (colon != -1) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        // The check runs after the port is stripped, so "*:10098" is refused as well.
        if (host.equals(SpaceURL.ANY))
            throw new FinderException("RMI space URL <" + url.getURL() + "> must name a host");
        String containerName = url.getContainerName();
        if (containerName.equals(SpaceURL.ANY))
            throw new FinderException("RMI space URL <" + url.getURL() + "> must name a container");

        // getRegistry only builds a stub and does not contact the registry; connection errors show
        // up at the first lookup.
        Registry registry = LocateRegistry.getRegistry(host, port);
        String containerBinding = "MileRen" + DirectoryServiceManager.SEPARATOR + containerName;
        // A container URL returns the bound container object as the registry hands it back.
        if (url.isContainerURL())
            return registry.lookup(containerBinding);

        String spaceName = url.getSpaceName();
        // A clustered space is always asked from the container with create false; no space binding
        // is tried.
        if (url.getClusterSchema() != null)
            return ((IJSpaceContainer) registry.lookup(containerBinding)).getClusteredSpace(spaceName, false);
        try {
            Object bound = registry.lookup(containerBinding + DirectoryServiceManager.SEPARATOR + spaceName);
            // A space binding may hold a JSpaceProxyWrapper, which is unwrapped, or the space
            // itself; anything else falls through to the container.
            if (bound instanceof JSpaceProxyWrapper)
                return ((JSpaceProxyWrapper) bound).proxy();
            if (bound instanceof IJSpace)
                return bound;
        } catch (java.rmi.NotBoundException e) {
            // fall back to the container below
        }
        // Reached when the space is not bound or its binding is of another type.
        IJSpaceContainer container = (IJSpaceContainer) registry.lookup(containerBinding);
        return container.getSpace(spaceName, false);
    }

    /**
     * The container (registered with its <code>Name</code>) or space (registered with its
     * <code>Name</code> and <code>ContainerName</code>, and the URL's <code>state</code> and
     * <code>clustername</code> when given) in the Jini lookup services: unicast to the URL's host,
     * multicast over <code>groups</code> for host "*", plus <code>locators</code>; waits
     * <code>timeout</code> ms. With a cluster schema, the clustered space of the found space's container.
     */
    protected Object findByJini(SpaceURL url) throws Exception {
        String timeoutStr = url.getProperty(SpaceURL.TIMEOUT);
        // The URL's timeout is in milliseconds; a non-numeric value throws, and _find wraps the
        // exception.
        long timeout = timeoutStr == null ? LookupFinder.DEFAULT_TIMEOUT : Long.parseLong(timeoutStr);
        String groups = url.getProperty(SpaceURL.GROUPS);
        String locators = url.getProperty(SpaceURL.LOCATORS);
        String containerName = url.getContainerName();
        // A container URL searches by the container name and the IJSpaceContainer type only; a
        // name of "*" adds no Name attribute, so any container matches.
        if (url.isContainerURL())
            return LookupFinder.find(containerName, new Class[]{IJSpaceContainer.class}, null,
                    url.getHost(), groups, timeout, locators);
        ArrayList<Entry> attrs = new ArrayList<Entry>();
        // "*" as the container name leaves out ContainerName, so a space in any container may
        // match; a space name of "*" likewise matches any name.
        if (!containerName.equals(SpaceURL.ANY))
            attrs.add(new ContainerName(containerName));
        if (url.getProperty(SpaceURL.STATE) != null)
            attrs.add(new State(url.getProperty(SpaceURL.STATE)));
        if (url.getProperty(SpaceURL.CLUSTER_NAME) != null)
            attrs.add(new ClusterName(url.getProperty(SpaceURL.CLUSTER_NAME)));
        IJSpace space = (IJSpace) LookupFinder.find(url.getSpaceName(), new Class[]{IJSpace.class},
                attrs.isEmpty() ? null : attrs.toArray(new Entry[attrs.size()]),
                url.getHost(), groups, timeout, locators);
        // The clustered space comes from the found space's container, with the URL's space name
        // and create false.
        if (url.getClusterSchema() != null)
            return space.getContainer().getClusteredSpace(url.getSpaceName(), false);
        return space;
    }
}
