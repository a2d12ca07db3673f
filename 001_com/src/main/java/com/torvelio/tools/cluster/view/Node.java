/*
 * A single graph vertex holding the position and movement fields, the display label, the current
 * status string and the member's identity. The constructor marks the node unreachable, using the
 * mirror variant for mirrors, until a refresh replaces the status. It also builds the GUI id from
 * cluster, group and label, and splits the label at colons into the two text lines drawn under
 * oval nodes.
 */
package com.torvelio.tools.cluster.view;

import com.torvelio.kernel.JSpaceUtilities;

import java.util.StringTokenizer;

import net.jini.core.lookup.ServiceID;

/**
 *  Node is a vertex of a graph.
 */
public class Node
{
	//fixed - fix node to static location
	public double x,y,dx,dy;
	public boolean fixed;
	public boolean isTarget;
	public String lbl, token1, token2, status, policies;
	
	private String nodeId;
	private ServiceID _serviceID;
	private boolean isMirror;

	public Node(double x, double y, boolean fix, String lbl, String clusterName, String groupName, ServiceID serviceID, boolean mirror)
	{
		this.x=x;
		this.y=y;
		this.fixed=fix;
		this.lbl=lbl;
		// The mirror flag chooses which unreachable status the node starts with, so its colour is
		// right even before the first refresh.
		this.status = mirror ? MembersLegend.MEMBER_MIRROR_UNREACHABLE : MembersLegend.MEMBER_UNREACHABLE;
		this.policies = ""; //$NON-NLS-1$
		this.isMirror = mirror;
		this.nodeId = JSpaceUtilities.createClusterGuiId(clusterName, groupName, lbl);
		_serviceID = serviceID;
		
		try {
			// Only the first two colon-separated parts are kept: "a:b:c" gives token1 "a" and
			// token2 "b", and a label without a colon gives an empty token2; an empty label makes
			// nextToken throw, and both tokens then stay null.
			StringTokenizer tokenizer = new StringTokenizer(lbl, ":"); //$NON-NLS-1$
			token1 = tokenizer.nextToken();
			if (tokenizer.hasMoreTokens())
				token2 = tokenizer.nextToken();
			else
				token2 = ""; //$NON-NLS-1$
		} catch (Exception ex) {
			//ignore
		}
	}
	public String getNodeId()
	{
		return nodeId;	
	}
	
	public ServiceID getServiceID()
	{
		return _serviceID;	
	}
	
	public void setServiceID(ServiceID serviceID)
	{
		_serviceID = serviceID;
	}	
	
	public boolean isMirror() {
	    return isMirror;
	}
}
