package com.torvelio.tools.spacebrowser;

import com.torvelio.core.Constants;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.NoSuchNameException;
import com.torvelio.core.SpaceSecurityException;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.LostConnectionException;
import com.torvelio.core.admin.SpaceConfig;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.core.exception.SpaceAlreadyStoppedException;
import com.torvelio.tools.cluster.ClusterMemberInfo;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.NewCluster;
import com.torvelio.tools.cluster.view.ClusterTree;
import com.torvelio.tools.cluster.view.ClusterViewDlg;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;
import com.sun.jini.admin.DestroyAdmin;
import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import net.jini.core.lookup.ServiceID;
import net.sf.retrotranslator.runtime.java.lang._Thread;
import net.sf.retrotranslator.runtime.java.util._Arrays;

public class SpaceBrowser extends JFrame implements Constants.SpaceBrowser, Constants.LookupManager, ActionListener {
    /**
     * Maps a space ServiceID to its tree node. Entries are added in addSpaceNodes and removed by
     * removeSpaceNode(ServiceID).
     */
    public Hashtable m_serviceIDtable = new Hashtable();

    // <IJSpace, DefaultMutableTreeNode>
    public Hashtable m_proxyServiceTable = new Hashtable();


    public JPanel mainConfigPanel = new JPanel();

    /**
     * Static, so one dialog is shared by every browser window.
     */
    public static ExceptionDialog expDialog;

    public SpaceConfigPanel spaceConfigPanel;
    private SpacesViewPanel spacesViewPanel;

    public JTree conTree;
    private DefaultTreeModel conTreeModel;

    private JMenu viewMenu;

    public NewCluster m_clusterWizardDialog;
    private ClusterViewDlg m_clusterViewDialog;

    private EditCluster currentCluster = null;

    private final DefaultMutableTreeNode spacesRoot = new DefaultMutableTreeNode("Spaces");
    private final DefaultMutableTreeNode clusterRoot = new DefaultMutableTreeNode("Clusters");

    private static Logger _logger = null;


    private void stopClusterMembers() {
        ClusterMemberInfo[] clusterMembers = currentCluster.getClusterMembers();

        final ProgressDialog progressBarDialog = new ProgressDialog(this, "Stopping cluster members...",
                0, clusterMembers.length);
        final ClusterMemberInfo[] clusterMemberInfoArray = clusterMembers;

        Thread stopThread = new Thread() {
            public void run() {
                IRemoteJSpaceAdmin adminRef;
                int numberOfFailedMembers = 0;
                int j = 0;

                try {
                    // The loop stops early when the dialog is cancelled, so j ends as the number
                    // of members actually attempted, not the array length. The summary reports j
                    // minus failures as successes: with 5 members, a cancel after the third and
                    // one failure, it shows 2 stopped and 1 failed.
                    for (; j < clusterMemberInfoArray.length && !progressBarDialog.isCancel(); j++) {
                        adminRef = getIRemoteJSpaceAdmin(clusterMemberInfoArray[j]);

                        try {
                            if (adminRef != null) {
                                adminRef.stop();
                            } else
                                numberOfFailedMembers++;
                        } catch (SpaceAlreadyStoppedException ex) {
                            // A member that was already stopped counts as a failure, not a
                            // success.
                            numberOfFailedMembers++;
                        } catch (RemoteException ex) {
                            numberOfFailedMembers++;
                            ex.printStackTrace();
                        } finally {
                            // Progress advances even for a failed member, so the bar reaches the
                            // attempted count whatever the outcomes.
                            progressBarDialog.setProgress(j + 1);
                        }

                    }
                } finally {
                    // The summary below runs even if the loop ends by an exception. A member whose
                    // lookup throws is not counted, because j is not incremented for it.
                    try {
                        // Short pause before closing the dialog. The caller opens it only after
                        // start() returns, so a very quick run could otherwise close it before it
                        // is shown.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressBarDialog.stopProgress();

                    String infoMessage = "Successfully stopped " + (j - numberOfFailedMembers) + " member(s).";
                    infoMessage += "\n" + "Failed to stop " + numberOfFailedMembers + " member(s).";
                    // Runs on the worker thread, not the caller's thread.
                    JOptionPane.showMessageDialog(SpaceBrowser.this, infoMessage, "Stopped cluster members"
                            , JOptionPane.INFORMATION_MESSAGE);
                }
            }
        };

        stopThread.start();


        // The dialog is opened only while the worker is still running. A worker that has already
        // finished has already called stopProgress.
        if (stopThread.isAlive())
            progressBarDialog.setVisible(true);
    }

    private void restartClusterMembers() {
        ClusterMemberInfo[] clusterMembers = currentCluster.getClusterMembers();

        final ProgressDialog progressBarDialog = new ProgressDialog(this, "Restarting cluster members...",
                0, clusterMembers.length);
        final ClusterMemberInfo[] clusterMemberInfoArray = clusterMembers;

        Thread restartThread = new Thread() {
            public void run() {
                IRemoteJSpaceAdmin adminRef;
                int numberOfFailedMembers = 0;
                int j = 0;

                try {
                    // Same counting rules as stopClusterMembers: j counts attempted members, and a
                    // cancel stops the loop early.
                    for (; j < clusterMemberInfoArray.length && !progressBarDialog.isCancel(); j++) {
                        adminRef = getIRemoteJSpaceAdmin(clusterMemberInfoArray[j]);

                        try {
                            if (adminRef != null) {
                                adminRef.restart();
                            } else
                                numberOfFailedMembers++;
                        } catch (SpaceAlreadyStoppedException ex) {
                            // Restarting an already stopped member counts as a failure.
                            numberOfFailedMembers++;
                        } catch (RemoteException ex) {
                            numberOfFailedMembers++;
                            ex.printStackTrace();
                        } finally {
                            progressBarDialog.setProgress(j + 1);
                        }

                    }
                } finally {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressBarDialog.stopProgress();

                    String infoMessage = "Successfully restarted " + (j - numberOfFailedMembers) + " member(s).";
                    infoMessage += "\n" + "Failed to restart " + numberOfFailedMembers + " member(s).";
                    JOptionPane.showMessageDialog(SpaceBrowser.this, infoMessage, "Restarted cluster members"
                            , JOptionPane.INFORMATION_MESSAGE);
                }
            }
        };

        restartThread.start();


        if (restartThread.isAlive())
            progressBarDialog.setVisible(true);
    }

    private void shutdownClusterMembers() {
        ClusterMemberInfo[] clusterMembers = currentCluster.getClusterMembers();

        final ProgressDialog progressBarDialog = new ProgressDialog(this, "Shutting down cluster members...",
                0, clusterMembers.length);
        final ClusterMemberInfo[] clusterMemberInfoArray = clusterMembers;

        Thread shutdownThread = new Thread() {
            public void run() {
                int numberOfFailedMembers = 0;
                int j = 0;

                try {
                    // Same counting rules as stopClusterMembers. Here any exception from a member
                    // counts as a failure.
                    for (; j < clusterMemberInfoArray.length && !progressBarDialog.isCancel(); j++) {
                        IJSpace spaceProxy = getSpaceProxy(clusterMemberInfoArray[j]);

                        try {
                            if (spaceProxy != null) {
                                Object adminObj = spaceProxy.getAdmin();

                                // A member whose admin is not a DestroyAdmin is not destroyed, yet
                                // it still counts as successful in the summary.
                                if (adminObj instanceof DestroyAdmin)
                                    ((DestroyAdmin) adminObj).destroy();
                            } else
                                numberOfFailedMembers++;

                        } catch (Exception ex) {
                            numberOfFailedMembers++;
                            ex.printStackTrace();
                        } finally {
                            progressBarDialog.setProgress(j + 1);
                        }

                    }
                } finally {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressBarDialog.stopProgress();

                    String infoMessage = "Successfully shutdown " + (j - numberOfFailedMembers) + " member(s).";
                    infoMessage += "\n" + "Failed to shutdown " + numberOfFailedMembers + " member(s).";
                    JOptionPane.showMessageDialog(SpaceBrowser.this, infoMessage, "Shutdown cluster members"
                            , JOptionPane.INFORMATION_MESSAGE);
                }
            }
        };

        shutdownThread.start();


        if (shutdownThread.isAlive())
            progressBarDialog.setVisible(true);
    }

    private void cleanClusterMembers() {
        ClusterMemberInfo[] clusterMembers = currentCluster.getClusterMembers();

        final ProgressDialog progressBarDialog = new ProgressDialog(this, "Cleaning cluster members...",
                0, clusterMembers.length);
        final ClusterMemberInfo[] clusterMemberInfoArray = clusterMembers;

        Thread cleanThread = new Thread() {
            public void run() {
                int numberOfFailedMembers = 0;
                int j = 0;

                try {
                    // Same counting rules as stopClusterMembers. Only RemoteException is caught
                    // per member; any other exception ends the loop.
                    for (; j < clusterMemberInfoArray.length && !progressBarDialog.isCancel(); j++) {
                        IJSpace spaceProxy = getSpaceProxy(clusterMemberInfoArray[j]);

                        try {
                            if (spaceProxy != null)
                                spaceProxy.clean();
                            else
                                numberOfFailedMembers++;
                        } catch (RemoteException ex) {
                            numberOfFailedMembers++;
                            ex.printStackTrace();
                        } finally {
                            progressBarDialog.setProgress(j + 1);
                        }

                    }
                } finally {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progressBarDialog.stopProgress();

                    String infoMessage = "Successfully cleaned " + (j - numberOfFailedMembers) + " member(s).";
                    infoMessage += "\n" + "Failed to clean " + numberOfFailedMembers + " member(s).";
                    JOptionPane.showMessageDialog(SpaceBrowser.this, infoMessage, "Cleaned cluster members"
                            , JOptionPane.INFORMATION_MESSAGE);
                }
            }
        };

        cleanThread.start();


        if (cleanThread.isAlive())
            progressBarDialog.setVisible(true);
    }

    /**
     * Returns null when the member name is unknown to the service manager of the current cluster
     * view. Callers count that as a failed member.
     */
    private IRemoteJSpaceAdmin getIRemoteJSpaceAdmin(ClusterMemberInfo clusterMemberInfo) {
        String memberName = clusterMemberInfo.memberName;
        ServiceManagerImpl.ClusterMember clusterMember =
                m_clusterViewDialog.getServiceManager().getClusterMember(memberName);

        IRemoteJSpaceAdmin adminRemoteJSpaceRef = null;

        if (clusterMember != null)
            adminRemoteJSpaceRef = clusterMember.getSpaceRemoteRef();

        return adminRemoteJSpaceRef;
    }

    /**
     * Returns null for a member the service manager does not know, just like
     * getIRemoteJSpaceAdmin.
     */
    private IJSpace getSpaceProxy(ClusterMemberInfo clusterMemberInfo) {
        String memberName = clusterMemberInfo.memberName;
        ServiceManagerImpl.ClusterMember clusterMember =
                m_clusterViewDialog.getServiceManager().getClusterMember(memberName);

        IJSpace spaceProxy = null;

        if (clusterMember != null)
            spaceProxy = clusterMember.getRegularProxy();

        return spaceProxy;
    }


    /**
     * Returns null when the member is not known to the given service manager.
     */
    private ServiceID getServiceId(ServiceManagerImpl serviceManager,
                                   ClusterMemberInfo clusterMemberInfo) {
        ServiceManagerImpl.ClusterMember clusterMember =
                serviceManager.getClusterMember(clusterMemberInfo.memberName);

        ServiceID spaceOrContainerServiceId = null;

        if (clusterMember != null)
            spaceOrContainerServiceId = clusterMember.getServiceID();

        return spaceOrContainerServiceId;
    }

    private void clusterView() {
        m_clusterViewDialog.selectClusterFile();
    }

    /**
     * A null file means the chooser was cancelled, so nothing is verified.
     */
    public void verifyCluster() {
        try {
            File selectedFile = chooseFile();
            if (selectedFile == null) return;

            m_clusterWizardDialog.verifyClusterFile(selectedFile.getPath());

            m_clusterWizardDialog.showClusterDialog();
        } catch (Exception ex) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, ex.toString(), ex);
            expDialog.showException(("cluster configuration parsing"), ex);
        }
    }


    private void createNewCluster() {
        try {
            m_clusterWizardDialog.reset();

            Hashtable browserInfo = getBrowserInfo();
            // Live members are handed to the wizard only when browser info is non-empty.
            if (browserInfo.size() > 0)
                m_clusterWizardDialog.setLiveMemberItem(browserInfo);

            m_clusterWizardDialog.showClusterDialog(true);
        } catch (Exception ex) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, ex.toString(), ex);
            expDialog.showException(("new cluster creation"), ex);
        }
    }

    private void openCluster() {
        try {
            File selectedFile = chooseFile();
            if (selectedFile == null) return;

            Hashtable browserInfo = getBrowserInfo();
            // An empty browser info table is passed as null, not as an empty table.
            m_clusterWizardDialog.createEditInfo(selectedFile.getPath(), true,
                    browserInfo.size() > 0 ? browserInfo : null);

            m_clusterWizardDialog.showClusterDialog();
        } catch (Exception ex) {
            if (_logger.isLoggable(Level.FINE))
                _logger.log(Level.FINE, ex.toString(), ex);
            String message = ex.getMessage();
            if (message != null && message.length() > 150) {
                int index = message.indexOf(" ", 75);
                message = message.substring(0, index + 1) + "\n" + message.substring(index + 1);
            }
            expDialog.showException(("cluster configuration parsing"), ex);
        }
    }

    /**
     * conConfigTable maps a container name to a table of space name to SpaceConfig. An unknown
     * container is ignored.
     */
    private void cleanSpaceConfigTable(String conName, String spaceName) {
        Hashtable conTable = (Hashtable) spaceConfigPanel.conConfigTable.get(conName);
        if (conTable != null)
            conTable.remove(spaceName);
    }

    public SpaceConfig getSpaceConfig(String conName, String spaceName) {
        Hashtable conTable = (Hashtable) spaceConfigPanel.conConfigTable.get(conName);

        if (conTable != null)
            return (SpaceConfig) conTable.get(spaceName);

        return null;
    }


    public void showClusterPanel(EditCluster eClusterRecord, boolean showDetails) {
        // The stop, restart, shutdown and clean actions operate on the cluster stored here.
        currentCluster = eClusterRecord;

        // The old panel is removed first so that only one view sits in CENTER. validate() then
        // lays out the new one.
        mainConfigPanel.removeAll();

        m_clusterViewDialog.setClusterView(eClusterRecord, true, showDetails);
        mainConfigPanel.add(m_clusterViewDialog.getClusterPanel(), BorderLayout.CENTER);

        mainConfigPanel.validate();
    }


    /**
     * The view dialog is replaced on every call, before the duplicate check consults it.
     */
    public void addClusterTree(ClusterTree tree, DefaultMutableTreeNode treeNode,
                               EditCluster eClusterRecord,
                               ClusterViewDlg clusterViewDlg,
                               boolean selectClusterNode) {
        m_clusterViewDialog = clusterViewDlg;

        if (isClusterCanBeAdded(eClusterRecord.getClusterName())) {
            // The node is appended under the clusters root only when the name passes the duplicate
            // rule.
            conTreeModel.insertNodeInto(treeNode, clusterRoot, clusterRoot.getChildCount());
            m_clusterViewDialog.putCluster(eClusterRecord, tree);
        } else
            selectClusterNode = false;

        TreeNode[] nodes = conTreeModel.getPathToRoot(treeNode);
        TreePath conTreePath = new TreePath(nodes);
        conTree.expandPath(conTreePath);
        // Selection is skipped for a rejected duplicate, whose node was never attached.
        if (selectClusterNode)
            conTree.setSelectionPath(conTreePath);

        // Every child of the clusters root must carry an EditCluster, because isClusterCanBeAdded
        // casts its user object.
        treeNode.setUserObject(eClusterRecord);
        viewMenu.setEnabled(true);
    }

    public DefaultMutableTreeNode getClustersRootNode() {
        return clusterRoot;
    }

    public DefaultMutableTreeNode getSpacesRootNode() {
        return spacesRoot;
    }

    /**
     * Rule for a name that is already shown. An entry younger than 25 seconds (25000 ms) always
     * blocks the new one. An older entry blocks it only if some member reports "Alive" or
     * "MirrorAlive". Otherwise the old entry is closed and the new one may be added. Only the
     * first node with a matching name is checked.
     */
    private boolean isClusterCanBeAdded(String clusterName) {
        boolean isClusterCanBeAdded = true;
        if (m_clusterViewDialog.containsCluster(clusterName)) {
            int childCount = clusterRoot.getChildCount();

            for (int i = 0; i < childCount; i++) {
                DefaultMutableTreeNode nodeAt = (DefaultMutableTreeNode) clusterRoot.getChildAt(i);
                if (nodeAt.toString().equals(clusterName)) {
                    EditCluster eClusterRec = (EditCluster) nodeAt.getUserObject();
                    if (System.currentTimeMillis() - eClusterRec.getCreationTime() > 25000L) {

                        ClusterMemberInfo[] members = eClusterRec.getClusterMembers();

                        for (int j = 0; j < members.length; j++) {
                            ClusterMemberInfo aClusterMember = members[j];

                            String memberStatus = 
                                ServiceManagerImpl.getMemberStatus(aClusterMember.memberName, aClusterMember.isMirror());

                            if (memberStatus.equals("Alive") ||
                                    memberStatus.equals("MirrorAlive")) {
                                isClusterCanBeAdded = false;
                                break;
                            }
                        }

                        if (isClusterCanBeAdded)
                            closeCluster(members, nodeAt, false);

                    } else {
                        isClusterCanBeAdded = false;
                    }
                    break;
                }
            }
        }

        return isClusterCanBeAdded;
    }

    public void removeTreeNode(DefaultMutableTreeNode removedNode, TreePath prevSelectionPath) {
        conTreeModel.removeNodeFromParent(removedNode);
        conTree.setSelectionPath(prevSelectionPath);
        // Refreshes the panel for the restored selection, since setting the path alone is not
        // relied on.
        doNodeSelected(prevSelectionPath);
    }


    /**
     * Add space child nodes into the container node.
     *
     * @param conTreeModel JSpace container tree model
     * @param conNode      JSpace container tree node
     * @param container    JSpace container
     * @param isDefCluster cluster default lookup setting for this new discovered spaces
     */
    private String[] addSpaceNodes(DefaultTreeModel conTreeModel,
                                   DefaultMutableTreeNode conNode,
                                   IJSpaceContainer container,
                                   boolean isDefCluster,
                                   boolean refreshUI)
            throws LostConnectionException, RemoteException, NoSuchNameException {
        String[] spaceNames;

        // The lock is taken on the field model, while the edits below go through the conTreeModel
        // parameter.
        synchronized (this.conTreeModel) {
            // de-reference all current space nodes of this container
            for (int nodeIndx = 0; nodeIndx < conNode.getChildCount(); nodeIndx++) {
                DefaultMutableTreeNode spaceNode = (DefaultMutableTreeNode) conNode.getChildAt(nodeIndx);
                Object spaceNodeObject = spaceNode.getUserObject();
                if (spaceNodeObject != null) {
                    if (spaceNodeObject instanceof JSpaceProxyWrapper) {
                        IJSpace spaceProxy = ((JSpaceProxyWrapper) spaceNodeObject).proxy();
                        m_proxyServiceTable.remove(spaceProxy);
                    } else if (spaceNodeObject instanceof SecureSpaceNode) {
                        IJSpace spaceProxy = ((SecureSpaceNode) spaceNodeObject).getSpaceProxy();
                        m_proxyServiceTable.remove(spaceProxy);
                    }
                }
            }

            conNode.removeAllChildren();
            if (refreshUI)
                conTreeModel.reload(conNode);

            // The container config is removed here and re-added by addContainerToMap below, so a
            // refresh never keeps stale config.
            removeContainerConfigFromMap(conNode.toString());
            //un-register container from configuration panel !
            spaceConfigPanel.conConfigTable.remove(conNode.toString());


            spaceNames = container.getSpaceNames();

            if (_logger.isLoggable(Level.FINEST))
                _logger.finest("> added spaceNames: " + _Arrays.toString(spaceNames) +
                        " to container node:" + conNode + ", THERAD ID:" + _Thread.
                        getId(Thread.currentThread()));
            ContainerConfig config = addContainerToMap((IJSpaceContainerAdmin) container);
            for (int index = 0; index < spaceNames.length; index++) {
                DefaultMutableTreeNode spaceNode = null;
                String spaceName = spaceNames[index];

                // After removeAllChildren, this only skips a name that appears twice in
                // spaceNames.
                if (getChildTreeNodeByName(conNode, spaceName) != null)
                    continue;

                IJSpace spaceProxy;
                try {
                    // A space whose clustered proxy lookup throws is left out of the tree, and the
                    // next space is tried.
                    spaceProxy = container.getClusteredSpace(spaceName, isDefCluster);
                } catch (Throwable e1) {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.log(Level.FINE, e1.toString(), e1);
                    continue;
                }

                /* if clustered proxy is null fall back to the regular proxy */
                if (spaceProxy == null)
                    spaceProxy = container.getSpace(spaceName, isDefCluster);

                try {
                    // Unreachable spaces are skipped, so only spaces that answer a ping get a
                    // node.
                    spaceProxy.ping();
                } catch (Exception e) {
                    System.out.println("*** addSpaceNodes() remote ping to space fail ***");
                    if (_logger.isLoggable(Level.FINEST))
                        _logger.log(Level.FINEST, e.toString(), e);
                    continue;
                }

                // A proxy already shown under another container node is not added twice.
                if (m_proxyServiceTable.containsKey(spaceProxy))
                    continue;

                // Secured spaces are wrapped in a SecureSpaceNode instead of the node from
                // createSpaceNode.
                if (spaceProxy.isSecured()) {
                    SecureSpaceNode secSpace = new SecureSpaceNode(container.getName(), spaceProxy);
                    spaceNode = new DefaultMutableTreeNode(secSpace);
                } else
                    spaceNode = createSpaceNode(spaceProxy, container);

                // spaceID stays null if the node holds neither wrapper type. It is still used as
                // the key below.
                ServiceID spaceID = null;
                if (spaceNode.getUserObject() instanceof JSpaceProxyWrapper)
                    spaceID = ((JSpaceProxyWrapper) spaceNode.getUserObject()).getServiceID();
                else if (spaceNode.getUserObject() instanceof SecureSpaceNode)
                    spaceID = ((SecureSpaceNode) spaceNode.getUserObject()).getServiceID();

                try {
                    IRemoteJSpaceAdmin adminRef = (IRemoteJSpaceAdmin) spaceProxy.getAdmin();
                    SpaceConfig spaceConfig = adminRef.getConfig();
                    spacesViewPanel.addSpace(spaceProxy, adminRef, spaceID, spaceConfig, config);
                } catch (SpaceSecurityException e)       // just ignore this ...
                {
                    if (_logger.isLoggable(Level.FINE))
                        _logger.log(Level.FINE, "Failed to add secured space into the Spaces view panel: ", e);
                }

                DefaultMutableTreeNode spaceRuntimeNfoNode =
                        new DefaultMutableTreeNode(new SpaceRuntimeInfo());

                // Children are added before the space node is attached. The order is runtime info
                // first, then Transactions, Query, Statistics, Benchmark and Users.
                conTreeModel.insertNodeInto(spaceRuntimeNfoNode, spaceNode, spaceNode.getChildCount());
                // add folder entries
                DefaultMutableTreeNode folderNode;

                folderNode = new DefaultMutableTreeNode("Transactions");
                conTreeModel.insertNodeInto(folderNode, spaceNode, spaceNode.getChildCount());

                folderNode = new DefaultMutableTreeNode("Query");
                conTreeModel.insertNodeInto(folderNode, spaceNode, spaceNode.getChildCount());

                folderNode = new DefaultMutableTreeNode("Statistics");
                conTreeModel.insertNodeInto(folderNode, spaceNode, spaceNode.getChildCount());

                folderNode = new DefaultMutableTreeNode("Benchmark");
                conTreeModel.insertNodeInto(folderNode, spaceNode, spaceNode.getChildCount());

                folderNode = new DefaultMutableTreeNode("Users");
                conTreeModel.insertNodeInto(folderNode, spaceNode, spaceNode.getChildCount());

                if (_logger.isLoggable(Level.FINEST))
                    _logger.finest("> insert space: " + spaceNode + " to container node:" + conNode + ", THERAD ID:" + _Thread.
                            getId(Thread.currentThread()));

                conTreeModel.insertNodeInto(spaceNode, conNode, conNode.getChildCount());
                m_serviceIDtable.put(spaceID, spaceNode);

                checkForClusterdSpaceAndAddClusterToTree(spaceProxy, spaceID);

                if (_logger.isLoggable(Level.FINE))
                    _logger.fine("addSpaceNodes:" +
                            "  ContainerName: [" + container.getName() + "]" +
                            " SpaceName: [" + spaceProxy.getName() + "] HashCode: " + spaceProxy.hashCode());

                // The proxy is recorded last, so a space that fails above is not marked as shown.
                m_proxyServiceTable.put(spaceProxy, spaceNode);
            }
        }
        // Never returns null; a null from getSpaceNames is returned as an empty array.
        return spaceNames == null ? new String[]{} : spaceNames;
    }

    /**
     * Matches on toString() and returns the first child with that text, or null when none matches.
     */
    private synchronized DefaultMutableTreeNode getChildTreeNodeByName(
            TreeNode treeNode, String nodeName) {
        boolean isFound = false;
        DefaultMutableTreeNode childNode = null;
        for (int i = 0; i < treeNode.getChildCount(); i++) {
            childNode = (DefaultMutableTreeNode) treeNode.getChildAt(i);
            if (childNode.toString().equals(nodeName)) {
                isFound = true;
                break;
            }
        }
        return isFound ? childNode : null;
    }


    public void removeSpaceNode(ServiceID spaceID) {
        // The mapping is removed before the node. An unknown id returns without touching the
        // spaces view panel.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) m_serviceIDtable.remove(spaceID);
        if (node == null)
            return;
        removeSpaceNode(node);
        spacesViewPanel.removeSpace(spaceID);
    }

    public void removeSpaceNode(IJSpace spaceProxy) {
        // This lookup leaves the proxy mapping in place. A proxy not in the table is passed on as
        // null.
        removeSpaceNode((DefaultMutableTreeNode) m_proxyServiceTable.get(spaceProxy));
    }


}
