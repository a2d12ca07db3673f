/*
 * Shows a cluster as a navigation tree of a cluster root, group nodes and member nodes, and drives
 * the cluster view dialog when a node is chosen. The constructor builds the nodes from the
 * GroupInfo array and indexes them by name in three maps, which updateTree, addDynamicMember and
 * the renderer use later. Mouse and key events go through performNodeAction, which switches the
 * dialog's card view, sets the group info, starts the graph thread and adjusts the group panel.
 * updateTree matches one group's member nodes to a live member list in the space browser's
 * container tree model, and keeps selection and expansion where it can.
 */
package com.torvelio.tools.cluster.view;

import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.ReplicationPolicy;
import com.torvelio.core.cluster.ReplicationTransmissionPolicy;
import com.torvelio.core.cluster.dynamic.IMemberData;
import com.torvelio.tools.cluster.ClusterMemberInfo;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.GroupInfo;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/*
 * ClusterTree - represent's the Cluster Navigation Tree
 * 
 */
public class ClusterTree extends JPanel {

	private DefaultMutableTreeNode[] m_groupTreeNodes;
	private JTree m_tree;
	private Vector m_DynamicMembers;
	private ClusterViewDlg m_owner;
	private GroupInfo[] m_groupsInfo;
	private String m_clusterName;
	private SpaceBrowser _spaceBrowser;
	/**
	 * All three maps are keyed by display name, so two groups or two members with the same name
	 * overwrite each other's entries.
	 */
	private Map/* <String,DefaultMutableTreeNode> */ _allGroupsNodesMap = new HashMap/* <String,DefaultMutableTreeNode> */(3);
	private Map/* <String,DefaultMutableTreeNode> */ _allMembersNodesMap = new HashMap/* <String,DefaultMutableTreeNode> */(5);
	private Map/* <String,GroupInfo> */ _allGroupInfoMap = new HashMap/* <String,GroupInfo> */(3);
	private static Logger _logger = Logger
			.getLogger("com.mileren.ui.cluster.view");

	/**
	 * Constructor
	 * 
	 * @param clusterName
	 *            the cluster's name
	 * @param groups
	 *            the groups that present in the cluster
	 */
	public ClusterTree(ClusterViewDlg owner, String clusterName,GroupInfo[] groups,SpaceBrowser browser) {
		// Setup failures are only logged, so a failed init can leave m_tree null.
		try {
			m_owner = owner;
			m_clusterName = clusterName;
			m_groupsInfo = groups;
			_spaceBrowser = browser;
			m_DynamicMembers = new Vector();
			init();
		} catch (Exception ex) {
			if (_logger.isLoggable(Level.SEVERE))
				_logger.log(Level.SEVERE, ex.toString(), ex);
		}
	}

	/* initiate the panel */
	private void init() throws Exception {
		int groupsCount = m_groupsInfo.length;
		DefaultMutableTreeNode tree_as_root = new DefaultMutableTreeNode(
				m_clusterName);
		m_tree = new JTree(tree_as_root);

		// add groups to tree
		m_groupTreeNodes = new DefaultMutableTreeNode[groupsCount];
		// Groups follow the array order under the root, and each group's members are appended in
		// array order.
		for (int i = 0; i < groupsCount; i++) {
			String groupName = m_groupsInfo[i].groupName;
			m_groupTreeNodes[i] = new DefaultMutableTreeNode(groupName, true);
			tree_as_root.add(m_groupTreeNodes[i]);
			_allGroupsNodesMap.put(groupName,m_groupTreeNodes[i]);
			_allGroupInfoMap.put(groupName,m_groupsInfo[i]);
			// add members to groups
			for (int j = 0; j < m_groupsInfo[i].groupMembers.length; j++) {
				String memName = m_groupsInfo[i].groupMembers[j].memberName;
				createAndAddMemberNode(m_groupTreeNodes[i], memName);
			}
		}

		m_tree.setCellRenderer(new ClusterTreeCellRenderer());
		m_tree.setAutoscrolls(true);

		m_tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				try {
					// A click on empty space gives a null path, which performNodeAction ignores.
					if (SwingUtilities.isLeftMouseButton(e)) {
						performNodeAction(m_tree.getPathForLocation(e.getX(),
								e.getY()));
					}
				} catch (Exception ex) {
					if (_logger.isLoggable(Level.SEVERE))
						_logger.log(Level.SEVERE, ex.toString(), ex);
				}
			}
		});

		// Arrow-key moves fire keyReleased, so the action follows the new selection; typed
		// characters also reach keyTyped and run it again.
		m_tree.addKeyListener(new KeyAdapter() {

			public void keyReleased(KeyEvent e) {
				performNodeAction(m_tree.getSelectionPath());
			}
			
			public void keyTyped(KeyEvent e)
			{
				performNodeAction(m_tree.getSelectionPath());
			}
			
		});

		m_tree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		// Row 0 is the cluster root, so the tree starts with the cluster selected.
		m_tree.setSelectionRow(0);
	}

	/**
	 * @return JTree the cluster tree
	 */
	public JTree getTree() {
		return m_tree;
	}

	
	/**
	 * insert does not notify any tree model, so callers must reload the model themselves, as
	 * updateTree does.
	 */
	private void createAndAddMemberNode(DefaultMutableTreeNode parent,final String memberName)
	{
		DefaultMutableTreeNode memberNode = new DefaultMutableTreeNode(
				memberName, true);
		parent.insert(memberNode,parent.getChildCount());	
		_allMembersNodesMap.put(memberName,memberNode);
	}
	
	private void removeMemberNode(DefaultMutableTreeNode memberNode)
	{
		memberNode.removeFromParent();
		// The map entry is removed by the node's string form, which is the member name it was
		// created with.
		_allMembersNodesMap.remove(memberNode.toString());
	}
	/**
	 * Matches the member nodes under one group to liveMembers and returns whether anything
	 * changed. It uses the first group node from the map's value iterator, together with the space
	 * browser's tree and model, so that node must be part of that model. Example: children A and B
	 * with live members A and C give true; B is removed, C is appended, and the group is selected
	 * if B was selected, otherwise a selected A is selected again.
	 */
	public synchronized boolean updateTree(List liveMembers)
	{
		// An empty group map makes next() throw NoSuchElementException.
		DefaultMutableTreeNode parent = (DefaultMutableTreeNode)(_allGroupsNodesMap.values().iterator().next());
		DefaultTreeModel treeModel = _spaceBrowser.getContainersTreeModel();
		JTree containerTree = _spaceBrowser.getContainerTree();
		Set currentMembers = new HashSet(liveMembers.size());
		boolean hadChanges = false;
		List addedMembers = new ArrayList();
		
		for (IMemberData data : (List<IMemberData>) liveMembers)
		{
			
			String name = data.getName();
			currentMembers.add(name);
			// New names are only collected here; their nodes are created after the scan of
			// existing children.
			if (_allMembersNodesMap.get(name) == null)
			{
				hadChanges = true;
				addedMembers.add(name);
			}
		}
		boolean parentNodeSelected = false; 
		DefaultMutableTreeNode selectedParent = null;
		int count = parent.getChildCount();
		List removedMembers = new ArrayList();
		for (int i=0; i < count; i++ )
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)parent.getChildAt(i);
			String nodeName = node.toString();
			// The path comes from the browser's model, so selection is tested in the container
			// tree, not in m_tree.
			TreePath nodePath = new TreePath(treeModel.getPathToRoot(node));
			
			boolean nodeSelected = containerTree.isPathSelected(nodePath);
			if (!currentMembers.contains(nodeName))
			{
				hadChanges = true;
				// Once a removed node is found selected, the flag stays true for the rest of the
				// loop.
				if (!parentNodeSelected)
					parentNodeSelected = nodeSelected;
				removedMembers.add(node);
			}
			else //node still have data
			{
				// Only the first selected surviving member is kept.
				if (nodeSelected && selectedParent == null)
					selectedParent = node;
			}
		}
		
		if (hadChanges)
		{
			// Removals run after the index loop so that getChildAt(i) never sees shifted children.
			for(int i=0,size=removedMembers.size(); i < size; i++)
				removeMemberNode((DefaultMutableTreeNode)removedMembers.get(i));
	
			for(int i=0,size=addedMembers.size(); i < size; i++)
				createAndAddMemberNode(parent,(String)addedMembers.get(i));
			
			TreePath parentPath = new TreePath(treeModel.getPathToRoot(parent));
			// Expansion is read before reload and restored afterwards, because reload rebuilds the
			// group's subtree in the view.
			boolean parentExpanded = containerTree.isExpanded(parentPath);
			treeModel.reload(parent);
			
			if (parentExpanded)
				containerTree.expandPath(parentPath);
			
			if (parentNodeSelected)//our group was selected
						
				_spaceBrowser.setSelectedTreeNode(parent,true,false);

			else if (selectedParent != null)
				_spaceBrowser.setSelectedTreeNode(selectedParent,true,false);
		}
		
		return hadChanges;
	}
	
	public void performNodeAction(TreePath paths) {
		if (paths != null) {
			DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) paths
					.getLastPathComponent();
			// A node whose grandparent has an EditCluster user object is treated as a member: its
			// group view is shown and the group panel acts on the member. Any other node is shown
			// as itself and the runtime panel is removed.
			TreeNode gropuNode = curNode.getParent();
			TreeNode clusterNode = null;
			if (gropuNode != null)
				clusterNode = gropuNode.getParent();
			if (clusterNode != null
					&& ((DefaultMutableTreeNode) clusterNode).getUserObject() instanceof EditCluster) {
				showHighLevelNode((DefaultMutableTreeNode) gropuNode,
						gropuNode.toString());
				GroupPanel gp = getGroupPanel();
				gp.performActionOnMember(paths, curNode.getUserObject()
						.toString());
				gp.addRuntimePanel();
			} else {
				showHighLevelNode(curNode, curNode.toString());
				GroupPanel gp = getGroupPanel();
				gp.clearReplicationDetails();
				gp.removeRunimePanel();
			}
		}
	}

	
	/*
	 * Resets the performing of the currently selected node
	 */
	public void performSelectedNodeAction() {
		// Takes the selection from the space browser's container tree, not from m_tree; a null
		// path does nothing.
		TreePath paths =   m_owner.getBrowser().getContainerTree().getSelectionPath();

		performNodeAction(paths);
	}
	

	/**
	 * Shows the root view or the member view for the given node
	 * 
	 * @param activeTree
	 *            the active node
	 * @param groupName
	 *            the group name
	 */
	public void showHighLevelNode(DefaultMutableTreeNode activeTree, String groupName) {
		String view = "CLUSTER_MEMEBER_VIEW";
		// The root view is chosen only when the node's parent equals the browser's clusters root;
		// a node with a null parent gets the member view.
		if (_spaceBrowser.getClustersRootNode().equals(activeTree.getParent()))
				view = "CLUSTER_ROOT_VIEW";
		// The cast requires the dialog's cluster panel to use a CardLayout.
		JPanel mainPanel = m_owner.getClusterPanel();
		((CardLayout) mainPanel.getLayout()).show(mainPanel, view);
			if (groupName != null){

				// For a name that is not a group, the lookup yields null and setGroupInfo receives
				// null.
				m_owner.setGroupInfo((GroupInfo)_allGroupInfoMap.get(groupName));
			}
		
			// The graph thread is started with the node's own name, whatever groupName was passed.
			m_owner.startGraphTread(activeTree.getUserObject().toString());
	}

	private boolean findGroup(String groupName) {
		// This linear scan runs for each rendered cell through the renderer.
		for (int i = 0; i < m_groupsInfo.length; i++) {
			if (m_groupsInfo[i].groupName.equals(groupName))
				return true;
		}
		return false;
	}

	/**
	 * With the root selected, its children (the groups) are searched and the action runs on a
	 * match. With a group selected, its members are searched; with a member selected, its
	 * siblings. In those two cases only the selection moves.
	 */
	public void setSelectedNode(String memberName) {
		try {
			DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) (m_tree
					.getSelectionPath().getLastPathComponent());
			if (selNode != null
					&& !selNode.getUserObject().toString().equals(memberName)) {
				DefaultMutableTreeNode members = null;
				boolean isAction = false;
				if (selNode.isRoot()) {
					members = selNode;
					isAction = true;
				} else {
					members = (DefaultMutableTreeNode) selNode.getParent();
					if (members.isRoot())
						members = selNode;
				}

				for (int i = 0; i < members.getChildCount(); i++) {
					DefaultMutableTreeNode member = (DefaultMutableTreeNode)  members.getChildAt(i);
					if (member.getUserObject().toString().equals(memberName)) {
						TreePath path = new TreePath(member.getPath());
						m_tree.setSelectionPath(path);
						if (isAction) {
							performNodeAction(path);
						}
						return;
					}
				}
			}
		} catch (Exception ex) {
			if (_logger.isLoggable(Level.FINE))
				_logger.log(Level.FINE, ex.toString(), ex);
		}
	}

	/*
	 *  @return GroupPanel group panel 
	 */
	private GroupPanel getGroupPanel() {
		return m_owner.getGroupPanel();
	}

	/*
	 *  @return DefaultMutableTreeNode back the tree Node
	 */
	private DefaultMutableTreeNode getGroup(String groupName) {
		return (DefaultMutableTreeNode)_allGroupsNodesMap.get(groupName);
	}
	
	
	public boolean isExistGroup(String groupName) {
		for (int i = 0; i < m_groupsInfo.length; i++) {
			if (m_groupsInfo[i].groupName.equals(groupName))
				return true;
		}
		return false;
	}

	public boolean isExistMember(String memberName) {
		return m_owner.isExistMember(memberName);
	}

	public boolean isExistDynamicMember(String memberName) {
		// Holds only the names added by addDynamicMember, compared with equals.
		if (m_DynamicMembers.contains(memberName)) {
			return true;
		}
		return false;
	}

	/**
	 * Adds a member reported by a remote space to its replication group at run time. It returns
	 * silently when the space has no replication policy or its group is not in m_groupsInfo.
	 * Otherwise it builds a ClusterMemberInfo with a single transmission policy, passes it to the
	 * group panel, and then inserts the tree node.
	 */
	public void addDynamicMember(IRemoteJSpaceAdmin spaceAdmin) {
		try {
			ClusterPolicy cp = spaceAdmin.getClusterPolicy();
			ReplicationPolicy repPolcy = cp.m_ReplicationPolicy;
			SpaceConfig spaceCfg = spaceAdmin.getConfig();
			List destInfoList = null;
			if (cp.m_ReplicationPolicy == null) {
				return;
			}
			String groupName = cp.m_ReplicationPolicy.m_ReplicationGroupName;
			String clusterName = cp.m_ClusterName;
			if (!isExistGroup(groupName)) {
				return;
			}

			DefaultMutableTreeNode groupNode = null;
			DefaultTreeModel model = ((DefaultTreeModel) m_tree.getModel());
			if (groupName != null) {
				String memberName = cp.m_ClusterGroupMember;
				// The name at index 0 of the replication status becomes the source name of the
				// transmission policy.
				Object[] replStatusArray = spaceAdmin.getReplicationStatus();
				ServiceManagerImpl.ReplicationStatus replStatus = new ServiceManagerImpl.ReplicationStatus(
						replStatusArray);
				String virtualMemberName = replStatus.getMemberName(0);		
                ReplicationTransmissionPolicy replTransPolicyOwner = 
					new ReplicationTransmissionPolicy(
							memberName /*memberName*/,
							virtualMemberName /*sourceName*/,
							"WTN"/*destinationName*/,
							repPolcy.m_SyncOnCommit /*replicateSync*/,
							false /*afterReadApply*/);
                destInfoList = new Vector();
                destInfoList.add(replTransPolicyOwner);
				ClusterMemberInfo clm = new ClusterMemberInfo(memberName, null,
						clusterName, groupName,null,spaceCfg.isMirrorServiceEnabled());
				clm.createClusterMemberAttributes(destInfoList,
								null, null);
				
				getGroupPanel().addClusterMember(clm);				
				groupNode = getGroup(groupName);
				// Unlike createAndAddMemberNode, insertNodeInto notifies the tree model. The new
				// node is also entered in _allMembersNodesMap, and the name is recorded as dynamic
				// even when no group node is found.
				if (groupNode != null) {
					DefaultMutableTreeNode memberNode = new DefaultMutableTreeNode(cp.m_ClusterGroupMember);
					model.insertNodeInto(memberNode, groupNode, groupNode.getChildCount());
					_allMembersNodesMap.put(cp.m_ClusterGroupMember, memberNode);
				}
				m_DynamicMembers.add(cp.m_ClusterGroupMember);
			}
			m_tree.validate();
			m_tree.repaint();
			if (_logger.isLoggable(Level.FINE))
				_logger.fine("ClusterTree | addDynamicMember(): " + spaceAdmin.getName());
		} catch (Exception ex) {
			if (_logger.isLoggable(Level.FINE))
				_logger.log(Level.FINE, ex.toString(), ex);
		}
	}

	/**
	 * Picks an icon for each cell: the cluster icon for the root, the group icon when the text
	 * equals a group name, and the space icon otherwise. A member named like a group therefore
	 * gets the group icon.
	 */
	class ClusterTreeCellRenderer extends DefaultTreeCellRenderer {

		private ImageIcon groupIcon; 
		private ImageIcon clusterIcon; 
		private ImageIcon spaceIcon;
		
		private static final String RESOURCE_DIR = "/image";
		
		public ClusterTreeCellRenderer() {
			super();
			try {
				clusterIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+"/cluster-wizard/clusterIcon.gif"));
				groupIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+"/cluster-wizard/groupTree.gif"));
				spaceIcon = new ImageIcon(getClass().getResource(RESOURCE_DIR+"/browser/spaceTreeIcon.gif"));
			} catch (Exception ex) {
				if (_logger.isLoggable(Level.SEVERE))
					_logger.log(Level.SEVERE, ex.toString(), ex);
			}
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
					row, hasFocus);
			if (((DefaultMutableTreeNode) value).isRoot())
				setIcon(clusterIcon);
			else if (findGroup(value.toString()))
				setIcon(groupIcon);
			else
				// not group
				setIcon(spaceIcon);

			return this;
		}
	}
}
