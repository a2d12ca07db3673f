/*
 * Keeps configuration in two static stores shared by the whole JVM: one Properties of container
 * keys and a map of Properties per space name. Getters look in the matching store, then in the
 * system properties, then return the caller's default, trimming only a found value. convertXML
 * flattens an XML stream by walking its element tree depth first; it registers nothing itself.
 */
package com.torvelio.kernel.log;

import com.torvelio.core.JSpaceAttributes;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Holds the configuration read from the container schema and from the space schemas, as flat
 * dotted keys (an XML element path such as
 * &lt;com&gt;&lt;torvelio&gt;&lt;core&gt;&lt;container&gt;&lt;name&gt; gives the key
 * "com.torvelio.core.container.name"; see {@link #convertXML}).
 *
 * The container registers its properties with {@link #setContainerProperties}, and each space
 * its own with {@link #setSpaceProperties} under the space name the engine reads them by. A
 * space's keys start with "space-config." (the root element of a space schema);
 * {@link #getSpaceProperty} takes the key without that prefix. A key not configured is looked
 * up among the system properties, then the given default is returned.
 */
public class JProperties
{
    /** Prefix of every key of a space's properties. */
    public static final String SPACE_CONFIG_PREFIX = "space-config.";

    /**
     * setContainerProperties merges into this, so keys from several calls accumulate.
     */
    private static final Properties containerProperties = new Properties();

    /**
     * Concurrent so spaces can register, remove and read from different threads; each space's
     * Properties object is stored as given.
     */
    private static final Map<String, Properties> spacesProperties = new ConcurrentHashMap<String, Properties>();

    private JProperties()
    {
    }

    /**
     * Adds the container's properties; a key already set is replaced.
     */
    public static void setContainerProperties(Properties props)
    {
        containerProperties.putAll(props);
    }

    /**
     * Sets the properties of a space (keys with the "space-config." prefix), replacing any the
     * space had.
     */
    public static void setSpaceProperties(String spaceName, Properties props)
    {
        // A later call for the same space replaces the whole set, unlike setContainerProperties,
        // which merges.
        spacesProperties.put(spaceName, props);
    }

    /**
     * Forgets the properties of a space (when it is destroyed).
     */
    public static void removeSpaceProperties(String spaceName)
    {
        spacesProperties.remove(spaceName);
    }

    /**
     * @return the container property of that key, else the system property, else null
     */
    public static String getProperty(String key)
    {
        return getProperty(key, null);
    }

    /**
     * @return the container property of that key, else the system property, else defaultValue
     */
    public static String getProperty(String key, String defaultValue)
    {
        String value = containerProperties.getProperty(key);
        if (value == null)
            value = System.getProperty(key);
        // A default comes back as given; a found value loses surrounding whitespace, so " 5 "
        // reads as "5".
        return value == null ? defaultValue : value.trim();
    }

    /**
     * @param spaceName name the space's properties were registered under
     * @param key key without the "space-config." prefix, e.g. "engine.cache_size"
     * @return the space's value of that key, else the system property "space-config." + key,
     *         else defaultValue
     */
    public static String getSpaceProperty(String spaceName, String key, String defaultValue)
    {
        String fullKey = SPACE_CONFIG_PREFIX + key;
        String value = null;
        // A null space name skips the space store and goes straight to the system properties.
        Properties props = spaceName == null ? null : spacesProperties.get(spaceName);
        if (props != null)
            value = props.getProperty(fullKey);
        if (value == null)
            value = System.getProperty(fullKey);
        return value == null ? defaultValue : value.trim();
    }

    /**
     * Reads an XML configuration and flattens it: every element without child elements gives
     * one property, whose key is the path of element names from the root element down, joined
     * by '.', and whose value is the element's trimmed text.
     *
     * @param in        the XML document
     * @param keyPrefix prepended (with a '.') to every key, or null for none
     * @return a list holding the root Element at index 0 and the flat properties
     *         (a JSpaceAttributes) at index 1
     */
    public static ArrayList convertXML(InputStream in, String keyPrefix)
            throws SAXException, ParserConfigurationException, IOException
    {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document doc = builder.parse(in);
        Element root = doc.getDocumentElement();

        JSpaceAttributes props = new JSpaceAttributes();
        addElement(root, keyPrefix, props);

        // Callers take the root and the flat properties by position, so the order root, then
        // properties, must stay.
        ArrayList result = new ArrayList(2);
        result.add(root);
        result.add(props);
        return result;
    }

    private static void addElement(Element element, String parentKey, Properties props)
    {
        // An empty prefix counts as none, so no key starts with a dot.
        String key = parentKey == null || parentKey.length() == 0
                ? element.getTagName() : parentKey + "." + element.getTagName();

        boolean hasChildElements = false;
        StringBuffer text = new StringBuffer();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            // Comments and processing instructions are skipped; text and CDATA pieces are joined
            // in document order.
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                hasChildElements = true;
                // Recursing with this element's key extends the path: for <a><b>x</b><c> y
                // </c></a> and no prefix the keys are "a.b"="x" and "a.c"="y".
                addElement((Element) child, key, props);
            }
            else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
                text.append(child.getNodeValue());
        }

        // Only leaves get a property: text mixed with child elements is dropped, an empty leaf
        // gives "", and of repeated sibling names the last value wins.
        if (!hasChildElements)
            props.setProperty(key, text.toString().trim());
    }
}
