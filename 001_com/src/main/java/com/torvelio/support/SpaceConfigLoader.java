/*
 * Builds a DOM tree from the attribute keys that start with the space-config prefix. Each dotted
 * key becomes a chain of nested elements, and the last element holds the value. The tree is
 * printed as UTF-8 XML, with a leading comment that names the space. Failures to create the
 * document or to open the file surface as IllegalStateException.
 */
package com.torvelio.support;

import com.torvelio.core.JSpaceAttributes;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.kernel.log.JProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Writes a space's attributes as a space XML file: the "space-config." keys become nested
 * elements under the root &lt;space-config&gt; (the form JProperties.convertXML reads back), so a
 * schema file can serve as config/schemas/&lt;name&gt;-space-schema.xml.
 */
public class SpaceConfigLoader
{
    private SpaceConfigLoader()
    {
    }

    /**
     * @param file where to write
     * @param isSchemaFile true for a space schema file, false for the configuration file of one space
     * @param spaceName the space (named in a comment at the top of the file)
     * @param config the space's attributes
     * @throws IllegalStateException when the file cannot be written
     */
    public static void writeConfigFile(File file, boolean isSchemaFile, String spaceName, JSpaceAttributes config)
    {
        Document doc;
        try
        {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        }
        catch (Exception e)
        {
            throw new IllegalStateException("Failed to create the XML document: " + e, e);
        }
        // The root element name is the prefix without its last character, the separating dot.
        String rootName = JProperties.SPACE_CONFIG_PREFIX.substring(0, JProperties.SPACE_CONFIG_PREFIX.length() - 1);
        doc.appendChild(doc.createComment((isSchemaFile ? " space schema" : " space configuration")
                + (spaceName == null || spaceName.length() == 0 ? " " : " of space " + spaceName + " ")));
        Element root = doc.createElement(rootName);
        doc.appendChild(root);

        // Sorted keys keep the output order stable and the same for equal attributes.
        TreeSet keys = new TreeSet();
        for (Iterator it = config.keySet().iterator(); it.hasNext();)
        {
            Object key = it.next();
            if (key instanceof String && ((String) key).startsWith(JProperties.SPACE_CONFIG_PREFIX))
                keys.add(key);
        }
        for (Iterator it = keys.iterator(); it.hasNext();)
        {
            String key = (String) it.next();
            String value = config.getProperty(key);
            // Example: space-config.engine.cache_size=5 becomes
            // <engine><cache_size>5</cache_size></engine> under the root; split takes a regex,
            // hence the escaped dot.
            String[] path = key.substring(JProperties.SPACE_CONFIG_PREFIX.length()).split("\\.");
            Element parent = root;
            for (int i = 0; i < path.length; i++)
            {
                // Empty segments, as from a doubled or trailing dot, add no element.
                if (path[i].length() == 0)
                    continue;
                Element child = null;
                // Reuses an existing child of that name, so keys that share a prefix share their
                // elements.
                for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
                    if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(path[i]))
                        child = (Element) n;
                if (child == null)
                {
                    child = doc.createElement(path[i]);
                    parent.appendChild(child);
                }
                parent = child;
            }
            // A key that is the prefix alone puts nothing under the root, and a null value leaves
            // the element empty.
            if (parent != root && value != null)
                parent.appendChild(doc.createTextNode(value));
        }

        PrintStream out;
        try
        {
            out = new PrintStream(new FileOutputStream(file), false, "UTF-8");
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Failed to write " + file + ": " + e, e);
        }
        try
        {
            // The XML declaration is printed here, before domWriter writes the tree.
            out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            JSpaceUtilities.domWriter(doc, out, "");
        }
        finally
        {
            // The file is closed even when writing the tree fails.
            out.close();
        }
    }
}
