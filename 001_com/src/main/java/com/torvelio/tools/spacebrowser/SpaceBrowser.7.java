package com.torvelio.tools.spacebrowser;

import com.torvelio.core.Constants;
import com.torvelio.core.CreateException;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IInternalRemoteJSpaceAdmin;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.LostConnectionException;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.core.cluster.JSpaceClusteredProxy;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.view.ClusterViewDlg;
import com.torvelio.tools.cluster.view.DynamicClusterRefreshThread;
import com.torvelio.tools.spacebrowser.statistics.StatisticPanel;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import net.jini.core.lookup.ServiceID;
import net.sf.retrotranslator.runtime.java.lang._Thread;

public class SpaceBrowser extends JFrame
    implements Constants.SpaceBrowser, Constants.LookupManager, ActionListener {

    /** Comp in space active/stopped state */
    public Vector spaceEnableComp;

    /** Comp in container active/stopped state */
    public Vector containerEnableComp;

    private DefaultMutableTreeNode curSelectedNode;

    private StaleServiceCleanerThread m_StaleServiceCleaner;

    /** for each registered space ServiceID holds the space tree node */
    public Hashtable m_serviceIDtable = new Hashtable();

    /** maps container and space proxies to their tree nodes */
    public Hashtable m_proxyServiceTable = new Hashtable();

    private Hashtable statisticsPerSpace = new Hashtable();

    public NewSpaceDialog newSpaceDialog;

    public SpaceConfigPanel spaceConfigPanel;

    private SpacesViewPanel spacesViewPanel;

    /**
     * builds the tree for container tree
     */
    public JTree conTree;

    private DefaultTreeModel conTreeModel;

    /* Menu items */
    public JMenuItem stopSpaceMenuItem;
    public JMenuItem startSpaceMenuItem;
    public JMenuItem stopSpacePopupMenuItem;
    public JMenuItem startSpacePopupMenuItem;

    private ClusterViewDlg m_clusterViewDialog;

    /** the currently selected cluster */
    private EditCluster currentCluster = null;

    /** the root tree node of the spaces */
    private final DefaultMutableTreeNode spacesRoot = new DefaultMutableTreeNode("Spaces");

    /** The root tree node with all the registered clusters. */
    private final DefaultMutableTreeNode clusterRoot = new DefaultMutableTreeNode("Clusters");

    private DynamicClusterRefreshThread _dynamicClusterRefreshThread;

    private EditCluster curCluster;

    private static Logger _logger;

    /**
     * Removes a space node: its user object is replaced with a {@link StaleSpaceService}
     * and the node is handed to the {@link StaleServiceCleanerThread}.
     */
    public void removeSpaceNode(DefaultMutableTreeNode node) {

        if (node == null)
            return;

        IJSpace spaceProxy = null;
        String containerName;
        ServiceID serviceID = null;

        // Both this method and addSpaceNode change the tree and the lookup maps under the model
        // lock, so a removal cannot interleave with an insert for the same container.
        synchronized (conTreeModel) {
            /** Check if this node is already marked to be removed */
            if (node.getUserObject() instanceof StaleSpaceService)
                return;

            Object spaceObject = node.getUserObject();
            DefaultMutableTreeNode containerNode = (DefaultMutableTreeNode) (node.getParent());
            // A node with no parent is already detached from the tree, so there is nothing to
            // remove.
            if (containerNode == null)
                return;

            // clean the statisticsPerSpace hashtable
            if (spaceObject instanceof SpaceTreeNode) {
                Object spaceObjId = ((SpaceTreeNode) spaceObject).getSpaceObjectID();
                StatisticPanel panel = (StatisticPanel) statisticsPerSpace.get(spaceObjId);
                if (panel != null) {
                    panel.stopRefresh();
                    statisticsPerSpace.remove(spaceObjId);
                }
            }

            Object conObject = containerNode.getUserObject();
            // A container node holds either a JSpaceProxyWrapper or, once the container is gone, a
            // StaleContainerService; the cast below relies on that.
            if (conObject instanceof JSpaceProxyWrapper)
                containerName = ((JSpaceProxyWrapper) conObject).getProxyName();
            else
                containerName = ((StaleContainerService) conObject).getContainerName();

            if (spaceObject instanceof SecureSpaceNode) {
                spaceProxy = ((SecureSpaceNode) spaceObject).getSpaceProxy();
                serviceID = ((SecureSpaceNode) spaceObject).getServiceID();
            } else if (spaceObject instanceof JSpaceProxyWrapper) {
                spaceProxy = (IJSpace) ((JSpaceProxyWrapper) spaceObject).proxy();
                serviceID = ((JSpaceProxyWrapper) spaceObject).getServiceID();
            }

            // The maps are cleaned while the node still holds the live proxy, because the proxy
            // and its name are the keys being removed.
            cleanDestroyedSpaceFromInternalMaps(spaceProxy, serviceID, containerName);

            spacesViewPanel.removeSpace(serviceID);

            StaleSpaceService ss = new StaleSpaceService(spaceProxy.getName(), containerName);
            // The node stays in the tree with a stale marker, so the renderer shows the stale icon
            // and getSelectedTreeNode treats it as no selection.
            node.setUserObject(ss);
        }

        if (_logger.isLoggable(Level.FINE)) {
            _logger.fine("removeSpaceNode() - ContainerName: " + containerName + " SpaceName: "
                    + spaceProxy.getName());
        }

        // The cleaner gets the node after the lock is released, so the cleaner thread never waits
        // on the model lock held here.
        m_StaleServiceCleaner.addServiceNode(node);
        conTree.repaint();
    }

    /**
     * 
     * @param spaceProxy
     * @param serviceID
     * @param containerName
     */
    private void cleanDestroyedSpaceFromInternalMaps(IJSpace spaceProxy, ServiceID serviceID,
            String containerName) {
        m_proxyServiceTable.remove(spaceProxy);
        m_serviceIDtable.remove(serviceID);
        Hashtable spacesInContainer;
        // remove the destroyed node from spacesConfigTable
        spacesInContainer = (Hashtable) (spaceConfigPanel.conConfigTable.get(containerName));
        if (spacesInContainer != null) {
            spacesInContainer.remove(spaceProxy.getName());
        }
    }

    /**
     * Occurs when lookup service notifies that a space has been registered
     */
    public void addSpaceNode(IJSpaceContainer container, IJSpace spaceProxy, ServiceID serviceID)
            throws RemoteException {
        DefaultMutableTreeNode newSpaceNode = null;
        /*
         * Get the ContainerNode Tree node from the Container nodes hashtable
         */
        DefaultMutableTreeNode containerNode = (DefaultMutableTreeNode) m_proxyServiceTable
                .get(container);
        if (containerNode == null)
            return;

        String spaceName = spaceProxy.getName();

        synchronized (conTreeModel) {
            DefaultMutableTreeNode spaceNode;
            // A space with the same name under this container already has a node, which may be a
            // stale one; the proxy and service ID are remapped to it and no second node or child
            // set is built.
            if ((spaceNode = getChildTreeNodeByName(containerNode, spaceName)) != null) {
                // Hashtable rejects null keys, so a missing service ID is not mapped.
                if (serviceID != null)
                    m_serviceIDtable.put(serviceID, spaceNode);
                m_proxyServiceTable.put(spaceProxy, spaceNode);
                return;
            }
            if (_logger.isLoggable(Level.FINE)) {
                _logger.fine("addSpaceNode: ContainerName: " + container + " SpaceName: "
                        + spaceProxy.getName() + " HashCode: " + spaceProxy.hashCode());
            }
            // The same proxy already has a node elsewhere, so it is not added twice.
            if (m_proxyServiceTable.containsKey(spaceProxy))
                return;

            if (spaceProxy.isSecured()) {
                SecureSpaceNode userObject = new SecureSpaceNode(container.getName(), spaceProxy);
                newSpaceNode = new DefaultMutableTreeNode(userObject);
            } else {
                newSpaceNode = createSpaceNode(spaceProxy, container);
            }
            /*
             * Map the space proxy and the service ID to the new tree node
             */
            m_proxyServiceTable.put(spaceProxy, newSpaceNode);
            m_serviceIDtable.put(serviceID, newSpaceNode);

            SpaceRuntimeInfo runTimeNode = new SpaceRuntimeInfo();
            DefaultMutableTreeNode runTimeTreeNode = new DefaultMutableTreeNode(runTimeNode);
            DefaultMutableTreeNode transactionsNode = new DefaultMutableTreeNode("Transactions");
            DefaultMutableTreeNode sqlNode = new DefaultMutableTreeNode("Query");
            DefaultMutableTreeNode statisticsNode = new DefaultMutableTreeNode("Statistics");
            DefaultMutableTreeNode benchmarkNode = new DefaultMutableTreeNode("Benchmark");
            DefaultMutableTreeNode usersNode = new DefaultMutableTreeNode("Users");

            // These labels and their order are the space's operation children:
            // selectSpaceOperationNode finds them by exact toString, and the renderer picks their
            // icons by name.
            newSpaceNode.add(runTimeTreeNode);
            newSpaceNode.add(transactionsNode);
            newSpaceNode.add(sqlNode);
            newSpaceNode.add(statisticsNode);
            newSpaceNode.add(benchmarkNode);
            newSpaceNode.add(usersNode);
           
            // save container configuration
            ContainerConfig conConfig = addContainerToMap((IJSpaceContainerAdmin) container);
            IRemoteJSpaceAdmin jsa = (IRemoteJSpaceAdmin) spaceProxy.getAdmin();
			SpaceConfig spaceConfig = jsa.getConfig();
			spacesViewPanel.addSpace(spaceProxy, jsa, serviceID,spaceConfig, conConfig);
            // Child count is read under the lock, so the new space is always appended after the
            // existing ones.
            int i = containerNode.getChildCount();

            if (_logger.isLoggable(Level.FINEST)) {
                _logger.finest("> addSpaceNode, insert space: " + newSpaceNode
                        + " to container node:" + containerNode + ", THERAD ID:"
                        + _Thread.getId(Thread.currentThread()));
            }
            // insertNodeInto fires the model events the JTree needs; a plain add on the container
            // node would not refresh the view.
            conTreeModel.insertNodeInto(newSpaceNode, containerNode, i);
            checkForClusterdSpaceAndAddClusterToTree(spaceProxy, serviceID);
        }
        // Expansion happens after the lock is released, so the container becomes visible even when
        // the space node was only remapped.
        TreeNode[] nodes = conTreeModel.getPathToRoot(containerNode);
        TreePath path = new TreePath(nodes);
        if (!conTree.isExpanded(path))
            conTree.expandPath(path);
    }

    /**
     * If the space is a public clustered space, adds its cluster to the cluster view
     * (or expands the existing cluster node) and registers the space in it.
     */
    private void checkForClusterdSpaceAndAddClusterToTree(IJSpace spaceProxy, ServiceID serviceID) {
        if (spaceProxy == null)
            return;
        try {
            Object admin = spaceProxy.getAdmin();
            SpaceConfig spaceConfig = ((IRemoteJSpaceAdmin) admin).getConfig();
            if (spaceConfig == null)
                return;

            // Only public clustered spaces are shown in the cluster view.
            if (spaceConfig.isPrivate() || !spaceConfig.isClustered())
                return;

            ClusterPolicy cp = spaceConfig.getClusterPolicy();
            if (cp != null) {
                String clusterName = cp.m_ClusterName;

                // The first space of a cluster loads the cluster from its config bytes; later
                // spaces of that cluster only expand the existing node.
                if (isClusterCanBeAdded(clusterName)) {
                    byte[] confFile = ((IInternalRemoteJSpaceAdmin) admin).getClusterConfigFile();
                    // Without a config file the cluster is not added, but the space ID is still
                    // registered below.
                    if (confFile != null) {
                        ByteArrayInputStream is = new ByteArrayInputStream(confFile);
                        String fileName = spaceConfig.getClusterConfigURL();
                        m_clusterViewDialog.addCluster(clusterName, is, fileName, false, cp);
                    }
                } else
                    expandClusterTree(clusterName);
                // Key shown in the cluster view, as container and space joined by a colon:
                // container "c1" and space "s1" give "c1:s1".
                String spaceName = spaceProxy.getContainer().getName() + ":"
                        + spaceProxy.getName();

                m_clusterViewDialog.setSpaceID(clusterName, serviceID, spaceName);
                // Only spaces with logical members are handed to the refresh thread, which
                // requires the proxy to be a JSpaceClusteredProxy.
                if (cp._logicMembers > 0) { // it is a dynamically clustered space
                    _dynamicClusterRefreshThread.addDynamicClusteredProxy(clusterName,
                            (JSpaceClusteredProxy) spaceProxy);
                }

            }
        } catch (CreateException e) {
            showException(e.toString(), e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cluster nodes are matched by display name; if none matches, the clusters root itself is
     * expanded.
     */
    private void expandClusterTree(String clusterName) {
        TreeNode clusterNode = clusterRoot;

        int childs = clusterRoot.getChildCount();
        for (int i = 0; i < childs; i++) {
            TreeNode tn = clusterRoot.getChildAt(i);
            if (tn.toString().equals(clusterName)) {
                clusterNode = tn;
                break;
            }
        }

        TreeNode[] nodes = conTreeModel.getPathToRoot(clusterNode);
        TreePath path = new TreePath(nodes);
        conTree.expandPath(path);
    }

    /**
     * Every element of the vector must be a JComponent, or the cast throws.
     */
    public void setEnable(Vector components, boolean enable) {
        for (Iterator i = components.iterator(); i.hasNext();) {
            ((JComponent) i.next()).setEnabled(enable);
        }
    }

    /**
     * Set controls active/stopped accordingly to the current space state
     * */
    private void setEnableSpaceControls(IJSpace spaceProxy) {
        if (spaceProxy == null)
            return;

        // Any state other than 1 counts as not active, including this default used when the node
        // has no JSpaceProxyWrapper.
        int spaceState = 6;
        Object node = m_proxyServiceTable.get(spaceProxy);
        if (node instanceof DefaultMutableTreeNode) {
            Object objLeaf = ((DefaultMutableTreeNode) node).getUserObject();
            if (objLeaf instanceof JSpaceProxyWrapper)
                spaceState = ((JSpaceProxyWrapper) objLeaf).getState();
        }

        // The start and stop items are always set opposite to each other.
        boolean enabled = (spaceState == 1);
        setEnable(spaceEnableComp, enabled);
        stopSpaceMenuItem.setEnabled(enabled);
        stopSpacePopupMenuItem.setEnabled(enabled);
        startSpaceMenuItem.setEnabled(!enabled);
        startSpacePopupMenuItem.setEnabled(!enabled);
    }

    /**
     * Updates the space state from the lookup service message
     * */
    public void updateSpaceState(IJSpace spaceProxy, int spaceState) {
        Object node = m_proxyServiceTable.get(spaceProxy);
        // A space with no node in the map is ignored, and the config panel is updated only when a
        // node is found.
        if (node instanceof DefaultMutableTreeNode) {
            Object objLeaf = ((DefaultMutableTreeNode) node).getUserObject();
            if (objLeaf instanceof JSpaceProxyWrapper)
                ((JSpaceProxyWrapper) objLeaf).setState(spaceState);

            else if (objLeaf instanceof SecureSpaceNode)
                ((SecureSpaceNode) objLeaf).setState(spaceState);

            spaceConfigPanel.updateSpaceState(spaceProxy.getName(), spaceState);
        }
    }

    public void showStatus(String message) {
    }

    private static ResourceBundle resource;

    /**
     * resources line separated with ","
     * 
     * @param key
     * @return String[]
     */
    public static String[] getResources(String key) {
        // StringTokenizer skips empty tokens, so "a.gif, ,b.gif" yields two entries and the array
        // is sized to match; for example "a.gif, b.gif" yields {"a.gif", "b.gif"}.
        String s = resource.getString(key);
        StringTokenizer token = new StringTokenizer(s, ",");
        String[] st = new String[token.countTokens()];
        int i = 0;
        while (token.hasMoreTokens()) {
            st[i] = token.nextToken().trim();
            i++;
        }
        return st;
    }

    /**
     * Custom tree renderer to use different icons for the tree icons
     */
    class TreeRenderer extends DefaultTreeCellRenderer {
        public final ImageIcon spacesRootIcon;
        public final ImageIcon containerTreeIcon;
        public final ImageIcon spaceIcon;
        public final ImageIcon runtimeIcon;
        public final ImageIcon containerLocalIcon;
        public final ImageIcon containerStaleIcon;
        public final ImageIcon spaceStaleIcon;
        public final ImageIcon spaceStopIcon;
        public final ImageIcon user;
        public final ImageIcon transactionsIcon;
        public final ImageIcon sqlIcon;
        public final ImageIcon statisticsIcon;
        public final ImageIcon benchmarkIcon;
        public final ImageIcon clustersRootIcon;
        public final ImageIcon securedSpaceIcon;
        public final ImageIcon clusterIcon;
        public final ImageIcon groupIcon;

        public TreeRenderer() {
            // The "tree.icons" resource must list at least 12 names; the index order is fixed by
            // the assignments below, with the transactions icon at index 11.
            String ss[] = getResources("tree.icons");
            runtimeIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[0]));
            containerTreeIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[1]));
            spaceIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[2]));
            containerStaleIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[3]));
            spaceStaleIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[4]));
            containerLocalIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[5]));
            spaceStopIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[6]));
            transactionsIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[11]));
            sqlIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[7]));
            statisticsIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[8]));
            benchmarkIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[9]));
            securedSpaceIcon = new ImageIcon(getClass().getResource("/image/browser/" + ss[10]));
            clusterIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/clusterIcon.gif"));
            groupIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/groupTree.gif"));
            spacesRootIcon = new ImageIcon(getClass().getResource("/image/browser/grid.gif"));
            user = new ImageIcon(getClass().getResource("/image/browser/user.gif"));
            clustersRootIcon = new ImageIcon(getClass().getResource("/image/cluster-wizard/clustersRoot.gif"));
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                boolean expanded, boolean leaf, int row, boolean hasFocus) {

            try {
                // The superclass call sets the text and default icon first, so if the icon lookup
                // loses its connection the default icon stays.
                super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

                setIcon(getIcon(value));
            } catch (LostConnectionException ex) {
                // ignored: the node's service is no longer reachable
            }
            return this;
        }

        private ImageIcon getIcon(Object value) {
            {
                Object userObject;
                ImageIcon icon = null;

                DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
                userObject = node.getUserObject();

                int state = 0;
                // The two roots are checked first because their user objects are plain strings and
                // would otherwise fall into the string branch below.
                if (value.equals(spacesRoot)) {
                    return spacesRootIcon;
                }
                if (value.equals(clusterRoot)) {
                    return clustersRootIcon;
                }
                // The wrapper is unwrapped so the type checks below see the proxy, while the state
                // is read from the wrapper.
                if (userObject instanceof JSpaceProxyWrapper) {
                    JSpaceProxyWrapper jsp = (JSpaceProxyWrapper) userObject;
                    userObject = jsp.proxy();
                    state = jsp.getState();
                }

                // A cluster keeps this icon because none of the later type checks match it.
                if (userObject instanceof EditCluster) {
                    icon = clusterIcon;
                }

                if (userObject instanceof IJSpaceContainer) {
                    icon = containerTreeIcon;
                } else if (userObject instanceof IJSpace) {
                    // Only state 1 shows the active space icon; any other state shows the stopped
                    // icon.
                    icon = state == 1 ? spaceIcon : spaceStopIcon;
                } else if (userObject instanceof SecureSpaceNode) {
                    icon = securedSpaceIcon;
                } else if (userObject instanceof SpaceRuntimeInfo) {
                    icon = runtimeIcon;
                } else if (userObject instanceof StaleContainerService) {
                    icon = containerStaleIcon;
                } else if (userObject instanceof StaleSpaceService) {
                    icon = spaceStaleIcon;
                } else if (userObject instanceof String) {
                    icon = containerLocalIcon;
                    String image = (String) userObject;
                    if ("Query".equalsIgnoreCase(image)) {
                        icon = sqlIcon;
                    } else if ("Transactions".equalsIgnoreCase(image)) {
                        icon = transactionsIcon;
                    } else if ("Statistics".equalsIgnoreCase(image)) {
                        icon = statisticsIcon;
                    } else if ("Users".equalsIgnoreCase(image)) {
                        icon = user;
                    } else if ("Benchmark".equalsIgnoreCase(image)) {
                        icon = benchmarkIcon;
                    } else {
                        if (node.isLeaf())
                            icon = spaceIcon;
                        else
                            icon = groupIcon;
                    }
                }
                return icon;
            }
        }
    }

    /**
     * return selected tree node or null
     */
    public Object getSelectedTreeNode() {
        // Stale space and container nodes are reported as no selection, so actions never act on a
        // removed service.
        if (curSelectedNode == null || curSelectedNode.getUserObject() instanceof StaleSpaceService
                || curSelectedNode.getUserObject() instanceof StaleContainerService)
            return null;
        return curSelectedNode;
    }

    /**
     * return space proxy of the selected space node if space node selected or its parent node is selected, otherwice
     * return null
     */
    public IJSpace getSelectedSpace() {
        SpaceTreeNode spaceTreeNode = getSelectedSpaceNode();
        if (spaceTreeNode != null)
            return (IJSpace) spaceTreeNode.proxy();

        return null;
    }

    public void refreshCurSelectedRigthPanel(boolean expand) {
        if (curSelectedNode != null) {
            // The path is built before curSelectedNode is cleared, since it is needed again for
            // doNodeSelected.
            TreeNode[] nodes = conTreeModel.getPathToRoot(curSelectedNode);
            final TreePath curSelPath = new TreePath(nodes);

            curSelectedNode = null;
            if (curCluster != null) {
                currentCluster = null;
                m_clusterViewDialog.clearCurrentCluster();
            }
            doNodeSelected(curSelPath);
            if (expand && !conTree.isExpanded(curSelPath))
                conTree.expandPath(curSelPath);
        }
    }

    /**
     * Select specified operation that belong to the specified service ID. If operation name is null no operation is
     * selected.
     */
    public void selectSpaceOperationNode(ServiceID serviceID, String operationName) {
        try {
            // The cursor is restored in the finally block even if the selection throws.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) m_serviceIDtable.get(serviceID);
            // An unknown service ID selects nothing; an operation name with no matching child also
            // selects nothing.
            if (node != null) {
                if (operationName != null) {
                    int childCount = node.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        TreeNode child = node.getChildAt(i);
                        if (child.toString().equals(operationName)) {
                            setSelectedTreeNode((DefaultMutableTreeNode) child, true, true);
                            break;
                        }
                    }
                } else
                    setSelectedTreeNode(node, true, true);
            }
        } finally {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public void setSelectedTreeNode(DefaultMutableTreeNode node, boolean changeSelection,
            boolean expand) {

        TreePath curSelPath = null;
        // With no node, both the space and container controls are disabled.
        if (node == null) {
            setEnable(spaceEnableComp, false);
            setEnable(containerEnableComp, false);
            return;
        }

        if (changeSelection) {
            TreeNode[] nodes = conTreeModel.getPathToRoot(node);
            curSelPath = new TreePath(nodes);
            conTree.setSelectionPath(curSelPath);
            doNodeSelected(curSelPath);
        }

        // Expansion happens only together with a selection change, because curSelPath is set only
        // then.
        if (curSelPath != null && expand && !conTree.isExpanded(curSelPath))
            conTree.expandPath(curSelPath);
    }

    /**
     * select specified tree node
     */
    public void setSelectedTreeNode(DefaultMutableTreeNode node) {
        setSelectedTreeNode(node, false, false);
    }

    /**
     * Action listener that opens the new space dialog for the selected container.
     */
    class CreateSpaceAL implements ActionListener {
        public CreateSpaceAL() {
        }

        public void actionPerformed(ActionEvent e) {
            String containerName;

            // A stale or missing selection yields null, so no dialog opens.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) getSelectedTreeNode();
            if (node != null) {
                Object userObj = node.getUserObject();
                if (userObj instanceof JSpaceProxyWrapper)
                    userObj = ((JSpaceProxyWrapper) userObj).proxy();

                // Only container nodes open the dialog; the dialog is cleaned before it is filled
                // for the new container.
                if (userObj instanceof IJSpaceContainer) {
                    newSpaceDialog.cleanup();
                    containerName = node.toString();
                    newSpaceDialog.setContainer(containerName, (IJSpaceContainer) userObj);
                    newSpaceDialog.setDefaultSettings(getContainerConfig(containerName));
                    newSpaceDialog.setVisible(true);
                }
            }
        }
    }
    

    /**
     * Action listener that restarts the selected container.
     */
    class RestartContainerAL implements ActionListener {
        public RestartContainerAL() {
        }

        public void actionPerformed(ActionEvent e) {
            restartSelectedContainer();
        }
    }

}
