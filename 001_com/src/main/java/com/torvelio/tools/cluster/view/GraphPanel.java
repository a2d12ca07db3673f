/*
 * Base panel for a force-directed picture of cluster members. Callers fill it through reset,
 * addNode and addEdge, which keep the lists in step with their nnodes and nedges counts. start
 * launches a daemon thread that calls relax every 100 ms, each step moving the nodes a little and
 * repainting, until stop clears the thread field. Mouse press, drag and release move a node by
 * hand, holding it fixed meanwhile, and then pass it to performNodeAction. Layout, painting and
 * list changes all synchronize on the panel, so a step never sees half-changed lists.
 */
package com.torvelio.tools.cluster.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JPanel;

import net.jini.core.lookup.ServiceID;

/**
 * A panel that lays out a graph of nodes and directed edges with a spring layout (edges pull
 * their ends towards the edge length, nodes push each other apart) run by a background thread.
 * A node can be dragged; a click on a node calls performNodeAction. Subclasses paint the nodes.
 */
@SuppressWarnings("serial")
public abstract class GraphPanel extends JPanel implements Runnable
{
	private static final int ZOOM_STEP = 10;
	private static final int RELAX_INTERVAL = 100;

	/** the nodes (Node), nnodes of them */
	public ArrayList nodesList = new ArrayList(100);
	/**
	 * Loops run up to this count rather than the list size, so it must always equal
	 * nodesList.size().
	 */
	public int nnodes;
	/** the edges (Edge), nedges of them */
	public ArrayList edgesList = new ArrayList(100);
	public int nedges;

	/** node size in pixels */
	public int nodeRadius = 20;
	/** the least distance kept between the centres of two nodes */
	public int nodeDistance = 25;
	/** length of a new edge */
	public int edgeLength = 80;

	/** node being dragged */
	public Node pick;
	/** node whose edges are shown */
	public Node source;
	/** true while the layout thread is stopped */
	public boolean paused = true;

	protected Component m_graphOwner;
	private Thread relaxer;
	private boolean pickFixed;

	public GraphPanel()
	{
		setBackground(Color.white);
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) { pickNode(e); }
			public void mouseReleased(MouseEvent e) { releaseNode(e); }
		});
		addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) { dragNode(e); }
		});
	}

	/**
	 * @param owner the component holding the graph
	 * @param nodeRadius node size in pixels
	 * @param edgeLength length of the edges
	 */
	public void setGraphPanel(Component owner, int nodeRadius, int edgeLength)
	{
		m_graphOwner = owner;
		this.nodeRadius = nodeRadius;
		// nodeDistance follows the radius: a radius of 20 gives 25, which sets how far the
		// repulsion in relax reaches.
		this.nodeDistance = nodeRadius + 5;
		this.edgeLength = edgeLength;
	}

	/** Paints one node. */
	public abstract void paintNode(Graphics g, Node node, FontMetrics fm);

	/** Called when the user clicks a node. */
	public abstract void performNodeAction(Node node);

	/** Removes all nodes and edges. */
	public synchronized void reset()
	{
		nodesList.clear();
		nnodes = 0;
		edgesList.clear();
		nedges = 0;
		pick = null;
		source = null;
		repaint();
	}

	/**
	 * Adds a node at a random place.
	 *
	 * @return the index of the node
	 */
	public synchronized int addNode(String lbl, String clusterName, String groupName, ServiceID serviceID,
			boolean isMirror)
	{
		Dimension d = getSize();
		// The panel's size is zero before it is laid out, so a 300x200 area is assumed. Positions
		// keep nodeRadius from each border, and Math.max(1, ...) keeps the range positive when the
		// panel is smaller than two radii.
		int w = d.width > 0 ? d.width : 300;
		int h = d.height > 0 ? d.height : 200;
		Node n = new Node(nodeRadius + Math.random() * Math.max(1, w - 2 * nodeRadius),
				nodeRadius + Math.random() * Math.max(1, h - 2 * nodeRadius), false, lbl, clusterName, groupName,
				serviceID, isMirror);
		nodesList.add(n);
		// Returns the count before incrementing it, which is the new node's position in nodesList
		// and the value Edge.from and Edge.to refer to.
		return nnodes++;
	}

	public Node getNodeByIndex(int index)
	{
		return (Node) nodesList.get(index);
	}

	/** @return the node whose id (see JSpaceUtilities.createClusterGuiId) is nodeId, or null */
	public Node getNodebyId(String nodeId)
	{
		for (int i = 0; i < nnodes; i++)
		{
			Node n = (Node) nodesList.get(i);
			if (n.getNodeId().equals(nodeId))
				return n;
		}
		return null;
	}

	private int findNodeIndex(String nodeId)
	{
		for (int i = 0; i < nnodes; i++)
			if (((Node) nodesList.get(i)).getNodeId().equals(nodeId))
				return i;
		return -1;
	}

	/**
	 * Adds an edge between the nodes with the given ids; the target becomes a target node.
	 */
	public synchronized void addEdge(String fromId, String toId, int len, boolean isArrow, boolean isBackward)
	{
		int from = findNodeIndex(fromId);
		int to = findNodeIndex(toId);
		// Unknown ids and self-loops are ignored without notice.
		if (from < 0 || to < 0 || from == to)
			return;
		edgesList.add(new Edge(from, to, len, isArrow, isBackward));
		nedges++;
		// Only forward edges mark their target; a backward edge leaves isTarget as it was.
		if (!isBackward)
			((Node) nodesList.get(to)).isTarget = true;
	}

	/** @return the edges leaving <code>n</code>, by the label of their target node */
	public synchronized Hashtable findEdges(Node n)
	{
		Hashtable edges = new Hashtable();
		// Edges are matched by the node's index. When two edges reach nodes with the same label,
		// only the last one is kept.
		int index = nodesList.indexOf(n);
		for (int i = 0; i < nedges; i++)
		{
			Edge e = (Edge) edgesList.get(i);
			if (e.from == index && !e.isBackward)
				edges.put(((Node) nodesList.get(e.to)).lbl, e);
		}
		return edges;
	}

	/** Sets the service ID of the node labelled <code>spaceName</code>. */
	public void setSpaceIDToNode(ServiceID serviceID, String spaceName)
	{
		for (int i = 0; i < nnodes; i++)
		{
			Node n = (Node) nodesList.get(i);
			// Every node with that label gets the ID, not only the first.
			if (n.lbl.equals(spaceName))
				n.setServiceID(serviceID);
		}
	}

	public void increaseZoom()
	{
		edgeLength += ZOOM_STEP;
		setEdgesLength();
	}

	public void decreaseZoom()
	{
		// Shrinking stops once the length would no longer stay above nodeRadius: with a radius of
		// 20, a length of 31 becomes 21, but a length of 30 stays 30.
		if (edgeLength > ZOOM_STEP + nodeRadius)
			edgeLength -= ZOOM_STEP;
		setEdgesLength();
	}

	private synchronized void setEdgesLength()
	{
		// Every edge is reset to the shared length, dropping any length passed to addEdge.
		for (int i = 0; i < nedges; i++)
			((Edge) edgesList.get(i)).len = edgeLength;
		repaint();
	}

	public void refresh()
	{
		repaint();
	}

	public boolean isRunning()
	{
		return !paused;
	}

	public synchronized void start()
	{
		paused = false;
		if (relaxer == null)
		{
			relaxer = new Thread(this, "GraphPanel-relaxer");
			relaxer.setDaemon(true);
			relaxer.start();
		}
	}

	public synchronized void stop()
	{
		paused = true;
		// Clearing the field is the stop signal: run sees that it is no longer the relaxer and
		// exits after its current sleep. A later start creates a fresh thread.
		relaxer = null;
	}

	public void run()
	{
		Thread me = Thread.currentThread();
		// The loop runs only while this thread is still the registered relaxer, so an old thread
		// left over from a stop and restart quits on its own.
		while (relaxer == me)
		{
			relax();
			try
			{
				Thread.sleep(RELAX_INTERVAL);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
	}

	/** One step of the spring layout, then a repaint. */
	synchronized void relax()
	{
		for (int i = 0; i < nedges; i++)
		{
			Edge e = (Edge) edgesList.get(i);
			Node from = (Node) nodesList.get(e.from);
			Node to = (Node) nodesList.get(e.to);
			// Spring force: f = (target - actual) / (3 * actual), applied to the vector between
			// the ends. Example: with a target of 80 and nodes 40 apart, f = 1/3, so each end gets
			// a push of about 13 pixels away from the other. At 120 apart f is negative and the
			// ends are pulled together. A zero length becomes .0001 so there is no division by
			// zero.
			double vx = to.x - from.x;
			double vy = to.y - from.y;
			double len = Math.sqrt(vx * vx + vy * vy);
			len = (len == 0) ? .0001 : len;
			double f = (e.len - len) / (len * 3);
			double dx = f * vx;
			double dy = f * vy;
			to.dx += dx;
			to.dy += dy;
			from.dx += -dx;
			from.dy += -dy;
		}

		for (int i = 0; i < nnodes; i++)
		{
			Node n1 = (Node) nodesList.get(i);
			double dx = 0;
			double dy = 0;
			for (int j = 0; j < nnodes; j++)
			{
				if (i == j)
					continue;
				Node n2 = (Node) nodesList.get(j);
				double vx = n1.x - n2.x;
				double vy = n1.y - n2.y;
				// len is the squared distance, so the test reaches nodes closer than 10 *
				// nodeDistance, and v / len pushes with strength 1 / distance away from each
				// neighbour. Nodes on exactly the same spot get a random push instead.
				double len = vx * vx + vy * vy;
				if (len == 0)
				{
					dx += Math.random();
					dy += Math.random();
				}
				else if (len < 100 * nodeDistance * nodeDistance)
				{
					dx += vx / len;
					dy += vy / len;
				}
			}
			// The summed push is rescaled to length 2 whatever its size, because dividing by
			// sqrt(dlen) / 2 normalises it.
			double dlen = dx * dx + dy * dy;
			if (dlen > 0)
			{
				dlen = Math.sqrt(dlen) / 2;
				n1.dx += dx / dlen;
				n1.dy += dy / dlen;
			}
		}

		Dimension d = getSize();
		for (int i = 0; i < nnodes; i++)
		{
			Node n = (Node) nodesList.get(i);
			if (!n.fixed)
			{
				// Each step moves a node at most 5 pixels per axis. Fixed nodes, such as one being
				// dragged, don't move but are still kept inside the panel.
				n.x += Math.max(-5, Math.min(5, n.dx));
				n.y += Math.max(-5, Math.min(5, n.dy));
			}
			// Centres stay half a radius inside the panel; this is skipped while the panel is no
			// wider or taller than a node.
			int half = nodeRadius / 2;
			if (d.width > nodeRadius)
				n.x = Math.max(half, Math.min(d.width - half, n.x));
			if (d.height > nodeRadius)
				n.y = Math.max(half, Math.min(d.height - half, n.y));
			// Halving the pending move makes leftover force fade over the following steps.
			n.dx /= 2;
			n.dy /= 2;
		}
		repaint();
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		FontMetrics fm = g.getFontMetrics(getFont());
		g.setFont(getFont());
		// Edges are drawn first so that nodes cover their ends; holding the lock keeps the lists
		// unchanged during the paint.
		synchronized (this)
		{
			for (int i = 0; i < nedges; i++)
				paintEdge(g, (Edge) edgesList.get(i));
			for (int i = 0; i < nnodes; i++)
				paintNode(g, (Node) nodesList.get(i), fm);
		}
	}

	/** Paints an edge as a line, with an arrow head at the target when it has one. */
	protected void paintEdge(Graphics g, Edge e)
	{
		Node from = (Node) nodesList.get(e.from);
		Node to = (Node) nodesList.get(e.to);
		Color color = MembersLegend.getColor(e.status);
		g.setColor(color != null ? color : Color.darkGray);
		int x1 = (int) from.x, y1 = (int) from.y, x2 = (int) to.x, y2 = (int) to.y;
		g.drawLine(x1, y1, x2, y2);
		if (!e.isArrow)
			return;
		// The tip sits half a radius back from the target's centre, with two 8-pixel sides at plus
		// and minus 22.5 degrees from the line.
		double angle = Math.atan2(y2 - y1, x2 - x1);
		double tipX = x2 - Math.cos(angle) * nodeRadius / 2;
		double tipY = y2 - Math.sin(angle) * nodeRadius / 2;
		int size = 8;
		int[] xs = {(int) tipX, (int) (tipX - size * Math.cos(angle - Math.PI / 8)),
				(int) (tipX - size * Math.cos(angle + Math.PI / 8))};
		int[] ys = {(int) tipY, (int) (tipY - size * Math.sin(angle - Math.PI / 8)),
				(int) (tipY - size * Math.sin(angle + Math.PI / 8))};
		g.fillPolygon(xs, ys, 3);
	}

	private synchronized Node findNode(int x, int y)
	{
		Node found = null;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < nnodes; i++)
		{
			Node n = (Node) nodesList.get(i);
			double dist = (n.x - x) * (n.x - x) + (n.y - y) * (n.y - y);
			if (dist < best)
			{
				best = dist;
				found = n;
			}
		}
		// Picks the nearest node, but only if the point lies within nodeRadius of its centre;
		// comparing squared distances avoids square roots.
		return (found != null && best <= nodeRadius * nodeRadius) ? found : null;
	}

	private void pickNode(MouseEvent e)
	{
		pick = findNode(e.getX(), e.getY());
		if (pick != null)
		{
			// The node's own fixed flag is saved and the node is fixed, so the layout thread
			// doesn't pull it away from the cursor; releaseNode restores the flag.
			pickFixed = pick.fixed;
			pick.fixed = true;
			pick.x = e.getX();
			pick.y = e.getY();
		}
		repaint();
	}

	private void dragNode(MouseEvent e)
	{
		if (pick != null)
		{
			pick.x = e.getX();
			pick.y = e.getY();
			repaint();
		}
	}

	private void releaseNode(MouseEvent e)
	{
		Node picked = pick;
		if (picked != null)
		{
			picked.x = e.getX();
			picked.y = e.getY();
			picked.fixed = pickFixed;
			pick = null;
			// Any press and release on a node triggers the action, dragged or not; it is called
			// after pick is cleared.
			performNodeAction(picked);
		}
		repaint();
	}

}
