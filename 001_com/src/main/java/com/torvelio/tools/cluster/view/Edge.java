/*
 * Plain data holder for one graph edge: GraphPanel creates it from two node indexes, pulls its
 * ends towards len during layout, and paints it by status and isArrow.
 */
package com.torvelio.tools.cluster.view;

/**
 * Edge is a directed link between two nodes of a graph (indexes into the graph's node list),
 * drawn with the colour of its replication status (see MembersLegend.getColor(int)).
 */
public class Edge
{
	public int from;
	public int to;
	/**
	 * Target length in pixels; GraphPanel.setEdgesLength overwrites it on every zoom step.
	 */
	public double len;
	/** draw an arrow head at the target end */
	public boolean isArrow;
	/** the edge leads towards the selected member (backward replication) */
	public boolean isBackward;
	/** replication status code: 0 active, 1 disconnected, 2 disabled, -1 unknown */
	public int status = -1;

	public Edge(int from, int to, double len, boolean isArrow, boolean isBackward)
	{
		this.from = from;
		this.to = to;
		this.len = len;
		this.isArrow = isArrow;
		this.isBackward = isBackward;
	}

	public void setStatus(int status)
	{
		this.status = status;
	}

	public int getStatus()
	{
		return status;
	}
}
