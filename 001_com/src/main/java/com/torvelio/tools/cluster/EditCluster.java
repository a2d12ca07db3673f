/*
 * Builds an editable in-memory model of a cluster configuration document, either from a file, from
 * an already-parsed DOM, or from a layout that ClusterXML generates from member counts.
 * Initialization first reads every member, splitting them into primary and backup arrays and
 * appending an optional mirror member. It then builds one GroupInfo per group, each with its own
 * cloned members and with replication, load-balancing and fail-over settings taken from the
 * group's first member. After construction, callers can push runtime state in: service IDs per
 * member name, or a list of live members that replaces the member set.
 */
package com.torvelio.tools.cluster;

import com.torvelio.core.CreateException;
import com.torvelio.core.client.SpaceURL;
import com.torvelio.core.client.SpaceURLParser;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.ClusterXML;
import com.torvelio.core.cluster.FailOverPolicy;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.cluster.dynamic.IMemberData;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.jini.core.lookup.ServiceID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps the ClusterXML handle and the arrays derived from it; the arrays are filled once by init()
 * and later changed only by setSpaceIDToMember and updateClusterActiveMembers.
 */
public class EditCluster
{

    // DOM tree and document URL
    private Document rootDoc;

    /**
     * Location reported by ClusterXML after loading; it is also put into CreateException messages
     * so a failing document can be found.
     */
    private String clusterConfigFile;

    /**
     * Value of the cluster-name element under the document root; it is null when that element is
     * absent, and it is also what toString returns.
     */
    private String clusterName;

    /**
     * Every member in document order, plus the mirror member as the last entry when a mirror
     * config is given; this array is replaced wholesale by updateClusterActiveMembers.
     */
    private ClusterMemberInfo[] clusterMembers;

    // primary <cluster-members>
    private ClusterMemberInfo[] primaryMembers;

    // backups <cluster-members>
    private ClusterMemberInfo[] backupsMembers;

    /**
     * Counts backup members that share the first backup prefix seen, not all backups; see the
     * trace in createClusterMemberProperties.
     */
    private int backupsPerMember;

    // <cluster-group>
    private GroupInfo[] clusterGroups;

    // Cluster XML Schema file manipulator interface
    private ClusterXML clusterXML;

    /**
     * Set at the end of init(), so it marks when parsing finished rather than when construction
     * began.
     */
    private long creationTime;

    /**
     * Must be assigned before init() runs, because member parsing checks it to decide whether to
     * add a mirror member.
     */
    private ReplicationPolicy.MirrorServiceConfig _mirrorServiceConfig;

    /**
     * Kept so createGroupMembers can append the mirror to every group after the members named in
     * the XML.
     */
    private ClusterMemberInfo _mirrorMemInfo;

    private static Logger _logger = Logger.getLogger("com.mileren.ui.cluster.view");


    /**
     * Loads the configuration from the given file; with no container and no policy, no mirror
     * member is created.
     */
    public EditCluster(String clusterConfigFile) throws Exception
    {
        this(clusterConfigFile, null, null);
    }

    /**
     * When a DOM is supplied it is wrapped directly instead of reading clusterConfigFile; the
     * mirror config is taken from the policy's replication settings only when both are present.
     */
    public EditCluster(String clusterConfigFile, Document container, ClusterPolicy clusterPolicy) throws Exception
    {
        if ( container == null )
            clusterXML = new ClusterXML(clusterConfigFile);
        else
            clusterXML = new ClusterXML(container, "remote location");

        if (clusterPolicy != null && clusterPolicy.m_ReplicationPolicy != null)
            _mirrorServiceConfig = clusterPolicy.m_ReplicationPolicy.getMirrorServiceConfig();

        // Called last because init() depends on both clusterXML and _mirrorServiceConfig being
        // set.
        init();
    }

    /**
     * Has ClusterXML generate the cluster document from member counts and naming parameters; no
     * mirror config is set on this path.
     */
    public EditCluster(final int addedMembers, final int existingMembers, String base_name, String group_name,
            String cluster_schema_path, String schema_name)
            throws Exception
    {
        clusterXML = new ClusterXML(addedMembers, existingMembers, base_name, group_name, cluster_schema_path,
                schema_name, null);
        init();
    }

    /**
     * The order is fixed: members must be built before groups, because createGroupMembers reads
     * clusterMembers and _mirrorMemInfo.
     */
    private void init()
            throws Exception
    {
        // The URL and root document come from ClusterXML, so all three constructors share this
        // parsing path.
        clusterConfigFile = clusterXML.getClusterFileURL();
        rootDoc = clusterXML.getXMLRootDocument();

        // Cluster name
        Element clusterElement = rootDoc.getDocumentElement();
        // The cluster name is read from the document's root cluster element.
        clusterName = ClusterXML.getNodeValueIfExists(clusterElement, "cluster-name");

        // Cluster members
        clusterMembers = createClusterMemberProperties(clusterName);

        // Cluster groups
        clusterGroups = createClusterGroups(clusterName);

        // Recorded only after members and groups parse without a CreateException.
        creationTime = System.currentTimeMillis();
    }

    public String getClusterSchemaName()
    {
        // Falls back to null when no ClusterXML handle exists.
        return clusterXML != null ? clusterXML.getClusterSchemaName() : null;
    }

    public boolean useClusterSchema()
    {
        // Falls back to false when no ClusterXML handle exists.
        return clusterXML != null ? clusterXML.useClusterSchema() : false;
    }

    /** @return true when dynamic members configuration RealXML is used */
    public boolean isGenerateMembersDynamically()
    {
        return clusterXML != null ? clusterXML.isGenerateMembersDynamically() : false;
    }

    /**
     * Returns the cluster name, which may be null if the document lacks cluster-name.
     */
    public String toString()
    {
        return clusterName;
    }

    /**
     * @return Array of ClusterMemberInfo objects
     */
    public ClusterMemberInfo[] getClusterMembers()
    {
        return clusterMembers;
    }
    
    /**
     * Holds non-backup members plus the mirror member, when there is one.
     */
    public ClusterMemberInfo[] getPrimaryMemers()
    {
        return primaryMembers;
    }

    /**
     * Holds members whose names contain at least two underscores.
     */
    public ClusterMemberInfo[] getBackupsMemers()
    {
        return backupsMembers;
    }
    
    public int getBackupsPerMember()
    {
        return backupsPerMember;
    }
    /**
     * @return Array of GroupInfo objects.
     */
    public GroupInfo[] getClusterGroups()
    {
        return clusterGroups;
    }

    /**
     * Returns the name of this cluster
     * 
     * @return cluster name
     */
    public String getClusterName()
    {
        return clusterName;
    }

    /**
     * Returns the URL of the cluster XML schema file
     * 
     * @return cluster XML schema file name
     */
    public String getClusterFile()
    {
        return clusterConfigFile;
    }

    /**
     * Returns the cluster member info
     * 
     * @param clusterName
     *            cluster name
     * @return cluster member info
     * @throws CreateException
     */
    private ClusterMemberInfo[] createClusterMemberProperties(String clusterName)
            throws CreateException
    {
        Vector v = new Vector();
        Vector primaryV = new Vector();
        Vector backupsV = new Vector();
        String currbkpPrefix= null;
        
        // Reset here because the count is accumulated inside the member loop.
        backupsPerMember=0;

        NodeList clustersMembersList = rootDoc.getElementsByTagName("cluster-members");

        if (clustersMembersList.getLength() == 0)
            throw new CreateException("<cluster-members> tag not found in "
                    + clusterConfigFile + " cluster config file.");

        // getElementsByTagName searches all descendants, so member elements nested at any depth
        // under the first cluster-members are included.
        NodeList memberNode = ((Element) clustersMembersList.item(0)).getElementsByTagName("member");

        for (int k = 0; k < memberNode.getLength(); k++)
        {
            Vector memberParamTable = new Vector();
            String memberName = ClusterXML.getNodeValueIfExists((Element) memberNode.item(k), "member-name");

            String mName = ClusterXML.getNodeValueIfExists((Element) memberNode.item(k), "member-url");

            SpaceURL spaceURL = null;
            try
            {
                // A malformed member-url is logged, and the member is still created with a null
                // SpaceURL.
                spaceURL = SpaceURLParser.parseURL(mName);
            }
            catch (MalformedURLException mex)
            {
                _logger.log(Level.SEVERE,mex.toString(),mex);
            }

            NodeList memberParamList = ((Element) memberNode.item(k)).getElementsByTagName("param");

            // Each param becomes a two-element Vector [name, value]; a param lacking either child
            // value aborts the whole load.
            for (int i = 0; i < memberParamList.getLength(); i++)
            {
                String pName = ClusterXML.getNodeValueIfExists((Element) memberParamList.item(i), "param-name");

                String pValue = ClusterXML
                        .getNodeValueIfExists((Element) memberParamList.item(i), "param-value");

                if (pName == null)
                    throw new CreateException("\"param-name\" tag or value not exists for "
                            + memberName + " member name. Check " + clusterConfigFile + " cluster config file.");
                if (pValue == null)
                    throw new CreateException("\"param-value\" tag or value not exists for "
                            + memberName + " member name. Check " + clusterConfigFile + " cluster config file.");

                Vector pv = new Vector();
                pv.add(pName);
                pv.add(pValue);
                memberParamTable.add(pv);
            }
            // Backup detection depends only on the member name, so member-name must be present,
            // since indexOf is called on it.
            boolean isBackup = false;

            //check if member is a backup member
            int f1 = memberName.indexOf('_');
            if (f1 != -1)
            {
                int f2 = memberName.indexOf('_', f1 + 1);// a backup member name contains at least two "_"
                if (f2 != -1) 
                {
                    isBackup= true; 
                    // The prefix runs up to the second underscore. Trace for names "s_c1",
                    // "s_c1_1", "s_c1_2", "s_c2_1": "s_c1" is primary; "s_c1_1" sets prefix "s_c1"
                    // and the count to 1; "s_c1_2" matches, giving 2; "s_c2_1" has prefix "s_c2"
                    // and is not counted, so backupsPerMember ends at 2.
                    String bkpPrefix=memberName.substring(0,memberName.indexOf('_', f1 + 1));
                    if (currbkpPrefix==null)
                    {   
                        currbkpPrefix=bkpPrefix;
                        backupsPerMember++;
                    }
                    else
                    {
                        if (currbkpPrefix.equals(bkpPrefix))
                            backupsPerMember++;
                    }
                }
            }

            // The group is passed as null here; createGroupMembers assigns group names later, on
            // the originals and on clones.
            ClusterMemberInfo m = new ClusterMemberInfo(memberName, spaceURL, clusterName, null, memberParamTable, isBackup,
                    null/* spaceID of the member when active */, false); 
            // The same object goes into both the full list and the primary or backup list, so the
            // three arrays share instances.
            v.add(m);
            if (m.isBackup)
                backupsV.add(m);
            else
                primaryV.add(m);
        }

        Vector defaultRecoveryCM = new Vector(1);
        defaultRecoveryCM.add(new Vector(1));
        
        // add mirror member
        if (_mirrorServiceConfig != null)
        {
        	// The mirror is appended after all XML members, so it is always the last entry of both
        	// the full and the primary arrays.
        	_mirrorMemInfo = createMirrorClusterMember();
            v.add(_mirrorMemInfo);
            primaryV.add(_mirrorMemInfo);
        }
        primaryMembers=(ClusterMemberInfo[])primaryV.toArray(new ClusterMemberInfo[primaryV.size()]);
        backupsMembers=(ClusterMemberInfo[])backupsV.toArray(new ClusterMemberInfo[backupsV.size()]);
             
        return (ClusterMemberInfo[])v.toArray(new ClusterMemberInfo[0]);
    }

	/**
	 * Builds a member for the mirror service from its URL, with an empty param table and the
	 * mirror flag set to true.
	 */
	private ClusterMemberInfo createMirrorClusterMember() 
	{
		SpaceURL url = null;
		try
		{
			url = SpaceURLParser.parseURL(_mirrorServiceConfig.serviceURL);
		}
		catch (MalformedURLException mex)
		{
			_logger.log(Level.SEVERE,mex.toString(),mex);
		}
        
		// The raw URL text is the fallback name when parsing fails.
		String name = _mirrorServiceConfig.serviceURL;
		if (url != null)
        {
        	String containerName = url.getContainerName();
        	String spaceName = url.getSpaceName();
        	// The name becomes "container:space" when the URL names a container, otherwise just
        	// the space name; for example, container c1 and space mySpace give "c1:mySpace".
        	name = spaceName;
        	if (containerName != null)
        		name  = containerName+":"+spaceName;
        }
		
        return new ClusterMemberInfo(name, 
        											url, 
        											clusterName, 
        											null, //group name is null 
        											new Vector(1), 
        											false,
							                         null/*spaceID of the member when active*/,
							                         true);
	}

    /**
     * Returns the cluster group info
     * 
     * @param clusterName
     *            cluster name
     * @return cluster group info array
     * @throws CreateException
     */
    private GroupInfo[] createClusterGroups(String clusterName)
            throws CreateException
    {
        Vector v = new Vector();

        NodeList groupsList = rootDoc.getElementsByTagName("group");

        if (groupsList.getLength() == 0)
            throw new CreateException("<group> tag not found in " + clusterConfigFile
                    + " cluster config file.");

        for (int k = 0; k < groupsList.getLength(); k++)
        {

            Element groupsElement = (Element) groupsList.item(k);

            NodeList memberList = groupsElement.getElementsByTagName("member-name");

            if (memberList.getLength() > 0)
            {
                String groupName = ClusterXML.getNodeValueIfExists(groupsElement, "group-name");

                // Needs clusterMembers to be populated already, because group members are looked
                // up there by name.
                ClusterMemberInfo[] groupMembers = createGroupMembers(groupsElement, groupName);

                // The first resolved member in document order is the one whose policy supplies the
                // group's replication and fail-over settings.
                String policyMemberName = groupMembers[0].memberName;
                GroupInfo.ReplicationInfo replication = createReplicationGroup(groupName, policyMemberName);
                GroupInfo.LoadBalancingInfo loadBalancing = createLoadBalancingGroup(groupsElement);
                FailOverPolicy failOver = createFailOverGroup(groupName, policyMemberName);

                GroupInfo clusterGroup = new GroupInfo(replication, loadBalancing, failOver, groupName, clusterName);
                clusterGroup.groupMembers = groupMembers;

                v.add(clusterGroup);

                // The transmission-matrix flag turns on if any member has non-empty transmission
                // policies, replication filters or a recovery setting; the first hit ends the
                // scan.
                if (replication != null)
                {
                    // set transmission matrix flag on
                    for (int i = 0; i < groupMembers.length; i++)
                    {
                        if ((groupMembers[i].m_replTransmissionPolicies != null &&
                                groupMembers[i].m_replTransmissionPolicies.size() > 0) ||
                                groupMembers[i].m_replFilters != null || groupMembers[i].m_replRecovery != null)
                        {
                            replication.m_TransmissionMatrix = true;
                            break;
                        }
                    }
                }
            }
        }

        return (GroupInfo[]) v.toArray(new GroupInfo[v.size()]);
    }

    /**
     * Resolves the member-name entries of one group against clusterMembers and attaches per-member
     * replication filters, recovery and transmission policies computed by ClusterXML.
     */
    private ClusterMemberInfo[] createGroupMembers(Element groupsElement, String groupName)
            throws CreateException
    {
        Vector members = new Vector();
        List memberNames = new ArrayList();
        List memberParents = new ArrayList();

        // The map holds clones keyed by name, so the attributes set below land on group-specific
        // copies; a later member with a duplicate name replaces an earlier one.
        Map memberMap = new HashMap(clusterMembers.length);
        for (int i = 0; i < clusterMembers.length; i++)
        {
            ClusterMemberInfo m = clusterMembers[i];
            // The group name is set on the shared original before cloning, so each clone carries
            // this group's name, and the originals keep the name of the last group processed.
            m.setGroupName(groupName);
            memberMap.put(m.memberName, m.clone());
        }

        NodeList memberList = groupsElement.getElementsByTagName("member-name");
        // A group needs at least two member-name entries; names not found among cluster members
        // are then skipped without error.
        if (memberList.getLength() <= 1)
            throw new CreateException("The group: " + groupName + " should contain at least 2 cluster members.");

        for (int i = 0, n = memberList.getLength(); i < n; i++)
        {
            ClusterMemberInfo m = (ClusterMemberInfo) memberMap.get(memberList.item(i).getFirstChild().getNodeValue());
            if (m != null)
            {
                members.add(m);
                memberNames.add(m.memberName);
                // The enclosing element of each member-name is kept, in parallel with members and
                // memberNames, for createReplDescPolicy.
                memberParents.add(memberList.item(i).getParentNode());
            }
        }
        
        //add mirror
        if (_mirrorMemInfo != null)
        {
        	ClusterMemberInfo m = (ClusterMemberInfo) memberMap.get(_mirrorMemInfo.memberName);
        	if (m != null)
        	{
        		members.add(m);
        		memberNames.add(m.memberName);
        		// The mirror has no member-name element of its own, so it borrows the parent of
        		// the group's first member-name entry.
        		memberParents.add(memberList.item(0).getParentNode());
        	}
        }

        for (int i = 0, n = members.size(); i < n; i++)
        {
            ClusterMemberInfo m = (ClusterMemberInfo) members.get(i);

            ReplicationPolicy.ReplicationPolicyDescription rpd =
                    clusterXML.createReplDescPolicy(m.memberName, (Element) memberParents.get(i), memberNames);

            ClusterMemberInfo.ReplFilters replFilters = null;
            ClusterMemberInfo.ReplRecovery replRecovery = null;
            // A ReplFilters object is created only when an input or output filter class is named;
            // parameter URLs are copied only when set.
            if (rpd.inputReplicationFilterClassName != null)
            {
                replFilters = new ClusterMemberInfo.ReplFilters();

                replFilters.inputReplicationFilterClassName = rpd.inputReplicationFilterClassName;

                if (rpd.inputReplicationFilterParamUrl != null)
                    replFilters.inputReplicationFilterParamUrl = rpd.inputReplicationFilterParamUrl;
            }

            if (rpd.outputReplicationFilterClassName != null)
            {
                if (replFilters == null)
                    replFilters = new ClusterMemberInfo.ReplFilters();

                replFilters.outputReplicationFilterClassName = rpd.outputReplicationFilterClassName;

                if (rpd.outputReplicationFilterParamUrl != null)
                    replFilters.outputReplicationFilterParamUrl = rpd.outputReplicationFilterParamUrl;
            }

            // Recovery settings are attached only when a source member for recovery is given.
            if (rpd.sourceMemberRecovery != null)
            {
                String fromMember = (rpd.sourceMemberRecovery == null)
                                                                      ? "First available member"
                                                                      : rpd.sourceMemberRecovery;
                replRecovery = new ClusterMemberInfo.ReplRecovery(rpd.memberRecovery, fromMember);
            }

            m.createClusterMemberAttributes(rpd.replTransmissionPolicies, replFilters, replRecovery);
        }

        return (ClusterMemberInfo[]) members.toArray(new ClusterMemberInfo[members.size()]);
    }

    /**
     * Returns null when the group has no load-bal-policy; otherwise only the first such element is
     * read.
     */
    private GroupInfo.LoadBalancingInfo createLoadBalancingGroup(Element gElement)
            throws CreateException
    {
        GroupInfo.LoadBalancingInfo loadBalancing = null;
        Element loadBalancingElement;

        NodeList loadBalPolicyList = gElement.getElementsByTagName("load-bal-policy");

        if (loadBalPolicyList.getLength() > 0)
        {
            loadBalancing = new GroupInfo.LoadBalancingInfo();

            loadBalancingElement = (Element) loadBalPolicyList.item(0);

            loadBalancing.m_ImplementationClassName = ClusterXML.getNodeValueIfExists(loadBalancingElement,
                    "load-bal-impl-class");

            final String applyOwnershipStr =
                    ClusterXML.getNodeValueIfExists(loadBalancingElement, "apply-ownership");
            // Boolean.parseBoolean yields true only for "true" in any letter case, so any other
            // text means false, as does a missing tag.
            loadBalancing.setApplyOwnership(applyOwnershipStr != null
                    ? Boolean.parseBoolean(applyOwnershipStr)
                    : false);

            final String disableParallleScatterigStr =
                    ClusterXML.getNodeValueIfExists(loadBalancingElement,
                            "disable-parallel-scattering");
            loadBalancing.setDisableParallelScattering(disableParallleScatterigStr != null
                    ? Boolean.parseBoolean(disableParallleScatterigStr)
                    : false);

            final String proxyBroadcastThreadPoolMinSizeStr =
                    ClusterXML.getNodeValueIfExists(loadBalancingElement, "proxy-broadcast-threadpool-min-size");
            // A missing or empty size becomes 0; non-numeric text throws NumberFormatException,
            // which is not wrapped in CreateException.
            int proxyBroadcastThreadPoolMinSize = (proxyBroadcastThreadPoolMinSizeStr != null && !proxyBroadcastThreadPoolMinSizeStr.isEmpty()) ? 
                		Integer.parseInt(proxyBroadcastThreadPoolMinSizeStr) : 0;
            loadBalancing.setProxyBroadcatThreadpoolMinSize(proxyBroadcastThreadPoolMinSize);
            
            final String proxyBroadcastThreadPoolMaxSizeStr =
                    ClusterXML.getNodeValueIfExists(loadBalancingElement, "proxy-broadcast-threadpool-max-size");
            int proxyBroadcastThreadPoolMaxSize = (proxyBroadcastThreadPoolMaxSizeStr != null && !proxyBroadcastThreadPoolMaxSizeStr.isEmpty()) ? 
                		Integer.parseInt(proxyBroadcastThreadPoolMaxSizeStr) : 0;
            loadBalancing.setProxyBroadcatThreadpoolMaxSize(proxyBroadcastThreadPoolMaxSize);
            
            // Each operation gets its own policy description, which is null when the matching
            // child tag is absent.
            loadBalancing.m_WriteOperationsPolicy = createLoadBalancingDescPolicy(loadBalancingElement, "write");
            loadBalancing.m_ReadOperationsPolicy = createLoadBalancingDescPolicy(loadBalancingElement, "read");
            loadBalancing.m_TakeOperationsPolicy = createLoadBalancingDescPolicy(loadBalancingElement, "take");
            loadBalancing.m_NotifyOperationsPolicy = createLoadBalancingDescPolicy(loadBalancingElement, "notify");
            loadBalancing.m_DefaultPolicy = createLoadBalancingDescPolicy(loadBalancingElement, "default");
        }
        return loadBalancing;
    }

    /**
     * Reads the first element named after the operation under the load-balancing element; a found
     * element must have a policy-type, and every param in it needs both a name and a value.
     */
    private GroupInfo.LoadBalancingInfo.LoadBalancingPolicyDescription createLoadBalancingDescPolicy(
                                                                                                     Element parentElement,
                                                                                                     String operation)
            throws CreateException
    {
        GroupInfo.LoadBalancingInfo.LoadBalancingPolicyDescription lbd = null;

        NodeList policyList = parentElement.getElementsByTagName(operation);

        if (policyList.getLength() > 0)
        {
            String policyType;
            String broadcastCondition;
            Vector paramTable = new Vector();
            Vector pv;
            int i = 0;

            Element policyElement = (Element) policyList.item(0);

            policyType = ClusterXML.getNodeValueIfExists(policyElement, "policy-type");

            broadcastCondition =
                    ClusterXML.getNodeValueIfExists(policyElement, "broadcast-condition");

            //if policy type does not exist - throw an exception 
            if (policyType == null)
                throw new CreateException("\"policy-type\" tag or value not exists for ["
                        + operation + "] operation under " + "load-bal-policy" + " tag.");

            NodeList paramList = policyElement.getElementsByTagName("param");

            for (i = 0; i < paramList.getLength(); i++)
            {
                String pName = ClusterXML.getNodeValueIfExists((Element) paramList.item(i), "param-name");

                String pValue = ClusterXML
                        .getNodeValueIfExists((Element) paramList.item(i), "param-value");

                if (pName == null)
                    throw new CreateException("\"param-name\" tag or value not exists for "
                            + operation + " operation name under " + "load-bal-policy" + " tag. Check "
                            + clusterConfigFile + " cluster config file.");
                if (pValue == null)
                    throw new CreateException("\"param-value\" tag or value not exists for "
                            + operation + " operation name under " + "load-bal-policy" + " tag. Check "
                            + clusterConfigFile + " cluster config file.");

                pv = new Vector();
                pv.add(pName);
                pv.add(pValue);
                paramTable.add(pv);
            }

            lbd = new GroupInfo.LoadBalancingInfo.LoadBalancingPolicyDescription();
            lbd.m_PolicyType = policyType;

            // An empty parameter table is stored as null rather than as an empty Vector.
            if (paramTable.size() > 0)
                lbd.m_paramTable = paramTable;
            else
                lbd.m_paramTable = null;

            //if broadcast-condition does not exist set the default value -
            //"broadcast-disabled" for write  and notify.
            //otherwise - "broadcast-if-null-values"
            if (broadcastCondition == null)
            {
                // When broadcast-condition is missing, write and notify default to
                // "broadcast-disabled"; read, take and default use "broadcast-if-null-values".
                if (operation.equals("write") || operation.equals("notify"))
                    broadcastCondition = "broadcast-disabled";
                else
                    broadcastCondition = "broadcast-if-null-values";
            }
            lbd.setBroadcastCondition(broadcastCondition);
        }

        return lbd;
    }

    /**
     * Returns null when policy lookup throws NullPointerException (which is logged), when the
     * member has no replication policy, or when that policy belongs to a different group.
     */
    private GroupInfo.ReplicationInfo createReplicationGroup(String groupName, String policyMemberName)
            throws CreateException
    {
        GroupInfo.ReplicationInfo replication = null;
        ReplicationPolicy replPolicy = null;

        try
        {
            replPolicy = clusterXML.createClusterPolicy(policyMemberName).m_ReplicationPolicy;
        }
        catch (NullPointerException e)
        {
            _logger.log(Level.SEVERE, e.toString(), e);
            return replication;
        }

        // The group-name match keeps a member's replication settings from being copied into a
        // group it does not replicate in.
        if (replPolicy != null && replPolicy.m_ReplicationGroupName.equals(groupName))
        {
            replication = new GroupInfo.ReplicationInfo();
            replication.m_PolicyType = replPolicy.m_PolicyType;

            replication.m_MemoryRecovery = replPolicy.m_Recovery;

            replication.m_ReplicateNotifyTemplates = replPolicy.m_ReplicateNotifyTemplates;
            replication.m_TriggerNotifyTemplates = replPolicy.m_TriggerNotifyTemplates;
            // Numeric policy values are stored as Strings via String.valueOf, so a timeout of 5000
            // becomes "5000".
            replication.m_SpaceFinderTimeout = String.valueOf(replPolicy.m_SpaceFinderTimeout);

            replication.m_SyncOnCommit = replPolicy.m_SyncOnCommit;
            replication.m_ReplicateOriginalState = replPolicy.isReplicateOriginalState();
            replication.m_SyncOnCommitTimeOut = String.valueOf(replPolicy.m_SyncOnCommitTimeout);

            replication.m_ReplicationChunkSize = String.valueOf(replPolicy.m_ReplicationChunkSize);
            replication.m_ReplicationIntervalMillis = String.valueOf(replPolicy.m_ReplicationIntervalMillis);
            replication.m_ReplicationIntervalOperations = String.valueOf(replPolicy.m_ReplicationIntervalOperations);

            replication.m_ReplicationMode = replPolicy.m_ReplicationMode;

            replication.m_CommunicationMode = replPolicy.getCommunicationMode();

            replication.m_TodoQueueTimeout = String.valueOf(replPolicy.m_SyncReplPolicy.getTodoQueueTimeout());

            replication.m_MinUnicastWorkingThreads =
                    String.valueOf(replPolicy.m_SyncReplPolicy.getUnicastMinThreadPoolSize());
            replication.m_MaxUnicastWorkingThreads =
                    String.valueOf(replPolicy.m_SyncReplPolicy.getUnicastMaxThreadPoolSize());

            replication.m_MinMulticastWorkingThreads =
                    String.valueOf(replPolicy.m_SyncReplPolicy.getMulticastMinThreadPoolSize());
            replication.m_MaxMulticastWorkingThreads =
                    String.valueOf(replPolicy.m_SyncReplPolicy.getMulticastMaxThreadPoolSize());

            replication.m_IpGroup = replPolicy.m_SyncReplPolicy.getMulticastIpGroup();

            replication.m_Port = String.valueOf(replPolicy.m_SyncReplPolicy.getMulticastPort());

            // default values
            replication.m_TTL = ClusterXML.TTL_DEFAULT_VALUE;
            replication.m_ReplFindReportInterval = ClusterXML.REPL_FIND_REPORT_INTERVAL_DEFAULT_VALUE;
            replication.m_RedoLogCapacity = ClusterXML.REPL_REDO_LOG_CAPACITY_DEFAULT_VALUE;
            replication.m_RecoveryChunkSize = ClusterXML.RECOVERY_CHUNK_SIZE_DEFAULT_VALUE;
        }
        return replication;
    }

    /**
     * Returns the member's own FailOverPolicy object, not a copy, and only when its fail-over
     * group name matches; a NullPointerException during lookup yields null without logging.
     */
    private FailOverPolicy createFailOverGroup(String groupName, String policyMemberName)
            throws CreateException
    {
        FailOverPolicy failOver = null;
        FailOverPolicy failOverPolicy = null;

        try
        {
            failOverPolicy = clusterXML.createClusterPolicy(policyMemberName).m_FailOverPolicy;
        }
        catch (NullPointerException e)
        {
            return failOver;
        }

        if (failOverPolicy != null && failOverPolicy.failOverGroupName.equals(groupName))
        {
            failOver = failOverPolicy;
        }
        return failOver;
    }

    // create cluster policy
    public ClusterPolicy createClusterPolicy(String memberName)
            throws CreateException
    {
        // Delegates directly to ClusterXML for the named member.
        return clusterXML.createClusterPolicy(memberName);
    }

    /**
     * The top-level arrays share instances, but group arrays hold clones, so each group's members
     * must be updated separately for the ID to show everywhere.
     */
    public void setSpaceIDToMember(ServiceID serviceID, String memberName)
    {
        setSpaceIDToMember(primaryMembers, serviceID, memberName);
        setSpaceIDToMember(clusterMembers, serviceID, memberName);
        setSpaceIDToMember(backupsMembers, serviceID, memberName);
        for (GroupInfo mi : clusterGroups)
            setSpaceIDToMember(mi.groupMembers, serviceID, memberName);
    }

    /**
     * Only the first member with a matching name gets the ID in each array; a null array is
     * skipped.
     */
    private void setSpaceIDToMember(ClusterMemberInfo[] members, ServiceID serviceID, String memberName)
    {
        if (members == null)
            return;
        
        for (ClusterMemberInfo mi : members)
        {
            if (mi.memberName.equals(memberName))
            {
                mi.setSpaceID(serviceID);
                break;
            }
        }
    }

    /**
     * Replaces the member set with the live one: known members that are missing are dropped, and
     * unknown live members are added to the first group. For example, known A, B, C with live B,
     * C, D gives B, C, D.
     */
    public void updateClusterActiveMembers(List activeMembers)
    {
        Map activeMembersMap = new HashMap(activeMembers.size());

        boolean recalc = false;

        for (Iterator it = activeMembers.iterator(); it.hasNext();)
        {
            IMemberData md = (IMemberData) it.next();
            // A later entry with a duplicate name replaces an earlier one in this lookup.
            activeMembersMap.put(md.getName(), md);
        }

        Map clusterMembersMap = new HashMap(clusterMembers.length);
        for (int i = 0; i < clusterMembers.length; i++)
        {
            ClusterMemberInfo mi = clusterMembers[i];

            IMemberData md = (IMemberData) activeMembersMap.get(mi.memberName);
            if (md != null)
                clusterMembersMap.put(mi.memberName, mi);
            else
                recalc = true;
        }

        for (Iterator it = activeMembers.iterator(); it.hasNext();)
        {
            IMemberData md = (IMemberData) it.next();
            String memberName = md.getName();

            ServiceID replicableId = md.getServiceID();
            ClusterMemberInfo cmi = null;
            if (cmi == null)
            {
                // contact unknown member
                if (clusterMembersMap.get(memberName) == null)
                {

                    // New members get no params and are placed in the first group, using the name,
                    // URL, service ID and mirror flag reported by the live data.
                    clusterMembersMap.put(memberName, createClusterMemberInfo(memberName, 
                    															md.getURL(), clusterName, 
                    															clusterGroups[0].groupName, 
                    															replicableId, md.isMirror()));
                    recalc = true;
                }
            }
        }

        if (recalc)
        {
            // Built from HashMap values, so the new order does not follow document order;
            // primaryMembers and backupsMembers are left as they were.
            clusterMembers = (ClusterMemberInfo[]) clusterMembersMap.values().toArray(
                    new ClusterMemberInfo[clusterMembersMap.size()]);
            // The first group then shares the very same array object as clusterMembers.
            clusterGroups[0].groupMembers = clusterMembers;
        }
    }

    /**
     * Builds a member from runtime data; the service ID is given here instead of being assigned
     * later through setSpaceIDToMember.
     */
    private ClusterMemberInfo createClusterMemberInfo(String memberName, SpaceURL memberURL, 
    													String clusterName, final String clusterGroup,
                                                       ServiceID serviceID, boolean isMirror)
    {
        return new ClusterMemberInfo(memberName, memberURL, clusterName, clusterGroup, serviceID, isMirror);
    }

    public long getCreationTime()
    {
        return creationTime;
    }
}
