/*
 * Obtains a cluster-config DOM in one of three ways: by parsing a file or URL, by wrapping a
 * document the caller already has, or by running a cluster-schema stylesheet over a member list
 * built from counts or given pairs. createClusterPolicy(memberName) then walks that DOM, covering
 * cluster-members, dynamic-cluster, cache-loader, mirror-service and groups. It hands each group's
 * repl-policy, load-bal-policy and fail-over-policy to a dedicated builder. rootDoc is set once by
 * a constructor and only read afterwards, so one instance can yield policies for several members.
 * The static entry points construct an instance, call it once, and wrap any failure other than
 * CreateException in a CreateException. Values that are absent or unparsable fall back to defaults
 * through parseLong, parseInt and parseBoolean and the string constants below.
 */
package com.torvelio.core.cluster;

import com.torvelio.core.CreateException;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.cluster.sync_replication.SyncReplPolicy;
import com.torvelio.kernel.ResourceLoader;
import com.torvelio.kernel.JSpaceUtilities;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The cluster XML document (root <code>cluster-config</code>): cluster name, dist-cache, cache
 * loader, mirror service, <code>cluster-members</code> (member-name, member-url, params) and
 * <code>groups</code> (group-members with their transmission matrix, repl-policy,
 * load-bal-policy, fail-over-policy). It is read from a file or a DOM, or generated from a cluster
 * schema (<code>config/schemas/&lt;name&gt;-cluster-schema.xml</code>, an XSL stylesheet applied
 * to the list of members built from the member and backup counts), and is turned into the
 * {@link ClusterPolicy} of one member.
 */
public class ClusterXML
{
    /**
     * Used only to warn about member URLs that SpaceURLParser rejects.
     */
    private static final Logger _logger = Logger.getLogger("com.mileren.cluster");

    /**
     * The defaults are kept as strings and parsed where they are used; for example, an absent or
     * non-numeric redo-log-capacity becomes the long value parsed from
     * REPL_REDO_LOG_CAPACITY_DEFAULT_VALUE.
     */
    public static final String TTL_DEFAULT_VALUE = "4";
    public static final String REPL_FIND_REPORT_INTERVAL_DEFAULT_VALUE = "30000";
    public static final String REPL_REDO_LOG_CAPACITY_DEFAULT_VALUE = "-1";
    public static final String RECOVERY_CHUNK_SIZE_DEFAULT_VALUE = "200";
    public static final String HOLD_TXN_LOCK_DEFAULT_VALUE = "false";
    public static final String NOTIFY_RECOVERY_DEFAULT_VALUE = "true";
    public static final String MIRROR_SERVICE_ENABLED_DEFAULT_VALUE = "false";
    public static final String MIRROR_SERVICE_BULK_SIZE_DEFAULT_VALUE = "100";
    public static final String MIRROR_SERVICE_INTERVAL_MILLIS_DEFAULT_VALUE = "2000";
    public static final String MIRROR_SERVICE_INTERVAL_OPERS_DEFAULT_VALUE = "100";
    public static final String PROXY_BROADCAST_THREADPOOL_MIN_SIZE_DEFAULT_VALUE = "4";
    public static final String PROXY_BROADCAST_THREADPOOL_MAX_SIZE_DEFAULT_VALUE = "64";

    /** fail-over policy-type values; the index is FailOverPolicyDescription.m_PolicyType */
    public static final String[] FAIL_OVER_POLICIES = {"fail-to-available", "fail-to-backup", "fail-to-alternate"};

    /** load-balancing broadcast-condition values, in the order of LoadBalancingPolicy.BroadcastCondition */
    public static final String[] BROADCAST_CONDITIONS_ARRAY = {"broadcast-disabled", "broadcast-if-null-values",
            "always-broadcast"};

    /**
     * Schema lookup concatenates these around the schema name, so schema "x" is looked up as
     * config/schemas/x-cluster-schema.xml through ResourceLoader.
     */
    private static final String SCHEMAS_PATH = "config/schemas/";
    private static final String CLUSTER_SCHEMA_SUFFIX = "-cluster-schema.xml";

    /**
     * The parsed, given or stylesheet-produced document; every policy read starts from its
     * cluster-config element.
     */
    private Document rootDoc;
    /**
     * A URL string, or whatever location label the caller gave; it serves as the stylesheet's
     * system id and appears in error messages.
     */
    private String clusterFileURL;
    /**
     * Set only by the schema constructor, so useClusterSchema is true exactly for generated
     * documents.
     */
    private String clusterSchemaName;
    private boolean generateMembersDynamically;

    /** Reads the cluster XML file (a path, a home-relative path, a class path resource or a URL). */
    public ClusterXML(String clusterFile) throws Exception
    {
        // ResourceLoader is tried first; a raw URL is used only when the string contains "://"
        // after its first character.
        URL url = ResourceLoader.getResourceURL(clusterFile);
        if (url == null && clusterFile.indexOf("://") > 0)
            url = new URL(clusterFile); // e.g. http://webhost/cluster.xml, as CreateSpace -c takes it
        if (url == null)
            throw new CreateException("Cluster config file " + clusterFile + " not found.");
        clusterFileURL = url.toString();
        // The stream is closed in the finally block even when parsing throws, and the parse error
        // then propagates to the caller.
        InputStream in = url.openStream();
        try
        {
            rootDoc = newDocumentBuilder().parse(in);
        }
        finally
        {
            in.close();
        }
    }

    /** Uses a cluster XML document already read; <code>location</code> names where it came from. */
    public ClusterXML(Document clusterDocument, String location)
    {
        // Nothing is checked here: a document without cluster-config only fails later, in
        // createClusterPolicy, and location is not required to be a URL.
        rootDoc = clusterDocument;
        clusterFileURL = location;
    }

    /**
     * Generates the cluster XML from the cluster schema <code>schemaName</code>.
     *
     * @param members number of primary members (when <code>memberList</code> is null)
     * @param backups number of backups per primary member (when <code>memberList</code> is null)
     * @param schemaName cluster schema (topology) name
     * @param clusterName cluster name; also the space name of the generated members
     * @param distCacheConfigName dist-cache config name, or null for <code>defaultDistCacheConfigName</code>
     * @param defaultDistCacheConfigName dist-cache config name used when none is given
     * @param memberList fixed members as {member-name, member-url} pairs, or null to generate the
     *        members from the counts
     */
    public ClusterXML(int members, int backups, String schemaName, String clusterName, String distCacheConfigName,
            String defaultDistCacheConfigName, List<String[]> memberList) throws Exception
    {
        if (schemaName == null)
            throw new CreateException("No cluster schema given.");
        clusterSchemaName = schemaName;
        // Records whether the caller supplied members; this is the value
        // isGenerateMembersDynamically reports afterwards.
        generateMembersDynamically = memberList == null;
        String schemaFile = SCHEMAS_PATH + schemaName + CLUSTER_SCHEMA_SUFFIX;
        URL schemaURL = ResourceLoader.getResourceURL(schemaFile);
        // A missing schema fails before any member list is built or any stylesheet runs.
        if (schemaURL == null)
            throw new CreateException("Cluster schema " + schemaFile + " not found.");
        clusterFileURL = schemaURL.toString();

        if (memberList == null)
        {
            memberList = new ArrayList<String[]>();
            // Primaries are numbered from 1, and each primary is followed directly by its backups,
            // so with members=2 and backups=1 the list holds primary 1 (ids 1,0), its backup
            // (1,1), primary 2 (2,0) and its backup (2,1).
            for (int i = 1; i <= members; i++)
            {
                String container = clusterName + SpaceURL.CONTAINER_SUFFIX + i;
                memberList.add(new String[]{container + ":" + clusterName,
                        "jini://*/" + container + "/" + clusterName, String.valueOf(i), "0"});
                for (int j = 1; j <= backups; j++)
                {
                    // A backup's container is its primary's container plus "_" and the backup
                    // number, and it keeps the primary's member id.
                    String backup = container + "_" + j;
                    memberList.add(new String[]{backup + ":" + clusterName, "jini://*/" + backup + "/" + clusterName,
                            String.valueOf(i), String.valueOf(j)});
                }
            }
        }
        else
        {
            // When the caller supplies members, the counts passed in are replaced: the stylesheet
            // sees total-members equal to the list size and backups-per-member 0.
            members = memberList.size();
            backups = 0;
        }
        String dcacheConfig = distCacheConfigName != null ? distCacheConfigName : defaultDistCacheConfigName;

        // the source handed to the schema stylesheet
        Document source = newDocumentBuilder().newDocument();
        Element root = source.createElement("cluster-schema");
        source.appendChild(root);
        appendText(source, root, "cluster-name", clusterName);
        Element distCache = source.createElement("dist-cache");
        root.appendChild(distCache);
        appendText(source, distCache, "config-name", dcacheConfig);
        // The counts are given to the stylesheet both inside the source tree and as transformer
        // parameters, so a schema may read either.
        appendText(source, root, "total-members", String.valueOf(members));
        appendText(source, root, "backups-per-member", String.valueOf(backups));
        Element membersElement = source.createElement("members");
        root.appendChild(membersElement);
        for (int i = 0; i < memberList.size(); i++)
        {
            String[] m = memberList.get(i);
            Element member = source.createElement("member");
            membersElement.appendChild(member);
            appendText(source, member, "member-name", m[0]);
            appendText(source, member, "member-url", m[1]);
            // Entries with only a name and a URL get member-id i+1 by list position and backup-id
            // "0".
            appendText(source, member, "member-id", m.length > 2 ? m[2] : String.valueOf(i + 1));
            appendText(source, member, "backup-id", m.length > 3 ? m[3] : "0");
        }

        InputStream in = schemaURL.openStream();
        try
        {
            // Passing the schema URL as the system id lets relative references inside the
            // stylesheet resolve against the schema's own location.
            Transformer transformer = TransformerFactory.newInstance().newTransformer(
                    new StreamSource(in, clusterFileURL));
            transformer.setParameter("cluster-name", clusterName);
            transformer.setParameter("dist-cache-config-name", dcacheConfig);
            transformer.setParameter("total-members", String.valueOf(members));
            transformer.setParameter("backups-per-member", String.valueOf(backups));
            DOMResult result = new DOMResult(newDocumentBuilder().newDocument());
            transformer.transform(new DOMSource(source), result);
            // The stylesheet output becomes rootDoc; a failure while transforming propagates and
            // the input stream is still closed.
            rootDoc = (Document) result.getNode();
        }
        finally
        {
            in.close();
        }
        // This guards against a schema that ran without error but produced an empty result, which
        // would otherwise only surface when a policy is read.
        if (getClusterElement() == null)
            throw new CreateException("Cluster schema " + schemaFile + " produced no cluster-config.");
    }

    private static DocumentBuilder newDocumentBuilder() throws Exception
    {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }

    /**
     * A null value yields an empty element rather than a missing one, so the stylesheet always
     * sees every tag.
     */
    private static void appendText(Document doc, Element parent, String tag, String value)
    {
        Element e = doc.createElement(tag);
        if (value != null)
            e.appendChild(doc.createTextNode(value));
        parent.appendChild(e);
    }

    public Document getXMLRootDocument()
    {
        return rootDoc;
    }

    public String getClusterFileURL()
    {
        return clusterFileURL;
    }

    /** @return the cluster schema the document was generated from, null when read as is */
    public String getClusterSchemaName()
    {
        return clusterSchemaName;
    }

    public boolean useClusterSchema()
    {
        return clusterSchemaName != null;
    }

    /** @return true when the members were generated from the member and backup counts */
    public boolean isGenerateMembersDynamically()
    {
        return generateMembersDynamically;
    }

    /**
     * @return the trimmed text of the child element <code>tagName</code> of <code>element</code>
     *         (else of its first descendant of that name), or null when missing or empty
     */
    public static String getNodeValueIfExists(Element element, String tagName)
    {
        if (element == null)
            return null;
        // A direct child is preferred, so a nested element of the same name cannot shadow it; only
        // when there is none does the first match anywhere in the subtree count, in document
        // order.
        Element found = getChildElement(element, tagName);
        if (found == null)
        {
            NodeList list = element.getElementsByTagName(tagName);
            if (list.getLength() == 0)
                return null;
            found = (Element) list.item(0);
        }
        String value = found.getTextContent();
        if (value == null)
            return null;
        value = value.trim();
        // Text made only of whitespace becomes null, so callers fall back to their defaults
        // exactly as they would for a missing element.
        return value.length() == 0 ? null : value;
    }

    private static Element getChildElement(Element parent, String tagName)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && tagName.equals(n.getNodeName()))
                return (Element) n;
        return null;
    }

    private static List<Element> getChildElements(Element parent, String tagName)
    {
        List<Element> list = new ArrayList<Element>();
        // A null parent gives an empty list, which lets callers iterate optional sections such as
        // groups or group-members without checking for null first.
        if (parent == null)
            return list;
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && tagName.equals(n.getNodeName()))
                list.add((Element) n);
        return list;
    }

    /** replication mode (sync, async, sync-rec-ack, async-rec-ack) from the two flags */
    public static String calculateReplicationMode(boolean syncReplication, boolean oneWayReplication)
    {
        // For example, (true, false) gives "sync" and (false, true) gives "async-rec-ack".
        return (syncReplication ? "sync" : "async") + (oneWayReplication ? "-rec-ack" : "");
    }

    /** @return true for the one-way (rec-ack) replication modes */
    public static boolean calculateOneWayReplicationValue(String replicationMode)
    {
        // The inverse of calculateReplicationMode: "sync-rec-ack" gives true here, and null gives
        // false.
        return replicationMode != null && replicationMode.endsWith("rec-ack");
    }

    /** @return true for the sync replication modes */
    public static boolean calculateSyncReplicationValue(String replicationMode)
    {
        // "async" does not start with "sync", so it gives false, and a null or absent mode counts
        // as async.
        return replicationMode != null && replicationMode.startsWith("sync");
    }

    private Element getClusterElement()
    {
        if (rootDoc == null)
            return null;
        Element root = rootDoc.getDocumentElement();
        // When the root is some other element, the first cluster-config anywhere beneath it is
        // used; if there is none, the root itself is returned and read as if it were
        // cluster-config.
        if (root != null && !"cluster-config".equals(root.getNodeName()))
        {
            NodeList list = rootDoc.getElementsByTagName("cluster-config");
            if (list.getLength() > 0)
                return (Element) list.item(0);
        }
        return root;
    }

    /**
     * Any unparsable text falls back to the default as well; for example, "5s" or "1.5" yields
     * defaultValue.
     */
    private static long parseLong(String value, long defaultValue)
    {
        if (value == null)
            return defaultValue;
        try
        {
            return Long.parseLong(value);
        }
        catch (NumberFormatException e)
        {
            return defaultValue;
        }
    }

    private static int parseInt(String value, int defaultValue)
    {
        return (int) parseLong(value, defaultValue);
    }

    private static boolean parseBoolean(String value, boolean defaultValue)
    {
        // Any value other than a case-insensitive "true" gives false rather than the default, so
        // "yes" reads as false.
        return value == null ? defaultValue : Boolean.valueOf(value).booleanValue();
    }

    /**
     * Params that lack a name or a value are dropped, and a repeated name keeps its last value.
     */
    private static Properties readParams(Element parent)
    {
        Properties props = new Properties();
        for (Element param : getChildElements(parent, "param"))
        {
            String name = getNodeValueIfExists(param, "param-name");
            String value = getNodeValueIfExists(param, "param-value");
            if (name != null && value != null)
                props.setProperty(name, value);
        }
        return props;
    }

    /**
     * A bad URL is logged and becomes null; callers still add it, so the URL lists stay
     * index-aligned with the name lists.
     */
    private static SpaceURL toSpaceURL(String url)
    {
        if (url == null)
            return null;
        try
        {
            return SpaceURLParser.parseURL(url);
        }
        catch (MalformedURLException e)
        {
            if (_logger.isLoggable(Level.WARNING))
                _logger.log(Level.WARNING, "Bad member URL in cluster config: " + url, e);
            return null;
        }
    }

    /** transmission-operations ("write, take, notify") to the operation codes ("WTN") */
    private static String toOperationCodes(String operations)
    {
        // An absent element means all three codes; otherwise only the recognized words count, so
        // "write, notify" gives "WN" and "read" alone gives an empty string.
        if (operations == null)
            return "WTN";
        StringBuffer codes = new StringBuffer();
        String[] ops = operations.split(",");
        for (int i = 0; i < ops.length; i++)
        {
            String op = ops[i].trim().toLowerCase();
            if (op.equals("write"))
                codes.append('W');
            else if (op.equals("take"))
                codes.append('T');
            else if (op.equals("notify"))
                codes.append('N');
        }
        return codes.toString();
    }

    /**
     * The replication settings of one member of a replication group: its transmission matrix
     * (repl-transmission-policy towards members listed in <code>memberNames</code>), replication
     * filters and recovery.
     *
     * @param memberName the member
     * @param groupMembersElement the group-members element holding the member
     * @param memberNames the group's member names
     */
    public ReplicationPolicy.ReplicationPolicyDescription createReplDescPolicy(String memberName,
            Element groupMembersElement, List memberNames)
    {
        ReplicationPolicy.ReplicationPolicyDescription rpd = new ReplicationPolicy.ReplicationPolicyDescription();

        // the group's recovery setting is the member's default
        Node group = groupMembersElement == null ? null : groupMembersElement.getParentNode();
        if (group instanceof Element)
        {
            Element replPolicy = getChildElement((Element) group, "repl-policy");
            rpd.memberRecovery = replPolicy != null && parseBoolean(getNodeValueIfExists(replPolicy, "recovery"), false);
        }

        Element memberElement = null;
        // Only the first member element with a matching name is read; later duplicates are
        // ignored.
        for (Element m : getChildElements(groupMembersElement, "member"))
            if (memberName.equals(getNodeValueIfExists(m, "member-name")))
            {
                memberElement = m;
                break;
            }
        // A member that is absent from group-members keeps only the group's recovery default, with
        // no transmission policies and no filters.
        if (memberElement == null)
            return rpd;

        for (Element t : getChildElements(memberElement, "repl-transmission-policy"))
        {
            String target = getNodeValueIfExists(t, "target-member");
            // Targets outside the group's names are skipped; a null memberNames accepts every
            // target.
            if (target == null || (memberNames != null && !memberNames.contains(target)))
                continue;
            ReplicationTransmissionPolicy policy = new ReplicationTransmissionPolicy(memberName, target,
                    toOperationCodes(getNodeValueIfExists(t, "transmission-operations")),
                    parseBoolean(getNodeValueIfExists(t, "sync-on-commit"), false),
                    parseBoolean(getNodeValueIfExists(t, "disable-transmission"), false));
            // A missing replication-mode sets both flags false, which means async and not one-way.
            String mode = getNodeValueIfExists(t, "replication-mode");
            policy.setSyncReplication(calculateSyncReplicationValue(mode));
            policy.setOneWayReplication(calculateOneWayReplicationValue(mode));
            String communicationMode = getNodeValueIfExists(t, "communication-mode");
            if (communicationMode != null)
                policy.m_CommunicationMode = communicationMode;
            // The list is created lazily, so it stays null for a member that has no usable
            // transmission policy.
            if (rpd.replTransmissionPolicies == null)
                rpd.replTransmissionPolicies = new ArrayList<ReplicationTransmissionPolicy>();
            rpd.replTransmissionPolicies.add(policy);
        }

        Element filters = getChildElement(memberElement, "repl-filters");
        if (filters != null)
        {
            rpd.inputReplicationFilterClassName = getNodeValueIfExists(filters, "input-filter-className");
            rpd.inputReplicationFilterParamUrl = getNodeValueIfExists(filters, "input-filter-paramUrl");
            rpd.outputReplicationFilterClassName = getNodeValueIfExists(filters, "output-filter-className");
            rpd.outputReplicationFilterParamUrl = getNodeValueIfExists(filters, "output-filter-paramUrl");
        }

        Element recovery = getChildElement(memberElement, "repl-recovery");
        if (recovery != null)
        {
            // The group default is kept unless enabled is present; source-member-name is read
            // whenever repl-recovery exists, even when enabled is absent.
            rpd.memberRecovery = parseBoolean(getNodeValueIfExists(recovery, "enabled"), rpd.memberRecovery);
            rpd.sourceMemberRecovery = getNodeValueIfExists(recovery, "source-member-name");
        }
        return rpd;
    }

    /**
     * The cluster policy of one member: the cluster's members and the replication, load-balancing
     * and fail-over policies of the groups the member belongs to.
     */
    /**
     * The cluster policy of the member <code>containerName:space</code> of a space URL naming a
     * cluster schema (<code>cluster_schema=&lt;topology&gt;&amp;total_members=N[,backups]</code>):
     * the cluster is named after the space, its members are the spaces of that name in the
     * containers <code>&lt;space&gt;_container&lt;i&gt;</code> (backups <code>..._&lt;j&gt;</code>), reached
     * over the URL's protocol and host by URLs with the same cluster attributes and create=false
     * (a lookup starts no member: a java:// member in another JVM is found where it registers).
     */
    public static ClusterPolicy createClusterPolicy(SpaceURL url, String containerName) throws CreateException
    {
        String space = url.getSpaceName();
        String total = url.getProperty(SpaceURL.CLUSTER_TOTAL_MEMBERS);
        int comma = total == null ? -1 : total.indexOf(',');
        // total_members "2,1" gives 2 members and 1 backup, and an absent total gives 1 member
        // with no backups; non-numeric counts throw NumberFormatException here, outside the try
        // below, so they are not wrapped.
        int members = total == null ? 1 : Integer.parseInt((comma == -1 ? total : total.substring(0, comma)).trim());
        int backups = comma == -1 ? 0 : Integer.parseInt(total.substring(comma + 1).trim());
        String prefix = url.getProtocol() + "//" + url.getHost() + "/";
        List<String[]> memberList = new ArrayList<String[]>();
        for (int i = 1; i <= members; i++)
            for (int j = 0; j <= backups; j++)
            {
                String container = space + SpaceURL.CONTAINER_SUFFIX + i + (j == 0 ? "" : "_" + j);
                // Every member URL repeats the schema and the total, plus its own ids, so each
                // member resolves to the same generated cluster.
                memberList.add(new String[]{container + ":" + space, prefix + container + "/" + space + "?"
                        + SpaceURL.CLUSTER_SCHEMA + "=" + url.getClusterSchema() + "&" + SpaceURL.CLUSTER_TOTAL_MEMBERS
                        + "=" + total + "&" + SpaceURL.CLUSTER_MEMBER_ID + "=" + i
                        + (j == 0 ? "" : "&" + SpaceURL.CLUSTER_BACKUP_ID + "=" + j) + "&" + SpaceURL.CREATE + "=false",
                        String.valueOf(i), String.valueOf(j)});
            }
        try
        {
            // Because a member list is passed, the constructor replaces the counts: with "2,1" the
            // stylesheet sees 4 members and 0 backups per member.
            return new ClusterXML(members, backups, url.getClusterSchema(), space, null, "", memberList)
                    .createClusterPolicy(containerName + ":" + space);
        }
        catch (CreateException e)
        {
            // A CreateException passes through unchanged; every other failure, from I/O or XML or
            // the stylesheet, is wrapped with the space URL.
            throw e;
        }
        catch (Exception e)
        {
            throw new CreateException("Failed to build the cluster of <" + url.getURL() + ">: " + e, e);
        }
    }

    /**
     * The cluster policy of the member <code>memberName</code> (<code>container:space</code>) of the
     * cluster XML file <code>clusterConfigURL</code> (a space's cluster config-url).
     */
    public static ClusterPolicy createClusterPolicy(String clusterConfigURL, String memberName) throws CreateException
    {
        try
        {
            return new ClusterXML(clusterConfigURL).createClusterPolicy(memberName);
        }
        catch (CreateException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new CreateException("Failed to read cluster config <" + clusterConfigURL + ">: " + e, e);
        }
    }

    public ClusterPolicy createClusterPolicy(String memberName) throws CreateException
    {
        Element cluster = getClusterElement();
        if (cluster == null)
            throw new CreateException("No cluster-config in " + clusterFileURL + ".");

        ClusterPolicy policy = new ClusterPolicy();
        policy.m_ClusterName = getNodeValueIfExists(cluster, "cluster-name");
        Element distCache = getChildElement(cluster, "dist-cache");
        if (distCache != null)
            policy.m_DCacheConfigName = getNodeValueIfExists(distCache, "config-name");
        policy.m_ClusterGroupMember = memberName;
        // a dynamic cluster: logical partitions (and copies of each) over the spaces that join it
        Element dynamic = getChildElement(cluster, "dynamic-cluster");
        if (dynamic != null)
        {
            // An absent logic-members value leaves 0, which keeps the policy static; logic-copies
            // defaults to 1 only when a dynamic-cluster element exists.
            policy._logicMembers = parseInt(getNodeValueIfExists(dynamic, "logic-members"), 0);
            policy._logicCopies = parseInt(getNodeValueIfExists(dynamic, "logic-copies"), 1);
        }

        // members
        Map<String, String> memberURLs = new LinkedHashMap<String, String>();
        Map memberProps = new HashMap();
        Element clusterMembers = getChildElement(cluster, "cluster-members");
        // Unlike groups, this section is mandatory, as is a name for every member.
        if (clusterMembers == null)
            throw new CreateException("<cluster-members> tag not found in " + clusterFileURL + " cluster config file.");
        for (Element m : getChildElements(clusterMembers, "member"))
        {
            String name = getNodeValueIfExists(m, "member-name");
            if (name == null)
                throw new CreateException("\"member-name\" tag or value not exists in " + clusterFileURL + ".");
            memberURLs.put(name, getNodeValueIfExists(m, "member-url"));
            memberProps.put(name, readParams(m));
        }
        policy.m_AllClusterMemberList = new ArrayList<String>(memberURLs.keySet());
        policy.m_ClusterMembersProperties = memberProps;

        Element cacheLoader = getChildElement(cluster, "cache-loader");
        if (cacheLoader != null)
        {
            // a ${property} value (as the cluster wizard writes) is the system property, else the default
            policy.m_CacheLoaderConfig.externalDataSource = parseBoolean(JSpaceUtilities.getPropertyFromSystem(
                    getNodeValueIfExists(cacheLoader, "external-data-source"), null),
                    ClusterPolicy.CacheLoaderConfig.externalDataSourceDefault());
            policy.m_CacheLoaderConfig.centralDataSource = parseBoolean(JSpaceUtilities.getPropertyFromSystem(
                    getNodeValueIfExists(cacheLoader, "central-data-source"), null),
                    ClusterPolicy.CacheLoaderConfig.centralDataSourceDefault());
        }

        ReplicationPolicy.MirrorServiceConfig mirror = null;
        Element mirrorElement = getChildElement(cluster, "mirror-service");
        // The mirror is configured only when enabled reads true; otherwise mirror stays null, and
        // no group gets a mirror member.
        if (mirrorElement != null && parseBoolean(getNodeValueIfExists(mirrorElement, "enabled"), false))
        {
            mirror = new ReplicationPolicy.MirrorServiceConfig();
            mirror.serviceURL = getNodeValueIfExists(mirrorElement, "url");
            mirror.bulkSize = parseInt(getNodeValueIfExists(mirrorElement, "bulk-size"),
                    Integer.parseInt(MIRROR_SERVICE_BULK_SIZE_DEFAULT_VALUE));
            mirror.intervalMillis = parseLong(getNodeValueIfExists(mirrorElement, "interval-millis"),
                    Long.parseLong(MIRROR_SERVICE_INTERVAL_MILLIS_DEFAULT_VALUE));
            mirror.intervalOpers = parseInt(getNodeValueIfExists(mirrorElement, "interval-opers"),
                    Integer.parseInt(MIRROR_SERVICE_INTERVAL_OPERS_DEFAULT_VALUE));
        }

        // groups
        policy.m_ReplicationGroups = new ArrayList<ReplicationPolicy>();
        // A missing groups element yields no groups, so the policy then carries members only and
        // no replication, load-balancing or fail-over.
        Element groups = getChildElement(cluster, "groups");
        for (Element group : getChildElements(groups, "group"))
        {
            String groupName = getNodeValueIfExists(group, "group-name");
            Element groupMembers = getChildElement(group, "group-members");
            List<String> names = new ArrayList<String>();
            List urls = new ArrayList();
            for (Element m : getChildElements(groupMembers, "member"))
            {
                String name = getNodeValueIfExists(m, "member-name");
                // Unnamed members are skipped, so names and urls stay parallel.
                if (name == null)
                    continue;
                names.add(name);
                // The URL comes from cluster-members by name; a name that is not listed there, or
                // a URL that will not parse, gives null.
                urls.add(toSpaceURL(memberURLs.get(name)));
            }
            // Membership decides whether this group may supply the member's own replication,
            // load-balancing and fail-over policies.
            boolean own = names.contains(memberName);

            Element replElement = getChildElement(group, "repl-policy");
            if (replElement != null)
            {
                // the group replicates to its mirror service too: a member named container:space of its url
                List<String> replNames = names;
                List replUrls = urls;
                SpaceURL mirrorURL = mirror == null ? null : toSpaceURL(mirror.serviceURL);
                // The mirror joins a group's replication only when its container:space name is not
                // already a group member.
                if (mirrorURL != null && !names.contains(mirrorURL.getContainerName() + ":" + mirrorURL.getSpaceName()))
                {
                    // Copies are made, so the names and urls later handed to load-balancing and
                    // fail-over exclude the mirror.
                    replNames = new ArrayList<String>(names);
                    replNames.add(mirrorURL.getContainerName() + ":" + mirrorURL.getSpaceName());
                    replUrls = new ArrayList(urls);
                    replUrls.add(mirrorURL);
                }
                // Groups this member is not in are still added to m_ReplicationGroups, with a null
                // own member name.
                ReplicationPolicy repl = createReplicationPolicy(replElement, groupName, groupMembers, replNames, replUrls,
                        own ? memberName : null, mirror);
                policy.m_ReplicationGroups.add(repl);
                // Only the first replicated group containing the member sets m_ReplicationPolicy
                // and m_Replicated; later ones are recorded only in m_ReplicationGroups.
                if (own && policy.m_ReplicationPolicy == null)
                {
                    policy.m_ReplicationPolicy = repl;
                    policy.m_Replicated = true;
                }
            }
            // Load-balancing and fail-over are taken only from groups the member belongs to, and
            // in each case the first such group wins.
            if (!own)
                continue;

            Element lbElement = getChildElement(group, "load-bal-policy");
            if (lbElement != null && policy.m_LoadBalancingPolicy == null)
                policy.m_LoadBalancingPolicy = createLoadBalancingPolicy(lbElement, groupName, names, urls);

            Element foElement = getChildElement(group, "fail-over-policy");
            if (foElement != null && policy.m_FailOverPolicy == null)
                policy.m_FailOverPolicy = createFailOverPolicy(foElement, groupName, names, urls);
        }
        return policy;
    }

    private ReplicationPolicy createReplicationPolicy(Element replElement, String groupName, Element groupMembers,
            List<String> names, List urls, String ownMemberName, ReplicationPolicy.MirrorServiceConfig mirror)
    {
        ReplicationPolicy repl = new ReplicationPolicy();
        repl.m_OwnMemberName = ownMemberName;
        repl.m_ReplicationGroupName = groupName;
        repl.m_ReplicationGroupMembersNames = names;
        repl.m_ReplicationGroupMembersURLs = urls;
        repl.m_ReplMemberPolicyDescTable = new HashMap<String, ReplicationPolicy.ReplicationPolicyDescription>();
        // Each description is built against the names that include the mirror, so transmission
        // targets that name the mirror are kept.
        for (String name : names)
            repl.m_ReplMemberPolicyDescTable.put(name, createReplDescPolicy(name, groupMembers, names));

        repl.m_ReplicationMode = getNodeValueIfExists(replElement, "replication-mode");
        if (repl.m_ReplicationMode == null)
            repl.m_ReplicationMode = "async";
        // Only "partial-replication" gives 1; any other value, or none, gives 0.
        repl.m_PolicyType = "partial-replication".equals(getNodeValueIfExists(replElement, "policy-type")) ? 1 : 0;
        repl.m_Recovery = parseBoolean(getNodeValueIfExists(replElement, "recovery"), false);
        repl.m_ReplicateNotifyTemplates = parseBoolean(getNodeValueIfExists(replElement, "replicate-notify-templates"), false);
        repl.m_TriggerNotifyTemplates = parseBoolean(getNodeValueIfExists(replElement, "trigger-notify-templates"), false);
        repl.m_SpaceFinderTimeout = parseLong(getNodeValueIfExists(replElement, "repl-find-timeout"), 5000);
        repl.m_SpaceFinderReportInterval = parseLong(getNodeValueIfExists(replElement, "repl-find-report-interval"),
                Long.parseLong(REPL_FIND_REPORT_INTERVAL_DEFAULT_VALUE));
        repl.m_ReplicateOriginalState = parseBoolean(getNodeValueIfExists(replElement, "repl-original-state"), false);
        String communicationMode = getNodeValueIfExists(replElement, "communication-mode");
        if (communicationMode != null)
            repl.m_CommunicationMode = communicationMode;
        repl.m_MaxRedoLogCapacity = parseLong(getNodeValueIfExists(replElement, "redo-log-capacity"),
                Long.parseLong(REPL_REDO_LOG_CAPACITY_DEFAULT_VALUE));

        // A missing async-replication element still works, because getNodeValueIfExists(null, ...)
        // returns null and every async setting takes its literal default.
        Element async = getChildElement(replElement, "async-replication");
        repl.m_SyncOnCommit = parseBoolean(getNodeValueIfExists(async, "sync-on-commit"), false);
        repl.m_SyncOnCommitTimeout = parseLong(getNodeValueIfExists(async, "sync-on-commit-timeout"), 300000);
        repl.m_ReplicationChunkSize = parseInt(getNodeValueIfExists(async, "repl-chunk-size"), 500);
        repl.m_ReplicationIntervalMillis = parseLong(getNodeValueIfExists(async, "repl-interval-millis"), 3000);
        repl.m_ReplicationIntervalOperations = parseInt(getNodeValueIfExists(async, "repl-interval-opers"), 500);

        // Values that the sync-replication element omits keep whatever SyncReplPolicy's
        // constructor set, because those fields serve as their own defaults.
        SyncReplPolicy sync = new SyncReplPolicy();
        Element syncElement = getChildElement(replElement, "sync-replication");
        if (syncElement != null)
        {
            sync.todoQueueTimeout = parseLong(getNodeValueIfExists(syncElement, "todo-queue-timeout"), sync.todoQueueTimeout);
            sync.holdTxnLockUntilSyncReplication = parseBoolean(getNodeValueIfExists(syncElement, "hold-txn-lock"),
                    Boolean.valueOf(HOLD_TXN_LOCK_DEFAULT_VALUE).booleanValue());
            Element unicast = getChildElement(syncElement, "unicast");
            if (unicast != null)
            {
                sync.unicastMinThreadPoolSize = parseInt(getNodeValueIfExists(unicast, "min-work-threads"),
                        sync.unicastMinThreadPoolSize);
                sync.unicastMaxThreadPoolSize = parseInt(getNodeValueIfExists(unicast, "max-work-threads"),
                        sync.unicastMaxThreadPoolSize);
            }
            Element multicast = getChildElement(syncElement, "multicast");
            if (multicast != null)
            {
                sync.multicastIpGroup = getNodeValueIfExists(multicast, "ip-group");
                sync.multicastPort = parseInt(getNodeValueIfExists(multicast, "port"), sync.multicastPort);
                sync.multicastMinThreadPoolSize = parseInt(getNodeValueIfExists(multicast, "min-work-threads"),
                        sync.multicastMinThreadPoolSize);
                sync.multicastMaxThreadPoolSize = parseInt(getNodeValueIfExists(multicast, "max-work-threads"),
                        sync.multicastMaxThreadPoolSize);
            }
        }
        repl.m_SyncReplPolicy = sync;
        // The same mirror config object is shared by every group's replication policy.
        repl.m_MirrorServiceConfig = mirror;
        return repl;
    }

    private static LoadBalancingPolicy.BroadcastCondition toBroadcastCondition(String condition, String operation)
    {
        // An absent condition defaults by operation: write and notify are not broadcast, while
        // read, take and default broadcast when the template has null values.
        if (condition == null)
            condition = operation.equals("write") || operation.equals("notify") ? "broadcast-disabled"
                    : "broadcast-if-null-values";
        for (int i = 0; i < BROADCAST_CONDITIONS_ARRAY.length; i++)
            if (BROADCAST_CONDITIONS_ARRAY[i].equalsIgnoreCase(condition))
                return LoadBalancingPolicy.BroadcastCondition.values()[i];
        return LoadBalancingPolicy.BroadcastCondition.BROADCAST_IF_NULL_VALUES;
    }

    private LoadBalancingPolicy.LoadBalancingPolicyDescription createLBDescription(Element lbElement, String operation)
    {
        Element e = getChildElement(lbElement, operation);
        // An absent operation element leaves that operation's description null.
        if (e == null)
            return null;
        LoadBalancingPolicy.LoadBalancingPolicyDescription d = new LoadBalancingPolicy.LoadBalancingPolicyDescription();
        d.m_PolicyType = getNodeValueIfExists(e, "policy-type");
        d.m_Properties = readParams(e);
        d.m_BroadcastCondition = toBroadcastCondition(getNodeValueIfExists(e, "broadcast-condition"), operation);
        return d;
    }

    private LoadBalancingPolicy createLoadBalancingPolicy(Element lbElement, String groupName, List<String> names,
            List urls)
    {
        LoadBalancingPolicy lb = new LoadBalancingPolicy();
        lb.loadBalanceGroupName = groupName;
        lb.loadBalanceGroupMembersNames = names;
        lb.loadBalanceGroupMembersURLs = urls;
        lb.m_ImplementationClassName = getNodeValueIfExists(lbElement, "load-bal-impl-class");
        lb.m_ApplyOwnership = parseBoolean(getNodeValueIfExists(lbElement, "apply-ownership"), false);
        // The disable-parallel-scattering element feeds m_DisableMultiSpacesBroadcast.
        lb.m_DisableMultiSpacesBroadcast = parseBoolean(getNodeValueIfExists(lbElement, "disable-parallel-scattering"),
                false);
        lb.m_WriteOperationsPolicy = createLBDescription(lbElement, "write");
        lb.m_ReadOperationsPolicy = createLBDescription(lbElement, "read");
        lb.m_TakeOperationsPolicy = createLBDescription(lbElement, "take");
        lb.m_NotifyOperationsPolicy = createLBDescription(lbElement, "notify");
        lb.m_DefaultPolicy = createLBDescription(lbElement, "default");
        return lb;
    }

    private FailOverPolicy.FailOverPolicyDescription createFODescription(Element foElement, String operation)
    {
        Element e = getChildElement(foElement, operation);
        if (e == null)
            return null;
        FailOverPolicy.FailOverPolicyDescription d = new FailOverPolicy.FailOverPolicyDescription();
        String type = getNodeValueIfExists(e, "policy-type");
        // Matching ignores case; an unknown or missing type leaves m_PolicyType as constructed,
        // and the index of the match is the stored value.
        for (int i = 0; i < FAIL_OVER_POLICIES.length; i++)
            if (FAIL_OVER_POLICIES[i].equalsIgnoreCase(type))
                d.m_PolicyType = i;
        d.m_DisableAlternateGroups = parseBoolean(getNodeValueIfExists(e, "disable-alternate-group"), false);
        Element backupMembers = getChildElement(e, "backup-members");
        if (backupMembers != null)
        {
            // The map keeps the document order of source members, and each source's backup list
            // keeps its own order.
            d.m_BackupMemberNames = new LinkedHashMap();
            for (Element m : getChildElements(backupMembers, "member"))
            {
                String source = getNodeValueIfExists(m, "source-member");
                List backups = new ArrayList();
                for (Element b : getChildElements(m, "backup-member"))
                    backups.add(b.getTextContent().trim());
                // Backups listed under a member with no source-member are dropped.
                if (source != null)
                    d.m_BackupMemberNames.put(source, backups);
            }
        }
        Element backupOnly = getChildElement(e, "backup-members-only");
        if (backupOnly != null)
        {
            d.m_BackupOnly = new ArrayList();
            for (Element b : getChildElements(backupOnly, "backup-member-only"))
                d.m_BackupOnly.add(b.getTextContent().trim());
        }
        return d;
    }

    private FailOverPolicy createFailOverPolicy(Element foElement, String groupName, List<String> names, List urls)
    {
        FailOverPolicy fo = new FailOverPolicy();
        fo.failOverGroupName = groupName;
        fo.failOverGroupMembersNames = names;
        fo.failOverGroupMembersURLs = urls;
        fo.setFailBackEnabled(parseBoolean(getNodeValueIfExists(foElement, "fail-back"), false));
        // The member lookup timeout defaults to 2000 when fail-over-find-timeout is absent or not
        // numeric.
        fo.spaceFinderTimeout = parseLong(getNodeValueIfExists(foElement, "fail-over-find-timeout"), 2000);
        fo.m_WriteFOPolicy = createFODescription(foElement, "write");
        fo.m_ReadFOPolicy = createFODescription(foElement, "read");
        fo.m_TakeFOPolicy = createFODescription(foElement, "take");
        fo.m_NotifyFOPolicy = createFODescription(foElement, "notify");
        fo.m_DefaultFOPolicy = createFODescription(foElement, "default");
        Element alternate = getChildElement(foElement, "alternate-groups");
        // alterGroup stays unset unless alternate-groups exists, and its order follows the group
        // elements.
        if (alternate != null)
        {
            List<Element> groups = getChildElements(alternate, "group");
            fo.alterGroup = new String[groups.size()];
            for (int i = 0; i < groups.size(); i++)
                fo.alterGroup[i] = groups.get(i).getTextContent().trim();
        }
        return fo;
    }
}
