package com.torvelio.tools.spacebrowser;

import com.torvelio.core.Constants;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.core.exception.SpaceAlreadyStartedException;
import com.torvelio.tools.cluster.ClusterMemberInfo;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.view.ClusterViewDlg;
import com.torvelio.tools.cluster.view.DynamicClusterRefreshThread;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;
import com.torvelio.tools.spacebrowser.statistics.StatisticPanel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;

/**
 * This class is a JiniSpace Browser Application.
 *
 */
public class SpaceBrowser extends JFrame implements Constants.SpaceBrowser, Constants.LookupManager, ActionListener {

    public Vector spaceEnableComp;
    public Vector containerEnableComp;

    private DefaultMutableTreeNode curSelectedNode;
    private TreePath curSelPath;

    private StaleServiceCleanerThread m_StaleServiceCleaner;

    private Hashtable m_containerMutableNode = new Hashtable<>();
    /**
     * Maps service IDs to container tree nodes; m_containerMutableNode holds the reverse mapping.
     */
    public Hashtable m_serviceIDtable = new Hashtable<>();
    /**
     * Keys are container and space proxies, and values are their tree nodes.
     */
    public Hashtable m_proxyServiceTable = new Hashtable<>();

    public ImageIcon QUESTION_ICON;

    /**
     * Container ping retries.
     */
    public int m_Retries = 2;

    private Hashtable statisticsPerSpace = new Hashtable<>();

    public JPanel mainConfigPanel = new JPanel();

    /**
     * Exception dialog
     */
    public static ExceptionDialog expDialog;

    private SpaceRuntimePanel runtimePanel;
    public ContainerConfigPanel containerConfigPanel;
    public SpaceConfigPanel spaceConfigPanel;
    private SpacesViewPanel spacesViewPanel;

    public JTree conTree;
    private DefaultTreeModel conTreeModel;

    private JMenuItem newClusterPopupMenuItem;
    private JMenuItem openClusterPopupMenuItem;
    private JMenuItem verifyClusterPopupMenuItem;
    private JMenuItem viewClusterPopupMenuItem;

    private JMenuItem newMenuItem;
    private JMenuItem openMenuItem;
    private JMenuItem verifyMenuItem;
    private JMenuItem clusterViewMenuItem;
    private JMenuItem closeClusterMenuItem;
    private JMenuItem stopClusterMenuItem;
    private JMenuItem startClusterMenuItem;
    private JMenuItem cleanClusterMenuItem;
    private JMenuItem restartClusterMenuItem;
    private JMenuItem shutdownClusterMenuItem;

    private ClusterViewDlg 	m_clusterViewDialog;

    private EditCluster currentCluster = null;

    private final DefaultMutableTreeNode spacesRoot = new DefaultMutableTreeNode("Spaces");

    /**
     * Dynamic cluster view refresh thread
     */
    private DynamicClusterRefreshThread _dynamicClusterRefreshThread;

    private static Logger _logger;

	/**
     * Adds a container and its spaces to the tree.
     *
     * @param container space contaner instance
     * @param sid       - container service id
     */
    private void addContainerTree(final IJSpaceContainer container, ServiceID sid, boolean isJiniAdded, boolean sync) {
        DefaultMutableTreeNode containerTree = null;
        String[] spaceNames = null;

        synchronized (conTreeModel) {
            if (_logger.isLoggable(Level.FINE))
                _logger.fine("> Add container");

            if (m_proxyServiceTable.containsKey(container)) {
                try {
                    containerTree = (DefaultMutableTreeNode) m_proxyServiceTable.get(container);
                    if (_logger.isLoggable(Level.FINE))
                        _logger.fine("addContainerTree: This container already exists: " +
                                container.getName() + " serviceID: " + sid);

                    // For a known container with a service ID, the call only records that ID in
                    // both m_serviceIDtable and m_containerMutableNode and returns. Space nodes
                    // are refreshed only when sid is null.
                    if (sid != null) {
                        m_serviceIDtable.put(sid, containerTree);
                        m_containerMutableNode.put(containerTree, sid);
                        return;
                    }

                    if (_logger.isLoggable(Level.FINE))
                        _logger.fine("add space nodes 1");
                    addSpaceNodes(conTreeModel, containerTree, container, isJiniAdded, sync);

                    // if container is stoped update and view cons config
                    if (runtimePanel.isStop()) {
                        containerConfigPanel.updateConfig((IJSpaceContainerAdmin) container);
                    }

                    if (sync) {
                        setSelectedTreeNode(containerTree, true, true);
                        setEnable(spaceEnableComp, false);
                        setEnable(containerEnableComp, true);
                    }

                } catch (Exception e) {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.log(Level.FINE, e.toString(), e);
                }
                return;
            }
        }

        // HERE we go if the container is a new one

        // do ping N times
        for (int i = 0; i < m_Retries; i++) {
            // Every attempt pings, even after one succeeds. Only a failure on the last attempt
            // abandons the add, so with m_Retries = 2 a fail-then-succeed goes ahead while a
            // succeed-then-fail gives up. With m_Retries of 0 or less nothing is pinged. The pings
            // run outside the conTreeModel lock.
            try {
                container.ping();
            } catch (Exception e) {
                // give up if the last ping failed
                if (_logger.isLoggable(Level.FINE))
                    _logger.fine("addContainerTree() " + e.getMessage() + " TTL: " + i);
                if (i == m_Retries - 1)
                    return;
            }
        }
        // The wrapper node is built before the lock so its toString() can be compared with
        // existing nodes.
        final DefaultMutableTreeNode space_proxy_node = new DefaultMutableTreeNode(new JSpaceProxyWrapper(container));
        try {
            synchronized (conTreeModel) {
                boolean fromCache = false;

                if (spacesRoot.getChildCount() != 0) {

                    for (int i = 0; i < spacesRoot.getChildCount(); i++) {
                        containerTree = (DefaultMutableTreeNode) spacesRoot.getChildAt(i);

                        // Stale markers are skipped before the cast below, which needs a
                        // JSpaceProxyWrapper user object.
                        if (containerTree.getUserObject() instanceof StaleContainerService) {
                            continue;
                        }

                        // Nodes match first by display name, then by proxy equality. A node with
                        // the same name but a different proxy does not match, so a new node is
                        // appended.
                        if (space_proxy_node.toString().equals(containerTree.toString())) {
                            // container already in cash table
                            if (container.equals(((JSpaceProxyWrapper) containerTree.getUserObject()).proxy())) {
                                // A cached node whose proxy is no longer in m_proxyServiceTable is
                                // registered again and its spaces re-added. If the proxy is still
                                // registered, the node is reused as is and spaceNames stays null.
                                if (!m_proxyServiceTable.containsKey(container)) {
                                    m_proxyServiceTable.put(container, containerTree);
                                    spaceNames = addSpaceNodes(conTreeModel, (DefaultMutableTreeNode) spacesRoot.getChildAt(i),
                                            container, isJiniAdded, sync);
                                }
                                fromCache = true;
                                break;
                            }
                        }
                    } // for

                    if (!fromCache) {
                        spaceNames = addSpaceNodes(conTreeModel, space_proxy_node, container, isJiniAdded, sync);
                        // The key is the wrapper's toString(). removeContainerTree and
                        // cleanContainerTables look the node up by that same string, so the two
                        // must stay equal.
                        addTreeNodeToContainerTreeNodeTable(space_proxy_node, space_proxy_node.toString());
                        containerTree = space_proxy_node;
                        m_proxyServiceTable.put(container, containerTree);
                        conTreeModel.insertNodeInto(containerTree, spacesRoot, spacesRoot.getChildCount());
                    }
                } else {
                    spaceNames = addSpaceNodes(conTreeModel, space_proxy_node, container, isJiniAdded, sync);

                    containerTree = space_proxy_node;
                    // add node in the space container tree
                    addTreeNodeToContainerTreeNodeTable(space_proxy_node, space_proxy_node.toString());
                    conTreeModel.insertNodeInto(containerTree, spacesRoot, spacesRoot.getChildCount());

                    m_proxyServiceTable.put(container, containerTree);
                }

                if (_logger.isLoggable(Level.FINE))
                    _logger.fine("Debug: containerTree=" + containerTree + " spaceNames=" + spaceNames);

                // spaceNames is null when addSpaceNodes returned null or was not called.
                if (spaceNames == null)
                    showStatus(containerTree + " container loaded empty.");
            }
            if (sid != null) {
                m_serviceIDtable.put(sid, containerTree);
                m_containerMutableNode.put(containerTree, sid);
            }
            // if container is stoped update and view cons config
            if (runtimePanel.isStop() && sync)
                containerConfigPanel.updateConfig((IJSpaceContainerAdmin) container);

            final TreePath path;
            path = new TreePath(conTreeModel.getPathToRoot(containerTree));
            conTree.expandPath(path);

            // This local shadows the curSelPath field, which is left unchanged here.
            TreePath curSelPath = conTree.getSelectionPath();
            DefaultMutableTreeNode curSelNode = null;
            if (curSelPath != null) {
                curSelNode = (DefaultMutableTreeNode) curSelPath.getPath()[curSelPath.getPath().length - 1];
            }

            setEnable(spaceEnableComp, false);
            // Container actions stay enabled only when the current selection is itself a container
            // admin node. Space actions are always disabled after an add.
            if (curSelNode != null && curSelNode.getUserObject() instanceof IJSpaceContainerAdmin)
                setEnable(containerEnableComp, true);
            else
                setEnable(containerEnableComp, false);

            // set as a current selection
            if (sync || curSelNode == null)
                setSelectedTreeNode(containerTree, true, true);

        } catch (Exception e) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, e.toString(), e);
        }
    }

	/**
	 * Adds the container of a discovered service item.
	 */
	public void addContainerTree(ServiceItem sitem) {
		// A service already known by proxy or by service ID is ignored.
		if (m_proxyServiceTable.containsKey(sitem.service) ||
			m_serviceIDtable.containsKey(sitem.serviceID)) {
			// already have this one.
		} else {
			addContainerTree((IJSpaceContainer) sitem.service, sitem.serviceID, false);
		}
	}

	/**
	 * Removes the container tree of the given service.
	 */
    public void removeContainerTree(ServiceID id) {
        // An unknown ID removes nothing and does nothing else.
        DefaultMutableTreeNode containerTree = (DefaultMutableTreeNode) m_serviceIDtable.remove(id);

        if (containerTree != null) {
            removeContainerTree(containerTree, false);
        }
    }

	/**
	 * On "Restart" Container menu item, invoke Space Container Restart.
	 */
    public void restartSelectedContainer() {
        final DefaultMutableTreeNode
                containerNode = (DefaultMutableTreeNode) getSelectedTreeNode();

        if (containerNode == null)
            return;

        final String containerName = containerNode.toString();

        boolean isStopStatistics = runtimePanel.isStop();

        int answer = JOptionPane.showConfirmDialog(this, "Restart <" + containerName + "> container, are you sure?",
                "Question",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE,
                QUESTION_ICON);

        if (answer == JOptionPane.NO_OPTION)
            return;

        //  stop refresh statistics panel
        runtimePanel.stopStatusRuntime();

        mainConfigPanel.removeAll();
        mainConfigPanel.validate();

        final ProgressMonitorBar pb = new ProgressMonitorBar(this, "Restart container:", containerName);

        // The remote restart runs on its own thread so the frame and progress bar stay responsive.
        // Tree changes from that thread are made under the conTreeModel lock.
        Thread conRestart = new Thread(new Runnable() {
            public void run() {
                try {
                    IJSpaceContainerAdmin spaceContainerAdmin = (IJSpaceContainerAdmin) ((JSpaceProxyWrapper) containerNode.getUserObject()).proxy();
                    DefaultMutableTreeNode rootNode = spacesRoot;
                    DefaultMutableTreeNode childNode = null;
                    DefaultMutableTreeNode firstNode = null;
                    DefaultMutableTreeNode secondNode = null;
                    int totalContainersCount = rootNode.getChildCount();
                    int containersCount = 0;
                    // count the containers and remember the first two
                    for (int i = 0; i < totalContainersCount; i++) {
                        childNode = (DefaultMutableTreeNode) rootNode.getChildAt(i);
                        if (childNode.getUserObject() instanceof JSpaceProxyWrapper) {
                            containersCount++;
                            if (firstNode == null) {
                                firstNode = childNode;
                                continue;
                            }
                            if (secondNode == null) {
                                secondNode = childNode;
                                continue;
                            }
                        }
                    }
                    synchronized (conTreeModel) {
                        // With more than one container, the selection moves to the first
                        // container, or to the second when the first is the one restarting. With a
                        // single container, the config panels are cleared and all controls
                        // disabled.
                        if (containersCount > 1) {
                            DefaultMutableTreeNode selectedNode = null;
                            if (containerNode != firstNode) {
                                selectedNode = firstNode;
                            } else {
                                selectedNode = secondNode;
                            }
                            // Passing true keeps the child space nodes out of the stale-service
                            // cleaner.
                            removeContainerTree(containerNode, true);
                            setSelectedTreeNode(selectedNode, true, true);
                            Object proxyObject = selectedNode.getUserObject();
                            if (proxyObject instanceof JSpaceProxyWrapper) {
                                containerConfigPanel.updateConfig((IJSpaceContainerAdmin) ((JSpaceProxyWrapper) proxyObject).proxy());
                            }
                        } else {
                            removeContainerTree(containerNode, true);
                            conTreeModel.reload();
                            containerConfigPanel.cleanup();
                            spaceConfigPanel.cleanup();
                            setEnable(spaceEnableComp, false);
                            setEnable(containerEnableComp, false);
                        }
                        // This runs after removeContainerTree, so the node already holds a stale
                        // marker and the proxy-table removal uses that marker.
                        cleanContainerTables(containerName, true);
                    }
                    // The restart is requested only after the tree and tables are cleared, and
                    // outside the lock.
                    spaceContainerAdmin.restart();

                    // send termination Event
                    pb.terminate();
                    showStatus(containerName + " container restarted successfully");
                    JOptionPane.showMessageDialog(SpaceBrowser.this, "<" + containerName + "> container restarted successfully.",
                            "Restart container", JOptionPane.INFORMATION_MESSAGE);
                } catch (RemoteException er) {
                    showStatus("Restart " + containerName + " container failed: " + er.getMessage());
                    //terminate Progress Bar with exception
                    pb.terminate();
                    SpaceBrowser.expDialog.showException("Restart " + containerName + " container ", er);
                }
            }
        });

        // The cleaner is paused only while the two threads are started. wakeUp runs straight away
        // and does not wait for the restart to finish.
        m_StaleServiceCleaner.gotoSleep();

        pb.start();
        conRestart.start();

        m_StaleServiceCleaner.wakeUp();

    }

    /**
     * A proxy with no node gives null, which the overload below ignores.
     */
    public void removeContainerTree(IJSpaceContainerAdmin cont) {
        DefaultMutableTreeNode containerTree =
                (DefaultMutableTreeNode) m_proxyServiceTable.get(cont);
        removeContainerTree(containerTree, false);
    }

    /**
     * remove  container from tree table.
     */
    public void removeContainerTree(DefaultMutableTreeNode conTreeNode, boolean removeFromTreeModel) {
        if (conTreeNode == null)
            return;
        // if node is already marked as stale, skip the rest
        Object containerObj = conTreeNode.getUserObject();
        // A node already marked stale was removed before, so repeated calls do nothing.
        if (containerObj instanceof StaleContainerService)
            return;

        IJSpace spaceProxy = null;
        DefaultMutableTreeNode child;
        JSpaceProxyWrapper conProxy;

        /** serviceID **/
        ServiceID sid = null;
        synchronized (conTreeModel) {

            // The user object is replaced rather than the node, so the children stay in place
            // until the node is detached below.
            conProxy = (JSpaceProxyWrapper) conTreeNode.getUserObject();

            // instead of removing we replace the proxy with a stale marker
            conTreeNode.setUserObject(new StaleContainerService(conProxy.toString()));

            // remove the container proxy from service table
            m_proxyServiceTable.remove(conProxy.proxy());

            if (_logger.isLoggable(Level.FINE))
                _logger.fine("removeContainerTree() - ContainerName: " + conProxy.getProxyName());

            // mark children space services as stale
            for (int i = 0; i < conTreeNode.getChildCount(); ++i) {
                spaceProxy = null;
                child = (DefaultMutableTreeNode) conTreeNode.getChildAt(i);
                containerObj = child.getUserObject();

                if (containerObj instanceof StaleSpaceService)
                    continue;

                sid = null;
                // Secure space nodes carry their proxy and service ID directly. A SpaceTreeNode
                // also owns a statistics panel, which is stopped and dropped so its refresh does
                // not outlive the space.
                if (containerObj instanceof SecureSpaceNode) {
                    spaceProxy = ((SecureSpaceNode) containerObj).getSpaceProxy();
                    sid = ((SecureSpaceNode) containerObj).getServiceID();
                } else if (containerObj instanceof JSpaceProxyWrapper) {
                    spaceProxy = (IJSpace) ((JSpaceProxyWrapper) containerObj).proxy();
                    sid = ((JSpaceProxyWrapper) containerObj).getServiceID();

                    if (containerObj instanceof SpaceTreeNode) {
                        Object key =
                                ((SpaceTreeNode) containerObj).getSpaceObjectID();
                        StatisticPanel statPan = (StatisticPanel) statisticsPerSpace.get(key);
                        if (statPan != null) {
                            statPan.stopRefresh();
                            statisticsPerSpace.remove(key);
                        }
                    }
                }

                // remove the space proxy from service table
                m_proxyServiceTable.remove(spaceProxy);
                spacesViewPanel.removeSpace(sid);

                // instead of removing the space service we replace it with a stale marker
                child.setUserObject(new StaleSpaceService(spaceProxy.getName(),
                        conProxy.getProxyName()));

                // The flag only decides whether the stale children go to the cleaner. The
                // container node itself is always detached below.
                if (!removeFromTreeModel)
                    m_StaleServiceCleaner.addServiceNode(child);
            }
        }
        // The node is detached outside the lock.
        conTreeModel.removeNodeFromParent(conTreeNode);

        //now  finish removal from all tables container tree
        cleanContainerTables(conProxy.toString(), false);

        // repaint!
        conTree.repaint();
    }


    /**
     * removing containers information from tables.
     *
     * @param removeProxy boolean flag
     */
    public void cleanContainerTables(String containerName, boolean removeProxy) {
        DefaultMutableTreeNode conTreeNode = null;
        ServiceID sid = null;
        JSpaceProxyWrapper jspaceProxy;

        //remove from container configuration table and map of selected nodes
        removeContainerConfigFromMap(containerName);

        //remove from container configuration table
        spaceConfigPanel.conConfigTable.remove(containerName);

        // removing node from container tree node table
        conTreeNode = removeTreeNodeFromContainerTreeNodeTable(containerName);

        // removing node from the service tables
        if (conTreeNode != null) {
            // m_containerMutableNode is the reverse of m_serviceIDtable, and both entries are
            // dropped together.
            sid = (ServiceID) m_containerMutableNode.remove(conTreeNode);

            if (removeProxy) {
                // After removeContainerTree the user object is a StaleContainerService, so the
                // else branch removes by the marker.
                Object proxyObj = conTreeNode.getUserObject();
                if (proxyObj instanceof JSpaceProxyWrapper) {
                    jspaceProxy = (JSpaceProxyWrapper) conTreeNode.getUserObject();
                    m_proxyServiceTable.remove(jspaceProxy.proxy());
                } else
                    m_proxyServiceTable.remove(proxyObj);
            }
        }
        if (sid != null) {
            m_serviceIDtable.remove(sid);
        }
    }


    /**
     * Menu items /button listener
     */
    public void actionPerformed(ActionEvent ae) {
        Object obj = ae.getSource();

        if (obj == newMenuItem || obj == newClusterPopupMenuItem) {
            createNewCluster();
        } else if (obj == openMenuItem || obj == openClusterPopupMenuItem) {
            openCluster();
        } else if (obj == verifyMenuItem || obj == verifyClusterPopupMenuItem) {
            verifyCluster();
        } else if (obj == clusterViewMenuItem || obj == viewClusterPopupMenuItem) {
            clusterView();
        } else if (obj == closeClusterMenuItem) {
            // Close acts on the cluster and node last recorded as selected. Start and close run
            // without confirmation, while stop, restart, shutdown and clean ask first.
            closeCluster(currentCluster.getClusterMembers(), curSelectedNode, true);
        } else if (obj == startClusterMenuItem) {
            startClusterMembers();
        } else if (obj == stopClusterMenuItem) {
            if (showConfirmMultiSpaceOperationDialog("Cluster space members will be stopped.\nAre you sure you want to continue?") == JOptionPane.YES_OPTION) {
                stopClusterMembers();
            }
        } else if (obj == restartClusterMenuItem) {
            if (showConfirmMultiSpaceOperationDialog("Cluster space members will be restarted.\nAre you sure you want to continue?") == JOptionPane.YES_OPTION) {
                restartClusterMembers();
            }
        } else if (obj == shutdownClusterMenuItem) {
            if (showConfirmMultiSpaceOperationDialog("Cluster space members will be shutdown.\nAre you sure you want to continue?") == JOptionPane.YES_OPTION) {
                shutdownClusterMembers();
            }
        } else if (obj == cleanClusterMenuItem) {
            if (showConfirmMultiSpaceOperationDialog("Cluster space members will be cleaned.\nAre you sure you want to continue?") == JOptionPane.YES_OPTION) {
                cleanClusterMembers();
            }
        }
    }

    /**
     * Callers act only on YES_OPTION, so No or closing the dialog cancels the operation.
     */
    private int showConfirmMultiSpaceOperationDialog(String message) {
        return JOptionPane.showConfirmDialog(this,
                message,
                "Confirm",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE);
    }

    private void closeCluster(ClusterMemberInfo[] clusterMembers,
                              MutableTreeNode clusterNode,
                              boolean doNodeSelection) {
        closeClusterServices(clusterMembers);
        String clusterName = clusterNode.toString();
        _dynamicClusterRefreshThread.clearDynamicClusteredProxy(clusterName);
        TreePath parentPath = null;

        // The parent path is taken before the cluster node is detached, so the selection can move
        // to the parent afterwards.
        if (curSelPath != null) {
            parentPath = curSelPath.getParentPath();
        }

        //remove cluster view
        m_clusterViewDialog.removeCluster(clusterNode.toString());

        //remove cluster tree node
        conTreeModel.removeNodeFromParent(clusterNode);

        if (parentPath != null
                && doNodeSelection) {
            conTree.setSelectionPath(parentPath);
            doNodeSelected(parentPath);
        }
    }

    private void closeClusterServices(ClusterMemberInfo[] clusterMembers) {
        ServiceID sid = null;
        final ServiceManagerImpl serviceManagerImpl = m_clusterViewDialog.getServiceManager();
        // Static members are cleared before the per-member removal. Members with no resolvable
        // service ID are skipped.
        serviceManagerImpl.setStaticClusterMembers(null);
        //close cluster members
        for (int i = 0; i < clusterMembers.length; i++) {
            sid = getServiceId(serviceManagerImpl, clusterMembers[i]);
            if (sid != null)
                serviceManagerImpl.removeService(sid);
        }//for
    }

    private void startClusterMembers() {
        final ClusterMemberInfo[] clusterMembers = currentCluster.getClusterMembers();
        final ProgressDialog progressBarDialog =
                new ProgressDialog(this, "Starting cluster members...", 0, clusterMembers.length);

        Thread spaceStarter = new Thread() {
            public void run() {
                int failedMembersCount = 0;
                int i = 0;
                try {
                    for (i = 0; i < clusterMembers.length; i++) {
                        // On cancel the loop stops with i equal to the number of members
                        // attempted, so the summary counts only those. For 5 members cancelled
                        // after 3 with 1 failure, it reports 2 started and 1 failed.
                        if (progressBarDialog.isCancel()) break;
                        IRemoteJSpaceAdmin remoteAdmin =
                                getIRemoteJSpaceAdmin(clusterMembers[i]);
                        try {
                            if (remoteAdmin != null) {
                                remoteAdmin.start();
                            } else {
                                failedMembersCount++;
                            }
                        } catch (SpaceAlreadyStartedException e) {
                            // A member that was already started is counted as a failure.
                            failedMembersCount++;
                        } catch (RemoteException e) {
                            failedMembersCount++;
                            e.printStackTrace();
                        } finally {
                            // This is in finally so the bar also advances for members that failed.
                            progressBarDialog.setProgress(i + 1);
                        }
                    }//for clusterMembers
                } finally {
                    try {
                        // A 300 ms pause comes before the dialog closes and the summary is shown.
                        sleep(300);
                    } catch (InterruptedException ie) {
                        ie.printStackTrace();
                    }
                    progressBarDialog.stopProgress();
                    String message = "Successfully started " + (i - failedMembersCount) + " member(s).";
                    message += "\nFailed to start " + failedMembersCount + " member(s).";
                    JOptionPane.showMessageDialog(SpaceBrowser.this, message, "Started cluster members", JOptionPane.INFORMATION_MESSAGE);
                }//finally
            }//run
        };

        spaceStarter.start();

        // The dialog is shown only if the worker is still running at this point.
        if (spaceStarter.isAlive()) {
            progressBarDialog.setVisible(true);
        }
    }

}
