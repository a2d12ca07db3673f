/*
 * Draws cluster members as graph nodes and, when a member is selected, draws edges to the members
 * it replicates to, plus optionally edges from the members that replicate to it. init loads the
 * member array and adds one node per member. performNodeAction rebuilds the edge list for the
 * selected node from that member's replication transmission policies through checkForTargets.
 * refresh then pulls live node and edge statuses from ServiceManagerImpl. The graph fields used
 * here (source, pick, nodesList, nnodes, edgesList, nedges, nodeRadius, paused) are inherited from
 * GraphPanel and shared by all these methods.
 */
package com.torvelio.tools.cluster.view;

import com.torvelio.core.cluster.ReplicationTransmissionPolicy;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.cluster.ClusterMemberInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Graph panel to graphically displays members details
 * 
 */
public class MembersGraphPanel
	extends GraphPanel
	implements IRefreshable
{
    /** owner of the graph */
    private GroupPanel m_owner;
    
    /** members info */
    private ClusterMemberInfo[] m_membersInfo;

    /** member logo representation  */
    private char[] m_memberType = new char[] {' ', };
    

    private static Logger _logger = Logger.getLogger("com.mileren.ui.cluster.view");

	/**
	 * Constructor
	 * @param owner group panel owner
	 * @param membersInfo cluster members data
	 */
	public MembersGraphPanel(Component owner, ClusterMemberInfo[] membersInfo)
	{
		super();

        int width = 23;
        int height = 80;
        
		//init graph
		super.setGraphPanel(owner, width, height);

		//set font
		setFont(new Font("Tahoma", Font.PLAIN, 11)); //$NON-NLS-1$

        // The owner must be a GroupPanel or this cast throws; it has to happen before init,
        // because init calls clearTransmTable, which dereferences m_owner.
        m_owner = (GroupPanel) owner;

        //set custom member data
        init(membersInfo);
    }
    
    
    /**
     * init cluster members data
     */
    public void init(ClusterMemberInfo[] membersInfo)
    {
        // A null array, or the very same array instance already loaded, leaves the graph
        // untouched; a different array with equal contents still clears and rebuilds everything.
        if (membersInfo == null || (m_membersInfo == membersInfo))
            return;

        //set members
        m_membersInfo = membersInfo;
        
        // Old transmission details and all graph content are dropped before the new nodes are
        // added, so nothing from the previous member set survives.
        clearTransmTable();
        
        //reset graph
        reset();
        
        // Nodes are added in array order, each keyed by the member's name, cluster, group, space
        // id and mirror flag.
        for (int i = 0; i < m_membersInfo.length; ++i)
            addNode(m_membersInfo[i].memberName ,m_membersInfo[i].getClusterName() ,m_membersInfo[i].getGroupName() ,m_membersInfo[i].getSpaceID() ,m_membersInfo[i].isMirror());   
    }
    
    /** 
     * Paints the Node.  
     */
    public void paintNode(Graphics g, Node n, FontMetrics fm) {
        // A static menu flag chooses the shape for every node at paint time, so toggling it takes
        // effect on the next repaint.
        if(ClusterViewMenuBar.SHOW_OVAL)
            paintOvalNode(g, n, fm);
        else
            paintRectNode(g, n, fm);
    }

    
    /** 
     * Paints the Node as OVAL.
     */
    private void paintOvalNode(Graphics g, Node n, FontMetrics fm) {
        // The oval is a circle of diameter nodeRadius centred on the node; for example, with
        // nodeRadius 20 and x 100 it spans x 90 to 110.
        int x = (int) n.x;
        int y = (int) n.y;
        int nodeRadiusX = nodeRadius;
        int nodeRadiusY = nodeRadius;
        
        //draw oval Node
        g.setColor(MembersLegend.getColor(n.status));
        g.fillOval(x - nodeRadiusX / 2, y - nodeRadiusY / 2, nodeRadiusX, nodeRadiusY);
        // The source outline takes precedence over the target outline; the outline is one pixel
        // smaller because drawOval covers one pixel more than fillOval.
        if ( n.equals(source) ) {
            g.setColor(MembersLegend.getColor(MembersLegend.MEMBER_SOURCE));
            g.drawOval(x - nodeRadiusX / 2, y - nodeRadiusY / 2, nodeRadiusX-1, nodeRadiusY-1);
        } else if (n.isTarget) {
            g.setColor(MembersLegend.getColor(MembersLegend.MEMBER_TARGET));
            g.drawOval(x - nodeRadiusX / 2, y - nodeRadiusY / 2, nodeRadiusX-1, nodeRadiusY-1);
        }
        
        g.setColor(Color.black);
        
        //draw additional label - on Oval
        g.drawString(n.token1, x - fm.stringWidth(n.token1) / 2, y + (nodeRadiusY+4) / 2 + fm.getAscent());
        g.drawString(n.token2, x - fm.stringWidth(n.token2) / 2, y + (nodeRadiusY+4) / 2 + fm.getAscent() * 2);
        
        // The type character is drawn only for live members, normal or mirror.
        if (n.status.equals(MembersLegend.MEMBER_ALIVE) || n.status.equals(MembersLegend.MEMBER_MIRROR_ALIVE))
            g.drawChars(m_memberType, 0, 1, x - nodeRadiusX/7, y + nodeRadiusY/5);

    }

    /**
     * Paints the Node as RECTANGLE 
     */
    private void paintRectNode(Graphics g, Node n, FontMetrics fm) {
        int x = (int) n.x;
        int y = (int) n.y;
        // Box width is the label's pixel width plus 10 px padding; a 60 px label gives a 70 px box
        // spanning x-35 to x+35.
        int nodeRadiusX = fm.stringWidth(n.lbl) + 10;
        int nodeRadiusY = nodeRadius;
        String nodeLabel = n.lbl;
        
        //draw box Node
        g.setColor(MembersLegend.getColor(ServiceManagerImpl.getMemberStatus(n.lbl, n.isMirror())));
        g.fillRect(x - nodeRadiusX / 2, y - nodeRadiusY / 2, nodeRadiusX, nodeRadiusY);
        if ( n.equals(source) ) {
            g.setColor(MembersLegend.getColor(MembersLegend.MEMBER_SOURCE));
            g.drawRect(x - nodeRadiusX / 2, y - nodeRadiusY / 2, nodeRadiusX-1, nodeRadiusY-1);
        } else if (n.isTarget) {
            g.setColor(MembersLegend.getColor(MembersLegend.MEMBER_TARGET));
            g.drawRect(x - nodeRadiusX / 2, y - nodeRadiusY / 2, nodeRadiusX-1, nodeRadiusY-1);
        }    
        
        //draw box Label 
        g.setColor(Color.black);
        // Text starts 5 px inside the left edge, and its baseline puts the top of the glyphs 2 px
        // below the top of the box.
        g.drawString(nodeLabel, x - (nodeRadiusX-10) / 2, y - (nodeRadiusY-4) / 2 + fm.getAscent());
    }
    
    
    /**
     * Removes every edge, the source selection and all target flags while keeping the node set;
     * the existing list is cleared in place rather than replaced.
     */
    public void clearEdgesList()
    {
        edgesList.clear();
		nedges = 0;
		source = null;
		
	    int size =  nodesList.size();
		for (int i = 0; i < size; i++) 
		{
		     Node n = (Node) nodesList.get(i);
		     n.isTarget = false;
		}
    }


    /**
     * Calculate and display the transmission details of the selected node
     */
    public void performNodeAction(String nodeId)
    {
        // Resolves the GUI id built by JSpaceUtilities.createClusterGuiId to a node and runs the
        // same selection logic.
        Node n  = getNodebyId(nodeId);
        performNodeAction(n);
    }
    
    /**
     * Calculate and display the transmission details of the selected node
     * @param n
     */
    public void performNodeAction(Node n)
    {
        //set cluster members panel label
        m_owner.setMemberForRuntimePanel(n.lbl);

        // Outside a replication group, selection only updates the runtime panel label; edges and
        // source stay as they were.
        if (!m_owner.isReplicationGroup()) return;
        
        //set selected tree node
        m_owner.setClusterTreeNode(n.getNodeId());
        
        //update the TrasmissionTable
        m_owner.getTrasmissionPanel().updateTransmTable(n.lbl);
        
        // The selected node becomes the source, any picked node is released, and a fresh edge list
        // replaces the old one.
        source = n;
        pick = null;
		nedges = 0;
		edgesList = new java.util.ArrayList(100);
		
		// Only the first nnodes entries are reset, which is the node count GraphPanel tracks.
		for (int i = 0; i < nnodes; i++)
		{
		    Node node = (Node) nodesList.get(i);
		    node.isTarget = false;
		}
		
        // If no member has this label, the method stops before drawing edges or calling refresh.
        ClusterMemberInfo info = getMemberInfo(n.lbl);
        if (info == null)
            return;
        
        // Targets are checked against every loaded member, including the selected one itself.
        ArrayList targets = checkForTargets(info, m_membersInfo);
        String clusterName = info.getClusterName();
        String groupName = info.getGroupName();
        
        // Mirror members get no edges; for them only the node statuses are refreshed.
        if(!n.isMirror())
        //add all possible targets
        {
            if (targets != null && targets.size() > 0) {
                int targetSize = targets.size();
                for (int t=0; t < targetSize; t++) {
                    String targetId = (String)targets.get(t);
                    // Forward edges run from the selected member to each target and pass false as
                    // the last flag, while backward edges below pass true.
                    addEdge(JSpaceUtilities.createClusterGuiId(clusterName, groupName, info.memberName) ,JSpaceUtilities.createClusterGuiId(clusterName, groupName, targetId) ,edgeLength ,true ,false);
                }
            }
            
            // A member replicates to the selected one when checkForTargets, run against a
            // one-element set holding the selected member, returns exactly one name.
            if(ClusterViewMenuBar.SHOW_BACKWARD_REPLICATION)
                //find the members who replicates to the selected one
                for (int i=0; i < m_membersInfo.length; i++)
                {
                    ArrayList tmp  = checkForTargets(m_membersInfo[i] ,new ClusterMemberInfo[]{info});
                    if (tmp != null && tmp.size() == 1)
                        addEdge(JSpaceUtilities.createClusterGuiId(clusterName, groupName, m_membersInfo[i].memberName), JSpaceUtilities.createClusterGuiId(clusterName, groupName, info.memberName), edgeLength, true, true);
                }
        }
        
        // Updates node colours and the status of the edges just added from live replication data.
        refresh();
    }
    

    /**
     * Clears the TransmissionTable
     */
    public void clearTransmTable()
    {
        // Delegates to the owner's transmission panel.
        m_owner.getTrasmissionPanel().clearTransmDetails();
    }

    /* (non-Javadoc)
     * @see com.torvelio.tools.IRefreshable#isRunning()
     */
    public boolean isRunning() {
        // Running means the inherited graph is not paused.
        return !this.paused;
    }
    
    
    /**
     * Returns the names of the members in checkSet that source would replicate to. With no
     * policies, every member of checkSet is returned, source included. Otherwise source is
     * skipped, members without a policy are included, and members with a policy are included only
     * when its transmission is not disabled. For example, with members A, B and C, source A and a
     * disabled policy for B, the result is [C].
     */
    private ArrayList checkForTargets( ClusterMemberInfo source ,ClusterMemberInfo[] checkSet)
    {
        Hashtable h = new Hashtable();
        ArrayList ret = new ArrayList();

        if (source == null || source.m_replTransmissionPolicies == null || source.m_replTransmissionPolicies.size() <= 0) 
        {	//add all members
            for (int i=0; i < checkSet.length; ++i)
            {
                ret.add(checkSet[i].memberName);
            }
            return ret;
        }

        //get source TargetPolicies map
        Iterator it = source.m_replTransmissionPolicies.iterator();
        while (it.hasNext())
        {
            ReplicationTransmissionPolicy policy = (ReplicationTransmissionPolicy) it.next();
            // Policies are keyed by target space name, so a later policy for the same target
            // replaces an earlier one.
            h.put(policy.m_TargetSpace,policy);
        }

        //filter targets
        ClusterMemberInfo[] filterSet = checkSet;
        
        for (int i=0; i < filterSet.length; ++i)
        {
            Object policy = null;
            
            if (filterSet[i].memberName.equals(source.memberName))
                continue;
            
            //add potential targets
            if (h.containsKey(filterSet[i].memberName))
            {	// check if transmission suspended
                policy = h.get(filterSet[i].memberName);
                
                if ( !((ReplicationTransmissionPolicy)policy).m_DisableTransmission )
                    ret.add(((ReplicationTransmissionPolicy)policy).m_TargetSpace);
            } else {
                ret.add(filterSet[i].memberName);
            }
        }
        return ret;
    }   
    
    
    /**
     * First refreshes every node's cached status, then the status of each edge leaving the source
     * node.
     */
    public void refresh() {
        //refresh nodes status
        ServiceManagerImpl.ReplicationStatus trs = null;
        for (int i = 0; i < nnodes; i++) {
            Node n = (Node) nodesList.get(i);
            n.status = ServiceManagerImpl.getMemberStatus(n.lbl, n.isMirror());
            if (n.status.equals(MembersLegend.MEMBER_ALIVE) || n.status.equals(MembersLegend.MEMBER_MIRROR_ALIVE)) {
                // The config is requested only for live members, and the return value is not used
                // here.
                ServiceManagerImpl.getSpaceConfig(n.lbl);
            }
        }

        //refresh edge status for the source node
        if( source != null ) {
            try {
                trs = ServiceManagerImpl.getReplicationStatus(source.lbl);
                // Edges are looked up by target id; targets reported without a matching edge are
                // skipped.
                Hashtable edges = findEdges(source);
                if( trs != null ) {
                    for(int i = 0; i < trs.targets.length; i++) {
                        Edge e = (Edge) edges.get(trs.targets[i]);
                        // Status codes follow MembersLegend.getColor(int): 0 is active, 1 is
                        // disconnected, 2 is disabled.
                        if( e != null ) e.setStatus(trs.tstatus[i]);
                    }
                } else {
                    // no replication status - mark all edges as disconnected
                    Enumeration en = edges.elements();
                    while (en.hasMoreElements()) {
                        Edge e = (Edge) en.nextElement();
                        // With no replication status, every outgoing edge is set to 1, which is
                        // shown as disconnected.
                        e.setStatus(1);
                    }
                }
                
            } catch (Exception e) {
                // Failures are logged and swallowed, so node statuses already updated above are
                // kept.
                if (_logger.isLoggable(Level.SEVERE))
                    _logger.log(Level.SEVERE, e.toString(), e);
            }
        }
    }

    /**
     * Linear search by member name; the first match wins and a missing name yields null.
     */
    private ClusterMemberInfo getMemberInfo(String lbl)
    {
        for ( int i=0; i < m_membersInfo.length; ++i)
        {
            if (m_membersInfo[i].memberName.equals(lbl))
                return m_membersInfo[i];
        }
        return null;
    }

    /**
     * Add new node to the Graph
     * @param info new added member 
     */
    public void addClusterMember(ClusterMemberInfo info) {
        // Grows the member array by one and places the new member last, then adds its node and
        // selects it straight away through performNodeAction.
        ClusterMemberInfo tmp[] = new ClusterMemberInfo[m_membersInfo.length+1];
        
        int i=0;
        for (;i < m_membersInfo.length; ++i)
        {
            tmp[i] = m_membersInfo[i];
        }
        tmp[i] = info;
        m_membersInfo = tmp;
        
        Node n = getNodeByIndex(addNode(info.memberName ,info.getClusterName() ,info.getGroupName() ,info.getSpaceID() ,info.isMirror()));
        performNodeAction(n);
    }


    public void removeClusterMember() {
    }
}
