/*
 * Holds one space URL as a Properties map. SpaceURLParser fills the location keys and attributes,
 * and the getters read them back by key. The raw string in _url is what toString prints and what
 * hashCode uses, and equals compares it as well as the map. Custom properties travel beside the
 * map but are left out of equality, hashing and serialization. concatAttrIfNotExist edits raw URL
 * strings before they are parsed, without needing an instance.
 */
package com.torvelio.core.client;

import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * A parsed space URL: <code>protocol://host[:port]/container/space?attr=value&amp;...</code>,
 * or the embedded form <code>/./space?attr=value</code> (protocol <code>java:</code>).
 * The protocol, host, container and space are kept under the keys {@link #PROTOCOL_NAME},
 * {@link #HOST_NAME}, {@link #CONTAINER} and {@link #SPACE}; the URL attributes are kept under
 * their attribute names (known names in the spelling of {@link #KNOWN_ATTRIBUTES}, whatever case the
 * URL used). Built by {@link SpaceURLParser#parseURL(String)}.
 */
public class SpaceURL extends Properties {
    private static final long serialVersionUID = 1L;

    public static final String JINI_PROTOCOL = "jini:";
    public static final String RMI_PROTOCOL = "rmi:";
    public static final String EMBEDDED_SPACE_PROTOCOL = "java:";

    /** the embedded URL prefix, same as <code>java://localhost/&lt;space&gt;_container/</code> */
    public static final String EMBEDDED_SPACE_PREFIX = "/./";

    /** The protocols a URL can start with, as the URL dialog offers them. */
    public static final List<String> AVAILABLE_PROTOCOLS = Collections.unmodifiableList(
            Arrays.asList(JINI_PROTOCOL, RMI_PROTOCOL, EMBEDDED_SPACE_PROTOCOL));

    /** The wildcard for host, container or space. */
    public static final String ANY = "*";

    /** The suffix of the container name an embedded URL gives its space. */
    public static final String CONTAINER_SUFFIX = "_container";

    public static final String PROTOCOL_NAME = "protocol";
    public static final String HOST_NAME = "host";
    public static final String CONTAINER = "container";
    public static final String SPACE = "space";

    public static final String GROUPS = "groups";
    public static final String LOCATORS = "locators";
    public static final String CLUSTER_NAME = "clustername";
    public static final String CLUSTER_GROUP = "clustergroup";
    public static final String TIMEOUT = "timeout";
    public static final String FIFO_MODE = "fifo";
    public static final String DESTROY = "destroy";
    public static final String CREATE = "create";
    public static final String USE_LOCAL_CACHE = "useLocalCache";
    public static final String UPDATE_MODE = "updateMode";
    public static final String VERSIONED = "versioned";
    public static final String SECURITY_MANAGER = "securityManager";
    public static final String NO_WRITE_LEASE = "NOWriteLease";
    public static final String MIRROR = "mirror";
    public static final String SCHEMA_NAME = "schema";
    public static final String CLUSTER_SCHEMA = "cluster_schema";
    public static final String CLUSTER_TOTAL_MEMBERS = "total_members";
    public static final String CLUSTER_BACKUP_ID = "backup_id";
    public static final String CLUSTER_MEMBER_ID = "id";
    public static final String PROPERTIES_FILE_NAME = "properties";
    public static final String STATE = "state";
    public static final String SECURED = "secured";

    /** URL attribute names callers use; a URL's attribute matching one of them ignoring case is stored under it. */
    public static final String[] KNOWN_ATTRIBUTES = {GROUPS, LOCATORS, CLUSTER_NAME, CLUSTER_GROUP, TIMEOUT,
            FIFO_MODE, DESTROY, CREATE, USE_LOCAL_CACHE, UPDATE_MODE, VERSIONED, SECURITY_MANAGER, NO_WRITE_LEASE,
            MIRROR, SCHEMA_NAME, CLUSTER_SCHEMA, CLUSTER_TOTAL_MEMBERS, CLUSTER_BACKUP_ID, CLUSTER_MEMBER_ID,
            PROPERTIES_FILE_NAME, STATE, SECURED};

    /** the URL string this object was parsed from */
    private String _url;

    /** custom properties handed to the finder together with this URL (may be null); they stay in this JVM */
    private transient Properties _customProperties;

    /**
     * Leaves _url null, so toString returns null and hashCode returns 0 until setURL is called.
     */
    public SpaceURL() {
    }

    /**
     * Used by the parser, which passes the trimmed input with its attributes and then fills the
     * map.
     */
    SpaceURL(String url) {
        _url = url;
    }

    /** @return the protocol with its colon: "jini:", "rmi:" or "java:" */
    public String getProtocol() {
        return getProperty(PROTOCOL_NAME);
    }

    /** @return the host part, with its port if the URL gave one ("host:10098"), or "*" */
    public String getHost() {
        return getProperty(HOST_NAME);
    }

    public String getContainerName() {
        return getProperty(CONTAINER);
    }

    /** @return the space name, or null for a container URL */
    public String getSpaceName() {
        return getProperty(SPACE);
    }

    public String getClusterSchema() {
        return getProperty(CLUSTER_SCHEMA);
    }

    public String getSchema() {
        return getProperty(SCHEMA_NAME);
    }

    /** @return the full URL string, attributes included */
    public String getURL() {
        return _url;
    }

    void setURL(String url) {
        _url = url;
    }

    /** @return true for a URL naming a container only (no space part) */
    public boolean isContainerURL() {
        // An instance built with the no-arg constructor and never filled also counts as a
        // container URL, because it has no SPACE key.
        return getSpaceName() == null;
    }

    public boolean isJiniProtocol() {
        // Compares against the constant including its colon, which is the form the parser stores.
        return JINI_PROTOCOL.equals(getProtocol());
    }

    public boolean isRmiProtocol() {
        return RMI_PROTOCOL.equals(getProtocol());
    }

    public boolean isEmbeddedProtocol() {
        return EMBEDDED_SPACE_PROTOCOL.equals(getProtocol());
    }

    /**
     * @return the custom properties given with this URL; never null, so callers can read from
     *         it directly.
     */
    public Properties getCustomProperties() {
        // Created lazily. Because the field is transient, it is null again after deserialization
        // and this recreates it empty, so earlier entries are not carried across.
        if (_customProperties == null)
            _customProperties = new Properties();
        return _customProperties;
    }

    public void setCustomProperties(Properties customProperties) {
        // Null is accepted; the next getCustomProperties call then replaces it with an empty set.
        _customProperties = customProperties;
    }

    /** @return true when the named attribute is given and not "false" */
    public boolean isAttributeSet(String attrName) {
        String value = getProperty(attrName);
        // Only the string "false" in any case counts as unset. For example, a bare "fifo" is
        // stored as "true" and gives true, "fifo=FALSE" gives false, and "fifo=no" gives true.
        return value != null && !value.equalsIgnoreCase(Boolean.FALSE.toString());
    }

    /** @return the spelling of a known attribute name matching <code>name</code> ignoring case, or <code>name</code> */
    static String canonicalAttributeName(String name) {
        // A linear scan over the table, first match wins. For example, "USELOCALCACHE" becomes
        // "useLocalCache", while an unknown "myAttr" is returned unchanged.
        for (String known : KNOWN_ATTRIBUTES)
            if (known.equalsIgnoreCase(name))
                return known;
        return name;
    }

    /**
     * Appends <code>attrName=attrValue</code> to the URL unless the URL already has that attribute
     * (ignoring case). A null value appends the bare name, which reads as "true".
     *
     * @return the URL with the attribute
     */
    public static String concatAttrIfNotExist(String url, String attrName, String attrValue) {
        // Only the text after the first '?' is searched; with no '?' there are no attributes to
        // match.
        int query = url.indexOf('?');
        if (query != -1) {
            String attrs = url.substring(query + 1).toLowerCase();
            String name = attrName.toLowerCase();
            for (String attr : attrs.split("&")) {
                int eq = attr.indexOf('=');
                if ((eq == -1 ? attr : attr.substring(0, eq)).trim().equals(name))
                    return url;
            }
        }
        // The separator depends on how the URL ends. "/./s" with ("fifo", null) gives "/./s?fifo".
        // "/./s?" needs no separator. "/./s?groups=a" with ("timeout", "10") gives
        // "/./s?groups=a&timeout=10".
        StringBuilder sb = new StringBuilder(url);
        if (query == -1)
            sb.append('?');
        else if (!url.endsWith("?") && !url.endsWith("&"))
            sb.append('&');
        sb.append(attrName);
        if (attrValue != null)
            sb.append('=').append(attrValue);
        return sb.toString();
    }

    @Override
    public synchronized Object clone() {
        // Hashtable.clone copies the table but shares its String keys and values, which are
        // immutable. The custom properties are cloned here so that changing them on the copy
        // leaves the original as it was.
        SpaceURL clone = (SpaceURL) super.clone();
        if (_customProperties != null)
            clone._customProperties = (Properties) _customProperties.clone();
        return clone;
    }

    @Override
    public synchronized boolean equals(Object o) {
        // Two URLs are equal only when both the raw string and every stored key/value pair match;
        // custom properties are not compared.
        if (!(o instanceof SpaceURL))
            return false;
        SpaceURL other = (SpaceURL) o;
        return (_url == null ? other._url == null : _url.equals(other._url)) && super.equals(o);
    }

    @Override
    public synchronized int hashCode() {
        // Hashes the raw string alone. This agrees with equals, since equal objects always have
        // equal _url.
        return _url == null ? 0 : _url.hashCode();
    }

    @Override
    public synchronized String toString() {
        // Returns the raw string, attributes included, or null when nothing set it.
        return _url;
    }

    /** @return the attributes as "name=value" pairs joined by '&amp;', protocol/host/container/space left out */
    public String getAttributesString() {
        StringBuilder sb = new StringBuilder();
        // propertyNames walks hashtable order, not URL order. Names appear in their canonical
        // spelling and a bare attribute appears as "name=true", so the result can differ from the
        // attribute text of the original URL.
        for (Enumeration<?> e = propertyNames(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            // These four keys hold the location parts rather than attributes, so they are skipped.
            if (key.equals(PROTOCOL_NAME) || key.equals(HOST_NAME) || key.equals(CONTAINER) || key.equals(SPACE))
                continue;
            if (sb.length() > 0)
                sb.append('&');
            sb.append(key).append('=').append(getProperty(key));
        }
        return sb.toString();
    }
}
