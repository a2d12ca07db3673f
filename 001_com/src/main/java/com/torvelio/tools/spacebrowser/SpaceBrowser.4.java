package com.torvelio.tools.spacebrowser;

import com.torvelio.core.Constants;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.ContainerConfig;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.IRemoteJSpaceAdmin;
import com.torvelio.core.admin.LostConnectionException;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.core.filters.GenericPrincipal;
import com.torvelio.support.MileRenHome;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.FileFilterExt;
import com.torvelio.tools.cluster.view.ClusterViewDlg;
import com.torvelio.tools.filters.SortFiltersDialog;
import com.torvelio.tools.spacebrowser.benchmark.BenchMarkPanel;
import com.torvelio.tools.spacebrowser.benchmark.BenchMarkPanelFactory;
import com.torvelio.tools.spacebrowser.statistics.StatisticPanel;
import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.io.File;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import net.jini.core.lookup.ServiceID;

public class SpaceBrowser extends JFrame
    implements Constants.SpaceBrowser, Constants.LookupManager, ActionListener{

	/**
	 * Toggled as a group by setEnable when a space is selected or deselected.
	 */
	public Vector spaceEnableComp;
	/**
	 * Toggled as a group by setEnable for container selections.
	 */
	public Vector containerEnableComp;
	private DefaultMutableTreeNode curSelectedNode;
	private TreePath curSelPath;
	public Hashtable m_proxyServiceTable = new Hashtable();
	private SpaceTreeNode selectedSpaceNode = null;
	/**
	 * Space object ID to its StatisticPanel.
	 */
	private Hashtable statisticsPerSpace = new Hashtable();
	public JPanel mainConfigPanel = new JPanel();
	public static ExceptionDialog expDialog;
	private SpaceRuntimePanel runtimePanel;
	private SpaceTransactionsPanel spaceTransactionsPanel;
	public ContainerConfigPanel containerConfigPanel;
	public SpaceConfigPanel spaceConfigPanel;
	public BrowserLoginDialog browserLoginDialog;
	private SpacesViewPanel spacesViewPanel;
	private JButton createSpaceButton;
	private JButton destroySpaceButton;
	private JButton restartButton;
	private JButton shutdownButton;
	private JButton cleanButton;
	private JButton pingButton;
	private JButton refreshButton;
	public JTree conTree;
	private JMenu viewMenu;
	public JMenuItem createMenuItem;
	public JMenuItem restartMenuItem;
	public JMenuItem shutdownMenuItem;
	public JMenuItem refreshMenuItem;
	public JMenuItem showDumpMenuItem;
	public JMenuItem createPopupMenuItem;
	public JMenuItem restartPopupMenuItem;
	public JMenuItem shutdownPopupMenuItem;
	public JMenuItem refreshPopupMenuItem;
	public JMenuItem showDumpPopupMenuItem;
	public JMenuItem cleanMenuItem;
	public JMenuItem pingMenuItem;
	public JMenuItem destroyMenuItem;
	public JMenuItem restartSpaceMenuItem;
	public JMenuItem stopSpaceMenuItem;
	public JMenuItem startSpaceMenuItem;
	public JMenuItem cleanPopupMenuItem;
	public JMenuItem pingPopupMenuItem;
	public JMenuItem destroyPopupMenuItem;
	public JMenuItem restartSpacePopupMenuItem;
	public JMenuItem stopSpacePopupMenuItem;
	public JMenuItem startSpacePopupMenuItem;
	private ClusterViewDlg m_clusterViewDialog;
	public JFileChooser m_fileChooser;
	private EditCluster currentCluster = null;
	/**
	 * Fixed roots, matched by equals in doNodeSelected to pick their panels.
	 */
	private final DefaultMutableTreeNode spacesRoot = new DefaultMutableTreeNode("Spaces");
	private final DefaultMutableTreeNode clusterRoot = new DefaultMutableTreeNode("Clusters");
	private EditCluster curCluster;

	public void doNodeSelected(TreePath path) {
        final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getPath()[path.getPath().length-1];
		// Reselecting the current node does nothing, so its panel keeps its state and is not
		// rebuilt.
		if(node.equals(curSelectedNode)) return;
        curCluster = null;
		curSelectedNode = node;
        curSelPath = path;
		DefaultMutableTreeNode pnode = (DefaultMutableTreeNode)node.getParent();
		DefaultMutableTreeNode gnode = null;
		// The view menu and runtime controls start disabled on every new selection. Only the
		// cluster branches turn the view menu back on.
		viewMenu.setEnabled(false);
		runtimePanel.setControlEnabled(false);
		Object ro = null;
         
		if(pnode != null) {
			gnode = (DefaultMutableTreeNode)pnode.getParent();
			ro = pnode.getUserObject();
             
			// A node whose parent is a secure space is never shown itself. The selection moves to
			// its grandparent and nothing else is done.
			if(ro instanceof SecureSpaceNode) {
				setSelectedTreeNode(gnode, true, false);
				return;
			}
		}

		Object ob = node.getUserObject();

		// A wrapped proxy is neither type, so both groups are switched off here. They are switched
		// back on later by updateContainerConfig or updateSpaceConfig once the proxy is unwrapped.
		if(!(ob instanceof IJSpaceContainerAdmin) && !(ob instanceof IJSpace)){
			setEnable(spaceEnableComp, false);
			setEnable(containerEnableComp, false);
		}
			
		// Display the selected component
        if(ob.equals("Query")) {
            SpaceTreeNode node_s = (SpaceTreeNode)ro;
            selectedSpaceNode = (SpaceTreeNode)ro;
            showQueryPanel("SELECT * FROM SYSTABLES", node_s);
			currentCluster = null;
		}

        if(ob.equals("Transactions")) { 
            SpaceTreeNode node_s = (SpaceTreeNode)ro;
            selectedSpaceNode = (SpaceTreeNode)ro;
		
		    mainConfigPanel.removeAll();
            mainConfigPanel.add(spaceTransactionsPanel, BorderLayout.CENTER);
            mainConfigPanel.validate();
            mainConfigPanel.repaint();

            IJSpace space = (IJSpace)((JSpaceProxyWrapper)pnode.getUserObject()).proxy(); 
		    spaceTransactionsPanel.setSpace(space);
			currentCluster = null;
		}			
		else if(node.equals(clusterRoot)) {
			clearRightSplitPanel();
			setEnable(spaceEnableComp, false);
			setEnable(containerEnableComp, false);
		}
		else if(node.equals(spacesRoot)) {
			mainConfigPanel.removeAll();
            mainConfigPanel.add(spacesViewPanel, BorderLayout.CENTER);
            mainConfigPanel.validate();
            mainConfigPanel.repaint();	
			currentCluster = null;
		}
		else if(ob.equals("Statistics")) {
			/**
			 * display statistic panel, one per space
			 */
			try{
	            selectedSpaceNode = (SpaceTreeNode)ro;
				mainConfigPanel.removeAll();
				// Statistic panels are cached by space object ID, so returning to the same space
				// reuses its panel.
				StatisticPanel statisticPanel = (StatisticPanel)statisticsPerSpace.get(selectedSpaceNode.getSpaceObjectID());
				if(statisticPanel == null) {
					statisticPanel = new StatisticPanel(getBrowser());
					statisticsPerSpace.put(selectedSpaceNode.getSpaceObjectID(), statisticPanel);
				}
				
				mainConfigPanel.add(statisticPanel, BorderLayout.CENTER);
	            mainConfigPanel.validate();
	            mainConfigPanel.repaint();
				currentCluster = null;
			}catch(Exception exc){}
		}
		else if(ob.equals("Users")) {
			try{
				selectedSpaceNode = (SpaceTreeNode)ro;
				// The grandparent must hold the container wrapper. Its admin name and password
				// become the filter dialog's admin account.
				JSpaceProxyWrapper containerP = (JSpaceProxyWrapper)gnode.getUserObject();
				IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin)((JSpaceProxyWrapper)containerP).proxy();
				ContainerConfig config = containerAdmin.getConfig();
				SortFiltersDialog filtersDialog = spaceConfigPanel.advancedPanel.getFiltersDialog();
				filtersDialog.setAdminAccount(new GenericPrincipal(config.adminName, config.adminPassword));
		
				String 	containerName = ((JSpaceProxyWrapper)gnode.getUserObject()).getProxyName();
				spaceConfigPanel.updateDialog(containerName, (IJSpace)((JSpaceProxyWrapper)ro).proxy(), false);	
				spaceConfigPanel.updateDialog(containerName, (IJSpace)((JSpaceProxyWrapper)ro).proxy());
		
				filtersDialog.setCurContainerName(containerName);
				
		    	// When default security filter editing reports false, selection falls back to the
		    	// space's container and the space configuration is shown.
		    	if(!filtersDialog.editDefaultSecurityFilter(containerP))
		    		returnToSpacePanel(containerName, gnode, pnode, path);
		    	
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
			currentCluster = null;
		}
		else if(ob.equals("Benchmark")) {
			/**
			 * display benchmark panel
			 */
			selectedSpaceNode = (SpaceTreeNode)ro;
			mainConfigPanel.removeAll();
			
			// The benchmark panel comes from a factory keyed on the browser and the grandparent
			// container.
			JSpaceProxyWrapper containerPW = (JSpaceProxyWrapper)gnode.getUserObject();
			IJSpaceContainerAdmin containerAdmin = (IJSpaceContainerAdmin)((JSpaceProxyWrapper)gnode.getUserObject()).proxy();
			BenchMarkPanel benchMarkPanel = BenchMarkPanelFactory.instance().getPanel(getBrowser(), containerPW, containerAdmin);
			
            mainConfigPanel.add(benchMarkPanel, BorderLayout.CENTER);
            mainConfigPanel.validate();
            mainConfigPanel.repaint();
            currentCluster = null;
		}
		else if (ob instanceof SecureSpaceNode) {		
			browserLoginDialog.showDialog(node);
			currentCluster = null;

			return;
		}
         else if(ob instanceof EditCluster) {
            EditCluster cluster = (EditCluster)ob;
            curCluster = cluster;
            showClusterPanel(cluster, false);
            viewMenu.setEnabled(true);
            String key = cluster.getClusterName();
            m_clusterViewDialog.getClusterTree(key).showHighLevelNode(node, null);
            mainConfigPanel.validate();
            mainConfigPanel.repaint();
            return;
         }
         else if(ro instanceof EditCluster) {
            try{
               EditCluster cluster = (EditCluster)ro;
               curCluster = cluster;
               
               showClusterPanel(cluster, false);
               String key = curCluster.getClusterName();
               
               // Children of a cluster act on the whole selected path, not just the node.
               m_clusterViewDialog.getClusterTree(key).performNodeAction(curSelPath);
               
               viewMenu.setEnabled(true);
               
               mainConfigPanel.validate();
               mainConfigPanel.repaint();
            }catch(Exception exc){
   				showException(exc.toString(), exc);
            }
            return;
         }
         else if(gnode != null && gnode.getUserObject() instanceof EditCluster) {
            try {
               EditCluster cluster = (EditCluster)gnode.getUserObject();
               if(currentCluster == null || currentCluster != cluster )
                  showClusterPanel(cluster, true);
               curCluster = cluster;
               
               String key = cluster.getClusterName();
               m_clusterViewDialog.getClusterTree(key).performNodeAction(curSelPath);
               
               viewMenu.setEnabled(true);

               mainConfigPanel.validate();
               mainConfigPanel.repaint();
            }catch(Exception exc){
   				showException(exc.toString(), exc);
            }
            return;
         }


		if((ob instanceof SpaceRuntimeInfo) && (ro instanceof SecureSpaceNode)) {
            browserLoginDialog.showDialog((DefaultMutableTreeNode)node.getParent());	// Login to Space
			currentCluster = null;
			return;
		}
		// Unwrapped so the instanceof tests below see the container admin or space itself rather
		// than its wrapper.
		if(ob instanceof JSpaceProxyWrapper) {
			// Unwrap the proxy
			ob 		= ((JSpaceProxyWrapper)ob).proxy(); 
			currentCluster = null;
		}
		
		if(!(ob instanceof StaleSpaceService) && !(ob instanceof StaleContainerService)) {
		   // A non-stale container/space was selected: mark it as the selected node
			setSelectedTreeNode(node);
			
			if(ob instanceof IJSpaceContainerAdmin) {
				try {
					updateContainerConfig((IJSpaceContainerAdmin)ob);
				}catch(LostConnectionException ex) {
					removeContainerTree(node, false);
				} 
			} else if(ob instanceof IJSpace) {
				try {
				// The parent node's label is passed as the container name.
				updateSpaceConfig(node.getParent().toString(), (IJSpace)ob);
				}catch(LostConnectionException ex) {
					// A space that lost its connection is removed from the tree.
					removeSpaceNode(node);
				}

			} else {
				if(node.getParent() == null)
			        return;

				Object c = ((DefaultMutableTreeNode)node.getParent()).getUserObject();
				// Nodes under a stale container or space clear the selection.
				if((c instanceof StaleContainerService) || (c instanceof StaleSpaceService)){
					setSelectedTreeNode(null);
					return;
				}
						
				// Runtime info takes its space from the parent node's user object, which must be a
				// SpaceTreeNode.
				if(ob instanceof SpaceRuntimeInfo) {
					selectedSpaceNode = (SpaceTreeNode)ro;
					showRuntimePanel();
				}
					
				currentCluster = null;
			}
		}
		else {
			// Stale services are never left selected.
			setSelectedTreeNode(null); // Clear the selected tree node if a stale one is selected
			currentCluster = null;
		}
    }



	/**
	 * Clean the General split-panel
	 */
	private void clearRightSplitPanel(){
        mainConfigPanel.removeAll();
        mainConfigPanel.validate();
        mainConfigPanel.repaint();		
	}



	/**
	 * Select the container node and show the configuration of the given space node
	 */
	private void returnToSpacePanel(String containerName, DefaultMutableTreeNode containerNode, DefaultMutableTreeNode spaceNode, TreePath path) {
		// The container becomes the selected node and the tree selection moves one level up from
		// the given path.
		setSelectedTreeNode(containerNode);		
		conTree.setSelectionPath(path.getParentPath());
		Object ob = spaceNode.getUserObject();
		if(ob instanceof JSpaceProxyWrapper)
			updateSpaceConfig(containerName, (IJSpace)((JSpaceProxyWrapper)ob).proxy());
		else if(ob instanceof SecureSpaceNode)
			updateSpaceConfig(containerName, ((SecureSpaceNode)ob).getSpaceProxy());
	}


   
    /** This will pop up a file dialog and allow the user to choose the
     * XML file containing the Cluster information.
     */
    public File chooseFile()
    {
      // The chooser is built once and reused, so later dialogs reopen where the user last browsed.
      // It starts in the config folder under the home directory.
      if(m_fileChooser == null) {
  			String javaCommand = MileRenHome.getHomeDir() + File.separatorChar +"config";
			m_fileChooser = new JFileChooser(javaCommand);
      	FileFilterExt ext = new FileFilterExt("xml", "Cluster XML file");
         
         m_fileChooser.addChoosableFileFilter(ext);
      }
         
		int result = m_fileChooser.showOpenDialog(this);
		File selectedFile = m_fileChooser.getSelectedFile();
			
		// Null on cancel or when no file was chosen.
		if(selectedFile != null && result == JFileChooser.APPROVE_OPTION)
         return selectedFile;
		
		return null;
   }
   
   
    // Get the space names of every container in the tree
    private Hashtable getBrowserInfo() {
        Hashtable keys = cloneContainerTreeNodeTable();
        Hashtable spaces = new Hashtable();

        for(Iterator i = keys.keySet().iterator(); i.hasNext(); ) {
            try {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)keys.get((String)i.next());
                if(node.getUserObject() instanceof JSpaceProxyWrapper) {
                    IJSpaceContainer container = (IJSpaceContainer)((JSpaceProxyWrapper)node.getUserObject()).proxy();
                    String[] containerNames    = container.getSpaceNames();
                    spaces.put(node.toString(), containerNames);
                }
            }catch(Exception e) {
                e.printStackTrace();
            }
        }

        return spaces;
    }
	
	
	/**
	 * Collect the components (Buttons, MenuItems, etc) enabled per selection
	 */
	private void initEnabledComponts() {
		// Stores the current field values, so it must run after these buttons and menu items are
		// assigned.
		spaceEnableComp = new Vector();
		containerEnableComp = new Vector();

		/**
		 * container and space components
		 */
		spaceEnableComp.add(cleanButton);
		spaceEnableComp.add(pingButton);
		spaceEnableComp.add(cleanMenuItem);
		spaceEnableComp.add(pingMenuItem);
		spaceEnableComp.add(cleanPopupMenuItem);
		spaceEnableComp.add(pingPopupMenuItem);
		
		spaceEnableComp.add(destroySpaceButton);
		spaceEnableComp.add(destroyMenuItem);
		spaceEnableComp.add(destroyPopupMenuItem);
		spaceEnableComp.add(restartSpaceMenuItem);
		spaceEnableComp.add(restartSpacePopupMenuItem);
		spaceEnableComp.add(startSpaceMenuItem);
		spaceEnableComp.add(startSpacePopupMenuItem);
		spaceEnableComp.add(stopSpaceMenuItem);
		spaceEnableComp.add(stopSpacePopupMenuItem);
		
		/**
		 * container component only
		 */
		containerEnableComp.add(createSpaceButton);
		containerEnableComp.add(restartButton);
		containerEnableComp.add(shutdownButton);
		
		containerEnableComp.add(createMenuItem);
		containerEnableComp.add(restartMenuItem);
		containerEnableComp.add(shutdownMenuItem);
		
		containerEnableComp.add(createPopupMenuItem);
		containerEnableComp.add(restartPopupMenuItem);
		containerEnableComp.add(shutdownPopupMenuItem);
		
		containerEnableComp.add(refreshButton);
		containerEnableComp.add(refreshMenuItem);
		containerEnableComp.add(refreshPopupMenuItem);
		containerEnableComp.add(showDumpMenuItem);
		containerEnableComp.add(showDumpPopupMenuItem);
	}
	
	/**
	 * Show SpaceRuntime Panel
	 */
	public void showRuntimePanel() {
		// Space and container controls stay off while the runtime panel is shown.
		setEnable(spaceEnableComp, false);
		setEnable(containerEnableComp, false);

		mainConfigPanel.removeAll();
		mainConfigPanel.add(runtimePanel, BorderLayout.CENTER);
		mainConfigPanel.validate();
		mainConfigPanel.repaint();

		// The selected node is the runtime entry, and its parent holds the space.
		final DefaultMutableTreeNode selNode = (DefaultMutableTreeNode) getSelectedTreeNode();
		final DefaultMutableTreeNode node = (DefaultMutableTreeNode) selNode.getParent();
		if(node == null) {
			return;
		}

		IJSpace spaceProxy = (IJSpace) ((JSpaceProxyWrapper) node.getUserObject()).proxy();
		ServiceID id = null;
		IRemoteJSpaceAdmin admin;
		try {
			admin = (IRemoteJSpaceAdmin)spaceProxy.getAdmin();
			if(node.getUserObject() instanceof JSpaceProxyWrapper){
				id = ((JSpaceProxyWrapper)node.getUserObject()).getServiceID();
			}else if(node.getUserObject() instanceof SecureSpaceNode){
				id = ((SecureSpaceNode)node.getUserObject()).getServiceID();
			}
		}catch(RemoteException e) {
			// The runtime panel is already in place, so on failure it stays up without the new
			// admin.
			expDialog.showException("getting runtime info from space", e);
			return;
		}

		runtimePanel.setSpaceAdmin(admin,id);
	}



	/**
	 * Show ConfigurationPanel
	 */	
	public void updateContainerConfig(IJSpaceContainerAdmin admin) {
		setEnable(spaceEnableComp, false);
		// Container controls are enabled only when an admin is given. With null the panel is
		// cleaned up instead of filled.
		setEnable(containerEnableComp, admin != null);

		if(admin != null)
			containerConfigPanel.updateConfig(admin);
		else
			containerConfigPanel.cleanup();

		mainConfigPanel.removeAll();
		mainConfigPanel.add(containerConfigPanel, BorderLayout.CENTER);
		mainConfigPanel.validate();
		mainConfigPanel.repaint();
	}



	/**
	 * Show Space-Configuration Panel and update data
	 */
	public void updateSpaceConfig(String containerName, IJSpace space) {
		// Space controls follow the given space. A null space cleans up the panel.
		setEnableSpaceControls(space);
		setEnable(containerEnableComp, false);

		if(space != null)
			spaceConfigPanel.updateDialog(containerName, space);

		else
			spaceConfigPanel.cleanup();

		mainConfigPanel.removeAll();
		mainConfigPanel.add(spaceConfigPanel, BorderLayout.CENTER);
		mainConfigPanel.validate();
		mainConfigPanel.repaint();
	}

	
	/**
	 * @param notifyListener
	 * @return true if ProxyObject associated with passed <i>notifyListener</i> identifier exists
	 */
	public boolean isProxyExists(Object notifyListener){
		// Keys are notify listener identifiers.
		return m_proxyServiceTable.containsKey(notifyListener);
	}

	/**
	 * Add new Container node to tree
	 */
	public void addContainerTree(IJSpaceContainer container, ServiceID id, boolean isLus) {
		// Delegates with false as the third argument.
		addContainerTree(container, id, false, isLus);
	}
}
