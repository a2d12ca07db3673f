/*
 * Holds the cluster viewer's state: the cluster now shown, plus a map from cluster name to a
 * wrapper that pairs that cluster's ClusterTree with its EditCluster. Clusters come in through
 * selectClusterFile (a chosen file) or addCluster (an XML stream). Both go through
 * setClusterToBrowser, which calls setClusterView to load the name, groups and members and
 * register the tree, then hands the tree's root node to the SpaceBrowser. setClusterView also
 * points the ServiceManagerImpl at the tree; when the cluster changed, it gives the manager the
 * static members and unpauses it. The center panel is a CardLayout with a group view and a root
 * cluster view, and updateDynamicClusterMembers refreshes a registered cluster's tree and active
 * members.
 */
package com.torvelio.tools.cluster.view;

import com.torvelio.core.cluster.ClusterPolicy;
import com.torvelio.kernel.JSpaceUtilities;
import com.torvelio.support.MileRenHome;
import com.torvelio.tools.IRefreshable;
import com.torvelio.tools.cluster.ClusterMemberInfo;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.FileFilterExt;
import com.torvelio.tools.cluster.GroupInfo;
import com.torvelio.tools.spacebrowser.SpaceBrowser;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.jini.core.lookup.ServiceID;

import org.w3c.dom.Document;

/**
 *  clusters viewer.
 */
public class ClusterViewDlg extends JFrame {
    /**
     * Set by setClusterView; returned by toString and getClusterName, and matched against node
     * text when setClusterTreeNode looks for this cluster's row.
     */
    private String m_clusterName;


    /**
     * Groups and members of the current cluster, read from its EditCluster in setClusterView; null
     * until that method first succeeds.
     */
    private GroupInfo[]  m_groupsInfo;


    private ClusterMemberInfo[] m_membersInfo;

    private ClusterPanel m_clusterPanel;

    private JPanel m_panCenter;
    private ClusterViewMenuBar m_menuBar;

    private SpaceBrowser spaceBrowser;

    /**
     * Drives background refresh of the modules handed to it in the constructor, and is also
     * reached by the menu bar for speed and pause changes.
     */
    private ServiceManagerImpl m_serviceManager;

/**
 * JFileChooser object to open the cluster.xml file 
 */
    private JFileChooser m_fileChooser;
    
    /**
     * The cluster now shown; clearCurrentCluster and removeCluster set it back to null.
     */
    private EditCluster curEditCluster;
    /**
     * Raw map from cluster name to ClusterWrapper; only putCluster adds entries, and only
     * removeCluster takes them out.
     */
    private  Map _clusterWrappersMap;

    /**
     * Switched by the card names CLUSTER_MEMBERS_VIEW and CLUSTER_ROOT_VIEW, under which init adds
     * the two center panels.
     */
    private CardLayout centerPanelCardLayout = new CardLayout();
    private GroupPanel groupPanel = null;
    
    private static final int CLUSTERS_MEMBER_COUNT_SWITCH_ZOOM = 5;
    public static final String CLUSTER_MEMBERS_VIEW = "CLUSTER_MEMEBER_VIEW";
    public static final String CLUSTER_ROOT_VIEW = "CLUSTER_ROOT_VIEW";
    
    private static Logger _logger = Logger.getLogger("com.mileren.ui.cluster.view");

    /** 
     * Create a GUI ClusterViewer form.
     * @param spaceBrowser SpaceBrowser
     */
    public ClusterViewDlg(SpaceBrowser spaceBrowser) {
        // Any setup exception is only logged at FINE level and is not rethrown, so construction
        // itself never fails.
        try {
            this.spaceBrowser = spaceBrowser;
            m_serviceManager = new ServiceManagerImpl();
            // The service manager must be created first, because the menu bar's constructor reads
            // it through getServiceManager and selects the speed item from its state.
            m_menuBar = new ClusterViewMenuBar(this);
            _clusterWrappersMap = new HashMap();
            
            JSpaceUtilities.setLocationRelativeTo(this,spaceBrowser);
            // init must run before the next statement because it creates groupPanel, whose graph
            // panel is then registered for background refresh.
            init();
            
            //List of services (module) that do background refresh.
            IRefreshable[] m_refreshModules =
                new IRefreshable[] { groupPanel.getGraphPanel() };

            m_serviceManager.setRefreshModules(m_refreshModules);
        } catch (Exception ex) {
        	if (_logger.isLoggable(Level.FINE))
        		_logger.log(Level.FINE,ex.toString(), ex);
        } 
    }
    
    private void init()
    {
        // The root-view panel comes from ClusterPanel.getInstance rather than from a new object.
        m_clusterPanel = ClusterPanel.getInstance();
        
        m_menuBar.selectDefaultSpeedMenu();
        m_panCenter = new JPanel(centerPanelCardLayout);
        
        groupPanel = new GroupPanel(this);
        JPanel groupViewPanel = new JPanel(new BorderLayout());
        groupViewPanel.add(groupPanel, BorderLayout.CENTER);

        // The group view and the root view share the center panel as two cards; only one is
        // visible at a time.
        m_panCenter.add(CLUSTER_MEMBERS_VIEW, groupViewPanel);
        m_panCenter.add(CLUSTER_ROOT_VIEW, m_clusterPanel);
    }

    /**
     * Drops the current cluster and clears the current group data in both panels and the member
     * data in the service manager; the wrapper map is left as it is.
     */
    public void clearCurrentCluster()
    {
        curEditCluster = null;
        m_clusterPanel.clearCurGroupInfo();
        groupPanel.clearCurGroupInfo();
        m_serviceManager.clearCurMembersInfo();
    }
    /**
     * Return the current EditCluster
     * @return curEditCluster
     */
    public EditCluster getCurEditCluster()
    {
        return curEditCluster;
    }

    /** 
     *  return the top menu of the cluster explorer.
     *  @return JMenu
     */
    public JMenu getMenu() {
        return m_menuBar.getMenu();
    }

    /** 
     *  return the owning space browser.
     *  @return SpaceBrowser
     */
    public SpaceBrowser getBrowser() {
        return spaceBrowser;
    }

    public JPanel getClusterPanel()
    {
       return m_panCenter;
    }
    
    /**
     * Sets the cluster view.
     *
     * @param curEditCluster
     * @param showClusterPanel
     * @param clusterNeedsDefaultSelected
     * 
     */
    public void setClusterView(EditCluster curEditCluster,
                               boolean showClusterPanel, boolean clusterNeedsDefaultSelected)
    {
        try
        {
        	ClusterTree clusterTree = null;
            boolean clusterStateChanged = false;
            // Counts as a change unless a non-null cluster is passed that is the same object as
            // the current one, so passing a different but equal EditCluster still counts as a
            // change.
            if (!(curEditCluster != null && this.curEditCluster == curEditCluster))
                clusterStateChanged = true;
            
            // Nothing happens only when the same cluster is passed again and the cluster panel is
            // not requested.
            if (clusterStateChanged || showClusterPanel)
            {
                this.curEditCluster = curEditCluster;
                m_clusterName = curEditCluster.getClusterName();
                m_groupsInfo = curEditCluster.getClusterGroups();
                m_membersInfo = curEditCluster.getClusterMembers();
                // Showing the root cluster panel also disables the group panel.
                if (showClusterPanel)
                {
                    m_clusterPanel.setClusterPanel(this, m_groupsInfo, m_membersInfo);
                    groupPanel.setPanelEnabled(false);
                }
                    

	            ClusterWrapper clusterWrapper = null;
	            // The tree is built once per cluster name and reused afterwards; putCluster stores
	            // the new tree together with this EditCluster.
	            if ((clusterWrapper = (ClusterWrapper)_clusterWrappersMap.get(m_clusterName)) == null)
	            {
	               clusterTree = new ClusterTree(this , m_clusterName,
                                                 m_groupsInfo,spaceBrowser);
	               putCluster(curEditCluster, clusterTree);
	            }
	            else
	               clusterTree = getClusterTree(m_clusterName);
	            
	            m_serviceManager.setClusterTreeReference(clusterTree);
                // Static members are reloaded and refresh is unpaused only on a real change;
                // re-showing the same cluster only re-points the manager at the tree.
                if (clusterStateChanged)
                {
                    m_serviceManager.setStaticClusterMembers(m_membersInfo);
                    m_serviceManager.paused(false, false);
                }
            }
        }
        catch (Exception ex) {
            // Any failure, including one from the cluster's own getters, is shown in an error
            // dialog and passed to the browser's debug output.
            JOptionPane.showMessageDialog(spaceBrowser,
                                          ex.toString(), "Error",
                                          JOptionPane.ERROR_MESSAGE);

            spaceBrowser.debug(ex);
        }
    }
    
    public void increaseZoom()
    {
     groupPanel.increaseZoom();   
    }
    public void decreaseZoom()
    {
     groupPanel.decreaseZoom();   
    }
    public String toString()
    {
        return m_clusterName;
    }

    public String getClusterName() {
        return m_clusterName;
    }


    public GroupInfo[] getAllGroups() {
        return m_groupsInfo;
    }

    public ClusterMemberInfo[] getAllMembers() {
        return m_membersInfo;
    }


    public ServiceManagerImpl getServiceManager() {
        return m_serviceManager;
    }

    /**
     * Open a dialog File Chooser and open the cluster.xml file
     *
     */
    public void selectClusterFile() {
        File file = null;

        // With a SpaceBrowser the browser's own chooser is used. Without one, a chooser filtered
        // to XML files is created on first use and reused on later calls.
        if (spaceBrowser != null)
            file = spaceBrowser.chooseFile();
        else {
            if (m_fileChooser == null) {
                FileFilterExt filter = new FileFilterExt("xml", "Cluster XML file");
                
         		String home = MileRenHome.getHomeDir();          		     	 

                m_fileChooser = new JFileChooser(home+(int)File.separatorChar+"config");
                
                m_fileChooser.addChoosableFileFilter(filter);
            }

            if (m_fileChooser.showOpenDialog(spaceBrowser) !=
                JFileChooser.APPROVE_OPTION)
                return;

            file = m_fileChooser.getSelectedFile();
        }

        if (file == null)
            return;

        String filePath = file.getPath();

        // Adds the extension when it is missing: "cluster" becomes "cluster.xml". The check is
        // case-sensitive, so "cluster.XML" becomes "cluster.XML.xml".
        if (!filePath.endsWith(".xml"))
            filePath += ".xml";

        try {
            spaceBrowser.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

//          Parse cluster.xml file
            EditCluster clust = new EditCluster(filePath);

            // A cluster loaded from a file always shows the cluster panel; the returned root node
            // is then shown as the tree's high-level node.
            DefaultMutableTreeNode child = setClusterToBrowser(clust, true);
            getClusterTree(clust.getClusterName()).showHighLevelNode(child,null);
        } 
        catch (Exception e) 
        {
        	// Parse and load errors go to the browser's shared exception dialog, and the finally
        	// block always restores the default cursor.
        	SpaceBrowser.expDialog.showException("cluster configuration parsing", e);
        } 
        finally {
            spaceBrowser.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }
    
	/**
	 * Registers the cluster through setClusterView without default selection, takes the root of
	 * its tree model and adds that tree to the browser. When asked, it also shows the cluster
	 * panel. Returns the root node so callers can display it.
	 */
	private DefaultMutableTreeNode setClusterToBrowser(EditCluster clust, boolean showClusterPanel)
	{
	    setClusterView(clust, showClusterPanel, false);
	    ClusterTree clustTree = getClusterTree(clust.getClusterName());
	    DefaultMutableTreeNode child = (DefaultMutableTreeNode)((DefaultTreeModel)clustTree.getTree().getModel()).getRoot();
	    spaceBrowser.addClusterTree(clustTree,child,clust,this,showClusterPanel);
	    if (showClusterPanel)
	        spaceBrowser.showClusterPanel(clust, false);
	    return child;
	}

	/**
	* Set ID alias to the member
	*  
	*/
	public void setSpaceID(String clusterName,ServiceID id,String alias)
	{
	    // The alias is stored in the cluster's EditCluster only when that name is registered, but
	    // the group panel's node is updated in either case.
	    ClusterWrapper clusterWrapper = null;
	    if ((clusterWrapper = (ClusterWrapper)_clusterWrappersMap.get(clusterName)) != null)
	       clusterWrapper.getEditCluster().setSpaceIDToMember(id, alias);
	  groupPanel.setSpaceIDToNode(id,alias);
	}

	/**
	* Load xml and insert the cluster into all the relevant Clusters containers
	* 
	* @param clusterName String
	* @param clusterProperties java.io.InputStream
	* @param filePath String
	* @param showClusterPanel boolean
	* @param clusterPolicy ClusterPolicy
	* @throws Exception
	*/
	public void addCluster(String clusterName, InputStream clusterProperties, String filePath,boolean showClusterPanel, ClusterPolicy clusterPolicy) throws Exception
	{
	    // A name that is already registered is ignored, so loading the same cluster name again
	    // does not replace the stored tree or data.
	    if (containsCluster(clusterName))
	        return ;
	
	    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	    // external entities and DTDs are not resolved
	    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    DocumentBuilder builder = factory.newDocumentBuilder();
	
//	  Parse cluster.xml file
	    Document doc = builder.parse(clusterProperties);
	
	    // The parsed document, the path and the policy are handed to EditCluster, instead of the
	    // path alone as in selectClusterFile.
	    EditCluster clust = new EditCluster(filePath,doc,clusterPolicy);
	
	    DefaultMutableTreeNode child = setClusterToBrowser(clust, showClusterPanel);
	}	
	
	public void putCluster(EditCluster edit, ClusterTree clusterTree)
	{
		String clusterName = edit.getClusterName();
		// The first registration wins: a later call with the same name keeps the existing tree and
		// EditCluster.
		if (!_clusterWrappersMap.containsKey(clusterName))
			_clusterWrappersMap.put(clusterName, new ClusterWrapper(clusterTree, edit));
	}
	
	public void removeCluster(String clusterName)
	{
		// The current cluster is cleared whichever name is removed, even if it is not the one
		// shown.
		_clusterWrappersMap.remove(clusterName);
	    curEditCluster = null;
	}
	
	public boolean containsCluster(String clusterName)
	{
		return _clusterWrappersMap.containsKey(clusterName);		
	}
	
	public ClusterTree getClusterTree(String clusterName)
	{
		// The name must be registered: for an unknown name the map returns null and the call on it
		// throws NullPointerException.
		return ((ClusterWrapper)_clusterWrappersMap.get(clusterName)).getClusterTree();
	}
	
	
	public void setGroupInfo(GroupInfo g)
	{
	   groupPanel.setGroupInfo(g);
	}

    /**
     * Selects, in the browser's container tree, the node whose cluster GUI id equals guid. It
     * first finds the visible row whose text is the current cluster name and whose second path
     * element reads "Clusters", then expands it. It then walks the rows that follow, comparing
     * guid with the id that createClusterGuiId builds from each node's path.
     */
    public void setClusterTreeNode(String guid)
    {
        try
        {
            spaceBrowser.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Flushes pending graphics work before the rows are scanned.
            Toolkit.getDefaultToolkit().sync();

            JTree tree = spaceBrowser.getContainerTree();
            int row = 0;
            TreePath tPath = null;

            boolean clusterNodeFound = false;
            String nodeTxt = "";

            // find the row of this cluster's node under "Clusters"
            while (!clusterNodeFound) {
                tPath = tree.getPathForRow(row);

                nodeTxt = tPath.getLastPathComponent().toString();

                Object objTest = tPath.getPathComponent(1);

                if (nodeTxt.equals(m_clusterName) && objTest.toString().equals("Clusters"))
                    clusterNodeFound = true;
                else
                    row++;
            }
            
            // Expanding the cluster node makes its children visible rows, which the next loop
            // needs, because getPathForRow only sees visible rows.
            tree.expandPath(tPath);
            
            String pathGuid = "";
            while (tree.getPathForRow(row) != null &&
                !(pathGuid = 
                    JSpaceUtilities.createClusterGuiId(((DefaultMutableTreeNode)(tree.getPathForRow(row).getLastPathComponent())).getPath())
                     ).equals(guid) )
            {
                row++;
            }
            
            TreePath clusterNodePath = tree.getPathForRow(row);
            // When no row matches, the scan runs past the last row, getPathForRow returns null and
            // nothing is selected.
            if (clusterNodePath != null)
            {
                tree.expandPath(clusterNodePath);
                tree.setSelectionPath(clusterNodePath);
                // Only a non-leaf node is handed to the browser's node-selection handling; a leaf
                // is just selected.
                if (!((DefaultMutableTreeNode)clusterNodePath.getLastPathComponent()).isLeaf())
                	spaceBrowser.doNodeSelected(clusterNodePath);
            }
        }
        catch (Exception ex) {
            spaceBrowser.debug(ex);
        }
        finally {
            spaceBrowser.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        }
    }

    public GroupPanel getGroupPanel() {
		return groupPanel;   
    }
    
    /** 
     * Stop all the graphPanel thereads
     */
    public void stopAllGraphTreads()
    {
    	m_clusterPanel.getGraphPanel().stop();
    	groupPanel.getGraphPanel().stop();
    }
    
    /**
 * Restarts the graph panel threads.
 */
    public void startGraphTread(String title)
    {
    	// Both panels are stopped first, so each graph panel starts from a stopped state.
    	stopAllGraphTreads();
    	groupPanel.getGraphPanel().start();
    	m_clusterPanel.getGraphPanel().start();
    }
    
    /**
     * Return true if member exist in this cluster, else return false
     * @param memberName
     * @return boolean
     */
    public boolean isExistMember(String memberName)
    {
    	// Exact, case-sensitive linear search over the current cluster's members; m_membersInfo is
    	// only set once setClusterView has run.
    	for (int i = 0; i < m_membersInfo.length; i++)
			if (m_membersInfo[i].memberName.equals(memberName))
				return true;
    		
    	return false;
    }

    /**
     * Updates the active members for the specified cluster.
     * 
     * @param clusterName The name of the cluster to updates its active members.
     * @param activeMembers The active members of the cluster.
     * @return If the cluster active have been updated, then its return the cluster edit 
     * entity that has been updated, otherwise returns null. 
     */
	synchronized public EditCluster updateDynamicClusterMembers(String clusterName, List activeMembers)
	{
        //Gets the tree associated with the cluster
		ClusterWrapper clusterWrapper = (ClusterWrapper)_clusterWrappersMap.get(clusterName);
		
		// Synchronized on this dialog, so concurrent updates apply one at a time. The cluster must
		// be registered, and its EditCluster is updated only when updateTree reports a change.
		if (clusterWrapper.getClusterTree().updateTree(activeMembers))
		{            
            //If the cluster active members has been changed, return the updated cluster edit entity 
			EditCluster editCluster = clusterWrapper.getEditCluster();
			editCluster.updateClusterActiveMembers(activeMembers);
			return editCluster;
		}
		
		return null;
	}
    
    
    /**
     * Holds the cluster tree and the cluster edit data
     *
     */
    private class ClusterWrapper
    {
    	/**
    	 * One map entry per cluster name, so the tree and the parsed cluster data are found and
    	 * removed together.
    	 */
    	private ClusterTree _clusterTree;
    	private EditCluster _editCluster;
    	public ClusterWrapper(ClusterTree clusterTree, EditCluster editCluster)
    	{
    		_clusterTree = clusterTree;
    		_editCluster = editCluster;
    	}
    	public EditCluster getEditCluster()
    	{
    		return _editCluster;
    	}
    	
    	public void setEditCluster(EditCluster editCluster)
    	{
    		_editCluster = editCluster;
    	}
    	
    	public ClusterTree getClusterTree()
    	{
    		return _clusterTree;
    	}
    }
    
    
}
