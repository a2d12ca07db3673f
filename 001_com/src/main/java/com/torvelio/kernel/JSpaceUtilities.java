/*
 * Stateless static helpers grouped by concern. There are string tests and substitutions, builders
 * of space, container and cluster ids, a Jini group formatter, exception chain search and throw
 * helpers, and a reader that turns a space entry into its object. There is also XML support:
 * pinning JAXP factories, building cluster documents and pretty-printing DOM trees. The AWT/Swing
 * helpers center windows and walk component trees recursively. Several helpers build on each
 * other: the cluster id overloads funnel into one Object[] version, domWriter relies on escapeXml,
 * and the entry reader uses the cause-chain search.
 */
package com.torvelio.kernel;

import com.torvelio.core.IJSpace;
import com.torvelio.core.client.ExternalEntry;
import com.torvelio.core.client.Modifiers;
import com.torvelio.core.exception.internal.DirectoryInternalSpaceException;
import com.torvelio.core.exception.internal.ProxyInternalSpaceException;
import com.torvelio.core.exception.internal.ReplicationInternalSpaceException;
import com.torvelio.core.cluster.ClusterXML;
import com.torvelio.tools.cluster.ClusterMemberInfo;

import net.jini.admin.JoinAdmin;
import net.jini.core.entry.UnusableEntryException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.TextComponent;
import java.awt.Toolkit;
import java.awt.Window;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.TransformerFactory;

/**
 * Static helpers shared by the space, its proxies and the tools: strings, exceptions, names,
 * XML output and Swing/AWT window and form handling.
 */
public class JSpaceUtilities
{
    /**
     * The platform line separator, for example "\n" on Unix and "\r\n" on Windows.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /** Separates the parts of a cluster GUI id. */
    private static final String CLUSTER_GUI_ID_SEPARATOR = "/";

    /**
     * Only static members, so the class is never instantiated.
     */
    private JSpaceUtilities()
    {
    }

    /* ---------------- strings ---------------- */

    /** @return true if str is null or empty */
    public static boolean isEmpty(String str)
    {
        return str == null || str.length() == 0;
    }

    /**
     * @param trim when true, a string of white space only counts as empty
     * @return true if str is null or empty
     */
    public static boolean isEmpty(String str, boolean trim)
    {
        if (str == null)
            return true;
        // With trim, "  " counts as empty; without trim it does not, because its length is 2.
        return (trim ? str.trim() : str).length() == 0;
    }

    /** @return true if both are null or both are equal strings */
    public static boolean isStringEquals(String str1, String str2)
    {
        // Null-safe equality: null equals only null, so ("a", null) gives false and (null, null)
        // gives true.
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * Resolves a configured value: a value of the form ${name} is replaced by the system
     * property name; null (a missing setting) gives the default.
     *
     * @return the system property for a ${name} value (defaultValue if it is not set), the value
     *         itself otherwise, or defaultValue for null
     */
    public static String getPropertyFromSystem(String value, String defaultValue)
    {
        if (value == null)
            return defaultValue;
        // Only the trimmed copy is tested for the ${...} form; a plain value is returned
        // untrimmed.
        String trimmed = value.trim();
        if (trimmed.startsWith("${") && trimmed.endsWith("}"))
            return System.getProperty(trimmed.substring(2, trimmed.length() - 1).trim(), defaultValue);
        return value;
    }

    /**
     * Replaces the characters XML 1.0 does not allow (control characters other than tab, line
     * feed and carriage return) by a space, so the text can be written into an XML file.
     */
    public static String handleInvalidChars(String str)
    {
        if (str == null)
            return null;
        // The buffer is created only at the first invalid character, so a string without any is
        // returned as the same instance with no copy.
        StringBuffer result = null;
        for (int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            // At 0x20 and above, only 0xFFFE and 0xFFFF are rejected; below 0x20, only tab, line
            // feed and carriage return pass. Surrogate chars fall in the accepted range.
            boolean valid = c >= 0x20 ? (c < 0xFFFE) : (c == '\t' || c == '\n' || c == '\r');
            if (!valid && result == null)
                result = new StringBuffer(str.substring(0, i));
            if (result != null)
                result.append(valid ? c : ' ');
        }
        return result == null ? str : result.toString();
    }

    /* ---------------- names ---------------- */

    /** @return the full name of a space: "containerName:spaceName" */
    public static String createFullSpaceName(String containerName, String spaceName)
    {
        // For container "c1" and space "mySpace" the result is "c1:mySpace".
        return containerName + ":" + spaceName;
    }

    /** @return the name a container is shown under in the tools: "containerName@hostName" */
    public static String createContainerPresentName(String hostName, String containerName)
    {
        // A null, empty or blank host gives the bare container name, with no trailing "@".
        if (isEmpty(hostName, true))
            return containerName;
        return containerName + "@" + hostName;
    }

    /** @return the id of a cluster member in the cluster views */
    public static String createClusterGuiId(String clusterName, String groupName, String memberName)
    {
        // For cluster "clA", group "g1" and member "m1" the id is "clA/g1/m1".
        return clusterName + CLUSTER_GUI_ID_SEPARATOR + groupName + CLUSTER_GUI_ID_SEPARATOR + memberName;
    }

    /**
     * @param path path of a node in the cluster tree (root, "Clusters", cluster, group, member)
     * @return the id of the node: for a member node the same id as
     *         createClusterGuiId(cluster, group, member)
     */
    private static String createClusterGuiId(Object[] path)
    {
        int n = path.length;
        // A path of three or more nodes uses only its last three, so root/Clusters/clA/g1/m1 gives
        // "clA/g1/m1", the same id createClusterGuiId(String, String, String) builds.
        if (n >= 3)
            return createClusterGuiId(String.valueOf(path[n - 3]), String.valueOf(path[n - 2]), String.valueOf(path[n - 1]));
        // Shorter paths join every node's string form, so [root, Clusters] gives "root/Clusters"
        // and an empty path gives "".
        StringBuffer id = new StringBuffer();
        for (int i = 0; i < n; i++)
        {
            if (i > 0)
                id.append(CLUSTER_GUI_ID_SEPARATOR);
            id.append(path[i]);
        }
        return id.toString();
    }

    /** @see #createClusterGuiId(Object[]) */
    public static String createClusterGuiId(TreeNode[] path)
    {
        // The cast selects the private Object[] overload; without it, this call would resolve to
        // this method again.
        return createClusterGuiId((Object[]) path);
    }

    /** @see #createClusterGuiId(Object[]) */
    public static String createClusterGuiId(TreePath path)
    {
        // TreePath.getPath returns Object[], which goes straight to the private overload.
        return createClusterGuiId(path.getPath());
    }

    /**
     * @param spaceAdmin the admin of a space (a Jini JoinAdmin)
     * @return the lookup groups the space joins, separated by ','; "all" for all groups, "none"
     *         for no group, "public" for the public group
     */
    public static String getJiniGroupRepresentation(Object spaceAdmin) throws RemoteException
    {
        // Throws ClassCastException if spaceAdmin is not a JoinAdmin; a RemoteException from the
        // remote admin is passed on.
        String[] groups = ((JoinAdmin) spaceAdmin).getLookupGroups();
        // In Jini, a null group array means all groups and an empty array means none, which is why
        // these two cases are told apart before the loop.
        if (groups == null)
            return "all";
        if (groups.length == 0)
            return "none";
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < groups.length; i++)
        {
            if (i > 0)
                result.append(',');
            // The empty-string group is the public group; for {"", "dev"} the result is
            // "public,dev".
            result.append(groups[i].length() == 0 ? "public" : groups[i]);
        }
        return result.toString();
    }

    /* ---------------- exceptions ---------------- */

    /** @return the stack trace of the throwable as text */
    public static String getStackTrace(Throwable t)
    {
        StringWriter writer = new StringWriter();
        PrintWriter out = new PrintWriter(writer);
        t.printStackTrace(out);
        // The flush makes sure everything printed through the PrintWriter has reached the
        // StringWriter before its text is read.
        out.flush();
        return writer.toString();
    }

    /**
     * @return the first throwable of the given class in the cause chain of ex (ex included), or
     *         null if there is none
     */
    public static Throwable getCauseExceptionMessageFromHierarchy(Throwable ex, Class exceptionClass)
    {
        Throwable current = ex;
        // The search starts at ex itself, so a matching ex is returned without looking at its
        // causes; a null ex gives null.
        while (current != null)
        {
            if (exceptionClass.isInstance(current))
                return current;
            Throwable cause = current.getCause();
            // Stops at a throwable that reports itself as its own cause, which would otherwise
            // loop forever.
            if (cause == current)
                break;
            current = cause;
        }
        return null;
    }

    public static void throwProxyInternalSpaceException(String msg, Throwable cause)
    {
        ProxyInternalSpaceException ex = new ProxyInternalSpaceException(msg);
        // This exception type is built from the message only, so the cause is attached afterwards
        // with initCause.
        ex.initCause(cause);
        // This method always ends by throwing; it never returns normally.
        throw ex;
    }

    public static void throwReplicationInternalSpaceException(String msg, Throwable cause)
    {
        throw new ReplicationInternalSpaceException(msg, cause);
    }

    public static void throwDirectoryInternalSpaceException(String msg, Throwable cause)
    {
        DirectoryInternalSpaceException ex = new DirectoryInternalSpaceException(msg);
        // The same message-then-initCause pattern as the proxy variant, because this constructor
        // also takes only the message.
        ex.initCause(cause);
        throw ex;
    }

    /** @return an UnusableEntryException caused by the given exception */
    public static UnusableEntryException buildUnusableEntryException(Throwable cause)
    {
        return new UnusableEntryException(cause);
    }

    /* ---------------- space ---------------- */

    /**
     * Reads (dirty, without waiting) the entry of that UID and builds its object.
     *
     * @return the object, or null if no entry of that UID is in the space
     * @throws ClassNotFoundException if the entry's class is not on the class path
     */
    public static Object getObjectFromSpaceByUid(IJSpace space, String uid) throws Exception
    {
        // The template carries only the UID. The call uses a null transaction, a timeout of 0 so
        // it does not wait, and DIRTY_READ. A missing entry gives null.
        ExternalEntry entry = (ExternalEntry) space.read(new ExternalEntry(uid), null, 0, Modifiers.DIRTY_READ);
        if (entry == null)
            return null;
        try
        {
            return entry.getObject(space);
        }
        catch (UnusableEntryException e)
        {
            // Each nested exception is searched through its whole cause chain, and the first
            // ClassNotFoundException found is thrown in place of the wrapper.
            Throwable[] nested = e.nestedExceptions;
            for (int i = 0; nested != null && i < nested.length; i++)
            {
                Throwable cnf = getCauseExceptionMessageFromHierarchy(nested[i], ClassNotFoundException.class);
                if (cnf != null)
                    throw (ClassNotFoundException) cnf;
            }
            // When no class-loading cause is found, the original UnusableEntryException is
            // rethrown unchanged.
            throw e;
        }
    }

    /* ---------------- XML ---------------- */

    /**
     * Fixes the JAXP implementations (document builder, SAX parser, transformer) to the ones
     * found now, so that class loaders set up later (codebases of services) do not switch the
     * XML implementation. Properties already set are kept.
     */
    public static void setXMLImplSystemProps()
    {
        // newInstance resolves the implementation through the current lookup rules, and its class
        // name is stored as the system property so later lookups pick the same class.
        setIfAbsent("javax.xml.parsers.DocumentBuilderFactory", DocumentBuilderFactory.newInstance().getClass().getName());
        setIfAbsent("javax.xml.parsers.SAXParserFactory", SAXParserFactory.newInstance().getClass().getName());
        setIfAbsent("javax.xml.transform.TransformerFactory", TransformerFactory.newInstance().getClass().getName());
    }

    private static void setIfAbsent(String key, String value)
    {
        // An existing setting, such as one given on the command line, always wins over the
        // detected class.
        if (System.getProperty(key) == null)
            System.setProperty(key, value);
    }

    /**
     * Builds the cluster XML document of the cluster schema <code>clusterSchemaName</code> for
     * <code>members</code> primary members with <code>backups</code> backups each (or for the
     * given <code>memberList</code> of {member-name, member-url} pairs).
     */
    public static Document buildClusterXMLDom(int members, int backups, String clusterSchemaName, String clusterName,
            String distCacheConfigName, String defaultDistCacheConfigName, List<String[]> memberList) throws Exception
    {
        // Everything is delegated to ClusterXML; this overload only returns the root document it
        // builds.
        return new ClusterXML(members, backups, clusterSchemaName, clusterName, distCacheConfigName,
                defaultDistCacheConfigName, memberList).getXMLRootDocument();
    }

    /**
     * Builds the cluster XML document of the cluster schema <code>clusterSchemaName</code> for a
     * fixed list of members.
     */
    public static Document buildClusterXMLDom(ClusterMemberInfo[] members, String clusterSchemaName, String clusterName,
            String distCacheConfigName, String defaultDistCacheConfigName) throws Exception
    {
        List<String[]> memberList = new ArrayList<String[]>();
        for (int i = 0; i < members.length; i++)
            memberList.add(new String[]{members[i].memberName,
                    members[i].memberURL == null ? null : members[i].memberURL.getURL()});
        // The member count is the list size and backups is always 0, so an empty array builds a
        // document with no members.
        return buildClusterXMLDom(memberList.size(), 0, clusterSchemaName, clusterName, distCacheConfigName,
                defaultDistCacheConfigName, memberList);
    }

    /**
     * Writes a DOM node and its subtree as indented XML text: elements with child elements on
     * separate lines, each level indented two spaces more; text-only elements on one line.
     * White-space-only text is dropped (the indentation replaces it).
     *
     * @param node   the node to write (a Document writes its children)
     * @param out    where to write
     * @param indent indentation of the node
     */
    public static void domWriter(Node node, PrintStream out, String indent)
    {
        // A null node writes nothing, which also ends the recursion on missing children.
        if (node == null)
            return;
        switch (node.getNodeType())
        {
            case Node.DOCUMENT_NODE:
            {
                NodeList children = node.getChildNodes();
                // The document's children are written at the same indent, since the document
                // itself prints no tag.
                for (int i = 0; i < children.getLength(); i++)
                    domWriter(children.item(i), out, indent);
                break;
            }
            case Node.ELEMENT_NODE:
            {
                out.print(indent + "<" + node.getNodeName());
                NamedNodeMap attributes = node.getAttributes();
                for (int i = 0; attributes != null && i < attributes.getLength(); i++)
                {
                    Attr attr = (Attr) attributes.item(i);
                    // Attribute values also escape double quotes, because they are written inside
                    // double quotes.
                    out.print(" " + attr.getName() + "=\"" + escapeXml(attr.getValue(), true) + "\"");
                }

                NodeList children = node.getChildNodes();
                boolean hasChildElements = false;
                StringBuffer text = new StringBuffer();
                // The child scan only decides the layout: text and CDATA are joined, and an
                // element or comment child forces the multi-line form.
                for (int i = 0; i < children.getLength(); i++)
                {
                    short type = children.item(i).getNodeType();
                    if (type == Node.TEXT_NODE || type == Node.CDATA_SECTION_NODE)
                        text.append(children.item(i).getNodeValue());
                    else if (type == Node.ELEMENT_NODE || type == Node.COMMENT_NODE)
                        hasChildElements = true;
                }

                // A text-only element keeps its text exactly, without trimming; <a><b>hi</b></a>
                // prints "<a>", then "  <b>hi</b>", then "</a>".
                if (!hasChildElements)
                {
                    if (text.length() == 0)
                        out.println("/>");
                    else
                        out.println(">" + escapeXml(text.toString(), false) + "</" + node.getNodeName() + ">");
                    break;
                }

                out.println(">");
                String childIndent = indent + "  ";
                for (int i = 0; i < children.getLength(); i++)
                    domWriter(children.item(i), out, childIndent);
                out.println(indent + "</" + node.getNodeName() + ">");
                break;
            }
            case Node.TEXT_NODE:
            case Node.CDATA_SECTION_NODE:
            {
                String text = node.getNodeValue();
                // Reached only in the multi-line layout; there the text is trimmed, and text that
                // is only white space is skipped.
                if (text != null && text.trim().length() > 0)
                    out.println(indent + escapeXml(text.trim(), false));
                break;
            }
            case Node.COMMENT_NODE:
                // Comment text is written as it is, without escaping.
                out.println(indent + "<!--" + node.getNodeValue() + "-->");
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
                out.println(indent + "<?" + node.getNodeName() + " " + node.getNodeValue() + "?>");
                break;
            // Other node types, such as document types and entity references, are not written.
            default:
                break;
        }
    }

    private static String escapeXml(String text, boolean attribute)
    {
        // The 16 extra chars leave room for a few entity expansions before the buffer has to grow.
        StringBuffer result = new StringBuffer(text.length() + 16);
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&': result.append("&amp;"); break;
                case '<': result.append("&lt;"); break;
                case '>': result.append("&gt;"); break;
                // Quotes are escaped only in attribute values; in element text they are left as
                // they are. Apostrophes are never escaped.
                case '"': result.append(attribute ? "&quot;" : "\""); break;
                // For "a<b&c" the result is "a&lt;b&amp;c".
                default: result.append(c);
            }
        }
        return result.toString();
    }

    /* ---------------- AWT / Swing ---------------- */

    /** Centers the window on the screen. */
    public static void setCenterAWTWindow(Window window)
    {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = window.getSize();
        // Clamping the size used in the calculation keeps the location from going negative; a
        // window larger than the screen goes to 0.
        if (size.height > screen.height)
            size.height = screen.height;
        if (size.width > screen.width)
            size.width = screen.width;
        // On a 1920x1080 screen an 800x600 window lands at (560, 240). Only the location changes;
        // this method never resizes the window.
        window.setLocation((screen.width - size.width) / 2, (screen.height - size.height) / 2);
    }

    /** Centers the window over the given component (on the screen if it is null or hidden). */
    public static void setLocationRelativeTo(Window window, Component parent)
    {
        window.setLocationRelativeTo(parent);
    }

    /** Enables or disables the container and every component in it, at every depth. */
    public static void setAWTComponentsStatus(Container container, boolean enabled)
    {
        // The container is enabled or disabled first, then its children.
        container.setEnabled(enabled);
        Component[] components = container.getComponents();
        for (int i = 0; i < components.length; i++)
        {
            // Swing components are Containers too, so most components go through the recursive
            // branch, which sets each one's own state before its children.
            if (components[i] instanceof Container)
                setAWTComponentsStatus((Container) components[i], enabled);
            else
                components[i].setEnabled(enabled);
        }
    }

    /** Empties every text field and text area in the container, at every depth. */
    public static void cleanAWTContainer(Container container)
    {
        Component[] components = container.getComponents();
        for (int i = 0; i < components.length; i++)
        {
            Component c = components[i];
            // JTextComponent is tested before Container because it is itself a Container, so text
            // components are emptied without walking their children.
            if (c instanceof JTextComponent)
                ((JTextComponent) c).setText("");
            else if (c instanceof TextComponent)
                ((TextComponent) c).setText("");
            else if (c instanceof Container)
                cleanAWTContainer((Container) c);
        }
    }
}
