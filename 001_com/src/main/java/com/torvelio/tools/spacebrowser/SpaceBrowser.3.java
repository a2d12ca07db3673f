package com.torvelio.tools.spacebrowser;

import com.torvelio.core.Constants;
import com.torvelio.core.IJSpace;
import com.torvelio.core.IJSpaceContainer;
import com.torvelio.core.admin.IJSpaceContainerAdmin;
import com.torvelio.core.admin.SpaceRuntimeInfo;
import com.torvelio.core.client.JSpaceProxyWrapper;
import com.torvelio.support.MileRenHome;
import com.torvelio.tools.cluster.ClusterMemberInfo;
import com.torvelio.tools.cluster.EditCluster;
import com.torvelio.tools.cluster.NewCluster;
import com.torvelio.tools.cluster.view.ServiceManagerImpl;
import com.torvelio.tools.spacebrowser.statistics.ColorMap;
import com.torvelio.tools.spacebrowser.statistics.PreferencesPanel;
import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.swing.ComboBoxEditor;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class SpaceBrowser extends JFrame
                          implements Constants.SpaceBrowser,
                                     Constants.LookupManager,
                                     ActionListener
{
	
	/**
	 * Shared listener that restarts the selected container. It is used by the menu item, the popup
	 * menu item and, in stand-alone mode, the toolbar button.
	 */
	class RestartContainerAL implements ActionListener
	{
		public RestartContainerAL() {}

		public void actionPerformed(ActionEvent e)
		{
			restartSelectedContainer();
		}
	}

   /**
    * Components switched on or off together when a space or a container is selected.
    */
   public Vector spaceEnableComp;
   public Vector containerEnableComp;
   
   private RestartContainerAL restartContainer = new RestartContainerAL();

   
   public ImageIcon EXCEPTION_ICON;

   public String localhost;

   public static ExceptionDialog expDialog;
   /** About dialog */
   public HelpAboutDialog helpAboutDialog;
   private PreferencesPanel preferencesPanel;

   // buttons

   private JButton createSpaceButton;
   private JButton destroySpaceButton;
   private JButton restartButton;
   private JButton shutdownButton;
   private JButton cleanButton;
   private JButton pingButton;
   private JButton refreshButton;
   private JButton helpButton;

   // the URL box
   private JComboBox adressText = new JComboBox();
   private ComboBoxEditor addressEditor = adressText.getEditor();

   private JButton createSpaceUrlButton = new JButton();
   private SpaceURLDialog spaceURLDialog;

   // space and controls tree
   public JTree conTree;
   private DefaultTreeModel conTreeModel;
   private JPopupMenu popupTree = new JPopupMenu();
   private JPopupMenu gridTreePopupMenu = new JPopupMenu();
   private JPopupMenu clusterManagementPopupMenu = new JPopupMenu();

   // menu items
   public JMenuItem exitMenuItem;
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
   private JMenuItem newMenuItem;
   private JMenuItem newLikeMenuItem;
   private JMenuItem openMenuItem;
   private JMenuItem verifyMenuItem;
   private JMenuItem clusterViewMenuItem;
   private JMenuItem stopClusterMenuItem;
   private JMenuItem startClusterMenuItem;
   private JMenuItem cleanClusterMenuItem;
   private JMenuItem restartClusterMenuItem;
   private JMenuItem shutdownClusterMenuItem;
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
   public JMenuItem preferencesMenuItem;
   public JMenuItem gigaApiMenuItem;
   public JMenuItem jiniApiMenuItem;
   public JMenuItem homePageMenuItem;
   public JMenuItem releaseNodeMenuItem;
   public JMenuItem aboutMenuItem;

    /** dialog used to create a new cluster */
   public NewCluster m_clusterWizardDialog;
   private EditCluster currentCluster = null;
   
   private boolean isCreatedWithinAnotherGUIAppl;
   
   /**
    * Maximum number of URLs from the address box that are saved on close. The value is also stored
    * in the settings file.
    */
   private int curURLCount =10;

   private final DefaultMutableTreeNode spacesRoot =
                              new DefaultMutableTreeNode("Spaces");
   private final DefaultMutableTreeNode clusterRoot =
                              new DefaultMutableTreeNode("Clusters");
   private static Logger 	_logger;
   
   
    private void  createTree() 
    {
        // getResources is called before the tree is built.
        getResources("space.config");

        try {
            // If the local host name cannot be resolved, the literal "localhost" is used instead.
            localhost = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            localhost = "localhost";
        }
                
        // The root is hidden, so Spaces and Clusters show as two top-level nodes.
        DefaultMutableTreeNode hiddenRoot = new DefaultMutableTreeNode("Hidden Root");
        conTree = new JTree(hiddenRoot);
        conTree.setRootVisible(false);
                
        conTreeModel = (DefaultTreeModel)conTree.getModel();
        conTreeModel.insertNodeInto(spacesRoot, hiddenRoot, hiddenRoot.getChildCount());
        conTreeModel.insertNodeInto(clusterRoot, hiddenRoot, hiddenRoot.getChildCount());
        conTreeModel.reload();
        
        conTree.setCellRenderer(new TreeRenderer());
        conTree.setAutoscrolls(true);

    }

    /** Save operation itself. */
    private void doSave(OutputStream os, String description)
    {
        // Frame bounds, the URL cap and the URL history are added to the same Properties object
        // that ColorMap returns, so all of them end up in one stored file.
        Properties props = ColorMap.instance().getProperties();
        props.put("X", String.valueOf(this.getX()));
        props.put("Y", String.valueOf(this.getY()));
        props.put("WIDTH", String.valueOf(this.getWidth()));
        props.put("HEIGHT", String.valueOf(this.getHeight()));
        props.put("MAX_SAVED_URL_COUNT", String.valueOf(curURLCount));
        
        ComboBoxModel model = adressText.getModel();
        int size = model.getSize();
        
        // Only the first curURLCount entries are written, as URL1 to URLn, counting from 1. With
        // 14 entries in the box and a cap of 10, URL1 to URL10 are stored and the last four are
        // dropped.
        if (size > curURLCount) size = curURLCount;

        for(int i=0; i< size; i++)
        {
        	String str = (String)model.getElementAt(i);
        	props.put(("URL" + (i+1)), str);
        }

        try
        {
            // A failed write is only printed, so closing the window goes on even if the settings
            // could not be saved.
            props.store(os, description);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }


    private void initActions()
    {
    	// Disposing the frame fires windowClosed, which is what triggers onClose. If the close
    	// operation changed, the settings would no longer be saved when the window is closed.
    	setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        this.addWindowListener(new java.awt.event.WindowAdapter()
        {
            public void windowClosed(java.awt.event.WindowEvent e)
            {
            	onClose();
            }
        });

        CreateSpaceAL createSpaceAL = new CreateSpaceAL();
        createMenuItem.addActionListener(createSpaceAL);
        createPopupMenuItem.addActionListener(createSpaceAL);

        restartContainer = new RestartContainerAL();
        restartMenuItem.addActionListener(restartContainer);
        restartPopupMenuItem.addActionListener(restartContainer);

        ShutdownContainerAL shutdownAL = new ShutdownContainerAL();
        shutdownMenuItem.addActionListener(shutdownAL);
        shutdownPopupMenuItem.addActionListener(shutdownAL);

        CleanSpaceAL cleanAL = new CleanSpaceAL();
        cleanMenuItem.addActionListener(cleanAL);
        cleanPopupMenuItem.addActionListener(cleanAL);

        PingSpaceAL pingAL = new PingSpaceAL();
        pingMenuItem.addActionListener(pingAL);
        pingPopupMenuItem.addActionListener(pingAL);

        DestroySpaceAL destroyAL = new DestroySpaceAL();
        destroyMenuItem.addActionListener(destroyAL);
        destroyPopupMenuItem.addActionListener(destroyAL);

        RefreshContainerAL refreshAL = new RefreshContainerAL();
        refreshMenuItem.addActionListener(refreshAL);
        refreshPopupMenuItem.addActionListener(refreshAL);

        ShowContainerDumpAction showDumpAL = new ShowContainerDumpAction();
        showDumpMenuItem.addActionListener(showDumpAL);
        showDumpPopupMenuItem.addActionListener(showDumpAL);


        RestartSpaceAL restartSpaceAL = new RestartSpaceAL(this);
        restartSpaceMenuItem.addActionListener(restartSpaceAL);
        restartSpacePopupMenuItem.addActionListener(restartSpaceAL);

        StartSpaceAL startSpaceAL = new StartSpaceAL(this);
        startSpaceMenuItem.addActionListener(startSpaceAL);
        startSpacePopupMenuItem.addActionListener(startSpaceAL);

        StopSpaceAL stopSpaceAL = new StopSpaceAL(this);
        stopSpaceMenuItem.addActionListener(stopSpaceAL);
        stopSpacePopupMenuItem.addActionListener(stopSpaceAL);

        // The toolbar buttons and the common actions are wired only when the browser runs on its
        // own, not when it is embedded in another GUI application.
        if (!isCreatedWithinAnotherGUIAppl)
        {
            createCommonActions();
            createSpaceButton.addActionListener(createSpaceAL);
            restartButton.addActionListener(restartContainer);
            shutdownButton.addActionListener(shutdownAL);
            cleanButton.addActionListener(cleanAL);
            pingButton.addActionListener(pingAL);
            destroySpaceButton.addActionListener(destroyAL);
            refreshButton.addActionListener(refreshAL);
        }

        newLikeMenuItem.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent e)
            {
                try
                {
                    File selectedFile=chooseFile();
                    
                    // A null file means the chooser was cancelled, so the wizard is not opened.
                    if (selectedFile == null)
                    	return;
                    
                    Hashtable ptable = getBrowserInfo();
                    // An empty browser-info table is passed as null rather than as an empty table.
                    m_clusterWizardDialog.createEditInfo(selectedFile.getPath(),false, (ptable.size() > 0)?ptable:null);
                    m_clusterWizardDialog.showClusterDialog();
                }
                catch (Exception exc)
                {
                	if (_logger.isLoggable(Level.FINE)) _logger.log(Level.FINE, exc.toString(), exc);
                    JOptionPane.showConfirmDialog(
                        SpaceBrowser.this,
                        exc.getClass().getName() + " " + exc.getMessage(),
                        "Error",
                        JOptionPane.DEFAULT_OPTION,
                        JOptionPane.ERROR_MESSAGE,
                        EXCEPTION_ICON);
                }
            }
        });

        openMenuItem.addActionListener(this);
        newMenuItem.addActionListener(this);
        verifyMenuItem.addActionListener(this);
        clusterViewMenuItem.addActionListener(this);

        // load the space typed into the URL box
        addressEditor.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                String item = (String)addressEditor.getItem();

                ProgressThread progressThread = new ProgressThread();
                try {
                    progressThread.setURL(item);
                }
                catch (MalformedURLException exc) {
                    expDialog.showException("Wrong space URL", exc);
                    // A malformed URL stops here, before the thread starts and before the URL is
                    // added to the history.
                    return;
                }
                progressThread.start();
                
                DefaultComboBoxModel model = (DefaultComboBoxModel)adressText.getModel();
                int index = model.getIndexOf(item);
                
                if (index  == -1)
                {
                    // New URLs go to the top of the list and known URLs are not added twice.
                    // Because doSave keeps only the leading entries, the saved history favours the
                    // most recently added URLs.
                    adressText.insertItemAt(item, 0);
                }
                
                adressText.setSelectedItem(item);

            }
        });        

        createSpaceUrlButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The URL builder dialog is created once, on first use, and reused after that. The
                // wait cursor covers its construction, and the finally block restores the cursor
                // even if the constructor throws.
                if (spaceURLDialog == null)
                {
                    try
                    {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        spaceURLDialog = new SpaceURLDialog(SpaceBrowser.this, "Space URL Builder", true);
                    }
                    finally
                    {
                        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    }
                }
                spaceURLDialog.setUrl(addressEditor.getItem().toString());
                spaceURLDialog.setVisible(true);
                // The result is read right after setVisible returns, so this relies on the dialog
                // blocking until it is closed.
                if (spaceURLDialog.isPressedOK())
                {
                    addressEditor.setItem(spaceURLDialog.getUrl());
                }
            }
        });

        preferencesMenuItem.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                preferencesPanel.setVisible(true);
            }
        });

        conTree.addKeyListener(new java.awt.event.KeyAdapter()
        {
            @Override
			public void keyReleased(KeyEvent e)
            {
                int keyCode = e.getKeyCode();
                // Only arrow and page keys move the selection, so only they refresh the views that
                // depend on the selected node.
                if ((keyCode == KeyEvent.VK_DOWN) || (keyCode == KeyEvent.VK_UP)
                    || (keyCode == KeyEvent.VK_PAGE_DOWN) || (keyCode == KeyEvent.VK_PAGE_UP))
                {
                    try
                    {
                        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                        // Flushing the toolkit makes the wait cursor appear before a possibly slow
                        // doNodeSelected runs.
                        Toolkit.getDefaultToolkit().sync();
                        doNodeSelected(conTree.getSelectionPath());
                    }
                    finally
                    {
                        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                    }
                }
            }
        });
        
        conTree.addMouseListener(new MouseAdapter()
        {
            @Override
			public void mousePressed(MouseEvent e)
            {
                // Every mouse button selects the node under the pointer, but only the right button
                // goes on to show a popup.
                boolean popupButton = SwingUtilities.isRightMouseButton(e);
                int x = e.getX();
                int y = e.getY();

                TreePath o = conTree.getPathForLocation(x, y);
                if (o == null) return;
                
                // select the clicked node
                try
                {
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    conTree.setSelectionPath((TreePath)o);
                    doNodeSelected(conTree.getSelectionPath());
                }
                finally
                {
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }

                // based on the item, decide which popup menu to show
                if (popupButton)
                {
                	if(o == null)
                	{
                		// no selection
                		conTree.clearSelection();
                		return;
                	}
                	
                    // The clicked node is the last element of the path; its parent and grandparent
                    // are kept so that nodes nested one or two levels under a cluster can be
                    // recognised further down.
                    DefaultMutableTreeNode nearestNode = ((DefaultMutableTreeNode) ((TreePath) o).getPath()[((TreePath) o).getPath().length - 1]);
                    Object objectNearestNode = nearestNode.getUserObject();
                    Object mediumNode = null;
                    Object deeperNode = null;
                    DefaultMutableTreeNode mediumNodeTree = (DefaultMutableTreeNode) nearestNode.getParent();
                    DefaultMutableTreeNode deeperNodeTree = null;
                    
                    
                    
                    if(mediumNodeTree != null)
                    {
                        deeperNodeTree = (DefaultMutableTreeNode)mediumNodeTree.getParent();
                        mediumNode = mediumNodeTree.getUserObject();
                    }
                        
                    if(deeperNodeTree != null)
                        deeperNode = deeperNodeTree.getUserObject();
                    
                    
                    
                    // The wrapper is unwrapped so that the instanceof checks below see the proxy
                    // itself.
                    if(objectNearestNode instanceof JSpaceProxyWrapper)
                        objectNearestNode = ((JSpaceProxyWrapper)objectNearestNode).proxy();
                    
                    // Secure and stale nodes clear the selected tree node, so no actions apply to
                    // them.
                    if((objectNearestNode instanceof SecureSpaceNode) ||
                        (objectNearestNode instanceof StaleSpaceService) ||
                        (objectNearestNode instanceof StaleContainerService))
                        setSelectedTreeNode(null);
                    else
                    {
                        setSelectedTreeNode(nearestNode);
                        if (objectNearestNode instanceof IJSpaceContainer)
                        {
                            setEnable(spaceEnableComp, false);
                            setEnable(containerEnableComp, true);
                        }
                        else if (objectNearestNode instanceof IJSpace)
                        {
                            setEnableSpaceControls((IJSpace)objectNearestNode);
                            setEnable(containerEnableComp, false);
                        }
                        else if (mediumNodeTree != null)
                        {
                            Object nodeUp = mediumNodeTree.getUserObject();
                            // Runtime info nodes disable both control groups, except when they sit
                            // under a secure space node.
                            if ((objectNearestNode instanceof SpaceRuntimeInfo) && (!(nodeUp instanceof SecureSpaceNode)))
                            {
                                setEnable(spaceEnableComp, false);
                                setEnable(containerEnableComp, false);
                            }
                        }
                    }

                    // if the selection is the '/Clusters' entry
                    if(nearestNode.equals(clusterRoot))
                    {
                        gridTreePopupMenu.show(conTree, e.getX(), e.getY());
                    }
                    else if(objectNearestNode instanceof EditCluster) 
                    {
                        // if the user clicked on one of the available cluster nodes 
                        handleClusterMenuState();
                        clusterManagementPopupMenu.show(conTree,e.getX(),e.getY());  
                    }
                    // no popup for runtime info and the fixed category nodes
                    else if (!((objectNearestNode instanceof SpaceRuntimeInfo) ||
                               objectNearestNode.equals("Transactions") ||
                               objectNearestNode.equals("Query") ||
                               objectNearestNode.equals("Statistics") ||
                               objectNearestNode.equals("Users") ||
                               objectNearestNode.equals("Spaces") ||
                               objectNearestNode.equals("Benchmark")))
                    {
                    	// Nodes whose parent or grandparent is a cluster get no popup at all, so
                    	// the space and container actions in popupTree are never offered inside a
                    	// cluster subtree.
                    	if ((mediumNode instanceof EditCluster) ||
                    	     (deeperNode instanceof EditCluster) ||
                    	    (nearestNode.equals(clusterRoot))	
                    	     )
                    	{
                    	  // don't show popup menu for editable clusters
                    	}
                    	else
                          popupTree.show(conTree, e.getX(), e.getY());
                    }
                }
            }
        });
    }

    private void handleClusterMenuState()
    {
    	ClusterMemberInfo[] members = currentCluster.getClusterMembers();
    	boolean shouldStart = false ;
    	boolean shouldStop =false;
    	
    	for(int i=0; i<members.length; i++)
    	{
    		ClusterMemberInfo membInfo = members[i];
    		String status = ServiceManagerImpl.getMemberStatus(membInfo.memberName, membInfo.isMirror());
    		
    		if ((status.equals("Alive") || status.equals("MirrorAlive")) && !shouldStop)
    		{
    			shouldStop= true;
    			if (shouldStart) break;
    		}
    		
    		if ((status.equals("Unreachable") || status.equals("MirrorUnreachable")) && !shouldStart)
    		{
    			shouldStart = true;
    			if (shouldStop) break;
    	    }
    	}
    	
    	// Start is offered when at least one member is unreachable. Stop, restart, shutdown and
    	// clean are offered when at least one is alive. Any other status string affects neither
    	// flag.
    	this.startClusterMenuItem.setEnabled(shouldStart);
    	this.stopClusterMenuItem.setEnabled(shouldStop);
    	this.restartClusterMenuItem.setEnabled(shouldStop);
    	this.shutdownClusterMenuItem.setEnabled(shouldStop);
    	this.cleanClusterMenuItem.setEnabled(shouldStop);
    	    
    }
    
    // save the browser settings and exit
    private void onClose()
    {
        try
        {
            // Settings go to gsbrowser.config, whose name is appended directly to the home
            // directory path.
            String fileName = MileRenHome.getHomeDir()+ "gsbrowser.config";
            doSave(new FileOutputStream(fileName), "Frame Bounds");
        }
        catch (IOException exc)
        {
            exc.printStackTrace();
        }
        // Both the window close and the Exit menu item come through here, so settings are saved
        // before exit on either path.
        exit(JOptionPane.YES_OPTION);
    }

    private void createCommonActions()
    {
        exitMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
            	onClose();
            }
        });

        aboutMenuItem.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                helpAboutDialog.setVisible(true);
            }
        });

        HelpAL ha = new HelpAL();
        helpButton.addActionListener(ha);
        gigaApiMenuItem.addActionListener(ha);
        jiniApiMenuItem.addActionListener(ha);
        homePageMenuItem.addActionListener(ha);
        releaseNodeMenuItem.addActionListener(ha);
    }

    /**
     * Returns the container admin that owns the selected node. It returns null when there are no
     * spaces, nothing is selected, the selection is one of the two category roots, or no ancestor
     * holds a container admin.
     */
    private IJSpaceContainerAdmin getCurrentContainer()
    {        
        // check if there is any space in the TreeModel
        if (spacesRoot.getChildCount() == 0) return null;

        Object cont = null;
        TreePath currentTreePath = conTree.getSelectionPath();
        if (currentTreePath != null)
        {
            DefaultMutableTreeNode treeNode =
                       (DefaultMutableTreeNode)
                       currentTreePath.getPath()[currentTreePath.getPath().length - 1];
            cont = treeNode.getUserObject();
            
            // return if selection is the '/Spaces' entry or '/Clusters' entry
            if ((cont == null) || cont.equals("Spaces") || cont.equals("Clusters")) return null; 
            if (cont instanceof JSpaceProxyWrapper)
                cont = ((JSpaceProxyWrapper)cont).proxy();

            // walk up the tree until a container admin is found
            while (!(cont instanceof IJSpaceContainerAdmin) && cont != null)
            {
                treeNode = (DefaultMutableTreeNode) treeNode.getParent();
                if (treeNode != null)
                {
                    cont = treeNode.getUserObject();
                    
                    if (cont instanceof JSpaceProxyWrapper)
                        cont = ((JSpaceProxyWrapper)cont).proxy();
                }
                else
                    cont = null;
            }
        }
        return (IJSpaceContainerAdmin)cont;
    }
}
